/*
 * Builds an IndexingProvider from a single standalone metadata file and indexes a parsed document
 * by walking it as an indexer does. Attributes and text-only elements are each matched to their
 * factories, and each entry produced is recorded as key@start-end. TokenIndexingFactory splits
 * values on whitespace, and the expected entries follow its key:token format for product's tags
 * attribute and the text of keywords. The test also checks that a name with no factories gets
 * null, and that lookups for the same element and attribute return one shared list.
 */
package oracle.bali.xml.indexing;

import java.io.StringReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.standalone.OracleStandaloneMetadataFactory;

import org.junit.Test;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import org.xml.sax.InputSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * The index entries of a document, from the indexing factories a standalone metadata file
 * declares.
 */
public class IndexingProviderTest
{
  @Test
  public void testIndexEntriesOfADocument() throws Exception
  {
    // catalog-metadata.xml is resolved relative to this class's package.
    IndexingProvider provider =
      new IndexingProvider(null, Collections.singleton(
        OracleStandaloneMetadataFactory.createStandaloneMetadataFile(
          IndexingProviderTest.class.getResource("catalog-metadata.xml"))));

    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Without namespace awareness, the DOM parser leaves getLocalName null, and the names built in
    // _index would have neither namespace nor local name.
    factory.setNamespaceAware(true);
    Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(_TEXT)));
    List<String> entries = new ArrayList<String>();
    _index(provider, document.getDocumentElement(), entries);
    // Worked offsets: tags="light desk" gives light 0-5 and desk 6-10; "lamp  bulb" has two
    // spaces, so lamp is 0-4 and bulb 6-10; name="lamp" adds nothing.
    assertEquals("[tags:light@0-5, tags:desk@6-10, keywords:lamp@0-4, keywords:bulb@6-10]",
                 entries.toString());

    QualifiedName product = QualifiedName.getQualifiedName(_NS, "product");
    // name on product has no factories, so the provider returns null rather than an empty list.
    assertNull(provider.getIndexingFactories(product, QualifiedName.getQualifiedName("name"), "lamp"));
    // The two calls differ only in the value, so the same list shows the lookup is cached by
    // element and attribute name alone.
    assertSame("factories are looked up once per key",
               provider.getIndexingFactories(product, QualifiedName.getQualifiedName("tags"), "a"),
               provider.getIndexingFactories(product, QualifiedName.getQualifiedName("tags"), "b"));
  }

  /**
   * Walks the document as an indexer does: each element's text and each attribute value.
   */
  private static void _index(IndexingProvider provider, Element element, List<String> entries)
  {
    // The element's name is built from the namespace URI and local name, matching how the provider
    // is asked below.
    QualifiedName elementName = QualifiedName.getQualifiedName(element.getNamespaceURI(),
                                                               element.getLocalName());
    // Attributes are indexed before children, which is why product's tags entries come before
    // those of keywords.
    NamedNodeMap attrs = element.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++)
    {
      Attr attr = (Attr)attrs.item(i);
      QualifiedName attrName = QualifiedName.getQualifiedName(attr.getNamespaceURI(), attr.getLocalName());
      _addEntries(provider.getIndexingFactories(elementName, attrName, attr.getValue()),
                  elementName, attrName, attr.getValue(), entries);
    }
    // Only an element whose single child is a text node counts: catalog and product also hold
    // whitespace and elements, so only keywords is indexed as text.
    if (element.getFirstChild() instanceof org.w3c.dom.Text && element.getFirstChild().getNextSibling() == null)
    {
      String text = element.getTextContent();
      // A null attribute name marks a lookup for the element's own text.
      _addEntries(provider.getIndexingFactories(elementName, null, text), elementName, null, text, entries);
    }
    // Recurses into child elements only, depth-first in document order.
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
    {
      if (child instanceof Element)
        _index(provider, (Element)child, entries);
    }
  }

  private static void _addEntries(List<IndexingFactory> factories, QualifiedName elementName,
                                  QualifiedName attrName, String value, List<String> entries)
  {
    // null means the provider has no factories for this name.
    if (factories == null)
      return;
    for (IndexingFactory factory : factories)
    {
      for (IndexingFactory.IndexEntry entry : factory.getIndexEntries(elementName, attrName, value))
      {
        entries.add(entry.getKey() + "@" + entry.getStart() + "-" + entry.getEnd());
        // Each entry's value hash must equal the hashCode of the substring it spans, e.g. "desk"
        // for 6-10 of "light desk".
        assertEquals(value.substring(entry.getStart(), entry.getEnd()).hashCode(), entry.getValueHash());
      }
    }
  }

  /**
   * Indexes each whitespace-separated token of a value, keyed by the node's local name.
   */
  public static class TokenIndexingFactory
    implements IndexingFactory
  {
    /**
     * The key prefix is the attribute's name when one is given, else the element's; offsets are
     * relative to value, not to the document.
     */
    public List<IndexEntry> getIndexEntries(QualifiedName qname, QualifiedName qAttrName, String value)
    {
      String key = (qAttrName != null) ? qAttrName.getName() : qname.getName();
      List<IndexEntry> entries = new ArrayList<IndexEntry>();
      // \S+ matches each run of non-whitespace, so repeated spaces produce no empty tokens.
      java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\S+").matcher(value);
      while (m.find())
      {
        entries.add(new IndexEntry(key + ":" + m.group(), m.group(), m.start(), m.end()));
      }
      return entries;
    }
  }

  private static final String _NS = "urn:test:catalog";

  /**
   * The element names are in urn:test:catalog through the default namespace; the attributes are in
   * no namespace.
   */
  private static final String _TEXT =
    "<catalog xmlns=\"urn:test:catalog\">\n" +
    "  <product name=\"lamp\" tags=\"light desk\">\n    <keywords>lamp  bulb</keywords>\n  </product>\n" +
    "</catalog>\n";
}
