package oracle.bali.xml.model;
import java.beans.VetoableChangeListener;
import java.net.URL;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import oracle.bali.inspector.PropertyModel;
import oracle.bali.share.event.ListenerManager;
import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.GrammarException;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.resolver.GrammarResolverEvent;
import oracle.bali.xml.grammar.util.JavaTypeManager;
import oracle.bali.xml.grammar.util.SimpleTypeConverter;
import oracle.bali.xml.gui.base.inspector.PropertyRowOwner;
import oracle.bali.xml.metadata.DerivedXmlKey;
import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.bali.xml.metadata.MetadataEvaluator;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.metadata.XmlMetadataConstants;
import oracle.bali.xml.metadata.XmlMetadataMethods;
import oracle.bali.xml.metadata.textlanguage.TextLanguage;
import oracle.bali.xml.model.annotation.AnnotationMetadataResolver;
import oracle.bali.xml.model.annotation.AnnotationProvider;
import oracle.bali.xml.model.attributeValues.AttributeValueProviderDefinition;
import oracle.bali.xml.model.attributeValues.MetadataBackedAttributeValueItemProvider;
import oracle.bali.xml.model.contract.ContractIdentifier;
import oracle.bali.xml.model.metadata.XmlMetadataResolverEvent;
import oracle.bali.xml.model.metadata.XmlMetadataResolverListener;
import oracle.bali.xml.model.metadata.translation.TranslationInfoProvider;
import oracle.bali.xml.util.AttributeSetter;
import oracle.bali.xml.util.AttributeValueItemProvider;
import oracle.bali.xml.util.ContextualActionProvider;
import oracle.bali.xml.util.ContextualAttributeValueItemProvider;
import oracle.bali.xml.util.NodeCreator;
import oracle.bali.xml.util.NodeCustomizer;
import oracle.bali.xml.validator.PerValidationState;
import oracle.bali.xml.validator.ValidatorCallback;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Resolves display, grouping, validation and editing metadata for XML nodes and keys. Most lookups
 * ask the metadata evaluator first and fall back to grammar or node-type defaults only when it
 * yields null. The public Node overloads derive the key with getNodeXmlKey and delegate to a
 * matching Impl method.
 */
public class XmlMetadataResolver
{
  public final Set<ContractIdentifier> getRequiredAncestorContracts(Node node, XmlKey key)
  {
    return getRequiredAncestorContractsImpl(node, key);
  }

  public final Set<ContractIdentifier> getSatisfiedContracts(Node node)
  {
    // The satisfied contracts are always computed for the key derived from the node itself.
    return getSatisfiedContractsImpl(node, getNodeXmlKey(node));
  }
  
  /**
   * Get the short description for the specified node.
   *
   * @param node a Node for which to get the short description
   * @return a short description for the specified node, or null if there is no
   *   registered description
   */
  public final String getShortDescription(Node node)
  {
    return getShortDescriptionImpl(node, getNodeXmlKey(node));
  }

  /**
   * Get the short display name for the specified node.
   *
   * @param node a Node for which to get the short display name
   * @return a short display name for the specified node
   */
  public final String getShortDisplayName(Node node)
  {
    return getShortDisplayNameImpl(node, getNodeXmlKey(node));
  }

  /**
   * Get the small icon for the specified node.
   *
   * @param node the node for which to get an icon
   * @return An Icon for the node, or null if the node has no associated instance of Icon
   */
  public Icon getSmallIcon(Node node)
  {
    XmlKey key = getNodeXmlKey(node);
    return getSmallIconImpl(node, key);
  }
  
  /**
   * Get the large icon for the specified node.
   *
   * @param node the Node for which to get an icon
   * @return A Icon for the node, or null if the node has no associated instance of Icon
   */
  public Icon getLargeIcon(Node node)
  {
    XmlKey key = getNodeXmlKey(node);
    return getLargeIconImpl(node, key);
  }

  /**
   * Provides the list of technology keys that describe the specified node.
   *
   * @param node the node for which to get the list of technology keys.
   * @return the list of technology keys for the associated node.
   */
  public final List getTechnologyKeys(Node node)
  {
    return getTechnologyKeysImpl(node, getNodeXmlKey(node));
  }

