package oracle.bali.xml.util;

import java.text.Collator;
import java.util.Comparator;

/**
 * A simple comparator that compares AttributeValueItems accoring
 * to their display text.
 *
 */
public final class AttributeValueItemComparator implements Comparator<AttributeValueItem>
{
  
  public static final Comparator<AttributeValueItem> getComparator()
  {
    return _sComparator;
  }
  
  @Override
  public final int compare(AttributeValueItem o1,
                           AttributeValueItem o2)
  {
    // The same object, including two nulls, compares equal before any display text is read.
    if (o1 == o2)
    {
       return 0;
    }
    
    String o1DisplayText = o1.getDisplayText();
    String o2DisplayText = o2.getDisplayText();
    
    /*
     * A missing display text is compared as a single space.
     */
    if (o1DisplayText == null)
    {
      o1DisplayText = " ";
    }
    
    if (o2DisplayText == null)
    {
      o2DisplayText = " ";
    }
    
    // Comparison uses the default-locale Collator, so order follows locale rules rather than raw
    // char values.
    return _stringCompare.compare(o1DisplayText, o2DisplayText);
  } // compare()
  
  @Override
  public final boolean equals(Object obj)
  {
    // Only this instance is equal; getComparator() always returns the one shared instance.
    return (obj == this);
  } // equals()
  
  
  private AttributeValueItemComparator()
  {
  } // AttributeValueItemComparator()

  private static Comparator<AttributeValueItem> _sComparator = new AttributeValueItemComparator();
  private Collator _stringCompare = Collator.getInstance();
}
