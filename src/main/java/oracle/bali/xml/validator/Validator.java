package oracle.bali.xml.validator;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.ContentGroup;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.FixedAttributeElementDef;
import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.GrammarException;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.SimpleType;
import oracle.bali.xml.grammar.Type;
import oracle.bali.xml.grammar.Wildcard;
import oracle.bali.xml.grammar.automata.AutomataBuilder;
import oracle.bali.xml.grammar.automata.State;
import oracle.bali.xml.grammar.util.TypeUtils;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Validates a DOM subtree against the grammars of a {@link ValidationContext}.
 * <p>
 * An element is validated against its declaration: its attributes (undeclared
 * ones, values, fixed values, required ones), the order of its child elements
 * (through the automaton of its content model), and its text (allowed or
 * not, a valid value of a simple type, a fixed value).  Where no grammar
 * covers the namespace of an element, the element is validated laxly: its
 * children and attributes are checked only where a grammar declares them
 * globally, and nothing is an error; the way into such a subtree is reported
 * once as information.
 * <p>
 * Each problem goes to the context as a {@link ValidationException}.  The
 * context's <code>performAdditionalValidation</code> hooks are called for the
 * document, then for each element before its attributes and children.
 */
public final class Validator
{
  /**
   * Validates the node and its subtree: a document, an element, or the
   * elements of another node (a fragment).  An element that is not the
   * document element is validated against the declaration that its parent's
   * declaration (or else the grammar of its namespace) gives it.
   * @param context the grammars, the error handler and the hooks
   * @param root the top of the subtree
   * @return true if no error was reported (warnings and information don't
   *         count)
   */
  public static boolean validateSubtree(ValidationContext context, Node root)
  {
    // The result compares error counts before and after, so errors the context already held don't
    // matter, and warnings never change the outcome.
    int errorsBefore = context.__getErrorCount();

    // Each call gets a new validator, so the automaton cache and the per-validation state last for
    // this call only.
    Validator validator = new Validator(context);
    switch (root.getNodeType())
    {
      case Node.DOCUMENT_NODE:
        context.performAdditionalValidation(validator._state, (Document)root);
        validator._validateChildrenAsTopLevel(root);
        break;
      case Node.ELEMENT_NODE:
        Element element = (Element)root;
        // Resolves the declaration through every ancestor, applying xsi:type on each one. A lone
        // element works the same as one inside a document.
        ElementDef def = validator._findElementDef(element);
        if (def != null)
          validator._validateElement(element, def, Wildcard.PROCESS_STRICT);
        else
          validator._validateUndeclared(element, Wildcard.PROCESS_STRICT, true);
        break;
      default:
        // A fragment or any other node: only its element children are validated, each as if it
        // were top level.
        validator._validateChildrenAsTopLevel(root);
    }

    return context.__getErrorCount() == errorsBefore;
  }

  // ----------------------------------------------------------------------
  // Elements
  // ----------------------------------------------------------------------

  private Validator(ValidationContext context)
  {
    _context = context;
    _state = new PerValidationState();
  }

  /**
   * Validates the child elements of a document or fragment against the
   * global declarations.
   */
  private void _validateChildrenAsTopLevel(Node parent)
  {
    for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
    {
      // Text, comments and other non-element children at the top are not checked.
      if (child.getNodeType() == Node.ELEMENT_NODE)
        _validateUndeclared((Element)child, Wildcard.PROCESS_STRICT, true);
    }
  }

