package oracle.bali.xml.model.annotation;

import oracle.bali.xml.grammar.QualifiedName;

/**
 * Indicates an invalid annotation property name or value on a node.
 */
public class InvalidAnnotationException 
        extends Exception
{
    /**
     * Constructor accepts the identifier of the node instance triggering the
     * exception as well as the name, value, localized message text, and cause
     * (i.e. root exception). 
     *
     * @param nodeIdentifier the path to the node, cannot be null
     * @param name the name of the problem annotation property, cannot be null
     * @param value the value of the annotation property causing the problem
     * @param localizedMessage translated text of the exception
     * @param cause the reason behind the exception
     */
    public InvalidAnnotationException(String nodeIdentifier,
                                      QualifiedName name,
                                      String value, 
                                      String localizedMessage,
                                      Throwable cause)
    {
        // The superclass is built before validation, so the message and cause are set even when
        // the arguments are rejected.
        super(localizedMessage, cause);
        // Both identifier and name are required. The value may be null, for example when the name
        // itself is the problem.
        if ( nodeIdentifier == null  || name==null )
        {
            throw new IllegalArgumentException
             ("InvalidAnnotationException: nodeIdentifier and name must not be null");
        }
        _nodeIdentifier = nodeIdentifier;
        _name = name;
        // The offending value is kept as given, including null.
        _value = value;
    }
    
    /**
     * Returns a string identifying the node where the
     * InvalidAnnotationException has been thrown.
     */
    public String getNodeIdentifier()
    {
        return _nodeIdentifier;
    }
    
    /**
     * Returns the name of the offending annotation property.  
     */
    public QualifiedName getName()
    {
        return _name;
    }
    
    /**
     * Returns the value of the annotation property (which is invalid).
     */
    public String getValue()
    {
        return _value;
    }
    
    /// Private instance variables. ////////////////////////////////////////////
    private final String          _nodeIdentifier;
    private final QualifiedName   _name;            
    private final String          _value;
}
