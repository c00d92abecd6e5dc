package oracle.bali.xml.share.clipboard;

import java.awt.KeyboardFocusManager;
import java.awt.datatransfer.Clipboard;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import java.util.logging.Logger;

/**
 * Base of the clipboard managers over an AWT Clipboard (by default the
 * system clipboard).  It tracks whether the application is active, that is,
 * whether one of its windows is the active window, so that subclasses watch
 * the system clipboard only while the application is in use.
 */
public abstract class AWTClipboardManager
  extends ClipboardManager
{
  protected AWTClipboardManager()
  {
    KeyboardFocusManager focusManager =
      KeyboardFocusManager.getCurrentKeyboardFocusManager();

    // The listener only reports later changes, so the starting state is read now.
    _applicationActive = (focusManager.getActiveWindow() != null);
    // Registered with the focus manager current at construction and not removed here; the inner
    // listener keeps this manager reachable, and may call applicationActiveChanged before a
    // subclass constructor has finished.
    focusManager.addPropertyChangeListener(_ACTIVE_WINDOW_PROPERTY, new ActiveWindowListener());
  }

  // --------------------------------------------------------------------

  /**
   * Sets the AWT clipboard this manager works on.
   */
  public abstract void setClipboard(Clipboard clipboard);

  // --------------------------------------------------------------------

  /**
   * Returns true if a window of this application is the active window.
   */
  protected boolean isApplicationActive()
  {
    return _applicationActive;
  }

  /**
   * Called when the application becomes active or inactive.  Subclasses
   * overriding it must call the superclass.
   */
  protected void applicationActiveChanged()
  {
    getLogger().finer("Application active: " + _applicationActive);
  }

  /**
   * Returns the logger of this clipboard manager.
   */
  protected Logger getLogger()
  {
    return _LOGGER;
  }

  // --------------------------------------------------------------------

  /**
   * Follows the focus manager's active window.
   */
  private class ActiveWindowListener implements PropertyChangeListener
  {
    public void propertyChange(PropertyChangeEvent e)
    {
      // A null new active window means no window of this application is active.
      boolean active = (e.getNewValue() != null);

      // Only a change between active and inactive calls the hook; moving between the application's
      // own windows does not.
      if (active != _applicationActive)
      {
        // Set before the hook, so overrides see the new state through isApplicationActive.
        _applicationActive = active;
        applicationActiveChanged();
      }
    }
  }

  // --------------------------------------------------------------------

  private volatile boolean _applicationActive;

  private static final String _ACTIVE_WINDOW_PROPERTY = "activeWindow";

  private static final Logger _LOGGER =
    Logger.getLogger(AWTClipboardManager.class.getName());
}
