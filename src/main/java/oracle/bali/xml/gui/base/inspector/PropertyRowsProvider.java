package oracle.bali.xml.gui.base.inspector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Collects the property rows of all property row creators.
 */
final class PropertyRowsProvider {
   
    public PropertyRowsProvider() {        
    }
    
    public void clearCaches() {        
        // Clears the shared creators, so caches are reset for every provider.
        for (PropertyRowCreator prc : _sCREATORS) {
            prc.clearCaches();
        }      
    }

    /**
     * Return a master list of property rows collected from each PropertyRowCreator.
     * @param owner the owner of the rows
     * @param gui the inspector gui
     * @return the merged property rows
     */
    public List<PropertyRow> createAllRows(PropertyRowOwner owner, BaseInspectorGui gui) {        
        List<PropertyRow> allProperties = new ArrayList<PropertyRow>();

        for (PropertyRowCreator prc : _sCREATORS) {
            List<PropertyRow> properties = prc.getProperties(gui, owner);
            // Each non-empty creator result is merged into the total; the order of the creators
            // decides ties and the position of appended rows.
            if (!properties.isEmpty()) {                                                    
                allProperties = PropertyRowColumnUtils.mergeSortedLists(allProperties, 
                                                                        properties, 
                                                                        gui.__getRowComparator(), 
                                                                        prc.isAppended());
            }
        }
        return allProperties;
    }
    
    private static Collection<PropertyRowCreator> _getCreators() {
        // Capacity 3 is only a hint; the list grows to hold four creators.
        Collection<PropertyRowCreator> creators = new ArrayList<PropertyRowCreator>(3);
        creators.add(new AttributePropertyRowCreator());
        creators.add(new SimpleElementPropertyRowCreator());
        creators.add(new AnnotationPropertyRowCreator());
        creators.add(new PromotedPropertiesRowCreator());        
        return creators; 
    }   
    /**
     * Static and shared across all providers and guis, so creators must not keep per-gui state
     * outside their caches.
     */
    private static final Collection<PropertyRowCreator> _sCREATORS = _getCreators();
   
}
