/*
 * Supplies an annotation grammar that defines no properties; one shared instance, created on the
 * first getInstance call, answers every context node with an empty map.
 */
package oracle.bali.xml.model.annotation.impl;

import java.util.Collections;
import java.util.Map;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.model.annotation.AnnotationGrammar;
import oracle.bali.xml.model.annotation.AnnotationPropertyDef;

import org.w3c.dom.Node;

public final class NullAnnotationGrammar
  extends AnnotationGrammar
{

  /**
   * Private, so getInstance is the only way to obtain this grammar.
   */
  private NullAnnotationGrammar()
  {
    super();
  }


  public static final AnnotationGrammar getInstance()
  {
    if (_sInstance == null)
    {
      _sInstance = new NullAnnotationGrammar();
    }
    return _sInstance;
  }


  public Map<QualifiedName, AnnotationPropertyDef> getAnnotationPropertyDefMap(Node contextNode)
  {
    // Collections.emptyMap is immutable, so a caller that tries to add definitions gets an
    // UnsupportedOperationException.
    return Collections.emptyMap();
  }


  private static AnnotationGrammar _sInstance = null;
}
