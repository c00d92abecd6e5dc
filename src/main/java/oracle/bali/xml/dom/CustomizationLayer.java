package oracle.bali.xml.dom;

/**
 * Wraps basic information about a customization layer.
 */
public abstract class CustomizationLayer
{
  /**
   * Creates a new CustomizationLayer object.
   */
  protected CustomizationLayer()
  {
    super();
  }


  /**
   * Gets the display name for this layer.
   *
   * @return Display name for this layer (full).
   */
  public abstract String getDisplayName();

  /**
   * Gets the suggested ID prefix for newly created elements in this
   * customization layer.
   *
   * @return The prefix.
   */
  final public String getSuggestedIdPrefix()
  {
    // Final, so callers always go through this entry point, while subclasses vary the result only
    // through getSuggestedIdPrefixImpl.
    return getSuggestedIdPrefixImpl();
  }

  /**
   * Actually does the getting of the suggested prefix.
   *
   * @return The prefix.
   */
  abstract protected String getSuggestedIdPrefixImpl();
}
