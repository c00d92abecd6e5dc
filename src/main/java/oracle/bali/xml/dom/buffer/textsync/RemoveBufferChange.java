/*
 * Removes a range of characters from a text buffer on behalf of a DOM change, and logs a severe
 * message when the buffer did not shrink by exactly the requested count.
 */
package oracle.bali.xml.dom.buffer.textsync;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.dom.changes.DomChange;
import oracle.javatools.buffer.TextBuffer;

/**
 * DOM-->buffer change: text removal.
 */
public class RemoveBufferChange extends BufferChange
{
  public RemoveBufferChange(DomChange domChange, int start, int length)
  {
    super(domChange);
    _start = start;
    _length = length;
  }


  public void apply(TextBuffer buffer)
  {
    if (_LOGGER.isLoggable(Level.FINER))
      _LOGGER.log(Level.FINER, "Remove {0} chars at {1}",
        new Object[]{String.valueOf(_length), String.valueOf(_start)});

    // The length is read before the removal so the actual shrinkage can be checked; for example,
    // removing 5 chars from a 100-char buffer must leave 95.
    int bufferSizeBefore = buffer.getLength();
    buffer.remove(_start, _length);

    int bufferSizeChange = bufferSizeBefore - buffer.getLength();
    // Any other difference is only logged; the change still counts as applied.
    if (bufferSizeChange != _length)
    {
      _LOGGER.log(Level.SEVERE, "Removal did not change buffer length as expected! Locators are probably off. length={0} bufferSizeChange={1}",
        new Object[]{String.valueOf(_length), String.valueOf(bufferSizeChange)});
    }
  }

  private final int _start;
  private final int _length;

  private static final Logger _LOGGER = Logger.getLogger(RemoveBufferChange.class.getName());
}
