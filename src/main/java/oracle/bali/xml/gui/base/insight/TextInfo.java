package oracle.bali.xml.gui.base.insight;

import oracle.bali.xml.dom.buffer.locator.TextLocator;

/**
 * The character data the caret of an XML text is in: where it lies in the
 * text.  Character data that is empty at the caret (the caret between two
 * tags) lies between the caret and itself.
 * @see InsightLocation#getCurrentTextInfo
 */
public class TextInfo
{
  /**
   * Creates the information on a run of character data.
   * @param locator where the character data lies in the text
   */
  public TextInfo(TextLocator locator)
  {
    // The locator is kept as given and cannot be replaced, so an info always names the same run of
    // character data.
    _locator = locator;
  }

  /**
   * Returns where the character data lies in the text.
   */
  public TextLocator getLocator()
  {
    return _locator;
  }

  private final TextLocator _locator;
}
