/*
 * Collapses each run of XML whitespace to one space and drops leading and trailing whitespace,
 * recording each dropped input position as a bit in a WhitespaceResult. Its static helper also
 * serves modes that keep one space at each end.
 */
package oracle.bali.xml.dom.whitespace;

import oracle.bali.xml.dom.position.DomPosition;

public final class CollapseWhitespaceMode extends WhitespaceMode
{
  protected CollapseWhitespaceMode()
  {
    super("collapse");
  }

  public Boolean allowsAddingExtraWhitespace(DomPosition pos)
  {
    return Boolean.TRUE;
  }

  protected WhitespaceResult applyImpl(String input)
  {
    return __doApply(input, true);
  }

  /**
   * Returns null when the output would equal the input. Bit indexes match input indexes because
   * every appended or marked char advances the result's running length.
   */
  static WhitespaceResult __doApply(String input,
                                    boolean shouldTrimEnds)
  {
    final WhitespaceResult    result;
    final int                 trimmedStart;
    final int                 trimmedEnd;

    result = new WhitespaceResult();

    boolean didAnything = false;

    trimmedStart = WhitespaceUtils.getTrimmedStart(input);

    for (int i = 0; i < trimmedStart; i++)
    {
      // when not trimming, the last leading whitespace char is kept as a space
      if (shouldTrimEnds == false && i >= trimmedStart - 1)
      {
        final char ch = input.charAt(i);

        if (ch != ' ')
          didAnything = true;

        result.appendToValue(' ');
        continue;
      }

      didAnything = true;
      result.markSingleWhitespaceChar();
    }

    // Without end trimming this is the input length, so trailing whitespace goes through the
    // middle loop and keeps one space.
    trimmedEnd = shouldTrimEnds ? WhitespaceUtils.getTrimmedEnd(input, trimmedStart) : input.length();

    boolean lastWasWhitespace = false;

    for (int i = trimmedStart; i < trimmedEnd; i++)
    {
      final char ch;

      ch = input.charAt(i);

      if (WhitespaceUtils.isXmlWhitespaceChar(ch) == false)
      {
        result.appendToValue(ch);
        lastWasWhitespace = false;
        continue;
      }

      // Only the first char of a run is kept: for a, space, tab, b the tab is marked at position 2
      // and the value becomes "a b".
      if (lastWasWhitespace)
      {
        didAnything = true;
        result.markSingleWhitespaceChar();
      }
      else
      {
        // A lone tab or newline still counts as a change because it is written out as a space.
        if (ch != ' ')
          didAnything = true;

        result.appendToValue(' ');
      }

      lastWasWhitespace = true;
    }

    for (int i = trimmedEnd; i < input.length(); i++)
    {
      result.markSingleWhitespaceChar();

      didAnything = true;
    }

    if (didAnything == false)
      return null;

    return result;
  }
}
