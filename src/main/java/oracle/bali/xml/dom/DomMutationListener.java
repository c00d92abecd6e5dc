package oracle.bali.xml.dom;

import java.util.EventListener;

import oracle.bali.xml.dom.changes.DomChange;

import org.w3c.dom.events.MutationEvent;

/**
 * Listens for each single mutation of a DomModel's document as it
 * happens.
 */
public interface DomMutationListener extends EventListener
{
  /**
   * Called for a mutation of the document.  A null change with a null event
   * means that the whole document was replaced.
   * @param domModel the model whose document changed
   * @param change the change recorded for the mutation, or null
   * @param mutationEvent the DOM event of the mutation, or null
   */
  public void domMutated(DomModel domModel, DomChange change, MutationEvent mutationEvent);
}
