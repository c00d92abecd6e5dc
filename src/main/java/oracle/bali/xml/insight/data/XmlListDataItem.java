package oracle.bali.xml.insight.data;

import javax.swing.Icon;

/**
 * Interface that represents a single XML data item in the insight list.
 */
public interface XmlListDataItem
extends Comparable
{
    /**
     * Get name to use to identify this type of item.
     */
    public String getTypeName();

    /**
     * Get display text for this item.
     */
    public String getDisplayText();

    /**
     * Return the icon for this particular item.
     */
    public Icon getIcon();

    /**
     * Return the name of this item.
     */
    public String getName();

    /**
     * Get the text to announce for accessibility purposes.
     */
    public String getAccessibleText();
}
