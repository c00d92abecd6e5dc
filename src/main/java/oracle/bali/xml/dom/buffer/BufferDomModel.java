package oracle.bali.xml.dom.buffer;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

import oracle.bali.share.util.IntegerUtils;
import oracle.bali.xml.dom.DomModel;
import oracle.bali.xml.dom.DomParseProblem;
import oracle.bali.xml.dom.XmlDeclarationInfo;
import oracle.bali.xml.dom.buffer.locator.AttributeLocator;
import oracle.bali.xml.dom.buffer.locator.DeclarationLocator;
import oracle.bali.xml.dom.buffer.locator.ElementLocator;
import oracle.bali.xml.dom.buffer.locator.Locator;
import oracle.bali.xml.dom.buffer.locator.LocatorManager;
import oracle.bali.xml.dom.changes.DomChange;
import oracle.bali.xml.dom.changes.DomChangesUndoableEdit;
import oracle.bali.xml.dom.impl.DomModelPluginContext;
import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.position.DomRange;
import oracle.bali.xml.dom.traversal.TreeTraversal;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.TransactionOptions;
import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.model.services.VersionControlService;
import oracle.bali.xml.share.PropertyChange;
import oracle.bali.xml.share.TextBufferSource;
import oracle.bali.xml.share.UndoableEditWrapper;
import oracle.bali.xml.share.WeakListenerProxy;
import oracle.javatools.buffer.ExpiredTextBufferException;
import oracle.javatools.buffer.ReadOnlyException;
import oracle.javatools.buffer.ReadWriteLock;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.buffer.TextBufferListener;
import oracle.javatools.buffer.WriteLockRequestListener;
import oracle.javatools.util.NamedTimer;
import oracle.xml.parser.v2.XMLComment;
import oracle.xml.parser.v2.XMLText;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.MutationEvent;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

/**
 * DomModel plugin responsible for parsing a {@link org.w3c.dom.Document} from a {@link TextBuffer} and synchronizing
 * changes to the Document with the TextBuffer.
 * It also manages the {@link oracle.bali.xml.dom.buffer.locator.LocatorManager} and {@link java.util.Map} of Locator objects.
 * 
 * <p>Background parsing is performed on a {@link TextBuffer} after a 'quiet period' since the last modification by another
 * thread. If a parse is in progress and the write lock is requested, the parse is cancelled.
 * 
 * <p>A foreground parse can be requested by calling
 * {@link #refreshModel(boolean) refreshModel(true)}.
 * If this occurs, a {@link Document} is parsed in the calling thread before the calling method continues.
 * 
 * @see oracle.bali.xml.dom.buffer
 * @see oracle.bali.xml.dom.buffer.locator.LocatorManager
 */
public final class BufferDomModel extends LocatorAwareDomModelPlugin {

  /**
   * Creates a <code>BufferDomModel</code> using the specified text source.
   * 
   * @param pluginContext model plugin context to which this plugin be added
   * @param source the text buffer source used to store the document's content
   * @param domImpl the DOM implementation to use during parsing and manipulation
   * @param parserConfiguration the parser configuration to use while parsing and modifying the document Tree
   * @param docScannerFactory the document scanner factory.
   *   Determines which document text scanner will handle parsing and Tree modifications.
   */
  public BufferDomModel(DomModelPluginContext pluginContext,
                        TextBufferSource source,
                        DOMImplementation domImpl,
                        ParserConfiguration parserConfiguration,
                        DocumentScannerFactory docScannerFactory)
  {
    super(pluginContext);

    _textBufferSource = source;
    _textBuffer = _textBufferSource.getTextBuffer();
    _optionalTextBufferLock = _textBufferSource.getUnderlyingReadWriteLock();
    _parser = new BufferDomDocumentParser(domImpl, 
                                          parserConfiguration, 
                                          docScannerFactory, 
                                          pluginContext.getWhitespaceHandler());
    _locatorMap = new HashMap();
    _manager = new LocatorManager(_textBuffer.getLineMap());
    _attachTextBufferListener();

    _parserConfiguration = parserConfiguration;
    _docScannerFactory = docScannerFactory;
  }
  
  /** 
   * {@inheritDoc}
   */ 
  public DOMImplementation getDOMImplementation()
  {
    return _parser.getDOMImplementation();
  }

  /**
   * Ensures that the Document managed by the DomModel is up-to-date with
   * the contents of the TextBuffer.  This implementation
   * ignores calls to this method unless a parse has been forced.
   */
  protected void ensureDocumentAvailable()
  {
    if (_forceParse)
      _ensureSynchronizedImmediate();
  }

  /**
   * {@inheritDoc}
   */
  protected int getDocumentLength()
  {
    return _textBuffer.getLength();
  }   

  /**
   * {@inheritDoc}
   */
  public boolean isReadOnly()
  {
    getContext().verifyLock();

    boolean isReadOnly;
    try
    {
      isReadOnly = _textBuffer.isReadOnly();
  
      // if it's readonly, check with version control service to see if auto-check-out is supported
      if (isReadOnly)
      {
        // During a DOM-mutating transaction a read-only buffer stays read-only. Checkout was
        // already tried in preStartTopLevelTransactionHook.
        if (getContext().isInTransaction() && !_isNonDomMutatingTransaction)
        {
          // if we're in a transaction that modifies the DOM, we're NOT editable
          // if we're in a transaction that is non-DOM mutating, then we let the text edit go thru
        }
        else
        {
          VersionControlService vcs = 
            (VersionControlService) getContext().getDomModelContext().getService(VersionControlService.class.getName());
    
          if (vcs != null)
            isReadOnly = !vcs.supportsCheckOut(_textBufferSource);
        }
      }
    }
    catch (ExpiredTextBufferException e)
    {
      // tolerate an expired buffer by logging it and treating the model as read-only
      isReadOnly = true;
      getContext().getLogger().log(Level.INFO, "ExpiredTextBufferException encountered by DomModel.isReadOnly(), tolerating and returning true");
    }
    return isReadOnly;
  }
  
  /**
   * Returns the most frequently used indentation size of the document, or 2 if none was detected.
   * 
   * If the <code>ParserConfiguration</code> has an indentation override, that
   * value is returned.
   * 
   * @return the number of spaces used to indent lines
   */
  public int getIndentSize()
  {
    getContext().verifyLock();

    // an indent override of the formatter takes precedence
    int override = getParserConfiguration().getTextSyncOptions().getIndentOverride();
    if (override != -1)
      return override;
    
    return _indentationSize;
  }

  /**
   * Returns a {@link Reference} to this {@link BufferDomModel} instance. This method
   * is used by the internal parser thread implementation, and should not be called by normal clients.
   * 
   * @return a reference to this instance (will not be <b>null</b>)
   */
  public final Reference getBufferDomPluginReference()
  {
    return _bufferDomPluginRef;
  }

  /**
   * Returns the {@link DeclarationLocator} for the XML declaration
   * that is at the top of the stored XML document.
   * If there is no XML declaration at the top of the stored XML
   * document, then null is returned.
   * 
   * @return the DeclarationLocator for the XML declaration if it exists
   */
  public DeclarationLocator getXMLDeclarationLocator()
  {
    getContext().verifyLock();

    return (DeclarationLocator) _locatorMap.get(BufferDomDocumentParser.DECLARATION_LOCATOR_KEY);
  }
  
  /**
   * {@inheritDoc}
   */
  public boolean isUnspecifiedAttribute(Attr attr)
  {
    getContext().verifyLock();

    AttributeLocator loc =  (AttributeLocator) _getLocatorDirectly(attr);
    // An attribute without a locator is not in the text yet; it is unspecified only where
    // attributes are not allowed.
    if (loc == null)
    {
      TextSyncConfiguration config = _parserConfiguration.getTextSyncConfiguration();
      
      return !config.allowsAttributes(attr.getOwnerElement());
    }
    return !loc.isSpecified();
  }

  /**
   * Determines whether an attribute with this name should be added to the specified
   * <code>Element</code>.
   * 
   * <p>If an {@link ElementLocator} exists for the specified <code>Element</code>, it
   * checks that <code>ElementLocator</code> to make sure the start tag exists in the buffer.
   */
  protected boolean canAddAttribute(Element parent, String attributeNamespace, String attributeLocalName)
  {
    ElementLocator loc = (ElementLocator) _getLocatorDirectly(parent);
    TextSyncConfiguration config = _parserConfiguration.getTextSyncConfiguration();

    // A start tag of zero length marks an element with no text in the buffer, so an attribute
    // cannot be written for it.
    return ((loc == null || !_isFakeElementLocator(loc)) && config.allowsAttributes(parent));
  }
  
  private boolean _isFakeElementLocator(ElementLocator loc)
  {
    return (loc != null && loc.getStartTagLocator().getLength() == 0);
  }

