package oracle.bali.xml.share;

import oracle.javatools.buffer.ReadWriteLock;
import oracle.javatools.buffer.TextBuffer;

/**
 * A TextBufferSource for a text buffer of unknown origin: it supplies only
 * the buffer itself, with no underlying lock.
 */
public final class UnknownTextBufferSource extends TextBufferSource
{
  /**
   * @param textBuffer the text buffer
   */
  public UnknownTextBufferSource(TextBuffer textBuffer)
  {
    // Not checked: a null buffer is stored and handed back by getTextBuffer.
    _textBuffer = textBuffer;
  }

  /**
   * Returns the text buffer given at construction.
   */
  @Override
  public TextBuffer getTextBuffer()
  {
    return _textBuffer;
  }

  /**
   * Returns null: there is no underlying lock.
   */
  @Override
  public ReadWriteLock getUnderlyingReadWriteLock()
  {
    // Callers take null as no underlying lock and rely on the buffer's own lock.
    return null;
  }

  private final TextBuffer _textBuffer;
}
