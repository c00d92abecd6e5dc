/*
 * Turns DOM changes into pending text-buffer changes and later writes them into the buffer as one
 * undoable edit. handleChange passes each DomChange to a SyncToTextDomChangeHandler, stores the
 * resulting BufferChange in call order and has the shared Reformatter track it. preRollbackChange
 * and then postRollbackChange take back only the most recently stored entry. applyChanges replays
 * every stored change in order between beginEdit and endEdit, reformats unless too much text was
 * inserted, then empties the list and resets the reformatter. Each of these entry points opens and
 * closes a whitespace-handler cacheable period.
 */
package oracle.bali.xml.dom.buffer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.undo.UndoableEdit;

import oracle.bali.xml.dom.DomModel;
import oracle.bali.xml.dom.buffer.textsync.BufferChange;
import oracle.bali.xml.dom.buffer.textsync.Reformatter;
import oracle.bali.xml.dom.changes.DomChange;
import oracle.bali.xml.dom.changes.RelatedChange;
import oracle.bali.xml.share.ReverseListIterator;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.logging.LogUtils;

import org.w3c.dom.events.MutationEvent;

/**
 * Tracks the changes that are to be translated to buffer changes and then offers a method for translating them.
 */
public class BufferDomTextSync
{
  public BufferDomTextSync(
    final BufferDomModel model)
  {
    _model = model;
  }

  /**
   * If processing throws, the exception is logged with the model, change and event, then rethrown.
   */
  public void handleChange(
    final DomChange domChange,
    final MutationEvent mEvent)
  {
    _model.getContext().getWhitespaceHandler().beginCacheablePeriod();

    TextSyncContext context = new TextSyncContext(_model, mEvent, domChange);
    SyncToTextDomChangeHandler handler = new SyncToTextDomChangeHandler(context);
    try
    {
      domChange.process(handler);
      _reformatter.trackChange(domChange, context);
    }
    catch (RuntimeException re)
    {
      LogUtils.log(_LOGGER, Level.SEVERE, "Exception in text sync! model={0} change={1} event={2}", new Object[]{_model, domChange, mEvent}, re);
      throw re;
    }
    finally
    {
      // This runs in finally, so a change whose processing failed still leaves its buffer change
      // in the list, keeping one entry per handled change.
      _bufferChanges.add(context.getBufferChange());
      _model.getContext().getWhitespaceHandler().endCacheablePeriod();
    }
  }

  /**
   * Only the last handled change can be rolled back, and an empty list makes the get fail with an
   * index error. The entry stays in the list here; postRollbackChange removes it.
   */
  public void preRollbackChange(
    final DomChange change)
  {
    final int lastIdx = _bufferChanges.size() - 1;
    final BufferChange bufChange = (BufferChange)_bufferChanges.get(lastIdx);
    final DomChange domChange = bufChange.getCorrespondingDomChange();
    if (change != domChange)
      throw new IllegalStateException(
        "Asked to rollback DOM change " + change + " but last buffer change does not correspond! Buffer change=" +
        bufChange);
    _reformatter.untrackChange(domChange);
  }

  /**
   * Must follow preRollbackChange for the same change, and removes the last entry after the same
   * check.
   */
  public void postRollbackChange(
    final DomChange change)
  {
    final int lastIdx = _bufferChanges.size() - 1;
    final BufferChange bufChange = (BufferChange)_bufferChanges.get(lastIdx);
    if (change != bufChange.getCorrespondingDomChange())
      throw new IllegalStateException(
        "Asked to rollback DOM change " + change + " but last buffer change does not correspond! Buffer change=" +
        bufChange);
    _bufferChanges.remove(lastIdx);
  }

