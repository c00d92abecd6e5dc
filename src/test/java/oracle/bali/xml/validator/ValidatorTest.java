/*
 * Loads order.xsd into a GrammarResolver and parses order.xml fresh before each test, because each
 * test edits the document in place. testValidation breaks the valid order one way at a time,
 * checks the single error reported, and undoes the change before the next, so each
 * _validateForOneError call sees exactly one problem; the last change, removing the customer, is
 * left in place as the test ends. Problems collects what the validation contexts report through
 * the SAX ErrorHandler methods. The other tests cover a namespace without a grammar and the
 * prospective validator's choice of insertion positions, both through the same resolver.
 */
package oracle.bali.xml.validator;

import java.io.InputStream;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.position.DomPositionFactory;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.resolver.GrammarResolver;
import oracle.bali.xml.grammar.schema.SchemaGrammarProvider;
import oracle.bali.xml.metadata.DomNodeXmlKey;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.metadata.grammar.GrammarUtils;
import oracle.bali.xml.validator.prospective.ProspectiveValidationContext;
import oracle.bali.xml.validator.prospective.ProspectiveValidator;

import org.junit.Before;
import org.junit.Test;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Validates a small order document against a small schema, and asks the
 * prospective validator where a new element may go.
 */
public class ValidatorTest
{
  @Before
  public void setUp()
    throws Exception
  {
    SchemaGrammarProvider provider = new SchemaGrammarProvider();
    // Both resources are found next to this class; the resolver built from the provider is shared
    // by every context in these tests.
    provider.addSchema(getClass().getResource("order.xsd"));
    _resolver = new GrammarResolver(provider);

    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Needed so elements carry namespace URIs for the grammar lookup, and so getLocalName, used by
    // _child, is not null.
    factory.setNamespaceAware(true);
    try (InputStream in = getClass().getResourceAsStream("order.xml"))
    {
      _doc = factory.newDocumentBuilder().parse(in);
    }
    _order = _doc.getDocumentElement();
  }

  /**
   * A valid document passes; each kind of mistake is one error of its type on
   * its node; through the default context the errors land in the error log.
   */
  @Test
  public void testValidation()
  {
    Problems problems = new Problems();
    // validateSubtree returns true when nothing is reported as an error; the context passes each
    // problem to the handler.
    assertTrue(Validator.validateSubtree(new ErrorHandlerValidationContext(_resolver, problems),
                                         _doc));
    assertTrue(problems.all.toString(), problems.all.isEmpty());

    Element customer = _child(_order, "customer");
    Element note = _child(_order, "note");
    Element item = _child(_order, "item");

    // misplaced element: the note before the customer
    _order.insertBefore(note, customer);
    // A note ahead of the customer is reported as type 21 on the note itself, and it is not a case
    // that adding nodes could fix.
    ValidationException ex = _validateForOneError();
    assertEquals(21, ex.getType());
    assertSame(note, ex.getInvalidNode());
    assertFalse(ex.couldBeResolvedByAddingNodes());
    // Moves the note back to the end, where the later checks and testProspectivePositions expect
    // it.
    _order.appendChild(note);

    // unknown attribute
    item.setAttributeNS(null, "colour", "red");
    ex = _validateForOneError();
    // An undeclared attribute is reported as type 30 on the attribute node, not on the element.
    assertEquals(30, ex.getType());
    assertSame(item.getAttributeNodeNS(null, "colour"), ex.getInvalidNode());
    item.removeAttributeNS(null, "colour");

    // value not in the enumeration
    item.setAttributeNS(null, "size", "XL");
    ex = _validateForOneError();
    // A bad enumeration value gives type 31, and the ValidationException wraps an underlying
    // exception.
    assertEquals(31, ex.getType());
    assertSame(item.getAttributeNodeNS(null, "size"), ex.getInvalidNode());
    assertTrue(ex.getException() != null);
    // Set to an allowed value so this error is gone before the next step.
    item.setAttributeNS(null, "size", "M");

    // missing required attribute: on the element, naming the attribute
    item.removeAttributeNS(null, "sku");
    ex = _validateForOneError();
    assertEquals(32, ex.getType());
    // A missing attribute is reported on its element, and the related object is the attribute's
    // unqualified name.
    assertSame(item, ex.getInvalidNode());
    assertEquals(QualifiedName.getQualifiedName("sku"), ex.getRelatedObject());
    assertTrue(ex.couldBeResolvedByAddingNodes());
    assertTrue(ex.displayAsIncompleteSeverity());

    // the same through the default context and its error log, from the element
    ValidationErrorLog log = new ValidationErrorLog();
    // Only the item subtree is validated, and sku is still missing, so the default context with no
    // callback puts that one error in the log.
    assertFalse(Validator.validateSubtree(new DefaultValidationContext(_resolver, log, null),
                                          item));
    assertEquals(1, log.getErrors().size());
    assertSame(item, ((ValidationException)log.getErrors().get(0)).getInvalidNode());
    // sku is restored before the next step.
    item.setAttributeNS(null, "sku", "a1");

    // missing required child element: on the parent, naming the child
    _order.removeChild(customer);
    ex = _validateForOneError();
    assertEquals(23, ex.getType());
    // A missing child is reported on the parent, and its related object is the child's name in
    // _NS.
    assertSame(_order, ex.getInvalidNode());
    assertEquals(QualifiedName.getQualifiedName(_NS, "customer"), ex.getRelatedObject());
  }

