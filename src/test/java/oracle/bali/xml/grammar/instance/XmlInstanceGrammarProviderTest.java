/*
 * Drives an XmlInstanceGrammarProvider with schema identifiers that point at a classpath test
 * schema. One test records, in order, the invalidate and changed events a GrammarResolver listener
 * hears. It checks which namespaces become resolvable, which calls raise no event, and the
 * xsi:type variants offered for an element. The other test counts direct provider notices to show
 * that an unreadable schema leaves the readable one loaded and that a forced reload notifies
 * again.
 */
package oracle.bali.xml.grammar.instance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.FixedAttributeElementDef;
import oracle.bali.xml.grammar.GrammarIdentifier;
import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.GrammarProviderListener;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.resolver.GrammarResolver;
import oracle.bali.xml.grammar.resolver.GrammarResolverAdapter;
import oracle.bali.xml.grammar.resolver.GrammarResolverEvent;
import oracle.bali.xml.grammar.schema.xsi.XsiTypeElementDefProvider;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * The grammars an instance names, seen through a GrammarResolver.
 */
public class XmlInstanceGrammarProviderTest
{
  /**
   * Listeners hear of real changes only, invalidate before changed; the
   * xsi:type variants come from the loaded types.
   */
  @Test
  public void testSchemaIdentifiersAndResolver()
  {
    XmlInstanceGrammarProvider provider = new XmlInstanceGrammarProvider();
    GrammarResolver resolver = new GrammarResolver(provider);
    final List<String> events = new ArrayList<String>();
    resolver.addGrammarResolverListener(new GrammarResolverAdapter()
    {
      @Override
      public void invalidate(GrammarResolverEvent e)
      {
        events.add("invalidate");
      }

      @Override
      public void grammarResolverChanged(GrammarResolverEvent e)
      {
        events.add("changed");
      }
    });
    // Before any identifiers are set, no grammar is known for the order namespace.
    assertNull(resolver.getGrammarForNamespace(_ORDER));

    // The schema is addressed by the external URL form of its classpath resource.
    String location = getClass().getResource("/oracle/bali/xml/grammar/order.xsd").toExternalForm();
    Set<GrammarIdentifier> ids = Collections.singleton(
      GrammarIdentifier.getGrammarIdentifier(_ORDER, null, location));
    // One change of identifiers produces exactly invalidate followed by changed.
    provider.setSchemaIdentifiers(ids, false);
    assertEquals(List.of("invalidate", "changed"), events);
    // The common namespace resolves as well, though only the order schema was named, because its
    // grammar comes in with that schema.
    assertNotNull(resolver.getGrammarForNamespace("urn:test:common"));

    // the same schemas again, even forced, change nothing: they loaded fine
    provider.setSchemaIdentifiers(Collections.singleton(
      GrammarIdentifier.getGrammarIdentifier(_ORDER, null, location)), true);
    // Neither the forced reload of the same, successfully loaded schemas nor setting a DTD
    // identifier adds an event; the count stays at 2.
    provider.setDtdIdentifier(GrammarIdentifier.getGrammarIdentifier(null, null, "x.dtd"));
    assertEquals(2, events.size());

    // party (type Party) may be a Customer through xsi:type
    ElementDef party = resolver.getGrammarForNamespace(_ORDER).getElementDefByName("order")
      .getElementDefByName(_ORDER, "party");
    // The fixed attribute that picks variants of party is the xsi:type attribute name itself.
    assertSame(XsiTypeElementDefProvider.XSI_TYPE_ATTR_NAME, resolver.getFixedAttributeName(party));
    // The attribute value names the type in braces-namespace form, "{urn:test:order}Customer", and
    // selects the Customer variant.
    FixedAttributeElementDef customer = resolver.getFixedAttributeElementDef(
      party, XsiTypeElementDefProvider.XSI_TYPE_ATTR_NAME, "{urn:test:order}Customer");
    assertEquals("Customer", customer.getType().getName());
    assertEquals("{urn:test:order}Customer", customer.getFixedAttribute().getFixedValue());
    // The variant's qualified name combines the element's name with the xsi namespace, the
    // attribute name "type" and its value, and it is the very object getQualifiedName returns for
    // those parts.
    assertSame(QualifiedName.getQualifiedName(_ORDER, "party",
                                              XsiTypeElementDefProvider.XSI_NAMESPACE, "type",
                                              "{urn:test:order}Customer"),
               customer.getQualifiedName());

    // Emptying the identifiers raises a second invalidate/changed pair, making 4 events, and the
    // order grammar is gone.
    provider.setSchemaIdentifiers(Collections.emptySet(), false);
    assertEquals(4, events.size());
    assertNull(resolver.getGrammarForNamespace(_ORDER));
  }

  /**
   * A schema that cannot be read leaves the others loaded, and a forced
   * reload tries it again.
   */
  @Test
  public void testUnreadableSchema()
  {
    // A one-element array lets the anonymous listener count notices.
    final int[] notices = { 0 };
    XmlInstanceGrammarProvider provider = new XmlInstanceGrammarProvider();
    provider.addGrammarProviderListener(new GrammarProviderListener()
    {
      @Override
      public void grammarsChanged(GrammarProvider p)
      {
        notices[0]++;
      }
    });
    String location = getClass().getResource("/oracle/bali/xml/grammar/order.xsd").toExternalForm();
    Set<GrammarIdentifier> ids = new HashSet<GrammarIdentifier>();
    ids.add(GrammarIdentifier.getGrammarIdentifier(_ORDER, null, location));
    // The second location swaps the file name for a missing.xsd in the same directory, a schema
    // that cannot be read.
    ids.add(GrammarIdentifier.getGrammarIdentifier("urn:missing", null,
                                                   location.replace("order.xsd", "missing.xsd")));
    // Loading both gives one notice; the order grammar loads while the missing namespace stays
    // unresolved.
    provider.setSchemaIdentifiers(ids, false);
    assertNotNull(provider.getGrammarForNamespace(_ORDER));
    assertNull(provider.getGrammarForNamespace("urn:missing"));
    assertEquals(1, notices[0]);

    // Unlike the first test's forced reload of schemas that loaded fine, forcing this set again
    // notifies a second time, and the order grammar is still there.
    provider.setSchemaIdentifiers(ids, true);
    assertEquals(2, notices[0]);
    assertNotNull(provider.getGrammarForNamespace(_ORDER));
  }

  private static final String _ORDER = "urn:test:order";
}
