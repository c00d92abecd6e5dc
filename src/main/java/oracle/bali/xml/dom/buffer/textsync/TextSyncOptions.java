package oracle.bali.xml.dom.buffer.textsync;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * The formatting preferences that text sync follows when it writes DOM
 * changes into the text: where to wrap, how far to indent, which quotes and
 * tag forms to use, and where whitespace may be added.
 */
public interface TextSyncOptions
{
  /**
   * How the attributes of a start tag are wrapped onto new lines.
   */
  public enum AttributeWrapMode
  {
    /**
     * Each value also has an ATTR_WRAP_ constant below that is the same object, so == against
     * either form agrees. NONE keeps every attribute on the start tag line whatever the right
     * margin.
     */
    NONE,
    /**
     * Wraps only attributes that would pass getRightMargin(). The new line is indented one level
     * from the start tag, not lined up with any attribute.
     */
    AT_MARGIN_JUST_INDENTED,
    /**
     * Also wraps only past the margin, but the new line is lined up under the first attribute. Its
     * indent follows that attribute's column rather than the indent size.
     */
    AT_MARGIN_UNDER_FIRST_ATTR,
    /**
     * Ignores the margin: every attribute starts a line of its own, even when the whole tag would
     * fit.
     */
    ALWAYS_JUST_INDENTED
  }

  /**
   * Where insignificant whitespace is being added by the reformatter.
   */
  public enum WhitespaceContext
  {
    /**
     * Before an attribute that is wrapped onto a new line.
     */
    BEFORE_ATTRIBUTE,

    /**
     * Before the closing '&gt;' or "/&gt;" of a start tag.
     */
    BEFORE_END_OF_START_TAG,

    /**
     * At the start of a line of wrapped text.
     */
    WRAPPED_TEXT
  }

  /**
   * Attributes are never wrapped.
   */
  public static final AttributeWrapMode ATTR_WRAP_NONE =
    AttributeWrapMode.NONE;

  /**
   * An attribute past the right margin is wrapped onto a new line, indented
   * one level from its element's start tag.
   */
  public static final AttributeWrapMode ATTR_WRAP_AT_MARGIN_JUST_INDENTED =
    AttributeWrapMode.AT_MARGIN_JUST_INDENTED;

  /**
   * An attribute past the right margin is wrapped onto a new line, lined up
   * under the first attribute.
   */
  public static final AttributeWrapMode ATTR_WRAP_AT_MARGIN_UNDER_FIRST_ATTR =
    AttributeWrapMode.AT_MARGIN_UNDER_FIRST_ATTR;

  /**
   * Every attribute goes on a line of its own, indented one level from its
   * element's start tag.
   */
  public static final AttributeWrapMode ATTR_WRAP_ALWAYS_JUST_INDENTED =
    AttributeWrapMode.ALWAYS_JUST_INDENTED;

  /**
   * The default preferences.
   */
  public static final TextSyncOptions DEFAULT_TEXT_SYNC_OPTIONS =
    new DefaultTextSyncOptions();

  /**
   * Returns how the attributes of an element are wrapped.
   * @param ownerElement the element
   */
  public AttributeWrapMode getAttributeWrapMode(Element ownerElement);

  /**
   * Returns the column past which text and attributes are wrapped.
   */
  public int getRightMargin();

  /**
   * Returns the indent size to use instead of the one found in the
   * document, or -1 for none.
   */
  public int getIndentOverride();

  /**
   * Returns whether an element without children is written in the minimized
   * form &lt;name/&gt;.
   * @param element the element
   */
  public boolean useMinimizedForm(Element element);

  /**
   * Returns whether a new value of an attribute is quoted with double
   * quotes rather than single quotes.
   * @param attr the attribute
   */
  public boolean isDefaultQuoteStyleDouble(Attr attr);

  /**
   * Returns whether long inserted or changed text may be wrapped.
   * @param parent the element containing the text
   * @param text the text
   */
  public boolean prefersToWrapText(Element parent, Text text);

  /**
   * Returns whether children of an element are put on lines of their own.
   * @param context the element
   */
  public boolean prefersWhitespaceInside(Element context);

  /**
   * Returns whether an element written with an end tag but without children
   * gets a line break before its end tag.
   * @param context the element
   */
  public boolean prefersWhitespaceInsideWhenEmpty(Element context);

  /**
   * Returns whether the end of a new element's start tag goes on a line of
   * its own.
   * @param context the element
   */
  public boolean wrapBeforeEndOfStartTag(Element context);

  /**
   * Returns the insignificant whitespace to add, given the whitespace the
   * reformatter proposes.
   * @param whitespaceContext where the whitespace goes
   * @param parent the element in which the whitespace goes
   * @param whitespace the proposed whitespace
   */
  public String addInsignificantWhitespace(WhitespaceContext whitespaceContext,
                                           Element parent, String whitespace);
}
