package oracle.bali.xml.insight.data;

import javax.swing.Icon;

import oracle.bali.xml.util.AttributeValueItem;

import org.w3c.dom.Attr;

/**
 * The data item corresponding to an attribute value item.
 */
public class AttributeValueItemItem
extends BaseItem
{
    /**
     * Constructor.
     */
    public AttributeValueItemItem(
        AttributeValueItem item,
        Attr               attr
        )
    {
        // Neither argument is checked. A null item makes getIcon and getName throw
        // NullPointerException.
        _item = item;
        _attr = attr;
    }

    //-------------------------------------------------------------------
    // ACCESSORS
    //-------------------------------------------------------------------
    /**
     * Get the attribute value item.
     */
    public AttributeValueItem getItem()
    {
        return _item;
    }

    /**
     * Get the attribute DOM node.
     */
    public Attr getAttribute()
    {
        return _attr;
    }

    /**
     * Return the icon for this particular item.
     */
    public Icon getIcon()
    {
        return _item.getIcon();
    }

    /**
     * Return the name of this item.
     */
    public String getName()
    {
        // The item's name is the display text of the wrapped value item. So sorting in compareTo
        // uses what the user sees, and this class's own display text is the same string.
        return _item.getDisplayText();
    }

    /**
     * Get name to use to identify this type of item.
     */
    public String getTypeName()
    {
        return TYPE_NAME;
    }

    //-------------------------------------------------------------------
    // CONSTANTS
    //-------------------------------------------------------------------

    /**
     * The type for AttributeValueItemItems.
     */
    public static final String TYPE_NAME = "attribute value item";

    //-------------------------------------------------------------------
    // INSTANCE FIELDS
    //-------------------------------------------------------------------

    private AttributeValueItem _item;
    /**
     * The DOM attribute is kept only for callers of getAttribute. Nothing in this class reads it.
     */
    private Attr _attr;
}
