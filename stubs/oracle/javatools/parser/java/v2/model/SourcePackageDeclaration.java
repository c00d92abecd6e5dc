package oracle.javatools.parser.java.v2.model;

/**
 * The package declaration of a file.  Stand-in for outside code, part of the
 * plain-text source model.
 */
public class SourcePackageDeclaration
  extends SourceElement
{
  /**
   * @param name the package name
   */
  public SourcePackageDeclaration(String name)
  {
    _name = name;
  }

  /**
   * @return the package name
   */
  public String getName()
  {
    return _name;
  }

  @Override
  public String getText()
  {
    return "package " + _name + ";";
  }

  private final String _name;
}
