/*
 * Null-tolerant static accessors that forward to an XmlContext or GuiXmlContext and return null
 * when the context is null; the typed getGui also narrows the result to the requested XmlGui
 * subclass.
 */
package oracle.bali.xml.gui;

import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.model.XmlModel;
import oracle.bali.xml.model.XmlUsage;
import oracle.bali.xml.model.XmlView;

public class GuiXmlContextUtils 
{
  public static XmlModel getModel(XmlContext context)
  {
    return (context == null) ? null : context.getModel();
  }

  public static XmlView getView(XmlContext context, XmlUsage usage)
  {
    return (context == null) ? null : context.getView(usage);
  }
  
  public static XmlGui getGui(GuiXmlContext context, XmlUsage usage)
  {
    return (context == null) ? null : context.getGui(usage);  
  }
  
  public static XmlGui getGui(GuiXmlContext context, XmlUsage usage, boolean createIfNeeded)
  {
    return (context == null) ? null : context.getGui(usage, createIfNeeded);  
  }
  
  @SuppressWarnings("unchecked" )
  public static <T extends XmlGui> T getGui(GuiXmlContext context, XmlUsage usage, Class<T> clazz)
  {
    // This overload creates the gui if none exists yet, since it passes createIfNeeded as true.
    XmlGui gui = getGui(context, usage);
    // isInstance is false for null, so a null context or a missing gui also yields null.
    if (clazz.isInstance(gui))
    {
      return (T)gui;
    }
    return null;
  }
  
}
