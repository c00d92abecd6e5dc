package oracle.bali.xml.model.annotation.impl;

import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.SimpleType;
import oracle.bali.xml.grammar.util.TypeUtils;
import oracle.bali.xml.model.annotation.AnnotationPropertyDef;
import oracle.bali.xml.grammar.schema.SchemaGrammarProvider;

/**
 * Annotation property defined by a global schema element: its name, type and default value all
 * come from the ElementDef.
 */
public class XmlElementBackedAnnotationPropertyDef
  extends AnnotationPropertyDef
{

  /**
   *  Creates a new <code>XmlElementBackedAnnotationPropertyDef</code> backed by a global
   *  <code>ElementDef</code> from a schema.
   *
   *  @param elementDef The base <code>ElementDef</code>
   */

  public XmlElementBackedAnnotationPropertyDef(ElementDef elementDef)
  {
    // Rejects null here so that every getter can rely on a non-null element definition.
    if (elementDef == null)
    {
      throw new IllegalArgumentException("ElementBackedAnnotationPropertyDef:  Constructor passed null ElementDef");
    }
    _elementDef = elementDef;
  }


  /**
   *  Returns the qualified name of the backing element.
   */

  @Override
  public QualifiedName getName()
  {
    return _elementDef.getQualifiedName();
  }


  @Override
  public SimpleType getType()
  {
    // The type is resolved once and cached; later grammar changes are not reflected in the cached
    // value.
    if (_simpleType == null)
    {
      // Look for an element with a simple type ancestor:
      _simpleType = TypeUtils.getSimpleTypeAncestor(_elementDef.getType());
      // Elements with no simple type ancestor, such as complex-only types, get the built-in type
      // so callers never receive null.
      if (_simpleType == null)
      {
        // Fall back to the built-in string type
        _simpleType = SchemaGrammarProvider.getBuiltInType("string");
      }
    }
    return _simpleType;
  }


  @Override
  public String getDefaultValue()
  {
    return _elementDef.getDefaultValue();
  }



  private ElementDef _elementDef = null;
  private SimpleType _simpleType = null;

}
