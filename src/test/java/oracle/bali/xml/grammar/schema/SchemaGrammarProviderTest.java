/*
 * Loads order.xsd once, in the @BeforeClass method, into two static grammars, one for the order
 * namespace and one for the common namespace it imports, and the tests read those. They check
 * element and attribute definitions, type derivation and enumerations. They also build content
 * automata from content groups, step them name by name, and validate and convert simple values.
 * Helpers find a type by name, step a state through names while asserting that each step exists,
 * assert that a value is refused with a message, and make qualified names.
 */
package oracle.bali.xml.grammar.schema;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.ContentGroup;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.GrammarException;
import oracle.bali.xml.grammar.Particle;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.SimpleType;
import oracle.bali.xml.grammar.Type;
import oracle.bali.xml.grammar.automata.AutomataBuilder;
import oracle.bali.xml.grammar.automata.State;
import oracle.bali.xml.grammar.util.AttributeValueUtils;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Loads order.xsd (which imports common.xsd) and checks what the grammar
 * answers about it.
 */
public class SchemaGrammarProviderTest
{
  @BeforeClass
  public static void load()
  {
    // The schema is resolved from the classpath root; only order.xsd is added, and the common
    // grammar appears through its import.
    URL schema = SchemaGrammarProviderTest.class.getResource(
      "/oracle/bali/xml/grammar/order.xsd");
    SchemaGrammarProvider provider = new SchemaGrammarProvider();
    provider.addSchema(schema);
    _order = provider.getGrammarForNamespace(_ORDER);
    _common = provider.getGrammarForNamespace(_COMMON);
    // Sorting the keys through a TreeSet makes the order fixed: "urn:test:common" sorts before
    // "urn:test:order", so exactly these two namespaces are expected.
    assertEquals(Arrays.asList(_COMMON, _ORDER),
                 new ArrayList<String>(new TreeSet<String>(provider.getGrammarMap().keySet())));
  }

  /**
   * Definitions by name, types and varieties, the extension, the
   * enumeration, the required attribute and the imported namespace.
   */
  @Test
  public void testDefinitionsAndTypes()
  {
    ElementDef order = _order.getElementDefByName("order");
    assertEquals(QualifiedName.getQualifiedName(_ORDER, "order"), order.getQualifiedName());
    ComplexType orderType = (ComplexType)order.getType();
    // The order element's type is anonymous, so it has no name, and it allows element children
    // only.
    assertNull(orderType.getName());
    assertEquals(Type.VARIETY_ELEMENT_ONLY, orderType.getVariety());
    assertEquals("An order of items.",
                 order.getAnnotation().getUserInformation().iterator().next().getTextContent());

    // The number attribute is required and typed positiveInteger.
    AttributeDef number = order.getAttributeDefByName("number");
    assertTrue(number.isRequired());
    assertEquals("positiveInteger", number.getType().getName());

    // the children in content order, the imported note (and the member of
    // its substitution group) among them
    List<QualifiedName> children = new ArrayList<QualifiedName>();
    for (ElementDef child : order.getElementDefs())
      children.add(child.getQualifiedName());
    assertEquals(Arrays.asList(_name(_ORDER, "party"), _name(_ORDER, "item"),
                               _name(_COMMON, "note"), _name(_COMMON, "remark"),
                               _name(_ORDER, "total")), children);
    ElementDef note = order.getElementDefByName(_COMMON, "note");
    // The note child is a reference whose target is the common grammar's global note definition.
    assertTrue(note.isReference());
    assertSame(_common.getElementDefByName("note"), note.getReferencedElementDef());
    // The total element's type is the very Amount object of the common grammar.
    SimpleType amount = (SimpleType)order.getElementDefByName(_ORDER, "total").getType();
    assertSame(_type(_common, "Amount"), amount);
    assertEquals(Type.VARIETY_ATOMIC, amount.getVariety());

    // Customer extends Party: [base group, own group], inherited attributes
    // first and the same objects
    ComplexType party = (ComplexType)_type(_order, "Party");
    ComplexType customer = (ComplexType)_type(_order, "Customer");
    assertSame(party, customer.getBaseType());
    assertEquals(Type.DERIVATION_EXTENSION, customer.getDerivationMethod());
    assertEquals(Type.DERIVATION_RESTRICTION, party.getDerivationMethod());
    Iterator<Particle> groups = customer.getContentGroup().getComponents().iterator();
    assertSame(party.getContentGroup(), groups.next());
    ContentGroup own = (ContentGroup)groups.next();
    assertEquals("email", ((ElementDef)own.getComponents().iterator().next()).getName());
    // Customer's first attribute is the same object as Party's first attribute; the second is
    // Customer's own status.
    Iterator<AttributeDef> attributes = customer.getAttributeDefs().iterator();
    assertSame(party.getAttributeDefs().iterator().next(), attributes.next());
    AttributeDef status = attributes.next();
    // Enumeration values come back in schema order, and status is optional.
    assertEquals(Arrays.asList("open", "closed", "cancelled"),
                 new ArrayList<String>(AttributeValueUtils.getAttributeValues(status.getType())));
    assertTrue(AttributeValueUtils.isConstrainedToEnumerations(status.getType()));
    assertFalse(status.isRequired());
  }

