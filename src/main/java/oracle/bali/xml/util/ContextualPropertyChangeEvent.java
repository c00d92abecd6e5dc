package oracle.bali.xml.util;

import java.beans.PropertyChangeEvent;

import oracle.bali.xml.model.XmlContext;

/**
 * A PropertyChangeEvent that also carries the XmlContext of the document
 * in which the property changes, for listeners such as property validators.
 */
public class ContextualPropertyChangeEvent extends PropertyChangeEvent
{
  /**
   * @param source the object whose property changes, usually the DOM node;
   *   if null, the context is the source
   * @param propertyName the name of the property
   * @param oldValue the old value
   * @param newValue the new value
   * @param context the context of the document
   */
  public ContextualPropertyChangeEvent(
    Object     source,
    String     propertyName,
    Object     oldValue,
    Object     newValue,
    XmlContext context)
  {
    // EventObject refuses a null source with IllegalArgumentException, so source and context must
    // not both be null.
    super((source != null) ? source : context, propertyName, oldValue, newValue);

    _context = context;
  }

  /**
   * Returns the context of the document.
   */
  public XmlContext getContext()
  {
    return _context;
  }

  /**
   * Transient: a deserialized event has no context, and getContext then returns null.
   */
  private final transient XmlContext _context;
}
