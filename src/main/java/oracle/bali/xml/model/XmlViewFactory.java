package oracle.bali.xml.model;

/**
 * Creates the views of an XmlModel for their usages.  Subclasses are
 * registered with {@link XmlContext#registerViewFactory}; this default
 * creates no view, so that the context falls back to its identity view.
 */
public class XmlViewFactory
{
  /**
   * Returns a new view of the model for the usage, or null when this
   * factory has none for it.
   */
  public XmlView createView(XmlModel model, XmlUsage usage)
  {
    // Returning null makes the context fall back to its identity view.
    return null;
  }
}
