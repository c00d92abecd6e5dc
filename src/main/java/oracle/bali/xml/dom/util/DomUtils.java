package oracle.bali.xml.dom.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.position.DomRange;
import oracle.bali.xml.dom.ref.NodeRef;
import oracle.bali.xml.dom.traversal.DocumentTreeTraversal;
import oracle.bali.xml.dom.traversal.TreeTraversal;
import oracle.bali.xml.dom.traversal.TreeTraversalTreeWalker;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.XmlKey;

import org.w3c.dom.Attr;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.events.MutationEvent;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;

/**
 * Static helpers for working with DOM nodes.
 * <p>
 * Where a method takes a {@link TreeTraversal}, parents, children and
 * siblings are those of the traversal; the other methods use the DOM links,
 * and take the owner element as the parent of an attribute.  A node's path
 * is the list of its child indexes from the top of its tree (the document,
 * for a node in one) down to it.
 */
public final class DomUtils
{
  // ---------------------------------------------------------------------
  // Node kinds and names
  // ---------------------------------------------------------------------

  /**
   * @return true if the node is not null and has the type
   */
  public static boolean isNodeType(Node node, short type)
  {
    return (node != null) && (node.getNodeType() == type);
  }

  /**
   * @return true if the node is an element
   */
  public static boolean isElement(Node node)
  {
    return isNodeType(node, Node.ELEMENT_NODE);
  }

  /**
   * @return true if the node is a text node (not a CDATA section)
   */
  public static boolean isText(Node node)
  {
    return isNodeType(node, Node.TEXT_NODE);
  }

  /**
   * @return true if the node is an attribute
   */
  public static boolean isAttribute(Node node)
  {
    return isNodeType(node, Node.ATTRIBUTE_NODE);
  }

  /**
   * @return true if the node is a document
   */
  public static boolean isDocument(Node node)
  {
    return isNodeType(node, Node.DOCUMENT_NODE);
  }

  /**
   * @return true if every node of the collection has the type
   */
  public static boolean isAllNodeType(Collection nodes, short type)
  {
    for (Object node : nodes)
    {
      // A null entry counts as not of the type.
      if (!isNodeType((Node)node, type))
        return false;
    }

    return true;
  }

  /**
   * @return the node as an Element, or null if it is not one
   */
  public static Element asElement(Node node)
  {
    return isElement(node) ? (Element)node : null;
  }

  /**
   * @return the local name of the node, or its node name if it has none
   *         (a node made without namespace support, a text node)
   */
  public static String getLocalName(Node node)
  {
    String localName = node.getLocalName();
    // A node made without namespace support has a null local name.
    return (localName != null) ? localName : node.getNodeName();
  }

  /**
   * @return the namespace and local name of the node
   */
  public static QualifiedName getQualifiedName(Node node)
  {
    return QualifiedName.getQualifiedName(node.getNamespaceURI(), getLocalName(node));
  }

  /**
   * @return the document itself for a document, else the owner document
   */
  public static Document getOwnerDocument(Node node)
  {
    // A document's owner document is null in the DOM, hence the special case.
    return isDocument(node) ? (Document)node : node.getOwnerDocument();
  }

  /**
   * Returns a document shared by all callers for holding copies of nodes
   * that belong to no live document.
   */
  public static Document getScratchDocument()
  {
    // The class lock only makes sure a single document is created; code using the shared document
    // is not guarded here.
    synchronized (DomUtils.class)
    {
      if (_sScratchDocument == null)
      {
        try
        {
          DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
          factory.setNamespaceAware(true);
          _sScratchDocument = factory.newDocumentBuilder().newDocument();
        }
        catch (ParserConfigurationException e)
        {
          // Wrap the checked exception so callers need not handle it.
          throw new IllegalStateException("No DOM implementation for the scratch document", e);
        }
      }

      return _sScratchDocument;
    }
  }

  // ---------------------------------------------------------------------
  // Attributes
  // ---------------------------------------------------------------------

  /**
   * Finds an attribute by namespace and local name.  A null or empty
   * namespace matches attributes in no namespace, also those made without
   * namespace support.
   * @return the attribute, or null
   */
  public static Attr getAttributeNode(Element element, String namespace, String localName)
  {
    NamedNodeMap attrs = element.getAttributes();
    if (attrs == null)
      return null;

    // Treat an empty namespace as none on both sides, so "" and null match each other.
    if ((namespace != null) && (namespace.length() == 0))
      namespace = null;

    int length = attrs.getLength();
    for (int i = 0; i < length; i++)
    {
      Node attr = attrs.item(i);
      String attrNamespace = attr.getNamespaceURI();
      if ((attrNamespace != null) && (attrNamespace.length() == 0))
        attrNamespace = null;

      // getLocalName falls back to the node name, so an attribute made without namespace support
      // matches on its full name.
      if (localName.equals(getLocalName(attr)) &&
          ((namespace == null) ? (attrNamespace == null) : namespace.equals(attrNamespace)))
        return (Attr)attr;
    }

    return null;
  }

