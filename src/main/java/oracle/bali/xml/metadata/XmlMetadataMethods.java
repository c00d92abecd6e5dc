package oracle.bali.xml.metadata;

import java.util.List;

import oracle.bali.xml.metadata.structured.StructuredMetadataBean;

import org.w3c.dom.Node;

/**
 * Reads the core metadata items (see {@link XmlMetadataConstants}) through a
 * MetadataEvaluator.  Each method returns the value of one item for a key, or
 * null if there is none or it is not of the item's type.
 */
public final class XmlMetadataMethods
{
  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return whether the attribute properties of the element are independent of each other
   */
  public static Boolean isAttributePropertiesIndependent(MetadataEvaluator evaluator, Object key, Node node)
  {
    // The evaluator may return a value of any type, and only a Boolean is passed on.
    Object value = evaluator.getMetadataItem(key, XmlMetadataConstants.ATTRIBUTE_PROPERTIES_INDEPENDENT, node);
    // Null covers both an unset item and a value of the wrong type. Callers cannot tell them apart
    // and must supply their own default before unboxing.
    return (value instanceof Boolean)? (Boolean)value: null;
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return whether the key is shown to experts only
   */
  public static Boolean isExpert(MetadataEvaluator evaluator, Object key, Node node)
  {
    // Null is not false: unboxing the result without a check throws NullPointerException when the
    // item is unset.
    Object value = evaluator.getMetadataItem(key, XmlMetadataConstants.EXPERT, node);
    return (value instanceof Boolean)? (Boolean)value: null;
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return whether the key is hidden
   */
  public static Boolean isHidden(MetadataEvaluator evaluator, Object key, Node node)
  {
    // A value of another type, such as the String "true", gives null rather than true.
    Object value = evaluator.getMetadataItem(key, XmlMetadataConstants.HIDDEN, node);
    return (value instanceof Boolean)? (Boolean)value: null;
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return whether the key is preferred
   */
  public static Boolean isPreferred(MetadataEvaluator evaluator, Object key, Node node)
  {
    // The node is passed through unchanged and may be null.
    Object value = evaluator.getMetadataItem(key, XmlMetadataConstants.PREFERRED, node);
    return (value instanceof Boolean)? (Boolean)value: null;
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return whether text values are preferably written as CDATA
   */
  public static Boolean prefersCDATAValue(MetadataEvaluator evaluator, Object key, Node node)
  {
    // As with the other flags, callers must pick the default used when this returns null.
    Object value = evaluator.getMetadataItem(key, XmlMetadataConstants.PREFERS_CDATA_VALUE, node);
    return (value instanceof Boolean)? (Boolean)value: null;
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return whether the value is translatable
   */
  public static Boolean isTranslatable(MetadataEvaluator evaluator, Object key, Node node)
  {
    Object value = evaluator.getMetadataItem(key, XmlMetadataConstants.TRANSLATABLE, node);
    return (value instanceof Boolean)? (Boolean)value: null;
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return whether to warn when the attribute is missing
   */
  public static Boolean isWarnIfNotSpecified(MetadataEvaluator evaluator, Object key, Node node)
  {
    // Null means the item is unset or not a Boolean. Either way, no warning preference was found.
    Object value = evaluator.getMetadataItem(key, XmlMetadataConstants.WARN_IF_NOT_SPECIFIED, node);
    return (value instanceof Boolean)? (Boolean)value: null;
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return whether the element's text is shown as an attribute of its parent
   */
  public static Boolean isTextDisplayedAsAttribute(MetadataEvaluator evaluator, Object key, Node node)
  {
    Object value = evaluator.getMetadataItem(key, XmlMetadataConstants.TEXT_DISPLAYED_AS_ATTRIBUTE, node);
    return (value instanceof Boolean)? (Boolean)value: null;
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return whether the value is writable
   */
  public static Boolean isWritable(MetadataEvaluator evaluator, Object key, Node node)
  {
    // A caller that treats null as writable and one that treats it as read-only will disagree on
    // unset keys.
    Object value = evaluator.getMetadataItem(key, XmlMetadataConstants.WRITABLE, node);
    return (value instanceof Boolean)? (Boolean)value: null;
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return whether namespace declarations are preferred on the root
   */
  public static Boolean isPreferNamespaceDeclarations(MetadataEvaluator evaluator, Object key, Node node)
  {
    Object value = evaluator.getMetadataItem(key, XmlMetadataConstants.PREFER_NAMESPACE_DECLARATIONS, node);
    return (value instanceof Boolean)? (Boolean)value: null;
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return whether the element's text is treated as a virtual attribute
   */
  public static Boolean isTextTreatedAsVirtualAttribute(MetadataEvaluator evaluator, Object key, Node node)
  {
    Object value = evaluator.getMetadataItem(key, XmlMetadataConstants.TEXT_TREATED_AS_VIRTUAL_ATTRIBUTE, node);
    return (value instanceof Boolean)? (Boolean)value: null;
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return whether databinding is supported
   */
  public static Boolean isSupportsDatabinding(MetadataEvaluator evaluator, Object key, Node node)
  {
    Object value = evaluator.getMetadataItem(key, XmlMetadataConstants.SUPPORTS_DATABINDING, node);
    return (value instanceof Boolean)? (Boolean)value: null;
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return the name of the resource bundle of the translated strings
   */
  public static String getDefaultBundle(MetadataEvaluator evaluator, Object key, Node node)
  {
    // Only String values pass, so a value of any other type gives null.
    Object value = evaluator.getMetadataItem(key, XmlMetadataConstants.DEFAULT_BUNDLE, node);
    return (value instanceof String)? (String)value: null;
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return the default value
   */
  public static String getDefaultValue(MetadataEvaluator evaluator, Object key, Node node)
  {
    // Null means no default was found or it was not a String. A String value is returned as is.
    Object value = evaluator.getMetadataItem(key, XmlMetadataConstants.DEFAULT_VALUE, node);
    return (value instanceof String)? (String)value: null;
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return the deprecation message
   */
  public static String getDeprecated(MetadataEvaluator evaluator, Object key, Node node)
  {
    // A non-null result both marks the key deprecated and carries the message.
    Object value = evaluator.getMetadataItem(key, XmlMetadataConstants.DEPRECATED, node);
    return (value instanceof String)? (String)value: null;
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return the name of the favorite property
   */
  public static String getFavoriteProperty(MetadataEvaluator evaluator, Object key, Node node)
  {
    Object value = evaluator.getMetadataItem(key, XmlMetadataConstants.FAVORITE_PROPERTY, node);
    return (value instanceof String)? (String)value: null;
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return the group
   */
  public static String getGroup(MetadataEvaluator evaluator, Object key, Node node)
  {
    // Narrowed to String, unlike getDefaultGroup, which returns whatever object it finds.
    Object value = evaluator.getMetadataItem(key, XmlMetadataConstants.GROUP, node);
    return (value instanceof String)? (String)value: null;
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return the help topic id
   */
  public static String getHelpTopic(MetadataEvaluator evaluator, Object key, Node node)
  {
    Object value = evaluator.getMetadataItem(key, XmlMetadataConstants.HELP_TOPIC, node);
    return (value instanceof String)? (String)value: null;
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return the initial value of new nodes
   */
  public static String getInitialValue(MetadataEvaluator evaluator, Object key, Node node)
  {
    Object value = evaluator.getMetadataItem(key, XmlMetadataConstants.INITIAL_VALUE, node);
    return (value instanceof String)? (String)value: null;
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return the short display name
   */
  public static String getShortDisplayName(MetadataEvaluator evaluator, Object key, Node node)
  {
    // Each display name length is a separate item. Nothing here falls back from one length to
    // another.
    Object value = evaluator.getMetadataItem(key, XmlMetadataConstants.SHORT_DISPLAY_NAME, node);
    return (value instanceof String)? (String)value: null;
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return the medium display name
   */
  public static String getMediumDisplayName(MetadataEvaluator evaluator, Object key, Node node)
  {
    Object value = evaluator.getMetadataItem(key, XmlMetadataConstants.MEDIUM_DISPLAY_NAME, node);
    return (value instanceof String)? (String)value: null;
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return the long display name
   */
  public static String getLongDisplayName(MetadataEvaluator evaluator, Object key, Node node)
  {
    Object value = evaluator.getMetadataItem(key, XmlMetadataConstants.LONG_DISPLAY_NAME, node);
    return (value instanceof String)? (String)value: null;
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return the short description
   */
  public static String getShortDescription(MetadataEvaluator evaluator, Object key, Node node)
  {
    Object value = evaluator.getMetadataItem(key, XmlMetadataConstants.SHORT_DESCRIPTION, node);
    return (value instanceof String)? (String)value: null;
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return the preferred namespace prefix
   */
  public static String getPreferredPrefix(MetadataEvaluator evaluator, Object key, Node node)
  {
    Object value = evaluator.getMetadataItem(key, XmlMetadataConstants.PREFERRED_PREFIX, node);
    return (value instanceof String)? (String)value: null;
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return the property editor class name or identifier
   */
  public static String getPropertyEditor(MetadataEvaluator evaluator, Object key, Node node)
  {
    // A class name or identifier as text. Nothing here loads or instantiates an editor.
    Object value = evaluator.getMetadataItem(key, XmlMetadataConstants.PROPERTY_EDITOR, node);
    return (value instanceof String)? (String)value: null;
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return the data source of the virtual attribute
   */
  public static String getVirtualAttributeDataSource(MetadataEvaluator evaluator, Object key, Node node)
  {
    Object value = evaluator.getMetadataItem(key, XmlMetadataConstants.VIRTUAL_ATTRIBUTE_DATA_SOURCE, node);
    return (value instanceof String)? (String)value: null;
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return the display order
   */
  public static Number getDisplayOrder(MetadataEvaluator evaluator, Object key, Node node)
  {
    // Number rather than Integer, so any numeric type is accepted. Callers convert it, e.g. Long 5
    // gives intValue 5 and Double 2.7 gives intValue 2.
    Object value = evaluator.getMetadataItem(key, XmlMetadataConstants.DISPLAY_ORDER, node);
    return (value instanceof Number)? (Number)value: null;
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return the Java type of the value
   */
  public static Class getJavaType(MetadataEvaluator evaluator, Object key, Node node)
  {
    // Only a Class object passes, so a class name given as a String gives null.
    Object value = evaluator.getMetadataItem(key, XmlMetadataConstants.JAVA_TYPE, node);
    return (value instanceof Class)? (Class)value: null;
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return the preferred children, as prefixed names
   */
  public static List getPreferredChildren(MetadataEvaluator evaluator, Object key, Node node)
  {
    // Raw List: only the list is checked, not its elements.
    Object value = evaluator.getMetadataItem(key, XmlMetadataConstants.PREFERRED_CHILDREN, node);
    return (value instanceof List)? (List)value: null;
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return the ids of the contracts no ancestor may satisfy
   */
  @SuppressWarnings("unchecked")
  public static List<String> getProhibitedAncestorContracts(MetadataEvaluator evaluator, Object key, Node node)
  {
    // The cast checks only that the value is a List, not its elements. A non-String element
    // surfaces as ClassCastException where the caller reads it, not here.
    Object value = evaluator.getMetadataItem(key, XmlMetadataConstants.PROHIBITED_ANCESTOR_CONTRACTS, node);
    return (value instanceof List)? (List<String>)value: null;
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return the ids of the contracts an ancestor must satisfy
   */
  @SuppressWarnings("unchecked")
  public static List<String> getRequiredAncestorContracts(MetadataEvaluator evaluator, Object key, Node node)
  {
    // Same unchecked cast as getProhibitedAncestorContracts, with the same late failure on a
    // non-String element.
    Object value = evaluator.getMetadataItem(key, XmlMetadataConstants.REQUIRED_ANCESTOR_CONTRACTS, node);
    return (value instanceof List)? (List<String>)value: null;
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return the ids of the contracts the key satisfies
   */
  @SuppressWarnings("unchecked")
  public static List<String> getSatisfiedContracts(MetadataEvaluator evaluator, Object key, Node node)
  {
    // The elements are contract ids, unchecked, like the other contract lists.
    Object value = evaluator.getMetadataItem(key, XmlMetadataConstants.SATISFIED_CONTRACTS, node);
    return (value instanceof List)? (List<String>)value: null;
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return the ids of the categories of the key
   */
  @SuppressWarnings("unchecked")
  public static List<String> getCategoryId(MetadataEvaluator evaluator, Object key, Node node)
  {
    // Returns a list although the item is singular in name. The elements are unchecked.
    Object value = evaluator.getMetadataItem(key, XmlMetadataConstants.CATEGORY_ID, node);
    return (value instanceof List)? (List<String>)value: null;
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return the attribute setter
   */
  public static Object getAttributeSetter(MetadataEvaluator evaluator, Object key, Node node)
  {
    // No type check: whatever the evaluator returns, including null, is passed through, and
    // callers must check its type themselves.
    return evaluator.getMetadataItem(key, XmlMetadataConstants.ATTRIBUTE_SETTER, node);
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return the contextual action provider
   */
  public static Object getContextualActionProvider(MetadataEvaluator evaluator, Object key, Node node)
  {
    return evaluator.getMetadataItem(key, XmlMetadataConstants.CONTEXTUAL_ACTION_PROVIDER, node);
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return the node creator
   */
  public static Object getCreationWizard(MetadataEvaluator evaluator, Object key, Node node)
  {
    // Untyped like the other plug-in objects. The caller casts to the interface it expects.
    return evaluator.getMetadataItem(key, XmlMetadataConstants.CREATION_WIZARD, node);
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return the node customizer
   */
  public static Object getCustomizer(MetadataEvaluator evaluator, Object key, Node node)
  {
    return evaluator.getMetadataItem(key, XmlMetadataConstants.CUSTOMIZER, node);
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return the extra property model
   */
  public static Object getExtraPropertyModel(MetadataEvaluator evaluator, Object key, Node node)
  {
    return evaluator.getMetadataItem(key, XmlMetadataConstants.EXTRA_PROPERTY_MODEL, node);
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return the id of the attribute value provider declaration
   */
  public static Object getAttributeValueProvider(MetadataEvaluator evaluator, Object key, Node node)
  {
    // The result is the id of a declaration, not a provider object. The declarations themselves
    // come from getAttributeValueProviderDeclarations.
    return evaluator.getMetadataItem(key, XmlMetadataConstants.ATTRIBUTE_VALUE_PROVIDER, node);
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return the location of the small icon
   */
  public static Object getSmallIcon(MetadataEvaluator evaluator, Object key, Node node)
  {
    // Left untyped because an icon may be a resource path or a URL, so the caller decides how to
    // load it.
    return evaluator.getMetadataItem(key, XmlMetadataConstants.SMALL_ICON, node);
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return the location of the large icon
   */
  public static Object getLargeIcon(MetadataEvaluator evaluator, Object key, Node node)
  {
    return evaluator.getMetadataItem(key, XmlMetadataConstants.LARGE_ICON, node);
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return the keys of the technologies of the key (a List)
   */
  public static Object getTechnologyKeys(MetadataEvaluator evaluator, Object key, Node node)
  {
    // Declared as Object though documented as a List, and no check is made.
    return evaluator.getMetadataItem(key, XmlMetadataConstants.TECHNOLOGY_KEYS, node);
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return the validator of changed values
   */
  public static Object getValidator(MetadataEvaluator evaluator, Object key, Node node)
  {
    return evaluator.getMetadataItem(key, XmlMetadataConstants.VALIDATOR, node);
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return the validator callback
   */
  public static Object getValidatorCallback(MetadataEvaluator evaluator, Object key, Node node)
  {
    return evaluator.getMetadataItem(key, XmlMetadataConstants.VALIDATOR_CALLBACK, node);
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return the comparator that orders insertions
   */
  public static Object getInsertionComparator(MetadataEvaluator evaluator, Object key, Node node)
  {
    return evaluator.getMetadataItem(key, XmlMetadataConstants.INSERTION_COMPARATOR, node);
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return the language of the text content
   */
  public static Object getTextLanguage(MetadataEvaluator evaluator, Object key, Node node)
  {
    // Untyped, so the caller interprets the language value.
    return evaluator.getMetadataItem(key, XmlMetadataConstants.TEXT_LANGUAGE, node);
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return the group of the properties that have none
   */
  public static Object getDefaultGroup(MetadataEvaluator evaluator, Object key, Node node)
  {
    // Not narrowed to String, unlike getGroup.
    return evaluator.getMetadataItem(key, XmlMetadataConstants.DEFAULT_GROUP, node);
  }

  /**
   * @param evaluator the evaluator
   * @param key the key, usually an XmlKey
   * @param node the node of the key, or null
   * @return the databinding handler
   */
  public static Object getDatabindingHandler(MetadataEvaluator evaluator, Object key, Node node)
  {
    return evaluator.getMetadataItem(key, XmlMetadataConstants.DATABINDING_HANDLER, node);
  }

  /**
   * @param evaluator the evaluator
   * @return the attribute value provider declarations, one bean per metadata source, or null if there are none
   */
  public static List<StructuredMetadataBean> getAttributeValueProviderDeclarations(MetadataEvaluator evaluator)
  {
    // Passed through unchanged from the evaluator, so callers should handle both null and an empty
    // list.
    return evaluator.getGlobalMetadata(XmlMetadataConstants.ATTRIBUTE_VALUE_PROVIDER_DECLARATIONS);
  }

  /**
   * @param evaluator the evaluator
   * @return the category definitions, one bean per metadata source, or null if there are none
   */
  public static List<StructuredMetadataBean> getCategoryDefinitions(MetadataEvaluator evaluator)
  {
    // Each bean comes from one metadata source, so the same category id may appear in more than
    // one bean.
    return evaluator.getGlobalMetadata(XmlMetadataConstants.CATEGORY_DEFINITIONS);
  }

  /**
   * @param evaluator the evaluator
   * @return the contract definitions, one bean per metadata source, or null if there are none
   */
  public static List<StructuredMetadataBean> getContractDefinitions(MetadataEvaluator evaluator)
  {
    // As with the categories, the definitions are not merged across sources here.
    return evaluator.getGlobalMetadata(XmlMetadataConstants.CONTRACT_DEFINITIONS);
  }

  /**
   * @param evaluator the evaluator
   * @return the convert plug-in declarations, one bean per metadata source, or null if there are none
   */
  public static List<StructuredMetadataBean> getConvertPlugins(MetadataEvaluator evaluator)
  {
    return evaluator.getGlobalMetadata(XmlMetadataConstants.CONVERT_PLUGINS);
  }

  /**
   * @param evaluator the evaluator
   * @return the creatable plug-in declarations, one bean per metadata source, or null if there are none
   */
  public static List<StructuredMetadataBean> getCreatablePlugins(MetadataEvaluator evaluator)
  {
    return evaluator.getGlobalMetadata(XmlMetadataConstants.CREATABLE_PLUGINS);
  }

  /**
   * Static helpers only, so the class is never instantiated.
   */
  private XmlMetadataMethods()
  {
  }
}
