package oracle.bali.inspector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;

/**
 * Stand-in for the property inspector widget library: the actions of a
 * property that are shown together (for example between two separators of
 * a context menu).
 */
public class ActionGroup
{
  /**
   * Adds an action at the end of the group.
   */
  public void add(Action action)
  {
    _actions.add(action);
  }

  /**
   * Returns the actions of the group, in the order they were added.
   */
  public List<Action> getActions()
  {
    return Collections.unmodifiableList(_actions);
  }

  private final List<Action> _actions = new ArrayList<Action>();
}
