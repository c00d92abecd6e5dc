/*
 * Describes a run of text built from several buffer ranges: content locators whose text forms the
 * value, plus whitespace locators. The constructor sorts both lists in place. It takes the overall
 * span from the earliest and latest locator of either list, caching them so that start and end
 * offsets follow those locators as the manager shifts them. Attaching, copying and index mapping
 * all walk the two lists. The remove-char methods trim the cached first or last locator and, if it
 * becomes empty, remove the first or last content entry.
 */
package oracle.bali.xml.dom.buffer.locator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import oracle.bali.xml.util.CollectionUtils;
import oracle.javatools.buffer.LineMap;

public class TextLocator extends Locator
{
  /**
   * At least one content locator is required, since the span is built from it. Lists with more
   * than one element are sorted in place and so must be modifiable; a one-element list, such as a
   * singleton, is left unsorted.
   */
  protected TextLocator(LineMap map, List contentLocators, List whitespaceLocators)
  {
    super(map);
    if(contentLocators.isEmpty())
    {
      throw new IllegalArgumentException("need at least one content locator");
    }

    _contentLocators = contentLocators;
    _whitespaceLocators = whitespaceLocators;

    _sort(_contentLocators);
    SimpleLocator first = (SimpleLocator)_contentLocators.get(0);
    SimpleLocator last = (SimpleLocator)_contentLocators.get(_contentLocators.size() - 1);
    if(!_whitespaceLocators.isEmpty())
    {
      _sort(_whitespaceLocators);
      SimpleLocator temp = (SimpleLocator)_whitespaceLocators.get(0);
      // Since compareTo orders by start and then end, a whitespace locator becomes first only if
      // it starts earlier, or starts at the same place and ends earlier.
      if(temp.compareTo(first) < 0)
      {
        first = temp;
      }
      temp = (SimpleLocator)_whitespaceLocators.get(_whitespaceLocators.size() - 1);
      if(temp.compareTo(last) > 0)
      {
        last = temp;
      }
    }
    _firstLocator = first;
    _lastLocator = last;
  }

  /**
   * An empty input returns the shared immutable empty list. Otherwise each element's getCopy is
   * collected in order, and none of the copies are attached.
   */
  public static List copyLocatorList(List in)
  {
    if(in.isEmpty())
    {
      return Collections.EMPTY_LIST;
    }
    List out = new ArrayList(in.size());
    for(Iterator itor = in.iterator(); itor.hasNext(); )
    {
      Locator loc = (Locator)itor.next();
      out.add(loc.getCopy());
    }
    return out;
  }

  public Locator getCopy()
  {
    List cCopy = copyLocatorList(_contentLocators);
    List wCopy = copyLocatorList(_whitespaceLocators);
    // The copy recomputes its own first and last locators from the copied lists, so it never
    // shares locators with this one.
    TextLocator copy = new TextLocator(getLineMap(), cCopy, wCopy);
    return copy;
  }

  private void _attachAll(LocatorManager manager, List list, boolean attach)
  {
    for (Iterator itor = list.iterator(); itor.hasNext(); )
    {
      Locator loc = (Locator)itor.next();
      loc.attach(manager, attach);
    }
  }

  private void _sort(List list)
  {
    if(list.size()>1)
    {
      Collections.sort(list);
    }
  }

  public int getStartOffset()
  {
    return _firstLocator.getStartOffset();
  }

  public int getEndOffset()
  {
    return _lastLocator.getEndOffset();
  }

  public List getContentLocators() { return _contentLocators;}
  public List getWhitespaceLocators() { return _whitespaceLocators;}

  public void attach(LocatorManager manager, boolean attach)
  {
    _attachAll(manager, _contentLocators, attach);
    _attachAll(manager, _whitespaceLocators, attach);
  }

  /**
   * Maps an index into the content text to an offset in the buffer.
   * contentIndex must be >= 0.
   */
  public int getContentTextOffset(int contentIndex)
  {
    if(contentIndex < 0)
    {
      throw new IllegalArgumentException("negative content index: "+contentIndex);
    }
    for(Iterator contentLocatorItor = _contentLocators.iterator(); contentLocatorItor.hasNext();)
    {

      SimpleLocator loc  = (SimpleLocator)contentLocatorItor.next();
      // Subtracts each content locator's DOM length until the index falls inside one. For content
      // 10-13 and 20-25 with index 4, the first length 3 is not greater, so the index becomes 1,
      // and the second gives 20+1=21.
      int locLength = loc.getDomLength();
      if(locLength > contentIndex)
      {
        // Any index inside an entity reference maps to the reference's start in the buffer.
        if(loc instanceof EntityRefLocator)
        {
          EntityRefLocator erloc = (EntityRefLocator)loc;
          return erloc.getStartOffset();
        }
        return loc.getStartOffset() + contentIndex;
      }
      // Only the last locator accepts an index equal to its length, mapping it to the overall end.
      // For an earlier locator that index maps to the next locator's start: with index 3 above,
      // the result is 20.
      if(locLength == contentIndex && ! contentLocatorItor.hasNext())
      {
        return getEndOffset();
      }
      contentIndex -= locLength;
    }
    throw new IllegalArgumentException("index not found: "+contentIndex);
  }

  /**
   * Moves the first locator's start right by one. When that empties it, the first content entry is
   * dropped and the new first entry takes its place; the assert requires another content locator
   * to remain.
   */
  public void removeFirstCharFromContent()
  {
    _firstLocator.setStartOffset(_firstLocator.getStartOffset()+1);
    if(_firstLocator.getLength()==0)
    {
      assert(_contentLocators.size()>1);
      _makeContentLocatorModifiable();
      _contentLocators.remove(0);
      _firstLocator = (SimpleLocator)_contentLocators.get(0);
    }
  }

  public void removeLastCharFromContent()
  {
    // Same as removeFirstCharFromContent but at the end; after removal, lastIdx-1 is the new last
    // content index.
    _lastLocator.setEndOffset(_lastLocator.getEndOffset() - 1);
    if(_lastLocator.getLength()==0)
    {
      assert(_contentLocators.size()>1);
      int lastIdx = _contentLocators.size() - 1;
      _makeContentLocatorModifiable();
      _contentLocators.remove(lastIdx);
      _lastLocator = (SimpleLocator)_contentLocators.get(lastIdx-1);
    }
  }


  public String toString()
  {
    StringBuffer buf = new StringBuffer("TextLocator{");

    buf.append("content=");
    buf.append(_contentLocators);
    buf.append(" ws=");
    buf.append(_whitespaceLocators);
    buf.append("}");
    return buf.toString();
  }


  /**
   * make sure _contentLocators is modifiable. Attentions: modifies _contentLocator
   * as a side effect!
   */
  private void _makeContentLocatorModifiable()
  {
    // Replaces the list with an ArrayList holding the same locators, so later removals no longer
    // touch the list passed to the constructor.
    if(CollectionUtils.isUnmodifiableList(_contentLocators, 0))
    {
      _contentLocators = new ArrayList(_contentLocators);
    }
  }

  /**
   * The whitespace list is never replaced, while the content list may be swapped for a modifiable
   * copy.
   */
  private final List _whitespaceLocators;
  private List _contentLocators;
  private SimpleLocator _firstLocator;      // first locator in either _whitespaceLocators or _contentLocators
  private SimpleLocator _lastLocator;       // last locator in either _whitespaceLocators or _contentLocators
}
