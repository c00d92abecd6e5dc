package oracle.javatools.buffer;

/**
 * Maps offsets of a TextBuffer to lines and back. Lines are zero based and end
 * after their '\n'; text after the last '\n' (possibly empty) is the last line.
 * The map follows the buffer as it changes. Stand-in for outside code: a small
 * working replacement written from the callers in this tree.
 */
public interface LineMap
{
  /**
   * Returns the number of lines, at least 1.
   */
  public int getLineCount();

  /**
   * Returns the line of an offset.
   * @param offset an offset from 0 to the buffer length
   * @return the zero-based line number
   */
  public int getLineFromOffset(int offset);

  /**
   * Returns the offset where a line starts.
   * @param line the zero-based line number
   * @return the start offset of the line
   */
  public int getLineStartOffset(int line);

  /**
   * Returns the offset where a line ends: just after its '\n', or the buffer
   * length for the last line.
   * @param line the zero-based line number
   * @return the end offset of the line
   */
  public int getLineEndOffset(int line);
}
