package oracle.bali.xml.model;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.beans.PropertyEditor;
import java.beans.VetoableChangeListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import oracle.bali.ewt.graphics.ImageUtils;
import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.position.DomPositionFactory;
import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.SimpleType;
import oracle.bali.xml.grammar.util.JavaTypeManager;
import oracle.bali.xml.grammar.util.SimpleTypeConverter;
import oracle.bali.xml.grammar.util.TypeUtils;
import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.bali.xml.metadata.MetadataEvaluator;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.metadata.XmlMetadataConstants;
import oracle.bali.xml.metadata.XmlMetadataMethods;
import oracle.bali.xml.metadata.textlanguage.TextLanguage;
import oracle.bali.xml.model.dependency.Declaration;
import oracle.bali.xml.model.dependency.DeclarationFactory;
import oracle.bali.xml.model.dependency.DependencyUtils;
import oracle.bali.xml.model.dependency.Reference;
import oracle.bali.xml.model.dependency.ReferenceFactory;
import oracle.bali.xml.model.dependency.id.IdDeclaration;
import oracle.bali.xml.model.dependency.id.IdReference;
import oracle.bali.xml.model.metadata.XmlModelMetadataMethods;
import oracle.bali.xml.model.metadata.translation.TranslationInfoProvider;
import oracle.bali.xml.model.traversal.TraversalHandler;
import oracle.bali.xml.util.DatabindingHandler;
import oracle.bali.xml.validator.ValidatorCallback;
import oracle.javatools.util.ModelUtil;

import org.w3c.dom.Attr;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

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
 * @see MetadataEvaluator
 */
public class XmlMetadataResolver
{
    private AbstractModel _model;
    private MetadataEvaluator _evaluator;

    // the global registry of attribute value providers.
    // the keys are XmlKeys for the attribute.
    // values are java.beans.PropertyEditor classes,
    // instantiated on lookup.
    //
    private final static Map<XmlKey, Class<? extends PropertyEditor> > _sAttributeValueProviders
        = new HashMap<XmlKey, Class<? extends PropertyEditor> >();

    /**
     * Shared by every resolver. It maps an image location string to its loaded icon, or to
     * _UNSET_ICON after a failed load.
     */
    private static final Map<String, Icon> _sUrlIconMap = _sCreateCacheMap(100);

    /**
     * Static factories shared by all resolvers; getReferenceFactoryImpl returns these same
     * instances for every IDREF or IDREFS attribute.
     */
    private static final ReferenceFactory _IDREF_REFERENCE_FACTORY
        = DependencyUtils.createWholeValueReferenceFactory(IdReference.class);

    private static final ReferenceFactory _IDREFS_REFERENCE_FACTORY
        = DependencyUtils.createListReferenceFactory(IdReference.class);

    // cached for locations whose image could not be loaded
    private static final Icon _UNSET_ICON = new Icon()
    {
        // This zero-size icon is only a cache marker meaning the location was tried and failed;
        // getIconImpl returns null in its place and never hands it to callers.
        public void paintIcon(Component component, Graphics graphics, int x, int y){}
        public int getIconWidth() {return 0;}
        public int getIconHeight() {return 0;}
    };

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
                Class refClazz = (Class)clazz.asSubclass(Reference.class);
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
                 Class declClazz = (Class)clazz.asSubclass(Declaration.class);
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
}
