/*
 * Wraps a Xerces simple type definition as a SimpleType. Validation casts the definition to
 * Xerces' XSSimpleType and runs it with a fresh Context, which checks facets and resolves QName
 * prefixes through an optional NamespaceContext. List item types, union member types and base
 * types resolve through the model, so built-in types come back as the shared wrappers. Facets are
 * built once, from the single-value and multi-value facets, plus a whitespace facet when the type
 * states none.
 */
package oracle.bali.xml.grammar.schema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.xml.namespace.NamespaceContext;

import oracle.bali.xml.grammar.ConstrainingFacet;
import oracle.bali.xml.grammar.GrammarException;
import oracle.bali.xml.grammar.SimpleType;
import oracle.bali.xml.grammar.Type;
import oracle.bali.xml.grammar.util.JavaTypeManager;
import oracle.bali.xml.grammar.util.TypeUtils;

import org.apache.xerces.impl.dv.DatatypeException;
import org.apache.xerces.impl.dv.InvalidDatatypeValueException;
import org.apache.xerces.impl.dv.ValidatedInfo;
import org.apache.xerces.impl.dv.ValidationContext;
import org.apache.xerces.impl.dv.XSSimpleType;
import org.apache.xerces.impl.xs.XSMessageFormatter;
import org.apache.xerces.impl.xs.util.XSObjectListImpl;
import org.apache.xerces.xs.StringList;
import org.apache.xerces.xs.XSFacet;
import org.apache.xerces.xs.XSMultiValueFacet;
import org.apache.xerces.xs.XSObject;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSSimpleTypeDefinition;
import org.apache.xerces.xs.XSTypeDefinition;

/**
 * A simple type, validating values through Xerces.
 */
