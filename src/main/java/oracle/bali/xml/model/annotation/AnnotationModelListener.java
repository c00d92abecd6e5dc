package oracle.bali.xml.model.annotation;

/**
 * Listener for AnnotationModelEvent objects.
 */
public interface AnnotationModelListener
{
  /**
   * Invoked when an AnnotationModel is changed.
   */
  public void annotationModelChanged(AnnotationModelEvent e);

  /**
   * Invoked when an AnnotationModel has been Disposed.
   */
  public void annotationModelDisposed(AnnotationModelEvent e);
}