  /**
   * {@inheritDoc}
   */  
  protected void acquireReadLockDirectly()
  {
    _textBuffer.readLock();
  }

  /**
   * {@inheritDoc}
   */  
  protected void releaseReadLockDirectly()
  {
    _textBuffer.readUnlock();
  }

  /**
   * {@inheritDoc}
   */  
  protected void acquireWriteLockDirectly()
  {
    _textBuffer.writeLock(false);
  }

  /**
   * {@inheritDoc}
   */  
  protected void releaseWriteLockDirectly()
  {
    _textBuffer.writeUnlock();
  }

  /**
   * {@inheritDoc}
   */  
  public int getLockStatus()
  {
    return _textBuffer.getLockStatus();
  }

  /**
   * {@inheritDoc}
   */
  public List getCurrentDomParseProblems()
  {
    // Computed lazily on first request and reused until a qualifying transaction recomputes it.
    if (_wfErrors == null) _doWfCheck();
    return Collections.unmodifiableList(_wfErrors);
  }

  public DomModel.FragmentParseResult parseFragment(Document document,
                                                    Node contextNode,
                                                    Map predefinedPrefixes,
                                                    String text)
  {
    if (document != null)
    {
      BufferDomFragmentParser parser = new BufferDomFragmentParser(getDOMImplementation(),
                                                                   getParserConfiguration(),
                                                                   getDocumentScannerFactory(),
                                                                   getContext().getWhitespaceHandler());
      DocumentFragment fragment = parser.parseFragment(document, contextNode, predefinedPrefixes, text);

      if (fragment != null)
        return new DomModel.FragmentParseResult(fragment);
    }
    return null;
  }

  /**
   * Gets the XML declaration info of the XML document associated with this DomModel.
   */
  protected XmlDeclarationInfo getXmlDeclarationInfo()
  {
    getContext().verifyLock();

    return _xmlDeclarationInfo;
  }

  /**
   * Sets the XML declaration info for the XML document associated with this DomModel
   * to be the specified XmlDeclarationInfo (which may be null).
   */
  protected UndoableEdit setXmlDeclarationInfo(XmlDeclarationInfo info)
  {
    // if passed same info and existing info, return with no edit
    StringBuffer insertionBuffer = null; 
    Locator oldDeclLocator = getXMLDeclarationLocator();

    if (info == null)
    {
      if (oldDeclLocator == null)
        return null;
    }
    else
    {
      // if there is an existing xml decl, and it is first in the document and is same as specified decl, no-op 
      if (oldDeclLocator != null && oldDeclLocator.getStartOffset() == 0 &&
          info.equals(_xmlDeclarationInfo))
      {
        return null;
      }

      insertionBuffer = info.getAsXml();
      insertionBuffer.append('\n');
    }

    UndoableEdit edit = null;

    _textBuffer.beginEdit();
    _textSyncInProgress = true;
    try
    {
      if (oldDeclLocator != null)
      {
        int start = oldDeclLocator.getStartOffset();
        int end = oldDeclLocator.getEndOffset();

        // extend the removed text up to the start of the document's first child
        Document doc = getContext().getDocument();
        Node firstChild = doc == null ? null : doc.getFirstChild();
        if (firstChild != null)
        {
          Locator fcLoc = _getLocatorDirectly(firstChild);
          // The removal runs up to the first child's start, so the newline added after a
          // declaration goes with it. If the first child's locator were missing, this would throw.
          end = Math.max(end, fcLoc.getStartOffset());
        }

        _textBuffer.remove(start, end - start);
      }

      // if we are replacing or inserting a decl
      if (insertionBuffer != null)
      {
        // insertionBuffer already ends with '\n', so the new declaration sits on its own line at
        // offset 0.
        _textBuffer.insert(0, insertionBuffer.toString().toCharArray());
      }
    }
    finally
    {
      edit = _textBuffer.endEdit();
      _textSyncInProgress = false;
    }

    // A null edit means the buffer recorded nothing, and no reparse or undo entry is produced.
    if (edit != null)
    {
      // force immediate parse instead of running old document thru change handlers
      _ensureSynchronizedImmediate();
      // After undo or redo, the wrapper reparses the whole document instead of replaying DOM
      // changes.
      return new ForceReparseUndoableEditWrapper(this, edit);
    }
    return null;
  }

  /**
   * Reformats the given <tt>Node</tt> and all its children
   * to have the proper whitespace according to its document's
   * <code>ParserConfiguration</code>.
   * 
   * @param undoLabel the identifying string that will appear
   *   in the undo descriptor
   * @param node the <tt>Node</tt> that will be reformatted
   *   (may be a <code>Document</code>)
   * @param options if non-null then options used in reformatting
   */
  protected void reformatSubtree(String undoLabel, Node node, Object options)
  {
    getContext().startTransaction(undoLabel);

    boolean transactionCommitted = false;
    try
    {
      acquireWriteLockDirectly();
      try
      {
        boolean indentOverride = false;
        
        // Indent override applies to the document itself and to its top-level children.
        if (DomUtils.isDocument(node) || node.getParentNode() == node.getOwnerDocument())
          indentOverride = true;
        
        _reformatPC = new ReformatPCWrapper(_parserConfiguration, this, node, indentOverride, options);
        
        if (DomUtils.isDocument(node))
        {
          Element root = ((Document) node).getDocumentElement();

          // if the root's name locator is empty, reformat the children of the root instead of the document's
          ElementLocator rootLocator = (ElementLocator) _getLocatorDirectly(root);
          // A root whose name locator is empty has no tag text in the buffer, so its children are
          // reformatted instead.
          if (rootLocator.getNameLocator().getLength() == 0)
          {
            node = root;
          }
          
          NodeList children = node.getChildNodes();
          if (children.getLength() > 0)
          {
            // put children into an array and remove all the unspecified attributes 
            Node[] removedChildren = new Node[children.getLength()];
            Map<Attr, Element> attrMap = new HashMap<Attr, Element>();
            for (int i=0; i<children.getLength(); i++)
            {
              Node child = children.item(i);
              // DOCTYPE nodes keep null slots and stay in place. The reinsertion indexes still
              // match because the doctype keeps its own position.
              if (child.getNodeType() != Node.DOCUMENT_TYPE_NODE)
              {
                removedChildren[i] = child;
                attrMap.putAll(_removeUnspecifiedAttributes(child));
              }
            }
            // remove the children from the document
            for (int i=0; i<removedChildren.length; i++)
            {
              Node child = removedChildren[i];
              if (child != null)
                node.removeChild(child);
            }
            // reinsert children at same indexes removed from
            for (int i=0; i<removedChildren.length; i++)
            {
              Node child = removedChildren[i];
              if (child != null)
                DomUtils.insertChildAtIndex(child, node, i);
            }
            // re-add any attributes that were removed before reformat
            _reAddUnspecifiedAttributes(attrMap);
          }
        }
        else
        {
          Node parent = node.getParentNode();
          Node nextSibling = node.getNextSibling();
          Map<Attr, Element> attrMap = Collections.<Attr, Element>emptyMap();
          if (node.getNodeType() != Node.DOCUMENT_TYPE_NODE)
          {
            // 1. remove the unspecified attributes from the node
            attrMap = _removeUnspecifiedAttributes(node);
          }
          // 2. remove the child and re-insert it - will be reformatted according to parser configuration
          parent.removeChild(node);
          parent.insertBefore(node, nextSibling);
          // 3. re-add the previously removed unspecified attributes
          _reAddUnspecifiedAttributes(attrMap);
        }

        getContext().commitTransaction();
        transactionCommitted = true;
      }
      finally
      {
        releaseWriteLockDirectly();
        // In finally, so the reformat configuration is always dropped and indentation is measured
        // again on the next mutation.
        _recomputeIndentSize = true;
        _reformatPC = null;
      }
    }
    finally
    {
      // Runs when commit was never reached, including when an exception is thrown.
      if (!transactionCommitted)
        getContext().rollbackTransaction();
    }
  }

  /**
   * For this implementation, ensures the document is fully parsed.
   */
  protected void refreshModel(boolean force)
  {
    if (getContext().getLogger().isLoggable(Level.FINER))
      getContext().getLogger().log(Level.FINER, "refreshModel syncedCount={0} thread={1}", new Object[]{IntegerUtils.getInteger(_synchedChangeCount), Thread.currentThread()});

    if (force)
    {
      // if a document change is in progress, delay the forced parse until the change has finished
      if (_documentChangeInProgress)
      {
        // Parsing now would replace the Document while replaceDocument is still notifying
        // listeners. _changeDocument runs this parse once the replacement finishes.
        _reparseAfterDocumentChange = true;
        return;
      }
      
      _forceParse = true;
    }
    _ensureSynchronizedImmediate();
  }

  /**
   * For this implementation, returns true if the plugin detects
   * that its text buffer has changed since the file
   * was last refreshed.
   */
  public boolean needsReparse()
  {
    return _isOutOfSync();
  }

