package oracle.bali.xml.gui.base.binding;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.position.DomPositionFactory;
import oracle.bali.xml.dom.traversal.TreeTraversal;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.GrammarException;
import oracle.bali.xml.grammar.SimpleType;
import oracle.bali.xml.grammar.util.JavaTypeManager;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.XmlCommitException;
import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.model.XmlMetadataResolver;
import oracle.bali.xml.util.ELSupportingDatabindingHandler;
import oracle.bali.xml.util.XmlModelUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Databinding handler that encodes the values of the DOM nodes as EL
 * expression strings.
 */

public class ELDatabindingHandler implements ELSupportingDatabindingHandler
{

    /**
     * Databinds or unbinds a simple data type element/attribute value.
     * A bound value is encoded as an EL expression beginning with the
     * character returned by getExpressionChar.
     */
    public void setDatabound(XmlContext context,
                             XmlKey key,
                             Node node,
                             Node ownerElement,
                             boolean enable)
    {
        // The owner is cast to Element below, so other node types are refused up front.
        if (ownerElement.getNodeType() != Node.ELEMENT_NODE)
            throw new IllegalArgumentException("owner needs to be an element");

        boolean isAttribute = (key.getNodeType() == Node.ATTRIBUTE_NODE);
        boolean isElement = (key.getNodeType() == Node.ELEMENT_NODE);
        Element element = (Element)ownerElement;
        XmlMetadataResolver resolver = context.getModel().getXmlMetadataResolver();
        // the character that begins an EL expression
        char c = getExpressionChar();
        // A null node means the attribute or element does not exist yet; it is created when
        // binding an element.
        String oldValue = (null != node) ? _getValue(node) : null;
        String newValue = null;
        if (enable)
        {
            // The type is resolved against the unbound value to learn whether it maps to a Java
            // String.
            SimpleType simpleType = resolver.getModifiedSimpleType(node, key, oldValue);
            newValue = oldValue;
            boolean isStringType = false;
            try
            {
                Class cls = JavaTypeManager.getInstance().getJavaClass(simpleType);
                isStringType = (null == cls) ? 
                               false : 
                               String.class.isAssignableFrom(cls);
            }
            catch (GrammarException ex)
            {
            }
            // An empty or missing value falls back to the schema default; string types with no
            // default bind to an empty literal.
            if (null == newValue || "".equals(newValue))
            {
                newValue = _getDefaultValue(context, key);
                if (isStringType && (newValue == null)) {
                  newValue = "";
                }
            }
            // Example with '$': value abc gives ${'abc'}, and a's gives ${'a\'s'}; a non-string
            // with no value gives ${null}.
            newValue = (!isStringType && (newValue == null)) ? 
                        (c + "{null}") : 
                        (c + "{\'"+newValue.replace("\\", "\\\\").replace("'", "\\'")+"\'}");
            // The type is re-resolved with the expression so it may accept EL; a null type skips
            // validation.
            SimpleType newType=resolver.getModifiedSimpleType(node, key, 
                                                              newValue);
            if (null != newType)
            {
                try
                {
                    newType.validateValue(newValue);
                }
                catch (Exception ex)
                {
                String text = "Could not databind node {0} to value {1}.";
                MessageFormat format = new MessageFormat(text); 
                Object[] args = new Object[] { key.getLocalName(), newValue };
                throw new IllegalArgumentException(format.format(args));                
                }
            }
            
            if (isAttribute)
            {
                DomUtils.setAttribute(element,
                                      key.getNamespace(),
                                      key.getLocalName(), newValue);
            }
            else if(isElement)
            {
                if (null != node)
                    DomUtils.setTextNodeValue(node, newValue);
                else
                {
                    // add the element then the value
                    Element el = element.getOwnerDocument().
                                 createElementNS(key.getTargetNamespace(),
                                                 key.getLocalName());
                    DomUtils.setTextNodeValue(el, newValue);
                    DomPosition parentNodePosition =
                           DomPositionFactory.inside(element);
                    // A detached owner cannot go through the model, so the insertion point comes
                    // from the owner traversal and the node is inserted directly into the DOM.
                    if (!DomUtils.isInDocumentHierarchy(element))
                    {
                        TreeTraversal traversal =
                             XmlModelUtils.getPropertyEditorOwnerTraversal(ownerElement);

                        XmlKey ownerElementKey =
                               XmlModelUtils.getOwnerTraversalDerivedXmlKey(traversal,
                                                                 element,
                                                                 context.getActiveView());
                        DomPosition requestPosition =
                          context.getModel().findValidInsertionPosition(key, 
                                             el,
                                             DomPositionFactory.inside(ownerElement),
                                             ownerElementKey);

                        DomUtils.insertNodeAtPosition(requestPosition, el);
                    }
                    else
                    {
                    // Insertion failure is only logged; the method still returns normally.
                    try
                    {
                    context.getModel().insertNode(el, parentNodePosition, false);    
                    }
                    catch (XmlCommitException xce)
                    {
                    context.getLogger().log(Level.SEVERE,
                                            "couldn't insert simple type element",
                                            xce);                        
                    }
                    }
                }
            }
        }
        else // disable
        {
            // Unbinding assumes the simple form c{'literal'}; only the first opening and first
            // closing brace are stripped.
            newValue = oldValue;
            // assume the basic statement is #{element}
            // remove complete preceding brace
            newValue = _removeSubstring(newValue, c + "{");
            // remove complete ending brace
            newValue = _removeSubstring(newValue, "}");
            // derive single quote value
            newValue = newValue.trim();
            // Only a value wrapped in single quotes is unwrapped, e.g. ${'abc'} gives abc;
            // anything else, such as ${a.b}, becomes empty and the node is removed.
            if ((newValue.indexOf('\'') == 0) && 
                (newValue.lastIndexOf('\'') == (newValue.length() - 1)))
            {
                newValue = newValue.substring(1, newValue.length() - 1).replaceAll("\\\\(.)", "$1");
                // The result of trim is discarded, so inner whitespace inside the quotes is kept.
                newValue.trim();
            }
            else
                newValue = "";
            // Empty values and the quoted text 'null' remove the attribute or child element
            // instead of writing a value.
            if ("".equals(newValue) || "'null'".equals(newValue))
            {
            // remove attr/child
            if (isAttribute)
                element.removeAttributeNS(key.getNamespace(), key.getLocalName());
            else if(isElement)
                element.removeChild(node);
            }
            else
            {
            // As in the enable path, a null type skips validation.
            SimpleType newType=resolver.getModifiedSimpleType(node, key, 
                                                              newValue);
            try
            {
                if (null != newType)
                newType.validateValue(newValue);
            }
            catch (Exception ex)
            {
                String text = "Could not remove databinding on node {0} to value {1}.";
                MessageFormat format = new MessageFormat(text); 
                Object[] args = new Object[] { key.getLocalName(), newValue };
                throw new IllegalArgumentException(format.format(args));                
            }

            if (isAttribute)
            {
                DomUtils.setAttribute(element,
                                      key.getNamespace(),
                                      key.getLocalName(), newValue);
            }
            else if(isElement)
            {
                if (null != node)
                    DomUtils.setTextNodeValue(node, newValue);
                else
                {
                    // add the element then the value
                    Element el = element.getOwnerDocument().
                                 createElementNS(key.getTargetNamespace(),
                                                 key.getLocalName());
                    DomUtils.setTextNodeValue(el, newValue);
                    DomPosition position =
                       DomPositionFactory.inside(element);

                    try
                    {
                    context.getModel().insertNode(el, position, false);
                    }
                    catch (XmlCommitException xce)
                    {
                    context.getLogger().log(Level.SEVERE,
                                            "couldn't insert simple type element",
                                            xce);                        
                    }
                }
            }
            }
        }
    }
    /**
     * Return true if the value is databound, which is indicated by the
     * expression character immediately followed by a left curly.
     * 
     * @param value the value of the node being edited.
     * 
     */
    public boolean isDatabound(XmlContext context, XmlKey key, Node node,
                               Node IFCNode, Object value)
    {
        context.getModel().getXmlMetadataResolver();
        if (!(value instanceof String))
            return false;
        // Any occurrence of the expression char followed by a brace counts, not only at the start;
        // non-String values are never databound.
        String s = getExpressionChar() + "{";
        return (value.toString().indexOf(s) != -1);
    }
    
