/*
 * Writes or removes one attribute on the element behind a proxy, for "set" methods in "simple"
 * style. A null first argument removes the attribute if it is present. Any other value is
 * converted to a string using the attribute's XmlKey from the model and stored with
 * setAttributeNS, replacing any earlier value.
 */
package oracle.bali.xml.beanmodel.impl.handlers.attribute;

import java.lang.reflect.Method;

import oracle.bali.xml.beanmodel.XmlBaseType;
import oracle.bali.xml.beanmodel.annotation.Operation;
import oracle.bali.xml.beanmodel.annotation.OperationLiteral;
import oracle.bali.xml.beanmodel.impl.DynamicProxyContext;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.XmlKey;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

public class AttributeSetInvocationHandler extends AttributeInvocationHandler {
    public AttributeSetInvocationHandler() {
        super();
    }

    @Override
    public Operation getOperation() {
        return new OperationLiteral("set", "simple");
    }

    @Override
    protected Object invokeImpl(XmlBaseType proxy, Method method, Object[] args, 
                                DynamicProxyContext context, Element parent,
                                QualifiedName attrName) throws Throwable {

        // a null value removes the attribute
        if (args[0] == null) {
            // Removing only when the attribute exists makes a null set on an absent attribute a
            // no-op.
            Attr attr = parent.getAttributeNodeNS(attrName.getNamespace(), attrName.getName());
            if (attr != null) {
                parent.removeAttributeNode(attr);
            }
        } else {
            // The key links the attribute to its model entry, so the conversion can format the
            // value for that attribute.
            XmlKey attrKey = context.getXmlModel().getAttributeKey(context.getXmlKey(), attrName);
            String value = convertSimpleTypeToString(context.getXmlModel(), attrKey, args[0]);
            parent.setAttributeNS(attrName.getNamespace(), attrName.getName(), value);
        }
        // Setters produce no value, so the proxy call returns null.
        return null;
    }
}
