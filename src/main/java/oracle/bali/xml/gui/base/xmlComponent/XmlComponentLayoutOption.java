package oracle.bali.xml.gui.base.xmlComponent;

/**
 * How a host lays out the component of an XmlComponentPropertyEditor.
 * The editors of this package ask for no particular layout, and return
 * null.
 *
 * @see XmlComponentPropertyEditor#getXmlComponentLayoutOption
 */
public interface XmlComponentLayoutOption
{
}
