package oracle.bali.xml.model.annotation;

import java.util.EventObject;

/**
 * Describes changes in an AnnotationGrammar.
 */
public class AnnotationGrammarEvent
  extends EventObject
{
  /**
   * Constructs an update on the specified AnnotationGrammar.
   */
  public AnnotationGrammarEvent(AnnotationGrammar source)
  {
    super(source);
  }

  /**
   * Returns the source of this event cast to an AnnotationModel.
   */
  public AnnotationModel getAnnotationGrammar()
  {
    // The source is cast to AnnotationModel, so this returns only when the source object is of
    // that type; otherwise the cast throws ClassCastException.
    return (AnnotationModel)getSource();
  }
}
