package oracle.bali.xml.model.action;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.KeyStroke;

import oracle.bali.share.nls.StringUtils;
import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.model.XmlModelEvent;
import oracle.bali.xml.model.XmlModelListener;
import oracle.bali.xml.model.event.XmlModelAdapter;
import oracle.bali.xml.share.BaseAction;

/**
 * A base ModelAction which refreshes its enabled state when the
 * model it acts on is set, and, depending on the constructor flags,
 * when the model or the model's context report a change.
 * &nbsp;<p>
 * Subclasses are encouraged to consider overriding
 * the {@link #needToUpdateEnabled(XmlModelEvent)} and
 * {@link #needToUpdateEnabled(PropertyChangeEvent)} methods if
 * possible.  When true, the enable state is refreshed.  The
 * default implementation always responds with <CODE>true</CODE>.
 * It is important to note that this does
 * not mean that the enable state is changed from being enabled to
 * disabled, or vice-versa!  Instead, it means that isEnabledImpl()
 * gets called again and is able to verify its state if and only
 * if the method returns <CODE>true</CODE>.
 * &nbsp;<p>
 * An action may also use {@link #scheduleRecalculateEnabled} to
 * recalculate its enabled state on a background thread after a delay.
 */
public class BaseModelAction
  extends BaseAction
  implements ModelAction
{
  /**
   * Creates a new instance of BaseModelAction with the given
   * short description.
   *
   * @param nameAndMnemonic The action name to use, which should
   *                        include any mnemonic.
   * @param accelerator The keystroke for the action accelerator
   * @param actionCommand The action command to use
   * @param needsModelListener Whether a model listener is created
   * @param needsContextListener Whether a context listener is created
   */
  public BaseModelAction(String nameAndMnemonic,
                         KeyStroke accelerator,
                         String actionCommand,
                         boolean needsModelListener,
                         boolean needsContextListener)
  {
    // set all short description, no icon, no long description
    super(StringUtils.stripMnemonic(nameAndMnemonic),
          StringUtils.getMnemonicKeyCode(nameAndMnemonic),
          accelerator,
          actionCommand,
          null); // smallIcon

    // When both listeners are requested, one Listener instance serves as both.
    if (needsModelListener || needsContextListener)
    {
      Listener changeListener = new Listener();
      if (needsModelListener)
        _modelListener = changeListener;
      else
        _modelListener = null;
      if (needsContextListener)
        _contextListener = changeListener;
      else
        _contextListener = null;
    }
    else
    {
      _modelListener = null;
      _contextListener = null;
    }
  }

  //
  // implementation of ModelAction

  /**
   * Returns false as a harmless default.
   * @return Playing it safe, we always answer false.
   */
  public boolean isActiveViewAction()
  {
    return false;
  }

  /**
   * Implementation of {@link ModelAction#setModel}.  This is locked
   * to prevent any subclass from changing model logic.  When the
   * context listener attribute was passed
   * to the constructor, this listener will be managed here.
   *
   * @param model The model to act relative to.  This value may
   *              be <CODE>null</CODE> when unknown.
   */
  public final void setModel(AbstractModel model)
  {
    // Setting the same model again does nothing: no listener moves and the enabled state is not
    // recalculated. The model listener is not attached here; ActionManager attaches it.
    if (model != _model)
    {
      if (_contextListener != null)
      {
        // The context listener follows the model's context. It moves only when the context itself
        // changes, so switching between models of one context keeps a single registration.
        XmlContext oldContext = (_model != null) ? _model.getContext() : null;
        XmlContext newContext = (model != null) ? model.getContext() : null;
        if (oldContext != newContext)
        {
          if (oldContext != null)
            oldContext.removePropertyChangeListener(_contextListener);
          if (newContext != null)
            newContext.addPropertyChangeListener(_contextListener);
        }
      }
      _model = model;
      // This runs after _model is assigned because isEnabledImpl reads getModel().
      _updateEnabled();
    }
  }

  /**
   * Returns the model set by the {@link #setModel} method.
   * This is locked
   * to prevent any subclass from changing model logic.
   *
   * @return The model set via {@link #setModel}, or
   *         <CODE>null</CODE> when none has been set
   *         or one has been set which itself is
   *         <CODE>null</CODE>.
   */
  public final AbstractModel getModel()
  {
    return _model;
  }

  /**
   * Returns the model listener of this action.
   * This is only non-<CODE>null</CODE> when the constructor
   * was asked to create a model listener.
   *
   * @return <CODE>null</CODE> or a model listener.
   */
  public XmlModelListener getModelListener()
  {
    return _modelListener;
  }

  /**
   * Determines whether or not the action is enabled based on the
   * model it's listening to.  If <CODE>null</CODE>, it's not enabled.
   * Actions which mutate the model are only enabled when the model
   * is not read-only.
   *
   * @return <CODE>true</CODE> if the action is enabled.
   */
  protected boolean isEnabledImpl()
  {
    AbstractModel model = getModel();
    // With no model the action is always disabled.
    if (model == null) return false;
    // mutability is only relevant for actions which mutate the model
    if (!_mutatesModel()) return true;
    // account for read locking in this method (the model cannot
    // be changed while the read-only state is checked)
    model.acquireReadLock();
    try
    {
      return !model.isReadOnly();
    }
    finally
    {
      model.releaseReadLock();
    }
  }

  /**
   * Only subclasses should care --this is called when the model
   * associated with this action has a new event broadcast
   * (which may indicate changed cursor location, changed selection,
   * readOnly changed, etc).  When this returns true, the action's
   * enabled state is recalculated.
   * <p> As a default implementation, this method returns
   * <CODE>true</CODE>.
   *
   * @param event The model event which has occurred
   * @return True by default.
   */
  protected boolean needToUpdateEnabled(XmlModelEvent event)
  {
    return true;
  }

  /**
   * Called when the context reports a property change.  When this
   * returns true, the action's enabled state is recalculated.
   * As a default implementation, this method returns
   * <CODE>true</CODE>.
   *
   * @param event The property change which has occurred
   *
   * @return True by default.
   */
  protected boolean needToUpdateEnabled(PropertyChangeEvent event)
  {
    return true;
  }

  //
  // protected interface

  /**
   * Subclasses can determine for themselves whether or not to use this
   * method.  This will respond with <CODE>true</CODE>
   * if the event contains a "readOnly" property change and if
   * the action's "XmlContext.MUTATES_MODEL" value is <CODE>Boolean.TRUE</CODE>.
   *
   * @param event The document event which has occurred.
   *
   * @return <CODE>true</CODE> if the action needs to recalculate its
   *         enabled state; <CODE>false</CODE> otherwise.
   */
  protected final boolean needsToRespondToReadOnlyChange(XmlModelEvent event)
  {
    // Always false for actions that do not mutate the model, whatever the event holds.
    return (_mutatesModel() &&
            (event.getPropertyChange("readOnly") != null));
  }
  
  private boolean _mutatesModel()
  {
    // A missing or non-Boolean value counts as not mutating.
    return Boolean.TRUE.equals(
      getValue("XmlContext.MUTATES_MODEL"));
  }

  /**
   * Schedules a recalculation of the enabled state.  The
   * recalculation will occur in a low priority daemon thread after
   * the given delay.  While the recalculation is pending, every model
   * change recalculates the enable state.
   *
   * @param waitForMillis Number of milliseconds to wait before recalculating.
   */
  protected final void scheduleRecalculateEnabled(final int waitForMillis)
  {
    // Zero and negative delays are rejected.
    if (waitForMillis <= 0)
      throw new IllegalArgumentException("non-positive wait ms");

    Runnable r = new Runnable() {
            public void run() {
                try {
                    // An interrupt ends the wait early, and the recalculation still runs.
                    Thread.sleep(waitForMillis);
                } catch (InterruptedException e) {
                    // fall thru...
                }
                // If another path recalculated during the wait, the flag is already cleared and
                // this thread does nothing. The update itself runs on this background thread.
                if (_recalcEnabled)
                    _updateEnabled();
            }
        };

    // The flag is set before the thread starts. Model changes during the wait then recalculate
    // even when needToUpdateEnabled returns false.
    _recalcEnabled = true;
    // Every call starts a new thread. As a daemon it never keeps the JVM alive.
    Thread thread = new Thread(r, "recalc thread for "+getClass());
    thread.setPriority(Thread.MIN_PRIORITY);
    thread.setDaemon(true);
    thread.start();
  }


  //
  // implementation

  private void _updateEnabled()
  {
    // The model is read once so that the same model is unlocked that was locked, even if setModel
    // runs meanwhile.
    AbstractModel model = getModel();
    if (model != null)
      model.acquireReadLock();
    try
    {
      boolean enabled = isEnabledImpl();
      setEnabled(enabled);
      if (_LOGGER.isLoggable(Level.FINER))
        _LOGGER.log(Level.FINER,
                    "setEnabled on {0} to {1}, model={2}",
                    new Object[]{this, enabled, model});
    }
    finally
    {
      if (model != null)
        model.releaseReadLock();
    }
    // Any completed update satisfies a pending scheduled or deferred recalculation.
    if (_recalcEnabled)
      _recalcEnabled = false;
  }


  //
  // private, inner class

  private class Listener
    extends XmlModelAdapter
    implements PropertyChangeListener
  {
    /**
     * Attaching or detaching the listener always recalculates, regardless of needToUpdateEnabled.
     */
    public void listenerAttached(XmlModelEvent event)
    {
      _updateEnabled();
    }

    /**
     * Update the enabled value when a recalculation is pending or
     * the subclass asks for it.
     */
    public void modelChanged(XmlModelEvent event)
    {
      if (_recalcEnabled || needToUpdateEnabled(event))
        _updateEnabled();
    }

    public void listenerDetached(XmlModelEvent event)
    {
      _updateEnabled();
    }

    //
    // implementation of PropertyChangeListener

    public void propertyChange(PropertyChangeEvent event)
    {
      if (needToUpdateEnabled(event))
      {
        AbstractModel model = getModel();
        // This expects a model to be set. Inside a transaction the update is deferred: the flag
        // makes the next modelChanged recalculate.
        if (model.getBaseModel().isInTransaction())
        {
          // defer the update until the next model change
          _recalcEnabled = true;
        }
        else
          _updateEnabled();
      }
    }
  }

  private      AbstractModel _model;
  /**
   * Volatile because it is written and read both by listener callbacks and by the background
   * recalculation thread.
   */
  private volatile boolean _recalcEnabled;
  private final transient XmlModelListener _modelListener;
  private final transient PropertyChangeListener _contextListener;

  private static final Logger _LOGGER =
    Logger.getLogger(BaseModelAction.class.getName());
}
