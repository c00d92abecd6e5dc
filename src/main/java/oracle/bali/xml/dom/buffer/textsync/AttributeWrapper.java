package oracle.bali.xml.dom.buffer.textsync;

import oracle.bali.xml.dom.buffer.TextSyncContext;
import oracle.bali.xml.dom.buffer.locator.ElementLocator;
import oracle.bali.xml.dom.buffer.locator.Locator;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**
 * Strategy pattern for determining how to wrap lines when one of the attributes in an element's start tag
 * exceeds the margin.
 */
abstract class AttributeWrapper
{
  /**
   * Maps the owner element's configured wrap mode to a shared stateless wrapper; an unrecognised
   * mode throws IllegalArgumentException.
   */
  public static AttributeWrapper get(TextSyncContext context, Attr attr)
  {
    TextSyncOptions.AttributeWrapMode mode = context.getOptions().getAttributeWrapMode(attr.getOwnerElement());

    if (mode == TextSyncOptions.ATTR_WRAP_NONE)
      return _WRAPPER_NONE;
    if (mode == TextSyncOptions.ATTR_WRAP_AT_MARGIN_JUST_INDENTED)
      return _WRAPPER_AT_MARGIN_JUST_INDENTED;
    if (mode == TextSyncOptions.ATTR_WRAP_AT_MARGIN_UNDER_FIRST_ATTR)
      return _WRAPPER_AT_MARGIN_UNDER_FIRST_ATTR;
    if (mode == TextSyncOptions.ATTR_WRAP_ALWAYS_JUST_INDENTED)
      return _WRAPPER_ALWAYS_JUST_INDENTED;
    
    throw new IllegalArgumentException("unknown wrap mode for " + attr + ": " + mode);
  }

  /**
   * All-in-one routine: returns the column at which the given attribute should wrap.
   * If no wrap should take place, -1 is returned.
   * 
   * @param context   context
   * 
   * @param attr      attribute to wrap
   * 
   * @param attrLoc   associated locator for the attribute
   * 
   * @return column at which to wrap the attribute, or -1 if no wrap should occur.
   */
  public abstract int getWrapColumn(TextSyncContext context, Attr attr, Locator attrLoc);

  private AttributeWrapper()
  {
  }

  /**
   * Wraps only once the attribute is past the right margin, and only if that moves it left.
   */
  private static abstract class AtMarginWrapper extends AttributeWrapper
  {
    public final int getWrapColumn(TextSyncContext context, Attr attr, Locator attrLoc)
    {
      if (context.isPastRightMargin(attr, attrLoc))
      {
        Element owner = attr.getOwnerElement();
        ElementLocator ownerLoc = context.getElementLocatorRequired(owner);

        int desiredColumn = calculateDesiredColumn(context, owner, ownerLoc, attr, attrLoc);
        // The start column is 1-based, so subtracting one compares like with like; a wrap that
        // would not move the attribute left returns -1.
        if (desiredColumn < attrLoc.getStartColumnNumber()-1)
        { // desiredColumn is 1-based
          return desiredColumn;
        }
      }
      return -1;
    }

    /**
     * @param context    context
     * @param owner      owner element
     * @param ownerLoc   locator for owner element
     * @param attr       attribute to wrap
     * @param attrLoc    locator for attribute
     * @return the desired column at which this attribute should wrap.
     */
    protected abstract int calculateDesiredColumn(TextSyncContext context,
      Element owner, ElementLocator ownerLoc, Attr attr, Locator attrLoc);
  }


  private static final AttributeWrapper _WRAPPER_NONE = new AttributeWrapper()
  {
    public int getWrapColumn(TextSyncContext context, Attr attr, Locator attrLoc)
    {
      return -1;
    }
  };

  private static final AttributeWrapper _WRAPPER_AT_MARGIN_JUST_INDENTED = new AtMarginWrapper()
  {
    protected int calculateDesiredColumn(TextSyncContext context,
      Element owner, ElementLocator ownerLoc, Attr attr, Locator attrLoc)
    {
      // Owner's start column plus one indent; for a tag at column 5 with indent 2 this gives 6.
      return ownerLoc.getStartColumnNumber() + context.getPlugin().getIndentSize() - 1;
    }
  };

  private static final AttributeWrapper _WRAPPER_AT_MARGIN_UNDER_FIRST_ATTR = new AtMarginWrapper()
  {
    protected int calculateDesiredColumn(TextSyncContext context,
      Element owner, ElementLocator ownerLoc, Attr attr, Locator attrLoc)
    {
      // Lines wrapped attributes up with the column after the element name.
      return ownerLoc.getNameLocator().getEndColumnNumber();
    }
  };

  /**
   * Wraps every attribute regardless of margin, at the same indented column as the margin mode.
   */
  private static final AttributeWrapper _WRAPPER_ALWAYS_JUST_INDENTED = new AttributeWrapper()
  {
    @Override
    public final int getWrapColumn(TextSyncContext context, Attr attr, Locator attrLoc)
    {
        Element owner = attr.getOwnerElement();
        ElementLocator ownerLoc = context.getElementLocatorRequired(owner);
        return ownerLoc.getStartColumnNumber() - 1 + context.getPlugin().getIndentSize();
      }
  };  
}
