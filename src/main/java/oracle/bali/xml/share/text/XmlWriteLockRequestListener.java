package oracle.bali.xml.share.text;

import java.util.EventListener;

/**
 * Listener to receive message from a XmlTextSource.
 */
public interface XmlWriteLockRequestListener extends EventListener
{
  /**
   * Notifies the write lock request status.
   */
  public void writeRequested();
}
