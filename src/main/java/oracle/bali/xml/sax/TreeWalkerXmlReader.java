/*
 * Turns the DOM subtree under a TreeWalker's root into SAX events; parse ignores its input. The
 * walker's current node is the cursor shared by the private methods. _reportChildren steps to a
 * first child, reports each sibling through _reportNode, then climbs back to the parent, so
 * _reportNode runs with the walker on the node it was given. Elements, text and processing
 * instructions go to the ContentHandler. Comments and CDATA boundaries go to the lexical handler,
 * which is set through setProperty. Only the namespaces feature and the lexical-handler property
 * are recognized.
 */
package oracle.bali.xml.sax;

import java.io.IOException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.traversal.TreeWalker;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.AttributesImpl;

/**
 * An XMLReader that reports the DOM subtree below the root of a
 * TreeWalker as SAX events, in the walker's order.  The system id given
 * to <code>parse</code> is ignored.  Comments and CDATA sections go to
 * the lexical handler set as the property
 * <code>http://xml.org/sax/properties/lexical-handler</code>.
 */
public class TreeWalkerXmlReader implements XMLReader
{
  public TreeWalkerXmlReader(TreeWalker walker)
  {
    _walker = walker;
  }

  public void parse(String systemId) throws IOException, SAXException
  {
    // With no content handler, nothing is reported, not even lexical events.
    ContentHandler handler = _contentHandler;
    if (handler == null)
      return;

    handler.startDocument();
    Node root = _walker.getRoot();
    // The cursor is reset to the root, so a walker left elsewhere, or a second parse, still starts
    // from the top.
    _walker.setCurrentNode(root);
    // A Document node has no SAX event of its own, so only its children are reported; an element
    // root yields startDocument, that element's events, then endDocument.
    if (root.getNodeType() == Node.DOCUMENT_NODE)
      _reportChildren(handler);
    else
      _reportNode(handler, root);
    handler.endDocument();
  }

  public void parse(InputSource input) throws IOException, SAXException
  {
    // Only the system id is taken from the source, and parse(String) ignores it, so both overloads
    // report the same tree.
    parse(input.getSystemId());
  }

  public boolean getFeature(String name) throws SAXNotRecognizedException
  {
    // Namespaces always read as on, because elements carry a namespace URI and local name;
    // setFeature accepts this name but ignores the value.
    if (_NAMESPACES_FEATURE.equals(name))
      return true;
    throw new SAXNotRecognizedException(name);
  }

  public void setFeature(String name, boolean value) throws SAXNotRecognizedException
  {
    if (!_NAMESPACES_FEATURE.equals(name))
      throw new SAXNotRecognizedException(name);
  }

  public Object getProperty(String name) throws SAXNotRecognizedException
  {
    if (_LEXICAL_HANDLER_PROPERTY.equals(name))
      return _lexicalHandler;
    throw new SAXNotRecognizedException(name);
  }

  public void setProperty(String name, Object value) throws SAXNotRecognizedException
  {
    if (!_LEXICAL_HANDLER_PROPERTY.equals(name))
      throw new SAXNotRecognizedException(name);
    // A value that is not a LexicalHandler throws ClassCastException; null clears the handler.
    _lexicalHandler = (LexicalHandler)value;
  }

  public void setEntityResolver(EntityResolver resolver)
  {
    _entityResolver = resolver;
  }

  public EntityResolver getEntityResolver()
  {
    return _entityResolver;
  }

  public void setDTDHandler(DTDHandler handler)
  {
    _dtdHandler = handler;
  }

  public DTDHandler getDTDHandler()
  {
    return _dtdHandler;
  }

  public void setContentHandler(ContentHandler handler)
  {
    _contentHandler = handler;
  }

  public ContentHandler getContentHandler()
  {
    return _contentHandler;
  }

  public void setErrorHandler(ErrorHandler handler)
  {
    _errorHandler = handler;
  }

  public ErrorHandler getErrorHandler()
  {
    return _errorHandler;
  }

