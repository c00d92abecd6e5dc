package oracle.bali.xml.dom.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import oracle.bali.xml.dom.NodeChangeDetails;
import oracle.bali.xml.dom.changes.AttrAddedChange;
import oracle.bali.xml.dom.changes.AttrRemovedChange;
import oracle.bali.xml.dom.changes.AttrValueChange;
import oracle.bali.xml.dom.changes.DomChangeHandler;
import oracle.bali.xml.dom.changes.NodeInsertedChange;
import oracle.bali.xml.dom.changes.NodeRemovedChange;
import oracle.bali.xml.dom.changes.NodeValueChange;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.QualifiedName;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Provides the interface defined by {@link NodeChangeDetails}, and can also
 * be incrementally updated (via methods in {@link DomChangeHandler})
 * when more change instructions are provided.
 * <p>
 * In effect, multiple NCDs are "merged" to produce a single NCD.
 */
class NCDImpl extends NodeChangeDetails implements DomChangeHandler
{
  /**
   * Returns a set containing nodes that have been inserted, but have not been
   * removed or moved.
   * @return      the set of nodes which have been inserted by the change
   *                described by this NCD
   */
  public Set getAddedNodes()
  {
    return _addedImm;
  }

  /**
   * Returns a set containing nodes that have been removed, but have not been
   * inserted or moved.
   * @return      the set of nodes which have been removed by the change
   *                described by this NCD
   */
  public Set getRemovedNodes()
  {
    return _removedImm;
  }

  /**
   * Returns a set containing nodes that have been changed (attribute values,
   * node values - see {@link Node#setNodeValue}).
   * The prior attribute values of a changed Element are available through
   * {@link #getPriorAttributeValues}.
   * @return      the set of nodes which have been changed by the change
   *                described by this NCD
   */
  public Set getChangedNodes()
  {
    return _changedImm;
  }

  /**
   * Returns a set containing nodes that have been effectively moved - that is,
   * removed from one location and then inserted in some other location.
   * @return      the set of nodes which have been moved by the change
   *                described by this NCD
   */
  public Set getMovedNodes()
  {
    return _movedImm;
  }

  /**
   * Returns an unmodifiable view of the prior attribute values of the given node, keyed by
   * qualified name; an element with no recorded attribute changes yields the shared empty map,
   * never null.
   */
  public Map getPriorAttributeValues(Node elem)
  {
    Map r = (Map)_elemToPriorAttrMap.get(elem);
    if (r != null && !r.isEmpty())
    {
      return Collections.unmodifiableMap(r);
    }
    return Collections.EMPTY_MAP;
  }
  
  /**
   * Returns the first recorded prior value of the node, UNSET_VALUE for text-like nodes that were
   * inserted, or null if no prior value was recorded.
   */
  public String getPriorNodeValue(Node node)
  {
    return (String)_nodeToPriorValue.get(node);
  }

  /**
   * Combines the change information from this NCD with the change information
   * in the additional NCD and creates a new NCD containing all the combined
   * changes.<p>
   * The additional NCD is expected to have occurred logically <b>after</b>
   * this NCD.
   * <p>
   * @param   other   the change information to merge with this NCD's changes;
   *                  if null, this NCD is returned unchanged
   * @return  a new NCD that contains the combination of this NCD's changes
   *          and those of the provided NCD
   */
  public NodeChangeDetails addDetails(NodeChangeDetails other)
  {
    if (other == null) return this;

    // The other NCD is replayed onto a copy so this NCD stays unchanged; the order inserted,
    // removed, moved, changed matters because each step consults the sets filled by the earlier
    // ones.
    NCDImpl copy = _getCopyImpl();
    
    Iterator i = other.getAddedNodes().iterator();
    while (i.hasNext())
      copy._nodeInserted((Node)i.next());
    
    i = other.getRemovedNodes().iterator();
    while (i.hasNext())
      copy._nodeRemoved((Node)i.next());

    i = other.getMovedNodes().iterator();
    while (i.hasNext())
      copy._nodeMoved((Node)i.next());

    // value changes
    i = other.getChangedNodes().iterator();
    while (i.hasNext())
    {
      Node node = (Node)i.next();
      // Prior values already held by the copy win, so the result keeps the earliest value across
      // both NCDs.
      copy._nodeChanged(node, other.getPriorNodeValue(node));
      
      Map attrMap = other.getPriorAttributeValues(node);
      Iterator attrItor = attrMap.entrySet().iterator();
      while(attrItor.hasNext())
      { 
        Map.Entry entry = (Map.Entry)attrItor.next();
        // The cast assumes only Elements carry prior attribute values, which holds because
        // _attrValueChange records them against the owner element.
        copy._attrValueChangeImpl((Element)node, (QualifiedName)entry.getKey(), 
          (String)entry.getValue());
      }
    }
    
    return copy;
  }

