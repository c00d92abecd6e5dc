package oracle.bali.xml.gui.base.inspector;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import oracle.bali.inspector.multi.ArraySelectionModel;
import oracle.bali.inspector.multi.SelectionListener;
import oracle.bali.inspector.multi.SelectionModel;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.XmlView;

import org.w3c.dom.Node;

/**
 * XML document selection model for use in the property inspector.<p>
 * 
 * Does not listen to any events from the component it is attached to.
 */
public class PISelectionModel implements SelectionModel {

  /**
   * Constructor.
   * @param inspectorGui the Gui with which the model interacts
   * @param listenToSelection unused
   */
  public PISelectionModel(BaseInspectorGui inspectorGui, boolean listenToSelection) {
    if (inspectorGui == null)
      throw new IllegalArgumentException("BaseInspectorXmlGui required");

    _gui = inspectorGui;
  }

  /**
   * Releases the Gui and disposes the cached property models.
   */
  public void dispose()
  {
    // A getPropertyModels call after dispose that still finds a null cache fails on this null Gui.
    _gui = null;

    if (_propertyModels != null) {
      for (int i = 0; i < _propertyModels.length; i++)
        _propertyModels[i].disposeModel();

      // After dispose the cache is an empty array rather than null, so later calls report zero
      // items instead of dereferencing the released Gui.
      _propertyModels = new XmlDomPropertyModel[0];
    }
  }

  /**
   * @see oracle.bali.inspector.multi.SelectionModel#getSelectedItemCount
   */  
  public int getSelectedItemCount() {
    return getPropertyModels().length;
  }

  /**
   * @see oracle.bali.inspector.multi.SelectionModel#getSelectedItem
   */  
  public Object getSelectedItem(int index) {
    return getPropertyModels()[index];
  }

  /**
   * Does nothing.
   * 
   * @see oracle.bali.inspector.multi.SelectionModel#addSelectionListener
   */
  public void addSelectionListener(SelectionListener listener) { /* no-op */ }
  
  /**
   * Does nothing.
   * 
   * @see oracle.bali.inspector.multi.SelectionModel#removeSelectionListener
   */  
  public void removeSelectionListener(SelectionListener listener) { /* no-op */ }

  /**
   * @see oracle.bali.inspector.multi.SelectionModel#copyContents
   */  
  public SelectionModel copyContents() {
    // The copy holds the current models in a fresh Vector, so it is unaffected by a later dispose
    // of this model.
    return new ArraySelectionModel(new Vector(Arrays.asList(getPropertyModels())));
  }

  /**
   * Returns the models used to pass through to the Inspector.
   */
  protected final XmlDomPropertyModel[] getPropertyModels() {
    // Built once on first access and reused until dispose; a later selection change is not picked
    // up, since this model listens to no events.
    if (_propertyModels == null) {
      XmlView view = _gui.getView();
      Set inspectableSet = getInspectableNodes();
      int inspectableNodeCount = inspectableSet.size();
      XmlDomPropertyModel[] propertyModels = new XmlDomPropertyModel[inspectableNodeCount];

      // Node keys and property models are read under the view's read lock; the finally releases it
      // even if a model fails to build.
      view.acquireReadLock();
      try {
        XmlKey key;
        Node n; // loop vars
        int i = 0;

        // The set's iteration order fixes the order of the models, and so of getSelectedItem
        // indexes.
        for (Iterator inspectableNodes = inspectableSet.iterator();
             inspectableNodes.hasNext(); i++) {
          n = (Node) inspectableNodes.next();
          key = view.getNodeXmlKey(n);
          propertyModels[i] = _gui.createPropertyModel(n, getPromotionKeys(n, key));
        }
      }
      finally {
        view.releaseReadLock();
      }

      _propertyModels = propertyModels;
    }

    return _propertyModels;
  }

  /**
   * Returns the promotion path keys for a node. Subclasses may override
   * this to supply ancestor promotion paths.
   * @param ancestorNode The node for which to compute the promotion path.
   * @param ancestorKey The key of the ancestorNode
   * @return a list containing only ancestorKey
   */
  protected List<XmlKey> getPromotionKeys(Node ancestorNode, XmlKey ancestorKey){
    return Collections.singletonList(ancestorKey);
  }

  /**
   * Gets the nodes that should be inspected.<p>
   * This is the current selection in the view.
   */
  protected Set getInspectableNodes() {
    XmlView view = _gui.getView();
    HashSet inspectableSet = null;
    view.acquireReadLock();
    try {
      Node[] nodes = view.getSelection().getSelectedNodesArray();
      // Collecting into a set drops duplicate selected nodes, so each node gets one property
      // model.
      inspectableSet = new HashSet(nodes.length);

      // add all non-null nodes
      for (int i = 0; i < nodes.length; i++) {
        Node inspectableNode = nodes[i];
        if (inspectableNode != null) inspectableSet.add(inspectableNode);
      }

    } finally {
      view.releaseReadLock();
    }

    return inspectableSet;
  }

  /**
   * Cache of the property models.
   */
  private XmlDomPropertyModel[] _propertyModels;

  /**
   * The Gui with which the model interacts.
   */
  protected BaseInspectorGui getGui() {
    return _gui;
  }

  private BaseInspectorGui _gui;

}