  /**
   * Indicates whether an element's text should be displayed as a virtual attribute.
   *
   * @param node The element to check
   * @return true if the element's text should be displayed as a virtual attribute,
   *   false otherwise.
   */
  public final boolean isTextDisplayedAsAttribute(Node node)
  {
    return isTextDisplayedAsAttributeImpl(node, getNodeXmlKey(node));
  }
  
  /**
   * Test if this node should be translatable.
   *
   * @param node the Node for which to check translatability
   * @return true if the node should be translatable
   */
  public final boolean isTranslatable(Node node)
  {
    return isTranslatableImpl(node, getNodeXmlKey(node));
  }
  
  /**
   * Same as the call without the XmlKey, but using the XmlKey specified.
   */
  public final boolean isTranslatable(Node node, XmlKey xmlKey)
  {
    return isTranslatableImpl(node, xmlKey);
  }
  
  /**
   * Get validator implementation for a given node.
   */
  public final VetoableChangeListener getValidator(Node node)
  {
    return getValidatorImpl(node, getNodeXmlKey(node));
  }

  /**
   * Get the info provider for translation information of the specified node.
   *
   * @param n - the Node for which to get translation information
   * @return TranslationInfoProvider object that provides access to the translation
   *   information
   */
  public final TranslationInfoProvider getTranslationInfoProvider(Node n)
  {
    return getTranslationInfoProviderImpl(n, getNodeXmlKey(n));
  }
  
  /**
   * Get the TranslationInfoProvider from the provided XmlKey, without a node.
   */
  public final TranslationInfoProvider getTranslationInfoProvider(XmlKey key)
  {
    // No node is available, so only key-level metadata can apply.
    return getTranslationInfoProviderImpl(null, key);
  }
  
  /**
   * Get the TranslationInfoProvider from the provided node and XmlKey.
   */
  public final TranslationInfoProvider getTranslationInfoProvider(Node n, XmlKey key)
  {
    return getTranslationInfoProviderImpl(n, key);
  }
  
  /**
   * Get the validator callback for a given node.
   */
  public final ValidatorCallback getValidatorCallback(Node n)
  {
    return getValidatorCallbackImpl(n, getNodeXmlKey(n));
  }
  
  /**
   * Return a validation callback for the given node and key.
   *
   * @param n Node corresponding to key
   * @param xmlKey XmlKey for which to get callback
   * @return callback for individual items that are invalid.
   */
  public final ValidatorCallback getValidatorCallback(Node n, XmlKey xmlKey)
  {
    return getValidatorCallbackImpl(n, xmlKey);
  }
  
  /**
   * Get the source for a virtual attribute of the specified node.
   */
  public final String getVirtualAttributeDataSource(Node n)
  {
    return getVirtualAttributeDataSourceImpl(n, getNodeXmlKey(n));
  }
  
  /**
   * Tests whether or not the value of the node may be modified.
   *
   * @param node the Node for which to check writability
   * @return true if the value of the node can be modified, false otherwise
   */
  public final boolean isWritable(Node node)
  {
    return isWritableImpl(node, getNodeXmlKey(node));
  }

  /**
   * Test whether namespace declarations are preferred for this node.
   *
   * @param node the Node for which to check this property
   * @return true if namespace declarations are preferred for the specified node
   */
  public final boolean isPreferNamespaceDeclarations(Node node)
  {
    return isPreferNamespaceDeclarationsImpl(node, getNodeXmlKey(node));
  }
  
  /**
   * Get comparator implementation for inserting children of a given node.
   */
  public final Comparator getInsertionComparator(Node node)
  {
    return getInsertionComparatorImpl(node, getNodeXmlKey(node));
  }

  /**
   * Get the text language for the specified Node.
   *
   * @param node - the node for which to get a text language
   * @return the TextLanguage of the Node
   */
  public final TextLanguage getTextLanguage(Node node)
  {
    return getTextLanguageImpl(node,getNodeXmlKey(node));
  }

  /**
   * Same as the call with the Node, but using only the XmlKey specified.
   */
  public final TextLanguage getTextLanguage(XmlKey key)
  {
    // The node is null here, so only key-level metadata can apply.
    return getTextLanguageImpl(null,key);
  }

