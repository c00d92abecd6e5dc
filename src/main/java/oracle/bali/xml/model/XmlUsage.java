/*
 * Identifies a kind of model client by a required description string; two usages are equal when
 * their descriptions match, and the class provides shared constants for common clients such as
 * explorers, inspectors and code editors.
 */
package oracle.bali.xml.model;

/**
 * Describes how a client uses a model.
 */

public class XmlUsage
{
  public XmlUsage(String description)
  {
    if (description == null)
    {
      throw new IllegalArgumentException("XmlUsage constructor passed null description argument");
    }

    // Interning makes equal descriptions share one String instance, though equals still compares
    // by content.
    _description = description.intern();
  }

  public String toString()
  {
    // For example, PROPERTY_INSPECTOR prints as "Usage:Property inspector".
    String debugString = "Usage:"+_description;

    return debugString;
  }

  public boolean equals(Object object)
  {
    if (this == object) return true;
    // instanceof is false for null, so equals(null) returns false without a separate check.
    if (!(object instanceof XmlUsage)) return false;

    XmlUsage other = (XmlUsage) object;

    return (_description.equals(other._description));
  }

  public int hashCode()
  {
    // Two XmlUsage objects with the same description get the same value, because both the class
    // hash and the description hash match.
    int hashCode = getClass().hashCode() ^ _description.hashCode();
    return hashCode;
  }

  /**
   * Description matching is case-sensitive, so a usage built from "Explorer" does not equal
   * EXPLORER.
   */
  public static final XmlUsage EXPLORER = new XmlUsage("explorer");
  public static final XmlUsage PROPERTY_INSPECTOR = new XmlUsage("Property inspector");
  public static final XmlUsage STATUS_BAR = new XmlUsage("Status bar");
  public static final XmlUsage COMPONENT_PALETTE = new XmlUsage("Component palette");
  public static final XmlUsage LAYOUT_EDITOR = new XmlUsage("Layout editor");
  public static final XmlUsage NODE_CREATOR = new XmlUsage("Node Creator");
  public static final XmlUsage NODE_CUSTOMIZER = new XmlUsage("Node Customizer");
  public static final XmlUsage DATABINDING_PROPERTY_EDITOR = new XmlUsage("Databinding PropertyEditor");
  public static final XmlUsage XML_CODE_EDITOR = new XmlUsage("XML Code Editor");
  public static final XmlUsage XML_CODE_EDITOR_BREADCRUMBS = new XmlUsage("XML Code Editor Breadcrumbs");
  public static final XmlUsage XML_CODE_EXPLORER = new XmlUsage("XML Code Explorer");
  public static final XmlUsage XML_CODE_PROPERTY_INSPECTOR = new XmlUsage("XML Code Property inspector");
  public static final XmlUsage CONTEXTUAL_ACTIONS = new XmlUsage("Contextual Actions");
  public static final XmlUsage GLOBAL_NODE_TYPE = new XmlUsage("Global Node Type");
  public static final XmlUsage DOM_NODE_COMPONENT = new XmlUsage("Dom Node Component");

  private final String _description;
}
