package oracle.bali.xml.gui.base.inspector;

import java.beans.PropertyEditor;
import java.util.Collections;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.share.beans.JavaPropertyEditorManager;
import oracle.bali.xml.grammar.GrammarException;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.SimpleType;
import oracle.bali.xml.grammar.util.AttributeValueUtils;
import oracle.bali.xml.grammar.util.JavaTypeManager;
import oracle.bali.xml.model.annotation.AnnotationMetadataResolver;
import oracle.bali.xml.model.annotation.AnnotationProperty;
import oracle.bali.xml.model.annotation.AnnotationPropertyDef;
import oracle.bali.xml.model.annotation.AnnotationProvider;
import oracle.bali.xml.model.annotation.InvalidAnnotationException;
import oracle.bali.xml.util.AttributeValueItem;
import oracle.bali.xml.util.SimpleTypePropertyEditorManager;
import oracle.bali.xml.util.XmlModelUtils;

import org.w3c.dom.Node;

class AnnotationPropertyRow
  extends PropertyRow
  {
  /**
   * Create an Annotation Property Row
   * 
   * @param gui The current Gui Context
   * @param qualifiedName The Qualified Name that this row represents
   */
  public AnnotationPropertyRow(BaseInspectorGui gui,
                              QualifiedName qualifiedName, PropertyRowOwner owner,
                              AnnotationPropertyDef propertyDef,
                              AnnotationProperty property,
                              AnnotationProvider provider)
    {
    super( gui, owner);
    if (qualifiedName == null)
      {
      throw new IllegalArgumentException
        ("No QualifiedName for Annotation Property Row");
      }
    _qualifiedName = qualifiedName;
    _provider = provider;
    _property = property;
    _propertyDef = propertyDef;
    }
    
  @Override
  protected Object getColumnValueImpl( int columnIndex )
    {
    Object result = null;
    // Every column is resolved against the owner's parent node, so metadata may vary with the
    // element the annotation sits on.
    AnnotationMetadataResolver resolver = getView().getContext().getAnnotationMetadataResolver();
    Node associatedNode = getOwner().getParentNode();

    switch( columnIndex )
      {
      case 0:
        result = __createPropertyId();
        break;

      case 1:
        result = resolver.getShortDisplayName( getQName(), associatedNode);
        if( result == null)
          {
          result = getQName().getName();
          }
        break;
        
      case 2:
        result = _getRowValueDirectly( false);
        break;

      case 4:
        result = resolver.getDisplayValue( getQName(),  associatedNode);
        if( result == null)
          {
          result = _getRowValueDirectly( true);
          }
        break;

      case 5:
        // The casts are boxing only; the result column holds a Boolean object.
        result = (Boolean) isSet();
        break;

      case 6:
        result = resolver.getGroup( getQName(), associatedNode);
        if( result == null)
          {
          result = getView().getTranslatedString( "Annotation");
          }
        // The resolver's group, or the translated "Annotation" fallback, is passed through
        // getFixedPropertyGroup before use.
        result = getFixedPropertyGroup( (String) result);
        break;
        
      case 7:
        result = (Boolean) resolver.isExpert( getQName(), associatedNode);
        break;
        
      case 8:
        {
          result = (Boolean) resolver.isHidden( getQName(), associatedNode);
          Node targetNode = getOwner().getTargetNode();
          // Inside the model's own document hierarchy the resolver's hidden flag is returned
          // unchanged, unless the convert customizer is running.
          if( getView().getBaseModel().isInModelDocumentHierarchy( targetNode) &&
              !XmlModelUtils.isConvertCustomizerRunning())
            {
              //Do not hide Annotation when referencing attributes from
              //Within the sources document of the a Model tree.
            break;
            }
          boolean isHidden = (Boolean) result;
          if(!isHidden)
            {
            // A row not already hidden is hidden when it is neither required nor preferred, or
            // when reached through a promotion path longer than one step.
            isHidden= !_isCommon( resolver, associatedNode) ||
                         getOwner().getPromotionPath().size() > 1;
            result =  (Boolean) isHidden;
            }
         break;
        }
      case 9:
        result = true;
        break;

      case 10:
        result = (Boolean) resolver.isValueModifable( 
                              getView().getContext().getAnnotationModel(), _provider,
                             _qualifiedName, associatedNode);
        break;
        
      case 11:
        result = resolver.getShortDescription( getQName(), associatedNode);
        break;

      case 14:
        result = getQName().getName();
        break;

      case 15:
        result = Boolean.FALSE;
        break;

      case 16:
        result = Boolean.FALSE;
        break;
        
      case 18:
        result = resolver.getHelpTopic( getQName(), associatedNode);
        if( result == null)
          {
          result = "";
          }
        break;

      case 19:
        result = (Boolean) resolver.isRequired( getQName(), associatedNode);
        break;
        
      case 20:
        result = resolver.getJavaType( getQName(), associatedNode);
        break;

      case 22:
        result = resolver.getDisplayOrder( getQName(), associatedNode);
        break;

      case 23:
        result = resolver.isPreferred( getQName(), associatedNode);
        break;

      case 24:
        result = false;
        break;
        
      case 27:
        result = Collections.emptyList();
        break;

      case 30:
        result = getActionGroups();
        break;
        
      case 31:
        result = _getAttributeValueItems( resolver, associatedNode);
        break;
        
      case 32:
        result = _getDefaultValue();
        break;

      case 33:
        result = false;
        break;

      case 37:
        // The editor is found through the fallback chain in _getPropertyEditor and then wrapped
        // for value-item lookup.
        result = AttributeValueItemPropertyEditor.create( this, getPEF2( _getPropertyEditor( resolver, associatedNode)));
        break;

      case 39:
        result = _qualifiedName;
        break;
      }
      
    return result;
    }
    
  private boolean _isCommon( AnnotationMetadataResolver resolver, Node associatedNode)
    {
      //Annotation rows are never favorites.
    boolean isFavorite =(Boolean) getColumnValue( 24);
    boolean common = isFavorite ||
          resolver.isRequired( getQName(), associatedNode) ||
          resolver.isPreferred( getQName(), associatedNode);
    return common;
    }

  @Override
  public UpdateResult setRowValueImpl( Object value)
    {
    boolean fireEvent = false;
    String sv = null;
    try
      {
      SimpleType st = _getType();
      if (st != null)
        {
        // With a known simple type the value is converted by that type; otherwise toString is used
        // and null stays null.
        sv = JavaTypeManager.getInstance().convertToString( value, st);
        }
      else
        {
        sv = value == null ? null : value.toString();
        }
        
      // Null or an empty string means "remove": the property is deleted from the provider rather
      // than set to an empty value.
      if( value == null || "".equals( value) )
        {//If no value has been set, remove it if possible
        if( _property != null && _provider != null)
          {
          _provider.removeAnnotationProperty( getQName());
          _property = null;
          fireEvent = true;
          }
        }
      else
        {
          //We have a proper value, set it on the current property,
          //or add a new one, if there isn't one yet.
        if( _property == null)
          {
          // Without a provider a new value cannot be stored; the call then reports NO_UPDATE.
          if (_provider != null)
            {
            _property =_provider.addAnnotationProperty( getQName(), sv);
            fireEvent = true;
            }
          }
        else
          {
          _property.setValue( sv);
          fireEvent = true;
          }
          
        }
      }
    catch(Exception e)
      {
      _LOGGER.log(Level.WARNING, "Failed to set a value for the AnnotationPropertyRow: " + getQName().getName());
      }

    // INVALIDATE_MODEL is returned only when the provider or property was actually changed.
    return fireEvent ? UpdateResult.INVALIDATE_MODEL : UpdateResult.NO_UPDATE;
    }
  
  public QualifiedName getQName()
    {
    return _qualifiedName;
    }
  
  @Override
  protected void setDefaultRowValueImpl()
    {
    //Setting the Default Value of the property means to take it out of the source.
    try
      {
      // With no existing property or no provider there is nothing to remove, so this does nothing.
      if( _provider != null && _property != null)
        {
        _provider.removeAnnotationProperty( getQName());
        _property = null;
        }
      }
    catch( InvalidAnnotationException iae)
      {
      _LOGGER.log(Level.WARNING, "Failed to set the default value for theAnnotationPropertyRow: " + getQName().getName());
      }
    }
  
  /**
   * Has the property a value?
   * We return true, if the property has a value and is declared as isSpecified().
   */
  @Override
  protected boolean isSet()
    {
    if( _property != null)
      {
      // A property present but not specified, or with a null value, counts as unset.
      return _property.getValue() != null && _property.isSpecified();
      }
    return false;
    }

  Object __createPropertyId()
    {
    SimpleType type = _getType();
    return new XmlPropertyId( getGui(), getQName(), (type == null ? null : type),
               XmlPropertyId.PropertyType.ANNOTATION, getOwner().getPromotionPath());
    }

  private SimpleType _getType()
    {
    SimpleType st = null;
    if( _propertyDef != null)
      {
      st = _propertyDef.getType();
      }
    return st;  
    } 

  /**
   * useDefault decides whether a missing property shows the definition's default (display column)
   * or null (value column).
   */
  private String _getRowValueDirectly( boolean useDefault)
    {
    if (_property != null)
      {
      return _property.getValue();
      }
    else if (useDefault)
      {
      return _getDefaultValue();
      }
    else
      {
      return null; //No property -> no value
      }
    }

  private String _getDefaultValue()
    {
    if( _propertyDef != null)
      {
      return _propertyDef.getDefaultValue();
      }
    return null;
    }

  /**
   * Lookup order: resolver-named editor via identifier, then that name as a class, then the
   * SimpleType editor, then the Java type, and finally the String editor.
   */
  private Object _getPropertyEditor(AnnotationMetadataResolver resolver, Node associatedNode)
    {
    BaseInspectorGui gui = getGui();

    Object pe = null;

    Object propEditor = resolver.getPropertyEditor( getQName(), associatedNode);
    if( propEditor != null &&
        (propEditor instanceof String))
      {
      //The editor has been specified - try to find it.
      //We also try to search via the identifier in resource bundles
      String peClass = gui.getPropertyEditorUsingIdentifier( (String)propEditor);
      if( peClass != null)
        {
        pe = gui.__loadPropertyEditor( peClass);
        }
      if( pe == null)
        {
        //Not found, so we try the specified String:
        pe = gui.__loadPropertyEditor( (String) propEditor);
        }
      }

    try
      {
      // A GrammarException in either lookup is logged and the String editor is used instead.
      if( pe == null && _propertyDef != null)
        {
        //The editor was not declared or not found successfully.
        //We use the SimpleType to find a suitable PropertyEditor.
        pe = SimpleTypePropertyEditorManager.getInstance().getPropertyEditor( _propertyDef.getType());
        }
      if( pe == null)
        {
        //Still none found. So we determine the Java Type and use the next option:
        //Use the java type to determine a property editor
        pe = gui.__getEditorFromJavaType( _getJavaType());
        }  
      }
    catch( GrammarException ge)
      {
      _LOGGER.log(Level.WARNING, "Failed to return a property editor for the AnnotationPropertyRow: " + getQName().getName());
      }
      //If still none found, we default to a well-known one: String:
    if( pe == null)
      {
      pe = JavaPropertyEditorManager.findEditor( String.class);
      }

    return pe;
    }
  
  @SuppressWarnings("unchecked")  
  private <T> Class<T> _getJavaType() throws GrammarException
    {
    // A Java type declared through the resolver takes precedence over the one derived from the
    // definition's SimpleType.
    Class<T> c = (Class<T>) getColumnValue( 20);
    if( c != null)
      {//The java class is declared - try to use it
      return c;
      }

    if( _propertyDef != null)
      {
      c = JavaTypeManager.getInstance().getJavaClass( _propertyDef.getType());
      } 
    return c;
    }
  
  private EnumeratedValuesInfo _getAttributeValueItems( AnnotationMetadataResolver resolver, Node associatedNode)
    {
    BaseInspectorGui gui = getGui();
    Set<AttributeValueItem> set = gui.__createAVIPSet();

    if( _propertyDef != null)
      {
      //Add the Attribute Value Items that are provided by the SimpleType from the PropertyDef
      Set<AttributeValueItem> s =
          gui.__convertCollection( AttributeValueUtils.getAttributeValues( _propertyDef.getType()));
      if( s != null)
        {
        set.addAll( s);
        }
      }
  
      //Retrieve the value from the property Editor
    set.addAll( gui.__getTags( (PropertyEditor)_getPropertyEditor( resolver, associatedNode)));
    // Items come from the SimpleType and the editor's tags; the result is always marked as
    // constrained to the enumeration.
    return new EnumeratedValuesInfo( set, true);
    }
  
  private final static Logger _LOGGER = Logger.getLogger(AnnotationPropertyRow.class.getName());
  private final QualifiedName _qualifiedName; 
  private final AnnotationProvider _provider;
  private final AnnotationPropertyDef _propertyDef;
  
  /**
   * Null means the annotation is not present on the provider; it is replaced on add and cleared on
   * remove.
   */
  private AnnotationProperty _property; //Not final: assigned when the property is added to or removed from the provider
  }