  /**
   * @return the element's attribute with the name, or null
   */
  public static Attr getAttribute(Element element, QualifiedName attrQName)
  {
    return getAttributeNode(element, attrQName.getNamespace(), attrQName.getName());
  }

  /**
   * @return the value of the node's attribute, or null if it has none
   */
  public static String getAttributeNS(Node node, String namespace, String localName)
  {
    if (!isElement(node))
      return null;

    Attr attr = getAttributeNode((Element)node, namespace, localName);
    return (attr != null) ? attr.getValue() : null;
  }

  /**
   * @return the number of attributes of the element
   */
  public static int getAttributeCount(Element element)
  {
    NamedNodeMap attrs = element.getAttributes();
    return (attrs != null) ? attrs.getLength() : 0;
  }

  /**
   * @return the attributes of the node, or null if the node can't have any
   */
  public static Iterable<Attr> getAttributesIterable(Node node)
  {
    final NamedNodeMap attrs = node.getAttributes();
    if (attrs == null)
      return null;

    return new Iterable<Attr>()
    {
      public Iterator<Attr> iterator()
      {
        return new Iterator<Attr>()
        {
          public boolean hasNext()
          {
            return _index < attrs.getLength();
          }

          public Attr next()
          {
            if (!hasNext())
              throw new NoSuchElementException();

            return (Attr)attrs.item(_index++);
          }

          private int _index;
        };
      }
    };
  }

  /**
   * Sets an attribute.  An existing attribute keeps its node and prefix and
   * gets the value; a new one in a namespace takes the prefix bound to the
   * namespace where the element is, if there is one.
   */
  public static void setAttribute(Element element, String namespace, String localName,
                                  String value)
  {
    String prefix = null;
    if ((namespace != null) && (namespace.length() != 0))
      prefix = lookupPrefix(namespace, element);

    setAttribute(element, namespace, localName, value, prefix);
  }

  /**
   * Sets an attribute.  An existing attribute keeps its node and prefix and
   * gets the value; a new one is made with the prefix, if not null.
   */
  public static void setAttribute(Element element, String namespace, String localName,
                                  String value, String prefix)
  {
    Attr attr = getAttributeNode(element, namespace, localName);
    if (attr != null)
    {
      // An existing attribute keeps its own prefix even when another one is passed.
      attr.setValue(value);
      return;
    }

    if ((namespace != null) && (namespace.length() == 0))
      namespace = null;

    // The prefix is used only with a namespace. setAttributeNS rejects a prefixed name with a null
    // namespace.
    String qName = ((prefix != null) && (prefix.length() != 0) && (namespace != null)) ?
                   prefix + ":" + localName : localName;
    element.setAttributeNS(namespace, qName, value);
  }

  /**
   * Removes the element's attribute with the name, if it has one.
   */
  public static void removeAttribute(Element element, QualifiedName attrQName)
  {
    Attr attr = getAttribute(element, attrQName);
    if (attr != null)
      element.removeAttributeNode(attr);
  }

  /**
   * Adds a copy of the attribute, which may belong to another document, to
   * the element, replacing its attribute of the same name.
   */
  public static void addAttr(Element element, Attr attrClone)
  {
    // Import first, so the node belongs to the element's document. setAttributeNodeNS replaces an
    // attribute with the same namespace and local name.
    Attr attr = (Attr)element.getOwnerDocument().importNode(attrClone, true);
    element.setAttributeNodeNS(attr);
  }

  /**
   * Removes the element's attribute with the namespace and local name of
   * the given one, which may belong to another document.
   */
  public static void removeAttr(Element element, Attr attrClone)
  {
    Attr attr = getAttributeNode(element, attrClone.getNamespaceURI(),
                                 getLocalName(attrClone));
    if (attr != null)
      element.removeAttributeNode(attr);
  }

  // ---------------------------------------------------------------------
  // Children, text and creation
  // ---------------------------------------------------------------------

  /**
   * Inserts the child so that it gets the index among the parent's
   * children, or at the end if the index is past the last child.
   */
  public static void insertChildAtIndex(Node child, Node parent, int index)
  {
    // item gives null at or past the end, and insertBefore with a null reference appends.
    parent.insertBefore(child, parent.getChildNodes().item(index));
  }

  /**
   * Inserts a copy of the node, which may belong to another document, at
   * the place of the ref in the document.
   */
  public static void addChild(Document document, NodeRef ref, Node nodeClone)
  {
    ref.putCorrespondingNode(document, document.importNode(nodeClone, true));
  }

  /**
   * Removes the node at the place of the ref from the document.
   * @throws IllegalStateException if the document has no node there
   */
  public static void removeChild(Document document, NodeRef ref)
  {
    Node node = ref.getCorrespondingNode(document);
    // An attribute has no parent node in the DOM, so a ref to an attribute, like one to the
    // document, ends up here.
    if ((node == null) || (node.getParentNode() == null))
      throw new IllegalStateException("No node to remove at " + ref + " in " + document);

    node.getParentNode().removeChild(node);
  }

