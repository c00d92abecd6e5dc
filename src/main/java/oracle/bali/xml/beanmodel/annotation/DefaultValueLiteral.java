package oracle.bali.xml.beanmodel.annotation;

import java.lang.annotation.Annotation;

/**
 * A {@link DefaultValue} instance built in code; it equals the annotation
 * with the same value read from a method.
 */
public final class DefaultValueLiteral
  implements DefaultValue
{
  /**
   * Creates a default value.
   * @param value the default value as text
   */
  public DefaultValueLiteral(String value)
  {
    _value = value;
  }

  /**
   * @return the default value as text
   */
  public String value()
  {
    return _value;
  }

  /**
   * @return DefaultValue.class
   */
  public Class<? extends Annotation> annotationType()
  {
    return DefaultValue.class;
  }

  /**
   * Equal to any DefaultValue with the same value, as the Annotation
   * contract asks.
   */
  @Override
  public boolean equals(Object o)
  {
    // A null value throws NullPointerException here and in hashCode.
    return (o instanceof DefaultValue) && _value.equals(((DefaultValue)o).value());
  }

  /**
   * The hash code the Annotation contract defines.
   */
  @Override
  public int hashCode()
  {
    // The annotation contract hashes each member as 127 times its name's hash, XOR its value's
    // hash, summed over members. With the single member value, that is this one term.
    return (127 * "value".hashCode()) ^ _value.hashCode();
  }

  @Override
  public String toString()
  {
    return "@" + DefaultValue.class.getName() + "(\"" + _value + "\")";
  }

  private final String _value;
}
