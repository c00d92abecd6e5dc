package oracle.bali.xml.grammar.schema;

import oracle.bali.xml.grammar.Annotation;
import oracle.bali.xml.grammar.GrammarComponent;

import org.apache.xerces.xs.XSObjectList;

/**
 * Base of the grammar components that wrap Xerces schema components.
 */
abstract class XsdComponent
  implements GrammarComponent
{
  XsdComponent(XsdModel model)
  {
    _model = model;
  }

  @Override
  public Annotation getAnnotation()
  {
    if (!_annotationKnown)
    {
      _annotation = XsdAnnotation.create(getAnnotations());
      _annotationKnown = true;
    }
    return _annotation;
  }

  @Override
  public String toString()
  {
    String namespace = getTargetNamespace();
    String name = getName();
    String simpleName = getClass().getSimpleName();
    if (name == null)
      return simpleName + "[anonymous]";
    return simpleName + "[" + ((namespace == null) ? "" : "{" + namespace + "}") + name + "]";
  }

  /**
   * @return the model the component belongs to
   */
  final XsdModel getModel()
  {
    return _model;
  }

  /**
   * @return the Xerces annotations of the component, or null
   */
  abstract XSObjectList getAnnotations();

  private final XsdModel _model;
  private Annotation _annotation;
  private boolean _annotationKnown;
}
