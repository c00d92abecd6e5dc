package oracle.bali.xml.gui.base.inspector;

import java.util.List;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.Type;
import oracle.bali.xml.metadata.XmlKey;
import oracle.javatools.util.ModelUtil;

/**
 * This immutable class represents the underlying properties in the document.
 * A property is identified by its inspector GUI, qualified name, type,
 * property type and promotion path. The hash code is computed once by the
 * private _computeHashCode method and cached.
 */
class XmlPropertyId
{
  /**
   * Defines the types of items that can be properties; elements, 
   * attributes and annotations. 
   */
  public enum PropertyType 
  {
    /**
     * The order of the constants affects nothing here; equality and hashing use the constants
     * themselves.
     */
    ELEMENT, ATTRIBUTE, ANNOTATION
  }
  
  /**
   * Creates a property id and computes its hash code.
   */
  public XmlPropertyId(BaseInspectorGui gui, QualifiedName qName, Type type, PropertyType propertyType, List<XmlKey> promotionPath)
  {
    // The path list is kept as given, so changing it later would invalidate the cached hash code.
    _gui = gui;
    _qName = qName;
    _type = type;
    _propertyType = propertyType;
    _promotionPath = promotionPath;
    
    _hashCode = _computeHashCode();
  }
    
  PropertyType __getPropertyType()
  {
    return _propertyType;
  }

  QualifiedName __getQName()
  {
    return _qName;
  }

  List<XmlKey> __getPromotionPath()
  {
    return _promotionPath;
  }

  @Override
  public int hashCode()
  {
    return _hashCode;
  }

  @Override
  public boolean equals(Object obj)
  {
    if ( obj == this ) 
    {
      return true;
    }
     
    if ( obj == null ) 
    {
      return false;
    }
 
    if ( obj.getClass() != XmlPropertyId.class ) 
    {
      return false;
    }

    // Unequal cached hash codes let equals fail fast before the field comparisons.
    if (obj.hashCode() != this.hashCode()) 
    {
      return false;
    }
    
    XmlPropertyId other = (XmlPropertyId)obj;
     
    // The GUI is compared by identity, so ids from different inspector GUIs are never equal.
    return _gui == other._gui && 
           ModelUtil.areEqual(other._qName, _qName) && 
           ModelUtil.areEqual(other._type, _type) && 
           other._propertyType.equals(_propertyType) &&
           _pathsAreEqual(other._promotionPath);
  }

  private boolean _pathsAreEqual(List<XmlKey> otherPath)
  {
    // Two null paths are equal; a null path in this id only compares equal to another null path.
    if ( _promotionPath == otherPath ) 
    {
      return true;
    }
     
    if ( otherPath == null ) 
    {
      return false;
    }
    
    if ( _promotionPath.size() != otherPath.size() ) 
    {
      return false;
    }

    // start after the component index.
    for (int i = 1; i < otherPath.size(); i++) 
    {
      XmlKey k = otherPath.get(i);
      
      if (!k.equals(_promotionPath.get(i)) ) 
      {
        return false;
      }
    }
    
    return true;
  }
  
  private int _computeHashCode()
  {
    // qName, gui, propertyType and promotionPath must be non-null here, while type may be null.
    int code = 19;
    code = (31 * code) + _gui.hashCode();
    code = (31 * code) + _qName.hashCode();
    code = (31 * code) + (_type == null ? 0 : _type.hashCode());
    code = (31 * code) + _propertyType.hashCode();
    // _getPathCode already starts from code, so the running value is folded in twice; equals stays
    // consistent because both rely on the same fields.
    code = (31 * code) + _getPathCode(code);
  
    return code;
  }
  
  private int _getPathCode(int code)
  {
    // start after the component index.
    for (int i = 1; i < _promotionPath.size(); i++) 
    {
      XmlKey k = _promotionPath.get(i);
     
      code = (31 * code) + k.hashCode();
    }

    return code;
  }

  //----  Instance variables --------------------------------------------------

  private final BaseInspectorGui _gui;
  private final QualifiedName    _qName;
  private final Type             _type;
  private final int              _hashCode;
  private final PropertyType     _propertyType;
  private final List<XmlKey>     _promotionPath;
}
