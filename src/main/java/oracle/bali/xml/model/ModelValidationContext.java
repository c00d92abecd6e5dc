/*
 * Routes extra validation from the validator to the model's XmlMetadataResolver, giving it an
 * XmlKey for each node it checks. Element and attribute keys are looked up in a node-to-key map
 * that the caller supplies, and any key built here is stored back into that same map. A node whose
 * parent already has a key in the map gets a key derived from the parent's key. Otherwise the key
 * is built from the node alone. Validating a parent before its children therefore lets the
 * children reuse the parent's key.
 */
package oracle.bali.xml.model;

import java.util.Map;

import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.metadata.DerivedXmlKey;
import oracle.bali.xml.metadata.DomNodeXmlKey;
import oracle.bali.xml.metadata.GlobalNodeTypeKey;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.validator.ErrorHandlerValidationContext;
import oracle.bali.xml.validator.PerValidationState;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;

public class ModelValidationContext extends ErrorHandlerValidationContext
{
  public ModelValidationContext(XmlModel model, 
                                Map<Node, XmlKey> nodeToKeyCache, 
                                ErrorHandler errorHandler)
  {
    // The grammar resolver from the model's context goes to the superclass, and
    // getGrammarResolver() later returns it to build every key.
    super(model.getContext().getGrammarResolver(), errorHandler);
  
    _model = model;
    _resolver = model.getXmlMetadataResolver();
    // The caller's map is kept by reference, so keys added here stay visible to the caller and to
    // later contexts that share the map.
    _nodeToKeyCache = nodeToKeyCache;
  }

  public void performAdditionalValidation(PerValidationState validationState, 
                                          Document document)
  {
    // The document node always uses the fixed DOCUMENT_KEY, so it never touches the cache.
    _resolver.performAdditionalValidation(this, 
                                          validationState, 
                                          document, 
                                          GlobalNodeTypeKey.DOCUMENT_KEY);
  }

  public void performAdditionalValidation(PerValidationState validationState, 
                                          Element element, 
                                          ElementDef elementDef, 
                                          int processingRule,
                                          boolean deep)
  {
    XmlKey elementKey = _nodeToKeyCache.get(element);
    // should we somehow make sure this continues to be correct?
    // should we somehow synchronize on the key generation?
    if (elementKey == null)
    {
      XmlKey parentKey = null;
      
      Node parent = element.getParentNode();
      if (parent != null)
      {
        // This lookup only succeeds if the parent was validated earlier against this same cache.
        parentKey = _nodeToKeyCache.get(parent);
      }
      
      if (parentKey == null)
      {
        // This covers a detached element (null parent) and a parent not yet in the cache; the key
        // then depends only on the element itself.
        elementKey = DomNodeXmlKey.createImmutableXmlKey(getGrammarResolver(), element);
      }
      else
      {
        elementKey = DerivedXmlKey.createElementKey(getGrammarResolver(), 
                                                    parentKey, 
                                                    element);
      }
      
      // Caching here lets child elements and attributes validated later derive their keys from
      // this one.
      _nodeToKeyCache.put(element, elementKey);
    }
    
    _resolver.performAdditionalValidation(this, 
                                          validationState, 
                                          element, 
                                          elementDef, 
                                          elementKey,
                                          processingRule,
                                          deep);
  }

  public void performAdditionalValidation(PerValidationState validationState, 
                                          Attr attribute, 
                                          AttributeDef attributeDef,
                                          int processingRule)
  {
    XmlKey attributeKey = _nodeToKeyCache.get(attribute);
    // should we somehow make sure this continues to be correct?
    // should we somehow synchronize on the key generation?
    if (attributeKey == null)
    {
      XmlKey parentKey = null;
      
      // An attribute has no parent node in the DOM, so its owner element serves as the parent for
      // key derivation.
      Node parent = attribute.getOwnerElement();
      if (parent != null)
      {
        parentKey = _nodeToKeyCache.get(parent);
      }
      
      if (parentKey == null)
      {
        attributeKey = DomNodeXmlKey.createImmutableXmlKey(getGrammarResolver(), attribute);
      }
      else
      {
        // A derived attribute key needs only the parent key and the attribute's qualified name,
        // not the attribute node.
        attributeKey = DerivedXmlKey.createAttributeKey(getGrammarResolver(), 
                                                        parentKey,
                                                        DomUtils.getQualifiedName(attribute));
      }
      
      _nodeToKeyCache.put(attribute, attributeKey);
    }
    
    _resolver.performAdditionalValidation(this, 
                                          validationState, 
                                          attribute, 
                                          attributeDef, 
                                          attributeKey,
                                          processingRule);
  }

  private final XmlModel _model;
  private final XmlMetadataResolver _resolver;
  private final Map<Node, XmlKey> _nodeToKeyCache;
}
