package oracle.bali.xml.model.services;

import oracle.bali.xml.share.TextBufferSource;

/**
 * The abstract base class for the version control service, which lets the
 * model check out a text buffer source before it is edited.
 */
public abstract class VersionControlService {
  /**
   * The service identifier for the version control mechanism.
   * @see VersionControlService
   */
  public static final String VERSION_CONTROL_SERVICE_ID = 
    "oracle.bali.xml.model.services.VersionControlService";
  
  /**
   * Return if a check-out operation is supported for a given source.<p>
   * @param context the context in which to check
   * @return true if checkout is supported
   */
  public abstract boolean supportsCheckOut(
    TextBufferSource context);

  /**
   * Performs a check-out operation on the given source.
   * @param context the context in which to do the checkout operation.
   * @param canDeferIfProgressRequired whether this can return without actually 
   * doing a full check-out
   * @return true if check-out succeeded.
   */
  public abstract boolean performCheckOut(
    TextBufferSource context, boolean canDeferIfProgressRequired);
}
