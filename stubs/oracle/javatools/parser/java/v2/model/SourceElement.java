package oracle.javatools.parser.java.v2.model;

/**
 * An element of the Java source model: a file, a class, a member, a
 * statement, an expression, a comment.  Elements are created by a
 * SourceFactory, attached with the addSelf methods and give their Java text
 * with getText().  Stand-in for outside code: a small plain-text source model
 * written from the callers in this tree (the bean API generator).
 */
public abstract class SourceElement
{
  /**
   * Attaches this element to a parent element (a method to a class, a
   * statement to a block, an expression to an argument list, ...).
   * @param parent the new parent
   */
  public void addSelf(SourceElement parent)
  {
    parent.addChild(this);
  }

  /**
   * Attaches this element to the parent of a sibling, just before it.
   * @param sibling an attached element
   */
  public void addSelfBefore(SourceElement sibling)
  {
    sibling.getParent().insertChild(this, sibling, 0);
  }

  /**
   * Attaches this element to the parent of a sibling, just after it.
   * @param sibling an attached element
   */
  public void addSelfAfter(SourceElement sibling)
  {
    sibling.getParent().insertChild(this, sibling, 1);
  }

  /**
   * @return the element this one is attached to, or null
   */
  public SourceElement getParent()
  {
    return _parent;
  }

  /**
   * @return the Java text of the element
   */
  public abstract String getText();

  @Override
  public String toString()
  {
    return getText();
  }

  /**
   * Adds a child element; elements that take children override this.
   * @param child the child
   */
  protected void addChild(SourceElement child)
  {
    throw new IllegalArgumentException(_kind(child) + " cannot be added to " + _kind(this));
  }

  /**
   * Adds a child element next to one of the children; elements that keep
   * an ordered list of mixed children override this.
   * @param child the child to add
   * @param sibling an existing child
   * @param offset 0 to add before the sibling, 1 after it
   */
  protected void insertChild(SourceElement child, SourceElement sibling, int offset)
  {
    throw new IllegalArgumentException(_kind(child) + " cannot be placed next to " +
                                       _kind(sibling));
  }

  /**
   * Records the parent of an element added to one of this element's lists.
   */
  protected final void adopt(SourceElement child)
  {
    child._parent = this;
  }

  /**
   * Indents every non-empty line of a text by two spaces.
   */
  protected static String indent(String text)
  {
    StringBuilder sb = new StringBuilder(text.length() + 16);
    for (String line : text.split("\n", -1))
    {
      if (sb.length() > 0)
        sb.append('\n');
      if (!line.isEmpty())
        sb.append("  ").append(line);
    }
    return sb.toString();
  }

  /**
   * Joins the texts of elements with a separator.
   */
  protected static String join(Iterable<? extends SourceElement> elements, String separator)
  {
    StringBuilder sb = new StringBuilder();
    for (SourceElement element : elements)
    {
      if (sb.length() > 0)
        sb.append(separator);
      sb.append(element.getText());
    }
    return sb.toString();
  }

  /**
   * Returns the text of a class body given as a list of members: empty for
   * null, else the members in braces.
   */
  protected static String bodyText(java.util.List<? extends SourceElement> members)
  {
    if (members == null)
      return "";
    return " {\n" + indent(join(members, "\n\n")) + "\n}";
  }

  private static String _kind(SourceElement element)
  {
    return element.getClass().getSimpleName();
  }

  private SourceElement _parent;
}
