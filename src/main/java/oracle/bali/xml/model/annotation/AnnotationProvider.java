package oracle.bali.xml.model.annotation;

import java.util.Collection;
import java.util.Map;

import oracle.bali.xml.grammar.QualifiedName;

/**
 * Accesses to named annotations for an XML artifact
 * with a single owning node.
 */
public abstract class AnnotationProvider
{
  /**
   * Returns the annotation properties of this provider, keyed by name.
   */
  public abstract Map<QualifiedName, AnnotationProperty> getAnnotationPropertyMap();
  
  /**
   * Returns the annotation properties of this provider.
   */
  public final Collection<AnnotationProperty> getAnnotationProperties()
  {
    // This is a view of the subclass map's values, so it follows that map's mutability.
    return getAnnotationPropertyMap().values();
  }

  /**
   * Returns a named property of this provider.
   *
   * @param annotationPropertyName the id of the property of interest
   * @return the {@link AnnotationProperty}, or null if there is none
   *   with that name
   */
  public final AnnotationProperty getAnnotationProperty(QualifiedName annotationPropertyName)
  {
    // Returns null when the name is absent, and also when the map stores null for that name.
    return getAnnotationPropertyMap().get(annotationPropertyName);
  }

  /**
   * Whether this provider supports an annotation property with the
   * specified name.
   * @param annotationClassQN the annotation property name to be supported
   * @return a boolean value, true for "Yes."
   */
  public abstract boolean supportsProperty(QualifiedName annotationClassQN);
  
  /**
   * Adds an annotation property with the specified name and value.
   *
   * @param newName the name of the new property
   * @param newValue the new property's value
   * @return the AnnotationProperty added (or modified), if one was added/modified
   */
  public abstract AnnotationProperty 
                      addAnnotationProperty(QualifiedName newName, String newValue)
                        throws InvalidAnnotationException;

  /**
   * Remove the named annotation property from 
   * this {@link AnnotationProvider}.  
   *
   * @param annotationPropertyQN the name of the property
   *   which is not desired any longer
   * @return the AnnotationProperty removed (or modified) from the provider, 
   *   if one was actually removed/modified
   */
   public abstract AnnotationProperty 
                     removeAnnotationProperty(QualifiedName annotationPropertyQN)
                      throws InvalidAnnotationException;


  /**
   * Constructor for subclasses (non-public)
   */
  protected AnnotationProvider()
  {
  }
}
