package oracle.bali.xml.metadata;

import oracle.bali.xml.grammar.resolver.GrammarResolver;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;

/**
 * Makes the XmlKey of a DOM node from the node and its ancestors.
 */
public final class DomNodeXmlKey
{
  /**
   * Returns an immutable key for a node: elements and attributes get keys
   * whose paths follow their ancestors (restarting at globally declared
   * elements); documents, text, CDATA sections, comments and processing
   * instructions get the {@link GlobalNodeTypeKey}s.
   * @return the key, or null for other kinds of nodes
   */
  public static XmlKey createImmutableXmlKey(GrammarResolver resolver, Node node)
  {
    switch (node.getNodeType())
    {
      case Node.ELEMENT_NODE:
        return _getElementKey(resolver, node).intern();
      case Node.ATTRIBUTE_NODE:
        Node owner = ((Attr)node).getOwnerElement();
        // An attribute with no owner element gets a key with an empty element path.
        XmlKey ownerKey = (owner != null)? _getElementKey(resolver, owner): null;
        return DerivedXmlKey.createAttributeKey(resolver, ownerKey,
                                                DerivedXmlKey.__getQualifiedName(node)).intern();
      default:
        return GlobalNodeTypeKey.__getKey(node.getNodeType());
    }
  }

  private static XmlKey _getElementKey(GrammarResolver resolver, Node element)
  {
    // The recursion walks up to the outermost element, so its depth grows with the nesting of the
    // element. A document or fragment parent ends the chain with a null parent key.
    Node parent = element.getParentNode();
    XmlKey parentKey = null;
    if (parent != null && parent.getNodeType() == Node.ELEMENT_NODE)
      parentKey = _getElementKey(resolver, parent);

    XmlKey key = DerivedXmlKey.createElementKey(resolver, parentKey,
                                                DerivedXmlKey.__getQualifiedName(element));
    // fix the path now, while the ancestors are the ones of the node
    key.getElementQNamePath();
    return key;
  }

  private DomNodeXmlKey()
  {
  }
}
