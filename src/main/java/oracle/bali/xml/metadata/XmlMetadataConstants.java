package oracle.bali.xml.metadata;

import oracle.bali.xml.grammar.QualifiedName;

/**
 * The names of the core metadata items, of the parts of structured metadata,
 * and of the metadata value types.  Items are elements in the metadata
 * namespace; their value types are declared in the metadata schemas (see
 * {@link MetadataSchemaRegistry}).
 */
public final class XmlMetadataConstants
{
  /** The namespace of the core metadata items and of standalone metadata files. */
  public static final String NAMESPACE = "http://xmlns.oracle.com/bali/xml/metadata";

  // ------ value types (ids of the converters that make Java objects of them)

  /** Type of values that name a Java class; converted to the Class. */
  public static final QualifiedName TYPE_JAVACLASS = _md("javaClass");

  /** Type of values that name a Java class; converted to a new instance of it. */
  public static final QualifiedName TYPE_JAVACLASSINSTANCE = _md("javaClassInstance");

  /** Type of values that are class-path resource paths; converted to the resource URL. */
  public static final QualifiedName TYPE_RESOURCEPATH = _md("resourcePath");

  // ------ display

  /** Short display name. */
  public static final QualifiedName SHORT_DISPLAY_NAME = _md("shortDisplayName");
  /** Medium display name. */
  public static final QualifiedName MEDIUM_DISPLAY_NAME = _md("mediumDisplayName");
  /** Long display name. */
  public static final QualifiedName LONG_DISPLAY_NAME = _md("longDisplayName");
  /** Short description. */
  public static final QualifiedName SHORT_DESCRIPTION = _md("shortDescription");
  /** Help topic id. */
  public static final QualifiedName HELP_TOPIC = _md("helpTopic");
  /** Group (palette page or property category). */
  public static final QualifiedName GROUP = _md("group");
  /** Group of the properties that have none of their own. */
  public static final QualifiedName DEFAULT_GROUP = _md("defaultGroup");
  /** Display order, an integer. */
  public static final QualifiedName DISPLAY_ORDER = _md("displayOrder");
  /** How a value is displayed. */
  public static final QualifiedName DISPLAY_VALUE = _md("displayValue");
  /** Small icon, a resource path or URL. */
  public static final QualifiedName SMALL_ICON = _md("smallIcon");
  /** Large icon, a resource path or URL. */
  public static final QualifiedName LARGE_ICON = _md("largeIcon");
  /** Resource bundle of the translated strings. */
  public static final QualifiedName DEFAULT_BUNDLE = _md("defaultBundle");
  /** Keys of the technologies a key belongs to. */
  public static final QualifiedName TECHNOLOGY_KEYS = _md("technologyKeys");

  // ------ flags

  /** Shown to experts only. */
  public static final QualifiedName EXPERT = _md("expert");
  /** Not shown. */
  public static final QualifiedName HIDDEN = _md("hidden");
  /** Shown first. */
  public static final QualifiedName PREFERRED = _md("preferred");
  /** Required. */
  public static final QualifiedName REQUIRED = _md("required");
  /** Writable. */
  public static final QualifiedName WRITABLE = _md("writable");
  /** Deprecation message. */
  public static final QualifiedName DEPRECATED = _md("deprecated");
  /** Attribute properties are independent of each other. */
  public static final QualifiedName ATTRIBUTE_PROPERTIES_INDEPENDENT = _md("attributePropertiesIndependent");
  /** Text values are preferably written as CDATA. */
  public static final QualifiedName PREFERS_CDATA_VALUE = _md("prefersCDATAValue");
  /** The value is translatable. */
  public static final QualifiedName TRANSLATABLE = _md("translatable");
  /** Warn when the attribute is not specified. */
  public static final QualifiedName WARN_IF_NOT_SPECIFIED = _md("warnIfNotSpecified");
  /** The element's text is shown as an attribute of its parent. */
  public static final QualifiedName TEXT_DISPLAYED_AS_ATTRIBUTE = _md("textDisplayedAsAttribute");
  /** The element's text is treated as a virtual attribute. */
  public static final QualifiedName TEXT_TREATED_AS_VIRTUAL_ATTRIBUTE = _md("textTreatedAsVirtualAttribute");
  /** Namespace declarations are preferred on the root. */
  public static final QualifiedName PREFER_NAMESPACE_DECLARATIONS = _md("preferNamespaceDeclarations");
  /** Databinding is supported. */
  public static final QualifiedName SUPPORTS_DATABINDING = _md("supportsDatabinding");

  // ------ values and properties

  /** Default value. */
  public static final QualifiedName DEFAULT_VALUE = _md("defaultValue");
  /** Initial value of new nodes. */
  public static final QualifiedName INITIAL_VALUE = _md("initialValue");
  /** Favorite property of an element. */
  public static final QualifiedName FAVORITE_PROPERTY = _md("favoriteProperty");
  /** Preferred namespace prefix. */
  public static final QualifiedName PREFERRED_PREFIX = _md("preferredPrefix");
  /** Preferred children, as prefixed names. */
  public static final QualifiedName PREFERRED_CHILDREN = _md("preferredChildren");
  /** Property editor class or identifier. */
  public static final QualifiedName PROPERTY_EDITOR = _md("propertyEditor");
  /** Java type of the value. */
  public static final QualifiedName JAVA_TYPE = _md("javaType");
  /** Id of the attribute value provider declaration. */
  public static final QualifiedName ATTRIBUTE_VALUE_PROVIDER = _md("attributeValueProvider");
  /** Data source of a virtual attribute. */
  public static final QualifiedName VIRTUAL_ATTRIBUTE_DATA_SOURCE = _md("virtualAttributeDataSource");
  /** Language of the text content. */
  public static final QualifiedName TEXT_LANGUAGE = _md("textLanguage");
  /** Ids of the categories of a key. */
  public static final QualifiedName CATEGORY_ID = _md("categoryId");

