package oracle.bali.xml.grammar;

import java.util.Collection;

/**
 * A model group (sequence, choice or all) with its occurrence range.  Its
 * components are ElementDefs, ContentGroups and Wildcards.  A named group is
 * a global group definition; a reference to it answers with the referenced
 * group's compositor and components.
 */
public interface ContentGroup
  extends Particle
{
  /**
   * Compositor values start at 7, after the type varieties 0 to 6, so a variety number names
   * either a type kind or a compositor, never both.
   */
  public static final int VARIETY_SEQUENCE = 7;
  public static final int VARIETY_CHOICE = 8;
  public static final int VARIETY_ALL = 9;

  /**
   * @return the compositor: 7 sequence, 8 choice, 9 all
   */
  public int getVariety();

  /**
   * @return the particles of the group, in schema order
   */
  public Collection<Particle> getComponents();

  /**
   * @return true if this group is a reference to a named group
   */
  public boolean isReference();

  /**
   * @return the referenced named group for a reference, or null
   */
  public ContentGroup getReferencedContentGroup();
}
