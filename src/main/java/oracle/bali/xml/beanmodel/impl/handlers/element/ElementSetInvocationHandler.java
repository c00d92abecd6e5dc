/*
 * Puts one child element value in place, for "set" methods in "simple" style. A bean argument is
 * inserted as an element, replacing every existing child whose name the property accepts; any
 * other argument is converted to text and written into the first existing child with the
 * property's first name, or into a new element. Both paths that insert call insertChild, which
 * asks the model for a grammar-valid position near the requested one and fixes namespace prefixes
 * before inserting.
 */
package oracle.bali.xml.beanmodel.impl.handlers.element;

import java.lang.reflect.Method;
import java.util.List;

import oracle.bali.xml.beanmodel.XmlBaseType;
import oracle.bali.xml.beanmodel.annotation.Operation;
import oracle.bali.xml.beanmodel.annotation.OperationLiteral;
import oracle.bali.xml.beanmodel.impl.DynamicProxyContext;
import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.position.DomPositionFactory;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.XmlModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Dynamic Proxy {@link java.lang.reflect.InvocationHandler} for method invocations on
 * {@link XmlBaseType} objects of the form:
 *   <pre>
 *     {@literal @}{@link Operation}(styleHint = "simple")
 *     XXX setXXX(ChildX x)
 *   </pre>
 * This instructs the XmlModel subsystem to set a valid child Element on the Node 
 * using the argument's type to determine the proper order in which the Element
 * should be inserted.
 */
public class ElementSetInvocationHandler extends ElementInvocationHandler {

    public ElementSetInvocationHandler() {
        super();
    }

    @Override
    public Operation getOperation() {
        return new OperationLiteral("set", "simple");
    }

    @Override
    protected Object invokeImpl(XmlBaseType xmlModelRoot, Method method, Object[] args, 
                                DynamicProxyContext localContext, Element parentElement, 
                                XmlKey xmlKey, List<QualifiedName> childElementNames
    ) throws Throwable {
        // Unlike the attribute setter, null does not remove anything here; it is rejected with
        // IllegalArgumentException.
        if (args[0] == null) {
            throw new IllegalArgumentException("Method: " + method + 
                                               " cannot be called with a null argument");
        }
        // The runtime type chooses the path: proxies for element children, any other object as a
        // simple text value.
        if (args[0] instanceof XmlBaseType) {
            XmlBaseType childBean = (XmlBaseType)args[0];
            setElementChild(localContext, parentElement, localContext.getXmlKey(), 
                            childBean, childElementNames);
        } else {
            // Simple values always use the first accepted name, so a substitution member is never
            // chosen on this path.
            setElementChild(localContext, parentElement, localContext.getXmlKey(), 
                            childElementNames.get(0), args[0]);
        }
        return null;
    }

    protected void setElementChild(DynamicProxyContext context, Element parentElement, 
                                   XmlKey parentKey, XmlBaseType childBean,
                                   List<QualifiedName> expectedNames
    ) {
        // The bean's DOM node must be an Element whose name the property accepts.
        Node childNode = childBean.getDomNode();
        if (!DomUtils.isElement(childNode)) {
            throw new IllegalStateException("Expected new child Node to be of Element type, but"
                + " found: " + childNode);
        }
        Element childElement = (Element)childNode;
        QualifiedName childElementName = DomUtils.getQualifiedName(childElement);
        // Example: with accepted names a and b, a bean whose element is named c raises
        // UnsupportedOperationException and the document is left unchanged.
        if (!expectedNames.contains(childElementName)) {
            throw new UnsupportedOperationException("Attempt to set a child that was created with"
                + " a conflicting qualified name.");
        }
        XmlKey childKey = context.getXmlModel().getElementKey(parentKey, childElementName);
        // Default request is inside the parent; it is replaced below when old children exist.
        DomPosition requestedPosition = DomPositionFactory.inside(parentElement);

        List<Element> existingChildren = 
            DomUtils.getNamedChildElements(parentElement, expectedNames);
        
        // Return if already the same Element as the child of the parentNode
        if (!existingChildren.isEmpty()) {
            // If the bean's element is already the only match, nothing changes; if it is one of
            // several, it is removed with the others and inserted again.
            if (existingChildren.size() == 1 && existingChildren.get(0) == childElement) {
                return;
            }

            // request insertion where the last existing child was
            Element lastExistingChild = existingChildren.get(existingChildren.size() - 1);
            // The following sibling is taken before removal so the request keeps the old place;
            // when the last match ends the parent, the inside-parent request stays.
            Node nodeAfterLastExistingChild = lastExistingChild.getNextSibling();
            if (nodeAfterLastExistingChild != null) {
                requestedPosition = DomPositionFactory.before(nodeAfterLastExistingChild);
            }

            // Remove the Elements
            for (Element existingChild : existingChildren) {
                // The bean's own element may be among these and is reinserted below.
                parentElement.removeChild(existingChild);
            }
        }
        // The model may still move the element to a grammar-valid slot near the request.
        insertChild(context.getXmlModel(), parentElement, parentKey, childElement, childKey,
                    requestedPosition);
    }

