package oracle.bali.inspector;

import javax.swing.Action;

/**
 * Stand-in for the property inspector widget library: the property an
 * action of the inspector applies to.  The inspector puts it into an action
 * under {@link #ACTION_CONTEXT_KEY} before showing or running it.
 */
public class ActionContext
{
  /**
   * @param model the model holding the property
   * @param row the property's row in the model
   */
  public ActionContext(PropertyModel model, int row)
  {
    _model = model;
    _row = row;
  }

  /**
   * Returns the context put into the action, or null.
   */
  public static ActionContext contextFrom(Action action)
  {
    Object context = action.getValue(ACTION_CONTEXT_KEY);
    return (context instanceof ActionContext) ? (ActionContext)context : null;
  }

  /**
   * Returns the model holding the property.
   */
  public PropertyModel propertyModel()
  {
    return _model;
  }

  /**
   * Returns the property's row in the model.
   */
  public int propertyModelRow()
  {
    return _row;
  }

  /**
   * The key of the context among the values of an action.
   */
  public static final String ACTION_CONTEXT_KEY = "oracle.bali.inspector.ActionContext";

  private final PropertyModel _model;
  private final int _row;
}
