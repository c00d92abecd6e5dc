package oracle.javatools.parser.java.v2.model;

/**
 * A reference to a type, held as its Java text (for example
 * <code>java.util.List&lt;x.Item&gt;</code>).  Stand-in for outside code,
 * part of the plain-text source model.
 */
public class SourceTypeReference
  extends SourceElement
{
  /**
   * @param text the type as written in Java
   */
  public SourceTypeReference(String text)
  {
    _text = text;
  }

  @Override
  public String getText()
  {
    return _text;
  }

  private final String _text;
}
