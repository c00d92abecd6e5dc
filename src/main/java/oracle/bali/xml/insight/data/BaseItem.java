package oracle.bali.xml.insight.data;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Base class for the insight data list.
 */
public abstract class BaseItem
        implements XmlListDataItem, Comparable
{
    /**
     * Compares insert items in a case-insensitive manner.
     */
    public int compareTo(Object o)
    {
        // Throws ClassCastException if o is not a BaseItem. A null name on either side throws
        // NullPointerException.
        BaseItem b = (BaseItem)o;
        String name1 = this.getName();
        String name2 = b.getName();
        return compareInsensitive(name1, name2);
    }

    /**
     * Comparable using consistent case-insensitive ordering.
     */
    public static int compareInsensitive(String name1,
                                         String name2)
    {
        // The case-sensitive tie-break keeps the order total and consistent. For example "a" and
        // "A" compare equal ignoring case, but compareTo puts "A" (65) before "a" (97).
        int c = name1.compareToIgnoreCase(name2);
        if (0 == c)
        {
            // Names equal apart from case are ordered case-sensitively
            // so that "a" and "A" still get a consistent order.
            c = name1.compareTo(name2);
        }
        return c;
    }

    /**
     * Comparable using case-sensitive ordering
     */
    public static int compareSensitive(String name1,
                                       String name2)
    {
        return name1.compareTo(name2);
    }

    /**
     * Get name to use to identify this type of item.
     */
    public abstract String getTypeName();

    /**
     * Get display text for this item.
     */
    protected String getDisplayTextImpl()
    {
        return getName();
    }

    /**
     * Get display text for this item.
     */
    public String getDisplayText()
    {
        // The text is computed once and cached. If getDisplayTextImpl returns null, it is
        // recomputed on every call. Later changes to the name are not seen.
        if (text == null)
        {
            text = getDisplayTextImpl();
        }

        return text;
    }

    /**
     * Get display text.
     */
    public String toString()
    {
        return getDisplayText();
    }

    /**
     * Load and return an icon.
     */
    protected static Icon _loadIcon(Class sourceClass,
                                     String imageName)
    {
        Icon theIcon = null;
        try
        {
            // The image name is resolved relative to sourceClass's package. A missing resource or
            // any exception gives null, so callers must allow a null icon.
            URL imageURL = sourceClass.getResource(imageName);
            if (null != imageURL)
                theIcon = new ImageIcon(imageURL);
        }
        catch (Exception exc)
        {
            // Could not load icon.
            theIcon = null;
        }
        return theIcon;
    }

    /**
     * Return the icon for this particular item.
     */
    public abstract Icon getIcon();

    /**
     * Return the name of this item.
     */
    public abstract String getName();

    /**
     * Get the text to announce for accessibility purposes.
     * The default is to use the display text.
     */
    public String getAccessibleText()
    {
        return this.getDisplayText();
    }

    //-------------------------------------------------------------------------
    // INSTANCE FIELDS
    //-------------------------------------------------------------------------
    private String text;
}
