package oracle.javatools.parser.java.v2.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The interfaces a class implements, or an interface extends.  Stand-in for
 * outside code, part of the plain-text source model.
 */
public class SourceInterfacesClause
  extends SourceElement
{
  /**
   * @param interfaces the interfaces
   */
  public SourceInterfacesClause(SourceTypeReference... interfaces)
  {
    _interfaces = new ArrayList<SourceTypeReference>(Arrays.asList(interfaces));
  }

  /**
   * @return the interfaces
   */
  public List<SourceTypeReference> getInterfaces()
  {
    return _interfaces;
  }

  @Override
  public String getText()
  {
    return join(_interfaces, ", ");
  }

  private final List<SourceTypeReference> _interfaces;
}
