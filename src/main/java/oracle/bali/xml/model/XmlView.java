package oracle.bali.xml.model;

import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.Action;

import oracle.bali.xml.dom.DomModel;
import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.position.DomPositionFactory;
import oracle.bali.xml.dom.position.DomRange;
import oracle.bali.xml.dom.traversal.TreeTraversal;
import oracle.bali.xml.dom.traversal.TreeTraversalTreeWalker;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.MetadataEvaluator;
import oracle.bali.xml.metadata.MetadataProvider;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.event.XmlModelAdapter;
import oracle.bali.xml.model.listenerImpl.EventDeliveryTask;
import oracle.bali.xml.model.message.MessageCategory;
import oracle.bali.xml.model.message.ValidationHandler;
import oracle.bali.xml.model.message.XmlModelMessageIssueList;
import oracle.bali.xml.model.task.FixedNameTransactionTask;
import oracle.bali.xml.share.FastMessageFormat;
import oracle.bali.xml.share.PropertyChange;
import oracle.bali.xml.util.DomPositionMapper;
import oracle.bali.xml.util.XmlNavigationActions;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.w3c.dom.traversal.TreeWalker;

/**
 * An in-memory view on top of an XmlModel
 */
public abstract class XmlView extends AbstractModel {
  /**
   * Creates an XmlView.
   */
  public XmlView() {
    // Runs during construction, before the base model is attached, so overrides must not use
    // getBaseModel().
    this.createSelection();
    // _model is set later through __attachBaseModel
  }

  /**
   * @inheritDoc
   */
  public final XmlModel getBaseModel() {
    return _model;
  }

  /**
   * @inheritDoc
   */
  public final DomModel getDomModel() {
    return getBaseModel().getDomModel();
  }

  /**
   * @inheritDoc
   */
  public final XmlContext getContext() {
    return getBaseModel().getContext();
  }

  /**
   * Looks up a service by delegating to the base model.
   * @param selector the service selector
   * @return the service provided by the base model for the selector
   */
  public Object getService(Object selector) {
    return getBaseModel().getService(selector);
  }
  
  /**
   * Gets the document associated with the current view.
   * @return the document of this view
   */
  public Document getDocument() {
    __verifyLock();
    return _document;
  }

  /**
   * @inheritDoc
   */
  public final void startTransaction(TransactionOptions transOptions) {
    // The base model transaction is started before the selection one. rollbackTransaction undoes
    // them in the reverse order.
    getBaseModel().__requestStartTransaction(this, transOptions);
    getSelection().__startTransaction();
    
    // note whether the outer transaction had invalid parts.
    if ((_validatesButDoesntRequireValidModel())&&
          getBaseModel().__getTransactionDepth()==1){
      _hadBlockingErrorsBeforeOuterTxn = getBaseModel().__checkForTransactionBlockingErrors();
    }
    
  }
  
  /**
   * @inheritDoc
   */
  public final boolean commitTransaction() throws XmlCommitException {
    
    // This is the question we're answering here:
    //   Should we throw an XmlCommitException at the first sign of invalidity?
    // Note that this question is slightly different than the question "does
    // the perspective require that the XmlModel must be valid at every
    // transaction boundary?"  That question is asked by the XmlModel, not by
    // the XmlView.  We ask, "should commitTransaction be allowed to throw...?"
    // So we'll answer in the affirmative if the perspective requires a valid
    // model, *or* if this view validates transactions and the outer
    // transaction did not start with blocking errors.
    boolean throwXCEOnInvalidPrecommit;
    // Decides whether precommit may throw XmlCommitException. A view that requires a valid model
    // always throws. A validating view throws in nested transactions, and in the outer one only if
    // it began without blocking errors, so an already broken document can still be edited. A
    // non-validating view never throws.
    if (requiresValidModel()) {
      throwXCEOnInvalidPrecommit = true;
    } else {
      if (validatesTransactions()) {
        // Depth 1 is the outermost transaction. The flag it reads is captured by startTransaction
        // at the same depth and starts as true, so an outer transaction without a captured value
        // never throws.
        if (getBaseModel().__getTransactionDepth()==1){
          // throw an exception only when doing this Txn would
          // change our validity.
          throwXCEOnInvalidPrecommit = ! _hadBlockingErrorsBeforeOuterTxn;
        } else {
          throwXCEOnInvalidPrecommit = true;
        }
      } else {
        throwXCEOnInvalidPrecommit = false;
      }
    }
    
    XmlModel baseModel = getBaseModel();
    PrecommitOptions options = PrecommitOptions.getInstance(throwXCEOnInvalidPrecommit);
    
    PrecommitResults precommitResults = baseModel.__requestPrecommitTransaction(this, options);
    // On a validation failure the user is shown an error dialog before the exception propagates.
    // Other fatal failures are rethrown without a dialog.
    if (!precommitResults.precommitSucceeded()) {
      XmlCommitException fatalException = precommitResults.getFatalException();
      if(fatalException.isValidationFailure())
      {
        String desc  = getDomModel().getTransactionDescription();
        String errorFormat = getTranslatedString("XML_MODEL_INVALID.TRANSACTION_MESSAGE_FORMAT");
        String errorMessage = FastMessageFormat.formatMessage(errorFormat,desc);
        String descFormat = getTranslatedString("XML_MODEL_INVALID.TRANSACTION_DESC_FORMAT");
        String descMessage = FastMessageFormat.formatMessage(descFormat,desc);
        getContext().showErrorMessage(errorMessage,descMessage,fatalException);
      }
      throw fatalException;  // Pass this "up"
    }

    // Selection is committed only after a successful precommit. Its result records whether a
    // selection event is still owed, which the no-change task later delivers.
    _hasPendingSelectionEvent = getSelection().commitTransaction();
    
    boolean isValid = false;
    try {
      // Precommit already ran with the same throw policy, so the commit is not expected to throw.
      // If it does, the exception is logged and false is returned.
      isValid = baseModel.__requestCommitTransaction(this,throwXCEOnInvalidPrecommit);
    }
    catch(XmlCommitException xce)
    {
      // this should never happen
      getLogger().log(Level.SEVERE, "XmlModel commit threw exception not thrown in precommit! view=" + this, xce);
    }
    return isValid;
  }

