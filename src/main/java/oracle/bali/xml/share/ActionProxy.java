package oracle.bali.xml.share;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;

/**
 * The ActionProxy class implements the <code>javax.swing.Action</code>
 * interface, but redirects all function calls to a base implementation. The
 * base implementation is defined by protected-access method
 * <code>getBaseAction()</code>. This class serves as a base for Action
 * decorator classes.
 */
public abstract class ActionProxy
  implements Action
{
  /**
   * Returns the base action that is used to achieve interface
   * compliance.
   * @return the base action that is used to achieve interface
   * compliance.
   */
  protected abstract Action getBaseAction();

  /**
   * Calls into the base action to achieve implementation.
   */
  public Object getValue(String key)
  {
    // Every call delegates to the base action, which a subclass may return differently on each
    // call, so state changes follow whichever action is returned at that moment.
    return getBaseAction().getValue(key);
  }

  /**
   * Calls into the base action to achieve implementation.
   */
  public void putValue(String key, Object value)
  {
    getBaseAction().putValue(key, value);
  }

  /**
   * Calls into the base action to achieve implementation.
   */
  public void setEnabled(boolean b)
  {
    getBaseAction().setEnabled(b);
  }

  /**
   * Calls into the base action to achieve implementation.
   */
  public boolean isEnabled()
  {
    return getBaseAction().isEnabled();
  }

  /**
   * Calls into the base action to achieve implementation.
   */
  public void addPropertyChangeListener(
    PropertyChangeListener listener)
  {
    // Listeners are registered on the base action, so if getBaseAction starts returning a
    // different action, existing listeners stay on the old one.
    getBaseAction().addPropertyChangeListener(listener);
  }

  /**
   * Calls into the base action to achieve implementation.
   */
  public void removePropertyChangeListener(
    PropertyChangeListener listener)
  {
    getBaseAction().removePropertyChangeListener(listener);
  }

  /**
   * Calls into the base action to achieve implementation.
   */
  public void actionPerformed(ActionEvent e)
  {
    getBaseAction().actionPerformed(e);
  }
}
