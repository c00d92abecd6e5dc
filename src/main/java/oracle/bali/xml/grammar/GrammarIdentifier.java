package oracle.bali.xml.grammar;

/**
 * Identifies a grammar an instance document names: a schema by namespace and
 * location, or a DTD by public id and system id (location).  Two identifiers
 * with the same parts are equal.
 */
public final class GrammarIdentifier
{
  /**
   * Returns the identifier for a namespace, a public id and a location.
   * @param namespace the namespace, or null for no namespace (and for a DTD)
   * @param publicId the public id of a DTD, or null
   * @param location the location (system id), or null
   */
  public static GrammarIdentifier getGrammarIdentifier(
    String namespace,
    String publicId,
    String location)
  {
    // Every call makes a new object, so identifiers must be compared with equals, never ==.
    return new GrammarIdentifier(namespace, publicId, location);
  }

  /**
   * @return the location (system id), or null
   */
  public String getLocation()
  {
    return _location;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
      return true;
    if (!(o instanceof GrammarIdentifier))
      return false;
    GrammarIdentifier other = (GrammarIdentifier)o;
    return _same(_namespace, other._namespace) &&
           _same(_publicId, other._publicId) &&
           _same(_location, other._location);
  }

  @Override
  public int hashCode()
  {
    // Agrees with equals: a null part hashes to 0, and the namespace is normalised first, so equal
    // identifiers always hash alike.
    return (_hash(_namespace) * 31 + _hash(_publicId)) * 31 + _hash(_location);
  }

  @Override
  public String toString()
  {
    return "GrammarIdentifier[namespace=" + _namespace + ", publicId=" +
           _publicId + ", location=" + _location + "]";
  }

  private GrammarIdentifier(String namespace, String publicId, String location)
  {
    // Only the namespace is normalised, turning "" into null. An empty public id or location stays
    // distinct from null.
    _namespace = (namespace == null || namespace.length() == 0) ? null : namespace;
    _publicId = publicId;
    _location = location;
  }

  private static boolean _same(String a, String b)
  {
    return (a == null) ? (b == null) : a.equals(b);
  }

  private static int _hash(String s)
  {
    return (s == null) ? 0 : s.hashCode();
  }

  private final String _namespace;
  private final String _publicId;
  private final String _location;
}
