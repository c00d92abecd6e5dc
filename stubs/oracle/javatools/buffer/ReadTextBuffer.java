package oracle.javatools.buffer;

/**
 * Read access to a run of characters. Stand-in for outside code: a small working
 * replacement written from the callers in this tree.
 * <p>
 * The locking methods let callers hold the text steady while reading it across
 * several calls.
 */
public interface ReadTextBuffer
{
  /**
   * Returns how many characters are in the text.
   */
  public int getLength();

  /**
   * Returns the character at an offset.
   * @param offset the offset of the character
   * @return the character at offset
   * @throws IndexOutOfBoundsException if the offset is not within the text;
   *   the lexers find the end of the text this way
   */
  public char getChar(int offset)
    throws IndexOutOfBoundsException;

  /**
   * Returns part of the text as a String.
   * @param offset the start offset, &gt;= 0
   * @param length the number of characters
   * @return the requested text
   * @throws IndexOutOfBoundsException for an illegal offset or length
   */
  public String getString(int offset, int length)
    throws IndexOutOfBoundsException;

  /**
   * Acquires the lock for read.
   */
  public void readLock();

  /**
   * Releases the lock for read.
   */
  public void readUnlock();

  /**
   * Returns the lock the current thread holds: 0 for none, 1 for read,
   * 2 for write, -1 if the buffer has no lock.
   */
  public int getLockStatus();
}
