package oracle.bali.xml.metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.resolver.GrammarResolver;
import oracle.bali.xml.metadata.grammar.GrammarUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An XmlKey made from the key of its parent and a name.  The path of an
 * element key restarts at the element when the grammar declares it globally
 * (for example through a <code>ref</code>), and otherwise continues the
 * parent's path.  The path is worked out when it is first asked for.
 */
public final class DerivedXmlKey
  extends XmlKey
{
  /**
   * Creates the key of a child element of the parent key.
   * @param resolver the grammars, used to tell global from local elements
   * @param parentKey the key of the parent, or null
   * @param elementName the name of the child
   */
  public static XmlKey createElementKey(
    GrammarResolver resolver,
    XmlKey          parentKey,
    QualifiedName   elementName)
  {
    // No definition is given, so whether the element is global is looked up from the parent's
    // definition when the path is first asked for.
    return new DerivedXmlKey(resolver, parentKey, elementName, null, false);
  }

  /**
   * Creates the key of a child element of the parent key from its definition.
   */
  public static XmlKey createElementKey(
    GrammarResolver resolver,
    XmlKey          parentKey,
    ElementDef      elementDef)
  {
    return new DerivedXmlKey(resolver, parentKey, elementDef.getQualifiedName(), elementDef, false);
  }

  /**
   * Creates the key of a child element of the parent key from the element.
   */
  public static XmlKey createElementKey(
    GrammarResolver resolver,
    XmlKey          parentKey,
    Element         element)
  {
    return createElementKey(resolver, parentKey, __getQualifiedName(element));
  }

  /**
   * Creates the key of an element below the parent key, given the names of
   * the elements on the way down to it, the element itself last.
   */
  public static XmlKey createElementKey(
    GrammarResolver     resolver,
    XmlKey              parentKey,
    List<QualifiedName> relativePath)
  {
    // An empty path returns the parent key itself, which may be null.
    XmlKey key = parentKey;
    for (QualifiedName name : relativePath)
    {
      key = createElementKey(resolver, key, name);
    }

    return key;
  }

  /**
   * Creates the key of an attribute of the element of the parent key.
   */
  public static XmlKey createAttributeKey(
    GrammarResolver resolver,
    XmlKey          parentKey,
    QualifiedName   attributeName)
  {
    return new DerivedXmlKey(resolver, parentKey, attributeName, null, true);
  }

  /**
   * Creates the key of an attribute without a namespace of the element of the
   * parent key.
   */
  public static XmlKey createAttributeKey(
    GrammarResolver resolver,
    XmlKey          parentKey,
    String          attributeName)
  {
    return createAttributeKey(resolver, parentKey, QualifiedName.getQualifiedName(attributeName));
  }

  @Override
  public List<QualifiedName> getElementQNamePath()
  {
    // The volatile field is read once. Two threads may both compute the path; both work from the
    // same final fields, and the last write wins.
    List<QualifiedName> path = _path;
    if (path == null)
    {
      // An attribute takes the path of its owning element; its own name is kept apart and returned
      // by getAttributeQName.
      path = _isAttribute? _getParentPath(): _computeElementPath();
      _path = path;
    }

    return path;
  }

  @Override
  public QualifiedName getAttributeQName()
  {
    return _isAttribute? _name: null;
  }

  /**
   * Returns the qualified name of an element or attribute node.
   */
  static QualifiedName __getQualifiedName(Node node)
  {
    // getLocalName is null for nodes made with DOM Level 1 methods; the node name then stands in,
    // prefix included.
    String localName = node.getLocalName();
    if (localName == null)
      localName = node.getNodeName();

    return QualifiedName.getQualifiedName(node.getNamespaceURI(), localName);
  }

  private DerivedXmlKey(
    GrammarResolver resolver,
    XmlKey          parentKey,
    QualifiedName   name,
    ElementDef      elementDef,
    boolean         isAttribute)
  {
    _resolver = resolver;
    _parentKey = parentKey;
    _name = name;
    _elementDef = elementDef;
    _isAttribute = isAttribute;
  }

  private List<QualifiedName> _getParentPath()
  {
    // A missing parent, or a parent that is not an element (such as an attribute or node-type
    // key), gives no path.
    if (_parentKey == null || _parentKey.getNodeType() != Node.ELEMENT_NODE)
      return Collections.emptyList();

    return _parentKey.getElementQNamePath();
  }

  private List<QualifiedName> _computeElementPath()
  {
    List<QualifiedName> parentPath = _getParentPath();
    // Example: parent path [a, b] and local element c give [a, b, c]; if c is global, the path is
    // just [c]. An element with no parent path always starts a new one.
    if (parentPath.isEmpty() || _isGlobal())
      return Collections.singletonList(_name);

    List<QualifiedName> path = new ArrayList<QualifiedName>(parentPath.size() + 1);
    path.addAll(parentPath);
    path.add(_name);
    return Collections.unmodifiableList(path);
  }

  /**
   * Whether the element is declared globally: its definition is (or refers
   * to) the global one, or, when the parent does not declare it, the grammar
   * has a global element of that name.
   */
  private boolean _isGlobal()
  {
    // Without grammars no element counts as global, so paths always continue the parent's.
    if (_resolver == null)
      return false;

    QualifiedName plainName = GrammarUtils.getPlainName(_name);
    ElementDef def = _elementDef;
    if (def == null)
    {
      ElementDef parentDef = GrammarUtils.getElementDef(_resolver, _parentKey);
      if (parentDef != null)
        def = parentDef.getElementDefByName(plainName);
    }

    ElementDef globalDef = GrammarUtils.getGlobalElementDef(_resolver, plainName);
    // When neither the given definition nor the parent's definition knows the element, only the
    // existence of a global element of that name decides.
    if (def == null)
      return globalDef != null;

    // A local definition that merely shares the name of a global one does not count; it must be
    // the same object.
    return def.isReference() || (globalDef != null && def == globalDef);
  }

  private final GrammarResolver _resolver;
  private final XmlKey _parentKey;
  private final QualifiedName _name;
  private final ElementDef _elementDef;
  private final boolean _isAttribute;

  private volatile List<QualifiedName> _path;
}
