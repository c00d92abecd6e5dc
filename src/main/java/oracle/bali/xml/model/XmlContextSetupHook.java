package oracle.bali.xml.model;

/**
 * A hook told of every XmlContext as it is set up.
 * @see XmlContext#registerSetupHook(XmlContextSetupHook)
 */
public interface XmlContextSetupHook
{
  /**
   * Called when an XmlContext is set up.
   */
  public void setup(XmlContext context);
}
