package oracle.bali.xml.grammar;

import java.util.Collection;

/**
 * A named attribute group.
 */
public interface AttributeGroup
  extends GrammarComponent
{
  /**
   * @return the AttributeDefs of the group and the AttributeGroups it
   *         references, in schema order; an AttributeDef that comes from a
   *         referenced group is found in that group only
   */
  public Collection<GrammarComponent> getComponents();

  /**
   * @return all the attribute definitions of the group, those of referenced
   *         groups included
   */
  public Collection<AttributeDef> getAttributeDefs();
}
