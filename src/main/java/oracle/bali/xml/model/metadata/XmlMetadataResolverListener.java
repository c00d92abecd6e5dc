package oracle.bali.xml.model.metadata;

import java.util.EventListener;

/**
 * The listener interface for receiving XmlMetadataResolver events.
 * When such an event occurs, the listener's
 * metadataResolverChanged method is invoked.
 */
public interface XmlMetadataResolverListener 
  extends EventListener
{
  /**
   * Called when a property change event occurs.
   */
  public void metadataResolverChanged(XmlMetadataResolverEvent event);
}// XmlMetadataResolverListener