  /**
   * @inheritDoc
   */
  public final void rollbackTransaction() {
    getSelection().__rollbackTransaction();
    getBaseModel().__requestRollbackTransaction(this);
  }

  /**
   * @inheritDoc
   */
  public Node modelToView(Node modelNode) {
    if (modelNode != null) {
      DomPosition viewPosition = modelToView(DomPositionFactory.createInsideOrAfterPosition(modelNode));
      if (viewPosition != null) {
        return viewPosition.getTargetNode();
      }
    }
    return null;
  }

  /**
   * @inheritDoc
   */
  public Node viewToModel(Node viewNode) {
    if (viewNode != null) {
      DomPosition modelPosition = viewToModel(DomPositionFactory.createInsideOrAfterPosition(viewNode));
      if (modelPosition != null) {
        return modelPosition.getTargetNode();
      }
    }
    return null;
  }

  public DomPosition convertInsertionPosition(DomPosition origPosition) {
    if (origPosition != null) {
      DomPosition origModel = this.viewToModel(origPosition);
      if (origModel != null) {
        DomPosition newModel = getBaseModel().convertInsertionPosition(origModel);
        // If the base model leaves the position unchanged, the caller's original view position is
        // returned as is instead of a re-mapped equivalent. If the converted position cannot be
        // mapped back, the original is also returned.
        if (origModel.equals(newModel)) {
          return origPosition;
        }
        else {
          DomPosition newView = modelToView(newModel);
          if (newView != null) {
            return newView;
          }
        }
      }
    }
    return origPosition;
  }

  /**
   * Converts from a position in the model's DOM tree to a position in the view's DOM tree. This is defined in each XmlView to reflect
   * that view's subset in the case of filters or project/select operators. If the position does not exist in the view, this
   * method returns null. This definition is symmetrical with <code>viewToModel</code>; see that method for symmetry
   * particulars that may vary from the implementation of this method.
   * @param modelPosition the position in the model's DOM tree
   * @return the corresponding position in the view, or null if none exists
   * @see #viewToModel
   */
  public abstract DomPosition modelToView(DomPosition modelPosition);

  /**
   * Converts from a position in the view's DOM tree to a position in the model's DOM tree. This is defined in each XmlView to reflect
   * that view's subset in the case of filters or project/select operators. If the position does not exist in the model, this
   * method returns null. This definition is symmetrical with <code>modelToView</code>; although the position passed to
   * <code>viewToModel</code> should map to the position returned from <code>modelToView</code>, it might not be explicitly equal.
   * @param viewPosition the position in the view's DOM tree
   * @return the corresponding position in the model, or null if none exists
   * @see #modelToView
   */
  public abstract DomPosition viewToModel(DomPosition viewPosition);

  /**
   * @inheritDoc
   */
  public TreeWalker createTreeWalker() {
    return new ViewTreeWalker();
  }

  /**
   * @inheritDoc
   */
  public Action getAction(String action) {
    if ("nextNode".equals(action)) {
      return this._getNavActions().getNextAction();
    }
    else if ("prevNode".equals(action)) {
      return this._getNavActions().getPreviousAction();
    }
    else {
      return getBaseModel().getAction(action);
    }
  }

  /**
   * This method retrieves the list of actions used in the context menu.  It uses
   * initContextActions to construct the menu the first time, and stores the results so
   * that subsequent menu generation is quicker.
   * @return The list of actions.
   */
  public final List getContextActions() {
    if (_contextActions == null) {
      _contextActions = this.initContextActions();
    }
    return _contextActions;
  }

  /**
   * @inheritDoc
   */
  public String getTranslatedString(String key) {
    return getBaseModel().getTranslatedString(key);
  }

  public Node remapNode(List oldNodePath) {
    int pathCount = oldNodePath.size();
    if (pathCount == 0) {
      return null;
    }

    // Remapping starts at the leaf of the old path. If the leaf's model node is detached (depth
    // -1), the search walks toward the root until it finds an ancestor that is still attached.
    Node lastNode = (Node) oldNodePath.get(pathCount - 1);
    Node modelNode = viewToModel(lastNode);
    if (modelNode != null) {
      int nodeDepth = DomUtils.getNodeDepth(modelNode);
      if (nodeDepth == -1) {
        // we couldn't map the node to the view, start traversing up the chain until we
        // find one that we can map. assume the start of the chain is in the model.
        for (int i = pathCount - 2; i >= 0; i--) {
          Node currViewNode = (Node) oldNodePath.get(i);
          modelNode = viewToModel(currViewNode);
          if (modelNode != null) {
            nodeDepth = DomUtils.getNodeDepth(modelNode);
            if (nodeDepth != -1) {
              break;
            }
          }
        }
      }
      if (nodeDepth == -1) {
        // we really couldn't find any nodes that map to the model, so we're out of luck
        return null;
      }

      // we've got a modelNode that's been mapped back to the model, so we can now
      // trace up the chain until we get to the root, and call the model's remapNode
      // method
      ArrayList modelPath = new ArrayList(nodeDepth);
      // Collects exactly nodeDepth nodes from the mapped node upward, which is the path the base
      // model's remapNode expects once reversed to root-first. Example: depth 3 collects the node,
      // its parent and its grandparent.
      for (int i = 0; i < nodeDepth; i++) {
        modelPath.add(modelNode);
        modelNode = modelNode.getParentNode();
      }
      // now reverse the path, since we captured it from leaf to root
      Collections.reverse(modelPath);
      Node remappedModelNode = getBaseModel().remapNode(modelPath);
      if (remappedModelNode != null) {
        return modelToView(remappedModelNode);
      }
      else {
        return null;
      }
    }
    else {
      return null;
    }
  }

