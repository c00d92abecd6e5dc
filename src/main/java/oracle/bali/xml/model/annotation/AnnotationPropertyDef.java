package oracle.bali.xml.model.annotation;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.SimpleType;

/**
 * Represents an annotation definition for a single {@link AnnotationProvider}.
 * There exists a AnnotationPropertyDef for each possible 
 * {@link AnnotationProperty}.
 */
public abstract class AnnotationPropertyDef
{
  /**
   * Returns the name of the annotation property associated
   * with this definition.
   */
  public abstract QualifiedName getName();
  
  /**
   * Returns the simple type of the annotation property associated
   * with this definition.
   */
  public abstract SimpleType getType();

  /**
   * Returns the default value of the annotation property associated
   * with this definition.
   */
  public abstract String getDefaultValue();

  /**
   * Constructor for subclasses (non-public)
   */
  protected AnnotationPropertyDef()
  {
  }
}