  /**
   * {@inheritDoc}
   */
  protected HashMap getLocatorMap()
  {
    return _locatorMap;
  }

  /**
   * {@inheritDoc}
   */
  protected LocatorManager getLocatorManager()
  {
    return _manager;
  }

  /**
   * {@inheritDoc}
   */
  protected void mapNodeToLocator(Node node, Locator locator)
  {
    if (node != null)
    {
      if (locator == null)
        _locatorMap.remove(node);
      else
        _locatorMap.put(node, locator);
    }
  }

  /**
   * {@inheritDoc}
   */
  protected void nodeSubtreeInserted(Node newNode)
  {
      Locator locator = _getLocatorDirectly(newNode);
      if (locator == null)
          throw new IllegalArgumentException(
            "Nodes must be mapped to Locators prior to calling this method.");

      // Detach this locator from the manager.
      _attachNodeLocators(newNode, false);
      // Notify the manager that the characters have been added.
      _manager.charactersAdded(locator.getStartOffset(), locator.getLength());
      // Reattach this locator to the manager.
      _attachNodeLocators(newNode, true);
  }
  
  /**
   * {@inheritDoc}
   */
  protected void nodeSubtreeRemoved(Node oldNode)
  {
      Locator locator = _getLocatorDirectly(oldNode);
      if (locator == null)
          throw new IllegalArgumentException(
            "Nodes must be mapped to Locators prior to calling this method.");

      // Detach this locator from the manager.
      _attachNodeLocators(oldNode, false);
      // Notify the manager that the characters were removed.
      _manager.charactersRemoved(locator.getStartOffset(), locator.getLength());
  }
  
  /**
   * {@inheritDoc}
   */
  protected SortedSet getSortedAttributesSet(Node node)
  {
    // Create a sorted set of this node's attributes to use as the basis for the iterator.  This set will
    // maintain a consistent location of these nodes in the case that they are removed from the element.
    SortedSet set = new TreeSet(getNodeByLocatorComparator());
    NamedNodeMap attrs = node.getAttributes();
    if (attrs != null)
    {
      for (int i = 0; i < attrs.getLength(); ++i)
        set.add(attrs.item(i));
    }

    return set;
  }
  
  /**
   * {@inheritDoc}
   */
  protected Comparator getNodeByLocatorComparator()
  {
    return _nodeComparatorByLocator;
  }
  
  /**
   * {@inheritDoc}
   */
  protected void preStartTopLevelTransactionHook(TransactionOptions transOptions)
  {
    if (!transOptions.isNonDomMutatingTransaction())
    {
      _isNonDomMutatingTransaction = false;
      _checkoutTextBufferSourceIfNeeded(true);
    }
    else
      _isNonDomMutatingTransaction = true;
  }
  
  /**
   * {@inheritDoc}
   */
  protected void handleUncommittedMutationEventHook(DomChange domChange, MutationEvent mEvent,
                                                    boolean modifiesUndoStack)
  {
    super.handleUncommittedMutationEventHook(domChange, mEvent, modifiesUndoStack);

    // recompute indent lazily
    if (_recomputeIndentSize)
    {
      _recomputeIndentSize = false;
      
      Node target = (Node) mEvent.getTarget();
      _updateIndentationSize(DomUtils.getOwnerDocument(target));
    }
    
    if (modifiesUndoStack)
      _textSync.handleChange(domChange, mEvent);
  }

  /**
   * {@inheritDoc}
   */
  protected void handleChangeRollbackPreHook(DomChange change)
  {
    super.handleChangeRollbackPreHook(change);
    _textSync.preRollbackChange(change);
  }

  /**
   * {@inheritDoc}
   */
  protected void handleChangeRollbackPostHook(DomChange change)
  {
    super.handleChangeRollbackPostHook(change);
    _textSync.postRollbackChange(change);
  }

  /**
   * {@inheritDoc}
   */
  protected void handleCommittedDomChanges(DomChangesUndoableEdit domChanges)
  {
    // The text written by the sync would otherwise trigger the buffer listener and a background
    // reparse of text that already matches the DOM.
    _textSyncInProgress = true;
    
    try
    {
      // apply the DOM changes to the TextBuffer
      UndoableEdit textEdit = _textSync.applyChanges();
      if (textEdit != null)
        domChanges.addSubEdit(textEdit);

      // Recording the new change id marks the buffer as matching the DOM after this model's own
      // edit.
      _synchedChangeCount = _textBuffer.getChangeId();
    }
    finally
    {
      _textSyncInProgress = false;
    }
  }

  /**
   * {@inheritDoc}
   */
  protected void handleUndoOccuredPreHook(DomChangesUndoableEdit edit)
  {
    _checkoutTextBufferSourceIfNeeded(false);
    _textSyncInProgress = true;
  }

  /**
   * {@inheritDoc}
   */
  protected void handleUndoOccuredPostHook(DomChangesUndoableEdit edit)
  {
    _synchedChangeCount = _textBuffer.getChangeId();
    _textSyncInProgress = false;
  }

  /**
   * {@inheritDoc}
   */
  protected void handleRedoOccuredPreHook(DomChangesUndoableEdit edit)
  {
    _checkoutTextBufferSourceIfNeeded(false);
    _textSyncInProgress = true;
  }

  /**
   * {@inheritDoc}
   */
  protected void handleRedoOccuredPostHook(DomChangesUndoableEdit edit)
  {
    _synchedChangeCount = _textBuffer.getChangeId();
    _textSyncInProgress = false;
  }
  
  /**
   * {@inheritDoc}
   */
  protected TextBuffer getTextBuffer()
  {
    return _textBuffer;
  }

  protected Map getExtraPropertyChanges(Node changeTarget, int changeFlags, boolean isNestedTransaction, boolean isUndoRedoTransaction)
  {
    Logger log = getContext().getLogger();
    if (log.isLoggable(Level.FINER))
      log.log(Level.FINER, "WFCheck getExtraProps: nested={0} target={1} flags={2}", 
        new Object[]{isNestedTransaction, changeTarget, changeFlags});
      
    // Only top-level transactions with some change flag in the low five bits trigger the check.
    // Skipping is safe while the errors are known to be empty and the target is an ordinary node.
    if (!isNestedTransaction && (changeFlags & 0x1f) > 0)
    {
      List oldErrs = _wfErrors;
      
      // only redo the WF check if one of these holds
      if (isUndoRedoTransaction /* only so we localize undo/redo errs to these transactions */ ||
          oldErrs == null /* we haven't calculated original yet */ ||
          !oldErrs.isEmpty() /* there are already parse errors, we must update errors */ ||
          changeTarget == null || changeTarget.getNodeType() == Node.DOCUMENT_NODE /* root doc has changed, e.g. remove of all children */)
      {
        // remove existing errs
        if (oldErrs != null && !oldErrs.isEmpty())
        {
          for (Iterator itor = oldErrs.iterator(); itor.hasNext(); )
          {
            DomParseProblem problem = (DomParseProblem) itor.next();
            problem.dispose();
          }
        }
        
        // do new WF check
        _doWfCheck();
        Collections.sort(_wfErrors);
  
        // set up property change for the parse problems property
        PropertyChange change = new PropertyChange("parseProblems", oldErrs, _wfErrors);
        return Collections.singletonMap(change.getPropertyName(), change);
      }
      else if (log.isLoggable(Level.FINER))
      {
        log.log(Level.FINER, "WFCheck skipped: target={0} oldErrs={1} flags={2}", 
          new Object[]{changeTarget, oldErrs, changeFlags});
      }
    }
    return null;
  }  

  /**
   * Returns the <code>DocumentScannerFactory</code> instance being used to
   * scan through document text as the <code>Document</code> becomes synchronized
   * with a change in the <code>TextBuffer</code>.
   * 
   * @return the <code>DocumentScannerFactory</code> being used for this text synchronization
   */
  protected final DocumentScannerFactory getDocumentScannerFactory()
  {
      return _docScannerFactory;
  }

  /**
   * Returns the <code>ParserConfiguration</code> instance currently
   * being used to scan through document text as the <code>Document</code> becomes
   * synchronized with a change in the <code>TextBuffer</code>.
   * 
   * @return the <code>ParserConfiguration</code> being used for this text synchronization
   */
  protected final ParserConfiguration getParserConfiguration()
  {
    // Read once into a local, because _reformatPC is reset in reformatSubtree's finally.
    ParserConfiguration reformatPC = _reformatPC;
    if (reformatPC != null)
      return reformatPC;
    return _parserConfiguration;
  }

