/*
 * Presents a model Entity as a read-only proxy node. Its name, public and system identifiers and
 * notation name are read from the proxied Entity, and each returns null when there is no proxied
 * entity. The node value is always null, and setting any non-null value throws
 * NO_MODIFICATION_ALLOWED_ERR.
 */
package oracle.bali.xml.dom.view.proxy;

import org.w3c.dom.DOMException;
import org.w3c.dom.Entity;
import org.w3c.dom.Node;

/**
 * Proxy node for Entity.
 */
public class ViewEntity extends ViewNode implements Entity
{
  /**
   * Protected, so instances come from this package or from subclasses, as in
   * ViewDocument.getNodeProxy for ENTITY_NODE, which then sets the parent and view document.
   */
  protected ViewEntity(Node proxiedNode)
  {
    super(proxiedNode);
  }
  
  /**
   * @see Node#getNodeName
   */
  public String getNodeName()
  {
    Entity proxiedEntity = getProxiedEntity();
    if (getProxiedEntity() != null)
    {
      return proxiedEntity.getNodeName();
    }
    else
    {
      return null;
    }
  }

  /**
   * @see Node#getNodeValue
   */
  public String getNodeValue() throws DOMException
  {
    return null;
  }

  /**
   * @see Node#setNodeValue
   */
  public void setNodeValue(String nodeValue) throws DOMException
  {
    if (nodeValue != null)
    {
      throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR,
                             "Entitities can not have node values");
    }
  }

  /**
   * @see Node#getNodeType
   */
  public short getNodeType()
  {
    return Node.ENTITY_NODE;
  }
  
  ////////////////////////////////////////////////////////////////////////
  //
  // Entity methods:
  //
  ////////////////////////////////////////////////////////////////////////
  protected Entity getProxiedEntity()
  {
    // The cast lets a null proxied node pass through as null, which the getters check for; a
    // proxied node that is not an Entity throws ClassCastException here.
    return (Entity)getProxiedNode();
  }
  
  /**
   * @see Entity#getPublicId
   */
  public String getPublicId()
  {
    Entity proxiedEntity = getProxiedEntity();
    if (proxiedEntity != null)
    {
      return proxiedEntity.getPublicId();
    }
    else
    {
      return null;
    }
  }

  /**
   * @see Entity#getSystemId
   */
  public String getSystemId()
  {
    Entity proxiedEntity = getProxiedEntity();
    if (proxiedEntity != null)
    {
      return proxiedEntity.getSystemId();
    }
    else
    {
      return null;
    }
  }

  /**
   * @see Entity#getNotationName
   */
  public String getNotationName()
  {
    Entity proxiedEntity = getProxiedEntity();
    if (proxiedEntity != null)
    {
      return proxiedEntity.getNotationName();
    }
    else
    {
      return null;
    }
  }

  /**
   * These DOM Level 3 encoding and version getters only call __nyi and return null if it returns.
   */
  @Override
  public String getInputEncoding()
  {
    __nyi();
    return null;
  }

  @Override
  public String getXmlEncoding()
  {
    __nyi();
    return null;
  }

  @Override
  public String getXmlVersion()
  {
    __nyi();
    return null;
  }
}
