package oracle.bali.xml.util;

import java.io.StringReader;

import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import org.xml.sax.InputSource;

import static org.junit.Assert.assertEquals;

/**
 * fixPrefixes gives new nodes the prefixes bound where they are inserted,
 * declaring namespaces only where none fits, so that the document written
 * out and read back has the same namespaces.
 */
public class NamespaceUtilsTest
{
  /**
   * The metadata upgrade: an element made with createElementNS and no
   * prefix replaces an old one.
   */
  @Test
  public void testUpgradedElementTakesPrefixInScope() throws Exception
  {
    // the namespace is the default one: nothing to change
    assertEquals("<m xmlns='md'><e><displayName>t</displayName></e></m>",
                 _replaceFirstLeaf("<m xmlns='md'><e><old>t</old></e></m>", "md", true));

    // the namespace has a prefix: it is used, nothing is declared
    assertEquals("<x:m xmlns:x='md'><x:e><x:displayName>t</x:displayName></x:e></x:m>",
                 _replaceFirstLeaf("<x:m xmlns:x='md'><x:e><x:old>t</x:old></x:e></x:m>", "md",
                                   true));

    // the nearest binding counts: x is rebound below the root
    assertEquals("<r xmlns:x='md' xmlns:y='md'><e xmlns:x='other'>" +
                 "<y:displayName>t</y:displayName></e></r>",
                 _replaceFirstLeaf("<r xmlns:x='md' xmlns:y='md'><e xmlns:x='other'><old>t</old>" +
                                   "</e></r>", "md", true));

    // not bound: the lookup's prefix, declared on the document element
    assertEquals("<r xmlns:md='md'><e><md:displayName>t</md:displayName></e></r>",
                 _replaceFirstLeaf("<r><e><old>t</old></e></r>", "md", true));

    // ... or on the new element itself
    assertEquals("<r><e><md:displayName xmlns:md='md'>t</md:displayName></e></r>",
                 _replaceFirstLeaf("<r><e><old>t</old></e></r>", "md", false));

    // the lookup's prefix is taken by another namespace: it is numbered
    assertEquals("<r xmlns:md='other' xmlns:md1='md'><e><md1:displayName>t</md1:displayName>" +
                 "</e></r>",
                 _replaceFirstLeaf("<r xmlns:md='other'><e><old>t</old></e></r>", "md", true));

    // no lookup prefix: the element declares the default namespace
    assertEquals("<r><e><displayName xmlns='other'>t</displayName></e></r>",
                 _replaceFirstLeaf("<r><e><old>t</old></e></r>", "other", true));
  }

  /**
   * A copied subtree keeps its own prefixes where they are free, takes the
   * target's where they are bound, and its attributes and unqualified
   * elements come out in the same namespaces.
   */
  @Test
  public void testCopiedSubtree() throws Exception
  {
    // The attribute b:att and the child b:y use B, plain has no namespace, and z is in no
    // namespace.
    Document source = _parse("<s xmlns:a='A' xmlns:b='B'><a:x b:att='1' plain='2'>" +
                             "<b:y/><z/></a:x></s>");
    // The target binds A as its default namespace and B to q.
    Document target = _parse("<t xmlns='A' xmlns:q='B'><u/></t>");
    Node copy = target.importNode(source.getDocumentElement().getFirstChild(), true);
    Element parent = (Element)target.getDocumentElement().getFirstChild();

    // Prefixes are fixed before the copy is inserted, using the parent it will go into.
    NamespaceUtils.fixPrefixes(parent, copy, _LOOKUP, false);
    parent.appendChild(copy);

    // a: becomes the default A, and b: becomes q. z needs xmlns='' to stay out of A. plain stays
    // unqualified, since the default namespace never applies to attributes.
    assertEquals("<t xmlns='A' xmlns:q='B'><u><x plain='2' q:att='1'><q:y/>" +
                 "<z xmlns=''/></x></u></t>",
                 _write(target));
  }

