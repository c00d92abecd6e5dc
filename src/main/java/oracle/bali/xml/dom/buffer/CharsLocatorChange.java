package oracle.bali.xml.dom.buffer;

import java.util.logging.Logger;

import oracle.bali.xml.dom.DomModel;
import oracle.bali.xml.dom.buffer.textsync.TextSyncUtils;
import oracle.bali.xml.dom.changes.DomChange;

/**
 * Undoable related change that updates the locators for characters added to or removed from
 * the text buffer at a given offset, so that the locators stay in step on undo and redo.
 */
class CharsLocatorChange extends BufferDomRelatedChange
{
  /**
   * Create a related change for characters added/removed in an assigned DomChange. The length
   * parameter is positive for characters added to the text buffer, and negative for characters
   * removed from the buffer.
   * @param offset >= 0 the offset into the text buffer for the modification
   * @param length != 0 changed characters added if positive, removed if negative
   */
  public CharsLocatorChange(
    final int offset,
    final int length)
  {
    // The sign of _length selects the direction. Redo replays the original direction, and undo
    // applies the opposite one.
    _offset = offset;
    _length = length;
  }

  @Override
  protected void preUndoImpl(
    final DomModel model,
    final BufferDomModel plugin,
    final DomChange domChange)
  {
    // Undo reverses the original edit. For offset 10 and length 3, undo removes 3 characters at
    // 10. For length -3, undo adds them back.
    TextSyncUtils.debugRootLocator(model, plugin, _LOGGER);
    if (_length < 0)
      plugin.getLocatorManager().charactersAdded(_offset, -_length);
    else // length > 0
      plugin.getLocatorManager().charactersRemoved(_offset, _length);
    TextSyncUtils.debugRootLocator(model, plugin, _LOGGER);
  }

  @Override
  protected void postRedoImpl(
    final DomModel model,
    final BufferDomModel plugin,
    final DomChange domChange)
  {
    TextSyncUtils.debugRootLocator(model, plugin, _LOGGER);
    // Redo repeats the original edit. For offset 10 and length 3, redo adds 3 characters at 10.
    if (_length > 0)
      plugin.getLocatorManager().charactersAdded(_offset, _length);
    else // length < 0
      plugin.getLocatorManager().charactersRemoved(_offset, -_length);
    TextSyncUtils.debugRootLocator(model, plugin, _LOGGER);
  }

  private final int _offset;
  private final int _length;
  private static final Logger _LOGGER = Logger.getLogger(CharsLocatorChange.class.getName());
}
