package oracle.bali.xml.model.dependency;

import java.util.Collection;
import java.util.Collections;

import oracle.bali.xml.model.XmlContext;

import org.w3c.dom.Node;

/**
 * Default implementation of the DeclarationFactory class. It ensures the
 * supplied value is non-null and non-empty before subclasses are invoked,
 * and returns an empty collection otherwise.
 * 
 */
public abstract class DeclarationFactoryBase extends DeclarationFactory {



  //---------------------------------------------------------------------
  final public Collection<Declaration> getDeclarations(XmlContext context,
                                                               Node node,
                                                               String property)
  //---------------------------------------------------------------------
  {
    // Final, so subclasses cannot skip this check. A null or empty property yields an empty list
    // without calling getDeclarationsImpl; node and context are not checked.
    if ((property == null) || 
        "".equals(property)) {
      // The shared immutable empty list; callers must not try to add to it.
      return Collections.emptyList();
    } else {
      return getDeclarationsImpl(context, node, property);
    }
  }

  //***********************
  // Methods to implement *
  //***********************

  /**
   * This method is invoked by getDeclarations after the value has been
   * checked. No other validation is performed on the parameters.
   */

  protected abstract Collection<Declaration> getDeclarationsImpl(
            XmlContext context,
            Node node,
            String property);


}
