/*
 * Holds one start/end offset pair in the buffer and shifts it when the LocatorManager reports
 * inserted or removed characters. Equality and ordering look only at the two offsets, ordering by
 * start and then by end, which TextLocator relies on when sorting its lists. The manager calls the
 * adjust methods for each attached locator. A removal that swallows the whole locator returns true
 * so the manager drops it.
 */
package oracle.bali.xml.dom.buffer.locator;

import oracle.javatools.buffer.LineMap;

public class SimpleLocator extends Locator implements Comparable
{
  protected SimpleLocator(
    LineMap lineMap,
    int startOffset,
    int endOffset )
  {
    super(lineMap);

    _startOffset = startOffset;
    _endOffset = endOffset;
  }

  /**
   * The copy keeps the line map and offsets but is always a plain SimpleLocator, and it is not
   * attached to any manager.
   */
  public Locator getCopy()
  {
    return new SimpleLocator(getLineMap(), _startOffset, _endOffset);
  }

  public int getStartOffset()
  {
    return _startOffset;
  }

  public int getEndOffset()
  {
    return _endOffset;
  }

  /**
   * Delegates to the manager, so the attachment state lives in the manager's set and not in the
   * locator.
   */
  public void attach(LocatorManager manager, boolean attach)
  {
    manager.attach(this, attach);
  }

  public void setStartOffset(
    int startOffset )
  {
    _startOffset = startOffset;
  }

  public void setEndOffset(
    int endOffset )
  {
    _endOffset = endOffset;
  }

  public void move(int delta )
  {
    setStartOffset(getStartOffset() + delta);
    setEndOffset(getEndOffset() + delta);
  }

  /**
   * TextLocator.getContentTextOffset uses this as the locator's share of the content text; here it
   * is just getLength.
   */
  public int getDomLength()
  {
    return getLength();
  }

  public String toString()
  {
    return _startOffset + "-" + _endOffset;
  }

  /**
  * This equals method performs an equivalence check with another SimpleLocator
  * based on the start and end offsets. If the other Object is not a SimpleLocator
  * or a subclass thereof,or the offsets don't match, the method will return false.
  * @param object The Object with which the instance should be considered equal.
  * @return boolean indicating whether or not the locators are equal.
  */
  public boolean equals(Object object )
  {
    if ( object == null )
    {
      return false;
    }
    if ( this == object )
    {
      return true;
    }
    if ( !(object instanceof SimpleLocator) )
    {
      return false;
    }

    SimpleLocator other = (SimpleLocator)object;

    if ( _startOffset != other._startOffset )
    {
      return false;
    }
    if ( _endOffset != other._endOffset )
    {
      return false;
    }
    return true;
  }

  /**
   * Orders by start offset, then by end offset, using int subtraction; a non-SimpleLocator
   * argument throws.
   */
  public int compareTo(Object o)
  {
    if(!(o instanceof SimpleLocator))
    {
      throw new IllegalArgumentException("can't compare "+this+" and "+o);
    }
    SimpleLocator sl  = (SimpleLocator)o;

    int sign = getStartOffset() - sl.getStartOffset();
    if(sign!=0)
    {
      return sign;
    }
    return getEndOffset() - sl.getEndOffset();
  }

  /**
   * An empty locator at or after the insertion point moves whole. A non-empty one grows only when
   * the text lands past its start. With 5-10 and 3 characters inserted, inserting at 5 gives 8-13,
   * at 7 gives 5-13, and at 10 leaves 5-10.
   */
  protected void adjustForCharactersAdded(
    int offset,
    int length )
  {
    if ( getLength() == 0 )
    {
      if ( _startOffset >= offset )
      {
        move(length);
      }
    }
    else
    {
      if ( _startOffset >= offset )
      {
        _startOffset += length;
      }
      if ( _endOffset > offset )
      {
        _endOffset += length;
      }
    }
  }

  /**
   * Returns true when the locator lies wholly inside the removed range, and throws when the range
   * cuts across one of its ends. Removing 3 at 2 (range 2-5) turns 6-9 into 3-6 and 0-8 into 0-5,
   * marks 2-4 for detach, and throws for 4-9.
   */
  protected boolean adjustForCharactersRemoved(
    int rangeStart,
    int length )
  {
    int rangeEnd = rangeStart + length;

    // Without this, an empty locator sitting exactly at rangeEnd would pass the containment test
    // below and be detached instead of shifted.
    if ( getLength() == 0 && _startOffset >= rangeEnd)
    {
      move(-length);
      return false;
    }

    if ( _startOffset >= rangeStart )
    {
      if ( _endOffset <= rangeEnd )
      {
        return true;
      }
      else if ( _startOffset < rangeEnd )
      {
        throw new IllegalArgumentException(
          "charactersRemoved called with dubious offset and length. offset=" + rangeStart +
          " length=" + length +
          " dubious locator=" + this);
      }
      else
      {
        _startOffset -= length;
      }
    }

    if ( _endOffset > rangeStart )
    {
      if ( _endOffset < rangeEnd )
      {
        throw new IllegalArgumentException(
          "charactersRemoved called with dubious offset and length. offset=" + rangeStart +
          " length=" + length +
          " dubious locator=" + this);
      }
      else
      {
        _endOffset -= length;
      }
    }

    return false;
  }


  private int _startOffset = 0;
  private int _endOffset = 0;
}
