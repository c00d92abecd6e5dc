package oracle.bali.xml.beanmodel.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a generated bean method with the operation it performs, for
 * example <code>@Operation(type = "get", variant = "list")</code>.  The
 * operation, together with the {@link PropertyType}, picks the invocation
 * handler that implements the method at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Operation
{
  /**
   * The kind of operation: get, set, unset, isSet, create or add.
   */
  public String type();

  /**
   * The variant of the operation: simple, list or wildcard.
   */
  public String variant() default "simple";
}