  /**
   * Inserts the node at the position: as the last child for an inside
   * position (splitting a text node at a text offset), before or after the
   * target node otherwise.
   */
  public static void insertNodeAtPosition(DomPosition position, Node node)
  {
    Node target = position.getTargetNode();
    if (position.isInside())
    {
      if (!position.hasTextOffset() || position.hasAttributeQName() ||
          !(target instanceof Text))
      {
        target.appendChild(node);
        return;
      }

      Text text = (Text)target;
      int offset = position.getTextOffset();
      if (offset == 0)
      {
        // At offset 0 the node goes before the text, so no empty text node is left behind.
        text.getParentNode().insertBefore(node, text);
        return;
      }

      // Split only inside the text: at or past its length nothing is split and the node goes after
      // the whole text. For "abcdef" at offset 2, splitText leaves "ab" in the target and puts
      // "cdef" right after it, so the node lands between the halves.
      if (offset < text.getLength())
        text.splitText(offset);
    }
    else if (position.isBefore())
    {
      target.getParentNode().insertBefore(node, target);
      return;
    }

    // After a split the target's next sibling is the second half, so this one line serves both the
    // after case and the split inside case.
    target.getParentNode().insertBefore(node, target.getNextSibling());
  }

  /**
   * @return the first child element of the node with the namespace and
   *         local name, or null
   */
  public static Node getNamedChild(Node parent, String namespace, String localName)
  {
    QualifiedName qName = QualifiedName.getQualifiedName(namespace, localName);
    for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
    {
      if (isElement(child) && _hasName((Element)child, qName))
        return child;
    }

    return null;
  }

  /**
   * @return the child elements with the name, in order
   */
  public static List<Element> getNamedChildElements(Element parent, QualifiedName qName)
  {
    return getNamedChildElements(parent, Collections.singletonList(qName));
  }

  /**
   * Returns the child elements with any of the names, in order.  A name
   * that tells elements apart by the value of a fixed attribute matches
   * only elements with that value.
   */
  public static List<Element> getNamedChildElements(Element parent,
                                                    List<QualifiedName> qNames)
  {
    List<Element> children = new ArrayList<Element>();
    for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
    {
      if (!isElement(child))
        continue;

      for (QualifiedName qName : qNames)
      {
        if (_hasName((Element)child, qName))
        {
          children.add((Element)child);
          break;
        }
      }
    }

    return children;
  }

  /**
   * Returns the text directly in an element: the data of its text and CDATA
   * children, joined; for another node, its value.
   * @return the text, or null if an element has no text child
   */
  public static String getTextNodeValue(Node node)
  {
    if (!isElement(node))
      return node.getNodeValue();

    StringBuilder buf = null;
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
    {
      if (_isTextOrCData(child))
      {
        if (buf == null)
          buf = new StringBuilder();
        buf.append(child.getNodeValue());
      }
    }

    // Null means no text child at all, and "" means empty text children, so callers can tell them
    // apart.
    return (buf == null) ? null : buf.toString();
  }

  /**
   * Sets the text directly in an element: the first text or CDATA child
   * gets the value and the other ones are removed, or a text child is added
   * if there is none; a null value removes them all.  Another node gets the
   * value as its node value.
   */
  public static void setTextNodeValue(Node node, String value)
  {
    if (!isElement(node))
    {
      node.setNodeValue(value);
      return;
    }

    // A null value keeps no child, so every text child goes. Otherwise the first text or CDATA
    // child keeps its place and kind.
    Node kept = (value == null) ? null : _firstTextChild(node);
    _removeTextChildren(node, kept);
    if (kept != null)
      kept.setNodeValue(value);
    else if (value != null)
      node.appendChild(node.getOwnerDocument().createTextNode(value));
  }

  /**
   * Returns the text in an element and its descendants: the data of all
   * text and CDATA nodes in it, joined; for another node, its value.
   * @return the text, or null if an element has no text in it
   */
  public static String getTextContent(Node node)
  {
    if (!isElement(node))
      return node.getNodeValue();

    StringBuilder buf = null;
    for (Node walk : DocumentTreeTraversal.INSTANCE.allNodes(node))
    {
      if (_isTextOrCData(walk))
      {
        if (buf == null)
          buf = new StringBuilder();
        buf.append(walk.getNodeValue());
      }
    }

    return (buf == null) ? null : buf.toString();
  }

  /**
   * Sets the text of an element as one text or CDATA child, as preferred;
   * an existing text child of that kind is kept and given the value, the
   * other text children are removed.  Another node gets the value as its
   * node value.
   */
  public static void setTextContent(Node node, String value, boolean preferCDATA)
  {
    if (!isElement(node))
    {
      node.setNodeValue(value);
      return;
    }

    short kind = preferCDATA ? Node.CDATA_SECTION_NODE : Node.TEXT_NODE;
    Node kept = _firstTextChild(node);
    // A first text child of the other kind is not reused; the new child is appended after all
    // other children, not where the old text was.
    if ((kept != null) && (kept.getNodeType() != kind))
      kept = null;

    _removeTextChildren(node, kept);
    if (kept != null)
    {
      kept.setNodeValue(value);
    }
    else
    {
      Document doc = node.getOwnerDocument();
      node.appendChild(preferCDATA ? doc.createCDATASection(value) :
                                     doc.createTextNode(value));
    }
  }

