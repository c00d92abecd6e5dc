package oracle.bali.xml.model.message;

import java.util.Comparator;

/**
 * A Comparator implementation which compares XmlModelMessages based on their
 * text position.
 */
public class MessagePositionComparator
  implements Comparator
{
  /**
   * Static instance of MessagePositionComparator.
   */
  public static final Comparator INSTANCE = new MessagePositionComparator();

  /**
   * Compares o1 to o2.
   * @param o1 an XmlModelMessage
   * @param o2 an XmlModelMessage
   * @return -1 if o1 occurs after o2 in the text (or there is no text 
   *         position for o2 but there is one for o1)
   *          0 if neither has a text offset
   *          1 if o2 occurs after o1 in the text (or there is no text 
   *            position for o1 but there is one for o2)
   *          otherwise, for equal start offsets, the difference of the
   *            end offsets
   * @throws IllegalArgumentException if either object is not an XmlModelMessage.
   */
  public int compare(
    Object o1,
    Object o2)
  {
    // Both arguments are checked before any cast, so a wrong type fails with
    // IllegalArgumentException rather than ClassCastException.
    _check(o1);
    _check(o2);

    XmlModelMessage m1 = (XmlModelMessage)o1;
    XmlModelMessage m2 = (XmlModelMessage)o2;

    int start1 = m1.getTextStartOffset();
    int start2 = m2.getTextStartOffset();

    // A start of -1 means no text position; such messages sort after every positioned message.
    if (start1 == -1)
    {
      if (start2 == -1)
      {
        // no offsets in either message
        return 0;
      }
      // m1 events get sorted below these
      return 1;
    }
    else if (start2 == -1)
    {
      // m2 events get sorted below these
      return -1;
    }

    // These go first
    if (start1 > start2)
    {
      // Descending by start offset: a message starting at 50 sorts before one starting at 10.
      return -1;
    }
    
    if (start2 > start1)
    {
      return 1;
    }

    int end1 = m1.getTextEndOffset();
    int end2 = m2.getTextEndOffset();
    
    // A negative end is treated as a zero-length range at the start offset. With equal starts,
    // ends 12 and 20 give -8, so the shorter range sorts first.
    if (end1 < 0)
    {
      end1 = start1;
    }

    if (end2 < 0)
    {
      end2 = start2;
    }

    return end1 - end2;
  }

  private void _check(
    Object o)
  {
    if (!(o instanceof XmlModelMessage))
    {
      throw new IllegalArgumentException(o + " is not an XmlModelMessage!");
    }
  }

  private MessagePositionComparator() {}
}
