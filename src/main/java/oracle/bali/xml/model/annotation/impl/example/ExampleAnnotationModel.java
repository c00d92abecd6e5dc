/*
 * Maps elements of an instance document to annotation providers kept in a separate side-file
 * document. An element qualifies only if it carries a non-empty xml:id attribute. That id is
 * matched against the node-id attribute of instance-annotation elements directly under the side
 * file's root. When no match exists, a new detached annotation element is created with node-id set
 * and handed to the provider, which attaches it to the side file only when a property is first
 * added. The result is null when the node is not an element, has no usable id, or the side-file
 * document or its root element is missing.
 */
package oracle.bali.xml.model.annotation.impl.example;

import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.model.XmlModel;
import oracle.bali.xml.model.annotation.AnnotationProvider;
import oracle.bali.xml.model.annotation.impl.SideFileAnnotationModel;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ExampleAnnotationModel extends SideFileAnnotationModel {
    public ExampleAnnotationModel(XmlContext instanceContext,
                                  XmlContext sideFileContext) {
        super(instanceContext, sideFileContext);
    }

    public AnnotationProvider getAnnotationProvider(Node node) {
        if (DomUtils.isElement(node)) {
            Element element = (Element)node;
            Attr idAttr = DomUtils.getAttribute(element,XML_ID);
            if (idAttr != null) {
                String idValue = idAttr.getValue();
                // An empty id counts the same as a missing one, so an element with xml:id="" never
                // gets a provider.
                if (idValue != null && idValue.length() > 0) {
                    return _getAnnotationProvider(idValue);
                }
            }
        }
        return null;
    }

    private AnnotationProvider _getAnnotationProvider(String id) {
        AnnotationProvider provider = null;
        XmlModel sideFileModel = getSideFileModel();
        Document annotationDoc = sideFileModel.getDocument();
        if (annotationDoc != null) {
            Element root = annotationDoc.getDocumentElement();
            if (root != null) {
                Element annotationElement = _findExistingAnnotationElement(root,id);
                // The new element is created but not inserted. Asking for a provider alone
                // therefore leaves the side file unchanged until addAnnotationProperty attaches it
                // under the root.
                if (annotationElement == null) {
                    annotationElement =
                            annotationDoc.createElementNS(INSTANCE_ANNOTATION.getNamespace(),
                                                          INSTANCE_ANNOTATION.getName());
                    // node-id has no namespace because IDREF_ATTR was built with a null namespace.
                    // This same attribute is the key that _findExistingAnnotationElement reads
                    // back when it searches.
                    annotationElement.setAttributeNS(IDREF_ATTR.getNamespace(),
                                                     IDREF_ATTR.getName(),
                                                     id);
                }
                
                provider = new ExampleAnnotationProvider(sideFileModel,
                                                         annotationDoc,
                                                         annotationElement,
                                                         id);
            }
        }
        return provider;
    }
    
    private Element _findExistingAnnotationElement(Element root, String id) {
        if (root != null) {
            // Only the direct children of the root are scanned, so nested annotation elements are
            // never found. The first match in document order wins when two annotations share an
            // id.
            for (Node child = root.getFirstChild();
                 child != null;
                 child = child.getNextSibling()) {
                if (DomUtils.isElement(child)) {
                    Element element = (Element)child;
                    QualifiedName qName = DomUtils.getQualifiedName(element);
                    if (INSTANCE_ANNOTATION.equals(qName)) {
                        Attr idref = DomUtils.getAttribute(element,IDREF_ATTR);
                        // The match is exact, case-sensitive string equality on the attribute
                        // value, so "Item1" and "item1" are different annotations.
                        if (idref != null && id.equals(idref.getValue())) {
                            return element;
                        }
                    }
                }
            }
        }
        return null;
    }

    public static final QualifiedName XML_ID =
                                      QualifiedName.getQualifiedName("http://www.w3.org/XML/1998/namespace",
                                                                     "id");
    
    public final static String INSTANCE_ANNOTATION_NS = "http://www.example.org/instance-annotation";
    public final static QualifiedName INSTANCE_ANNOTATION =
                                      QualifiedName.getQualifiedName(INSTANCE_ANNOTATION_NS,
                                                                     "instance-annotation");
    public final static QualifiedName IDREF_ATTR =
                                      QualifiedName.getQualifiedName(null,
                                                                     "node-id");

}