  /**
   * Returns the edit from endEdit, covering both the replayed buffer changes and any reformatting.
   */
  public UndoableEdit applyChanges()
  {
    _model.getContext().getWhitespaceHandler().beginCacheablePeriod();
    _buffer().beginEdit();
    UndoableEdit edit;
    try
    {
      BufferChange change = null;
      long combinedInsertionLength = 0;
      _debugBuffer("before starting to apply changes");
      // Changes are applied in the order they were handled, since each one's offsets assume the
      // buffer already holds the earlier ones.
      for (int i = 0; i < _bufferChanges.size(); i++)
      {
        change = (BufferChange)_bufferChanges.get(i);
        change.apply(_buffer());
        combinedInsertionLength += change.getInsertionLength();
        _debugBuffer("after change #" + i);
      }


      // change is non-null only when at least one change was applied; it is then the last one,
      // whose DOM change receives the related changes made by reformatting.
      if (change != null)
      {
        ParserConfiguration pConfig = _model.getParserConfiguration();
        // With the default limit of 160000, two insertions of 90000 characters total 180000, so
        // reformatting is skipped unless the parser configuration is a ReformatPCWrapper.
        if ((combinedInsertionLength >= _MAX_AUTO_REFORMAT_LENGTH) && (!(pConfig instanceof ReformatPCWrapper)))
        {
          _LOGGER.log(Level.FINE, "BufferDomTextSync: Skipping automatic reformat of inserted text");
        }
        else
        {
          TextSyncContext context =
            new ReformatTextSyncContext(_model, change.getCorrespondingDomChange());
          _reformatter.doReformatting(context, _buffer());
        }
      }
    }
    finally
    {
      // The finally block ends the edit, clears pending changes and resets the reformatter even
      // when a change fails, so the next batch starts empty.
      edit = _buffer().endEdit();
      _bufferChanges.clear();
      _reformatter.reset();
      _model.getContext().getWhitespaceHandler().endCacheablePeriod();
    }
    return edit;
  }

  private void _debugBuffer(
    final String label)
  {
    if (_LOGGER.isLoggable(Level.FINEST))
      _LOGGER.log(
        Level.FINEST,
        "--- buffer {0} below ---\n{1}\n--- buffer {0} above ---",
        new Object[] { label, _buffer().getString(0, _buffer().getLength()) });
  }

  private TextBuffer _buffer()
  {
    return _model.getTextBuffer();
  }

  /**
   * Registers its ReformatRelatedChange on the DOM change when constructed, so every related
   * change added during reformatting is replayed when that DOM change is undone or redone.
   */
  private static class ReformatTextSyncContext extends TextSyncContext
  {
    public ReformatTextSyncContext(
      final BufferDomModel model,
      final DomChange change)
    {
      super(model, null, change);
      change.addRelatedChange(_relatedHandler);
    }

    public void addRelatedChange(
      final RelatedChange related)
    {
      _relatedHandler.add(related);
    }

    private final ReformatRelatedChange _relatedHandler = new ReformatRelatedChange();
  }

  /**
   * Collects related changes and replays them when the DOM change is undone or redone.
   */
  private static class ReformatRelatedChange extends RelatedChange
  {
    public void add(
      final RelatedChange related)
    {
      _realChanges.add(related);
    }

    /**
     * Replays each collected change's preRedo and postRedo in the order they were added; preUndo
     * walks the list in reverse, so the last change added is undone first.
     */
    public void postRedo(
      final DomModel model,
      final DomChange domChange)
    {
      final Iterator itor = _realChanges.iterator();
      while (itor.hasNext())
      {
        RelatedChange rel = (RelatedChange) itor.next();
        rel.preRedo(model, domChange);
        rel.postRedo(model, domChange);
      }
    }

    public void preUndo(
      final DomModel model,
      final DomChange domChange)
    {
      final Iterator itor = new ReverseListIterator(_realChanges);
      while (itor.hasNext())
      {
        RelatedChange rel = (RelatedChange)itor.next();
        rel.preUndo(model, domChange);
        rel.postUndo(model, domChange);
      }
    }

    private final List _realChanges = new ArrayList(2);
  }

  /********************************* Object fields */
  private final List _bufferChanges = new ArrayList();
  
  /**
   * A single, reusable Reformatter instance.
   */
  private final Reformatter _reformatter = new Reformatter();

  private final BufferDomModel _model;

  /********************************* Static fields */
  private static final Logger _LOGGER = Logger.getLogger(BufferDomTextSync.class.getName());

  /**
   * When the combined length of the inserted text reaches this value, automatic reformatting
   * is skipped.
   */
  private static int _MAX_AUTO_REFORMAT_LENGTH = 160000;
      //System property to override default setting.
  static
  {
    try
    {
      // A value of 100 or less leaves the default in place; a non-numeric value throws, is caught
      // below, and also keeps the default.
      String sysProp = System.getProperty("oracle.bali.xml.dom.buffer.maxAutoReformatLength");
      if (sysProp != null)
      {
        int maxAutoReformatLength = Integer.parseInt(sysProp);

        //Make sure that they don't try to set to something absurdly low.
        if (maxAutoReformatLength > 100)
           _MAX_AUTO_REFORMAT_LENGTH = maxAutoReformatLength;
      }
    }
    catch (Throwable t)
    {
    //fall through using default value
    }
  }
}
