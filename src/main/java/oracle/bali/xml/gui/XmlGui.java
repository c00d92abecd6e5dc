package oracle.bali.xml.gui;

import java.util.Iterator;
import java.util.logging.Logger;

import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.XmlModelEvent;
import oracle.bali.xml.model.XmlModelListener;
import oracle.bali.xml.model.XmlUsage;
import oracle.bali.xml.model.XmlView;
import oracle.bali.xml.model.event.XmlModelAdapter;
import oracle.bali.xml.share.SafeListenerManager;

import org.w3c.dom.Node;

/**
 * A user interface over one XmlView of a GuiXmlContext, such as the
 * explorer tree, the property inspector or the palette.  A GuiXmlContext
 * holds one gui per XmlUsage, made by its XmlGuiFactory objects.
 * <p>
 * Once set up, the gui listens to its view: model change events reach
 * {@link #handleModelChangeEvent} through the context's GuiEventProcessor
 * and then the listeners added with {@link #addModelListener}; invalidate
 * events reach {@link #handleModelInvalidateEvent}, and the view's hello
 * and goodbye events {@link #handleViewAttached} and
 * {@link #handleViewDetached}.
 */
public abstract class XmlGui
{
  /**
   * @param view the view the gui shows; its context must be a GuiXmlContext
   */
  protected XmlGui(XmlView view)
  {
    _view = view;
  }

  /**
   * Returns the view the gui shows.
   */
  public final XmlView getView()
  {
    return _view;
  }

  /**
   * Returns the context of the view.
   */
  public final GuiXmlContext getGuiContext()
  {
    return (GuiXmlContext)_view.getContext();
  }

  /**
   * Returns the usage the gui was created for, or null before it is
   * registered with its context.
   */
  public final XmlUsage getUsage()
  {
    return _usage;
  }

  /**
   * Releases the gui: it stops listening to its view, forgets its
   * listeners and, if it is the context's gui for its usage, is dropped from
   * the context.  The view itself stays usable.
   */
  public void dispose()
  {
    // Reading the volatile field once and clearing it before removing the listener means a second
    // dispose finds null and removes nothing more.
    XmlModelListener viewListener = _viewListener;
    if (viewListener != null)
    {
      _viewListener = null;
      _view.removeModelListener(viewListener);
    }

    // Replacing the manager drops every listener at once. The field is volatile, so a thread that
    // notifies later reads the new, empty manager.
    _listeners = new SafeListenerManager();

    GuiXmlContext context = getGuiContext();
    // A gui that was never registered (usage still null), or whose usage now maps to another gui,
    // must not drop the context's reference to that other gui.
    if (_usage != null && context.getGui(_usage, false) == this)
      context.__destroyGuiReference(this);
  }

  /**
   * Whether the gui can become the context's active gui.  True by default.
   */
  public boolean isGuiActivatable()
  {
    return true;
  }

  /**
   * Called when the gui becomes the context's active gui.  Does nothing by
   * default.
   */
  public void activate()
  {
  }

  /**
   * Called when the gui stops being the context's active gui.  Does nothing
   * by default.
   */
  public void deactivate()
  {
  }

  /**
   * Adds a listener of the model change events the gui receives; it is told
   * after the gui itself has handled each event.
   */
  public void addModelListener(XmlModelListener listener)
  {
    _listeners.addListener(listener);
  }

  /**
   * Removes a listener added with {@link #addModelListener}.
   */
  public void removeModelListener(XmlModelListener listener)
  {
    _listeners.removeListener(listener, false);
  }

  /**
   * Returns the logger of the context.
   */
  public Logger getLogger()
  {
    return getGuiContext().getLogger();
  }

  /**
   * Returns the translated string of the key from the view's bundle.
   */
  public String getTranslatedString(String key)
  {
    return _view.getTranslatedString(key);
  }

  /**
   * Whether the user may edit the document through the gui.
   */
  public boolean isUserEditable()
  {
    return getGuiContext().isUserEditable();
  }

  /**
   * Returns the help topic of the node or key, or null.
   */
  public String getHelpTopic(Node node, XmlKey key)
  {
    return getGuiContext().getHelpTopic(node, key);
  }

  /**
   * Called once the gui is registered for its usage, before the context's
   * lifecycle listeners are told; starts listening to the view.  Subclasses
   * overriding it must call it.
   */
  protected void postCreationHook()
  {
    // The listener is kept in a field so that dispose removes the same instance it added here.
    _viewListener = new ViewListener();
    _view.addModelListener(_viewListener);
  }

  /**
   * Called for each model change event of the view, under its read lock.
   * Does nothing by default.
   */
  protected void handleModelChangeEvent(XmlModelEvent e)
  {
  }

  /**
   * Called for each invalidate event of the view.  Does nothing by default.
   */
  protected void handleModelInvalidateEvent(XmlModelEvent e)
  {
  }

  /**
   * Called when the gui starts listening to the view.  Does nothing by
   * default.
   */
  protected void handleViewAttached(XmlModelEvent e)
  {
  }

  /**
   * Called when the gui stops listening to the view.  Does nothing by
   * default.
   */
  protected void handleViewDetached(XmlModelEvent e)
  {
  }

  void __setUsage(XmlUsage usage)
  {
    _usage = usage;
  }

  void __setEventProcessor(GuiEventProcessor processor)
  {
    _processor = processor;
  }

  /**
   * Hands the event to the listeners added with addModelListener.
   */
  void __notifyGuiListenersModelChange(XmlModelEvent e)
  {
    // This iterates whichever manager the field holds at the time of the call.
    Iterator it = _listeners.iterator();
    while (it.hasNext())
      ((XmlModelListener)it.next()).modelChanged(e);
  }

  // ------------------------------------------------------------------------

  /**
   * Routes the view's events to the gui.
   */
  private final class ViewListener extends XmlModelAdapter
  {
    @Override
    public void listenerAttached(XmlModelEvent e)
    {
      handleViewAttached(e);
    }

    @Override
    public void invalidate(XmlModelEvent e)
    {
      handleModelInvalidateEvent(e);
    }

    @Override
    public void modelChanged(XmlModelEvent e)
    {
      // Change events are not handled here directly: the processor calls back into the gui, which
      // then tells the listeners added with addModelListener.
      _processor.processEvent(XmlGui.this, e);
    }

    @Override
    public void listenerDetached(XmlModelEvent e)
    {
      handleViewDetached(e);
    }
  }

  private final XmlView _view;
  private XmlUsage _usage;
  /**
   * A default processor lets a gui route change events even if the context never sets its own.
   */
  private GuiEventProcessor _processor = new GuiEventProcessor();
  private volatile XmlModelListener _viewListener;
  private volatile SafeListenerManager _listeners = new SafeListenerManager();
}