  /**
   * A document in a namespace no grammar covers validates without errors;
   * the way into it is told once, as information (type 11); a callback of
   * the default context still sees every element and attribute, and its
   * per-document cache is emptied when the document changes.
   */
  @Test
  public void testLaxWhereNoGrammar()
  {
    // The order schema is the only grammar the resolver has, so nothing in this namespace can be
    // checked against it.
    Document doc = _doc.getImplementation().createDocument("urn:test:unknown", "md:root", null);
    Element root = doc.getDocumentElement();
    Element child = doc.createElementNS("urn:test:unknown", "md:child");
    child.setAttributeNS(null, "any", "thing");
    root.appendChild(child);

    // Records in its per-document cache each element and attribute it is handed, with the node as
    // both key and value; validateDocument records nothing.
    CachingValidatorCallback callback = new CachingValidatorCallback()
    {
      public void validateDocument(Document document, ErrorHandler errorHandler)
      {
      }

      public void validateElement(Element element, ErrorHandler errorHandler)
      {
        getCache(element.getOwnerDocument()).put(element, element);
      }

      public void validateAttribute(Attr attribute, ErrorHandler errorHandler)
      {
        getCache(attribute.getOwnerDocument()).put(attribute, attribute);
      }
    };

    Problems problems = new Problems();
    assertTrue(Validator.validateSubtree(new DefaultValidationContext(_resolver, problems,
                                                                      callback),
                                         doc));
    // No errors, yet one problem, so the type 11 notice came through warning, which Problems does
    // not count as an error.
    assertEquals(0, problems.errors);
    assertEquals(1, problems.all.size());
    assertEquals(11, problems.all.get(0).getType());
    assertSame(root, problems.all.get(0).getInvalidNode());

    Map cache = callback.getCache(doc);
    // Three entries: root, child and the "any" attribute, so the callback ran for every node even
    // though no grammar applied.
    assertEquals(3, cache.size());
    root.removeChild(child);
    // The same map returned by getCache is emptied by the change to the document.
    assertTrue(cache.isEmpty());
  }

