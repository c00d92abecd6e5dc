/*
 * Models a use of an ID value held in a substring of a node's text, and resolves it to its
 * declaration. During a traversal, handleStartNode appends this reference to a list for its ID
 * text in a map stored under ID_REFS, which IdDeclaration.findUsages reads. findDeclaration does
 * the reverse: it looks the ID text up in the ID_DECLS map that IdDeclaration.handleStartNode
 * fills, under the model's read lock, and returns null when there is no match.
 */
package oracle.bali.xml.model.dependency.id;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.model.XmlModel;
import oracle.bali.xml.model.dependency.Declaration;
import oracle.bali.xml.model.dependency.DependencyContext;
import oracle.bali.xml.model.dependency.XmlReference;
import oracle.bali.xml.model.traversal.MutableTraversalData;
import oracle.bali.xml.model.traversal.TraversalData;
import oracle.bali.xml.model.traversal.TraversalHandler;

import org.w3c.dom.Node;

/**
 * This is an Id Reference.
 */
public class IdReference
  extends XmlReference
  implements TraversalHandler
{
  /**
   * Traversal-data key for the map from ID text to the list of references. IdDeclaration reads it
   * with this key.
   */
  public static final String ID_REFS = "XSD_ID_REFERENCES";

  public IdReference
    (
      XmlContext context,
      Node       refNode,
      int        start,
      int        end
    )
  {
    super(context, refNode, start, end);
  }

  public Declaration findDeclaration
    (
      DependencyContext context
    )
  {
    XmlContext xmlContext = getXmlContext(context);

    XmlModel model = xmlContext.getModel();

    // The read lock guards the shared traversal data, and the finally block releases it even on
    // the null returns.
    model.acquireReadLock();
    try
    {
      TraversalData data = context.getTraversalData(model.getContext());

      // done
      if(!data.containsKey(getDeclarationId()))
      {
        // there were no ids in the document
        return null;
      }

      // Map from ID text to a single declaration, as filled by IdDeclaration.handleStartNode.
      Map<String, IdDeclaration> idDecls =
        (HashMap<String, IdDeclaration>)data.get(getDeclarationId());

      // Exact-text key, so an ID that differs in case or whitespace finds no declaration.
      String id = getValue(context);

      // done
      if(!idDecls.containsKey(id))
      {
        // The ID is referenced but never declared in the traversed document.
        return null;
      }

      IdDeclaration idDecl = idDecls.get(id);

      return idDecl;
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
    return "Id Reference: '" + getValue(context) + "'";
  }

  protected String getDeclarationId()
  {
    return IdDeclaration.ID_DECLS;
  }

  protected String getReferenceId()
  {
    return ID_REFS;
  }

  public void handleStartNode
    (
      XmlModel          model,
      Node              node,
      MutableTraversalData data
    )
  {
    // Get the map
    HashMap<String, List<IdReference>> map =
      (HashMap<String, List<IdReference>>)data.get(getReferenceId());

    // Create the map if it doesn't exist yet
    if(map == null)
    {
      // Created by the first reference seen in a traversal, then reused by the later ones.
      map = new HashMap<String, List<IdReference>>();
    }

    // Get the id referred to and update the list of references with this
    // one
    String id = getValue(node);

    // Several references to the same ID share one list, so a document naming "a1" three times
    // gives a list of three references.
    List<IdReference> refs = map.get(id);

    if(refs == null)
    {
      // A new list is started for an ID seen for the first time.
      refs = new ArrayList<IdReference>();
    }

    refs.add(this);

    // Putting the list back is needed only for a newly created list, since an existing list was
    // modified in place.
    map.put(id, refs);

    // Add this map
    data.put(getReferenceId(), map);
  }

  /**
   * No work on leaving the node, because the reference is registered on node start.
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

    // Start is inclusive and end is exclusive, and out-of-range indices make substring throw.
    text = text.substring(getStartIndex(), getEndIndex());

    return text;
  }
}
