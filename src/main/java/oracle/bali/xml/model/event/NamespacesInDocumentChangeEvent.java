package oracle.bali.xml.model.event;

import java.util.Collections;
import java.util.EventObject;
import java.util.Set;

import oracle.bali.xml.model.XmlModel;

/**
 * An event indicating some changes in the namespaces used by a document.
 * <p>
 */
public class NamespacesInDocumentChangeEvent extends EventObject
{
  /**
   * Constructs a new NamespacesInDocumentChangeEvent.
   * @param source the model.
   * @param addedNamespaces added namespace URIs
   * @param removedNamespaces removed namespace URIs
   * @throws IllegalArgumentException if the source is null.
   */
  public NamespacesInDocumentChangeEvent
    (
      XmlModel source,
      Set<String> addedNamespaces,
      Set<String> removedNamespaces
    )
  {
    // EventObject throws IllegalArgumentException for a null source, which the documented throws
    // clause relies on.
    super(source);

    // Null sets become the immutable empty set, so the getters never return null. Non-null sets
    // are kept as passed, not copied, so later changes by the caller show through the event.
    if (addedNamespaces == null)
      _addedNamespaces = Collections.emptySet();
    else
      _addedNamespaces = addedNamespaces;

    if (removedNamespaces == null)
      _removedNamespaces = Collections.emptySet();
    else
      _removedNamespaces = removedNamespaces;
  }

  /**
   * Gets the set of added namespaces. If no namespaces were added,
   * this method returns the empty set.
   * @return the set of added namespaces. Null is not returned.
   */
  public Set<String> getAddedNamespaces()
  {
    return _addedNamespaces;
  }

  /**
   * Gets the set of removed namespaces. If no namespaces were removed,
   * this method returns the empty set.
   * @return the set of removed namespaces. Null is not returned.
   */
  public Set<String> getRemovedNamespaces()
  {
    return _removedNamespaces;
  }

  private final Set<String> _addedNamespaces;
  private final Set<String> _removedNamespaces;
}
