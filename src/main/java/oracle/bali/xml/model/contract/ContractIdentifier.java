package oracle.bali.xml.model.contract;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Instances are interned per name, so there is one instance for each distinct string and equality
 * can be reference identity.
 */
public class ContractIdentifier implements java.lang.Comparable
{
    /**
     * Returns the shared instance for the name and throws IllegalArgumentException for a null or
     * empty name.
     */
    public static ContractIdentifier getContractIdentifier(String contractName)
    {
        if (!isValidIdentifier(contractName))
            throw new IllegalArgumentException("The contract identifier is not valid: " + contractName);
        ContractIdentifier identifier = 
            _sContractIdentifierMap.get(contractName);
        if (identifier == null)
        {
            ContractIdentifier newIdentifier = new ContractIdentifier(contractName);
            // putIfAbsent settles races between threads. If another thread stored an instance
            // first, that one is returned and ours is discarded, which keeps instances unique.
            identifier = _sContractIdentifierMap.putIfAbsent(contractName, newIdentifier);
            if (identifier == null)
                identifier = newIdentifier;
        }

        return identifier;
    }

    public static boolean isValidIdentifier(String contractName)
    {
        if (contractName == null || contractName.length() == 0)
            return false;
        return true;
    }
    
    public int hashCode()
    {
        return _hashCode;
    }
    
    /**
     * Reference equality is valid only because getContractIdentifier is the only way to create an
     * instance.
     */
    public boolean equals(Object obj)
    {
        // since only unique ContractIdentifiers may be created, this method simply performs == comparison.
        return obj == this;
    }

    /**
     * Casting a non-ContractIdentifier throws ClassCastException, and a null argument throws
     * NullPointerException.
     */
    public int compareTo(Object o) throws ClassCastException
    {
          // this ContractIdentifier is equal to the passed object
          // so return 0
          if (this == o)
              return 0;

          // test compatiblity with the object
          ContractIdentifier testObj = (ContractIdentifier)o;

          // pass through to the contract identifier identifier String
          return _identifier.compareTo(testObj._identifier);
    }

    public String toString()
    {
        return _identifier; 
    }
    
    private ContractIdentifier(String identifier)
    {
        _identifier = identifier;
        // cache hashCode from string to avoid recomputing it
        _hashCode = _identifier.hashCode();
    }
    
    private static ConcurrentHashMap<String, ContractIdentifier> _sContractIdentifierMap = new ConcurrentHashMap<String, ContractIdentifier>(37,0.75f,3);
    
    private final String _identifier;
    private final int    _hashCode;
}
