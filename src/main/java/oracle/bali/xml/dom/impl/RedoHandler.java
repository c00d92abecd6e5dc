package oracle.bali.xml.dom.impl;

import oracle.bali.xml.dom.changes.DomChange;
import oracle.bali.xml.dom.changes.DomChangeApplier;

import org.w3c.dom.Document;

/**
 * Processes {@link DomChange}s to perform the <i>redo</i> operation.
 *
 */
class RedoHandler extends DomChangeApplier
{
  private final DomModelImpl _model;
  
  RedoHandler(DomModelImpl model)
  {
    _model = model;
  }

  protected Document getDocument()
  {
    return _model.getDocument();
  }
  
  /**
   * Called before processing each change
   */
  protected void preHook(DomChange change)
  {
    // Phase codes 2 and 3 mark related-change delivery before and after a redo step, as opposed to
    // 0 and 1 for undo.
    change.deliverRelatedChanges(_model, 2);
  }

  /**
   * Called after processing each change
   */
  protected void postHook(DomChange change)
  {
    change.deliverRelatedChanges(_model, 3);
  }  
}
