/*
 * Records the addition or removal of an element's end tag so that the locator side of that change
 * can be undone and redone. The element is found again from the stored NodeRef on every call. Its
 * ElementLocator is fetched from the BufferDomModel plugin, and the plugin's LocatorManager adds
 * or removes the end tag. Undo runs the inverse of the recorded direction and redo repeats it.
 */
package oracle.bali.xml.dom.buffer;

import java.util.logging.Logger;

import oracle.bali.xml.dom.DomModel;
import oracle.bali.xml.dom.buffer.locator.ElementLocator;
import oracle.bali.xml.dom.buffer.locator.Locator;
import oracle.bali.xml.dom.buffer.locator.SimpleLocator;
import oracle.bali.xml.dom.buffer.textsync.TextSyncUtils;
import oracle.bali.xml.dom.changes.DomChange;
import oracle.bali.xml.dom.ref.NodeRef;
import oracle.bali.xml.dom.ref.NodeRefFactory;

import org.w3c.dom.Node;

/**
 * This class is intended to be used with either an "add end-tag" or "remove 
 * end-tag" change. The node is tracked through a NodeRef, and undo performs
 * the opposite of the original change while redo repeats it.
 */
class AddOrRemoveEndTagLocatorChange extends BufferDomRelatedChange {

    /**
     * Creates a new instance for the given node.
     */
    public AddOrRemoveEndTagLocatorChange(Node node, 
                                          SimpleLocator newEndLocator,
                                          boolean isAdd) {
        // Turns the node into a NodeRef through NodeRefFactory and hands off to the NodeRef
        // constructor.
        this(NodeRefFactory.getNodeRef(node),
             newEndLocator,
             isAdd);
    }

    /**
     * Creates a new instance for the given node reference.
     */
    public AddOrRemoveEndTagLocatorChange(NodeRef nodeRef,
                                          SimpleLocator newEndLocator,
                                          boolean isAdd) {
        _nodeRef = nodeRef;
        _newEndLocator = newEndLocator;
        _isAdd = isAdd;
    }

    /**
     * A recorded add is undone by removing the end tag, and a recorded remove is undone by adding
     * it back. TextSyncUtils logs the root locator both before and after the step.
     */
    @Override
    protected void preUndoImpl(DomModel model,
                               BufferDomModel plugin,
                               DomChange domChange) {
        TextSyncUtils.debugRootLocator(model, plugin, _LOGGER);
        if (_isAdd) {
            _removeEndTag(model, plugin);
        } else {
            _addEndTag(model, plugin);
        }
        TextSyncUtils.debugRootLocator(model, plugin, _LOGGER);        
    }

    /**
     * Redo applies the recorded direction again: add when _isAdd is true, otherwise remove.
     */
    @Override
    protected void postRedoImpl(DomModel model,
                                BufferDomModel plugin,
                                DomChange domChange) {
        TextSyncUtils.debugRootLocator(model, plugin, _LOGGER);
        if (_isAdd) {
            _addEndTag(model, plugin);
        } else {
            _removeEndTag(model, plugin);
        }
        TextSyncUtils.debugRootLocator(model, plugin, _LOGGER);        
    }

    /**
     * The node must resolve to an element that has a mapped locator, because the locator is cast
     * to ElementLocator.
     */
    private void _removeEndTag(DomModel model, BufferDomModel plugin) {
        Node node = TextSyncUtils.getNode(model, _nodeRef);
        ElementLocator curLocator = (ElementLocator)plugin.getLocator(node);

        plugin.getLocatorManager().removeEndTagAtLocator(curLocator);        
    }

    private void _addEndTag(DomModel model, BufferDomModel plugin) {
        Node node = TextSyncUtils.getNode(model, _nodeRef);
        ElementLocator curLocator = (ElementLocator)plugin.getLocator(node);

        // The manager receives the result of Locator.getCopy rather than the stored
        // _newEndLocator, so the stored one stays available for later add calls.
        plugin.getLocatorManager().addEndTagAtLocator(curLocator, 
                                                      (SimpleLocator)Locator.getCopy(_newEndLocator));        
    }


    /**
     * _newEndLocator is read only when adding an end tag; removal ignores it.
     */
    private final NodeRef _nodeRef;
    private final SimpleLocator _newEndLocator;
    private final boolean _isAdd;
    
    private static final Logger _LOGGER = 
        Logger.getLogger(AddOrRemoveEndTagLocatorChange.class.getName());
}