  /**
   * {@inheritDoc}
   */
  protected UndoableEdit removeDocType()
  {
    Locator doctypeLocator = getDocumentTypeLocator();

    if (doctypeLocator != null)
    {
      int start = doctypeLocator.getStartOffset();
      int end = doctypeLocator.getEndOffset();

      // include all content up until the next child if there is one past doctype
      DocumentType doctype = _getDocType();
      if (doctype != null)
      {
        Node firstNode = doctype.getNextSibling();
        if (firstNode != null)
        {
          Locator firstLoc = _getLocatorDirectly(firstNode);
          if (firstLoc != null)
            end = firstLoc.getStartOffset();
        }
      }

      _textBuffer.beginEdit();
      _textSyncInProgress = true;
      UndoableEdit edit = null;
      try
      {
        _textBuffer.remove(start, end - start);
      }
      finally
      {
        edit = _textBuffer.endEdit();
        _textSyncInProgress = false;
      }
      
      if (edit != null)
      {
        // force immediate parse instead of running old document thru change handlers
        _ensureSynchronizedImmediate();
        return new ForceReparseUndoableEditWrapper(this, edit);
      }
    }
    return null;
  }

  /**
   * {@inheritDoc}
   */ 
  protected UndoableEdit setDocType(String qualifiedName, String publicId, String systemId)
  {
    // Double quotes are used, so an ID containing '"' would yield malformed text.
    char quoteChar = '"';

    StringBuffer buf = new StringBuffer(300);
    buf.append("<!DOCTYPE ");
    buf.append(qualifiedName);
    if (systemId != null)
    {
      buf.append(" ");

      if (publicId != null)
      {
        buf.append("PUBLIC ");
        buf.append(quoteChar);
        buf.append(publicId);
        buf.append(quoteChar);
      }
      else
      {
        buf.append("SYSTEM");
      }
      buf.append(" ");
      buf.append(quoteChar);
      buf.append(systemId);
      buf.append(quoteChar);
    }
    else if (publicId != null)
    {
      getContext().getLogger().log(Level.WARNING, "Tried to set public ID to ''{0}'' with no system id!", publicId);
    }

    buf.append(">");

    UndoableEdit textEdit = null;
    _textBuffer.beginEdit();
    _textSyncInProgress = true;
    try
    {
      // replace existing doc type with the new one if there is one
      Locator oldDoctypeLocator = getDocumentTypeLocator();      
      int insertOffset;
      if (oldDoctypeLocator != null)
      {
        insertOffset = oldDoctypeLocator.getStartOffset();
        _textBuffer.remove(insertOffset, oldDoctypeLocator.getLength());
      }
      else
      {
        Locator xmlDeclLocator = getXMLDeclarationLocator();
        if (xmlDeclLocator != null)
        {
          // Placed right after the declaration on a new line. With no declaration, it goes at
          // offset 0 followed by a newline.
          buf.insert(0, '\n');
          insertOffset = xmlDeclLocator.getEndOffset();
        }
        else
        {
          insertOffset = 0;
          buf.append('\n');
        }
      }
      _textBuffer.insert(insertOffset, buf.toString().toCharArray());
    }
    finally
    {
      // This runs before endEdit, unlike setXmlDeclarationInfo. Either way, the immediate parse
      // below runs only after both.
      _textSyncInProgress = false;
      textEdit = _textBuffer.endEdit();
    }
    
    // force immediate parse instead of running old document thru change handlers
    _ensureSynchronizedImmediate(); 

    if (textEdit == null)
      return null;
    return new ForceReparseUndoableEditWrapper(this, textEdit);
  }
  
  /**
   * Overridden to set a flag while the unspecified attribute is being set.
   */
  protected Attr setUnspecifiedAttribute(Element owner, String namespaceURI,
                                         String qname, String value)
  {
    _inSetUnspecifiedAttribute = true;
    try
    {
      return super.setUnspecifiedAttribute(owner, namespaceURI, qname, value);
    }
    finally
    {
      _inSetUnspecifiedAttribute = false;
    }
  }
  
  /**
   * {@inheritDoc}
   */
  protected void dispose()
  {
    // Clearing the shared weak reference turns pending timer tasks and undo wrappers into no-ops
    // for this model.
    getBufferDomPluginReference().clear();
    
  }   

  /**
   * {@inheritDoc}
   */
  protected UndoableEdit commentOut(DomRange range, boolean escapeDashDash)
  {
    AbstractModel model = ((XmlContext)getContext().getDomModelContext()).getModel();
    TreeTraversal traversal = model.getTreeTraversal();

    List<Node> nodes = _ensureSiblingNodes(_getNodesFromRange(range, traversal));
    
    List<int[]> sections = _computeCommentSections(nodes, traversal, range);
    
    UndoableEdit textEdit = null;
    // Checkout is tried first for a read-only buffer. If beginEdit still refuses, the flag is
    // reset before rethrowing so later buffer changes are not ignored.
    if (_textBuffer.isReadOnly())
      _checkoutTextBufferSourceIfNeeded(true);

    try
    {
      _textSyncInProgress = true;
      _textBuffer.beginEdit();
    }
    catch (ReadOnlyException ex)
    {
      _textSyncInProgress = false;
      throw ex;
    }
    try
    {
      // Sections are processed from last to first, so inserting or removing text never shifts the
      // offsets of sections still to be handled. Within a section the end marker goes in before
      // the start marker for the same reason.
      for (int i = sections.size() - 1; i >= 0; --i)
      {
        int[] section = sections.get(i);
        int start = section[0];
        int end = section[1];
  
        // The escape below reads start..end as it was before "-->" was added, so it must not touch
        // the inserted end marker.
        _textBuffer.insert(end, END_COMMENT.toCharArray());

        if (escapeDashDash)
        {
          // escape text in
          String text = _textBuffer.getString(start, end - start);
          String escapedText = _escapeDashDash(text);
          // String.replaceAll returns a different instance only when something changed, so the
          // reference comparison skips the remove and insert for text with no "--".
          if (text != escapedText)
          {
            _textBuffer.remove(start, end - start);
            _textBuffer.insert(start, escapedText.toCharArray());
          }
        }
        
        _textBuffer.insert(start, BEGIN_COMMENT.toCharArray());
      }
    }
    finally
    {
      _textSyncInProgress = false;
      textEdit = _textBuffer.endEdit();
    }
    
    // force immediate parse instead of running old document thru change handlers
    _ensureSynchronizedImmediate(); 

    if (textEdit == null)
      return null;
    return new ForceReparseUndoableEditWrapper(this, textEdit);
  }
  
  /**
   * {@inheritDoc}
   * Divide the target range into a list of sections based upon XMLComment instances
   * Then remove all copies of the comment begin/end text
   */
  protected UndoableEdit uncomment(DomRange range)
  {
    AbstractModel model = ((XmlContext)getContext().getDomModelContext()).getModel();
    TreeTraversal traversal = model.getTreeTraversal();

    List<Node> nodes = _getNodesFromRange(range, traversal);
    
    List<int[]> sections = _computeUncommentSections(nodes, traversal);
    
    UndoableEdit textEdit = null;
    if (_textBuffer.isReadOnly())
      _checkoutTextBufferSourceIfNeeded(true);

    try
    {
      _textSyncInProgress = true;
      _textBuffer.beginEdit();
    }
    catch (ReadOnlyException ex)
    {
      _textSyncInProgress = false;
      throw ex;
    }
    try
    {
      // Section ends are the comment end offsets. The trailing "-->" is removed before the leading
      // "<!--", so section[0] stays valid.
      for (int i = sections.size() - 1; i >= 0; --i)
      {
        int[] section = sections.get(i);
        _textBuffer.remove(section[1] - END_COMMENT_SIZE, END_COMMENT_SIZE);
        _textBuffer.remove(section[0], BEGIN_COMMENT_SIZE);
      }
    }
    finally
    {
      _textSyncInProgress = false;
      textEdit = _textBuffer.endEdit();
    }
    
    // force immediate parse instead of running old document thru change handlers
    _ensureSynchronizedImmediate(); 

    if (textEdit == null)
      return null;
    return new ForceReparseUndoableEditWrapper(this, textEdit);
  }


  /**
   * Returns true if setUnspecifiedAttribute is currently being executed and
   * therefore setUnspecifiedAttribute should not be recorded in the DOM undo stack.
   */
  boolean __isInSetUnspecifiedAttribute()
  {
    return _inSetUnspecifiedAttribute;
  }
  
  private void _checkoutTextBufferSourceIfNeeded(boolean canModifyUndoStack)
  {
    VersionControlService vcs = 
      (VersionControlService) getContext().getDomModelContext().getService(VersionControlService.class.getName());

    // attempt to check it out
    if (vcs != null && vcs.supportsCheckOut(_textBufferSource))
    {
      boolean success = vcs.performCheckOut(_textBufferSource, canModifyUndoStack);
      if (!success)
        getContext().getLogger().fine("BufferDomModel: Auto Checkout failed for: " + _textBufferSource);
    }
  }
  
