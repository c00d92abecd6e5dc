package oracle.bali.xml.grammar.util;

import oracle.bali.xml.grammar.GrammarException;

/**
 * Converts the string values of one simple type to Java objects and back.
 * Converters are obtained from {@link JavaTypeManager}.
 */
public interface SimpleTypeConverter
{
  /**
   * @return the class of the objects the converter makes (a reference class,
   *         never a primitive)
   */
  public Class getJavaClass();

  /**
   * Converts a value to a Java object.
   * @param value the value as written in a document
   * @param context the SimpleType to validate the value against, or a
   *        ClassLoader for the class and resource converters, or null
   * @return the Java object
   * @throws GrammarException if the value cannot be converted
   */
  public Object convertToJavaType(String value, Object context)
    throws GrammarException;

  /**
   * Converts a Java object to the string form of the type.
   * @param value the object
   * @param context as for convertToJavaType
   * @return the string form
   * @throws GrammarException if the object cannot be converted
   */
  public String convertToString(Object value, Object context)
    throws GrammarException;
}
