package oracle.bali.xml.beanmodel.annotation;

import java.lang.annotation.Annotation;

/**
 * An {@link Operation} instance built in code; it equals the annotation
 * with the same type and variant read from a method.
 */
public final class OperationLiteral
  implements Operation
{
  /**
   * Creates an operation of the simple variant.
   * @param type the operation type
   */
  public OperationLiteral(String type)
  {
    // "simple" matches the default of Operation.variant, so this literal equals an annotation
    // written without a variant.
    this(type, _SIMPLE);
  }

  /**
   * Creates an operation.
   * @param type the operation type
   * @param variant the operation variant
   */
  public OperationLiteral(String type, String variant)
  {
    _type = type;
    _variant = variant;
  }

  /**
   * @return the operation type
   */
  public String type()
  {
    return _type;
  }

  /**
   * @return the operation variant
   */
  public String variant()
  {
    return _variant;
  }

  /**
   * @return Operation.class
   */
  public Class<? extends Annotation> annotationType()
  {
    return Operation.class;
  }

  /**
   * Equal to any Operation with the same type and variant, as the
   * Annotation contract asks.
   */
  @Override
  public boolean equals(Object o)
  {
    // Both type and variant must match, read through the Operation interface so annotations read
    // from methods compare equal. A null type or variant here throws.
    if (!(o instanceof Operation))
      return false;

    Operation other = (Operation)o;
    return _type.equals(other.type()) && _variant.equals(other.variant());
  }

  /**
   * The hash code the Annotation contract defines.
   */
  @Override
  public int hashCode()
  {
    // Sums one contract term per member, (127 * name hash) XOR value hash, so it matches the hash
    // of an equal Operation read from a method.
    return ((127 * "type".hashCode()) ^ _type.hashCode()) +
           ((127 * "variant".hashCode()) ^ _variant.hashCode());
  }

  @Override
  public String toString()
  {
    return "@" + Operation.class.getName() + "(type=\"" + _type +
           "\", variant=\"" + _variant + "\")";
  }

  private final String _type;
  private final String _variant;

  private static final String _SIMPLE = "simple";
}
