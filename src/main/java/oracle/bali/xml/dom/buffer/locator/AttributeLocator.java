package oracle.bali.xml.dom.buffer.locator;

import oracle.javatools.buffer.LineMap;

/**
 * Helper class to navigate an attribute.
 */
public class AttributeLocator
  extends Locator
{
  /**
   * Attribute values use a single quote character.
   */
  public static final short STYLE_SINGLE   = 0;

  /**
   * Attribute values use a double quote character.
   */
  public static final short STYLE_DOUBLE   = 1;

  /**
   * Attribute values are missing quotes of either style.
   */
  public static final short STYLE_MISSING  = 2;

  /**
   * Attribute values use normal format, with begin and end quotes
   * consistent with {@link #getQuoteStyle getQuoteStyle}
   */
  public static final short USAGE_NORMAL        = 0;

  /**
   * Attribute values are missing the begin quote.
   */
  public static final short USAGE_MISSING_START = 1;

  /**
   * Attribute values are missing the end quote.
   */
  public static final short USAGE_MISSING_END   = 2;

  /**
   * Attribute values are missing both quotes.
   */
  public static final short USAGE_MISSING_BOTH  = 3;

  /**
   * Creates a copy of the locator and its children, if any.
   * Each of the child locators are themselves copied.
   * Returns non-null value.
   */
  public Locator getCopy()
  {
    // The name locator goes through the null-tolerant static copy, so a null name yields a copy
    // with a null name rather than an exception here.
    AttributeLocator ret = new AttributeLocator(getLineMap(),
                                                (SimpleLocator)
                                                getCopy(_nameLocator));

    // Style and usage are copied as plain values; the copy starts from the field defaults, missing
    // style and missing both quotes, so skipping these would silently change them.
    ret.setQuoteStyle(_quoteStyle);
    ret.setQuoteUsage(_quoteUsage);

    if (_equalsLocator != null)
      ret.setEqualsLocator((SimpleLocator) _equalsLocator.getCopy());

    if (_valueLocator != null)
      ret.setValueLocator((TextLocator) _valueLocator.getCopy());

    // Without this the copy would always report specified, because that is the field default.
    ret.setSpecified(isSpecified());

    return ret;
  }

  /**
   * Returns the start offset of the locator.
   * Returns non-negative value.
   */
  public int getStartOffset()
  {
    return _nameLocator.getStartOffset();
  }

  /**
   * Returns the end offset of the locator.
   * Returns non-negative value.
   */
  public int getEndOffset()
  {
    // The end is the last piece present, checked in order value, equals, name: "a" alone ends
    // after the name, "a=" ends after the equals sign.
    if (_valueLocator != null)
      return _valueLocator.getEndOffset();
      
    if (_equalsLocator != null)
      return _equalsLocator.getEndOffset();
      
    return _nameLocator.getEndOffset();
  }

  /**
   * Causes or releases attachment to the locator manager.
   * This and interior locators are attached or detached.
   * @param manager non-null locator manager
   * @param attach true if the locators are to be attached and
   * false if they are to be detached
   */
  public void attach(LocatorManager manager,
                     boolean attach)
  {
    // Each call goes through the null-tolerant static helper, so absent equals or value locators
    // are skipped rather than dereferenced.
    Locator.attach(manager, attach, _nameLocator);
    Locator.attach(manager, attach, _equalsLocator);
    Locator.attach(manager, attach, _valueLocator);
  }

  /**
   * Returns the name locator for this attribute.
   * Returns non-null value.
   */
  public SimpleLocator getNameLocator()
  {
    return _nameLocator;
  }

  /**
   * Sets the name locator for this attribute.
   * @param nameLocator non-null name locator
   */
  public void setNameLocator(SimpleLocator nameLocator)
  {
    _nameLocator = nameLocator;
  }

  /**
   * Returns the value locator for this attribute.
   */
  public TextLocator getValueLocator()
  {
    return _valueLocator;
  }

  /**
   * Sets the value locator for this attribute.
   * @param valueLocator value locator or null
   */
  public void setValueLocator(TextLocator valueLocator)
  {
    _valueLocator = valueLocator;
  }

  /**
   * Returns the equals locator for this attribute.
   */
  public SimpleLocator getEqualsLocator()
  {
    return _equalsLocator;
  }

  /**
   * Sets the equals locator for this attribute.
   * @param equalsLocator equals locator or null
   */
  public void setEqualsLocator(SimpleLocator equalsLocator)
  {
    _equalsLocator = equalsLocator;
  }

  /**
   * Returns the quote style for this attribute.
   * The style governs both the attribute start and end quotes.
   */
  public short getQuoteStyle()
  {
    return _quoteStyle;
  }

  /**
   * Sets the quote style for this attribute.
   * @param quoteStyle a quote style: STYLE_SINGLE, STYLE_DOUBLE,
   * or STYLE_MISSING.
   */
  public void setQuoteStyle(short quoteStyle)
  {
    _quoteStyle = quoteStyle;
  }

  /**
   * Returns the quote usage as either USAGE_NORMAL 
   * (begin and end quotes are present), USAGE_MISSING_START
   * (begin quote is missing), USAGE_MISSING_END (end quote is missing),
   * or USAGE_MISSING_BOTH (begin and end quote are missing).
   */
  public short getQuoteUsage()
  {
    return _quoteUsage;
  }

  /**
   * Sets the quote usage as either USAGE_NORMAL
   * (begin and end quotes are present), USAGE_MISSING_START
   * (begin quote is missing), USAGE_MISSING_END (end quote is missing),
   * or USAGE_MISSING_BOTH (begin and end quote are missing).
   * @param quoteUsage a quote usage 
   */
  public void setQuoteUsage(short quoteUsage)
  {
    _quoteUsage = quoteUsage;
  }

  /**
   * Returns whether this attribute was specified or defaulted.
   */
  public boolean isSpecified()
  {
    return _specified;
  }

  /**
   * Sets whether this attribute was specified or defaulted.
   * @param specified true if the attribute is specified and
   * false if it is defaulted
   */
  public void setSpecified(boolean specified)
  {
    _specified = specified;
  }
  
  /**
   * Returns whether the begin quote is present.
   */
  public final boolean isStartQuotePresent()
  {
    // With USAGE_MISSING_BOTH or an out-of-range value, neither quote counts as present.
    return (_quoteUsage == USAGE_NORMAL || _quoteUsage == USAGE_MISSING_END);
  }
  
  /**
   * Returns whether the end quote is present.
   */
  public final boolean isEndQuotePresent()
  {
    return (_quoteUsage == USAGE_NORMAL || _quoteUsage == USAGE_MISSING_START);
  }

  public String toString()
  {
    StringBuffer buf = new StringBuffer("attrLocator[");
    
    buf.append("name: "+_nameLocator);
    
    buf.append(", equals: "+_equalsLocator);
    
    buf.append(", value: "+_valueLocator);

    buf.append(_usageAndStyle());
                           
    buf.append("]"); 
    return buf.toString(); 
  }
  
  /**
   * With USAGE_MISSING_BOTH the style is left out, since there are no quotes to describe; an
   * out-of-range usage gives "invalid value" with no leading comma.
   */
  private String _usageAndStyle()
  {
    switch (_quoteUsage)
    {
      case USAGE_NORMAL:
        return ", normal, "+_style();
      case USAGE_MISSING_START:
        return ", missing start, "+_style();
      case USAGE_MISSING_END:
        return ", missing end, "+_style();
      case USAGE_MISSING_BOTH:
        return ", missing both";
      default:
        return "invalid value";
  }
  }

  /**
   * Any style other than single or double, including STYLE_MISSING or an out-of-range value, is
   * shown as "missing".
   */
  private String _style()
  {
    switch (_quoteStyle)
    {
      case STYLE_SINGLE:
        return "'";
      case STYLE_DOUBLE:
        return "\"";
      default:
        return "missing";
    }
  }

  /**
   * Creates a new locator.
   * @param lineMap line map upon which the locator is defined
   * @param nameLocator non-null name locator
   */
  protected AttributeLocator(LineMap lineMap,
                             SimpleLocator nameLocator)
  {
    super(lineMap);
    _nameLocator = nameLocator;
  }


  private SimpleLocator _nameLocator  = null;
  private SimpleLocator _equalsLocator = null;
  private TextLocator _valueLocator      = null;
  /**
   * A new attribute has no quotes and counts as specified until the setters say otherwise.
   */
  private short      _quoteStyle      = STYLE_MISSING;
  private short      _quoteUsage      = USAGE_MISSING_BOTH;
  private boolean    _specified       = true;
}
