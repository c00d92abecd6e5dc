package oracle.bali.xml.dom.impl;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoableEdit;

import oracle.bali.xml.dom.CustomizationLayer;
import oracle.bali.xml.dom.DomCommitException;
import oracle.bali.xml.dom.DomModel;
import oracle.bali.xml.dom.DomModelContext;
import oracle.bali.xml.dom.DomModelListener;
import oracle.bali.xml.dom.DomMutationListener;
import oracle.bali.xml.dom.NodeChangeDetails;
import oracle.bali.xml.dom.NodeCustomizationDetails;
import oracle.bali.xml.dom.XmlDeclarationInfo;
import oracle.bali.xml.dom.changes.DomChange;
import oracle.bali.xml.dom.changes.DomChangeHandler;
import oracle.bali.xml.dom.changes.DomChangesUndoableEdit;
import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.position.DomRange;
import oracle.bali.xml.dom.tracking.TrackingEventHandler;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.dom.whitespace.WhitespaceHandler;
import oracle.bali.xml.model.TransactionOptions;
import oracle.bali.xml.share.PropertyChange;
import oracle.bali.xml.share.SafeListenerManager;
import oracle.javatools.buffer.ExpiredTextBufferException;
import oracle.javatools.buffer.ReadWriteLock;
import oracle.javatools.logging.LogUtils;
import oracle.javatools.util.Log;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.events.MutationEvent;

/**
 * The core model Impl
 *
 * DomModelImpl also contains notions of a _pluginFactory,
 * and a _domModelPlugin. The plugin is instantiated on first reference.
 */
// NOTE: Normally, accessing the document is forbidden unless
// you have the read lock.  getDocumentInternal() hands out the
// _document reference without checking the lock.
public final class DomModelImpl extends DomModel implements DomModelPluginContext {


  /**
   * Constructor for DomModelImpl
   * @param docContext The DomModelContext for this model impl
   * @param pluginFactory The plugin factory to use to construct the
   *   plugin for this model
   * @param wsHandler the whitespace handler to use.
   */
  protected DomModelImpl(DomModelContext docContext,
    DomModelPluginFactory pluginFactory, WhitespaceHandler wsHandler) {
    super(docContext, wsHandler);
    _pluginFactory = pluginFactory;
  }


  public DOMImplementation getDOMImplementation() {
    return getDomModelPlugin().getDOMImplementation();
  }


  public Document getDocument() {
    verifyLock(); // call should know that if it modifies it needs the write lock
    // While any stale data lock is held, the document is returned as is, even if it is out of
    // date, instead of being brought up to date first.
    if (_inStaleLockCount <= 0) {
      // stale data lock holders get whatever document is currently there
      getDomModelPlugin().ensureDocumentAvailable();
    }
    return getDocumentInternal();
  }


  public void destroyDocument()
  {
    acquireWriteLock();
    try
    {
      if ( getDocumentInternal() != null )
      {
        // Replacing with null detaches the DOM listeners and fires the document-changed events
        // with a null new document.
        replaceDocument( (Document) null);
      }
    }
    finally
    {
      releaseWriteLock();
    }
  }


  public boolean isReadOnly() {
    return getDomModelPlugin().isReadOnly();
  }


  public boolean isImmutable(Node targetNode) {
    if (targetNode == null) {
      throw new IllegalArgumentException("isImmutable passed null Node");
    }
    // A read-only model reports every node immutable before the lock check, so this branch works
    // without a lock.
    if (isReadOnly()) {
      return true;
    }
    verifyLock();
    return getDomModelPlugin().isImmutable(targetNode);
  }


  public boolean isDeletable(Node targetNode) {
    // A null node returns false, while isImmutable throws on null.
    if (targetNode == null) {
      return false;
    }
    verifyLock(); // delete may need the write lock, so we require at least the read lock
    return getDomModelPlugin().isDeletable(targetNode);
  }


  public boolean canAddChild(DomPosition pos) {
    if (pos == null) {
      return false;
    }
    verifyLock(); // call should know that if it modifies it needs the write lock
    return getDomModelPlugin().canAddChild(pos);
  }


  public boolean canAddAttribute(Element parent, String attrNamespaceURI, String attrName) {
    if (parent == null || attrName == null) {
      return false;
    }
    verifyLock(); // call should know that if it modifies it needs the write lock
    return getDomModelPlugin().canAddAttribute(parent, attrNamespaceURI, attrName);
  }


  public boolean isValueModifiable(Node n) {
    if (n == null) {
      return false;
    }
    verifyLock();
    return getDomModelPlugin().isValueModifiable(n);
  }


  public NodeCustomizationDetails getCustomizationDetails(Node n) {
    if (n == null) {
      throw new IllegalArgumentException("getCustomizationDetails passed null Node");
    }
    verifyLock();
    return getDomModelPlugin().getCustomizationDetails(n);
  }


  public CustomizationLayer getTipCustomizationLayer() {
    verifyLock();
    return getDomModelPlugin().getTipCustomizationLayer();
  }


  public boolean prefersSmallestPossibleChangeRoot()
  {
    return getDomModelPlugin().prefersSmallestPossibleChangeRoot();
  }



  // -- lock / transaction