  // ------ contracts

  /** Contracts one of the ancestors must satisfy. */
  public static final QualifiedName REQUIRED_ANCESTOR_CONTRACTS = _md("requiredAncestorContracts");
  /** Contracts no ancestor may satisfy. */
  public static final QualifiedName PROHIBITED_ANCESTOR_CONTRACTS = _md("prohibitedAncestorContracts");
  /** Contracts the key satisfies. */
  public static final QualifiedName SATISFIED_CONTRACTS = _md("satisfiedContracts");

  // ------ plug-in objects

  /** Sets attribute values. */
  public static final QualifiedName ATTRIBUTE_SETTER = _md("attributeSetter");
  /** Provides contextual actions. */
  public static final QualifiedName CONTEXTUAL_ACTION_PROVIDER = _md("contextualActionProvider");
  /** Creates new nodes. */
  public static final QualifiedName CREATION_WIZARD = _md("creationWizard");
  /** Customizes nodes. */
  public static final QualifiedName CUSTOMIZER = _md("customizer");
  /** Extra property model. */
  public static final QualifiedName EXTRA_PROPERTY_MODEL = _md("extraPropertyModel");
  /** Validates changed values. */
  public static final QualifiedName VALIDATOR = _md("validator");
  /** Validates nodes during validation. */
  public static final QualifiedName VALIDATOR_CALLBACK = _md("validatorCallback");
  /** Orders insertions. */
  public static final QualifiedName INSERTION_COMPARATOR = _md("insertionComparator");
  /** Handles databinding. */
  public static final QualifiedName DATABINDING_HANDLER = _md("databindingHandler");

  // ------ global structured metadata

  /** Attribute value provider declarations. */
  public static final QualifiedName ATTRIBUTE_VALUE_PROVIDER_DECLARATIONS =
    _md("attribute-value-provider-declarations");
  /** One attribute value provider declaration. */
  public static final QualifiedName ATTRIBUTE_VALUE_PROVIDER_DECLARATION =
    _md("attribute-value-provider-declaration");
  /** The values of a declaration. */
  public static final QualifiedName VALUES = _md("values");
  /** One value. */
  public static final QualifiedName VALUE = _md("value");
  /** Whether the values are the only allowed ones. */
  public static final QualifiedName CONSTRAINED = _md("constrained");
  /** Whether other sources are queried for values. */
  public static final QualifiedName QUERY_OTHER_SOURCES = _md("queryOtherSources");
  /** Whether the grammar is queried for values. */
  public static final QualifiedName QUERY_GRAMMAR = _md("queryGrammar");
  /** Whether property editor tags are queried for values. */
  public static final QualifiedName QUERY_PROPERTY_EDITOR_TAGS = _md("queryPropertyEditorTags");

  /** Category definitions. */
  public static final QualifiedName CATEGORY_DEFINITIONS = _md("category-definitions");
  /** One category. */
  public static final QualifiedName CATEGORY = _md("category");
  /** Preferred page rank of a category. */
  public static final QualifiedName PREFERRED_PAGE_RANK = _md("preferredPageRank");
  /** Whether a category is open by default. */
  public static final QualifiedName OPEN_BY_DEFAULT = _md("openByDefault");

  /** Contract definitions. */
  public static final QualifiedName CONTRACT_DEFINITIONS = _md("contract-definitions");
  /** One contract. */
  public static final QualifiedName CONTRACT = _md("contract");
  /** Message shown when a required ancestor contract is violated. */
  public static final QualifiedName REQUIRED_ANCESTOR_VIOLATION_MESSAGE =
    _md("requiredAncestorViolationMessage");

  /** Display name of a category or contract. */
  public static final QualifiedName GLOBAL_DISPLAY_NAME = _md("displayName");
  /** Description of a category or contract. */
  public static final QualifiedName GLOBAL_DESCRIPTION = _md("description");

  /** Convert plug-ins. */
  public static final QualifiedName CONVERT_PLUGINS = _md("convert-plugins");
  /** One convert plug-in. */
  public static final QualifiedName CONVERT_PLUGIN = _md("convert-plugin");
  /** Creatable plug-ins. */
  public static final QualifiedName CREATABLE_PLUGINS = _md("creatable-plugins");
  /** One creatable plug-in. */
  public static final QualifiedName CREATABLE_PLUGIN = _md("creatable-plugin");

  /** The <code>id</code> attribute of structured metadata. */
  public static final QualifiedName ID_ATTR = QualifiedName.getQualifiedName("id");
  /** The <code>class</code> attribute of structured metadata. */
  public static final QualifiedName CLASS_ATTR = QualifiedName.getQualifiedName("class");

  /**
   * Every metadata item name goes through here and so shares NAMESPACE. ID_ATTR and CLASS_ATTR are
   * built without it and have no namespace. NAMESPACE is a compile-time constant, so its position
   * relative to the constants built from it does not matter.
   */
  private static QualifiedName _md(String name)
  {
    // The local names must match the element names declared in the metadata schemas exactly,
    // including case and hyphens, or lookups by these names find nothing.
    return QualifiedName.getQualifiedName(NAMESPACE, name);
  }

  /**
   * Holds constants only and is never instantiated.
   */
  private XmlMetadataConstants()
  {
  }
}
