package oracle.bali.xml.dom.traversal;

import java.util.ArrayList;
import java.util.List;

import oracle.bali.xml.dom.position.DomPosition;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A traversal of the plain DOM in which some nodes appear inserted at a
 * place where they are not (yet): they are children of the insertion
 * container, between the nodes around the insertion point.  It lets the
 * code that prepares nodes for an insertion (parsing a fragment, building a
 * node for an editor) see the ancestors and neighbours the nodes will have.
 */
public class SimulateInsertingFragmentTreeTraversal extends TreeTraversal
{
  /**
   * The children of the fragment appear as the last children of the
   * context element.  The fragment is read as it is at each step, so it may
   * be filled after this traversal is made.
   */
  public SimulateInsertingFragmentTreeTraversal(Element contextElement,
                                                DocumentFragment fragment)
  {
    _container = contextElement;
    _refNode = null;
    _fragment = fragment;
    _nodes = null;
  }

  /**
   * The nodes appear, in order, at the position: inside it (as the last
   * children of its target), or before or after its target node.
   */
  public SimulateInsertingFragmentTreeTraversal(DomPosition position,
                                                List<? extends Node> nodes)
  {
    Node target = position.getTargetNode();
    if (position.isInside())
    {
      _container = target;
      _refNode = null;
    }
    else
    {
      // For before and after, the container is the target's DOM parent.
      _container = target.getParentNode();
      // After the last child, the ref node is null, which means the end of the container.
      _refNode = position.isBefore() ? target : target.getNextSibling();
    }

    _fragment = null;
    // The list is copied, so later changes to the caller's list don't change this traversal.
    _nodes = new ArrayList<Node>(nodes);
  }

  /**
   * {@inheritDoc}
   */
  public Node getParentNode(Node node)
  {
    // An inserted node reports the container as its parent, whatever its real DOM parent is.
    if (_isInserted(node))
      return _container;

    return node.getParentNode();
  }

  /**
   * {@inheritDoc}
   */
  public Node getFirstChild(Node node)
  {
    if (node == _container)
    {
      Node first = node.getFirstChild();
      // The inserted nodes lead only when the ref node is the first child. In an empty container
      // both values are null, so the inserted nodes become the children.
      if (first == _refNode)
      {
        Node inserted = _firstInserted();
        if (inserted != null)
          return inserted;
      }

      return first;
    }

    return node.getFirstChild();
  }

  /**
   * {@inheritDoc}
   */
  public Node getLastChild(Node node)
  {
    // The inserted nodes end the child list only when they go at the end.
    if ((node == _container) && (_refNode == null))
    {
      Node inserted = _lastInserted();
      if (inserted != null)
        return inserted;
    }

    return node.getLastChild();
  }

  /**
   * {@inheritDoc}
   */
  public Node getNextSibling(Node node)
  {
    if (_isInserted(node))
    {
      Node next = _nextInserted(node);
      // After the last inserted node comes the ref node, or null when inserting at the end.
      return (next != null) ? next : _refNode;
    }

    Node next = node.getNextSibling();
    // The parent test keeps a last child of some other node, whose next sibling is null like an
    // end ref node, from being followed by the inserted nodes.
    if ((next == _refNode) && (node.getParentNode() == _container))
    {
      Node inserted = _firstInserted();
      if (inserted != null)
        return inserted;
    }

    return next;
  }

  /**
   * {@inheritDoc}
   */
  public Node getPreviousSibling(Node node)
  {
    if (_isInserted(node))
    {
      Node prev = _previousInserted(node);
      if (prev != null)
        return prev;

      // Before the first inserted node comes the ref node's real previous sibling, or, at the end,
      // the container's real last child.
      return (_refNode != null) ? _refNode.getPreviousSibling() :
                                  _container.getLastChild();
    }

    if ((node == _refNode) && (node != null))
    {
      Node inserted = _lastInserted();
      if (inserted != null)
        return inserted;
    }

    return node.getPreviousSibling();
  }

  private boolean _isInserted(Node node)
  {
    // With a fragment, membership is read from the fragment at each call, so nodes added to it
    // later count as inserted.
    if (_fragment != null)
      return node.getParentNode() == _fragment;

    for (int i = 0; i < _nodes.size(); i++)
    {
      if (_nodes.get(i) == node)
        return true;
    }

    return false;
  }

  private Node _firstInserted()
  {
    if (_fragment != null)
      return _fragment.getFirstChild();

    return _nodes.isEmpty() ? null : _nodes.get(0);
  }

  private Node _lastInserted()
  {
    if (_fragment != null)
      return _fragment.getLastChild();

    return _nodes.isEmpty() ? null : _nodes.get(_nodes.size() - 1);
  }

  private Node _nextInserted(Node node)
  {
    if (_fragment != null)
      return node.getNextSibling();

    // The node is known to be inserted here, so its index is found.
    int index = _nodes.indexOf(node);
    return (index + 1 < _nodes.size()) ? _nodes.get(index + 1) : null;
  }

  private Node _previousInserted(Node node)
  {
    if (_fragment != null)
      return node.getPreviousSibling();

    int index = _nodes.indexOf(node);
    return (index > 0) ? _nodes.get(index - 1) : null;
  }

  // the node that gets the inserted nodes as children
  private final Node _container;

  // the container's child the inserted nodes come before; null for the end
  private final Node _refNode;

  // the fragment whose children are inserted, or null
  private final DocumentFragment _fragment;

  // the inserted nodes when there is no fragment
  private final List<Node> _nodes;
}
