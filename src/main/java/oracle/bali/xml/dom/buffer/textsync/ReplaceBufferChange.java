/*
 * Applies one text replacement from a DOM change to a text buffer: it removes the old range at the
 * start offset and inserts the new text there. It then checks that the buffer length changed by
 * exactly the expected amount, and it logs a severe message if it did not. Start, length and text
 * are fixed at construction.
 */
package oracle.bali.xml.dom.buffer.textsync;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.dom.changes.DomChange;
import oracle.javatools.buffer.TextBuffer;

/**
 * DOM-->buffer change: replacement of a range of text by new text.
 */
public class ReplaceBufferChange extends BufferChange
{
  public ReplaceBufferChange(DomChange domChange, int start, int length, String text)
  {
    super(domChange);
    _start = start;
    _length = length;
    _text = text;
  }


  public void apply(TextBuffer buffer)
  {
    int textLen = _text.length();
    if (_LOGGER.isLoggable(Level.FINER))
      _LOGGER.log(Level.FINER, "Replace {0} chars at {1} with {2} chars [{3}]",
        new Object[]{String.valueOf(_length), String.valueOf(_start),
                     String.valueOf(textLen), _text});

    int bufferSizeBefore = buffer.getLength();
    // Removal must come before insertion so that the new text takes the old range's place;
    // inserting first would make the removal cut into the new text.
    buffer.remove(_start, _length);
    buffer.insert(_start, _text.toCharArray());

    int bufferSizeChange = buffer.getLength() - bufferSizeBefore;
    // The expected change is the new length minus the removed length. For example, replacing 5
    // chars with 8 should grow the buffer by 3.
    if (bufferSizeChange != textLen - _length)
    {
      _LOGGER.log(Level.SEVERE, "Replacement did not change buffer length as expected! Locators are probably off. length={0} textLen={1} bufferSizeChange={2} text=[{3}]",
        new Object[]{String.valueOf(_length), String.valueOf(textLen),
                     String.valueOf(bufferSizeChange), _text});
    }
  }

  /**
   * This is the inserted length, not the net change, so replacing 5 chars with 8 gives 8.
   */
  public int getInsertionLength()
  {
    return _text.length();
  }

  private final int _start;
  private final int _length;
  private final String _text;

  private static final Logger _LOGGER = Logger.getLogger(ReplaceBufferChange.class.getName());
}
