package oracle.bali.xml.insight.data;

import javax.swing.Icon;

public class NamespaceItem extends BaseItem
{
    /**
     * Create a NamespaceItem without the Namespace icon.
     */
    public NamespaceItem(String namespace, String prefix)
    {
        this(namespace, prefix, false);
    }

    /**
     * Create a NamespaceItem, optionally showing the Namespace icon.
     */
    public NamespaceItem(String namespace, String prefix, boolean showIcon)
    {
        _namespace = namespace;
        _prefix = prefix;
        _showIcon = showIcon;
        // The icon is static and shared, and is loaded only when the first item asks to show it.
        // If loading fails, the next item that shows the icon tries again.
        if (_showIcon && _icon == null)
            _icon = _loadIcon(NamespaceItem.class, NAMESPACE_ICON);
    }

    /*
     * Return the Icon for the item.
     */
    public Icon getIcon()
    {
        // Items created without showIcon return null even after another item has loaded the shared
        // icon.
        if (!_showIcon)
            return null;
        return _icon;
    }

    /*
     * Return the name (for sorting) for the item.
     */
    public String getName()
    {
        // The name is the prefix plus a colon, so "xsl" gives "xsl:". A null prefix gives "null:".
        // The namespace URI plays no part in the name or in sorting.
        return _prefix + ":";
    }

    public String getTypeName() {
        return TYPE_NAME;
    }

    /**
     * Namespace icon.
     */
    private static Icon _icon = null;

    /**
     * The Namespace URI of this item.
     */
    private String _namespace = null;

    /**
     * The Namespace prefix of this item.
     */
    private String _prefix = null;

    /**
     * If true, show the Namespace icon.
     */
    private boolean _showIcon = false;

    /**
     * The Namespace icon GIF.
     */
    private static final String NAMESPACE_ICON = "images/ns.gif";

    /**
     * Name of this type.
     */
    public static final String TYPE_NAME = "namespace";
}
