package oracle.bali.xml.dom;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.swing.undo.UndoableEdit;

import oracle.bali.xml.dom.DomModel.FragmentParseResult;
import oracle.bali.xml.dom.changes.AttrAddedChange;
import oracle.bali.xml.dom.changes.AttrRemovedChange;
import oracle.bali.xml.dom.changes.AttrValueChange;
import oracle.bali.xml.dom.changes.DomChange;
import oracle.bali.xml.dom.changes.DomChangeHandler;
import oracle.bali.xml.dom.changes.DomChangesUndoableEdit;
import oracle.bali.xml.dom.changes.NodeInsertedChange;
import oracle.bali.xml.dom.changes.NodeRemovedChange;
import oracle.bali.xml.dom.changes.NodeValueChange;
import oracle.bali.xml.dom.impl.DomModelPlugin;
import oracle.bali.xml.dom.impl.DomModelPluginContext;
import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.util.DomUtils;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.MutationEvent;

/**
 * A DomModel which remains in sync with a peer DomModel, mirroring the
 * changes made to the peer's document.
 */
public class SynchronizedDomModel extends DomModelPlugin {

  public SynchronizedDomModel(DomModelPluginContext context, 
                              DomModel              peerDomModel) {
    super(context);
    // The listener is registered before any document exists; mirroring begins only once
    // ensureDocumentAvailable has cloned the peer, since _needsInit starts true.
    _peerDomModel = peerDomModel;
    // Add a mutation listener to our peer document
    _peerDomModel.addDomMutationListener(new MutationListener());
  }

  //
  // [ Begin: DomModel overrides
  //
  public DOMImplementation getDOMImplementation() {
    return _peerDomModel.getDOMImplementation();
  }

  protected void postReplaceDocument(Document document) {
    // When our document is cleared, re-synchronize lazily from the peer
    // the next time the document is needed.
    if ( document == null ) {
      _needsInit = true;
    }
  }
  

  // Read/Write lock management is proxied to our peer so there
  // is a single synchronization 'locus' for both DOMs
  
  public boolean isReadOnly() {
    return _peerDomModel.isReadOnly();
  }
  
  protected void acquireReadLockDirectly() {
    _peerDomModel.acquireReadLock();
  }

  protected void releaseReadLockDirectly() {
    _peerDomModel.releaseReadLock();
  }
  
  protected void acquireWriteLockDirectly() {
    _peerDomModel.acquireWriteLock();
  }
  
  protected void releaseWriteLockDirectly() {
    _peerDomModel.releaseWriteLock();
  }
  
  public int getLockStatus() {
    return _peerDomModel.getLockStatus();
  }
  
  public List getCurrentDomParseProblems() {
    return _peerDomModel.getCurrentDomParseProblems();
  }
  
  public FragmentParseResult parseFragment(Document document,
                                           Node     contextNode,
                                           Map      predefinedPrefixes,
                                           String   parseXml) {
    Node peerContextNode = _getPeerNode(contextNode);
    FragmentParseResult peerResult = 
      _peerDomModel.parseFragment(peerContextNode, 
                                  predefinedPrefixes, 
                                  parseXml);
    // A null peer result or fragment is passed straight through; only a non-null fragment is
    // imported into the caller's document.
    if ( peerResult == null ) {
      return null;
    }
    // Import any resulting DocumentFragment back into our document:
    DocumentFragment peerFragment = peerResult.getDocumentFragment();
    if ( peerFragment == null ) {
      return peerResult;
    }
    
    DocumentFragment ourFragment = 
      (DocumentFragment)document.importNode(peerFragment, true);
    return new FragmentParseResult(ourFragment);
  }
  
  protected UndoableEdit setDocType(String docTypeName, 
                                    String publicId, 
                                    String systemId) {
    // Forwarded to our peer; no undoable edit is returned
    _peerDomModel.setDocType(docTypeName, publicId, systemId);
    return null;
  }

