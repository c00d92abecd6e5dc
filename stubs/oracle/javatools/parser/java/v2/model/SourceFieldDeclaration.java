package oracle.javatools.parser.java.v2.model;

import java.lang.reflect.Modifier;

import oracle.javatools.parser.java.v2.model.expression.SourceExpression;

/**
 * A field declaration.  Stand-in for outside code, part of the plain-text
 * source model.
 */
public class SourceFieldDeclaration
  extends SourceElement
{
  /**
   * @param modifiers java.lang.reflect.Modifier bits
   * @param type the type
   * @param name the name
   * @param initializer the initial value, or null
   */
  public SourceFieldDeclaration(int modifiers, SourceTypeReference type, String name,
                                SourceExpression initializer)
  {
    _modifiers = modifiers;
    _type = type;
    _name = name;
    _initializer = initializer;
  }

  @Override
  public String getText()
  {
    String modifiers = (_modifiers == 0)? "": Modifier.toString(_modifiers) + " ";
    String initializer = (_initializer == null)? "": " = " + _initializer.getText();
    return modifiers + _type.getText() + " " + _name + initializer + ";";
  }

  private final int _modifiers;
  private final SourceTypeReference _type;
  private final String _name;
  private final SourceExpression _initializer;
}
