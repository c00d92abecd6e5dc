package oracle.bali.xml.gui.base.inspector;

import oracle.bali.xml.share.TransactionToken;

/**
 * Interface for property model capable of annotations editing.
 */
public interface XmlPropertyModel
{       
  /**
   * Sets the transaction token on the instance.
   * @param tt transaction token
   */
  public void setTransactionToken(TransactionToken tt);
  
  /**
   * Listeners registered here receive propertyModelChanged events.
   */
  public void addXmlPropertyChangeListener(XmlPropertyModelListener listener);

  public void removeXmlPropertyChangeListener(XmlPropertyModelListener listener);

  /**
   * Implementations are expected to wrap the cause in an XmlPropertyModelEvent for their
   * listeners.
   */
  void fireXmlPropertyModelEvent(Object cause);
  
  /**
   * Returns true if this model represents a log of promoted properties. It
   * must be true to show annotations since annotations may not exist in 
   * components that are not rendered with a complex GUI layout (form layouts).
   * By convention we will allow annotation editing on any model for which this 
   * method returns true. 
   * 
   * @return true if this model is capable of editing annotations.
   */
  public boolean isFormLayoutPromoted();  
}
