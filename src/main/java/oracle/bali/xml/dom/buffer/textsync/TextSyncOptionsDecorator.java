/*
 * Answers every TextSyncOptions question by passing the same arguments to the options that
 * getBaseTextSyncOptions returns. A subclass overrides only the answers it wants to change and
 * inherits the rest. The base is looked up again on every call, so the subclass may switch bases
 * at any time. Returning null from getBaseTextSyncOptions makes every call that is not overridden
 * throw a NullPointerException. Returning this makes those calls recurse without end.
 */
package oracle.bali.xml.dom.buffer.textsync;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * A TextSyncOptions that passes every question on to a base TextSyncOptions.
 * Subclasses override the answers they want to change.
 */
public abstract class TextSyncOptionsDecorator
  implements TextSyncOptions
{
  /**
   * Holds no state; the base comes only from the subclass's getBaseTextSyncOptions.
   */
  public TextSyncOptionsDecorator()
  {
  }

  public AttributeWrapMode getAttributeWrapMode(Element ownerElement)
  {
    return getBaseTextSyncOptions().getAttributeWrapMode(ownerElement);
  }

  public int getRightMargin()
  {
    return getBaseTextSyncOptions().getRightMargin();
  }

  /**
   * The base's value is passed on unchanged, including -1 for no override.
   */
  public int getIndentOverride()
  {
    return getBaseTextSyncOptions().getIndentOverride();
  }

  public boolean useMinimizedForm(Element element)
  {
    return getBaseTextSyncOptions().useMinimizedForm(element);
  }

  public boolean isDefaultQuoteStyleDouble(Attr attr)
  {
    return getBaseTextSyncOptions().isDefaultQuoteStyleDouble(attr);
  }

  public boolean prefersToWrapText(Element parent, Text text)
  {
    return getBaseTextSyncOptions().prefersToWrapText(parent, text);
  }

  public boolean prefersWhitespaceInside(Element context)
  {
    return getBaseTextSyncOptions().prefersWhitespaceInside(context);
  }

  public boolean prefersWhitespaceInsideWhenEmpty(Element context)
  {
    return getBaseTextSyncOptions().prefersWhitespaceInsideWhenEmpty(context);
  }

  public boolean wrapBeforeEndOfStartTag(Element context)
  {
    return getBaseTextSyncOptions().wrapBeforeEndOfStartTag(context);
  }

  /**
   * The proposed whitespace reaches the base unchanged, and the base's string is returned as the
   * result.
   */
  public String addInsignificantWhitespace(WhitespaceContext whitespaceContext,
                                           Element parent, String whitespace)
  {
    return getBaseTextSyncOptions().addInsignificantWhitespace(whitespaceContext,
                                                               parent,
                                                               whitespace);
  }

  /**
   * Returns the options the answers are passed on to.
   */
  protected abstract TextSyncOptions getBaseTextSyncOptions();
}