    protected void setElementChild(DynamicProxyContext context, Element parentElement, 
                                   XmlKey parentKey, QualifiedName childName, 
                                   Object childValue
    ) {
        XmlKey childKey = context.getXmlModel().getElementKey(context.getXmlKey(), childName);
        // Conversion happens before any DOM change, so a failing conversion leaves the document
        // untouched.
        String stringValue = convertSimpleTypeToString(context.getXmlModel(), childKey, childValue);
        
        // Only children with this exact name are considered, not substitution group members.
        List<Element> existingChildren =
            DomUtils.getNamedChildElements(parentElement, childName);

        Element firstExistingChild = null;        
        // The first match in document order is kept; each later one is removed.
        for (Element existingChild : existingChildren) {
            if (firstExistingChild == null) {
                firstExistingChild = existingChild;
            } else {
                // multiple Elements map to this simple value;
                // keep the first one and delete the others
                parentElement.removeChild(existingChild);
            }
        }

        Document document = context.getXmlModel().getDocument();
        // Whether the text is written as CDATA comes from the metadata for this child's key.
        boolean preferCDATA = 
            context.getXmlModel().getXmlMetadataResolver().getPrefersCDATAValue(childKey);
        
        // set the text content if it's already an Element, otherwise create the child Element
        // and ensure it is inserted in the proper position
        if (firstExistingChild != null) {
            // An existing element keeps its position; only its text is replaced.
            DomUtils.setTextContent(firstExistingChild, stringValue, preferCDATA);
        } else {
            Element newChild = document.createElementNS(childName.getNamespace(), 
                                                        childName.getName());
            DomUtils.setTextContent(newChild, stringValue, preferCDATA);
            // A new element is requested inside the parent, and insertChild lets the model pick
            // the valid slot.
            insertChild(context.getXmlModel(), parentElement, parentKey, newChild, childKey,
                        DomPositionFactory.inside(parentElement));
        }
    }

    /**
     * A null request falls back to inside the parent. If the model finds no valid position, the
     * requested one is used unchanged.
     */
    protected void insertChild(XmlModel xmlModel, Node parentElement, XmlKey parentKey,
                               Node childElement, XmlKey childKey, 
                               DomPosition requestedPosition) {

        if (requestedPosition == null) {
            requestedPosition = DomPositionFactory.inside(parentElement);
        }
        DomPosition choosenPosition = 
            xmlModel.findValidInsertionPosition(childKey, childElement, requestedPosition,
                                                parentKey);
        if (choosenPosition == null) {
            choosenPosition = requestedPosition;
        }
        // Prefixes are fixed only when the parent lies in the model's document hierarchy, and
        // before insertion so the child enters with its prefixes already fixed.
        if (xmlModel.isInModelDocumentHierarchy(parentElement)) {
            xmlModel.fixPrefixes(parentElement, childElement);
        }
        DomUtils.insertNodeAtPosition(choosenPosition, childElement);
    }
}
