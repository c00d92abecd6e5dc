package oracle.bali.xml.grammar;

/**
 * A component of a grammar: an element or attribute definition, a type,
 * a content or attribute group, a wildcard.
 */
public interface GrammarComponent
{
  /**
   * @return the local name of the component, or null for an anonymous one
   */
  public String getName();

  /**
   * @return the namespace of the component, or null for no namespace
   */
  public String getTargetNamespace();

  /**
   * @return the annotation of the component, or null if it has none
   */
  public Annotation getAnnotation();
}