  private void _attachTextBufferListener()
  {
    if (_textBuffer != null)
    {
      // The proxy holds the listener weakly. The strong reference stays in _textBufferListener, so
      // it lives only as long as this model.
      _weakTextBufferListenerWrapper =
        (TextBufferListener)
          WeakListenerProxy.create(TextBufferListener.class,
                                   _textBufferListener,
                                   TextBuffer.class, _textBuffer, 
                                   "removeTextBufferListener");
      _textBuffer.addTextBufferListener(_weakTextBufferListenerWrapper);
    }
  }

  private void _detachTextBufferListener()
  {
    if (_textBuffer != null && _weakTextBufferListenerWrapper != null)
    {
      _textBuffer.removeTextBufferListener(_weakTextBufferListenerWrapper);
      _weakTextBufferListenerWrapper = null;
    }
  }

  private DocumentType _getDocType()
  {
    Document doc = getContext().getDocument();
    if (doc != null)
      return doc.getDoctype();
    return null;
  }

  /**
   * Reentrancy guard: change handlers run while a document is replaced can call back here, and a
   * nested parse would replace the document mid-replacement. Text edits made by this model itself
   * set _textSyncInProgress, and parsing then would see half-applied text.
   */
  private void _ensureSynchronizedImmediate()
  {
    // do not call recursively (generally through change handlers)
    // or in the middle of a change to the Document being synchronized with the text
    if (_immediateParseInProgress)
      return;

    if (_textSyncInProgress)
      return;
    
    try
    {
      _immediateParseInProgress = true;
      _realEnsureSynchronizedImmediate();
    }
    finally
    {
      _immediateParseInProgress = false;
    }
  }
  
  /**
   * Cancels any pending background parse and, if the document is out of sync,
   * parses the text in the current thread and replaces the document.
   */
  private void _realEnsureSynchronizedImmediate()
  {
    synchronized(updateTimerLock)
    {
      // A foreground parse supersedes any pending background one. The task is cancelled under the
      // same lock the listener uses to schedule tasks.
      if (_currentTask != null)
      {
        // cancel the update timer task
        _currentTask.cancel();
        _currentTask = null;
      }
    }

    // This will do nothing if the document is already updated.
    if (_isOutOfSync())
    {
      _forceParse = false;

      Integer[] changeCounts = new Integer[2];
      changeCounts[0] = IntegerUtils.getInteger(_synchedChangeCount);

      // saving start time
      long before = System.currentTimeMillis();

      LocatorManager manager = new LocatorManager(_textBuffer.getLineMap());
      HashMap locatorMap = new HashMap();
      Document newDocument = null;
      try
      {
        newDocument = _parseCurrentTextBuffer(_parser, _textBuffer, manager, locatorMap, changeCounts, getContext().getLogger(), null);
      }
      catch (BufferDomParseCancelledException parseCancelledEx)
      {
        // no cancellation lock is passed for a foreground parse, so a cancellation here is an error
        throw new IllegalStateException("BufferDomModel: Parse cancelled during ensureSynchronizedImmediate");
      }
      
      long after = System.currentTimeMillis();

      Logger log = getContext().getLogger();
      if (log.isLoggable(Level.FINER))
        log.log(Level.FINER, "BufferDom parse time (foreground): {0}ms file={1}", 
          new Object[]{after - before, this});
      
      _changeDocument(newDocument, _parser.__getXmlDeclarationInfo(), manager, locatorMap, changeCounts);
    }
  }

  private void _ensureSynchronizedThreaded()
  {
    if (_isOutOfSync())
    {
      // we create a new parser for use in a single thread
      BufferDomDocumentParser parser =
        new BufferDomDocumentParser(_parser.getDOMImplementation(),
                                    _parser.getParserConfiguration(),
                                    _parser.getDocumentScannerFactory(), 
                                    _parser.getWhitespaceHandler());
      
      LocatorManager manager = new LocatorManager(_textBuffer.getLineMap());
      HashMap locatorMap = new HashMap();
      Integer[] changeCounts = new Integer[2];
      changeCounts[0] = IntegerUtils.getInteger(_synchedChangeCount);

      // saving start time
      long before = System.currentTimeMillis();

      Document newDocument = null;
      boolean parseCancelled = false;
      try
      {
        newDocument = _parseCurrentTextBuffer(parser, _textBuffer, manager, locatorMap, changeCounts, getContext().getLogger(), _optionalTextBufferLock);
      }
      catch (BufferDomParseCancelledException parseCancelledEx)
      {
        parseCancelled = true;
      }

      long after = System.currentTimeMillis();
      Logger log = getContext().getLogger();
      if (log.isLoggable(Level.FINER))
        log.log(Level.FINER, "BufferDom parse time (background, cancelled={0}, thread={1}): {2}ms file={3}", 
          new Object[]{parseCancelled, Thread.currentThread(), after - before, this});
      // A cancelled background parse leaves the model out of sync. The next buffer edit or forced
      // refresh parses again.
      if (!parseCancelled)
        _changeDocument(newDocument, parser.__getXmlDeclarationInfo(), manager, locatorMap, changeCounts);
    }
  }

  private boolean _isOutOfSync()
  {
    // During the model's own text edits, the buffer change id moves ahead of _synchedChangeCount
    // on purpose. Those edits are not reported as out of sync, and the count is updated
    // afterwards.
    if (_textSyncInProgress)
      return false;

    if (_forceParse)
      return true;
    
    return _synchedChangeCount != _textBuffer.getChangeId();
  }

  /**
   * Parses the document text that is stored in the specified text buffer.
   * Populates the specified <code>LocatorManager</code> and <code>HashMap</code>
   * (is keyed on <code>Node</code>s and populated to contain <code>Locator</code>s).
   * 
   * @param parser the parser used to generate an XML DOM tree from the text contained in the <code>TextBuffer</code>
   * @param textBuffer the text buffer containing the contents of the (potential) XML document
   * @param manager a {@link LocatorManager} that will be populated as a side effect of parsing
   * @param locatorMap a {@link HashMap} that will be populated as a side effect of parsing (map is keyed on {@link Node}'s and contains {@link Locator}'s)
   * @param changeCounts contains the old changeId of the {@link TextBuffer}: the
   *   TextBuffer's changeId at the time the parse begins is stored at index [1] of the given array
   * @param logger logger to write FINER log messages to about parse progress
   * @param optionalLockUsedToCancelParse a <code>ReadWriteLock</code> that is monitored for write lock requests
   *   while the parse occurs: the parse will be cancelled if the write lock is requested: this argument may be <b>null</b>
   * @return a <code>Document</code> parsed from the given text buffer (may be <b>null</b> if parse fails with unexpected exception)
   * @throws BufferDomParseCancelledException if the parsing was cancelled
   */
  private static Document _parseCurrentTextBuffer(BufferDomDocumentParser parser,
                                                  TextBuffer textBuffer,
                                                  LocatorManager manager,
                                                  HashMap locatorMap,
                                                  Integer[] changeCounts,
                                                  Logger logger,
                                                  ReadWriteLock optionalLockUsedToCancelParse)
    throws BufferDomParseCancelledException
  {   
    Document document = null;
    
    // The manager and map are fresh for each parse. They are cleared so a retry never mixes in
    // locators from an earlier attempt.
    manager.clear();
    locatorMap.clear();

    ParseCancelListener parseCancelListener = new ParseCancelListener(parser);
    
    // The read lock is held for the whole parse. A background parse listens for write-lock
    // requests so that a writer is not blocked until the parse ends.
    textBuffer.readLock();
    
    try
    {
      // if we have an optional ReadWriteLock, then add a listener that cancels the parse when the write lock is requested
      if (optionalLockUsedToCancelParse != null)
        optionalLockUsedToCancelParse.addWriteLockRequestListener(parseCancelListener);
      
      changeCounts[1] = IntegerUtils.getInteger(textBuffer.getChangeId());
      if (logger.isLoggable(Level.FINER))
        logger.log(Level.FINER, "About to parse; oldCount={0} newCount={1} thread={2}", 
          new Object[]{changeCounts[0], changeCounts[1], Thread.currentThread().getName()});

      // the cancellation may have been requested before the parse began
      if (parseCancelListener.isCancelled())
        throw new BufferDomParseCancelledException();

      document = parser.parse(textBuffer, manager, locatorMap);

      if (logger.isLoggable(Level.FINER))
        logger.log(Level.FINER, "DONE parse; oldCount={0} newCount={1} thread={2}", 
          new Object[]{changeCounts[0], changeCounts[1], Thread.currentThread().getName()});
    }
    catch (BufferDomParseCancelledException e)
    {
      if (logger.isLoggable(Level.FINER))
        logger.log(Level.FINER, "CANCELLED parse; oldCount={0} newCount={1} thread={2}", 
          new Object[]{changeCounts[0], changeCounts[1], Thread.currentThread().getName()});
      throw e;
    }
    catch (RuntimeException ex)
    {
      // Unexpected parser failures are logged and give a null document. postReplaceDocument then
      // clears the locators and forces a later parse.
      logger.log(Level.SEVERE, "BufferDomModel parse failed with unexpected exception", ex);
      document = null;
    }
    finally
    {
      if (optionalLockUsedToCancelParse != null)
        optionalLockUsedToCancelParse.removeWriteLockRequestListener(parseCancelListener);
      textBuffer.readUnlock();
    }
    return document;
  }

