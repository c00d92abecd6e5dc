package oracle.xml.parser.v2;

import org.apache.xerces.dom.DocumentImpl;

import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.w3c.dom.UserDataHandler;

/**
 * A Xerces document (mutation events, traversal) whose factory methods make
 * {@link XMLElement}s, {@link XMLText}s and {@link XMLComment}s, so that nodes
 * created, imported or cloned into it have these types. Stand-in for outside
 * code: a small working replacement over Xerces, written from the callers in
 * this tree.
 */
public class XMLDocument
  extends DocumentImpl
{
  /**
   * Creates a document.
   * @param doctype the document type, or null
   * @param implementation the implementation that creates it
   */
  public XMLDocument(DocumentType doctype, XMLDOMImplementation implementation)
  {
    super(doctype);
    _implementation = implementation;
  }

  /**
   * Returns the implementation that created this document.
   */
  @Override
  public DOMImplementation getImplementation()
  {
    return _implementation;
  }

  /**
   * Creates an element without a namespace (DOM Level 1).
   * @param tagName the element name
   */
  @Override
  public Element createElement(String tagName)
  {
    if (errorChecking && !isXMLName(tagName, "1.1".equals(getXmlVersion())))
      throw new DOMException(DOMException.INVALID_CHARACTER_ERR,
                             "invalid element name: " + tagName);
    return new XMLElement(this, tagName);
  }

  /**
   * Creates an element in a namespace.
   * @param namespaceURI the namespace, or null
   * @param qualifiedName the qualified name
   */
  @Override
  public Element createElementNS(String namespaceURI, String qualifiedName)
  {
    return new XMLElement(this, namespaceURI, qualifiedName);
  }

  /**
   * Creates an element in a namespace with a known local name.
   * @param namespaceURI the namespace, or null
   * @param qualifiedName the qualified name
   * @param localName the local name
   */
  @Override
  public Element createElementNS(String namespaceURI, String qualifiedName,
                                 String localName)
  {
    return new XMLElement(this, namespaceURI, qualifiedName, localName);
  }

  /**
   * Creates a text node.
   * @param data the text
   */
  @Override
  public Text createTextNode(String data)
  {
    return new XMLText(this, data);
  }

  /**
   * Creates a comment.
   * @param data the comment text
   */
  @Override
  public Comment createComment(String data)
  {
    return new XMLComment(this, data);
  }

  /**
   * Clones this document into a new XMLDocument of the same implementation.
   * @param deep true to clone the children too
   */
  @Override
  public Node cloneNode(boolean deep)
  {
    XMLDocument clone = new XMLDocument(null, _implementation);
    callUserDataHandlers(this, clone, UserDataHandler.NODE_CLONED);
    cloneNode(clone, deep);
    return clone;
  }

  private final XMLDOMImplementation _implementation;
}
