package oracle.bali.xml.model.metadata;

/**
 * English resource bundle; inherits all strings from
 * XmlModelMetadataBundle.
 */
public class XmlModelMetadataBundle_en  extends XmlModelMetadataBundle
{
}// XmlModelMetadataBundle_en