  /**
   * The locator state is checked only for a document; a failed parse gives none.
   */
  private void _changeDocument(Document document, // beware - document can be null
                               XmlDeclarationInfo xmlDecl,
                               LocatorManager manager,
                               HashMap locatorMap,
                               Integer[] changeCounts)
  {
    assert document == null || _assertLocatorStateAfterReparse(document, xmlDecl, manager, locatorMap);
    
    // only change the document if no other synchronization happened while we parsed
    if (changeCounts[0].intValue() == _synchedChangeCount)
    {
      _documentChangeInProgress = true;

      acquireWriteLockDirectly();

      try
      {
        // changeCounts[1] is the buffer change id read under the read lock at parse start. Later
        // edits therefore still make _isOutOfSync() true and trigger another parse.
        _synchedChangeCount = changeCounts[1];
        getContext().firePropertyChange("textBufferModified", Boolean.FALSE, Boolean.TRUE);

        // Replacing the manager and map keeps the Node-to-Locator keys consistent with the newly
        // parsed Document.
        if (_manager != manager)
        {
          _manager.clear();
          _manager = manager;
        }
          
        if (_locatorMap != locatorMap)
        {
          _locatorMap.clear();
          _locatorMap = locatorMap;
        }
          
        _xmlDeclarationInfo = xmlDecl;
        getContext().replaceDocument(document);

        // A forced refresh requested while replaceDocument ran was deferred by refreshModel. Flags
        // are cleared first so that refreshModel does not defer again and the nested parse can
        // run.
        if (_reparseAfterDocumentChange)
        {
          _reparseAfterDocumentChange = false;
          _documentChangeInProgress = false;
          _forceParse = true;
          // The nested call bypasses the _immediateParseInProgress guard, because the outer
          // foreground parse may still hold that flag.
          _realEnsureSynchronizedImmediate();
        }
      }
      finally
      {
        releaseWriteLockDirectly();
        _reparseAfterDocumentChange = false;
        _documentChangeInProgress = false;
      }
    }
  }

  /**
   * overridden to recompute the indent size when the document is replaced
   */
  protected void postReplaceDocument(Document newDocument)
  {
    _recomputeIndentSize = true;

    // With no document, stale locators would point into old text, so everything is cleared and the
    // next ensureDocumentAvailable parses.
    if (newDocument == null)
    {
      // if our model can no longer parse due to a parse problem in the document
      // we need to make sure our locator manager is clear
      _manager.clear();
      _locatorMap.clear();
      // force a full parse on the next call to ensureDocumentAvailable()
      _forceParse = true;
    } 
  }

  private void _attachNodeLocators(Node node, boolean attach)
  {
    Locator locator = _getLocatorDirectly(node);

    // Attach or detach the node's locator.
    Locator.attach(_manager, attach, locator);

    // Recursively have all children of this node also attach or detach their corresponding locators.
    if (node.getNodeType() == Node.ELEMENT_NODE)
    {
      for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
      {
        _attachNodeLocators(child, attach);
      }
      
      // if this is an element, also handle its attributes
      Element element = (Element)node;
      NamedNodeMap attributes = element.getAttributes();
      if (attributes != null)
      {
        int numAttributes = attributes.getLength();
        for (int i = 0; i < numAttributes; i++)
        {
            Attr attr = (Attr) attributes.item(i);
            if (attr != null)
                _attachNodeLocators(attr, attach);
        }
      }
    }
  }
  
  /**
   * Determines the indentation size used in the specified document.
   * 
   * @param document a document to examine for indentation size
   */
  private void _updateIndentationSize(Document document)
  {
    if (document == null) return;
    
    // get the root
    Element root = document.getDocumentElement();
    if (root == null) return;

    // Counts indent sizes 1 to 8. frequencies[i] counts indents of i+1 columns, and ties go to the
    // smaller size.
    final int max = MAX_INDENTATION_DEPTH;
    
    // gather information about the naturally occurring indentation size
    int[] frequencies = new int[max];
    ElementLocator rootLocator = (ElementLocator) _getLocatorDirectly(root);
    _findIndentationSizeForChildren(root, rootLocator, frequencies);
    
    // find the most frequently occurring indentation size
    int maxFrequency = 0;
    int maxIndentValue = -1;
    for (int i = 0; i < frequencies.length; i++)
    {
      if (frequencies[i] > maxFrequency)
      {
        // Example: frequencies {0,5,2,...} gives 2, since two-column indents occurred 5 times. If
        // every count is 0, the previous size is kept.
        maxIndentValue = i + 1;
        maxFrequency = frequencies[i];
      }
    }
    
    if (maxIndentValue != -1)
      _indentationSize = maxIndentValue;
  }

  /**
   * Gathers info on the indentation sizes used in the specified element's tree.
   * 
   * @param parent the element from which this method will search
   * for its children
   * @param frequencies an array used to store the number of times
   *   a specified indentation size has been found indenting
   *   children. For example, if frequencies[1] == 3, then
   *   there are 3 occurrences of two-space indentation.
   *   Array must have length of at least MAX_INDENTATION_DEPTH.
   */
  private void _findIndentationSizeForChildren(Element parent,
                                               ElementLocator parentLocator,
                                               int[] frequencies)
  {
    _findIndentationSizeForChildrenHelper(parent, parentLocator, frequencies, 0);
  }

  private void _findIndentationSizeForChildrenHelper(Element parent,
                                               ElementLocator parentLocator,
                                               int[] frequencies,
                                               int depth)
  {
    // Only the first 10 children at each level are sampled, recursing at most 8 levels deep, to
    // bound the cost on large documents.
    final int maxChildren = 10;
    final int max = MAX_INDENTATION_DEPTH;

    if (depth >= max) return;

    if (parentLocator == null)
      return;
    
    Locator parentStartLocator = parentLocator.getStartTagLocator();

    int childIndex = 0;
    for (Node child = parent.getFirstChild();
         child != null && childIndex < maxChildren;
         child = child.getNextSibling(), childIndex++)
    {
      int childIndent;
      Locator childLocator = _getLocatorDirectly(child);
      if (childLocator != null)
      {
        if (DomUtils.isElement(child))
        {
          Element childElem = (Element) child;
          ElementLocator childElemLocator = (ElementLocator) childLocator;
          
          childIndent = _getIndentationBetweenLocators(parentStartLocator,
            childElemLocator.getStartTagLocator());
          _findIndentationSizeForChildrenHelper(childElem, childElemLocator, frequencies, depth + 1);
        }
        else
          childIndent = _getIndentationBetweenLocators(parentStartLocator,
                                                       childLocator);
        // Negative, zero and over-8 indents are ignored. A child on its parent's line yields 0.
        if (childIndent > 0 && childIndent <= max)
          frequencies[childIndent - 1]++;
      }
    }
  }

  /**
   * Example: parent tag at column 3 and child at column 7 on a later line give an indent of 4.
   */
  private int _getIndentationBetweenLocators(Locator parent, Locator child)
  {
    // The child must be on a different line than its parent
    // for the two locators to have an interesting indentation.
    if (parent.getStartLineNumber() == child.getStartLineNumber())
      return 0;

    // The indentation of a locator is equal to its column number - 1,
    // so subtract the column numbers of two locators
    // to find the difference in indentation.
    return child.getStartColumnNumber() - parent.getStartColumnNumber();
  }
  
  private void _doWfCheck()
  {
    // If the check throws, the finally still assigns this empty list, so callers never get null.
    // ThreadDeath is rethrown so the thread still terminates.
    List wfErrors = Collections.EMPTY_LIST;
    // do wf check
    try
    {
      wfErrors = _parserConfiguration.doWellFormednessCheck(this, getTextBuffer());
    }
    catch (ThreadDeath td)
    {
      throw td;
    }
    catch (Throwable t)
    {
      getContext().getLogger().log(Level.WARNING, "Exception in well-formedness check!", t);
      return;
    }
    finally
    {
      _wfErrors = wfErrors;
    }
  }

  // restores the given unspecified attribute nodes to their corresponding elements
  private void _reAddUnspecifiedAttributes(Map<Attr, Element> attrMap)
  {
    _inSetUnspecifiedAttribute = true;
    try
    {
      for (Map.Entry<Attr, Element> entry : attrMap.entrySet())
      {
        Attr attr = entry.getKey();
        // setAttributeNodeNS puts back the same Attr objects that were removed. The flag keeps
        // these sets out of the DOM undo stack.
        Element owner = entry.getValue();
        owner.setAttributeNodeNS(attr);
      }
    }
    finally
    {
      _inSetUnspecifiedAttribute = false;
    }
  }
  
