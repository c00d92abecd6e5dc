/*
 * Exposes the property elements under one side-file annotation element as a map keyed by qualified
 * name, and edits them through the side-file XmlModel. The map is built lazily from the element's
 * child elements on first use. After that, add and remove keep it in step, so DOM changes made by
 * other means are not reflected. Adding first attaches a still-detached annotation element under
 * the document root, then either updates an existing property's text or creates, inserts and
 * caches a new element. Model commit failures are rethrown as InvalidAnnotationException carrying
 * the identifier and property name.
 */
package oracle.bali.xml.model.annotation.impl.example;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.bali.xml.dom.position.DomPositionFactory;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.model.XmlCommitException;
import oracle.bali.xml.model.XmlModel;
import oracle.bali.xml.model.annotation.AnnotationProperty;
import oracle.bali.xml.model.annotation.AnnotationProvider;
import oracle.bali.xml.model.annotation.InvalidAnnotationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ExampleAnnotationProvider extends AnnotationProvider {
    public ExampleAnnotationProvider(XmlModel annotationXmlModel,
                              Document document,
                              Element annotationElement,
                              String identifier) {
        _annotationXmlModel = annotationXmlModel;
        _document           = document;
        _annotationElement  = annotationElement;
        _identifier         = identifier;
    }    

    /**
     * @return an unmodifiable Map of the annotation properties
     */
    public Map<QualifiedName,AnnotationProperty> getAnnotationPropertyMap() {
        // The view wraps the live cache, so properties added or removed later show through a map
        // returned earlier.
        return Collections.unmodifiableMap(_getPropertyMap());
    }
    
    /**
     * @return the annotation property added
     * @throws InvalidAnnotationException
     */
    public AnnotationProperty addAnnotationProperty(QualifiedName name,
                                                    String initialValue)
                      throws InvalidAnnotationException {
        // A null parent marks an element that ExampleAnnotationModel created but never inserted.
        // Once inserted, the element has a parent, so this branch runs at most once per element.
        if (_annotationElement.getParentNode() == null) {
            // ok, we have a new annotation element.  add this to
            // the document.
            Element root = _document.getDocumentElement();
            try {
                _annotationXmlModel.insertNode(_annotationElement,
                                               DomPositionFactory.inside(root));
            } catch (XmlCommitException e) {
                throw new InvalidAnnotationException(_identifier,
                                                     name,
                                                     initialValue,
                                                     "Could not add annotation element to annotation document.  See root cause.",
                                                     e);
            }
        }
        // A name already present is updated in place rather than duplicated, which keeps at most
        // one element per name under the annotation.
        AnnotationProperty p = _getPropertyMap().get(name);
        if (p == null) {
            Element propertyElement = _document.createElementNS(name.getNamespace(),
                                                                name.getName());
            
            p = new ExampleAnnotationProperty(propertyElement);
            // The text is set while the element is still detached, so it is already part of the
            // node when the model inserts it.
            p.setValue(initialValue);
            
            try {
                _annotationXmlModel.insertNode(propertyElement,
                                               DomPositionFactory.inside(_annotationElement));
            } catch (XmlCommitException e) {
                throw new InvalidAnnotationException(_identifier,
                                                     name,
                                                     initialValue,
                                                     "Could not add annotation property: " + name + ".  See root cause.",
                                                     e);
            }
            // The property is cached only after a successful insert, so a commit failure leaves
            // the map as it was.
            _getPropertyMap().put(p.getName(), p);
        } else {
            p.setValue(initialValue);
        }
        return p;
    }
    
    public AnnotationProperty removeAnnotationProperty(QualifiedName name)
                                              throws InvalidAnnotationException {
        ExampleAnnotationProperty p = null;
        if (name != null) {
            // The entry leaves the cache before the model deletes the element.
            p = (ExampleAnnotationProperty)_getPropertyMap().remove(name);
            if (p != null) {
                Element element = p.getElement();
                String value = element.getNodeValue();
                try {
                    _annotationXmlModel.deleteNodes("Removing node: " + element.getNodeName(),
                                                    Collections.singleton(element),
                                                    false);
                } catch (XmlCommitException e) {
                    throw new InvalidAnnotationException(_identifier,
                                                         name,
                                                         value,
                                                         "Could not remove annotation property: " + name + ".  See root cause.",
                                                         e);
                }
            }
        }
        // Returns null when name is null or no property has that name.
        return p;
    }

    public boolean supportsProperty(QualifiedName name) {
        // the example annotation provider can handle any property
        // name given
        return true;
    }
    
    /**
     * Synchronized so that concurrent first calls build the map only once. A LinkedHashMap keeps
     * the child elements in document order. If two children share a qualified name, the later
     * element replaces the earlier value but keeps the first one's position.
     */
    private synchronized Map<QualifiedName,AnnotationProperty> _getPropertyMap() {
        if (_annotationPropertyMap == null) {
            Map<QualifiedName,AnnotationProperty> newMap = new LinkedHashMap<QualifiedName,AnnotationProperty>();           

            for (Node child = _annotationElement.getFirstChild();
                 child != null;
                 child = child.getNextSibling()) {
                if (DomUtils.isElement(child)) {
                    Element propertyElement = (Element)child;
                    AnnotationProperty p = new ExampleAnnotationProperty(propertyElement);
                    newMap.put(p.getName(),p);
                }
                
            }
            _annotationPropertyMap = newMap;
        }
        return _annotationPropertyMap;
    }
    
    private Map<QualifiedName,AnnotationProperty> _annotationPropertyMap = null;
    
    private Document                              _document              = null;
    private Element                               _annotationElement     = null;
    private XmlModel                              _annotationXmlModel    = null;
    private String                                _identifier            = null;
}