final class XsdSimpleType
  extends XsdType
  implements SimpleType
{
  XsdSimpleType(XsdModel model, XSSimpleTypeDefinition definition)
  {
    super(model, definition);
    _definition = definition;
  }

  @Override
  public int getVariety()
  {
    // Any Xerces variety other than list or union, atomic included, is reported as atomic.
    switch (_definition.getVariety())
    {
      case XSSimpleTypeDefinition.VARIETY_LIST:
        return VARIETY_LIST;
      case XSSimpleTypeDefinition.VARIETY_UNION:
        return VARIETY_UNION;
      default:
        return VARIETY_ATOMIC;
    }
  }

  @Override
  public int getDerivationMethod()
  {
    // The same value is returned for every simple type, lists and unions included.
    return DERIVATION_RESTRICTION;
  }

  @Override
  public boolean isAbstract()
  {
    return false;
  }

  @Override
  public void validateValue(String value)
    throws GrammarException
  {
    // With no namespace context, Context.getURI treats an empty prefix as no namespace and accepts
    // any other prefix.
    validateValue(value, null);
  }

  @Override
  public void validateValue(String value, NamespaceContext namespaceContext)
    throws GrammarException
  {
    // A null value is rejected here, before Xerces sees it.
    if (value == null)
      throw new GrammarException("No value");
    // The cast works on the definitions Xerces builds. A new Context and ValidatedInfo per call
    // means no state carries over between calls.
    try
    {
      ((XSSimpleType)_definition).validate(value, new Context(namespaceContext),
                                           new ValidatedInfo());
    }
    catch (InvalidDatatypeValueException e)
    {
      // The Xerces key and arguments become a readable message, and the original exception is kept
      // as the cause.
      throw new GrammarException(_message(e), e);
    }
  }

  @Override
  public Object convertToJavaType(String value)
    throws GrammarException
  {
    return JavaTypeManager.getInstance().convertToJavaType(value, this);
  }

  @Override
  public SimpleType getBuiltInBaseType()
  {
    // The walk starts at this type and returns the first named simple type in the XML Schema
    // namespace. For a user type restricting xs:token, the walk goes user type, then xs:token, and
    // returns xs:token. It ends with null when getBaseType runs out.
    Type type = this;
    while (type != null)
    {
      if (type instanceof SimpleType &&
          TypeUtils.XSD_NAMESPACE.equals(type.getTargetNamespace()) &&
          type.getName() != null)
        return (SimpleType)type;
      type = type.getBaseType();
    }
    return null;
  }

  @Override
  public SimpleType getListItemType()
  {
    if (_definition.getVariety() != XSSimpleTypeDefinition.VARIETY_LIST)
      return null;
    // The item type goes through the model, so a built-in item such as xs:int comes from
    // BUILT_INS.
    return (SimpleType)getModel().getType(_definition.getItemType());
  }

  @Override
  public List<SimpleType> getUnionMemberTypes()
  {
    // Non-union types give an immutable empty list, while union types give a new mutable list on
    // each call.
    if (_definition.getVariety() != XSSimpleTypeDefinition.VARIETY_UNION)
      return Collections.emptyList();
    XSObjectList members = _definition.getMemberTypes();
    List<SimpleType> types = new ArrayList<SimpleType>(members.getLength());
    for (int i = 0; i < members.getLength(); i++)
      types.add((SimpleType)getModel().getType((XSTypeDefinition)members.item(i)));
    return types;
  }

  @Override
  public synchronized Collection<ConstrainingFacet> getFacets()
  {
    // Built on the first call and then shared. The lock keeps two threads from building the list
    // twice.
    if (_facets == null)
      _facets = Collections.unmodifiableList(_createFacets());
    return _facets;
  }

  @Override
  XSObjectList getAnnotations()
  {
    return _definition.getAnnotations();
  }

  // --------------------------------------------------------------------------

  private List<ConstrainingFacet> _createFacets()
  {
    List<ConstrainingFacet> facets = new ArrayList<ConstrainingFacet>();
    // Set when an explicit whitespace facet is seen, so that no implied one is added later.
    boolean whitespace = false;
    XSObjectList single = _definition.getFacets();
    for (int i = 0; i < single.getLength(); i++)
    {
      XSFacet facet = (XSFacet)single.item(i);
      int kind = _kind(facet.getFacetKind());
      // A zero kind means a Xerces facet with no ConstrainingFacet counterpart, and such facets
      // are dropped.
      if (kind == 0)
        continue;
      whitespace |= (kind == ConstrainingFacet.WHITESPACE);
      facets.add(new XsdFacet(kind, facet.getLexicalFacetValue(),
                              XsdAnnotation.create(facet.getAnnotations())));
    }
    XSObjectList multiple = _definition.getMultiValueFacets();
    for (int i = 0; i < multiple.getLength(); i++)
    {
      XSMultiValueFacet facet = (XSMultiValueFacet)multiple.item(i);
      int kind = _kind(facet.getFacetKind());
      if (kind == 0)
        continue;
      StringList values = facet.getLexicalFacetValues();
      XSObjectList annotations = facet.getAnnotations();
      // Each value gets its own annotation only when the annotation and value counts match. Three
      // enumeration values with three annotations pair up one to one. Three values with one
      // annotation give every value a null annotation.
      boolean annotationPerValue = (annotations != null) &&
                                   (annotations.getLength() == values.getLength());
      // Each value becomes a separate facet, so an enumeration of a, b and c yields three
      // ENUMERATION facets of the same kind.
      for (int j = 0; j < values.getLength(); j++)
      {
        facets.add(new XsdFacet(kind, values.item(j), annotationPerValue ?
          XsdAnnotation.create(new XSObjectListImpl(
            new XSObject[] { annotations.item(j) }, 1)) : null));
      }
    }
    // Unions are skipped, so a whitespace facet is added only for atomic and list types that state
    // none.
    if (!whitespace && getVariety() != VARIETY_UNION)
    {
      // the whitespace rule of a type that does not state it (the built-in
      // types below string, the lists)
      try
      {
        // The whitespace code indexes _WHITESPACE. If Xerces throws DatatypeException, no
        // whitespace facet is added.
        short ws = ((XSSimpleType)_definition).getWhitespace();
        facets.add(new XsdFacet(ConstrainingFacet.WHITESPACE, _WHITESPACE[ws], null));
      }
      catch (DatatypeException e)
      {
        // no whitespace rule
      }
    }
    return facets;
  }

  /**
   * Any Xerces facet kind not listed maps to 0, which _createFacets skips.
   */
  private static int _kind(short xercesKind)
  {
    switch (xercesKind)
    {
      case XSSimpleTypeDefinition.FACET_ENUMERATION:
        return ConstrainingFacet.ENUMERATION;
      case XSSimpleTypeDefinition.FACET_FRACTIONDIGITS:
        return ConstrainingFacet.FRACTION_DIGITS;
      case XSSimpleTypeDefinition.FACET_LENGTH:
        return ConstrainingFacet.LENGTH;
      case XSSimpleTypeDefinition.FACET_MAXEXCLUSIVE:
        return ConstrainingFacet.MAX_EXCLUSIVE;
      case XSSimpleTypeDefinition.FACET_MAXINCLUSIVE:
        return ConstrainingFacet.MAX_INCLUSIVE;
      case XSSimpleTypeDefinition.FACET_MAXLENGTH:
        return ConstrainingFacet.MAX_LENGTH;
      case XSSimpleTypeDefinition.FACET_MINEXCLUSIVE:
        return ConstrainingFacet.MIN_EXCLUSIVE;
      case XSSimpleTypeDefinition.FACET_MININCLUSIVE:
        return ConstrainingFacet.MIN_INCLUSIVE;
      case XSSimpleTypeDefinition.FACET_MINLENGTH:
        return ConstrainingFacet.MIN_LENGTH;
      case XSSimpleTypeDefinition.FACET_PATTERN:
        return ConstrainingFacet.PATTERN;
      case XSSimpleTypeDefinition.FACET_TOTALDIGITS:
        return ConstrainingFacet.TOTAL_DIGITS;
      case XSSimpleTypeDefinition.FACET_WHITESPACE:
        return ConstrainingFacet.WHITESPACE;
      default:
        return 0;
    }
  }

  /**
   * Formats the message in the default locale from the exception's key and arguments. A
   * RuntimeException from the formatter falls back to the exception's own message.
   */
  private static String _message(InvalidDatatypeValueException e)
  {
    try
    {
      return new XSMessageFormatter().formatMessage(
        Locale.getDefault(), e.getKey(), e.getArgs());
    }
    catch (RuntimeException re)
    {
      return e.getMessage();
    }
  }

  /**
   * What Xerces asks while validating a lone value: facets are checked, ids
   * and entities are not, and prefixes resolve through the namespace context
   * (any prefix is taken as declared without one).
   */
  private static final class Context
    implements ValidationContext
  {
    Context(NamespaceContext namespaceContext)
    {
      _namespaceContext = namespaceContext;
    }

    @Override
    public boolean needFacetChecking()
    {
      // Facets such as pattern, length and enumeration are checked for every value.
      return true;
    }

    @Override
    public boolean needExtraChecking()
    {
      // With extra checking off, Xerces does not consult the ID, IDREF and entity answers below.
      return false;
    }

    @Override
    public boolean needToNormalize()
    {
      // Values are whitespace-normalized by the type's rule before they are checked.
      return true;
    }

    @Override
    public boolean useNamespaces()
    {
      return true;
    }

    @Override
    public boolean isEntityDeclared(String name)
    {
      // Every entity name counts as declared.
      return true;
    }

    @Override
    public boolean isEntityUnparsed(String name)
    {
      // Every entity name also counts as unparsed.
      return true;
    }

    @Override
    public boolean isIdDeclared(String name)
    {
      // No ID is ever recorded, so none counts as declared.
      return false;
    }

    /**
     * IDs are not tracked, since each value is validated alone.
     */
    @Override
    public void addId(String name)
    {
    }

    /**
     * IDREFs are not tracked either.
     */
    @Override
    public void addIdRef(String name)
    {
    }

    @Override
    public String getSymbol(String symbol)
    {
      // Symbols are interned so that Xerces can compare them by identity.
      return symbol.intern();
    }

    @Override
    public String getURI(String prefix)
    {
      // With no context, an empty prefix means no namespace, and every other prefix maps to
      // _UNKNOWN_NAMESPACE so a QName value still passes.
      if (_namespaceContext == null)
        return (prefix.length() == 0) ? null : _UNKNOWN_NAMESPACE;
      String uri = _namespaceContext.getNamespaceURI(prefix);
      // An empty or missing URI from the context becomes null, the form Xerces uses for no
      // namespace.
      return (uri == null || uri.length() == 0) ? null : uri;
    }

    @Override
    public Locale getLocale()
    {
      return Locale.getDefault();
    }

    private final NamespaceContext _namespaceContext;
  }

  private static final String _UNKNOWN_NAMESPACE = "urn:x-unknown-prefix";
  /**
   * Ordered by the Xerces whitespace codes preserve (0), replace (1) and collapse (2).
   */
  private static final String[] _WHITESPACE = { "preserve", "replace", "collapse" };

  private final XSSimpleTypeDefinition _definition;
  /**
   * Null until getFacets first runs, and unmodifiable after that.
   */
  private List<ConstrainingFacet> _facets;
}
