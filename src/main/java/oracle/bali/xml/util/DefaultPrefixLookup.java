package oracle.bali.xml.util;

/**
 * Supplies the prefix to use for a namespace that has to be declared.
 *
 * @see NamespaceUtils#fixPrefixes
 */
public interface DefaultPrefixLookup
{
  /**
   * Returns the preferred prefix for the namespace, or null to have no
   * preference (elements then get a default namespace declaration).
   */
  public String getDefaultPrefix(String namespace);
}
