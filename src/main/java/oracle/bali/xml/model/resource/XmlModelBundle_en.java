package oracle.bali.xml.model.resource;

// <editor-fold defaultstate="collapsed" desc="Comment(s).">
/**
 *  Resource Bundle for all of the xml content-model.
 */
// </editor-fold>
public class XmlModelBundle_en
  extends XmlModelBundle
{
}
