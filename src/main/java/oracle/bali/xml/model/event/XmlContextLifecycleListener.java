package oracle.bali.xml.model.event;

import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.model.XmlUsage;
import oracle.bali.xml.model.XmlView;

/**
 * Listener for the life cycle of an XmlContext.  The methods do nothing
 * by default.
 */
public abstract class XmlContextLifecycleListener
{
  /**
   * Called after a view of the context was created and initialized.
   */
  public void postViewSetup(XmlUsage usage, XmlView view)
  {
  }

  /**
   * Called before the context is disposed.
   */
  public void preContextDisposal(XmlContext context)
  {
  }
}
