package oracle.bali.xml.grammar;

/**
 * A variant of an element definition that applies when one of the element's
 * attributes has a given value (for example <code>xsi:type</code>).  Its
 * qualified name carries that attribute's name and value.
 */
public interface FixedAttributeElementDef
  extends ElementDef
{
  /**
   * @return the definition of the discriminating attribute, whose fixed
   *         value selects this variant
   */
  public AttributeDef getFixedAttribute();
}
