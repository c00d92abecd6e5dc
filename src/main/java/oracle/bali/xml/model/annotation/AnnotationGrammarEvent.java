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
   * Returns the source of this event cast to an AnnotationGrammar.
   */
  public AnnotationGrammar getAnnotationGrammar()
  {
    return (AnnotationGrammar)getSource();
  }
}