  /**
   * Determines whether the node specified by the node or the XmlKey should be hidden in
   * the properties dialogs. The default implementation returns false.
   *
   * @param key The key for which to check hidden state, possibly a virtual key.
   * @param node The node for which to check hidden state, may be null.
   * @return boolean True if the node should be hidden, false otherwise
   */
  public boolean isHiddenInPropertiesDialog(XmlKey key, Node node)
  {
    // Subclasses override this to hide keys, including virtual ones, from properties dialogs. A
    // null node must be accepted.
    return false;
  }
  
  /**
   * Maps a namespace prefix to the associated namespace by looking it up in the
   * prefix to namespace map.
   *
   * @param prefix the prefix to map to a namespace.
   * @return the namespace URI associated with that
   *   prefix.
   */
  public String getNamespaceURIFromPrefix(String prefix)
  {
    // The prefix is looked up as given. A prefix with no entry yields whatever the map returns for
    // a missing key.
    return (String)_getPrefixToNamespaceMap().get(prefix);
  }
  
  /**
   * Returns a String representation of the object value.
   *
   * @param key - the XmlKey of the target
   * @param value - an object value to operate on
   * @exception GrammarException the value could not be converted
   * @return String representation of the object value
   */
  public final String getStringRepresentation(XmlKey key, Object value) throws GrammarException
  {
    return getStringRepresentationImpl(key, value);
  }  
  
  /**
   * Return true if in-place editing of the node is disabled, which is the case for
   * translatable nodes when translatable inline editing is disabled.
   *
   * @param node The node to check in-place editing eligibility
   * @return true if in-place editing is disabled.
   */
  public final boolean inlineEditingDisabled(Node node)
  {
    return inlineEditingDisabled(node, getNodeXmlKey(node));
  }
  
  /**
   * Same as <tt>inlineEditingDisabled(Node)</tt>, but using the specified key
   * for performing the test.
   *
   * @param node The node to check in-place editing eligibility
   * @param key The key to check in-place editing eligibility
   * @return true if in-place editing is disabled.
   */
  public final boolean inlineEditingDisabled(Node node, XmlKey key)
  {
    // In-place editing is disabled only when the node is translatable and translatable inline
    // editing is switched off. Either condition alone leaves it enabled.
    if (isTranslatable(node, key))
    {
      if (_translatableInlineEditingDisabled())
      {
        return true;
      }
    }

    // At this point, neither of the conditions were met. Return false.
    return false;
  }

  /**
   * Retrieves the bundle name that contains translations for a specified annotation
   * layout file.
   *
   * @return a bundle name matching the layout file
   */
  public final String getBundleNameForLayoutFile(Node node, XmlKey key, URL layoutFile)
  {
    // The annotation resolver is asked only for layout files known for this node, because it
    // assumes a known layout. An unknown layout, a node with no annotation provider, or a null
    // bundle from the resolver falls through to getBundleNameForLayoutFileImpl.
    String bundleName = null;
    
    List<URL> annotationLayouts = _getAnnotationLayoutFile(node);

    if (annotationLayouts.contains(layoutFile))
    {
      // AnnotationMetadataResolver assumes only known layoutFiles, this condition has
      // now been tested.
      
      AnnotationProvider provider =
              getContext().getAnnotationModel().getAnnotationProvider(node);

      if (provider != null)
      {
        AnnotationMetadataResolver annResolver = getContext().getAnnotationMetadataResolver();
        
        bundleName = annResolver.getBundleNameForLayoutFile(provider, node, layoutFile);
        
        if (bundleName != null)
          return bundleName;
      }
    }
    
    return getBundleNameForLayoutFileImpl(node, key, layoutFile);
  }
  
  public final String getDefaultGroup(Node node, XmlKey key)
  {
    return getDefaultGroupImpl(node, key);
  }

  public final boolean isTextValueRequired(XmlKey key)
  {
    return isTextValueRequiredImpl(key);
  }
  
  protected void fireXmlMetadataResolverEvent()
  {
    fireXmlMetadataResolverEvent(new XmlMetadataResolverEvent(this));
  }
  
  protected void fireXmlMetadataResolverEvent(GrammarResolverEvent grammarChange)
  {
    fireXmlMetadataResolverEvent(new XmlMetadataResolverEvent(this, grammarChange));
  }
  