  @Override
  public boolean needsReparse() 
  {
    return getDomModelPlugin().needsReparse();
  }


  /**
   *  @see  oracle.bali.xml.dom.DomModel#forceReparse
   */
  public void forceReparse() 
  {
    DomModelPlugin dmp = getDomModelPlugin();
    // The lock is taken directly, bypassing _acquireWriteLock, because that would already refresh
    // without forcing.
    dmp.acquireWriteLockDirectly();
    try
    {
      refreshModel( true );
    }
    finally
    {
      dmp.releaseWriteLockDirectly();
    }
  }


  public void startTransaction(TransactionOptions options)
  {
    // The write lock taken here is held until the matching commitTransaction or
    // rollbackTransaction releases it in _finishCommitOrRollback.
    acquireWriteLock();
    getLogger().log(Level.FINER,
                    "startTransaction: {0}", options.getDescription());

    // Only the outermost transaction runs the plugin hook and resets mergability; nested
    // transactions inherit both.
    if (_currTransaction == _rootTransaction)
    {
      getDomModelPlugin().preStartTopLevelTransactionHook(options);
      _currentEditMergable = false;
    }

    // Create the child Transaction using the description from the TransactionOptions.
    DomModelTransaction tmpTxn = _currTransaction;
    // The nested transaction becomes current; commit and rollback set it back to whatever they
    // return.
    _currTransaction = tmpTxn.startNestedTransaction(options.getDescription());
  }


  public DomCommitException precommitTransaction() {
    getLogger().finer("precommitTransaction");
    verifyWriteLock();


    return (_currTransaction.precommit());

  }


  /*
   * After calling precommitTransaction() and before calling
   * commitTransaction(), this will return the NodeChangeDetails of the
   * current child transaction.
   * It will return null if there are no modifications.
   */
  public NodeChangeDetails getNodeChangeDetails()
  {
    if (! _currTransaction.hasModifications())
    {
      return null;
    }
    else if (_currTransaction instanceof ChildDomModelTransaction)
    {
      ChildDomModelTransaction childTxn =
        (ChildDomModelTransaction) _currTransaction;
      return childTxn.getNodeChangeDetails();
    }
    else
    {
      return null;
    }
  }


  public void commitTransaction() {
    getLogger().finer("commitTransaction");
    try
    {
      // If commit throws, _currTransaction keeps its old value but the write lock is still
      // released by the finally block.
      _currTransaction = _currTransaction.commit();
    }
    finally
    {
      _finishCommitOrRollback();
    }
    // Skipped if commit throws, so the undo/redo flag stays set until a later commit or rollback
    // succeeds.
    _inUndoRedoTxn = false;
  }


  public void rollbackTransaction() {
    getLogger().finer("rollbackTransaction");
    try
    {
      _currTransaction = _currTransaction.rollback();
    }
    finally
    {
      _finishCommitOrRollback();
    }
    _inUndoRedoTxn = false;
  }


  public int getLockStatus()
  {
    return getDomModelPlugin().getLockStatus();
  }


  private static final Log EXPIRATION_LOG = new Log("expiration");


  /**
   *
   * Acquire the multi-reader lock for "read" access. Note that multiple
   * thread may "simultaneously" have a read lock.
   */
  public void acquireReadLock()
  {
    DomModelPlugin plug = getDomModelPlugin();
    plug.acquireReadLockDirectly();

    boolean needParse = true;

    try
    {
      needParse = needsReparse();
    }
    catch (ExpiredTextBufferException ex)
    {
      // the buffer has expired: keep the read lock and skip the reparse
      EXPIRATION_LOG.trace
        ("handled expiration in DomModelImpl.acquireReadLock: {0}",
         ex);
      // On an expired buffer the method returns while still holding the read lock, so callers must
      // still call releaseReadLock.
      return;
    }

    if ( needParse )
    {
      if (STATUS_LOG.isEnabled())
      {
        String threadName = Thread.currentThread().getName();
        if (threadName.startsWith("status-")) {
          STATUS_LOG.stack
            ("Reparse needed for {0} on status thread", new Object[] { this });
        } 
      }

      // Plain read-write locks cannot upgrade in place, so the read lock is dropped first; another
      // thread may take the write lock in the gap and the model may change before the refresh
      // runs.
      plug.releaseReadLockDirectly();
      // upgrade to write lock to refresh
      plug.acquireWriteLockDirectly();
      try
      {
        // If the refresh throws, the finally block drops the write lock and no read lock is
        // re-acquired, so the caller leaves holding no lock at all.
        refreshModel( false );
        // The read lock is re-acquired while the write lock is still held, so the caller leaves
        // with the read lock and the model is never unlocked after the refresh.
        plug.acquireReadLockDirectly();
      }
      finally
      {
        plug.releaseWriteLockDirectly();
      }
    }
  }

  private static final Log STATUS_LOG = new Log("xmlef-status");


  /** Release the read lock */
  public void releaseReadLock()
  {
    getDomModelPlugin().releaseReadLockDirectly();
  }


  /** Acquire the exclusive write lock to perform "write" operations */
  public void acquireWriteLock()
  {
    _acquireWriteLock( true );
  }


