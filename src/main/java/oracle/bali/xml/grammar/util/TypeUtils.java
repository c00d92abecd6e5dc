package oracle.bali.xml.grammar.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.ConstrainingFacet;
import oracle.bali.xml.grammar.ContentGroup;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.Particle;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.SimpleType;
import oracle.bali.xml.grammar.Type;
import oracle.bali.xml.grammar.Wildcard;

/**
 * Questions about types, content models and wildcards that only need the
 * grammar interfaces.
 */
public final class TypeUtils
{
  /**
   * The XML Schema namespace, home of the built-in types.
   */
  public static final String XSD_NAMESPACE = "http://www.w3.org/2001/XMLSchema";

  /**
   * @return true for a SimpleType
   */
  public static boolean isSimpleType(Type type)
  {
    return type instanceof SimpleType;
  }

  /**
   * @return true for a ComplexType
   */
  public static boolean isComplexType(Type type)
  {
    return type instanceof ComplexType;
  }

  /**
   * Returns the type itself if it is simple, else the first simple type met
   * going up its base types.
   * @return the simple type, or null if there is none (or type is null)
   */
  public static SimpleType getSimpleTypeAncestor(Type type)
  {
    // A complex type with simple content reaches a simple type through its base chain. A chain
    // that ends without one gives null.
    while (type != null && !(type instanceof SimpleType))
    {
      type = type.getBaseType();
    }
    return (SimpleType)type;
  }

  /**
   * @return true if the element's type is a simple type
   */
  public static boolean isSimpleTypeElement(ElementDef elementDef)
  {
    return (elementDef != null) && (elementDef.getType() instanceof SimpleType);
  }

  /**
   * @return true if the component is an element definition whose content is
   *         text only: a simple type or a complex type with simple content
   *         (variety 5)
   */
  public static boolean isSimpleTypeOrComplexTextOnlyElement(GrammarComponent component)
  {
    if (!(component instanceof ElementDef))
      return false;
    Type type = ((ElementDef)component).getType();
    // A null type is neither, so this gives false.
    return (type instanceof SimpleType) ||
           ((type != null) && (type.getVariety() == Type.VARIETY_SIMPLE));
  }

  /**
   * @see #isSimpleTypeOrComplexTextOnlyElement(GrammarComponent)
   */
  public static boolean isSimpleTypeOrComplexTextOnlyElement(ElementDef elementDef)
  {
    // The cast is needed: without it, the call would resolve to this ElementDef overload and
    // recurse without end.
    return isSimpleTypeOrComplexTextOnlyElement((GrammarComponent)elementDef);
  }

  /**
   * Returns the first facet of a kind among the type's facets.
   * @param type the simple type
   * @param kind the facet kind, one of the ConstrainingFacet constants (12
   *        is whiteSpace)
   * @return the facet, or null
   */
  public static ConstrainingFacet findFacet(SimpleType type, int kind)
  {
    if (type == null)
      return null;
    for (ConstrainingFacet facet : type.getFacets())
    {
      if (facet.getKind() == kind)
        return facet;
    }
    return null;
  }

  /**
   * @return true if the type is ID or is derived from it
   */
  public static boolean isIdType(SimpleType type)
  {
    return _isDerivedFromBuiltIn(type, "ID");
  }

  /**
   * @return true if the type is IDREF or is derived from it
   */
  public static boolean isIdRefType(SimpleType type)
  {
    return _isDerivedFromBuiltIn(type, "IDREF");
  }

  /**
   * @return true if the type is IDREFS, derived from it, or a list of IDREF
   */
  public static boolean isIdRefsType(SimpleType type)
  {
    if (_isDerivedFromBuiltIn(type, "IDREFS"))
      return true;
    // A list whose item type is IDREF, or derived from it, counts even when not derived from
    // IDREFS, for example an anonymous list of IDREF.
    return (type != null) && (type.getVariety() == Type.VARIETY_LIST) &&
           isIdRefType(type.getListItemType());
  }

  /**
   * Returns the element wildcards of a complex type's content model.
   * @return the wildcards, in content model order (empty if none)
   */
  public static List<Wildcard> getElementWildcards(ComplexType type)
  {
    if (type == null)
      return Collections.emptyList();
    List<Wildcard> wildcards = new ArrayList<Wildcard>(1);
    _addWildcards(type.getContentGroup(), wildcards);
    return wildcards;
  }

