package oracle.bali.xml.gui.base.inspector;

import java.util.Collection;
import java.util.Collections;

import oracle.bali.xml.util.AttributeValueItem;

/**
 * Structural information supplied to a property editor. This information is
 * intended to constrain the editor to a set of values. This may be used as
 * a mechanism to define the choices in a read-only editor with combo box
 * support.
 */
final class EnumeratedValuesInfo
{
  /**
   * Anything that is not an EnumeratedValuesInfo, null included, yields an unconstrained empty
   * default.
   */
  public static EnumeratedValuesInfo castOrDefault(Object info)
  {
    if (info instanceof EnumeratedValuesInfo)
    {
      return (EnumeratedValuesInfo) info;
    }
    return _DEFAULT;
  }

  /**
   * @param items The items
   * @param isConstrainedToEnumeration Whether all possible values where in the list
   */
  public EnumeratedValuesInfo(Collection<AttributeValueItem> items,
    boolean isConstrainedToEnumeration)
  {
    // The collection is stored as given, so later changes to it are visible through getItems.
    _items = items;
    _isConstrainedToEnumeration = isConstrainedToEnumeration;
  }

  public Collection<AttributeValueItem> getItems()
  {
    return _items;
  }

  public boolean isConstrainedToEnumeration()
  {
    return _isConstrainedToEnumeration;
  }

  /**
   * The values to include in the "constraint".
   */
  private final Collection<AttributeValueItem> _items;

  /**
   * Whether all values for a property are expected to be included in the given
   * items.
   */
  private final boolean _isConstrainedToEnumeration;

  /**
   * A shared instance with no items that does not constrain the values.
   */
  private static final EnumeratedValuesInfo _DEFAULT =
    new EnumeratedValuesInfo(Collections.<AttributeValueItem>emptyList(), false);
}
