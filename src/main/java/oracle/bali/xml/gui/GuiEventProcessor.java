package oracle.bali.xml.gui;

import java.util.logging.Level;

import oracle.bali.xml.model.XmlModelEvent;
import oracle.bali.xml.model.XmlView;
import oracle.javatools.logging.LogUtils;

/**
 * Delivers model events to an XmlGui.
 */
public class GuiEventProcessor
{
  /**
   * Dispatch to passEventToGui -- or any other aggregation of guis, 
   * if it is different than "just this one gui".
   */
  public void processEvent(XmlGui gui, XmlModelEvent evt)
  {
    passEventToGui(gui, evt);
  }

  /**
   * Processing helper; can deliver events to a single XmlGui while holding the view's 
   * read lock and skipping disposed guis. Subclasses that override processEvent can call 
   * this method to do the actual event delivery. 
   */
  protected final void passEventToGui(XmlGui gui, XmlModelEvent evt)
  {
    XmlView vw = gui.getView();
   
    // The read lock is held for the disposed check and for both deliveries, and is released in
    // finally even if delivery throws.
    vw.acquireReadLock();
    
    try
    {  
      if (!gui.getGuiContext().isDisposed())
      {
        gui.handleModelChangeEvent(evt);
        gui.__notifyGuiListenersModelChange(evt);
      }      
    }
    catch (Throwable t)
    {
      LogUtils.log(
        gui.getLogger(), 
        Level.WARNING, 
        "Exception dispatching event to gui {0}. Event={1}",
        new Object[] { gui, evt },
        t
        );
    }
    finally
    {
      vw.releaseReadLock();
    }
  }
}
