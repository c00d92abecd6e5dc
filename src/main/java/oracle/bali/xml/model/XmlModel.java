package oracle.bali.xml.model;

import java.awt.datatransfer.Transferable;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

import oracle.bali.share.collection.OptimisticHashMap;
import oracle.bali.share.util.IntegerUtils;
import oracle.bali.xml.beanmodel.versioning.VersionManager;
import oracle.bali.xml.dom.CustomizationLayer;
import oracle.bali.xml.dom.DomCommitException;
import oracle.bali.xml.dom.DomModel;
import oracle.bali.xml.dom.DomModelEvent;
import oracle.bali.xml.dom.DomModelHolder;
import oracle.bali.xml.dom.DomModelListener;
import oracle.bali.xml.dom.DomMutationListener;
import oracle.bali.xml.dom.DomParseProblem;
import oracle.bali.xml.dom.NodeChangeDetails;
import oracle.bali.xml.dom.NodeCustomizationDetails;
import oracle.bali.xml.dom.changes.DomChange;
import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.position.DomPositionFactory;
import oracle.bali.xml.dom.position.DomRange;
import oracle.bali.xml.dom.ref.NodeRef;
import oracle.bali.xml.dom.ref.NodeRefFactory;
import oracle.bali.xml.dom.traversal.DocumentTreeTraversal;
import oracle.bali.xml.dom.traversal.TreeTraversal;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.dom.whitespace.WhitespaceHandler;
import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.GrammarException;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.SimpleType;
import oracle.bali.xml.grammar.resolver.GrammarResolver;
import oracle.bali.xml.grammar.resolver.GrammarResolverEvent;
import oracle.bali.xml.grammar.resolver.GrammarResolverListener;
import oracle.bali.xml.grammar.util.TypeUtils;
import oracle.bali.xml.metadata.DerivedXmlKey;
import oracle.bali.xml.metadata.DomNodeXmlKey;
import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.bali.xml.metadata.MetadataEvaluator;
import oracle.bali.xml.metadata.MetadataProvider;
import oracle.bali.xml.metadata.MetadataSchemaRegistry;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.metadata.grammar.GrammarMetadataProvider;
import oracle.bali.xml.metadata.grammar.GrammarUtils;
import oracle.bali.xml.model.action.ActionManager;
import oracle.bali.xml.model.annotation.AnnotationModel;
import oracle.bali.xml.model.annotation.AnnotationModelEvent;
import oracle.bali.xml.model.datatransfer.XmlTransferUtils;
import oracle.bali.xml.model.dependency.ValidationResult;
import oracle.bali.xml.model.event.NamespacesInDocumentChangeEvent;
import oracle.bali.xml.model.event.NamespacesInDocumentListener;
import oracle.bali.xml.model.event.XmlContextLifecycleListener;
import oracle.bali.xml.model.event.XmlModelAdapter;
import oracle.bali.xml.model.grammar.InstanceGrammarListener;
import oracle.bali.xml.model.id.IdGenerationContext;
import oracle.bali.xml.model.id.IdGenerationPlugin;
import oracle.bali.xml.model.id.IdGenerationTask;
import oracle.bali.xml.model.listenerImpl.EventDeliveryTask;
import oracle.bali.xml.model.message.AbstractDelegatingIssueList;
import oracle.bali.xml.model.message.DomParseProblemMessage;
import oracle.bali.xml.model.message.MessageCategory;
import oracle.bali.xml.model.message.SimpleXmlModelMessageIssueList;
import oracle.bali.xml.model.message.ValidationHandler;
import oracle.bali.xml.model.message.XmlModelMessage;
import oracle.bali.xml.model.message.XmlModelMessageIssueList;
import oracle.bali.xml.model.message.XmlModelMessageLog;
import oracle.bali.xml.model.misc.GrammarBasedWhitespaceHandler;
import oracle.bali.xml.model.resource.PaternalResourceBundle;
import oracle.bali.xml.model.task.FixedNameTransactionTask;
import oracle.bali.xml.model.task.NonDomMutationTransactionTask;
import oracle.bali.xml.model.traversal.MutableTraversalData;
import oracle.bali.xml.model.traversal.TraversalData;
import oracle.bali.xml.model.traversal.TraversalHandler;
import oracle.bali.xml.model.traversal.XmlTraversalHandler;
import oracle.bali.xml.share.PropertyChange;
import oracle.bali.xml.share.SafeListenerManager;
import oracle.bali.xml.share.TransactionToken;
import oracle.bali.xml.util.CollectionUtils;
import oracle.bali.xml.util.DefaultPrefixLookup;
import oracle.bali.xml.util.DomPositionMapper;
import oracle.bali.xml.util.DomPositionRef;
import oracle.bali.xml.util.DomPositionRefFactory;
import oracle.bali.xml.util.NamespaceUtils;
import oracle.bali.xml.util.XmlModelUtils;
import oracle.bali.xml.validator.ValidationContext;
import oracle.bali.xml.validator.Validator;
import oracle.bali.xml.validator.prospective.ProspectiveValidationContext;
import oracle.bali.xml.validator.prospective.ProspectiveValidator;
import oracle.javatools.logging.LogUtils;
import oracle.javatools.status.IssueList;
import oracle.javatools.status.Severity;

import org.w3c.dom.Attr;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.w3c.dom.events.MutationEvent;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * An instance of <code>Model</code> that represents an XML model backed by a DOM document.
 */
public class XmlModel extends AbstractModel
{
    public static final String DOC_CHANGE_COUNT_PROPERTY = "docChangeCount";
    public static final String VALIDATION_ISSUES = "validationIssues";
    public static final String ISSUE_LIST = "XmlModelIssueList";
    public static final String URL_MAP = "XmlModelURLMap";
    public static final String ANNOTATION_MODEL_CHANGED_PROPERTY = "annotationModelChanged";

    /**
     * Constructs an <code>XmlModel</code> without a metadata provider; grammar-based
     * metadata is used once the model is attached to a context.
     */
    public XmlModel()
    {
        this(null);
    }

    /**
     * Constructs an <code>XmlModel</code> that uses the <code>MetadataProvider</code> passed to this
     * constructor. 
     */
    public XmlModel(MetadataProvider provider)
    {
        _metadataProvider = provider;
        _selection = new ModelSelection(this);
        addTraversalHandler(_xmlTraversalHandler);
    }

    /**
     * @internal
     * @preliminary
     */
    @Override
    public final XmlModel getBaseModel()
    {
        return this;
    }

     
    /**
     * Returns the <code>XmlContext</code> to which this <code>XmlModel</code> belongs.
     */
    @Override
    public final XmlContext getContext()
    {
        return _context;
    }

    /**
     * Simple methods so that this model can be synced with an external
     * repository like SCM. The timestamp is updated whenever the
     * underlying DomModel reports a change.
     */
    public final long getTimestamp()
    {
        return _timestamp;
    }

    /**
     * Returns the DomModel backing this model, creating it (and the whitespace handler) lazily.
     */
    @Override
    public final DomModel getDomModel()
    {
        // Lazy creation requires _context to be set, which __attachContext does before calling
        // this. The whitespace handler is created first and falls back to the grammar-based one
        // when createWhitespaceHandler returns null.
        if(_domModel == null)
        {
            _whitespaceHandler = createWhitespaceHandler();
            if(_whitespaceHandler == null)
            {
                _whitespaceHandler = new GrammarBasedWhitespaceHandler(this);
            }
            _domModel = _context.createDomModel(this);
        }
        return _domModel;
    }

    
    // ======================================================================
    //                     Document Access
    // ======================================================================

    /**
     * Returns the <code>DOM Document</code> that represents the top level of
     * this <code>XmlModel</code>.
     */
    @Override
    public final Document getDocument()
    {
        return getDomModel().getDocument();
    }

    /**
     * Destroys the <code>Document</code> tree for this xml model if it exists.
     */
    public final void destroyDocument()
    {
        getDomModel().destroyDocument();
    }

    /**
     * Indicates if the <code>Document</code> of this document is valid or not.
     */
    public final boolean isDocumentValid()
    {
        boolean isValid = true;
        // We need to acquire a read lock because we are potentially modifying _validationIssues without a write lock by calling _validateDocument
        acquireReadLock();
        try
        {
            // Need to check against the current document as the document may have changed
            _validateDocument();
            // Incomplete issues also make the document invalid, not just errors.
            isValid = _validationIssues.getErrorCount() == 0 && _validationIssues.getIncompleteCount() == 0;
        }
        finally
        {
            releaseReadLock();
        }
        return isValid;
    }


    
    // ======================================================================
    //                     Document Validation
    // ======================================================================

   
    /**
     * Returns a <code>XmlModelMessageIssueList</code> that represents the issues found by validating this <code>XmlModel</code>.
     *
     * @return <code>XmlModelMessageIssueList</code> that represents the issues found by validating this <code>XmlModel</code>.
     */
    public final XmlModelMessageIssueList getValidationIssues()
    {
        _validateDocument();
        return _validationIssues;
    }
    
    /**
     * The number of times the document has changed, as reported by the DomModel.
     */
    public final int getDocChangeCount()
    {
        return getDomModel().getDocChangeCount(); 
    }
   
    /**
     * Returns true if there is a transaction in progress on this model.
     * Use <code>startTransaction()</code> to begin a transaction.
     */
    public final boolean isInTransaction()
    {
        return _transactionDepth != 0;
    }

    
    // ======================================================================
    //                     Locking
    // ======================================================================
  
    /**
     * Requests a lock of the model for a transaction. Changes made to the document
     * must be committed with <code>commitTransaction</code> (once per call to
     * <code>startTransaction</code>).
     */
    @Override
    public final void startTransaction(TransactionOptions transOptions)
    {
        __requestStartTransaction(this, transOptions);
        if(__getTransactionDepth() == 1)
        {
            // The state is recorded only at the outermost start. commitTransaction compares
            // against it so a document that was already broken can still be committed.
            _hadBlockingErrorsBeforeOuterTxn = __checkForTransactionBlockingErrors();
        }
    }


    /**
     * Commits the current transaction. By default this call will throw an
     * {@link oracle.bali.xml.model.XmlCommitException XmlCommitException} if the model is not valid on commit.
     */
    @Override
    public final boolean commitTransaction() throws XmlCommitException
    {
        return commitTransaction(true);
    }
    
    /**
     * Commits the current transaction.
     * @param exceptionIfInvalid indicates whether to throw {@link oracle.bali.xml.model.XmlCommitException XmlCommitException} when
     * the update model is not valid.
     * @return {@code true} if the model is valid when committed.
     */
    public final boolean commitTransaction(boolean exceptionIfInvalid) throws XmlCommitException
    {
        // Only block commit on invalid document if document had no blocking errors when 
        // the first startTransaction() call was made.
        // Note: the transaction depth here always refers to *this* model's depth. 
        Boolean shouldThrow = exceptionIfInvalid;
        // Only the outermost commit relaxes the check. Nested commits keep the caller's
        // exceptionIfInvalid as given.
        if(shouldThrow && __getTransactionDepth() == 1)
        {
            shouldThrow = !_hadBlockingErrorsBeforeOuterTxn;
        }
        return __requestCommitTransaction(this, shouldThrow);
    }

    /**
     * Rolls back the current transaction.
     */
    @Override
    public final void rollbackTransaction()
    {
        __requestRollbackTransaction(this);
    }

    @Override
    public final XmlMetadataResolver getXmlMetadataResolver()
    {
        return _metadataResolver;
    }

    private PropertyChange _createMessageLogPropertyChange()
    {
        return new PropertyChange(ISSUE_LIST, null, getXmlModelInternalMessageLog());
    }


    // ======================================================================
    //                     Miscellaneous DOM Manipulation/Access
    // ======================================================================

    public final boolean initializeNewNode(Node node, XmlKey xmlKey)
    {
        boolean allRequiredAttributeHaveValue = true;
        
        // Non-element nodes and keys without an element grammar skip initialization. The hook
        // still runs with true.
        if(node.getNodeType() != Node.ELEMENT_NODE)
        {
            return initializeNewNodeHook(node, xmlKey, allRequiredAttributeHaveValue);
        }
          
        XmlMetadataResolver resolver = getXmlMetadataResolver();
        GrammarComponent gc = resolver.getGrammarComponent(xmlKey);
        if(gc == null || !(gc instanceof ElementDef))
        {
            return initializeNewNodeHook(node, xmlKey, allRequiredAttributeHaveValue);
        }
        
        XmlContext context = getContext();
        ElementDef grammarElement = (ElementDef) gc;
        Element domElement = (Element) node;

        // Elements whose text is shown as an attribute count as uninitialized when their text,
        // treated as "" if missing, fails the simple type's validation.
        if(getXmlMetadataResolver().isTextDisplayedAsAttribute(xmlKey))
        {
            SimpleType simpleType = TypeUtils.getSimpleTypeAncestor(grammarElement.getType());    
            if(simpleType != null)
            {
                try
                {
                    String domElementString = DomUtils.getTextNodeValue(domElement);
                    if(domElementString == null)
                        domElementString = "";
                    simpleType.validateValue(domElementString);
                }
                catch(GrammarException e)
                {
                    allRequiredAttributeHaveValue = false;
                }
            }

        }
        
        Collection grammarAttributes = grammarElement.getAttributeDefs();
        Iterator iter = grammarAttributes.iterator();
        while(iter.hasNext())
        {
            AttributeDef attribute = (AttributeDef) iter.next();
            String attrNamespace = attribute.getTargetNamespace();
            String attrLocalName = attribute.getName();
            XmlKey attrKey =
              DerivedXmlKey.createAttributeKey(context.getGrammarResolver(), xmlKey, attribute.getQualifiedName()).intern();
            boolean required = getXmlMetadataResolver().isRequired(attrKey, xmlKey);
            // An empty namespace is treated as no namespace for the DOM attribute call.
            if("".equals(attrNamespace))
            {
                attrNamespace = null;
            }
            if(shouldInsertInitialValue(node, attrKey))
            {
                String value = createAttributeValue(attrKey);
                // The fixed value beats the default, and both are used only for required
                // attributes with no configured initial value.
                if(value == null && required)
                {
                    if(attribute.getFixedValue() != null)
                    {
                        value = attribute.getFixedValue();
                    }
                    else if(attribute.getDefaultValue() != null)
                    {
                        value = attribute.getDefaultValue();
                    }
                }
                if(value != null)
                {            
                    DomUtils.setAttribute(domElement, attrNamespace, attrLocalName, value);
                }
                else if(required) // we didn't set an attribute we required so we could not initialize the node
                {
                    // One required attribute without a value makes the result false, but the
                    // remaining attributes are still filled.
                    allRequiredAttributeHaveValue = false;
                }
            }
        }    
        
        Collection grammarElements = grammarElement.getElementDefs();
        Iterator elementIter = grammarElements.iterator();
        while(elementIter.hasNext())
        {
            ElementDef child = (ElementDef) elementIter.next();
            XmlKey childKey = DerivedXmlKey.createElementKey(context.getGrammarResolver(), xmlKey, child.getQualifiedName()).intern();
            // Only child elements exposed as virtual attributes are created here. Other grammar
            // children are left alone.
            if(getXmlMetadataResolver().getVirtualAttributeKeys(xmlKey).contains(childKey))
            {
                boolean required = getXmlMetadataResolver().isRequired(childKey, xmlKey);
                
                if(shouldInsertInitialValue(node, childKey))
                {
                    String value = createValue(childKey);
                    // Unlike attributes, child elements fall back only to the fixed value and
                    // never to a default.
                    if(value == null && required)
                    {
                        if(child.getFixedValue() != null)
                        {
                            value = child.getFixedValue();
                        }
                    }

                    if(value != null)
                    {
                        Node childNode = DomUtils.createElementNode(node.getOwnerDocument(), child.getQualifiedName());
                        DomUtils.setTextNodeValue(childNode, value);
                        // The child goes wherever prospective validation finds valid inside the
                        // node, not simply at the end.
                        DomPosition position =
                                findValidInsertionPosition(childKey, childNode, DomPositionFactory.inside(node), xmlKey);
                         
                        DomUtils.insertNodeAtPosition(position, childNode);
                    }
                    else if(required)
                    {
                        allRequiredAttributeHaveValue = false;
                    }
                }
            }
        }
        // The subclass hook for required attributes runs only if every grammar-required value was
        // supplied.
        boolean ok;
        if(!allRequiredAttributeHaveValue)
        {
            ok = false;
        }else{
            ok = allRequiredAttributesHaveValueHook(node, xmlKey);
        }
        return initializeNewNodeHook(node, xmlKey, ok);
    }

