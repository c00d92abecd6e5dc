package oracle.bali.xml.insight;

import javax.swing.ListModel;

/**
 * Interface for getting data to populate XML insight list.
 */
public interface XMLInsightData
{
    /**
     * Gets all data.
     * @return Object array of all insight list data items
     */
    public Object[] getData();
    
    /**
     * Gets data matching user typed value.
     * Used for default selection in companion to getDefault method below.
     * @return original object array of data items matching current user typed value
     */
    public Object[] getMatchingData();

    /**
     * Get the stored count of data matching user's current state of selection.
     * @return the count of data items in the current set of matching data
     */
    public int getMatchingDataCount();

    /**
     * Get default item to select within matching data - getMatchingData()
     * selected.
     * @return a non-null object if selection found else null.
     */
    public Object getDefault();

    /**
     * Complete data to value selected.
     * 
     * <p>Handles writelock fetching & unlocking for the component
     * using the xml text source.
     *
     * @param object 
     */
    public boolean complete(Object object);
    
    /**
     * Complete partially to deepest level of match.
     * eg emp tagname when getting tagname insight will complete to emp so that
     * emp in in document already and remaining insight value will list possible
     * string continuations of emp.%.
     */
    public void partialComplete();


    public ListModel  getListModel();

    /**
     * Refreshes the default and matching data for the current caret position.
     */
    public void updateData();
    
}
