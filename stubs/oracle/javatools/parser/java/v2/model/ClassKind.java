package oracle.javatools.parser.java.v2.model;

/**
 * The kinds of class a SourceFactory creates.  Stand-in for outside code,
 * part of the plain-text source model.
 */
public enum ClassKind
{
  CLASS("class"),
  INTERFACE("interface"),
  ENUM("enum");

  private ClassKind(String keyword)
  {
    _keyword = keyword;
  }

  /**
   * @return the Java keyword that declares a class of this kind
   */
  public String getKeyword()
  {
    return _keyword;
  }

  private final String _keyword;
}
