package oracle.bali.xml.model.annotation;

import oracle.bali.xml.model.XmlCommitException;

/**
 * Indicates that an error occurred while committing the AnnotationModel.   
 * An AnnotationCommitException wraps any cause of the error condition.
 * This cause is accessible via the Throwable.getCause() method and
 * the "cause and stack trace of wrapped exceptions" facilities of
 * the Throwable.printStackTrace() method.
 */
public class AnnotationCommitException
  extends XmlCommitException
{
  /**
   * Create an exception for an annotation model.<p>
   * The AnnotationModel passed in must implement getInstanceModel() 
   * to return a valid XmlModel.  
   * Such a failure will result in a null XmlModel passed to
   * the XmlCommitException constructor.
   * @param source the AnnotationModel which caused the exception,
   *               cannot be null
   * @param message a message describing the failure condition
   * @param cause Exception causing the error condition, may be null
   */
  public AnnotationCommitException(AnnotationModel source,
                                   String message,
                                   Throwable cause)
  {
    
    // The model passed to the superclass comes from source.getInstanceModel(), so the source is
    // dereferenced at this point.
    super(source.getInstanceModel(), message, cause);
    if ( source == null )
    {
      throw new IllegalArgumentException("AnnotationCommitException: " + 
             "Source of Exception required");
    }
    // Kept so callers can reach the annotation model and not only the XmlModel held by the
    // superclass.
    _source = source;
  }
  
  /**
   * Returns the annotation model source of the exception.
   */
  public AnnotationModel getAnnotationModel()
  {
    return _source;
  }

  //
  // Private Instance Variables
  //
  private AnnotationModel _source;
}
