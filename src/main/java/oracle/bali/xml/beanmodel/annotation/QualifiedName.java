package oracle.bali.xml.beanmodel.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Gives the XML name of the attribute or element a generated bean method
 * works on.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface QualifiedName
{
  /**
   * The namespace; the empty string means no namespace.
   */
  public String namespace() default "";

  /**
   * The local name.
   */
  public String name();
}