  /**
   * @inheritDoc
   */
  public final XmlMetadataResolver getXmlMetadataResolver() {
    // Resolved lazily and cached. Without a view evaluator, the base model's resolver is shared
    // directly. postAttachmentHook forces creation once the base model is attached, because
    // creation needs it.
    if (_resolver == null) {
      MetadataEvaluator evaluator = createMetadataEvaluator();
      if (evaluator == null) {
        _resolver = getBaseModel().getXmlMetadataResolver();
      }
      else {
        _resolver = createXmlMetadataResolver(evaluator);
      }
    }

    return _resolver;
  }

  /**
   * @inheritDoc
   */
  public XmlKey getNodeXmlKey(Node node) {
    if (node == null) {
      return null;
    }
    Node modelNode = viewToModel(node);
    if (modelNode == null) {
      return null;
    }
    return getBaseModel().getNodeXmlKey(modelNode);
  }

  /**
   * @inheritDoc
   */
  public Collection deleteNodes(final String transactionName, final Collection nodes,
    final boolean updateSelection) throws XmlCommitException {

    // A one-element array carries the result out of the anonymous task, because the task can only
    // assign to final locals through such a holder.
    final Collection[] ret = new Collection[1];

    new FixedNameTransactionTask(transactionName) {
      protected void performTask(AbstractModel model) throws XmlCommitException {
        Collection modelRet = getBaseModel().deleteNodes(transactionName,
                                                         viewToModel(nodes),
                                                         updateSelection);
        ret[0] = modelToView(modelRet);
      }
    }.runThrowingXCE(this);

    return ret[0];
  }

  private void _fixUpSelectionPostDeletion() {
    Selection sel      = getSelection();
    // If the model selection has changed at all, but the view selection
    // was left untouched, then we can get ourselves in trouble, since
    // the view may contain nodes that no longer exist.  Get rid of
    // dangling pointers before sending selection changed events.
    Selection modelSel = getBaseModel().getSelection();

    // Remove any old selected nodes...
    Node[] selNodes = sel.getSelectedNodesArray();
    for (int i = 0; i < selNodes.length; i++) {
      Node node = selNodes[i];
      if (!isInModelDocumentHierarchy(node)) { // model platonic hierarchy?
        sel.remove(node);
      }
    }

    DomPosition oldCursor = sel.getCursorLocation();
    if ((oldCursor != null) && (!isInModelDocumentHierarchy(oldCursor))) {
      sel.setCursorLocation(modelToView(modelSel.getCursorLocation()));
    }
    DomPosition oldDrop = sel.getDropLocation();
    if ((oldDrop != null) && (!isInModelDocumentHierarchy(oldDrop))) {
      sel.setDropLocation(modelToView(modelSel.getDropLocation()));
    }

    if (sel.hasRangeSelection()) {
      // If both ends of the range are gone, drop the range selection
      // but keep the selected nodes.
      DomRange range = sel.getRangeSelection();
      if (!isInModelDocumentHierarchy(range.getStart()) &&
          !isInModelDocumentHierarchy(range.getEnd())) {
        // NEED FINER-GRAIN LOGIC HERE -- but for now, punt completely!
        sel.clearRangeSelectionPreservingNodes();
      }
    }
  }

  /**
   * @inheritDoc
   */
  public Collection deleteNodes(final String transactionName,
                                final DomRange range,
                                final boolean updateSelection) throws XmlCommitException {

    final Collection[] ret = new Collection[1];

    new FixedNameTransactionTask(transactionName) {
      protected void performTask(AbstractModel model) throws XmlCommitException {
        // An attribute-value range is rebuilt against the model element with the same attribute
        // name and text offsets. If the owner does not map to a model element, the whole
        // transaction is cancelled and null is returned.
        if (range.isInsideAttributeValue()) {
          Element owner = (Element) range.getStart().getTargetNode();
          Node modelOwner = viewToModel(owner);
          if (DomUtils.isElement(modelOwner)) {
            Element modelElem = (Element) modelOwner;
            QualifiedName attrQName = range.getStart().getAttributeQName();
            getBaseModel().deleteInsideAttributeValueImpl
             (
              DomRange.create
              (DomPositionFactory.createAttributePosition(modelElem, attrQName,
                                                          range.getStart().getTextOffset()),
               DomPositionFactory.createAttributePosition(modelElem, attrQName,
                                                          range.getEnd().getTextOffset()),
               model.getBaseModel().getTreeTraversal()));
            ret[0] = Collections.EMPTY_LIST;
          }
          else {
            cancelTask();
          }
        }
        else {
          Node startTarget = range.getStart().getTargetNode();
          // Hierarchy-enforced filters can cause the deletion to be cancelled here unfairly?
          if ((startTarget == range.getEnd().getTargetNode()) &&
              (viewToModel(startTarget) == startTarget)) {
            Collection modelRet = getBaseModel().deleteNodes(transactionName, range, updateSelection);
            ret[0] = modelToView(modelRet);
          }
          else {
            Collection viewNodes = getNodesForDeletion(range, updateSelection);
            Collection modelRet = getBaseModel().deleteNodes(transactionName, viewToModel(viewNodes), false);
            ret[0] = modelToView(modelRet);
          }
        }
      }
    }.runThrowingXCE(this);

    return ret[0];
  }

  /**
   * @inheritDoc
   */
  public Collection insertNodes(final DomPosition location,
                                String transactionName,
                                final Collection nodes,
                                final boolean updateSelection) throws XmlCommitException {

    final Collection[] ret = new Collection[1];

    new FixedNameTransactionTask(transactionName) {
      protected void performTask(AbstractModel model) throws XmlCommitException {
        DomPosition modelPos = viewToModel(location);
        // A location with no model counterpart inserts nothing, and the method returns null.
        if (modelPos != null) {
          Collection modelRet =
            getBaseModel().insertNodes(modelPos, transactionName, viewToModel(nodes), updateSelection);
          ret[0] = modelToView(modelRet);
          if (updateSelection) {
            selectInsertedNodes(ret[0]);
          }
        }
      }
    }.runThrowingXCE(this);

    return ret[0];
  }

