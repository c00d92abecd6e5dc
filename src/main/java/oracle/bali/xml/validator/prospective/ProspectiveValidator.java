package oracle.bali.xml.validator.prospective;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.position.DomPositionFactory;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.ContentGroup;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.Type;
import oracle.bali.xml.grammar.Wildcard;
import oracle.bali.xml.grammar.automata.AutomataBuilder;
import oracle.bali.xml.grammar.automata.State;
import oracle.bali.xml.grammar.util.TypeUtils;
import oracle.bali.xml.metadata.XmlKey;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Finds where a new node may be inserted among the children of a container
 * so that the container's content stays valid, or can still be made valid by
 * adding more nodes.
 * <p>
 * Only the order of the child elements matters, so the places between two
 * neighbouring child elements (a "gap") are all equally valid.  An element
 * may go into a gap if the content model allows it there, given the
 * children around it, without making any existing child element misplaced
 * that was not misplaced before; missing elements are allowed anywhere,
 * since they can be added later.  Comments and processing instructions may
 * go anywhere; text where the container's content is mixed or text only.
 * Where no grammar declares the container, nothing is constrained.
 */
public final class ProspectiveValidator
{
  private ProspectiveValidator()
  {
  }

  /**
   * Returns the positions in the container of the requested position where
   * the node (or a node of the key) may be inserted.
   * @param context what is known about the document
   * @param keyToInsert the key of the node to insert; may be null if the
   *        node is given
   * @param nodeToInsert the node to insert; may be null if the key is given
   * @param requestedPosition the position asked for; its container is the
   *        one looked at
   * @param containerKey the key of the container, or null to ask the context
   * @return the valid positions: before and after each child and inside the
   *         container, for each gap that is valid; or null if nothing
   *         constrains the insertion
   */
  public static Set<DomPosition> findValidInsertionPositions(ProspectiveValidationContext context,
                                                             XmlKey keyToInsert,
                                                             Node nodeToInsert,
                                                             DomPosition requestedPosition,
                                                             XmlKey containerKey)
  {
    Gaps gaps = _computeGaps(context, keyToInsert, nodeToInsert, requestedPosition,
                             containerKey);
    if (gaps == null)
      return null;

    Set<DomPosition> positions = new LinkedHashSet<DomPosition>();
    // Gaps count only child elements. Text, comments and other children lie inside one gap, so the
    // positions before and after them share one validity. For children text, A, comment, B there
    // are gaps 0 to 2: before A is gap 0, after A and around the comment gap 1, after B and inside
    // the container gap 2.
    int gap = 0;
    for (Node child = gaps.container.getFirstChild(); child != null;
         child = child.getNextSibling())
    {
      // The node being moved is left out of the elements, so no position is offered next to it.
      if (child == gaps.exclude)
        continue;

      // Before a child is the current gap; an element child moves the count on, so after it is the
      // next gap.
      if (gaps.valid[gap])
        positions.add(DomPositionFactory.before(child));
      if (child.getNodeType() == Node.ELEMENT_NODE)
        gap++;
      if (gaps.valid[gap])
        positions.add(DomPositionFactory.after(child));
    }

    if (gaps.valid[gap])
      positions.add(DomPositionFactory.inside(gaps.container));

    return positions;
  }