  /**
   * The automaton of the order content: party, then items and notes in any
   * number and order (at least one), then total.
   */
  @Test
  public void testContentOrder()
  {
    ComplexType orderType = (ComplexType)_order.getElementDefByName("order").getType();
    // The start state is not final, since party is required first, and total has no transition
    // there.
    State start = AutomataBuilder.buildAutomata(orderType.getContentGroup());
    assertFalse(start.isFinalState());
    assertNull("total before party", start.getNextState(_name(_ORDER, "total")));

    // After party, item, remark and item, the state is still not final; item, note, remark and
    // total are all allowed.
    State state = _walk(start, _name(_ORDER, "party"), _name(_ORDER, "item"),
                        _name(_COMMON, "remark"), _name(_ORDER, "item"));
    assertFalse("no total yet", state.isFinalState());
    assertEquals(Arrays.asList(_name(_ORDER, "item"), _name(_COMMON, "note"),
                               _name(_COMMON, "remark"), _name(_ORDER, "total")),
                 new ArrayList<QualifiedName>(state.getAllowedNames()));
    // The state answers with a reference for note, whose target is the common note, and with the
    // common remark definition itself for remark.
    assertSame(_common.getElementDefByName("note"),
               state.getElementDef(_name(_COMMON, "note")).getReferencedElementDef());
    assertSame(_common.getElementDefByName("remark"),
               state.getElementDef(_name(_COMMON, "remark")));
    // Only total leads to a final state, and nothing follows it.
    State end = state.getNextState(_name(_ORDER, "total"));
    assertTrue(end.isFinalState());
    assertNull("nothing after total", end.getNextState(_name(_ORDER, "item")));

    // Going straight from party to total is refused because at least one item or note is required.
    assertNull("no item or note", _walk(start, _name(_ORDER, "party")).getNextState(
                 _name(_ORDER, "total")));
  }

  /**
   * An all group takes its elements in any order, once each; occurrence
   * bounds count; a wildcard allows its namespaces only.
   */
  @Test
  public void testAllGroupBoundsAndWildcard()
  {
    ComplexType shipping = (ComplexType)_order.getElementDefByName("shipping").getType();
    // In the all group, street alone is final and city alone is not, so street is required and
    // city optional; street cannot occur twice.
    State all = AutomataBuilder.buildAutomata(shipping.getContentGroup());
    QualifiedName street = _name(_ORDER, "street");
    QualifiedName city = _name(_ORDER, "city");
    assertTrue(_walk(all, city, street).isFinalState());
    assertTrue(_walk(all, street).isFinalState());
    assertFalse(_walk(all, city).isFinalState());
    assertNull(_walk(all, street).getNextState(street));

    ComplexType notes = (ComplexType)_type(_order, "Notes");
    // One note is not final and two are, and the third note's state refuses a fourth. The wildcard
    // accepts urn:test:other after the notes but rejects an order-namespace name.
    State start = AutomataBuilder.buildAutomata(notes.getContentGroup());
    QualifiedName note = _name(_COMMON, "note");
    QualifiedName foreign = _name("urn:test:other", "x");
    assertFalse(_walk(start, note).isFinalState());
    State two = _walk(start, note, note);
    assertTrue(two.isFinalState());
    assertNull("a fourth note", _walk(two, note).getNextState(note));
    assertNotNull(two.getWildcard(foreign));
    assertTrue(_walk(two, note, foreign).isFinalState());
    assertNull("not a listed namespace", two.getNextState(_name(_ORDER, "x")));
  }

  /**
   * Simple values are checked by their types, and converted.
   */
  @Test
  public void testSimpleValues()
    throws GrammarException
  {
    SimpleType amount = (SimpleType)_type(_common, "Amount");
    // Surrounding spaces are accepted by validateValue, and the conversion gives BigDecimal 12.50,
    // keeping scale 2, which BigDecimal.equals compares.
    amount.validateValue(" 12.50 ");
    assertEquals(new BigDecimal("12.50"), amount.convertToJavaType("12.50"));
    // Each value breaks its type: -1 and "ten" for Amount, "pending" for Status, and 0 for
    // positiveInteger.
    _assertRefused(amount, "-1");
    _assertRefused(amount, "ten");
    _assertRefused((SimpleType)_type(_order, "Status"), "pending");
    _assertRefused(_order.getElementDefByName("order").getAttributeDefByName("number").getType(),
                   "0");
  }

  /**
   * Returns the named type of a grammar.
   */
  private static Type _type(Grammar grammar, String name)
  {
    // A linear scan of the grammar's types returns null when no type has that name.
    for (Type type : grammar.getTypes())
    {
      if (name.equals(type.getName()))
        return type;
    }
    return null;
  }

  /**
   * Each step must exist, so the failing name is reported instead of a later NullPointerException.
   */
  private static State _walk(State state, QualifiedName... names)
  {
    for (QualifiedName name : names)
    {
      state = state.getNextState(name);
      assertNotNull("after " + name, state);
    }
    return state;
  }

  /**
   * fail throws an AssertionError, not a GrammarException, so an accepted value is not swallowed
   * by the catch.
   */
  private static void _assertRefused(SimpleType type, String value)
  {
    try
    {
      type.validateValue(value);
      fail(value + " accepted by " + type);
    }
    catch (GrammarException e)
    {
      assertNotNull(e.getMessage());
    }
  }

  private static QualifiedName _name(String namespace, String name)
  {
    return QualifiedName.getQualifiedName(namespace, name);
  }

  /**
   * These namespaces key the provider's grammar map; the two grammars below are set once by load.
   */
  private static final String _ORDER = "urn:test:order";
  private static final String _COMMON = "urn:test:common";

  private static Grammar _order;
  private static Grammar _common;
}