  /**
   * Entries that are neither Node nor DomPosition, or that have no model counterpart, are dropped,
   * so the result may be shorter than the input. The input must not be null.
   */
  protected final List viewToModel(Collection collection) {
    if (collection.isEmpty()) {
      return Collections.EMPTY_LIST;
    } else {
      List ret = new ArrayList(collection.size());
      Iterator itor = collection.iterator();
      while (itor.hasNext()) {
        Object modelObject;
        Object next = itor.next();
        if (next instanceof Node) {
          modelObject = viewToModel((Node) next);
        } else if (next instanceof DomPosition) {
          modelObject = viewToModel((DomPosition) next);
        } else {
          modelObject = null;
        }
        if (modelObject != null) {
          ret.add(modelObject);
        }
      }
      return ret;
    }
  }

  protected final List modelToView(Collection collection) {
    // Unlike viewToModel(Collection), this overload accepts null, because the base model's delete
    // and insert results may be null.
    if (collection == null) {
      return null;
    } else if (collection.isEmpty()) {
      return Collections.EMPTY_LIST;
    } else {
      List ret = new ArrayList(collection.size());
      Iterator itor = collection.iterator();
      while (itor.hasNext()) {
        Object viewObject;
        Object next = itor.next();
        if (next instanceof Node) {
          viewObject = modelToView((Node) next);
        } else if (next instanceof DomPosition) {
          viewObject = modelToView((DomPosition) next);
        } else {
          viewObject = null;
        }
        if (viewObject != null) {
          ret.add(viewObject);
        }
      }
      return ret;
    }
  }

  protected void mergeTextNodesImpl(Text a, Text b) {
    DomPositionMapper mapper = new MapperForMergeTextNodes(a, b);
    Node modelA = viewToModel(a);
    Node modelB = viewToModel(b);
    // The base model merge is used only when both nodes are shared with the model and b directly
    // follows a. Otherwise the text is joined locally in the view's tree. In both cases the mapper
    // updates positions afterwards.
    if ((a == modelA) && (b == modelB) && (a.getNextSibling() == b)) {
      // If this is a trivial adjacent pair, use base model implementation for best
      // undoability.
      getBaseModel().mergeTextNodesImpl(a, b);
    } else {
      // Otherwise, just concatenate the text and remove the sibling...there's nothing
      // in the view that's keeping it from going "poof".
      a.appendData(b.getNodeValue());
      Node parent = getTreeTraversal().getParentNode(b);
      parent.removeChild(b);
    }
    mapper.applyMappings();
  }

  protected Text splitTextNodeImpl(Text orig, int offset) {
    MapperForSplitTextNode mapper = new MapperForSplitTextNode(orig, offset);
    Text created;
    Node modelOrig = viewToModel(orig);
    // A node shared with the base model is split there, so the change goes through the model. A
    // view-only node is split by DOM splitText.
    if (modelOrig == orig) {
      // The node is shared with the base model, so let the base model split it.
      created = getBaseModel().splitTextNodeImpl(orig, offset);
    } else {
      created = orig.splitText(offset);
    }
    mapper.setCreated(created);
    mapper.applyMappings();
    return created;
  }

  protected void commentOutImpl(DomRange range, boolean escapeDashDash) {
    getDomModel().commentOut(range, escapeDashDash);
  }
  
  protected void uncommentImpl(DomRange range) {
    getDomModel().uncomment(range);
  }

  /**
   * @inheritDoc
   */
  public Transferable createTransferable() {
    acquireReadLock();
    try {
      if (!getXmlMetadataResolver().isSelectionTransferable()) {
        return null;
      }
      else {
        return getBaseModel().createTransferable();
      }
    } finally {
      releaseReadLock();
    }
  }

  /**
   * Returns extra items, if any, for the context menu.
   * @param position where the context menu was invoked from
   * @return the extra actions to use in the context menu
   */
  public List/*<Action>*/ getExtraContextMenus(DomPosition position) {
    return getBaseModel().getViewExtraContextMenus(this,position);
  }

  /**
   * @inheritDoc
   */
  public boolean isReadOnly() {
    // A view that requires a valid model also becomes read-only while the base document is
    // invalid.
    return getBaseModel().isReadOnly()||
           (requiresValidModel() && !getBaseModel().isDocumentValid());
  }

  /**
   * @inheritDoc
   */
  protected final boolean isImmutable(Node node) {
    if (node == null) {
      return false;
    }
    if (isReadOnly()) {
      return true;
    }
    Node modelNode = viewToModel(node);
    if (modelNode != null) {
      return getBaseModel().isImmutable(modelNode);
    }
    else {
      return false;
    }
  }

  /**
   * @inheritDoc
   */
  protected final boolean isDeletable(Node node) {
    if (node == null) {
      return false;
    }

    Node modelNode = viewToModel(node);
    if (modelNode != null) {
      // With a required valid model the document element cannot be deleted, since removing it
      // would leave the document without a root.
      if (requiresValidModel() &&
          modelNode== getBaseModel().getDocument()
      .getDocumentElement()) {
        // can't delete the root!
        return false;
      }
      return getBaseModel().isDeletable(modelNode);
    }
    else {
      // View-only nodes with no model counterpart are treated as unrestricted. The same holds for
      // canAddChild, canAddAttribute and isValueModifiable.
      return true;
    }
  }

  /**
   * @inheritDoc
   */
  protected final boolean canAddChild(DomPosition position) {
    if (position == null) {
      return false;
    }
    DomPosition modelPos = viewToModel(position);
    if (modelPos != null) {
      return getBaseModel().canAddChild(modelPos);
    } else {
      return true;
    }
  }