  /**
   * Removes the text and CDATA children of an element; another node gets
   * the empty string as its value.
   */
  public static void removeTextContent(Node node)
  {
    if (isElement(node))
      _removeTextChildren(node, null);
    else
      node.setNodeValue("");
  }

  /**
   * @return a new element with the namespace and local name, and the fixed
   *         attribute of the name if it has one
   */
  public static Element createElementNode(Document document, QualifiedName qName)
  {
    // The element is made with the local name only, so it has no prefix.
    Element element = document.createElementNS(qName.getNamespace(), qName.getName());
    if (qName.getAttributeName() != null)
      element.setAttributeNS(qName.getAttributeNamespace(), qName.getAttributeName(),
                             qName.getAttributeValue());

    return element;
  }

  /**
   * Makes a new node for the key: an element or attribute of its name, or
   * an empty text, CDATA section or comment for those node type keys.
   * @return the node, or null for other keys
   */
  public static Node createNodeFromKey(Document document, XmlKey key)
  {
    switch (key.getNodeType())
    {
      case Node.ELEMENT_NODE:
        return createElementNode(document, key.getElementQName());

      case Node.ATTRIBUTE_NODE:
        QualifiedName attrQName = key.getAttributeQName();
        return document.createAttributeNS(attrQName.getNamespace(), attrQName.getName());

      case Node.TEXT_NODE:
        return document.createTextNode("");

      case Node.CDATA_SECTION_NODE:
        return document.createCDATASection("");

      case Node.COMMENT_NODE:
        return document.createComment("");

      default:
        return null;
    }
  }

  /**
   * Makes the target node like the source node, which holds the up-to-date
   * state: an element gets the source's attributes and copies of its
   * children, another node the source's value.
   * @param sourceNode the node to copy from
   * @param targetNode the node to change
   */
  public static void syncNode(Node sourceNode, Node targetNode)
  {
    // If only one node is an element, this copies a null node value to or from it.
    if (!isElement(sourceNode) || !isElement(targetNode))
    {
      targetNode.setNodeValue(sourceNode.getNodeValue());
      return;
    }

    Element source = (Element)sourceNode;
    Element target = (Element)targetNode;
    Document targetDoc = target.getOwnerDocument();

    List<Attr> staleAttrs = new ArrayList<Attr>();
    // Collect first and remove afterwards, because the attribute iterator reads the live map by
    // index and a removal during the walk would shift the next attribute into the slot already
    // read, skipping it.
    for (Attr attr : getAttributesIterable(target))
    {
      if (getAttributeNode(source, attr.getNamespaceURI(), getLocalName(attr)) == null)
        staleAttrs.add(attr);
    }

    for (Attr attr : staleAttrs)
      target.removeAttributeNode(attr);

    // The source prefix is used only for attributes the target lacks; attributes it already has
    // keep their prefixes.
    for (Attr attr : getAttributesIterable(source))
      setAttribute(target, attr.getNamespaceURI(), getLocalName(attr), attr.getValue(),
                   attr.getPrefix());

    while (target.getFirstChild() != null)
      target.removeChild(target.getFirstChild());

    for (Node child = source.getFirstChild(); child != null; child = child.getNextSibling())
      target.appendChild(targetDoc.importNode(child, true));
  }

  /**
   * Returns the nodes, those of another document replaced by deep copies
   * imported into the document.
   */
  public static List<Node> getNodesForOwnerDoc(Document document, Collection nodes)
  {
    List<Node> result = new ArrayList<Node>(nodes.size());
    for (Object o : nodes)
    {
      Node node = (Node)o;
      // Nodes already in the document are returned as they are, not copied.
      result.add((getOwnerDocument(node) == document) ? node :
                 document.importNode(node, true));
    }

    return result;
  }

  /**
   * @return the nodes of the list in a new list
   */
  public static List<Node> nodeListToList(NodeList nodeList)
  {
    int length = nodeList.getLength();
    List<Node> list = new ArrayList<Node>(length);
    for (int i = 0; i < length; i++)
      list.add(nodeList.item(i));

    return list;
  }

  /**
   * @return a new list holding the node
   */
  public static List<Node> nodeToList(Node node)
  {
    List<Node> list = new ArrayList<Node>(1);
    list.add(node);
    return list;
  }

  /**
   * Returns the namespaces used or declared in the subtree of the node,
   * each with the prefixes it has there (an empty set for a namespace only
   * used without a prefix, as the default namespace).  The map and its sets
   * may be changed by the caller.
   */
  public static Map<String, Set<String>> getNamespacesMapInSubtree(Node node)
  {
    Map<String, Set<String>> map = new HashMap<String, Set<String>>();
    for (Node walk : DocumentTreeTraversal.INSTANCE.allNodes(node))
    {
      if (!isElement(walk))
        continue;

      _addNamespace(map, walk.getNamespaceURI(), walk.getPrefix());
      for (Attr attr : getAttributesIterable(walk))
      {
        String attrNamespace = attr.getNamespaceURI();
        if (_XMLNS_NAMESPACE.equals(attrNamespace))
        {
          // a declaration: xmlns="ns" or xmlns:p="ns"
          String prefix = "xmlns".equals(attr.getPrefix()) ? attr.getLocalName() : null;
          _addNamespace(map, attr.getValue(), prefix);
        }
        else
        {
          _addNamespace(map, attrNamespace, attr.getPrefix());
        }
      }
    }

    return map;
  }

