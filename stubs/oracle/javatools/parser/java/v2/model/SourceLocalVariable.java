package oracle.javatools.parser.java.v2.model;

import java.lang.reflect.Modifier;

import oracle.javatools.parser.java.v2.model.expression.SourceExpression;

/**
 * A local variable or a formal parameter.  Stand-in for outside code, part
 * of the plain-text source model.
 */
public class SourceLocalVariable
  extends SourceElement
{
  /**
   * @param modifiers java.lang.reflect.Modifier bits
   * @param type the type
   * @param name the name
   * @param dimensions array dimensions after the name
   * @param initializer the initial value, or null
   */
  public SourceLocalVariable(int modifiers, SourceTypeReference type, String name,
                             int dimensions, SourceExpression initializer)
  {
    _modifiers = modifiers;
    _type = type;
    _name = name;
    _dimensions = dimensions;
    _initializer = initializer;
  }

  @Override
  public String getText()
  {
    StringBuilder sb = new StringBuilder();
    if (_modifiers != 0)
      sb.append(Modifier.toString(_modifiers)).append(' ');
    sb.append(_type.getText()).append(' ').append(_name);
    for (int i = 0; i < _dimensions; i++)
      sb.append("[]");
    if (_initializer != null)
      sb.append(" = ").append(_initializer.getText());
    return sb.toString();
  }

  private final int _modifiers;
  private final SourceTypeReference _type;
  private final String _name;
  private final int _dimensions;
  private final SourceExpression _initializer;
}
