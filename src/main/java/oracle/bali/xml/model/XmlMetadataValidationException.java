package oracle.bali.xml.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.bali.xml.validator.ValidationException;

import org.w3c.dom.Node;

/**
 * A ValidationException that specifically is used to communicate 
 * xml-related metadata issues, either advisories or warnings.
 */
public class XmlMetadataValidationException extends ValidationException
{
  /**
   * The type codes must stay distinct from other ValidationException types; getTypeString maps
   * each one to its string below.
   */
  public static final int TYPE_WARNING_MD_NODE_DEPRECATED = 120;
  public static final int TYPE_WARNING_MD_NODE_UNTRANSLATED = 121;
  public static final String XML_TYPE_WARNING_DEPRECATED = "XML-TYPE-WARNING-DEPRECATED";
  public static final String XML_TYPE_WARNING_UNTRANSLATED = "XML-TYPE-WARNING-UNTRANSLATED";
  
  /**
   * Build an exception with the specified type, message, and node
   * which is invalid and has produced the exception.
   * @param type the type of error
   * @param message the exception detail
   * @param invalidNode the node that is suspected of being invalid 
   *        (may be null)
   */
  public XmlMetadataValidationException(int type, String message, Node invalidNode)
  {
    this(type, message, invalidNode, null);
  }

  public XmlMetadataValidationException(int type, String message, Node invalidNode,
                                        Exception source) {
    super(type, message, invalidNode, source);
  }

  /**
   * Returns sibling nodes and the current node in a list if we have
   * detected duplicates.
   */
  public List getDuplicateNodes() {
    Object o = super.getRelatedObject();
    // The related object is treated as the duplicate list only when it is a List. Otherwise,
    // including when it is null, this returns null.
    return (o instanceof List) ? (List)o : null;
  }
  
  
  public String getTypeString()
  {
    // Returns null for any type code not registered in the map below. The int is autoboxed for the
    // lookup.
    return _exceptionTypeMap.get(getType());        
  }

  /**
   * The map is filled once at class load and only read afterwards. Any new type constant needs an
   * entry here, or getTypeString returns null for it.
   */
  static private final Map<Integer,String> _exceptionTypeMap = new HashMap<Integer,String>();
  static {
    _exceptionTypeMap.put(TYPE_WARNING_MD_NODE_DEPRECATED, XML_TYPE_WARNING_DEPRECATED);
    _exceptionTypeMap.put(TYPE_WARNING_MD_NODE_UNTRANSLATED, XML_TYPE_WARNING_UNTRANSLATED);    
  }
}
