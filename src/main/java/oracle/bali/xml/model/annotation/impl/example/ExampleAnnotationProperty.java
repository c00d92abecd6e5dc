/*
 * Wraps one property element of an annotation element. The property's qualified name is the
 * element's own name, and its value is the element's full text content. Setting a value replaces
 * all of the element's children with a single text node, as the DOM setTextContent contract
 * defines.
 */
package oracle.bali.xml.model.annotation.impl.example;

import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.model.annotation.AnnotationProperty;
import oracle.bali.xml.model.annotation.InvalidAnnotationException;

import org.w3c.dom.Element;

public class ExampleAnnotationProperty extends AnnotationProperty {
    public ExampleAnnotationProperty(Element propertyElement) {
        _propertyElement = propertyElement;
    }

    public Element getElement() {
        return _propertyElement;
    }

    public QualifiedName getName() {
        return DomUtils.getQualifiedName(getElement());
    }

    /**
     * getTextContent joins the text of all descendants, so any nested markup is flattened into one
     * string.
     */
    public String getValue() {
        return getElement().getTextContent();
    }

    /**
     * By their very nature, instance annotation properties cannot
     * have default values.
     */
    public boolean isSpecified() {
        return true;
    }

    public void setValue(String value) throws InvalidAnnotationException {
        getElement().setTextContent(value);
    }

    private Element _propertyElement = null;
}