  // Removes all unspecified attributes of the elements in the subtree of the given node.
  // The returned map maps each removed attribute to the element that owned it.
  private Map<Attr, Element> _removeUnspecifiedAttributes(Node node)
  {
    Map<Attr, Element> attrMap = new HashMap<Attr, Element>();
    NodeIterator itor = 
        ((DocumentTraversal) DomUtils.getOwnerDocument(node)).createNodeIterator(
          node, NodeFilter.SHOW_ELEMENT, null /* no filter */, false);
    Node walk;
    // Attributes are gathered first and removed afterwards, so the NamedNodeMap being iterated is
    // never changed during the walk.
    List attrsToRemove = new ArrayList(5);
    while ((walk = itor.nextNode()) != null)
    {
      NamedNodeMap attrs = walk.getAttributes();
      if (attrs != null)
      {
        for (int i=0; i<attrs.getLength(); i++)
        {
          Attr attr = (Attr) attrs.item(i);
          if (isUnspecifiedAttribute(attr))
            attrsToRemove.add(attr);
        }
      }
    }

    for (int i=0; i<attrsToRemove.size(); i++)
    {
      Attr attr = (Attr) attrsToRemove.get(i);
      Element elem = attr.getOwnerElement();
      attrMap.put(attr, elem);
      attr.getOwnerElement().removeAttributeNode(attr);
    }
    itor.detach();
    return attrMap;
  }

  private static boolean _assertLocatorStateAfterReparse(Document document, 
                                                         XmlDeclarationInfo xmlDecl,
                                                         LocatorManager manager, 
                                                         Map locatorMap)
  {
    assert (document != null);
    assert (manager != null);
    assert (locatorMap != null);
    
    _assertLocatorStateForNode(document, manager, locatorMap);

    if (xmlDecl != null)
      _assertLocatorOK(BufferDomDocumentParser.DECLARATION_LOCATOR_KEY, locatorMap, manager);
    
    return true;
  }
  
  private static void _assertLocatorStateForNode(Node node, LocatorManager manager, Map locatorMap)
  {
    _assertLocatorOK(node, locatorMap, manager);

    switch (node.getNodeType())
    {
      case Node.ATTRIBUTE_NODE:
        break;

      default:
      {
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
          _assertLocatorStateForNode(child, manager, locatorMap);
        
        NamedNodeMap attrs = node.getAttributes();
        if (attrs != null)
        {
          for (int i = 0; i < attrs.getLength(); i++)
            _assertLocatorStateForNode(attrs.item(i), manager, locatorMap);
        }
        break;
      }
    }
  }
    
  private static void _assertLocatorOK(Object key, Map locatorMap, LocatorManager manager)
  {
    // The doctype's locator is stored under a fixed key rather than the node. Document has no
    // locator.
    if (key instanceof DocumentType)
    {
      key = BufferDomDocumentParser.DOCUMENT_TYPE_LOCATOR_KEY;
    }
    else if (key instanceof Document)
    {
      // do not look for a Locator for Document
      return;
    }

    Object loc = locatorMap.get(key);
    assert loc != null : "locator null for key " + key;
    assert loc instanceof Locator : "locator has wrong type for key " + key;
  }

  // if neither node in an ancestor of the other, return null
  private static Node _getAncestorNode(Node a, Node b)
  {
    boolean areNodesSame = a.isSameNode(b);
    Node bigNode = null;
    // if b is a descendant of a or the same, a is bigger
    if (areNodesSame || DomUtils.isDescendant(b, a))
      bigNode = a;
    // else if a is a descendant of b, b is bigger
    else if (DomUtils.isDescendant(a , b))
      bigNode = b;

    return bigNode;
  }
  
  private List<Node> _getNodesFromRange(DomRange range, TreeTraversal traversal)
  {
    DomPosition start = range.getStart();
    DomPosition end   = range.getEnd();

    // When the start lies inside the end node's subtree and the range runs to the end of that
    // node, the range is widened to start before the end node, so the whole subtree is handled.
    if (end.isAfter() && 
        DomUtils.isDescendant(traversal, start.getTargetNode(), end.getTargetNode()))
    {
      // start node is within the subtree about to be commented or uncommented
      //    and end position is at end of subtree
      range = range.getRangeWithNewStart(traversal, end.getBeforePosition());
    }
    
    List<Node> nodes = range.getNodesInRange(traversal);
    final HashSet<Node> eliminatedNodes = new HashSet<Node>();
    final HashSet<Node> acceptedNodes = new LinkedHashSet<Node>();
    // A node whose parent is already in the range is covered by that parent's text and is dropped.
    // Eliminated nodes are tracked too, so grandchildren are also dropped. LinkedHashSet keeps the
    // document order.
    for (Node n : nodes)
    {
      Node parent = n.getParentNode();
      if (eliminatedNodes.contains(parent) || acceptedNodes.contains(parent))
      {
        eliminatedNodes.add(n);
      }
      else
      {
        acceptedNodes.add(n);
      }
    }
    // Return a list that keeps the order of the accepted nodes
    return new ArrayList(acceptedNodes);
  }

  private List<Node> _ensureSiblingNodes(List<Node> nodes)
  {
    // if nodes are not siblings, then we require the commonAncestor's child
    if (nodes.size() > 1)
    {
      Node firstNode = nodes.get(0);
      Node lastNodeParent = nodes.get(nodes.size() - 1).getParentNode();
      
      // Walks the first node up until it shares the last node's parent, so the commented sections
      // form one sibling run. This assumes the last node's parent is an ancestor of the first
      // node.
      while (firstNode.getParentNode() != lastNodeParent)
      {
          // must not be siblings, get parent
          firstNode = firstNode.getParentNode();
      }
      nodes.set(0, firstNode);
    }
    return nodes;
  }
  
  private List<int[]> _computeCommentSections(List<Node> nodes, TreeTraversal traversal, DomRange range)
  {
    List<int[]> sections = new ArrayList<int[]>();
  
    int[] section = null;
    
    // special case: if the range covers a single text node, comment out only the text within the range
    if (nodes.size() == 1)
    {
      Node n = nodes.get(0);
      if (n instanceof XMLText)
      {
        section = new int[2];
        section[0] = getTextOffset(range.getStart());
        section[1] = getTextOffset(range.getEnd());
        return Collections.<int[]>singletonList(section);
      }
    }

    for (Node n : nodes)
    {
      Node walk = n;
      do
      {
        // An existing comment cannot be nested, so the open section is closed just before it and
        // reopened after its end. Empty sections, where start equals end, are not recorded.
        if (walk instanceof XMLComment)
        {
          if (section != null)
          {
            section[1] = getLocator(walk).getStartOffset();
            if (section[0] < section[1])
            {
              sections.add(section);
              section = new int[2];
            }
            // advance to just after end of comment
            section[0] = getLocator(walk).getEndOffset();
          }
        }
        else if (section == null)
        {
          section = new int[2];
          section[0] = getLocator(walk).getStartOffset();
        }
        
        // do not allow traversal outside of the node n
        walk = traversal.getNextNode(walk);
      }
      while (walk != null && DomUtils.isDescendant(traversal, walk, n));
    }
    if (section != null)
    {
      // The last open section always ends at the end of the last top-level node, not at the range
      // end.
      section[1] = getLocator(nodes.get(nodes.size()-1)).getEndOffset();
      if (section[0] < section[1])
        sections.add(section);
    }
    return sections;
  }
  
  private List<int[]> _computeUncommentSections(List<Node> nodes, TreeTraversal traversal)
  {
   List<int[]> sections = new ArrayList<int[]>();

   int[] section = null;
   for (Node n : nodes)
   {
     Node walk = n;
     do
     {
       if (walk instanceof XMLComment)
       {
         section = new int[2];
         section[0] = getLocator(walk).getStartOffset();
         section[1] = getLocator(walk).getEndOffset();
         sections.add(section);
       }
       // do not allow traversal outside of the node n
       walk = traversal.getNextNode(walk);
     }
     while (walk != null && DomUtils.isDescendant(traversal, walk, n));
   }

   return sections;
  }
  
  /**
   * One pass over "---" turns the first pair into "-+-" and leaves the final "-", which can form a
   * new "--" with the next dash, so a second pass runs. A leading or trailing "-" would join with
   * "<!--" or "-->" and is padded with "+". Example: "a--b" becomes "a-+-b", and "-x" becomes
   * "+-x".
   */
  private String _escapeDashDash(String text)
  {
    String regexp = "[-]{2}";
    String sub    = "-+-";
    String escapedText = text.replaceAll(regexp, sub);
    if (text != escapedText)
      escapedText = escapedText.replaceAll(regexp, sub);
    if (escapedText.startsWith("-"))
      escapedText = "+" + escapedText;
    if (escapedText.endsWith("-"))
      escapedText = escapedText + "+";
    return escapedText;
  }
  
