package oracle.bali.xml.gui.base.inspector;

import java.util.List;

/**
 * Object for deriving a list of properties which persist in a node.
 */
abstract class PropertyRowCreator {
    
    /**
     * Derives a list of properties which persist in a node.
     * @param gui the inspector gui
     * @param owner the owner of the rows
     * @return the property rows
     */
    public abstract List<PropertyRow> getProperties(BaseInspectorGui gui, PropertyRowOwner owner);
  
    public void clearCaches() {
    }
    
    /**
     * Determines if the list of properties is
     * appended as is to the list of properties already gathered.
     * @return true if the properties are appended
     */
    public boolean isAppended() {
        // Default false makes these rows be merged into the gathered rows in sorted order.
        return false;
    }
}
