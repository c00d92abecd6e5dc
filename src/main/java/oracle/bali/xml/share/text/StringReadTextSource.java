package oracle.bali.xml.share.text;

import javax.swing.text.Segment;

/**
 * Read-only view of a String. Locking is a no-op, and getLockStatus reports that locking is
 * unsupported.
 */
final class StringReadTextSource implements XmlReadTextSource
{
  StringReadTextSource( String dataSource )
  {
    this.dataSource = dataSource;
  }

    //==========================================================================
    // XmlReadTextSource implementation
    //==========================================================================

    /**
     * Returns how many characters are in the text storage.
    */
    public int getLength() {

        // A null data source is not rejected at construction. It fails here, or at the first
        // access, with NullPointerException.
        return dataSource.length();
    }

    /**
     * Returns the char at the offset.
     *
     * @param offset       the offset of the char
     * @return the char at offset
     * @exception IndexOutOfBoundsException for an offset out of bounds
     */
    public char getChar(int offset)
        throws IndexOutOfBoundsException
    {
        return dataSource.charAt(offset);
    }


    /**
     * Returns an array of unicode characters that make
     * up the text, starting at offset.
     *
     * @param offset       the starting offset >= 0.
     * @param length       the number of items
     * @return the requested text
     *
     * @exception IndexOutOfBoundsException for an illegal <code>offset</code>
     *   or <code>length</code>
     */
    public char[] getChars(int offset, int length)
        throws IndexOutOfBoundsException
    {
        // String.getChars does not reject a negative length on its own path here. Without this
        // check, new char[length] would throw NegativeArraySizeException instead of the documented
        // exception.
        if (length < 0)
        {
            throw new IndexOutOfBoundsException("negative length");
        }

        char[] buffer = new char[length];

        // A zero length skips the bounds check entirely, so an out-of-range offset with length 0
        // returns an empty array rather than throwing.
        if (length > 0)
        {
            dataSource.getChars(offset, offset + length, buffer, 0);
        }

        return buffer;
    }


    /**
     * Returns the String representation of the requested part of the text.
     *
     * @param offset the starting offset >= 0.
     * @param length the number of items to retrieve.
     *
     * @return the String instance representing the requested buffer segment
     * @exception IndexOutOfBoundsException for an illegal <code>offset</code>
     *   or <code>length</code> provided.
     */
    public String getString(int offset, int length)
        throws IndexOutOfBoundsException
    {
        // A zero length is checked explicitly against 0..getLength(), so an offset equal to the
        // length is allowed. For example, with "abc", getString(3, 0) returns "" and getString(4,
        // 0) throws.
        if (length == 0)
        {
            if (offset < 0)
            {
                throw new StringIndexOutOfBoundsException(offset);
            }
            else if(offset > getLength())
            {
                throw new StringIndexOutOfBoundsException(offset);
            }

            return "";
        }

        // A negative length makes substring throw StringIndexOutOfBoundsException, because end is
        // less than begin.
        return dataSource.substring(offset, offset+length);
    }

    /**
     * Copies the text contained within the given run
     * into the segment.
     *
     * @param offset       the starting offset >= 0.
     * @param length       the number of items
     * @param retValue the Segment object to use
     * @exception IndexOutOfBoundsException for an illegal <code>offset</code>
     *   or <code>length</code> provided.
     */
    public void getText(int offset, int length, Segment retValue)
        throws IndexOutOfBoundsException {

        // Each call allocates a new array, so the segment never shares storage with the source.
        // Offset is always 0.
        retValue.array = getChars(offset, length);
        retValue.offset = 0;
        retValue.count = length;
    }



    //==========================================================================
    // Locking methods.
    //==========================================================================

    /**
     * Locking is not supported; does nothing.
     */
    public void readLock()
    {
    }

    /**
     * Locking is not supported; does nothing.
     */
    public void readUnlock()
    {
    }

    public int getLockStatus() {

      return LOCK_STATUS_UNSUPPORTED;
    }

    private String dataSource;

}