  /**
   * Returns the prefix bound to the namespace where the node is: the
   * node's own prefix if it is in the namespace, else the prefix of the
   * nearest xmlns declaration of the namespace on it or its ancestors.
   * @return the prefix, or null if there is none (a default namespace has
   *         no prefix)
   */
  public static String lookupPrefix(String namespace, Node node)
  {
    if (namespace == null)
      return null;

    // Walking up through the owner element lets an attribute find prefixes declared on its
    // element.
    for (Node walk = node; walk != null; walk = _getParent(walk))
    {
      if (!isElement(walk))
        continue;

      String prefix = walk.getPrefix();
      // An unprefixed element in the namespace does not end the search; the walk goes on for a
      // declaration with a prefix.
      if ((prefix != null) && namespace.equals(walk.getNamespaceURI()))
        return prefix;

      for (Attr attr : getAttributesIterable(walk))
      {
        if (_XMLNS_NAMESPACE.equals(attr.getNamespaceURI()) &&
            "xmlns".equals(attr.getPrefix()) && namespace.equals(attr.getValue()))
          return attr.getLocalName();
      }
    }

    return null;
  }

  // ---------------------------------------------------------------------
  // Hierarchy
  // ---------------------------------------------------------------------

  /**
   * @return true if the node is in a document's tree (an attribute, if its
   *         owner element is), or is a document
   */
  public static boolean isInDocumentHierarchy(Node node)
  {
    Node top = node;
    for (Node walk = node; walk != null; walk = _getParent(walk))
      top = walk;

    return isDocument(top);
  }

  /**
   * @return true if going up the traversal from the node reaches a document
   */
  public static boolean isInDocumentHierarchy(TreeTraversal traversal, Node node)
  {
    Node top = node;
    for (Node walk = node; walk != null; walk = traversal.getParentNode(walk))
      top = walk;

    return isDocument(top);
  }

  /**
   * @return true if the node is a descendant of the ancestor, not the
   *         ancestor itself
   */
  public static boolean isDescendant(Node node, Node ancestor)
  {
    if ((node == null) || (ancestor == null))
      return false;

    for (Node walk = _getParent(node); walk != null; walk = _getParent(walk))
    {
      if (walk == ancestor)
        return true;
    }

    return false;
  }

  /**
   * @return true if the node is a descendant of the ancestor in the
   *         traversal, not the ancestor itself
   */
  public static boolean isDescendant(TreeTraversal traversal, Node node, Node ancestor)
  {
    if ((node == null) || (ancestor == null))
      return false;

    for (Node walk = traversal.getParentNode(node); walk != null;
         walk = traversal.getParentNode(walk))
    {
      if (walk == ancestor)
        return true;
    }

    return false;
  }

  /**
   * @return true if the node is the ancestor or a descendant of it
   */
  public static boolean isNodeOrDescendant(Node node, Node ancestor)
  {
    return (node == ancestor) || isDescendant(node, ancestor);
  }

  /**
   * @return true if the node is the ancestor or a descendant of it in the
   *         traversal
   */
  public static boolean isNodeOrDescendant(TreeTraversal traversal, Node node, Node ancestor)
  {
    return (node == ancestor) || isDescendant(traversal, node, ancestor);
  }

  /**
   * Returns the deepest node that is one of, or an ancestor of, both nodes.
   * @return the common ancestor; the other node if one is null; null if the
   *         nodes are in different trees
   */
  public static Node lowestCommonAncestor(Node a, Node b)
  {
    if (a == null)
      return b;

    if (b == null)
      return a;

    // Use an identity set, so distinct nodes are never merged by equals.
    Set<Node> ancestorsOfA = Collections.newSetFromMap(new IdentityHashMap<Node, Boolean>());
    for (Node walk = a; walk != null; walk = _getParent(walk))
      ancestorsOfA.add(walk);

    // The first ancestor of b that is also above a is the deepest shared one; if a is above b,
    // that is a itself.
    for (Node walk = b; walk != null; walk = _getParent(walk))
    {
      if (ancestorsOfA.contains(walk))
        return walk;
    }

    return null;
  }

  /**
   * @return the index of the node among its parent's children, or -1 if it
   *         has no parent
   */
  public static int getChildIndex(Node node)
  {
    return getChildIndex(DocumentTreeTraversal.INSTANCE, node);
  }

  /**
   * @return the index of the node among its parent's children in the
   *         traversal, or -1 if it has no parent
   */
  public static int getChildIndex(TreeTraversal traversal, Node node)
  {
    // A document or a detached root has no parent and gets -1, not 0.
    if (traversal.getParentNode(node) == null)
      return -1;

    int index = 0;
    // Counting previous siblings takes time linear in the node's position.
    for (Node prev = traversal.getPreviousSibling(node); prev != null;
         prev = traversal.getPreviousSibling(prev))
      index++;

    return index;
  }