  /**
   * Listeners are notified synchronously on the calling thread. An exception from one listener
   * stops delivery to the rest. A null enumeration means no listener is registered.
   */
  protected void fireXmlMetadataResolverEvent(XmlMetadataResolverEvent event)
  {
    Enumeration iter = _listeners.getListeners();
    if (iter != null)
    {
      while (iter.hasMoreElements())
      {
        XmlMetadataResolverListener l = (XmlMetadataResolverListener)iter.nextElement();
        l.metadataResolverChanged(event);
      }
    }
  }
  
  /**
   * Override this method to specify additional validation.
   *
   * @param validationContext the per-model validation context.
   * @param validationState the per-validation state. This state can be used to
   *    record any data that is relevant only for the duration of this particular
   *    validation call.
   * @param document the document to validate.
   * @param documentKey the key associated with this document.
   */
  protected void performAdditionalValidationImpl(ModelValidationContext validationContext,
                                                 PerValidationState validationState,
                                                 Document document,
                                                 XmlKey documentKey)
  {
  }

  /**
   * Override this method to specify additional validation.
   *
   * @param validationContext the per-model validation context.
   * @param validationState the per-validation state. This state can be used to
   *    record any data that is relevant only for the duration of this particular
   *    validation call.
   * @param element the element to validate.
   * @param elementDef the grammar associated with this element.
   * @param elementKey the XmlKey associated with this element.
   * @param processingRule the processing rule for validating this element.
   * @param deep true if validation is recursive.
   */
  protected void performAdditionalValidationImpl(ModelValidationContext validationContext,
                                                 PerValidationState validationState,
                                                 Element element,
                                                 ElementDef elementDef,
                                                 XmlKey elementKey,
                                                 int processingRule,
                                                 boolean deep)
  {
  }

  /**
   * Override this method to specify additional validation.
   *
   * @param validationContext the per-model validation context.
   * @param validationState the per-validation state. This state can be used to
   *    record any data that is relevant only for the duration of this particular
   *    validation call.
   * @param attribute the attribute to validate.
   * @param attributeDef the grammar associated with this attribute.
   * @param attributeKey the XmlKey associated with this attribute.
   * @param processingRule the processing rule for validating this attribute.
   */
  protected void performAdditionalValidationImpl(ModelValidationContext validationContext,
                                                 PerValidationState validationState,
                                                 Attr attribute,
                                                 AttributeDef attributeDef,
                                                 XmlKey attributeKey,
                                                 int processingRule)
  {
  }

  /**
   * Attribute properties count as independent unless metadata says otherwise.
   */
  protected boolean areAttributePropertiesIndependentImpl(Node node, XmlKey key)
  {
    return _booleanValue(XmlMetadataMethods.isAttributePropertiesIndependent(_evaluator,key,node), true);
  }
  
  protected AttributeSetter getAttributeSetterImpl(Node node, XmlKey key)
  {
    Object o = XmlMetadataMethods.getAttributeSetter(_evaluator,key,node);
    
    // A metadata value of the wrong type yields null instead of a ClassCastException.
    return (o instanceof AttributeSetter)?(AttributeSetter)o:null;
  }
  
  protected ContextualActionProvider getContextualActionProviderImpl(Node node, XmlKey key)
  {
    Object o = XmlMetadataMethods.getContextualActionProvider(_evaluator,key,node);
    
    return (o instanceof ContextualActionProvider)?(ContextualActionProvider)o:null;
  }
  
  protected NodeCreator getCreationWizardImpl(Node node, XmlKey key)
  {
    // Unlike the setter and action provider, this cast is unchecked, so a metadata value of the
    // wrong type throws ClassCastException.
    NodeCreator ret = (NodeCreator)XmlMetadataMethods.getCreationWizard(_evaluator,key,node);
    // The context's default creator is used only for non-element keys. An element with no creation
    // wizard in metadata gets null.
    if (ret == null && key.getNodeType() != Node.ELEMENT_NODE)
      ret = getContext().getDefaultNodeCreator(key);

    return ret;
  }
  
  protected NodeCustomizer getCustomizerImpl(Node node, XmlKey key)
  {
    return (NodeCustomizer)XmlMetadataMethods.getCustomizer(_evaluator,key,node);
  }
  