  /**
   * Validates an element that no content model gave a declaration: against
   * the global declaration of its name if there is one, else as the
   * processing rule asks.
   * @param enteringUngoverned true if the parent was validated against a
   *        declaration (or there is no parent), so that an element of a
   *        namespace without grammar starts an unvalidated subtree here
   */
  private void _validateUndeclared(Element element, int processingRule,
                                   boolean enteringUngoverned)
  {
    // Under skip, only the hook runs. The subtree is not visited, so nothing below is validated or
    // reported.
    if (processingRule == Wildcard.PROCESS_SKIP)
    {
      _context.performAdditionalValidation(_state, element, null, processingRule, false);
      return;
    }

    QualifiedName name = DomUtils.getQualifiedName(element);
    Grammar grammar = _getGrammar(name.getNamespace());
    if (grammar != null)
    {
      ElementDef global = grammar.getElementDefByName(name.getName());
      if (global != null)
      {
        _validateElement(element, global, processingRule);
        return;
      }

      // A lax element with a grammar but no global declaration falls through to lax validation
      // without an error. A strict one is reported, and its subtree is not visited.
      if (processingRule == Wildcard.PROCESS_STRICT)
      {
        ValidationException ex =
          _createException(ValidationException.TYPE_ELEMENT_NOT_DECLARED,
                           "Element " + element.getNodeName() + " is not declared.",
                           element, name, null);
        _context.reportError(_state, ex);
        _context.performAdditionalValidation(_state, element, null, processingRule, false);
        return;
      }
    }
    else if (enteringUngoverned)
    {
      ValidationException ex =
        _createException(ValidationException.TYPE_INFO_NOT_VALIDATED,
                         "No grammar for namespace " + _namespaceText(name.getNamespace()) +
                         ": element " + element.getNodeName() + " and its content are not validated.",
                         element, name, null);
      // A warning, so validateSubtree still returns true for it.
      _context.reportWarning(_state, ex);
    }

    _validateLax(element);
  }

