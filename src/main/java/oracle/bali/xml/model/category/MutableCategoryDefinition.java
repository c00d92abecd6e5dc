package oracle.bali.xml.model.category;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Icon;

/**
 * Class that defines a category, which is like a tag that
 * can be assigned to an XML element to define additional semantics
 * assigned to that element.  Categories are assigned to an
 * element via an attribute in Properties mode, and decorate a point
 * in the model hierarchy and have the same scope (parents and multiple
 * children).  They do not have a broader scope like Aspects, nor do
 * they have narrower scope (parents, but no children) like attributes.
 * Categories have a developer readable, non-localized unique identifier,
 * and a globalized user readable name.  They can also associate a
 * description and Icons.
 */
final public class MutableCategoryDefinition extends CategoryDefinition
{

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

    public Icon getSmallIcon()
    {
        return _smallIcon;
    }

    public void setSmallIcon(Icon smallIcon)
    {
        _smallIcon = smallIcon;
    }

    public int getDisplayOrder()
    {
        return _displayOrder;
    }

    /**
     * The value must be non-null, because trim would otherwise throw NullPointerException. Text
     * such as " 4 " becomes 4, and text that does not parse resets the order to
     * DEFAULT_DISPLAY_ORDER.
     */
    public void setDisplayOrder(String displayOrder)
    {
        try
        {
            _displayOrder = Integer.valueOf(displayOrder.trim());
        }
        catch (NumberFormatException e)
        {
            _displayOrder = DEFAULT_DISPLAY_ORDER;
        }
    }

    public float getPreferredPageRank()
    {
        return _preferredPageRank;
    }

    /**
     * The value must be non-null. Text such as "1.5" becomes 1.5f, and text that does not parse
     * becomes -1.0f, the no-rank value.
     */
    public void setPreferredPageRank(String preferredPageRank)
    {
        try
        {
            _preferredPageRank = Float.valueOf(preferredPageRank.trim());
        }
        catch (NumberFormatException e)
        {
            _preferredPageRank = -1.0f;
        }
    }

    public boolean getOpenByDefault()
    {
        return _openByDefault;
    }

    /**
     * Only "true" in any case sets the flag, so null or any other text clears it.
     */
    public void setOpenByDefault( String openByDefault )
    {
        if ("true".equalsIgnoreCase(openByDefault))
        {
            _openByDefault = true;
        }
        else
        {
            _openByDefault = false;
        }
    }

    /**
     * Returns an Iterator of CategoryDefinitions identifying any
     * valid sub-categories of this category.  The returned
     * Iterator will never be null, but may be empty if there are
     * no sub-categories defined for this category.
     */
    public Iterator<CategoryDefinition> getSubCategoryDefinitions()
    {
        if (_subCategoryMap == null)
            return Collections.<CategoryDefinition>emptyList().iterator();
        return _subCategoryMap.values().iterator();
    }

    /**
     * Returns a sub-CategoryDefinition given its identifier, or null
     * if there is no sub-category with the given identifier(or no
     * sub-categories are defined).
     */
    public CategoryDefinition getSubCategoryDefinition(String identifier)
    {
        if (_subCategoryMap == null)
            return null;
        return _subCategoryMap.get(identifier);
    }

    /**
     * Adds a sub-category definition for this category definition.
     */
    public void addSubCategoryDefinition(CategoryDefinition subCategory)
    {
        // A null sub-category is ignored. The map is created lazily and keeps insertion order, and
        // an existing entry with the same identifier is replaced in place.
        if (subCategory != null)
        {
            if (_subCategoryMap == null)
                _subCategoryMap = new LinkedHashMap<String, CategoryDefinition>();
            _subCategoryMap.put(subCategory.getIdentifier(), subCategory);
        }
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
     * the use of the CategoryDefinitionFactory methods
     */
    protected MutableCategoryDefinition(String identifier)
    {
        super(identifier);
    }

    private String _description = null;
    private Icon _smallIcon = null;
    private int _displayOrder = DEFAULT_DISPLAY_ORDER;
    private float _preferredPageRank = -1.0f;
    private boolean _openByDefault;

    private String _displayName;
    /**
     * Stays null until the first sub-category is added; the getters handle the null case.
     */
    private Map<String, CategoryDefinition> _subCategoryMap = null;

}
