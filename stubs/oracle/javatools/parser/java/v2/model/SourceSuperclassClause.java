package oracle.javatools.parser.java.v2.model;

/**
 * The <code>extends</code> clause of a class.  Stand-in for outside code,
 * part of the plain-text source model.
 */
public class SourceSuperclassClause
  extends SourceElement
{
  /**
   * @param superclass the superclass
   */
  public SourceSuperclassClause(SourceTypeReference superclass)
  {
    _superclass = superclass;
  }

  @Override
  public String getText()
  {
    return "extends " + _superclass.getText();
  }

  private final SourceTypeReference _superclass;
}