  /**
   * Validates an element that has no declaration laxly: only what grammars
   * declare globally is checked, nothing is missing or unexpected.
   */
  private void _validateLax(Element element)
  {
    _context.performAdditionalValidation(_state, element, null, Wildcard.PROCESS_LAX, true);

    NamedNodeMap attributes = element.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++)
    {
      Attr attr = (Attr)attributes.item(i);
      if (_isNamespaceDeclarationOrXsi(attr))
        continue;

      // Only namespaced attributes can have a global declaration. Unknown attributes are never
      // reported here.
      AttributeDef global = _getGlobalAttributeDef(attr);
      if (global != null)
        _validateAttributeValue(attr, global);
      _context.performAdditionalValidation(_state, attr, global, Wildcard.PROCESS_LAX);
    }

    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
    {
      if (child.getNodeType() == Node.ELEMENT_NODE)
        _validateUndeclared((Element)child, Wildcard.PROCESS_LAX, false);
    }
  }

  /**
   * Validates an element against its declaration, then its children.
   */
  private void _validateElement(Element element, ElementDef def, int processingRule)
  {
    // xsi:type comes first, so the hook, the attribute checks and the content checks all see the
    // substituted declaration.
    def = _applyXsiType(element, def);

    _context.performAdditionalValidation(_state, element, def, processingRule, true);

    Type type = def.getType();
    _validateAttributes(element, def, type);

    // The simple-content test must come before the ComplexType test, because a complex type with
    // simple content is also a ComplexType. A null type fails instanceof and gets any content.
    if (TypeUtils.isSimpleTypeOrComplexTextOnlyElement(def))
      _validateSimpleContent(element, def, type);
    else if (type instanceof ComplexType)
      _validateComplexContent(element, def, (ComplexType)type);
    else
      _validateAnyContent(element);
  }

  /**
   * Validates the children of an element of a simple type or of a complex
   * type with simple content: no child elements, and a valid value.
   */
  private void _validateSimpleContent(Element element, ElementDef def, Type type)
  {
    boolean hasChildElements = false;
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
    {
      if (child.getNodeType() == Node.ELEMENT_NODE)
      {
        hasChildElements = true;
        _reportNotExpected((Element)child, element, null);
        // A misplaced child is reported, but its subtree is still validated so that the errors
        // below it are not lost.
        _validateMisplaced((Element)child, def);
      }
    }

    // Once there are child elements the text is no value, so no value error is added on top of
    // them.
    if (hasChildElements)
      return;

    SimpleType simpleType = (type instanceof SimpleType) ?
      (SimpleType)type : ((ComplexType)type).getContentSimpleType();

    String value = _getText(element);
    // An empty element takes the fixed value, or else the default. With fixed "1", empty content
    // is checked as "1" and passes.
    if (value.length() == 0)
    {
      // empty content stands for the default or fixed value
      String defaultValue = (def.getFixedValue() != null) ?
        def.getFixedValue() : def.getDefaultValue();
      if (defaultValue != null)
        value = defaultValue;
    }

    // Elements use one code for both failures, so a fixed-value mismatch is reported as
    // TYPE_ELEMENT_VALUE_INVALID.
    _validateValue(element, element, "Element ", value, simpleType, def.getFixedValue(),
                   ValidationException.TYPE_ELEMENT_VALUE_INVALID,
                   ValidationException.TYPE_ELEMENT_VALUE_INVALID);
  }

  /**
   * Validates the children of an element of a complex type: text where the
   * content is not mixed, and the order of the child elements, then the
   * child elements themselves.
   */
  private void _validateComplexContent(Element element, ElementDef def, ComplexType type)
  {
    boolean textAllowed = (type.getVariety() == Type.VARIETY_MIXED);
    List<Element> children = new ArrayList<Element>();
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
    {
      short nodeType = child.getNodeType();
      if (nodeType == Node.ELEMENT_NODE)
      {
        children.add((Element)child);
      }
      else if ((nodeType == Node.TEXT_NODE || nodeType == Node.CDATA_SECTION_NODE) &&
               !textAllowed && !_isWhitespace(child.getNodeValue()))
      {
        ValidationException ex =
          _createException(ValidationException.TYPE_ELEMENT_VALUE_INVALID,
                           "Text is not allowed in element " + element.getNodeName() + ".",
                           child, DomUtils.getQualifiedName(element), null);
        _context.reportError(_state, ex);
      }
    }

    // Empty content ignores any group, so every child element is unexpected; a null state means
    // the message lists no expected names.
    ContentGroup group = (type.getVariety() == Type.VARIETY_EMPTY) ? null : type.getContentGroup();
    if (group == null)
    {
      for (Element child : children)
      {
        _reportNotExpected(child, element, null);
        _validateMisplaced(child, def);
      }
      return;
    }

    int count = children.size();
    List<QualifiedName> names = new ArrayList<QualifiedName>(count);
    for (Element child : children)
      names.add(DomUtils.getQualifiedName(child));

    Alignment alignment = _align(_getAutomaton(group), names);
    // The bound includes count, so elements missing after the last child are reported too. There
    // the child is null and the loop ends.
    for (int i = 0; i <= count; i++)
    {
      Element child = (i < count) ? children.get(i) : null;
      // Missing elements are reported before the child they precede, which keeps the reports in
      // document order.
      _reportMissing(element, alignment.missing.get(i), child);
      if (child == null)
        break;

      State from = alignment.states[i];
      if (!alignment.consumed[i])
      {
        _reportNotExpected(child, element, from);
        _validateMisplaced(child, def);
        continue;
      }

      QualifiedName name = names.get(i);
      // A consumed child takes the declaration its state gives the name, else the wildcard's
      // processing rule, else strict.
      ElementDef childDef = from.getElementDef(name);
      Wildcard wildcard = (childDef == null) ? from.getWildcard(name) : null;
      if (childDef != null)
        _validateElement(child, childDef, Wildcard.PROCESS_STRICT);
      else
        _validateUndeclared(child, (wildcard != null) ?
                                   wildcard.getProcessingRule() : Wildcard.PROCESS_STRICT,
                            true);
    }
  }

  /**
   * Validates the children of an element whose declaration gives no type:
   * anything is allowed, and the child elements are validated laxly.
   */
  private void _validateAnyContent(Element element)
  {
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
    {
      if (child.getNodeType() == Node.ELEMENT_NODE)
        _validateUndeclared((Element)child, Wildcard.PROCESS_LAX, true);
    }
  }

  /**
   * Validates the subtree of an element that is not allowed where it is,
   * against the declaration its name has in the parent's content or
   * globally, if there is one.
   */
  private void _validateMisplaced(Element element, ElementDef parentDef)
  {
    QualifiedName name = DomUtils.getQualifiedName(element);
    ElementDef def = parentDef.getElementDefByName(name.getNamespace(), name.getName());
    if (def == null)
      def = _getGlobalElementDef(name);

    // A misplaced child with no declaration but with a grammar gets only the hook, because it has
    // already been reported as not expected.
    if (def != null)
      _validateElement(element, def, Wildcard.PROCESS_STRICT);
    else if (_getGrammar(name.getNamespace()) == null)
      _validateLax(element);
    else
      _context.performAdditionalValidation(_state, element, null, Wildcard.PROCESS_STRICT, false);
  }

  // ----------------------------------------------------------------------
  // Attributes
  // ----------------------------------------------------------------------

  /**
   * Validates the attributes of an element against its declaration, and
   * reports the required ones that are missing.
   */
  private void _validateAttributes(Element element, ElementDef def, Type type)
  {
    // Required attributes are checked first and reported on the element, with the missing
    // attribute's name as the related object.
    for (AttributeDef attrDef : def.getAttributeDefs())
    {
      if (attrDef.isRequired())
      {
        QualifiedName attrName = attrDef.getQualifiedName();
        if (_getAttribute(element, attrName) == null)
        {
          ValidationException ex =
            _createException(ValidationException.TYPE_ATTRIBUTE_MISSING,
                             "Required attribute " + attrName.getName() + " of element " +
                             element.getNodeName() + " is missing.",
                             element, attrName, null);
          _context.reportError(_state, ex);
        }
      }
    }

    Wildcard wildcard = (type instanceof ComplexType) ?
      ((ComplexType)type).getAttributeWildcard() : null;

    NamedNodeMap attributes = element.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++)
    {
      Attr attr = (Attr)attributes.item(i);
      if (_isNamespaceDeclarationOrXsi(attr))
        continue;

      QualifiedName attrName = DomUtils.getQualifiedName(attr);
      String namespace = attrName.getNamespace();
      AttributeDef attrDef = def.getAttributeDefByName(namespace, attrName.getName());
      if (attrDef != null)
      {
        _validateAttributeValue(attr, attrDef);
        _context.performAdditionalValidation(_state, attr, attrDef, Wildcard.PROCESS_STRICT);
      }
      else if (wildcard != null && wildcard.allowsNamespace(namespace))
      {
        int processingRule = wildcard.getProcessingRule();
        // Under skip there is no global lookup and no check.
        AttributeDef global = (processingRule == Wildcard.PROCESS_SKIP) ?
          null : _getGlobalAttributeDef(attr);
        if (global != null)
          _validateAttributeValue(attr, global);
        else if (processingRule == Wildcard.PROCESS_STRICT && _getGrammar(namespace) != null)
          _reportUndeclaredAttribute(attr, element);
        _context.performAdditionalValidation(_state, attr, global, processingRule);
      }
      else if (namespace != null && _getGrammar(namespace) == null)
      {
        // no grammar covers the attribute's namespace
        _context.performAdditionalValidation(_state, attr, null, Wildcard.PROCESS_LAX);
      }
      else
      {
        _reportUndeclaredAttribute(attr, element);
        _context.performAdditionalValidation(_state, attr, null, Wildcard.PROCESS_STRICT);
      }
    }
  }

  /**
   * Validates the value of an attribute against its declaration: its type,
   * then its fixed value.
   */
  private void _validateAttributeValue(Attr attr, AttributeDef attrDef)
  {
    _validateValue(attr, attr.getOwnerElement(), "Attribute ", attr.getValue(),
                   attrDef.getType(), attrDef.getFixedValue(),
                   ValidationException.TYPE_ATTRIBUTE_VALUE_INVALID,
                   ValidationException.TYPE_ATTRIBUTE_FIXED_VALUE);
  }

  /**
   * Validates the value of an element or attribute against its simple type,
   * then against its fixed value, reporting at most one error.
   * @param node the element or attribute
   * @param scope the element whose namespace declarations resolve prefixes
   * @param kind "Element " or "Attribute ", for the messages
   */
  private void _validateValue(Node node, Element scope, String kind, String value,
                              SimpleType type, String fixedValue,
                              int invalidValueType, int fixedValueType)
  {
    String message = null;
    int errorType = invalidValueType;
    GrammarException cause = null;
    // A null type leaves only the fixed-value check.
    if (type != null)
    {
      try
      {
        type.validateValue(value, new ElementNamespaceContext(scope));
      }
      catch (GrammarException e)
      {
        message = "Invalid value \"" + value + "\" for " + kind.toLowerCase() +
                  node.getNodeName() + ": " + e.getMessage();
        cause = e;
      }
    }

    // The fixed value is compared only after the type check passes, so a node gets at most one
    // value error.
    if (message == null && fixedValue != null && !_isSameValue(value, fixedValue))
    {
      message = kind + node.getNodeName() + " must have the fixed value \"" + fixedValue + "\".";
      errorType = fixedValueType;
    }

    if (message != null)
    {
      ValidationException ex =
        _createException(errorType, message, node, DomUtils.getQualifiedName(node), cause);
      // The recorded value is the one checked, which may be a substituted default rather than the
      // text in the document.
      ex.__putParameter(_VALUE_PARAMETER, value);
      _context.reportError(_state, ex);
    }
  }

  // ----------------------------------------------------------------------
  // Reports
  // ----------------------------------------------------------------------

  private void _reportUndeclaredAttribute(Attr attr, Element element)
  {
    ValidationException ex =
      _createException(ValidationException.TYPE_ATTRIBUTE_NOT_DECLARED,
                       "Attribute " + attr.getNodeName() + " is not declared for element " +
                       element.getNodeName() + ".",
                       attr, DomUtils.getQualifiedName(attr), null);
    _context.reportError(_state, ex);
  }

  /**
   * Reports a child element that is not allowed where it is.
   * @param state the content model state at the child, or null if the
   *        parent allows no child elements
   */
  private void _reportNotExpected(Element child, Element parent, State state)
  {
    StringBuilder message = new StringBuilder("Element ");
    message.append(child.getNodeName()).append(" is not expected in element ");
    message.append(parent.getNodeName()).append(" here.");

    List<String> expected = new ArrayList<String>();
    if (state != null)
    {
      // Only local names are listed, and wildcards not at all.
      for (QualifiedName name : state.getAllowedNames())
        expected.add(name.getName());
      if (!expected.isEmpty())
      {
        message.append(" Expected: ");
        for (int i = 0; i < expected.size(); i++)
        {
          if (i > 0)
            message.append(", ");
          message.append(expected.get(i));
        }
        message.append('.');
      }
    }

    ValidationException ex =
      _createException(ValidationException.TYPE_ELEMENT_NOT_EXPECTED, message.toString(),
                       child, DomUtils.getQualifiedName(child), null);
    // Always recorded, and empty when there is no state or no allowed name.
    ex.__putParameter(_EXPECTED_PARAMETER, expected);
    _context.reportError(_state, ex);
  }

  /**
   * Reports each element of a path through the content model as missing in
   * the parent: once for each distinct name, and once for any run of
   * wildcards.
   * @param before the child before which they are missing, or null if they
   *        are missing at the end
   */
  private void _reportMissing(Element parent, List<QualifiedName> labels, Element before)
  {
    Set<QualifiedName> reported = new LinkedHashSet<QualifiedName>();
    for (QualifiedName label : labels)
    {
      // The set keeps one null, so a run of wildcards gives a single report. Insertion order keeps
      // the path order.
      if (!reported.add(label))
        continue;

      String what = (label != null) ? "Element " + label.getName() : "An element";
      String where = (before != null) ?
        " is missing before element " + before.getNodeName() + " in element " :
        " is missing at the end of element ";
      ValidationException ex =
        _createException(ValidationException.TYPE_ELEMENT_MISSING,
                         what + where + parent.getNodeName() + ".",
                         parent, label, null);
      _context.reportError(_state, ex);
    }
  }

  private static ValidationException _createException(int type, String message, Node node,
                                                      QualifiedName name, Exception source)
  {
    ValidationException ex = new ValidationException(type, message, node, source);
    // The related object is set even when it is null, but the name parameter only when it is not.
    ex.setRelatedObject(name);
    if (name != null)
      ex.__putParameter(_NAME_PARAMETER, name.getName());
    return ex;
  }

  // ----------------------------------------------------------------------
  // Content models
  // ----------------------------------------------------------------------

  /**
   * Returns the start state of the automaton of a content group, built once
   * per validation.
   */
  private State _getAutomaton(ContentGroup group)
  {
    // Keyed by ContentGroup in a HashMap, so two groups that are equal share an automaton.
    State start = _automata.get(group);
    if (start == null)
    {
      start = AutomataBuilder.buildAutomata(group);
      _automata.put(group, start);
    }
    return start;
  }

  /**
   * Aligns the child elements with the content model at the least cost:
   * each child either follows the content model (free), or is not expected
   * where it is (cost 1), and elements may be missing anywhere (cost 1
   * each).  The search goes breadth first over (child index, state) with
   * free steps first, so the first final state reached after the last child
   * is the cheapest.
   */
  private static Alignment _align(State start, List<QualifiedName> names)
  {
    int count = names.size();
    Alignment alignment = new Alignment(count);

    // the common case: the children follow the content model
    State state = start;
    // Fast path. state becomes null at the first child with no transition, and then the search
    // below runs instead.
    for (int i = 0; i < count && state != null; i++)
    {
      alignment.states[i] = state;
      alignment.consumed[i] = true;
      state = state.getNextState(names.get(i));
    }
    if (state != null && state.isFinalState())
      return alignment;

    // best.get(i) maps each state to the cheapest step known at child index i. States are compared
    // by identity.
    List<Map<State, Step>> best = new ArrayList<Map<State, Step>>(count + 1);
    for (int i = 0; i <= count; i++)
      best.add(new IdentityHashMap<State, Step>());

    // This is a 0-1 breadth-first search. Free steps go to the front and cost-1 steps to the back,
    // so steps leave the queue in nondecreasing cost. For a model (a, b, c) and children a, c, the
    // path consume a, missing b, consume c costs 1.
    ArrayDeque<Step> queue = new ArrayDeque<Step>();
    Step first = new Step(0, start, 0, null, _ACTION_NONE, null);
    best.get(0).put(start, first);
    queue.add(first);

    Step goal = null;
    Step lastFallback = null;
    while (!queue.isEmpty())
    {
      Step step = queue.removeFirst();
      // A step replaced by a cheaper one is stale and is skipped.
      if (best.get(step.index).get(step.state) != step)
        continue;

      if (step.index == count)
      {
        if (step.state.isFinalState())
        {
          goal = step;
          break;
        }
        // The first step at the end is the cheapest there. It is used when no final state can be
        // reached.
        if (lastFallback == null)
          lastFallback = step;
      }

      if (step.index < count)
      {
        State next = step.state.getNextState(names.get(step.index));
        if (next != null)
          _relax(best, queue, new Step(step.index + 1, next, step.cost, step,
                                       _ACTION_CONSUME, null));
        // Not expected: the child is passed over and the state stays the same.
        _relax(best, queue, new Step(step.index + 1, step.state, step.cost + 1, step,
                                     _ACTION_NOT_EXPECTED, null));
      }

      // Missing: the state advances without using a child.
      for (QualifiedName label : step.state.getAllowedNames())
      {
        State next = step.state.getNextState(label);
        if (next != null)
          _relax(best, queue, new Step(step.index, next, step.cost + 1, step,
                                       _ACTION_MISSING, label));
      }

      // A wildcard is crossed with a name no element definition has. A wildcard with no name is
      // not crossed.
      for (Wildcard wildcard : step.state.getWildcards())
      {
        QualifiedName anyName = _getWildcardName(wildcard);
        State next = (anyName != null) ? step.state.getNextState(anyName) : null;
        if (next != null)
          _relax(best, queue, new Step(step.index, next, step.cost + 1, step,
                                       _ACTION_MISSING, null));
      }
    }

    // Not-expected steps from the start always reach index count, so goal is never null after
    // this.
    if (goal == null)
      goal = lastFallback;

    // Clears what the fast path left before the search result is filled in.
    for (int i = 0; i < count; i++)
    {
      alignment.states[i] = null;
      alignment.consumed[i] = false;
    }

    // Walks back to the start step, the only one without a predecessor.
    for (Step step = goal; step.previous != null; step = step.previous)
    {
      Step previous = step.previous;
      switch (step.action)
      {
        case _ACTION_CONSUME:
          alignment.states[previous.index] = previous.state;
          alignment.consumed[previous.index] = true;
          break;
        case _ACTION_NOT_EXPECTED:
          alignment.states[previous.index] = previous.state;
          break;
        default:
          // Inserting at the front puts each list back in path order. A null label stands for a
          // wildcard.
          alignment.missing.get(step.index).add(0, step.label);
      }
    }

    return alignment;
  }

  private static void _relax(List<Map<State, Step>> best, ArrayDeque<Step> queue, Step step)
  {
    Map<State, Step> steps = best.get(step.index);
    Step known = steps.get(step.state);
    // Only a strictly cheaper step replaces a known one. This is also what ends the search through
    // cycles of missing steps.
    if (known != null && known.cost <= step.cost)
      return;

    steps.put(step.state, step);
    // Equal cost means a consume step, which goes to the front.
    if (step.previous != null && step.cost == step.previous.cost)
      queue.addFirst(step);
    else
      queue.addLast(step);
  }

  /**
   * How the child elements fit a content model.
   */
  private static final class Alignment
  {
    Alignment(int count)
    {
      states = new State[count];
      consumed = new boolean[count];
      // There is one entry per child plus one for the end, so missing.get(count) holds the
      // elements missing at the end.
      missing = new ArrayList<List<QualifiedName>>(count + 1);
      for (int i = 0; i <= count; i++)
        missing.add(new ArrayList<QualifiedName>(0));
    }

    // the state of the content model at each child
    final State[] states;

    // true where the child follows the content model, false where it is not expected
    final boolean[] consumed;

    // the elements missing before each child, and at the end; null for a wildcard
    final List<List<QualifiedName>> missing;
  }

  /**
   * A step of the alignment search: the state reached at a child index, at
   * a cost, and how.
   */
  private static final class Step
  {
    Step(int index, State state, int cost, Step previous, int action, QualifiedName label)
    {
      this.index = index;
      this.state = state;
      this.cost = cost;
      this.previous = previous;
      this.action = action;
      this.label = label;
    }

    final int index;
    final State state;
    final int cost;
    final Step previous;
    final int action;
    final QualifiedName label;
  }

  /**
   * Returns a name that the wildcard matches and no element definition
   * can have, or null if the wildcard matches no namespace.
   */
  private static QualifiedName _getWildcardName(Wildcard wildcard)
  {
    if (wildcard.getConstraintType() == Wildcard.CONSTRAINT_LIST)
    {
      Iterator<String> namespaces = wildcard.getNamespaces().iterator();
      // A list constraint uses its first namespace. An empty list matches nothing, so the wildcard
      // gets no transition.
      return namespaces.hasNext() ?
        QualifiedName.getQualifiedName(namespaces.next(), _ANY_NAME) : null;
    }

    return QualifiedName.getQualifiedName(_ANY_NAMESPACE, _ANY_NAME);
  }

  // ----------------------------------------------------------------------
  // Declarations
  // ----------------------------------------------------------------------

  /**
   * Finds the declaration of an element from its ancestors: the one its
   * parent's declaration gives its name, else the global one.
   */
  private ElementDef _findElementDef(Element element)
  {
    QualifiedName name = DomUtils.getQualifiedName(element);
    ElementDef def = null;

    Node parent = element.getParentNode();
    if (parent != null && parent.getNodeType() == Node.ELEMENT_NODE)
    {
      // Recurses up to the top, so the depth of recursion equals the element's depth.
      ElementDef parentDef = _findElementDef((Element)parent);
      if (parentDef != null)
      {
        parentDef = _applyXsiType((Element)parent, parentDef);
        def = parentDef.getElementDefByName(name.getNamespace(), name.getName());
      }
    }

    if (def == null)
      def = _getGlobalElementDef(name);

    return def;
  }

  /**
   * Returns the declaration for the type that the element's xsi:type names,
   * if the grammar resolver knows it, else the declaration itself.
   */
  private ElementDef _applyXsiType(Element element, ElementDef def)
  {
    Attr xsiType = element.getAttributeNodeNS(XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI,
                                              _XSI_TYPE);
    if (xsiType == null)
      return def;

    FixedAttributeElementDef typed =
      _context.getGrammarResolver().getFixedAttributeElementDef(def,
                                                                _XSI_TYPE_NAME,
                                                                xsiType.getValue());
    // When the resolver does not know the type, the declared one stays.
    return (typed != null) ? typed : def;
  }

  private Grammar _getGrammar(String namespace)
  {
    return _context.getGrammarResolver().getGrammarForNamespace(namespace);
  }

  private ElementDef _getGlobalElementDef(QualifiedName name)
  {
    Grammar grammar = _getGrammar(name.getNamespace());
    return (grammar != null) ? grammar.getElementDefByName(name.getName()) : null;
  }

  private AttributeDef _getGlobalAttributeDef(Attr attr)
  {
    String namespace = attr.getNamespaceURI();
    // Attributes without a namespace have no global declaration.
    if (namespace == null)
      return null;

    Grammar grammar = _getGrammar(namespace);
    return (grammar != null) ? grammar.getAttributeDefByName(DomUtils.getLocalName(attr)) : null;
  }

  // ----------------------------------------------------------------------
  // DOM helpers
  // ----------------------------------------------------------------------

  private static boolean _isNamespaceDeclarationOrXsi(Attr attr)
  {
    String namespace = attr.getNamespaceURI();
    // When the DOM gives the attribute no namespace, namespace declarations are recognized by name
    // only.
    if (namespace == null)
    {
      String name = attr.getNodeName();
      return name.equals(XMLConstants.XMLNS_ATTRIBUTE) ||
             name.startsWith(XMLConstants.XMLNS_ATTRIBUTE + ":");
    }

    return namespace.equals(XMLConstants.XMLNS_ATTRIBUTE_NS_URI) ||
           namespace.equals(XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI);
  }

  private static Attr _getAttribute(Element element, QualifiedName name)
  {
    NamedNodeMap attributes = element.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++)
    {
      Attr attr = (Attr)attributes.item(i);
      if (name.equals(DomUtils.getQualifiedName(attr)))
        return attr;
    }
    return null;
  }

  /**
   * Returns the text of the element's text and CDATA children (also those
   * inside entity references).
   */
  private static String _getText(Node node)
  {
    StringBuilder text = new StringBuilder();
    _appendText(node, text);
    return text.toString();
  }

  private static void _appendText(Node node, StringBuilder text)
  {
    // Comments and processing instructions are skipped, and entity references are read through.
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
    {
      switch (child.getNodeType())
      {
        case Node.TEXT_NODE:
        case Node.CDATA_SECTION_NODE:
          text.append(child.getNodeValue());
          break;
        case Node.ENTITY_REFERENCE_NODE:
          _appendText(child, text);
          break;
        default:
      }
    }
  }

  private static boolean _isWhitespace(String text)
  {
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      // These are the four XML whitespace characters. An empty string counts as whitespace.
      if (c != ' ' && c != '\t' && c != '\n' && c != '\r')
        return false;
    }
    return true;
  }

  /**
   * Returns true if the values are equal, or equal once their whitespace is
   * collapsed.
   */
  private static boolean _isSameValue(String value, String fixedValue)
  {
    // Whitespace is collapsed, so "  a\n b " matches the fixed value "a b".
    return value.equals(fixedValue) || _collapse(value).equals(_collapse(fixedValue));
  }

  private static String _collapse(String value)
  {
    return value.trim().replaceAll("[ \t\n\r]+", " ");
  }

  private static String _namespaceText(String namespace)
  {
    return (namespace != null) ? namespace : "(none)";
  }

  /**
   * The namespace bindings in scope at an element, for values of QName
   * types.
   */
  private static final class ElementNamespaceContext
    implements NamespaceContext
  {
    ElementNamespaceContext(Element element)
    {
      _element = element;
    }

    public String getNamespaceURI(String prefix)
    {
      if (XMLConstants.XML_NS_PREFIX.equals(prefix))
        return XMLConstants.XML_NS_URI;
      if (XMLConstants.XMLNS_ATTRIBUTE.equals(prefix))
        return XMLConstants.XMLNS_ATTRIBUTE_NS_URI;

      String namespace =
        _element.lookupNamespaceURI((prefix == null || prefix.length() == 0) ? null : prefix);
      return (namespace != null) ? namespace : XMLConstants.NULL_NS_URI;
    }

    public String getPrefix(String namespaceURI)
    {
      return _element.lookupPrefix(namespaceURI);
    }

    public Iterator<String> getPrefixes(String namespaceURI)
    {
      String prefix = getPrefix(namespaceURI);
      // The iterator gives at most one prefix.
      return (prefix != null) ?
        Collections.singletonList(prefix).iterator() : Collections.<String>emptyIterator();
    }

    private final Element _element;
  }

  private final ValidationContext _context;
  private final PerValidationState _state;
  private final Map<ContentGroup, State> _automata = new HashMap<ContentGroup, State>();

  private static final String _XSI_TYPE = "type";
  private static final QualifiedName _XSI_TYPE_NAME =
    QualifiedName.getQualifiedName(XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI, _XSI_TYPE);

  // a name no element definition can have, in a namespace no list names
  private static final String _ANY_NAME = "#any";
  private static final String _ANY_NAMESPACE = "#any";

  /**
   * NONE marks only the start step of the search.
   */
  private static final int _ACTION_NONE = 0;
  private static final int _ACTION_CONSUME = 1;
  private static final int _ACTION_NOT_EXPECTED = 2;
  private static final int _ACTION_MISSING = 3;

  /**
   * These are the parameter keys that consumers of the exceptions read.
   */
  private static final String _NAME_PARAMETER = "name";
  private static final String _VALUE_PARAMETER = "value";
  private static final String _EXPECTED_PARAMETER = "expected";
}