  /** Release the exclusive write lock */
  public void releaseWriteLock()
  {
    getDomModelPlugin().releaseWriteLockDirectly();
  }


  /**
   * Acquires the read-lock even if we need to reparse this model
   *
   * Use this method if you actively want to use the data that are
   * most recently available (even if they could be stale).
   * In general calling this method is not safe, because the returned
   * data may be inconsistent with each other.
   */
  public void acquireStaleDataLock() 
  {
    DomModelPlugin plug = getDomModelPlugin();
    plug.acquireReadLockDirectly();
    // This counter lets getDocument skip bringing the document up to date; it must be balanced by
    // releaseStaleDataLock or every later reader sees stale data too.
    synchronized (_staleLockCountLock) {
      _inStaleLockCount++;
    }
  }


  /**
   * Releases the lock, which have been acquired using
   * {@link #acquireStaleDataLock}
   */
  public void releaseStaleDataLock() 
  {
    // Decremented before the read lock is released, so the count never claims more stale holders
    // than the read locks actually held.
    synchronized (_staleLockCountLock) {
      _inStaleLockCount--;
    }

    DomModelPlugin plug = getDomModelPlugin();
    plug.releaseReadLockDirectly();
  }


  /**
   * If the code is assuming that something is readlocked, then it must
   * call this method to double check the lock status.
   */
  public void verifyLock()
  {
    // Status values follow getLockStatus(ReadWriteLock): 1 is read locked, 2 is write locked,
    // anything else means no lock.
    switch( getLockStatus() )
    {
      case 1: // read locked
      case 2: // write locked
        return; // ok
      default:
        // handleMissingLock only logs, so a missing lock is reported and execution continues.
        handleMissingLock(new IllegalStateException());
    }
  }


  /**
   * If the code is assuming that the write lock is held then it
   * will call this method to double check the lock.
   */
  public void verifyWriteLock() {
    // Holding only the read lock fails this check; the error is logged, not thrown.
    if (getLockStatus() != 2) {
      handleMissingWriteLock(new IllegalStateException());
    }
  }


  public void markCurrentUndoableEditMergable() {
    verifyWriteLock();
    // assert that one is in a transaction.
    if (_notInTransaction() ) {
      throw new IllegalStateException("must be in transaction!");
    }
    _currentEditMergable = true;
  }


  public Node getChangeTarget() {
    verifyLock();
    return _currTransaction.getCommittedChangeTarget();
  }


  public String getTransactionDescription() {
    verifyLock();
    return _currTransaction.getDescription();
  }


  public boolean isInTransaction() {
    verifyLock();
    return (!_notInTransaction());
  }


  public boolean isInTopLevelTransaction()
  {
    verifyLock();
    return (_currTransaction.getParent() == _rootTransaction);
  }


  /**
   * getTextOffset returns the text offset in the document for a particular
   * DomPosition.
   */
  public int getTextOffset(DomPosition pos) {
    verifyLock();
    // Any uncommitted change in the root transaction makes text offsets meaningless, so -1 is
    // returned instead.
    if (_rootTransaction.hasModifications()) {
      return -1; // until we commit, we don't have an offset we can get at.
    }
    return getDomModelPlugin().getTextOffset(pos);
  }


  /**
   * getTextOffsets returns the text offsets of the start and end of a node.
   *
   * @param  results       receives the start and end offsets; must have length 2
   */
  public void getTextOffsets( Node n, int[] results)
  {
    assert results != null;
    assert results.length == 2;
    
    if (n == null)
    {
      throw new IllegalArgumentException("null node");
    }
      
    getDomModelPlugin().getTextOffsets( n, results );
  }


  /**
   * getNodeAtOffset returns the Node at the given offset in the document.
   *
   * <p>It returns null while there are uncommitted modifications.
   */
  public Node getNodeAtOffset(int offset) {
    verifyLock();
    // Node lookup by offset is refused with null while the root transaction holds uncommitted
    // changes.
    if (_rootTransaction.hasModifications()) {
      return null; // until we commit, we don't know where a node is located
    }
    return getDomModelPlugin().getNodeAtOffset(offset);
  }


  /**
   * Given a file offset, return the DomPosition for that offset in the document.
   */
  public DomPosition getDomPosition(int offset, boolean allowAttrs)
  {
    verifyLock();
    if (_rootTransaction.hasModifications()) {
      // until we commit, we can't return relevant positions
      return null;
    }
    return getDomModelPlugin().getDomPosition(offset, allowAttrs);
  }


  /////// notifcation methods //////////



  /**
   * Adds an undoable edit listener.
   */
  public void addUndoableEditListener(UndoableEditListener undoableEditListener) {
    _undoListeners.addListener(undoableEditListener);
  }


  /**
   * Removes an undoable edit listener.
   */
  public void removeUndoableEditListener(UndoableEditListener undoableEditListener) {
    _undoListeners.removeListener(undoableEditListener);
  }


  /**
   * Adds a dom change listener to the current transaction.
   */
  public void addDomChangeListener(DomModelListener domModelListener) {
    _currTransaction.addDomChangeListener(domModelListener);
  }


  /**
   * Removes a dom change listener from the current transaction.
   */
  public void removeDomChangeListener(DomModelListener domModelListener) {
    _currTransaction.removeDomChangeListener(domModelListener);
  }


