package oracle.bali.xml.model.category;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.Icon;

/**
 * Abstract class that defines a category, which is like a tag that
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
public abstract class CategoryDefinition implements Comparable<CategoryDefinition>
{

    /**
     * The identifier is never null, because the constructor rejects null, so getDisplayName and
     * compareTo can always fall back to it.
     */
    public final String getIdentifier()
    {
        return _identifier;
    }

    /**
     * Falls back to the identifier when no display name is supplied, so the result is never null.
     */
    public final String getDisplayName()
    {
        String displayName = getDisplayNameImpl();
        if (displayName == null)
             displayName = getIdentifier();

        return displayName;
    }

    public String getDescription()
    {
        return null;
    }

    public Icon getSmallIcon()
    {
        return null;
    }

    /**
     * DEFAULT_DISPLAY_ORDER (-1) means no explicit order was set; in CategoryDefinitionComparator
     * it sorts ahead of any non-negative order.
     */
    public int getDisplayOrder()
    {
        return DEFAULT_DISPLAY_ORDER;
    }

    /**
     * Indicates the preferred rank of the page in relation to the other
     * categories assigned to a component. A rank of 0 is for the highest
     * priority, rank increments by 1 for each subsequent category, etc.
     * The rank does not need to be continuous.  If a category is ranked
     * above the others being assigned to a component simply rank it 0 and
     * rank all of the other categories assigned to the component by moving
     * each one later in the order.  Categories need not set a preferred
     * page rank, and may consider this ranking when assigning the page in
     * its decision logic.
     */
    public float getPreferredPageRank()
    {
        // -1.0f stands for no preferred rank, because real ranks start at 0.
        return -1.0f;
    }

    public boolean getOpenByDefault()
    {
        return false;
    }

    /**
     * Returns an Iterator of CategoryDefinitions identifying any
     * valid sub-categories of this category.  The returned
     * Iterator will never be null, but may be empty if there are
     * no sub-categories defined for this category.
     */
    public Iterator<CategoryDefinition> getSubCategoryDefinitions()
    {
        return Collections.<CategoryDefinition>emptyList().iterator();
    }

    /**
     * Returns a sub-CategoryDefinition given its identifier, or null
     * if there is no sub-category with the given identifier(or no
     * sub-categories are defined).
     */
    public CategoryDefinition getSubCategoryDefinition(String identifier)
    {
        return null;
    }

    /** returns the displayName as the String representation of this definition */
    public String toString()
    {
        return getDisplayName();
    }

    /**
     * Standard method to support java.lang.Comparable.
     * Presently implemented based on the displayName.
     */
    public int compareTo(CategoryDefinition o)
    {
         // Compares display names case-sensitively, which can order differently from
         // CategoryDefinitionComparator's case-insensitive tie-break.
         return getDisplayName().compareTo(o.getDisplayName());
    }

    /**
     * Method to be overriden by subclasses.
     * Returns null if getIdentifier() is to be used
     */
    protected String getDisplayNameImpl()
    {
        return null;
    }

    /**
     * Throws IllegalArgumentException on a null identifier so that every instance has an
     * identifier.
     */
    protected CategoryDefinition(String identifier)
    {
        if (identifier == null)
            throw new IllegalArgumentException("CategoryDefinition: identifier cannot be null");
        _identifier = identifier;
    }

    /**
     * Sorts by display order first and then by display name, ignoring case. For example, orders 2
     * and 5 give -1, and two categories with order 3 named "b" and "A" put "A" first.
     */
    public static class CategoryDefinitionComparator implements Comparator<CategoryDefinition>
    {
        @Override
        public int compare(CategoryDefinition cd1, CategoryDefinition cd2)
        {
            if (cd1.getDisplayOrder() == cd2.getDisplayOrder())
                return cd1.getDisplayName().compareToIgnoreCase(cd2.getDisplayName());
            else
                return (cd1.getDisplayOrder() <= cd2.getDisplayOrder()) ? -1 : 1;
        }
    }

    public static final int DEFAULT_DISPLAY_ORDER = -1;

    private final String _identifier;
}
