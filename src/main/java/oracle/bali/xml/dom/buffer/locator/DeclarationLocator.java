package oracle.bali.xml.dom.buffer.locator;

import oracle.javatools.buffer.LineMap;

/**
 * Helper class to navigate an XML declaration.
 */
public class DeclarationLocator
  extends Locator
{
  /**
   * Creates a copy of the locator and its children, if any.
   * Each of the child locators are themselves copied.
   * Returns non-null value.
   */
  public Locator getCopy()
  {
    // The declaration locator goes through the null-tolerant static copy; the optional attribute
    // locators are copied only when present and otherwise stay null in the copy.
    DeclarationLocator ret = new DeclarationLocator(getLineMap(),
                                         (SimpleLocator)
                                         getCopy(_declarationLocator));

    if (_versionLocator != null)
      ret.setVersionLocator((AttributeLocator) _versionLocator.getCopy());

    if (_encodingLocator != null)
      ret.setEncodingLocator((AttributeLocator) _encodingLocator.getCopy());

    if (_standaloneLocator != null)
      ret.setStandaloneLocator((AttributeLocator) _standaloneLocator.getCopy());

    return ret;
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
    // All four go through the null-tolerant static helper, so the absent version, encoding or
    // standalone locators are skipped.
    Locator.attach(manager, attach, _declarationLocator);
    Locator.attach(manager, attach, _versionLocator);
    Locator.attach(manager, attach, _encodingLocator);
    Locator.attach(manager, attach, _standaloneLocator);
  }

  /**
   * Returns the start offset of this locator.
   * Returns non-negative value.
   */
  public int getStartOffset()
  {
    // Start and end come only from the declaration locator, so the whole range must cover every
    // attribute locator inside it.
    return _declarationLocator.getStartOffset();
  }

  /**
   * Returns the end offset of this locator.
   * Returns non-negative value.
   */
  public int getEndOffset()
  {
    return _declarationLocator.getEndOffset();
  }

  /**
   * Returns the version locator, or null.
   */
  public AttributeLocator getVersionLocator()
  {
    return _versionLocator;
  }

  /**
   * Sets the version locator.
   * @param versionLocator version locator or null
   */
  public void setVersionLocator(AttributeLocator versionLocator)
  {
    _versionLocator = versionLocator;
  }

  /**
   * Returns the encoding locator, or null.
   */
  public AttributeLocator getEncodingLocator()
  {
    return _encodingLocator;
  }

  /**
   * Sets the encoding locator.
   * @param encodingLocator encoding locator or null
   */
  public void setEncodingLocator(AttributeLocator encodingLocator)
  {
    _encodingLocator = encodingLocator;
  }

  /**
   * Returns the standalone locator, or null.
   */
  public AttributeLocator getStandaloneLocator()
  {
    return _standaloneLocator;
  }

  /**
   * Sets the standalone locator.
   * @param standaloneLocator standalone locator or null
   */
  public void setStandaloneLocator(AttributeLocator standaloneLocator)
  {
    _standaloneLocator = standaloneLocator;
  }

  public String toString()
  {
    StringBuffer buf = new StringBuffer("declarationLocator[");

    buf.append("declaration: " + _declarationLocator);

    if (_versionLocator != null)
      buf.append(", version: "+_versionLocator);
    
    if (_encodingLocator != null)    
      buf.append(", encoding: "+_encodingLocator);
    
    if (_standaloneLocator != null)    
      buf.append(", standalone: "+_standaloneLocator);
      
    buf.append("]");
    return buf.toString();
  }


  /**
   * Creates a new locator.
   * @param lineMap line map upon which the locator is defined
   * @param declarationLocator non-null declaration locator
   */
  protected DeclarationLocator(LineMap lineMap,
                               SimpleLocator declarationLocator)
  {
    super(lineMap);
    _declarationLocator = declarationLocator;
  }

  private SimpleLocator _declarationLocator  = null;
  private AttributeLocator _versionLocator      = null;
  private AttributeLocator _encodingLocator  = null;
  private AttributeLocator _standaloneLocator  = null;
}