  /**
   * Adds a dom mutation listener.
   */
  public void addDomMutationListener(DomMutationListener domMutationListener) {
    _mutationListeners.addListener(domMutationListener);
  }


  /**
   * Removes a dom mutation listener.
   */
  public void removeDomMutationListener(DomMutationListener domMutationListener) {
    _mutationListeners.removeListener(domMutationListener);
  }


  //////////////// incremental parsing methods //////////

  /**
   *  @see  oracle.bali.xml.dom.DomModel#getDocChangeCount
   */
  public int getDocChangeCount()
  {
    // takes the read lock itself, so callers need not hold it
    acquireReadLock();    
    // Reading the count under the read lock may trigger a reparse first through acquireReadLock.
    try
    {
      return _rootTransaction.getChangeCount();
    }
    finally
    {
      releaseReadLock();
    }    
  }


  /**
   *  @see  oracle.bali.xml.dom.DomModel#hasModifications
   */
  public boolean hasModifications()
  {
    verifyLock();
    return _rootTransaction.hasModifications();
  }


  /**
   * @see DomModel#getCurrentDomParseProblems
   */
  public List getCurrentDomParseProblems()
  {
    verifyLock();
    DomModelPlugin dmp = getDomModelPlugin();
    return dmp.getCurrentDomParseProblems();
  }


  ////////////// abstract DomModel method implementation ////////////

  public void setDocType(String rootElemName, String pubID, String sysID)
  {
    // check the arguments.
    if (rootElemName == null || rootElemName.length() == 0 )
    {
      throw new IllegalArgumentException("invalid qname: " + rootElemName );
    }

    // an empty public id is treated as no public id
    if ( "".equals(pubID) )
    {
      pubID = null;
    }

    // must not be in a transaction.
    if ( ! _notInTransaction() )
    {
      throw new IllegalStateException("in transaction when not allowed! " + this );
    }

    acquireWriteLock();
    try
    {
      // see if we actually have an edit to dispatch.
      UndoableEdit edit = getDomModelPlugin().setDocType(rootElemName, pubID, sysID);
      // A null edit means the plugin changed nothing, so no listeners are notified.
      if (edit != null)
      {
        __addEdit( edit );
        flushContextPendingEvents();
      }
    }
    finally
    {
      releaseWriteLock();
    }
  }


  public void removeDocType()
  {
    // must not be in a transaction.
    if ( ! _notInTransaction() )
    {
      throw new IllegalStateException("in transaction when not allowed! " + this );
    }

    acquireWriteLock();
    try
    {
      // see if we actually have an edit to dispatch.
      UndoableEdit edit = getDomModelPlugin().removeDocType();
      if (edit != null)
      {
        __addEdit( edit );
        flushContextPendingEvents();
      }
    }
    finally
    {
      releaseWriteLock();
    }
  }


  /**
   * getXmlDeclarationInfo returns an object representing the
   * Xml Declaration data.
   */
  public XmlDeclarationInfo getXmlDeclarationInfo()
  {
    verifyLock();
    return getDomModelPlugin().getXmlDeclarationInfo();
  }


  public void setXmlDeclarationInfo(XmlDeclarationInfo info)
  {
    // must not be in a transaction.
    if ( ! _notInTransaction() )
    {
      throw new IllegalStateException("in transaction when not allowed! " + this );
    }

    acquireWriteLock();
    try
    {
      // see if we actually have an edit to dispatch.
      UndoableEdit edit = getDomModelPlugin().setXmlDeclarationInfo(info);
      if (edit != null)
      {
        __addEdit( edit );
        flushContextPendingEvents();
      }
    }
    finally
    {
      releaseWriteLock();
    }
  }


  public FragmentParseResult
    parseFragment(Node contextNode, Map nsDecls, String fragStr)
  {
    FragmentParseResult result = null;


    acquireReadLock();
    try
    {
      result = getDomModelPlugin().
        parseFragment(getDocument(), contextNode, nsDecls, fragStr);
    }
    finally
    {
      releaseReadLock();
    }
    return result;
  }


  public void reformatSubtree(String label, Node n, Object options)
  {
    // Captured before locking so the pending-event flush at the end is skipped when an enclosing
    // transaction will flush.
    boolean inXmlModelTransaction = ! _notInTransaction();

    if (inXmlModelTransaction)
    {
      if (!isInTopLevelTransaction())
      {
        // reformat may only run in a top level XML Model Transaction
        throw new IllegalStateException(
          "Running Reformat in a nested transaction not allowed! " + this);
      }

      if (hasModifications())
      {
        // reformat may not run after prior Dom Mutations in the transaction
        throw new IllegalStateException(
          "Running Reformat with prior Dom Mutations not allowed! " + this);
      }
    }

    acquireReadLock();
    try
    {
      Document doc = getDocument();
      // short-circuit if document node has no children
      if (doc == null || doc.getFirstChild() == null)
      {
        return;
      }

      if (n == null)
      {
        // reformat the whole document
        n = doc;
      }
      else
      {
        // the node passed in must belong to this document
        if (doc != DomUtils.getOwnerDocument(n) ||
            !DomUtils.isInDocumentHierarchy(n))
        {
          throw new IllegalArgumentException(
            "node passed to reformatSubtree not in document!");
        }
      }
    }
    finally
    {
      releaseReadLock();
    }

    assert n != null;

    // The plugin runs after the read lock is released, so it must take whatever lock it needs
    // itself.
    getDomModelPlugin().reformatSubtree(label, n, options);
    if (! inXmlModelTransaction)
    {
      flushContextPendingEvents();
    }
  }