  protected String getDefaultBundleNameImpl(Node node, XmlKey key)
  {
    return XmlMetadataMethods.getDefaultBundle(_evaluator,key,node);
  }
  
  /**
   * Lookup order is metadata, then the grammar default, then the grammar fixed value. A key whose
   * grammar component is neither an AttributeDef nor an ElementDef yields null.
   */
  protected String getDefaultValueImpl(Node node, XmlKey key)
  {
    String ret = XmlMetadataMethods.getDefaultValue(_evaluator,key,node);
    if (ret == null)
    {
      GrammarComponent def = getGrammarComponent(key);
      if (def instanceof AttributeDef)
      {
        AttributeDef ad = (AttributeDef)def;
        ret = ad.getDefaultValue();
        if (ret == null)
          ret = ad.getFixedValue();
      }
      else if (def instanceof ElementDef)
      {
        ElementDef ed = (ElementDef)def;
        ret = ed.getDefaultValue();
        if (ret == null)
          ret = ed.getFixedValue();
      }
    }
    return ret;
  }
  
  protected String getDefaultValueImpl(PropertyRowOwner owner,
                                       Node node, XmlKey key)
  {
    // The property row owner does not affect the result here. This overload exists only for
    // subclasses that need it.
    return getDefaultValueImpl(node, key);
  }

  protected String getDeprecatedImpl(Node node, XmlKey key)
  {
    return XmlMetadataMethods.getDeprecated(_evaluator,key,node);
  }
  
  protected int getDisplayOrderImpl(Node node, XmlKey key)
  {
    // -1 means no display order was given in metadata.
    return _intValue(XmlMetadataMethods.getDisplayOrder(_evaluator,key,node), -1);
  }
  
  /**
   * Nodes are not expert unless metadata marks them so. Hidden and preferred use the same false
   * default.
   */
  protected boolean isExpertImpl(Node node, XmlKey key)
  {
    boolean isExpert = _booleanValue(XmlMetadataMethods.isExpert(_evaluator,key,node), false);
    
    return isExpert;
  }
  
  protected PropertyModel getExtraPropertyModelImpl(Node node, XmlKey key)
  {
    return (PropertyModel)XmlMetadataMethods.getExtraPropertyModel(_evaluator,key,node);
  }
  
  /**
   * Caches the favorite property per node key, including misses. A miss is stored as
   * _UNSET_XMLKEY, so a key with no favorite property is resolved only once. Nothing in this class
   * clears the cache, so later metadata changes do not reach keys that are already cached.
   */
  protected XmlKey getFavoritePropertyImpl(Node node, XmlKey nodeKey)
  {
    XmlKey favoriteProperty = _favoriteProperties.get(nodeKey);
    // The sentinel is compared by identity and must never escape to callers, because its accessors
    // throw UnsupportedOperationException.
    if (favoriteProperty == _UNSET_XMLKEY)
      return null;
      
    if (favoriteProperty == null)
    {
      int nodeType = nodeKey.getNodeType();
      switch (nodeType)
      {
      // Attribute, comment, text, CDATA and processing-instruction keys are their own favorite
      // property. Only elements consult metadata.
      case Node.ATTRIBUTE_NODE:
      case Node.COMMENT_NODE:
      case Node.TEXT_NODE:
      case Node.CDATA_SECTION_NODE:
      case Node.PROCESSING_INSTRUCTION_NODE:
        favoriteProperty = nodeKey;
        break;
      case Node.ELEMENT_NODE:
        String attrName = XmlMetadataMethods.getFavoriteProperty(_evaluator, nodeKey, node);
        if (attrName != null)
        {
          ElementDef ed = (ElementDef)getGrammarComponent(nodeKey);
          if (ed != null)
          {
            // First search attributes.
            if (ed.getAttributeDefByName(attrName) == null)
            {
              // Not an attribute, now search element names.
              if (ed.getElementDefByName(attrName) != null)
              {
                // A child element is chosen only when the name is not also an attribute of the
                // element. The child must also be shown as an attribute, either through its text
                // or as a virtual attribute key of the parent.
                XmlKey childKey = DerivedXmlKey.createElementKey(getContext().getGrammarResolver(), nodeKey, ed.getElementDefByName(attrName));
                // Use the child element only if it is shown as an attribute.
                if (isTextDisplayedAsAttribute(childKey)
                    || getVirtualAttributeKeys(nodeKey).contains(childKey))
                {
                  favoriteProperty = childKey;
                }
              }
            }
            // This is reached when the name matched an attribute, matched a child element not
            // shown as an attribute, or matched nothing. In each case the name is treated as an
            // attribute of this element. When the grammar has no ElementDef for the key, nothing
            // is chosen and the miss is cached.
            if (favoriteProperty == null)
            {
              favoriteProperty = DerivedXmlKey.createAttributeKey(getContext().getGrammarResolver(), nodeKey, attrName).intern();
            }
          }
        }
        break;
      // Document, namespace and other node types have no favorite property.
      default:
        favoriteProperty = null;
        break;
      }

      // Both hits and misses are cached, so the switch above runs at most once per key.
      if (favoriteProperty != null)
        _favoriteProperties.put(nodeKey, favoriteProperty);
      else
        _favoriteProperties.put(nodeKey, _UNSET_XMLKEY);
    }
    return favoriteProperty;
  }
  

