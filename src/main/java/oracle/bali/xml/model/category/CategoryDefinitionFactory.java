package oracle.bali.xml.model.category;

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
 *  CategoryDefinitionFactory
 *  This is responsible for creating CategoryDefinition
 *  classes from category metadata objects.
 *
 */
public class CategoryDefinitionFactory
{

    /**
     * Checks for null up front so that callers get the checked IllegalCategoryException rather
     * than the constructor's IllegalArgumentException.
     */
    public static MutableCategoryDefinition createMutableCategoryDefinition(String identifier) throws IllegalCategoryException
    {
        if (identifier == null)
            throw new IllegalCategoryException("The category identifier cannot be null.");
        return new MutableCategoryDefinition(identifier);
    }

    /**
     *  Create Category by parsing the given category metadata
     */
    public static CategoryDefinition createCategoryDefinition(StructuredMetadataBean category) throws IllegalCategoryException
    {
        // Anything other than a category element is rejected, including null, with the bean's
        // string form in the message.
        if ((category == null) || !(XmlMetadataConstants.CATEGORY.equals(category.getName())))
            throw new IllegalCategoryException("Unexpected StructuredMetadataBean passed to createCategoryDefinition: " + category);

        // get the identifier from the category element
        String identifier = category.getProperty(XmlMetadataConstants.ID_ATTR);
        // A missing id attribute comes back here as null and makes this call throw, so a category
        // without an id is never built.
        MutableCategoryDefinition result = createMutableCategoryDefinition(identifier);
        List<StructuredMetadataBean> children = category.getChildren();
        for (Iterator<StructuredMetadataBean> iter = children.iterator(); iter.hasNext();)
        {
            StructuredMetadataBean child = iter.next();
            QualifiedName childName = child.getName();

            // Children whose values are null are skipped, so the defaults stay in place; a
            // repeated child overwrites the earlier value.
            if (XmlMetadataConstants.GLOBAL_DISPLAY_NAME.equals(childName))
            {
                String childValue = child.getValue();
                if (childValue != null)
                {
                   result.setDisplayName(childValue);
                }
            }
            else if (XmlMetadataConstants.PREFERRED_PAGE_RANK.equals(childName))
            {
                String childValue = child.getValue();
                if (childValue != null)
                {
                   // A rank that does not parse is stored as -1.0f rather than causing a failure.
                   result.setPreferredPageRank(childValue);
                }
            }
            else if (XmlMetadataConstants.OPEN_BY_DEFAULT.equals(childName))
            {
                String childValue = child.getValue();
                if (childValue != null)
                {
                   result.setOpenByDefault(childValue);
                }
            }
            else if (XmlMetadataConstants.GLOBAL_DESCRIPTION.equals(childName))
            {
                String childValue = child.getValue();
                if (childValue != null)
                {
                   result.setDescription(childValue);
                }
            }
            else if (XmlMetadataConstants.DISPLAY_ORDER.equals(childName))
            {
                String childValue = child.getValue();
                if (childValue != null)
                {
                    result.setDisplayOrder(childValue);
                }
            }
            else if (XmlMetadataConstants.SMALL_ICON.equals(childName))
            {
                // small icons are not read from the metadata
            }
            else if (XmlMetadataConstants.CATEGORY.equals(childName))
            {
                // Sub-categories are built recursively. A bad sub-category is logged and dropped
                // without failing the parent, and sub-categories with the same id replace earlier
                // ones.
                try
                {
                    CategoryDefinition subCategory = createCategoryDefinition(child);
                    if (subCategory != null)
                    {
                        result.addSubCategoryDefinition(subCategory);
                    }
                }
                catch (IllegalCategoryException e)
                {
                    _LOGGER.log(Level.WARNING, "Invalid sub-category definition encountered (and ignored)", e);
                }
                catch (RuntimeException rE)
                {
                    _LOGGER.log(Level.SEVERE, "Unexpected exception encountered while processing sub-category definitions", rE);
                }
            }
        }

        return result;
    }

  /**
   *  Returns a List of CategoryDefinitions parsed from the List of
   *  category-definitions metadata objects grouped by metadata source
   */
    public static List<CategoryDefinition> createCategoryDefinitions(List<StructuredMetadataBean> categoryDefinitionsList)
    {
      List<CategoryDefinition> resultList = new ArrayList<CategoryDefinition>();
      for (Iterator<StructuredMetadataBean> iter = categoryDefinitionsList.iterator(); iter.hasNext();)
      {
          // For each set of category definitions get the List of
          // CategoryDefinitions and add contents to the return List
          StructuredMetadataBean categoryDefinitions = iter.next();
          List<CategoryDefinition> partialList = createCategoryDefinitions(categoryDefinitions);
          resultList.addAll(partialList);
      }
      return resultList;
    }

    /**
     *  Create List of Categories by parsing the category-definitions
     *  element of the structured metadata bean.
     *  @param categoryDefinitions the structured metadata object containing
     *                             the category definition elements
     *  @return a List of CategoryDefinitions
     */
    public static List<CategoryDefinition> createCategoryDefinitions(StructuredMetadataBean categoryDefinitions)
    {
        // A null or wrongly named element yields an immutable empty list rather than an exception.
        if ((categoryDefinitions == null)  || !(XmlMetadataConstants.CATEGORY_DEFINITIONS.equals(categoryDefinitions.getName())))
            return Collections.emptyList();

        List<CategoryDefinition> resultList = new ArrayList<CategoryDefinition>();
        List<StructuredMetadataBean> categoryList = categoryDefinitions.getChildren();
        for (Iterator<StructuredMetadataBean> iter = categoryList.iterator(); iter.hasNext();)
        {
            StructuredMetadataBean category = iter.next();
            // One bad category is logged and skipped, so the other definitions in the group are
            // still returned.
            try
            {
                CategoryDefinition result = createCategoryDefinition(category);
                resultList.add(result);
            }
            catch (IllegalCategoryException e)
            {
               _LOGGER.log(Level.WARNING, "Invalid category definition encountered (and ignored)", e);
            }
            catch (RuntimeException rE)
            {
                _LOGGER.log(Level.SEVERE, "Unexpected exception encountered while processing category definitions", rE);
            }
        }
        return resultList;
    }

    /**
     * Private to prevent this class from being instantiated
     */
    private CategoryDefinitionFactory()
    {
    }
  
    /** std logger for this package */
    private static final Logger _LOGGER = Logger.getLogger("oracle.bali.xml.model.category");
}
