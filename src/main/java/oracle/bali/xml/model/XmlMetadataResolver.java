package oracle.bali.xml.model;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyEditor;
import java.beans.VetoableChangeListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import oracle.bali.ewt.graphics.ImageUtils;
import oracle.bali.inspector.PropertyModel;
import oracle.bali.share.event.ListenerManager;
import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.position.DomPositionFactory;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.ContentGroup;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.FixedAttributeElementDef;
import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.GrammarException;
import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.SimpleType;
import oracle.bali.xml.grammar.SubstitutionGroup;
import oracle.bali.xml.grammar.Type;
import oracle.bali.xml.grammar.Wildcard;
import oracle.bali.xml.grammar.resolver.GrammarResolver;
import oracle.bali.xml.grammar.resolver.GrammarResolverAdapter;
import oracle.bali.xml.grammar.resolver.GrammarResolverEvent;
import oracle.bali.xml.grammar.util.AttributeValueUtils;
import oracle.bali.xml.grammar.util.JavaTypeManager;
import oracle.bali.xml.grammar.util.SimpleTypeConverter;
import oracle.bali.xml.grammar.util.TypeUtils;
import oracle.bali.xml.gui.base.inspector.PropertyFormLayoutGenerator;
import oracle.bali.xml.gui.base.inspector.PropertyRowOwner;
import oracle.bali.xml.metadata.DerivedXmlKey;
import oracle.bali.xml.metadata.GlobalNodeTypeKey;
import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.bali.xml.metadata.MetadataEvaluator;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.metadata.XmlMetadataConstants;
import oracle.bali.xml.metadata.XmlMetadataMethods;
import oracle.bali.xml.metadata.grammar.GrammarUtils;
import oracle.bali.xml.metadata.structured.StructuredMetadataBean;
import oracle.bali.xml.metadata.textlanguage.TextLanguage;
import oracle.bali.xml.model.annotation.AnnotationMetadataResolver;
import oracle.bali.xml.model.annotation.AnnotationProvider;
import oracle.bali.xml.model.attributeValues.AttributeValueProviderDefinition;
import oracle.bali.xml.model.attributeValues.AttributeValueProviderDefinitionFactory;
import oracle.bali.xml.model.attributeValues.MetadataBackedAttributeValueItemProvider;
import oracle.bali.xml.model.category.CategoryDefinition;
import oracle.bali.xml.model.category.CategoryDefinitionFactory;
import oracle.bali.xml.model.category.IllegalCategoryException;
import oracle.bali.xml.model.category.MutableCategoryDefinition;
import oracle.bali.xml.model.contract.ContractDefinition;
import oracle.bali.xml.model.contract.ContractDefinitionFactory;
import oracle.bali.xml.model.contract.ContractIdentifier;
import oracle.bali.xml.model.convert.ConvertPlugin;
import oracle.bali.xml.model.convert.ConvertPluginFactory;
import oracle.bali.xml.model.creatable.XmlCreatable;
import oracle.bali.xml.model.creatable.XmlCreatablePlugin;
import oracle.bali.xml.model.creatable.XmlCreatablePluginFactory;
import oracle.bali.xml.model.creatable.XmlCreationContext;
import oracle.bali.xml.model.dependency.Declaration;
import oracle.bali.xml.model.dependency.DeclarationFactory;
import oracle.bali.xml.model.dependency.DependencyUtils;
import oracle.bali.xml.model.dependency.Reference;
import oracle.bali.xml.model.dependency.ReferenceFactory;
import oracle.bali.xml.model.dependency.id.IdDeclaration;
import oracle.bali.xml.model.dependency.id.IdReference;
import oracle.bali.xml.model.event.XmlModelAdapter;
import oracle.bali.xml.model.metadata.PropertyEditorContext;
import oracle.bali.xml.model.metadata.XmlMetadataResolverEvent;
import oracle.bali.xml.model.metadata.XmlMetadataResolverListener;
import oracle.bali.xml.model.metadata.XmlModelMetadataMethods;
import oracle.bali.xml.model.metadata.translation.TranslationInfoProvider;
import oracle.bali.xml.model.traversal.TraversalHandler;
import oracle.bali.xml.share.FastMessageFormat;
import oracle.bali.xml.share.ImmutableFilteredCollection;
import oracle.bali.xml.share.MultiCollection;
import oracle.bali.xml.share.UnmodifiableArrayList;
import oracle.bali.xml.util.AttributeSetter;
import oracle.bali.xml.util.AttributeValueItemProvider;
import oracle.bali.xml.util.CollectionUtils;
import oracle.bali.xml.util.ContextualActionProvider;
import oracle.bali.xml.util.ContextualAttributeValueItemProvider;
import oracle.bali.xml.util.ContextualPropertyChangeEvent;
import oracle.bali.xml.util.DatabindingHandler;
import oracle.bali.xml.util.NodeCreator;
import oracle.bali.xml.util.NodeCustomizer;
import oracle.bali.xml.validator.BaseValidatorCallback;
import oracle.bali.xml.validator.PerValidationState;
import oracle.bali.xml.validator.ValidationContext;
import oracle.bali.xml.validator.ValidationException;
import oracle.bali.xml.validator.ValidatorCallback;
import oracle.javatools.util.CompositeIterator;
import oracle.javatools.util.ModelUtil;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;

/**
 * XmlMetadataResolver is a class which presents a facade in front of the
 * governing Metadata for a particular XML Model. The methods of this class
 * should be used, instead of going to the metadata methods directly,
 * when clients of the Model require the metadata for a Model.
 * <p>
 * Internally, there is a set of overridable methods, ending in "Impl",
 * which answer the question stated by the method name. The public methods
 * delegate to them, using the XmlKey of a Node where a Node is given.
 * </p>
 * <p>
 * Resolves display, grouping, validation and editing metadata for XML nodes and keys. Most lookups
 * ask the metadata evaluator first and fall back to grammar or node-type defaults only when it
 * yields null. The public Node overloads derive the key with getNodeXmlKey and delegate to a
 * matching Impl method.
 * </p>
 * <p>
 * Resolves XML metadata for a model. The per-namespace key lists, the prefix map and the generated
 * layout URLs are built on first use and cached here.
 * </p>
 * @see MetadataEvaluator
 */
public class XmlMetadataResolver
{
  /**
   * The evaluator is required, but the model is optional. Without a model, _model and the cached
   * display names stay null and no listeners are registered, so getModel returns null and any
   * method that reaches the context or node keys needs a resolver built with a model.
   */
  public XmlMetadataResolver(MetadataEvaluator evaluator, AbstractModel model)
  {
    if (evaluator == null)
    {
      throw new IllegalArgumentException("evaluator must be non null");
    }

    _evaluator = evaluator;
    if (model != null)
    {
      _model = model;
      Listener listener = new Listener();
      // Model invalidate and change events are forwarded to handleModelInvalidateEvent and
      // handleModelChangeEvent. One listener is added per resolver and is never removed here.
      model.addModelListener(listener);

      _dataPropertyName = model.getTranslatedString("RESOLVER.DATA_PROPERTY_NAME");
      _commentPropertyName = model.getTranslatedString("RESOLVER.COMMENT_PROPERTY_NAME");
      _textPropertyName = model.getTranslatedString("RESOLVER.TEXT_PROPERTY_NAME");
      _generalGroupName = model.getTranslatedString("General");
      _otherGroupName = model.getTranslatedString("OtherGroup");
      _xmlLangName = model.getTranslatedString("XML");
      // Grammar invalidation clears this resolver's cache, and grammar changes are re-fired to
      // XmlMetadataResolverListeners, so metadata that depends on the grammar is refreshed when it
      // changes.
      _model.getContext().getGrammarResolver().addGrammarResolverListener(new GrammarListener());
    }
  }

  public final AbstractModel getModel()
  {
    return _model;
  }

  public final XmlContext getContext()
  {
    return _model.getContext();
  }

  public final Locale getLocale()
  {
    return getContext().getLocale();
  }

  public final MetadataEvaluator getMetadataEvaluator()
  {
    return _evaluator;
  }

  /////////// Listeners ///////////

  public void addMetadataResolverListener(XmlMetadataResolverListener listener)
  {
    // Listeners registered here receive events re-fired from grammar resolver changes.
    _listeners.addListener(listener);
  }

  public void removeMetadataResolverListener(XmlMetadataResolverListener listener)
  {
    _listeners.removeListener(listener);
  }

  ////////// Metadata Consumers /////////////////

  /**
   * Perform metadata resolver validation on a Document node.
   * The resolver is given the opportunity to report errors
   * to the validation.
   */
  public final void performAdditionalValidation(ModelValidationContext validationContext,
                                                PerValidationState validationState,
                                                Document document,
                                                XmlKey documentKey)
  {
    ErrorHandler errorHandler = validationContext.getErrorHandler();
    // The attached callback runs before the subclass hook. A RuntimeException from it is logged
    // and swallowed, so one failing callback never stops performAdditionalValidationImpl or the
    // rest of the validation pass.
    ValidatorCallback callback = _getAttachedValidatorCallback(document, documentKey);
    if (callback != null)
    {
      try
      {
        callback.validateDocument(document, errorHandler);
      }
      catch (RuntimeException e)
      {
        _LOGGER.log(Level.WARNING, "Unexpected Exception encountered from ValidatorCallback", e);
      }
    }

    performAdditionalValidationImpl(validationContext, validationState,
                                    document, documentKey);
  }

  /**
   * Perform metadata resolver validation on the specified
   * element.  The resolver is given the opportunity to report
   * errors to the validation.  This includes deprecation checks,
   * contract validation, and checks for attributes that should
   * be specified.
   */
  public final void performAdditionalValidation(ModelValidationContext validationContext,
                                                PerValidationState validationState,
                                                Element element,
                                                ElementDef elementDef,
                                                XmlKey elementKey,
                                                int processingRule,
                                                boolean deep)
  {
    // The order of checks is deprecation, contracts, missing warnable attributes, the contextual
    // value constraint, the attached callback, then the subclass hook. All of them report through
    // validationContext rather than by throwing.
    _checkDeprecation(validationContext,
                      validationState,
                      element,
                      elementKey);

    _checkRequiredAndProhibitedContracts(validationContext,
                                         validationState,
                                         element,
                                         elementKey);

    // check for attributes for which the type has registered a
    // metadata resolver request to warn if not specified
    Collection attrKeysToCheck = (Collection) _keyToWarnableAttrKeys.get(elementKey);
    if (attrKeysToCheck == null)
    {
      // this is first time the type has been encountered;
      // go compute the collection
      List checkKeys = null;
      // Every attribute key of the element type is scanned once per element key. The result is
      // cached in _keyToWarnableAttrKeys, so later elements of the same type skip this loop.
      List l = getAttributeKeys(elementKey);
      for (Iterator attrKeys = l.iterator(); attrKeys.hasNext(); )
      {
        XmlKey attrKey = (XmlKey)attrKeys.next();
        if (isWarnIfNotSpecified(attrKey))
        {
          if (checkKeys == null)
          {
            checkKeys = new ArrayList();
          }

          checkKeys.add(attrKey);
        }
      }

      // An empty result is cached as the shared immutable EMPTY_LIST rather than null, so a type
      // with no warnable attributes is still recorded as computed. This list must never be added
      // to.
      attrKeysToCheck = (checkKeys != null) ? checkKeys : Collections.EMPTY_LIST;
      _keyToWarnableAttrKeys.put(elementKey, attrKeysToCheck);
    }

    // check whether any of attrKeysToCheck are missing
    for (Iterator attrKeys = attrKeysToCheck.iterator(); attrKeys.hasNext(); )
    {
      XmlKey attrKey = (XmlKey)attrKeys.next();
      QualifiedName attrQName = attrKey.getAttributeQName();
      // Presence is tested by namespace and local name, so an attribute with the right local name
      // in another namespace still counts as missing. Each missing attribute gets its own warning
      // with code 36.
      if (!element.hasAttributeNS(attrQName.getNamespace(), attrQName.getName()))
      {
        validationContext.reportWarning(validationState,
                                        36,
                                        "Attribute " + attrQName.getName() + " is missing.",
                                        element,
                                        attrQName);
      }
    }

    // evaluate the constraints on the contextual attribute
    // value item provider, if any
    ContextualAttributeValueItemProvider cavip =
      getContextualAttributeValueItemProvider(elementKey);

    // The value check runs only when this returns true. A false result, for example when there is
    // no provider, skips both setting the context and the value check.
    if (checkAttributeValueItemProviderConstraint(cavip,
                                                  validationContext,
                                                  element,
                                                  elementDef,
                                                  elementKey))
    {
      // check if the value is one of the values provided by
      // the contextual attribute value item provider
      Node parent = element.getParentNode();
      // A detached element has no parent and so no context for the provider, and its value
      // constraint is not checked.
      if (parent != null)
      {
        // The context must be set on the provider before _checkValueConstraint, because the
        // provider computes its allowed values from that context. The parent and its key are
        // passed in each node position.
        PropertyEditorContext.setContextOnContextualAttributeValueItemProvider
          (cavip,
           PropertyEditorContext.create
             (getContext(),
              elementKey,
              element,
              parent,
              getModel().getNodeXmlKey(parent),
              parent,
              parent));

        _checkValueConstraint(cavip,
                              validationContext,
                              validationState,
                              element,
                              elementKey);
      }
    }

    ErrorHandler errorHandler = validationContext.getErrorHandler();
    ValidatorCallback callback = _getAttachedValidatorCallback(element, elementKey);
    if (callback != null)
    {
      try
      {
        callback.validateElement(element, errorHandler);
      }
      catch (RuntimeException e)
      {
        _LOGGER.log(Level.WARNING, "Unexpected Exception encountered from ValidatorCallback", e);
      }
    }

    performAdditionalValidationImpl(validationContext, validationState,
                                    element, elementDef, elementKey, processingRule, deep);
  }

  /**
   * Perform metadata resolver validation on the specified
   * attribute.  The resolver is given the opportunity to report
   * errors to the validation.  This includes deprecation checks
   * and checks to ensure that an attribute that must have translations
   * is specifying it.
   */
  public final void performAdditionalValidation(ModelValidationContext validationContext,
                                                PerValidationState validationState,
                                                Attr attribute,
                                                AttributeDef attributeDef,
                                                XmlKey attributeKey,
                                                int processingRule)
  {
    _checkDeprecation(validationContext,
                      validationState,
                      attribute,
                      attributeKey);

    // Translation checks run only when the context enables this feature. A warning, code 121, is
    // reported only when a TranslationInfoProvider exists and says the attribute is not
    // translated; a null provider means no warning.
    if (getContext().supportsFeature("XMLEF_FEATURE.TRANSLATION_VALIDATION"))
    {
      if (isTranslatable(attribute, attributeKey))
      {
        // Check TranslationInfoProvider to see if the
        // attribute is translated
        TranslationInfoProvider trProv = getTranslationInfoProvider(attribute, attributeKey);
        if ((trProv != null) && !(trProv.isTranslated(getModel(),
                                                      attribute,
                                                      attributeKey)))
        {
          ValidationException vex =
            new XmlMetadataValidationException(121,
                        "Attribute " + DomUtils.getLocalName(attribute) + " not from a translatable resource.",
                        attribute,
                        null);
          validationContext.reportWarning(validationState, vex);
        }
      }
    }

    // evaluate the constraints on the contextual attribute
    // value item provider, if any
    ContextualAttributeValueItemProvider cavip =
      getContextualAttributeValueItemProvider(attributeKey);

    if (checkAttributeValueItemProviderConstraint(cavip,
                                                  validationContext,
                                                  attribute,
                                                  attributeDef,
                                                  attributeKey))
    {
      // check if the value is one of the values provided by
      // the contextual attribute value item provider
      Node parent = attribute.getOwnerElement();
      if (parent != null)
      {
        PropertyEditorContext.setContextOnContextualAttributeValueItemProvider
          (cavip,
           PropertyEditorContext.create
              (getContext(),
               attributeKey,
               attribute,
               parent,
               getModel().getNodeXmlKey(parent),
               parent,
               parent));

        // This is the same ordering rule as for elements: the provider context is set above before
        // the value is compared against the provider's values.
        _checkValueConstraint(cavip,
                              validationContext,
                              validationState,
                              attribute,
                              attributeKey);
      }
    }

    ErrorHandler errorHandler = validationContext.getErrorHandler();
    ValidatorCallback callback = _getAttachedValidatorCallback(attribute, attributeKey);
    if (callback != null)
    {
      try
      {
        callback.validateAttribute(attribute, errorHandler);
      }
      catch (RuntimeException e)
      {
        _LOGGER.log(Level.WARNING, "Unexpected Exception encountered from ValidatorCallback", e);
      }
    }

    performAdditionalValidationImpl(validationContext, validationState,
                                    attribute, attributeDef, attributeKey, processingRule);
  }

  //////////// Creating New Resolvers with New Providers ///////////

  public final XmlMetadataResolver cloneWithEvaluator(MetadataEvaluator evaluator,
                                                      AbstractModel model)
  {
    if (evaluator == null)
    {
      throw new IllegalArgumentException("provider must be non null");
    }

    // An equal evaluator returns this resolver itself and the model argument is not consulted. A
    // new resolver is only built for a different evaluator.
    if (evaluator.equals(_evaluator))
    {
      return this;
    }

    return createResolver(evaluator, model);
  }

  //////// Functions for Nodes ////////

  /**
   * Return the XmlKey for the node.
   */
  public final XmlKey getNodeXmlKey(Node node)
  {
    // Every Node overload goes through here, so a null node always fails with
    // IllegalArgumentException before any Impl hook is reached.
    if (node == null)
    {
      throw new IllegalArgumentException("null node passed to getNodeXmlKey!");
    }

    return _model.getNodeXmlKey(node);
  }

  public final GrammarComponent getGrammarComponent(Node node)
  {
    XmlKey key = getNodeXmlKey(node);
    return getGrammarComponent (key);
  }

  public final GrammarComponent getGrammarComponent(XmlKey key)
  {
    // Grammar components are always looked up on the base model, even when this resolver's model
    // is a derived one.
    return getModel().getBaseModel().getGrammarComponent(key);
  }

  public final boolean areAttributePropertiesIndependent(XmlKey key)
  {
    // The XmlKey overloads pass a null node to the Impl hooks, so every hook must accept a null
    // node and answer from the key alone.
    return areAttributePropertiesIndependentImpl(null, key);
  }

  public final AttributeSetter getAttributeSetter(XmlKey key)
  {
    return getAttributeSetterImpl(null, key);
  }

  public final AttributeValueItemProvider getAttributeValueProvider(XmlKey key)
  {
    return getAttributeValueProviderImpl(null, key);
  }

 /**
  * Return the ContextualAttributeValueItemProvider for the XmlKey.
  */
  public final ContextualAttributeValueItemProvider getContextualAttributeValueItemProvider(XmlKey key)
  {
    return getContextualAttributeValueItemProviderImpl(null, key);
  }

  /**
   * Return the NodeCreator for the XmlKey. 
   */
  public final NodeCreator getCreationWizard(XmlKey key)
  {
    return getCreationWizardImpl(null, key);
  }

  public final NodeCustomizer getCustomizer(XmlKey key)
  {
    return getCustomizerImpl(null, key);
  }

  public final ResourceBundle getDefaultBundle(XmlKey key)
  {
    return _getDefaultBundle(null, key);
  }

  public final ResourceBundle getDefaultBundle(Node node)
  {
    // Unlike the key overload, this passes the node, so a bundle can be chosen from the instance
    // as well as its type.
    return _getDefaultBundle(node, getNodeXmlKey(node));
  }

  public final String getDefaultBundleName(XmlKey key)
  {
    return getDefaultBundleNameImpl(null, key);
  }

  public final String getDefaultBundleName(Node node)
  {
    return getDefaultBundleNameImpl(node, getNodeXmlKey(node));
  }

  public final String getDefaultValue(Node node)
  {
    return getDefaultValueImpl(node, getNodeXmlKey(node));
  }

  public final String getDefaultValue(XmlKey key)
  {
    return getDefaultValueImpl(null, key);
  }

  /**
   * ownerRow defines the owner property row
   * that the node belongs to
   */
  public final String getDefaultValue(PropertyRowOwner ownerRow, Node node, XmlKey key)
  {
    // The owner row is passed along so that a default can depend on the property row the node is
    // shown under, not just on the node and key.
    return getDefaultValueImpl(ownerRow, node, key);
  }

  public final String getDeprecated(XmlKey key)
  {
    return getDeprecatedImpl(null, key);
  }

  public final int getDisplayOrder(XmlKey key)
  {
    return getDisplayOrderImpl(null, key);
  }
  
  
  /**
   * Return the DisplayValue for the XmlKey.
   */
  public final String getDisplayValue(XmlKey key)
  {
    return null;
  }

  public final boolean isExpert(XmlKey key)
  {
    return isExpertImpl(null, key);
  }

  public final PropertyModel getExtraPropertyModel(XmlKey key)
  {
    return getExtraPropertyModelImpl(null, key);
  }

  public final XmlKey getFavoriteProperty(XmlKey key)
  {
    return getFavoritePropertyImpl(null, key);
  }

  public final String getGroup(XmlKey key)
  {
    return getGroupImpl(null, key);
  }

  public final String getHelpTopic(XmlKey key)
  {
    return getHelpTopicImpl(null, key);
  }

  public final boolean isHidden(XmlKey key)
  {
    return isHiddenImpl(null, key);
  }

  public final String getInitialValue(XmlKey key)
  {
    return getInitialValueImpl(null, key);
  }

  public final Class getJavaType(XmlKey key)
  {
    return getJavaTypeImpl(null, key);
  }

  public final String getLongDisplayName(XmlKey key)
  {
    return getLongDisplayNameImpl(null, key);
  }

  public final String getMediumDisplayName(XmlKey key)
  {
    return getMediumDisplayNameImpl(null, key);
  }

  public final boolean isPreferred(XmlKey key)
  {
    return isPreferredImpl(null, key);
  }

  public final List getPreferredChildren(XmlKey key)
  {
    return getPreferredChildrenImpl(null, key);
  }

  public final String getPreferredPrefix(XmlKey key)
  {
    return getPreferredPrefixImpl(null, key);
  }

  public final boolean getPrefersCDATAValue(XmlKey key)
  {
    return getPrefersCDATAValueImpl(null, key);
  }

  public final String getPropertyEditor(XmlKey key)
  {
    return getPropertyEditorImpl(null, key);
  }

  /**
   * The property model, key and node are passed as given. The key is not derived from the node,
   * and the node may be used alongside an unrelated key.
   */
  public final List<URL> getPropertyFormLayout(PropertyModel model,
                                               XmlKey key,
                                               Node node)
  {
    return getPropertyFormLayoutImpl(model, key, node);
  }

  public final Set<ContractIdentifier> getProhibitedAncestorContracts(XmlKey key)
  {
    return getProhibitedAncestorContractsImpl(null, key);
  }

  public final Set<ContractIdentifier> getRequiredAncestorContracts(XmlKey key)
  {
    return getRequiredAncestorContractsImpl(null, key);
  }

  public final Set<ContractIdentifier> getSatisfiedContracts(XmlKey key)
  {
    return getSatisfiedContractsImpl(null, key);
  }

  public final String getShortDescription(XmlKey key)
  {
    return getShortDescriptionImpl(null, key);
  }

  public final String getShortDisplayName(XmlKey key)
  {
    return getShortDisplayNameImpl(null, key);
  }

  public Icon getSmallIcon(XmlKey key)
  {
    return getSmallIconImpl(null, key);
  }

  public final String getSmallIconLocation(XmlKey key)
  {
    return getSmallIconLocationImpl(null, key);
  }

  public Icon getLargeIcon(XmlKey key)
  {
    return getLargeIconImpl(null, key);
  }

  public final String getLargeIconLocation(XmlKey key)
  {
    return getLargeIconLocationImpl(null, key);
  }

  public final List getTechnologyKeys(XmlKey key)
  {
    return getTechnologyKeysImpl(null, key);
  }

  public final boolean isTranslatable(XmlKey key)
  {
    return isTranslatableImpl(null, key);
  }

  public final boolean isWarnIfNotSpecified(XmlKey key)
  {
    return isWarnIfNotSpecifiedImpl(null, key);
  }

  public final boolean isTextDisplayedAsAttribute(XmlKey key)
  {
    return isTextDisplayedAsAttributeImpl(null, key);
  }

  public final VetoableChangeListener getValidator(XmlKey key)
  {
    return getValidatorImpl(null, key);
  }

  public final String getVirtualAttributeDataSource(XmlKey key)
  {
    return getVirtualAttributeDataSourceImpl(null, key);
  }

  public final boolean isWritable(XmlKey key)
  {
    return isWritableImpl(null, key);
  }