  /**
   * Rather than parse the document immediately on a text change, schedules
   * a background parse after a quiet period.
   */
  private class TextBufferChangeListener
    implements TextBufferListener
  {
    public void insertUpdate(TextBuffer buffer,
                             int startOffset,
                             int length,
                             char[] newData)
    {
      _onTextBufferModification();
    }

    public void removeUpdate(TextBuffer buffer,
                             int startOffset,
                             int length,
                             char[] removedData)
    {
      _onTextBufferModification();
    }

    public void attributeUpdate(TextBuffer buffer,
                                int attribute)
    {
      // relay read only status change to context
      if (attribute == 2)
      {
        getContext().handleReadOnlyStatusChange();
      }
    }
   
    private void _onTextBufferModification()
    {
      // The model's own text sync edits never schedule a parse.
      if (!_textSyncInProgress)
      {
        synchronized (updateTimerLock)
        {
          // every time a modification to the Buffer is made we schedule the DOM parse to happen again.
          if (_currentTask != null)
          {
            // stop whatever previous schedules we may have.
            _currentTask.cancel();
          }
          
          // add new timer
          _currentTask = new UpdateTimerTask(BufferDomModel.this);
          try
          {
            if (_updateTimer == null)
              _updateTimer = new NamedTimer("BufferDomModel background parse thread", Thread.MIN_PRIORITY, true);
            _updateTimer.schedule(_currentTask, _TIMER_DELAY);
          }
          catch (Exception e) { _updateTimer = null; }
        }
      }
    }
  }

  /**
   * Timer based lazy parsing for the BufferDomModel - if one of these timers is
   * not cancelled in a quiet period, a new Document will be generated
   * and associated with the owning BufferDomModel.
   */
  private static class UpdateTimerTask
    extends TimerTask
  {
    // a weak ref to the plugin, so that the pending task does not keep the plugin alive
    private final Reference/*BufferDomModel*/ _pluginRef;
    
    public UpdateTimerTask(BufferDomModel bufferDomPlugin)
    {
      _pluginRef = bufferDomPlugin.getBufferDomPluginReference();
    }

    public void run() 
    {
      // A weak reference keeps a queued task from holding a disposed model alive. The task does
      // nothing once the model is collected.
      BufferDomModel bufferDomPlugin = (BufferDomModel) _pluginRef.get();
      if (bufferDomPlugin != null)
      {
        bufferDomPlugin._ensureSynchronizedThreaded();
      }
    }
 }

  /**
   * A wrapper for undo / redo of text edits which forces an immediate reparse
   * of the document after the text edit is undone or redone.
   */
  private static class ForceReparseUndoableEditWrapper extends UndoableEditWrapper 
  {
    private final UndoableEdit _textEdit;
    // keep a weak reference to our plugin
    private final Reference/*BufferDomModel*/ _pluginRef;

    public ForceReparseUndoableEditWrapper(BufferDomModel plugin, UndoableEdit textEdit)
    {
      _textEdit = textEdit;
      _pluginRef = plugin.getBufferDomPluginReference();
    } 

    protected UndoableEdit getBaseEdit()
    {
      return _textEdit;
    }
    /**
     * @see javax.swing.undo.UndoableEdit#redo()
     */
    public void redo()
      throws CannotRedoException
    {
      BufferDomModel plugin = (BufferDomModel) _pluginRef.get();
      if (plugin == null)
      {
        super.redo();
      }
      else
      {
        // Undo and redo change the buffer directly. The flag keeps the listener from scheduling a
        // background parse before the immediate parse below.
        plugin._textSyncInProgress = true;
        try
        {
          super.redo();
        }
        finally
        {
          plugin._textSyncInProgress = false;
        }
        // force immediate parse instead of running old document thru change handlers
        plugin._ensureSynchronizedImmediate();
      }
    }

    /**
     * @see javax.swing.undo.UndoableEdit#undo()
     */
    public void undo()
      throws CannotUndoException
    {
      BufferDomModel plugin = (BufferDomModel) _pluginRef.get();
      if (plugin == null)
      {
        super.undo();
      }
      else
      {
        plugin._textSyncInProgress = true;
        try
        {
          super.undo();
        }
        finally
        {
          plugin._textSyncInProgress = false;
        }
        // force immediate parse instead of running old document thru change handlers
        plugin._ensureSynchronizedImmediate();
      }
    }
  }
  
  /**
   * Cancels a background parse when the write lock is requested.
   */
  private static class ParseCancelListener implements WriteLockRequestListener
  {
    public ParseCancelListener(BufferDomDocumentParser parser)
    {
      _parser = parser;
    }

    public void writeRequested(ReadWriteLock lock)
    {
      // The flag is set before cancelParse, so the pre-parse check in _parseCurrentTextBuffer sees
      // a request that arrives before parse starts.
      this._isCancelled = true;
      _parser.cancelParse();    
    }

    public boolean isCancelled()
    {
      return _isCancelled;
    }

    private volatile boolean _isCancelled = false;
    private final BufferDomDocumentParser _parser;
  }

  // weak reference to this plugin, handed to timer tasks and undoable edits
  private final Reference/*BufferDomModel*/ _bufferDomPluginRef = new WeakReference(this);
  
  private final ParserConfiguration _parserConfiguration;
  private final DocumentScannerFactory _docScannerFactory;
  private final BufferDomDocumentParser _parser;
  private final BufferDomTextSync _textSync = new BufferDomTextSync(this);
  private final static int _DEFAULT_INDENTATION_SIZE = 2;
  
  private static final int _TIMER_DELAY = 750;
  private static final String BEGIN_COMMENT = "<!--";
  private static final String END_COMMENT = "-->";
  private static final int BEGIN_COMMENT_SIZE = BEGIN_COMMENT.length();
  private static final int END_COMMENT_SIZE = END_COMMENT.length();
  // a single timer for all update timer tasks
  private static Timer _updateTimer =
    new NamedTimer("BufferDomModel background parse thread", Thread.MIN_PRIORITY, true);
  private static final Object updateTimerLock = new Object();
  private volatile UpdateTimerTask _currentTask = null;
  private volatile boolean _forceParse = true;
  private volatile boolean _textSyncInProgress = false;
  /**
   * The TextBuffer change id of the last text this model's Document matches. It is compared
   * against getChangeId() to detect staleness.
   */
  private volatile int _synchedChangeCount;
  private volatile boolean _immediateParseInProgress = false;
  private volatile boolean _documentChangeInProgress = false;
  private volatile boolean _reparseAfterDocumentChange = false;
  
  private final TextBufferSource _textBufferSource;
  private TextBuffer _textBuffer; 
  private int _indentationSize = _DEFAULT_INDENTATION_SIZE;

  private LocatorManager _manager;
  private HashMap _locatorMap;
  private List _wfErrors;
  private XmlDeclarationInfo _xmlDeclarationInfo = null;
  // true if the current top-level transaction does not modify the DOM
  private boolean _isNonDomMutatingTransaction = false;
  private final ReadWriteLock _optionalTextBufferLock;
  private boolean _recomputeIndentSize = true;
  private boolean _inSetUnspecifiedAttribute = false;
  private ParserConfiguration _reformatPC = null;
  
  // weak proxy registered with the TextBuffer that forwards TextBuffer events to _textBufferListener
  private TextBufferListener _weakTextBufferListenerWrapper; // not strong
  private final Comparator _nodeComparatorByLocator = new NodeComparatorByLocator();
  private final TextBufferListener _textBufferListener = new TextBufferChangeListener(); // corresponds to weak listener wrapper

  private static final int MAX_INDENTATION_DEPTH = 8;

  private class NodeComparatorByLocator implements Comparator
  {
      public int compare(Object a, Object b)
      {
          if (a == b)
              return 0;
          else
              return _compare((Node) a, (Node) b);
      }
      
      private int _compare(Node a, Node b)
      {
          Locator aLoc = _getLocatorDirectly(a);
          Locator bLoc = _getLocatorDirectly(b);
          
          // nodes without a Locator are ordered before the others
          if (aLoc == null)
              return -1;
          if (bLoc == null)
              return 1;
          
          // Ordered by start offset, then by end offset. Subtraction is used because buffer
          // offsets are non-negative ints, so it cannot overflow.
          final int startDiff = aLoc.getStartOffset() - bLoc.getStartOffset();
          
          if (startDiff == 0)
          {
              // start offsets are the same?  Try the end offsets.
              return aLoc.getEndOffset() - bLoc.getEndOffset();
          }
          // use the difference in start offsets
          return startDiff;
      }
  }

}
