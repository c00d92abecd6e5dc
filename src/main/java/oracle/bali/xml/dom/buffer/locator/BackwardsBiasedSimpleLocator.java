package oracle.bali.xml.dom.buffer.locator;

import oracle.javatools.buffer.LineMap;

/**
 * A simple locator that, while empty, is not moved or shrunk by
 * edits made exactly at its start offset.
 */
public class BackwardsBiasedSimpleLocator extends SimpleLocator
{
  /**
   * Causes <code>getStartOffset()</code> and <code>getEndOffset()</code>
   * to stay in place if a character insert operation occurs at the
   * start offset of an empty locator.
   * @param offset where characters are to be added
   * @param length number of added characters
   */
  protected void adjustForCharactersAdded(int offset,
                                          int length)
  {
    // Only an empty locator exactly at the insert point is held in place; for offset 10 and length
    // 0 at 10, inserting 3 characters leaves it at 10..10 instead of moving to 13..13. Every other
    // case uses the normal adjustment.
    if ((getLength() != 0) || (offset != getStartOffset()))
      super.adjustForCharactersAdded(offset, length);
  }

  /**
   * Causes <code>getStartOffset()</code> and <code>getEndOffset()</code>
   * to stay in place if a character remove operation occurs at the
   * start offset of an empty locator.
   * @param rangeStart where characters are to be removed
   * @param length number of removed characters
   */
  protected boolean adjustForCharactersRemoved(int rangeStart,
                                               int length)
  {
    // An empty locator at the removal start has nothing to shrink, so it reports false and keeps
    // its offsets; every other case uses the normal adjustment.
    if ((getLength() == 0) && (rangeStart == getStartOffset()))
      return false;
    else
      return super.adjustForCharactersRemoved(rangeStart, length);
  }

  public Locator getCopy()
  {
    // The copy keeps this subclass so it keeps the backwards bias.
    return new BackwardsBiasedSimpleLocator(getLineMap(),
                                                       getStartOffset(),
                                                       getEndOffset());
  }

  protected BackwardsBiasedSimpleLocator(LineMap lineMap,
                                         int startOffset,
                                         int endOffset)
  {
    super(lineMap, startOffset, endOffset);
  }
}