  /**
   * Chooses where to insert among the valid positions: the requested
   * position if it is valid; for a request inside the container (at its
   * end) where the container has an insertion comparator, before the first
   * child element that the comparator puts after the new node; else the
   * valid place nearest to the requested one (later rather than earlier).
   * @param validPositions the result of findValidInsertionPositions for the
   *        same arguments
   * @return the position, or null if there is no valid position
   */
  public static DomPosition chooseBestPosition(ProspectiveValidationContext context,
                                               XmlKey keyToInsert,
                                               Node nodeToInsert,
                                               DomPosition requestedPosition,
                                               XmlKey containerKey,
                                               Set<DomPosition> validPositions)
  {
    // Null means nothing constrains the insertion, so the request stands.
    if (validPositions == null)
      return requestedPosition;

    if (validPositions.isEmpty())
      return null;

    // The gaps are worked out again from the same arguments, since the valid positions alone don't
    // say which gap each one lies in.
    Gaps gaps = _computeGaps(context, keyToInsert, nodeToInsert, requestedPosition,
                             containerKey);
    if (gaps == null)
      return requestedPosition;

    List<Element> elements = gaps.elements;

    if (nodeToInsert != null && requestedPosition.isInside() &&
        requestedPosition.getTargetNode() == gaps.container &&
        !requestedPosition.hasTextOffset())
    {
      Comparator comparator = context.getInsertionComparator(gaps.container);
      if (comparator != null)
      {
        // valid[i] is the gap just before element i, so this takes the first valid gap that keeps
        // the comparator's order; if there is none, the nearest-gap search below still applies.
        for (int i = 0; i < elements.size(); i++)
        {
          if (gaps.valid[i] && comparator.compare(nodeToInsert, elements.get(i)) < 0)
            return DomPositionFactory.before(elements.get(i));
        }
      }
    }

    int requested = _getGap(gaps, requestedPosition);
    if (gaps.valid[requested])
      return requestedPosition;

    // Searches outward one gap at a time, trying the later gap first, so a tie goes after rather
    // than before. With a request in gap 1 and only gaps 0 and 2 valid, distance 1 gives gap 2,
    // after element 1.
    for (int distance = 1; distance <= elements.size(); distance++)
    {
      int later = requested + distance;
      if (later <= elements.size() && gaps.valid[later])
        return DomPositionFactory.after(elements.get(later - 1));

      int earlier = requested - distance;
      if (earlier >= 0 && gaps.valid[earlier])
        return DomPositionFactory.before(elements.get(earlier));
    }

    return null;
  }

  // ----------------------------------------------------------------------

  /**
   * Works out which gaps of the container the node may go into.
   * @return the gaps, or null if nothing constrains the insertion
   */
  private static Gaps _computeGaps(ProspectiveValidationContext context,
                                   XmlKey keyToInsert,
                                   Node nodeToInsert,
                                   DomPosition requestedPosition,
                                   XmlKey containerKey)
  {
    Node container = requestedPosition.getContainerNode();
    if (container != null && container.getNodeType() != Node.ELEMENT_NODE &&
        container.getNodeType() != Node.DOCUMENT_NODE)
    {
      // a position inside character data: the data is split around the new node
      container = container.getParentNode();
      // The given key went with the character data's position; clearing it makes the context look
      // up the parent's key.
      containerKey = null;
    }

    if (container == null)
      return null;

    short nodeType;
    QualifiedName name = null;
    // A given node wins over a given key.
    if (nodeToInsert != null)
    {
      nodeType = nodeToInsert.getNodeType();
      if (nodeType == Node.ELEMENT_NODE)
        name = DomUtils.getQualifiedName(nodeToInsert);
    }
    else if (keyToInsert != null)
    {
      nodeType = keyToInsert.getNodeType();
      if (nodeType == Node.ELEMENT_NODE)
      {
        QualifiedName keyName = keyToInsert.getElementQName();
        name = QualifiedName.getQualifiedName(keyName.getNamespace(), keyName.getName());
      }
    }
    else
    {
      return null;
    }

    boolean isText = (nodeType == Node.TEXT_NODE || nodeType == Node.CDATA_SECTION_NODE);
    // Only elements and text are constrained; comments, processing instructions and other kinds
    // may go anywhere.
    if (!isText && nodeType != Node.ELEMENT_NODE)
      return null;

    Gaps gaps = new Gaps(container, nodeToInsert);
    // Whitespace-only text is never constrained. Only a given node's text can be checked; text
    // named by a key alone is treated as any text.
    if (isText && nodeToInsert != null && _isWhitespace(nodeToInsert.getNodeValue()))
      return null;

    if (container.getNodeType() == Node.DOCUMENT_NODE)
    {
      // one document element, and no text
      boolean allowed = !isText && gaps.elements.isEmpty();
      gaps.setAll(allowed);
      return gaps;
    }

    if (containerKey == null)
      containerKey = context.getNodeXmlKey(container);

    GrammarComponent component =
      (containerKey != null) ? context.getGrammarComponent(containerKey) : null;
    // No key or no ElementDef means no grammar declares the container, so nothing is constrained.
    if (!(component instanceof ElementDef))
      return null;

    ElementDef containerDef = (ElementDef)component;
    Type type = containerDef.getType();
    if (type == null)
      return null;

    boolean textOnly = TypeUtils.isSimpleTypeOrComplexTextOnlyElement(containerDef);
    if (isText)
    {
      // Mixed or text-only content takes text anywhere; element-only or empty content takes it
      // nowhere.
      if (textOnly || type.getVariety() == Type.VARIETY_MIXED)
        return null;

      gaps.setAll(false);
      return gaps;
    }

    // Text-only and empty content allow no child elements, so no gap is valid.
    ContentGroup group = (textOnly || type.getVariety() == Type.VARIETY_EMPTY) ?
      null : ((ComplexType)type).getContentGroup();
    if (group == null)
    {
      gaps.setAll(false);
      return gaps;
    }

    Walker walker = new Walker(AutomataBuilder.buildAutomata(group), gaps.elements);
    // valid has elements.size() + 1 entries, one per gap, each tried from the states recorded
    // before that element.
    for (int gap = 0; gap <= gaps.elements.size(); gap++)
      gaps.valid[gap] = walker.fitsWithoutNewMisfits(gap, name);

    return gaps;
  }

