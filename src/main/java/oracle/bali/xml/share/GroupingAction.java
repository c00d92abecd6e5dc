package oracle.bali.xml.share;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * This class represents a group of child actions. Actions can be tagged with a
 * group identifier via {@link #setGroupIdentifier} and read back via
 * {@link #getGroupIdentifier}.
 */
public class GroupingAction
  extends AbstractAction
{

  /**
   * Creates a grouping action.
   */
  public GroupingAction()
  {
    super();
  }

  /**
   * Adds an action to this group.
   * @param action the action to add to this group.
   */
  public void addChildAction(Action action)
  {
    _children.add(action);
  }

  /**
   * Returns an unmodifiable iterator over the underlying
   * list of actions.
   * @return an unmodifiable iterator over the underlying
   * list of actions.
   */
  public Iterator getChildIterator()
  {
    // The wrapper keeps callers from removing children through the iterator.
    return new UnmodifiableIterator(_children.iterator());
  }

  /**
   * Returns the number of actions in this collection.
   * @return the number of actions in this collection.
   */
  public int getChildCount()
  {
    // This counts the children exactly as they were added, so an action added twice counts twice.
    return _children.size();
  }

  /**
   * A no-op action handler.
   */
  public void actionPerformed(ActionEvent e)
  {
  }

  /**
   * Sets the grouping id on the given action. 
   * @param action the action to set the group on.
   * @param identifier the group ID to set on this Action
   */
  public static void setGroupIdentifier(Action action,
                                        Object identifier)
  {
    // The group id is stored as an ordinary action value under a private key, so any Action can
    // carry it.
    action.putValue(_GROUP_KEY, identifier);
  }

  /**
   * Gets the grouping key for the given action, which is set via the 
   * {@link #setGroupIdentifier} method.
   * @param action the action that belongs to a certain group.
   * @return the group key for the given action.
   */
  public static Object getGroupIdentifier(Action action)
  {
    return action.getValue(_GROUP_KEY);
  }

  private final List _children = new ArrayList(3);

  private static final String _GROUP_KEY =
    "GroupingAction group key";
}
