package oracle.bali.xml.gui;

import oracle.bali.xml.model.XmlUsage;
import oracle.bali.xml.model.XmlView;

/**
 * Makes the guis of a GuiXmlContext.  The context asks its factories in
 * the order they were registered, and uses the first gui one returns.
 *
 * @see GuiXmlContext#registerGuiFactory
 */
public interface XmlGuiFactory
{
  /**
   * Returns a new gui over the view for the usage, or null if this factory
   * makes no gui for that usage.
   *
   * @param view the view of the usage in the context
   * @param usage the usage of the gui
   */
  public XmlGui createGui(XmlView view, XmlUsage usage);
}
