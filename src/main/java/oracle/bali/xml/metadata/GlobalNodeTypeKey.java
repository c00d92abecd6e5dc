package oracle.bali.xml.metadata;

import java.util.Collections;
import java.util.List;

import oracle.bali.xml.grammar.QualifiedName;

import org.w3c.dom.Node;

/**
 * The keys of the node kinds that have no name of their own: the document,
 * text, CDATA sections, comments and processing instructions.  There is one
 * instance per node type, so these keys may be compared with <code>==</code>.
 */
public final class GlobalNodeTypeKey
  extends XmlKey
{
  /** The key of the document node. */
  public static final GlobalNodeTypeKey DOCUMENT_KEY =
    new GlobalNodeTypeKey(Node.DOCUMENT_NODE);

  /** The key of text nodes. */
  public static final GlobalNodeTypeKey TEXT_KEY =
    new GlobalNodeTypeKey(Node.TEXT_NODE);

  /** The key of CDATA sections. */
  public static final GlobalNodeTypeKey CDATA_SECTION_KEY =
    new GlobalNodeTypeKey(Node.CDATA_SECTION_NODE);

  /** The key of comments. */
  public static final GlobalNodeTypeKey COMMENT_KEY =
    new GlobalNodeTypeKey(Node.COMMENT_NODE);

  /** The key of processing instructions. */
  public static final GlobalNodeTypeKey PROCESSING_INSTRUCTION_KEY =
    new GlobalNodeTypeKey(Node.PROCESSING_INSTRUCTION_NODE);

  @Override
  public List<QualifiedName> getElementQNamePath()
  {
    // These keys carry no element path; only the node type tells them apart.
    return Collections.emptyList();
  }

  @Override
  public QualifiedName getAttributeQName()
  {
    return null;
  }

  @Override
  public short getNodeType()
  {
    return _nodeType;
  }

  @Override
  public XmlKey intern()
  {
    // Each node type has a single instance, so the key is already canonical.
    return this;
  }

  /**
   * Returns the key for a DOM node type, or null if that type has none.
   */
  static GlobalNodeTypeKey __getKey(short nodeType)
  {
    // Elements, attributes and other node types, such as entity references or fragments, get null
    // here; DomNodeXmlKey builds the keys of elements and attributes itself.
    switch (nodeType)
    {
      case Node.DOCUMENT_NODE:
        return DOCUMENT_KEY;
      case Node.TEXT_NODE:
        return TEXT_KEY;
      case Node.CDATA_SECTION_NODE:
        return CDATA_SECTION_KEY;
      case Node.COMMENT_NODE:
        return COMMENT_KEY;
      case Node.PROCESSING_INSTRUCTION_NODE:
        return PROCESSING_INSTRUCTION_KEY;
      default:
        return null;
    }
  }

  /**
   * Private, so the five constants stay the only instances and comparing with == holds.
   */
  private GlobalNodeTypeKey(short nodeType)
  {
    _nodeType = nodeType;
  }

  private final short _nodeType;
}
