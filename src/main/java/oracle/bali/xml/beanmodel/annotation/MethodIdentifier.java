package oracle.bali.xml.beanmodel.annotation;

import java.lang.reflect.Method;

/**
 * Identifies the kind of a bean method by its {@link Operation} (type and
 * variant) and its {@link PropertyType}.  The generator writes these
 * annotations on each method, and at run time the identifier read back from
 * the method selects its invocation handler; identifiers are compared by
 * value.
 */
public final class MethodIdentifier
{
  /**
   * Creates the identifier of an operation on a property type.
   * @param operation the operation; required
   * @param propertyType the property type, or null for none
   * @return the identifier
   * @throws MethodIdentifierException if the operation is null
   */
  public static MethodIdentifier create(Operation operation, PropertyType propertyType)
    throws MethodIdentifierException
  {
    if (operation == null)
      throw new MethodIdentifierException("A MethodIdentifier needs an Operation");

    // Only the strings are kept, so an identifier built from literals equals one read from a
    // method with the same annotation values.
    return new MethodIdentifier(operation.type(), operation.variant(),
                                (propertyType == null)? null: propertyType.value());
  }

  /**
   * Creates the identifier of a method from its Operation and PropertyType
   * annotations.
   * @param method the method
   * @return the identifier
   * @throws MethodIdentifierException if the method has no Operation
   *         annotation
   */
  public static MethodIdentifier createFromMethod(Method method)
    throws MethodIdentifierException
  {
    Operation operation = method.getAnnotation(Operation.class);
    if (operation == null)
      throw new MethodIdentifierException("Method has no @Operation annotation: " + method);

    // A method without a PropertyType annotation gets a null property type.
    return create(operation, method.getAnnotation(PropertyType.class));
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
      return true;
    if (!(o instanceof MethodIdentifier))
      return false;

    MethodIdentifier other = (MethodIdentifier)o;
    // A null property type equals only another null one.
    return _type.equals(other._type) && _variant.equals(other._variant) &&
           ((_propertyType == null)? other._propertyType == null:
                                     _propertyType.equals(other._propertyType));
  }

  @Override
  public int hashCode()
  {
    // Hashes the same three fields equals compares, counting a null property type as 0, so equal
    // identifiers hash alike and can key a map.
    int hash = _type.hashCode() * 31 + _variant.hashCode();
    return hash * 31 + ((_propertyType == null)? 0: _propertyType.hashCode());
  }

  @Override
  public String toString()
  {
    return "MethodIdentifier[type=" + _type + ", variant=" + _variant +
           ", propertyType=" + _propertyType + "]";
  }

  private MethodIdentifier(String type, String variant, String propertyType)
  {
    _type = type;
    _variant = variant;
    _propertyType = propertyType;
  }

  private final String _type;
  private final String _variant;
  private final String _propertyType;
}
