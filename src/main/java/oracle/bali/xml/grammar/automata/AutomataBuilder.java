package oracle.bali.xml.grammar.automata;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import oracle.bali.xml.grammar.ContentGroup;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.Particle;
import oracle.bali.xml.grammar.Wildcard;

/**
 * Builds the automaton of a content model.  The automaton is deterministic
 * and its states are made as a walk reaches them, so large occurrence bounds
 * and <code>all</code> groups cost only the states actually visited.
 * <p>
 * A content-model walk starts at the state <code>buildAutomata</code>
 * returns and follows {@link State#getNextState} for each child element in
 * document order; a null next state means the child is not allowed there,
 * and the content is complete when the last state reached
 * {@link State#isFinalState is final}.
 */
public final class AutomataBuilder
{
  /**
   * Builds the automaton of a content group, with the group's own occurrence
   * range.  Automata are kept (softly) per group, so a group's automaton is
   * usually built once.
   * @param group the content group
   * @return the start state, or null for a null group
   */
  public static State buildAutomata(ContentGroup group)
  {
    if (group == null)
      return null;
    // One lock over the whole cache: WeakHashMap is not thread-safe, and the lock keeps two
    // threads from building the same group's automaton twice.
    synchronized (_sAutomata)
    {
      SoftReference<State> ref = _sAutomata.get(group);
      // The soft reference may have been cleared under memory pressure, in which case the
      // automaton is rebuilt.
      State start = (ref == null) ? null : ref.get();
      if (start == null)
      {
        // Each group gets its own builder, so states are shared only within one automaton.
        start = new AutomataBuilder().getState(_convert(group));
        _sAutomata.put(group, new SoftReference<State>(start));
      }
      return start;
    }
  }

  // --------------------------------------------------------------------------

  /**
   * @return the one state of an expression in this automaton
   */
  State getState(Expression expression)
  {
    synchronized (_states)
    {
      // One State per distinct expression, found through Expression equality. States made lazily
      // during later walks also come through here, hence the lock.
      State state = _states.get(expression);
      if (state == null)
      {
        state = new State(this, expression);
        _states.put(expression, state);
      }
      return state;
    }
  }

  /**
   * @return the lock that guards the states of the automaton
   */
  Object getLock()
  {
    return _states;
  }

  private static Expression _convert(Particle particle)
  {
    Expression item;
    if (particle instanceof ContentGroup)
    {
      ContentGroup group = (ContentGroup)particle;
      List<Expression> items = new ArrayList<Expression>();
      for (Particle component : group.getComponents())
        items.add(_convert(component));
      switch (group.getVariety())
      {
        case ContentGroup.VARIETY_CHOICE:
          item = Expression.choice(items);
          break;
        case ContentGroup.VARIETY_ALL:
          item = Expression.interleave(items);
          break;
        // A sequence is the default, so any compositor value other than choice or all is built as
        // a sequence.
        default:
          item = Expression.sequence(items);
      }
    }
    else if (particle instanceof ElementDef || particle instanceof Wildcard)
    {
      item = Expression.leaf(particle);
    }
    else
    {
      // Any other particle becomes the empty expression and allows no child element.
      item = Expression.EPSILON;
    }
    // The group's own range wraps its content: a sequence of a and b with minOccurs 0 and
    // maxOccurs 2 accepts nothing, ab or abab.
    return Expression.repeat(item, particle.getMinOccurs(), particle.getMaxOccurs());
  }

  private AutomataBuilder()
  {
  }

  private final Map<Expression, State> _states = new HashMap<Expression, State>();

  // the states refer to the group's model, so they are held softly: a strong
  // value would keep its weak key alive
  private static final Map<ContentGroup, SoftReference<State>> _sAutomata =
    new WeakHashMap<ContentGroup, SoftReference<State>>();
}
