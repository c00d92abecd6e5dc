package oracle.bali.xml.dom.buffer;

import oracle.bali.xml.dom.util.DomUtils;

import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Controls how DOM content is written out as text in the target syntax.
 * Subclasses override the methods whose output they wish to change.
 */
public class TextSyncConfiguration
{
  public static TextSyncConfiguration getDefault()
  { return _DEFAULT; }

  /**
   * Return the String to output as the start tag-beginning
   * for the given element.
   */
  public String getStartTagBeginning
    (
    Element         element
    )
  { return "<"; }

  /**
   * Return the String to output as the element name in the
   * start tag of the element.
   * 
   * @param element - the element whose start tag name is to be output
   */
  public String getStartTagName
    (
    Element         element
    )
  { return element.getNodeName(); }

  /**
   * Return the String to output as the start tag-end
   * for the given element.
   */
  public String getStartTagEnd
    (
    Element         element
    )
  { return ">"; }

  /**
   * Return the String to output as the end tag for the given element.
   */
  public String getEndTag
    (
    Element         element
    )
  { return "</" + element.getNodeName() + ">"; }

  /**
   * Return true to allow attributes for the given element to
   * actually get output.
   * Otherwise, all attributes for the given element are automatically
   * excluded from the set of entities to display.
   */
  public boolean allowsAttributes
    (
    Element element
    )
  { return true; }

  /**
   * Get whether minimized form (ie, &lt;foo/&gt;) is allowed
   * for the given element.
   */
  public boolean allowsMinimizedForm
    (
    Element element
    )
  { return true; }

  ////////////////////////////////////////////////////////////////////
  // Comment
  public String getCommentStart
    (
    Comment comment
    )
  { return "<!--"; }

  public String getCommentEnd
    (
    Comment comment
    )
  { return "-->"; }

  ////////////////////////////////////////////////////////////////////
  // Entities, attributes, etc.

  /**
   * Controls translation of characters to entities.
   * @param quoteStyle The quoting style of the attribute, if any.
   *   Null applies when the value is not an attribute value.
   *   Use Character.valueOf('\'') and Character.valueOf('"') for
   *   quotes, otherwise.
   *
   * @return An entity string format like "&amp;amp;", "&amp;#38;" or "&amp;". Or, null to output the
   * character.
   */
  public String getEntityToOutput
    (
    Node                attrOrText,
    Character           quoteStyle,
    char                c
    )
  {
    // Just do a "reasonable default" for XML.
    switch (c)
    {
    case '<':
      // < should always be output as entity
      return "&lt;";

    // In attribute values > is left literal. In text it is escaped as &gt;, so it can never be
    // read as the close of a ]]> sequence.
    case '>':
      // > is escaped in text, and output literally elsewhere
      if (DomUtils.isText(attrOrText))
      {
        return "&gt;";
      }
      else
      {
        return null;
      }

    case '&':
      // & should always be output as entity
      return "&amp;";

    // A quote character is escaped only when it matches the enclosing quote style. For example, "
    // inside a '-quoted attribute is output literally, while " inside a "-quoted attribute becomes
    // &quot;.
    case '\"':
      if ((quoteStyle != null) && (c == quoteStyle.charValue()))
      {
        // if in text, they may as well show it as their literal char,
        // but if they (ab)use DomEditor to set it in an attribute, and
        // the quoting style is ", they should see an entity
        return "&quot;";
      }
      // don't convert '\"' if it isn't the quoter
      return null;

    case '\'':
      if ((quoteStyle != null) && (c == quoteStyle.charValue()))
      {
        // See " case above.
        return "&apos;";
      }
      // don't convert '\'' if it isn't the quoter
      return null;

    default:
      // A null return means the character is written literally, with no entity.
      return null;
    }
  }

  // default implementation never omits the attribute name
  public boolean omitAttributeName
    (
    Attr                attr
    )
  {
    return false;
  }

  protected TextSyncConfiguration()
  {}

  /**
   * This is a single shared default instance. The constructor is protected, so customisations must
   * come from subclasses.
   */
  private static final TextSyncConfiguration _DEFAULT
    = new TextSyncConfiguration();
}
