package oracle.bali.xml.gui;

import java.awt.datatransfer.Transferable;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.model.XmlUsage;
import oracle.bali.xml.model.XmlView;
import oracle.bali.xml.model.datatransfer.XmlTransferUtils;
import oracle.bali.xml.model.event.XmlContextLifecycleListener;
import oracle.bali.xml.model.listenerImpl.XmlModelListenerManager;
import oracle.bali.xml.model.resource.PaternalResourceBundle;
import oracle.javatools.datatransfer.AugmentableTransferable;
import oracle.javatools.datatransfer.ExtendedTransferable;

/**
 * XmlContext that has a set of GUIs associated with it, one per XmlUsage.
 */
@SuppressWarnings("oracle.jdeveloper.java.serializable-with-no-serial-uid")
public abstract class GuiXmlContext extends XmlContext
{
  public static final String ACTIVE_GUI_PROPERTY = "activeGui";
  
  /**
   * PROPERTY_CHANGE event fired when the registered drop-target gui
   * has changed.
   * Old value is the prior drop-target-gui. 
   * New value is the new drop-target-gui 
   */
  public static final String DROP_TARGET_GUI_PROPERTY = "dropTargetGui"; 
  
  /**
   * Returns the currently active XmlGui.  If no Gui is in the active
   * state, then null is returned.
   */
  public abstract XmlGui getActiveGui();
  
  /**
   * May return null (if no drop is imminent).
   * @return the last registered drop target gui, or null
   */
  public final XmlGui getDropTargetGui()
  {
    return _dropTargetGui;
  }
  
  /**
   * If the supplied gui is the current drop target gui, then
   * release it (firing the property-change event, and clearing the reference).
   * Otherwise (if some other drop-target gui is now set) do nothing.
   * @param releasingGui
   */
  public final void releaseDropTarget(XmlGui releasingGui)
  {
    if (_dropTargetGui == releasingGui)
    {
      _dropTargetGui = null;
      firePropertyChange(DROP_TARGET_GUI_PROPERTY, releasingGui, null);
    }
  }
  
  /**
   * Set the supplied gui as the current drop target gui, firing the
   * property-change event if it changed.
   * @param acquiringGui
   */
  public final void acquireDropTarget(XmlGui acquiringGui)
  {
    if (_dropTargetGui != acquiringGui)
    {
      XmlGui oldValue = _dropTargetGui;
      _dropTargetGui = acquiringGui;
      firePropertyChange(DROP_TARGET_GUI_PROPERTY, oldValue, acquiringGui);
    }
  }
  
  /**
   * Returns the gui for the usage, creating one if none exists yet.
   * @param usage the usage of the gui
   * @return the gui, or null if none could be obtained
   */
  public final XmlGui getGui(XmlUsage usage)
  {
    return getGui(usage, true);
  }
  
  public final XmlGui getGui(XmlUsage usage, boolean createIfNeeded)
  {
    XmlGui contextGui = _guis.get(usage);
    if (contextGui != null) 
      return contextGui;
    
    if (!createIfNeeded)
      return null;
    
    final XmlView view = getView(usage);
    if (view == null)
      return null;
    
    // a gui still being set up on this thread
    Map<XmlUsage, XmlGui> threadLocalMap = _sGuiThreadLocalMap.get();
    if (null != threadLocalMap)
    {
      XmlGui guiInThisThread = threadLocalMap.get(usage);
      if (guiInThisThread != null)
        return guiInThisThread;
    }
    
    Runnable gegNewRunnable;
    
    gegNewRunnable = new Runnable()
    {
      public void run()
      {
        // Checked again inside the listener lock, because another thread may have created and
        // registered the gui since the first unlocked lookup.
        XmlGui gui = _guis.get(usage);
        
        if (gui != null)
          return;

        Iterator<XmlGuiFactory> factoryItor = getGuiFactories().iterator();
        
        // The factories are tried in registration order, and the first one that returns a non-null
        // gui is used.
        while (gui == null && factoryItor.hasNext())
        {
          XmlGuiFactory factory = factoryItor.next();
          gui = factory.createGui(view, usage);
        }

        if (gui != null)
        {
          Map<XmlUsage, XmlGui> threadMap = _sGuiThreadLocalMap.get();
          if (null == threadMap)
          {
            threadMap = new LinkedHashMap<XmlUsage, XmlGui>();
            _sGuiThreadLocalMap.set(threadMap);
          }
          threadMap.put(usage, gui);
          
          try
          {
            gui.__setUsage(usage);
            gui.__setEventProcessor(createEventProcesor(gui));
            
            gui.postCreationHook();
            
            final XmlGui tempGui = gui;
            deliverLifecycleEvent(
              new XmlContext.LifecycleEventDeliverer()
                {
                  public void deliverToListener(
                    XmlContextLifecycleListener listener
                    )
                  {
                    if (listener instanceof GuiXmlContextLifecycleListener)
                      ((GuiXmlContextLifecycleListener)listener).postGuiSetup(tempGui);
                  }
                });
                            
            // The gui becomes visible in the shared map only after setup and the lifecycle
            // listeners have finished; until then only the creating thread can see it.
            _guis.put(usage, gui);                    
          }
          catch (Throwable t)
          {
            // On failure any partly registered entry is dropped and the error is logged, so the
            // caller gets null and a later call can try again.
            _guis.remove(usage);
            
            getLogger().log(Level.INFO, "Unexpeceted exception creating "+gui, t);
             
            gui = null;
          }
          finally
          {
            // The thread-local map is cleared once empty so that no per-thread map stays behind
            // after creation.
            threadMap.remove(usage);
            if (threadMap.isEmpty())
            {
              _sGuiThreadLocalMap.set(null);
            }
          }
        }
      }
    };
    
    XmlModelListenerManager.runUnderListenerLock(
      view.getBaseModel(),
      gegNewRunnable
    );
    
    // Read again after the runnable finishes, because the runnable can only return through the
    // shared map; the result is null if every factory declined or setup failed.
    return _guis.get(usage);
  }
  
