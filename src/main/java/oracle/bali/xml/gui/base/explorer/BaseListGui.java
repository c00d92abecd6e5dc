package oracle.bali.xml.gui.base.explorer;

import oracle.bali.xml.gui.XmlGui;
import oracle.bali.xml.model.XmlView;

import org.w3c.dom.Node;

/**
 * Gui providing support for a listbox type of view of XML.
 */
public class BaseListGui extends XmlGui
{

    /**
     * Constructor.
     * 
     * @param view the XML view for this gui.
     */
    public BaseListGui(final XmlView view)
    {
        super(view);
    }

    public XmlListModel getListModel()
    {
        return _getListModel();
    }

    /**
     * Get the list index for a given DOM node.
     * 
     * @param node the DOM node
     * 
     * @return the corresponding index
     */
    public final int getIndexForNode(final Node node)
    {
        // Delegates to the lazily created list model, so a call here may create it.
        return _getListModel().__getIndexForNode(node);
    }

    /**
     * Get the node that corresponds to a given list index.
     * 
     * @param index the list index
     * 
     * @return the node for the index.
     */
    public final Node getNodeForIndex(final int index)
    {
        return _getListModel().__getNodeForIndex(index);
    }

    /**
     * Lazily instantiate the list model for this view.
     * 
     * @return listmodel for this view.
     */
    private synchronized XmlListModel _getListModel()
    {
        if (_listModel == null)
            _listModel = new XmlListModel(this);

        return _listModel;
    }

    private XmlListModel _listModel = null;
}
