/*
 * Content models become normalized regular expressions that advance one child element at a time.
 * The static factories simplify as they build: nested sequences and choices are flattened, EPSILON
 * and EMPTY_SET are dropped or absorb the whole, and single items are unwrapped. This makes
 * structurally equal remaining content give equal objects for equals and the cached hash. derive
 * uses isNullable to decide when a sequence head may be skipped. addFirstTerms follows the same
 * rule to collect the particles that can start what remains, and leaves are tested through matches
 * and matchingElementDef.
 */
package oracle.bali.xml.grammar.automata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.Particle;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.Wildcard;

/**
 * An immutable regular expression over element names, the form a content
 * model takes inside the automata.  Expressions are compared by structure,
 * so equal expressions stand for the same automaton state.  The next
 * expression after an element is the expression's derivative by the
 * element's name.
 */
final class Expression
{
  /**
   * Kind codes; derive, isNullable and addFirstTerms fall through to their default branch for
   * _EMPTY_SET, which matches nothing.
   */
  private static final int _EMPTY_SET = 0;
  private static final int _EPSILON = 1;
  private static final int _LEAF = 2;
  private static final int _SEQUENCE = 3;
  private static final int _CHOICE = 4;
  private static final int _INTERLEAVE = 5;
  private static final int _REPEAT = 6;

  /**
   * The factories test for these two with ==, so they hand back these very instances instead of
   * new empty or epsilon expressions.
   */
  static final Expression EMPTY_SET = new Expression(_EMPTY_SET, null, null, 0, 0);
  static final Expression EPSILON = new Expression(_EPSILON, null, null, 0, 0);

  /**
   * @return the expression matching one element for an ElementDef or a
   *         Wildcard
   */
  static Expression leaf(Particle term)
  {
    return new Expression(_LEAF, term, null, 0, 0);
  }

  static Expression sequence(List<Expression> items)
  {
    // An EMPTY_SET item makes the whole sequence unmatchable, and nested sequences are spliced in.
    // Example: [a, EPSILON, sequence(b, c)] gives sequence(a, b, c).
    List<Expression> flat = new ArrayList<Expression>(items.size());
    for (Expression item : items)
    {
      if (item == EMPTY_SET)
        return EMPTY_SET;
      if (item._kind == _SEQUENCE)
        flat.addAll(Arrays.asList(item._items));
      else if (item != EPSILON)
        flat.add(item);
    }
    if (flat.isEmpty())
      return EPSILON;
    if (flat.size() == 1)
      return flat.get(0);
    return new Expression(_SEQUENCE, null, flat.toArray(new Expression[flat.size()]), 0, 0);
  }

  static Expression choice(List<Expression> items)
  {
    // The LinkedHashSet drops equal alternatives and keeps first-seen order. Example: [a, a,
    // EMPTY_SET] gives just a.
    Set<Expression> flat = new LinkedHashSet<Expression>();
    for (Expression item : items)
    {
      if (item._kind == _CHOICE)
        flat.addAll(Arrays.asList(item._items));
      else if (item != EMPTY_SET)
        flat.add(item);
    }
    if (flat.isEmpty())
      return EMPTY_SET;
    if (flat.size() == 1)
      return flat.iterator().next();
    return new Expression(_CHOICE, null, flat.toArray(new Expression[flat.size()]), 0, 0);
  }

  /**
   * @return the expression matching its items in any order (an
   *         <code>all</code> group)
   */
  static Expression interleave(List<Expression> items)
  {
    // Nested interleaves are kept as items, and order is kept because derive replaces the item at
    // the same index.
    List<Expression> kept = new ArrayList<Expression>(items.size());
    for (Expression item : items)
    {
      if (item == EMPTY_SET)
        return EMPTY_SET;
      if (item != EPSILON)
        kept.add(item);
    }
    if (kept.isEmpty())
      return EPSILON;
    if (kept.size() == 1)
      return kept.get(0);
    return new Expression(_INTERLEAVE, null, kept.toArray(new Expression[kept.size()]), 0, 0);
  }

  /**
   * @param max the maximum, or Particle.UNBOUNDED
   */
  static Expression repeat(Expression item, int min, int max)
  {
    // With max 0 nothing may occur, and a repeat of EMPTY_SET still matches the empty content when
    // min is 0. Example: repeat(EMPTY_SET, 0, 3) gives EPSILON.
    if (max == 0 || item == EPSILON)
      return EPSILON;
    if (item == EMPTY_SET)
      return (min == 0) ? EPSILON : EMPTY_SET;
    if (min == 1 && max == 1)
      return item;
    return new Expression(_REPEAT, null, new Expression[] { item }, min, max);
  }

  /**
   * @return true if the expression matches no element at all
   */
  boolean isNullable()
  {
    switch (_kind)
    {
      case _EPSILON:
        return true;
      case _SEQUENCE:
      case _INTERLEAVE:
        for (Expression item : _items)
        {
          if (!item.isNullable())
            return false;
        }
        return true;
      case _CHOICE:
        for (Expression item : _items)
        {
          if (item.isNullable())
            return true;
        }
        return false;
      case _REPEAT:
        // A repeat may match nothing if no occurrence is required or one occurrence may itself be
        // empty.
        return (_min == 0) || _items[0].isNullable();
      default:
        return false;
    }
  }

