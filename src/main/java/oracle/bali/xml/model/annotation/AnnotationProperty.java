package oracle.bali.xml.model.annotation;

import oracle.bali.xml.grammar.QualifiedName;

/**
 * Provides access to a single annotation property for an {@link AnnotationProvider}.
 * <p> 
 * Some number of AnnotationProperties are typically returned via
 * getAnnotationProperty (or getAnnotationProperties), for each
 * such value there should exist a corresponding AnnotationPropertyDef.
 */
public abstract class AnnotationProperty
{
  /**
   * Returns the name of this property.
   */
  public abstract QualifiedName getName();

  /** 
   * Returns the value of this property as a string.  
   * If the property is not {@link #isSpecified specified}, this value
   * is determined by the {@link AnnotationPropertyDef default value} 
   * defined by the annotation grammar.
   */
  public abstract String getValue();

  /**
   * Sets the value of this property to a string.
   */
  public abstract void setValue(String value) 
    throws InvalidAnnotationException;

  /**
   * Returns whether this property has an explicitly specified value.
   * If <code>isSpecified()==true</code> then the property has an
   * explicitly specified value.  The property value is defined in the
   * underlying xml model and can be retrieved with {@link #getValue}.
   * If <code>isSpecified()==false</code> then the property does not
   * have an explicitly specified value.  In this case calls to {@link 
   * #getValue} will compute the value according to the rules defined in 
   * the annotation grammar.
   * @return whether or not the property has specified value
   */
  public abstract boolean isSpecified();

  /**
   * Constructor for subclasses (non-public)
   */
  protected AnnotationProperty()
  {
  }
}