  public final boolean isPreferNamespaceDeclarations(XmlKey key)
  {
    return isPreferNamespaceDeclarationsImpl(null, key);
  }

  public final Comparator getInsertionComparator(XmlKey key)
  {
    return getInsertionComparatorImpl(null, key);
  }

  public final DeclarationFactory getDeclarationFactory(Node node)
  {
    return getDeclarationFactoryImpl(node, getNodeXmlKey(node));
  }

  public final DeclarationFactory getDeclarationFactory(XmlKey key)
  {
    return getDeclarationFactoryImpl(null, key);
  }

  public final ReferenceFactory getReferenceFactory(Node node)
  {
    return getReferenceFactoryImpl(node, getNodeXmlKey(node));
  }

  public final ReferenceFactory getReferenceFactory(XmlKey key)
  {
    return getReferenceFactoryImpl(null, key);
  }

  public final List<TraversalHandler> getTraversalHandlers(Node node)
  {
    return getTraversalHandlersImpl(node, getNodeXmlKey(node));
  }

  ///////////// Functions for nodes ///////////////

  public final boolean areAttributePropertiesIndependent(Node node)
  {
    return areAttributePropertiesIndependentImpl(node, getNodeXmlKey(node));
  }

  public final AttributeSetter getAttributeSetter(Node node)
  {
    return getAttributeSetterImpl(node, getNodeXmlKey(node));
  }

  public final AttributeValueItemProvider getAttributeValueProvider(Node node)
  {
    return getAttributeValueProviderImpl(node, getNodeXmlKey(node));
  }

  public final ContextualActionProvider getContextualActionProvider(Node node)
  {
    return getContextualActionProviderImpl(node, getNodeXmlKey(node));
  }

  public final ContextualActionProvider getContextualActionProvider(XmlKey xmlKey)
  {
    return getContextualActionProviderImpl(null, xmlKey);
  }

  public final NodeCreator getCreationWizard(Node node)
  {
    return getCreationWizardImpl(node, getNodeXmlKey(node));
  }

  public final NodeCustomizer getCustomizer(Node node)
  {
    return getCustomizerImpl(node, getNodeXmlKey(node));
  }

  public final String getDeprecated(Node node)
  {
    return getDeprecatedImpl(node, getNodeXmlKey(node));
  }

  public final int getDisplayOrder(Node node)
  {
    return getDisplayOrderImpl(node, getNodeXmlKey(node));
  }
  
  
  public final String getDisplayValue(Node node)
  {
    return null;
  }

  public final boolean isExpert(Node node)
  {
    return isExpertImpl(node, getNodeXmlKey(node));
  }

  public final PropertyModel getExtraPropertyModel(Node node)
  {
    return getExtraPropertyModelImpl(node, getNodeXmlKey(node));
  }

  public final XmlKey getFavoriteProperty(Node node)
  {
    return getFavoritePropertyImpl(node, getNodeXmlKey(node));
  }

  public final String getGroup(Node node)
  {
    return getGroupImpl(node, getNodeXmlKey(node));
  }

  /**
   * The caller's key is used instead of getNodeXmlKey(node), so a group can be asked for a key
   * that differs from the node's own key.
   */
  public final String getGroup(Node node, XmlKey xmlKey)
  {
    return getGroupImpl(node, xmlKey);
  }

  public final String getHelpTopic(Node node)
  {
    return getHelpTopicImpl(node, getNodeXmlKey(node));
  }

  public final boolean isHidden(Node node)
  {
    return isHiddenImpl(node, getNodeXmlKey(node));
  }

  public final String getInitialValue(Node node)
  {
    return getInitialValueImpl(node, getNodeXmlKey(node));
  }

  public final Class getJavaType(Node node)
  {
    return getJavaTypeImpl(node, getNodeXmlKey(node));
  }

  public final String getLongDisplayName(Node node)
  {
    return getLongDisplayNameImpl(node, getNodeXmlKey(node));
  }

  public final String getMediumDisplayName(Node node)
  {
    return getMediumDisplayNameImpl(node, getNodeXmlKey(node));
  }

  public final boolean isPreferred(Node node)
  {
    return isPreferredImpl(node, getNodeXmlKey(node));
  }

  public final List getPreferredChildren(Node node)
  {
    return getPreferredChildrenImpl(node, getNodeXmlKey(node));
  }

  public final String getPreferredPrefix(Node node)
  {
    return getPreferredPrefixImpl(node, getNodeXmlKey(node));
  }

  public final boolean getPrefersCDATAValue(Node node)
  {
    return getPrefersCDATAValueImpl(node, getNodeXmlKey(node));
  }

  public final String getPropertyEditor(Node node)
  {
    return getPropertyEditorImpl(node, getNodeXmlKey(node));
  }

  public final Set<ContractIdentifier> getProhibitedAncestorContracts(Node node)
  {
    return getProhibitedAncestorContractsImpl(node, getNodeXmlKey(node));
  }

  /**
   * As with getGroup(Node, XmlKey), the supplied key wins over the node's own key.
   */
  public final Set<ContractIdentifier> getProhibitedAncestorContracts(Node node, XmlKey key)
  {
    return getProhibitedAncestorContractsImpl(node, key);
  }

  public final Set<ContractIdentifier> getRequiredAncestorContracts(Node node)
  {
    return getRequiredAncestorContractsImpl(node, getNodeXmlKey(node));
  }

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

    ///////////////////// overridable methods start here

    protected String getShortDisplayNameImpl(Node node, XmlKey key)
    {
        String ret = (String)XmlMetadataMethods.getShortDisplayName(_evaluator, key, node);

        if(ret == null)
        {
            switch(key.getNodeType())
            {
                // Node type 0 is a key that stands for no particular node type.
                case 0:
                {
                    // no node type: use the grammar component name, else the target namespace
                    GrammarComponent grammarComponent = getGrammarComponent(key);
                    if (grammarComponent != null)
                    {
                        ret = grammarComponent.getName();
                    }
                    // An empty grammar name counts as missing, so the target namespace is used.
                    // The namespace itself may still be null, in which case the empty-string
                    // fallback below applies.
                    if (ret != null && !ret.equals(""))
                    {
                        break;
                    }
                    ret = key.getTargetNamespace();
                    break;
                }

                case Node.ELEMENT_NODE:
                {
                    ret = _getDefaultShortDisplayName((Element) node, key);
                    break;
                }

                case Node.ATTRIBUTE_NODE:
                {
                    // make sure we return the attribute name local and without a lead "@"
                    ret = key.getLocalName();
                    break;
                }

                case Node.TEXT_NODE:
                    ret = "#text";
                    break;
                case Node.COMMENT_NODE:
                        ret ="#comment";
                        break;
                case Node.CDATA_SECTION_NODE:
                    ret ="#cdata-section";
                    break;
                case Node.ENTITY_REFERENCE_NODE:
                    ret ="#entity-reference";
                    break;
                case Node.ENTITY_NODE:
                    ret ="#entity";
                    break;
                case Node.PROCESSING_INSTRUCTION_NODE:
                    ret ="#processing-instruction";
                    break;
                case Node.DOCUMENT_NODE:
                    ret ="#document";
                    break;
                case Node.DOCUMENT_TYPE_NODE:
                    ret ="#document-type";
                    break;
                case Node.DOCUMENT_FRAGMENT_NODE:
                    ret ="#document-fragment";
                    break;
                case Node.NOTATION_NODE:
                    ret ="#notation";
                    break;

            }
            if (ret == null)
            {
                ret=""; // we can't return null because it could cause an NPE in the views
            }

        }
        return ret;
    }

    protected String getSmallIconLocationImpl(Node node, XmlKey key)
    {
        String ret = (String)XmlMetadataMethods.getSmallIcon(_evaluator, key, node);
        if(ret == null)
        {
            // The default never returns null: text and comment nodes get their own icons and every
            // other type gets the element icon. So getSmallIconImpl's null check matters only when
            // this method is overridden.
            switch(key.getNodeType())
            {
                case Node.TEXT_NODE:
                    ret = "/oracle/bali/xml/metadata/icons/text.png";
                    break;

                case Node.COMMENT_NODE:
                    ret = "/oracle/bali/xml/metadata/icons/comment.png";
                    break;

                default:
                    ret = "/oracle/bali/xml/metadata/icons/element.png";
                    break;
            }
        }

        return ret;
    }

    protected String getLargeIconLocationImpl(Node node, XmlKey key)
    {
        // There is no default large icon, so without metadata getLargeIconImpl returns null.
        String ret = (String)XmlMetadataMethods.getLargeIcon(_evaluator, key, node);
        return ret;
    }

