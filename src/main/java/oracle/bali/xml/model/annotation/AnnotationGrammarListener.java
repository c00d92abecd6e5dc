package oracle.bali.xml.model.annotation;

/**
 * Listener for AnnotationGrammarEvent objects.
 */
public interface AnnotationGrammarListener
{
  /**
   * Invoked when the annotation grammar changes.
   */
  public void annotationGrammarChanged(AnnotationGrammarEvent e);
}
