package oracle.bali.xml.model.dependency;

import java.util.Collection;

import oracle.bali.xml.model.XmlContext;

import org.w3c.dom.Node;

/**
 * Factory interface for returning a list of declarations based upon
 * the supplied context information. See the implementation details of
 * DeclarationFactoryBase for more information concerning the contract
 * of this class.
 *
 */
public abstract class DeclarationFactory {



 /**
   * Declaration Factory methods
   */

  abstract public Collection<Declaration> getDeclarations(XmlContext context,
                                                          Node node,
                                                          String property);



}
