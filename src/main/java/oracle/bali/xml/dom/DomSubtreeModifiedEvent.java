package oracle.bali.xml.dom;

import org.w3c.dom.Node;

/**
 * Information about a DOM structural change to a subtree.
 */
public class DomSubtreeModifiedEvent
  extends AbstractMutationEventImpl
{
  /**
   * The root must be non-null and an EventTarget; the base constructor enforces both.
   */
  public DomSubtreeModifiedEvent(Node modifiedRoot)
  {
    super(modifiedRoot);
  }

  /**
   * @return "DOMSubtreeModified" String.
   */
  public String getType()
  {
    // This is the DOM Level 2 mutation event type name, which listeners match on.
    return "DOMSubtreeModified";
  }
}