  public boolean isUnspecifiedAttribute(Attr a)
  {
    verifyLock();
    return getDomModelPlugin().isUnspecifiedAttribute(a);
  }


  public Attr setUnspecifiedAttribute(Element owner, String nsURI,
    String qualifiedName, String attributeValue)
  {
    verifyWriteLock();
    if (owner == null)
    {
      throw new IllegalArgumentException("null owner");
    }

    // get the local name.
    int ci = qualifiedName.indexOf(':');
    String localName;
    if (ci < 0)
    {
      localName = qualifiedName;
    }
    else
    {
      localName = qualifiedName.substring(ci+1);
    }

    // make sure there is not already an attr set there.
    Attr old = owner.getAttributeNodeNS(nsURI, localName); 
    if (old != null)
    {
      throw new IllegalArgumentException("attr already set! ns="+nsURI+" localname="+localName);
    }

    // delegate out to plugin to do the hard work.
    return getDomModelPlugin().
      setUnspecifiedAttribute(owner, nsURI, qualifiedName, attributeValue);
  }


  /**
   * This will merge sibling text nodes
   */
  public void mergeTextNodes(Text first, Text second)
  {
    verifyWriteLock();
    if (first == null || second == null)
    {
      throw new IllegalArgumentException("null parameter not allowed");
    }
    // Only adjacent siblings can merge; any node between them, or reversed order, is rejected.
    if ( first.getNextSibling() != second )
    {
      throw new IllegalArgumentException("second must be next sibling " +
                                         "of first");
    }
    getDomModelPlugin().mergeTextNodes(first, second);
  }


  /**
   * Split a text node at the specified offset. Must be split at a non-zero
   * offset, and must be split within the text bounds.
   */
  public Text splitTextNode(Text orig, int offset)
  {
    verifyWriteLock();
    // offsets at or outside either end of the text are forbidden
    if (offset <= 0 || offset >= orig.getLength())
    {
      throw new IllegalArgumentException("offset out of bounds");
    }

    return getDomModelPlugin().splitTextNode(orig, offset);
  }


  public void commentOut(DomRange range, boolean quoteEndDashes)
  {
    // must not be in a transaction.
    if ( ! _notInTransaction() )
    {
      throw new IllegalStateException("in transaction when not allowed! " + this );
    }

    acquireWriteLock();
    try
    {
      // see if we actually have an edit to dispatch.
      UndoableEdit edit = getDomModelPlugin().commentOut(range, quoteEndDashes);
      if (edit != null)
      {
        __addEdit( edit );
        flushContextPendingEvents();
      }
    }
    finally
    {
      releaseWriteLock();
    }
  }


  public void uncomment(DomRange range)
  {
    // must not be in a transaction.
    if ( ! _notInTransaction() )
    {
      throw new IllegalStateException("in transaction when not allowed! " + this );
    }

    acquireWriteLock();
    try
    {
      // see if we actually have an edit to dispatch.
      UndoableEdit edit = getDomModelPlugin().uncomment(range);
      if (edit != null)
      {
        __addEdit( edit );
        flushContextPendingEvents();
      }
    }
    finally
    {
      releaseWriteLock();
    }
  }


  protected void disposeImpl()
  {
    // set the flag first so that later attempts to modify the dom are rejected
    _disposed = true;
    getDomModelPlugin().dispose();
  }

  protected void refreshModel(boolean force) 
  {
    getDomModelPlugin().refreshModel(force);
  }


  public String toString()
  {
    return super.toString() + ", context=" + getContext() +
      ", plugin=" + getDomModelPlugin();
  }


  public DomModelContext getDomModelContext()
  {
    return getContext();
  }


  public void handleLockUpgradeAttempt(IllegalStateException upgradeError)
  {
    LogUtils.log( getLogger(), Level.SEVERE,
      "Attempt to upgrade read lock to write lock. This leads to deadlocks. Model={0}", this, upgradeError);
    _nagToLogWindow(upgradeError, "upgrade attempt");
  }

  /**
   * Fires property change of an "extra event" with all its parameters,
   * which is not related with any node
   * @param propertyName the property name
   * @param oldValue old value of the property
   * @param newValue new value of the property
   */
  public void firePropertyChange(String propertyName, Object oldValue, Object newValue)
  {
    PropertyChange change = new PropertyChange(propertyName, oldValue, newValue);

    // A null target with change flags 0 marks a model-level property change that is not tied to
    // any node.
    _rootTransaction.fireSubtreeChanged(null, 0, Collections.EMPTY_LIST,
      Collections.singletonMap(propertyName, change), null, false);  
  }