    protected boolean initializeNewNodeHook(Node node, XmlKey key, boolean wasOk)
    {
        return wasOk;
    }
    
    public final int getTextOffset(DomPosition pos)
    {
        return getDomModel().getTextOffset(pos);
    }
    
    /** surround the current selection with an element of <code>surroundingKey</code>'s type
     * 
     * requires the write lock.
     */  
    public Node surroundSelection(XmlKey surroundingKey)
      throws XmlCommitException
    {
        __verifyWriteLock();
        if(surroundingKey == null || surroundingKey.getNodeType() != Node.ELEMENT_NODE)
        {
            throw new IllegalArgumentException("Invalid key passed to surround");
        }
        if(getSelection().isEmpty())
        {
            return null;
        }
        return surroundSelectionImpl(surroundingKey);
    }

    @Override
    public Node remapNode(List oldNodePath)
    {
        Document currDocument = getDocument();
        if (currDocument == null)
          return null;

        // The path runs from the outermost ancestor to the node itself, and its last entry is the
        // node being remapped.
        int pathNodeCount = oldNodePath.size();
        
        if (pathNodeCount == 0)
          return null;
        
        int lastNodeIndex = pathNodeCount - 1;
        Node lastNode = (Node) oldNodePath.get(lastNodeIndex);
        Document nodeDocument = lastNode.getOwnerDocument();
        
        // When the document is the same, the deepest path node still attached is returned,
        // searching from the node back toward the root.
        if (nodeDocument == currDocument)
        {
          if (DomUtils.isInDocumentHierarchy(lastNode))
            return lastNode;

          // listIterator(lastNodeIndex) starts just before the last entry, so previous() walks the
          // ancestors and skips the node already checked above.
          ListIterator backwardsIterator = oldNodePath.listIterator(lastNodeIndex);
          while (backwardsIterator.hasPrevious())
          {
            Node currNode = (Node) backwardsIterator.previous();
            if (DomUtils.isInDocumentHierarchy(currNode))
              return currNode;
          }
          
          return null;
        }
        
        // The document has changed since the oldNodePath was calculated. Walk 
        // down the path to see how far we can go, and then return the node 
        // just before the change.
        
        Node lastEqualNewNode = currDocument;
        Node currNewNode      = lastEqualNewNode;
        
        Iterator oldNodes = oldNodePath.iterator();
        while (oldNodes.hasNext())
        {
          Node currOldNode = (Node) oldNodes.next();

          // The old node's index in its parent selects the new node at the same position.
          int oldIndex = DomUtils.getChildIndex(currOldNode);
          
          currNewNode = currNewNode.getChildNodes().item(oldIndex);
          
          if (currNewNode == null) 
            break;

          int newNodeType = currNewNode.getNodeType();
          if (currOldNode.getNodeType() != newNodeType)
            break;
          
          if (newNodeType == Node.ELEMENT_NODE)
          {
            String newLocalName = DomUtils.getLocalName(currNewNode);
            String oldLocalName = DomUtils.getLocalName(currOldNode);
            if (!newLocalName.equals(oldLocalName))
              return lastEqualNewNode;
          }
          
          lastEqualNewNode = currNewNode;
        }
        
        return lastEqualNewNode;
    }

    // ======================================================================
    //                     Miscellaneous Accessors
    // ======================================================================
   
    @Override
    public Object getService(Object selector)
    {
        return getContext().getService(selector);
    }
        
    public WhitespaceHandler getWhitespaceHandler()
    {
        assert(_whitespaceHandler != null);
        return _whitespaceHandler;
    }
    
    @Override
    public Selection getSelection()
    {
        return _selection;
    }
       
    /**
     * Return a translated string for use in the UI.
     *
     * @param key a reference to get the translated string.
     * @return the translated string, or the key wrapped in "??" if it cannot be found
     * @see #getBundle
     * @see #createBundle
     */
    @Override
    public String getTranslatedString(String key)
    {
        ResourceBundle bundle = getBundle();
        
        // Also return the untranslated string if getBundle() failed
        if( bundle != null )
        {
            try
            {
                String translatedString = bundle.getString(key);
                return translatedString;
            }
            catch( MissingResourceException e )
            {
                getLogger().log(Level.SEVERE, "Could not find resource key:" + key + " in bundle:" + bundle);
            }
        }
        
        return "??" + key + "??";
    }
    
    @Override
    public Action getAction(String commandString)
    {
        Action modelAction = _actionManager.getAction(commandString);
        if(modelAction != null)
        {
           return modelAction;
        }
        return getContext().getAction(commandString);
    }

    @Override
    public TreeWalker createTreeWalker()
    {
        Document modelDocument = getDocument();
        return DomUtils.createTreeWalker(modelDocument.getDocumentElement(), NodeFilter.SHOW_ALL, null, null);
    }

    @Override
    public TreeTraversal getTreeTraversal()
    {
        return DocumentTreeTraversal.INSTANCE;
    }
    
    /**
     * Retrieves a cached ValidationResult that represents the validation of some schema 
     * at some URL. If there is no cached entry present, null is returned.
     * @param url a URL to get a validation for
     * @return null if there is no cached validation for <code>url</code>
     * @see #cacheURLValidationResult
     */
    public ValidationResult getCachedURLValidationResult(URL url)
    {
        __verifyLock();
        return _cacheUrlMap.get(url.toExternalForm());
    }
    
    /**
     * Caches the validation of some schema under the URL of that schema.
     * Do not modify the ValidationResult once you have cached it.
     * @param url the URL of the validated schema
     * @see #getCachedURLValidationResult
     */
    public void cacheURLValidationResult(URL url, ValidationResult result)
    {
        __verifyWriteLock();
        _cacheUrlMap.put(url.toExternalForm(), result);
        _addPropertyChangeToCurrentChangeEvent(
            new PropertyChange(URL_MAP, null, _cacheUrlMap)
        );
    }

    /**
     * Removes a cached URL validation. Clients should only remove URL validations that they added.
     * @see #cacheURLValidationResult
     */
    public void removeCachedURLValidationResult(URL url)
    {
        __verifyLock();
        _cacheUrlMap.remove(url.toExternalForm());
    }

    /**
     * Adds a TraversalHandler to this XmlModel. The cached traversal data is cleared,
     * so the handler is used the next time the traversal data is built.
     */
    public void addTraversalHandler(TraversalHandler handler)
    {
        _traversalHandlers.add(handler);
        _clearTraversalData();
    }

    /**
     * Removes a TraversalHandler from the handlers used to generate the traversal
     * data for this model. Returns true if the handler had been added before.
     */
    public boolean removeTraversalHandler(TraversalHandler handler)
    {
        boolean removed = _traversalHandlers.remove(handler);

        if (removed)
        {
            _clearTraversalData();
        }

        return removed;
    }

    /**
     * Returns the traversal data for this model, built lazily by running all registered
     * TraversalHandlers over the document.
     *
     * @see oracle.bali.xml.model.traversal.TraversalData
     * @see #addTraversalHandler
     * @see #removeTraversalHandler
     */
    public TraversalData getTraversalData()
    {
        __verifyLock();
        // This uses double-checked lazy building. The field is volatile, so a built value is seen
        // fully, and the build lock ensures only one thread runs the handlers.
        TraversalData returnData = _traversalData;

        if (returnData == null)
        {
            synchronized (_traversalDataBuildLock)
            {
                returnData = _traversalData;

                if (returnData == null)
                {
                    returnData = _rebuildTraversalData();
                    _traversalData = returnData;
                }
            }
        }

        return returnData;
    }

    @Override
    public XmlKey getNodeXmlKey(Node node)
    {
        // A cache hit returns without checking the lock. Only building a new key requires it.
        XmlKey key = _nodeToKeyCache.get(node);

        if (key != null)
        {
            return key;
        }

        __verifyLock();
        key = DomNodeXmlKey.createImmutableXmlKey(getContext().getGrammarResolver(), node);
        // Only nodes attached to the model document are cached. Detached nodes would never be
        // invalidated and would keep their keys alive.
        if(isInModelDocumentHierarchy(node))
        {
          _nodeToKeyCache.put(node, key);
        }
        return key;
    }
    
    /**
     * InternalUse Only.
     * Retrieve an element XmlKey from its parents XmlKey and QName.
     * This method is lock free.
     * @internal
     * @param parentKey
     * @param elementQName
     * @return an <code>XmlKey</code> for the childElement specified.
     * @see oracle.bali.xml.metadata.XmlKey
     **/
    public final XmlKey getElementKey(XmlKey parentKey, QualifiedName elementQName)
    {
      // This path is lock-free. putIfAbsent ensures all threads share one map per parent. Two
      // threads may still build the same key at once, and the last put wins, which is harmless as
      // long as keys for the same parent and name are equivalent.
      ConcurrentHashMap<QualifiedName,XmlKey> qNameMap = _elementXmlKeyCache.get(parentKey);
      if(qNameMap == null)
      {
        // The inner maps are small: capacity 4 with 3 concurrent writers, since a parent has few
        // distinct child names.
        ConcurrentHashMap<QualifiedName,XmlKey> newQNameMap = new ConcurrentHashMap<QualifiedName,XmlKey>(4,0.75f,3);
        qNameMap = _elementXmlKeyCache.putIfAbsent(parentKey, newQNameMap);
        if(qNameMap == null)
        {
          qNameMap = newQNameMap;
        }
      }
      XmlKey key = qNameMap.get(elementQName);
      if(key != null)
      {
        return key;
      }
      key = DerivedXmlKey.createElementKey(_context.getGrammarResolver(), parentKey, elementQName);
      qNameMap.put(elementQName,key);
      return key;
    }
    
    /**
     * InternalUse Only.
     * Retrieve an attribute XmlKey from its parents XmlKey and QName.
     * This method is lock free.
     * @internal
     * @param parentKey
     * @param attributeQName
     * @return an <code>XmlKey</code> for the attribute specified.
     * @see oracle.bali.xml.metadata.XmlKey
     **/    
    public final XmlKey getAttributeKey(XmlKey parentKey, QualifiedName attributeQName)
    {
      ConcurrentHashMap<QualifiedName,XmlKey>  qNameMap = _attributeXmlKeyCache.get(parentKey);
      if(qNameMap == null)
      {
        ConcurrentHashMap<QualifiedName,XmlKey> newQNameMap = new ConcurrentHashMap<QualifiedName,XmlKey>(4,0.75f,3);
        qNameMap = _attributeXmlKeyCache.putIfAbsent(parentKey, newQNameMap);
        if(qNameMap == null)
        {
          qNameMap = newQNameMap;
        }
      }
      XmlKey key = qNameMap.get(attributeQName);
      if(key != null)
      {
        return key;
      }
      key = DerivedXmlKey.createAttributeKey(_context.getGrammarResolver(), parentKey, attributeQName);
      qNameMap.put(attributeQName,key);
      return key;
    }
    
    public GrammarComponent getGrammarComponent(XmlKey key)
    {
        if (key == null)
        {
            return null;
        }

        // A null cached value means not yet looked up. The sentinel records a lookup that found no
        // grammar, so it isn't repeated.
        Object cachedValue = _grammarComponents.get(key);
        if(_NO_GRAMMAR_FOR_KEY == cachedValue)
        {
            return null;
        }
        GrammarComponent grammarComp = (GrammarComponent)cachedValue;
        if(grammarComp == null)
        {
            if (grammarComp == null)
            {
                GrammarResolver resolver = getContext().getGrammarResolver();
                grammarComp = GrammarUtils.getGrammarComponent(resolver, key);
            }
            
            Object cacheValue = (grammarComp != null)? grammarComp: _NO_GRAMMAR_FOR_KEY;
            _grammarComponents.put(key, cacheValue);
        }

        return grammarComp;
    }
    
    // ======================================================================
    //                     Undoable Model Change Operations
    // ======================================================================

    /**
     * Deletes the given nodes in a transaction. If <code>updateSelection</code> is true,
     * the selection and cursor are moved next to a sibling of a deleted node that is
     * still in the document.
     */
    @Override
    public final Collection deleteNodes(String transactionName, final Collection nodes, final boolean updateSelection)
          throws XmlCommitException
    {
        if(nodes == null)
        {
            throw new IllegalArgumentException("null nodes");
        }
        
        if(nodes.isEmpty())
        {
            return Collections.emptyList();
        }

        // A one-element array lets the anonymous task hand its result back out.
        final Collection[] ret = new Collection[1];
        
        new FixedNameTransactionTask(transactionName)
        {
            @Override
            protected void performTask(AbstractModel model)
                throws XmlCommitException
            {            
                TreeTraversal traversal = XmlModel.this.getTreeTraversal();

                // Candidate positions are captured before deletion, while siblings are still
                // known. A LinkedHashSet keeps their order and drops duplicates when adjacent
                // deleted nodes share a neighbour.
                LinkedHashSet laterSelectionCandidates = null;
                if(updateSelection)
                {
                    laterSelectionCandidates = new LinkedHashSet<DomPosition>();
                    
                    Iterator itor = nodes.iterator();
                    while(itor.hasNext())
                    {
                        Node node = (Node)itor.next();
                        
                        Node prev = traversal.getPreviousSibling(node);
                        Node next = traversal.getNextSibling(node);
                     
                        if(prev != null)
                        {
                            laterSelectionCandidates.add(DomPositionFactory.after(prev));
                        }
                        if(next != null)
                        {
                            laterSelectionCandidates.add(DomPositionFactory.before(next));
                        }
                    }
                }
    
                // If we are deleting multiple nodes, and those nodes include parents, 
                // we don't want to try deleting the children first.
                // Hence, sort them by depth:
                Collection nodesToDelete = nodes;
                // Sorting by depth puts ancestors first, so their descendants are already detached
                // and get skipped by the hierarchy check in deleteNodesImpl.
                if(nodes.size() > 1)
                {
                    List nodesSorted = new ArrayList(nodesToDelete);
                    DomUtils.sortByDepth(XmlModel.this.getTreeTraversal(), nodesSorted, true);
                    nodesToDelete = nodesSorted;
                }
                
                ret[0] = XmlModel.this.deleteNodesImpl(nodesToDelete);
                
                // Every surviving candidate is applied in turn, so the last one still in the
                // document ends up as the selection and cursor.
                if(laterSelectionCandidates != null)
                {
                    Iterator itor = laterSelectionCandidates.iterator();
                    while(itor.hasNext())
                    {
                        DomPosition candidatePos = (DomPosition)itor.next();
                        if(XmlModel.this.isInModelDocumentHierarchy(candidatePos))
                        {
                            XmlModel.this.getSelection().set(candidatePos.getTargetNode());
                            XmlModel.this.getSelection().setCursorLocation(candidatePos);
                        }
                    }
                }
            }
        }.runThrowingXCE(this);

        return ret[0];
    }


