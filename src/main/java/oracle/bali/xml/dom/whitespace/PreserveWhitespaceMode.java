/*
 * Leaves text unchanged: applyImpl returns null, meaning no change, and extra whitespace is never
 * allowed at any position.
 */
package oracle.bali.xml.dom.whitespace;

import oracle.bali.xml.dom.position.DomPosition;

public final class PreserveWhitespaceMode extends WhitespaceMode
{
  protected PreserveWhitespaceMode()
  {
    super("preserve");
  }

  public Boolean allowsAddingExtraWhitespace(DomPosition pos)
  {
    return Boolean.FALSE;
  }

  protected WhitespaceResult applyImpl(String input)
  {
    return null;
  }
}
