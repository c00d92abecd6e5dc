package oracle.bali.xml.dom;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import oracle.bali.xml.grammar.QualifiedName;

/**
 * The default collections below are immutable empty ones, so callers must not add to them.
 * Subclasses override to report removals.
 */
abstract public class ElementCustomizationDetails
  extends NodeCustomizationDetails
{

  /**
   * Returns the names of the removed attributes. The default
   * implementation returns an empty set.
   * 
   * @return non-null set of attribute names.
   */
  public Set<QualifiedName> getRemovedAttributes()
  {
    return Collections.emptySet();
  }
  
  
  /**
   * Returns the names of the removed child elements. The default
   * implementation returns an empty list.
   * 
   * @return non-null list of element names.
   */
  public List<QualifiedName> getRemovedChildElements()
  {
    return Collections.emptyList();
  }
}