  /* Must not return null */
  protected String getGroupImpl(Node node, XmlKey key)
  {
    // The metadata group wins. Otherwise the fallback depends on node type: an element uses the
    // display name of its target namespace, with "other" when that is null or empty. An attribute
    // falls back to "general", and text-like nodes to the XML group. Any other node type ends up
    // with "".
    String ret = XmlMetadataMethods.getGroup(_evaluator,key,node);
    if (ret == null)
    {
      if (key.getNodeType() == Node.ELEMENT_NODE)
      {
        ret = getShortDisplayName(ImmutableXmlKey.createNamespaceKey(key.getTargetNamespace()));
        if (ret == null || ret.equals(""))
          ret = _otherGroupName;
      }
      else if (key.getNodeType() == Node.ATTRIBUTE_NODE)
      {
        ret = _generalGroupName;
      }
      else if ( (key.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) ||
                (key.getNodeType() == Node.TEXT_NODE) ||
                (key.getNodeType() == Node.CDATA_SECTION_NODE) ||
                (key.getNodeType() == Node.COMMENT_NODE) )
      {
        ret = _xmlLangName;
      }
      // The group name fields can still be null here, so this keeps the "never null" rule for
      // every branch.
      if (ret == null)
        ret = ""; //group returns empty string, and never returns null
    }
    return ret;
  }
  
  /**
   * An attribute with no help topic of its own inherits the topic of its owning element. Other
   * node types return null when metadata has none.
   */
  protected String getHelpTopicImpl(Node node, XmlKey key)
  {
    String ret = XmlMetadataMethods.getHelpTopic(_evaluator,key,node);
    if (ret == null)
    {
      if (key.getNodeType() == Node.ATTRIBUTE_NODE)
      {
        if (node != null)
        {
          // The node is assumed to be an Attr because the key says attribute. A detached attribute
          // has no owner element and gets no topic.
          Node parentNode = ((Attr)node).getOwnerElement();
          if (parentNode != null)
          {
            ret = getHelpTopic(parentNode);
          }
        }
        else
        {
          // With no node, the owning element's key is rebuilt from the key's element path. An
          // empty or null path leaves the topic null.
          List elementQNamePath = key.getElementQNamePath();
          if( elementQNamePath != null && elementQNamePath.size() > 0 )
          {
            // Key of the element owning the attribute.
            XmlKey parent = ImmutableXmlKey.createElementKey (elementQNamePath);
            // Use the help topic of the owning element.
            ret = getHelpTopic(parent);
          }
        }
      }
    }
    return ret;
  }
  
  protected boolean isHiddenImpl(Node node, XmlKey key)
  {
    return _booleanValue(XmlMetadataMethods.isHidden(_evaluator,key,node), false);
  }
  
  protected String getInitialValueImpl(Node node, XmlKey key)
  {
    return XmlMetadataMethods.getInitialValue(_evaluator,key,node);
  }
  
  protected Class getJavaTypeImpl(Node node, XmlKey key)
  {
    return XmlMetadataMethods.getJavaType(_evaluator,key,node);
  }

