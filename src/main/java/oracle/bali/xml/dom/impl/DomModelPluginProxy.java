/*
 * DomModelPluginProxy forwards each overridden DomModelPlugin method straight to the plugin it
 * wraps, passing the arguments unchanged and returning the wrapped plugin's result as is. The
 * constructor builds the superclass from the wrapped plugin's context, so both share one context.
 * Apart from that context, the only state is the final reference to the wrapped plugin. Locks, the
 * document, undo edits and transaction hooks all stay inside the wrapped plugin.
 */
package oracle.bali.xml.dom.impl;

import java.util.List;
import java.util.Map;

import javax.swing.undo.UndoableEdit;

import oracle.bali.xml.dom.CustomizationLayer;
import oracle.bali.xml.dom.DomCommitException;
import oracle.bali.xml.dom.DomModel;
import oracle.bali.xml.dom.NodeCustomizationDetails;
import oracle.bali.xml.dom.XmlDeclarationInfo;
import oracle.bali.xml.dom.changes.DomChange;
import oracle.bali.xml.dom.changes.DomChangesUndoableEdit;
import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.model.TransactionOptions;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.w3c.dom.events.MutationEvent;

/**
 * A proxy class for DomModelPlugin that delegates every call to the
 * wrapped plugin.
 */
public class DomModelPluginProxy extends DomModelPlugin
{
  /**
   * The argument must not be null, because getContext() is called on it inside the super call,
   * before the field is assigned.
   */
  public DomModelPluginProxy(DomModelPlugin proxy)
  {
    // Java requires the super call to come first, so the context is read from the argument rather
    // than from _proxy, which is still unset here.
    super(proxy.getContext());
    _proxy = proxy;
  }

  @Override
  protected DOMImplementation getDOMImplementation()
  {
    // This call to a protected method on another DomModelPlugin instance compiles because
    // DomModelPlugin sits in this package; it is used here without an import.
    return _proxy.getDOMImplementation();
  }

  @Override
  protected void ensureDocumentAvailable()
  {
    // Document loading happens only in the wrapped plugin, so any document this proxy later hands
    // out is the one the wrapped plugin loaded.
    _proxy.ensureDocumentAvailable();
  }

  @Override
  protected boolean isReadOnly()
  {
    return _proxy.isReadOnly();
  }

  @Override
  protected boolean isImmutable(Node node)
  {
    return _proxy.isImmutable(node);
  }

  @Override
  protected boolean isDeletable(Node node)
  {
    return _proxy.isDeletable(node);
  }

  @Override
  protected boolean canAddChild(DomPosition position)
  {
    return _proxy.canAddChild(position);
  }

  @Override
  protected boolean canAddAttribute(Element parent,
                                    String attributeNamespace,
                                    String attributeLocalName)
  {
    return _proxy.canAddAttribute(parent, attributeNamespace, attributeLocalName);
  }

  @Override
  protected boolean isValueModifiable(Node node)
  {
    return _proxy.isValueModifiable(node);
  }

  @Override
  protected NodeCustomizationDetails getCustomizationDetails(Node node)
  {
    return _proxy.getCustomizationDetails(node);
  }

  @Override
  protected CustomizationLayer getTipCustomizationLayer()
  {
    return _proxy.getTipCustomizationLayer();
  }

  @Override
  protected boolean prefersSmallestPossibleChangeRoot()
  {
    return _proxy.prefersSmallestPossibleChangeRoot();
  }

  @Override
  protected void postReplaceDocument(Document newDocument)
  {
    _proxy.postReplaceDocument(newDocument);
  }

  @Override
  protected boolean needsReparse()
  {
    return _proxy.needsReparse();
  }

  @Override
  protected void refreshModel(boolean force)
  {
    // The force flag passes through untouched, so any difference between a forced refresh and a
    // normal one is decided by the wrapped plugin.
    _proxy.refreshModel(force);
  }

  @Override
  protected int getLockStatus()
  {
    // The status comes straight from the wrapped plugin, so it matches the lock calls below, which
    // all act on that same plugin.
    return _proxy.getLockStatus();
  }

  @Override
  protected void acquireWriteLockDirectly()
  {
    // Each acquire and release below goes to the wrapped plugin, so the lock held is the wrapped
    // plugin's own; an acquire made through the proxy can be matched by a release made directly on
    // the wrapped plugin, and the reverse.
    _proxy.acquireWriteLockDirectly();
  }

  @Override
  protected void releaseWriteLockDirectly()
  {
    _proxy.releaseWriteLockDirectly();
  }

  @Override
  protected void acquireReadLockDirectly()
  {
    _proxy.acquireReadLockDirectly();
  }

  @Override
  protected void releaseReadLockDirectly()
  {
    _proxy.releaseReadLockDirectly();
  }

  @Override
  protected int getTextOffset(DomPosition pos)
  {
    return _proxy.getTextOffset(pos);
  }

  @Override
  protected void getTextOffsets(Node node, int[] results)
  {
    // The caller's results array is filled by the wrapped plugin; this method neither reads it nor
    // checks its length.
    _proxy.getTextOffsets(node, results);
  }

  @Override
  protected Node getNodeAtOffset(int offset)
  {
    return _proxy.getNodeAtOffset(offset);
  }

