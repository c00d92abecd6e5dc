package oracle.bali.xml.dom.changes;

import oracle.bali.xml.dom.DomModel;

/**
 * Something that has to be undone and redone together with a
 * {@link DomChange}, such as the text or locator changes of a DOM change.
 * It is attached with {@link DomChange#addRelatedChange} and called around
 * the undo and redo of the change.  Every hook does nothing unless
 * overridden.
 */
public abstract class RelatedChange
{
  /**
   * Called before the DOM change is undone.
   */
  public void preUndo(DomModel domModel, DomChange domChange)
  {
  }

  /**
   * Called after the DOM change is undone.
   */
  public void postUndo(DomModel domModel, DomChange domChange)
  {
  }

  /**
   * Called before the DOM change is redone.
   */
  public void preRedo(DomModel domModel, DomChange domChange)
  {
  }

  /**
   * Called after the DOM change is redone.
   */
  public void postRedo(DomModel domModel, DomChange domChange)
  {
  }
}
