/*
 * Builds four Swing actions for keyboard navigation in an XML view and routes all of them back to
 * this listener, which tells them apart by their action command strings. The node commands move
 * the selection to the previous or next node in the traversal order, wrapping at the document
 * ends, and then place the cursor inside or beside that node. The insertion-position commands step
 * the cursor one position at a time through before, inside and after positions. Each command runs
 * inside a NonDomMutationTransactionTask on the view, and it uses the view and traversal given at
 * construction.
 */
package oracle.bali.xml.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.position.DomPositionFactory;
import oracle.bali.xml.dom.traversal.TreeTraversal;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.Selection;
import oracle.bali.xml.model.XmlCommitException;
import oracle.bali.xml.model.XmlMetadataResolver;
import oracle.bali.xml.model.XmlView;
import oracle.bali.xml.model.task.NonDomMutationTransactionTask;
import oracle.bali.xml.share.BaseAction;

import org.w3c.dom.Node;

/**
 * Implementation of the navigation actions in an xml editor
 */
public class XmlNavigationActions
  implements ActionListener
{
  /**
   * A null view is rejected here, but traversal is not checked even though every navigation step
   * calls it. Each action's command string must match a literal tested in actionPerformed, or that
   * action does nothing.
   */
  public XmlNavigationActions(XmlView view,
                              TreeTraversal traversal)
  {
    if (view == null)
      throw new IllegalArgumentException("view must be non-null");
    _view = view;
    _traversal = traversal;
    // Tab with no modifiers moves to the next node and Shift+Tab to the previous one, with
    // mnemonics N and P.
    _nextAction =
      new BaseAction(view.getTranslatedString("NEXT_DESCRIPTION"),
                     KeyEvent.VK_N,
                     KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0),
                     "nextNode", this);
    _previousAction =
      new BaseAction(view.getTranslatedString("PREVIOUS_DESCRIPTION"),
                     KeyEvent.VK_P,
                     KeyStroke.getKeyStroke(KeyEvent.VK_TAB,
                                            InputEvent.SHIFT_MASK),
                     "prevNode", this);
    // Ctrl+Right and Ctrl+Left step the insertion cursor, and these actions get 0 as their
    // mnemonic.
    _nextInsertionPositionAction =
      new BaseAction(view.getTranslatedString("CURSOR_FORWARD_DESCRIPTION"),
                     0,
                     KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,
                                            InputEvent.CTRL_MASK),
                     "nextInsertionPos", this);
    _previousInsertionPositionAction =
      new BaseAction(view.getTranslatedString("CURSOR_BACKWARD_DESCRIPTION"),
                     0,
                     KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,
                                            InputEvent.CTRL_MASK),
                     "prevInsertionPos", this);
  }

  /**
   * Get next InsertionPosition Action.
   */
  public Action getNextInsertionPositionAction()
  {
    return _nextInsertionPositionAction;
  }
  /**
   * Get previous InsertionPosition Action.
   */
  public Action getPreviousInsertionPositionAction()
  {
    return _previousInsertionPositionAction;
  }
  /**
   * Get next Action.
   */
  public Action getNextAction()
  {
    return _nextAction;
  }
  /**
   * Get previous Action.
   */
  public Action getPreviousAction()
  {
    return _previousAction;
  }
  /**
   * Perform the requested action.
   */
  public void actionPerformed(final ActionEvent event)
  {
    final String cmd = event.getActionCommand();
    final Selection selection = _view.getSelection();

    // An unknown command matches none of these flags, so its task runs and changes nothing.
    final boolean isPreviousCmd  = "prevNode".equals(cmd);
    final boolean isNextCmd      = "nextNode".equals(cmd);
    final boolean isPosPreviousCmd  = "prevInsertionPos".equals(cmd);
    final boolean isPosNextCmd      = "nextInsertionPos".equals(cmd);

    // The anonymous task captures these final locals, and the selection and cursor changes happen
    // while the task runs against the view.
    new NonDomMutationTransactionTask()
    {
      protected void performTask(AbstractModel mutableModel) throws XmlCommitException
      {
        // If no selection, a previous or next navigation will actually
        //   select the node which has the cursor location.
        if (isPreviousCmd || isNextCmd)
        {
          // With nothing selected, the first press selects the cursor's node rather than stepping
          // from it.
          if (selection.isEmpty())
            _selectCursorNodeInsideTask(selection);
          else
            _doPrevOrNextNodeInsideTask(isPreviousCmd, selection);
        }
        else if (isPosPreviousCmd || isPosNextCmd)
        {
          _handleInsertionPosPrevNextInsideTask(isPosPreviousCmd, selection);
        }
      }
    }.run(_view);
  }
  
  /**
   * Respond to the previous or next insertion position action
   */
  private void _handleInsertionPosPrevNextInsideTask(boolean isPrevious, Selection selection)
  {
    DomPosition oldCursor = selection.getCursorLocation();
    // With no cursor, the walk starts from the earliest selected node when going back and from the
    // latest when going forward.
    if (oldCursor == null)
    {
      // Cannot reposition insertion cursor on an empty selection.
      if (selection.isEmpty())
        return;
      
      // Initialize cursor to inside (or before/after) the node we are coming from.
      if (isPrevious)
        oldCursor = DomPositionFactory.createInsideOrBeforePosition(selection.getEarliestSelectedNode());
      else
        oldCursor = DomPositionFactory.createInsideOrAfterPosition(selection.getLatestSelectedNode());
    }
    DomPosition newCursor;
    // Steps repeat until the view's convertInsertionPosition returns a position equal to the one
    // it was given, so the cursor lands only on positions the view keeps unchanged.
    do
    {
      newCursor = _findNextInsertionPos(isPrevious, selection, oldCursor);
      oldCursor = newCursor;
    } while ((newCursor != null) && !newCursor.equals(_view.convertInsertionPosition(newCursor)));
    // A null result means the walk ran past the outer edge of the tree, so the cursor stays where
    // it was.
    if (newCursor != null)
      selection.setCursorLocation(newCursor);
  }

  /**
   * Takes one step through a per-node order of positions: before a node, before its first child
   * and onward to after its last child, then after the node. A childless node that may take a
   * child adds an inside stop. For example, with a holding a single b that allows no children,
   * going forward gives before a, before b, after b, after a. Going back runs the same order in
   * reverse.
   */
  private DomPosition _findNextInsertionPos(boolean isPrevious,
                                            Selection selection,
                                            DomPosition oldCursor)
  {
    // Get oldCursor details.
    XmlMetadataResolver resolver = _view.getXmlMetadataResolver();
    Node oldCursorNode = oldCursor.getTargetNode();
    
    DomPosition newCursor = null;
    if (isPrevious)
    {
      if (oldCursor.isInside())
      {
        // Inside -> before.
        newCursor = oldCursor.getBeforePosition();
      }
      else if (oldCursor.isAfter())
      {
        // After -> after last child, inside, or before
        Node lastChild = _traversal.getLastChild(oldCursorNode);
        // An element that has children is entered at the end of its last child, so its own inside
        // position is skipped.
        if (lastChild != null)
        {
          newCursor = DomPositionFactory.createDomPosition(lastChild, DomPosition.AFTER);
        }
        else if (resolver.allowsChildren(oldCursorNode) &&
                 resolver.canAddChild(DomPositionFactory.inside(oldCursorNode)))
        {
          newCursor = oldCursor.getInsidePosition();
        }
        else
          newCursor = oldCursor.getBeforePosition();
      }
      else
      {
        // Before -> sibling (after) or parent's before.
        Node prevSiblingNode = _traversal.getPreviousSibling(oldCursorNode);
        if (prevSiblingNode != null)
          newCursor = DomPositionFactory.createDomPosition(prevSiblingNode, DomPosition.AFTER);
        else
        {
          // If there is no previous sibling and no parent, the method returns null.
          Node parentNode = _traversal.getParentNode(oldCursorNode);
          if (parentNode != null)
            newCursor = DomPositionFactory.createDomPosition(parentNode, DomPosition.BEFORE);
        }
      }
    }
    else
    {
      if (oldCursor.isInside())
      {
        // Inside -> after.
        newCursor = oldCursor.getAfterPosition();
      }
      else if (oldCursor.isBefore())
      {
        // before -> before first child, inside, or after
        Node firstChild = _traversal.getFirstChild(oldCursorNode);
        if (firstChild != null)
        {
          newCursor = DomPositionFactory.createDomPosition(firstChild, DomPosition.BEFORE);
        }
        else if (resolver.allowsChildren(oldCursorNode) &&
                 resolver.canAddChild(DomPositionFactory.inside(oldCursorNode)))
        {
          newCursor = oldCursor.getInsidePosition();
        }
        else
          newCursor = oldCursor.getAfterPosition();
      }
      else
      {
        // After -> sibling (before) or parent's after.
        Node nextSiblingNode = _traversal.getNextSibling(oldCursorNode);
        if (nextSiblingNode != null)
          newCursor = DomPositionFactory.createDomPosition(nextSiblingNode, DomPosition.BEFORE);
        else
        {
          // After the last sibling, the walk climbs to the parent's after position, which closes
          // the parent.
          Node parentNode = _traversal.getParentNode(oldCursorNode);
          if (parentNode != null)
            newCursor = DomPositionFactory.createDomPosition(parentNode, DomPosition.AFTER);
        }
      }
    }
    return newCursor;
  }

  /**
   * Select the node nearest the cursor position.
   */
  private void _selectCursorNodeInsideTask(Selection selection)
  {
    // Without a cursor location, the empty selection is left as it is.
    DomPosition cursor = selection.getCursorLocation();
    if (cursor != null)
    {
      Node node = cursor.getTargetNode();
      selection.set(node);
    }
  }
  
  /**
   * Reselect the previous/next node from the selection.
   */
  private void _doPrevOrNextNodeInsideTask(boolean isPreviousCmd, Selection selection)
  {
    // Previous starts from the earliest selected node and next from the latest, so a multi-node
    // selection collapses to one neighbour outside it.
    Node selectedNode;
    if (isPreviousCmd)
    {
      // previous
      selectedNode = selection.getEarliestSelectedNode();
      selectedNode = _traversal.getPreviousNode(selectedNode);
      // Stepping back from the first node can return the document node itself, and that counts as
      // the start, so the selection wraps to the document's last descendant.
      if ((selectedNode == null) || (selectedNode.getNodeType() == Node.DOCUMENT_NODE))
      {
        // We're at the start of the document.  Wrap around to last descendant.
        selectedNode = DomUtils.getLastDescendant(_traversal, _view.getDocument());
      }
    }
    else
    {
      // next
      selectedNode = selection.getLatestSelectedNode();
      selectedNode = _traversal.getNextNode(selectedNode);
      if (selectedNode == null)
      {
        // We're at the end of the document.  Wrap around to first child.
        selectedNode = _view.getDocument();
        selectedNode = _traversal.getNextNode(selectedNode);
      }
    }
    
    // Should not happen.
    if (selectedNode == null)
      return;
    
    // --- Set the caret position, which is relative to the new selection node.
    // default to BEFORE or AFTER
    int relativeCursorPos;
    XmlMetadataResolver viewResolver = _view.getXmlMetadataResolver();
    // A node that can take a child gets the cursor inside it. Otherwise the cursor goes before it
    // when moving back and after it when moving forward.
    if (viewResolver.allowsChildren(selectedNode) &&
        viewResolver.canAddChild(DomPositionFactory.inside(selectedNode)))
    {
      // Place the caret inside selected node.
      relativeCursorPos = DomPosition.INSIDE;
    }
    else
    {
      relativeCursorPos = isPreviousCmd ? DomPosition.BEFORE : DomPosition.AFTER;
    }

    // Set the caret position, and select the new node.
    DomPosition cursorPosition = DomPositionFactory.createDomPosition(selectedNode,
                                                                      relativeCursorPos);
    // The cursor is set before the node is selected. Both calls run inside the same task.
    selection.setCursorLocation(cursorPosition);
    selection.set(selectedNode);
  }

  /**
   * All six fields are fixed at construction, and each getter hands out the same action instance.
   */
  private final XmlView    _view;
  private final TreeTraversal _traversal;
  private final Action     _nextAction;
  private final Action     _previousAction;
  private final Action     _nextInsertionPositionAction;
  private final Action     _previousInsertionPositionAction;
}
