package oracle.bali.xml.grammar.util;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.ConstrainingFacet;
import oracle.bali.xml.grammar.SimpleType;
import oracle.bali.xml.grammar.Type;

/**
 * The values a grammar lists for attributes and simple types.
 */
public final class AttributeValueUtils
{
  /**
   * Returns the values an attribute may take from its definition: its fixed
   * value if it has one, else the enumeration values of its type.
   * @return the values, in schema order (empty if none are listed)
   */
  public static Set<String> getAttributeValues(AttributeDef attributeDef)
  {
    if (attributeDef == null)
      return Collections.emptySet();
    String fixed = attributeDef.getFixedValue();
    // A fixed value wins over any enumeration of the type, since it is the only value allowed. The
    // singleton set cannot be modified.
    if (fixed != null)
      return Collections.singleton(fixed);
    // A null type yields an empty set through _addValues.
    return getAttributeValues(attributeDef.getType());
  }

  /**
   * Returns the enumeration values of a simple type; for a union, those of
   * its member types.
   * @return the values, in schema order (empty if none)
   */
  public static Set<String> getAttributeValues(SimpleType type)
  {
    // LinkedHashSet keeps schema order and drops a value listed by more than one union member. For
    // example, members listing a, b and b, c give a, b, c.
    Set<String> values = new LinkedHashSet<String>();
    _addValues(type, values);
    return values;
  }

  /**
   * @return true if the type, or a member type of a union, has enumeration
   *         values
   */
  public static boolean containsEnumerations(SimpleType type)
  {
    if (type == null)
      return false;
    if (TypeUtils.findFacet(type, ConstrainingFacet.ENUMERATION) != null)
      return true;
    // Any one member with enumerations is enough here, unlike isConstrainedToEnumerations, which
    // needs them on every member.
    if (type.getVariety() == Type.VARIETY_UNION)
    {
      for (SimpleType member : type.getUnionMemberTypes())
      {
        if (containsEnumerations(member))
          return true;
      }
    }
    return false;
  }

  /**
   * @return true if every value of the type must be one of its enumeration
   *         values: an atomic type with enumerations, or a union of such
   *         types
   */
  public static boolean isConstrainedToEnumerations(SimpleType type)
  {
    if (type == null)
      return false;
    if (TypeUtils.findFacet(type, ConstrainingFacet.ENUMERATION) != null)
      return true;
    // An empty union answers false rather than the true the loop would give.
    if (type.getVariety() == Type.VARIETY_UNION &&
        !type.getUnionMemberTypes().isEmpty())
    {
      for (SimpleType member : type.getUnionMemberTypes())
      {
        if (!isConstrainedToEnumerations(member))
          return false;
      }
      return true;
    }
    return false;
  }

  // --------------------------------------------------------------------------

  private static void _addValues(SimpleType type, Set<String> values)
  {
    if (type == null)
      return;
    boolean found = false;
    for (ConstrainingFacet facet : type.getFacets())
    {
      if (facet.getKind() == ConstrainingFacet.ENUMERATION)
      {
        values.add(facet.getConstraintValue());
        found = true;
      }
    }
    // Member values are used only when the union has no enumerations of its own, because those
    // already restrict the union.
    if (!found && type.getVariety() == Type.VARIETY_UNION)
    {
      for (SimpleType member : type.getUnionMemberTypes())
        _addValues(member, values);
    }
  }

  private AttributeValueUtils()
  {
  }
}