  protected UndoableEdit removeDocType() {
    // Forwarded to our peer; no undoable edit is returned
    _peerDomModel.removeDocType();
    return null;
  }
  
  protected void refreshModel(boolean reconcileIdChange) {
    // Forwarded to our peer
    _peerDomModel.refreshModel(reconcileIdChange);
  }
  
  public boolean needsReparse() {
    // We never need a re-parse
    return false;
  }
  
  // Overrides which defer mapping of the source Node back to the one our
  // peer document maintains...
  protected void getTextOffsets(Node join, int[] offsets) {
    Node peerJoinNode = _getPeerNode(join);
    if ( peerJoinNode != null ) {
      // The remapped node is passed to the peer; the remap also decides
      // whether the peer or the superclass answers.
      _peerDomModel.getTextOffsets(peerJoinNode, offsets);
    } else {
      super.getTextOffsets(join, offsets);
    }
  }
    
  protected int getTextOffset(DomPosition source) {
    Node flattenedNode = source.getTargetNode();
    Node peerNode = _getPeerNode(flattenedNode);
    if ( peerNode != null ) {
      // Returns -1 when the target node has no counterpart in the peer document.
      return _peerDomModel.getTextOffset(source.getRetargetedPosition(peerNode, false));
    }
    return -1;
  }
  // 
  // [ End: DomModel overrides
  //

  //
  // [ Begin: DomModelPlugin overrides
  //
  protected synchronized void ensureDocumentAvailable() {
    if ( _needsInit ) {
      // Cleared before the clone so a nested call during replaceDocument does not clone again; if
      // the peer has no document yet, the flag stays false and nothing is mirrored until the peer
      // next replaces its document.
      _needsInit = false;
      Document peerDocument = _peerDomModel.getDocument();
      if ( peerDocument != null ) {
        // The peer read lock is held only while cloning, so the peer cannot change mid-copy; it is
        // released before replaceDocument so our own document work never runs under the peer's
        // lock.
        _peerDomModel.acquireReadLock();
        Document clone = null;
        try {
          clone = _clonePeerDocument(peerDocument);
        } finally {
          _peerDomModel.releaseReadLock();
        }
        // Any mutation events the peer fired before this point were not applied here, which is why
        // the whole document is cloned rather than replayed.
        getContext().replaceDocument(clone);
      }
    }
  }

  /**
   * Changes here are themselves replays of peer changes, so forwarding them would echo back to the
   * peer.
   */
  protected void handleCommittedDomChanges(DomChangesUndoableEdit domChanges) {
    // Ignore our own changes!
    return;
  }
  //
  // [ End: DomModelPlugin overrides
  //
  
  //
  // [ Begin: Mutation Handling ]
  //
  // A mutation has occurred in our peer document, and we are being asked 
  // to pursue synchronizing our own document.
  protected void handlePeerMutation(DomChange     domChange, 
                                    MutationEvent mutationEvent) {
    // This is available as a hook for extensions to deal with MutationEvent's
    // which do not have an explicitly defined corresponding DomChange.
    // Since our own mutations are synchronized through the MutationListener,
    // anything which passes a null DomChange is outside the scope of our
    // base implementation.
    System.out.println("Peer Mutation:" + mutationEvent);
  }
  
  // Maps a given Node from our document to the corresponding node in our
  // peer DomModel's document.
  private Node _getPeerNode(Node peerNode) {
    if ( peerNode == null ) {
      // Null in, null out, so callers can pass optional nodes directly.
      return null;
    }
    return getContext().getDomModelContext().
      remapNode(_peerDomModel.getDocument(), peerNode);
  }
  
