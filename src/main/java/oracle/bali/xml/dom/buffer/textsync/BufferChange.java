package oracle.bali.xml.dom.buffer.textsync;

import oracle.bali.xml.dom.changes.DomChange;
import oracle.javatools.buffer.TextBuffer;

/**
 * DOM to buffer change: encapsulation of a single modification to the TextBuffer.
 * This class is immutable.
 */
public abstract class BufferChange
{
  /**
   * Constructor.
   * @param domChange   the DomChange whose content we're transforming
   */
  protected BufferChange(DomChange domChange)
  {
    _domChange = domChange;
  }

  /**
   * Applies this change to the given TextBuffer.
   * @param buffer    buffer to apply this update to
   */
  public abstract void apply(TextBuffer buffer);

  /** Gets the length of the text that will be inserted (if any). */
  public int getInsertionLength()
  {
    return 0;
  }
 
  /**
   * Gets the DomChange to which this change corresponds.
   * @return corresponding DomChange event
   */
  public DomChange getCorrespondingDomChange()
  {
    return _domChange;
  }

  private final DomChange _domChange;
}