  @Override
  protected DomPosition getDomPosition(int caretPosition,
                                       boolean considerAttrs)
  {
    return _proxy.getDomPosition(caretPosition, considerAttrs);
  }

  @Override
  protected List getCurrentDomParseProblems()
  {
    return _proxy.getCurrentDomParseProblems();
  }

  @Override
  protected UndoableEdit setDocType(String qualifiedName,
                                    String publicId,
                                    String systemId)
  {
    // The UndoableEdit comes back unchanged, so undoing it undoes the wrapped plugin's own
    // document change.
    return _proxy.setDocType(qualifiedName, publicId, systemId);
  }

  @Override
  protected UndoableEdit removeDocType()
  {
    return _proxy.removeDocType();
  }

  @Override
  protected XmlDeclarationInfo getXmlDeclarationInfo()
  {
    return _proxy.getXmlDeclarationInfo();
  }

  @Override
  protected UndoableEdit setXmlDeclarationInfo(XmlDeclarationInfo info)
  {
    return _proxy.setXmlDeclarationInfo(info);
  }

  @Override
  protected DomModel.FragmentParseResult parseFragment(Document document,
                                                       Node contextNode,
                                                       Map predefinedPrefixes,
                                                       String text)
  {
    // The parse result for the fragment text is built entirely by the wrapped plugin against the
    // given document and context node.
    return _proxy.parseFragment(document, contextNode, predefinedPrefixes, text);
  }

  @Override
  protected void reformatSubtree(String undoLabel,
                                 Node parent,
                                 Object options)
  {
    _proxy.reformatSubtree(undoLabel, parent, options);
  }

  @Override
  protected boolean isUnspecifiedAttribute(Attr attr)
  {
    return _proxy.isUnspecifiedAttribute(attr);
  }

  @Override
  protected Attr setUnspecifiedAttribute(Element owner,
                                         String namespaceURI,
                                         String qname,
                                         String value)
  {
    return _proxy.setUnspecifiedAttribute(owner, namespaceURI, qname, value);
  }

  @Override
  protected void mergeTextNodes(Text first, Text second)
  {
    _proxy.mergeTextNodes(first, second);
  }

  @Override
  protected Text splitTextNode(Text orig,
                               int offset)
  {
    // The returned Text is whatever the wrapped plugin makes when it splits orig at offset; this
    // proxy checks no bounds.
    return _proxy.splitTextNode(orig, offset);
  }

  @Override
  protected void preStartTopLevelTransactionHook(TransactionOptions transOptions)
  {
    _proxy.preStartTopLevelTransactionHook(transOptions);
  }

  @Override
  protected DomCommitException precommitDomChanges(DomChange[] domChanges)
  {
    // Whatever the wrapped plugin returns is passed back unchanged and is not thrown here, so the
    // caller still decides whether the commit goes ahead.
    return _proxy.precommitDomChanges(domChanges);
  }

  @Override
  protected void handleCommittedDomChanges(DomChangesUndoableEdit domChanges)
  {
    _proxy.handleCommittedDomChanges(domChanges);
  }

  @Override
  protected void handleUncommittedMutationEventHook(DomChange domChange,
                                                    MutationEvent mEvent,
                                                    boolean modifiesUndoStack)
  {
    // The modifiesUndoStack flag is passed along as given, so the wrapped plugin sees exactly what
    // the transaction reported.
    _proxy.handleUncommittedMutationEventHook(domChange, mEvent, modifiesUndoStack);
  }

  @Override
  protected void handleChangeRollbackPreHook(DomChange change)
  {
    _proxy.handleChangeRollbackPreHook(change);
  }

  @Override
  protected void handleChangeRollbackPostHook(DomChange change)
  {
    _proxy.handleChangeRollbackPostHook(change);
  }

  @Override
  protected void handleUndoOccuredPreHook(DomChangesUndoableEdit edit)
  {
    // The pre and post hooks for undo and redo are forwarded one to one, so they reach the wrapped
    // plugin in the same order the caller makes them.
    _proxy.handleUndoOccuredPreHook(edit);
  }

  @Override
  protected void handleUndoOccuredPostHook(DomChangesUndoableEdit edit)
  {
    _proxy.handleUndoOccuredPostHook(edit);
  }

  @Override
  protected void handleRedoOccuredPreHook(DomChangesUndoableEdit edit)
  {
    _proxy.handleRedoOccuredPreHook(edit);
  }

  @Override
  protected void handleRedoOccuredPostHook(DomChangesUndoableEdit edit)
  {
    _proxy.handleRedoOccuredPostHook(edit);
  }

  @Override
  protected Map getExtraPropertyChanges(Node changeTarget,
                                        int changeFlags,
                                        boolean isNestedTransaction,
                                        boolean isUndoRedoTransaction)
  {
    // Both transaction flags go to the wrapped plugin, which alone decides which extra property
    // changes are merged into the fired event.
    return _proxy.getExtraPropertyChanges(changeTarget, changeFlags, isNestedTransaction, isUndoRedoTransaction);
  }

  @Override
  protected void dispose()
  {
    // The proxy holds no resources of its own, so disposing it only disposes the wrapped plugin.
    _proxy.dispose();
  }

  /**
   * This is set once in the constructor and never replaced, so every forwarded call over the
   * proxy's life reaches the same plugin.
   */
  private final DomModelPlugin _proxy;
}