  // Returns a clone of the specified peer document, with corresponding
  // nodes in both DOMs having significance to DomModelContext address mapping
  // operations.
  private Document _clonePeerDocument(Document peerDocument) {
    DOMImplementation implementation = getDOMImplementation();
    DocumentType peerDocumentType = peerDocument.getDoctype();
    DocumentType clonedDocumentType = null;
    if ( peerDocumentType != null ) {
      clonedDocumentType = 
        implementation.createDocumentType(peerDocumentType.getName(), 
                                          peerDocumentType.getPublicId(), 
                                          peerDocumentType.getSystemId());
    }
    
    // Figure out the qualified name for the cloned document...
    String peerPrefix = peerDocument.getPrefix();
    String peerLocalName = peerDocument.getLocalName();
    // With no prefix the local name alone is used, e.g. prefix "x" and local name "doc" give
    // "x:doc", while a null prefix gives just "doc".
    String peerQName = peerLocalName;
    if ( peerPrefix != null ) {
      peerQName = peerPrefix + ":" + peerLocalName;      
    }
    
    // Create the cloned document...
    Document clonedDocument = 
      implementation.createDocument(peerDocument.getNamespaceURI(), 
                                    peerQName,
                                    clonedDocumentType);
    // Import all the children of the peer document
    NodeList peerChildren = peerDocument.getChildNodes();
    for (int i = 0, childCount = peerChildren.getLength(); i < childCount; i++) {
      Node currPeerChild = peerChildren.item(i);
      // Skip the DOCTYPE -- we passed this in explicitly when we created the 
      // Document
      if ( currPeerChild.getNodeType() != Node.DOCUMENT_TYPE_NODE ) {
        // importNode with deep=true copies each top-level child and its subtree, so nodes in both
        // documents line up by position for remapNode.
        Node clonedChild = clonedDocument.importNode(currPeerChild, true);
        clonedDocument.appendChild(clonedChild);
      }
    }
    return clonedDocument;
  }