  /**
   * @return the child at the index in the traversal, or null
   */
  public static Node getChildAtIndex(TreeTraversal traversal, Node parent, int index)
  {
    return traversal.getChild(parent, index);
  }

  /**
   * @return the last node of the subtree in pre-order: the node's last
   *         child's last child and so on, or the node itself
   */
  public static Node getLastDescendant(TreeTraversal traversal, Node node)
  {
    Node last = node;
    for (Node child = traversal.getLastChild(last); child != null;
         child = traversal.getLastChild(last))
      last = child;

    return last;
  }

  /**
   * @return the node and all its descendants in the traversal, in
   *         pre-order
   */
  public static Set<Node> getNodesInSubtree(TreeTraversal traversal, Node node)
  {
    Set<Node> nodes = new LinkedHashSet<Node>();
    for (Node walk : traversal.allNodes(node))
      nodes.add(walk);

    return nodes;
  }

  /**
   * @return the number of nodes from the node up to the document, the node
   *         counted and the document not (1 for the document element, 0
   *         for the document), or -1 if the node is in no document's tree
   */
  public static int getNodeDepth(Node node)
  {
    int depth = 0;
    for (Node walk = node; walk != null; walk = _getParent(walk))
    {
      if (isDocument(walk))
        return depth;

      depth++;
    }

    return -1;
  }

  /**
   * Returns the nodes from the top of the node's tree (below the document,
   * if it is in one) down to the node.  The list is empty for a document.
   * @param reuse a list to clear and fill, or null for a new list
   */
  public static List getNodePath(Node node, List reuse)
  {
    return _getNodePath(null, node, reuse);
  }

  /**
   * Returns the nodes from the top of the node's tree in the traversal
   * (below the document, if it is in one) down to the node.  The list is
   * empty for a document.
   * @param reuse a list to clear and fill, or null for a new list
   */
  public static List getNodePath(TreeTraversal traversal, Node node, List reuse)
  {
    return _getNodePath(traversal, node, reuse);
  }

  /**
   * @return the child indexes from the top of the node's tree down to the
   *         node; empty for the top itself
   */
  public static int[] getPathToNode(Node node)
  {
    return getPathToNode(DocumentTreeTraversal.INSTANCE, node);
  }

  /**
   * @return the child indexes in the traversal from the top of the node's
   *         tree down to the node; empty for the top itself
   */
  public static int[] getPathToNode(TreeTraversal traversal, Node node)
  {
    // Count the depth first to size the array, then fill it from the deepest index up. A node that
    // is the fourth child of the document element, with a comment before that element, gives
    // [1,3].
    int depth = 0;
    for (Node walk = traversal.getParentNode(node); walk != null;
         walk = traversal.getParentNode(walk))
      depth++;

    int[] path = new int[depth];
    Node walk = node;
    for (int i = depth - 1; i >= 0; i--)
    {
      path[i] = getChildIndex(traversal, walk);
      walk = traversal.getParentNode(walk);
    }

    return path;
  }

  /**
   * @return the node found by following the child indexes down from the
   *         document, or null if there is no such node
   */
  public static Node getNodeFromPath(Document document, int[] path)
  {
    return getNodeFromPath(DocumentTreeTraversal.INSTANCE, document, path);
  }

  /**
   * @return the node found by following the child indexes down from the
   *         document in the traversal, or null if there is no such node
   */
  public static Node getNodeFromPath(TreeTraversal traversal, Document document, int[] path)
  {
    Node node = document;
    // Stop as soon as an index has no child, so a stale path gives null; an empty path gives the
    // document itself.
    for (int i = 0; (node != null) && (i < path.length); i++)
      node = traversal.getChild(node, path[i]);

    return node;
  }

  // ---------------------------------------------------------------------
  // Order
  // ---------------------------------------------------------------------

  /**
   * @return whichever node comes first in pre-order; the other node if one
   *         is null
   */
  public static Node earlierPreorderNode(TreeTraversal traversal, Node a, Node b)
  {
    if ((a == null) || (b == null))
      return (a == null) ? b : a;

    // On a tie, the same node, a is returned.
    return (_comparePreorder(traversal, a, b) <= 0) ? a : b;
  }

  /**
   * @return whichever node comes last in pre-order; the other node if one
   *         is null
   */
  public static Node laterPreorderNode(TreeTraversal traversal, Node a, Node b)
  {
    if ((a == null) || (b == null))
      return (a == null) ? b : a;

    return (_comparePreorder(traversal, a, b) >= 0) ? a : b;
  }

  /**
   * Sorts the nodes by their depth in the traversal, keeping the order of
   * nodes of the same depth.
   * @param shallowestFirst true to put ancestors before descendants
   */
  public static void sortByDepth(final TreeTraversal traversal, List nodes,
                                 final boolean shallowestFirst)
  {
    final Map<Node, Integer> depths = new HashMap<Node, Integer>();
    for (Object node : nodes)
      depths.put((Node)node, getPathToNode(traversal, (Node)node).length);

    Collections.sort(nodes, new Comparator<Object>()
    {
      public int compare(Object a, Object b)
      {
        // Depths are small and never negative, so subtracting cannot overflow. Collections.sort is
        // stable, which keeps nodes of equal depth in their given order.
        int diff = depths.get(a) - depths.get(b);
        return shallowestFirst ? diff : -diff;
      }
    });
  }