    /**
     * Deletes the content of the given range in a transaction.
     */    
    @Override
    public final Collection deleteNodes(String transactionName, final DomRange range, final boolean updateSelection)
          throws XmlCommitException
    {
        if(range == null)
        {
            throw new IllegalArgumentException("null range");
        }

        // Nothing to delete
        if(range.isEmptyRange())
        {
            return null;
        }
                
        final Collection[] ret = new Collection[1];

        new FixedNameTransactionTask(transactionName)
        {
            @Override
            protected void performTask(AbstractModel model)
                throws XmlCommitException
            {
                if(range.isInsideAttributeValue())
                {
                    XmlModel.this.deleteInsideAttributeValueImpl(range);
                    ret[0] = Collections.emptyList();
                }
                else
                {
                    // If start and end are text positions inside the same text node and the
                    // range doesn't cover the whole node, delete only that part of the text.
                    // Otherwise delete the whole nodes covered by the range.
                    DomPosition start = XmlModel.this.getTextPositionIfPossible(range.getStart());
                    DomPosition end = XmlModel.this.getTextPositionIfPossible(range.getEnd());
                    Node startNode = start.getTargetNode();
                    // A range within one text node that covers only part of it edits the text in
                    // place. A range covering the whole node falls through and deletes the node
                    // itself.
                    if(start.hasTextOffset() && end.hasTextOffset() && startNode == end.getTargetNode())
                    {
                        int startOffset = start.getTextOffset();
                        int endOffset = end.getTextOffset();
                        int textLength = ((Text)startNode).getLength();
                        if(startOffset != 0 || endOffset != textLength)
                        {
                            // The length is end minus start. For offsets 2 to 5, three characters
                            // are removed.
                            XmlModel.this.deleteFromTextNode((CharacterData)startNode, startOffset, endOffset - startOffset);
                            ret[0] = Collections.singleton(startNode);
                            return;
                        }
                    }

                    Collection nodes = XmlModel.this.getNodesForDeletion(range, updateSelection);
                    if(nodes != null && !nodes.isEmpty())
                    {
                        ret[0] = XmlModel.this.deleteNodesImpl(nodes);
                    }
                }
            }
        }.runThrowingXCE(this);
        
        return ret[0];
    }


    protected void deleteInsideAttributeValueImpl(DomRange range)
    {
        DomPosition start = range.getStart();
        Element owner = (Element)start.getTargetNode();
        Attr attr =  DomUtils.getAttribute(owner, start.getAttributeQName());
        int offset1 = start.getTextOffset();
        int offset2 = range.getEnd().getTextOffset();
        // The attribute value keeps text before offset1 and after offset2. For example, "abcdef"
        // with 1..3 becomes "adef".
        int len = offset2 - offset1;
        String oldValue = attr.getNodeValue();
        StringBuffer buf = new StringBuffer(oldValue.length() - len);
        buf.append(oldValue.substring(0, offset1));
        buf.append(oldValue.substring(offset2));

        attr.setValue(buf.toString());
    }
    
    /**
     * Deletes the given nodes of this model's document that are still in the document hierarchy.
     * See deleteNodes.
     */
    protected Collection deleteNodesImpl(Collection nodes)
    {
      Document modelDoc = getDocument();
      TreeTraversal traversal = getTreeTraversal();
      Collection deleted = new ArrayList(nodes.size());
      Iterator itor = nodes.iterator();
      while(itor.hasNext())
      {
          Node node = (Node)itor.next();
          // Nodes from another document are rejected outright. Nodes already detached are silently
          // skipped.
          if(DomUtils.getOwnerDocument(node) != modelDoc)
          {
            throw new IllegalArgumentException("node has wrong owner doc: " + node);
          }
          if(DomUtils.isInDocumentHierarchy(traversal, node))
          {
            deleteNodeImpl(node, deleted);
          }
      }
      return deleted;
    }

    protected void deleteNodeImpl(Node node,  Collection deleted)
    {
        // Non-deletable nodes are skipped without error, so the returned collection can be smaller
        // than the input.
        if (getXmlMetadataResolver().isDeletable(node))
        {
            Node parent = getTreeTraversal().getParentNode(node);
            parent.removeChild(node);
            deleted.add(node);
        }
    }
        
    @Override
    public final Collection insertNodes(DomPosition location, String transactionName, final Collection nodes, final boolean updateSelection)
          throws XmlCommitException
    {
        if(location == null || nodes == null)
        {
            throw new IllegalArgumentException("nodes or location null!");
        }
        // Nodes can't go inside an attribute position here; insertIntoAttributeValue handles text
        // into attribute values.
        if(location.hasAttributeQName())
        {
            throw new IllegalArgumentException("can't insert node into attribute!");
        }
        if(nodes.isEmpty())
        {
            return null;
        }
        
        final Collection[] ret = new Collection[1];
        
        new FixedNameTransactionTask(transactionName)
        {
            @Override
            protected void performTask(AbstractModel model)
                throws XmlCommitException
            {
                Document modelDoc = model.getDocument();

                if(!XmlModel.this.isInModelDocumentHierarchy(location))
                {
                    throw new IllegalArgumentException(
                            "import location target is of wrong owner doc or not in hierarchy!  location=" +
                            location + " locationTargetDoc=" + DomUtils.getOwnerDocument(location.getTargetNode()) +
                            " modelDoc=" + modelDoc);
                }

                // The nodes may come from another document, e.g. a Transferable from another model.
                Collection rightDocNodes = DomUtils.getNodesForOwnerDoc(modelDoc, nodes);
                
                Collection output = XmlModel.this.insertNodesImpl(location, rightDocNodes, updateSelection);

                if(output != null && !output.isEmpty())
                {
                    ret[0] = output;
                    if(!output.isEmpty())
                    {
                        XmlModel.this.postProcessInsertedNodes(output);
                    }
                }
                else
                {
                    ret[0] = null;
                }
            }
        }.runThrowingXCE(this);
        
        return ret[0];
    }

    /**
     * Inserts the text of the given text nodes into the attribute value at <code>location</code>.
     * Returns false if the nodes aren't all text nodes or the attribute doesn't exist.
     */
    protected boolean insertIntoAttributeValue(Collection nodes, DomPosition location)
    {
        if(DomUtils.isAllNodeType(nodes, Node.TEXT_NODE))
        {
            Attr attr = DomUtils.getAttribute((Element)location.getTargetNode(),
                                              location.getAttributeQName());
            if(attr != null)
            {
                String origValue = attr.getNodeValue();
                int offset = location.getTextOffset();
                StringBuffer buf = new StringBuffer(200);
                buf.append(origValue.substring(0, offset));
            
                Iterator itor = nodes.iterator();
                while(itor.hasNext())
                {
                    Text text = (Text)itor.next();
                    buf.append(text.getNodeValue());
                }
                
                buf.append(origValue.substring(offset));
                
                attr.setNodeValue(buf.toString());
                
                return true;
            }
        }
        return false;
    }
    
    /**
     * perhaps we should fix this so it is not one change per thing inserted?
     */    
    protected Collection insertNodesImpl(DomPosition location, Collection nodes, boolean updateSelection)
       throws XmlCommitException
    {
        boolean done = false;

        List created = new LinkedList();

        // A single text node merges into an adjacent text position instead of creating a new node.
        // The target text node is reported as the created node.
        if(nodes.size() == 1)
        {
            Node sourceNode = (Node)nodes.iterator().next();
            if(DomUtils.isText(sourceNode))
            {
              DomPosition textLikeIfPossible = getTextPositionIfPossible(location);
              if(textLikeIfPossible != null)
              {
                if(textLikeIfPossible.hasTextOffset())
                {
                    Node textTarget = textLikeIfPossible.getTargetNode();
                    insertIntoTextNode((CharacterData)textTarget,
                                                          textLikeIfPossible.getTextOffset(),
                                                          sourceNode.getNodeValue());
                    created.add(textTarget);
                    done = true;
                }
              }
            }
        }

        if(!done)
        {
            // The position is split first, for example when it is inside a text node, so the nodes
            // can be inserted between siblings.
            location = splitAtPositionIfNeeded(location, true);

            DomPosition nextLoc = location;

            Iterator itor = nodes.iterator();
            while(itor.hasNext())
            {
                Node node = (Node)itor.next();
                // Each node is inserted after the previous one. When validation moves a node
                // elsewhere, the next one still aims at the original position.
                nextLoc = insertNodeImpl(nextLoc, node, created);
            }
        }
        if(updateSelection)
        {
            selectInsertedNodes(created); 
        }
        return created;
    }
    
    protected DomPosition insertNodeImpl(DomPosition location, Node node, Collection created)
       throws XmlCommitException
    {
        DomPosition preferredPos = findValidInsertionPosition(null, node, location, null); 

        // A node with no valid position is skipped and not reported as created.
        if(preferredPos == null)
        {
            return location;
        }
    
        created.add(node);
        // Prefixes are fixed against the real container before insertion, so the inserted subtree
        // uses prefixes declared there.
        fixPrefixes(preferredPos.getContainerNode(), node);
        DomUtils.insertNodeAtPosition(preferredPos, node);
        // Identity comparison: only when the requested position was used does the chain continue
        // after this node.
        if (preferredPos == location)
        {
            return DomPositionFactory.after(node);
        }
        else
        {
            return location;
        }
    }    
    
    protected void postProcessInsertedNodes(Collection nodes)
        throws XmlCommitException
    {
    }

    /**
     * Creates a <code>Transferable</code> for the current selection, or null if
     * the selection can't be transferred.
     */
    @Override
    public Transferable createTransferable()
    {
        acquireReadLock();
        try
        {
            if(!getXmlMetadataResolver().isSelectionTransferable())
            {
                return null;
            }
            
            Selection sel = getSelection();
            
            if(sel.hasRangeSelection())
            {
                DomRange range = sel.getRangeSelection();
                if(range.isEmptyRange())
                {
                    return null;
                }
                if(range.isInsideAttributeValue())
                {
                    return createTransferableForAttrValueRange(range);
                }
                return createTransferableForRange(range);
            }
            else
            {
                return createTransferableForNodes(sel.getSelectedNodes());
            }
        }
        finally
        {
            releaseReadLock();
        }
    }
    
    /**
     * Create a <code>Transferable</code> for the specified attribute value range.
     * By default, this returns null; subclasses may override.
     */
    protected Transferable createTransferableForAttrValueRange(DomRange range)
    {
        return null;
    }
    
    /**
     * Create a <code>Transferable</code> for the specified range
     */
    protected final Transferable createTransferableForRange(DomRange range)
    {
        List nodes = DomUtils.cloneRangeToList(getTreeTraversal(), range);
        return XmlTransferUtils.createDomNodesTransferable(
                   this, nodes, range,
                   getXmlMetadataResolver().isSelectionDeletable());
    }
    
    /**
     * Create a <code>Transferable</code> for the specified list of
     * <code>Node</code> objects
     */
    protected final Transferable createTransferableForNodes(Iterator nodeItor)
    {
        List list = new LinkedList();
        while(nodeItor.hasNext())
        {
            Node node = (Node)nodeItor.next();
            if(getXmlMetadataResolver().isTransferable(node))
            {
                list.add(node);
            }
        }
        
        if(list.isEmpty())
        {
            return null;
        }

        return XmlTransferUtils.createDomNodesTransferable(
                        this, list,
                        getXmlMetadataResolver().isSelectionDeletable());
    }
    
    // ======================================================================
    //                     Derivable Model Properties
    // ======================================================================
    
    @Override
    public boolean isReadOnly()
    {
        return getDomModel().isReadOnly();
    }

    public final NodeCustomizationDetails getCustomizationDetails(Node node)
    {
        return getDomModel().getCustomizationDetails(node);
    }
    
    public final CustomizationLayer getTipCustomizationLayer()
    {
        return getDomModel().getTipCustomizationLayer();
    }

    @Override
    protected final boolean isImmutable(Node node)
    {    
        if(isReadOnly())
        {
            return true;
        }
        else if(node == null)
        {
            return false;
        }
        return getDomModel().isImmutable(node);
    }
    
    @Override
    protected final boolean isDeletable(Node node)
    {
        if(node == null)
        {
            return false;
        }
        return getDomModel().isDeletable(node);
    }

    @Override
    protected final boolean canAddChild(DomPosition position)
    {
        if(position == null)
        {
            return false;
        }
        return getDomModel().canAddChild(position);
    }
    
    @Override
    protected final boolean canAddAttribute(Element parent, XmlKey attrKey)
    {
        if(parent == null || attrKey.getNodeType() != Node.ATTRIBUTE_NODE)
        {
            return false;
        }
        QualifiedName attrName = attrKey.getAttributeQName();
        if(attrName != null)
        {
            return getDomModel().canAddAttribute(parent, attrName.getNamespace(), attrName.getName());
        }
        return false;
    }
        

    @Override
    protected final boolean isValueModifiable(Node node)
    {
        if(node == null)
        {
            return false;
        }
        return getDomModel().isValueModifiable(node);
    }
    
    /**
     * InternalUse Only.
     * This method is used to fixup prefixes when inserting fragments, using the default prefix lookup.
     * @param parent
     * @param subtree
     * @see XmlTransferUtils
     **/
    public final void fixPrefixes(Node parent, Node subtree)
    {
        fixPrefixes(parent, subtree, getDefaultPrefixLookup());
    }

    /**
     * InternalUse Only.
     * This method is used to fixup prefixes when inserting fragments
     * @param parent
     * @param subtree
     * @param defaultPrefixLookup the lookup to use; if null, the model's default is used
     **/
    public void fixPrefixes(Node parent, Node subtree,
                            DefaultPrefixLookup defaultPrefixLookup)
    {
        if(defaultPrefixLookup == null)
        {
            defaultPrefixLookup = getDefaultPrefixLookup();
        }
        boolean declarePrefixesOnRoot = !(getDomModel().prefersSmallestPossibleChangeRoot());
        NamespaceUtils.fixPrefixes(parent, subtree, defaultPrefixLookup, declarePrefixesOnRoot);
    }
    
    /**
     * @internal
     */
    public DefaultPrefixLookup getDefaultPrefixLookup()
    {
      return _prefixLookup;
    }
    
