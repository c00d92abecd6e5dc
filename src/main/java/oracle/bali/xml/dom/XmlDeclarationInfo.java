package oracle.bali.xml.dom;

/**
 * 
 * Data structure representing an XML declaration.
 *
 * Logically, an XML Declaration consists of a version, and optionally
 * an encoding and a 'standalone'.  When stored in
 * an instance of this class, non-existence of any attribute is 
 * represented by nullity.  The constructors of this class do not 
 * imply default values -- they are straight accessor style mutators.
 * 
 * XmlDeclarationInfo objects are immutable.  If you need different 
 * XmlDeclarationInfo information, create a new object.
 *
 * Objects of this class override equals(Object) suitably.
 */
public final class XmlDeclarationInfo {

  /** The value representing version 1.0 */
  public static final Float VERSION_1_0 = 1.0f;
  
  /** 
   * A suitable default XmlDeclarationInfo object.
   */
  public static final XmlDeclarationInfo SUITABLE_DEFAULT = 
    new XmlDeclarationInfo(VERSION_1_0, "UTF-8", null);
  
  /**
   * Constructor; the values are stored as given.
   * 
   * @param version May be one of the static values defined by this class.
   * @param encoding Any String value, or null if not declared.
   * @param standalone Boolean.TRUE, Boolean.FALSE, or null if not declared.
   */
  public XmlDeclarationInfo(Float   version, 
                            String  encoding, 
                            Boolean standalone) {
    _version = version;
    _encoding = encoding;
    _standalone = standalone;
  }
  
  /**
   * Returns the declaration version, or null if not declared.
   * 
   * @return One of the static version fields
   */
  public Float getVersion() {
    return _version;
  }
  
  /**
   * Returns any declared encoding.
   * 
   * @return The encoding, or null if not declared.
   */
  public String getEncoding() {
    return _encoding;
  }
  
  /**
   * Returns the standalone value.
   * 
   * @return Either Boolean.TRUE or Boolean.FALSE, or null.
   */
  public Boolean getStandalone() {
    return _standalone;
  }

  /**
   * Renders an XML declaration in String form terminated by
   * a tag end (for inclusion as the first node in a DomModel)
   * 
   * @return XML Declaration which could be included in a Document,
   *         including tag end.
   */
  public StringBuffer getAsXml() {
    StringBuffer buf = new StringBuffer();
    buf.append("<?xml ");
    // With no version, no fields are written at all, so the result is just "<?xml ?>" even when
    // encoding or standalone are set.
    if ( _version != null ) {
      _addField(buf, "version", _version);
      _addField(buf, "encoding", _encoding);
      if ( _standalone != null ) {
        // The Boolean becomes the XML literal: TRUE gives standalone="yes", FALSE gives
        // standalone="no".
        _addField(buf, "standalone", (Boolean.TRUE.equals(_standalone) ? "yes" : "no"));
      }
    }
    buf.append("?>");
    // Each field ends with a space, e.g. SUITABLE_DEFAULT renders as <?xml version="1.0"
    // encoding="UTF-8" ?>.
    return buf;
  }

  // Implements Object.toString()
  public String toString() {
    return getAsXml().toString();
  }
  
  // Implements Object.hashCode()
  public int hashCode() {
    // Mixing in the class hash keeps the result in step with equals, which requires the exact same
    // class; null fields add 0.
    int hash = this.getClass().hashCode();
    hash ^= _hash(_version);
    hash ^= _hash(_encoding);
    hash ^= _hash(_standalone);
    return hash;
  }
  
  // Implements Object.equals(Object)
  public boolean equals(Object obj) {
    if ( this == obj ) {
      return true;
    }
    if ( obj == null ) {
      return false;
    }
    // An exact class check rather than instanceof; the class is final, so the two give the same
    // result.
    if ( obj.getClass() != this.getClass() ) {
      return false;
    }
    XmlDeclarationInfo other = (XmlDeclarationInfo)obj;
    return _eq(_version, other._version) &&
           _eq(_encoding, other._encoding) &&
           _eq(_standalone, other._standalone);
  }

  // Helper method which adds a single field to the string buffer
  private static void _addField(StringBuffer buf, String name, Object value) {
    if ( (value != null) ) {
      buf.append(name).append("=\"").append(value).append("\" ");
    }
  }

  // Helper method which asks two objects for equality
  private static boolean _eq(Object obj1, Object obj2) {
    // Two nulls compare equal, so undeclared fields match each other.
    return obj1 == obj2 || (obj1 != null && obj1.equals(obj2));
  }
  
  // Helper method which returns hash of an object
  private static int _hash(Object obj) {
    return obj == null ? 0 : obj.hashCode();
  }
  
  private final Float   _version;
  private final String  _encoding;
  private final Boolean _standalone;
}