  public void replaceDocument(Document d)
  {
    Document oldDocument = null;

    verifyWriteLock();

    oldDocument = _document;

    // Replacing a document with itself is a no-op, so no events fire and the transaction state is
    // kept.
    if (d == oldDocument)
    {
      return;
    }

    if (_currTransaction != _rootTransaction)
    {
      throw new IllegalStateException("in transaction during replaceDocument!");
    }

    // detach the DOM listeners from the old document before it is released.
    // This may also be called when the document is in an inconsistent state.
    try
    {
      // Throwables other than ThreadDeath are logged and swallowed so the swap goes ahead even if
      // the old document is inconsistent.
      __removeDocListeners();
    }
    catch ( ThreadDeath th ) { throw th; } 
    catch ( Throwable t )
    {
      getLogger().log(Level.SEVERE, "unexpected throwable", t);
    }

    // swap to the new document.
    _document = d;

    // get rid of the root transaction and create a new one.
    // A fresh root transaction starts change tracking over for the new document; the old root is
    // handed to the constructor.
    RootDomModelTransaction nrdt =
      new RootDomModelTransaction(this, _rootTransaction);
    _rootTransaction = nrdt;
    _currTransaction = _rootTransaction;

    // Listeners are attached only after the new root transaction is in place, so mutation events
    // go to the new transaction.
    __addDocListeners();

    // fire an event that clears out the old document.
    fireDomMutationEvent(null, null);

    // tell the root transaction that the whole document changed.
    _rootTransaction.fireEntireDocumentChangedEvent(
       Collections.singletonMap("documentChanged",
              new PropertyChange (
                "documentChanged", oldDocument, d )));

    getDomModelPlugin().postReplaceDocument(d);
  }


  public void handleReadOnlyStatusChange()
  {
    if (_notInTransaction())
    {
      // Outside a transaction the change is sent asynchronously; inside one it is deferred until
      // _finishCommitOrRollback.
      _queueDeliveryOfReadOnlyPropertyChange();
    }
    else
    {
      _sendReadOnlyPropChangeASAP = true;
    }
  }


  public int getLockStatus( ReadWriteLock lock )
  {
    // 2 = write locked, 1 = read locked, 0 = unlocked
    if (lock.isWriteLockHeld())
      return 2;
    else if (lock.isReadLockHeld())
      return 1;
    else
      return 0;
  }


  // the plugin is created lazily on first use
  protected DomModelPlugin getDomModelPlugin() {
    // Lazy creation is synchronized so that only one plugin is ever created.
    if ( _domModelPlugin == null ) {
      synchronized (_pluginLock) {
        if ( _domModelPlugin == null ) {
          _domModelPlugin = _pluginFactory.createDomModelPlugin( this );
        }
      }
    }
    return _domModelPlugin;
  }

  // returns the document reference without checking the lock
  protected Document getDocumentInternal() {
    return _document;
  }


  protected void startUndoTransaction()
  {
    if (_currTransaction != _rootTransaction)
    {
      throw new IllegalStateException("Nested Transaction Open");
    }
    getLogger().finer("startUndoTransaction");
    acquireWriteLock();
    _currTransaction = _rootTransaction.startUndoTransaction();
    _inUndoRedoTxn = true;
  }


  protected void startRedoTransaction()
  {
    if (_currTransaction != _rootTransaction)
    {
      throw new IllegalStateException("Nested Transaction Open");
    }
    getLogger().finer("startRedoTransaction");
    acquireWriteLock();
    _currTransaction = _rootTransaction.startRedoTransaction();
    _inUndoRedoTxn = true;
  }

  /**
   * handleUncommittedMutationEventHook deals with a mutation to the Dom
   * Document that takes place outside of a transaction.
   * It notifies the mutation listeners of the event and then hands the
   * event to the plugin.
   */
  protected void handleUncommittedMutationEventHook(DomChange domChange,
      MutationEvent mutationEvent, boolean clearUndoStack)
  {
    // firing of the event must come first.
    fireDomMutationEvent(domChange, mutationEvent);

    DomModelPlugin dmp = getDomModelPlugin();
    dmp.handleUncommittedMutationEventHook(domChange, mutationEvent, clearUndoStack);
  }


  /**
   * handleChangeRollbackHook is a hook for the plugin
   * to do any necessary actions to revert the fallout
   * from a failed change that is being rolled back
   */
  protected void handleChangeRollbackPreHook(DomChange change)
  {
    getDomModelPlugin().handleChangeRollbackPreHook(change);
  }


  /*
   * handleChangeRollbackPostHook is a a hook for the plugin
   * to do any necessary actions to tie up the fallout
   * from a change that has been rolled back
   */
  protected void handleChangeRollbackPostHook(DomChange change)
  {
    getDomModelPlugin().handleChangeRollbackPostHook(change);
  }


  /*
   * handleUndoOccuredPreHook is run before the change mutates
   */
  protected void handleUndoOccuredPreHook(DomChangesUndoableEdit edit)
  {
    getDomModelPlugin().handleUndoOccuredPreHook(edit);
  }


  /*
   * handleUndoOccuredPostHook is run after the change mutates
   */
  protected void handleUndoOccuredPostHook(DomChangesUndoableEdit edit)
  {
    getDomModelPlugin().handleUndoOccuredPostHook(edit);
  }


