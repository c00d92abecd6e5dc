package oracle.bali.xml.model.contract;

/**
 * Class that defines a contract, which can be added to the Properties mode
 * contract definition of an element.  By adding the contract definition to
 * an element, the element will support the contract and can be related in
 * the property mode accordingly
 */
public abstract class ContractDefinition
{
    /**
     * Never null, because the constructor rejects null.
     */
    public final ContractIdentifier getIdentifier()
    {
        return _identifier;
    }
    /** returns the displayName, or the identifier if no displayName is set */
    public final String getDisplayName()
    {
        // Falls back to the identifier's string form when no display name is set, so the result is
        // never null.
        String displayName = getDisplayNameImpl();
        if (displayName == null)
            displayName = getIdentifier().toString();
        return displayName;
    }
    
    public String getDescription()
    {
        return null;
    }
    
    /**
     * Method to be overriden by subclasses.
     * Returns null if the identifier is to be used
     */
    protected String getDisplayNameImpl() { return null; }

    /**
     * Method to be overriden by the subclasses.  Returns the message used
     * when a required ancestor contract is missing, or null if none is set.
     * @return the required ancestor violation message, or null
     */
    public String getRequiredAncestorViolationMessage( )
    {
        return null;
    }

    /**
     * Throws IllegalArgumentException on a null identifier so that getIdentifier and
     * getDisplayName never see null.
     */
    protected ContractDefinition(ContractIdentifier identifier)
    {
        if (identifier == null)
            throw new IllegalArgumentException("ContractDefinition: identifier cannot be null");
        _identifier = identifier;
    }

    private final ContractIdentifier _identifier;
}
