package oracle.bali.xml.insight.data;

import javax.swing.Icon;

public class ElementEndTagItem extends BaseItem
{
    /**
     * Create an end tag item for the given namespace prefix and element name.
     */
    public ElementEndTagItem(String namespacePrefix, String elementName)
    {
        // With a prefix the name becomes "prefix:name", for example "xsl" and "template" give
        // "xsl:template". A null prefix gives the bare element name. An empty prefix still adds
        // the colon, giving ":template".
        if (namespacePrefix != null)
        {
            StringBuffer buff = new StringBuffer(namespacePrefix);
            buff.append(":");
            buff.append(elementName);

            _endTagItem = buff.toString();
        }
        else
            _endTagItem = elementName;
    }

    /**
     * Returns the icon for this end tag item.
     */
    public Icon getIcon()
    {
        // End tags never show an icon.
        return null;
    }

    /**
     * Returns the name for this end tag item.
     */
    public String getName()
    {
        return _endTagItem;
    }

    public String getTypeName() {
        return TYPE_NAME;
    }

    private String _endTagItem;

    //-------------------------------------------------------------------------
    // CONSTANTS
    //-------------------------------------------------------------------------
    /**
     * Name of this type.
     */
    public static final String TYPE_NAME = "end element";
}
