package oracle.bali.xml.model.dependency;

import java.net.URL;
import java.util.HashMap;

import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.model.traversal.TraversalData;

import org.w3c.dom.Node;

/**
 * Provides context for all dependency tracking aspects of declarations and
 * usages. This context is expected to be a valid object for the life of
 * the operation (not just the method call in which it is passed in). It
 * resolves XmlContext objects for URLs, supports navigating to declarations
 * and references, and can hold transient per-operation data.
 *
 */
public abstract class DependencyContext {


  /**
   * Returns a valid XmlContext associated with the supplied URI.
   */
  abstract public XmlContext getXmlContext(URL uri);
    
    
  /**
   * Convenience method that simply returns the TraversalData object associated
   * with the model attached to the specified xml context.
   */
  //---------------------------------------------------------------------
  public TraversalData getTraversalData(XmlContext context)
  //---------------------------------------------------------------------
  {
    // Throws NullPointerException when the context is null or has no model.
    return context.getModel().getTraversalData();
  }

  //---------------------------------------------------------------------
  /**
   * This method provides a general mechanism for the classes using
   * this context to store transient data relating to the context. Each
   * handler using this mechanism is responsible for storing the data with
   * a well-known "key".
   */
  // ---------------------------------------------------------------------
  public void setTransientProperty(Object propertyName, Object propertyValue)
  // ---------------------------------------------------------------------
  {
    // Keys share one map across every handler on this context, so handlers must pick distinct keys
    // or overwrite one another. HashMap allows a null key and null values, and the map is not
    // synchronized.
    _properties.put(propertyName, propertyValue);
  }

  //---------------------------------------------------------------------
  public Object getTransientProperty(Object propertyName)
  //---------------------------------------------------------------------
  {
    // Returns null both for a missing key and for a key stored with null; the two cannot be told
    // apart.
    return _properties.get(propertyName);
  }
  
  // ---------------------------------------------------------------------
  /**
   * Navigates to a declaration or reference. Provide either the Node (or
   * an Attr) within this file; or a full URI.
   */
  // ---------------------------------------------------------------------
  abstract public void gotoDeclRef(XmlContext context, Node handlerNode);
  /**
   * Use this form when the target lies outside the file of the current context; the other form
   * takes a node within that file.
   */
  abstract public void gotoDeclRef(URL uri);
  
  // ---------------------------------------------------------------------
  /**
   * Method to support retrieving the display text for a node on behalf
   * of the current context. Should return null if the node does not have
   * a special display.
   
   * @param context Valid XML context.
   * @param node    Node for which the display name is requested.
   * @return Display name, or null if no custom name needed.
   */
  // ---------------------------------------------------------------------
  abstract public String getDisplayText(XmlContext context, Node node);

  // ---------------------------------------------------------------------
  /**
   * Hash of arbitrary objects used to store per-use context data.
   */
  // ---------------------------------------------------------------------
  private HashMap<Object, Object> _properties = new HashMap<Object, Object>();

}
