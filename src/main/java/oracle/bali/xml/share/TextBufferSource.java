package oracle.bali.xml.share;

import oracle.javatools.buffer.ReadWriteLock;
import oracle.javatools.buffer.TextBuffer;

/**
 * The source of the text buffer a buffer-backed DOM model is built on.
 * Hosts subclass it to tell where the text comes from (a file, a stream,
 * an editor document), e.g. so that a version control service can check
 * the source out before it is changed.
 */
public abstract class TextBufferSource
{
  /**
   * Returns the text buffer.
   */
  public abstract TextBuffer getTextBuffer();

  /**
   * Returns the lock that guards the text buffer beyond the buffer's own
   * lock, or null if there is none.
   */
  public abstract ReadWriteLock getUnderlyingReadWriteLock();
}
