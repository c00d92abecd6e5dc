package oracle.bali.xml.model.id;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A Scope captures a scope within which id attribute values must be unique.
 * This state consists of a context node and a scope identifier.  The context
 * node represents a region of the document tree within which the scope
 * applies.  The identifier is a simple string value and is intended to
 * distinguish one scope from others in the same context node.  It's loose --
 * i.e. it describes a type of scope within the given context -- because,
 * generally, once an id generation context is processing a type of scope
 * within a given context node region, the implementation of the id generation
 * process can by definition focus on the appropriate ids within that scope.
 *
 * <p>Note that a Scope can encompass an arbitrary graph; however, in order
 * for a new or updated id value to be guaranteed to be unique for its scope,
 * the scope should describe the complete set of the selected nodes (at the
 * instant the id value is generated) with a combination of document root and
 * offspring traversals.  For example, if the desired scope can be described
 * by looking down from the document root a certain way, and also looking
 * down from the document root a second way, then any new or updated id must
 * be checked against the total set of ids inside these two traversal ranges,
 * which could be rather expensive.</p>
 *
 * <p>The cost of record-keeping details for id generation might be
 * significant.  A good scope does at least one of the following:
 * <ol>
 *   <li>Has only one traversal starting point that covers a large set of
 *       nodes.</li>
 *   <li>Has relatively few existing id values in scope.</li>
 *   <li>Applies only to a small local scope.</li>
 * </ol></p>
 */
public class Scope
{
  /**
   * Document rooted scopes are cached per context by identifier, so one call per identifier
   * returns the same instance; the cache map lives in the context properties.
   */
  public static Scope findOrCreateDocumentRootedScope(
    IdGenerationContext context,
    String              scopeIdentifier)
  {
    // retrieve the scope cache
    @SuppressWarnings("unchecked")
    Map<String, Scope> cache =
      (Map<String, Scope>)context.getProperty(_DOCUMENT_SCOPE_CACHE);
    // create the scope cache if it doesn't exist
    if (cache == null)
    {
      cache = new HashMap<String, Scope>();
      context.putProperty(_DOCUMENT_SCOPE_CACHE, cache);
    }

    // check for an existing scope instance per the identifier
    Scope scope = cache.get(scopeIdentifier);
    if (scope == null)
    {
      // locate the document node
      Document document = context.getModel().getDocument();
      // create the scope for this identifier
      scope = new Scope(document, scopeIdentifier);
      // and cache it
      cache.put(scopeIdentifier, scope);
    }
    return scope;
  }

  public static Scope findOrCreateElementRootedScope(
    IdGenerationContext context, // not used
    Element             element,
    String              scopeIdentifier)
  {
    // A new instance is made on each call; it still matches earlier ones through equals and
    // hashCode on node and identifier.
    Scope returnValue = new Scope(element, scopeIdentifier);

    return returnValue;
  }

  /**
   * Returns the context node for this scope.
   *
   * @return non-null context node
   */
  public final Node getContextNode()
  {
    return _contextNode;
  }

  /**
   * Returns the string scope identifier for this scope.
   *
   * @return non-null string scope identifier
   */
  public final String getScopeIdentifier()
  {
    return _scopeIdentifier;
  }

  @Override
  public boolean equals(Object object)
  {
    if (this == object)
    {
      return true;
    }

    if (!(object instanceof Scope))
    {
      // covers a possible null argument
      return false;
    }
    Scope other = (Scope)object;

    // The constructor rejects nulls, so these null branches only guard against fields that cannot
    // be null in practice.
    if (_contextNode == null)
    {
      if (other._contextNode != null)
      {
        return false;
      }
    }
    else if (!_contextNode.equals(other._contextNode))
    {
      return false;
    }

    if (_scopeIdentifier == null)
    {
      if (other._scopeIdentifier != null)
      {
        return false;
      }
    }
    else if (!_scopeIdentifier.equals(other._scopeIdentifier))
    {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode()
  {
    // With result starting at 1, the hash is 37*(37 + nodeHash) + identifierHash, matching the
    // fields compared in equals.
    final int PRIME = 37;
    int result = 1;
    result = PRIME * result + ((_contextNode == null) ? 0 : _contextNode.hashCode());
    result = PRIME * result + ((_scopeIdentifier == null) ? 0 : _scopeIdentifier.hashCode());
    return result;
  }

  /**
   * Creates a new Scope for a given context node and a given scope identifier.
   *
   * @param contextNode a non-null context node
   * @param scopeIdentifier a non-null scope identifier string
   */
  public Scope(Node contextNode, String scopeIdentifier)
  {
    if (contextNode == null)
    {
      throw new IllegalArgumentException("null contextNode argument");
    }
    if (scopeIdentifier == null)
    {
      throw new IllegalArgumentException("null scopeIdentifier argument");
    }

    _contextNode = contextNode;
    _scopeIdentifier = scopeIdentifier;
  }

  private final Node _contextNode;
  private final String _scopeIdentifier;

  // an internal constant used to locate cached scope identifiers
  private static final String _DOCUMENT_SCOPE_CACHE = "document-scope-cache";
}