  /*
   * handleRedoOccuredPreHook is run before the change mutates
   */
  protected void handleRedoOccuredPreHook(DomChangesUndoableEdit edit)
  {
    getDomModelPlugin().handleRedoOccuredPreHook(edit);
  }


  /*
   * handleRedoOccuredPostHook is run after the change mutates
   */
  protected void handleRedoOccuredPostHook(DomChangesUndoableEdit edit)
  {
    getDomModelPlugin().handleRedoOccuredPostHook(edit);
  }


  /**
   * getExtraPropertyChanges
   */
  protected Map getExtraPropertyChanges(Node changeTarget, int changeFlags,
                                        boolean isNested )
  {
    return getDomModelPlugin().getExtraPropertyChanges(changeTarget,
                                changeFlags, isNested, _inUndoRedoTxn);
  }


  protected void handleMissingLock( IllegalStateException error ) {
    LogUtils.log(getLogger(), Level.SEVERE,
      "Read lock required, but not held. Model={0}", this, error);
    _nagToLogWindow(error,"missing read lock");
  }


  protected void handleMissingWriteLock( IllegalStateException error ) {
    LogUtils.log(getLogger(), Level.SEVERE,
      "Write lock required, but not held. Model={0}", this, error);
    _nagToLogWindow(error,"missing write lock");
  }


  protected void fireDomMutationEvent(DomChange domChange, MutationEvent mutationEvent) {
    // Each listener runs in its own try, so one failing listener does not stop the others from
    // being notified.
    if (_mutationListeners.isEmpty()) {
      return;
    }
    Iterator mutationListeners = _mutationListeners.iterator();
    while (mutationListeners.hasNext()) {
      try {
        DomMutationListener currListener =
          (DomMutationListener) mutationListeners.next();
        currListener.domMutated(this, domChange, mutationEvent);
      } catch (Exception e) {
        // log the exception and continue with the other listeners.
        getLogger().log(Level.SEVERE,
                        "Unexpected exception in Mutation Listener:", e);
      }
    }
  }


  //////////////// private methods

  /**
   * __precommitDomChanges passes the dom changes to the plugin for
   * precommit.
   *
   * @param domChanges the array of dom changes to precommit.
   * @return the commit exception from the plugin, or null if there are no changes
   */
  DomCommitException __precommitDomChanges(DomChange[] domChanges) {
    if (domChanges.length > 0) {
      DomModelPlugin dmp = getDomModelPlugin();
      return (dmp.precommitDomChanges(domChanges));
    } else {
      return null;
    }
  }


  void __addEdit( UndoableEdit edit ) {
    // notify the plugin if possible
    if (edit instanceof DomChangesUndoableEdit) {
      DomModelPlugin dmp = getDomModelPlugin();
      dmp.handleCommittedDomChanges((DomChangesUndoableEdit) edit);
    }

    UndoableEditEvent editEvent = new UndoableEditEvent(this,edit);

    Iterator itor = _undoListeners.iterator();
    while (itor.hasNext()) {
       try {
         ((UndoableEditListener) itor.next()).undoableEditHappened(editEvent);
       } catch ( Throwable t )
       {
         getLogger().log(Level.SEVERE, "BaseDomModel.__addEdit", t );
       }
    }
  }


  void __removeDocListeners()
  {
    __removeDocListeners( (EventTarget) _document, _DOM_LISTENER );
  }


  static void __removeDocListeners( EventTarget et, EventListener l )
  {
    if ( et != null )
    {
      // The types and capture flag must match __addDocListeners exactly or removal leaves
      // listeners attached.
      et.removeEventListener("DOMNodeInserted", l, false);
      et.removeEventListener("DOMNodeRemoved", l, false);
      et.removeEventListener("DOMAttrModified", l, false);
      et.removeEventListener("DOMCharacterDataModified", l, false);
    }
  }

  void __addDocListeners()
  {
    __addDocListeners( (EventTarget)_document, _DOM_LISTENER );
  }


  static void __addDocListeners( EventTarget et, EventListener l )
  {
    if ( et != null )
    {
      et.addEventListener("DOMNodeInserted", l, false);
      et.addEventListener("DOMNodeRemoved", l, false);
      et.addEventListener("DOMAttrModified", l, false);
      et.addEventListener("DOMCharacterDataModified", l, false);
    }
  }


  boolean __getCurrentUndoableEditMergable() { return _currentEditMergable;}


  DomChangeHandler __getUndoHandler() { return _undoHandler; }
  DomChangeHandler __getRedoHandler() { return _redoHandler; }


  ///////////// Private Classes and Interfaces
  private class DocumentChangeListener implements EventListener
  {
    public void handleEvent(Event evt) {
      // Any mutation after dispose is rejected by throwing out of the DOM event dispatch.
      if(_disposed) {
        throw new IllegalStateException(
          "Illegal attempt to modify the DOM Document of an already disposed " +
          "DomModel" );
      }

      // A missing write lock is only logged; the mutation is still recorded by the current
      // transaction.
      verifyWriteLock();

      try
      {
        _currTransaction.handleMutationEvent(evt);
      }
      catch ( ThreadDeath td ) { throw td; }
      catch ( Throwable t )
      {
        getLogger().log(Level.SEVERE, "BaseDomModel$DocumentChangeListener", t);
      }
    }
  }