    /**
     * You can add a {@link NamespacesInDocumentListener} to listen for namespace add and removes
     * for the namespaces in this document.
     * @param listener new listener for namespace in document changes
     * @see #removeNamespacesInDocumentListener
     */
    public void addNamespacesInDocumentListener(NamespacesInDocumentListener listener)
    {
        _namespacesInDocumentListeners.addListener(listener);
    }

    /**
     * You can remove a {@link NamespacesInDocumentListener} using this method.
     * @param listener a listener to remove
     * @see #addNamespacesInDocumentListener
     */
    public void removeNamespacesInDocumentListener(NamespacesInDocumentListener listener)
    {
        _namespacesInDocumentListeners.removeListener(listener);
    }
    
    /**
     * @internal
     */
    public Map<String,Set<String>> getNamespacesInDoc()
    {
      __verifyLock();
      Map<String,Set<String>> map = new HashMap<String,Set<String>>();
      for(String key: _namespacesInDoc.keySet())
      {
        map.put(key, new HashSet<String>(_namespacesInDoc.get(key))); // deep copy
      }
      return map;
    }

    /**
     * Return a converted insertion point, if required for this node.
     * A position on the document is moved inside it, and an inside position that
     * can't take a child is moved after its target.
     */
    @Override
    public DomPosition convertInsertionPosition(DomPosition origPosition)
    {
        DomPosition betterPos = origPosition;
        if (betterPos != null)
        {
            Node target = betterPos.getTargetNode();
            
            if (DomUtils.isDocument(target))
            {
              betterPos = betterPos.getInsidePosition();
            }
            else if (betterPos.isInside() &&
                     !betterPos.hasAttributeQName() &&
                     !betterPos.hasTextOffset())
            {
                if (!getXmlMetadataResolver().canAddChild(betterPos))
                {
                    betterPos = betterPos.getAfterPosition();
                }
            }
        }
        return betterPos;
    }

    public DomPosition findValidInsertionPosition(XmlKey keyToInsert, Node nodeToInsert,
                                               DomPosition requestedPosition, XmlKey containerKey)
    {
        Set<DomPosition> validPositions = ProspectiveValidator.findValidInsertionPositions(_prospectiveValidationContext,
                                                                               keyToInsert, nodeToInsert, requestedPosition,
                                                                               containerKey);
        return ProspectiveValidator.chooseBestPosition(_prospectiveValidationContext,
                                           keyToInsert, nodeToInsert,
                                           requestedPosition, containerKey,
                                           validPositions);
    }
    
    public String createAttributeValue(XmlKey attrKey)
    {
        if(attrKey != null && attrKey.getAttributeQName() != null)
        {
            return createValue(attrKey);
        }
        return null;
    }
    
    public String createValue(XmlKey key)
    {
        XmlMetadataResolver resolver = getXmlMetadataResolver();
        
        String initialValue = resolver.getInitialValue(key);  
        if(initialValue != null)
        {
            if(!initialValue.contains("{0}"))
            {
                return initialValue;
            }
            else
            {
                return getInitialValue(key, initialValue);
            }
        }
        return null;
    }

    /**
     * Returns the message log of this XmlModel, which holds the known issues of this
     * model by category (e.g. PARSING and GRAMMAR_VALIDITY).
     * @see XmlModelMessageLog
     */
    public XmlModelMessageLog getXmlModelInternalMessageLog()
    {
        __verifyLock();
        return _messageLog;
    }


    // ====================================================
    //            Private and protected helpers
    // ====================================================

    void __sendIssueListEvent(final IssueList issueList)
    {
        new NonDomMutationTransactionTask()
        {
            @Override
            protected void performTask(AbstractModel model)
            {
                XmlModel.this._addPropertyChangeToCurrentChangeEvent(
                    new PropertyChange(ISSUE_LIST, null, issueList));
            }
        }.run(this);
    }

    @Override
    public final void acquireReadLock()
    {
        // Lock status 0 means this thread holds no lock yet, so the context is notified on the
        // first acquisition only.
        if(getDomModel().getLockStatus() == 0)
        {
            getContext().__onLockRequest();
        }
        // The DomModel lock is always taken before the annotation model lock. Write paths use the
        // same order.
        getDomModel().acquireReadLock();
        getContext().getAnnotationModel().acquireReadLock();
    }

    @Override
    public final void releaseReadLock()
    {
        getDomModel().releaseReadLock();
        getContext().getAnnotationModel().releaseReadLock();
    }

    /**
     * @exclude
     */
    @Override
    protected void commentOutImpl(DomRange range, boolean escapeDashDash)
    {
        getDomModel().commentOut(range, escapeDashDash);
    }
    
    /**
     * @exclude
     */
    @Override
    protected void uncommentImpl(DomRange range)
    {
        getDomModel().uncomment(range);
    }
    
    /**
     * @exclude
     */
    @Override
    protected void mergeTextNodesImpl(Text first, Text second)
    {
        // The mapper is built before the merge, while the old positions are still valid, and
        // applied after it.
        DomPositionMapper mapper = new MapperForMergeTextNodes(first, second);
        getDomModel().mergeTextNodes(first, second);
        mapper.applyMappings();
    }
    
    /**
     * @exclude
     */
    @Override
    protected Text splitTextNodeImpl(Text orig, int offset)
    {
        MapperForSplitTextNode mapper = new MapperForSplitTextNode(orig, offset);
        Text created = getDomModel().splitTextNode(orig, offset);
        mapper.setCreated(created);
        mapper.applyMappings();
        return created;
    }

    protected boolean allRequiredAttributesHaveValueHook(Node node, XmlKey key)
    {
        return true;
    }
    
    /**
     * Replaces "{localName}" with the element's local name and "{0}" with a unique integer.
     */
    public String getInitialValue(XmlKey key, String initialValue)
    {
        String elementLocalName = key.getElementQName().getName();
        // The patterns are regex-escaped because braces are regex syntax. For example,
        // "{localName}{0}" for element item with unique integer 3 becomes "item3".
        initialValue = initialValue.replaceAll("\\{localName\\}", elementLocalName);
        Integer i = XmlModelUtils.getUniqueInteger(this, key);
        initialValue = initialValue.replaceAll("\\{0\\}", i.toString());
        return initialValue;
    }

    /**
     * Gets a list of extra context menus for the given view and position.
     * By default returns the context's default extra context menus.
     *
     * @param view The view that is used as the context menu target.
     * @param viewPosition The viewPosition that is the context menu target
     * @see oracle.bali.xml.model.XmlContext#getDefaultExtraContextMenus(XmlView, DomPosition)
     */
    protected List getViewExtraContextMenus(XmlView view, DomPosition viewPosition)
    {
        if(view == null)
        {
            return Collections.emptyList();
        }
        return getContext().getDefaultExtraContextMenus(view,viewPosition);
    }

    protected void contextAttached()
    {
    }

    protected void postAttachmentHook()
    {
        initActions();
    }

    protected void postCreationHook()
    {
    }

    protected void initActions()
    {
        XmlContext context = getContext();
        Action gotoSource = context.createModelAction("gotosource", this);
        if(gotoSource != null)
        {
            addAction(gotoSource);
        }
        Action gotoDeclaration = context.createModelAction("gotodeclaration", this);
        if(gotoDeclaration != null)
        {
            addAction(gotoDeclaration);
        }
    }

    protected void addAction(Action action)
    {
        _actionManager.manageAction(action);
    }

    @Override
    protected void addCurrentPropertiesToEvent(Map propertyChanges, boolean isAdding)
    {
        super.addCurrentPropertiesToEvent(propertyChanges, isAdding);
        // Newly attached listeners get up-to-date validation issues and the message log as initial
        // properties.
        _validateDocument();
        propertyChanges.put(VALIDATION_ISSUES,
            new PropertyChange(VALIDATION_ISSUES, new ValidationHandler(this, MessageCategory.GRAMMAR_VALIDITY),
                               _validationIssues));
        propertyChanges.put(ISSUE_LIST,
            new PropertyChange(ISSUE_LIST, null, getXmlModelInternalMessageLog()));
    }

    protected void copiedNodeFilter(Node copiedNode, Node parentNode, Node beforeNode)
    {
    }
    
    /**
     * <p>Returns the ResourceBundle instance to use with the XmlModel instance.
     * <p>This method is called once when the model is attached to its context.
     * Subsequent calls to the getBundle() method will access this instance.
     * @see #getBundle
     * @see #getTranslatedString(String)
     */
    protected ResourceBundle createBundle()
      throws MissingResourceException
    {
        return getContext().getBundle();
    }
    
    
    /**
     * <p>Use this method if you need a "paternal" resource bundle for this XmlModel.
     * "Paternal" means that the named bundle is searched first and the context's
     * bundle is used if the key is not found in it.
     *
     * @param bName the bundle name of the resource bundle to look for
     * @return the new "paternal" resource bundle instance
     * @exception MissingResourceException if the basename of the passed-in bundle cannot be found.
     *
     * @see #createBundle()
     * @see #getBundle
     * @see oracle.bali.xml.model.resource.PaternalResourceBundle
     */
    protected ResourceBundle createBundle( String bName )
      throws MissingResourceException
    {
        final XmlContext context = getContext();
        return
            new PaternalResourceBundle(
                            new ResourceBundle[] {
                                ResourceBundle.getBundle( bName, context.getLocale() ),
                                context.getBundle()
                            }
            );
    }
    
    /**
     * Returns the actual <code>ResourceBundle</code> we use
     * for this model. 
     * <p>In general, use {@link #getTranslatedString} to get translated strings.
     * @exclude
     */
    protected final ResourceBundle getBundle()
    {
        return _bundle;
    }

    protected XmlMetadataResolver createMetadataResolver(MetadataProvider provider)
    {
        MetadataEvaluator evaluator = new XmlMetadataEvaluator(provider,
            _context.getGrammarProvider(), _context.getGrammarResolver(), this
        );

        return new XmlMetadataResolver(evaluator, this);
    }

    protected WhitespaceHandler createWhitespaceHandler()
    {
        return null;
    }

    protected void handleModelInvalidateEvent(XmlModelEvent event)
    {
        // The flag test and the fixed-attribute check decide when cached node keys may no longer
        // match the DOM.
        if(_doesEventInvalidateXmlKeyCache(event))
        {
            _nodeToKeyCache.clear();
        }
    }
    
    private boolean _doesEventInvalidateXmlKeyCache(XmlModelEvent event)
    {
        if(event.matchesFlags(6))
        {
            return true;
        }

        // If a fixed attribute has changed, cached keys may be stale.
        return XmlModelUtils.fixedAttributeMightHaveChanged(event);
    }
    
    protected void handleModelChangeEvent(XmlModelEvent event)
    {
    }

    protected boolean shouldInsertInitialValue(Node ownerNode, XmlKey key) 
    {
        if(key.getNodeType() == Node.ATTRIBUTE_NODE)
        {
            QualifiedName qn = key.getAttributeQName();
            NamedNodeMap attrs = ownerNode.getAttributes();
            Node attr = attrs.getNamedItemNS(qn.getNamespace(), qn.getName());
            return (attr == null || attr.getNodeValue() == null);
        }
        else if(key.getNodeType() == Node.ELEMENT_NODE)
        {
            QualifiedName qn = key.getElementQName();
            Node child = DomUtils.getNamedChild(ownerNode, qn.getNamespace(), qn.getName());
            return (child == null ? true : DomUtils.getTextNodeValue(child) == null);
        }
        return false;
    }

    /**
     * determine the root used for validation
     */
    protected Node determineValidationRoot()
    {
        return getDocument();
    }
    
    /**
     * Override so as to set any Validation Context properties.
     */
    protected void setValidationFeatures(ValidationContext validationContext){}


    /**
     * Surrounds the current selection with an element of the given key's type.
     * @param surroundingKey
     * @throws XmlCommitException
     */
    protected Node surroundSelectionImpl(XmlKey surroundingKey)
      throws XmlCommitException
    {
        return XmlModelUtils.surroundSelection(this,surroundingKey);
    }

    private void _transactionLog(Object msg)
    {
        _transactionLog(msg, null);
    }

    private void _transactionLog(Object msg, Object msg2)
    {
        _transactionLog(msg, msg2, null);
    }

    private void _transactionLog(Object msg, Object msg2, Throwable t)
    {
        Logger log = getLogger();
        if(log.isLoggable(Level.FINER))
        {
            StringBuffer buf = new StringBuffer("XmlModel transaction: ");
            // indent by transaction depth
            for(int i = 0; i < _transactionDepth * 2; i++)
            {
                buf.append(' ');
            }
            buf.append(msg);
            if(msg2 != null)
            {
                buf.append(msg2);
            }
            buf.append(" txnDepth=" + _transactionDepth);
            buf.append(" curEvent=" + _currChangeEvent);
            log.log(Level.FINER, buf.toString(), t);
        }
    }

    private TraversalData _rebuildTraversalData()
    {
        MutableTraversalData data = new MutableTraversalData();
        _handleNode(getTreeTraversal(), getDocument(), data);
        return data;
    }

    private void _handleNode(TreeTraversal traversal, Node node, MutableTraversalData data)
    {
        _handleStartNode(node, data);
        for(Node child = traversal.getFirstChild(node); child != null; child = traversal.getNextSibling(child))
        {
            _handleNode(traversal, child, data);
        }
        _handleEndNode(node, data);
    }

    private void _handleStartNode(Node node, MutableTraversalData data)
    {
        for(TraversalHandler handler : _traversalHandlers)
        {
            handler.handleStartNode(this, node, data);
        }
    }

    private void _handleEndNode(Node node, MutableTraversalData data)
    {
        for(TraversalHandler handler : _traversalHandlers)
        {
            handler.handleEndNode(this, node, data);
        }
    }
    
    private void _deliverUndoableEditEvent(UndoableEditEvent undoEvent)
    {
        Iterator itor = _undoListeners.iterator();
        while(itor.hasNext())
        {
            try
            {
                ((UndoableEditListener)itor.next()).undoableEditHappened(undoEvent);
            }
            catch(Throwable e)
            {
                // Keep delivering to the remaining listeners whatever a listener throws
                getLogger().log(Level.WARNING, "Unexpected exception when delivering UndoableEditEvent", e);
            }
        }
    }
    
    /**
     * Updates the XML model's message log with the latest validation issues and
     * queues a property change if the issue list instance changed.
     */
    private void _updateModelValidity(
        XmlModelMessageIssueList oldValidationIssues,
        XmlModelMessageIssueList newValidationIssues)
    {
        _isValidStatusCurrent = true;

        // The message log is replaced, not edited. Holders of the old log keep a consistent
        // snapshot.
        _messageLog = XmlModelMessageLog.createUpdatedMessageLog(_messageLog, MessageCategory.GRAMMAR_VALIDITY, newValidationIssues);
        // Compare by ref. If the list instance changed, we need to add a new property change
        if(oldValidationIssues != newValidationIssues)
        {
            _addPropertyChangeToCurrentChangeEvent(
                new PropertyChange(
                    VALIDATION_ISSUES, oldValidationIssues, newValidationIssues
                )
            );
        }
    }
    
