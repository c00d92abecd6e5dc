package oracle.bali.xml.model.creatable;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

/**
 * This class represents the results of an {@link XmlCreatable} object
 * checking to see if a contribution can be addedl to a given context.
 * Once a valid position has been identified, either the 
 * {@link XmlCreatable#isValidPosition isValidPosition method} or the
 * {@link XmlCreatable#findValidPosition findValidPosition method} provides
 * a suitable position at which the content of the <code>XmlCreatable</code>
 * can be created or modified. The content modification is done by a call
 * to the {@linkplain XmlCreatable#createAtPosition createAtPosition method}.
 *
 *
 */
public class XmlCreationResult {

  /*--------------------------------------------------------------------------*
   * static constants                                                         *
   *--------------------------------------------------------------------------*/

  /**
   * A creation result that is a no-op and contains no created nodes; this value
   * can be returned when <code>XmlCreatable.createAtPosition</code> decides
   * that it could do nothing useful for the caller, and therefore should do
   * nothing at all.
   */
  public static final XmlCreationResult NO_OP_RESULT = new XmlCreationResult(null);

  /**
   * Creates an XmlCreationResult with the specified created nodes.
   * 
   * @param returnValue the created nodes
   * @return generated XmlCreationResult
   */
  public static final XmlCreationResult getSimpleResult(List<Node> returnValue) {
    // A null list gives an empty result, the same as NO_OP_RESULT.
    return new XmlCreationResult(returnValue);
  }

  /**
   * Creates an XmlCreationResult with the specified created node.
   * 
   * @param returnValue the created node, or null if none
   * @return generated XmlCreationResult
   */
  public static final XmlCreationResult getSimpleResult(Node returnValue) {
    List<Node> list = null;
    
    if (returnValue != null) {
      // The single node is wrapped in an immutable one-element list; null gives an empty result.
      list = Collections.singletonList(returnValue);
    }
    
    return new XmlCreationResult(list);
  }

  /**
   * Returns the nodes created by this creatable
   * 
   * @return unmodifiable list of created nodes, never null
   */
  public final List<Node> getCreatedNodes() {
    return _createdNodes;
  }

  /**
   * Returns the first created node
   *
   * @return first created node, or null
   */
  public Node getFirstCreatedNode()
  {
   // getCreatedNodes is never null, so the emptiness test alone is enough.
   List<Node> returnValue = getCreatedNodes();
   Node firstCreatedNode = null;
   if (!returnValue.isEmpty()) {
     firstCreatedNode = returnValue.get(0);
   }
   return firstCreatedNode;
  }

  /**
   * Creates an XmlCreationResult with the specified created nodes.
   * 
   * @param createdNodes List of created nodes
   */
  protected XmlCreationResult(List<Node>  createdNodes) {
    if (createdNodes != null) {
      // Wraps the caller's list without copying, so later changes the caller makes to it show
      // through this view.
      _createdNodes = Collections.unmodifiableList(createdNodes);  
    }
    else {
      // Null becomes a shared empty list, which keeps getCreatedNodes never null.
      _createdNodes = Collections.emptyList();
    }
  }
  

  private final List<Node> _createdNodes;
}
