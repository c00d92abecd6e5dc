package oracle.bali.xml.model;

public final class PrecommitOptions
{
  /**
   * Only two instances ever exist, so callers may compare options by identity.
   */
  public static final PrecommitOptions getInstance(boolean requiresValidModel)
  {
    if (requiresValidModel)
      return _REQUIRES_VALID_MODEL_TRUE;
    else
      return _REQUIRES_VALID_MODEL_FALSE;
  }

  /** 
   * Gets this option set's 'requires valid model' value. This value, when
   * true, indicates that the document must be valid for the precommit to
   * succeed.  If false, this option set indicates that the model does not
   * have to be valid to allow the commit to proceed normally.
   *
   * @return true if the underlying document must be valid to allow
   *   committing; false if the invalidity is acceptable for the commit
   */
  public boolean requiresValidModel()
  {
    return _requiresValidModel;
  }
  
  private PrecommitOptions(boolean requiresValidModel)
  {
    super();
    _requiresValidModel = requiresValidModel;
  }
  
  private static final PrecommitOptions _REQUIRES_VALID_MODEL_TRUE =
    new PrecommitOptions(true);
  private static final PrecommitOptions _REQUIRES_VALID_MODEL_FALSE =
    new PrecommitOptions(false);
  
  /**
   * This initializer is always overwritten by the constructor.
   */
  private boolean _requiresValidModel = true;
}
