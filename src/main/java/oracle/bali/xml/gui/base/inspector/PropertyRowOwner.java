package oracle.bali.xml.gui.base.inspector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.position.DomPositionFactory;
import oracle.bali.xml.dom.traversal.TreeTraversal;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.XmlModel;
import oracle.bali.xml.util.XmlModelUtils;
import oracle.javatools.util.ModelUtil;

import org.w3c.dom.Node;

/**
 * Defines the node and the ancestor nodes to be created if they do not
 * exist yet.
 */
public final class PropertyRowOwner {

    /**
     * Constructor for PropertyRowOwner
     * 
     * @param gui instance of BaseInspectorGui
     * @param node must be a valid DOM node
     * @param key must be a valid xml key
     * @param ancestors must be a list of valid xml keys from the owners
     * node (as index 0) upto the parent node (as the last element.  It can
     * be null.  If it is then the ancestor list will be set to a list that
     * contains key as it's only element.
     * @throws IllegalArgumentException if the gui, node, or key argument is null.
     */
    PropertyRowOwner(BaseInspectorGui gui, Node node, XmlKey key, List<XmlKey> ancestors) {
        if (gui == null) {
            throw new IllegalArgumentException("gui cannot be null");
        }
        if (node == null) {
            throw new IllegalArgumentException("node cannot be null");
        }
        if (key == null) {
            throw new IllegalArgumentException("key cannot be null");
        }
        _gui = gui;
        _targetNode = node;
        // Used to derive keys for nodes outside the document hierarchy while matching.
        _ownerTraversal = XmlModelUtils.getPropertyEditorOwnerTraversal(_targetNode);
        _targetKey = key;
        if (ancestors == null) {
            // With no ancestors, the target itself is the parent, as the single-element path
            // shows.
            _promotionPath = Collections.singletonList(_targetKey);
        } else {
            // Copied and read-only, so later changes to the caller's list cannot alter the hash or
            // equality.
            _promotionPath = _getUnmodifiableClonedList(ancestors);
        }
        // Precomputed once; this is sound because every field it uses is final.
        _hashCode = _hashCode();     
    }
    
    /**
     * Get the target node.
     * @return Node
     */
    public Node getTargetNode() {
        return _targetNode;
    }

    /**
     * Get the target key.
     * @return XmlKey
     */
    public XmlKey getTargetKey() {
        return _targetKey;
    }

    /**
     * Get the parent node.
     * @return Node
     */
    public Node getParentNode() {
        if (isTargetNodeParent()) {
            return getTargetNode();
        }
        // Searches below the target for the last key of the path; null if that parent has not been
        // created yet.
        return _getNode(_promotionPath.size()-1, _targetNode);
    }
   
    public XmlKey getParentKey() {
        return _promotionPath.get(_promotionPath.size()-1);
    }
    
    /**
     * Return the list of ancestor XmlKeys from the owner node to the parent key
     * as the last element in the list
     * @return list of XmlKeys
     */
    public List<XmlKey> getPromotionPath() {
        return _promotionPath;
    }
    
    /**
     * Get the nearest ancestor node.
     * @return Node
     */
    public Node getNearestAncestor() {
        if (isTargetNodeParent()) {
            return _targetNode;
        }
        Node n;
        // Walks from the deepest key toward the target and returns the deepest ancestor that
        // already exists.
        for (int i = _promotionPath.size()-1; i>=0; i--) {
            n = _getNode(i, _targetNode);
            if (n != null) {
                return n;
            }
        }
        // no ancestor found so return targetNode since it is an ancestor still
        return _targetNode;
    }
    
    /**
     * Determines if two owner objects are the same.
     * @param o object to compare against.
     * @return boolean 
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (o.getClass() != PropertyRowOwner.class) {
            return false;
        }
        // Cheap rejection through the cached hash before the list comparison.
        if (o.hashCode() != this.hashCode()) {
            return false;
        }
                
        PropertyRowOwner other = (PropertyRowOwner) o;
        // Gui and node compare by identity, keys and path by value.
        return other._gui == _gui && 
               other._targetNode == _targetNode && 
               ModelUtil.areEqual(other._targetKey, _targetKey) && 
               ModelUtil.areEqual(other._promotionPath, _promotionPath);
    }

    /**
     * Returns the cached hash code for optimizations.
     * @return int
     */
    public int hashCode() {
        return _hashCode;
    }   
        