  /**
   * Metadata holds a class name, which is converted to a Class and instantiated through its public
   * no-argument constructor. A class that does not implement AttributeValueItemProvider yields
   * null. Conversion, access and instantiation failures also yield null instead of propagating.
   */
  protected AttributeValueItemProvider getAttributeValueProviderImpl(Node node,
                                                                     XmlKey key)
  {
    String s =
      (String)XmlMetadataMethods.getAttributeValueProvider(_evaluator,key,node);

    if (s == null)
      return null;
    
    try
    {
      SimpleTypeConverter converter = 
        JavaTypeManager.getInstance().
          getSimpleTypeConverter(XmlMetadataConstants.TYPE_JAVACLASS);
  
      Class c = (Class) converter.convertToJavaType(s, null);      

      if (!AttributeValueItemProvider.class.isAssignableFrom(c))
        return null;
      
      return (AttributeValueItemProvider) c.newInstance();
    }
    catch (GrammarException ge)
    {
      return null;
    }
    catch (IllegalAccessException iae)
    {
      return null;
    }
    catch (InstantiationException ie)
    {
      return null;
    }
  }
  

  /**
   * The declared provider definition is consulted only when metadata also names a provider class.
   * When a definition exists, it takes precedence over instantiating that class.
   */
  protected ContextualAttributeValueItemProvider getContextualAttributeValueItemProviderImpl(Node node,
                                                                     XmlKey key)
  {
    String s =
      (String)XmlMetadataMethods.getAttributeValueProvider(_evaluator,key,node);

    if (s == null)
      return null;
    
    // First check for a declared attribute value provider definition.
    AttributeValueProviderDefinition avpd = getAttributeValueProviderDeclarationImpl(key);

    if (avpd != null)
    {
      return MetadataBackedAttributeValueItemProvider.createMetadataBackedAttributeValueItemProvider(avpd);
    }
    
    try
    {
      SimpleTypeConverter converter = 
        JavaTypeManager.getInstance().
          getSimpleTypeConverter(XmlMetadataConstants.TYPE_JAVACLASS);
  
      Class c = (Class) converter.convertToJavaType(s, null);
      
      // This is the same reflective path as the non-contextual provider, but the class must
      // implement the contextual interface instead.
      if (!ContextualAttributeValueItemProvider.class.isAssignableFrom(c))
        return null;
      
      return (ContextualAttributeValueItemProvider) c.newInstance();
    }
    catch (GrammarException ge)
    {
      return null;
    }
    catch (IllegalAccessException iae)
    {
      return null;
    }
    catch (InstantiationException ie)
    {
      return null;
    }
  }
  

  /**
   * Fallback chain without a node: long, then medium, then short display name. With a node, both
   * long and medium use the node's name combined with its favorite property.
   */
  protected String getLongDisplayNameImpl(Node node, XmlKey key)
  {
    String ret = XmlMetadataMethods.getLongDisplayName(_evaluator,key,node);
    if (ret == null)
    {
      if (node != null)
        ret = _getNameAndFavoriteProperty(node);
      else
        ret = getMediumDisplayName(key);
    }
    return ret;
  }
  
  protected String getMediumDisplayNameImpl(Node node, XmlKey key)
  {
    String ret = XmlMetadataMethods.getMediumDisplayName(_evaluator,key,node);
    if (ret == null)
    {
      if (node != null)
        ret = _getNameAndFavoriteProperty(node);
      else
        ret = getShortDisplayName(key);
    }
    return ret;
  }
  
  protected boolean isPreferredImpl(Node node, XmlKey key)
  {
    return _booleanValue(XmlMetadataMethods.isPreferred(_evaluator,key,node), false);
  }
  
  protected List getPreferredChildrenImpl(Node node, XmlKey key)
  {
    return XmlMetadataMethods.getPreferredChildren(_evaluator,key,node);
  }
  
  protected String getPreferredPrefixImpl(Node node, XmlKey key)
  {
    String ret = XmlMetadataMethods.getPreferredPrefix(_evaluator,key,node);
    // Without metadata, the reserved XML namespace always gets the prefix "xml". Any other
    // namespace yields null.
    if (ret == null && "http://www.w3.org/XML/1998/namespace".equals(key.getNamespace()))
    {
      ret = "xml";
    }
    return ret;
  }
  
