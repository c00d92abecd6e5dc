package oracle.bali.xml.dom.buffer.textsync;

import oracle.bali.xml.dom.changes.DomChange;
import oracle.javatools.buffer.TextBuffer;

/**
 * A change which does nothing to the buffer.
 */
public class NoOpBufferChange extends BufferChange
{
  /**
   * Keeps a DomChange in the sequence even when it needs no buffer edit.
   */
  public NoOpBufferChange(DomChange domChange)
  {
    super(domChange);
  }


  public void apply(TextBuffer buffer)
  {
  }
}
