/*
 * Builds one CoreMetadataEvaluator per test and queries it for metadata items on XML keys. In
 * setUp, a schema grammar resolver is built, a standalone metadata file is registered, and a
 * StandaloneMetadataProvider is layered over a GrammarMetadataProvider. The same _resolver field
 * serves both the evaluator and the key factories, so keys derived in the tests are resolved
 * against the grammar the evaluator uses. Keys are made three ways: immutable keys built from
 * names, derived keys resolved through the grammar, and keys of parsed DOM nodes. Most reads go
 * through XmlMetadataMethods, and the last test covers expressions that fail and files the factory
 * refuses.
 */
package oracle.bali.xml.metadata;

import java.io.StringReader;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.resolver.GrammarResolver;
import oracle.bali.xml.grammar.schema.SchemaGrammarProvider;
import oracle.bali.xml.metadata.grammar.GrammarMetadataProvider;
import oracle.bali.xml.metadata.grammar.GrammarUtils;
import oracle.bali.xml.metadata.standalone.OracleStandaloneMetadataFactory;
import oracle.bali.xml.metadata.standalone.StandaloneMetadataFileException;
import oracle.bali.xml.metadata.standalone.StandaloneMetadataFileRegistry;
import oracle.bali.xml.metadata.standalone.StandaloneMetadataProvider;
import oracle.bali.xml.metadata.structured.StructuredMetadataBean;

import org.junit.Before;
import org.junit.Test;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import org.xml.sax.InputSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Reads a standalone metadata file over a schema and gets its items back
 * through CoreMetadataEvaluator.
 */
public class MetadataEvaluationTest
{
  @Before
  public void setUp() throws Exception
  {
    // Both resources are looked up next to this class through _resource, which yields a null URL
    // when a file is absent from the test classpath.
    SchemaGrammarProvider grammars = new SchemaGrammarProvider();
    grammars.addSchema(_resource("test.xsd"));
    _resolver = new GrammarResolver(grammars);

    StandaloneMetadataFileRegistry registry = new StandaloneMetadataFileRegistry();
    registry.addStandaloneMetadataFile(
      OracleStandaloneMetadataFactory.createStandaloneMetadataFile(_resource("test-metadata.xml")));
    // The standalone provider wraps a grammar-backed provider built on the same resolver, and that
    // resolver is passed again so the evaluator resolves keys against the same grammar.
    _evaluator = new CoreMetadataEvaluator(
      new StandaloneMetadataProvider(new GrammarMetadataProvider(_resolver), registry), _resolver);
  }

  /**
   * Element, attribute and namespace keys get typed items, with expressions
   * evaluated, from the file laid over the schema's appinfo; keys derived
   * through the grammar find nested, referenced and grouped metadata.
   */
  @Test
  public void testItemsForKeys()
  {
    // The root key is built from namespace and local name alone, with no grammar lookup. The
    // trailing null argument in these calls is the DOM node, which the second test supplies.
    XmlKey root = ImmutableXmlKey.createElementKey(_NS, "root");
    assertEquals("Root element", XmlMetadataMethods.getShortDisplayName(_evaluator, root, null));
    assertEquals(3, XmlMetadataMethods.getDisplayOrder(_evaluator, root, null));
    assertEquals(Boolean.TRUE, XmlMetadataMethods.isExpert(_evaluator, root, null));
    // assertSame shows that the Java type item comes back as the Class object itself, not as a
    // class name.
    assertSame(StringBuilder.class, XmlMetadataMethods.getJavaType(_evaluator, root, null));
    assertEquals(Arrays.asList("a", "b"),
                 XmlMetadataMethods.getRequiredAncestorContracts(_evaluator, root, null));

    // Only the local name "id" is given here; the namespace the next assertion checks comes from
    // deriving the key through the grammar from root.
    XmlKey id = DerivedXmlKey.createAttributeKey(_resolver, root, "id");
    assertEquals("Identifier", XmlMetadataMethods.getShortDisplayName(_evaluator, id, null));
    assertEquals(_NS, id.getTargetNamespace());

    // The namespace key is taken from the attribute key, and its display name is read with
    // getMetadataItem directly, without XmlMetadataMethods.
    XmlKey namespace = ImmutableXmlKey.getNamespaceKey(id);
    assertEquals("Test grammar", _evaluator.getMetadataItem(namespace, XmlMetadataConstants.SHORT_DISPLAY_NAME, null));
    assertEquals("t", XmlMetadataMethods.getPreferredPrefix(_evaluator, namespace, null));
    List<StructuredMetadataBean> categories = XmlMetadataMethods.getCategoryDefinitions(_evaluator);
    // get(0) twice means the file must define at least one category with at least one child, or
    // this throws instead of failing the assertion.
    assertEquals("main", categories.get(0).getChildren().get(0).getProperty(XmlMetadataConstants.ID_ATTR));

    // a local child continues the path; a referenced global element restarts it
    XmlKey child = DerivedXmlKey.createElementKey(_resolver, root, _qn("child"));
    // The derived local child key carries the whole path, here [root, child].
    assertEquals(Arrays.asList(_qn("root"), _qn("child")), child.getElementQNamePath());
    XmlKey item = DerivedXmlKey.createElementKey(_resolver, root, _qn("item"));
    // Deriving item from root gives a key equal to one made from the item name alone, so the
    // referenced global element drops the root prefix.
    assertEquals(ImmutableXmlKey.createElementKey(_qn("item")), item);
    assertEquals("Item", XmlMetadataMethods.getShortDisplayName(_evaluator, item, null));
    assertEquals("An item", XmlMetadataMethods.getShortDescription(_evaluator, item, null));
    assertEquals(Boolean.TRUE, XmlMetadataMethods.isHidden(_evaluator, item, null));

    // attribute metadata from a group, and a namespaced attribute falling back to the global one
    XmlKey name = DerivedXmlKey.createAttributeKey(_resolver, item, "name");
    assertEquals("Name", XmlMetadataMethods.getShortDisplayName(_evaluator, name, null));
    // Unlike "id", this attribute is named by a qualified name in the test namespace.
    XmlKey lang = DerivedXmlKey.createAttributeKey(_resolver, root, _qn("lang"));
    assertEquals("lang-help", XmlMetadataMethods.getHelpTopic(_evaluator, lang, null));
  }

