/*
 * Models an ID value held in a substring of a node's text, and finds the references that point to
 * it. During a model traversal, handleStartNode records this declaration in a map stored in the
 * traversal data under ID_DECLS, keyed by its ID text. IdReference fills a parallel map under
 * ID_REFS. findUsages later reads that reference map, under the model's read lock, and hands the
 * matching list to the callback. So the traversal must have run before lookups return anything.
 */
package oracle.bali.xml.model.dependency.id;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.model.XmlModel;
import oracle.bali.xml.model.dependency.DependencyContext;
import oracle.bali.xml.model.dependency.FindUsagesCallback;
import oracle.bali.xml.model.dependency.XmlDeclaration;
import oracle.bali.xml.model.traversal.MutableTraversalData;
import oracle.bali.xml.model.traversal.TraversalData;
import oracle.bali.xml.model.traversal.TraversalHandler;

import org.w3c.dom.Node;

/**
 * This is an Id declaration.
 */

public class IdDeclaration
  extends XmlDeclaration
  implements TraversalHandler
{
  /**
   * Traversal-data key for the map from ID text to its declaration. IdReference.findDeclaration
   * reads the map back with this same key.
   */
  public static final String ID_DECLS = "XSD_ID_DECLARATIONS";

  public IdDeclaration
    (
      XmlContext context,
      Node       declNode,
      int        startIndex,
      int        endIndex
    )
  {
    super(context, declNode, startIndex, endIndex);
  }

  public void findUsages
    (
      DependencyContext context,
      FindUsagesCallback callback
    )
  {
    XmlContext xmlContext = getXmlContext(context);
    XmlModel model = xmlContext.getModel();
    // The lock is held while the shared traversal data is read, and the finally block releases it
    // on both early returns.
    model.acquireReadLock();
    try
    {
      // Traversal data for the model's context, holding the maps built by the ID handlers'
      // handleStartNode calls.
      TraversalData data = context.getTraversalData(model.getContext());

      // done
      if(!data.containsKey(getReferenceId()))
      {
        // there were no id references in the document
        return;
      }

      // Map from ID text to every IdReference that named it, built by IdReference.handleStartNode.
      Map<String, List<IdReference>> idDecls = (HashMap<String, List<IdReference>>)data.get(getReferenceId());

      // The ID text this declaration covers, compared by exact string equality with the reference
      // keys.
      String id = getValue(context);

      // done
      if(!idDecls.containsKey(id))
      {
        // there were no references to this id in the document
        return;
      }

      List<IdReference> idRefs = idDecls.get(id);

      // Reached only when at least one reference to this ID was recorded, and the stored list
      // itself is passed on.
      callback.addReferences(idRefs);
    }
    finally
    {
      model.releaseReadLock();
    }
  }

  protected String getDisplayNameImpl
    (
      DependencyContext context
    )
  {
    return "Id: '" + getValue(context) + "'";
  }

  protected String getDeclarationId()
  {
    return ID_DECLS;
  }

  protected String getReferenceId()
  {
    return IdReference.ID_REFS;
  }

  public void handleStartNode
    (
      XmlModel          model,
      Node              node,
      MutableTraversalData data
    )
  {
    // Get the map
    HashMap<String, IdDeclaration>  declarationMap =
      (HashMap<String, IdDeclaration>)data.get(getDeclarationId());

    // Create the map if it doesn't exist yet
    if(declarationMap == null)
    {
      // The first declaration seen in a traversal creates the map, and later ones reuse it. A
      // later declaration with the same ID text replaces an earlier one in the map.
      declarationMap = new HashMap<String, IdDeclaration>();
    }

    // Add this Id to the map
    declarationMap.put(getValue(node), this);

    // Add this map
    data.put(getDeclarationId(), declarationMap);
  }

  /**
   * Nothing is recorded on leaving the node, because registration happens entirely on node start.
   */
  public void handleEndNode
    (
      XmlModel               model,
      Node                   node,
      MutableTraversalData   data
    )
  {
  }

  protected final String getValue
    (
      Node node
    )
  {
    String text = DomUtils.getTextNodeValue(node);

    // Start is inclusive and end is exclusive. For example, text "x=foo;" with indices 2 and 5
    // yields "foo", and out-of-range indices make substring throw.
    text = text.substring(getStartIndex(), getEndIndex());

    return text;
  }
}
