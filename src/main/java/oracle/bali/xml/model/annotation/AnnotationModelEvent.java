package oracle.bali.xml.model.annotation;

import java.util.EventObject;

/** 
 * Event object describing the changes to an AnnotationModel.<p>
 * 
 * Currently two disjoint types of events occur on any model.
 * The <code>MODEL_CHANGED_TYPE</code> event indicates that
 * something in this model changed.  
 * The <code>MODEL_DISPOSED_TYPE</code> event indicates that
 * the model of interest has expired.
 */

public class AnnotationModelEvent
  extends EventObject
{
  /**
   * This form always produces a changed event.
   */
  public AnnotationModelEvent(AnnotationModel source)
  {
    super(source);
    _type = MODEL_CHANGED_TYPE;
  }

  public AnnotationModelEvent(AnnotationModel source, int type)
  {
    super(source);
    // The type is not validated here; unknown values are rejected only in
    // AnnotationModel.fireAnnotationModelEvent.
    _type = type;
  }
  
  /**
   * Returns the AnnotationModel source of this event. 
   */
  public AnnotationModel getAnnotationModel()
  {
    return (AnnotationModel)getSource();
  }
  
  public int getType()
  {
    return _type;
  }
  
  public boolean isModelChanged()
  {
    return ( MODEL_CHANGED_TYPE == _type );
  }
  
  public boolean isModelDisposed()
  {
    return ( MODEL_DISPOSED_TYPE == _type );
  }
  
  private int _type;
  /**
   * The values 0 and 1 are compared directly in isModelChanged and isModelDisposed.
   */
  public static final int MODEL_CHANGED_TYPE = 0;
  public static final int MODEL_DISPOSED_TYPE = 1;
}
