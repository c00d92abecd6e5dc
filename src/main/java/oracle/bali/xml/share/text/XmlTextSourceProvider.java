/*
 * Abstract supplier of an XmlTextSource; subclasses decide how it is obtained.
 */
package oracle.bali.xml.share.text;

public abstract class XmlTextSourceProvider {

  abstract public XmlTextSource getTextSource();
}
