package oracle.bali.xml.dom.buffer.parser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

/**
 * Represents a list of accumulated namespace declarations per-element scope.
 * When an element that declares namespaces has been closed, the scope
 * where these namespaces have been declared is removed.  However, only
 * namespace declarations with the same scope are removed.  If a child element
 * has declared namespaces in a scope deeper than its parent, only the
 * namespace declarations declared in the current scope are popped.  This
 * allows namespace declarations to be scoped properly and resolved according
 * to how xmlns, xmlns:<prefix> declarations are used in a document and how
 * they are inherited by child elements.
 */
public class NamespaceDeclarations
{
  public static final String XML_NAMESPACE =
    "http://www.w3.org/XML/1998/namespace";
  public static final String XMLNS_NAMESPACE =
    "http://www.w3.org/2000/xmlns/";


  /**
   * Constructs a default NamespaceDeclarations.
   */
  public NamespaceDeclarations()
  {
    // fairly arbitrary size, slightly bigger than the 10-default
    _declarations = new ArrayList(16);
    _prefixMap = new HashMap();
  }


  /**
   * Adds a new NamespaceDeclaration to the list.  NamespaceDeclarations
   * must have a scope >= to the current scope.
   *
   * @param declaration An object to add to the list.
   */
  public void addNamespaceDeclaration(NamespaceDeclaration declaration)
  {
    int scope = declaration.getScope();

    // Scopes may only grow or stay the same while adding. A declaration from an outer scope after
    // an inner one is rejected.
    if (_currentScope > scope)
    {
      throw new IllegalArgumentException(
        "Cannot add a new NamespaceDeclaration with a scope less than the " +
        "current scope");
    }

    // The list stays ordered by non-decreasing scope. Removal depends on this, since it pops only
    // from the tail.
    _declarations.add(declaration);
    _currentScope = scope;

    // If there was a default declared by the caller, then set it.
    // If there are prefixes to be mapped, then insert and overwrite
    // those by prefix in the map.  If the prefix has a null namespace,
    // then make sure to remove the map entry (this indicates that the
    // prefix is unmapped in this scope)
    if (declaration.isDefault())
    {
      _defaultNamespace = declaration.getNamespace();
    }
    else
    {
      if (declaration.getNamespace() != null)
      {
        // A later declaration of the same prefix overwrites the earlier one, which gives the inner
        // scope's mapping.
        _prefixMap.put(declaration.getPrefix(), declaration);
      }
      else
      {
        // A null namespace unmaps the prefix.
        _prefixMap.remove(declaration.getPrefix());
      }
    }
  }


  /**
   * Removes any NamespaceDeclaration objects which have a scope equal
   * to the specified scope.
   *
   * @param scope
   */
  public void removeNamespaceDeclarations(int scope)
  {
    // Only the current, innermost scope or a deeper one can be popped. A scope with no entries at
    // the tail removes nothing, but the map is still rebuilt.
    if (scope < _currentScope)
    {
      throw new IllegalArgumentException(
        "Cannot remove NamespaceDeclarations with a scope less than the " +
        "currentscope");
    }

    NamespaceDeclaration currentDecl = null;

    // The loop walks back from the tail and stops at the first declaration of a different scope.
    // For example, with scopes [0,2,2] and scope 2 given, two entries are removed.
    for (int i = _declarations.size() - 1; i >= 0; --i)
    {
      currentDecl = (NamespaceDeclaration)_declarations.get(i);

      // Once we get past the current scope, we can stop looping, as it'll
      // leave us with the largest current scope.
      if (currentDecl.getScope() != scope)
        break;

      _declarations.remove(i);
    }

    // Set the largest remaining scope; it could come from a default decl
    // or a prefixed decl.
    if (_declarations.size() > 0)
    {
      // If the loop broke early, currentDecl is the first kept entry, which is the largest
      // remaining scope. If every entry matched, the list is empty and the else branch applies.
      _currentScope = currentDecl.getScope();
    }
    else
    {
      _currentScope = -1;
    }

    // Now that all scoped declarations have been removed, reset the
    // default ns and prefix mapping.
    _resetDefaultAndMap();
  }


  /**
   * Retrieves the namespace for the specified prefix, as declared per the
   * internal list of NamespaceDeclaration objects.  Only currently active
   * declarations are present in the list or map.
   *
   * @param prefix The prefix.
   *
   * @return A string containing the namespace for the specified prefix.
   */
  public String getNamespaceForPrefix(String prefix)
  {
    String namespace = null;
    // Prefixes never declared and prefixes unmapped by a null namespace both give null.
    NamespaceDeclaration decl = (NamespaceDeclaration)_prefixMap.get(prefix);

    if (decl != null)
    {
      namespace = decl.getNamespace();
    }

    return namespace;
  }


  /**
   * Retrieves the current default namespace (utilizing the xmlns="..."
   * declaration) or null if no default namespace is currently in scope.
   *
   * @return A string indicating the default namespace.
   */
  public String getDefaultNamespace()
  {
    return _defaultNamespace;
  }


  /**
   * Retrieves the current scope of prefix-to-namespace-URI mappings.
   *
   * @return An integer representing the current scope.
   */
  public int getCurrentScope()
  {
    return _currentScope;
  }


  /**
   * Returns a Collection of NamespaceDeclaration prefix declarations currently
   * existing and active in the current scope. The collection may be empty.
   * If an attempt is made to alter the collection a runtime exception will
   * be thrown.
   *
   * @return The Collection of active namespace prefixes and their scope as
   *         NamespaceDeclaration.
   */
  public Collection getPrefixDeclarations()
  {
    // The view is live and reflects later changes to the map, but it cannot be modified through
    // this collection.
    Collection prefixDecls = _prefixMap.values();
    return Collections.unmodifiableCollection(prefixDecls);
  }


  /**
   * Helper method for removing declarations.  Resets the default namespace
   * and the prefix map, then re-adds the remaining declarations in one pass.
   */
  private void _resetDefaultAndMap()
  {
    _defaultNamespace = null;
    _prefixMap.clear();

    NamespaceDeclaration currentDecl = null;
    int numDecls = _declarations.size();

    for (int i = 0; i < numDecls; ++i)
    {
      currentDecl = (NamespaceDeclaration)_declarations.get(i);

      if (currentDecl.isDefault())
      {
        _defaultNamespace = currentDecl.getNamespace();
      }
      else
      {
        // A declaration with a null namespace makes the prefix unmapped,
        // so it is removed and the prefixMap get() method returns null.
        if (currentDecl.getNamespace() != null)
        {
          _prefixMap.put(currentDecl.getPrefix(), currentDecl);
        }
        else
        {
          // A null namespace unmaps the prefix.
          _prefixMap.remove(currentDecl.getPrefix());
        }
      }
    }
  }


  /**
   * These use scope -1, which matches the initial current scope, so adding them first never trips
   * the scope check.
   */
  public static final NamespaceDeclaration XML_NAMESPACE_DECL =
    new NamespaceDeclaration(XML_NAMESPACE, "xml", -1);
  public static final NamespaceDeclaration XMLNS_NAMESPACE_DECL =
    new NamespaceDeclaration(XMLNS_NAMESPACE, "xmlns", -1);

  private int _currentScope = -1;
  private String _defaultNamespace = null;
  private HashMap _prefixMap = null;
  private ArrayList _declarations = null;
}
