package oracle.bali.xml.gui;

import oracle.bali.xml.model.event.XmlContextLifecycleListener;

/**
 * Listener for the life cycle of a GuiXmlContext, which also tells when a
 * gui has been set up.  The methods do nothing by default.
 */
public abstract class GuiXmlContextLifecycleListener
  extends XmlContextLifecycleListener
{
  /**
   * Called after a gui of the context was created and set up, before other
   * threads can get it from the context.
   */
  public void postGuiSetup(XmlGui gui)
  {
  }
}
