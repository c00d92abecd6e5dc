package oracle.bali.xml.insight.data;

import javax.swing.Icon;

import oracle.bali.xml.grammar.AttributeDef;

/**
 * Insight list item for one attribute definition. Its icon marks whether the grammar says the
 * attribute is required.
 */
public class AttributeItem extends BaseItem
{
    /**
     * Create an AttributeItem with the given AttributeDef.
     */
    public AttributeItem(AttributeDef attributeDef)
    {
        _attributeDef = attributeDef;
        // The required flag is read once here, so later changes to the AttributeDef do not change
        // the flag or the icon. The constructor dereferences attributeDef, so a null argument
        // throws NullPointerException.
        _required = _attributeDef.isRequired();
        if (_required)
        {
            // The two icons are static and loaded once, on the first item that needs each one.
            // There is no synchronization, so two threads building items at the same time may each
            // load the icon. If the image is missing the field stays null and loading is tried
            // again for the next item.
            if (_requiredIcon == null)
                _requiredIcon = _loadIcon(AttributeItem.class, REQUIRED_ICON);
            _icon = _requiredIcon;
        }
        else
        {
            if (_emptyIcon == null)
                _emptyIcon = _loadIcon(AttributeItem.class, EMPTY_ICON);
            _icon = _emptyIcon;
        }
    }

    /**
     * Returns the icon for this Attribute item.
     */
    public Icon getIcon()
    {
        return _icon;
    }

    /**
     * Returns the name for this Attribute item.
     */
    public String getName()
    {
        // The name is read live from the definition on every call. BaseItem caches the display
        // text on first use, though.
        return _attributeDef.getName();
    }

    /**
     * Returns true if this attribute is required.
     */
    public boolean isRequired()
    {
        return _required;
    }

    /**
     * Return the type name for this item.
     */
    public String getTypeName()
    {
        return TYPE_NAME;
    }

    //-------------------------------------------------------------------------
    // INSTANCE FIELDS
    //-------------------------------------------------------------------------
    private static Icon _requiredIcon = null;
    private static Icon _emptyIcon = null;

    private AttributeDef _attributeDef;
    private boolean _required = false;
    private Icon _icon = null;

    //-------------------------------------------------------------------------
    // CONSTANTS
    //-------------------------------------------------------------------------
    /**
     * The icon for a required attribute.
     */
    private static final String REQUIRED_ICON = "images/required.gif";

    /**
     * The icon for an empty attribute.
     */
    private static final String EMPTY_ICON = "images/attr.gif";

    /**
     * Name of this type.
     */
    public static final String TYPE_NAME = "attribute";
}
