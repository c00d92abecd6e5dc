package oracle.bali.xml.model.contract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.XmlMetadataConstants;
import oracle.bali.xml.metadata.structured.StructuredMetadataBean;

/**
 *  ContractDefinitionFactory
 *  This is responsible for creating ContractDefinition
 *  classes from contract metadata objects.
 *
 */
public class ContractDefinitionFactory
{

    /**
     * A null identifier is reported as the checked IllegalContractException rather than as the
     * constructor's IllegalArgumentException.
     */
    public static MutableContractDefinition createMutableContractDefinition(ContractIdentifier identifier) throws IllegalContractException
    {
        if (identifier == null)
            throw new IllegalContractException("The contract identifier cannot be null.");
        return new MutableContractDefinition(identifier);
    }

    /**
     *  Create Contract by parsing the given contract metadata
     */
    public static ContractDefinition createContractDefinition(StructuredMetadataBean contract) throws IllegalContractException
    {
        if ((contract == null) || !(XmlMetadataConstants.CONTRACT.equals(contract.getName())))
            throw new IllegalContractException("Unexpected StructuredMetadataBean passed to createContractDefinition: " + contract);

        // get the identifier from the contract element
        String idAttr = contract.getProperty(XmlMetadataConstants.ID_ATTR);
        // The id is validated before getContractIdentifier is called, so a null or empty id
        // becomes a checked IllegalContractException instead of an IllegalArgumentException.
        if (!ContractIdentifier.isValidIdentifier(idAttr))
            throw new IllegalContractException("ContractDefinitionFactory:  contract definition has invalid identifier: " + idAttr);
        ContractIdentifier identifier = ContractIdentifier.getContractIdentifier(idAttr);
        MutableContractDefinition result = createMutableContractDefinition(identifier);
        List<StructuredMetadataBean> children = contract.getChildren();
        for (Iterator<StructuredMetadataBean> iter = children.iterator(); iter.hasNext();)
        {
            StructuredMetadataBean child = iter.next();
            QualifiedName childName = child.getName();

            // Children with null values are skipped, and children with other names are ignored. If
            // a child repeats, its last non-null value wins.
            if (XmlMetadataConstants.GLOBAL_DISPLAY_NAME.equals(childName))
            {
                String childValue = child.getValue();
                if (childValue != null)
                {
                   result.setDisplayName(childValue);
                }
            }

            else if (XmlMetadataConstants.GLOBAL_DESCRIPTION.equals(childName))
            {
                String childValue = child.getValue();
                if (childValue != null)
                   result.setDescription(childValue);
            }
            else if (XmlMetadataConstants.REQUIRED_ANCESTOR_VIOLATION_MESSAGE.equals(childName))
            {
                String childValue = child.getValue();
                if (childValue != null)
                   result.setRequiredAncestorViolationMessage(childValue);
            }
        }

        return result;
    }

  /**
   *  Returns a List of ContractDefinitions parsed from the List of
   *  contract-definitions metadata objects grouped by metadata source
   */
    public static List<ContractDefinition> createContractDefinitions(List<StructuredMetadataBean> contractDefinitionsList)
    {
      List<ContractDefinition> resultList = new ArrayList<ContractDefinition>();
      for (Iterator<StructuredMetadataBean> iter = contractDefinitionsList.iterator(); iter.hasNext();)
      {
          // For each set of contract definitions get the List of
          // ContractDefinitions and add contents to the return List
          StructuredMetadataBean contractDefinitions = iter.next();
          List<ContractDefinition> partialList = createContractDefinitions(contractDefinitions);
          resultList.addAll(partialList);
      }
      return resultList;
    }

    /**
     *  Create List of Contracts by parsing the contract-definitions
     *  element of the structured metadata bean.
     *  @param contractDefinitions the structured metadata object containing
     *                             the contract definition elements
     *  @return a List of ContractDefinitions
     */
    public static List<ContractDefinition> createContractDefinitions(StructuredMetadataBean contractDefinitions)
    {
        // A null or wrongly named element gives an immutable empty list.
        if ((contractDefinitions == null)  || !(XmlMetadataConstants.CONTRACT_DEFINITIONS.equals(contractDefinitions.getName())))
            return Collections.emptyList();

        List<ContractDefinition> resultList = new ArrayList<ContractDefinition>();
        List<StructuredMetadataBean> contractList = contractDefinitions.getChildren();
        for (Iterator<StructuredMetadataBean> iter = contractList.iterator(); iter.hasNext();)
        {
            StructuredMetadataBean contract = iter.next();
            // An invalid contract is logged and skipped, so the remaining contracts are still
            // returned.
            try
            {
                ContractDefinition result = createContractDefinition(contract);
                resultList.add(result);
            }
            catch (IllegalContractException e)
            {
               _LOGGER.log(Level.WARNING, "Invalid contract definition encountered (and ignored)", e);
            }
            catch (RuntimeException rE)
            {
                _LOGGER.log(Level.SEVERE, "Unexpected exception encountered while processing contract definitions", rE);
            }
        }
        return resultList;
    }

    /**
     * Private to prevent this class from being instantiated
     */
    private ContractDefinitionFactory()
    {
    }  
    /** std logger for this package */
    private static final Logger _LOGGER = Logger.getLogger("oracle.bali.xml.model.contract");
}