  /**
   * Returns the gap a position lies in.
   */
  private static int _getGap(Gaps gaps, DomPosition position)
  {
    Node target = position.getTargetNode();
    // A position at the container itself: inside is its end, the last gap; any other position
    // there counts as the first gap.
    if (target == gaps.container)
      return position.isInside() ? gaps.elements.size() : 0;

    // the child of the container that holds the position
    while (target.getParentNode() != gaps.container)
      target = target.getParentNode();

    int gap = 0;
    for (Node child = gaps.container.getFirstChild(); child != target;
         child = child.getNextSibling())
    {
      if (child != gaps.exclude && child.getNodeType() == Node.ELEMENT_NODE)
        gap++;
    }

    // Only being after an element moves past it; after text or after the excluded node stays in
    // the same gap.
    if (position.isAfter() && target != gaps.exclude &&
        target.getNodeType() == Node.ELEMENT_NODE)
      gap++;

    return gap;
  }

  private static boolean _isWhitespace(String text)
  {
    // trim drops every character up to U+0020 at both ends, so control characters count as
    // whitespace too.
    return text.trim().length() == 0;
  }

  /**
   * The child elements of a container (without the node being inserted, if
   * it is one of them) and which gaps between them are valid: gap i is
   * before element i, the last gap after the last element.
   */
  private static final class Gaps
  {
    Gaps(Node container, Node exclude)
    {
      this.container = container;
      this.exclude = exclude;

      List<Element> children = new ArrayList<Element>();
      for (Node child = container.getFirstChild(); child != null; child = child.getNextSibling())
      {
        if (child != exclude && child.getNodeType() == Node.ELEMENT_NODE)
          children.add((Element)child);
      }

      elements = children;
      // One more gap than elements; an empty container has only gap 0.
      valid = new boolean[children.size() + 1];
    }

    void setAll(boolean value)
    {
      for (int i = 0; i < valid.length; i++)
        valid[i] = value;
    }

    final Node container;
    final Node exclude;
    final List<Element> elements;
    final boolean[] valid;
  }

  /**
   * Walks a content model over the child elements, allowing missing
   * elements anywhere: from a set of states, an element may follow any state
   * reachable by adding elements.  An element that can't follow is a misfit
   * and is passed over.
   */
  private static final class Walker
  {
    /**
     * Walks the elements as they are, keeping the states before each one.
     */
    Walker(State start, List<Element> elements)
    {
      int count = elements.size();
      _names = new ArrayList<QualifiedName>(count);
      for (Element element : elements)
        _names.add(DomUtils.getQualifiedName(element));

      _states = new ArrayList<Set<State>>(count + 1);
      _misfits = new int[count + 1];

      // _states.get(i) is the state set before element i, and _misfits[i] the number of misfits
      // among the first i elements. A misfit leaves the states as they were, so the walk goes on
      // as if it were absent. For names A, X, B where only X fits nowhere, _misfits is 0, 0, 1, 1.
      Set<State> states = Collections.singleton(start);
      for (int i = 0; i < count; i++)
      {
        _states.add(states);
        Set<State> next = _step(states, _names.get(i));
        _misfits[i + 1] = _misfits[i];
        if (next.isEmpty())
          _misfits[i + 1]++;
        else
          states = next;
      }
      _states.add(states);
    }

