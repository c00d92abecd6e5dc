package oracle.bali.xml.dom.buffer.textsync;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.dom.DomModel;
import oracle.bali.xml.dom.buffer.BufferDomModel;
import oracle.bali.xml.dom.buffer.locator.EntityRefLocator;
import oracle.bali.xml.dom.buffer.locator.SimpleLocator;
import oracle.bali.xml.dom.ref.NodeRef;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Provides static utility methods for synchronizing locators with text changes.
 */
public class TextSyncUtils
{

  /**
   * Moves all locators in a given locator list that start at or after the
   * start offset of an addition by the length of the addition.
   * 
   * @param locators the locators to move
   * @param start the start offset of the addition
   * @param additionLength the length of addition
   */
  public static void adjustLocatorsForAddition(
    List           locators,
    int            start,
    int            additionLength)
  {
    Iterator itor = locators.iterator();

    while (itor.hasNext())
    {
      SimpleLocator loc = (SimpleLocator) itor.next();

      // Only locators that start at or after the insertion point are moved, including one that
      // starts exactly there. A locator that starts before the point is left alone, even if it
      // spans it.
      if (loc.getStartOffset() >= start)
        loc.move(additionLength);
    }
  }

  /**
   * Updates the whitespace locators in the given list for a removal.
   * Locators after the removed range are moved back by the removal length,
   * and locators lying entirely inside the removed range are removed from
   * the list.  Returns false if a locator only partially overlaps the
   * removed range.
   * 
   * @param wsList The sorted locator list containing whitespace
   *   locators that can be removed.
   * @param start The start offset of the removal.
   * @param bufferRemovalLength The length of the removal.
   * @return False if and only if a locator partially overlaps the removal.
   */
  static public boolean updateWhitespaceLocatorsForRemoval(
    List wsList,
    int  start,
    int  bufferRemovalLength)
  {
    // An empty removal cannot overlap or shift any locator.
    if (bufferRemovalLength == 0)
      return true;

    int en = start + bufferRemovalLength;
    Iterator wsItor = wsList.iterator();

    while (wsItor.hasNext())
    {
      SimpleLocator loc = (SimpleLocator) wsItor.next();
      int s = loc.getStartOffset();
      int e = loc.getEndOffset();

      // The ranges are half-open. When [10,15) is removed, a locator ending at 10 is untouched,
      // and one at [15,20) moves back to [10,15).
      if (e <= start)
        continue;  // haven't looked at any that can be removed yet
      if (s >= en)
      {
        loc.setStartOffset(s-bufferRemovalLength);
        loc.setEndOffset(e-bufferRemovalLength);
      }
      else
      // -> (e > start) && (s < en)
      {
        // A locator that sticks out on either side cannot be kept consistent. Returning here
        // leaves the locators visited so far already shifted or removed.
        if (start > s || en < e)
          return false;
        else // fully inside the removed range
          wsItor.remove();
      }
    }
    return true;
  }

  /**
   * Splits the locators on the given locator list to make sure
   * that no locator contains any of the given offsets "inside"
   * the locator but not at its start offset.  In other words,
   * given a locator with start and end offsets 10 and 30,
   * if one of the offsets to split on is 16, the locator
   * of length 20 will be split into two locators, one for
   * [10-16] and one for [16-30].
   *
   * @param locators The list of locators to split.
   * @param offsets An array of 0 or more offsets to split on.
   *   
   * @return False if one of the offsets falls inside an entity reference
   *   locator, which cannot be split; true otherwise.
   */
  public static boolean splitLocatorList(
    List   locators,
    int[]  offsets)
  {
    ListIterator itor = locators.listIterator();
    int totalOffsets = offsets.length;
    int nextOffsetToConsider = 0;

    while (itor.hasNext())
    {
      SimpleLocator loc = (SimpleLocator) itor.next();
      int startOffset = loc.getStartOffset();
      int endOffset = loc.getEndOffset();
      boolean isEntity = (loc instanceof EntityRefLocator);

      // Offsets are expected in ascending order. After a split, only the offsets after the split
      // point are tried against the remainder.
      for (int i=nextOffsetToConsider; i<totalOffsets; i++)
      {
        int curOffset = offsets[i];

        if (loc.containsNotAtStart(curOffset))
        {
          // An entity reference locator cannot be split. Splits already made to earlier locators
          // stay in place.
          if (isEntity)
            return false;

          nextOffsetToConsider = i + 1;

          // Only the copy's start is reset below, so its end is taken from loc before loc's end is
          // cut back.
          SimpleLocator secondLoc = (SimpleLocator) loc.getCopy();

          loc.setEndOffset(curOffset);
          secondLoc.setStartOffset(curOffset);
          // The add inserts after loc, and the next call to next() skips it. Any further splits of
          // secondLoc happen in this inner loop. For [10,30) with offsets {16,22} the result is
          // [10,16), [16,22), [22,30).
          itor.add(secondLoc);
          loc = secondLoc; // continue splitting the second part
        }
      }
    }
    return true;
  }

  /**
   * Modifies a list of locators such that the minimum number of locators to still
   * represent the original locators is used.  For each set of adjacent, non-entity
   * locators where each one ends exactly where the next one starts, those locators
   * get merged into one locator spanning the whole range.
   *
   * @param locators The list of locators to minimize.
   */
  public static void minimizeNumberOfLocators(
    List  locators)
  {
    Iterator itor = locators.iterator();
    SimpleLocator possibleMerge = null;

    while (itor.hasNext())
    {
      SimpleLocator loc = (SimpleLocator) itor.next();
      boolean isEntity = (loc instanceof EntityRefLocator);

      if (isEntity)
      {
        // An entity locator breaks a run, so locators on either side of it are never merged.
        possibleMerge = null;
        continue;
      }

      if (possibleMerge != null && 
          possibleMerge.getEndOffset() == loc.getStartOffset())
      {
        // possibleMerge stays the same while each adjacent locator is absorbed. [0,5), [5,9),
        // [9,12) become [0,12).
        itor.remove();
        possibleMerge.setEndOffset(loc.getEndOffset());
      }
      else
        possibleMerge = loc;
    }
  }

  public  static final void debugRootLocator(
    DomModel          model,
    BufferDomModel             plugin,
    Logger            logger)
  {debugRootLocator(model.getDocument(), plugin, logger);}

  public static void debugRootLocator(
    Document document, 
    BufferDomModel plugin, 
    Logger logger)
  {
    // The root element lookup and the locator formatting happen only when FINEST logging is
    // enabled.
    if (logger.isLoggable(Level.FINEST))
    {
      Node root = document.getDocumentElement();
      String locText;

      if (root == null)
      {
        locText = "null";
      }
      else 
      {
        locText = String.valueOf(plugin.getLocator(root));
      }
      logger.log(Level.FINEST, "Root node {0} has locator {1}", new Object[] {root, locText});
    }
  }

  public  static final Node getNode(DomModel model, NodeRef ref)
  {
    return getNode(model.getDocument(), ref);
  }
  
  public static Node getNode(Document document, NodeRef ref)
  {
    Node ret;
    // This throws instead of returning null, so callers never receive a null node.
    if ((ret = ref.getCorrespondingNode(document)) == null)
    {
      throw new IllegalStateException("null node for ref " + ref);
    }
    return ret;
  }
  
  private TextSyncUtils() {}
}
