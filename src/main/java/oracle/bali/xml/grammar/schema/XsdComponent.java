package oracle.bali.xml.grammar.schema;

import oracle.bali.xml.grammar.Annotation;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.Particle;

import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSParticle;

/**
 * Base of the grammar components that wrap Xerces schema components.
 */
abstract class XsdComponent
  implements GrammarComponent
{
  XsdComponent(XsdModel model)
  {
    this(model, null);
  }

  /**
   * @param particle the particle the component is the term of, or null
   */
  XsdComponent(XsdModel model, XSParticle particle)
  {
    _model = model;
    _particle = particle;
  }

  /**
   * @return the minimum number of occurrences of the particle the component
   *         is the term of; 1 outside a particle
   */
  public int getMinOccurs()
  {
    // Global components sit in no particle and so count as occurring exactly once.
    return (_particle == null) ? 1 : _particle.getMinOccurs();
  }

  /**
   * @return the maximum number of occurrences of the particle the component
   *         is the term of, or Particle.UNBOUNDED; 1 outside a particle
   */
  public int getMaxOccurs()
  {
    if (_particle == null)
      return 1;
    // An unbounded maximum has no numeric value in Xerces, so it maps to Particle.UNBOUNDED.
    return _particle.getMaxOccursUnbounded() ? Particle.UNBOUNDED : _particle.getMaxOccurs();
  }

  @Override
  public Annotation getAnnotation()
  {
    // A flag is used because null is a valid cached result, meaning no annotations. This is
    // unsynchronized, so two threads may each build one.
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
    // Anonymous components such as local types and unnamed groups print without a name.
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
  private final XSParticle _particle;
  private Annotation _annotation;
  private boolean _annotationKnown;
}