    /**
     * Create the entire parent node hierarchy.
     * @throws Exception
     */
    void createMissingAncestors() throws Exception {
        if (getParentNode() != null) {
            return;
        }
        Node parent = _targetNode;
        XmlKey parentKey = _targetKey;
        
        // Index 0 is the target's own key, so creation begins at path entry 1, each new node
        // nesting inside the one before.
        for (int i=1; i<_promotionPath.size(); i++) {            
            parent = _createNode(parentKey, parent, i);
            parentKey = _promotionPath.get(i);
        }        
    }
    
    boolean isTargetNodeParent() {
        return (_promotionPath.size() == 1);
    }    
    
    private int _hashCode() {
        int code = 19;
        code = 31*code + _gui.hashCode();
        code = 31*code + _targetKey.hashCode();
        code = 31*code + _targetNode.hashCode();
        code = 31*code + _promotionPath.hashCode();
        return code;
    }
    
    private Node _createNode(XmlKey parentKey, 
                             Node parentNode, 
                             int index) throws Exception {      
        // Ancestors that already exist are reused, so repeated calls add no duplicates.
        Node n = _getNode(index, _targetNode);

        if (n != null) {
            // return it... don't recreate it
            return n;
        }

        XmlKey childKey = _promotionPath.get(index);
        // create it
        XmlModel model = _gui.getView().getContext().getModel();
        Node childNode = DomUtils.createNodeFromKey(model.getDocument(), childKey);
        if (childNode == null) {
            throw new IllegalStateException("child node cannot be null");
        }
        model.initializeNewNode(childNode, childKey);
        DomPosition pos = DomPositionFactory.inside(parentNode);

        // Nodes under a parent in the model are inserted through the model; detached parents get a
        // grammar-chosen position inserted directly.
        if (model.isInModelDocumentHierarchy(pos)) {
            childNode = model.insertNode(childNode, pos, false);
            if (childNode == null) {
                throw new IllegalStateException("owner node not created");
            }
        } else {
            DomPosition realPos =
                model.findValidInsertionPosition(childKey, childNode, pos, parentKey);
            DomUtils.insertNodeAtPosition(realPos, childNode);
        }
        return childNode;        
    }
    
    private Node _getNode(int index, Node startNode) {
        if (_isMatch(index, startNode)) {
            return startNode;
        }
        Node child;
        TreeTraversal tt = _gui.getGuiContext().getModel().getTreeTraversal();
        // Depth-first over element children only; the first match wins.
        for (int i=0 ;i < tt.getChildCount(startNode); i++) {
            child = tt.getChild(startNode, i);
            if (DomUtils.isElement(child)) {
                Node found = _getNode(index, child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
    
    private boolean _isMatch(int index, Node node) {
        Node n = node;
        XmlKey xmlKey;     
        int i = index;               
        // Walks upward from the candidate, matching path keys from index back to 0, and stops at
        // the target's parent.
        while (i >=0 && n != _targetNode.getParentNode()) {
            if (DomUtils.isInDocumentHierarchy(n)) {
                xmlKey = _gui.getView().getNodeXmlKey(n);
            } else {
                xmlKey = XmlModelUtils.getOwnerTraversalDerivedXmlKey(_ownerTraversal,
                    n, _gui.getView());
                if (xmlKey == null) {
                    return false;
                }
            }
            if (!xmlKey.equals(_promotionPath.get(i))) {
                return false;
            }
            n = n.getParentNode();
            i--;
        }
        // A match needs every key consumed and the walk to end at the target or just above it.
        if (i<0 && (n == _targetNode.getParentNode()|| n == _targetNode)) {
            return true;
        }
        return false;        
    }

    private List<XmlKey> _getUnmodifiableClonedList(List<XmlKey> ol) {        
        List<XmlKey> nl = new ArrayList<XmlKey>(ol.size());
        nl.addAll(ol);
        return Collections.unmodifiableList(nl);
    }
    private final int _hashCode;
    private final BaseInspectorGui _gui;
    private final XmlKey _targetKey;
    private final Node _targetNode;
    private final List<XmlKey> _promotionPath;
    /**
     * Set once in the constructor, but not final.
     */
    private TreeTraversal _ownerTraversal;
}
