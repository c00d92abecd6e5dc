package oracle.bali.xml.model.action;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.Action;

import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.model.XmlModelEvent;
import oracle.bali.xml.model.XmlModelListener;
import oracle.bali.xml.model.event.XmlModelAdapter;

/**
 * Simple class for managing Actions by their action command.
 * ModelAction instances which track the active view are kept
 * up to date with the active view of the context.
 */
public class ActionManager
{
  /**
   * Creates a new instance of ActionManager for the given context.
   */
  public ActionManager(XmlContext context)
  {
    // The context is required because the listener is registered on it right away.
    if (context == null)
      throw new IllegalArgumentException("No context specified");

    _context = context;
    _listener = new Listener();
    // This starts tracking active view changes as soon as the manager exists, so actions managed
    // later receive the view that is current at that time.
    context.addPropertyChangeListener(_listener);
  }

  /**
   * Returns the action associated with the given command,
   * based on the ActionCommandKey of the action.
   */
  public Action getAction(String command)
  {
    // Returns null when no action has been managed under the command.
    return (Action) _actions.get(command);
  }

  /**
   * Registers the given action under its ActionCommandKey.
   * &nbsp;<p>
   * As a special feature, this class keeps track of all the managed
   * actions for which
   * <CODE>ModelAction.isActiveViewAction() == true</CODE>, and
   * updates them when the active view of the context changes.  It also
   * handles model listeners for the actions which implement
   * {@link ModelAction} when they are managed.
   *
   * @param action The action which is to be managed.
   * @throws IllegalArgumentException If the <CODE>action</CODE>
   *                                  is <CODE>null</CODE>
   *                                  or has no <CODE>ActionCommandKey</CODE>.
   */
  public void manageAction(Action action)
  {
    if (action == null)
      throw new IllegalArgumentException("No managing null actions");

    String command = (String) action.getValue(Action.ACTION_COMMAND_KEY);
    if (command == null)
      throw new IllegalArgumentException("No command on action:" + action);

    // Adding to a LinkedList while one of its iterators is in use makes that iterator throw
    // ConcurrentModificationException. While listeners or tracking actions are being traversed,
    // the action is therefore queued and managed once the traversal ends.
    if (_isTraversingActions)
    {
      // keep track of the ones are added in the course of traversing
      _pendingAddList.add(action);
    }
    else
    {
      // A second action with the same command replaces the first in this map. The first one stays
      // in the tracking and listener lists.
      _actions.put(command, action);
      if (action instanceof ModelAction)
      {
        ModelAction modelAction = (ModelAction) action;

        final boolean isActiveViewAction = modelAction.isActiveViewAction();
        final XmlModelListener modelListener = modelAction.getModelListener();

        if (isActiveViewAction)
        {
          // Tracking actions get the current view at once. Their model listener is held here
          // rather than attached to a model, and it receives events that Listener relays from the
          // active view.
          _activeViewActions.add(modelAction);

          modelAction.setModel(_context.getActiveView());
          if (modelListener != null)
            _modelListeners.add(modelListener);
        }
        else
        {
          // isActiveViewAction=false;
          // add a model listener immediately
          if (modelListener != null)
          {
            // A non-tracking action has its listener attached directly to its own model, but only
            // if that model is already set. A model set later gets no listener from this class.
            AbstractModel model = modelAction.getModel();
            if (model != null)
              model.addModelListener(modelListener);
          }
        }
      }
    }
  }

  //
  // implementation

  /**
   * Delivers model events to all model listeners which are currently
   * added via {@link #manageAction}.
   */
  private void _deliverModelEvents(XmlModelEvent event,
                                   boolean isInvalidate)
  {
    // Set before iterating so that a listener which manages a new action causes it to be queued.
    _isTraversingActions = true;

    // notify all listeners ...
    Iterator modelListeners = _modelListeners.iterator();
    while (modelListeners.hasNext())
    {
      XmlModelListener currListener = (XmlModelListener) modelListeners.next();
      if (currListener == null) continue;
      if (isInvalidate)
        currListener.invalidate(event);
      else
        currListener.modelChanged(event);
    }

    // This must be cleared before _addPendingActions runs. Otherwise manageAction would queue the
    // pending actions back into the list being iterated.
    _isTraversingActions = false;
    _addPendingActions();
  }

  /**
   * Updates all actions which are listening to the active view which is
   * represented by the given model.
   */
  private void _updateViewTrackingActions(AbstractModel newModel)
  {
    _isTraversingActions = true;

    // update all actions ...
    Iterator actions = _activeViewActions.iterator();
    while (actions.hasNext())
    {
      ModelAction currAction = (ModelAction) actions.next();
      assert currAction.isActiveViewAction();
      currAction.setModel(newModel);
    }
    _isTraversingActions = false;
    _addPendingActions();
  }

  private void _addPendingActions()
  {
    if (!_pendingAddList.isEmpty())
    {
      Iterator pendingActions = _pendingAddList.iterator();
      while (pendingActions.hasNext())
      {
        final Action action = (Action) pendingActions.next();
        manageAction(action);
      }
      // Clearing is safe here because the flag is now false, so manageAction did not add to this
      // list during the loop.
      _pendingAddList.clear();
    }
  }

  //
  // private, inner class
  //

  private class Listener
    extends XmlModelAdapter
    implements PropertyChangeListener
  {
    //
    // implementation of PropertyChangeListener

    public void propertyChange(PropertyChangeEvent event)
    {
      String changedProperty = event.getPropertyName();
      if ("XmlContext.ACTIVE_VIEW".equals(changedProperty))
      {
        AbstractModel oldModel = (AbstractModel) event.getOldValue();
        AbstractModel newModel = (AbstractModel) event.getNewValue();
        // Moves the relay listener from the old view to the new one, so only the active view's
        // events reach the tracking listeners.
        if (oldModel != null)
          oldModel.removeModelListener(_listener);
        if (newModel != null)
          newModel.addModelListener(_listener);
        // newModel is null when no view is active, and the tracking actions then receive null.
        _updateViewTrackingActions(newModel);
      }
    }

    //
    // implementation of XmlModelListener

    public void listenerAttached(XmlModelEvent event)
    {
    }

    public void invalidate(XmlModelEvent event)
    {
      _deliverModelEvents(event, true);
    }

    public void modelChanged(XmlModelEvent event)
    {
      _deliverModelEvents(event, false);
    }

    public void listenerDetached(XmlModelEvent event)
    {
    }
  }


  //
  // members
  private final XmlContext _context;
  private final transient Listener _listener;

  //
  // _modelListeners, _pendingAddList --- access to these is
  // controlled by the _isTraversingActions logic: actions managed
  // while traversing are queued and added afterwards.
  //
  private LinkedHashMap _actions                = new LinkedHashMap(17);
  private LinkedList    _pendingAddList         = new LinkedList();
  private LinkedList    _activeViewActions      = new LinkedList();
  private LinkedList    _modelListeners         = new LinkedList();

  private transient boolean _isTraversingActions;
}
