package oracle.bali.xml.model.id.xsd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.SimpleType;
import oracle.bali.xml.grammar.util.TypeUtils;
import oracle.bali.xml.model.XmlMetadataResolver;
import oracle.bali.xml.model.XmlModel;
import oracle.bali.xml.model.id.IdGenerationContext;
import oracle.bali.xml.model.id.Scope;
import oracle.bali.xml.model.id.ScopedIdLocation;
import oracle.bali.xml.model.id.base.BaseIdGenerationPlugin;

import org.w3c.dom.Element;

/**
 * Supplies an implementation of IdGenerationPlugin for xsd ids (that is,
 * ids held in attributes whose grammar type is an ID type).
 * Xsd ids are unique across the document (and therefore the
 * XmlModel as a whole).
 * 
 * See BaseIdGenerationPlugin for more ideas for subclassing this class if
 * the need arises.
 * 
 */
public class XsdIdGenerationPlugin extends BaseIdGenerationPlugin {
  public XsdIdGenerationPlugin() {
    super();
  }

  /**
   * Each attribute whose grammar type is an ID type becomes one location, and all of them share
   * one document-wide scope.
   */
  public List<ScopedIdLocation> getScopedIdLocations(
      IdGenerationContext context, Element element) {
    List<ScopedIdLocation> foundLocations = null;
    XmlModel model = context.getModel();
    XmlMetadataResolver xmlMetadataResolver = model.getXmlMetadataResolver();
    ElementDef elementDef = 
      (ElementDef)xmlMetadataResolver.getGrammarComponent(element);
    // An element with no grammar definition yields no locations.
    if (elementDef != null) {
      for (Iterator i = elementDef.getAttributeDefs().iterator(); i.hasNext();) {
        AttributeDef attributeDef = (AttributeDef) i.next();
        SimpleType simpleType = attributeDef.getType();
        if (simpleType != null) {
          if (TypeUtils.isIdType(simpleType)) {
            if (foundLocations == null) {
              foundLocations = new ArrayList<ScopedIdLocation>(1);
            }
            Scope scope = Scope.findOrCreateDocumentRootedScope(context, 
                                                                XSD_ID_SCOPE_IDENTIFIER);
            ScopedIdLocation location = 
              ScopedIdLocation.createAttrLocation(scope, element,
                                                  attributeDef.getQualifiedName());
            foundLocations.add(location);
          }
        }
      }
    }
    // The returned empty list is immutable, so callers must not add to it.
    if (foundLocations == null) {
      // Under the assumption that foundLocations won't be modified
      // downstream in the pipeline, we can safely return a static
      // empty list.
      return Collections.emptyList();
    }
    return foundLocations;
  }
  
  protected static final String XSD_ID_SCOPE_IDENTIFIER= "xsd-id-document-scope";
}
