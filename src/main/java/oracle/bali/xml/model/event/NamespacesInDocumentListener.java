package oracle.bali.xml.model.event;

import java.util.EventListener;

/**
 * A listener to find out when the set of namespaces in a document changes.
 */
public interface NamespacesInDocumentListener extends EventListener
{
  /**
   * Indicates the initial set of namespaces used by the document.
   * @param evt the event.
   */
  public abstract void initialNamespacesInDocument(
    NamespacesInDocumentChangeEvent evt);

  /**
   * Indicates that the set of namespaces used by the document has changed.
   * @param evt the event.
   */
  public abstract void namespacesInDocumentChanged(
    NamespacesInDocumentChangeEvent evt);
}
