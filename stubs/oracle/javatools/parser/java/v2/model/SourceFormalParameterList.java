package oracle.javatools.parser.java.v2.model;

import java.util.Arrays;
import java.util.List;

/**
 * The parameters of a method or constructor.  Stand-in for outside code,
 * part of the plain-text source model.
 */
public class SourceFormalParameterList
  extends SourceElement
{
  /**
   * @param parameters the parameters
   */
  public SourceFormalParameterList(SourceLocalVariable... parameters)
  {
    _parameters = Arrays.asList(parameters);
  }

  @Override
  public String getText()
  {
    return join(_parameters, ", ");
  }

  private final List<SourceLocalVariable> _parameters;
}