  protected boolean getPrefersCDATAValueImpl(Node node, XmlKey key)
  {
    Boolean ret = XmlMetadataMethods.prefersCDATAValue(_evaluator,key,node);
    // A missing CDATA preference means plain text is preferred.
    if (ret == null)
      return false;
    else
      return ret.booleanValue();
  }

  protected String getPropertyEditorImpl(Node node, XmlKey key)
  {
    return XmlMetadataMethods.getPropertyEditor(_evaluator,key,node);
  }

  /**
   * Contract names from metadata are resolved into identifiers relative to the key. The
   * prohibited, required and satisfied lookups all share this conversion.
   */
  protected final Set<ContractIdentifier> getProhibitedAncestorContractsImpl(Node node, XmlKey key)
  {
    List<String> contractNames = XmlMetadataMethods.getProhibitedAncestorContracts(_evaluator, key, node);
    
    return _getContractIdentifiers(key, contractNames);
  }

  protected Set<ContractIdentifier> getRequiredAncestorContractsImpl(Node node, XmlKey key)
  {
    List<String> contractNames = XmlMetadataMethods.getRequiredAncestorContracts(_evaluator, key, node);
    
    return _getContractIdentifiers(key, contractNames);
  }
  
  protected final Set<ContractIdentifier> getSatisfiedContractsImpl(Node node, XmlKey key)
  {
    List<String> contractNames = XmlMetadataMethods.getSatisfiedContracts(_evaluator, key, node);
    
    return _getContractIdentifiers(key, contractNames);
  }

  /**
   * Descriptions for text, CDATA, comment and processing-instruction nodes are translated on first
   * use and kept per resolver. Elements and attributes with no metadata description return null.
   */
  protected String getShortDescriptionImpl(Node node, XmlKey key)
  {
    String ret = XmlMetadataMethods.getShortDescription(_evaluator,key,node);
    if (ret == null)
    {
      switch (key.getNodeType())
      {
      case Node.TEXT_NODE:
        {
          if (_textNodeDescription == null)
          {
            _textNodeDescription = _model.getTranslatedString("RESOLVER.TEXT_NODE_DESCRIPTION");
          }
          ret = _textNodeDescription;
        }
        break;
      case Node.CDATA_SECTION_NODE:
        {
          if (_cdataDescription == null)
          {
            _cdataDescription = _model.getTranslatedString("RESOLVER.CDATA_SECTION_DESCRIPTION");
          }
          ret = _cdataDescription;
        }
        break;
      case Node.COMMENT_NODE:
        {
          if (_commentDescription == null)
          {
            _commentDescription = _model.getTranslatedString("RESOLVER.COMMENT_DESCRIPTION");
          }
          ret = _commentDescription;
        }
        break;
      case Node.PROCESSING_INSTRUCTION_NODE:
        {
          if (_processingInstructionDescription == null)
          {
            _processingInstructionDescription = _model.getTranslatedString("RESOLVER.PROCESSING_INSTRUCTION_DESCRIPTION");
          }
          ret = _processingInstructionDescription;
        }
      }
    }
    return ret;
  }

  private AbstractModel _model;

  private ListenerManager _listeners = new ListenerManager();
  //Cache the favorite property of keys.
  private final Map<XmlKey, XmlKey> _favoriteProperties = new HashMap<XmlKey, XmlKey>();
  private String _generalGroupName;
  private String _otherGroupName;
  private String _xmlLangName;
  private String _cdataDescription;
  private String _commentDescription;
  private String _processingInstructionDescription;
  private String _textNodeDescription;

  private MetadataEvaluator _evaluator;
  /**
   * The XmlKey cached in the favorite property cache to signify that a key exists,
   * but no favorite property could be found.
   */
  private static final XmlKey _UNSET_XMLKEY = new XmlKey() {
      @Override
      public List getElementQNamePath()
      {
          throw new UnsupportedOperationException
            ("trying to interact with sential xmlkey");
      }
      @Override
      public QualifiedName getAttributeQName()
      {
          throw new UnsupportedOperationException
            ("trying to interact with sential xmlkey");
      }
    };
}
