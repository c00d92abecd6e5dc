package oracle.bali.xml.beanmodel.annotation;

import java.lang.annotation.Annotation;

/**
 * A {@link PropertyType} instance built in code; it equals the annotation
 * with the same value read from a method.
 */
public final class PropertyTypeLiteral
  implements PropertyType
{
  /**
   * Creates a property type.
   * @param value the kind of property
   */
  public PropertyTypeLiteral(String value)
  {
    _value = value;
  }

  /**
   * @return the kind of property
   */
  public String value()
  {
    return _value;
  }

  /**
   * @return PropertyType.class
   */
  public Class<? extends Annotation> annotationType()
  {
    return PropertyType.class;
  }

  /**
   * Equal to any PropertyType with the same value, as the Annotation
   * contract asks.
   */
  @Override
  public boolean equals(Object o)
  {
    // Any PropertyType with the same value is equal, including one read from a method. A null
    // value throws here and in hashCode.
    return (o instanceof PropertyType) && _value.equals(((PropertyType)o).value());
  }

  /**
   * The hash code the Annotation contract defines.
   */
  @Override
  public int hashCode()
  {
    // Uses the single-member formula of the annotation contract, so equal annotations hash alike.
    return (127 * "value".hashCode()) ^ _value.hashCode();
  }

  @Override
  public String toString()
  {
    return "@" + PropertyType.class.getName() + "(\"" + _value + "\")";
  }

  private final String _value;
}
