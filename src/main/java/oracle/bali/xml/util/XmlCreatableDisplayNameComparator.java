package oracle.bali.xml.util;

import java.text.Collator;
import java.util.Comparator;

import oracle.bali.xml.model.creatable.XmlCreatable;
import oracle.bali.xml.model.creatable.XmlCreationContext;

/**
 * Compares XmlCreatables by their display order, placing those without a
 * display order (-1) last and sorting them by short display name using a
 * java.text.Collator.  Objects that are not XmlCreatables sort after
 * XmlCreatables.
 */
public class XmlCreatableDisplayNameComparator implements Comparator
{
  public XmlCreatableDisplayNameComparator(XmlCreationContext context)
  {
    this(context, null);
  }
  
  /**
   * @param context 
   * @param c collator to use for sorting
   */
  public XmlCreatableDisplayNameComparator(XmlCreationContext context, Collator c)
  {
    if (context == null)
    {
      throw new IllegalArgumentException("XmlCreationContext must not be null");
    }
    _context = context;
    if (c == null)
    {
      // Without a collator, one for the model context's locale is used.
      c = Collator.getInstance(context.getModel().getContext().getLocale());
    }
    _collator = c;
  }

  @Override
  public int compare(Object o1, Object o2)
  {
    if (o1 instanceof XmlCreatable &&
        o2 instanceof XmlCreatable)
    {
      XmlCreatable c1 = (XmlCreatable) o1;
      XmlCreatable c2 = (XmlCreatable) o2;
      // Order by getDisplayOrder, everything else by getShortDisplayName
      int c1DisplayOrder = c1.getDisplayOrder(_context);
      int c2DisplayOrder = c2.getDisplayOrder(_context);
      // A display order of -1 means no display order; those creatables come after all ordered ones
      // and are sorted by collated short name.
      if (c1DisplayOrder == -1 &&
          c2DisplayOrder == -1)
      {
        return _collator.compare(c1.getShortDisplayName(_context),
                                 c2.getShortDisplayName(_context));
      }
      else if (c1DisplayOrder == -1)
      {
        return 1;
      }
      else if (c2DisplayOrder == -1)
      {
        return -1;
      }
      else
      {
        // This subtraction could overflow only for display orders far apart near the int limits.
        return c1DisplayOrder - c2DisplayOrder;
      }
    }
    else if (o1 instanceof XmlCreatable)
    {
      return -1;
    }
    else
    {
      return 1;
    }
  }

  @Override
  public boolean equals(Object o)
  {
    // All instances compare equal, whatever their context or collator.
    return (o instanceof XmlCreatableDisplayNameComparator);
  }

  private Collator _collator;
  private XmlCreationContext _context;
}