  /**
   * Returns the element wildcards of the content model of an element's type.
   * @return the wildcards, in content model order (empty if none)
   */
  public static List<Wildcard> getElementWildcards(ElementDef elementDef)
  {
    if (elementDef == null || !(elementDef.getType() instanceof ComplexType))
      return Collections.emptyList();
    return getElementWildcards((ComplexType)elementDef.getType());
  }

  /**
   * @param wildcards a list of Wildcards
   * @param namespace a namespace, null for none
   * @return the first wildcard that allows the namespace, or null
   */
  public static Wildcard getMatchingWildcard(List wildcards, String namespace)
  {
    if (wildcards == null)
      return null;
    for (Object o : wildcards)
    {
      Wildcard wildcard = (Wildcard)o;
      if (wildcard.allowsNamespace(namespace))
        return wildcard;
    }
    return null;
  }

  /**
   * @return true if the wildcard allows an item of the given name
   */
  public static boolean wildcardAllowsName(Wildcard wildcard, QualifiedName name)
  {
    // Only the namespace is checked; the local name never matters.
    return wildcard.allowsNamespace(name.getNamespace());
  }

  /**
   * @return true if the wildcard allows items of the namespace (null for
   *         none)
   */
  public static boolean wildcardAllowsNamespace(Wildcard wildcard, String namespace)
  {
    return wildcard.allowsNamespace(namespace);
  }

  /**
   * Returns the grammars of a provider whose namespace one of the wildcards
   * allows.
   * @param provider the grammar provider
   * @param wildcards a list of Wildcards
   * @return the grammars, in the provider's order
   */
  public static List<Grammar> getAllowableGrammars(GrammarProvider provider,
                                                   List wildcards)
  {
    // Without wildcards no grammar is allowed, however many the provider has.
    if (provider == null || wildcards == null || wildcards.isEmpty())
      return Collections.emptyList();
    List<Grammar> grammars = new ArrayList<Grammar>();
    for (Grammar grammar : provider.getGrammarMap().values())
    {
      // A grammar with no target namespace is tested as the null namespace.
      if (getMatchingWildcard(wildcards, grammar.getTargetNamespace()) != null)
        grammars.add(grammar);
    }
    return grammars;
  }

  /**
   * Describes the constraints of a simple type in words, for documentation:
   * its built-in base type, enumeration values, patterns, lengths, bounds
   * and digits.
   * @return the description, empty if there is nothing to say
   */
  public static String getSimpleTypeMessage(SimpleType type)
  {
    if (type == null)
      return "";

    StringBuilder message = new StringBuilder();
    List<String> enumerations = new ArrayList<String>();
    List<String> patterns = new ArrayList<String>();
    // the built-in base type's own facets (such as the bounds of int) go
    // without saying
    SimpleType builtIn = type.getBuiltInBaseType();
    // Facets are compared as kind and value together, so a facet is skipped only when the built-in
    // base has the same kind with the same value. A bound narrowed to 10 on an int still shows.
    List<String> builtInFacets = new ArrayList<String>();
    // A built-in type describes all of its own facets, since it is its own base.
    if (builtIn != null && builtIn != type)
    {
      for (ConstrainingFacet facet : builtIn.getFacets())
        builtInFacets.add(facet.getKind() + " " + facet.getConstraintValue());
    }
    for (ConstrainingFacet facet : type.getFacets())
    {
      String value = facet.getConstraintValue();
      if (builtInFacets.contains(facet.getKind() + " " + value))
        continue;
      switch (facet.getKind())
      {
        case ConstrainingFacet.ENUMERATION:
          enumerations.add(value);
          break;
        case ConstrainingFacet.PATTERN:
          patterns.add(value);
          break;
        // whiteSpace is left out of the description.
        case ConstrainingFacet.WHITESPACE:
          break;
        default:
          // The kind indexes _FACET_LABELS directly, so it must lie within 0 to 12.
          _appendSentence(message, _FACET_LABELS[facet.getKind()] + ": " + value);
      }
    }
    if (!enumerations.isEmpty())
      _appendSentence(message, "Allowed values: " + _join(enumerations));
    if (!patterns.isEmpty())
      _appendSentence(message, "Pattern: " + _join(patterns));

    if (type.getVariety() == Type.VARIETY_LIST && type.getListItemType() != null)
    {
      _appendSentence(message, "A whitespace-separated list of " +
                      _describeType(type.getListItemType()));
    }
    else if (type.getVariety() == Type.VARIETY_UNION)
    {
      List<String> members = new ArrayList<String>();
      for (SimpleType member : type.getUnionMemberTypes())
        members.add(_describeType(member));
      _appendSentence(message, "One of the types: " + _join(members));
    }

    // The base type is named only when something else was said. A type with no facets of its own
    // that is neither a list nor a union gives an empty string; otherwise the result reads, for
    // example, "Type int. Minimum: 1. Maximum: 10."
    if (message.length() > 0)
    {
      if (builtIn != null && builtIn != type && builtIn.getName() != null)
        message.insert(0, "Type " + builtIn.getName() + ". ");
    }
    return message.toString();
  }

