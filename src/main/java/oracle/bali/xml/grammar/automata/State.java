package oracle.bali.xml.grammar.automata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.Particle;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.Wildcard;

/**
 * A state of a content-model automaton (see {@link AutomataBuilder}): what
 * may still follow after the children seen so far.
 * <p>
 * An element of a name is allowed from a state when an element definition
 * of that name (not abstract), a non-abstract member of the substitution
 * group of such a definition, or a wildcard allowing its namespace may come
 * next.  Element definitions take precedence over wildcards in
 * {@link #getElementDef} and {@link #getWildcard}.  States are shared: the
 * same state object is returned for the same remaining content.
 */
public final class State
{
  /**
   * @return true if the content may end in this state
   */
  public boolean isFinalState()
  {
    return _expression.isNullable();
  }

  /**
   * Returns the state after a child element.
   * @param name the child element's name
   * @return the next state, or null if the element is not allowed here
   */
  public State getNextState(QualifiedName name)
  {
    // The lock is held only around the cache. derive and getState run outside it, so two threads
    // may compute the same transition and store the same result.
    synchronized (_builder.getLock())
    {
      // containsKey tells a cached null (name not allowed) apart from a transition not yet
      // computed.
      if (_next.containsKey(name))
        return _next.get(name);
    }
    Expression derived = _expression.derive(name);
    State next = (derived == Expression.EMPTY_SET) ? null : _builder.getState(derived);
    synchronized (_builder.getLock())
    {
      // Null is stored too, so a disallowed name is not derived again.
      _next.put(name, next);
    }
    return next;
  }

  /**
   * Returns the definition that a child element of a name matches here: an
   * element definition of the content model, or a member of the
   * substitution group of one.
   * @return the definition, or null if no element definition matches (a
   *         wildcard may still allow the element)
   */
  public ElementDef getElementDef(QualifiedName name)
  {
    for (Particle term : _getFirstTerms())
    {
      ElementDef def = Expression.matchingElementDef(term, name);
      if (def != null)
        return def;
    }
    return null;
  }

  /**
   * Returns the wildcard that a child element of a name matches here, when
   * no element definition does.
   * @return the wildcard, or null
   */
  public Wildcard getWildcard(QualifiedName name)
  {
    // Element definitions take precedence over wildcards.
    if (getElementDef(name) != null)
      return null;
    for (Particle term : _getFirstTerms())
    {
      if (term instanceof Wildcard &&
          ((Wildcard)term).allowsNamespace(name.getNamespace()))
        return (Wildcard)term;
    }
    return null;
  }

  /**
   * Returns the element definitions allowed next: the non-abstract element
   * definitions that may come next and the non-abstract members of their
   * substitution groups, one per name, in content model order.
   * @return the definitions (empty if only wildcards or nothing may follow)
   */
  public Collection<ElementDef> getElementDefs()
  {
    Map<QualifiedName, ElementDef> defs = new LinkedHashMap<QualifiedName, ElementDef>();
    for (Particle term : _getFirstTerms())
    {
      if (!(term instanceof ElementDef))
        continue;
      ElementDef def = (ElementDef)term;
      // The first definition found for a name wins. Later ones of the same name are skipped.
      if (!def.isAbstract() && !defs.containsKey(def.getQualifiedName()))
        defs.put(def.getQualifiedName(), def);
      for (ElementDef member : def.getSubstitutionGroup().getElementDefs())
      {
        if (!member.isAbstract() && !defs.containsKey(member.getQualifiedName()))
          defs.put(member.getQualifiedName(), member);
      }
    }
    return Collections.unmodifiableCollection(defs.values());
  }

  /**
   * @return the names of the element definitions allowed next (see
   *         getElementDefs)
   */
  public Set<QualifiedName> getAllowedNames()
  {
    Set<QualifiedName> names = new LinkedHashSet<QualifiedName>();
    for (ElementDef def : getElementDefs())
      names.add(def.getQualifiedName());
    return names;
  }

  /**
   * @return the wildcards that may match the next element
   */
  public Collection<Wildcard> getWildcards()
  {
    List<Wildcard> wildcards = new ArrayList<Wildcard>(1);
    for (Particle term : _getFirstTerms())
    {
      // Each wildcard is listed once, in content model order.
      if (term instanceof Wildcard && !wildcards.contains(term))
        wildcards.add((Wildcard)term);
    }
    return wildcards;
  }

  // --------------------------------------------------------------------------

  State(AutomataBuilder builder, Expression expression)
  {
    _builder = builder;
    _expression = expression;
  }

  private Collection<Particle> _getFirstTerms()
  {
    // Built once under the builder's lock and never modified afterwards, so callers iterate it
    // without the lock.
    synchronized (_builder.getLock())
    {
      if (_firstTerms == null)
      {
        // The set removes terms reached through more than one path and keeps content model order.
        Set<Particle> terms = new LinkedHashSet<Particle>();
        _expression.addFirstTerms(terms);
        _firstTerms = new ArrayList<Particle>(terms);
      }
      return _firstTerms;
    }
  }

  private final AutomataBuilder _builder;
  private final Expression _expression;
  private final Map<QualifiedName, State> _next = new HashMap<QualifiedName, State>();
  private List<Particle> _firstTerms;
}