  /**
   * Returns the nodes in document order, without repeats and without the
   * nodes that have an ancestor among them.
   */
  public static List<Node> rationalizeCollectionOfNodes(TreeTraversal traversal,
                                                        Collection<Node> nodes)
  {
    Set<Node> all = new HashSet<Node>(nodes);
    List<Node> result = new ArrayList<Node>();
    // The LinkedHashSet drops repeats and keeps the first one seen; all holds every given node, so
    // a node is dropped when any traversal ancestor was given, even a repeated one.
    for (Node node : new LinkedHashSet<Node>(nodes))
    {
      boolean covered = false;
      for (Node walk = traversal.getParentNode(node); walk != null;
           walk = traversal.getParentNode(walk))
      {
        if (all.contains(walk))
        {
          covered = true;
          break;
        }
      }

      if (!covered)
        result.add(node);
    }

    // The input can come in any order, so sort once the covered nodes are gone.
    _sortPreorder(traversal, result);
    return result;
  }

  /**
   * Returns copies of what the range holds: for a range within one text
   * node or attribute value, a text node with the text in it; else copies
   * of the outermost nodes in the range, a text node where the range starts
   * or ends being cut to the part in the range.
   */
  public static List<Node> cloneRangeToList(TreeTraversal traversal, DomRange range)
  {
    DomPosition start = range.getStart();
    DomPosition end = range.getEnd();
    List<Node> clones = new ArrayList<Node>();

    if (range.isInsideAttributeValue())
    {
      // The offsets are clamped, so an offset past the value's end cannot throw.
      Attr attr = getAttribute((Element)start.getTargetNode(), start.getAttributeQName());
      if (attr != null)
        clones.add(attr.getOwnerDocument().createTextNode(
          _substring(attr.getValue(), start.getTextOffset(), end.getTextOffset())));
      return clones;
    }

    Node startText = _textTarget(start);
    Node endText = _textTarget(end);
    // A cut inside one character data node is copied shallowly, so the copy keeps the node's kind
    // (text, CDATA or comment) and holds only the part between the offsets.
    if ((startText != null) && (startText == endText))
    {
      Node clone = startText.cloneNode(false);
      clone.setNodeValue(_substring(startText.getNodeValue(), start.getTextOffset(),
                                    end.getTextOffset()));
      clones.add(clone);
      return clones;
    }

    for (Node node : rationalizeCollectionOfNodes(traversal, range.getNodesInRange(traversal)))
    {
      Node clone = node.cloneNode(true);
      // Only a text node listed itself is cut. A text node inside a listed ancestor comes along
      // whole in the ancestor's deep copy. An offset past the end gives an empty start part.
      if (node == startText)
        clone.setNodeValue(node.getNodeValue().substring(
          Math.min(start.getTextOffset(), node.getNodeValue().length())));
      else if (node == endText)
        clone.setNodeValue(_substring(node.getNodeValue(), 0, end.getTextOffset()));

      clones.add(clone);
    }

    return clones;
  }

  /**
   * Tells whether the collection holds the position or another one at the
   * same place in the traversal (such as the position after the node before
   * it).
   */
  public static boolean containsPositionOrEquivalent(TreeTraversal traversal,
                                                     Collection<DomPosition> positions,
                                                     DomPosition position)
  {
    // Try the equals match first, then fall back to comparing places in the traversal.
    if (positions.contains(position))
      return true;

    for (DomPosition pos : positions)
    {
      if (pos.compare(traversal, position) == 0)
        return true;
    }

    return false;
  }

  // ---------------------------------------------------------------------
  // Walkers and debugging
  // ---------------------------------------------------------------------

  /**
   * Returns a TreeWalker over the subtree of the root in the traversal,
   * showing the node types of the mask that the filter accepts.
   * @param filter the filter, or null to accept every shown node
   * @param traversal the traversal, or null for the plain DOM
   */
  public static TreeWalker createTreeWalker(final Node root, final int whatToShow,
                                            final NodeFilter filter,
                                            TreeTraversal traversal)
  {
    final TreeTraversal walkerTraversal =
      (traversal != null) ? traversal : DocumentTreeTraversal.INSTANCE;

    return new TreeTraversalTreeWalker()
    {
      protected TreeTraversal getTreeTraversal()
      {
        return walkerTraversal;
      }

      public Node getRoot()
      {
        return root;
      }

      public int getWhatToShow()
      {
        return whatToShow;
      }

      public NodeFilter getFilter()
      {
        return filter;
      }
    };
  }