    /**
     * Obtain a URL for an image resource from the file specified by imageLocation.
     * The default implementation is as follows:<br>
     * <ol>
     * <li>return the result of converting <nobr>String imageLocation</nobr> with the resource path converter</li>
     * <li>if this fails return <b>null</b></li>
     * </ol>
     * Subclasses can override to plug-in a different resource locater
     * @param key the owning key for the image to be located
     * @param imageLocation the file that the image resource should be loaded from
     * @return URL for the resource or <b>null</b> if the resource location cannot be obtained
     */
    protected URL getImageResourceURL(XmlKey key, String imageLocation)
    {
        SimpleTypeConverter urlConverter = JavaTypeManager.getInstance().getSimpleTypeConverter(XmlMetadataConstants.TYPE_RESOURCEPATH);
        try
        {
            // Any conversion failure, including a location the converter cannot resolve, gives
            // null rather than an exception.
            return (URL)urlConverter.convertToJavaType(imageLocation, null);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Convenience method for sub-classes which can be used to obtain an image,
     * equivalent to<br>
     * <nobr>Toolkit.getDefaultToolkit().getImage(getImageResourceURL(key, imageLocation))</nobr><br>
     *
     * If <nobr>getImageResourceURL(key, imageLocation)</nobr> is <b>null</b> then a default image is returned
     * @param key the owning key for the image to be located
     * @param imageLocation the file that the image resource should be loaded from
     * @return Image for the resource or ImageUtils.getNotLoadedImage() if imageLocation cant be located
     * @see oracle.bali.ewt.graphics.ImageUtils#getNotLoadedImage
     */
    protected Image getImageResource(XmlKey key, String imageLocation)
    {
        SimpleTypeConverter urlConverter = JavaTypeManager.getInstance().getSimpleTypeConverter(XmlMetadataConstants.TYPE_RESOURCEPATH);
        URL imageURL = getImageResourceURL(key, imageLocation);
        Image image = null;
        if(imageURL != null)
        {
          Toolkit toolkit = Toolkit.getDefaultToolkit();
          image = toolkit.getImage(imageURL);
        }else{
          image = oracle.bali.ewt.graphics.ImageUtils.getNotLoadedImage();
        }

        return image;
    }

    protected Icon getSmallIconImpl(Node node, XmlKey key)
    {
        String imageLocation = getSmallIconLocationImpl(node, key);
        if(imageLocation == null)
        {
            return null;
        }
        // The element icon is the default used when imageLocation cannot be loaded as a resource.
        return getIconImpl(key, imageLocation, "/oracle/bali/xml/metadata/icons/element.png");
    }

    protected Icon getLargeIconImpl(Node node, XmlKey key)
    {
        String imageLocation = getLargeIconLocationImpl(node, key);
        if(imageLocation == null)
        {
            return null;
        }
        return getIconImpl(key, imageLocation, "/oracle/bali/xml/metadata/icons/element.png");

    }

    /**Gets the icon for XmlKey key from the image file specified by imageLocation.
     * Icons are cached by location.
     * @return an ImageIcon for the image or null if there is no image found.
     */
    protected Icon getIconImpl(XmlKey key, String imageLocation, String defaultImageLocation)
    {
      // attempt cache.
      Icon cachedIcon = _sUrlIconMap.get(imageLocation);
      // A hit returns the cached icon without loading again. The cache is keyed by imageLocation
      // alone, so key and defaultImageLocation have no effect on a location that is already
      // cached.
      if(cachedIcon != null)
      {
        // cached as a null, reduce the number of times that this location is attempted.
        if(cachedIcon == _UNSET_ICON)
        {
          return null;
        }
        return cachedIcon;
      }
      Image image = null;
      URL imageURL = null;
      try
      {
        // attempt pure URL first.
        imageURL = new URL(imageLocation);
        image = Toolkit.getDefaultToolkit().getImage(imageURL);
      } catch(MalformedURLException e){}

      // Only a MalformedURLException, or getImage returning null, leaves image null here. A
      // location that parses as a URL never reaches the resource lookup or the default image.
      if(image == null)
      {
        // could be a URN within deployed package.
        image = getImageResource(key, imageLocation);

        // getImageResource always returns an Image; ImageUtils.getNotLoadedImage
        // stands for a missing one
        if (image == ImageUtils.getNotLoadedImage())
        {
          // attempt default image.
          image = oracle.bali.ewt.graphics.ImageUtils.getImageResource(this.getClass(), defaultImageLocation);
        }
      }
      // if there is no image, cache _UNSET_ICON instead,
      // so that a missing image can be told apart from an uncached location.
      ImageIcon outIcon;
      Icon iconToCache;
      if(image != null)
      {
        outIcon = new ImageIcon(image);
        iconToCache = outIcon;
      }
      else
      {
        outIcon = null;
        iconToCache = _UNSET_ICON;
      }
      // A location with no image is stored as _UNSET_ICON, so later calls return null at once
      // instead of loading again. Nothing here removes entries, so a location that failed once
      // keeps returning null.
      _sUrlIconMap.put(imageLocation, iconToCache);
      return outIcon;
    }

    /**
       Gets the keys of the technologies this key depends upon
       or belongs to.
    */
    protected List getTechnologyKeysImpl(Node node, XmlKey key)
    {
        return (List)XmlMetadataMethods.getTechnologyKeys(_evaluator, key, node);

    }

    protected boolean isTranslatableImpl(Node node, XmlKey key)
    {
        return _booleanValue((Boolean)XmlMetadataMethods.isTranslatable(_evaluator, key, node),
                             false);
    }

    protected boolean isWarnIfNotSpecifiedImpl(Node node, XmlKey key)
    {
        return _booleanValue((Boolean)XmlMetadataMethods.isWarnIfNotSpecified(_evaluator, key, node),
                             false);
    }


    protected boolean isTextDisplayedAsAttributeImpl(Node node, XmlKey key)
    {
        Boolean ret = (Boolean)XmlMetadataMethods.isTextDisplayedAsAttribute(_evaluator, key, node);
        if(ret == null)
        {
            // go to gm for it.
            GrammarComponent grammarComp = getGrammarComponent(key);
            if(grammarComp != null)
            {
                return TypeUtils.isSimpleTypeOrComplexTextOnlyElement(grammarComp);

            }
            else if(node != null)
            {
                // we might have instance data, let's go look at it.
                if((node.getNodeType() == Node.ELEMENT_NODE))
                {
                    // Used only when neither metadata nor grammar answers. Any element child means
                    // false at once. Otherwise it is true only if there is at least one text
                    // child; comments and other node types are ignored. For example,
                    // <a>x<!--c--></a> gives true, <a>x<b/></a> gives false, and an empty <a/>
                    // gives false.
                    NodeList nodeList = node.getChildNodes();
                    boolean foundText = false;
                    for(int index=0;index <  nodeList.getLength(); index++)
                    {
                        Node childNode = nodeList.item(index);
                        if(childNode.getNodeType() == Node.ELEMENT_NODE)
                        {
                            return false;
                        }
                        if(childNode.getNodeType() == Node.TEXT_NODE)
                        {
                            foundText = true;
                        }
                    }

                    ret = new Boolean(foundText);
                }

            }
        }
        // A non-element node with no metadata and no grammar component ends here with a null value
        // and so gives false.
        return _booleanValue(ret, false);
    }

    protected VetoableChangeListener getValidatorImpl(Node node, XmlKey key)
    {
        return (VetoableChangeListener)XmlMetadataMethods.getValidator(_evaluator, key, node);
    }

    protected TranslationInfoProvider getTranslationInfoProviderImpl(Node node, XmlKey key)
    {
        return (TranslationInfoProvider)XmlModelMetadataMethods.getTranslationInfoProvider(_evaluator, key, node);
    }
    protected ValidatorCallback getValidatorCallbackImpl(Node node, XmlKey key)
    {
        return (ValidatorCallback) XmlMetadataMethods.getValidatorCallback(_evaluator, key, node);
    }

    protected String getVirtualAttributeDataSourceImpl(Node node, XmlKey key)
    {
        return XmlMetadataMethods.getVirtualAttributeDataSource(_evaluator, key, node);
    }

    protected boolean isWritableImpl(Node node, XmlKey key)
    {
        // defaults to writable
        return _booleanValue((Boolean)XmlMetadataMethods.isWritable(_evaluator, key, node),
                             true);
    }

    protected boolean isPreferNamespaceDeclarationsImpl(Node node, XmlKey key)
    {
        // defaults to no
        return _booleanValue((Boolean)XmlMetadataMethods.isPreferNamespaceDeclarations(_evaluator, key, node),
                             false);
    }

    /**
     * @return a Comparator that can be used to sort new paste Nodes into their correct location or
     * <b>null</b> if no Comparator exists
     */
    protected Comparator getInsertionComparatorImpl(Node node, XmlKey key)
    {
        return (Comparator)XmlMetadataMethods.getInsertionComparator(_evaluator, key, node);
    }

    protected TextLanguage getTextLanguageImpl(Node node, XmlKey key)
    {
      Object metadataValue = XmlMetadataMethods.getTextLanguage(getMetadataEvaluator(), key, node);
      // A metadata value of any other type is treated as no text language.
      if (metadataValue instanceof TextLanguage)
      {
          return (TextLanguage)metadataValue;
      }
      return null;
    }



    protected ReferenceFactory getReferenceFactoryImpl(Node node, XmlKey key)
    {
        // The metadata is queried with a null node, so a metadata-supplied factory depends on the
        // key alone. The node is used only for the DocumentType check below. Checks run in a fixed
        // order and the first match wins: metadata factory instance, metadata class, IDREF/IDREFS
        // grammar type, DOCTYPE system id, then the xsi location attributes.
        Object metadataValue = XmlModelMetadataMethods.getReference(_evaluator, key, null);
        if (metadataValue instanceof ReferenceFactory)
        {
            return (ReferenceFactory)metadataValue;
        }
        else if (metadataValue instanceof Class)
        {
            // A factory class is instantiated again on every call. A Reference class is wrapped in
            // a whole-value factory. A class that is neither falls through to the grammar checks.
            Class clazz = (Class)metadataValue;
            if (ReferenceFactory.class.isAssignableFrom(clazz))
            {
                return (ReferenceFactory)_instantiate(clazz.asSubclass(ReferenceFactory.class));
            }
            else if (Reference.class.isAssignableFrom(clazz))
            {
                Class refClazz = clazz.asSubclass(Reference.class);
                return DependencyUtils.createWholeValueReferenceFactory(refClazz);
            }
        }

        // check if idref or idrefs
        GrammarComponent grammarComponent = getGrammarComponent(key);
        if (grammarComponent instanceof AttributeDef)
        {
            SimpleType type = ((AttributeDef)grammarComponent).getType();
            if (TypeUtils.isIdRefType(type))
                return _IDREF_REFERENCE_FACTORY;
            else if (TypeUtils.isIdRefsType(type))
                return _IDREFS_REFERENCE_FACTORY;
        }

        // look if DocumentType has a systemId, if so, use it
        if (node instanceof DocumentType)
        {
            String systemId = ((DocumentType)node).getSystemId();
            // A DOCTYPE with a null or empty system id falls through to the attribute checks. The
            // factory class is loaded by name through the java class converter, and any failure to
            // load or instantiate it returns null without trying the later checks.
            if (systemId != null && !"".equals(systemId))
            {
                try
                {
                    SimpleTypeConverter javaClassConverter =
                        JavaTypeManager.getInstance().getSimpleTypeConverter(
                            XmlMetadataConstants.TYPE_JAVACLASS);
                    Class systemIdReferenceFactory =
                        (Class)javaClassConverter.convertToJavaType("oracle.bali.xml.gui.jdev.dependency.url.SystemIdReferenceFactory", null);
                    return (ReferenceFactory) _instantiate(systemIdReferenceFactory.asSubclass(ReferenceFactory.class));
                } catch(Exception e)
                {
                    return null;
                }
            }
        }

        // look for xsi:schemaLocation/noNamespaceSchemaLocation
        QualifiedName attributeName = key.getAttributeQName();
        if (attributeName != null)
        {
            // Only the XML Schema instance namespace matches, so an attribute with the same local
            // name in another namespace gets no factory. A load failure returns null, as for the
            // system id factory.
            if (attributeName.equals(QualifiedName.getQualifiedName("http://www.w3.org/2001/XMLSchema-instance", "noNamespaceSchemaLocation")))
            {
                try
                {
                    SimpleTypeConverter javaClassConverter =
                        JavaTypeManager.getInstance().getSimpleTypeConverter(
                            XmlMetadataConstants.TYPE_JAVACLASS);
                    Class noSchemaLocRefFactory =
                        (Class)javaClassConverter.convertToJavaType("oracle.bali.xml.gui.jdev.dependency.url.NoSchemaLocReferenceFactory", null);
                    return (ReferenceFactory) _instantiate(noSchemaLocRefFactory.asSubclass(ReferenceFactory.class));
                } catch(Exception e)
                {
                    return null;
                }
            }
            else if (attributeName.equals(QualifiedName.getQualifiedName("http://www.w3.org/2001/XMLSchema-instance", "schemaLocation")))
            {
                try
                {
                    SimpleTypeConverter javaClassConverter =
                        JavaTypeManager.getInstance().getSimpleTypeConverter(
                            XmlMetadataConstants.TYPE_JAVACLASS);
                    Class schemaLocRefFactory =
                        (Class)javaClassConverter.convertToJavaType("oracle.bali.xml.gui.jdev.dependency.url.SchemaLocReferenceFactory", null);
                    return (ReferenceFactory) _instantiate(schemaLocRefFactory.asSubclass(ReferenceFactory.class));
                } catch(Exception e)
                {
                    return null;
                }
            }
        }

        return null;

    }

    protected DeclarationFactory getDeclarationFactoryImpl(Node node, XmlKey key)
    {
        // Resolved in the same order as getReferenceFactoryImpl: metadata instance, then metadata
        // class, then the grammar. The metadata lookup also passes a null node.
        Object metadataValue = XmlModelMetadataMethods.getDeclaration(_evaluator, key, null);
        if (metadataValue instanceof DeclarationFactory)
        {
            // use DeclarationFactory if possible
            return (DeclarationFactory)metadataValue;
        }
        else if (metadataValue instanceof Class)
        {
            Class clazz = (Class)metadataValue;
            if (DeclarationFactory.class.isAssignableFrom(clazz))
            {
                return (DeclarationFactory)_instantiate(clazz.asSubclass(DeclarationFactory.class));
            }
            else if (Declaration.class.isAssignableFrom(clazz))
            {
                 Class declClazz = clazz.asSubclass(Declaration.class);
                 return DependencyUtils.createWholeValueDeclarationFactory(declClazz);
            }
        }

        // check for xsd:ID structures

        if (key.getNodeType() == Node.ATTRIBUTE_NODE)
        {
            // need to look at the element path, and then use the element key to find the ID attribute.
            List elementQNamePath = key.getElementQNamePath();
            // An attribute key with no element path cannot be checked for ID status, so it gets no
            // declaration factory unless metadata supplies one.
            if (elementQNamePath != null && !elementQNamePath.isEmpty())
            {
                // The ID attribute name is declared on the owning element, so the key is rebuilt
                // as an element key from the same path. Only the attribute named by that element
                // gets an IdDeclaration factory.
                XmlKey elemKey = ImmutableXmlKey.createElementKey(elementQNamePath);
                QualifiedName idAttr = _getIdAttributeName(elemKey);
                if (key.getAttributeQName().equals(idAttr))
                {
                    return DependencyUtils.createWholeValueDeclarationFactory(IdDeclaration.class);
                }
            }
        }

        return null;
    }

    protected List<TraversalHandler> getTraversalHandlersImpl(Node node, XmlKey key)
    {
        Object metadataValue = XmlModelMetadataMethods.getTraversalHandler(_evaluator, key, null);
        // The list order is fixed: the metadata handler first, then the reference factory, then
        // each declaration that is also a TraversalHandler.
        List<TraversalHandler>  handlers = new ArrayList<TraversalHandler> ();
        if (metadataValue instanceof TraversalHandler)
        {
            handlers.add((TraversalHandler)metadataValue);
        }
        else if (metadataValue instanceof Class)
        {
            Class clazz = (Class)metadataValue;
            if (TraversalHandler.class.isAssignableFrom(clazz))
            {
                handlers.add((TraversalHandler)_instantiate(clazz.asSubclass(TraversalHandler.class)));
            }
        }
        // With DISABLE_XDF set, only the metadata handler is returned, and no reference or
        // declaration handlers are added.
        if(!DependencyUtils.DISABLE_XDF)
        {


            String value = DependencyUtils.getTextContent(node);
            // if empty string, keep the handlers from metadata only
            if (ModelUtil.hasLength(value))
            {
                // add reference traversal handler
                ReferenceFactory refFactory = getReferenceFactory(key);
                if (refFactory != null && refFactory instanceof TraversalHandler)
                {
                    // only add ref factory to traversal if value is non-empty
                    handlers.add((TraversalHandler)refFactory);
                }
            }

            // add declaration traversal handler
            DeclarationFactory declFactory = getDeclarationFactory(key);
            if (declFactory!= null)
            {
                // Declarations are collected even when the text content is empty; the value is
                // passed as is and the factory decides what an empty value declares.
                Collection<Declaration> decls = declFactory.getDeclarations(_model.getContext(), node, value);
                for (Declaration decl : decls)
                {
                    if (decl instanceof TraversalHandler)
                    {
                        handlers.add((TraversalHandler)decl);
                    }
                }

            }
        }
        // Returns null rather than an empty list when no handler was found, so callers must check
        // for null.
        return handlers.isEmpty() ? null : handlers;
    }

    protected String getDefaultGroupImpl(Node node, XmlKey key)
    {
        return (String)XmlMetadataMethods.getDefaultGroup(_evaluator, key, node);
    }

    public final boolean isDeprecated(XmlKey key)
    {
        String deprecatedString = getDeprecated(key);
        // Any non-empty deprecation text marks the key deprecated; an empty string does not.
        return ((deprecatedString != null) &&
                (deprecatedString.length() > 0));
    }

    /**
        Answers if the user is allowed to create the Node type represented
        by this XmlKey, using an insertion method which places the Node in
        the Palette. If this method returns true, the node built for the XmlKey
        will be added to the Palette. */
    public boolean isXmlKeyCreatableInPalette(XmlKey key)
    {
        // key is creatable in palette if it is not an
        // attribute node and is neither deprecated nor hidden
        return key.getAttributeQName() == null &&
               !isDeprecated(key) &&
               !isHidden(key);
    }

    /**
     * Answers if an XmlKey is creatable in a palette context.
     * @param xmlKey the xmlkey to check
     * @param editorUsage indicate the context - top-level/child
     * @return true if user is allowed to create the Node type represented by this <code>XmlKey</code>.
     */
    public boolean isXmlKeyCreatableInPalette(XmlKey xmlKey, XmlUsage editorUsage)
    {
        // editorUsage is ignored here; the answer is the same as the single-argument form.
        return isXmlKeyCreatableInPalette(xmlKey);
    }


    /** Answers if an XmlKey is creatable in a ContextMenu for a given parent.
     *  @param parentNode the parent Node to check for possible children
     *  @return true if the childXmlKey is creatable in the context of another XmlKey */
    public boolean isXmlKeyCreatableInMenu(Node parentNode, XmlKey parentXmlKey, XmlKey childXmlKey)
    {
          // This base version does not consult parentNode or parentXmlKey; creatability starts
          // from the palette rule for the child key.
          boolean creatable = isXmlKeyCreatableInPalette(childXmlKey);

          // if expert status, not showing experts, then answer is no, no matter what
          if (creatable)
          {
            // The preference must equal Boolean.TRUE. A null or non-boolean preference hides
            // expert items. The expression below reduces to showExpert || !isExpert.
            boolean showExpert =
              Boolean.TRUE.equals(getContext().getPreferenceValue(XmlPreferences.SHOW_EXPERT_ITEMS));
            boolean isExpert = isExpert(childXmlKey);
            creatable &= showExpert || (!showExpert && !isExpert);
          }

          // if tech information, then false if XmlKey is not related to grammar currently
          // in scope
          if (creatable)
          {
            // A null or empty set of current technologies disables this filter. A key with null
            // technology keys also passes. Otherwise every one of the key's technology keys must
            // be current: with current {A, B}, a key with {A} stays creatable and a key with {A,
            // C} is vetoed.
            Set currentTechKeys = getContext().getCurrentTechnologyKeys();
            if (currentTechKeys != null && !currentTechKeys.isEmpty())
            {
              // get tech keys for XmlKey, returns [grammarKeys]
              // see if those grammars are in list of current grammars
              // if not, then veto item
              List grammarKeys = getTechnologyKeys(childXmlKey);
              if (grammarKeys != null)
              {
                creatable &= currentTechKeys.containsAll(grammarKeys);
              }
            }
          }

          return creatable;
    }


    ///////////////////// external, non-overridable methods here.

    /**
     * Gets the databinding handler for a Node.
     * @param node the node to check
     * @return the databinding handler
     */
    public final DatabindingHandler  getDatabindingHandler(Node node)
    {
        return getDatabindingHandlerImpl(node, getNodeXmlKey(node));
    }

    /**
     * Gets the databinding handler for a XmlKey.
     * @param key The key to check
     * @return the databinding handler
     */
    public final DatabindingHandler getDatabindingHandler(XmlKey key)
    {
       // The key-only forms throughout this section pass a null node, so every Impl method must
       // accept a null node.
       return getDatabindingHandlerImpl(null, key);
    }

    /**
    * Answers whether a node supports databinding.
    * @param node the node to check, this is an element or attr
    * @return true if databinding is supported, false otherwise
    */
    public final boolean getSupportsDatabinding(Node node)
    {
        return getSupportsDatabindingImpl(node, getNodeXmlKey(node));
    }

    /**
    * Answers whether a key supports databinding.
    * @param key the key to check if supported, this is an element or attr
    * @return true if databinding is supported, false otherwise
    */
    public final boolean getSupportsDatabinding(XmlKey key)
    {
        return getSupportsDatabindingImpl(null, key);
    }

    /**
     * Returns whether this Model supports databinding at all
     * @return true if databinding is supported
     */
    public final boolean isDatabindingSupported()
    {
        return isDatabindingSupportedImpl();
    }

    /**
     * @return true if this element/Attribute can have child nodes, false if it cannot
     */
    public final boolean allowsChildren(Node node)
    {
        return allowsChildrenImpl(getNodeXmlKey(node), node);
    }

    /**
     * @return true if this element/Attribute can have child nodes, false if it cannot
     */
    public final boolean allowsChildren(XmlKey key)
    {
        return allowsChildrenImpl(key, null);
    }

    /**
     * @return true if this element/Attribute is immutable within the context of its parent, false if it can change
     */
    public final boolean isImmutable(Node node)
    {
        return isImmutableImpl(getNodeXmlKey(node), node);
    }

    /**
     * @return true if this element/Attribute is immutable within the context of its parent, false if it can change
     */
    public final boolean isImmutable(XmlKey key)
    {
        return isImmutableImpl(key, null);
    }

    /**
     * Determines whether a child node can be added to node
     * @param node the node to add child to
     * @return true if a child can be added inside the node; false otherwise.
     * @deprecated replaced by {@link #canAddChild(DomPosition)}.
     */
    @Deprecated
    public final boolean canAddChild(Node node)
    {
        // Returns false without building a position when the node allows no children. Otherwise it
        // asks whether content can be added inside the node.
        if (allowsChildren(node))
        {
            return canAddChild(DomPositionFactory.inside(node));
        }

        return false;
    }

    /**
     * Determines if content can be added to the node represented by a DomPosition.
     * <p>Clients should call the AbstractModel methods to add content to a model.
     * Specific XmlModel implementations override this method to determine if specific
     * content, such as a Node of a particular type, can be added at a particular location.
     * A return value of false effectively vetoes the client call.</p>
     * @param position the position of the proposed new content.
     * @return true if content can be added to a position; false otherwise.
     */
    public final boolean canAddChild(DomPosition position)
    {
        return canAddChildImpl(position);
    }

    /**
     * Answers if the value of a given Node is modifiable. For an Attr, its owner
     * element is used as the owner and nearest ancestor in the DOM.
     * @return true if this element/Attribute can be modified.
     */
         public final boolean isValueModifable(Node node)
    {
        // For an Attr, the owner element serves as both owner and nearest DOM ancestor. Any other
        // node is passed as its own owner and nearest ancestor.
        Node ownerNode = (node.getNodeType() == Node.ATTRIBUTE_NODE) ?
                               ((Attr)node).getOwnerElement() : node;
        XmlKey ownerKey = getNodeXmlKey(ownerNode);
        return isValueModifableImpl(getNodeXmlKey(node), node,
                                    ownerKey, ownerNode,
                                    ownerKey, ownerNode);
    }

     /**
      * Answers if the value for a key can be modified in the context of an owner Node.
      * @param key the XmlKey of the top-level Node being evaluated
      * @param ownerNode the Node representing the parent Node of <i>key Node</i> the xmlKey being evaluated
      * @return true if the xmlKey should be modified in the model
      */
    public final boolean isValueModifable(XmlKey key, Node ownerNode)
    {
        // The given owner serves as both owner and nearest DOM ancestor, and the node itself is
        // passed as null.
        XmlKey ownerKey = getNodeXmlKey(ownerNode);
        return isValueModifableImpl(key, null,
                                    ownerKey, ownerNode,
                                    ownerKey, ownerNode);
    }

    /**
      * Answers if this node can be directly modified, including whether the directly owned Node should be modified OR
      * if the parent of the direct node should be modified.
      * @param key the XmlKey of the top-level Node being evaluated
      * @param node the Node representing the direct Node for the xmlKey being evaluated
      * @param ownerKey the XmlKey of the parent of key xmlKey being evaluated
      * @param ownerNode the Node representing the parent Node of <i>node Node</i> the xmlKey being evaluated
      * @param nearestAncestorInDomKey the XmlKey of the first parent Node of <i>node Node</i> the xmlKey being evaluated
      * @param nearestAncestorInDomNode the Node representing the first parent Node of <i>node Node</i> in the DOM
      * @return true if the xmlKey should be modified in the model
      */
     public final boolean isValueModifable(XmlKey key, Node node,
                                           XmlKey ownerKey, Node ownerNode,
                                           XmlKey nearestAncestorInDomKey, Node nearestAncestorInDomNode)
    {
        return isValueModifableImpl(key, node, ownerKey, ownerNode, nearestAncestorInDomKey, nearestAncestorInDomNode);
    }

    /**
      * Answers the property name for a given <code>XmlKey</code>.
      * @return property name for XmlKey.
      */
     public final String getPropertyName(XmlKey nodeKey)
    {
        return getPropertyNameImpl(null, nodeKey);
    }

     /**
      * Answers the property name for a given <code>Node</code>.
      * @param node the node to supply property name for
      * @return property name for XmlKey.
     */
    public final String getPropertyName(Node node)
    {
        return getPropertyNameImpl(node, getNodeXmlKey(node));
    }

    /**
     * Register an attribute value provider class with the global resolver.
     * @param key the XmlKey that is is modified by the registered resolver.
     * @param editorClass the provider class, which must be assignable to PropertyEditor
     * @deprecated
     */
    @Deprecated
    public static final void registerAttributeValueProvider(XmlKey key, Class<? extends PropertyEditor> editorClass)
    {
        // ensure editorClass is instance of PropertyEditor
        if(!PropertyEditor.class.isAssignableFrom(editorClass))
        {
            throw new IllegalArgumentException("class " + editorClass + " must be a PropertyEditor");
        }
        // The registry is static and shared by all resolvers. Each key holds one class, and
        // registering again for the same key replaces the earlier class.
        _sAttributeValueProviders.put(key, editorClass);
    }

    /**
     * Unregister an attribute value provider class with the global resolver.
     * @param key the XmlKey that is is modified by the registered resolver.
     */
    @Deprecated
    public static final void unregisterAttributeValueProvider(XmlKey key)
    {
        _sAttributeValueProviders.remove(key);
    }

    /**
     * Obtain the global attribute value provider for the specified XmlKey.
     * @return the global provider, or null if no provider is registered.
     */
    @Deprecated
    public static final PropertyEditor getGlobalAttributeValueProvider(XmlKey key)
    {
        Class<? extends PropertyEditor> editorClass = _sAttributeValueProviders.get(key);
        if(editorClass == null)
        {
            return null;
        }
        // construct it!
        return (PropertyEditor)_instantiate(editorClass);
    }

    /**
    *  Obtains the Java class that should be used for the type that a key represents,
    *  given a value.
    *  @return the Java class for the key and value.
    */
    public final Class getJavaType(XmlKey key, Object value)
    {
        return getJavaTypeImpl(null, key, value);
    }

  public final ContractDefinition getContractDefinition(ContractIdentifier contract)
  {
    return getContractDefinitionImpl(contract);
  }

  /**
   * Returns whether or not the current selection can be transferred via
   * copy & paste or drag & drop.
   *
   * @return   true iff all nodes in the selection can be transferred
   * use {@link #isTransferable} for single nodes
   */
  public boolean isSelectionTransferable()
  {
    // True selects the transfer check, false selects the delete check.
    return _isSelectionTransferableOrDeletable(true);
  }

  /**
   * Returns whether or not the current selection can be deleted.
   *
   * @return   true iff all nodes in the selection can be deleted
   * use {@link #isDeletable} for single nodes
   */
  public boolean isSelectionDeletable()
  {
    return _isSelectionTransferableOrDeletable(false);
  }

  /**
   * Returns the attribute keys available for the given element.
   * The keys are created once per element key and cached afterwards.
   *
   * @param xmlelement
   * @return unmodifiable list of available attribute keys
   */
  public final List<XmlKey> getAttributeKeys(Element xmlelement)
  {
    return getAttributeKeys(getNodeXmlKey(xmlelement));
  }

  /**
   * On a cache miss the keys are created and then wrapped before caching. Every caller, including
   * the first, therefore gets the same wrapped list. The keys are computed once per element key,
   * so later grammar changes are not reflected.
   */
  public final List<XmlKey> getAttributeKeys(XmlKey elementKey)
  {
    List<XmlKey> attrKeys = _availableAttributeKeys.get(elementKey);
    if (attrKeys == null)
    {
      attrKeys = createAttributeKeys(elementKey);
      attrKeys = CollectionUtils.createUnmodifiableList(attrKeys);
      //update cache
      _availableAttributeKeys.put(elementKey, attrKeys);
    }
    return attrKeys;
  }

  /**
   * Return a set of virtual attributes for an xml key.  
   * Virtual attributes are attributes that exist to be displayed in the properties window
   * but really correspond to a textOnly-able child element.
   * @param xmlkey
   * @return Unmodifiable set of discovered virtual attributes for the xml key.
   */
  public final Set<XmlKey> getVirtualAttributeKeys(XmlKey xmlkey)
  { 
    //search the cache.
    Set<XmlKey> vKeysSet = _cachedVirtualAttrKeys.get(xmlkey);
    // Same once-per-key caching as the attribute keys. The cached value is the wrapped set.
    if (vKeysSet == null)
    {
      vKeysSet = createVirtualAttributeKeys(xmlkey);
      vKeysSet = CollectionUtils.createUnmodifiableSet(vKeysSet);
      _cachedVirtualAttrKeys.put(xmlkey, vKeysSet);
    }
    return vKeysSet;
  }

  /**
   * Filter properties prior to their display in the properties window
   * @param targetNodeKey key of the node to which the properties (table rows) belong
   * @param inPropertyRows input table rows
   * @param qNameIndexMap  map : Key: QName, value: index of inPropertyRows.  
   * @return Default impl. is just to return inPropertyRows list.
   */
  public List filterProperties(XmlKey   targetNodeKey,
                               List inPropertyRows,
                               Map  qNameIndexMap) 
  {
    return inPropertyRows;
  }

  /**
   * There is no insertion position, so the implementation receives a null container node and
   * relative position 0.
   */
  public boolean isValidInsertion(XmlKey parentKey, Node childNode)
  {
    // call the impl with no container node
    XmlKey childXmlKey = getNodeXmlKey(childNode);
    return isValidInsertionImpl(null, parentKey, childNode, childXmlKey, 0);
  }

  /**
   * Determines whether the given list of potential child nodes may be
   * inserted as children of the specified container at the specified location
   * inside the container.
   * <p>
   * @param insertionPosition       a DomPosition whose container is the node
   *   from which the potential child nodes were retrieved
   * @param potentialChildren       a list of DOM Nodes to be inserted
   * @return <i>true</i> iff the specified list of potential children may be
   *   inserted inside the specified insertionPosition
   */
  public boolean isValidInsertion(DomPosition insertionPosition,
                                  NodeList potentialChildren)
  {
    // The cheap positional checks run first, before any key or grammar lookup. Their order does
    // not change the result, because each one returns false on its own.
    if (insertionPosition.getTargetNode().getNodeType() == Node.COMMENT_NODE &&
        insertionPosition.isInside())
    {
      // can't insert other stuff into a comment
      return false;
    }

    if (insertionPosition.getTargetNode() == getModel().getDocument() && 
        ! insertionPosition.isInside())
    {
      // can't insert anything outside the document
      return false;
    }

    int potentialChildCount = potentialChildren.getLength();
    // An empty NodeList is rejected rather than treated as trivially valid.
    if (potentialChildCount == 0)
      return false; // nothing to insert is not valid

    XmlKey parentKey = getPotentialParentXmlKey(insertionPosition, 
                                                potentialChildren, null);
                                           
    // A text container cannot hold children, so the check moves to the text node's own parent. If
    // that parent is null, the key stays TEXT_KEY and is passed on unchanged.
    if (GlobalNodeTypeKey.TEXT_KEY == parentKey)
    {
      // if we get a TEXT_KEY for the parent,
      // use the text node's parent to create a key for the parent.
      Node parent = insertionPosition.getContainerNode().getParentNode();
      if (parent != null)
        parentKey = getNodeXmlKey(parent);
    }
    
    if (parentKey == null)
      return false;
  
    boolean textOK = true;
    boolean elementsOK = true;
    // compute whether elements and text are ok based on the effective parent node
    GrammarComponent parentGrammar = getGrammarComponent(parentKey);
    
    // container node is the immediate parent of the insertion position
    Node containerNode = insertionPosition.getContainerNode();

    // A parent key with no grammar component adds no kind restriction, and each child is still
    // checked individually below. A component that is not an ElementDef rejects everything.
    if (parentGrammar != null)
    {
      if (parentGrammar instanceof ElementDef)
      {
        Type parentType = ((ElementDef) parentGrammar).getType();
        // Only the parent's type variety limits which kinds of child are allowed. Varieties 0, 1
        // and 2 reject every child. Variety 3 rejects text and CDATA. Variety 5 rejects elements.
        // Variety 6 rejects both. Any other value adds no restriction here.
        switch (parentType.getVariety())
        {
          case 0:
          case 1:
          case 2:
            // these varieties accept no child nodes
            return false;
          case 3:
            textOK = false;
            break;
          case 5:
            elementsOK = false;
            break;
          case 6:
            elementsOK = false;
            textOK = false;
            break;
          default:
            break;
        }
      }
      else
      {
        // any other grammar component type cannot contain other nodes
        return false;
      }
    }

    // validate each of these potential children
    int relativePosition = insertionPosition.getRelativePosition();
    // Each child is checked in list order, and the method returns at the first child that fails.
    // Every child is checked against the same container and relative position, not against
    // positions shifted by the children inserted before it.
    for (int i = 0; i < potentialChildCount; i++)
    {
      Node potentialChild = potentialChildren.item(i);
      boolean isElement = false;
      switch (potentialChild.getNodeType())
      {
        case Node.ELEMENT_NODE:
          isElement = true;
          if (!elementsOK)
            return  false;
          break;
        case Node.CDATA_SECTION_NODE:
        case Node.TEXT_NODE:
          if (!textOK)
            return false;
          break;
        default:
          // There are no types of nodes that will return false in for any types
          // of parents.  If this changes, we would have to add more cases
          break;
      }            

      // Children that are neither elements nor text still reach this check, so a subclass can
      // reject them here.
      if (!isValidInsertionImpl(containerNode,
                                parentKey, potentialChild, 
                                getNodeXmlKey(potentialChild), 
                                relativePosition))
        return false;
    }
    return true;
  }

  /**
   * Determine whether the given list of nodes described by XmlKeys can be
   * inserted as children of the specified container at the position specified
   * by the insertionPosition.
   * <p>
   * @param insertionPosition   a DomPosition whose container is the node
   *   from which the potential child nodes were retrieved
   * @param potentialChildren   a list of XmlKeys describing nodes to be
   *   inserted.
   * @return <i>true</i> iff the specified list of potential children may be
   *   inserted inside the specified insertionPosition
   */
  public boolean isValidInsertion(DomPosition     insertionPosition,
                                  java.util.List  potentialChildren)
  {
    if (insertionPosition.getTargetNode().getNodeType() == Node.COMMENT_NODE &&
        insertionPosition.isInside())
    {
      // can't insert other stuff into a comment
      return false;
    }

    if (insertionPosition.getTargetNode() == getModel().getDocument() && 
        ! insertionPosition.isInside())
    {
      // can't insert anything outside the document
      return false;
    }

    int potentialChildCount = potentialChildren.size();
    if (potentialChildCount == 0)
      return false; // nothing to insert is not valid

    // container node is the immediate parent of the insertion position
    Node containerNode = insertionPosition.getContainerNode();
    
    int relativePosition = insertionPosition.getRelativePosition();

    XmlKey parentKey = getPotentialParentXmlKey(insertionPosition, null,
                                                potentialChildren);
                                           
    if (GlobalNodeTypeKey.TEXT_KEY == parentKey)
    {
      // if we get a TEXT_KEY for the parent,
      // use the text node's parent to create a key for the parent.
      Node parent = containerNode.getParentNode();
      if (parent != null)
        parentKey = getNodeXmlKey(parent);
    }
    
    if (parentKey == null)
      return false;
  
    boolean textOK = true;
    boolean elementsOK = true;
    // compute whether elements and text are ok based on the effective parent node
    GrammarComponent parentGrammar = getGrammarComponent(parentKey);

    if (parentGrammar != null)
    {
      if (parentGrammar instanceof ElementDef)
      {
        Type parentType = ((ElementDef) parentGrammar).getType();
        switch (parentType.getVariety())
        {
          case 0:
          case 1:
          case 2:
            // these varieties accept no child nodes
            return false;
          case 3:
            textOK = false;
            break;
          case 5:
            elementsOK = false;
            break;
          case 6:
            elementsOK = false;
            textOK = false;
            break;
          default:
            break;
        }
      }
      else
      {
        // any other grammar component type cannot contain other nodes
        return false;
      }
    }


    // validate each of these potential children
    Iterator iter = potentialChildren.iterator();
    while (iter.hasNext())
    {
      // A null entry makes the whole list invalid. Entries that are not XmlKeys fail the cast with
      // a ClassCastException.
      Object child = iter.next();
      if (child == null)
        return false;
      // the list is supposed to hold XmlKeys only
      XmlKey potentialChildKey = (XmlKey) child;
      boolean isElement = false;
      switch (potentialChildKey.getNodeType())
      {
        case Node.ELEMENT_NODE:
          isElement = true;
          if (!elementsOK)
            return  false;
          break;
        case Node.CDATA_SECTION_NODE:
        case Node.TEXT_NODE:
          if (!textOK)
            return false;
          break;
        default:
          // There are no types of nodes that will return false in for any types
          // of parents.  If this changes, we would have to add more cases
          break;
      }            

      // call isValidInsertionImpl(Parent,Child)
      if (!isValidInsertionImpl(containerNode,
                                 parentKey, null, potentialChildKey,
                                 relativePosition))
        return false;
    }
    return true;
  }


  //--------------------------------------------------------------------
  //                           Convert
  //--------------------------------------------------------------------

  /**
   * @return List<ConvertPlugin> of Plugins that transforms/convert the
   * given input node.
   */
  public List<ConvertPlugin> getConvertPlugins(Node nodeToConvert)
  {
    // The result is a fresh list, so callers may modify it without affecting the shared plugin
    // list. Here every plugin is offered regardless of the node.
    List<ConvertPlugin> nodePlugins = new ArrayList<ConvertPlugin>();
    // create the key from the Node at closest level
    getNodeXmlKey(nodeToConvert);
      
    List<ConvertPlugin> plugins = _getConvertPlugins();
    for (ConvertPlugin plugin : plugins)
    {
      nodePlugins.add(plugin);
    }
    
    return nodePlugins;
  }

  /**
   * Return whether the given nodes can be surrounded by a creatable element
   * of their parent, other than the element represented by surroundWithKey.
   */
  public boolean isSurroundable(Node[] nodesToSurround, XmlKey surroundWithKey)
  {
    if (nodesToSurround == null || nodesToSurround.length <= 0)
      return false;

    // make sure all the nodes to surround have the same parent
    Node parent = nodesToSurround[0].getParentNode();
    if (parent == null)
      return false;
    for (int i=1; i<nodesToSurround.length; i++)
    {
      if (parent != nodesToSurround[i].getParentNode())
        return false;
      // make sure each node to surround is deletable
      if (!isDeletable(nodesToSurround[i]))
        return false;
    }
    
    // check if the parent can have children added
    if (!canAddChild(DomPositionFactory.inside(parent)))
      return false;

    // check if one of the creatable children will validate against all of the nodes to surround
    XmlKey parentKey = getNodeXmlKey(parent);

    Collection creatableSurroundings = getCreateableChildrenXmlKeys(null, parentKey);
    Iterator iter = creatableSurroundings.iterator();
    while (iter.hasNext())
    {
      XmlKey potentialSurroundingKey = (XmlKey) iter.next();
      
      // do not allow for surroundWithKey to be in the list of potentialSurroundingKeys
      if (surroundWithKey != null && surroundWithKey.equals(potentialSurroundingKey))
        continue;
      // Only element keys can wrap other nodes, so text, comment and other creatable keys are
      // skipped.
      if (potentialSurroundingKey.getNodeType() != Node.ELEMENT_NODE)
        continue;
      boolean foundSurroundingKey = true;
      int i = 0;
      // The loop stops at the first node the candidate rejects. It returns true for the first
      // candidate that accepts all of them, so the order of the candidates does not change the
      // result.
      while (i < nodesToSurround.length && foundSurroundingKey)
      {
        foundSurroundingKey = foundSurroundingKey && 
          (isValidInsertion(potentialSurroundingKey, nodesToSurround[i++]));
      }
      
      if (foundSurroundingKey)
        return true;
    }
    
    return false;
  }
  

  /**
   * Determines the target parent node for which the potentialChildren or keys will be verified.
   * The default impl returns the container node of the insertion position.
   */
  public XmlKey getPotentialParentXmlKey(DomPosition position, NodeList nodes, List keys)
  {
    // Both the nodes and the keys are ignored here. The parent is always the position's container
    // node.
    Node containerNode = position.getContainerNode();
    return getNodeXmlKey(containerNode);
    
  }

  /**
   * Returns a collection of legal positions into which the
   * current selection may be moved.
   *
   * @param position   position to test from
   *
   * @return   collection of DomPosition
   * every impl which extends this method should also apply the check #canAddChild
   * 
   */
  public Collection getPotentialInsertionPositions(DomPosition position)
  {
    Node targetNode = position.getTargetNode();
    boolean isRoot = targetNode.getParentNode() == 
      targetNode.getOwnerDocument();
    if (!isRoot)
    {
      // The parent comes from the model's tree traversal, not from the DOM. Before and after are
      // offered only when that traversal reports a parent.
      Node parent = getModel().getTreeTraversal().getParentNode(targetNode);
      List<DomPosition> list = new ArrayList<DomPosition>(3);
  
      if (parent != null)
      {
        DomPosition newPosition = DomPositionFactory.before(targetNode);
        if (canAddChild(newPosition))
          list.add(newPosition);
      }
      
      if (allowsChildren(targetNode))
      {
        DomPosition newPosition = DomPositionFactory.inside(targetNode);
        if (canAddChild(newPosition))
          list.add(newPosition);
      }
      
      // add the ability to insert after the target node
      if (parent != null)
      {
        DomPosition newPosition = DomPositionFactory.after(targetNode);
        if (canAddChild(newPosition))
          list.add(newPosition);
      }
      // An empty result is swapped for the shared immutable empty list, so callers must not add to
      // the returned collection.
      if (list.isEmpty())
        list = Collections.emptyList();
      return list;
    }
    else
      return Collections.singleton(position);
  }

  /**
   * Gets the SimpleType {@link SimpleType} of an attribute node
   *
   * @param attr attribute node
   * @return SimpleType
   */

  public final SimpleType getModifiedSimpleType(Attr attr)
  {
    return getModifiedSimpleType(attr,
                                 getNodeXmlKey(attr),
                                 attr.getValue());
  }

  /**
   * Gets the SimpleType {@link SimpleType} of the node described by the key
   *
   * @param key
   * @return SimpleType
   */

  public final SimpleType getModifiedSimpleType(XmlKey key, Object nodeValue)
  {
    return getModifiedSimpleType(null, key, nodeValue);
  }

  /**
   * Gets the SimpleType {@link SimpleType} of an attribute or text-only element
   *
   * @param n node, may be null
   * @param key
   * @return SimpleType, or null if none applies
   */

  public SimpleType getModifiedSimpleType(Node n,
                                          XmlKey key, Object nodeValue)
  {
    GrammarComponent gc = getGrammarComponent(key);
    if (gc != null)
    {
      if (gc instanceof AttributeDef)
      {
        return ((AttributeDef)gc).getType();
      }
      if (gc instanceof ElementDef && 
          TypeUtils.isSimpleTypeOrComplexTextOnlyElement(gc))
      {
        Type t = ((ElementDef) gc).getType();
        SimpleType st = null;
        st = TypeUtils.getSimpleTypeAncestor(t);
        return st;
      }
    }
    
    return null;
  }

  public final void setNodeToDefault(Node n)
  {
    setNodeToDefaultImpl(n);
  }

  public final void setNodeToDefault(XmlKey key, Node ownerNode)
  {
    setNodeToDefaultImpl(key, ownerNode);
  }

  public final boolean setAttributeEmptyString(Attr attribute, Object newValue)
  {
    return setAttributeEmptyStringImpl(attribute, newValue);
  }

  public final boolean setNodeEmptyString(Node node, Object newValue)
  {
    return setNodeEmptyStringImpl(node, newValue);
  }

  /**
   * Validates a new value for the given node. For attributes the owner element
   * is passed on as owner node, otherwise the node itself.
   */
  public final void validateValue(Node node, Object newValue) throws Exception
  {
    validateValueImpl(node, getNodeXmlKey(node),
                      (node.getNodeType() == Node.ATTRIBUTE_NODE) ?
                        ((Attr) node).getOwnerElement() : node,
                      newValue);
  }

  public final void validateValue(XmlKey nodeKey, Node ownerNode, Object newValue) throws Exception
  {
    validateValueImpl(null, nodeKey, ownerNode, newValue);
  }

  // *******************************************************************************************
  // ** Query node for string * ****************************************************************
  // *******************************************************************************************

  /**
   * Returns whether the given node is considered to be set
   *
   * @param node
   * @param key if null, it is taken from the node
   * @param ownerNode
   * @return true, if set
   */
  public final boolean isSet(Node node, XmlKey key, Node ownerNode)
  {
    // A missing key is derived from the node. If both are null, the implementation receives a null
    // key.
    if (key == null)
      key = node == null ? null : getNodeXmlKey(node);
    return isSetImpl(node, key, ownerNode);
  }

  /**
   * Returns the display value of the given node.
   * The owner node is the owner element for attributes, and the parent node otherwise.
   *
   * @param node
   * @param value - current node data value (can be null)
   * @param isDefault - default boolean
   */

  public final Object getDisplayValue(Node node, Object value, boolean isDefault)
  {
    XmlKey key = getNodeXmlKey(node);
    // Attributes have no DOM parent, so their owner element is used as the owner node. Every other
    // node uses its parent.
    return getDisplayValueImpl (node, key, (node.getNodeType() == Node.ATTRIBUTE_NODE) ?
                           ((Attr) node).getOwnerElement() : node.getParentNode(), value, isDefault);
  }

  public final Object getDisplayValue(XmlKey key, Node ownerNode,
                                      Object value, boolean isDefault)
  {
    return getDisplayValueImpl(null, key, ownerNode, value, isDefault);
  }

  /**
   * Convenience method to get the value on the favorite property for a particular node.
   *
   * @param node
   * @return the value of favorite property
   */

  public final String getFavoritePropertyValue(Node node)
  {
    return getFavoritePropertyValueImpl(node, getNodeXmlKey(node));
  }

  /**
   * Returns whether or not the given node is to be considered a favorite property.
   *
   * @param attrNode
   * @return true if the node represents a favorite property, false otherwise
   */


  public final boolean isFavoriteProperty(Attr attrNode)
  {
    Element attrOwner = attrNode.getOwnerElement();
    return isFavoritePropertyImpl(attrNode, getNodeXmlKey(attrOwner), getNodeXmlKey(attrNode));
  }

  public final boolean isFavoriteProperty(Element ownerElement, XmlKey attrKey)
  {
    return isFavoritePropertyImpl(null, getNodeXmlKey(ownerElement), attrKey);
  }

  public final boolean isFavoriteProperty(XmlKey ownerKey, XmlKey attrKey)
  {
    return isFavoritePropertyImpl(null, ownerKey, attrKey);
  }
  

  /**
   * Returns whether or not the given property is to be considered a favorite property.
   * Missing keys are computed from the given nodes.
   *
   * @param  ownerElement - used if ownerKey is null
   * @param  ownerKey
   * @param  propertyNode - may be null for virtual attrs
   * @param  propertyKey - used if not null, otherwise built from propertyNode
   * @throws IllegalArgumentException if both key and node are null for the owner or the property
   */

  public final boolean isFavoriteProperty(Element   ownerElement,
                                          XmlKey ownerKey,
                                          Node     propertyNode,
                                          XmlKey propertyKey)
  {
    // A missing owner key is derived from the owner element. A property key is built relative to
    // that owner key, so the owner must be resolved first.
    if (ownerKey == null)
    {
      if (ownerElement == null)
        throw new IllegalArgumentException("null ownerKey & null ownerNode");
      ownerKey = getNodeXmlKey(ownerElement);
    }
    if (propertyKey == null)
    {
      // attempt to construct the key.
      if (propertyNode != null)
      {
        QualifiedName propName = DomUtils.getQualifiedName(propertyNode);
        // Attribute and element properties get keys derived under the owner key rather than their
        // standalone node key. That is what lets the owner's metadata apply to them.
        if (DomUtils.isAttribute(propertyNode))
          propertyKey = DerivedXmlKey.createAttributeKey(getContext().getGrammarResolver(),
                                                  ownerKey, propName);
        // create an element key since target node is an element
        else if (DomUtils.isElement(propertyNode))
          propertyKey = DerivedXmlKey.createElementKey(getContext().getGrammarResolver(),
                                                ownerKey, propName);
        // any other node type uses its own key
        else
          propertyKey = getNodeXmlKey(propertyNode);
      }
      else
        throw new IllegalArgumentException("null key & node for property");
    }
    
    // Only an Attr is handed on as a node. For element and other properties only the key is used.
    Attr attrNode = (propertyNode instanceof Attr) ? (Attr)propertyNode : null;
    return isFavoritePropertyImpl(attrNode, ownerKey, propertyKey);
  }
  
  /**
   * Returns whether or not the given key is to be considered a fixed favorite property for an owner
   *
   * @param key - key
   * @return true if the node represents a fixed favorite property, false otherwise
   */
  
  public final boolean isFavoritePropertyFixedAttribute(XmlKey key)
  {
    return isFavoritePropertyFixedAttributeImpl(key);
  }

  public final boolean isFavoritePropertyFixedAttribute(Node node)
  {
    return isFavoritePropertyFixedAttributeImpl(getNodeXmlKey(node));
  }
 
  
  
  public final String getPropertyDisplayName(Node node, XmlKey key,
                                             Node ownerNode, XmlKey ownerQName)
  {
    return getPropertyDisplayNameImpl (node, key, ownerNode, ownerQName);
  }

  /**
   * Returns the display name of the property described by the key.
   *
   * @param xmlKey
   * @param ownerNode
   * @param ownerKey
   */
  public final String getPropertyDisplayName(XmlKey xmlKey,
                                             Node ownerNode,
                                             XmlKey ownerKey)
  {
    return getPropertyDisplayNameImpl(null, xmlKey, ownerNode, ownerKey);
  }

  //--------------------------------------------------------------------
  //                            Pasting
  //--------------------------------------------------------------------


  /**
   * Returns the XmlCreatables available as general contributions to the Palette.
   * @return an iterator of XmlCreatable
   * @see oracle.bali.xml.model.creatable.XmlCreatable
   */
  public final Iterator<XmlCreatable> getXmlCreatables(XmlCreationContext context)
  {
    return getXmlCreatablesImpl(context);
  }

  /**
   * Returns category id list for given xml key | NODE. They can then be matched with 
   * CategoryDefinition.
   * @return category Id list
   */

  public final List<String> getCategoryId( XmlKey xmlkey)
  {
    return getCategoryIdImpl(null, xmlkey);
  }

  public final List<String> getCategoryId(Node node)
  {
    return getCategoryIdImpl(node, getNodeXmlKey(node));
  }

  /**
   * From a Category Id list, provide the matching CategoryDefinitions.
   * @param categoryId
   * @return Category definition list that matches the category Id.
   */

  public final List<CategoryDefinition> getCategoryDefinition(List<String> categoryId)
  {
    return getCategoryDefinitionImpl(categoryId);
  }

  public final List<CategoryDefinition> getCategoryDefinition(XmlKey xmlkey)
  {
    return getCategoryDefinitionImpl(null, xmlkey);
  }

  public final List<CategoryDefinition> getCategoryDefinition(Node node)
  {
    return getCategoryDefinitionImpl(node, getNodeXmlKey(node));
  }
  //--------------------------------------------------------------------
  //                            Pasting
  //--------------------------------------------------------------------

  public final Collection<XmlKey> getCreateableChildrenXmlKeys(DomPosition position)
  {
      return getCreateableChildrenXmlKeysImpl(position, getNodeXmlKey(position.getContainerNode()));
  }

  /**
   *  Returns the keys of the children that may be created at the given position.
   *  This method can be called using either (position, parent= null) or (null, parent=..)
   * @param position
   * @param parent
   */
  public final Collection<XmlKey> getCreateableChildrenXmlKeys(DomPosition position,
                                                               XmlKey parent)
  {
    return getCreateableChildrenXmlKeysImpl(position, parent);
  }

  //--------------------------------------------------------------------
  //                            Pasting
  //--------------------------------------------------------------------
  /**
   * Returns the list of preferred keys to create at the given position.
   *
   * @param position
   * @return list of preferred key to create
   */

  public final List getCreatablePreferredXmlKeys(DomPosition position, XmlKey parent)
  {
    return getCreatablePreferredXmlKeysImpl(position, parent);
  }

  public final List getCreatablePreferredXmlKeys(DomPosition position)
  {
    // The parent key comes from the position's container node, as in getCreateableChildrenXmlKeys.
    return getCreatablePreferredXmlKeysImpl (position, getNodeXmlKey(position.getContainerNode()));
  }

  /**
   * Returns the XmlCreatables which are preferred to use during
   * palette interaction.
   * @return an iterator of XmlCreatable
   */

  public final Iterator<XmlCreatable> getPreferredXmlCreatables(XmlCreationContext context)
  {
    return getPreferredXmlCreatablesImpl(context);
  }

  //--------------------------------------------------------------------
  //                         Palette Generation
  //--------------------------------------------------------------------

  /**
   * Returns a List with the keys to one or more XML schema constructs
   * which are valid children of the specified parentKey and validate
   * against the UI preferencing rules established in the model configuration.
   * <p>
   * @param parentKey a key representing the element to which
   *   a child is to be inserted
   * @return a List of keys representing constructs which are valid
   *   insertions into the specified parentKey in the current context.
   */
  public final List<XmlKey> getPreferredChildrenXmlKeys(XmlKey parentKey)
  {
    return getPreferredChildrenXmlKeysImpl(null, parentKey);
  }
    /**
   * Returns a List with the keys to one or more XML schema constructs
   * which are valid children of the specified parentNode and validate
   * against the UI preferencing rules established in the model configuration.
   * <p>
   * @see #getPreferredChildrenXmlKeys
   * @param parentNode the node to which a child is to be inserted
   * @return a List of keys representing constructs which are valid
   *   insertions into the specified parentNode in the current context.
   */
  public final List<XmlKey> getPreferredChildrenXmlKeys( Node parentNode)
  {
    return getPreferredChildrenXmlKeysImpl(parentNode, null);
  }

  /**
   * Determines whether the standard palette should be displayed for
   * the specified grammar.
   * @param grammar
   * @return true if the palette should be filled for the specified grammar,
   *   false otherwise.
   */
  public final boolean isPaletteDisplayedForGrammar(Grammar grammar)
  {
    return isPaletteDisplayedForGrammarImpl(grammar);
  }

  /**
   * Determines whether the "All" palette page should be displayed for
   * the specified grammar.
   * @param grammar
   * @return true if the page should be displayed for the specified grammar,
   *   false otherwise.
   */
  public final boolean isAllPalettePageDisplayedForGrammar(Grammar grammar)
  {
    return isAllPalettePageDisplayedForGrammarImpl(grammar);
  }

 
  /**
   * This method determines whether the preferred palette page will be used.
   */
  public final boolean isPreferredPalettePageEnabled()
  {
    return isPreferredPalettePageEnabledImpl();
  }

  //--------------------------------------------------------------------
  //                         Manipulation
  //--------------------------------------------------------------------

  /**
   * Indicates whether the given node may be copied.
   *
   * @param node to check
   * @return boolean whether transferable
   * 
   */
  public final boolean isTransferable(Node node)
  {
    return isTransferableImpl(getNodeXmlKey(node), node);
  }

  /**
   * Indicates whether the given node may be deleted.
   *
   * @param node to check
   * @return boolean whether deletable
   */
  public final boolean isDeletable(Node node)
  {
    return isDeletableImpl(getNodeXmlKey(node), node);
  }

  //--------------------------------------------------------------------
  //                              Syncing
  //--------------------------------------------------------------------

  /**
   * Sync 2 nodes that represents the same XML entity
   *
   * @param oldNode node that contains up-to-date value or sync-state
   * @param newNode node to set values on
   *
   */

  public final void syncNode(Node oldNode, Node newNode, XmlKey oldKey,
                             XmlKey newKey)
  {
    syncNodeImpl(oldNode, newNode, oldKey, newKey);
  }

  /**
   * Gets the attribute value provider definition from declaration metadata. 
   * @param attributeKey 
   * @return null, if there is not available attribute value provider definition for the current XmlKey. 
   * If there is a valid definition it is returned from cache
   */

  public final AttributeValueProviderDefinition getAttributeValueProviderDeclaration(XmlKey attributeKey)
  {
    return getAttributeValueProviderDeclarationImpl(attributeKey);
  }

  public final AttributeValueProviderDefinition getAttributeValueProviderDeclaration(String attrValueProviderId)
  {
    return getAttributeValueProviderDeclarationImpl(attrValueProviderId);
  }

  protected AttributeValueProviderDefinition getAttributeValueProviderDeclarationImpl(XmlKey attributeKey)
  {
    // The evaluator result is cast to String and defaults to null. A missing provider therefore
    // falls through to the null return of the id overload.
    String id = (String) XmlMetadataMethods.getAttributeValueProvider(_evaluator,
                                                                      attributeKey,
                                                                      null);
    return getAttributeValueProviderDeclaration(id);
  }

  /**
   * Lazily builds an id-to-definition map from the evaluator's declarations on the first lookup
   * whose declarations list is non-null. Later lookups read only that map, so declarations that
   * change afterwards are not picked up. A null or empty id returns null without consulting the
   * evaluator.
   */
  protected final AttributeValueProviderDefinition 
      getAttributeValueProviderDeclarationImpl(String attrValueProviderId)
  {    
    if (attrValueProviderId == null || attrValueProviderId.isEmpty())
    {
      return null;
    }
    
    List<StructuredMetadataBean> attrValueProviderDeclrations = 
      XmlMetadataMethods.getAttributeValueProviderDeclarations(_evaluator);
    if (attrValueProviderDeclrations == null)
    {
      return null;
    }
    
    // build the id -> definition map lazily on first use
    if (_attributeValueProviderDeclarationsMap == null)
    {
      Map<String, AttributeValueProviderDefinition> map=
        new ConcurrentHashMap<String, AttributeValueProviderDefinition>(5);
      
      List<AttributeValueProviderDefinition> list = 
        AttributeValueProviderDefinitionFactory.create(attrValueProviderDeclrations);
   
      for (AttributeValueProviderDefinition avd : list)
      {
        map.put(avd.getIdentifier(), avd);
      }
      
      _attributeValueProviderDeclarationsMap = map;
    }
    
    return _attributeValueProviderDeclarationsMap.get(attrValueProviderId);    
  }
  

  /**
   * This always returns a plain XmlMetadataResolver, not an instance of the subclass that calls
   * it.
   */
  protected XmlMetadataResolver createResolver(MetadataEvaluator evaluator, AbstractModel model)
  {
    return new XmlMetadataResolver(evaluator, model);
  }
  
  /**
   * Returns whether a node of the given key may have children.
   * @param childKey
   * @param child
   * @return true if kind of node of type Element or Document or DocumentFragment */
  
  protected boolean allowsChildrenImpl(XmlKey childKey, Node child)
  {
    short nodeType = childKey.getNodeType();
    return (nodeType == Node.ELEMENT_NODE) || (nodeType == Node.DOCUMENT_NODE)
        || (nodeType == Node.DOCUMENT_FRAGMENT_NODE);
  }

  /**
   * Create a list of XmlKeys for all of the attributes that are defined
   * for a given element node.
   */
  protected List<XmlKey> createAttributeKeys(
    XmlKey      elementKey)
  {
    // Elements with no grammar definition, or with no attributes, get an immutable empty list.
    // Deprecated attributes are left out, and every key is interned.
    List<XmlKey> attributeKeys = Collections.emptyList();
    ElementDef schemaElement = (ElementDef) getGrammarComponent(elementKey);
    if (schemaElement != null)
      {
        Collection<AttributeDef> attributeDefs =
          schemaElement.getAttributeDefs();
        int attrCount = attributeDefs.size();
        if (attrCount > 0)
          {
            attributeKeys = new ArrayList<XmlKey>(attrCount);

            GrammarResolver grammarSource =
              getContext().getGrammarResolver();

            for (AttributeDef currDef : attributeDefs)
              {
                XmlKey attrKey =
                  DerivedXmlKey.createAttributeKey(grammarSource, elementKey,
                                                   currDef.getQualifiedName()).
                  intern();

                if (!(isDeprecated(attrKey)))
                  attributeKeys.add(attrKey);
              }
          }
      }

    return attributeKeys;
  }

  /**
   * Create a set of XmlKeys for all of the virtual attributes that are
   * defined for a given element node.
   */
  protected Set<XmlKey> createVirtualAttributeKeys(
    XmlKey elementKey)
  {
    // Stays immutable and empty when the key is not a complex-type element with a content group.
    Set<XmlKey> virtualAttrKeys = Collections.emptySet();

    GrammarComponent gc = getGrammarComponent(elementKey);
    if (gc instanceof ElementDef)
      {
        ElementDef parentDef = (ElementDef) gc;
        Type type = parentDef.getType();
        if (type instanceof ComplexType)
          {
            ComplexType complexType = (ComplexType) type;
            ContentGroup group = complexType.getContentGroup();
            if (group != null)
              {
                virtualAttrKeys = new HashSet<XmlKey>();
                LinkedHashMap virtualAttrDefMap = new LinkedHashMap();

                _addVirtualAttributesInGroup(group, virtualAttrDefMap);

                Iterator iter = virtualAttrDefMap.values().iterator();
                while (iter.hasNext())
                  {
                    List list = (List) iter.next();
                    // Only names that occur exactly once in the content model become virtual
                    // attributes. A name declared twice, for example in two branches of a nested
                    // group, is ambiguous and is skipped.
                    if (list.size() == 1)
                      {
                        ElementDef vaDef = (ElementDef) list.get(0);
                        XmlKey vaKey =
                          DerivedXmlKey.createElementKey(getContext().getGrammarResolver(),
                                                         elementKey, vaDef);
                        virtualAttrKeys.add(vaKey);
                      }
                  }

                // This runs after the grammar pass, so metadata can both add keys and remove keys
                // that the grammar pass already added.
                _addVirtualAttrKeysFromMetadata(elementKey, parentDef,
                                                virtualAttrKeys);
              }
          }
      }

    // The base class supplies no global keys. Simple-type global elements are added directly, and
    // others only if metadata marks them.
    Set<XmlKey> globalAttrKeys = getGlobalVirtualPropertyKeys(elementKey);
    for (XmlKey globalAttrKey : globalAttrKeys)
      {
        GrammarComponent component = getGrammarComponent(globalAttrKey);
        if (component instanceof ElementDef)
          {
            ElementDef elementDef = (ElementDef) component;
            if (TypeUtils.isSimpleTypeElement(elementDef))
              virtualAttrKeys.add(globalAttrKey);
            else
              _checkKeyForVirtualAttrMetadata(globalAttrKey, virtualAttrKeys);
          }
      }

    return virtualAttrKeys;
  }

  protected Set<XmlKey> getGlobalVirtualPropertyKeys(
    XmlKey    ownerElementKey)
  {
    // Subclasses override this to supply keys that apply beyond the element's own content model.
    Set<XmlKey> ret = Collections.emptySet();
    return ret;
  }

  private void _addVirtualAttributesInGroup(
    ContentGroup group,
    LinkedHashMap virtualAttrDefMap)
  {
    // Only groups that occur at most once and whose variety is not 8 can contribute. Nested groups
    // must meet the same test, or their whole subtree is skipped.
    if ((group != null) &&
        (group.getMaxOccurs() == 1) &&
        (group.getVariety() != 8))
      {
        Collection particles = group.getComponents();
        Iterator iter = particles.iterator();
        while (iter.hasNext())
          {
            Object p = iter.next();
            if (p instanceof ElementDef)
              {
                ElementDef pDef = (ElementDef) p;
                if (TypeUtils.isSimpleTypeElement(pDef))
                  {
                    // A repeating element or the head of a non-empty substitution group cannot map
                    // to one attribute-like value, so it is left out.
                    if (pDef.getMaxOccurs() == 1)
                      {
                        SubstitutionGroup substGroup =
                          pDef.getSubstitutionGroup();
                        if ((substGroup == null) ||
                            (substGroup.isEmpty()))
                          {
                            QualifiedName qName = pDef.getQualifiedName();

                            // All definitions are collected per qualified name, so the caller can
                            // see duplicates across nested groups.
                            List list = (List) virtualAttrDefMap.get(qName);
                            if (list == null)
                              {
                                list = new ArrayList(1);
                                virtualAttrDefMap.put(qName, list);
                              }
                            list.add(pDef);
                          }
                      }
                  }
              }
            else if (p instanceof ContentGroup)
              {
                _addVirtualAttributesInGroup((ContentGroup) p,
                                             virtualAttrDefMap);
              }
          }
      }
  }

  private void _addVirtualAttrKeysFromMetadata(
    XmlKey      elementKey,
    ElementDef  elementDef,
    Set<XmlKey> virtualAttrKeys)
  {
    Collection possibleChildDefs = elementDef.getElementDefs();
    Iterator iter = possibleChildDefs.iterator();
    while (iter.hasNext())
      {
        ElementDef childDef = (ElementDef) iter.next();
        XmlKey childKey =
          DerivedXmlKey.createElementKey(getContext().getGrammarResolver(),
                                         elementKey, childDef);
        _checkKeyForVirtualAttrMetadata(childKey, virtualAttrKeys);

        _checkFixedAttrsForVirtualAttrMetadata(childKey, childDef,
                                               virtualAttrKeys);
      }
  }

  private void _checkKeyForVirtualAttrMetadata(
    XmlKey childKey,
    Set    virtualAttrKeys)
  {
    // An explicit metadata answer wins. False removes the key even if the grammar or an earlier
    // check added it, and true adds it.
    Boolean ret =
      XmlMetadataMethods.isTextTreatedAsVirtualAttribute(_evaluator, childKey,
                                                         null);

    if (ret != null)
      {
        if (ret.booleanValue())
          virtualAttrKeys.add(childKey);
        else
          virtualAttrKeys.remove(childKey);
      }
    else
      {
        // With no explicit answer, a declared virtual-attribute data source is enough to add the
        // key. Nothing is ever removed on this path.
        String vaSource =
          XmlMetadataMethods.getVirtualAttributeDataSource(_evaluator,
                                                           childKey, null);
        if (vaSource != null)
          virtualAttrKeys.add(childKey);
      }
  }

  private void _checkFixedAttrsForVirtualAttrMetadata(
    XmlKey      childKey,
    ElementDef  childDef,
    Set         virtualAttrKeys)
  {
    GrammarResolver resolver = getContext().getGrammarResolver();
    if (resolver.hasFixedAttributeElementDefs(childDef))
      {
        Collection c = resolver.getFixedAttributeElementDefs(childDef);
        Iterator iter = c.iterator();
        while (iter.hasNext())
          {
            FixedAttributeElementDef faed =
              (FixedAttributeElementDef) iter.next();

            QualifiedName feName = faed.getQualifiedName();
            // This copies the child's path and replaces its last step with the fixed-attribute
            // element's name. For example, [a, b] becomes [a, feName]. The child path must not be
            // empty.
            ArrayList elementQNamePath =
              new ArrayList(childKey.getElementQNamePath());
            elementQNamePath.set(elementQNamePath.size() - 1, feName);
            XmlKey faXmlKey = ImmutableXmlKey.createElementKey(elementQNamePath);
            _checkKeyForVirtualAttrMetadata(faXmlKey, virtualAttrKeys);
          }
      }
  }

  protected boolean isTransferableImpl(
    XmlKey  key,
    Node    node)
  {
    boolean ret = true;

    switch(key.getNodeType())
      {
        case Node.DOCUMENT_NODE:
        case Node.DOCUMENT_TYPE_NODE:
          ret = false;
      }

    return ret;
  }

  protected boolean isDeletableImpl(
    XmlKey key,
    Node   node)
  {
    boolean canDelete = true;
    // An immutable node is never deletable. With no node and a mutable key, the answer is true.
    if (isImmutableImpl(key, node))
      canDelete = false;
    else if (node != null)
      {
        AbstractModel model = getModel();
        canDelete = model.isDeletable(node);
      }

    return (canDelete);
  }

  protected boolean isValidInsertionImpl(
    Node    containerNode,
    XmlKey  parentKey,
    Node    child,
    XmlKey  childKey,
    int     relativePosition)
  {
    short       childType = getNodeType(childKey, child);
    Document    doc = getModel().getDocument();

    // The document itself takes only comments, processing instructions and a single document
    // element. Text, CDATA and all other types are rejected.
    if (containerNode == doc)
      {
        switch (childType)
          {
          case Node.TEXT_NODE:
          case Node.CDATA_SECTION_NODE:
            return false;
          case Node.ELEMENT_NODE:
            if (doc.getDocumentElement() != null)
              return false;
            if (((doc.getDocumentElement() != null) &&
                (childType == Node.ELEMENT_NODE)))
              return false;
            break;
          case Node.COMMENT_NODE:
          case Node.PROCESSING_INSTRUCTION_NODE:
            return true;
          default:
            return false;
          }
      }

    // With no parent information, or no child information, there is nothing to check, so the
    // insertion is allowed.
    if ( (containerNode == null && parentKey == null) ||
         (child == null && childKey == null) )
      return true;

    // Check if this is valid in DOM hierarchy.

    if ((child != null) && (containerNode != null))
      {
        // Inserting a node into itself or into one of its own descendants would create a cycle.
        if (child == containerNode)
          return false;
        if (DomUtils.isDescendant(containerNode, child))
          return false;
      }

    // Check if this is valid in XML hierarchy.

    GrammarComponent parentComponent =
      (parentKey != null) ?
        getGrammarComponent(parentKey) : getGrammarComponent(containerNode);

    // With no grammar for the parent, the insertion is not restricted.
    if (parentComponent == null)
      return true;

    // If parent is a node that can't have children, then this is invalid.
    if (parentComponent instanceof ElementDef)
      {
        // Do we have a ElementDef that is allowed for this component?

        ElementDef parentElement = (ElementDef) parentComponent;

        // Under a grammar element, comments, text, CDATA and processing instructions are always
        // accepted. Only element children are checked against the grammar.
        switch (childType)
          {
          case Node.COMMENT_NODE:
          case Node.TEXT_NODE:
          case Node.CDATA_SECTION_NODE:
          case Node.PROCESSING_INSTRUCTION_NODE:
            return true;

          case Node.ELEMENT_NODE:
            QualifiedName childQName =
              (childKey != null) ?
                childKey.getElementQName() : DomUtils.getQualifiedName(child);
            String currNamespace = childQName.getNamespace();
            String currLocalName = childQName.getName();

            // This stays 0 unless a wildcard matching the child's namespace and name supplies its
            // processing rule.
            int childProcessingRule = 0;

            ElementDef currDef =
              parentElement.getElementDefByName(childQName);

            // support wildcard element decls
            if (currDef == null)
              {
                List wildcards = TypeUtils.getElementWildcards(parentElement);
                Wildcard matchingWildcard =
                  TypeUtils.getMatchingWildcard(wildcards, currNamespace);
                if (matchingWildcard != null)
                  {
                    if (TypeUtils.wildcardAllowsName(matchingWildcard, childQName))
                      {
                        childProcessingRule = matchingWildcard.getProcessingRule();
                        GrammarProvider provider = getContext().getGrammarProvider();
                        Grammar g = provider.getGrammarForNamespace(currNamespace);
                        if (g != null)
                          currDef = g.getElementDefByName(currLocalName);
                      }
                  }
              }

            // A child with no definition is accepted only when a matching wildcard supplied a
            // processing rule other than 0.
            if (currDef == null &&
                childProcessingRule == 0)
              return false;

            if (containerNode != null)
              {
                // None of the prohibited ancestor contracts may be satisfied
                // by the container or its ancestors, and all of the required
                // ones must be.
                Set<ContractIdentifier> requiredContracts = getRequiredAncestorContracts(child, childKey);
                Set<ContractIdentifier> prohibitedContracts = getProhibitedAncestorContracts(child ,childKey);

                // Contracts are checked only when a real container node exists. A prohibited
                // contract found on the container or any ancestor rejects the insertion before any
                // required contract is checked.
                if ((!requiredContracts.isEmpty()) || (!prohibitedContracts.isEmpty()))
                  {
                    Set<ContractIdentifier> ancestorContracts = 
                      getContractsSatisfiedByNodeAndAncestors (containerNode, null);

                    for (ContractIdentifier prohibitedContract : prohibitedContracts)
                      {
                        if (ancestorContracts.contains (prohibitedContract))
                          return false;
                      }

                    for (ContractIdentifier requiredContract : requiredContracts)
                      {
                        if (!ancestorContracts.contains (requiredContract))
                          return false;
                      }
                  }
              }

            return true;

          default:
            return false;
          }
      }

    // else if parent component is something else

    return false;
  }

  protected boolean isImmutableImpl(
    XmlKey key,
    Node   node)
  {
    // Doctype keys are always immutable, whatever the model says about the node.
    if (key.getNodeType() == Node.DOCUMENT_TYPE_NODE)
      return true;
    else
      return getModel().isImmutable(node);
  }

  protected boolean canAddChildImpl(
    DomPosition position)
  {
    // A child cannot be added inside a text node, so the test moves to the position just after
    // that node.
    if (position.hasTextOffset())
      {
        Node textNode = position.getTargetNode();
        // don't go into an infinite loop when positioned inside a comment
        if (textNode.getNodeType() != Node.COMMENT_NODE)
          {
            DomPosition afterTextNode = DomPositionFactory.after(textNode);
            return canAddChild(afterTextNode);
          }
      }

    Node container = position.getContainerNode(getModel().getTreeTraversal());

    if (container != null)
      if (isImmutable(container) || !allowsChildren(container))
        return false;

    return getModel().canAddChild(position);
  }

  protected boolean isValueModifableImpl(
    XmlKey  key,
    Node    node,
    XmlKey  ownerKey,
    Node    ownerNode,
    XmlKey  nearestAncestorInDomKey,
    Node    nearestAncestorInDomNode)
  {
    // Namespace declaration attributes are never editable through this path.
    if ("http://www.w3.org/2000/xmlns/".equals(key.getNamespace()))
      {
        return false;
      }

    // Can we add a new node/attr?

    if (node == null)
      {
        // With no node, the question is whether it can be created. An attribute needs an element
        // owner that is mutable and accepts it. Any other node needs room inside the nearest
        // ancestor that exists in the DOM.
        if ( (ownerNode != null) && (key.getNodeType() == Node.ATTRIBUTE_NODE) )
          {
            if (!DomUtils.isElement(ownerNode))
              return false;

            Element parentElement = (Element)ownerNode;

            // model says I can't edit this element, so I'm done
            if (isImmutableImpl(ownerKey, parentElement) ||
                !getModel().canAddAttribute(parentElement, key))
              return false;
          }
        else if (!canAddChild(DomPositionFactory.inside(nearestAncestorInDomNode)))
          {
            return false;
          }
      }
    else
      {
        // consult the model to see if it's "legal" according to the model
        if (isImmutableImpl(key, node) || !getModel().isValueModifiable(node))
          return false;

        // If it's a required attr or elem and it has a "fixed" value,
        // then we can't edit it.  We can only remove it in entirety.
        // Deep fixed-value structures are not handled here.

        // does this node have a required fixed value in the schema?
        if (isRequiredImpl(node, key, ownerNode, ownerKey))
          {
            // A required node with a fixed value is editable only while its current value differs
            // from the fixed one. For example, with fixed "1", a current "1" gives false and a
            // current "2" gives true. This return skips the final isWritable check.
            GrammarComponent      gc;
            String                fixedValue = null;

            gc = getGrammarComponent(key);
            if ( gc instanceof AttributeDef)
              {
                fixedValue = ((AttributeDef) gc).getFixedValue();
              }
            else if ( gc instanceof ElementDef)
              {
                fixedValue = ((ElementDef) gc).getFixedValue();
              }

            // if it's fixed, then we cannot change the value
            if( fixedValue != null )
              {
                Object        value = node.getNodeValue();
                return !fixedValue.equals(value);
              }
          }
      }

    // Last ditch.  Perhaps the value is immutable for another reason

    return isWritable(key);
  }

  protected Class getJavaTypeImpl(
    Node    node,
    XmlKey  nodeKey,
    Object  value)
  {
    // Precedence is the two-argument lookup first, then the simple type's mapped class, then
    // String. A GrammarException is dropped and ends in String.
    Class type = getJavaTypeImpl(node, nodeKey);
    if (type != null) return type;
    try
      {
        SimpleType simpleType = getModifiedSimpleType(node, nodeKey, value);
        type = JavaTypeManager.getInstance().getJavaClass(simpleType);
      }
    catch (GrammarException ge)
      {
      }
    if (type == null) type = String.class;
    return type;
  }

  protected void setNodeToDefaultImpl(
    Node n
    )
  {
    // if it's an attribute node
    if( n.getNodeType() == Node.ATTRIBUTE_NODE )
      {
        Attr att = (Attr)n;
        Element owner = att.getOwnerElement();

        // get the appropriate AttrSetter for this node
        XmlKey key = getNodeXmlKey(n);
        AttributeSetter as = getAttributeSetter(key);
        // A setter receives a null value and decides what the default means. Without one, the
        // attribute is simply removed.
        if(as != null)
          {
            // use it to set the default value
            as.setAttribute( getContext(), key, att, owner, null);
          }
        else
          {
            // do it ourselves
            // remove the attribute node from the owning element
            owner.removeAttributeNode( att );
          }
      }
    // else if it's an element node
    else if( n.getNodeType() == Node.ELEMENT_NODE )
      {
        // An element with no parent is left unchanged.
        if (n.getParentNode() != null) n.getParentNode().removeChild( n );
      }
    // else handle the remaining node types
    else
      {
        _tryRemoveGlobalNodeTypeImpl(n);
      }
  }

  /**
   * Keys that are not attributes are ignored here. An owner that is not an element is left
   * untouched when no setter exists.
   */
  protected void setNodeToDefaultImpl(
    XmlKey key,
    Node ownerNode)
  {
    // if it's an attribute node
    if( key.getNodeType() == Node.ATTRIBUTE_NODE )
      {
        // ask for the attribute setter
        AttributeSetter as = getAttributeSetter(key);
        if(as != null)
          {
            // use it to set the default value
            as.setAttribute(getContext(), key, null, ownerNode, null);
          }
        else if( ownerNode.getNodeType() == Node.ELEMENT_NODE )
          {
            Element owner = (Element)ownerNode;
            // Ensure that the attribute exists before removing it
            if(owner.hasAttributeNS(key.getNamespace(),
                                    key.getLocalName()))
              owner.removeAttributeNS(key.getNamespace(),
                                      key.getLocalName());
          }
      }
  }

  private void _tryRemoveGlobalNodeTypeImpl(
    Node n
    )
  {
    // Comments, CDATA and text are removed, so their parent must not be null. A processing
    // instruction keeps its node but its value is emptied. All other types are left unchanged.
    switch (n.getNodeType())
      {
      case Node.COMMENT_NODE:
      case Node.CDATA_SECTION_NODE:
      case Node.TEXT_NODE:
        n.getParentNode().removeChild(n);
        break;
      case Node.PROCESSING_INSTRUCTION_NODE:
        n.setNodeValue("");
        break;
      default:
        break;
      }
  }

  protected DatabindingHandler getDatabindingHandlerImpl(
    Node node,
    XmlKey key)
  {
    return (DatabindingHandler)XmlMetadataMethods.getDatabindingHandler(_evaluator, key, node);
  }

  protected boolean getSupportsDatabindingImpl(
    Node node,
    XmlKey key)
  {
    // A metadata answer, whether true or false, is final. The checks below run only when metadata
    // says nothing.
    Boolean ret = XmlMetadataMethods.isSupportsDatabinding(_evaluator,
                                                           key, node);
    if (ret == null)
      {
        // The fallback applies only to attributes, only when databinding is enabled, and only when
        // the target namespace has a handler.
        if (key.getNodeType() == Node.ATTRIBUTE_NODE)
          {
            if (isDatabindingSupported())
              {
                if (key.getTargetNamespace() != null)
                  {
                    XmlKey nsKey = ImmutableXmlKey.createNamespaceKey(key.getTargetNamespace());
                    Object handler = getDatabindingHandler(nsKey);
                    ret = (handler != null);
                    if (ret)
                      {
                        // The attribute's type must also accept "#{}" as a value. A missing type
                        // or any validation exception means no databinding.
                        SimpleType type = getModifiedSimpleType(node, key, "#{}");
                        if (type == null) return false;
                        try
                          {
                            type.validateValue("#{}");
                          }
                        catch (Exception e)
                          {
                            return false;
                          }
                      }
                  }
              }
          }
      }
    // When nothing decides, the answer is false.
    return _booleanValue(ret, false);
  }

  protected boolean isDatabindingSupportedImpl(
  )
  {
    // Databinding is off by default, so the attribute fallback in getSupportsDatabindingImpl never
    // runs unless this is overridden.
    return false;
  }

  protected String getPropertyNameImpl(
    Node    node,
    XmlKey  nodeKey)
  {
    // An attribute name takes precedence, prefix included. Elements use their local name only.
    QualifiedName attrQName = nodeKey.getAttributeQName();
    if (attrQName != null)
      {
        return attrQName.getQualifiedName();
      }
    switch(nodeKey.getNodeType())
      {
      case Node.ELEMENT_NODE:
        return nodeKey.getElementQName().getName();

      case Node.CDATA_SECTION_NODE:
      case Node.TEXT_NODE:
        return "data";

      case Node.PROCESSING_INSTRUCTION_NODE:
        return "data";

      case Node.COMMENT_NODE:
        return "data";
      }

    // All other node types have no property name.
    return null;
  }

  protected boolean isSetImpl(
    Node    node,
    XmlKey  key,
    Node    ownerNode
    )
  {
    // Under DOM rules an element's node value is null, so element nodes always report as not set
    // here.
    String value = (node == null) ? null : node.getNodeValue();
    return (value != null);
  }

  protected Object getDisplayValueImpl(
    Node    node,
    XmlKey  key,
    Node    ownerNode,
    Object  value,
    boolean useDefault)
  {
    // A null value stays null. If the grammar cannot format the value, its toString form is used
    // and the failure is logged at FINER.
    if (value == null) return null;
    String strValue = value.toString();
    try
      {
        strValue = getStringRepresentation(key, value);
      }
    catch (GrammarException ge)
      {
        getModel().getLogger().log(Level.FINER,
                                   "Could not get a string representation for value. Instead using: "+strValue,
                                   ge);
      }
    return strValue;
  }

  protected String getFavoritePropertyValueImpl(
    Node    node,
    XmlKey  key
    )
  {
    if (node == null) return null;

    int         type;

    type = key.getNodeType();

    switch ( type )
      {
      case Node.ELEMENT_NODE:
        // An element's favorite value is either the favorite attribute's value or the text of the
        // first matching child, looked up in the element's own namespace.
        XmlKey favoriteProperty = getFavoritePropertyImpl(node, key);
        if (favoriteProperty != null)
          {
            if (favoriteProperty.getNodeType() == Node.ATTRIBUTE_NODE)
              return DomUtils.getAttributeNS(node,
                                             favoriteProperty.getNamespace(),
                                             favoriteProperty.getLocalName());
            else if (favoriteProperty.getNodeType() == Node.ELEMENT_NODE)
              {
                Node n = DomUtils.getNamedChild(node, node.getNamespaceURI(),
                                                favoriteProperty.getLocalName());
                return (n == null) ? null : (DomUtils.getTextNodeValue(n));
              }
          }
        return null;

      case Node.DOCUMENT_TYPE_NODE:
        return null;

      default:
        return node.getNodeValue();
      }
  }

  protected String getPropertyDisplayNameImpl(
    Node    node,
    XmlKey  key,
    Node    ownerNode,
    XmlKey  ownerKey)
  {
    String  name = null;

    // for special DOM node types, we have a "fixed" value
    short  nodeType = key.getNodeType();
    switch (nodeType)
      {
      case Node.ELEMENT_NODE:
      case Node.ATTRIBUTE_NODE:
        name = getShortDisplayNameImpl(node, key);
        return name;
      case Node.CDATA_SECTION_NODE:
      case Node.TEXT_NODE:
        return _textPropertyName;
      case Node.PROCESSING_INSTRUCTION_NODE:
        return _dataPropertyName;
      case Node.COMMENT_NODE:
        return _commentPropertyName;
      case Node.DOCUMENT_NODE:
      case Node.DOCUMENT_FRAGMENT_NODE:
      case Node.DOCUMENT_TYPE_NODE:
      case Node.ENTITY_NODE:
      case Node.ENTITY_REFERENCE_NODE:
      case Node.NOTATION_NODE:
        return null;
      default:
        // Every known DOM type is handled above, so only an unexpected type gets here.
        throw new IllegalArgumentException("Unknown node type for: " + node);
      }
  }

  protected boolean isFavoritePropertyImpl(
    Attr    attrNode,
    XmlKey  ownerKey,
    XmlKey  attrKey)
  {
    // A null attribute node is checked against a null owner element.
    Element ownerElement = (attrNode != null) ? attrNode.getOwnerElement() : null;
    return attrKey.equals(getFavoritePropertyImpl(ownerElement, ownerKey));
  }

  protected List<String> getCategoryIdImpl(
    Node n, XmlKey key)
  {
    List<String> ret = XmlMetadataMethods.getCategoryId(_evaluator, key, n);
    // Never returns null, so callers can iterate the result directly.
    if (ret == null) ret = Collections.emptyList();
    return ret;
  }

  protected List<CategoryDefinition> getCategoryDefinitionImpl(Node n, XmlKey key)
  {
    List<CategoryDefinition> result = getCategoryDefinitionImpl(getCategoryIdImpl(n, key));
    // With no declared category, the node falls back to a category built from its group. A missing
    // or empty group uses the "other" group name.
    if (result.isEmpty())
      {
        String group = getGroup(n, key);
        if ((group == null) || (group.isEmpty())) group = _otherGroupName;
        result = getFakeCategoryDefinitionForGroup(group);
      }
    return result;
  }

  /**
   * Lookup uses double-checked locking. The unlocked read serves groups that were already created,
   * and the locked re-read stops two threads from creating categories for the same group.
   */
  protected List<CategoryDefinition> getFakeCategoryDefinitionForGroup(String group) {
    List<CategoryDefinition> result = _sGroupNameToFakeCategoryMap.get(group);
    if (result == null) {
      synchronized (_sGroupNameToFakeCategoryLock) {
        result = _sGroupNameToFakeCategoryMap.get(group);
        if (result == null) {
          CategoryDefinition newCategory = null;
          // Entries are added only here, under the lock, so the map size gives each new group a
          // distinct suffix: the first group gets ...category0, the next ...category1.
          String fakeCategoryId = "legacy-group-metadata-category" + _sGroupNameToFakeCategoryMap.size();
          try {
            MutableCategoryDefinition mutableDef = CategoryDefinitionFactory.createMutableCategoryDefinition(fakeCategoryId);
            mutableDef.setDisplayName(group);
            newCategory = mutableDef;
          }
          catch (IllegalCategoryException e) {
          }
          //note: this is insulated against nulls in newCategory with
          //Collections.singletonList
          result = Collections.singletonList(newCategory);
          // If creation failed, a list holding null is still cached, so later calls for this group
          // return it without retrying.
          _sGroupNameToFakeCategoryMap.put(group, result);
        }
      }
    }
    return result;
  }

  /**
   * Returns the list of CategoryDefinitions that have the given category
   * identifiers. If more than one CategoryDefinition is returned, then
   * the order will correspond to the order of the passed identifiers, and the
   * elements will be parent/child relationships.
   * @param categoryId path of category identifiers starting with a top-level
   * category, null and empty list return an empty collection
   * @return List of CategoryDefinitions, or empty list if the top-level
   * category is not found. The list stops at the first identifier not found.
   */
  protected List<CategoryDefinition> getCategoryDefinitionImpl(List<String> categoryId) {
    if (categoryId == null || categoryId.isEmpty()) {
      return Collections.emptyList();
    }
    else {
      Iterator<String> idIter = categoryId.iterator();
      // The first identifier selects a top-level category, and each following one selects a
      // subcategory of the previous. For ["a","b","c"], where "b" has no "c", the result is [a,
      // b].
      CategoryDefinition current = _getTopLevelCategoryDefinitions().get(idIter.next());
      List<CategoryDefinition> result = null;
      if (current != null) {
        result = new ArrayList<CategoryDefinition>(categoryId.size());
        result.add(current);

        while (idIter.hasNext()) {
          current = current.getSubCategoryDefinition(idIter.next());
          if (current == null) {
            break;
          }
          result.add(current);
        }
      }
      else {
        result = Collections.<CategoryDefinition>emptyList();
      }

      return result;
    }
  }


  //** CATEGORY CODE **
  /**
   * Return all top-level category definitions for this
   * metadata evaluator. Categories can be nested, but all nested
   * CategoryDefinitions can be walked from the top-level
   * CategoryDefinition objects.
   * @return A non-null map of top-level CategoryDefinition objects, keyed
   * by their identifier.  Will be empty if no categories exist.
   */
  private synchronized Map<String, CategoryDefinition> _getTopLevelCategoryDefinitions() {
    // The map is built lazily once and replaced whole. After a clear, the next call rebuilds it
    // from the evaluator. Missing metadata gives an empty map, and for duplicate identifiers the
    // later definition wins.
    if (_categoryDefinitionMap == null) {
      Map<String, CategoryDefinition> newMap = new ConcurrentHashMap<String, CategoryDefinition>();
      List<StructuredMetadataBean> catDefBeans =
        XmlMetadataMethods.getCategoryDefinitions(_evaluator);
      if (catDefBeans != null) {
        List<CategoryDefinition> catDefObjs =
          CategoryDefinitionFactory.createCategoryDefinitions(catDefBeans);
        for (CategoryDefinition aDef : catDefObjs) {
          newMap.put(aDef.getIdentifier(), aDef);
        }
      }
      _categoryDefinitionMap = newMap;
    }
    return _categoryDefinitionMap;
  }

  /**
   * Clear all cached top level category definitions. This will cause a future
   * call to _getTopLevelCategoryDefinitions to query the metadata for all
   * category definitions.
   */
  private synchronized void _clearTopLevelCategoryDefinitions() {
    _categoryDefinitionMap = null;
  }

  private synchronized void _clearAttributeValueProviderDeclarationsMap() {
    _attributeValueProviderDeclarationsMap = null;
  }

  /**
   * Built and reset the same way as the category map: lazily, as a whole, and rebuilt after a
   * clear.
   */
  private synchronized Map<ContractIdentifier, ContractDefinition> _getGlobalContractDefinitions() {
    if (_globalContractDefinitionCache == null) {
      Map<ContractIdentifier, ContractDefinition> newMap = new ConcurrentHashMap<ContractIdentifier, ContractDefinition>();
      List<StructuredMetadataBean> contractDefinitionsMetadataList =
        XmlMetadataMethods.getContractDefinitions(_evaluator);
      if (contractDefinitionsMetadataList != null) {
        List<ContractDefinition> contractDefinitions =
          ContractDefinitionFactory.createContractDefinitions(contractDefinitionsMetadataList);
        for (ContractDefinition contractDefinition : contractDefinitions) {
          newMap.put(contractDefinition.getIdentifier(), contractDefinition);
        }
      }
      _globalContractDefinitionCache = newMap;
    }
    return _globalContractDefinitionCache;
  }

  private synchronized void _clearGlobalContractCache() {
    _globalContractDefinitionCache = null;
  }

  /**
   * Falls back to an empty list when there is no convert plugin metadata. Otherwise the factory's
   * list is cached as returned.
   */
  private synchronized List<ConvertPlugin> _getConvertPlugins() {
    if (_convertPlugins == null) {
      List<ConvertPlugin> newList = new ArrayList<ConvertPlugin>();
      List<StructuredMetadataBean> convertPluginsMetadataList =
        XmlMetadataMethods.getConvertPlugins(_evaluator);
      if (convertPluginsMetadataList != null) {
        newList = ConvertPluginFactory.
          createConvertPlugins(getContext(), convertPluginsMetadataList);
      }
      _convertPlugins = newList;
    }
    return _convertPlugins;
  }

  private synchronized void _clearConvertPlugins() {
    _convertPlugins = null;
  }

  /**
   * Falls back to an empty list when there is no creatable plugin metadata. Otherwise the
   * factory's list is cached as returned.
   */
  private synchronized List<XmlCreatablePlugin> _getCreatablePlugins() {
    if (_creatablePlugins == null) {
      List<XmlCreatablePlugin> newList = new ArrayList<XmlCreatablePlugin>();
      List<StructuredMetadataBean> creatablePluginsMetadataList =
        XmlMetadataMethods.getCreatablePlugins(_evaluator);
      if (creatablePluginsMetadataList != null) {
        newList = XmlCreatablePluginFactory.
          createCreatablePlugins(getContext(), creatablePluginsMetadataList);
      }
      _creatablePlugins = newList;
    }
    return _creatablePlugins;
  }

  private synchronized void _clearCreatablePlugins() {
    _creatablePlugins = null;
  }

  /**
   * Get a contract definition based on the contract's identifier.
   * @param identifier The identifier matching the definition to return.
   * @return the requested definition, or null if not found.
   */
  protected ContractDefinition getContractDefinitionImpl(ContractIdentifier identifier) {
    return _getGlobalContractDefinitions().get(identifier);
  }

  /**
   * Order is kept and duplicates are dropped. Invalid names are logged at FINE and skipped, and
   * null or empty input gives an immutable empty set.
   */
  private Set<ContractIdentifier> _getContractIdentifiers(XmlKey key,
                                                          List<String> contractNames) {
    Set<ContractIdentifier> contractSet;
    if (contractNames != null && contractNames.size() > 0) {
      contractSet = new LinkedHashSet<ContractIdentifier>(contractNames.size());
      for (String name : contractNames) {
        if (ContractIdentifier.isValidIdentifier(name)) {
          contractSet.add(ContractIdentifier.getContractIdentifier(name));
        }
        else {
          _LOGGER.log(Level.FINE,
                      "XmlMetadataResolver: Ignored illegal contract identifier: " + name +
                      " Key: " + key);
        }
      }
    }
    else {
      contractSet = Collections.emptySet();
    }
    return contractSet;
  }

  private void _checkRequiredAndProhibitedContracts(ValidationContext validationContext,
                                                    PerValidationState validationState,
                                                    Element element,
                                                    XmlKey elementKey) {
    Set<ContractIdentifier> requiredContracts = getRequiredAncestorContracts(element, elementKey);
    Set<ContractIdentifier> prohibitedContracts =
      getProhibitedAncestorContracts(element, elementKey);
    if (requiredContracts.isEmpty() && prohibitedContracts.isEmpty()) {
      // We are done - no contracts to check
      return;
    }
    //
    // Find all contracts already satisfied by ancestors of the element
    //
    Node parent = element.getParentNode();
    // Only the parent's scope is used, so contracts satisfied by the element itself never count
    // against or for it.
    Set <ContractIdentifier> elementContracts = getContractsSatisfiedByNodeAndAncestors(validationState,
                                                                                       parent);

    // Conflict between prohibited contracts and ability to satisfy contract
    for (ContractIdentifier prohibitedContract : prohibitedContracts) {
      if (elementContracts.contains(prohibitedContract)) {
        // We have a prohibited contract; find the outermost ancestor satisfying it
        Node ancestor = parent;
        boolean found = false;
        // Climbs while the next parent's scope still holds the contract. The loop stops on the
        // outermost consecutive ancestor that brings it in. For root > A(X) > B > element, it
        // starts at B, moves to A, and then stops because root does not have X, so A is reported.
        // A null parent yields an empty set, so the loop always ends.
        while (!found) {
          Node nextParent = ancestor.getParentNode();
          Set<ContractIdentifier> ancestorContracts =
            getContractsSatisfiedByNodeAndAncestors(validationState, nextParent);
          if (ancestorContracts.contains(prohibitedContract)) {
            // This ancestor also satisfied the prohibited contract
            // continue searching the ancestors
            ancestor = nextParent;
          }
          else {
            found = true;
          }
        }
        String format = getContext().getTranslatedString("RESOLVER.PROHIBITED_ANCESTOR_MESSAGE");
        String msg = FastMessageFormat.formatMessage(format, element.getTagName(), ancestor.getNodeName());
        validationContext.
          reportError(validationState,
                      21, msg, element, null, null);
      }
    }
    // Conflict between required contract and ability to satisfy contract
    for (ContractIdentifier requiredContract : requiredContracts) {
      if (!elementContracts.contains(requiredContract)) {
        // We have a problem
        ContractDefinition definition = _getGlobalContractDefinitions().get(requiredContract);
        // Get the error message from the contract definition or use the default
        String format = getContext().getTranslatedString("RESOLVER.ELEMENT_NOT_EXPECTED");
        String detail = null;
        // A per-contract violation message takes precedence over the generic missing-ancestor
        // text.
        if (definition != null && definition.getRequiredAncestorViolationMessage() != null){
          detail = definition.getRequiredAncestorViolationMessage();
        }
        else {
          detail = getContext().getTranslatedString("RESOLVER.MISSING_REQUIRED_ANCESTOR");
        }
        String msg = FastMessageFormat.formatMessage(format, element.getTagName(), detail);
        validationContext.
          reportError(validationState,
                      21, msg, element, null, null);
      }
    }
  }

  /**
   * Returns all contracts satisfied by a given XML node and its ancestors.
   * Results are cached in the per validation state.
   * @param validationState state holding the cache of computed answers
   * @param node Node to decide satisfied contracts for
   * @return Set of all satisfied contracts (may be empty).
   */
  protected Set<ContractIdentifier> getContractsSatisfiedByNodeAndAncestors(PerValidationState
                                                                            validationState,
                                                                            Node node) {
    // The cache lives in the per-validation state, so it is discarded with that state and never
    // reused across validations.
    Map<Node, Set<ContractIdentifier>> cache =
      (Map<Node, Set<ContractIdentifier>>)validationState.getPerValidationProperty("ancestorSatisfiedContractCache");
    if (cache == null) {
      // Special identity map for keeping track of already computed answers
      cache = new IdentityHashMap<Node,Set<ContractIdentifier>>(137);
      validationState.setPerValidationProperty("ancestorSatisfiedContractCache",
                                               cache);
    }
    return getContractsSatisfiedByNodeAndAncestors(node, cache);
  }

  /**
   * Builds the set by recursing up to the root, so the depth of recursion equals the node's depth.
   * A null node yields an empty set. Inherited contracts come before local ones: a parent with {X}
   * and a node with {Y} gives {X, Y}. When one side is empty, the other side's set is returned as
   * is, so sets are shared between nodes and must not be modified. A null cache disables
   * memoization.
   */
  protected Set<ContractIdentifier> getContractsSatisfiedByNodeAndAncestors(Node node,
                                                                            Map<Node,Set<ContractIdentifier>> cache) {
    if (node == null) {
      return Collections.emptySet();
    }

    Set<ContractIdentifier> contractsInScope = null;
    if (cache != null) {
      contractsInScope = cache.get(node);
    }
    if (contractsInScope == null) {
      Set<ContractIdentifier> locallySatisfied = getSatisfiedContracts(node);
      Set<ContractIdentifier> inherited =
        getContractsSatisfiedByNodeAndAncestors(node.getParentNode(), cache);
      if (locallySatisfied.isEmpty()) {
        contractsInScope = inherited;
      }
      else if (inherited.isEmpty()) {
        contractsInScope = locallySatisfied;
      }
      else {
        contractsInScope = new LinkedHashSet<ContractIdentifier>(inherited.size() + locallySatisfied.size());
        contractsInScope.addAll(inherited);
        contractsInScope.addAll(locallySatisfied);
      }
      if (cache != null) {
        cache.put(node, contractsInScope);
      }
    }
    return contractsInScope;

  }

  /**
   * With neither a position nor a parent key, the keys creatable at the root of every known
   * grammar are gathered. Key-based creatables come first, then plugin creatables. The plugin
   * creatables are de-duplicated through a HashSet, so their order is unspecified.
   */
  protected Iterator<XmlCreatable> getXmlCreatablesImpl(final XmlCreationContext context) {
    DomPosition position = context.getDomPosition();
    XmlKey parentKey = _getParentKey(context);
    Collection<XmlKey> keys = null;
    if (position == null && parentKey == null) {
      // We have no real context, collect the keys creatable at the
      // root of every grammar.
      keys = new ArrayList<XmlKey>();
      GrammarResolver resolver = getContext().getGrammarResolver();
      for (Iterator gIter = resolver.getGrammars().iterator(); gIter.hasNext(); ) {
        Grammar g = (Grammar)gIter.next();
        XmlKey nsKey = ImmutableXmlKey.createNamespaceKey(g.getTargetNamespace());
        keys.addAll(getCreateableChildrenXmlKeys(null, nsKey));
      }
    }
    else {
      keys = getCreateableChildrenXmlKeys(position, parentKey);
    }
    // Create the base set of creatables
    Collection<Iterator<? extends XmlCreatable>> itrCollection =
      new ArrayList <Iterator<? extends XmlCreatable>> ();
    itrCollection.add(XmlMetadataUtils.getCreatablesFromKeys(keys.iterator()));
    // Add in plugin Creatables
    Set<XmlCreatable> creatables = new HashSet<XmlCreatable>();
    for (XmlCreatablePlugin plugin : _getCreatablePlugins()) {
      List<XmlCreatable> pluginCreatables = plugin.getCreatables(context);
      if (pluginCreatables != null && !pluginCreatables.isEmpty()) {
        creatables.addAll(pluginCreatables);
      }
    }
    // filter by position
    if (!creatables.isEmpty()) {
      Collection<XmlCreatable> coll =
        new ImmutableFilteredCollection<XmlCreatable>(creatables,
                                                      new ImmutableFilteredCollection.Filter<XmlCreatable>() {
        public boolean accept(XmlCreatable o) {
          // With no position, every plugin creatable is accepted.
          if (position == null) {
            return true;
          }
          return o.isValidPosition(context, position);
        }
      });
      itrCollection.add(coll.iterator());
    }
    return new CompositeIterator(itrCollection);
  }

  protected Iterator<XmlCreatable> getPreferredXmlCreatablesImpl(final XmlCreationContext context) {
    DomPosition position = context.getDomPosition();
    XmlKey parentKey = _getParentKey(context);
    // Get name XmlKeys first
    List<XmlKey> preferredCreatableKeys = getCreatablePreferredXmlKeys(position, parentKey);
    // Create list of Creatables from the set of Keys
    Collection<Iterator<? extends XmlCreatable>> itrCollection =
      new ArrayList <Iterator<? extends XmlCreatable>> ();
    itrCollection.add(XmlMetadataUtils.getCreatablesFromKeys(preferredCreatableKeys.iterator()));
    // Add in plugin Creatables
    Set<XmlCreatable> creatables = new HashSet<XmlCreatable>();
    for (XmlCreatablePlugin plugin : _getCreatablePlugins()) {
      List<XmlCreatable> pluginCreatables = plugin.getPreferredCreatables(context);
      if (pluginCreatables != null && !pluginCreatables.isEmpty()) {
        creatables.addAll(pluginCreatables);
      }
    }
    // filter by position
    if (!creatables.isEmpty()) {
      Collection<XmlCreatable> coll =
          new ImmutableFilteredCollection<XmlCreatable>(creatables,
                                                        new ImmutableFilteredCollection.Filter<XmlCreatable>() {
          public boolean accept(XmlCreatable o) {
            return o.isValidPosition(context, position);
          }
        });
        itrCollection.add(coll.iterator());
    }
    return new CompositeIterator(itrCollection);
  }

  /**
   * Each preferred key is tested on its own, so the preferred order is kept and one invalid key
   * does not exclude the rest. With no preferred keys an immutable empty list is returned.
   */
  protected List getCreatablePreferredXmlKeysImpl(DomPosition position,
                                                  XmlKey parentKey) {
    // Get name XmlKeys that could go under parentKey first
    List preferredChildren = getPreferredChildrenXmlKeys(parentKey);

    int preferredCount = preferredChildren.size();
    if (preferredCount > 0) {
      Iterator preferredKeys = preferredChildren.iterator();
      // We need to test each name one at a time to get "preferred" elements in the right order.
      ArrayList creatableKeys = new ArrayList(preferredCount);
      while (preferredKeys.hasNext()) {
        XmlKey preferredChildKey = (XmlKey)preferredKeys.next();
        List preferredChildKeyList = Collections.singletonList(preferredChildKey);
        if (isValidInsertion(position, preferredChildKeyList)) {
          creatableKeys.add(preferredChildKey);
        }
      }
      return creatableKeys;
    }
    return Collections.EMPTY_LIST;
  }

  protected Collection<XmlKey> getCreateableChildrenXmlKeysImpl(final DomPosition position,
                                                                XmlKey parentKey) {
    Collection<XmlKey> list = _getCreatableChildrenXmlKeys(parentKey);
    // With no position, the shared cached collection is returned unfiltered. Otherwise a filtered
    // view over it is returned, testing each key alone.
    if (position == null) {
      // Get all children that could go under parentKey
      return list;
    }
    return new ImmutableFilteredCollection<XmlKey>(list,
        new ImmutableFilteredCollection.Filter<XmlKey>() {
        public boolean accept(XmlKey o) {
          return isValidInsertion(position, Collections.singletonList(o));
        }
      });
  }

  /**
   * This is an implementation detail of getCreateableChildrenXmlKeysImpl(DomPosition position,XmlKey parentKey).
   * This returns all XmlKeys that could end up under the given parentKey.
   * The order of values is not specified and should not be counted on.
   * This collection is cached and shared.  Do NOT mutate the return value of this method!!!!!!
   */
  private Collection<XmlKey> _getCreatableChildrenXmlKeys(XmlKey parentKey) {
    Collection<XmlKey> creatableKeys = _creatableKeys.get(parentKey);
    if (creatableKeys == null) {
      // A key of node type 0 is handled as a namespace-level key. Its creatable children are the
      // top-level non-abstract elements of that namespace.
      if (parentKey.getNodeType() == 0) {
        String ns = parentKey.getNamespace();
        creatableKeys = _getTopLevelNonAbstractElementKeys(ns);
      }
      else {
        GrammarComponent component = getGrammarComponent(parentKey);
        if (component instanceof ElementDef) {
          ElementDef grammarElement = (ElementDef)component;
          List wildcards = TypeUtils.getElementWildcards(grammarElement);
          List<Grammar> grammars
            = TypeUtils.getAllowableGrammars(getContext().getGrammarProvider(),
                                             wildcards);
          Map<String, Collection<XmlKey>> wildcardNsToKeys;
          if (grammars.isEmpty()) {
            wildcardNsToKeys = Collections.emptyMap();
          }
          else {
            wildcardNsToKeys = new LinkedHashMap<String, Collection<XmlKey>>();
            for (Grammar g : grammars) {
              String namespace = g.getTargetNamespace();
              if (includeItemsInCreatableKeysDueToWildcard(parentKey, namespace)) {
                XmlKey namespaceKey = ImmutableXmlKey.createNamespaceKey(namespace);
                Collection<XmlKey> keysForNamespace =
                  getCreateableChildrenXmlKeys(null, namespaceKey);
                // Namespaces that contribute no keys get no slot in the combined collection.
                if (!keysForNamespace.isEmpty()) {
                  wildcardNsToKeys.put(namespace, keysForNamespace);
                }
              }
            }
          }
          Collection<XmlKey> keysDirectlyUnderED = _getCreatableKeys(parentKey,
                                                                     grammarElement.getElementDefs());
          // A direct child that is also reachable through a wildcard namespace is removed here, so
          // the combined collection lists it once. This removes items from the collection returned
          // by _getCreatableKeys, so that collection must support Iterator.remove.
          if (!wildcardNsToKeys.isEmpty() && !keysDirectlyUnderED.isEmpty()) {
            // Drop direct keys already provided through a wildcard namespace
            Iterator directItor = keysDirectlyUnderED.iterator();
            while (directItor.hasNext()) {
              XmlKey directKey = (XmlKey)directItor.next();
              Collection wildcardListForNS =
                wildcardNsToKeys.get(directKey.getElementQName().getNamespace());
              if (wildcardListForNS != null && wildcardListForNS.contains(directKey)) {
                directItor.remove();
              }
            }
          }
          Collection<XmlKey> globalKeys;
          switch (grammarElement.getType().getVariety()) {
            // These varieties only get comment and processing instruction keys
            case 3:
            case 6:
              globalKeys = _sCommentAndPiKeys;
              break;
            default:
              globalKeys = _sCreatableGlobalKeys;
          }
          // Slots are one per wildcard namespace, one for the direct keys if any remain, and one
          // for the global keys, which always come last. With two wildcard namespaces and some
          // direct keys this is 4 slots, in the order wc1, wc2, direct, global.
          int numCollections = 1 + (keysDirectlyUnderED.isEmpty()?0:1)
            + wildcardNsToKeys.size();
          Collection<XmlKey>[] cols = new Collection[numCollections];
          int i = 0;
          if (!wildcardNsToKeys.isEmpty()) {
            for (Collection<XmlKey> wcCollection : wildcardNsToKeys.values()) {
              cols[i] = wcCollection;
              i++;
            }
          }
          if (!keysDirectlyUnderED.isEmpty()) {
            cols[i] = keysDirectlyUnderED;
            i++;
          }
          // At this point every slot but the last is filled, so the global keys go into the final
          // slot.
          assert i == numCollections - 1;
          cols[i] = globalKeys;
          creatableKeys = new MultiCollection(cols);
        }
        else {
          // Components that are not element definitions, including a missing component, only get
          // the global keys.
          creatableKeys = _sCreatableGlobalKeys;
        }
      }
      // The cached value may be one of the static shared collections or a MultiCollection over
      // other cached collections. Neither the cache nor any caller may mutate it.
      _creatableKeys.put(parentKey, creatableKeys);
    }
    return creatableKeys;
  }

  /**
   * Each allowed element adds its own key if it is not abstract. It then adds its fixed-attribute
   * variants that pass the menu check, then its pseudo keys. Abstract elements still get a key
   * built, because the variant and pseudo-key lookups start from it.
   */
  private List<XmlKey> _getCreatableKeys(XmlKey parentKey,
                                         Collection<ElementDef> allowedElements) {
    GrammarResolver grammarResolver = getContext().getGrammarResolver();
    ArrayList<XmlKey> creatableKeys = new ArrayList<XmlKey>(allowedElements.size());
    for(ElementDef childElement : allowedElements) {
      XmlKey elementKey = 
        DerivedXmlKey.createElementKey(getContext().getGrammarResolver(),
                                       parentKey,
                                       childElement)
        .intern();

      if (!childElement.isAbstract()) {
        // Non-abstract elements are creatable directly.
        creatableKeys.add(elementKey);
      }
            
      Collection<FixedAttributeElementDef> fixedDefs = 
        grammarResolver.getFixedAttributeElementDefs(childElement);
            
      if (!fixedDefs.isEmpty()) {
        // If this ElementDef does specify the replacement of fixed attrs, then
        // we add an XmlKey for each creatable fixed-attr-eD.
        for(FixedAttributeElementDef fe : fixedDefs) {
          QualifiedName feName = fe.getQualifiedName();
                    
          // A copy of the path, with only the last step swapped for the fixed-attribute name. For
          // example, [a, b] becomes [a, fe], so the interned key's own path is left as it is.
          ArrayList elementQNamePath =
            new ArrayList<QualifiedName>(elementKey.getElementQNamePath());
          elementQNamePath.set(elementQNamePath.size() - 1, feName);
                    
          XmlKey feKey = ImmutableXmlKey.createElementKey(elementQNamePath);
          if (isXmlKeyCreatableInMenu(null, parentKey, feKey)) {
            creatableKeys.add(feKey);
          }
        }
      }

      for(XmlKey pseudoKey : _evaluator.getPseudoXmlKeys(elementKey)) {
        if (isXmlKeyCreatableInMenu(null, parentKey, pseudoKey)) {
          creatableKeys.add(pseudoKey);
        }
      }
    }
    // The capacity was sized from allowedElements, but variants and pseudo keys can grow the list.
    // Trimming matters because results may be kept in _nsToTopLevelKeyList.
    creatableKeys.trimToSize();
    return creatableKeys;
  }

  /**
   * The qname is expected to carry a prefix, for example "h:p", giving prefix "h" and local name
   * "p". The prefix is resolved through the preferred-prefix map. A derived key is built only when
   * the parent definition declares the child; otherwise the key comes from the name alone.
   */
  protected XmlKey createXmlKeyFromString(XmlKey parentKey, ElementDef parentDef,
                                          String qname) {
    GrammarResolver grammarResolver = getContext().getGrammarResolver();

    int indexOfColon = qname.indexOf(':');
    String prefix = qname.substring(0, indexOfColon);
    String namespaceURI = getNamespaceURIFromPrefix(prefix);
    String localName = qname.substring(indexOfColon + 1);

    QualifiedName elementQName = QualifiedName.getQualifiedName(namespaceURI, localName);
      
    XmlKey elementKey;
    ElementDef currChildDef = parentDef.getElementDefByName(elementQName);

    if (currChildDef != null) {
      elementKey = DerivedXmlKey.createElementKey(grammarResolver, parentKey, elementQName);
    } else {
      elementKey = ImmutableXmlKey.createElementKey(elementQName);
    }

    elementKey = elementKey.intern();
    return elementKey;
  }

  /**
   * Returns no keys for attribute keys or when no key can be found. An unprefixed name such as
   * "button" takes the parent's namespace, while "f:view" uses the namespace mapped to "f". Empty
   * names are skipped.
   */
  protected List<XmlKey> getPreferredChildrenXmlKeysImpl(Node parentNode, XmlKey parentKey) {
    if (parentKey == null) {
      parentKey = getNodeXmlKey(parentNode);
    }
    if ((parentKey == null) || (parentKey.getAttributeQName() != null)) {
      return Collections.emptyList();
    }

    List<String> preferredChildrenNames = getPreferredChildrenImpl(parentNode, parentKey);
    if ((preferredChildrenNames == null) || preferredChildrenNames.isEmpty()) {
      return Collections.emptyList();
    }

    List<XmlKey> preferredChildrenKeys =
      new ArrayList<XmlKey>(preferredChildrenNames.size());

    // Assumes the parent key resolves to an ElementDef, since getElementDefByName is called on it
    // without a null check.
    ElementDef parentDef = (ElementDef) getGrammarComponent(parentKey);
    GrammarResolver grammarResolver = getContext().getGrammarResolver();

    for(String preferredChildName : preferredChildrenNames) {
      if (preferredChildName.length() > 0) {
        String namespaceURI;
        String localName;

        int indexOfColon = preferredChildName.indexOf(':');
        if (indexOfColon < 0) {
          namespaceURI = parentKey.getNamespace();
          localName = preferredChildName;
        } else {
          String prefix = preferredChildName.substring(0, indexOfColon);
          namespaceURI = getNamespaceURIFromPrefix(prefix);
          localName = preferredChildName.substring(indexOfColon + 1);
        }

        QualifiedName elementQName =
          QualifiedName.getQualifiedName(namespaceURI, localName);

        XmlKey elementKey;
        ElementDef currChildDef = parentDef.getElementDefByName(elementQName);

        if (currChildDef != null) {
          elementKey =
            (DerivedXmlKey.createElementKey(grammarResolver, parentKey, elementQName));
        } else {
          elementKey = ImmutableXmlKey.createElementKey(elementQName);
        }

        elementKey = elementKey.intern();
        preferredChildrenKeys.add(elementKey);
      }
    }
    return preferredChildrenKeys;
  }

  /**
   * A null or empty value for a required node is rejected before any type check. After that the
   * simple type validates the string form. Then any vetoable listener receives both the raw and
   * the string value, and a veto reaches the caller as an exception.
   */
  protected void validateValueImpl(Node node, XmlKey nodeKey, Node ownerNode,
                                   Object newValue)
    throws Exception {
    SimpleType simpleType = getModifiedSimpleType(node, nodeKey, newValue);

    String stringValue = getStringRepresentation(nodeKey, newValue);
    if (((stringValue == null) || "".equals(stringValue))
        && isRequired(nodeKey, ownerNode)) {
      throw new IllegalArgumentException("Required attributes cannot be set " +
                                         "to null.");
    } else {
      if (simpleType != null) {
        simpleType.validateValue(stringValue);
      }
      
      VetoableChangeListener vcl = getValidator(nodeKey);
      if (vcl != null) {
        String propertyName = getPropertyNameImpl(node, nodeKey);
        PropertyChangeEvent e =
          new ContextualPropertyChangeEvent(ownerNode, propertyName, newValue,
                                            stringValue, getContext());
        vcl.vetoableChange(e);
      }
    }
  }

  /**
   * Null stays null. Without a simple type the value's toString() is used.
   */
  protected String getStringRepresentationImpl(XmlKey key, Object value)
    throws GrammarException {
    if (value == null) {
      return null;
    }

    SimpleType st = getModifiedSimpleType(key, value);
    if (st == null) {
      return value.toString();
    } else {
      return JavaTypeManager.getInstance().convertToString(value, st);
    }
  }

  /**
   * Throws for required attributes. If an AttributeSetter exists, it receives "" and its result is
   * returned; otherwise the attribute is removed from its owner.
   */
  protected boolean setAttributeEmptyStringImpl(Attr attribute, Object newValue) {
    if (isRequired(attribute, attribute.getOwnerElement())) {
      throw new IllegalArgumentException(getContext().getTranslatedString("RESOLVER.REQUIRED_ERROR"));
    } else {
      XmlKey key = getNodeXmlKey(attribute);
      Element owner = attribute.getOwnerElement();
      AttributeSetter as = getAttributeSetter(key);
      if (as != null) {
        return as.setAttribute(getContext(), key, attribute, owner, "");
      }

      owner.removeAttributeNS(attribute.getNamespaceURI(),
                              DomUtils.getLocalName(attribute));
      return true;
    }
  }

  /**
   * Clearing a non-required node removes it from its parent, so the node must have a parent.
   */
  protected boolean setNodeEmptyStringImpl(Node node, Object newValue) {
    Node parent = node.getParentNode();
    if (isRequired(node, parent)) {
      throw new IllegalArgumentException(getContext().getTranslatedString("RESOLVER.REQUIRED_ERROR"));
    } else {
      parent.removeChild(node);
      return true;
    }
  }

  protected void handleModelInvalidateEvent(XmlModelEvent event) {
    // Noop
  }
  
  protected void handleModelChangeEvent(XmlModelEvent event) {
    // Noop
  }

  protected boolean isPaletteDisplayedForGrammarImpl(Grammar g) {
    return true;
  }
  
  protected boolean isAllPalettePageDisplayedForGrammarImpl(Grammar g) {
    return true;
  }

  /**
   * Determine whether the Palette should use a special page for preferred content.
   *
   * @return true by default
   */  
  protected boolean isPreferredPalettePageEnabledImpl() {
    return true;
  }

  /**
   * Sync failures are logged at SEVERE and swallowed, so callers cannot tell whether syncing
   * succeeded.
   */
  protected void syncNodeImpl(Node oldNode, Node newNode, XmlKey key, XmlKey hint) {
    try {
      DomUtils.syncNode(oldNode, newNode);
    } catch (Exception e) { 
      // Sync failures are only logged.
      getModel().getLogger().log(Level.SEVERE, "Error calling syncNode", e);
    } 
  }

  /**
   * For nodes in the document, the order is the metadata layout, then the extra layouts, then
   * annotation layouts. A generated layout is used only if the first two produce nothing. Nodes
   * outside the document get only the generated creator layout. The generator is disposed even
   * when generation throws.
   */
  protected List<URL> getPropertyFormLayoutImpl(PropertyModel propertyModel, XmlKey key, 
                                                Node node) {
    PropertyFormLayoutGenerator pflg =
      PropertyFormLayoutGenerator.newInstance();

    List<URL> urls = new ArrayList<URL>(3);
    URL url = null;

    try {
      pflg.setPropertyModel(propertyModel);
      pflg.setInspectableKey(key);

      // We must not return the creator layout if the Node is part of the 
      // Document hierarchy.
      if (DomUtils.isInDocumentHierarchy(node)) {
        List<URL> extraUrls = getExtraPropertyFormLayouts(key, node);
        url = XmlModelMetadataMethods.getPropertyFormLayout(getMetadataEvaluator(),
                                                            key, node);
        if(url != null) {
          urls.add(url);
        }
        if(extraUrls != null) {
          urls.addAll(extraUrls);
        }
        // A layout is generated only when no metadata layouts were found and the key has a grammar
        // component.
        if (urls.isEmpty() &&
            (GrammarUtils.getGrammarComponent(getContext().getGrammarResolver(),
                                              key) != null)) {
          url = _piLayoutUrls.get(key);
          if (url == null) {
            url = pflg.generatePIPropertyLayout();
            if (url != null) {
              _piLayoutUrls.put(key, url);
            }
          }
          if (url != null) {
            urls.add(url);
          }
        }

        // Add layout from an Annotation File to this list
        if (node != null) {
          urls.addAll(_getAnnotationLayoutFile(node));
        }
      } else {
        url = _creatorLayoutUrls.get(key);
        if (url == null) {
          url = pflg.generateCreatorPropertyLayout();
          if (url != null) {
            _creatorLayoutUrls.put(key, url);
          }
        }
        if (url != null) {
          urls.add(url);
        }
      }
    } finally {
      pflg.dispose();
    }
    return urls;
  }


  /**
   * Get AnnotationLayoutFile for given Node
   * @param node to get layout file for.
   * @return the annotation layout URLs, or an empty list if there are none.
   */
  private List<URL>  _getAnnotationLayoutFile(Node node) {
     AnnotationProvider provider =
                        getContext().getAnnotationModel().getAnnotationProvider(node);
     if (provider != null) {
        AnnotationMetadataResolver annResolver =
          getContext().getAnnotationMetadataResolver();
        List<URL> annotationLayoutURLs =
          annResolver.getAnnotationPropertyFormLayouts(provider, node);
        if (annotationLayoutURLs != null) {
          return annotationLayoutURLs;
        }
      }
      return  Collections.emptyList();
  }


  protected List<URL> getExtraPropertyFormLayouts(XmlKey key, Node node) {
    URL url = XmlModelMetadataMethods.getExtraPropertyFormLayout(getMetadataEvaluator(),
                                                                 key, node);
    if(url == null) {
      return Collections.emptyList();
    }
    return Collections.singletonList(url);
  }

  /**
   * Utility for use within methods that have signatures including both an XmlKey and a Node.
   * @param key the XmlKey associated with this method call, may be null
   * @param node the Node associated with this method call, may be null
   * @return the Node Type if node is not null; if the node is null the XmlKey type is returned if the
   *         XmlKey is not null; otherwise, Short.MAX_VALUE is returned
   */
  protected final short getNodeType(XmlKey key, Node node) {
    if (node != null) {
      return node.getNodeType();
    } else if (key != null) {
      return key.getNodeType();
    } else {
      return Short.MAX_VALUE;
    }
  }


  /**
   * Add because <any> allowed in W3C XML Schema grammars.
   * sub-classes must always return a boolean indicating whether to include the items
   * @param parentKey Incoming for sub-class determination.
   * @param namespace Incoming for sub-class determination.
   * @return boolean True by default
   */
  protected boolean includeItemsInCreatableKeysDueToWildcard(XmlKey parentKey,
                                                             String namespace) {
    return true;
  }

  protected String getBundleNameForLayoutFileImpl(Node node, XmlKey key, URL layoutFile) {
    XmlKey nsKey = ImmutableXmlKey.getNamespaceKey(key);
    return getDefaultBundleName(nsKey);
  }

  /**
   * Checks whether the cavip should be provided to the editor. Only
   * metadata-backed providers for components that are not constrained to
   * enumerations qualify.
   *
   * @param cavip may be null
   * @param validationContext the validation context
   * @param node may be null
   * @param key the key being checked
   * @return boolean true if the cavip should be provided
   */
  protected boolean checkAttributeValueItemProviderConstraint(ContextualAttributeValueItemProvider cavip,
                                                              ModelValidationContext validationContext,
                                                              Node node,
                                                              GrammarComponent grammarComponent,
                                                              XmlKey key) {
    // Returns false for a null provider, a provider not backed by metadata, a missing grammar
    // component, or a simple type limited to enumerations.
    if (cavip == null) {
      return false;
    }


    //No check required until we are metadata based.
    if (!(cavip instanceof MetadataBackedAttributeValueItemProvider)) {
      return false;
    }

    if(grammarComponent == null)
      return false;

    Type type = null;

    if (grammarComponent instanceof ElementDef)
      type = ((ElementDef)grammarComponent).getType();
    else if (grammarComponent instanceof AttributeDef)
      type = ((AttributeDef)grammarComponent).getType();


    if (TypeUtils.isSimpleType(type) &&  AttributeValueUtils.isConstrainedToEnumerations((SimpleType)type))
      return false;

    return true;
  }

  /**
   * Checks only providers limited to enumerations. The value comes from an element's text or an
   * attribute's value, and a value the provider rejects is reported as a warning.
   */
  private void _checkValueConstraint(ContextualAttributeValueItemProvider cavip,
                                               ModelValidationContext validationContext,
                                               PerValidationState validationState, Node node,
                                               XmlKey key) {
    String value = null;
    String msg = null;
    if (cavip.isConstrainedToEnumeration()) {

      if (node instanceof org.w3c.dom.Element) {
          value = DomUtils.getTextNodeValue(node);
          msg = "Value " + value + " for element " + key.getElementQName();
        }
      else if (node instanceof org.w3c.dom.Attr) {
        value = node.getNodeValue();
        msg = "Value " + value + " for attribute " + key.getAttributeQName();
        }

      if (!cavip.validateAttributeValueItem(value)) {
        validationContext.reportWarning(validationState,
                                        37,
                                        msg + " is not specified in the enumeration",
                                        node, key);        
      }
    }
  }

  private synchronized void _clearPrefixToNamespaceMap() {
    _prefixToNamespaceMap = null;
  }

  /**
   * Built from each grammar's preferred prefix. When two grammars share a prefix, the one iterated
   * later wins, and grammars with no preferred prefix are not mapped. Synchronized with the clear
   * method so a rebuild and a clear never overlap.
   */
  private synchronized Map _getPrefixToNamespaceMap() {
    if (_prefixToNamespaceMap == null) {
      _prefixToNamespaceMap = new HashMap<String, String>(13);
      Collection grammars = getContext().getGrammarResolver().getGrammars();
      Iterator gIter = grammars.iterator();
      
      while (gIter.hasNext()) {
        Grammar g = (Grammar) gIter.next();
        String ns = g.getTargetNamespace();
          
        XmlKey gKey = ImmutableXmlKey.createNamespaceKey(ns);
        String preferredPrefix = getPreferredPrefix(gKey);

        if (preferredPrefix != null) {
          // last grammar wins "Latest metadata wins"
          _prefixToNamespaceMap.put(preferredPrefix, ns);
        }
      }
    }

    return _prefixToNamespaceMap;
  }
  
  private boolean _booleanValue(Boolean obj, boolean defaultValue) {
    if (obj == null) {
      return defaultValue;
    }
        
    return obj.booleanValue();
  }

  private int _intValue(Number obj, int defaultValue) {
    if (obj == null) {
      return defaultValue;
    }
        
    return obj.intValue();
  }

  /**
   * A fixed-attribute element shows as "local - value", for example "value - 0". A non-empty value
   * actually set on the element takes precedence over the grammar's fixed value.
   */
  private String _getDefaultShortDisplayName(Element element, XmlKey key) {
    String local = key.getLocalName();
        
    QualifiedName lastQName = key.getElementQName();
    String fixedAttrValue = lastQName.getAttributeValue();
    if (fixedAttrValue != null) {
      // this is a fixed attribute element, convention is Property Value
      if (element != null) {
        // we may have a better idea of the fixed attribute value
        String specifiedValue =
          element.getAttributeNS(lastQName.getAttributeNamespace(),
                                 lastQName.getAttributeName());
        if (specifiedValue != null && !specifiedValue.isEmpty()) {
          fixedAttrValue = specifiedValue;
        }
      }
      return _formatADashB(local, fixedAttrValue);
    }
        
    return local;
  }

  /**
   * Builds the label "name - favoriteValue". A doctype is named by its public id, then its system
   * id, then its name. Text and comment nodes have no name, so only their favorite value is
   * returned, which may be null.
   */
  private String _getNameAndFavoriteProperty(Node node) {
    String displayName;
    switch (node.getNodeType()) {
    case Node.DOCUMENT_TYPE_NODE:
      DocumentType docType = (DocumentType)node;
      if (docType.getPublicId() != null) {
        displayName = docType.getPublicId();
      } else if (docType.getSystemId() != null) {
        displayName = docType.getSystemId();
      } else {
        displayName = docType.getName();
      }
      break;
    case Node.TEXT_NODE:
    case Node.COMMENT_NODE:
      // We don't use the tag name since it's "#text" for text and "#comment"
      // for comment, not helpful for the user.
      displayName = "";
      break;
    default:
      displayName = getShortDisplayName(node);
      break;
    }
        
    XmlKey nodeKey = getNodeXmlKey(node);

    String favoritePropertyValue = null;
    XmlKey favoriteProperty = getFavoriteProperty(nodeKey);
    if (favoriteProperty != null && 
        !favoriteProperty.equals(_getFixedAttribute(nodeKey))) {
      // Don't use fixed attribute as favoriteProperty
      //  <value>0</value> displays as "value"
      //  <value>0 - Select All</value> displays as "value - 0"
      favoritePropertyValue = getFavoritePropertyValue(node);

      // Limit the length of the favorite property tooltip
      // display to maximum of 500 chars.
      if (favoritePropertyValue != null) {
        // Cuts the value to 497 chars plus "..." for exactly 500. Whitespace is collapsed
        // afterwards, so the final text can be shorter.
        if (favoritePropertyValue.length() > 500) {
          StringBuffer newFav = new StringBuffer(500);
          newFav.append(favoritePropertyValue.substring(0, 497));
          newFav.append("...");
          favoritePropertyValue = newFav.toString();
        }
        // Each run of spaces, tabs or newlines becomes one space, so the label stays on one line.
        Matcher matcher = _WHITESPACE_PATTERN.matcher(favoritePropertyValue);
        favoritePropertyValue = matcher.replaceAll(" ");
        favoritePropertyValue = favoritePropertyValue.trim();
      }
    }

    boolean hasFavoriteProperty = favoritePropertyValue != null &&
                                  favoritePropertyValue.length() > 0;
    boolean hasDisplayName = displayName != null && displayName.length() > 0;

    if (!hasDisplayName) {
      return favoritePropertyValue;
    }
    if (hasFavoriteProperty) {
      return _formatADashB(displayName, favoritePropertyValue);
    } else {
      return displayName;
    }
  }

  protected final boolean isFavoritePropertyFixedAttributeImpl(XmlKey key) {
    // If favorite Property is also the name of the 
    // fixed attribute for an element then do not show the 
    // node's favorite property.
    XmlKey fixedAttribute = _getFixedAttribute(key);
    if( fixedAttribute != null && 
        fixedAttribute.equals(getFavoriteProperty(key)) )
      return true;
    return false;
  }

  /**
   * Only element keys whose last QName carries a fixed attribute value yield a key. The result is
   * an attribute key on the same path.
   */
  private XmlKey _getFixedAttribute(XmlKey key) {
    if( key.getNodeType() != Node.ELEMENT_NODE) 
      return null;

    QualifiedName qName = key.getElementQName();
    if (qName.getAttributeValue() != null) {
      return ImmutableXmlKey.createAttributeKey(key.getElementQNamePath(),
                                                qName.getAttributeName());
    }
    return null;
  }

  /**
   * A namespace without a grammar caches an empty list, so the lookup is not repeated. Cached
   * lists are unmodifiable because callers share them.
   */
  private List<XmlKey> _getTopLevelNonAbstractElementKeys(String namespace) {
    List<XmlKey> keys = _nsToTopLevelKeyList.get(namespace);
    if (keys == null) {
      Grammar grammar = 
        getContext().getGrammarProvider().getGrammarForNamespace(namespace);
      if (grammar == null) {
        keys = Collections.emptyList();
      } else {
        keys = CollectionUtils.createUnmodifiableList(_getCreatableKeys(ImmutableXmlKey.createNamespaceKey(namespace),
                                                                        grammar.getElementDefs()));
      }
      _nsToTopLevelKeyList.put(namespace, keys);
    }
    return keys;
  }    


  private static String _formatADashB(String first, String second) {
    return FastMessageFormat.formatMessage("{0} - {1}", first, second);
  }
  
  /**
   * Checks an insertion into a container whose content model is an "all" group, where each allowed
   * child definition may appear at most once. The existing children use up entries from the
   * allowed set first, then the inserted keys (when given) or the inserted nodes. For example,
   * with allowed {a, b}, an existing a and an inserted a, the check fails.
   */
  private boolean _isValidAllInsertion(Node containerNode, NodeList insertNodes,
                                      List insertKeys) {
    ElementDef containerDef = (ElementDef) getGrammarComponent(containerNode);
    
    Set allowedContents = new HashSet(containerDef.getElementDefs());

    NodeList currentChildren = containerNode.getChildNodes();

    boolean isValid = _isValidAllInsertionNodes(allowedContents, currentChildren);
    if (isValid) {
      if (insertKeys != null) {
         isValid = _isValidAllInsertionKeys(allowedContents, insertKeys);
      }
      else {
         isValid = _isValidAllInsertionNodes(allowedContents, insertNodes);
      }
    }
    return isValid;
  }

  private boolean _isValidAllInsertionNodes(Set availableElementDefs, NodeList insertNodes) {
    int childCount = insertNodes.getLength();
    for (int i = 0; i < childCount; i++) {
      Node currentChild = insertNodes.item(i);

      GrammarComponent childGrammar = getGrammarComponent(currentChild);       
      // Removal fails when the definition was already used up or was never allowed, so a repeated
      // child also fails.
      if(!availableElementDefs.remove(childGrammar)) 
        return false;
    }
    return true;
  }

  private boolean _isValidAllInsertionKeys(Set availableElementDefs, List insertKeys) {
    int keyCount = insertKeys.size();
    for (int i = 0; i < keyCount; i++) {
      XmlKey currentKey = (XmlKey)insertKeys.get(i);
      GrammarComponent childGrammar = getGrammarComponent(currentKey);
      if (childGrammar == null) {
        childGrammar = getGrammarComponent(currentKey);
      }
      if(!availableElementDefs.remove(childGrammar))
        return false;
    }
    return true;
  }

  /**
   * Collapses a group that occurs exactly once (minOccurs and maxOccurs both 1) and has at most
   * two particles. With two particles only the second one is followed, so the first is ignored.
   * Unwrapping repeats for as long as that particle is itself a ContentGroup.
   */
  private static ContentGroup _getRealContentGroup(ContentGroup group)
  {
    if (group != null)
    {
      //check maxOccurs and minOccurs
      if (group.getMaxOccurs() == 1 && group.getMinOccurs() == 1)
      {
        group.getVariety();
  
        //Only groups with at most 2 particles are unwrapped
        Collection contents = group.getComponents();
        if (contents.size() <= 2)
        {
          Iterator contentsIterator = contents.iterator();
          Object onlyChild = contentsIterator.next();
          if (contents.size() == 2)
          {
            onlyChild = contentsIterator.next();
          }
          if (onlyChild instanceof ContentGroup)
          {
            return _getRealContentGroup((ContentGroup)onlyChild);
          }
        }
      }
    }
    // Returns the argument unchanged, including null, when it cannot be unwrapped any further.
    return group;
  }

  /**
   * Helper method to determine if a selection is Transferable or Deletable.
   * @param isTransfer true to check for transferability
   * @return true if the current selection is transferable, otherwise false.
   */
  private boolean _isSelectionTransferableOrDeletable(boolean isTransfer)
  {
    Selection sel = getModel().getSelection();
    if (sel.isEmpty())
    {
      // an empty selection is neither transferable nor deletable
      return false;
    }

    // check each selected node, if any are not transferable, then the whole
    // selection is not transferable.
    Iterator itor = sel.getSelectedNodes();
    // Stops at the first node that fails, so a single failing node makes the whole selection fail.
    while (itor.hasNext())
    {
      Node curNode = (Node) itor.next();
      if (isTransfer && !isTransferable(curNode))
        return false;
      else if (!isTransfer && !isDeletable(curNode))
        return false;
    }
    // If we made it here then the node(s) are transferable or deletable, as appropriate
    return true;
  }

  /**
   * Clear any caching done by this instance
   */
  private void _clearCache()
  {
    // Drops every grammar-derived cache. GrammarListener.invalidate calls this, so any new
    // grammar-derived cache must also be cleared here or it will serve stale data.
    _favoriteProperties.clear();
    _availableAttributeKeys.clear();
    _requiredAttributeKeys.clear();
    _requiredChildElementKeys.clear();
    _cachedVirtualAttrKeys.clear();
    _creatableKeys.clear();
    _nsToTopLevelKeyList.clear();  // clearing out the top level keys list.
    _clearPrefixToNamespaceMap();
    _elementKeyToIdAttributeQName.clear();
    _clearTopLevelCategoryDefinitions();
    _clearGlobalContractCache();

    _piLayoutUrls.clear();
    _creatorLayoutUrls.clear();

    _clearAttributeValueProviderDeclarationsMap();
  }
  
  /**
   * Returns the QName of the first attribute of the element with the given
   * key whose type is an ID type, or null if there is no such attribute.
   * The result is cached per key.
   */
  private QualifiedName _getIdAttributeName(XmlKey key)
  {
    // Values are either a QualifiedName or _UNSET_VALUE. The sentinel records "looked up, no ID
    // attribute", because the concurrent cache map cannot hold null values. A missing entry means
    // the lookup has not been done yet.
    Object cached = _elementKeyToIdAttributeQName.get(key);
    if (cached == _UNSET_VALUE)
      return null;

    if (cached instanceof QualifiedName)
      return (QualifiedName) cached;

    QualifiedName ret = null;
    GrammarComponent gc = getGrammarComponent(key);
    // The grammar component may be null
    if (gc instanceof ElementDef)
    {
      ElementDef def = (ElementDef)gc;
      Collection<AttributeDef> attrDefs = def.getAttributeDefs();
      for (AttributeDef attrDef : attrDefs)
      {
        if (TypeUtils.isIdType(attrDef.getType()))
        {
          ret = attrDef.getQualifiedName();
          // Only the first ID-typed attribute, in getAttributeDefs order, is used.
          break;
        }
      }
    }
    cached = (ret == null) ? _UNSET_VALUE : ret;
    _elementKeyToIdAttributeQName.put(key, cached);
    return ret;
  }

  private ResourceBundle _getDefaultBundle(
    Node     node,
    XmlKey   key)
  {
    String bundleName = getDefaultBundleNameImpl(node, key);
    if (bundleName == null)
      return null;

    // A null bundle name yields null, but a named bundle that cannot be found makes getBundle
    // throw MissingResourceException.
    return ResourceBundle.getBundle(bundleName, getLocale());
  }

  private ValidatorCallback _getAttachedValidatorCallback(
    Node    node,
    XmlKey  xmlKey)
  {
    ValidatorCallback vc = getValidatorCallback(node, xmlKey);
    // The callback is bound to this resolver's context before it is returned, so callers always
    // receive an attached BaseValidatorCallback.
    if (vc != null && vc instanceof BaseValidatorCallback)
    {
      ((BaseValidatorCallback)vc).__ensureContextIsAttached(getContext());
    }
    return vc;
  }

  /**
   * Reports a warning if the given key is deprecated.
   */
  private void _checkDeprecation(
    ValidationContext   validationContext,
    PerValidationState  validationState,
    Node                node,
    XmlKey              xmlKey)
  {
    if (isDeprecated(xmlKey))
    {
      ValidationException vex =
        new XmlMetadataValidationException(120, getDeprecated(xmlKey), node, null);
      // Deprecation is reported as a warning only, so validation of the node carries on.
      validationContext.reportWarning(validationState, vex);
    }
  }

  /**
   * Connects model events to the resolver's overridable handlers. It is registered only when a
   * model is given.
   */
  private class Listener extends XmlModelAdapter
  {
    @Override
    public void invalidate(XmlModelEvent event)
    {
      handleModelInvalidateEvent(event);
    }
    
    @Override
    public void modelChanged(XmlModelEvent event)
    {
      handleModelChangeEvent(event);
    }
  }

  /**
   * Connects grammar resolver events to cache clearing and to re-firing for metadata listeners.
   */
  private class GrammarListener extends GrammarResolverAdapter
  {
    public void invalidate(GrammarResolverEvent e)
    {
      // A grammar invalidation makes every derived cache stale. A plain resolver change is only
      // forwarded to listeners and keeps the caches.
      _clearCache();
    }

    public void grammarResolverChanged(GrammarResolverEvent e)
    {
      fireXmlMetadataResolverEvent(e);
    }
  }

  /**
   * Returns true if the specified node is required, given the context
   * provided by the parent node.
   *
   * @param child   the child node that may or may not (depending on the
   *                parent) be deleted or added. Required
   * @param parent  the parent of the child in the context in which it is
   *                to be removed from or added to the parent.
   *
   * @return boolean  true if the child is required, false else.
   */
  public final boolean isRequired(Node child, Node parent)
  {
    if (parent == null)
    {
      // A null parent is logged with an exception to capture the stack trace, but the method
      // answers false instead of throwing.
      _LOGGER.log(Level.WARNING, "Null parent node passed to isRequired()",
                  new IllegalArgumentException("Null parent node passed to isRequired()"));
      return false;
    }
    return isRequiredImpl(child, getNodeXmlKey(child), parent, getNodeXmlKey(parent));
  }

  /**
   * Returns true if the specified key is required under the given
   * parent node
   *
   * @param childKey the childKey that may or may not (depending on the
   *                 parent) be deleted or added. Required
   * @param parent   the parent of the child in the context in which it is
   *                 to be removed from or added to the parent.
   *
   * @return boolean true if the child is required, false else.
   */
  public final boolean isRequired(XmlKey childKey, Node parent)
  {
    if (parent == null)
    {
      _LOGGER.log(Level.WARNING, "Null parent node passed to isRequired()",
                  new IllegalArgumentException("Null parent node passed to isRequired()"));
      return false;
    }
    return isRequiredImpl(null, childKey, parent, getNodeXmlKey(parent));
  }

  /**
   * If the nodes in question are actually in the document tree, use
   * isRequired(Node child, Node parent)instead.
   *
   * @param childKey  the child key of the child whose requirement we are
   *                  interested in.
   * @param parentKey the parent in which the child may or may not be required
   *                  under.
   *
   * @return boolean  true if the child is required, false else.
   *
   * @see #isRequired(Node child, Node parent)
   */
  public final boolean isRequired(XmlKey childKey, XmlKey parentKey)
  {
    if (parentKey == null)
    {
      _LOGGER.log(Level.WARNING, "Null parentKey passed to isRequired()",
                  new IllegalArgumentException("Null parentKey passed to isRequired()"));
      return false;
    }
    return isRequiredImpl(null, childKey, null, parentKey);
  }

  /**
   * Implementation of isRequired semantics, params as
   * {@link #isRequired(Node,Node)} and {@link #isRequired(XmlKey,XmlKey)}.
   *
   * @param child     the child node, may be null.
   * @param childKey  key of the child.
   * @param parent    parent of the child.
   * @param parentKey parentKey of the child.
   *
   * @return boolean  true if the child is required, false else.
   */
  protected boolean isRequiredImpl(
    Node    child,
    XmlKey  childKey,
    Node    parent,
    XmlKey  parentKey)
  {
    // A missing key on either side means nothing can be required, so this returns false rather
    // than throwing.
    if ((childKey == null) || (parentKey == null))
      return false;
    
    // An attribute is required if it is in the required attribute set of the
    // parent; an element is required if it is in the required child element set.
    checkNodeType:
    {
      short childNodeType = childKey.getNodeType();
      if (childNodeType == Node.ATTRIBUTE_NODE)
      {
        Set<XmlKey> requiredAttrKeys = _getRequiredAttributeKeys(parentKey);
        return requiredAttrKeys.contains(childKey);
      } else if (childNodeType == Node.ELEMENT_NODE)
      {
      } else if (childNodeType == Node.TEXT_NODE)
      {
        // For text keys the containing element's key is checked. When the given parent is the
        // text node itself, its own parent node is used as the containing element.
        return isTextValueRequired((parent != null && parent.getNodeType() == Node.TEXT_NODE) ?
                                   getNodeXmlKey(parent.getParentNode()) : parentKey);
      }
      else break checkNodeType;

      // Element keys fall through from the empty ELEMENT_NODE branch to this check. Every node
      // type other than attribute, element or text breaks out of the block and yields false.
      Set<XmlKey> requiredChildElementKeys = _getRequiredChildElementKeys(parentKey);
      return requiredChildElementKeys.contains(childKey);
    }

    return false;
  }

  /**
   * Implementation of isTextValueRequired, param as
   * {@link #isTextValueRequired(XmlKey key)}.
   * @param key key of the element of interest
   * @return true if the element text value is required, false otherwise
   *
   * @see #isTextValueRequired(XmlKey key)
   */
  protected boolean isTextValueRequiredImpl(XmlKey key)
  {
    GrammarComponent gc = getGrammarComponent(key);
    ElementDef grammarElement = (ElementDef)gc;
    if (grammarElement != null)
    {
      // When no simple type is found, the text value is treated as not required.
      SimpleType simpleType =
        TypeUtils.getSimpleTypeAncestor(grammarElement.getType());
  
      if (simpleType != null)
      {
        try
        {
          simpleType.validateValue("");
        }
        catch (GrammarException e)
        {
          // if the empty string is not allowed then this is a required element
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Calculates and returns all <code>XmlKeys</code> for the required
   * attributes that are valid on the given element <code>XmlKey</code>.
   *
   * @param elementKey XmlKey for which we return the set of valid required
   *                   attributes.
   */
  private Set<XmlKey> _getRequiredAttributeKeys(XmlKey elementKey)
  {
    // The result is computed once per element key and kept until _clearCache runs on grammar
    // invalidation.
    Set<XmlKey> requiredAttrSet = _requiredAttributeKeys.get(elementKey);
    if (requiredAttrSet == null)
    {
      requiredAttrSet = new HashSet<>();
      //Find the attributes for the element.
      GrammarComponent grammarComponent = getGrammarComponent(elementKey);
      if (grammarComponent instanceof ElementDef) 
      {
        ElementDef elementDef  = (ElementDef)grammarComponent;
        Collection<AttributeDef> attrDefs = elementDef.getAttributeDefs();
        for (AttributeDef attr : attrDefs)
        {
          if (attr.isRequired())
          {
            XmlKey requiredAttrKey = 
              DerivedXmlKey.createAttributeKey(getContext().getGrammarResolver(),
                                                elementKey,
                                                attr.getQualifiedName()).intern();
            requiredAttrSet.add(requiredAttrKey);
          }
        }
      }
      
      // Empty results are cached as the shared immutable empty set, so the lookup is not repeated.
      // Callers must not modify a returned set.
      if (requiredAttrSet.isEmpty())
        requiredAttrSet = Collections.emptySet();
      _requiredAttributeKeys.put(elementKey, requiredAttrSet);
    }
    return requiredAttrSet;
  }

  /**
   * Returns the child element keys that are required for the element key.
   */
  private Set<XmlKey> _getRequiredChildElementKeys(XmlKey parentKey)
  {
    Set<XmlKey> requiredChildSet = _requiredChildElementKeys.get(parentKey);
    if (requiredChildSet == null)
    {
      requiredChildSet = new HashSet<>();

      GrammarComponent grammarComponent = getGrammarComponent(parentKey);
      if (grammarComponent instanceof ElementDef)
      {
        ElementDef parentDef = (ElementDef)grammarComponent;
        Type type = parentDef.getType();
        // If the type isn't complex, that means there are no children
        // to worry about.
        if (type instanceof ComplexType)
        {        
          ComplexType complexType = (ComplexType)type;
          _getRequiredChildElementKeysFromGroup(parentKey,
                                                complexType.getContentGroup(),
                                                requiredChildSet);
        }
      }
    
      // Same rule as for required attributes: empty results become the shared immutable empty set.
      if (requiredChildSet.isEmpty())
        requiredChildSet = Collections.emptySet();
      _requiredChildElementKeys.put(parentKey, requiredChildSet);
    }
    return requiredChildSet;
  }

  private void _getRequiredChildElementKeysFromGroup(XmlKey parentKey,
                                                     ContentGroup group,
                                                     Set<XmlKey> requiredChildSet)
  {
    if (group == null)
    {
      return;
    }

    Collection particles = group.getComponents();
    if (particles != null)
    {
      Iterator iter = particles.iterator();
      // variety 8 is a choice
      if (group.getVariety() == 8)
      {
        // A choice with exactly one particle and nonzero minOccurs makes
        // that particle required
        if (group.getMinOccurs() > 0 && particles.size() == 1)
        {
          // get the one particle
          Object choiceParticle = iter.next();
          if (choiceParticle instanceof ElementDef)
          {
            ElementDef choiceParticleDef = (ElementDef)choiceParticle;
            XmlKey childKey =
              DerivedXmlKey.createElementKey(getContext().getGrammarResolver(),
                                             parentKey,
                                             choiceParticleDef);
            requiredChildSet.add(childKey);
          }
        }
      }
      else
      {
        // In any other group, each element with minOccurs > 0 is required. Nested groups are
        // searched whatever their own minOccurs is.
        while (iter.hasNext())
        {
          Object particle = iter.next();
          if (particle instanceof ElementDef)
          {
            ElementDef elementDef = (ElementDef)particle;
            // Abstract elements are skipped because an abstract declaration can never appear in a
            // document itself.
            if (elementDef.getMinOccurs() > 0 && !elementDef.isAbstract())
            {
              XmlKey childKey = 
                DerivedXmlKey.createElementKey(getContext().getGrammarResolver(),
                                               parentKey,
                                               elementDef);
              requiredChildSet.add(childKey);
            }
          }
          else if (particle instanceof ContentGroup)
          {
            ContentGroup subgroup = (ContentGroup)particle;
            _getRequiredChildElementKeysFromGroup(parentKey, subgroup, requiredChildSet);
          }
        }
      }
    }
  }

  private static <K, V> Map<K, V> _sCreateCacheMap(int initSize)
  {
    // Concurrent map with load factor 0.75 and concurrency level 4. For example, initSize 100
    // gives room for about 75 entries before resizing. Null keys and values are rejected, which is
    // why sentinels such as _UNSET_VALUE exist.
    return new ConcurrentHashMap<>(initSize, 0.75F, 4);
  }

  private static <T> T _instantiate(Class<T> clazz)
  {
    try
    {
      // Any failure, such as a missing no-arg constructor or an exception from the constructor, is
      // logged and turned into null. Callers must handle a null result.
      return clazz.newInstance();
    }
    catch (Exception e)
    {
      _LOGGER.log(Level.WARNING, "Could not instantiate class " + clazz, e);
      return null;
    }
  }

  private boolean _translatableInlineEditingDisabled()
  {
    // The preference is unboxed directly, so it must hold a non-null Boolean.
    return (Boolean) _model.getContext()
      .getTransientPreferenceValue(XmlPreferences.TRANSLATABLE_INLINE_EDITING_DISABLED);
  }

  /**
   * Returns the parent key of the creation context. If it is missing or the
   * document key, the key of the parent of the position's target node is
   * used instead, when available.
   */
  private XmlKey _getParentKey(XmlCreationContext context)
  {
    XmlKey parentKeyFromContext = context.getParentKey();
    if (parentKeyFromContext == null || parentKeyFromContext.getNodeType() == Node.DOCUMENT_NODE)
    {
      DomPosition position = context.getDomPosition();
      // Only before/after positions are used, because there the new node becomes a sibling of the
      // target and shares its parent. Other positions keep the context key.
      if (position != null && (position.isAfter() || position.isBefore()))
      {
        Node targetNode = position.getTargetNode();
        if (targetNode != null)
        {
          Node parentNode = targetNode.getParentNode();
          if (parentNode != null)
          {
            XmlKey parentKeyAccordingToChild = getNodeXmlKey(parentNode);
            if (parentKeyAccordingToChild != null)
            {
              return parentKeyAccordingToChild;
            }
          }
        }
      }
    }
    // Falls back to the context key even when it is null or the document key.
    return parentKeyFromContext;
  }

  /**
   * This is null when the resolver was constructed without a model.
   */
  private AbstractModel _model;

  // _listeners holds the XmlMetadataResolverListener's
  private ListenerManager _listeners = new ListenerManager();

  //Cache the favorite property of keys.
  /**
   * Unlike the concurrent caches below, this map and the namespace map are plain HashMaps.
   */
  private final Map<XmlKey, XmlKey> _favoriteProperties    = new HashMap<>();

  /* This map caches the top level component keys for each namespace */
  private final Map<String, List<XmlKey>> _nsToTopLevelKeyList    = new HashMap<>();
  private final Map<XmlKey, List<XmlKey>> _availableAttributeKeys = _sCreateCacheMap(100);
  private final Map<XmlKey, Set<XmlKey>> _requiredAttributeKeys = _sCreateCacheMap(100);
  private final Map<XmlKey, Set<XmlKey>> _requiredChildElementKeys = _sCreateCacheMap(100);
  private final Map<XmlKey, Set<XmlKey>> _cachedVirtualAttrKeys = _sCreateCacheMap(100);

  /**
   * Cache of creatable child keys, keyed by the parent key.
   * The cache is created with an initial size of 100.
   */
  private final Map<XmlKey, Collection<XmlKey>> _creatableKeys = _sCreateCacheMap(100);

  /* key: Global Contract Identifier, value:ContractDefinition*/
  /**
   * A null value in this field or the next two means "not loaded yet". The matching clear method
   * resets it.
   */
  private       Map<ContractIdentifier, ContractDefinition> _globalContractDefinitionCache = null;
  private       List<ConvertPlugin> _convertPlugins = null;
  private       List<XmlCreatablePlugin> _creatablePlugins = null;

  //key: the id of the top-level category, value = CategoryDefinition object
  private       Map<String, CategoryDefinition> _categoryDefinitionMap      = null; 
  private       Map<String, AttributeValueProviderDefinition> _attributeValueProviderDeclarationsMap = null; 

  //Fake category definitions for legacy groups
  //key=legacy group name, value = singleton list holding a category
  //whose display name is the group name
  private       ConcurrentHashMap<String, List<CategoryDefinition>> _sGroupNameToFakeCategoryMap =
    new ConcurrentHashMap<>();

  /**
   * Guards creation of fake categories. Reads of the map may happen without it.
   */
  private       Object _sGroupNameToFakeCategoryLock = new Object();

  /**
   * Holds a QualifiedName or _UNSET_VALUE per element key. See _getIdAttributeName.
   */
  private final Map<XmlKey, Object> _elementKeyToIdAttributeQName = _sCreateCacheMap(100);
  private       Map<String, String>                  _prefixToNamespaceMap   = null;

  /**
   * Weak keys let a cached generated layout go away once its XmlKey is no longer strongly
   * referenced. Both layout caches store only non-null URLs.
   * Weak keys: an entry disappears once its XmlKey is no longer strongly referenced elsewhere, and
   * it is also cleared with the other caches.
   */
  private       Map<XmlKey, URL> _piLayoutUrls = new WeakHashMap<>();
  private       Map<XmlKey, URL> _creatorLayoutUrls = new WeakHashMap<>();

  // the following are just cached values to minimize looking up
  // the resource strings every time
  private String _dataPropertyName;
  /**
   * The display names are filled from the model's translated strings only at construction time. A
   * later change of locale does not refresh them, and they stay null without a model.
   */
  private String _commentPropertyName;
  private String _textPropertyName;
  private String _generalGroupName;
  private String _otherGroupName;
  private String _xmlLangName;
  private       String _cdataDescription;
  private       String _commentDescription;
  private       String _processingInstructionDescription;
  private       String _textNodeDescription;

  // _evaluator is the top-level evaluator
  private MetadataEvaluator _evaluator;
  private static final String _ANCESTOR_SATISFIED_CONTRACT_CACHE = "ancestorSatisfiedContractCache";

  // map of XmlKeys to the Collection of XmlKeys for the attributes
  // that should be checked for presence, if the type is encountered
  private final HashMap _keyToWarnableAttrKeys =
    new HashMap();

  // the global registry of attribute value providers.
  // the keys are XmlKeys for the attribute.
  // values are java.beans.PropertyEditor classes,
  // instantiated on lookup.
  //
  private static final Map<XmlKey, Class<? extends PropertyEditor>> _sAttributeValueProviders =
    new HashMap<>();

  /**
   * The four node kinds that can be created anywhere, independent of the grammar. The list cannot
   * be modified.
   */
  private static List<XmlKey> _sCreatableGlobalKeys =
    new UnmodifiableArrayList<>(new XmlKey[]{GlobalNodeTypeKey.CDATA_SECTION_KEY,
                                             GlobalNodeTypeKey.COMMENT_KEY,
                                             GlobalNodeTypeKey.PROCESSING_INSTRUCTION_KEY,
                                             GlobalNodeTypeKey.TEXT_KEY});

  /**
   * Shared, unmodifiable child keys for the element varieties that only allow comments and
   * processing instructions.
   */
  private static List<XmlKey> _sCommentAndPiKeys =
    new UnmodifiableArrayList<>(new XmlKey[]{GlobalNodeTypeKey.COMMENT_KEY,
                                             GlobalNodeTypeKey.PROCESSING_INSTRUCTION_KEY});

  /**
   * Compared only by identity (==), never by equals.
   */
  private static final Object _UNSET_VALUE = new Object();

  /**
   * Shared by every resolver. It maps an image location string to its loaded icon, or to
   * _UNSET_ICON after a failed load.
   * Static, so icons are shared by every resolver instance and are never cleared by _clearCache.
   */
  private static final Map<String, Icon> _sUrlIconMap = _sCreateCacheMap(100);
  private static final Pattern _WHITESPACE_PATTERN = Pattern.compile("[\\s]+");
  private static final int _FAV_PROP_MAX_LENGTH = 500;
  private static final String _DEFAULT_NODE_ICON_LOCATION = "/oracle/bali/xml/metadata/icons/element.png";
  private static final String _DEFAULT_TEXT_ICON_LOCATION = "/oracle/bali/xml/metadata/icons/text.png";
  private static final String _DEFAULT_COMMENT_ICON_LOCATION = "/oracle/bali/xml/metadata/icons/comment.png";
  private static final String _DEFAULT_NODE_LARGE_ICON_LOCATION = "/oracle/bali/xml/metadata/icons/element.png";
  private static final String _DEFAULT_TEXT_LARGE_ICON_LOCATION = "/oracle/bali/xml/metadata/icons/text.png";
  private static final String _DEFAULT_COMMENT_LARGE_ICON_LOCATION = "/oracle/bali/xml/metadata/icons/comment.png";

  /**
   * Static factories shared by all resolvers; getReferenceFactoryImpl returns these same
   * instances for every IDREF or IDREFS attribute.
   */
  private static final ReferenceFactory _IDREF_REFERENCE_FACTORY =
    DependencyUtils.createWholeValueReferenceFactory(IdReference.class);
  private static final ReferenceFactory _IDREFS_REFERENCE_FACTORY =
    DependencyUtils.createListReferenceFactory(IdReference.class);

  // sentinel key for "no value"
  /**
   * The XmlKey cached in the favorite property cache to signify that a key exists,
   * but no favorite property could be found.
   */
  private static final XmlKey _UNSET_XMLKEY = new XmlKey()
  {
    @Override
    public List getElementQNamePath()
    {
      throw new UnsupportedOperationException("trying to interact with sential xmlkey");
    }

    @Override
    public QualifiedName getAttributeQName()
    {
      throw new UnsupportedOperationException("trying to interact with sential xmlkey");
    }
  };

  // cached for locations whose image could not be loaded
  // sentinel icon for "no value"
  private static final Icon _UNSET_ICON = new Icon()
  {
    // This zero-size icon is only a cache marker meaning the location was tried and failed;
    // getIconImpl returns null in its place and never hands it to callers.
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y)
    {
    }

    @Override
    public int getIconWidth()
    {
      return 0;
    }

    @Override
    public int getIconHeight()
    {
      return 0;
    }
  };

  /**
   * Logger.
   */
  private static final Logger _LOGGER =
    Logger.getLogger(XmlMetadataResolver.class.getName());
  private static final String EXPRCHARS = "#{}";
}