    /**
     * Marks the current validation status as stale so that validation is redone
     * the next time it is requested.
     * @param clearCurrValidationState Indicates whether we should clear the current set of validation issues
     */
    private void _resetValidationStatus(boolean clearCurrValidationState)
    {
        _isValidStatusCurrent = false;
        
        if(clearCurrValidationState)
        {
            _validationIssues = new ValidationHandler(this, MessageCategory.GRAMMAR_VALIDITY);
        }
        Logger log = getLogger();
        if(log.isLoggable(Level.FINER))
        {
            getLogger().log(Level.FINER, "XmlModel reset validation status", new RuntimeException("stack trace"));
        }
    }

    /**
     * Wipes out the cached traversal data, forcing it to be rebuilt on next access.
     */
    private void _clearTraversalData()
    {
        _traversalData = null;
    }

    /**
     * Updates the PARSING category of the XML model's message log.
     *
     * This method will _not_ broadcast the new message log. It is up to the caller to broadcast.
     */
    private void _updateParseIssuesInMessageLog(XmlModelMessageIssueList parseIssueList)
    {
        _messageLog = XmlModelMessageLog.createUpdatedMessageLog(_messageLog, MessageCategory.PARSING, parseIssueList);
    }

    /**
     * Converts a {@link java.util.List} of {@link DomParseProblem}s to a {@link XmlModelMessageIssueList}
     */
    private XmlModelMessageIssueList _convertParseProblemsToParseIssuesList(List<DomParseProblem> parseProblems)
    {
        SimpleXmlModelMessageIssueList parseIssueList = new SimpleXmlModelMessageIssueList();
        
        if(parseProblems != null)
        {
            DomParseProblemMessage msg;
            for(Iterator<DomParseProblem> itor = parseProblems.iterator(); itor.hasNext();)
            {
                msg = new DomParseProblemMessage(this, itor.next());
                parseIssueList.addMessage(msg);
            }
        }

        return parseIssueList;
    }

    /**
     * Validates the document from the validation root, unless the current validation status is still valid.
     */
    private void _validateDocument()
    {
        acquireReadLock();
        try
        {
            _validateSubtree(determineValidationRoot());
        }
        finally
        {
            releaseReadLock();
        }
    }
    
    /** 
     * @param validationRoot node from which validation will be done.  If null, 
     * no validation is done.
     */
    private void _validateSubtree(Node validationRoot)
    {
        // Save off the old validation issues list so that it does not change on us while we are calculating the new one
        XmlModelMessageIssueList oldValidationIssues = _validationIssues;

        // A stale status does not always validate now. The first request, and any request while
        // the previous deferred list was never read, installs a DeferredValidationIssueList that
        // validates only when something queries it. That keeps repeated edits cheap when nobody
        // reads the issues.
        if(!_isValidStatusCurrent)
        {
            boolean createDeferred = false;

            // Defer first validation request
            if(!_firstValidationRequested)
            {
                _firstValidationRequested = true;
                createDeferred = true;
            }

            // Defer subsequent validation requests if the validation issue list has not already been retrieved
            if(_validationIssues instanceof DeferredValidationIssueList)
            {
                DeferredValidationIssueList deferredList = (DeferredValidationIssueList)_validationIssues;
                // This overrides the first-request flag. Once a deferred list has been read, the
                // next stale request validates eagerly.
                createDeferred = !deferredList.hasDelegateBeenCreated();
            }

            if(createDeferred)
            {
                _validationIssues = new DeferredValidationIssueList();
            }
            else
            {
                ValidationHandler validationHandler = new ValidationHandler(this, MessageCategory.GRAMMAR_VALIDITY);
                _validationIssues = validationHandler;
                _validateSubtreeHelper(validationHandler, validationRoot);
            }
        }

        // This runs even when nothing was revalidated. A property change is queued only if the
        // list instance differs.
        _updateModelValidity(oldValidationIssues, _validationIssues);
    }
    
    private void _validateSubtreeHelper(ValidationHandler validationHandler, Node validationRoot)
    {
        {
            // A missing document is reported as a fatal validation error with a translated reason,
            // so an empty model counts as invalid rather than as having no issues.
            if(getDocument() == null)
            {
                try
                {
                    validationHandler.fatalError(new SAXParseException(
                        getTranslatedString(
                            "XML_MODEL_INVALID.NO_ROOT_REASON"), null));
                }
                catch(SAXException saxe)
                {
                    throw new RuntimeException(saxe);
                }
            }
            else
            {
                boolean isValid = true;
                // A null validation root with a document present yields no issues, so the model is
                // treated as valid.
                if(validationRoot != null)
                {
                    ModelValidationContext validationContext =
                        new ModelValidationContext(this, _nodeToKeyCache, validationHandler);
                    setValidationFeatures(validationContext);
                    long validationTimePre = System.currentTimeMillis();
                    isValid = Validator.validateSubtree(validationContext, validationRoot);
                    long validationTimePost = System.currentTimeMillis();
                    getLogger().log(Level.FINER, "XmlModel Validation Completed For: " + getContext() +
                                                 " : " + (validationTimePost - validationTimePre) + "ms");
                }
            }
        }
    }
    
    private void _updateCurrentChangeEvent(
        Node changeRoot,
        int changeFlags,
        Map propertyChanges,
        Set selectionsAdded,
        Set selectionsRemoved,
        List domChanges,
        NodeChangeDetails details)
    {
        Logger log = getLogger();
        if(log.isLoggable(Level.FINER))
        {
          LogUtils.log(log, Level.FINER, "XmlModel event update: oldEvent={0} root={1} flags={2}",
                       new Object[] { _currChangeEvent, changeRoot, Integer.valueOf(changeFlags) },
                       new RuntimeException("stack trace"));
        }
        XmlModelEvent newEvent = new XmlModelEvent(this, changeRoot, changeFlags, propertyChanges,
                                                                      selectionsAdded, selectionsRemoved,
                                                                      domChanges, details);
        // Any tree or document change drops traversal data so handlers run again on next access.
        if(newEvent.isDomTreeChanged() || newEvent.isDomDocumentChanged())
        {
            _clearTraversalData();
        }

        if(_currChangeEvent == null)
        {
            _currChangeEvent = newEvent;
        }
        else
        {
            _currChangeEvent.addModelEvent(newEvent);
        }
    }

    /**
     * Adds the property change to the current model event, creating the event if needed,
     * for delivery once the current transaction is completed.
     */
    private void _addPropertyChangeToCurrentChangeEvent(PropertyChange newChange)
    {
        if(newChange == null)
        {
            return;
        }
        
        Logger log = getLogger();
        if(log.isLoggable(Level.FINER))
        {
          LogUtils.log(log, Level.FINER, "XmlModel event add propchange: oldEvent={0} newchange={1}",
                       new Object[] { _currChangeEvent, newChange }, new RuntimeException("stack trace"));
        }
        // Property changes merge by name, so a later change for the same property goes into the
        // same pending event.
        Map newChangeMap = Collections.singletonMap(newChange.getPropertyName(), newChange);
        
        if(_currChangeEvent != null)
        {
            _currChangeEvent.addPropertyChanges(newChangeMap);
        }
        else
        {
            // A property change with no pending event starts a new empty event to carry it.
            _currChangeEvent = new XmlModelEvent(this);
            _currChangeEvent.addPropertyChanges(newChangeMap);
        }
    }

    /**
     * Returns true if the current validation issues contain an error that can't be
     * resolved by adding nodes.
     */
    boolean __checkForTransactionBlockingErrors()
    {
        acquireReadLock();
        try
        {
            _validateDocument();
            if(_validationIssues.hasErrors())
            {
                Iterator iterator = _validationIssues.getMessages().iterator();
                while(iterator.hasNext())
                {
                    XmlModelMessage message = (XmlModelMessage)iterator.next();
                    if(message.getSeverity() == Severity.ERROR && !message.couldBeResolvedByAddingNodes())
                    {
                        return true;
                    }
                }
            }
            return false;
        }
        finally
        {
            releaseReadLock();
        }
    }

    private List<XmlModelMessage> _getTransactionBlockingErrors()
    {
        _validateDocument();
        if(_validationIssues.hasErrors())
        {
            // The list is sized to the error count as an upper bound on how many errors can block.
            List<XmlModelMessage> blockers = new ArrayList<XmlModelMessage>(_validationIssues.getErrorCount());
            for(XmlModelMessage message : getValidationIssues().getMessages())
            {
                if(message.getSeverity() == Severity.ERROR && !message.couldBeResolvedByAddingNodes())
                {
                    blockers.add(message);
                }
            }
            return blockers;
        }
        return Collections.emptyList();
    }

    // ======================================================================
    // Begin Inner-classes
    // ======================================================================
   
    private class XmlModelProspectiveValidationContext extends ProspectiveValidationContext
    {
        public XmlModelProspectiveValidationContext()
        {
        }

        public XmlKey getNodeXmlKey(Node node)
        {
            return XmlModel.this.getNodeXmlKey(node);
        }

        public GrammarComponent getGrammarComponent(XmlKey xmlKey)
        {
            return XmlModel.this.getGrammarComponent(xmlKey);
        }

        public Comparator getInsertionComparator(Node node)
        {
            return XmlModel.this.getXmlMetadataResolver().getInsertionComparator(node);
        }

        public GrammarResolver getGrammarResolver()
        {
            return XmlModel.this.getContext().getGrammarResolver();
        }
    }

    private class DomListener implements DomModelListener,
                                         PropertyChangeListener,
                                         SetChangeListener,
                                         UndoableEditListener,
                                         DomMutationListener
    {
        /**
         * Keeps track of whether this model has an open selection transaction
         * for DomModelEvents that have a buffer modified flag set. When we
         * receive such an event, we create a selection transaction for follow-on
         * events. When an event without that flag comes outside a transaction,
         * we commit the selection transaction.
         */
        private transient boolean _openBufferSelectionTransaction;
        
        @Override
        public void setChanged(SetChangeEvent event)
        {
            _updateCurrentChangeEvent(
                null, 
                0,
                null,
                event.getAddedObjects(),
                event.getRemovedObjects(),
                null,
                null);
        }
    
        @Override
        public void propertyChange(PropertyChangeEvent event)
        {
            // Wrap the PropertyChangeEvent in our PropertyChange class
            _addPropertyChangeToCurrentChangeEvent(new PropertyChange(event));
        }

        // ======================================================================
        // Implementation of DomModelListener
        // ======================================================================
    
        @Override
        public void modelChanged(DomModelEvent changeEvent)
        {
            // Don't pass on events before the model is fully instantiated
            if(!isFullyInstantiated())
            {  
                return;
            }

            // Text-buffer edits open a selection transaction that stays open across the follow-on
            // buffer events. It is committed in the delivery step below once an event arrives
            // without the buffer flag outside a transaction.
            if(changeEvent.isTextBufferModified() && !_openBufferSelectionTransaction)
            {
                getSelection().__startTransaction();
                _openBufferSelectionTransaction = true;
            }

            // Parse problems replace only the PARSING part of the message log here. The log is
            // broadcast later with the next DOM tree change event.
            PropertyChange domProblemsChange = changeEvent.getPropertyChange("parseProblems");
            boolean eventHadDomProblems = (domProblemsChange != null);

            if(eventHadDomProblems)
            {
                List parseProbs = (List)domProblemsChange.getNewValue();
                XmlModelMessageIssueList parseIssues = _convertParseProblemsToParseIssuesList(parseProbs);

                _updateParseIssuesInMessageLog(parseIssues);

                Logger log = getLogger();
                if(log.isLoggable(Level.FINER))
                {
                  log.log(Level.FINER, "XmlModel WFCheck change: {0}", domProblemsChange);
                }
            }

            DomModel domModel = getDomModel();
                        
            _timestamp = System.currentTimeMillis();

            // The previous count is kept so the doc-change-count property change carries both the
            // old and the new value.
            int oldCount = _lastDomChangeCount;
            _lastDomChangeCount = domModel.getDocChangeCount();
            
            // If the document has changed, mark the current validation state
            // as stale and validate the new document
            PropertyChange documentChange = changeEvent.getPropertyChange("documentChanged");
            // A replaced document is revalidated right away against the new document, since the
            // old validation state belongs to the old tree.
            if(documentChange != null)
            {
                Document newDocument = (Document)documentChange.getNewValue();
                _resetValidationStatus(false);
                _validateSubtree(newDocument);
            }
                    
            if(changeEvent.isDomTreeChanged())
            {
                _addPropertyChangeToCurrentChangeEvent
                (
                    new PropertyChange
                    (
                        DOC_CHANGE_COUNT_PROPERTY,
                        IntegerUtils.getInteger(oldCount),
                        IntegerUtils.getInteger(_lastDomChangeCount)
                    )
                );
            }

            _updateCurrentChangeEvent(
                changeEvent.getChangeRoot(),
                changeEvent.getChangeFlags(),
                null,
                null,
                null,
                changeEvent.getDomChanges(),
                changeEvent.getNodeChangeDetails());
            
            _addPropertyChangeToCurrentChangeEvent
            (
                changeEvent.getDocumentPropertyChange()
            );
            
            if(changeEvent.getReadOnlyPropertyChange() != null)
            {
                _addPropertyChangeToCurrentChangeEvent
                (
                    new PropertyChange
                    (
                        "readOnly", null, Boolean.valueOf(isReadOnly())
                    )
                );
            }
  
            // Delivery requires the write lock, which is taken even when nothing will be
            // delivered.
            __acquireWriteLock();

            try
            {
                // Outside a transaction, deliver everything we have associated with the current
                // DomModelEvent.
                if(!domModel.isInTransaction())
                {
                    if(!changeEvent.isTextBufferModified())
                    {
                        if(_openBufferSelectionTransaction)
                        {
                            getSelection().commitTransaction();
                            _openBufferSelectionTransaction = false;
                        }
                        XmlModel.this._deliverCurrentChangeEvents();
                    }
                    // text buffer is still being modified; only deliver if the pending event has change flags
                    else if(_currChangeEvent.getChangeFlags() != 0)
                    {
                        XmlModel.this._deliverCurrentChangeEvents();
                    }
                }
            }
            finally
            {
                XmlModel.this.__releaseWriteLock();
            }
        }
        
        /**
         * UndoableEditListener notification.
         */
        @Override
        public void undoableEditHappened(UndoableEditEvent domUndoableEditEvent)
        {    
            // Edits raised by our own undo or redo are dropped, not wrapped. Wrapping them would
            // push new entries onto the undo stack while it is being walked.
            if (!_inUndo && !_inRedo)
            {
                UndoableEditEvent modelUndoableEditEvent =
                      new UndoableEditEvent(XmlModel.this, new DomUndoableEditWrapper(XmlModel.this, domUndoableEditEvent.getEdit()));
                
                // pass it on to our listeners
                _deliverUndoableEditEvent(modelUndoableEditEvent);
            }
            else
            {
              LogUtils.log(getLogger(), Level.SEVERE, "Got undoable edit while in undo/redo! " +
                     "This can't work, see bug 3981855. Dropping second edit, but undo stack is in inconsistent state.\n" +
                     "new edit={0}", domUndoableEditEvent.getEdit().getPresentationName(),
                     new Throwable("stack trace where edit was sent from"));
            }
        }


        /**
         * @see oracle.bali.xml.dom.DomMutationListener#domMutated
         */
        @Override
        public void domMutated(DomModel model, DomChange change, MutationEvent mEvent)
        {
            // Any DOM mutation makes the current validation status stale
            _resetValidationStatus(false);
        }
    }
   
