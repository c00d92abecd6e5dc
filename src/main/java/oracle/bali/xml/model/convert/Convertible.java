package oracle.bali.xml.model.convert;

import javax.swing.Icon;

import oracle.bali.xml.model.XmlCommitException;
import oracle.bali.xml.model.category.CategoryDefinition;

import org.w3c.dom.Node;

/**
 * This class represents an item that can be converted from its current form
 * into a new form in an XmlContext.
 *
 * Convertibles, like creatables, are instantiated and returned from an
 * XmlContext based on metadata and supplied context. Implementations of
 * this interface should pay close attention to expected performance
 * characteristics -- properties such as displayName and supported
 * contexts are requested very frequently.
 *
 */
public abstract class Convertible {

  /**
   * Returns the category to which this item belongs. The default is the XML
   * category, but other categories can be specified.
   *
   * @return CategoryDefinition the category for this definition, or XML
   * if the category is unknown or not applicable
   */
  public CategoryDefinition getCategory() {
    // All convertibles share one static category instance unless a subclass overrides this.
    return _xmlCategoryDefinition;
  }

  /**
   * Return a short description for this convertable. The description should be a small
   * amount of text (preferably less than one line) that describes the usage
   * of this Convertible. It is used for example in a tooltip over the
   * equivalent Icon, or in the context menu.
   *
   * Although this value is allowed to be null, it is expected that
   * implementations should always return a valid value in order to improve
   * the user experience.
   *
   * @return String a short description for this convertable.
   */
  public abstract String getShortDescription();

  /**
   * Return a user-friendly display name for this convertable. The
   * display name will typically be used directly when presenting menu items
   * to the user, and will show up in tool tip flyovers and dialog titles.
   * The display name
   * should be localized/internationalized as appropriate for the runtime
   * context.
   *
   * @return String the name to use when presenting this Convertible
   * to the user.
   */
  public abstract String getDisplayName();

  /**
   * Return an Icon that could be used when displaying a representation
   * of this convertable.
   * @return Icon the icon that best represents this convertable
   */
  public abstract Icon getIcon();

  /**
   * Execute the conversion indicated by this <code>Convertible</code> object on the given node.
   * Implementations should report any processing errors as well.
   *
   */
  public abstract boolean doConvert(Node node) throws XmlCommitException;

  /**
   * The default category for convertibles.
   * 
   * This is used so the ConvertAction can load the icon and group the results
   * correctly.
   *
   */
  public static class XMLCategoryDefinition extends CategoryDefinition {
    /**
     * Protected so that only subclasses and classes in this package can create further instances.
     */
    protected XMLCategoryDefinition() {
      super("XML");
    }
  }

  /**
   * Created once when the class loads and shared by every Convertible.
   */
  static final CategoryDefinition _xmlCategoryDefinition =
                            new XMLCategoryDefinition();
}
