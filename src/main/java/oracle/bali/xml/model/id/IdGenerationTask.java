package oracle.bali.xml.model.id;

import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.XmlCommitException;
import oracle.bali.xml.model.task.FixedNameTransactionTask;

import org.w3c.dom.Element;

/**
 * This transactional task is responsible for identifying newly created document
 * nodes that require unique id values and for assigning appropriate values.
 * This ensures that newly created nodes do not conflict with ids already in use
 * in the model.
 */
public final class IdGenerationTask
{
  /**
   * This method is the public entry point for the services provided by this class.
   * It performs an id generation task defined by a given id generation context and
   * a given plugin implementation, running it as a transaction on the context's
   * model.  If an XmlCommitException or a RuntimeException is thrown while the
   * task runs, it is logged and false is returned.
   *
   * @param context the context for this id generation task
   * @param plugin the plugin to use as an element of this task
   * @return true if the task succeeded
   */
  public static final boolean run(IdGenerationContext context, IdGenerationPlugin plugin)
  {
    if (context == null)
    {
      throw new IllegalArgumentException("UniqueIdGenerationTask.run called with null context parameter");
    }
    if (plugin == null)
    {
        throw new IllegalArgumentException("UniqueIdGenerationTask.run called with null plugin parameter");
    }
    FixedNameTransactionTask task =
      new FixedNameTransactionTask("Add Unique Ids")
      {
        @Override
        protected void performTask(AbstractModel model) throws XmlCommitException
        {
          // All id changes for the batch run inside one transaction, so a failure partway leaves
          // the outcome to the transaction task rather than to this loop.
          _processNewElements(context, plugin);
        }
      };
    boolean success = false;
    try
    {
      // Only XmlCommitException and RuntimeException are caught; Errors still propagate to the
      // caller.
      success = task.runThrowingXCE(context.getModel());
    }
    catch (XmlCommitException xce)
    {
      _sLogger.log(Level.WARNING, "UniqueIdGenerationTask failed with XmlCommitException", xce);
    }
    catch (RuntimeException re)
    {
      _sLogger.log(Level.SEVERE, "UniqueIdGenerationTask failed with unexpected RuntimeException", re);
    }
    return success;
  }

  /**
   * Attempts to ensure that every id location on every element identified by the
   * context as being new in the model tree has a valid, unique id value.  Each
   * id location that needs it (based on the current plugin implementation) is
   * supplied with a unique id.
   *
   * @param context the context for this id generation task
   * @param plugin the plugin to use as an element of this task
   * @throws XmlCommitException if the plugin throws this exception
   */
  private static void _processNewElements(IdGenerationContext context, IdGenerationPlugin plugin)
    throws XmlCommitException
  {
    Set<Element> newElements = context.getElementsInNewSubtrees();
    for (Element newElement : newElements)
    {
      _processNewElement(context, plugin, newElement);
    }
  }

  private static void _processNewElement(
    IdGenerationContext context,
    IdGenerationPlugin plugin,
    Element        newElement)
    throws XmlCommitException
  {
    List<ScopedIdLocation> idLocations = plugin.getScopedIdLocations(context, newElement);
    for (ScopedIdLocation idLocation : idLocations)
    {
      Scope scope = idLocation.getScope();
      // recordKnownScope must come first so each scope's existing ids are reported once, before
      // any id in that scope is tested or generated.
      if (context.recordKnownScope(idLocation.getScope()))
      {
        plugin.recordExistingIdsInScope(context, scope);
      }

      // get this node's existing value, if any
      String existingValue = idLocation.getValue();
      // this id can be used if there is an existing value and the plugin allows its use
      if (existingValue == null ||
          plugin.shouldReplaceExistingId(
            context,
            idLocation,
            existingValue,
            context.isUsedInScope(scope, existingValue)))
      {
        String newId = plugin.generateUniqueId(context, idLocation);
        idLocation.setValue(context.getModel(), newId);
        // The new id is recorded at once so the next location in the same scope cannot be given
        // the same value.
        context.recordUsedId(scope, newId);
      }
      else
      {
        // A kept id is also recorded, so a later location holding the same value sees usedInScope
        // as true.
        context.recordUsedId(scope, existingValue);
      }
    }
  }

  // logger to report task failure problems
  private static final Logger _sLogger = Logger.getLogger(IdGenerationTask.class.getName());
}
