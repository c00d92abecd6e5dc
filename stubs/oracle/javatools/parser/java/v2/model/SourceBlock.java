package oracle.javatools.parser.java.v2.model;


import oracle.javatools.parser.java.v2.model.statement.SourceStatement;

/**
 * A block of statements.  Stand-in for outside code, part of the plain-text
 * source model.
 */
public class SourceBlock
  extends SourceElement
{
  @Override
  public String getText()
  {
    StringBuilder sb = new StringBuilder("{\n");
    for (SourceStatement statement : _statements)
      sb.append(indent(statement.getText())).append('\n');
    return sb.append('}').toString();
  }

  @Override
  protected void addChild(SourceElement child)
  {
    if (child instanceof SourceStatement)
      _statements.add((SourceStatement)child);
    else
      super.addChild(child);
  }

  private final SourceChildren<SourceStatement> _statements =
    new SourceChildren<SourceStatement>(this);
}
