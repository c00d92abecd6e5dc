package oracle.bali.xml.model.view;

import java.util.List;

import oracle.bali.xml.dom.NodeChangeDetails;
import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.ref.NodeRef;
import oracle.bali.xml.dom.ref.NonAttrNodeRef;
import oracle.bali.xml.dom.traversal.DocumentTreeTraversal;
import oracle.bali.xml.dom.traversal.TreeTraversal;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.model.Selection;
import oracle.bali.xml.model.XmlModelEvent;
import oracle.bali.xml.model.XmlView;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * An abstract class representing models that transform their base state
 * off of an underlying XML model. Specifically, this class offers
 * a standard way for a {@link XmlView} to manipulate its selection in
 * light of the changes to the base model.
 * <p>
 * This class does not define an algorithm to use to transform one model into another.
 */
public abstract class TransformedView extends XmlView
  {
  public Selection getSelection()
    {
    return _selection;
    }

  protected void createSelection()
    {
    _selection = new ViewSelection(this);
    }

  protected final void initializeSelectionState(XmlModelEvent modelHelloEvent)
    {
    _selection.updateSelection(modelHelloEvent);
    }

  /**
   * Saves any private state that is to be restored after the selection has been updated.
   * This method is invoked *before* {@link #transformModelEventHook} is called.
   * The object returned by this method will be preserved. After the selection has been
   * updated, {@link #restorePrivateSelectionState(Object, XmlModelEvent)} will be
   * called with the object returned by this method below.
   * @param modelChangeEvent the model change event to use to determine
   *   corresponding view changes
   * @return the object to save
   * @see #restorePrivateSelectionState(Object, XmlModelEvent)
   */
  protected Object savePrivateSelectionState(
    XmlModelEvent modelChangeEvent)
    {
    return null;
    }

  /**
   * Restores any private state preserved in {@link #savePrivateSelectionState(XmlModelEvent)}.
   * This method is invoked *after* {@link #transformModelEventHook} is called and after
   * {@link #savePrivateSelectionState(XmlModelEvent)} is called.
   * @param state the state to restore
   * @param viewChangeEvent the view change event currently being transformed
   * @return the possibly modified view change event
   *
   * @see #savePrivateSelectionState(XmlModelEvent)
   */
  protected XmlModelEvent restorePrivateSelectionState(
    Object state,
    XmlModelEvent viewChangeEvent)
    {
    return viewChangeEvent;
    }

  protected XmlModelEvent transformModelEventHook(XmlModelEvent modelChangeEvent)
    {
    return modelChangeEvent;
    }

  /**
   * Invoked by {@link #transformModelEvent} to transform the associated
   * {@link NodeChangeDetails} that is returned by {@link XmlModelEvent#getNodeChangeDetails()}.
   * This default implementation returns
   * {@link oracle.bali.xml.dom.NodeChangeDetails#NO_DETAILS_AVAILABLE}.
   */
  protected NodeChangeDetails transformNodeChangeDetails(
    NodeChangeDetails modelDetails)
    {
    return NodeChangeDetails.NO_DETAILS_AVAILABLE;
    }

  /**
   * Transforms {@link oracle.bali.xml.model.XmlModelEvent} from the base model into
   * corresponding events on this model. This method updates the {@link ViewSelection}
   * and invokes the hook method, {@link #transformModelEventHook}, which subclasses
   * may override to make further changes.
   */
  protected final XmlModelEvent transformModelEvent(XmlModelEvent modelChangeEvent)
    {
    assert modelChangeEvent.getSource() == getBaseModel();

    // The order is fixed: private state is saved before the hook runs and restored after it, and
    // only then is the selection updated with the resulting event.
    Object selectionState = savePrivateSelectionState(modelChangeEvent);

    modelChangeEvent = transformModelEventHook(modelChangeEvent);

    XmlModelEvent viewChangeEvent = restorePrivateSelectionState(selectionState,
      modelChangeEvent);

    // The selection is updated with the event after restore, which may differ from the model
    // event.
    viewChangeEvent = _selection.updateSelection(viewChangeEvent);

    // first transform the change root node
    Node modelChangeRoot = modelChangeEvent.getChangeRoot();
    Node viewChangeRoot = transformChangeRoot(modelChangeRoot);

    // The flags combine the model event's flags with those of the view event.
    int viewFlags = modelChangeEvent.getChangeFlags();
    if (viewChangeEvent != null)
      viewFlags |= viewChangeEvent.getChangeFlags();
    
    if (viewChangeRoot == null)
      // remove any flags that must have a change root
      viewFlags = (viewFlags & ~0x1f);  
      
    // An event with no view root and no remaining flags is dropped and null is returned.
    if (viewChangeRoot == null && viewFlags == 0)
      return null;

    NodeChangeDetails modelDetails = modelChangeEvent.getNodeChangeDetails();
    NodeChangeDetails viewDetails;
    if (modelDetails == null)
      {
      viewDetails = null;
      }
    else
      {
      viewDetails = transformNodeChangeDetails(modelDetails);
      }

    // If the hooks returned the original model event, a new event is built with this view as its
    // source; otherwise the event returned by the hooks is updated in place.
    if (viewChangeEvent == modelChangeEvent)
      {
      return new XmlModelEvent(this,
                               viewChangeRoot,
                               viewFlags,
                               modelChangeEvent.getPropertyChanges(), 
                               modelChangeEvent.getSelectionsAdded(), 
                               modelChangeEvent.getSelectionsRemoved(),
                               modelChangeEvent.getBaseModelDomChanges(), 
                               viewDetails);
      }
    else
      {
      viewChangeEvent.setChangeRoot(viewChangeRoot, viewFlags);
      viewChangeEvent.addNodeChangeDetails(viewDetails);

      return viewChangeEvent;
      }
    }

  /**
   * Transforms the change root from the XmlModelEvent as a Node on the original document into
   * a view change root represented as a Node on the view document.
   */
  protected abstract Node transformChangeRoot(Node modelChangeRoot);

  /**
   * Represents a snapshot of the selection state of an XML model.
   */
  protected static class SelectionState
    {
    public SelectionState()
      {
      }

    public List privateNodeRefs;
    public List nodesRemoved;
    public Object superclassState;
    public DomPosition oldCursor;
    public NodeRef newCursorTarget;
    }

  protected static class TraversalNodeRef extends NonAttrNodeRef
    {
    public TraversalNodeRef(
      Node          node)
      {
      this(DocumentTreeTraversal.INSTANCE, node);
      }

    public TraversalNodeRef(
      TreeTraversal treeTraversal,
      Node          node)
      {
      // The node is addressed by the index path of its parent plus its own child index, both
      // measured in the given traversal. The same traversal must be used to resolve the reference
      // later.
      this(treeTraversal,
        DomUtils.getPathToNode(treeTraversal, treeTraversal.getParentNode(node)),
        DomUtils.getChildIndex(treeTraversal, node));
      }

    public TraversalNodeRef(
      TreeTraversal treeTraversal,
      int[]         parentNodePath,
      int           indexInParent)
      {
      _traversal = treeTraversal;
      _parentNodePath = parentNodePath;
      _indexInParent = indexInParent;
      }

    /**
     * These references are read-only and resolve by path only. Registration, child references and
     * Java expressions are unsupported and throw.
     */
    public void putCorrespondingNode(Document document, Node node)
      {
      throw new IllegalStateException();
      }

    public Node getCorrespondingNode(Document document)
      {
      return DomUtils.getChildAtIndex(_traversal,
        _getParentNode(document),
        _indexInParent);
      }

    public NodeRef getChildNodeRef(
      Node node)
      {
      throw new IllegalStateException();
      }

    /**
     * Returns the index path that leads from the document node to
     * the corresponding node.
     */
    public int[] getNodePath()
      {
      // For example, a parent path [0, 2] with index 1 yields [0, 2, 1].
      int[] result = new int[_parentNodePath.length + 1];
      System.arraycopy(_parentNodePath, 0, result, 0, _parentNodePath.length);
      result[result.length - 1] = _indexInParent;
      return result;
      }

    /**
     * Returns the expression that, when applied to a variable that has
     * an assigned document, would lead to the corresponding node.
     */
    public String getJavaExpression(String variableName)
      {
      throw new IllegalStateException();
      }

    public String toString()
      {
      StringBuffer result = new StringBuffer();
      result.append("[");
      _appendPathAsString(result);
      result.append("]");

      return result.toString();
      }

    private void _appendPathAsString(
      StringBuffer result)
      {
      for (int i = 0; i < _parentNodePath.length; i++)
        {
        result.append(_parentNodePath[i]);
        result.append(", ");
        }

      result.append(_indexInParent);
      }

    private Node _getParentNode(
      Document document)
      {
      return DomUtils.getNodeFromPath(_traversal,
        document,
        _parentNodePath);
      }

    private final TreeTraversal _traversal;
    private final int[] _parentNodePath;
    private final int _indexInParent;
    }

  private ViewSelection _selection;
  }
