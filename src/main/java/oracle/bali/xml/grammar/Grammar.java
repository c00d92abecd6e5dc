package oracle.bali.xml.grammar;

import java.util.Collection;

/**
 * The global components of one namespace.
 */
public interface Grammar
{
  /**
   * @return the namespace, or null for no namespace
   */
  public String getTargetNamespace();

  /**
   * @return the annotations of the schema documents of the namespace (their
   *         top-level <code>xs:annotation</code> elements), or null if none
   */
  public Annotation getAnnotation();

  /**
   * @return the global element definitions
   */
  public Collection<ElementDef> getElementDefs();

  /**
   * @return the global element definition with the given local name, or null
   */
  public ElementDef getElementDefByName(String name);

  /**
   * @return the global attribute definitions
   */
  public Collection<AttributeDef> getAttributeDefs();

  /**
   * @return the global attribute definition with the given local name, or
   *         null
   */
  public AttributeDef getAttributeDefByName(String name);

  /**
   * @return the named (global) types
   */
  public Collection<Type> getTypes();

  /**
   * @return the named model groups
   */
  public Collection<ContentGroup> getContentGroups();

  /**
   * @return the named attribute groups
   */
  public Collection<AttributeGroup> getAttributeGroups();
}