    private class NamespaceSetChecker extends XmlModelAdapter
    {
        @Override
        public void modelChanged(XmlModelEvent event)
        {
          // if the document was replaced, or we have never scanned, rescan the whole document
          if(event.matchesFlags(2) ||
             event.getDomDocumentPropertyChange() != null ||
             _namespacesInDoc == Collections.EMPTY_MAP)
          {
            _scanEntireDocument(false);
          }
          else
          {
            if(event.matchesFlags(1))
            {
              Node root = event.getChangeRoot();
              if(root != null)
              {
                // Incremental updates only add namespaces found in the changed subtree. Removed
                // namespaces are noticed only on a full rescan.
                Map<String,Set<String>> namespacesInSubtree = DomUtils.getNamespacesMapInSubtree(root);
                Set<String> namespacesInSubtreeKeys = new HashSet<String>(namespacesInSubtree.keySet());
                for(String key: namespacesInSubtree.keySet())
                {
                  Set<String> prefixes = namespacesInSubtree.get(key);
                  if(_namespacesInDoc.containsKey(key))
                  {
                    _namespacesInDoc.get(key).addAll(prefixes);
                    // Only namespaces new to the document are reported as added. Known ones just
                    // gain prefixes.
                    namespacesInSubtreeKeys.remove(key);
                  }
                  else
                  {
                    _namespacesInDoc.put(key, prefixes);
                  }
                }
                _fire(namespacesInSubtreeKeys, Collections.<String>emptySet(), false);

              }
              else
              {
                _scanEntireDocument(false);
              }
            }
          }
        }
    
        @Override
        public void listenerAttached(XmlModelEvent event)
        {
          _scanEntireDocument(true);
        }
    
        private void _scanEntireDocument(boolean initialParse)
        {
          Document doc = XmlModel.this.getDocument();
          if(doc != null) // can be null during initialization
          {
            Set<String> oldSet = _namespacesInDoc.keySet();
            _namespacesInDoc = DomUtils.getNamespacesMapInSubtree(doc);
            Set<String> added = new HashSet<String>();
            Set<String> removed = new HashSet<String>();
            CollectionUtils.computeAddRemoveSets(oldSet, _namespacesInDoc.keySet(), added, removed);
            _fire(added, removed, initialParse);
          }
        }
        
        private void _fire(Set<String> addedNamespaces, Set<String> removedNamespaces, boolean initialParse)
        {
          Logger log = XmlModel.this.getLogger();
          // The initial scan always notifies, even with nothing found. Later scans notify only on
          // actual additions or removals.
          if(initialParse || !(addedNamespaces.isEmpty() && removedNamespaces.isEmpty()))
          {
            if(log.isLoggable(Level.FINER))
            {
              log.log(Level.FINER, "NamespaceSetChange: added={0} removed={1}",
                      new Object[] { addedNamespaces, removedNamespaces });
            }
            Iterator itor = _namespacesInDocumentListeners.iterator();
            if(itor.hasNext())
            {
              NamespacesInDocumentChangeEvent event =
                  new NamespacesInDocumentChangeEvent(XmlModel.this, addedNamespaces, removedNamespaces);
              while(itor.hasNext())
              {
                NamespacesInDocumentListener listener = (NamespacesInDocumentListener)itor.next();
                try
                {
                  if(initialParse)
                    listener.initialNamespacesInDocument(event);
                  else
                    listener.namespacesInDocumentChanged(event);
                }
                catch(ThreadDeath td)
                {
                  throw td;
                }
                catch(Throwable t)
                {
                  if(log.isLoggable(Level.SEVERE))
                  {
                    LogRecord record = new LogRecord(Level.SEVERE,
                      "Namespace change listener {0} threw exception during " +
                      " event delivery. model={1} added={2} removed={3}");
                    record.setThrown(t);
                    record.setParameters(new Object[] { listener, XmlModel.this,
                                         addedNamespaces, removedNamespaces});
                    log.log(record);
                  }
                }
              }
            }
          }
        }
    }
    
    /**
     * Delivers the current model change event to the model listeners.
     */
    private class ModelChangeEventTask extends EventDeliveryTask
    {
        @Override
        public void execute(
            List<XmlModelListener> attachedListeners,
            List<XmlModelListener> pendingAddListeners,
            List<XmlModelListener> pendingRemoveListeners)
        {
            XmlModel.this.__verifyWriteLock();

            // Listeners reacting to the invalidate phase must not cause new model events. Throwing
            // here makes that misuse visible immediately instead of re-entering delivery.
            if(_deliveringInvalidateEvents)
            {
                throw new IllegalStateException("No spawning XmlModelEvents during invalidation phase");
            }

            // events are delivered only once the outermost transaction is done
            if(_transactionDepth > 0)
            {
                return;
            }

            DomModel domModel = XmlModel.this.getDomModel();

            // The pending event is detached before delivery. Changes made by listeners therefore
            // start a fresh event rather than mutating the one being delivered.
            XmlModelEvent changeEvent = _currChangeEvent;

            _currChangeEvent = null;

            if(changeEvent == null)
            {
                // deliver an empty event
                changeEvent = new XmlModelEvent(XmlModel.this);
            }

            // An event with no change flags skips the invalidate phase and the model hooks and
            // goes straight to listeners. They receive it as noChange.
            if(changeEvent.getChangeFlags() == 0)
            {
                // no change flags: nothing to invalidate, just deliver
                _deliverModelChangeEventHelper(changeEvent, attachedListeners, pendingRemoveListeners);
                return;
            }

            changeEvent.setInUndo(_inUndo);
            changeEvent.setInRedo(_inRedo);
            // A DOM tree change always carries the current message log. Listeners can then refresh
            // parse and validity issues from the same event.
            if(changeEvent.isDomTreeChanged())
            {
                PropertyChange pc = XmlModel.this._createMessageLogPropertyChange();
                changeEvent.addPropertyChanges(Collections.singletonMap(pc.getPropertyName(),pc));
            }

            XmlModel.this.getLogger().log(Level.FINER, "XmlModel deliver: {0}", changeEvent);

            // The DomModel still has a transaction open while this model's depth is 0. The event
            // is put back so it is delivered when that transaction commits, and the stack is
            // logged for diagnosis.
            if(domModel.isInTransaction())
            {
                String desc = domModel.getTransactionDescription();
                if(desc == null)
                    desc = "[No transaction description provided]";
                XmlModel.this.getLogger().log(Level.SEVERE, "Unexpected event:" + changeEvent + " with open DomModel transaction " + desc +
                                "; depth=" + _transactionDepth, new IllegalStateException());
                // put change event back into _currChangeEvent for handling on
                // transaction commit
                _currChangeEvent = changeEvent;
                return;
            }

            // The flag covers both handleModelInvalidateEvent and the listeners' invalidate phase.
            // During that window, starting or precommitting a transaction throws.
            _deliveringInvalidateEvents = true;
            try
            {
                // A throwing hook is logged at INFO and delivery continues, so one failing
                // subclass hook cannot stop listeners from being told.
                XmlModel.this.handleModelInvalidateEvent(changeEvent);
            }
            catch(Throwable e)
            {
                XmlModel.this.getLogger().log(Level.INFO, "Unexpected throwable", e);
            }
 
            // deliver the invalidate phase of the event
            deliverEventHelper(attachedListeners, changeEvent, (short) 2);

            // The flag is not reset in a finally block. It relies on deliverEventHelper not
            // propagating exceptions.
            _deliveringInvalidateEvents = false;
                        
            try
            {
                XmlModel.this.handleModelChangeEvent(changeEvent);
            }
            catch(Throwable e)
            {
                XmlModel.this.getLogger().log(Level.INFO, "Unexpected throwable", e);
            }
           
            _deliverModelChangeEventHelper(changeEvent, attachedListeners, pendingRemoveListeners);
        }

        private void _deliverModelChangeEventHelper(
            XmlModelEvent changeEvent,
            List<XmlModelListener> attachedListeners,
            List<XmlModelListener> pendingRemoveListeners)
        {
            XmlModel.this.__verifyWriteLock();

            // Nested delivery: when a listener causes another delivery, the outer event and the
            // listener index are pushed onto _nestedEvents as an index-then-event pair, with the
            // index on top. The inner delivery merges the outer event back in when it reaches the
            // listener after that index. For example, if listener 1 of 3 triggers a nested event,
            // listeners 0 and 1 get only the nested event, and from listener 2 on the merged event
            // is delivered.
            if(!attachedListeners.isEmpty())
            {
              // If this delivery is nested inside another delivery, file away the outer
              // event and the index of the listener being notified, so that the events
              // can be merged when delivery reaches the following listener.
              int nextEventIndex;
              if(_nestedChangeEvent != null)
              {
                  nextEventIndex = _nestedListenerIndex + 1;
                  // The outer event is cloned because the inner delivery mutates it by merging.
                  // The outer loop keeps its own reference to the original.
                  _nestedEvents.addFirst(_nestedChangeEvent.clone());
                  _nestedEvents.addFirst(IntegerUtils.getInteger(_nestedListenerIndex));
              }
              else
              {
                  // At the top level, no merge point exists, and size() is never reached by the
                  // index.
                  nextEventIndex = attachedListeners.size();
              }

              XmlModelEvent currChangeEvent = changeEvent;

              int currListenerIndex = 0;
                  
              Iterator iterator = attachedListeners.iterator();

              while(iterator.hasNext())
              {
                  XmlModelListener currListener = (XmlModelListener)iterator.next();

                  // merge a filed-away outer event with the current one
                  if(currListenerIndex == nextEventIndex)
                  {
                      // consume the listener index off the top of the list
                      _nestedEvents.removeFirst();
                      XmlModelEvent lastChangeEvent = (XmlModelEvent)_nestedEvents.removeFirst();

                      lastChangeEvent.addModelEvent(currChangeEvent);

                      currChangeEvent = lastChangeEvent;
                      // After merging, the event must be prepared for delivery again before later
                      // listeners see it.
                      currChangeEvent.prepareForDelivery();
                      
                      if(_nestedEvents.size() > 0)
                      {
                          nextEventIndex = ((Integer)_nestedEvents.getFirst()).intValue() + 1;
                      }
                      else
                      {
                          nextEventIndex = attachedListeners.size();
                      }
                  }

                  // File away the currently delivering event and listener index for nested deliveries
                  _nestedChangeEvent = currChangeEvent;
                  _nestedListenerIndex = currListenerIndex;

                  try
                  {
                      // Listeners removed while delivery is running are skipped. They are still
                      // counted, so indexes stay aligned with attachedListeners.
                      if(!pendingRemoveListeners.contains(currListener))
                      {
                          if(currChangeEvent.getChangeFlags() == 0)
                          {
                              currListener.noChange(currChangeEvent);
                          }
                          else
                          {
                              currListener.modelChanged(currChangeEvent);
                          }
                      }
                  }
                  catch (ThreadDeath e)
                  {
                      throw e;
                  }
                  catch (Throwable t)
                  {
                      XmlModel.this.getLogger().log(Level.WARNING,
                        "Unexpected exception notifying model listener: " + currListener, t);
                  }
                  
                  currListenerIndex++;

                  // A nested delivery resets the index to -1 when it finishes, so the outer loop
                  // stops here. The nested delivery has already served the remaining listeners
                  // with the merged event.
                  if(_nestedListenerIndex == -1)
                  {
                      break;
                  }
              }
            }
            // clean up nested event information
            _nestedChangeEvent = null;
            _nestedListenerIndex = -1;
        }
    }

    /**
     * <p>Defers the evaluation of the parse issues of the XmlModel message log until
     * they are actually requested.
     */
    private class DeferredParseIssueList extends AbstractDelegatingIssueList implements XmlModelMessageIssueList
    {
        public DeferredParseIssueList()
        {
        }

        @Override
        public boolean hasErrors()
        {
            return ((XmlModelMessageIssueList)getDelegate()).hasErrors();
        }
        
        @Override
        public boolean hasWarnings()
        {
            return ((XmlModelMessageIssueList)getDelegate()).hasWarnings();
        }
        
        @Override
        public boolean hasIncompletes()
        {
            return ((XmlModelMessageIssueList)getDelegate()).hasIncompletes();
        }
        
        @Override
        public List<XmlModelMessage> getMessages()
        {
            return ((XmlModelMessageIssueList)getDelegate()).getMessages();
        }

        @Override
        protected IssueList getDelegateImpl()
        {
            // Parse problems are read from the DomModel only when first queried, and the caller
            // must hold its lock.
            XmlModel.this.getDomModel().verifyLock();
            List parseProblems = XmlModel.this.getDomModel().getCurrentDomParseProblems();
            XmlModelMessageIssueList parseIssues = XmlModel.this._convertParseProblemsToParseIssuesList(parseProblems);
            return parseIssues;
        }
    }

    /**
     * Defers validation of the document until the validation issues are actually requested.
     */
    private class DeferredValidationIssueList extends AbstractDelegatingIssueList implements XmlModelMessageIssueList
    {
        public DeferredValidationIssueList()
        {
        }

        @Override
        public boolean hasErrors()
        {
            return ((XmlModelMessageIssueList)getDelegate()).hasErrors();
        }
        
        @Override
        public boolean hasWarnings()
        {
            return ((XmlModelMessageIssueList)getDelegate()).hasWarnings();
        }
        
        @Override
        public boolean hasIncompletes()
        {
            return ((XmlModelMessageIssueList)getDelegate()).hasIncompletes();
        }
        
        @Override
        public List<XmlModelMessage> getMessages()
        {
            return ((XmlModelMessageIssueList)getDelegate()).getMessages();
        }
            
        @Override
        protected IssueList getDelegateImpl()
        {
            // Validation runs on first query under the caller's lock, against the root current at
            // that moment.
            XmlModel.this.getDomModel().verifyLock();
            ValidationHandler validationHandler = new ValidationHandler(XmlModel.this, MessageCategory.GRAMMAR_VALIDITY);
            Node validationRoot = XmlModel.this.determineValidationRoot();
            XmlModel.this._validateSubtreeHelper(validationHandler, validationRoot);
            return validationHandler;
        }
    }

    /**
     * Simple internal class that represents a selection state of an XML model,
     * which can be restored later.
     */
    private static class SelectionStateRef
    {
        private final DomPositionRef _cursor;
        private final NodeRef[] _selectedNodeRefs;
        private final DomPositionRef _rangeStart;
        private final DomPositionRef _rangeEnd;
        
        public SelectionStateRef()
        {
            _cursor = null;
            _selectedNodeRefs = null;
            _rangeStart = null;
            _rangeEnd = null;
        }

        
        public SelectionStateRef(Selection sel)
        {
            _cursor = DomPositionRefFactory.get(sel.getCursorLocation());
            if(sel.hasRangeSelection())
            {
                _selectedNodeRefs = null;
                DomRange range = sel.getRangeSelection();
                _rangeStart = DomPositionRefFactory.get(range.getStart());
                _rangeEnd = DomPositionRefFactory.get(range.getEnd());
            }
            else
            {
                _selectedNodeRefs = new NodeRef[sel.size()];
                int i = 0;
                Iterator itor = sel.getSelectedNodes();
                while(itor.hasNext())
                {
                    Node node = (Node)itor.next();
                    _selectedNodeRefs[i] = NodeRefFactory.getNodeRef(node);
                    i++;
                }
                _rangeStart = null;
                _rangeEnd = null;
            }
        }
        
