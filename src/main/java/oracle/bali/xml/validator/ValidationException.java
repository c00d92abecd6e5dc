package oracle.bali.xml.validator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;
import org.xml.sax.SAXParseException;

/**
 * A problem found while validating a DOM subtree, with the node it concerns.
 * <p>
 * The type codes group by what they concern: 1x general ones (11 is only
 * information), 2x elements, 3x attributes.  Subclasses add their own codes
 * (above 100) and map them in {@link #getTypeString}.
 * <p>
 * A problem that concerns an attribute or a child element that is missing is
 * reported on the owner element, with the missing node's
 * <code>QualifiedName</code> as the related object.
 */
public class ValidationException
  extends SAXParseException
{
  /**
   * Information: no grammar covers the namespace of the node, so its subtree
   * is validated laxly.
   */
  public static final int TYPE_INFO_NOT_VALIDATED = 11;

  /**
   * Element error: no declaration for the element in the grammar of its
   * namespace.
   */
  public static final int TYPE_ELEMENT_NOT_DECLARED = 20;

  /**
   * Element error: the element is not allowed at this place by the content
   * model of its parent.
   */
  public static final int TYPE_ELEMENT_NOT_EXPECTED = 21;

  /**
   * Element error: the text content of the element is not allowed or not a
   * valid value (also a value that differs from a fixed one).
   */
  public static final int TYPE_ELEMENT_VALUE_INVALID = 22;

  /**
   * Element error: a required child element is missing; reported on the
   * parent, the related object is the name of the missing element.
   */
  public static final int TYPE_ELEMENT_MISSING = 23;

  /**
   * Attribute error: no declaration for the attribute on its element.
   */
  public static final int TYPE_ATTRIBUTE_NOT_DECLARED = 30;

  /**
   * Attribute error: the value is not valid for the attribute's type.
   */
  public static final int TYPE_ATTRIBUTE_VALUE_INVALID = 31;

  /**
   * Attribute error: a required attribute is missing; reported on the owner
   * element, the related object is the name of the missing attribute.
   */
  public static final int TYPE_ATTRIBUTE_MISSING = 32;

  /**
   * Attribute error: the value differs from the attribute's fixed value.
   */
  public static final int TYPE_ATTRIBUTE_FIXED_VALUE = 33;

  /**
   * Attribute warning: an attribute that metadata asks to be specified is
   * missing; reported on the owner element.
   */
  public static final int TYPE_ATTRIBUTE_NOT_SPECIFIED = 36;

  /**
   * Value warning: the value is not one of those metadata allows.
   */
  public static final int TYPE_VALUE_NOT_ENUMERATED = 37;

  /**
   * Builds an exception with the specified type, message, and node
   * which is invalid and has produced the exception.
   * @param type the type of problem, one of the TYPE_ codes
   * @param message the exception detail
   * @param invalidNode the node that is suspected of being invalid
   *        (may be null)
   */
  public ValidationException(int type, String message, Node invalidNode)
  {
    this(type, message, invalidNode, null);
  }

  /**
   * Builds an exception with the specified type, message, invalid node and
   * the exception that caused it.
   * @param type the type of problem, one of the TYPE_ codes
   * @param message the exception detail
   * @param invalidNode the node that is suspected of being invalid
   *        (may be null)
   * @param source the cause, for example the grammar's complaint about a
   *        value (may be null)
   */
  public ValidationException(int type, String message, Node invalidNode,
                             Exception source)
  {
    // SAXParseException gets no locator, so its line and column numbers are -1 and its public and
    // system ids are null. The node, not a position in a file, locates the problem.
    super(message, null, source);
    _type = type;
    _invalidNode = invalidNode;
  }

  /**
   * Returns the type code of this problem.
   */
  public int getType()
  {
    return _type;
  }

  /**
   * Returns a string identifying the type of this problem, or null if the
   * type code is not one of this class's.
   */
  public String getTypeString()
  {
    // The code is autoboxed for the lookup. A subclass's code is not in this map, so it gives null
    // unless the subclass overrides this method.
    return _sTypeStrings.get(_type);
  }

  /**
   * Returns the node that is suspected of being invalid, or null.
   */
  public Node getInvalidNode()
  {
    return _invalidNode;
  }

  /**
   * Returns an object related to the problem (for example the name of a
   * missing attribute), or null.
   */
  public Object getRelatedObject()
  {
    return _relatedObject;
  }

  /**
   * Sets the object related to the problem.
   */
  public void setRelatedObject(Object relatedObject)
  {
    _relatedObject = relatedObject;
  }

  /**
   * Returns the named details of this problem (names and values involved);
   * empty if there are none.
   */
  public Map<String, Object> getParameters()
  {
    // An exception without parameters never allocates a map. The result is a read-only view, so a
    // parameter recorded later still shows in it.
    if (_parameters == null)
      return Collections.emptyMap();

    return Collections.unmodifiableMap(_parameters);
  }

  /**
   * Returns true if the problem is only that something is missing, so that
   * adding nodes to the document could resolve it.
   */
  public boolean couldBeResolvedByAddingNodes()
  {
    // Only the two missing codes qualify, and both are reported on the owner element, which is
    // where the missing node would be added.
    return (_type == TYPE_ELEMENT_MISSING) ||
           (_type == TYPE_ATTRIBUTE_MISSING);
  }

  /**
   * Returns true if the problem should be shown as an incomplete document
   * rather than with the level it was reported at.
   */
  public boolean displayAsIncompleteSeverity()
  {
    return couldBeResolvedByAddingNodes();
  }

  /**
   * Records a named detail of this problem.
   */
  void __putParameter(String name, Object value)
  {
    // The map is created on the first parameter only. The validator records at most two per
    // exception, so four slots never resize.
    if (_parameters == null)
      _parameters = new HashMap<String, Object>(4);

    // A second value under the same name replaces the first.
    _parameters.put(name, value);
  }

  // ----------------------------------------------------------------------

  private final int _type;
  /**
   * The node and the related object are transient, so a deserialized exception has both null, and
   * only the type, message and parameters survive. Parameter values must be serializable for that;
   * the validator stores strings and lists of strings.
   */
  private final transient Node _invalidNode;
  private transient Object _relatedObject;
  private Map<String, Object> _parameters;

  /**
   * Filled once by the static initializer and only read afterwards.
   */
  private static final Map<Integer, String> _sTypeStrings =
    new HashMap<Integer, String>();
  static
  {
    _sTypeStrings.put(TYPE_INFO_NOT_VALIDATED, "XML-TYPE-INFO-NOT-VALIDATED");
    _sTypeStrings.put(TYPE_ELEMENT_NOT_DECLARED, "XML-TYPE-ERROR-ELEMENT-NOT-DECLARED");
    _sTypeStrings.put(TYPE_ELEMENT_NOT_EXPECTED, "XML-TYPE-ERROR-ELEMENT-NOT-EXPECTED");
    _sTypeStrings.put(TYPE_ELEMENT_VALUE_INVALID, "XML-TYPE-ERROR-ELEMENT-VALUE-INVALID");
    _sTypeStrings.put(TYPE_ELEMENT_MISSING, "XML-TYPE-ERROR-ELEMENT-MISSING");
    _sTypeStrings.put(TYPE_ATTRIBUTE_NOT_DECLARED, "XML-TYPE-ERROR-ATTRIBUTE-NOT-DECLARED");
    _sTypeStrings.put(TYPE_ATTRIBUTE_VALUE_INVALID, "XML-TYPE-ERROR-ATTRIBUTE-VALUE-INVALID");
    _sTypeStrings.put(TYPE_ATTRIBUTE_MISSING, "XML-TYPE-ERROR-ATTRIBUTE-MISSING");
    _sTypeStrings.put(TYPE_ATTRIBUTE_FIXED_VALUE, "XML-TYPE-ERROR-ATTRIBUTE-FIXED-VALUE");
    _sTypeStrings.put(TYPE_ATTRIBUTE_NOT_SPECIFIED, "XML-TYPE-WARNING-ATTRIBUTE-NOT-SPECIFIED");
    _sTypeStrings.put(TYPE_VALUE_NOT_ENUMERATED, "XML-TYPE-WARNING-VALUE-NOT-ENUMERATED");
  }
}