  /**
   * @inheritDoc
   */
  protected final boolean canAddAttribute(Element parent, XmlKey attrKey) {
    if (parent == null) {
      return false;
    }
    Element modelParent = (Element) viewToModel(parent);
    if (modelParent != null) {
      return getBaseModel().canAddAttribute(modelParent, attrKey);
    } else {
      return true;
    }
  }

  /**
   * @inheritDoc
   */
  protected final boolean isValueModifiable(Node node) {
    if (node == null) {
      return false;
    }
    Node modelNode = viewToModel(node);
    if (modelNode != null) {
      return getBaseModel().isValueModifiable(modelNode);
    } else {
      return true;
    }
  }

  /**
   * @inheritDoc
   */
  public TreeTraversal getTreeTraversal() {
    __verifyLock();
    TreeTraversal ret = getTreeTraversalImpl();
    if (ret == null) {
      return null;
    } else {
      // The lock-asserting wrapper is cached and rebuilt only when the underlying traversal
      // changes, so repeated calls return the same object.
      if ((_currentViewTraversal == null) ||
          (ret != _currentViewTraversal.getRealTraversal())) {
        _currentViewTraversal = new LockAssertingTreeTraversal(ret);
      }
      return _currentViewTraversal;
    }
  }

  public String getDebugInfo(){
    // This throws NullPointerException if getTreeTraversal() has never returned a non-null
    // traversal.
    return new String("View=["+this+"] Model=["+getBaseModel()+"]Traversal=["+_currentViewTraversal.getRealTraversal()+"]");
  }

  /**
   * @inheritDoc
   */
  public final void acquireReadLock() {
    getBaseModel().acquireReadLock();
  }

  /**
   * @inheritDoc
   */
  public final void releaseReadLock() {
    getBaseModel().releaseReadLock();
  }

  public final XmlModelEvent createHelloGoodbyeEvent(boolean isHello) {
    return this.createEvent(isHello);
  }

  //-----------------------------------------------------------------------------
  //                    Methods for those in the "inner circle"
  //-----------------------------------------------------------------------------
  /**
   * Acquires a write lock from the XmlModel that this view is on top of.
   */
  final void __acquireWriteLock() {
    getBaseModel().__acquireWriteLock();
  }

  /**
   * Releases a write lock from the XmlModel that this view is on top of.
   */
  final void __releaseWriteLock() {
    getBaseModel().__releaseWriteLock();
  }

  final void __verifyLock() {
    getBaseModel().__verifyLock();
  }

  final void __verifyWriteLock() {
    getBaseModel().__verifyWriteLock();
  }

  //-----------------------------------------------------------------------------
  //              Methods subclasses of XmlView may wish to override
  //-----------------------------------------------------------------------------

  protected TreeTraversal getTreeTraversalImpl() {
    return null;
  }

  /**
   * Notification that the XmlModel has just been associated with an XmlView. The default implementation
   * caches the base model's document as the view's document.
   */
  protected void baseModelAttached() {
    XmlModel baseModel = getBaseModel();

    acquireReadLock();
    try {
      _document = baseModel.getDocument();
    }
    finally {
      releaseReadLock();
    }
  }

  /**
   * Hook that is invoked after the base model has been attached.
   * The default implementation creates the metadata resolver.
   * @see #postCreationHook
   */
  protected void postAttachmentHook() {
    // kick-start the metadata resolver
    getXmlMetadataResolver();
  }

  /**
   * Hook for subclasses. Default implementation does nothing.
   * @see #postAttachmentHook
   */
  protected void postCreationHook() {
  }

  /**
   * Creates the <code>MetadataProvider</code> for this view.  By default, <code>null</code>
   * is returned.
   * @return null.
   */
  protected MetadataProvider createMetadataProvider() {
    return null;
  }

  /**
   * Creates the <code>MetadataEvaluator</code> that will be used in this view's
   * <code>XmlMetadataResolver</code>.  By default, <code>null</code>
   * is returned, and the base model's resolver will be used directly instead,
   * without any modifications.
   * @return null.
   */
  protected MetadataEvaluator createMetadataEvaluator() {
    return null;
  }

  /**
   * Creates an XmlMetadataResolver for this view.  The default implementation
   * clones the base model's resolver with the given evaluator, using this view
   * as the resolver's root.
   * <p>
   * This method may be overridden if you wish to provide different resolution
   * semantics.</p>
   * @param evaluator The metadata evaluator for the new resolver.
   */
  protected XmlMetadataResolver createXmlMetadataResolver(MetadataEvaluator evaluator) {
    XmlMetadataResolver baseResolver = getBaseModel().getXmlMetadataResolver();
    return baseResolver.cloneWithEvaluator(evaluator, this);
  }

  protected List/*<Action>*/ initContextActions() {
    // The initial capacity is only a sizing hint. Twelve fixed entries are always added, even when
    // getAction returns null for one of them, while the two goto actions are added only when they
    // are available.
    List/*<Action>*/ contextActions = new ArrayList(7);

    contextActions.add(getAction("cut"));
    contextActions.add(getAction("copy"));
    contextActions.add(getAction("paste"));
    contextActions.add(getAction("clear"));
    contextActions.add(getAction("customizeNode"));
    contextActions.add(getAction("convertNode"));
    contextActions.add(getAction("surroundNode"));
    contextActions.add(getAction("gotoproperties"));
    contextActions.add(getAction("showAsTop"));
    contextActions.add(getAction("selectTop"));
    contextActions.add(getAction("collapseAllBelow"));
    contextActions.add(getAction("expandAllBelow"));

    Action goSource = getAction("gotosource");
    if (goSource != null) {
      contextActions.add(goSource);
    }

    Action goDecl = getAction("gotodeclaration");
    if (goDecl != null) {
      contextActions.add(goDecl);
    }

    return Collections.unmodifiableList(contextActions);
  }

  protected XmlModelEvent transformModelEvent(XmlModelEvent modelChangeEvent) {
    return new XmlModelEvent(this, modelChangeEvent.getChangeRoot(),
      modelChangeEvent.getChangeFlags(), modelChangeEvent.getPropertyChanges(),
      modelChangeEvent.getSelectionsAdded(), modelChangeEvent.getSelectionsRemoved(),
      modelChangeEvent.getBaseModelDomChanges(), modelChangeEvent.getNodeChangeDetails());
  }