  /**
   * Returns the child element definitions a type's content model allows,
   * one per name, in content model order, each head of a substitution group
   * followed by its members.
   * @param type a type
   * @return the element definitions (empty for a simple type)
   */
  public static Collection<ElementDef> getElementDefs(Type type)
  {
    if (!(type instanceof ComplexType))
      return Collections.emptyList();
    // LinkedHashMap keeps content model order and the first definition of each name; later
    // definitions with the same name are dropped.
    Map<QualifiedName, ElementDef> defs =
      new LinkedHashMap<QualifiedName, ElementDef>();
    _addElementDefs(((ComplexType)type).getContentGroup(), defs);
    // The returned view cannot be modified.
    return Collections.unmodifiableCollection(defs.values());
  }

  // --------------------------------------------------------------------------

  private static void _addElementDefs(ContentGroup group,
                                      Map<QualifiedName, ElementDef> defs)
  {
    if (group == null)
      return;
    for (Particle particle : group.getComponents())
    {
      if (particle instanceof ElementDef)
      {
        ElementDef def = (ElementDef)particle;
        if (!defs.containsKey(def.getQualifiedName()))
          defs.put(def.getQualifiedName(), def);
        // Substitution group members go right after their head, unless their name was already met
        // earlier.
        for (ElementDef member : def.getSubstitutionGroup().getElementDefs())
        {
          if (!defs.containsKey(member.getQualifiedName()))
            defs.put(member.getQualifiedName(), member);
        }
      }
      else if (particle instanceof ContentGroup)
      {
        // Nested groups are flattened depth first, so the order matches the content model.
        _addElementDefs((ContentGroup)particle, defs);
      }
    }
  }

  private static void _addWildcards(ContentGroup group, List<Wildcard> wildcards)
  {
    if (group == null)
      return;
    for (Particle particle : group.getComponents())
    {
      if (particle instanceof Wildcard)
        wildcards.add((Wildcard)particle);
      else if (particle instanceof ContentGroup)
        _addWildcards((ContentGroup)particle, wildcards);
    }
  }

  private static boolean _isDerivedFromBuiltIn(Type type, String name)
  {
    while (type != null)
    {
      // Only built-in types count: a type named ID in another namespace does not.
      if (name.equals(type.getName()) &&
          XSD_NAMESPACE.equals(type.getTargetNamespace()))
        return true;
      type = type.getBaseType();
    }
    return false;
  }

  private static String _describeType(SimpleType type)
  {
    if (type.getName() != null)
      return type.getName();
    // An anonymous type is named after its built-in base type, else anySimpleType.
    SimpleType builtIn = type.getBuiltInBaseType();
    return (builtIn != null && builtIn.getName() != null) ?
      builtIn.getName() : "anySimpleType";
  }

  private static void _appendSentence(StringBuilder message, String sentence)
  {
    if (message.length() > 0)
      message.append(' ');
    // Each sentence ends with a period, and sentences are joined with one space.
    message.append(sentence).append('.');
  }

  private static String _join(List<String> values)
  {
    StringBuilder s = new StringBuilder();
    for (String value : values)
    {
      if (s.length() > 0)
        s.append(", ");
      s.append(value);
    }
    return s.toString();
  }

  private TypeUtils()
  {
  }

  private static final String[] _FACET_LABELS =
  {
    null,
    "Allowed values",
    "Fraction digits",
    "Length",
    "Maximum (exclusive)",
    "Maximum",
    "Maximum length",
    "Minimum (exclusive)",
    "Minimum",
    "Minimum length",
    "Pattern",
    "Total digits",
    "Whitespace"
  };
}
