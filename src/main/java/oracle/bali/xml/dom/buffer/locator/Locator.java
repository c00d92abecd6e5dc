package oracle.bali.xml.dom.buffer.locator;

import oracle.javatools.buffer.LineMap;

/**
 * Base class for locators of ranges in a buffer.
 */
public abstract class Locator
  implements org.xml.sax.Locator
{
  /**
   * Causes or releases attachment to the locator manager.
   * The locator is attached or detached as necessary.
   * The locator is not used if it is null.
   * @param manager non-null locator manager
   * @param attach true if the locators are to be attached
   * and false if they are to be detached
   * @param loc locator to attach, or null
   */
  public static void attach(LocatorManager manager,
                            boolean attach,
                            Locator loc)
  {
    // Lets composite locators pass optional children without checking for null themselves.
    if (loc != null)
      loc.attach(manager, attach);
  }

  /**
   * Safely creates a copy of this locator, as if the specific method getCopy
   * was invoked on a locator.
   * @param source a locator for which to create a copy
   * @return a copy of <code>source</code>, or null if <code>source</code>
   * is null.
   */
  public static Locator getCopy(Locator source)
  {
    return ((source == null) ? null : source.getCopy());

  }

  /**
   * Returns the column number of a specified offset, beginning at one, or
   * -1 if the column number is unknown.
   * @param lineMap line map of a document
   * @param offset non-negative offset
   * @return an integer greater than zero or -1 if unknown
   */
  public static int getColumnNumber(LineMap lineMap,
                                    int offset)
  {
    int column = -1;
    // The column is derived from the one-based line, so an unknown line also gives an unknown
    // column.
    int line = getLineNumber(lineMap, offset);
    if (line > 0)
    {
      // The line map is zero-based, hence line - 1. For a line starting at offset 20, offset 24
      // gives column 5.
      int lineStart = lineMap.getLineStartOffset(line - 1);
      column = (offset - lineStart) + 1;
    }
    return column;
  }

  /**
   * Returns the line number of a specified offset, beginning at one, or 
   * -1 if the line number is unknown.
   * @param lineMap line map of a document
   * @param offset non-negative offset
   * @return an integer greater than zero or -1 if unknown
   */
  public static int getLineNumber(LineMap lineMap,
                                  int offset)
  {
    int line = -1;
    // Only -1 is treated as unknown; any other negative offset is passed on to the line map.
    if (offset != -1)
      line = lineMap.getLineFromOffset(offset) + 1;
    return line;
  }

  /**
   * Creates a copy of the locator and its children, if any.
   * Each of the child locators are themselves copied.
   * Returns non-null value.
   */
  public abstract Locator getCopy();

  /**
   * Returns the start offset of this locator.
   * Returns non-negative value.
   */
  public abstract int getStartOffset();

  /**
   * Returns the end offset of this locator.
   * Returns non-negative value.
   */
  public abstract int getEndOffset();

  /**
   * Causes or releases attachment to the locator manager.
   * This and interior locators are attached or detached.
   * @param manager non-null locator manager
   * @param attach true if the locators are to be attached
   * and false if they are to be detached
   */
  public abstract void attach(LocatorManager manager,
                              boolean attach);

  /**
   * Returns the column number associated with this location,
   * but set to -1 if one is not known.
   * <p>
   * This is the end column number, computed from the end offset.
   * <p>
   * The column number beginning the locator is given by the
   * <b>getStartColumnNumber()</b> method.
   */
  public final int getColumnNumber()
  {
    // The SAX position is the end of the range, not its start.
    return getEndColumnNumber();
  }

  /**
   * Returns the line number associated with this location,
   * but set to -1 if one is not known.
   * <p>
   * This is the end line number, computed from the end offset.
   * <p>
   * The line number beginning the locator is given by the
   * <b>getStartLineNumber()</b> method.
   */
  public final int getLineNumber()
  {
    return getEndLineNumber();
  }

  /**
   * Returns end of range column number for this locator, originating at 1.
   * To get the number of characters in the locator, use 
   * <b>getLength()</b>.
   * Returns non-negative number or -1 if unknown.
   */
  public final int getEndColumnNumber()
  {
    return getColumnNumber(_lineMap, getEndOffset());
  }

  /**
   * Returns end of range line number for this locator, originating at 1.
   * Returns non-negative number or -1 if unknown.
   */
  public final int getEndLineNumber()
  {
    return getLineNumber(_lineMap, getEndOffset());
  }
  
  /**
   * Returns beginning of range column number for this locator,
   * originating at 1.
   * To get the number of characters in the locator, use 
   * <b>getLength()</b>.
   * Returns non-negative number or -1 if unknown.
   */
  public final int getStartColumnNumber()
  {
    return getColumnNumber(_lineMap, getStartOffset());
  }

  /**
   * Returns beginning of range line number for this locator, originating at 1.
   * Returns non-negative number or -1 if unknown.
   */
  public final int getStartLineNumber()
  {
    return getLineNumber(_lineMap, getStartOffset());
  }

  /**
   * Returns the length of the node locator.
   * Returns a value &gt;= 0.
   * @exception IllegalStateException thrown if the end offset is
   * before the start offset
   */
  public final int getLength()
  {
    // Subclasses compute start and end separately, so a composite whose children disagree can fail
    // here.
    int len = getEndOffset() - getStartOffset();
    if (len < 0)
      throw new IllegalStateException("locator.getLength called but length" + 
                                      " is negative! "+this);
    return len;
  }

  /**
   * Returns whether this offset is contained within this node's range.
   * @param offset the offset to be tested
   * @return true if the offset is contained within this node
   */
  public final boolean contains(int offset)
  {
    // The end is exclusive: for range 5..8, offsets 5 to 7 are inside, and an empty locator
    // contains nothing.
    return ((offset >= getStartOffset()) && (offset < getEndOffset()));
  }

  /**
   * Returns whether this offset is contained within this node's range,
   * excluding the start offset.
   * @param offset the offset to be tested
   * @return true if the offset is contained within this node and is
   * not at its start
   */
  public final boolean containsNotAtStart(int offset)
  {
    // For range 5..8 only 6 and 7 qualify; a range shorter than 2 contains no offset.
    return ((offset > getStartOffset()) && (offset < getEndOffset()));
  }

  /**
   * Returns <code>null</code>
   */
  public String getPublicId()
  {
    return null;
  }

  /**
   * Returns <code>null</code>
   */
  public String getSystemId()
  {
    return null;
  }

  protected LineMap getLineMap()
  {
    return _lineMap;
  }

  /**
   * Creates a new locator.
   * @param lineMap line map upon which the locator is defined
   */
  protected Locator(LineMap lineMap)
  {
    _lineMap = lineMap;
  }

  private final LineMap _lineMap;
}