  /**
   * Convenience method to convert nodes in the base model to a set of nodes in this view.
   * @param nodes an Iterator over nodes in the base model
   * @param mutableOutSet a mutable <code>Set</code>instance to use for the returned <code>Set</code>, to be populated by this
   *        method. If null is passed, then this method creates a new <code>Set</code>instance.
   * @return <code>mutableOutSet</code>, containing the view nodes converted via <code>modelToView()</code>,
   *         or an empty set if there are no nodes
   * @see #modelToView
   * @see #modelNodeSetToViewNodeSet
   */
  public Set modelNodeIteratorToViewNodeSet(Iterator nodes, Set mutableOutSet) {
    // An empty or null iterator returns the immutable EMPTY_SET, not mutableOutSet, so callers
    // must not add to the result.
    if ((nodes != null) && (nodes.hasNext())) {
      if (mutableOutSet == null) {
        mutableOutSet = new HashSet(17);
      }
      _modelNodeIteratorToViewNodeSet(nodes, mutableOutSet);
    }
    else {
      mutableOutSet = Collections.EMPTY_SET;
    }

    return mutableOutSet;
  }

  /**
   * Convenience method to convert a set of nodes in the base model to a set of nodes in this view.
   * @param modelSet a Set of nodes in the base model
   * @param mutableOutSet a mutable <code>Set</code>instance to use for the returned <code>Set</code>, to be populated by this
   *        method. If null is passed, then this method creates a new <code>Set</code>instance.
   * @return the set of view nodes converted via <code>modelToView()</code>, or <code>modelSet</code>
   *         itself if no node was changed by the conversion
   * @see #modelToView
   * @see #modelNodeIteratorToViewNodeSet
   */
  public Set modelNodeSetToViewNodeSet(Set modelSet, Set mutableOutSet) {
    // Return the original set if the conversion changed nothing
    int setSize = modelSet.size();
    // An empty input returns the input set itself. If no node changed identity when mapped,
    // modelSet is also returned and whatever was added to mutableOutSet is ignored.
    if (setSize == 0) {
      return modelSet;
    }
    else {
      Set viewSet = (mutableOutSet != null) ? mutableOutSet : new HashSet((int)(setSize * 1.5));
      Iterator modelNodes = modelSet.iterator();
      boolean changed = _modelNodeIteratorToViewNodeSet(modelNodes, viewSet);
      if (changed) {
        return viewSet;
      }
      else {
        return modelSet;
      }
    }
  }

  /**
   * Returns whether transactions made through this view are validated. Default is true.
   */
  protected boolean validatesTransactions(){ return true; }
  
  protected void createSelection(){}

  protected void initializeSelectionState(XmlModelEvent modelHelloEvent){}

  protected void handleModelInvalidateEvent(XmlModelEvent modelChangeEvent){}

  protected void handleModelChangeEvent(XmlModelEvent modelChangeEvent){}

  // Overriden to add the validationIssues property
  protected void addCurrentPropertiesToEvent(Map propertyChanges, boolean isAdding) {
    super.addCurrentPropertiesToEvent(propertyChanges,isAdding);
    // The validation issues are published as a property change whose old value slot carries a
    // handler bound to the base model, not a previous list.
    XmlModelMessageIssueList validationIssueList = getBaseModel().getValidationIssues();
    propertyChanges.put("validationIssues",
                        new PropertyChange("validationIssues",
                                           new ValidationHandler(getBaseModel(), MessageCategory.GRAMMAR_VALIDITY),
                                           validationIssueList));
    propertyChanges.put("XmlModelIssueList",
                        new PropertyChange("XmlModelIssueList",
                                           null,
                                           getContext().getIssueList()));
  }

  //---------------------------------------------------------------------------
  //             Methods which are not for general consumption
  //---------------------------------------------------------------------------
  /**
   * Attaches the base model of this view. The base model may only be attached once.
   */
  void __attachBaseModel(XmlModel baseModel) {
    // The base model is set exactly once, after construction. Until then getBaseModel() returns
    // null, and every delegating method fails.
    if (baseModel == null) {
      throw new IllegalArgumentException("Null XmlModel passed as the base model");
    } else if (_model != null) {
      throw new IllegalStateException("Cannot attach a BaseModel twice");
    } else {
      _model = baseModel;
    }
  }

  void __initializationComplete() {
    // The listener is registered before the initial event is delivered, so no base change that
    // happens after initialization is missed.
    getBaseModel().addModelListener(new ModelChangeListener());
    markAsFullyInstantiatedAndDeliverInitialEvent();
  }

  //---------------------------------------------------------------------
  //                       Private Methods
  //---------------------------------------------------------------------
  private boolean _modelNodeIteratorToViewNodeSet(Iterator nodes, Set mutableOutSet) {
    boolean changed = false;
    while (nodes.hasNext()) {
      Node modelNode = (Node) nodes.next();
      Node viewNode = modelToView(modelNode);
      // A node that maps to null counts as changed, so dropped nodes force the converted set to be
      // returned.
      changed |= (modelNode != viewNode);
      if (viewNode != null) {
        mutableOutSet.add(viewNode);
      }
    }

    return changed;
  }

  private XmlNavigationActions _getNavActions() {
    if (_navActions == null) {
      _navActions = new XmlNavigationActions(this, getTreeTraversal());
    }
    return _navActions;
  }

  /**
   * The walker's root is the document element of the view's document, and it navigates through the
   * lock-checked traversal.
   */
  private class ViewTreeWalker extends TreeTraversalTreeWalker {
    protected TreeTraversal getTreeTraversal() {
      return XmlView.this.getTreeTraversal();
    }

    public Node getRoot() {
      Document doc = getDocument();
      if (doc != null) {
        return doc.getDocumentElement();
      } else {
        return null;
      }
    }
  }

