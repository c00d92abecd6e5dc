package oracle.bali.xml.dom.buffer.lexer;

/**
 * The token codes returned by {@link XMLLexer} for the document-level parts of
 * an XML text.  Code 0 means the end of the text.
 */
public interface XMLTokens
{
  /**
   * A complete tag, from its '&lt;' through its closing '&gt;': a start tag,
   * an empty-element tag or an end tag.
   */
  public static final int TK_XML_ELEMENT = 11;

  /**
   * A tag that is not closed by a '&gt;'; it runs up to the next '&lt;' or to
   * the end of the text.
   */
  public static final int TK_XML_ELEMENT_INCOMPLETE = 12;

  /**
   * A comment, from "&lt;!--" through "--&gt;" (or the end of the text).
   */
  public static final int TK_XML_COMMENT = 13;

  /**
   * The XML declaration, "&lt;?xml ... ?&gt;".
   */
  public static final int TK_XML_DECLARATION = 14;

  /**
   * A processing instruction, "&lt;?target data?&gt;".
   */
  public static final int TK_XML_PROCESSING_INSTRUCTION = 15;

  /**
   * Character data between markup, whitespace included.
   */
  public static final int TK_XML_TEXT = 16;

  /**
   * A CDATA section, "&lt;![CDATA[ ... ]]&gt;".
   */
  public static final int TK_XML_CDATA = 17;

  /**
   * A document type declaration, "&lt;!DOCTYPE ... &gt;", internal subset
   * included.
   */
  public static final int TK_XML_DOCUMENT_TYPE = 18;
}