    /**
     * Return the databinding representation of the parsed element given by the 
     * list parseExpression.
     * 
     * @param list  List of String objects.  For the JSP, an element may be 
     *              #{object3.string1}, then the returned list will be:
     *              
     *              "object3"
     *              "string1" 
     * 
     * @return #{object3.string1} as a string
     * @see parseExpression
     */
    public String getDataboundExpression(XmlContext context,
                                         XmlKey key,
                                         Node node,
                                         Node owner,
                                         List list)
    {
        // Each part is followed by a dot, and the last dot is overwritten by the closing brace,
        // e.g. [a, b] gives ${a.b}.
        StringBuffer databinding = new StringBuffer();
        // the character that begins an EL expression
        String s = getExpressionChar() + "{";
        databinding.append(s);
        Iterator it = list.iterator();
        while(it.hasNext())
        {
            databinding.append(it.next());
            databinding.append('.');
        }
        // With an empty list the opening brace itself is replaced, giving "$}".
        databinding.setCharAt(databinding.length()-1, '}');
        return databinding.toString();
    }
    
    /**
     * Return the List of objects below the element.
     * 
     * @param value the value element
     * 
     * @return List of String objects.
     */
    public List parseExpression(XmlContext context,
                                XmlKey key,
                                Node node,
                                Node owner,
                                Object value)
    {
        String v = value.toString();
        char c = getExpressionChar();
        // Assume simple case, #{someobject.somevalue}
        if (v.indexOf(c) == 0)
            v = v.substring(1);
        c = '{';
        if (v.indexOf(c) == 0)
            v = v.substring(1);
        c = '}';
        // An empty remainder is left as it is.
        if (v.length() > 0 && v.indexOf(c) == (v.length()-1))
            v = v.substring(0, v.length()-1);
        String[] s = v.split("\\.");
        // The returned list is fixed-size and backed by the split array.
        return Arrays.asList(s);
    }
    