  /**
   * A new item may go only after the customer or after an item; a request
   * at the end (after the note) is moved to the nearest valid place; a
   * second note fits nowhere; inside an undeclared element anything goes.
   */
  @Test
  public void testProspectivePositions()
  {
    // Node keys and grammar components come from the same resolver used for validation; no
    // insertion comparator is supplied.
    ProspectiveValidationContext context = new ProspectiveValidationContext()
    {
      public XmlKey getNodeXmlKey(Node node)
      {
        return DomNodeXmlKey.createImmutableXmlKey(_resolver, node);
      }

      public GrammarComponent getGrammarComponent(XmlKey xmlKey)
      {
        return GrammarUtils.getGrammarComponent(_resolver, xmlKey);
      }

      public Comparator getInsertionComparator(Node node)
      {
        return null;
      }
    };

    Element customer = _child(_order, "customer");
    Element note = _child(_order, "note");
    List<Element> items = new ArrayList<Element>();
    // Collects the item children in document order.
    for (Node n = _order.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if ("item".equals(n.getLocalName()))
        items.add((Element)n);
    }

    Element newItem = _doc.createElementNS(_NS, "item");
    // inside(_order) asks for the end of the order's children, which is after the note.
    DomPosition atEnd = DomPositionFactory.inside(_order);
    Set<DomPosition> positions =
      ProspectiveValidator.findValidInsertionPositions(context, null, newItem, atEnd, null);

    assertTrue(positions.contains(DomPositionFactory.after(customer)));
    assertTrue(positions.contains(DomPositionFactory.after(items.get(0))));
    assertTrue(positions.contains(DomPositionFactory.before(note)));
    assertFalse(positions.contains(DomPositionFactory.before(customer)));
    assertFalse(positions.contains(DomPositionFactory.after(note)));
    // The end position itself is not valid, because an item may not follow the note.
    assertFalse(positions.contains(atEnd));

    // From the invalid end position, the nearest valid place, before the note, is chosen.
    assertEquals(DomPositionFactory.before(note),
                 ProspectiveValidator.chooseBestPosition(context, null, newItem, atEnd, null,
                                                         positions));
    DomPosition afterCustomer = DomPositionFactory.after(customer);
    // A requested position that is already valid comes back as the very same object.
    assertSame(afterCustomer,
               ProspectiveValidator.chooseBestPosition(context, null, newItem, afterCustomer,
                                                       null, positions));

    Element secondNote = _doc.createElementNS(_NS, "note");
    positions = ProspectiveValidator.findValidInsertionPositions(context, null, secondNote,
                                                                 atEnd, null);
    // A second note fits nowhere, so the set is empty and no best position exists.
    assertTrue(positions.isEmpty());
    assertNull(ProspectiveValidator.chooseBestPosition(context, null, secondNote, atEnd, null,
                                                       positions));

    Element unknown = _doc.createElementNS("urn:test:unknown", "x");
    // Inside an element with no grammar the result is null rather than a set, meaning any position
    // is allowed.
    assertNull(ProspectiveValidator.findValidInsertionPositions(
                 context, null, newItem, DomPositionFactory.inside(unknown), null));
  }

  // ----------------------------------------------------------------------

  private ValidationException _validateForOneError()
  {
    Problems problems = new Problems();
    // Validates the whole document and requires that exactly one problem was reported, through
    // error.
    assertFalse(Validator.validateSubtree(new ErrorHandlerValidationContext(_resolver, problems),
                                          _doc));
    assertEquals(problems.all.toString(), 1, problems.all.size());
    assertEquals(1, problems.errors);
    return problems.all.get(0);
  }

  /**
   * Matches local names only and returns the first match, or null if there is none.
   */
  private static Element _child(Element parent, String localName)
  {
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (localName.equals(n.getLocalName()))
        return (Element)n;
    }
    return null;
  }

  /**
   * Keeps every problem reported, and counts the errors.
   */
  private static final class Problems
    implements ErrorHandler
  {
    /**
     * Kept but not counted as an error.
     */
    public void warning(SAXParseException exception)
    {
      all.add((ValidationException)exception);
    }

    public void error(SAXParseException exception)
    {
      all.add((ValidationException)exception);
      errors++;
    }

    public void fatalError(SAXParseException exception)
    {
      // Counted the same way as an error.
      error(exception);
    }

    /**
     * Every problem in the order reported; cast to ValidationException, which every report from
     * these contexts is expected to be.
     */
    final List<ValidationException> all = new ArrayList<ValidationException>();
    int errors;
  }

  /**
   * Namespace of the order schema's elements.
   */
  private static final String _NS = "urn:test:order";

  private GrammarResolver _resolver;
  private Document _doc;
  private Element _order;
}