  /**
   * Registers a factory used to create guis, unless it is null or
   * already registered.
   */
  public void registerGuiFactory(XmlGuiFactory factory)
  {
    if (factory != null && !_guiFactories.contains(factory))
      _guiFactories.add(factory);
  }
  
  public boolean isUserEditable()
  {
    return !getModel().isReadOnly();
  }
  
  public final synchronized void setDropTransferable(Transferable trans)
  {
    if (trans == null)
    {
      _dropTransferable = null;
    } 
    else if (trans != _dropTransferable)
    {
      // The drop transferable is augmented once for each new instance; setting the same instance
      // again keeps the earlier augmented value.
      AugmentableTransferable augmentable = XmlTransferUtils.performAugmentation(trans, this);

      _dropTransferable = (ExtendedTransferable)augmentable;
    }
  }
    
  public final synchronized ExtendedTransferable getDropTransferable()
  {
    return _dropTransferable;
  }

  /**
   * Returns the registered gui factories.
   */
  @SuppressWarnings("oracle.jdeveloper.java.unused-variable")
  protected List<XmlGuiFactory> getGuiFactories()
  {
    return _guiFactories;
  }
  
  protected void disposeImpl()
  {
    Collection<XmlGui> gvalues = _guis.values();
    if (gvalues != null)
    {
      // The guis are copied to an array first, since disposing a gui can remove it from the map
      // through __destroyGuiReference while the loop is running.
      XmlGui guiArray[] = new XmlGui[gvalues.size()];
      guiArray = gvalues.toArray(guiArray);
      for (int i = 0; i < guiArray.length; i++)
      {
        try
        {
          guiArray[i].dispose();
        }
        catch (RuntimeException re)
        {
          getLogger().log(Level.SEVERE, "Exception during dispose", re);
        }
      }
    }
    _lastActiveNonNullGui = null;
    _dropTargetGui = null;
    super.disposeImpl();
  }
  
  protected GuiEventProcessor createEventProcesor(XmlGui gui)
  {
    return _DEFAULT_EVENT_PROCESSOR;
  }
  
  /**
   * Deals with a non-activatable gui by using the older active gui instead, if non-null,
   * or else the last active gui, if non-null; the non-activatable gui is then deactivated
   * in place of the old one. Returns the gui that ends up active.
   */
  protected final XmlGui setActiveGui(XmlGui newActiveGui, XmlGui oldActiveGui)
  {
    Logger log = getLogger();
    
    if (log.isLoggable(Level.FINER))
    {
      String oldUsage = oldActiveGui == null ? "null" : oldActiveGui.getUsage().toString();
      String newUsage = newActiveGui == null ? "null" : newActiveGui.getUsage().toString();
      
      log.log(
        Level.FINER, 
        "SetActiveGui on {0}: {1} --> {2}", 
        new Object[] { this, oldUsage, newUsage }
      );
    }

    
    if (oldActiveGui != newActiveGui)
    {
      if (newActiveGui != null)
      {
        // A gui that cannot be activated is swapped with a fallback: the prior active gui, or else
        // the last non-null active gui, and the gui that was requested is then deactivated.
        if (!newActiveGui.isGuiActivatable())
        {
          XmlGui tmp = newActiveGui;
          if (oldActiveGui != null)
            newActiveGui = oldActiveGui;
          else if (_lastActiveNonNullGui != null)
            newActiveGui = _lastActiveNonNullGui; 
          else
            newActiveGui = null;
          oldActiveGui = tmp;
        }
      }
                  
      if (oldActiveGui != null)
        oldActiveGui.deactivate();
      
      if (newActiveGui != null)
      {
        // Records the last non-null active gui so that a later activation attempt on a
        // non-activatable gui has something to fall back on.
        _lastActiveNonNullGui = newActiveGui;
        setActiveView(newActiveGui.getView());
        newActiveGui.activate();
      }
      else
      {
        setActiveView(null);
      }
    }
    
    return newActiveGui;
  }
  
  protected ResourceBundle getBundle()
  {
    return super.getBundle();
  }
  
  @Override
  protected ResourceBundle createBundle()
  {
    return PaternalResourceBundle.getOrCreateCachedBundle(
      createBundle("oracle.bali.xml.gui.resource.GuiBundle"),
      super.createBundle());
  }
  
  void __destroyGuiReference(XmlGui gui)
  {
    // The gui is deactivated and released as the drop target before it is dropped from the map, so
    // no stale reference to it remains.
    if (getActiveGui() == gui)
      setActiveGui(null, gui);
    releaseDropTarget(gui);
    Object removed = _guis.remove(gui.getUsage());
    // Each usage maps to exactly one gui, so the entry removed must be this gui.
    assert (removed == gui);
  }
  
  private final Map<XmlUsage, XmlGui> _guis =
    Collections.synchronizedMap(new LinkedHashMap<XmlUsage, XmlGui>(8));
  private final List<XmlGuiFactory> _guiFactories = 
    new LinkedList<XmlGuiFactory>();
  
  private transient XmlGui _lastActiveNonNullGui;
  private transient XmlGui _dropTargetGui;
  
  private transient ExtendedTransferable _dropTransferable;
  
  private static final ThreadLocal<Map<XmlUsage, XmlGui>> _sGuiThreadLocalMap =
    new ThreadLocal<Map<XmlUsage, XmlGui>>();
  
  private static final GuiEventProcessor _DEFAULT_EVENT_PROCESSOR = 
    new GuiEventProcessor();
}
