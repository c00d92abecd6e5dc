package oracle.bali.xml.share.string;

/**
 * An StringChange represents character insertion and/or removal.
 */
public final class StringChange 
{
  /**
   * Constructor for the StringChange class.
   * 
   * @param offset The zero-based offset from the start of the string that the 
   * inserted or removed characters were added or removed. Setting it
   * negative will create an IllegalArgumentException.
   * @param insertedChars The string of characters that were added at this 
   * position. Setting this to null or the empty string ("") means zero 
   * characters were inserted.
   * @param removalCount The number of characters that were removed, starting 
   * at <code>offset</code>. Passing in a negative removal count indicates
   * a removal count of zero.
   */
  public StringChange(int offset,
                      String insertedChars,
                      int removalCount)
  {
    if (offset < 0)
      throw new IllegalArgumentException("negative offset");
    
    // An empty string is stored as null, so getInsertionCount() and getChangeType() treat "" and
    // null alike and only null needs to be checked.
    if ("".equals(insertedChars))
    {
      insertedChars = null;
    }
    
    // A negative removal count is clamped rather than rejected, unlike a negative offset.
    if (removalCount < 0)
    {
      removalCount = 0;
    }
      
    _insertedChars = insertedChars;
    _removalCount = removalCount;
    // getChangeType() reads only _insertedChars and _removalCount, so it can run before _offset is
    // assigned; both must be set above this call.
    StringChange change = this;
    if (change.getChangeType() == NO_CHANGE)
    {
      // Every NO_CHANGE has offset 0 whatever offset was passed, e.g. (5, "", -1) reports offset
      // 0.
      _offset = 0;
    }
    else
    {
      _offset = offset;
    }
  }
  
  
  /**
   * Gets the offset from the current string that the inserted or removed 
   * characters were added or removed. This can be interpreted differently
   * depending on operation type:
   * <ul>
   * <li> For insertion changes, the specified character set start at this 
   *      offset. If the string is changed with a subsequent StringChange,
   *      it would use this same offset.
   * <li> For removal changes, the specified character set was removed.  
   *      After the removal, characters originally starting at this offset
   *      are now beginning at this offset.
   * <li> For replacement changes, characters set were removed and then 
   *      replaced.  So, the characters now occupying from the offset to
   *      offset+getInsertionCount() are the ones that replaced the original
   *      content.
   * </ul>
   */
  public int getOffset()
  {
    return _offset;
  }
  
  
  /**
   * Gets the removal count for this edit. This is the count of currently
   * existing characters starting at getOffset() that were removed.
   */
  public int getRemovalCount()
  {
    return _removalCount;
  }

  
  /**
   * Gets the number of characters that were inserted.
   */
  public int getInsertionCount()
  {
    return _insertedChars == null ? 0 : _insertedChars.length();
  }

  
  /**
   * Gets the characters that were inserted.
   */
  public String getInsertedChars()
  {
    return _insertedChars;
  }

  
  /**
   * Gets the type of change represented by this StringChange. 
   * If both getRemovalCount() and getInsertionCount() return a nonzero
   * value, this is REPLACEMENT. 
   * If only getRemovalCount() returns a nonzero value, this is REMOVAL. 
   * If only getInsertionCount() returns a nonzero value, this is INSERTION. 
   * If both getRemovalCount() and getInsertionCount() return a zero value,
   * this is NO_CHANGE. NO_CHANGE indicates 
   * that a string should be marked modified or dirty, but we don't have
   * actual edit recorded to describe the content change.
   */
  public short getChangeType()
  {
    // A positive removal count is tested first, so removal with insertion is REPLACEMENT and never
    // INSERTION.
    if (_removalCount > 0)
    {
      if (_insertedChars != null)
      {
        return REPLACEMENT;
      }
      else
      {
        return REMOVAL;
      }
    }
    else if (_insertedChars != null)
    {
      return INSERTION;
    }
    else
    {
      return NO_CHANGE;
    }
  }
  
  
  /**
   * Returns a nicer description of the StringChange.
   * Example: StringChange(offset=41, insertedChars=<, removalCount=1)
   */
  @Override
  public String toString()
  {
    StringBuffer buf = new StringBuffer(100);
    buf.append("StringChange(offset=");
    buf.append(_offset);

    // Null inserted text and a zero removal count are left out, so a NO_CHANGE prints as
    // "StringChange(offset=0)".
    if (_insertedChars != null)
    {
      buf.append(", insertedChars=");
      buf.append(_insertedChars);
    }
    
    if (_removalCount > 0)
    {
      buf.append(", removalCount=");
      buf.append(_removalCount);
    }
    
    buf.append(")");
    return buf.toString();
  }

  
  private final int    _offset;
  private final String _insertedChars;
  private final int    _removalCount;

  public static final short INSERTION     = 0;
  public static final short REMOVAL       = 1;
  public static final short REPLACEMENT   = 2;
  public static final short NO_CHANGE     = 3;
}
