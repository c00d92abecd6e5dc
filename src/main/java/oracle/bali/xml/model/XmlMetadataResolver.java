package oracle.bali.xml.model;
import java.beans.VetoableChangeListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import oracle.bali.inspector.PropertyModel;
import oracle.bali.share.event.ListenerManager;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.resolver.GrammarResolverAdapter;
import oracle.bali.xml.grammar.resolver.GrammarResolverEvent;
import oracle.bali.xml.gui.base.inspector.PropertyRowOwner;
import oracle.bali.xml.metadata.MetadataEvaluator;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.contract.ContractIdentifier;
import oracle.bali.xml.model.dependency.DeclarationFactory;
import oracle.bali.xml.model.dependency.ReferenceFactory;
import oracle.bali.xml.model.event.XmlModelAdapter;
import oracle.bali.xml.model.metadata.PropertyEditorContext;
import oracle.bali.xml.model.metadata.XmlMetadataResolverListener;
import oracle.bali.xml.model.metadata.translation.TranslationInfoProvider;
import oracle.bali.xml.model.traversal.TraversalHandler;
import oracle.bali.xml.util.AttributeSetter;
import oracle.bali.xml.util.AttributeValueItemProvider;
import oracle.bali.xml.util.ContextualActionProvider;
import oracle.bali.xml.util.ContextualAttributeValueItemProvider;
import oracle.bali.xml.util.NodeCreator;
import oracle.bali.xml.util.NodeCustomizer;
import oracle.bali.xml.validator.PerValidationState;
import oracle.bali.xml.validator.ValidationException;
import oracle.bali.xml.validator.ValidatorCallback;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;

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
       _clearCache();
     }

     public void grammarResolverChanged(GrammarResolverEvent e)
     {
       fireXmlMetadataResolverEvent (e);
     }
  }

  // _listeners holds the XmlMetadataResolverListener's
  private ListenerManager _listeners = new ListenerManager();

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

  // _evaluator is the top-level evaluator
  private MetadataEvaluator _evaluator;

  // map of XmlKeys to the Collection of XmlKeys for the attributes
  // that should be checked for presence, if the type is encountered
  private final HashMap _keyToWarnableAttrKeys =
    new HashMap();

  /**
   * Logger.
   */
  private static final Logger _LOGGER =
    Logger.getLogger(XmlMetadataResolver.class.getName());

  /**
   * This is null when the resolver was constructed without a model.
   */
  private AbstractModel _model;
}
