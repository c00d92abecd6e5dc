package oracle.bali.xml.grammar;

import java.util.Collection;

/**
 * The global elements that may stand for a head element: the direct and
 * indirect members of its substitution group, the head itself excluded.
 */
public interface SubstitutionGroup
{
  /**
   * @return the member ElementDefs, abstract ones included
   */
  public Collection<ElementDef> getElementDefs();

  /**
   * @return true if no element may substitute for the head
   */
  public boolean isEmpty();
}