  /**
   * LockAssertingTrackingEventHandler asserts that the model has the
   * appropriate lock held before a tracked read or write.
   */
  private class LockAssertingTrackingEventHandler extends TrackingEventHandler
  {
    public void handleWrite(Node n)
    {
      verifyWriteLock();
    }

    public void handleRead(Node n)
    {
      verifyLock();
    }
  }


  ////////////////////// private methods
  private void _acquireWriteLock( boolean logExcp )
  {
    DomModelPlugin dmp = getDomModelPlugin();
    dmp.acquireWriteLockDirectly();

    try
    {
      // Every write lock taken through here brings the model up to date first, so writers never
      // mutate a document that needs a reparse.
      refreshModel(false);
    }
    catch (Throwable t)
    {
      // drop the write lock again before reporting the failure
      dmp.releaseWriteLockDirectly();

      String errMsg = "Unexpected exception encountered during DomModelImpl.acquireWriteLock";
      if (logExcp)
      {
        getLogger().log(Level.SEVERE, errMsg, t);
      }
      // Callers always see an IllegalStateException here, whatever was thrown, with the original
      // throwable as its cause.
      throw new IllegalStateException(errMsg, t);
    }
  }


  private void _finishCommitOrRollback() {
    boolean needToSend = _sendReadOnlyPropChangeASAP;
    // The flag is read before the lock is released; after release another thread may clear it
    // while delivering the change itself.
    releaseWriteLock();

    // Delivery runs only once the outermost transaction has ended; a nested commit leaves the flag
    // set for the top-level commit to act on.
    if (needToSend && _notInTransaction() ) {
      _deliverReadOnlyPropertyChange();
    }
  }




  private void _queueDeliveryOfReadOnlyPropertyChange() {

    String threadName = "read-only change delivery thread for " + this;

    // Delivery runs on a fresh thread so the caller never blocks waiting for the write lock; one
    // thread is started per out-of-transaction status change.
    Thread t = new Thread(threadName) {
      public void run()  {
        _deliverReadOnlyPropertyChange();
      }


    };
    t.setPriority(Thread.MAX_PRIORITY);
    t.start();
  }


  private void _deliverReadOnlyPropertyChange() {
    if (_disposed) {
      return;
    }

    // Need the write lock to deliver the property change.
    try {
     // Passing false keeps a failed refresh out of the SEVERE log, since this runs on a background
     // thread where failure is silently dropped.
     _acquireWriteLock(false);
    } catch (IllegalStateException  error ) {
      return;
    }


    try {
      // Checked again after getting the lock because the model may have been disposed while this
      // thread waited for it.
      if (_disposed) {
        return;
      }
      // Throws if a transaction is open; the finally block still drops the write lock.
      _verifyNotInTransaction(); // we just acquired the write lock - no way should there be any txn.
      // Cleared under the write lock so a commit that finishes afterwards does not deliver the
      // same change a second time.
      _sendReadOnlyPropChangeASAP = false;
      Boolean nowIsRO = Boolean.valueOf(isReadOnly());

      firePropertyChange("readOnly",null,nowIsRO);
    } finally {
      releaseWriteLock();
    }
  }


  private void _verifyNotInTransaction() {
    if (!_notInTransaction() ) {
      throw new IllegalStateException("in transaction when not allowed! " + this );
    }
  }
  
  
  private boolean _notInTransaction() {
    // The current transaction equals the root one exactly when no transaction is open, at any
    // depth.
    return (_currTransaction == _rootTransaction);
  }


  private void _nagToLogWindow(IllegalStateException error, String op)
  {
  }


  // -------------------- Data ---------------------

  private final DocumentChangeListener _DOM_LISTENER =
    new DocumentChangeListener();

  private final SafeListenerManager _undoListeners = new SafeListenerManager();
  private final SafeListenerManager _mutationListeners = new SafeListenerManager();

  private final DomChangeHandler _undoHandler = new UndoHandler(this);
  private final DomChangeHandler _redoHandler = new RedoHandler(this);

  private final DomModelPluginFactory _pluginFactory;

  // handle to root transaction
  private volatile RootDomModelTransaction _rootTransaction =
    new RootDomModelTransaction(this);

  /**
   * Points at the innermost open transaction, or at the root when none is open.
   */
  private transient volatile DomModelTransaction _currTransaction = _rootTransaction;

  // reset at the start of each top level transaction
  private transient boolean _currentEditMergable = false;

  private volatile DomModelPlugin _domModelPlugin;

  private final Object _pluginLock = new Object();

  private final Object _staleLockCountLock = new Object();

  private Document _document;

  // This flag indicates that as soon its possible the
  // property change delivery mechanism should be initiated.
  private boolean _sendReadOnlyPropChangeASAP = false;

  // a bit of state we use to gather info to pass to plugins
  // during getExtraPropertyChanges
  private volatile boolean _inUndoRedoTxn = false;

  // this flag indicates how many times the read lock has also been the stale
  // data lock
  private volatile int _inStaleLockCount = 0;

  private volatile boolean _disposed = false;
}
