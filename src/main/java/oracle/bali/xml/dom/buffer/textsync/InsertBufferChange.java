/*
 * Inserts a fixed string at a fixed buffer offset, both set at construction, and then checks that
 * the buffer grew by exactly the string's length.
 */
package oracle.bali.xml.dom.buffer.textsync;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.dom.changes.DomChange;
import oracle.javatools.buffer.TextBuffer;

/**
 * DOM-->buffer change: text insertion.
 */
public class InsertBufferChange extends BufferChange
{
  public InsertBufferChange(DomChange domChange, int start, String text)
  {
    super(domChange);
    _start = start;
    _text = text;
  }

 
  public void apply(TextBuffer buffer)
  {
    int textLen = _text.length();
    // The level check avoids building the argument array when FINER logging is off.
    if (_LOGGER.isLoggable(Level.FINER))
      _LOGGER.log(Level.FINER, "Insert {0} chars [{1}] at {2}",
        new Object[]{String.valueOf(textLen), _text, String.valueOf(_start)});

    // Example: inserting "abc" into a 100-character buffer should leave 103. Any other growth is
    // logged as SEVERE but not thrown, so apply still returns normally.
    int bufferSizeBefore = buffer.getLength();
    buffer.insert(_start, _text.toCharArray());
    
    int bufferSizeAfter = buffer.getLength();
    int bufferSizeChange = bufferSizeAfter - bufferSizeBefore;
    if (bufferSizeChange != textLen)
    {
      _LOGGER.log(Level.SEVERE, "Insertion did not change buffer length as expected! Locators are probably off. textLen={0} bufferSizeChange={1} text=[{2}]",
        new Object[]{String.valueOf(textLen), String.valueOf(bufferSizeChange), _text});
    }
  }

  public int getInsertionLength()
  {
    return _text.length();
  }

  private final int _start;
  private final String _text;

  private static final Logger _LOGGER = Logger.getLogger(InsertBufferChange.class.getName());  
}