  /**
   * @return what remains to match after an element of the name; EMPTY_SET
   *         if the name is not allowed here
   */
  Expression derive(QualifiedName name)
  {
    switch (_kind)
    {
      case _LEAF:
        return matches(_term, name) ? EPSILON : EMPTY_SET;
      case _SEQUENCE:
      {
        // The derivative derives the head and keeps the rest. When the head is nullable, the
        // element may instead start the rest. Example: sequence(repeat(a, 0, 1), b) derived by b
        // gives EMPTY_SET on the first branch and EPSILON on the second, so the choice is EPSILON.
        List<Expression> rest = Arrays.asList(_items).subList(1, _items.length);
        List<Expression> first = new ArrayList<Expression>(_items.length);
        first.add(_items[0].derive(name));
        first.addAll(rest);
        Expression result = sequence(first);
        if (_items[0].isNullable())
          result = choice(Arrays.asList(result, sequence(rest).derive(name)));
        return result;
      }
      case _CHOICE:
      {
        List<Expression> derived = new ArrayList<Expression>(_items.length);
        for (Expression item : _items)
          derived.add(item.derive(name));
        return choice(derived);
      }
      case _INTERLEAVE:
      {
        // Each item that accepts the element gives one alternative where only that item advanced,
        // and the alternatives are joined by choice.
        List<Expression> alternatives = new ArrayList<Expression>(_items.length);
        for (int i = 0; i < _items.length; i++)
        {
          Expression derived = _items[i].derive(name);
          if (derived != EMPTY_SET)
          {
            List<Expression> items = new ArrayList<Expression>(Arrays.asList(_items));
            items.set(i, derived);
            alternatives.add(interleave(items));
          }
        }
        return choice(alternatives);
      }
      case _REPEAT:
      {
        Expression item = _items[0];
        // One occurrence is consumed, so min and max drop by one, with min kept at 0 or more.
        // Example: repeat(a, 2, 3) derived by a gives sequence(EPSILON, repeat(a, 1, 2)), which is
        // repeat(a, 1, 2).
        int max = (_max == Particle.UNBOUNDED) ? Particle.UNBOUNDED : _max - 1;
        return sequence(Arrays.asList(item.derive(name),
                                      repeat(item, Math.max(_min - 1, 0), max)));
      }
      default:
        return EMPTY_SET;
    }
  }

  /**
   * Adds the ElementDefs and Wildcards that may match the next element.
   */
  void addFirstTerms(Collection<Particle> terms)
  {
    switch (_kind)
    {
      case _LEAF:
        terms.add(_term);
        break;
      case _SEQUENCE:
        // Items after the first non-nullable one cannot come first, so the loop stops there.
        for (Expression item : _items)
        {
          item.addFirstTerms(terms);
          if (!item.isNullable())
            break;
        }
        break;
      case _CHOICE:
      case _INTERLEAVE:
        for (Expression item : _items)
          item.addFirstTerms(terms);
        break;
      case _REPEAT:
        _items[0].addFirstTerms(terms);
        break;
      default:
        break;
    }
  }

  /**
   * @return the ElementDef a term matches for the name (the term itself or
   *         a member of its substitution group), or null
   */
  static ElementDef matchingElementDef(Particle term, QualifiedName name)
  {
    if (!(term instanceof ElementDef))
      return null;
    ElementDef def = (ElementDef)term;
    // Names are compared with ==. Abstract definitions never match themselves, but their
    // non-abstract substitution group members do.
    if (def.getQualifiedName() == name)
      return def.isAbstract() ? null : def;
    for (ElementDef member : def.getSubstitutionGroup().getElementDefs())
    {
      if (member.getQualifiedName() == name && !member.isAbstract())
        return member;
    }
    return null;
  }

  /**
   * @return true if a term (ElementDef or Wildcard) matches an element of
   *         the name
   */
  static boolean matches(Particle term, QualifiedName name)
  {
    if (term instanceof Wildcard)
      return ((Wildcard)term).allowsNamespace(name.getNamespace());
    return matchingElementDef(term, name) != null;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
      return true;
    if (!(o instanceof Expression))
      return false;
    Expression other = (Expression)o;
    // Terms are compared by identity, matching the identityHashCode in the hash. The cheap int
    // fields are checked before the item arrays.
    return _kind == other._kind && _term == other._term &&
           _min == other._min && _max == other._max &&
           _hash == other._hash && Arrays.equals(_items, other._items);
  }

  @Override
  public int hashCode()
  {
    return _hash;
  }

  private Expression(int kind, Particle term, Expression[] items, int min, int max)
  {
    _kind = kind;
    _term = term;
    _items = items;
    _min = min;
    _max = max;
    int hash = kind;
    // The hash is computed once in the constructor, since every field is final.
    hash = hash * 31 + ((term == null) ? 0 : System.identityHashCode(term));
    hash = hash * 31 + Arrays.hashCode(items);
    _hash = (hash * 31 + min) * 31 + max;
  }

  private final int _kind;
  private final Particle _term;
  private final Expression[] _items;
  private final int _min;
  private final int _max;
  private final int _hash;
}