        public void restore(Selection sel)
        {
            Document doc = sel.getSelectionDocument();
            if(_cursor != null)
            {
                sel.setCursorLocation(_cursor.getCorrespondingPosition(doc));
            }
            // Restoring applies the cursor first, then nodes or range. Each ref is resolved
            // against the selection's current document.
            if(_selectedNodeRefs != null && _selectedNodeRefs.length > 0)
            {
                List<Node> nodes = new ArrayList<Node>(_selectedNodeRefs.length);
                for(int i = 0; i < _selectedNodeRefs.length; i++)
                {
                    nodes.add(_selectedNodeRefs[i].getCorrespondingNode(doc));
                }
                sel.set(nodes);
            }
            if(_rangeStart != null && _rangeEnd != null)
            {
                DomRange range = sel.createDomRange(_rangeStart.getCorrespondingPosition(doc),
                                                                     _rangeEnd.getCorrespondingPosition(doc));
                sel.setRangeSelection(range);
            }
        }
    }
    

    private static class DomUndoableEditWrapper implements UndoableEdit, DomModelHolder
    {
        private final UndoableEdit _domEdit;
        private final SelectionStateRef _selectionStatePostUndo;
        private SelectionStateRef _selectionStatePostRedo;
        private final boolean _isSourceModel;
        
        public DomUndoableEditWrapper(XmlModel model, UndoableEdit domEdit)
        {
            if(domEdit == null)
            {
                throw new IllegalArgumentException("DOM UndoableEdit required");
            }
            _domEdit = domEdit;
            // The state after undo is the selection from before the transaction started. The state
            // after redo is the selection at the time the edit was reported.
            _selectionStatePostUndo = model._preTransactionSelectionState;
            _selectionStatePostRedo = new SelectionStateRef(model.getSelection());
            // This records whether the edit came from the source model, so undo later finds the
            // matching model in a context that may be rebuilt.
            _isSourceModel = model == model.getContext().getSourceModel();
        }
        
        /////////////////////////////////////////////////////////
        // UndoableEdit implementation
        /////////////////////////////////////////////////////////
        
        @Override
        public void undo()
         throws CannotUndoException
        {
            XmlModel model = _getModel();
            if(model == null)
            {
                _domEdit.undo();
            }
            else
            {
                model.__acquireWriteLock();
                try
                {
                    // edits arriving while this flag is set are dropped
                    model._inUndo = true;
                    Selection modelSelection = model.getSelection();
                    modelSelection.__startTransaction();
                    try
                    {
                        _domEdit.undo();
                        _selectionStatePostUndo.restore(modelSelection);
                        modelSelection.commitTransaction();
                    }
                    catch(Throwable t)
                    {
                        modelSelection.__rollbackTransaction();
                        if(t instanceof Error)
                        {
                            throw (Error)t;
                        }
                        if(t instanceof RuntimeException)
                        {
                            throw (RuntimeException)t;
                        }
                    }

                    model._validateDocument();
                    model._deliverCurrentChangeEvents();
                }
                finally
                {
                    model._inUndo = false;
                    model.__releaseWriteLock();
                }
            }
        }
    
        @Override
        public boolean canUndo()
        {
            return _domEdit.canUndo();
        }
    
        @Override
        public void redo()
         throws CannotRedoException
        {
            XmlModel model = _getModel();
            if(model == null)
            {
                _domEdit.redo();
            }
            else
            {
                model.__acquireWriteLock();
                try
                {
                    // edits arriving while this flag is set are dropped
                    model._inRedo = true;
                    Selection modelSelection = model.getSelection();
                    modelSelection.__startTransaction();
                    boolean transactionCommitted = false;
                    
                    try
                    {
                        _domEdit.redo();
                        _selectionStatePostRedo.restore(modelSelection);
                        modelSelection.commitTransaction();
                        transactionCommitted = true;
                    }
                    finally
                    {
                        if(!transactionCommitted)
                        {
                            modelSelection.__rollbackTransaction();
                        }
                    }
                    
                    model._validateDocument();
                    model._deliverCurrentChangeEvents();
                }
                finally
                {
                    model._inRedo = false;
                    model.__releaseWriteLock();
                }
            }
        }
        
        @Override
        public boolean canRedo()
        {
            return _domEdit.canRedo();
        }
        
        @Override
        public void die()
        {
            _domEdit.die();
        }
        
        @Override
        public boolean addEdit(UndoableEdit anEdit)
        {
            if(anEdit instanceof DomUndoableEditWrapper)
            {
                DomUndoableEditWrapper other = (DomUndoableEditWrapper)anEdit;
                // On a merge, the redo selection moves to the later edit's state. The undo
                // selection stays with the first edit.
                if(_domEdit.addEdit(other._domEdit))
                {
                    _selectionStatePostRedo = other._selectionStatePostRedo;
                    return true;
                }
            }
    
            return false;
        }
        
        @Override
        public boolean replaceEdit(UndoableEdit anEdit)
        {
            return false;
        }
        
        @Override
        public boolean isSignificant()
        {
            return _domEdit.isSignificant();
        }
        
        @Override
        public String getPresentationName()
        {
            return _domEdit.getPresentationName();
        }
        
        @Override
        public String getUndoPresentationName()
        {
            return _domEdit.getUndoPresentationName();
        }
    
        @Override
        public String getRedoPresentationName()
        {
            return _domEdit.getRedoPresentationName();
        }
        
        @Override
        public String toString()
        {
            return "DomEditWrapper:\n  " + _domEdit.toString() + "\n  model=" + _getModel();
        }
        
        /////////////////////////////////////////////////////////
        // DomModelHolder implementation
        /////////////////////////////////////////////////////////
        
        @Override
        public DomModel getDomModel()
        {
            if(_domEdit instanceof DomModelHolder)
            {
                return ((DomModelHolder)_domEdit).getDomModel();
            }
            return null;
        }
        
        
        /////////////////////////////////////////////////////////
        // Private
        /////////////////////////////////////////////////////////       
    
        private XmlModel _getModel()
        {
            DomModel dom = getDomModel();
            if(dom != null && dom.getContext() instanceof XmlContext)
            {
                XmlContext context = (XmlContext)dom.getContext();
                if(_isSourceModel)
                {
                    return context.getSourceModel();
                }
                return context.getModel();
            }
            return null;
        }
    }
    
    private class MetadataBasedPrefixLookup implements DefaultPrefixLookup
    {
      private XmlMetadataResolver _resolver;

      /**
       *
       * @param resolver the metadata resolver used to look up preferred prefixes.
       */
      public MetadataBasedPrefixLookup(XmlMetadataResolver resolver)
      {
        _resolver = resolver;
      }

      /**
       *
       * @param namespace the namespace of interest
       * @return the prefix that the caller should use for this namespace.
       */
      public String getDefaultPrefix(String namespace)
      {
        XmlKey nsKey = ImmutableXmlKey.createNamespaceKey(namespace);
        if(_resolver.isPreferNamespaceDeclarations(nsKey))
        {
          return null;
        }
        return _resolver.getPreferredPrefix(nsKey);
      }
    }

    /**
     * A listener that listens for changes to the grammar resolver. When those change, we
     * clear all the cached grammar info.
     */
    private class GrammarListener implements GrammarResolverListener
    {
        public void grammarResolverChanged(GrammarResolverEvent e)
        {
            // clear the cache
            _grammarComponents.clear();
            // The key caches are cleared with the grammar components because keys are derived from
            // the grammar resolver.
            _elementXmlKeyCache.clear();
            _attributeXmlKeyCache.clear();

            // Force the traversal data to be rebuilt (and the handlers called again)
            _clearTraversalData();

            // Force a reparse only if the model is not in a transaction
            if(!isInTransaction())
            {
                getDomModel().forceReparse();
            }
        }
    }


    /**
     * Internal helper method. Not to be used by clients.
     * @exclude
     */
    final void __attachContext(XmlContext context)
    {
        if(context == null)
        {
            throw new IllegalArgumentException(
              "Null context passed to XmlModel"
            );
        }
        // A model can be attached only once. Its listeners and locks are bound to this context.
        if(_context != null)
        {
            throw new IllegalStateException("Cannot attach a context twice");
        }
        _context = context;
        
        _context.addLifecycleListener(new XmlContextLifecycleListener() {
            @Override
            public void preContextDisposal(XmlContext context)
            {
                // The grammar listener is detached on context disposal, so the resolver doesn't
                // keep this model alive.
                _context.getGrammarResolver().removeGrammarResolverListener(_grammarListener);
            }
        });
        
        _actionManager = new ActionManager(context);
        
        ResourceBundle bundle = null;
        
        // A missing bundle is logged, and the model continues with a null bundle.
        // getTranslatedString then returns keys wrapped in "??".
        try
        {
            bundle = createBundle();
        }
        catch( MissingResourceException e )
        {
            getLogger().log(Level.WARNING, "No resource bundle for model", e);
        }
        
        _bundle = bundle;
        
        GrammarResolver grammarResolver = context.getGrammarResolver();
        
        if(_metadataProvider == null)
        {
            // always at least have grammar-based metadata
            _metadataProvider = new GrammarMetadataProvider(grammarResolver);
        }
 
        grammarResolver.addGrammarResolverListener(_grammarListener);

        // The DomModel is created after the grammar listener is added and before the metadata
        // resolver, which needs the context's grammar objects.
        DomModel domModel = getDomModel();

        _metadataResolver = createMetadataResolver(_metadataProvider);
        
        acquireReadLock();
        try
        {
          _prefixLookup = new MetadataBasedPrefixLookup(_metadataResolver);
          // parse issues are computed lazily when first requested
          DeferredParseIssueList parseIssues = new DeferredParseIssueList();
          _updateParseIssuesInMessageLog(parseIssues);
        }
        finally
        {
          releaseReadLock();
        }

        // listen to the DomModel and the selection, and translate their events into XmlModelEvents
        DomListener listener = new DomListener();
        
        domModel.addDomChangeListener(listener);

        domModel.addUndoableEditListener(listener);
        domModel.addDomMutationListener(listener);
       
        acquireReadLock();
        try
        {
          // The baseline count is read under the lock, so the first DOM event reports a correct
          // old count.
          _lastDomChangeCount = domModel.getDocChangeCount();
        }
        finally
        {
          releaseReadLock();
        }

        // The selection is attached to the DomModel before its listeners are added, so selection
        // events only arrive once it can resolve positions.
        _selection.__attachToDomModel();
        _selection.addSelectionChangeListener(listener);
        _selection.addPropertyChangeListener(listener);
        
        _prospectiveValidationContext = new XmlModelProspectiveValidationContext();
        
        // add an internal listener that checks for namespace changes, and
        // translates them into our event model
        
        addModelListener(new NamespaceSetChecker());
        addGrammarModelListener();

        VersionManager versionManager = _context.getVersionManager();
        
        if(versionManager != null)
        {
            versionManager.attachToModel(this);
        }
    }
    
    protected void addGrammarModelListener(){
        // add an internal listener that checks for grammar changes, this
        // allows grammar changes in an instance doc to be taken in account
        addModelListener(new InstanceGrammarListener());
    }

    /**
     * Internal helper method. Not to be used by clients.
     */
    void __initializationComplete()
    {
        Logger log = getLogger();
        if(log.isLoggable(Level.FINER))
        {
          LogUtils.log(log, Level.FINER, "__initComplete on model {0}, context {1}, thread {2}",
                       new Object[] { this, _context, Thread.currentThread() }, new Throwable("stack trace"));
        }
        // Validation runs before the initial event, so the first event carries a validation state.
        _validateDocument();
        AnnotationModel annotationModel = getContext().getAnnotationModel();
        // Initial delivery happens under the annotation write lock, as all other deliveries do.
        annotationModel.acquireWriteLock();
        try
        {
            markAsFullyInstantiatedAndDeliverInitialEvent();
        }
        finally
        {
            annotationModel.releaseWriteLock();
        }
    }

    final void __addUndoableEditListener(UndoableEditListener l)
    {
        _undoListeners.addListener(l);
    }

    final void __removeUndoableEditListener(UndoableEditListener l)
    {
        _undoListeners.removeListener(l);
    }

    /**
     * @exclude 
     */
    @Override
    final void __acquireWriteLock()
    {
        getDomModel().acquireWriteLock();
    }

    /**
     * @exclude 
     */    
    @Override
    final void __releaseWriteLock()
    {
        getDomModel().releaseWriteLock();
    }

    /**
     * @exclude 
     */
    @Override
    final void __verifyLock()
    {
        getDomModel().verifyLock();
    }

    /**
     * @exclude 
     */
    @Override
    final void __verifyWriteLock()
    {
        getDomModel().verifyWriteLock();
    }

    final int __getTransactionDepth()
    {
        return _transactionDepth;
    }

    /**
     * Asks the context for permission to start a transaction on this
     * model. On internal use only. Call <code>startTransaction</code> instead.
     * 
     * @param requestingModel the model requesting permission
     */
    final void __requestStartTransaction(AbstractModel requestingModel, TransactionOptions transOptions)
    {
        assert requestingModel.getBaseModel()
                == this
            : "requestingModel " + requestingModel +
              " doesn't belong to " +
              this;
        getContext().__startTransaction(requestingModel, transOptions);
    }

    final void __startTransaction(TransactionOptions transOptions)
    {
        // The context is notified only on the first lock this thread takes.
        if(getDomModel().getLockStatus() == 0)
        {
            getContext().__onLockRequest();
        }
        String description = transOptions.getDescription();
        _transactionLog("start ", description);
        acquireReadLock();
        try
        {
            // remember the selection so that undo can restore it
            if(_transactionDepth == 0)
            {
                // Only the outermost start captures the selection. The undo wrapper later restores
                // this snapshot as the state after undo.
                _preTransactionSelectionState = new SelectionStateRef(getSelection());
            }
        }
        catch(IllegalArgumentException iae)
        {
            getLogger().log(Level.WARNING, "Exception creating pre-txn state", iae);
            _preTransactionSelectionState = new SelectionStateRef();
        }
        finally
        {
            releaseReadLock();
        }
        // The DomModel transaction opens first. Every later failure in this method must roll it
        // back, which rollbackDomModelTransaction tracks until the annotation model has also
        // started.
        getDomModel().startTransaction(transOptions);
        boolean rollbackDomModelTransaction = true;
        try
        {
            // These checks run after the DomModel transaction opened, so a throw here still rolls
            // it back in the finally block.
            if(_deliveringInvalidateEvents)
            {
                throw new IllegalStateException("Illegal starting of transaction while delivering invalidate events");
            }
            if(isDeliveringHelloGoodbyeEvents())
            {
                throw new IllegalStateException("Illegal starting of transaction while delivering listenerAttached/listenerDetached events");
            }
            if(transOptions.isInEditCut())
            {
                _addPropertyChangeToCurrentChangeEvent(new PropertyChange("InEditCut", null,
                                                       Boolean.valueOf(transOptions.isInEditCut())));
            }
            if(transOptions.isInEditPaste())
            {
                _addPropertyChangeToCurrentChangeEvent(new PropertyChange("InEditPaste", null,
                                                       Boolean.valueOf(transOptions.isInEditPaste())));
            }
            // The depth is raised before the selection and annotation transactions start. Each
            // failure branch below undoes exactly the steps that already succeeded.
            _transactionDepth++;
            boolean ok = false;
            try
            {
                getSelection().__startTransaction();
                ok = true;
            }
            finally
            {
                if(!ok)
                {
                    _transactionDepth--;
                }
            }
            if(ok)
            {
                ok = false;
                try
                {
                    getContext().getAnnotationModel().startTransaction(transOptions);
                    ok = true;
                    rollbackDomModelTransaction = false;
                }
                finally
                {
                    if(!ok)
                    {
                        _transactionDepth--;
                        // When the annotation model fails to start, the selection transaction
                        // opened just above has to be rolled back as well as the depth.
                        getSelection().__rollbackTransaction();
                    }
                }
            }
        }
        finally
        {
            if(rollbackDomModelTransaction)
            {
                getDomModel().rollbackTransaction();
            }
        }
    }


