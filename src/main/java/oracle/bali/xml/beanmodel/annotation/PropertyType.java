package oracle.bali.xml.beanmodel.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a generated bean method with the kind of XML property it works on:
 * attribute, element, value (the simple content of the element) or text
 * (the text of a mixed element).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PropertyType
{
  /**
   * The kind of property.
   */
  public String value();
}
