package oracle.bali.xml.grammar;

import java.util.Collection;

/**
 * A complex type.  Its variety is 3 (element-only), 4 (mixed), 5 (simple
 * content) or 6 (empty).
 */
public interface ComplexType
  extends Type
{
  /**
   * @return the attribute definitions of the type, in declaration order, the
   *         inherited ones included (the same objects as the base type's)
   */
  public Collection<AttributeDef> getAttributeDefs();

  /**
   * @return the attribute wildcard (<code>anyAttribute</code>), or null
   */
  public Wildcard getAttributeWildcard();

  /**
   * Returns the content model.  It is never null: a type without element
   * content has an empty sequence.  The content of a type derived by
   * extension from a type with element content is a sequence of the base
   * type's group and the type's own group.
   * @return the content group
   */
  public ContentGroup getContentGroup();

  /**
   * @return the simple type of the content for variety 5 (simple content),
   *         with the restrictions of this type applied; null otherwise
   */
  public SimpleType getContentSimpleType();
}