  /**
   * Keys of DOM nodes follow the grammar, expressions see the key and node,
   * and pseudo keys from the metadata fall back to their element's metadata.
   */
  @Test
  public void testNodeKeysAndPseudoKeys() throws Exception
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Namespace awareness gives the parsed elements the urn:metadata-test namespace, so their
    // names match the grammar's.
    factory.setNamespaceAware(true);
    // The text has no whitespace between tags, so the root's first child is the child element
    // (which makes the cast below hold) and that element's next sibling is item.
    Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(
      "<root xmlns='urn:metadata-test'><child>x</child><item name='n'/></root>")));
    Element rootElement = document.getDocumentElement();
    Element childElement = (Element)rootElement.getFirstChild();

    XmlKey child = DomNodeXmlKey.createImmutableXmlKey(_resolver, childElement);
    // After intern, the derived key for the same element is the very instance the DOM node key
    // returned.
    assertSame(child, DerivedXmlKey.createElementKey(_resolver, ImmutableXmlKey.createElementKey(_qn("root")),
                                                     childElement).intern());
    assertTrue(GrammarUtils.getGrammarComponent(_resolver, child) instanceof ElementDef);
    assertEquals("child in root", XmlMetadataMethods.getShortDisplayName(_evaluator, child, childElement));
    // A text node maps to the shared TEXT_KEY constant, not to a key of its own.
    assertSame(GlobalNodeTypeKey.TEXT_KEY,
               DomNodeXmlKey.createImmutableXmlKey(_resolver, childElement.getFirstChild()));

    XmlKey item = DomNodeXmlKey.createImmutableXmlKey(_resolver, childElement.getNextSibling());
    Collection<XmlKey> pseudoKeys = _evaluator.getPseudoXmlKeys(item);
    assertEquals(1, pseudoKeys.size());
    // The single pseudo key is identified by the attribute value carried in its element name.
    XmlKey special = pseudoKeys.iterator().next();
    assertEquals("special", special.getElementQName().getAttributeValue());
    assertEquals("Special item", XmlMetadataMethods.getShortDisplayName(_evaluator, special, null));
    assertEquals(7, XmlMetadataMethods.getDisplayOrder(_evaluator, special, null));
    // The pseudo key still resolves to the item's ElementDef, which the grammar lookup needs in
    // order to fall back.
    assertTrue(GrammarUtils.getGrammarComponent(_resolver, special) instanceof ElementDef);
  }

  /**
   * A failing expression gives no value, an EL value on its own is evaluated,
   * and files that are not metadata files or name unknown groups are refused.
   */
  @Test
  public void testFailures() throws Exception
  {
    // The key is built from the full path, the same path a derived child key has, and a failing
    // expression surfaces as null rather than as an exception.
    XmlKey child = ImmutableXmlKey.createElementKey(Arrays.asList(_qn("root"), _qn("child")));
    assertNull(XmlMetadataMethods.getHelpTopic(_evaluator, child, null));

    BaliElEvaluator el = new BaliElEvaluator(null, null);
    // evaluateValue returns a holder whose value field carries the result converted to the
    // requested class, here 2 + 3 as Integer 5.
    assertEquals(Integer.valueOf(5), el.evaluateValue("${2 + 3}", Integer.class, null, null).value);
    try
    {
      // With both constructor arguments null, md:getTranslatedString must throw MetadataException.
      // Any other outcome reaches fail.
      el.evaluateValue("${md:getTranslatedString('X')}", Object.class, null, null);
      fail("no bundle without a key");
    }
    catch (MetadataException e)
    {
      // expected
    }

    // Each file must throw StandaloneMetadataFileException; an exception of any other type escapes
    // and fails the test.
    for (String file : new String[] { "test.xsd", "bad-group.xml" })
    {
      try
      {
        OracleStandaloneMetadataFactory.createStandaloneMetadataFile(_resource(file));
        fail(file + " read as a metadata file");
      }
      catch (StandaloneMetadataFileException e)
      {
        // expected
      }
    }
  }

  /**
   * Names in the test namespace, the one test.xsd and the parsed document use.
   */
  private static QualifiedName _qn(String name)
  {
    return QualifiedName.getQualifiedName(_NS, name);
  }

  private static URL _resource(String name)
  {
    // The name is resolved relative to this class's package.
    return MetadataEvaluationTest.class.getResource(name);
  }

  /**
   * Both fields are set in setUp before each test.
   */
  private GrammarResolver _resolver;
  private MetadataEvaluator _evaluator;

  private static final String _NS = "urn:metadata-test";
}
