/*
 * Base for trim-style modes: input is collapsed with one space kept at each end, and subclasses
 * report per text node which ends to trim after parsing.
 */
package oracle.bali.xml.dom.whitespace;

import oracle.bali.xml.dom.traversal.TreeTraversal;

import org.w3c.dom.Text;

public abstract class PostParseTrimWhitespaceMode extends WhitespaceMode
{
  public static final short POST_PARSE_TRIM_NONE = 10;
  public static final short POST_PARSE_TRIM_LEADING_SPACE = 11;
  public static final short POST_PARSE_TRIM_TRAILING_SPACE = 12;
  public static final short POST_PARSE_TRIM_LEADING_AND_TRAILING_SPACE = 13;

  /**
   * Must return one of the four POST_PARSE_TRIM constants above.
   */
  public abstract short
  selectPostParseTrimmingOption(TreeTraversal traversal,
                                Text textNode);

  protected final WhitespaceResult applyImpl(String input)
  {
    return CollapseWhitespaceMode.__doApply(input, false);
  };

  protected PostParseTrimWhitespaceMode(String name)
  {
    super(name);
  }
}
