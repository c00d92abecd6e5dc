package oracle.bali.xml.model;

/**
 * An object that hands out services by an identifying key.
 */
public interface ServiceProvider
{
  /**
   * Returns the service registered under the given id, or null if
   * there is none.
   * @param serviceId the key of the service
   */
  public Object getService(Object serviceId);
}
