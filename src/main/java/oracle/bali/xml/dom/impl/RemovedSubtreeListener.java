/*
 * Watches a detached subtree and logs warnings if it is mutated after its removal. The constructor
 * registers the listener on the removed root through DomModelImpl. dispose unregisters it once and
 * clears the root, so later dispose calls do nothing and isRemovedNodeInHierarchyNow then reports
 * false. Each reported event produces two warnings: one carrying a new exception for the current
 * stack and one carrying the exception captured at removal time.
 */
package oracle.bali.xml.dom.impl;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.bali.xml.dom.util.DomUtils;

import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.events.MutationEvent;

/**
 * Listens for events underneath given subtree after it has been removed,
 * and logs a warning when such a subtree is modified.
 */
class RemovedSubtreeListener implements EventListener
{
  public RemovedSubtreeListener(Node removedNode, Logger logger, Exception removalException)
  {
    _logger = logger;
    _removalException = removalException;
    _removedNode = removedNode;
    DomModelImpl.__addDocListeners((EventTarget)_removedNode, this);
  }
  
  public void dispose()
  {
    if(_removedNode != null)
    {
      DomModelImpl.__removeDocListeners((EventTarget)_removedNode, this);
      _removedNode = null;
    }
  }
  
  public boolean isRemovedNodeInHierarchyNow()
  {
    // After dispose the root reference is gone, so this answers false without consulting the DOM.
    if(_removedNode == null)
    {
      return false;
    }
    return DomUtils.isInDocumentHierarchy(_removedNode);
  }
  
  public void handleEvent(Event evt)
  {
    // re-insertion of the removed root itself is not reported
    if
    (
      !("DOMNodeInserted".equals(evt.getType()) && evt.getTarget() == _removedNode)
      && _logger.isLoggable(Level.WARNING)
    )
    {
      LogRecord lr = new LogRecord(Level.WARNING, "Subtree was modified in transaction after it was removed! " +
        "See bug 3822372. Removed subtree root={0} Event={1}");
      // Parameter 0 is the removed root's node name and parameter 1 a description of the event;
      // the cast expects every delivered event to be a mutation event.
      lr.setParameters(new Object[]{_removedNode.getNodeName(), 
          DomUtils.getEventDebugMsg((MutationEvent)evt)});
      lr.setThrown(new RuntimeException("stack trace"));
      _logger.log(lr);
      _logger.log(Level.WARNING, "Removal stack trace", _removalException);
    }
  }
 
  private final Exception _removalException;
  private final Logger _logger;
  private Node _removedNode;
}
