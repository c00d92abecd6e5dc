package oracle.bali.xml.beanmodel.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Gives the value an attribute getter returns when the attribute is
 * absent (the schema's default or fixed value), as text.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DefaultValue
{
  /**
   * The default value, as it would appear in the document.
   */
  public String value();
}
