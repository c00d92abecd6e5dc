package oracle.xml.parser.v2;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.ElementNSImpl;

/**
 * The element of an {@link XMLDocument}. Stand-in for outside code: a small
 * working replacement over Xerces, written from the callers in this tree.
 */
public class XMLElement
  extends ElementNSImpl
{
  /**
   * Creates an element without a namespace (DOM Level 1: no local name).
   * @param document the owner document
   * @param name the element name
   */
  protected XMLElement(CoreDocumentImpl document, String name)
  {
    super(document, name);
  }

  /**
   * Creates an element in a namespace.
   * @param document the owner document
   * @param namespaceURI the namespace, or null
   * @param qualifiedName the qualified name
   */
  protected XMLElement(CoreDocumentImpl document, String namespaceURI,
                       String qualifiedName)
  {
    super(document, namespaceURI, qualifiedName);
  }

  /**
   * Creates an element in a namespace with a known local name.
   * @param document the owner document
   * @param namespaceURI the namespace, or null
   * @param qualifiedName the qualified name
   * @param localName the local name
   */
  protected XMLElement(CoreDocumentImpl document, String namespaceURI,
                       String qualifiedName, String localName)
  {
    super(document, namespaceURI, qualifiedName, localName);
  }
}