    public boolean supportDynamicEL(XmlContext context,
                                    XmlKey key,
                                    Node node)
    {
        return true;
    }

    public boolean supportDeferredEL(XmlContext context,
                                     XmlKey key,
                                     Node node)
    {
        return false;
    }

    public boolean isEditingBodyOfExpression(XmlContext context,
                                             XmlKey key,
                                             Node node)
    {
        return false;
    }

    /* Common non-interface methods are below.
     */
      
    protected char getExpressionChar()
    {
        // JSP, which is the default
        return '$';
    }
    
    private String _getValue(Node node)
    {
        String s = null;
        if (node.getNodeType() == Node.ATTRIBUTE_NODE)
            s = node.getNodeValue();    
        else if (node.getNodeType() == Node.ELEMENT_NODE)
            s = DomUtils.getTextNodeValue(node);
        return s;
    }
    
  /**
   * Internal method for removing a substring from a string.  Returns
   * the string with the first occurrence of 'value' removed.
   * Does not whack the internal string.
   * 
   * @param someString String the string to process
   * @param value the substring to remove 
   * @return the string with the value removed
   */
  private static String _removeSubstring(String someString, String value)
  {
    int pos = someString.indexOf(value);
    int valueLength = value.length();
    if (pos != -1)
      if (pos == 0)
      {
        someString = someString.substring(valueLength);
      }
      else
      {
        String temp = someString.substring(0, pos);
        // If the match is at the end, nothing follows it to append.
        if (pos != (someString.length() - valueLength))
        {
          temp += someString.substring(pos + valueLength);
        }
        someString = temp;
      }
    return someString;
  }
    
  /**
   * Returns the default value of the attribute or element for the key.
   * 
   * @param key the key of the attribute or element
   */
  private String _getDefaultValue(XmlContext context, XmlKey key)
  {
      return context.getModel().getXmlMetadataResolver().getDefaultValue(key);
  }
  
}
