/*
 * Turns each XML whitespace character other than a plain space into a space, so the output length
 * matches the input and no whitespace bits are set.
 */
package oracle.bali.xml.dom.whitespace;

import oracle.bali.xml.dom.position.DomPosition;

public final class ReplaceWhitespaceMode extends WhitespaceMode
{
  protected ReplaceWhitespaceMode()
  {
    super("replace");
  }

  public Boolean allowsAddingExtraWhitespace(DomPosition pos)
  {
    return Boolean.FALSE;
  }

  @Override
  protected WhitespaceResult applyImpl(String input)
  {
    final WhitespaceResult result;

    result = new WhitespaceResult();

    boolean didReplace = false;

    for (int i = 0; i < input.length(); i++)
    {
      final char ch;

      ch = input.charAt(i);

      if (ch == ' ' || WhitespaceUtils.isXmlWhitespaceChar(ch) == false)
      {
        result.appendToValue(ch);
        continue;
      }

      result.appendToValue(' ');

      didReplace = true;
    }

    // Null signals no change, as when the only whitespace in the input is plain spaces.
    if (didReplace == false)
      return null;

    return result;
  }
}
