/*
 * Collapses whitespace runs like the collapse mode but keeps one space at each end, and gives no
 * answer (null) on adding whitespace.
 */
package oracle.bali.xml.dom.whitespace;

import oracle.bali.xml.dom.position.DomPosition;

public final class ReduceWhitespaceMode extends WhitespaceMode
{
  protected ReduceWhitespaceMode()
  {
    super("reduce");
  }

  public Boolean allowsAddingExtraWhitespace(DomPosition pos)
  {
    return null;
  }

  protected WhitespaceResult applyImpl(String input)
  {
    return CollapseWhitespaceMode.__doApply(input, false);
  }
}