 private boolean _validatesButDoesntRequireValidModel(){
    return validatesTransactions()&&
               !requiresValidModel();
 }




  /**
   * Listens to the base model and re-dispatches each notification through this view's listener
   * manager as a delivery task. View listeners therefore receive view-transformed events in the
   * manager's delivery order.
   */
  private class ModelChangeListener extends XmlModelAdapter {
    public void invalidate(XmlModelEvent modelInvalidEvent) {
      getListenerManager().executeEventDeliveryTask(new PropogateInvalidateEventTask(modelInvalidEvent));
    }

    public void modelChanged(XmlModelEvent modelChangeEvent) {
      getListenerManager().executeEventDeliveryTask(new PropogateModelChangeEventTask(modelChangeEvent));
    }

    public void noChange(XmlModelEvent modelNoChangeEvent) {
      getListenerManager().executeEventDeliveryTask(new PropogateNoChangeEventTask(modelNoChangeEvent));
    }

    // When we get attached to the model, initialize our selection state (and whatever else might need updating)
    public void listenerAttached(XmlModelEvent event) {
      initializeSelectionState(event);
    }
  }

  /**
   * Wraps a traversal so that every navigation call checks that the base model's lock is held.
   */
  private class LockAssertingTreeTraversal extends TreeTraversal {
      public LockAssertingTreeTraversal(TreeTraversal real) {
        _real = real;
      }
      public TreeTraversal getRealTraversal(){ return _real;}

      public Node getParentNode(Node node) {
        __verifyLock();
        return _real.getParentNode(node);
      }

      public Node getFirstChild(Node node) {
        __verifyLock();
        return _real.getFirstChild(node);
      }

      public Node getLastChild(Node node) {
        __verifyLock();
        return _real.getLastChild(node);
      }

      public Node getNextSibling(Node node) {
        __verifyLock();
        return _real.getNextSibling(node);
      }

      public Node getPreviousSibling(Node node) {
        __verifyLock();
        return _real.getPreviousSibling(node);
      }

      public Node getChild(Node parentNode, int childIndex) {
        __verifyLock();
        return _real.getChild(parentNode, childIndex);
      }

      public int getChildCount(Node parentNode) {
        __verifyLock();
        return _real.getChildCount(parentNode);
      }

      public Node getPreviousNode(Node node) {
        __verifyLock();
        return _real.getPreviousNode(node);
      }
      public Node getNextNode(Node node) {
        __verifyLock();
        return _real.getNextNode(node);
     }

    private final TreeTraversal _real;
  }

  /**
   * The buffering described below only applies when requiresValidModel() is true. Otherwise every
   * base event is transformed and delivered as it arrives.
   */
  private class PropogateInvalidateEventTask extends EventDeliveryTask{

    // When handling an invalidate event for a view that requires a valid model:
    //         1. if there's no validity change
    //            => deliver the event (or keep buffering while invalid)
    //         2. If there is a validity change
    //            a. if change goes invalid => valid, send
    //               existing buffered event and clear buffer
    //            b. if change goes valid=>invalid, buffer the
    //               other changes, sending only the validity
    //               change to clients
    public PropogateInvalidateEventTask(XmlModelEvent baseModelEvent){
      _baseModelEvent = baseModelEvent;
    }

    public void execute(List<XmlModelListener> attachedListeners,
                        List<XmlModelListener> aboutToBeAttachedListeners,
                        List<XmlModelListener> aboutToBeDetachedListeners) {
      assert(_baseModelEvent.getSource()==getBaseModel());
      _hasPendingSelectionEvent = false;
      XmlModelEvent viewEvent = null;
      if (requiresValidModel()){
        PropertyChange validChange = _baseModelEvent.getDomDocumentValidPropertyChange();
        if (validChange!=null){
          if (!validChange.getNewBooleanValue()){
            // the model went from valid -> invalid!
            assert(_invalidateBufferingEvent==null);
            // Valid-to-invalid: everything except the validity flag is held back in a copy, and
            // listeners get an event carrying only that flag. The assert relies on the buffer
            // having been cleared when the model last became valid.
            _invalidateBufferingEvent = (XmlModelEvent)_baseModelEvent.clone();
            _invalidateBufferingEvent.removePropertyChange(validChange.getPropertyName());
            viewEvent = new XmlModelEvent(XmlView.this);
            viewEvent.addPropertyChanges(
                  Collections.singletonMap(validChange.getPropertyName(), validChange));
          } else {
            // the model went from invalid -> valid!
            if (_invalidateBufferingEvent!=null){
              // send along the cached event with the new changes
              _invalidateBufferingEvent.addModelEvent(_baseModelEvent);
              // Invalid-to-valid: the held-back changes are merged with this event and delivered
              // as one, so listeners never see the changes made while the model was invalid
              // piecemeal.
              _baseModelEvent = _invalidateBufferingEvent;
              _invalidateBufferingEvent = null;
            }
          }
        } else {
          // No validity change in this event. While a buffer exists, the event is folded into it
          // instead of being delivered on its own.
          if (_invalidateBufferingEvent!=null){
            _invalidateBufferingEvent.addModelEvent(_baseModelEvent);
            // now that we've bufferred the invalidate, check if
            // we've regained our validity
            if (getBaseModel().isDocumentValid()){
              // The model is valid again without a validity property change in this event, so the
              // buffer is flushed just as in the invalid-to-valid branch.
              _baseModelEvent = _invalidateBufferingEvent;
              _invalidateBufferingEvent = null;
            } else {
              // we couldn't yet report this invalidate because the model
              // is still invalid.
              _baseModelEvent = null;
            }
          }
        }
      }

      // A null base event means the change stays buffered and nothing at all is delivered for this
      // invalidate, not even the empty event.
      if (_baseModelEvent!=null){
        // The change task compares its own event by identity against this field to decide whether
        // it may reuse _transformedEvent. That only holds when the same event object is passed to
        // both the invalidate and the change notifications.
        _eventToTransform = _baseModelEvent;
        PropertyChange documentChange = _baseModelEvent.getDomDocumentPropertyChange();
        if(documentChange!=null)
        {
          // The view's cached document follows a document replacement in the base model. This has
          // to happen before handlers run, because getDocument() and the tree walker read this
          // field.
          _document = (Document) documentChange.getNewValue();
        }
        if (viewEvent==null){
          viewEvent = transformModelEvent(_baseModelEvent);
        }
        // An event with no change flags is not delivered as a change. Listeners get the listener
        // manager's empty event instead.
        if ((viewEvent != null) && (viewEvent.getChangeFlags() != 0)) {
          _transformedEvent = viewEvent;
          try {
            viewEvent.prepareForDelivery();
            handleModelInvalidateEvent(viewEvent);
          }
          catch (Throwable e) {
            getLogger().log(Level.WARNING, "Unexpected throwable in XmlView.handleModelInvalidateEvent", e);
          }
          if (getLogger().isLoggable(Level.FINER)) {
            getLogger().finer("XmlView deliver (" + this + "): " + viewEvent);
          }
          deliverEventHelper(attachedListeners, viewEvent, (short) 2);
        }
        else {
          // Cleared so the following change task cannot deliver a stale transformed event from an
          // earlier invalidate.
          _transformedEvent = null; // don't interfere with future change

          deliverEventHelper(attachedListeners, getListenerManager().getEmptyEvent(), (short) 4);
        }
      }
    }

