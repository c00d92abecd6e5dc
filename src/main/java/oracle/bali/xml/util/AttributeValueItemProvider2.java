package oracle.bali.xml.util;

/**
 * An extended interface that also lets you specify whether the attribute
 * must be one of the enumerated attribute value items, or whether an arbitrary
 * value is allowed.
 */
@Deprecated
public interface AttributeValueItemProvider2
  extends AttributeValueItemProvider
{
  /**
   * True when the value must be one of the provided items; false when any value is allowed.
   */
  public boolean isConstrainedToEnumeration();
}
