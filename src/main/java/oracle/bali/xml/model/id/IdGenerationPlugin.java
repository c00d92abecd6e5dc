package oracle.bali.xml.model.id;

import java.util.List;

import org.w3c.dom.Element;

/**
 * An IdGenerationPlugin implementation is the private implementation of the unique
 * id generation task, invoked by the {@link IdGenerationTask#run} method.  Public
 * methods on this class are invoked prior to or as part of the id generation
 * process.
 */
public abstract class IdGenerationPlugin
{
  /**
   * Subclasses must return fresh lists from getScopedIdLocations and must not replace an existing
   * id with one that isUsedInScope would report as taken, or uniqueness is lost.
   */
  protected IdGenerationPlugin()
  {
  }

  /**
   * Returns a list of the id locations on a given element, if any, that may
   * require new unique id values.  If no such id locations exists then an
   * empty return list should be provided.
   *
   * @param context the id generation context being processed, with the contextual
   * information provided at the initiation of the id generation task and a place
   * for the plugin to store additional temporary state that may be useful during
   * the operation
   * @param element an element for which the plugin should identify id generation
   * locations
   * @return an empty list or a list of zero or more locations
   */
  public abstract List<ScopedIdLocation> getScopedIdLocations(
    IdGenerationContext context, Element element);

  /**
   * Informs the plugin that the ids in a given scope have not yet been
   * identified in the model tree.  The plugin must enumerate the id locations
   * in the given scope and report the ids on those nodes in the model tree
   * back to the context by calling IdGenerationContext.recordUsedId.
   *
   * @param context the id generation context being processed, with the contextual
   * information provided at the initiation of the id generation task and a place
   * for the plugin to store additional temporary state that may be useful during
   * the operation
   * @param scope the scope whose used ids should be reported to the context
   */
  public abstract void recordExistingIdsInScope(IdGenerationContext context, Scope scope);

  /**
   * Given an id location about to generate a unique id value and its existing value,
   * true is returned if the existing id should be replaced with a newly generated
   * unique id value.
   *
   * @param context the id generation context being processed, with the contextual
   * information provided at the initiation of the id generation task and a place
   * for the plugin to store additional temporary state that may be useful during
   * the operation
   * @param location the id location about to generate a unique id value
   * @param existingId the existing id value; non null
   * @param usedInScope true if the existing id value has already been used in the id scope
   * @return true if the id should be replaced
   */
  public abstract boolean shouldReplaceExistingId(
    IdGenerationContext context, ScopedIdLocation location, String existingId, boolean usedInScope);

  /**
   * Generates a new, unique id value.
   *
   * @param context the id generation context being processed, with the contextual
   * information provided at the initiation of the id generation task and a place
   * for the plugin to store additional temporary state that may be useful during
   * the operation
   * @param location the location that needs a new unique id value
   * @return a unique id value
   */
  public abstract String generateUniqueId(
    IdGenerationContext context, ScopedIdLocation location);
}