    private XmlModelEvent _baseModelEvent;
  }

  private class PropogateModelChangeEventTask extends EventDeliveryTask{
    public PropogateModelChangeEventTask(XmlModelEvent baseModelEvent){
      _baseModelEvent = baseModelEvent;
    }

    public void execute(List<XmlModelListener> attachedListeners,
                        List<XmlModelListener> aboutToBeAttachedListeners,
                        List<XmlModelListener> aboutToBeDetachedListeners) {
      XmlModelEvent viewChangeEvent;
      // The matching invalidate already transformed this event, so it is reused and the change is
      // not transformed twice. Once the model is valid, both buffers are cleared. If it is still
      // invalid, the pending invalidate buffer seeds the change buffer so later changes keep
      // accumulating.
      if (_eventToTransform == _baseModelEvent){
        // then that event was the transformed one...
        viewChangeEvent = _transformedEvent;
        if (getBaseModel().isDocumentValid()){
          _changeBufferingEvent = null;
          _invalidateBufferingEvent = null;
        } else {
          if (_invalidateBufferingEvent!=null){
            _changeBufferingEvent = (XmlModelEvent)_invalidateBufferingEvent.clone();
          }
        }
      } else {
        // This change had no matching transformed invalidate. While changes are buffering, it is
        // merged into the buffer, which is only released after validity returns.
        if (_changeBufferingEvent!=null){
          _changeBufferingEvent.addModelEvent(_baseModelEvent);
          if (getBaseModel().isDocumentValid()){
            viewChangeEvent = transformModelEvent(_changeBufferingEvent);
            _changeBufferingEvent = null;
            _invalidateBufferingEvent = null;
          } else {
            viewChangeEvent = null; // will still buffer until we regain validity
          }
        } else {
          viewChangeEvent = transformModelEvent(_baseModelEvent);
        }
      }
      // Reset after every change event, so the identity test above only ever matches the most
      // recent invalidate.
      _transformedEvent = null;
      _eventToTransform = null;

      if ((viewChangeEvent != null) && (viewChangeEvent.getChangeFlags() != 0)) {
        try {
          viewChangeEvent.prepareForDelivery();
          handleModelChangeEvent(viewChangeEvent);
        }
        catch (Throwable e) {
          getLogger().log(Level.WARNING, "Unexpected throwable in XmlView.handleModelChangeEvent", e);
        }
        deliverEventHelper(attachedListeners,
                           aboutToBeDetachedListeners,
                           viewChangeEvent,
                           (short) 3);
      }
    }
    private XmlModelEvent _baseModelEvent;
  }

  private class PropogateNoChangeEventTask extends EventDeliveryTask{
    public PropogateNoChangeEventTask(XmlModelEvent baseModelEvent){
      _baseModelEvent = baseModelEvent;
    }

    public void execute(List<XmlModelListener> attachedListeners,
                        List<XmlModelListener> aboutToBeAttachedListeners,
                        List<XmlModelListener> aboutToBeDetachedListeners) {
      // Deliver pseudo invalidate and change events
      if (_hasPendingSelectionEvent) {
        EventDeliveryTask sendMockInvalidate =
          new PropogateInvalidateEventTask(_baseModelEvent);
        sendMockInvalidate.execute(attachedListeners,
                                   aboutToBeAttachedListeners,
                                   aboutToBeDetachedListeners);
        EventDeliveryTask sendMockModelChangeEvent =
          new PropogateModelChangeEventTask(_baseModelEvent);
        sendMockModelChangeEvent.execute(attachedListeners,
                                         aboutToBeAttachedListeners,
                                         aboutToBeDetachedListeners);
        _hasPendingSelectionEvent = false;
      }
      deliverEventHelper(attachedListeners, aboutToBeDetachedListeners, getListenerManager().getEmptyEvent(), (short) 4);
    }
    private XmlModelEvent _baseModelEvent;
  }

  private boolean _hadBlockingErrorsBeforeOuterTxn=true;

  private XmlMetadataResolver _resolver;
  private XmlNavigationActions _navActions;
  private List/*<Action>*/ _contextActions;
  private XmlModel _model;
  private Document _document;
  private LockAssertingTreeTraversal _currentViewTraversal;
  private boolean _hasPendingSelectionEvent;
  private XmlModelEvent _transformedEvent;
  private XmlModelEvent _eventToTransform;
  private XmlModelEvent _invalidateBufferingEvent;
  private XmlModelEvent _changeBufferingEvent;
}
