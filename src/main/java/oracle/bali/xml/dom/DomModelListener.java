package oracle.bali.xml.dom;

import java.util.EventListener;

/**
 * Listens for the changes of a DomModel, delivered once per committed
 * transaction, undo, redo or reparse as a {@link DomModelEvent}.
 */
public interface DomModelListener extends EventListener
{
  /**
   * Called after the model changed.
   */
  public void modelChanged(DomModelEvent changeEvent);
}