  @Test
  public void testPrefixesInScope() throws Exception
  {
    // e undeclares the default namespace with xmlns=''.
    Document doc = _parse("<r xmlns='A' xmlns:p='P'><e xmlns='' xmlns:q='Q'><f a='1'/></e></r>");
    Node f = doc.getDocumentElement().getFirstChild().getFirstChild();

    // Scope is taken from an attribute node, so it is reached through the owner element f.
    Map prefixes = NamespaceUtils.getPrefixesInScope(f.getAttributes().item(0));

    // The three prefixes are "" from e, p from r and q from e. The root's default A is shadowed.
    assertEquals(3, prefixes.size());
    assertEquals("", prefixes.get(""));
    assertEquals("P", prefixes.get("p"));
    assertEquals("Q", prefixes.get("q"));
  }

  /**
   * Replaces the first element without element children by a new
   * "displayName" element in the namespace, the way the metadata upgrader
   * does.
   */
  private static String _replaceFirstLeaf(String xml, String namespace, boolean declareOnRoot)
    throws Exception
  {
    Document doc = _parse(xml);
    Element old = doc.getDocumentElement();

    // The loop descends first children while they are elements, stopping at one whose first child
    // is text or absent.
    while (old.getFirstChild() instanceof Element)
    {
      old = (Element)old.getFirstChild();
    }

    Element replacement = doc.createElementNS(namespace, "displayName");
    replacement.appendChild(doc.createTextNode(old.getTextContent()));

    // Prefixes are fixed against the old element's parent before the replacement takes its place.
    NamespaceUtils.fixPrefixes(old.getParentNode(), replacement, _LOOKUP, declareOnRoot);
    old.getParentNode().replaceChild(replacement, old);

    String text = _write(doc);

    // written out and read back, the element is still in its namespace
    Document reparsed = _parse(text);
    Element reread = reparsed.getDocumentElement();

    while (reread.getFirstChild() instanceof Element)
    {
      reread = (Element)reread.getFirstChild();
    }

    // createElementNS sets the namespace in the DOM whatever the name. Only a reparse shows
    // whether the written prefixes and declarations carry it.
    assertEquals(namespace, reread.getNamespaceURI());

    return text;
  }

  private static Document _parse(String xml) throws Exception
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Without namespace awareness, getNamespaceURI gives null and prefixes are not resolved.
    factory.setNamespaceAware(true);

    return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
  }

  /**
   * Writes the nodes with their names and attributes as they are, so that
   * only declarations present in the DOM are written.
   */
  private static String _write(Node node)
  {
    StringBuilder buffer = new StringBuilder();

    // A Document node falls through to its children, so no XML declaration is written.
    if (node.getNodeType() == Node.ELEMENT_NODE)
    {
      buffer.append('<').append(node.getNodeName());

      for (int i = 0; i < node.getAttributes().getLength(); i++)
      {
        Node attribute = node.getAttributes().item(i);
        buffer.append(' ').append(attribute.getNodeName()).append("='")
              .append(attribute.getNodeValue()).append('\'');
      }

      // An element without children is written self-closed.
      if (node.getFirstChild() == null)
      {
        return buffer.append("/>").toString();
      }

      buffer.append('>');
    }
    else if (node.getNodeType() == Node.TEXT_NODE)
    {
      return node.getNodeValue();
    }

    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
    {
      buffer.append(_write(child));
    }

    if (node.getNodeType() == Node.ELEMENT_NODE)
    {
      buffer.append("</").append(node.getNodeName()).append('>');
    }

    return buffer.toString();
  }

  /**
   * Only "md" has a lookup prefix. Any other namespace gets null, which makes fixPrefixes declare
   * a default namespace instead.
   */
  private static final DefaultPrefixLookup _LOOKUP = new DefaultPrefixLookup()
  {
    public String getDefaultPrefix(String namespace)
    {
      return "md".equals(namespace) ? "md" : null;
    }
  };
}
