/*
 * Receives change events from the XmlPropertyModel instances it is registered on.
 */
package oracle.bali.xml.gui.base.inspector;

public interface XmlPropertyModelListener
{
    public void propertyModelChanged(XmlPropertyModelEvent gmu);
}
