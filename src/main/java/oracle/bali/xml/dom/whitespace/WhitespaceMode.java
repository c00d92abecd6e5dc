/*
 * Defines the whitespace strategies as five shared instances. apply checks its input and delegates
 * to each subclass's applyImpl, where a null result means the input needs no change.
 */
package oracle.bali.xml.dom.whitespace;

import oracle.bali.xml.dom.position.DomPosition;

public abstract class WhitespaceMode
{
  public static final WhitespaceMode MODE_PRESERVE = new PreserveWhitespaceMode();

  public static final WhitespaceMode MODE_REPLACE = new ReplaceWhitespaceMode();

  public static final WhitespaceMode MODE_COLLAPSE = new CollapseWhitespaceMode();

  public static final WhitespaceMode MODE_REDUCE = new ReduceWhitespaceMode();

  public static final WhitespaceMode MODE_TRIM = new TrimWhitespaceMode();

  public final WhitespaceResult apply(String input)
  {
    if (input == null)
      throw new IllegalArgumentException("null passed to WhitespaceMode.apply");

    // Empty input returns an empty, non-null result, so applyImpl only ever sees at least one
    // char.
    if (input.length() == 0)
      return new WhitespaceResult();

    return applyImpl(input);
  }

  /**
   * The modes here answer TRUE, FALSE or null.
   */
  public abstract Boolean allowsAddingExtraWhitespace(DomPosition pos);

  public String toString()
  {
    return _name;
  }

  protected abstract WhitespaceResult applyImpl(String input);

  protected WhitespaceMode(String debugName)
  {
    _name = debugName;
  }

  private final String _name;
}
