package oracle.bali.xml.gui.base.binding;

/* EL databinding handler for JSF, which uses '#' expressions.
 */
public class JSFELDatabindingHandler extends ELDatabindingHandler
{
    /**
     * These no-argument overloads do not override the three-argument interface methods, which stay
     * inherited from the parent.
     */
    public boolean supportDynamicEL()
    {
        return false;
    }
    
    public boolean supportDeferredEL()
    {
        return true;
    }

    protected char getExpressionChar()
    {
        // JSF
        return '#';
    }
    
}