  /**
   * Returns a copy of this NCD.
   * <p>
   * The new NCD is functionally identical to this NCD; they produce the same
   * values for all methods inherited from NodeChangeDetails.
   */
  public NodeChangeDetails getCopy()
  {
    return _getCopyImpl();
  }

  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append(getClass().getName());
    buf.append("{ ");

    _s(buf, "added", _added);
    _s(buf, "removed", _removed);
    _s(buf, "changed", _changed);
    _s(buf, "moved", _moved);

    Iterator changedItor = _changed.iterator();
    while (changedItor.hasNext())
    { 
      Node changedNode = (Node)changedItor.next();
      Map attrs = _getPriorAttributeValuesImpl(changedNode);
      if (!attrs.isEmpty())
      {
        _out(buf, "attrs for " + changedNode.getNodeName(), attrs);
      }
    }

    buf.append("}");

    return buf.toString();
  }

  /**
   * A node that is already moved stays moved. A node that was removed and is now inserted again
   * becomes a move. A node inside an added subtree is not recorded separately, because its added
   * ancestor already covers it.
   */
  private void _nodeInserted(Node n)
  {
    if (_moved.contains(n)) return;

    if (_removed.remove(n))
    {
      // this was already removed: therefore, this is a move
      _nodeMoved(n);
    }
    else if (!_isDescendent(_added, n, true))
    {
      _added.add(n);
    }
    // Runs even for moved or nested nodes, so that removed descendants are promoted to moved and
    // text-like descendants get UNSET_VALUE as their prior value.
    _updateChildrenInInsertedSubtree(n);
  }

  private void _nodeRemoved(Node n)
  {
    // a node that was added and is now removed again is simply dropped
    if (!_added.remove(n))
    {
      // otherwise it is recorded as removed, unless the nearest added or
      // moved ancestor (or the node itself) is an added one
      if (!_isRemovalIgnored(n)) _removed.add(n);
    }
    // Removing a node always cancels any earlier move, so it never ends up in both the removed and
    // moved sets.
    _moved.remove(n);

    // Descendants of the removed node are dropped from the added, moved and changed sets; only the
    // root of the removed subtree is kept.
    _updateChildrenInRemovedSubtree(n);
  }

  /**
   * Description of change made to node's value
   * @param n the node whose value changed
   * @param oldNodeValue contains old value of node.
   *  Value of UNSET_VALUE means we don't know the old value
   */
  private void _nodeChanged(Node n, String oldNodeValue)
  {
    // A change inside an added subtree is ignored, because the whole subtree is already reported
    // as added, unless some moved node covers it.
    boolean ignore =
      _isDescendent(_added, n, true)
      && !_isDescendent(_moved, n, true);

    if (ignore == false)
    {
      _changed.add(n);
      _providePriorNodeValueIfNeeded(n, oldNodeValue);
    }
  }
  
  private void _providePriorNodeValueIfNeeded(Node n, String oldNodeValue)
  {
    // Only the first non-null prior value is kept, so later changes cannot overwrite the value the
    // node had before the whole merged change.
    if (oldNodeValue != null && !_nodeToPriorValue.containsKey(n))
    {
      _nodeToPriorValue.put(n, oldNodeValue);
    }
  }

  private void _nodeMoved(Node n)
  {
    // The moved set excludes its members from the added and removed sets, so every node is in at
    // most one of the three.
    _moved.add(n);
    _added.remove(n);
    _removed.remove(n);
  }

  private void _attrValueChange(Attr a, String oldValue, String newValue)
  {
    Element e = a.getOwnerElement();

    // attribute value has been changed, so notify the Element that its
    // value has been changed
    // Note: we're only doing Element val changes because Attrs can't
    // really be "changed"
    _nodeChanged(e, null);
    
    _attrValueChangeImpl(e, DomUtils.getQualifiedName(a), oldValue);
  }

  /**
   * The sets and the node-value map can be copied shallowly since they hold nodes and strings, but
   * each per-element attribute map is duplicated so that later edits to the copy don't change this
   * NCD.
   */
  private NCDImpl _getCopyImpl()
  {
    NCDImpl copy = new NCDImpl();

    // copy the 4 sets
    copy._added.addAll(_added);
    copy._changed.addAll(_changed);
    copy._removed.addAll(_removed);
    copy._moved.addAll(_moved);

    copy._nodeToPriorValue.putAll(_nodeToPriorValue);

    // now deep-copy each map from "attr name" to "attr value" within the
    // Map of AttrChanges
    Iterator elemItor = _elemToPriorAttrMap.entrySet().iterator();
    while(elemItor.hasNext())
    {
      Map.Entry entry = (Map.Entry)elemItor.next();
      copy._elemToPriorAttrMap.put(
        entry.getKey(),
        new HashMap((Map) entry.getValue())
      );
    }

    return copy;
  }

  /**
   * Unlike getPriorAttributeValues, this returns the live internal map; it is used only for
   * display in toString.
   */
  private Map _getPriorAttributeValuesImpl(Node elem)
  {
    Map r = (Map)_elemToPriorAttrMap.get(elem);
    if (r != null && !r.isEmpty())
    {
      return r;
    }
    return Collections.EMPTY_MAP;
  }
  private void _s(StringBuffer buf, String desc, Set set)
  {
    if (!set.isEmpty())
    {
      List copy = new ArrayList(set.size());
      copy.addAll(set);
  
      for (int i = 0; i < copy.size(); i++)
      {
        // copy the list and replace with node names
        Node node = (Node)copy.get(i);
        copy.set(i, node.getNodeName());
      }
  
      _out(buf, desc, copy);
    }
  }

  private void _out(StringBuffer buf, String desc, Object value)
  {
    buf.append(desc);
    buf.append(": ");
    buf.append(value);
    buf.append(" ");
  }

  private void _attrValueChangeImpl(Element e, QualifiedName qname, String oldValue)
  {
    // get map of "attr name" to "old value" for given element
    Map mapForOwner = (Map)_elemToPriorAttrMap.get(e);
    if (mapForOwner == null)
    {
      // A TreeMap keeps the attribute names sorted, which assumes QualifiedName keys are mutually
      // comparable.
      mapForOwner = new TreeMap();
      _elemToPriorAttrMap.put(e, mapForOwner);
    }
    
    // record the old value, but only if that attribute has not already been
    // changed before, so the earliest prior value is kept
    if(!mapForOwner.containsKey(qname))
    {
      mapForOwner.put(qname, oldValue);
    }
  }

  /**
   * Walks from the node up to the root. The nearest ancestor found in the added or moved set
   * decides: added means the removal cancels out, moved means it must be recorded. If neither is
   * found, the removal is recorded.
   */
  private boolean _isRemovalIgnored(Node n)
  {
    while (n != null)
    {
      if (_added.contains(n)) return true;
      if (_moved.contains(n)) return false;
      n = n.getParentNode();
    }

    return false;
  }

  /**
   * Returns true if the given node is a descendent of any item in the given
   * set, OR if that node is actually a member of the set and "nodeOK" is true.
   * @param set       the set of possible parents
   * @param n         the node
   * @param nodeOK    if we want to return true if item "n" is a member of
   *                    the set
   * @return          true if we consider the node to be a descendent
   */
  private boolean _isDescendent(Set set, Node n, boolean nodeOK)
  {
    Iterator i = set.iterator();
    while (i.hasNext())
    {
      Node parent = (Node)i.next();

      if (nodeOK && parent == n) return true;

      // This costs one ancestor check per set member, so every call is linear in the set's size.
      if (DomUtils.isDescendant(n, parent)) return true;
    }

    return false;
  }

  private void _updateChildrenInInsertedSubtree(Node n)
  {
    if (n == null)
    {
      return;
    }
    switch (n.getNodeType())
    {
      case Node.CDATA_SECTION_NODE:
      case Node.COMMENT_NODE:
      case Node.TEXT_NODE:
        _providePriorNodeValueIfNeeded(n, UNSET_VALUE);
        break;

      default:
    }
    for (Node child = n.getFirstChild();
         child != null;
         child = child.getNextSibling())
    {
      // A descendant that was removed earlier and is now back inside an inserted subtree counts as
      // a move.
      if (_removed.remove(child))
      {
        _moved.add(child);
      }
      _updateChildrenInInsertedSubtree(child);
    }
  }

  private void _updateChildrenInRemovedSubtree(Node n)
  {
    if (n == null)
    {
      return;
    }
    for (Node child = n.getFirstChild();
         child != null;
         child = child.getNextSibling())
    {
      // child was member of removed-subtree, so no longer "moved", "changed"
      // or "added"
      _moved.remove(child);
      _changed.remove(child);
      _added.remove(child);
      
      _updateChildrenInRemovedSubtree(child);
    }
  }

  private static Set _new()
  {
    return new HashSet(4);
  }

  private static Set _imm(Set s)
  {
    return Collections.unmodifiableSet(s);
  }

  private final Set _added = _new();
  private final Set _changed = _new();
  private final Set _removed = _new();
  private final Set _moved = _new();

  // maps each Element that had an attribute value changed to a map from
  // attribute qualified name to the attribute's prior value
  private final Map _elemToPriorAttrMap = new HashMap(4);
  
  private final Map _nodeToPriorValue = new HashMap(4); 

  /**
   * The unmodifiable views are created once and stay live, so callers see later updates without
   * being able to modify the sets.
   */
  private final Set _addedImm = _imm(_added);
  private final Set _removedImm = _imm(_removed);
  private final Set _changedImm = _imm(_changed);
  private final Set _movedImm = _imm(_moved);

  void __processChange(ChangeRecord changeRecord)
  {
    // This is not reentrant: a change handler must not start another __processChange while one is
    // running.
    assert(_changedNodeTemp == null);
    _changedNodeTemp = changeRecord.getAssociatedNode();
    try
    {
      // The handle* callbacks read the target node from _changedNodeTemp, not from the change
      // object; the finally block clears it even when processing throws.
      changeRecord.getChange().process(this);
    }
    finally
    {
      _changedNodeTemp = null;
    }
  }

  private transient Node _changedNodeTemp;

  public void handleAttrAddedChange(AttrAddedChange change)
  {
    _attrValueChange
    (
      (Attr)_changedNodeTemp,
      NodeChangeDetails.UNSET_VALUE,
      change.getAddedAttributeClone().getValue()
    );
  }

  public void handleAttrRemovedChange(AttrRemovedChange change)
  {
    _attrValueChange
    (
      (Attr)_changedNodeTemp,
      change.getRemovedAttributeClone().getValue(),
      NodeChangeDetails.UNSET_VALUE
    );
  }

  public void handleAttrValueChange(AttrValueChange change)
  {
    _attrValueChange
    (
      (Attr)_changedNodeTemp,
      change.getPrevValue(),
      change.getNewValue() 
    );
  }

  public void handleNodeInsertedChange(NodeInsertedChange change)
  {
    _nodeInserted(_changedNodeTemp);
  }

  public void handleNodeRemovedChange(NodeRemovedChange change)
  {
    _nodeRemoved(_changedNodeTemp);
  }

  public void handleNodeValueChange(NodeValueChange change)
  {
    _nodeChanged(_changedNodeTemp, change.getPrevValue());
  }
}
