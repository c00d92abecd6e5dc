/*
 * Wraps a plain string as an insight list item with no icon and the type name "text".
 */
package oracle.bali.xml.insight.data;

import javax.swing.Icon;

public class TextItem extends BaseItem
{
    public TextItem(String text)
    {
        _text = text;
    }

    public Icon getIcon()
    {
        return null;
    }

    public String getName()
    {
        // The text also serves as display text and sort key.
        return _text;
    }

    public String getTypeName() {
        return TYPE_NAME;
    }

    private String _text;

    public static final String TYPE_NAME = "text";
}
