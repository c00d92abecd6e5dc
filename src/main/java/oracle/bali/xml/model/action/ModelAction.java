package oracle.bali.xml.model.action;

import javax.swing.Action;

import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.XmlModelListener;

/**
 * An Action that acts on a model.
 * @see ActionManager
 */
public interface ModelAction
  extends Action
{
  /**
   * Returns true if the action follows the active view of its context.
   */
  public boolean isActiveViewAction();

  /**
   * Sets the model the action acts on; may be null.
   */
  public void setModel(AbstractModel model);

  /**
   * Returns the model the action acts on, or null.
   */
  public AbstractModel getModel();

  /**
   * Returns the listener to attach to the model, or null.
   */
  public XmlModelListener getModelListener();
}
