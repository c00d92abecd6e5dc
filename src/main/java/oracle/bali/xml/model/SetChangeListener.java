package oracle.bali.xml.model;

import java.util.EventListener;

/**
 * Listener told when the members of a set change.
 */
public interface SetChangeListener
  extends EventListener
{
  /**
   * Called after the members of the set changed.
   */
  public void setChanged(SetChangeEvent event);
}
