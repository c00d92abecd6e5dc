package oracle.bali.xml.model.dependency;

import java.util.Collection;

import oracle.bali.xml.model.XmlContext;

import org.w3c.dom.Node;

/**
 * Factory for the references held by the value of a node.
 * @see DependencyUtils#createWholeValueReferenceFactory
 * @see DependencyUtils#createListReferenceFactory
 */
public abstract class ReferenceFactory
{
  /**
   * Returns the references the value of the node holds.
   */
  public abstract Collection<Reference> getReferences(XmlContext context,
                                                      Node node,
                                                      String value);

  /**
   * Returns a property of the factory, such as
   * "ReferenceFactory.SUPPORTS_EMPTY_VALUE", or null when the factory
   * does not set it.  Subclasses override this to set properties.
   */
  public Object getProperty(String name)
  {
    // Null means the property is not set. Subclasses compare the name and return their own value.
    return null;
  }
}