    /**
     * Returns true if an element of the name fits at the gap, and makes no
     * element after it a misfit that was not one before.
     */
    boolean fitsWithoutNewMisfits(int gap, QualifiedName name)
    {
      // The new element must fit right at the gap; it may not itself be a misfit.
      Set<State> states = _step(_states.get(gap), name);
      if (states.isEmpty())
        return false;

      int count = _names.size();
      int misfits = _misfits[gap];
      // Misfits are compared by count: the insertion is accepted when the rest of the walk has no
      // more misfits than before, not necessarily the same ones.
      for (int i = gap; i < count; i++)
      {
        // where the walk meets the walk without the new element, the rest is the same
        if (states.equals(_states.get(i)))
          return misfits <= _misfits[i];

        Set<State> next = _step(states, _names.get(i));
        if (next.isEmpty())
        {
          misfits++;
          // Misfits only grow along the walk, so once there are more than in the whole original
          // walk the answer is already false.
          if (misfits > _misfits[count])
            return false;
        }
        else
        {
          states = next;
        }
      }

      return misfits <= _misfits[count];
    }

    private Set<State> _step(Set<State> states, QualifiedName name)
    {
      // Trying the name from every state in the closure is what lets missing elements be skipped:
      // the element may come after any number of elements still to be added. An empty result means
      // the name cannot follow at all.
      Set<State> next = new HashSet<State>();
      for (State state : states)
      {
        for (State reachable : _getClosure(state))
        {
          State after = reachable.getNextState(name);
          if (after != null)
            next.add(after);
        }
      }
      return next;
    }

    /**
     * Returns the state and every state reachable from it.
     */
    private Set<State> _getClosure(State state)
    {
      Set<State> closure = _closures.get(state);
      if (closure != null)
        return closure;

      // Depth-first over every named and wildcard transition. The closure includes the state
      // itself and is cached by identity, since the same states are looked up again for every gap.
      closure = new LinkedHashSet<State>();
      List<State> todo = new ArrayList<State>();
      closure.add(state);
      todo.add(state);
      while (!todo.isEmpty())
      {
        State current = todo.remove(todo.size() - 1);
        List<State> nextStates = new ArrayList<State>();
        for (QualifiedName label : current.getAllowedNames())
          nextStates.add(current.getNextState(label));
        for (Wildcard wildcard : current.getWildcards())
        {
          // A wildcard is followed through a made-up name it matches; a wildcard with an empty
          // namespace list gives no transition.
          QualifiedName anyName = _getWildcardName(wildcard);
          if (anyName != null)
            nextStates.add(current.getNextState(anyName));
        }

        for (State next : nextStates)
        {
          if (next != null && closure.add(next))
            todo.add(next);
        }
      }

      _closures.put(state, closure);
      return closure;
    }

    private final List<QualifiedName> _names;
    private final List<Set<State>> _states;
    private final int[] _misfits;
    private final Map<State, Set<State>> _closures = new IdentityHashMap<State, Set<State>>();
  }

  /**
   * Returns a name that the wildcard matches and no element definition can
   * have, or null if the wildcard matches no namespace.
   */
  private static QualifiedName _getWildcardName(Wildcard wildcard)
  {
    // For a list, the first listed namespace gives a name the wildcard accepts. Other constraints
    // are asked about the #any namespace, which no list names.
    if (wildcard.getConstraintType() == Wildcard.CONSTRAINT_LIST)
    {
      Iterator<String> namespaces = wildcard.getNamespaces().iterator();
      return namespaces.hasNext() ?
        QualifiedName.getQualifiedName(namespaces.next(), _ANY_NAME) : null;
    }

    return QualifiedName.getQualifiedName(_ANY_NAMESPACE, _ANY_NAME);
  }

  // a name no element definition can have, in a namespace no list names
  private static final String _ANY_NAME = "#any";
  private static final String _ANY_NAMESPACE = "#any";
}
