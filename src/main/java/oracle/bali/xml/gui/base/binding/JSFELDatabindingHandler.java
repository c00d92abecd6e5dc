/*
 * Switches the EL databinding handler to '#' expressions, so bound values are written and
 * recognized as #{...}, and reports deferred EL as supported and dynamic EL as not.
 */
package oracle.bali.xml.gui.base.binding;

import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.XmlContext;

import org.w3c.dom.Node;

/* EL databinding handler for JSF, which uses '#' expressions.
 */
public class JSFELDatabindingHandler extends ELDatabindingHandler
{
    public boolean supportDynamicEL(XmlContext context, XmlKey key, Node node)
    {
        return false;
    }
    
    public boolean supportDeferredEL(XmlContext context, XmlKey key, Node node)
    {
        return true;
    }

    protected char getExpressionChar()
    {
        // JSF
        return '#';
    }
    
}
