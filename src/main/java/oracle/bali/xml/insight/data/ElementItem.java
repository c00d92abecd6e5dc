package oracle.bali.xml.insight.data;

import javax.swing.Icon;

import oracle.bali.xml.grammar.ElementDef;

/**
 * Insight list item for one grammar element definition. It has no icon, and its name is read live
 * from the definition.
 */
public class ElementItem extends BaseItem
{
    /**
     * Create an ElementItem with the given ElementDef.
     */
    public ElementItem(ElementDef elementDef)
    {
        // The argument is not checked. A null definition makes getName throw NullPointerException.
        _elementDef = elementDef;
    }

    /**
     * Returns the icon for this Element item.
     */
    public Icon getIcon()
    {
        return null;
    }

    /**
     * Returns the name for this Element item.
     */
    public String getName()
    {
        return _elementDef.getName();
    }

    public String getTypeName() {
        return TYPE_NAME;
    }

    /**
     * Returns the element definition associated with this element item.
     */
    public ElementDef getElementDef()
    {
        return _elementDef;
    }

    private ElementDef _elementDef;

    //-------------------------------------------------------------------------
    // CONSTANTS
    //-------------------------------------------------------------------------
    /**
     * Name of this type.
     */
    public static final String TYPE_NAME = "element";
}
