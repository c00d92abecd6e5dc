package oracle.bali.xml.share.text;

import javax.swing.text.Segment;

/**
 * Read access to a character buffer. The locking methods let callers hold the text steady while
 * reading it across several calls.
 */
public interface XmlReadTextSource {

  /**
   * Returns how many characters are in the text storage.
   */
  public int getLength();


  /**
   * Returns the char at the offset.
   *
   * @param offset       the offset of the char
   *
   * @return the char at offset
   * @exception IndexOutOfBoundsException  for an offset out of bounds
   */
  public char getChar(int offset) throws IndexOutOfBoundsException;

  /**
   * Returns an array of unicode characters that make
   * up the the text. The text can be returned in
   * segments or blocks via the offset and length.
   *
   * @param offset       the starting offset >= 0.
   * @param length       the number of items
   *
   * @return the requested text
   *
   * @exception IndexOutOfBoundsException for an illegal <code>offset</code>
   *   or <code>length</code>
   */
  public char[] getChars(int offset, int length)
    throws IndexOutOfBoundsException;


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
    throws IndexOutOfBoundsException;

  /**
   * Fetches the text contained within the given run
   * into the segment.
   *
   * @param offset       the starting offset >= 0.
   * @param length       the number of items
   * @param text the Segment object to use
   * @exception IndexOutOfBoundsException for an illegal <code>offset</code>
   *   or <code>length</code> provided.
   */
  public void getText(int offset, int length, Segment text)
              throws IndexOutOfBoundsException;


  /**
   * The values getLockStatus may return. LOCK_STATUS_UNSUPPORTED means readLock and readUnlock
   * give no guarantee.
   */
  public static final int LOCK_STATUS_NONE          = 0;
  public static final int LOCK_STATUS_READ          = 1;
  public static final int LOCK_STATUS_WRITE         = 2;
  public static final int LOCK_STATUS_UNSUPPORTED   = -1;

  /**
   * Acquires lock for read.
   */
  public void readLock();

  /**
   * Releases lock for read.
   */
  public void readUnlock();

  /**
   * Returns the current lock Status.
   */
  public int getLockStatus();
}