    /**
     * Asks the context for permission to precommit a transaction on this
     * model. On internal use only.
     *
     * @param requestingModel the model requesting permission
     *
     * @see oracle.bali.xml.model.XmlContext#__precommitTransaction
     */
    final PrecommitResults __requestPrecommitTransaction(AbstractModel requestingModel, PrecommitOptions precommitOptions)
    {
        assert requestingModel.getBaseModel()
                == this
            : "requestingModel " + requestingModel +
              " doesn't belong to " +
              this;
        return getContext().__precommitTransaction(requestingModel, precommitOptions);
    }

    /**
     * @exclude
     */
    protected final IdGenerationPlugin getIdGenerationPlugin()
    {
        // The plugin is created lazily once. A null result is asked for again on every call.
        if(_idGenerationPlugin == null)
        {
            _idGenerationPlugin = createIdGenerationPlugin();
        }
        return _idGenerationPlugin;
    }

    /**
     * @exclude
     */
    public final void setIdGenerationPlugin(IdGenerationPlugin idGenerationPlugin)
    {
        _idGenerationPlugin = idGenerationPlugin;
    }

    /**
     * @exclude
     */
    protected IdGenerationPlugin createIdGenerationPlugin()
    {
        return null;
    }

    /**
     * Asks the context for permission to commit a transaction on this
     * model. On internal use only. Call <code>commitTransaction</code> instead.
     * 
     * @param requestingModel the model requesting permission
     * 
     * @see oracle.bali.xml.model.XmlContext#__commitTransaction
     */
    final boolean __requestCommitTransaction(AbstractModel requestingModel, boolean exceptionIfInvalid)
      throws XmlCommitException
    {
        assert requestingModel.getBaseModel()
                == this
            : "requestingModel " + requestingModel +
              " doesn't belong to " +
              this;
        return getContext().__commitTransaction(requestingModel, exceptionIfInvalid);
    }

    /**
     * Asks the context for permission to roll back a transaction on this
     * model. On internal use only. Call <code>rollbackTransaction</code> instead.
     * 
     * @param requestingModel the model requesting permission
     */
    final void __requestRollbackTransaction(AbstractModel requestingModel)
    {
        assert requestingModel.getBaseModel()
                == this
            : "requestingModel " + requestingModel +
              " doesn't belong to " +
              this;
        getContext().__rollbackTransaction(requestingModel);
    }
    

    final PrecommitResults __precommitTransaction(PrecommitOptions precommitOptions)
    {
        // Precommit requires an open transaction on this model.
        if(_transactionDepth == 0)
        {
            throw new IllegalStateException("No transaction open on:" + this);
        }

        if(_deliveringInvalidateEvents)
        {
            throw new IllegalStateException("No starting transaction while delivering invalidate events");
        }

        boolean validationSucceeded = true;
        DomModel domModel = getDomModel();
        if(domModel.isInTopLevelTransaction())
        {
            Node changeTarget = domModel.getChangeTarget();

            if(changeTarget != null)
            {
                // A read-only model fails precommit only when there are actual changes.
                if(isReadOnly())
                {
                    return PrecommitResults.createFailedResult(new XmlReadOnlyException(this));
                }

                // run the id generation task if the plugin exists
                if(getIdGenerationPlugin() != null && getDomModel().hasModifications())
                {
                    NodeChangeDetails nodeChangeDetails = getDomModel().getNodeChangeDetails();
                    if (nodeChangeDetails != null)
                        IdGenerationTask.run(new IdGenerationContext(this, nodeChangeDetails), getIdGenerationPlugin());
                }

                // Only errors that adding nodes could not resolve count as blocking. A half-built
                // document that is merely missing required children still passes this check.
                List<XmlModelMessage> blockingErrors = _getTransactionBlockingErrors();
                validationSucceeded = blockingErrors.isEmpty();
                if(!validationSucceeded)
                {
                    XmlCommitException validationException = null;
                    if(getDocument() == null)
                    {
                        validationException = new XmlNoDocumentOnCommitException(this);
                    }
                    else
                    {
                        // a document exists, there is at least one problem preventing the document being committed
                        validationException = new XmlInvalidOnCommitException(this, blockingErrors, true);
                    }
                    // If the caller accepts an invalid model, the exception built above is
                    // dropped. The result then reports success with validationSucceeded false, so
                    // the caller can still tell the commit was invalid.
                    if(precommitOptions.requiresValidModel())
                    {
                        return PrecommitResults.createFailedResult(validationException);
                    }
                }
            }
        }

        // The DomModel precommits before the annotation model. A DOM failure therefore returns
        // before the annotation model is asked, and the first failure wins.
        DomCommitException domException = domModel.precommitTransaction();
        if(domException != null)
        {
                return PrecommitResults.createFailedResult(new XmlDomCommitException(this, domException));
        }

        XmlCommitException fatalException = getContext().getAnnotationModel().precommitTransaction(precommitOptions);
        if(fatalException != null)
        {
          return PrecommitResults.createFailedResult(fatalException);
        }

        return PrecommitResults.createSuccesfulResult(validationSucceeded);
    }

    /**
     * @exclude
     */
    final void __commitTransaction()
    {
        // The token is fetched or created only while closing the outermost transaction. Nested
        // commits pass null to the annotation model.
        TransactionToken transToken = null;

        if(_transactionDepth == 1)
        {
            // only get this when closing the outermost transaction
            transToken = getContext().getTransactionToken();

            if(transToken == null)
            {
                transToken = getContext().createTransactionToken();

                if(transToken != null)
                {
                    getContext().setTransactionToken(transToken);
                }
            }
        }
        // The depth is decremented before delivery, so the event task sees depth 0 on the
        // outermost commit and actually delivers. On a nested commit it sees a positive depth and
        // keeps accumulating.
        _transactionDepth--;
        DomModel domModel = getDomModel();
        
        AnnotationModel annotationModel = getContext().getAnnotationModel();
        
        // Lock order is the DomModel write lock first, then the annotation write lock. Releases
        // happen in reverse order in the finally blocks.
        __acquireWriteLock();

        boolean success = false;
        
        try
        {
            annotationModel.acquireWriteLock();
            try
            {
                // The commit order is annotation model, then selection, then DomModel, then event
                // delivery. Listeners therefore see all three already committed.
                annotationModel.commitTransaction(transToken);
                getSelection().commitTransaction();
                domModel.commitTransaction();
                _deliverCurrentChangeEvents();
                
                _transactionLog("commit OK; isValid=",Boolean.valueOf(_validationIssues.getErrorCount() == 0));

                success = true;
            }
            catch(Throwable innerE)
            {
                _transactionLog("commit threw exception", null, innerE);
            }
            finally
            {
                annotationModel.releaseWriteLock();
            }
        }
        catch(Throwable e)
        {
            _transactionLog("commit threw exception", null, e);
        }
        finally
        {
            // Failures are logged rather than rethrown. The context is told through its abort flag
            // instead, so every failure path must leave success false.
            if(!success)
            {
                getContext().__setAbortFlag(this);
            }
            __releaseWriteLock();
        }
    }
    
    final private void _deliverCurrentChangeEvents()
    {
        // Delivery must hold the DomModel write lock. The annotation write lock is taken here, in
        // the usual order after the DOM lock.
        __verifyWriteLock();

        AnnotationModel annotationModel = getContext().getAnnotationModel();

        annotationModel.acquireWriteLock();
        try
        {
            getListenerManager().executeEventDeliveryTask(new ModelChangeEventTask());
        }
        finally
        {
            annotationModel.releaseWriteLock();
        }
    }

    /**
     * Roll back the current transaction.
     */
    final void __rollbackTransaction()
    {
        if(_transactionDepth == 0)
        {
            throw new IllegalStateException("No transaction open on:" + this);
        }

        // Rollback order is the reverse of start: annotation, selection, validation state, and the
        // DomModel last.
        _transactionDepth--;
                
        getContext().getAnnotationModel().rollbackTransaction();

        getSelection().__rollbackTransaction();

        // The issues are cleared, not just marked stale, because they may describe the rolled-back
        // content.
        _resetValidationStatus(true);

        // clear the pending event once the outermost transaction is rolled back
        if(_transactionDepth == 0)
        {
            // Nested rollbacks keep the pending event, since the outer transaction may still
            // commit changes that are already recorded in it.
            _currChangeEvent = null;
        }
        
        DomModel dom = getDomModel();
        dom.rollbackTransaction();

        _transactionLog("rollback");
    }
    
    final void __deliverPendingXmlModelEventIfNeeded()
    {
        __acquireWriteLock();
        try
        {
          _deliverCurrentChangeEvents();
        }
        finally
        {
          __releaseWriteLock();
        }
    }

    final void __propogateAnnotationModelChangedEvent(AnnotationModelEvent annEvent)
    {
        __verifyWriteLock();
        if(!isFullyInstantiated())
        {
            return;
        }

        PropertyChange change = new PropertyChange(ANNOTATION_MODEL_CHANGED_PROPERTY, null, annEvent);
        _addPropertyChangeToCurrentChangeEvent(change);
        // Outside a DomModel transaction annotation changes are delivered at once. Otherwise they
        // ride with the pending transaction event.
        if(!getDomModel().isInTransaction())
        {
            _deliverCurrentChangeEvents();
        }
    }
    
    private static final Object _NO_GRAMMAR_FOR_KEY = new Object();

    /**
     * Indicates whether the last validation status is still current
     */
    private volatile boolean _isValidStatusCurrent = false;

    private long _timestamp = System.currentTimeMillis();
    
    /**
     * namespaces in doc at the last time it changed.
     * This data structure is protected by our lock
     */
    private                    Map<String,Set<String>> _namespacesInDoc = Collections.<String,Set<String>>emptyMap();

    private                    XmlContext _context;
    private                    ActionManager _actionManager;
    private                    ResourceBundle _bundle;
    private                    MetadataProvider _metadataProvider;
    private                    ModelSelection _selection;

    private                    XmlMetadataResolver _metadataResolver;
    private                 ProspectiveValidationContext _prospectiveValidationContext;

    /**
     * The field is volatile so the unsynchronized read in getTraversalData sees a fully built
     * object.
     */
    private volatile TraversalData _traversalData;
    // Object used to lazy construct _traversalData
    private Object _traversalDataBuildLock = new Object();

    // Validation issues found for this XmlModel; replaced when the document is revalidated.
    private                    XmlModelMessageIssueList _validationIssues = new ValidationHandler(this, MessageCategory.GRAMMAR_VALIDITY);

    // The first validation request is deferred until the issues are actually accessed
    private volatile boolean _firstValidationRequested = false;

    private                DefaultPrefixLookup _prefixLookup;

    private final            ConcurrentHashMap<String, ValidationResult>
                                          _cacheUrlMap =
                                            new ConcurrentHashMap<String, ValidationResult>(10, .75f, 4);

   private final      List<TraversalHandler> _traversalHandlers = new CopyOnWriteArrayList<TraversalHandler>();
   private final TraversalHandler _xmlTraversalHandler = new XmlTraversalHandler();

    // in order to allow reentrancy of listeners, we need a safe way
    // to invoke the listeners.
    private final              SafeListenerManager _undoListeners = new SafeListenerManager();

    // same as above, but for document namespaces
    private final              SafeListenerManager _namespacesInDocumentListeners = new SafeListenerManager();

    // cache of grammar components by XmlKey; cleared when the grammar changes
    private final              OptimisticHashMap _grammarComponents = new OptimisticHashMap();
    private final              ConcurrentHashMap<Node,XmlKey> _nodeToKeyCache = new ConcurrentHashMap<Node,XmlKey>(53,.75f,4);


    // Cache of element XmlKeys by parent key and element name
    private final              ConcurrentHashMap<XmlKey,ConcurrentHashMap<QualifiedName,XmlKey> > _elementXmlKeyCache =
                                new ConcurrentHashMap<XmlKey,ConcurrentHashMap<QualifiedName,XmlKey> >(53,.75f,10);
    
    // Cache of attribute XmlKeys by parent key and attribute name
    private final              ConcurrentHashMap<XmlKey,ConcurrentHashMap<QualifiedName,XmlKey> > _attributeXmlKeyCache =
                                new ConcurrentHashMap<XmlKey,ConcurrentHashMap<QualifiedName,XmlKey> >(53,.75f,10);
    
    private final GrammarResolverListener _grammarListener = new GrammarListener();                               

    // Used to track the nested events happening during nested delivery
    private final LinkedList               _nestedEvents = new LinkedList();

    private WhitespaceHandler      _whitespaceHandler;
    private SelectionStateRef      _preTransactionSelectionState = new SelectionStateRef();
    
    /**
     * The XmlModelEvent being accumulated for delivery.
     */
    private XmlModelEvent _currChangeEvent;

    /**
     * Indicates that invalidate events are being delivered
     */
    private boolean _deliveringInvalidateEvents;

    /**
     * The XmlModelEvent currently being delivered; cleared when delivery finishes.
     */
    private XmlModelEvent _nestedChangeEvent;

    /**
     * The index of the listener currently being delivered to; reset to -1 when
     * delivery finishes.
     */
    private int _nestedListenerIndex = -1;

    private int _transactionDepth = 0;

    private int _lastDomChangeCount = 0;

    // Initialized here to ensure that at any point in an XmlModel's lifetime
    // it will always have a message log.
    private XmlModelMessageLog _messageLog = XmlModelMessageLog.createEmptyMessageLog();
    
    // created lazily by getDomModel()
    private DomModel _domModel = null;
    
    /**
     * Set true if we are in the middle of an undo. See
     * undoableEditHappened.
     */
    private volatile boolean _inUndo = false;
    
    /**
     * Set true if we are in the middle of a redo. See
     * undoableEditHappened.
     */
    private volatile boolean _inRedo = false;

    /**
     * The flag starts true, so before any outer transaction the commit-time check defaults to not
     * throwing.
     */
    private boolean _hadBlockingErrorsBeforeOuterTxn = true;

    private IdGenerationPlugin _idGenerationPlugin;

    static
    {
        // The XmlModel metadata schema is registered when the class loads, before any resolver is
        // created.
        MetadataSchemaRegistry.getInstance()
            .registerSchema(XmlMetadataResolver.class.getResource("metadata/XmlModelMetadata.xsd"));
    }
}
