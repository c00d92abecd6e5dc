package oracle.bali.xml.grammar;

/**
 * The definition of an attribute, global or as used by a complex type.
 */
public interface AttributeDef
  extends GrammarComponent
{
  /**
   * @return the name and namespace of the attribute
   */
  public QualifiedName getQualifiedName();

  /**
   * @return the simple type of the attribute's value, never null
   */
  public SimpleType getType();

  /**
   * @return true if the attribute must be present
   */
  public boolean isRequired();

  /**
   * @return the default value, or null
   */
  public String getDefaultValue();

  /**
   * @return the fixed value, or null
   */
  public String getFixedValue();

  /**
   * @return true if this definition uses a global attribute definition by
   *         reference
   */
  public boolean isReference();
}