  /**
   * Reports the walker's current node and its subtree.
   */
  private void _reportNode(ContentHandler handler, Node node) throws SAXException
  {
    switch (node.getNodeType())
    {
      case Node.ELEMENT_NODE:
        Element element = (Element)node;
        AttributesImpl attributes = new AttributesImpl();
        NamedNodeMap attrs = element.getAttributes();
        // Namespace declarations are passed as ordinary attributes, with no prefix-mapping events.
        // Each attribute is typed "CDATA", since the DOM holds no declared type.
        for (int i = 0; i < attrs.getLength(); i++)
        {
          Attr attr = (Attr)attrs.item(i);
          String local = attr.getLocalName();
          attributes.addAttribute(_nonNull(attr.getNamespaceURI()),
                                  (local != null) ? local : attr.getName(),
                                  attr.getName(), "CDATA", attr.getValue());
        }
        String local = element.getLocalName();
        String uri = _nonNull(element.getNamespaceURI());
        // Nodes without namespace support have a null local name, so the tag name stands in.
        if (local == null)
          local = element.getTagName();
        handler.startElement(uri, local, element.getTagName(), attributes);
        // Children come between the start and end events; the walker returns to this element
        // before endElement.
        _reportChildren(handler);
        handler.endElement(uri, local, element.getTagName());
        break;
      case Node.TEXT_NODE:
        // Each text node is delivered in a single characters call.
        _characters(handler, node.getNodeValue());
        break;
      case Node.CDATA_SECTION_NODE:
        // CDATA content is still sent as characters; without a lexical handler it looks like plain
        // text.
        if (_lexicalHandler != null)
          _lexicalHandler.startCDATA();
        _characters(handler, node.getNodeValue());
        if (_lexicalHandler != null)
          _lexicalHandler.endCDATA();
        break;
      case Node.COMMENT_NODE:
        // A ContentHandler has no comment event, so comments are dropped without a lexical
        // handler.
        if (_lexicalHandler != null)
        {
          char[] chars = node.getNodeValue().toCharArray();
          _lexicalHandler.comment(chars, 0, chars.length);
        }
        break;
      case Node.PROCESSING_INSTRUCTION_NODE:
        ProcessingInstruction pi = (ProcessingInstruction)node;
        handler.processingInstruction(pi.getTarget(), pi.getData());
        break;
      case Node.ENTITY_REFERENCE_NODE:
        // Entity references are transparent: their children are reported in place, with no
        // startEntity or endEntity.
        _reportChildren(handler);
        break;
      default:
        break;
    }
  }

  /**
   * Reports the children of the walker's current node, leaving the walker
   * on that node.
   */
  private void _reportChildren(ContentHandler handler) throws SAXException
  {
    // firstChild moves the walker onto the child; on null the walker stays put, so no parentNode
    // is needed.
    Node child = _walker.firstChild();
    if (child == null)
      return;

    do
    {
      _reportNode(handler, child);
      // This works because _reportNode leaves the walker back on the child once its own children
      // are done.
      child = _walker.nextSibling();
    }
    while (child != null);
    // Climbing back is required; otherwise the caller's nextSibling would run from a descendant.
    _walker.parentNode();
  }

  private static void _characters(ContentHandler handler, String text) throws SAXException
  {
    char[] chars = text.toCharArray();
    handler.characters(chars, 0, chars.length);
  }

  private static String _nonNull(String s)
  {
    // SAX uses the empty string for "no namespace", where the DOM returns null.
    return (s == null) ? "" : s;
  }

  private final TreeWalker _walker;
  private ContentHandler _contentHandler;
  private LexicalHandler _lexicalHandler;
  private EntityResolver _entityResolver;
  private DTDHandler _dtdHandler;
  private ErrorHandler _errorHandler;

  private static final String _NAMESPACES_FEATURE = "http://xml.org/sax/features/namespaces";
  private static final String _LEXICAL_HANDLER_PROPERTY =
    "http://xml.org/sax/properties/lexical-handler";
}
