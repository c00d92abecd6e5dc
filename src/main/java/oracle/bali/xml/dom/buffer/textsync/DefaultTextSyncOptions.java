/*
 * Supplies fixed formatting preferences. Attributes wrap at the margin under the first attribute,
 * attribute quotes default to double, text may wrap, whitespace is preferred inside elements but
 * not inside empty ones, and no indent override applies. Only the right margin is looked up at
 * call time, from the editor properties.
 */
package oracle.bali.xml.dom.buffer.textsync;

import oracle.javatools.editor.EditorProperties;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * Implementation of TextSyncOptions which describes the default preferences.
 */
class DefaultTextSyncOptions implements TextSyncOptions
{
  public DefaultTextSyncOptions()
  {
  }


  public TextSyncOptions.AttributeWrapMode getAttributeWrapMode(Element ownerElement)
  {
    return ATTR_WRAP_AT_MARGIN_UNDER_FIRST_ATTR;
  }


  public int getRightMargin()
  {
    // Any absent or non-Integer value falls back to column 80.
    Object value = EditorProperties.getProperties().getProperty("right-margin-column");
    if (value instanceof Integer)
      return ((Integer) value).intValue();
    return 80;
  }


  public int getIndentOverride()
  {
      // No indent override.
      return -1;
  }


  public boolean useMinimizedForm(Element element)
  {
    // Every element uses the minimized form except the document element, whose parent is the owner
    // document itself.
    return element.getParentNode() != element.getOwnerDocument();
  }


  public boolean isDefaultQuoteStyleDouble(Attr attr)
  {
    return true;
  }


  public boolean prefersToWrapText(Element parent, Text text)
  {
    return true;
  }

  public boolean prefersWhitespaceInside(Element context)
  {
    return true;
  }

  public boolean prefersWhitespaceInsideWhenEmpty(Element context)
  {
    return false;
  }

  public boolean wrapBeforeEndOfStartTag(Element context)
  {
    return false;
  }

  public String addInsignificantWhitespace(TextSyncOptions.WhitespaceContext whitespaceContext,
                                           Element parent, String whitespace)
  {
    return whitespace;
  }
}
