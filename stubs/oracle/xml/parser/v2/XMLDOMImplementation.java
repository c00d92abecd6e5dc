package oracle.xml.parser.v2;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.DOMImplementationImpl;

import org.w3c.dom.DocumentType;

/**
 * A DOMImplementation whose documents are {@link XMLDocument}s: Xerces documents
 * with mutation events and traversal, whose elements, texts and comments are
 * {@link XMLElement}s, {@link XMLText}s and {@link XMLComment}s. Stand-in for
 * outside code: a small working replacement over Xerces, written from the
 * callers in this tree.
 */
public class XMLDOMImplementation
  extends DOMImplementationImpl
{
  /**
   * Creates the implementation.
   */
  public XMLDOMImplementation()
  {
  }

  /**
   * Creates the empty document that createDocument fills in.
   * @param doctype the document type, or null
   */
  @Override
  protected CoreDocumentImpl createDocument(DocumentType doctype)
  {
    return new XMLDocument(doctype, this);
  }
}
