package oracle.bali.xml.model.convert;

import oracle.bali.xml.metadata.XmlKey;

/**
 * This interface marks an object as able to tell whether it applies to a
 * given XmlKey.
 */
public interface XmlKeyConvertibleMarker {
  /** 
   * Returns whether this object matches the given XmlKey.
   *
   * @param xmlName  the key of the node
   * @return   boolean whether this Convertible should match the given key
   */
  public boolean matchesXmlKey(XmlKey xmlName);
}
