/*
 * Undoable related change that detaches the end-tag locators of a fixed list of elements before an
 * undo or redo and reattaches them afterwards. Each stored NodeRef is resolved against the current
 * document to its node, whose ElementLocator supplies the end-tag locator, which is toggled
 * through the plugin's LocatorManager.
 */
package oracle.bali.xml.dom.buffer;

import java.util.Iterator;
import java.util.List;

import oracle.bali.xml.dom.DomModel;
import oracle.bali.xml.dom.buffer.locator.ElementLocator;
import oracle.bali.xml.dom.buffer.locator.LocatorManager;
import oracle.bali.xml.dom.buffer.textsync.TextSyncUtils;
import oracle.bali.xml.dom.changes.DomChange;
import oracle.bali.xml.dom.ref.NodeRef;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class DetachAttachEndTagLocatorsChange extends BufferDomRelatedChange
{
  /**
   * The list must hold at least one NodeRef; it is stored as passed in.
   */
  public DetachAttachEndTagLocatorsChange(
    final List elementNodeRefs)
  {
    if (elementNodeRefs == null || elementNodeRefs.isEmpty())
      throw new IllegalArgumentException("no nodes");
    _elementNodeRefs = elementNodeRefs;
  }

  public final void apply(
    final DomModel model,
    final BufferDomModel plugin,
    final boolean attach)
  {
    apply(model.getDocument(), plugin, attach);
  }

  /**
   * Every ref must resolve to a node whose locator is an ElementLocator, since the locator is cast
   * to that type.
   */
  public void apply(
    final Document document,
    final BufferDomModel plugin,
    final boolean attach)
  {
    final LocatorManager manager = plugin.getLocatorManager();
    final Iterator itor = _elementNodeRefs.iterator();
    while (itor.hasNext())
    {
      final NodeRef ref = (NodeRef)itor.next();
      final Node node = TextSyncUtils.getNode(document, ref);
      final ElementLocator locator = (ElementLocator)plugin.getLocator(node);
      locator.getEndTagLocator().attach(manager, attach);
    }
  }

  /**
   * Pre hooks pass false and post hooks pass true, so the end tags stay detached while the undo or
   * redo runs.
   */
  @Override
  protected void preUndoImpl(
    final DomModel model,
    final BufferDomModel plugin,
    final DomChange domChange)
  {
    apply(model, plugin, false);
  }

  @Override
  protected void postUndoImpl(
    final DomModel model,
    final BufferDomModel plugin,
    final DomChange domChange)
  {
    apply(model, plugin, true);
  }

  @Override
  protected void preRedoImpl(
    final DomModel model,
    final BufferDomModel plugin,
    final DomChange domChange)
  {
    apply(model, plugin, false);
  }

  @Override
  protected void postRedoImpl(
    final DomModel model,
    final BufferDomModel plugin,
    final DomChange domChange)
  {
    apply(model, plugin, true);
  }

  /********************************* Object fields */
  private final List _elementNodeRefs;
}