  /**
   * @return a one-line description of the mutation event
   */
  public static String getEventDebugMsg(MutationEvent event)
  {
    StringBuilder buf = new StringBuilder(event.getType());
    buf.append(" target=").append(event.getTarget());
    if (event.getRelatedNode() != null)
      buf.append(" related=").append(event.getRelatedNode());
    if (event.getAttrName() != null)
      buf.append(" attr=").append(event.getAttrName())
         .append(" change=").append(event.getAttrChange());
    if (event.getPrevValue() != null)
      buf.append(" prev=\"").append(event.getPrevValue()).append('"');
    if (event.getNewValue() != null)
      buf.append(" new=\"").append(event.getNewValue()).append('"');

    return buf.toString();
  }

  // ---------------------------------------------------------------------
  // private
  // ---------------------------------------------------------------------

  private static Node _getParent(Node node)
  {
    // The DOM gives an attribute no parent node, so its owner element stands in as the parent.
    return isAttribute(node) ? ((Attr)node).getOwnerElement() : node.getParentNode();
  }

  private static List _getNodePath(TreeTraversal traversal, Node node, List reuse)
  {
    List path = (reuse != null) ? reuse : new ArrayList();
    path.clear();
    // Stop below the document, so it is never in the path. The reuse list is cleared first and
    // loses what it held.
    for (Node walk = node; (walk != null) && !isDocument(walk);
         walk = (traversal != null) ? traversal.getParentNode(walk) : _getParent(walk))
      path.add(0, walk);

    return path;
  }

  private static int _comparePreorder(TreeTraversal traversal, Node a, Node b)
  {
    int[] pathA = getPathToNode(traversal, a);
    int[] pathB = getPathToNode(traversal, b);
    int length = Math.min(pathA.length, pathB.length);
    for (int i = 0; i < length; i++)
    {
      if (pathA[i] != pathB[i])
        return (pathA[i] < pathB[i]) ? -1 : 1;
    }

    // an ancestor comes before its descendants
    return pathA.length - pathB.length;
  }

  private static void _sortPreorder(final TreeTraversal traversal, List<Node> nodes)
  {
    Collections.sort(nodes, new Comparator<Node>()
    {
      public int compare(Node a, Node b)
      {
        return _comparePreorder(traversal, a, b);
      }
    });
  }

  private static boolean _hasName(Element element, QualifiedName qName)
  {
    String namespace = element.getNamespaceURI();
    if ((namespace != null) && (namespace.length() == 0))
      namespace = null;

    // A name with a null namespace matches only elements in no namespace; an empty namespace on
    // the element counts as none.
    if (!qName.getName().equals(getLocalName(element)) ||
        ((qName.getNamespace() == null) ? (namespace != null) :
                                          !qName.getNamespace().equals(namespace)))
      return false;

    if (qName.getAttributeName() == null)
      return true;

    Attr fixed = getAttributeNode(element, qName.getAttributeNamespace(),
                                  qName.getAttributeName());
    // The fixed attribute must be present and hold exactly the value; a missing one never matches.
    return (fixed != null) && fixed.getValue().equals(qName.getAttributeValue());
  }

  private static boolean _isTextOrCData(Node node)
  {
    short type = node.getNodeType();
    return (type == Node.TEXT_NODE) || (type == Node.CDATA_SECTION_NODE);
  }

  private static Node _firstTextChild(Node element)
  {
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
    {
      if (_isTextOrCData(child))
        return child;
    }

    return null;
  }

  private static void _removeTextChildren(Node element, Node kept)
  {
    Node child = element.getFirstChild();
    while (child != null)
    {
      // Take the next sibling before removing, since a removed child no longer links to the rest
      // of the list.
      Node next = child.getNextSibling();
      if ((child != kept) && _isTextOrCData(child))
        element.removeChild(child);
      child = next;
    }
  }

  private static void _addNamespace(Map<String, Set<String>> map, String namespace,
                                    String prefix)
  {
    // Empty namespaces and the xmlns namespace itself are left out, so declarations are counted
    // only through their values.
    if ((namespace == null) || (namespace.length() == 0) ||
        _XMLNS_NAMESPACE.equals(namespace))
      return;

    Set<String> prefixes = map.get(namespace);
    if (prefixes == null)
    {
      prefixes = new HashSet<String>();
      map.put(namespace, prefixes);
    }

    // A null prefix still leaves an entry with an empty set, marking a namespace used only as the
    // default.
    if (prefix != null)
      prefixes.add(prefix);
  }

  /**
   * @return the character data an inside text position is in, or null
   */
  private static Node _textTarget(DomPosition pos)
  {
    Node target = pos.getTargetNode();
    if (pos.isInside() && pos.hasTextOffset() && !pos.hasAttributeQName() &&
        (target instanceof CharacterData))
      return target;

    return null;
  }

  private static String _substring(String s, int start, int end)
  {
    int length = s.length();
    // Clamp both ends into the string, with end no less than start. For "abc", start 5 and end 1
    // become 3 and 3, giving "" rather than an exception.
    start = Math.max(0, Math.min(start, length));
    end = Math.max(start, Math.min(end, length));
    return s.substring(start, end);
  }

  private DomUtils()
  {
  }

  /**
   * In a namespace-aware DOM, xmlns declaration attributes are in this namespace.
   */
  private static final String _XMLNS_NAMESPACE = "http://www.w3.org/2000/xmlns/";

  private static Document _sScratchDocument;
}
