package oracle.bali.xml.model.contract;

final public class MutableContractDefinition extends ContractDefinition
{

    /**
     * Null falls back to the identifier's string form in getDisplayName.
     */
    public void setDisplayName(String displayName)
    {
        _displayName = displayName;
    }

    public String getDescription()
    {
        return _description;
    }

    public void setDescription(String description)
    {
        _description = description;
    }

    /**
     * Returns the violation message for a required ancestor contract
     */
    public String getRequiredAncestorViolationMessage( )
    {
        return _reqAncestorViolationMsg;
    }

    /**
     * Sets the violation message for a required ancestor contract
     */
    public void setRequiredAncestorViolationMessage( String message )
    {
        _reqAncestorViolationMsg = message;
    }

    /**
     * Method that returns the cached displayName based on the subclass that implements it
     */
    protected String getDisplayNameImpl()
    {
        return _displayName;
    }
    /**
     * Protected constructor to force this class to be instantiated through
     * the use of the ContractDefinitionFactory methods
     */
    protected MutableContractDefinition(ContractIdentifier identifier)
    {
        super(identifier);
    }

    private String _displayName = null;
    private String _description = null;
    private String _reqAncestorViolationMsg = null;
}
