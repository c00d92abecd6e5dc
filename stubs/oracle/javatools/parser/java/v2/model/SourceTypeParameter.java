package oracle.javatools.parser.java.v2.model;

/**
 * A type parameter, with an optional bound.  Stand-in for outside code, part
 * of the plain-text source model.
 */
public class SourceTypeParameter
  extends SourceElement
{
  /**
   * No type parameters.
   */
  public static final SourceTypeParameter[] EMPTY_ARRAY = new SourceTypeParameter[0];

  /**
   * @param name the name of the parameter
   * @param bound the bound, or null
   */
  public SourceTypeParameter(String name, SourceTypeReference bound)
  {
    _name = name;
    _bound = bound;
  }

  @Override
  public String getText()
  {
    return (_bound == null)? _name: _name + " extends " + _bound.getText();
  }

  /**
   * Returns the text of type parameters: empty for none, else
   * <code>&lt;A, B extends X&gt;</code>.
   */
  static String getText(SourceTypeParameter[] parameters)
  {
    if (parameters == null || parameters.length == 0)
      return "";
    return "<" + join(java.util.Arrays.asList(parameters), ", ") + ">";
  }

  private final String _name;
  private final SourceTypeReference _bound;
}
