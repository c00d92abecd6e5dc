package oracle.bali.xml.model.resource;

// <editor-fold defaultstate="collapsed" desc="Comment(s).">
/**
 *  Resource Bundle for XML editor features.
 *
 *
 */
// </editor-fold>
public class XmlPreferencesBundle_en
  extends XmlPreferencesBundle
{
}
