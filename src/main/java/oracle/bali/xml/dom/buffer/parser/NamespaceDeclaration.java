package oracle.bali.xml.dom.buffer.parser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.bali.xml.util.XmlNameUtils;

/**
 *  An object encapsulating a namespace declaration (<code>xmlns</code>
 *  or <code>xmlns:prefix</code>).
 */
public class NamespaceDeclaration
{
  /**
   * Constructs a new NamespaceDeclaration by specifying the default
   * namespace and its scope.
   *
   * @param defaultNamespace
   * @param scope
   */
  public NamespaceDeclaration(String defaultNamespace,
                              int scope)
  {
    // Even the default namespace goes through validation, so an invalid URI is stored as the
    // marker and never as given.
    _namespace = checkForInvalidNamespace(defaultNamespace);
    _scope = scope;
    _default = true;
  }


  /**
   * Constructs a new NamespaceDeclaration by specifying the namespace,
   * namespace prefix, and scope.
   * 
   * @param namespace
   * @param prefix
   * @param scope
   */
  public NamespaceDeclaration(String namespace,
                              String prefix,
                              int scope)
  {
    _namespace = checkForInvalidNamespace(namespace);
    _prefix = prefix;
    _scope = scope;
    _default = false;
  }


  /**
   * Retrieves the namespace.  Typically not null, but it can be an empty
   * string when xmlns="" or xmlns:prefix="" are processed.
   *
   * @return A String representing the namespace.
   */
  public String getNamespace()
  {
    return _namespace;
  }


  /**
   * Retrieves the prefix of this namespace declaration.  This can be null
   * if it was a default namespace declaration.
   *
   * @return A string representing the prefix.
   */
  public String getPrefix()
  {
    return _prefix;
  }


  /**
   * Indicates whether this was a namespace declaration, or if it was a
   * <code>xmlns="..."</code> declaration.
   *
   * @return A boolean, true if this was a default namespace declaration.
   */
  public boolean isDefault()
  {
    return _default;
  }


  /**
   * Retrieve the scope in which this namespace prefix mapping or default
   * namespace was declared.
   *
   * @return The prefix-to-namespace-URI mapping scope as an integer.
   */
  public int getScope()
  {
    return _scope;
  }
  
  
  /**
   * A null input is returned as null, so a null namespace can still act as an unmapping. Any
   * namespace that XmlNameUtils rejects is replaced by a fixed marker string.
   */
  public static String checkForInvalidNamespace(String ns)
  {
    if (ns == null) 
    {
      return null;
    }

    // Validation results are cached per namespace string in a map shared by all threads. A
    // namespace is checked at most once unless two threads race on it, and both would store the
    // same result.
    Boolean result = _namespaceValidityMap.get(ns);
    if (result == null)
    {
      boolean valid = true;
      try
      {
        XmlNameUtils.validateNamespace(ns);
      }
      catch (IllegalArgumentException iae)
      {
        valid = false;
      }

      result = valid;
      // The map is never pruned, so every distinct namespace string seen stays cached.
      _namespaceValidityMap.put(ns, valid);
    }

    // If the namespace is invalid, return the invalid namespace marker.
    if (!result)
    {
      ns = "error:invalid-namespace";
    }

    return ns;
  }


  private String _namespace = null;
  private String _prefix = null;
  private boolean _default = false;
  private int _scope = 0;
  
  private static Map<String, Boolean> _namespaceValidityMap = new ConcurrentHashMap<String, Boolean>(33, .75f, 5 );
}
