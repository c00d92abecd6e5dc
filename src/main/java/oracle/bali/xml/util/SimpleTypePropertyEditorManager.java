package oracle.bali.xml.util;

import java.beans.PropertyEditor;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import oracle.bali.xml.grammar.GrammarException;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.SimpleType;
import oracle.bali.xml.grammar.util.JavaTypeManager;
import oracle.bali.xml.grammar.util.SimpleTypePropertyEditorProvider;

/**
 * Registry for PropertyEditors that can be used to 
 * populate a table cell editor.
 * 
 * The super type search for the given SchemaSimpleType 
 * is performed using the JavaTypeManager.
 * If no super type match is found using the JavaTypeManager 
 * the SchemaSimpleType has no globally assigned property editor
 * and the PropertyEditorManager will return null.
 * 
 */
public class SimpleTypePropertyEditorManager 
{
  /**
   * Get the singleton instance of this class.
   * @return the SimpleTypePropertyEditorManager 
   */
  static public SimpleTypePropertyEditorManager getInstance()
  {
    // Lazy and unsynchronized, so concurrent first calls can create separate managers with
    // separate registrations.
    if (_simpleTypePropertyEditorManager == null)
    {
      _simpleTypePropertyEditorManager = new SimpleTypePropertyEditorManager();
    }
    return _simpleTypePropertyEditorManager;
  }

  /**
   * Get the PropertyEditor that is best suited for the given SimpleType.
   * The SimpleType parameter cannot be null.
   * Registered providers are asked first; if none supplies an editor,
   * the JavaTypeManager is used to locate the best matching registered
   * PropertyEditor class, of which a new instance is created.
   * @param type the simple type for gettting PropertyEditor
   * @return a PropertyEditor if one can be found or null
   * @throws GrammarException if a null type is passed
   */
 public PropertyEditor getPropertyEditor(SimpleType type) throws GrammarException
  {
    if (type == null)
      throw new GrammarException("PropertyEditorManager:getPropertyEditor() type parameter cannot be null"); // NOT18N
    
    PropertyEditor propertyEditor = null;
    // The first provider in registration order that returns non-null wins.
    for(SimpleTypePropertyEditorProvider provider: _propertyEditorProviders)
    {
      if ( (propertyEditor = provider.getPropertyEditor(type)) != null) 
        break;
    }
    
    if (propertyEditor == null)
    {
      // Consulted only when no provider supplied an editor; the match is taken from the registered
      // classes and may come from a super type of the given type.
      Class propertyEditorClass = (Class)JavaTypeManager.getInstance().findBestMatch(type, _propertyEditorClasses, false);
      if (propertyEditorClass != null)
      {
        try 
        {
          // A new editor instance is created per lookup, needing an accessible no-argument
          // constructor; failures leave the result null.
          propertyEditor = (PropertyEditor)propertyEditorClass.newInstance();
        } 
        catch (IllegalAccessException e) 
        {
          // no editor if the class cannot be instantiated
        } 
        catch (InstantiationException e) 
        {
          // no editor if the class cannot be instantiated
        }
      }
    }
    
    return propertyEditor;
  }
  
  /**
   * Register a PropertyEditor class to be used with the given SimpleType. A
   * new instance of the PropertyEditor is created on each lookup.
   * 
   * @param namespace the SimpleType's namespace.
   * @param typeName the SimpleType's type name.
   * @param propertyEditor the class of the PropertyEditor for the given
   *          SimpleType's type. Must implement PropertyEditor.
   */
 public final void registerPropertyEditor( String namespace,
                                           String typeName,
                                           Class propertyEditor )
  {
    QualifiedName qName = QualifiedName.getQualifiedName( namespace, typeName );
    registerPropertyEditor( qName, propertyEditor );
  }
  
  /**
   * Register a PropertyEditor class to be used with the given SimpleType. A
   * new instance of the PropertyEditor is created on each lookup. Users should
   * only register one PropertyEditor per SimpleType; a later registration
   * replaces an earlier one.
   * 
   * @param simpleTypeName the SimpleType's qualified type name. If null,
   *          nothing is registered.
   * @param propertyEditor the class of the PropertyEditor for the given
   *          SimpleType's type. Must implement PropertyEditor.
   */
 public void registerPropertyEditor( QualifiedName simpleTypeName,
                                     Class propertyEditor )
  {
    // Checked before the null-name test, so a bad class is rejected even when nothing would be
    // stored; a null class throws NullPointerException.
    if (!PropertyEditor.class.isAssignableFrom(propertyEditor))
      throw new IllegalArgumentException("propertyEditor must implement java.beans.PropertyEditor"); // NOT18N
    
    if (simpleTypeName != null)
      _propertyEditorClasses.put(simpleTypeName, propertyEditor);
  }
  
  /**
   * Register an
   * {@link oracle.bali.xml.grammar.util.SimpleTypePropertyEditorProvider provider}
   * for a SimpleType. Registered providers are asked before the
   * registered PropertyEditor classes.
   * @param provider the provider for SimpleType to be registered.
   */
  final public void registerPropertyEditor( SimpleTypePropertyEditorProvider provider )
  {
    // Providers are kept in an ArrayList without locking, unlike the concurrent map of classes;
    // registration during lookups is not guarded.
    if ( !_propertyEditorProviders.contains( provider ) )
    {
      _propertyEditorProviders.add(provider);
    }
  }

  private SimpleTypePropertyEditorManager()
  {
  }

  static private SimpleTypePropertyEditorManager _simpleTypePropertyEditorManager = null;
  private final ConcurrentHashMap<QualifiedName, Class> _propertyEditorClasses = new ConcurrentHashMap<QualifiedName, Class>(); 
  private final ArrayList<SimpleTypePropertyEditorProvider> _propertyEditorProviders = new ArrayList<SimpleTypePropertyEditorProvider>(); 
}
