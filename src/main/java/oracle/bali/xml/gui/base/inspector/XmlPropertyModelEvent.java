/*
 * Wraps the arbitrary cause of a property model change; listeners read it back through getCause.
 */
package oracle.bali.xml.gui.base.inspector;

public class XmlPropertyModelEvent
{
    public XmlPropertyModelEvent(Object cause)
    {
        _cause = cause;
    }
    
    public Object getCause()
    {
        return _cause;
    }
    
    // ---- Instance variables --------------------------------------------------
        
    private Object _cause;

}
