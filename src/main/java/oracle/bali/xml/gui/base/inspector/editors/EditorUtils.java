package oracle.bali.xml.gui.base.inspector.editors;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import oracle.bali.inspector.editor.EditorComponentInfo;
import oracle.bali.inspector.editor.MappedEditorFactoryInfo;
import oracle.bali.inspector.editor.ToStringConverter;

/**
 * This class provides static factory method(s) to generate an anonymous
 * implementation of the {@link EditorComponentInfo} interface. This is intended
 * to allow subclasses of InspectorPropertyEditor to create instances
 * of EditorComponentInfo.
 * <p>
 * These will all be methods in this EditorUtils class that will be responsible
 * for making implementations of the EditorComponentInfo interface.  
 *
 */
public final class EditorUtils
{

  /**
   * <code>private</code> to keep EditorUtils from ever being instantiated.
   */
  private EditorUtils()
  {
    super();
  }
  
  /**
   * Factory for the EditorComponentInfo.
   * @param componentIdentifier A String that represents a component identifier.
   * @param properties A <code>Map</code> with keys as Strings and values that 
   * represents an EditorPropertyName as one of the keys.
   * @return An implementation class that can be used to create an {@link EditorComponentInfo}
   */
  public static EditorComponentInfo createEditorComponentInfo (final String componentIdentifier,
                                                               final Map<String, Object> properties)
  {
    // The returned info reads the caller's map live, so later changes to it show up in
    // getProperties and initialValue.
    return new EditorComponentInfo() 
    {

      public Object initialValue()
      {
        // A new MappedEditorFactoryInfo is built on every call, from a fresh filtered copy of the
        // properties.
        return new MappedEditorFactoryInfo(_getEditorType(componentIdentifier), 
                                           _getProperties(properties));
      }
      
      public ToStringConverter editorValueToStringConverter()
      {
        // Expects the converter stored under the TO_STRING_CONVERTER key; any other type there
        // throws ClassCastException.
        return (ToStringConverter)properties.get(MappedEditorFactoryInfo.TO_STRING_CONVERTER);
      }
      
      public String getComponentIdentifier()
      {
        // A null identifier falls back to the interface's default identifier.
        return componentIdentifier == null ? super.getComponentIdentifier() : componentIdentifier;
      }
      
      /**
       * Gets the list of key/value pairs that represent the properties to 
       * the associated {@link EditorComponentInfo}. A sample of properties
       * include tagIcon, tags, etc.
       * @return List of key/value pairs.
       */
      public Map<String, Object> getProperties()
      {
        return properties;
      }        
    };
  }
  
  /**
   * This is an overloaded method for the other createEditorComponentInfo method. 
   * This method is basically the same method with less parameters, but it still 
   * allows the clients to define their own Inline Editor with properties as inputs.  
   * @param componentIdentifier A String that represents a component identifier.
   * @param propertyName A string that represents a property key.
   * @param property A <code>Object</code> that represents the 
   * property value that needs to be set
   * @return An implementation class that can be used to create an {@link EditorComponentInfo}
   */
  public static EditorComponentInfo createEditorComponentInfo (final String componentIdentifier,
                                                               final String propertyName,
                                                               final Object property)
  {
    // The map is created with room for its single entry.
    final Map<String, Object> properties = new HashMap<String, Object>(1);
    properties.put(propertyName, property);
    
    return createEditorComponentInfo(componentIdentifier, properties);
  }
  
  /**
   * This is an overloaded method for the other createEditorComponentInfo method,
   * using the default component identifier.
   * @param propertyName A string that represents a property key.
   * @param property A <code>Object</code> that represents the 
   * property value that needs to be set
   * @return An implementation class that can be used to create an {@link EditorComponentInfo}
   */
  public static EditorComponentInfo createEditorComponentInfo (final String propertyName,
                                                               final Object property)
  {
    return createEditorComponentInfo(null, propertyName, property);
  }
  
  private static MappedEditorFactoryInfo.EditorType _getEditorType(String componentIdentifier)
  {
    if (componentIdentifier == null)
    {
      // A null identifier means a text field editor.
      componentIdentifier = MappedEditorFactoryInfo.TEXT_FIELD;
    }
    
    for (MappedEditorFactoryInfo.EditorType et : MappedEditorFactoryInfo.EditorType.values())
    {
      // Matches by exact toString text; an unknown identifier gives null instead of an error.
      if (et.toString().equals(componentIdentifier))
      {
        return et;
      }
    }
    return null;
  }
  
  private static Map<MappedEditorFactoryInfo.PropertyName, Object> _getProperties(Map<String, Object> properties)
  {
    Map<MappedEditorFactoryInfo.PropertyName, Object> newProperties =
      new HashMap<MappedEditorFactoryInfo.PropertyName, Object>(properties.size());
    final Set<String> propertyNames = properties.keySet();
    // Only keys whose text equals a PropertyName constant are copied; other keys are dropped
    // without notice.
    for (String s : propertyNames)
    {
      for (MappedEditorFactoryInfo.PropertyName pn : MappedEditorFactoryInfo.PropertyName.values())
      {
        if (pn.toString().equals(s))
        {
          newProperties.put(pn, properties.get(s));
        }
      }
    }
    return newProperties;
  }
}
