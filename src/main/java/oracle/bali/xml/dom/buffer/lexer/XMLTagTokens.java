package oracle.bali.xml.dom.buffer.lexer;

/**
 * The token codes returned by {@link XMLTagLexer} for the parts of a single
 * tag.  Code 0 means the end of the text.
 */
public interface XMLTagTokens
{
  /**
   * The first name in a tag: the element name (or the target of a
   * declaration or processing instruction).
   */
  public static final int TK_ELEMENT_NAME = 21;

  /**
   * A name that follows the element name: an attribute name.
   */
  public static final int TK_ATTRIBUTE_NAME = 22;

  /**
   * The text after an '=': an attribute value, with its quotes if it has
   * any.
   */
  public static final int TK_ATTRIBUTE_VALUE = 23;

  /**
   * One of the tag symbols '&lt;', '?', '/', '=' and '&gt;'.
   */
  public static final int TK_SYMBOL = 24;
}
