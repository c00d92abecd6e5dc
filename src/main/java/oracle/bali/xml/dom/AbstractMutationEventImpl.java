/*
 * Describes a fixed mutation event on one node. The target is set at construction and the
 * timestamp is taken when the object is created. The event always reports the bubbling phase,
 * bubbles and is not cancelable. The detail accessors return null or 0, and both init methods
 * throw, so a subclass only has to supply getType.
 */
package oracle.bali.xml.dom;

import oracle.bali.xml.dom.util.DomUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.events.MutationEvent;

/**
 * Common base class for mutation event implementations.
 */
abstract public class AbstractMutationEventImpl
  implements  MutationEvent
{
  protected AbstractMutationEventImpl(Node target)
  {
    // Rejecting null here means getTarget never returns null.
    if (target == null)
      throw new IllegalArgumentException("No event target provided");

    // Throws ClassCastException if the node does not also implement EventTarget.
    _target = (EventTarget)target;
  }


  /**
   * Required to be implemented by subclasses.
   */
  abstract public String getType();


  /**
   * {@inheritDoc}
   */
  public EventTarget getTarget()
  {
    return _target;
  }


  /**
   * Returns the document element of the target's owner document.
   */
  public EventTarget getCurrentTarget()
  {
    // The current target is taken as the root element of the target's owner document, not the node
    // reached during dispatch.
    Document doc = DomUtils.getOwnerDocument((Node)getTarget());
    // Returns null if the document has no root element.
    return (EventTarget)doc.getDocumentElement();
  }


  /**
   * {@inheritDoc}
   */
  public short getEventPhase()
  {
    return MutationEvent.BUBBLING_PHASE;
  }


  /**
   * {@inheritDoc}
   */
  public boolean getBubbles()
  {
    return true;
  }


  /**
   * {@inheritDoc}
   */
  public boolean getCancelable()
  {
    return false;
  }


  /**
   * {@inheritDoc}
   */
  public long getTimeStamp()
  {
    return _timeStamp;
  }


  /**
   * {@inheritDoc}
   */
  public void stopPropagation()
  {
  }


  /**
   * {@inheritDoc}
   */
  public void preventDefault()
  {
  }


  /**
   * {@inheritDoc}
   */
  public Node getRelatedNode()
  {
    return null;
  }


  /**
   * {@inheritDoc}
   */
  public String getPrevValue()
  {
    return null;
  }


  /**
   * {@inheritDoc}
   */
  public String getNewValue()
  {
    return null;
  }


  /**
   * {@inheritDoc}
   */
  public String getAttrName()
  {
    return null;
  }


  /**
   * {@inheritDoc}
   */
  public short getAttrChange()
  {
    // 0 matches none of the MODIFICATION, ADDITION or REMOVAL constants, so no attribute change is
    // reported.
    return 0;
  }


  /**
   * {@inheritDoc}
   */
  public void initEvent(String eventTypeArg,
                        boolean canBubbleArg,
                        boolean cancelableArg)
  {
   // Events are fixed once built, so any attempt to re-initialize one is refused.
   throw new IllegalStateException("Don't be messing with my event");
  }


  /**
   * {@inheritDoc}
   */
  public void initMutationEvent(String typeArg,
                                boolean canBubbleArg,
                                boolean cancelableArg,
                                Node relatedNodeArg,
                                String prevValueArg,
                                String newValueArg,
                                String attrNameArg,
                                short attrChangeArg)
  {
    throw new IllegalStateException("Don't be messing with my event");
  }


  /**
   * Milliseconds since the epoch, captured while the field initializers run at construction.
   */
  private final long _timeStamp = System.currentTimeMillis();
  private final EventTarget _target;
}