  // Implementation of the mutation listener
  private class MutationListener 
    implements DomMutationListener, DomChangeHandler {
    
    public void domMutated(DomModel      domModel, 
                           DomChange     domChange, 
                           MutationEvent mutationEvent) {
      if ( domChange != null ) {
        try {
          // Dispatches to the matching handle*Change method below, which replays the peer change
          // onto our document.
          domChange.process(this);
        } catch (Throwable t) {
          // Runtime failures propagate to the peer's mutation caller unchanged; only checked
          // throwables are logged and swallowed.
          if ( t instanceof RuntimeException ) {
            throw (RuntimeException)t;
          }
          // Declared throwables should never be thrown by our
          // DomChangeHandler implementation -- but if it does, log it...
          LogRecord logRecord = new LogRecord(Level.SEVERE, 
                                              "Unexpected Exception Synchronizing");
          logRecord.setThrown(t);
          getContext().getLogger().log(logRecord);
        }
      } else if ( mutationEvent == null ) {
        // The peer document was replaced -- clear our document so it is
        // re-synchronized from scratch
        SynchronizedDomModel.this.getContext().replaceDocument(null);
      } else {
        // Peer document was mutated by something other than a DomChange
        // we know how to replay.
        handlePeerMutation(domChange, mutationEvent);
      }
    }

    public void handleAttrAddedChange(AttrAddedChange attrAddedChange) {
      Element peerOwnerElement =
        attrAddedChange.
          getOwnerElement(_peerDomModel.getDocument());
      Element ourOwnerElement = 
        (Element)getContext().getDomModelContext().
          remapNode(getContext().getDocument(), peerOwnerElement);
      if ( ourOwnerElement != null ) {
        // If there is no corresponding element in our document, it is out of
        // our scope, and therefore the change is irrelevant
        DomUtils.addAttr(ourOwnerElement, 
                         attrAddedChange.getAddedAttributeClone());      
      }
    }

    public void handleAttrRemovedChange(AttrRemovedChange attrRemovedChange) {
      Element peerOwnerElement = 
        attrRemovedChange.
          getOwnerElement(_peerDomModel.getDocument());
      Element ourOwnerElement = 
        (Element)getContext().getDomModelContext().
          remapNode(getContext().getDocument(), peerOwnerElement);
      if ( ourOwnerElement != null ) {
        // If there is no corresponding element in our document, it is out of
        // our scope, and therefore the change is irrelevant
        DomUtils.removeAttr(ourOwnerElement, 
                            attrRemovedChange.getRemovedAttributeClone());
      }
    }

    public void handleAttrValueChange(AttrValueChange attrValueChange) {
      Document peerDocument = _peerDomModel.getDocument();
      Element peerOwnerElement = attrValueChange.getOwnerElement(peerDocument);
      Element ourOwnerElement = 
        (Element)getContext().getDomModelContext().
          remapNode(getContext().getDocument(), peerOwnerElement);
      if ( ourOwnerElement != null ) {
        // If there is no corresponding element in our document, it is out of
        // our scope, and therefore the change is irrelevant
        Attr changedAttr = attrValueChange.getChangedAttr(peerDocument);
        ourOwnerElement.
          setAttributeNS(changedAttr.getNamespaceURI(), 
                         DomUtils.getLocalName(changedAttr), 
                         attrValueChange.getNewValue());
      }
    }
  
    public void handleNodeInsertedChange(NodeInsertedChange nodeInsertedChange) {
      Document peerDocument = _peerDomModel.getDocument();
      Document ourDocument = getContext().getDocument();
      Node peerInsertedNode = 
        nodeInsertedChange.getNodeRef().getCorrespondingNode(peerDocument);
      
      // Try to determine the inserted reference node based on the 
      // granularity of our document
      Node peerInsertedBefore = peerInsertedNode.getNextSibling();
      
      DomModelContext context = getContext().getDomModelContext();
      Node ourInsertedBefore = null;
      Node ourInsertedParent = null;
      // If there is a reference insertion node, map this to our document
      if ( peerInsertedBefore != null ) {
        // If we fail to find an insertion reference corresponding to the one
        // in our peer document, we need to bail because the mutation is
        // out of scope for us to worry about
        ourInsertedBefore = context.remapNode(ourDocument, peerInsertedBefore);
        if ( ourInsertedBefore == null ) {
          return;
        }
        // The parent comes from our anchor, not from the peer parent, so insertBefore always gets
        // a reference node that is a child of that parent.
        ourInsertedParent = ourInsertedBefore.getParentNode();
      } else {
        ourInsertedParent = 
          context.remapNode(ourDocument, peerInsertedNode.getParentNode());
        // If we fail to find a corresponding insertion parent, this is out of
        // scope for us
        if ( ourInsertedParent == null ) {
          return;
        }
      }
      // Do the insertion...
      Node ourInsertedNode = ourDocument.importNode(peerInsertedNode, true);
      // A null ourInsertedBefore appends at the end, matching a peer node that had no next
      // sibling.
      ourInsertedParent.insertBefore(ourInsertedNode, ourInsertedBefore);
    }

    public void handleNodeRemovedChange(NodeRemovedChange nodeRemovedChange) {
      Node peerRemovedNode = 
        nodeRemovedChange.getNodeRef().
          getCorrespondingNode(_peerDomModel.getDocument());
      Node ourRemovedNode = 
        getContext().getDomModelContext().
          remapNode(getContext().getDocument(), peerRemovedNode);
      if ( ourRemovedNode != null ) {
        // Assumes a mapped node always has a parent; a mapped document or detached node would fail
        // here.
        ourRemovedNode.getParentNode().removeChild(ourRemovedNode);
      }
    }

    public void handleNodeValueChange(NodeValueChange nodeValueChange) {
      Node peerChangedNode = 
        nodeValueChange.getNodeRef().
          getCorrespondingNode(_peerDomModel.getDocument());
      Node ourChangedNode = 
        getContext().getDomModelContext().
          remapNode(getContext().getDocument(), peerChangedNode);
      if ( ourChangedNode != null ) {
        ourChangedNode.setNodeValue(nodeValueChange.getNewValue());
      }
    }
  }    
  //
  // [ End: Mutation Handling ]
  //
  
  private volatile boolean _needsInit = true;
  private final DomModel   _peerDomModel;
}
