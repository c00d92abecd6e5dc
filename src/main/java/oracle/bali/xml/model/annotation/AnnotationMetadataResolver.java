package oracle.bali.xml.model.annotation;

import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.util.JavaTypeManager;
import oracle.bali.xml.grammar.util.SimpleTypeConverter;
import oracle.bali.xml.metadata.MetadataProvider;
import oracle.bali.xml.metadata.XmlMetadataConstants;
import oracle.bali.xml.metadata.structured.StructuredMetadataBean;

import org.w3c.dom.Node;

/**
 * Resolves all "standard" metadata used by the {@link AnnotationGrammar}
 * into the appropriate types.
 * <p>
 * This is a base class for a family of metadata resolution classes.
 * It extracts data from a {@link MetadataProvider} while allowing 
 * customizations and specializations by subclasses. 
 * <p>
 * The public metadata retrieval methods delegate to protected "Impl"
 * versions, which subclasses can override to provide their
 * customizations.  These methods receive the Node being operated on
 * and a Map of implicit values; the public methods pass an empty map.
 */
public class AnnotationMetadataResolver
{
  /**
   * Constructs a resolver specific to a {@code MetadataProvider}.
   * 
   * @param annotationMetadataProvider the specific <tt>MetadataProvider</tt> 
   *   needed by an annotation model, cannot be null
   */
  public AnnotationMetadataResolver(MetadataProvider annotationMetadataProvider)
  {
    // Every metadata lookup goes through this provider, so it is rejected up front instead of
    // failing later.
    if ( annotationMetadataProvider == null )
    {
      throw new IllegalArgumentException("AnnotationMetadataResolver:  "+
              "null MetadataProvider passed to constructor");
    }
    _metadataProvider = annotationMetadataProvider;
  }
  
  /**
   * Returns all layout files to use for this content and its annotation 
   * model, using the default (empty) implicit objects.
   * @param provider the AnnotationProvider of interest
   * @param associatedNode the Node within the XML artifact 
   *  which needs annotations 
   * @return a list of all layout files to use
   */
  public final List<URL> getAnnotationPropertyFormLayouts
                                (AnnotationProvider provider, 
                                 Node associatedNode)
  {
    // The public methods are final and always pass the shared empty map; subclasses customize
    // through the Impl methods.
    return getAnnotationPropertyFormLayoutsImpl
                            (provider, associatedNode,
                             _DEFAULT_IMPLICIT_OBJECTS);
  }
  
  /**
   * Returns the display order for a specified annotation property.
   * @param annotationPropertyName the name of the property of interest
   * @param associatedNode the Node with the annotation
   * @return the annotation property's display order, or -1 if no 
   *  usable value was specified
   */
  public final int getDisplayOrder(QualifiedName annotationPropertyName, 
                                   Node associatedNode)
  {
    return getDisplayOrderImpl(annotationPropertyName, associatedNode,
                               _DEFAULT_IMPLICIT_OBJECTS);
  }


  /**
   * Returns the display value for a specified annotation property.
   * @param annotationPropertyName the name of the property of interest
   * @param associatedNode the Node with the annotation
   * @return a {@code String} representing the display value, 
   *  or null if no value was specified
   */
  public final String getDisplayValue(QualifiedName annotationPropertyName, 
                                      Node associatedNode)
  {
    return getDisplayValueImpl(annotationPropertyName, 
                               associatedNode, _DEFAULT_IMPLICIT_OBJECTS);
  }

  /**
   * Returns whether the specified annotation property is expert-only.
   * @param annotationPropertyName the name of the property of interest
   * @param associatedNode the Node with the annotation
   * @return whether the annotation property is expert only
   */
  public final boolean isExpert(QualifiedName annotationPropertyName,
                                Node associatedNode)
  {
    return isExpertImpl(annotationPropertyName, associatedNode,
                        _DEFAULT_IMPLICIT_OBJECTS);
  }


  /**
   * Returns the name of the group to which a specified annotation property 
   * belongs.
   * @param annotationPropertyName the name of the property of interest
   * @param associatedNode the Node with the annotation
   * @return the name of the group to which an annotation property for 
   *  this content belongs, or null if no group name exists
   */
  public final String getGroup(QualifiedName annotationPropertyName,
                               Node associatedNode)
  {
    return getGroupImpl(annotationPropertyName, associatedNode, 
                        _DEFAULT_IMPLICIT_OBJECTS);
  }

  /**
   * Returns the help topic for a specified annotation property.
   * 
   * @param annotationPropertyName The Annotation/AnnotationProperty of interest
   * @param associatedNode The Node of interest
   *
   * @return The help topic, null if none is specified.
   */
  public final String getHelpTopic(QualifiedName annotationPropertyName,
                                   Node associatedNode)
  {
    return getHelpTopicImpl(annotationPropertyName, associatedNode, 
                            _DEFAULT_IMPLICIT_OBJECTS);
  }

  /**
   * Returns whether the specified annotation property is hidden.
   * 
   * @param annotationPropertyName the name of the property of interest
   * @param associatedNode the Node with the annotation
   * 
   * @return whether the annotation property is hidden
   */
  public final boolean isHidden(QualifiedName annotationPropertyName, 
                                Node associatedNode)
  {
    return isHiddenImpl(annotationPropertyName, associatedNode, 
                        _DEFAULT_IMPLICIT_OBJECTS);
  }
  
  /**
   * Returns the JAVATYPE metadata (if any) for a specified annotation 
   * property.  
   * 
   * @param annotationPropertyName the name of the property of interest
   * @param associatedNode the Node with the annotation
   * 
   * @return the Java type to use e.g. String or java.util.Date
   */
  public final String getJavaType(QualifiedName annotationPropertyName, 
                                  Node associatedNode)
  {
    return getJavaTypeImpl(annotationPropertyName, associatedNode, 
                           _DEFAULT_IMPLICIT_OBJECTS);
  }
  
  /**
   * Returns whether the specified annotation property is preferred.
   * 
   * @param annotationPropertyName the name of the property of interest
   * @param associatedNode the Node with the annotation
   * 
   * @return whether the annotation property is preferred
   */
  public final boolean isPreferred(QualifiedName annotationPropertyName, 
                                   Node associatedNode)
  {
    return isPreferredImpl(annotationPropertyName, associatedNode, 
                           _DEFAULT_IMPLICIT_OBJECTS);
  }
  
  /**
   * Returns the PROPERTY_EDITOR metadata (if any) for a specified annotation 
   * property.
   * 
   * @param annotationPropertyName the name of the property of interest
   * @param associatedNode the Node with the annotation
   * 
   * @return an Object representing a property editor for the specified
   *  annotation property, or null if none is specified
   */
  public final Object getPropertyEditor(
                                QualifiedName annotationPropertyName, 
                                Node associatedNode)
  {
    return getPropertyEditorImpl(annotationPropertyName, associatedNode, 
                                 _DEFAULT_IMPLICIT_OBJECTS);
  }

  /**
   * Returns whether the specified annotation property is required.
   * 
   * @param annotationPropertyName the name of the property of interest
   * @param associatedNode the Node with the annotation
   * 
   * @return whether the annotation property is required
   */
  public final boolean isRequired(QualifiedName annotationPropertyName, 
                                  Node associatedNode)
  {
    return isRequiredImpl(annotationPropertyName, associatedNode, 
                          _DEFAULT_IMPLICIT_OBJECTS);
  }
  
  /**
   * Returns the SHORT_DESCRIPTION metadata (if any) for a specified 
   * annotation property.
   * 
   * @param annotationPropertyName the name of the property of interest
   * @param associatedNode the Node with the annotation
   * 
   * @return the desired description information as a string
   */
  public final String getShortDescription(
                              QualifiedName annotationPropertyName, 
                              Node associatedNode)
  {
    return getShortDescriptionImpl(annotationPropertyName, associatedNode,
                                   _DEFAULT_IMPLICIT_OBJECTS);
  }

  /**
   * Returns the short display name for a specified annotation property.  
   * @param annotationPropertyName the name of the property of interest
   * @param associatedNode the Node with the annotation
   * @return the short display name, or null if none is specified
   */
  public final String getShortDisplayName(QualifiedName annotationPropertyName, 
                                          Node associatedNode)
  {
    return getShortDisplayNameImpl(annotationPropertyName, associatedNode,
                                   _DEFAULT_IMPLICIT_OBJECTS);
  }

  /**
   * Whether the specified annotation property is value-modifable.  
   * A read-only annotation model means not modifiable; otherwise the
   * WRITABLE metadata decides, defaulting to modifiable.
   * @param annotationModel the specific annotation model to be checked
   * @param annotationProvider the AnnotationProvider in use
   * @param annotationPropertyName the name of the property of interest
   * @param associatedNode the Node with the annotation
   * @return whether the annotation property is value modifiable
   */
  public final boolean isValueModifable(AnnotationModel annotationModel,
                                        AnnotationProvider annotationProvider,
                                        QualifiedName annotationPropertyName, 
                                        Node associatedNode)
  {
    // Unlike the other public methods, this one passes no implicit objects, because the Impl
    // signature takes none.
    return isValueModifableImpl(annotationModel, annotationProvider, 
                                annotationPropertyName, associatedNode);
  }
  
  /**
   * Returns the bundle to use for a specified layout file, or null if 
   * there is no bundle.
   * @param provider the AnnotationProvider in use
   * @param associatedNode the Node within the XML artifact 
   *  which needs annotations 
   * @param layoutFile the specific file of interest 
   * @return the bundle name
   */
  public final String getBundleNameForLayoutFile(AnnotationProvider provider, 
                                           Node associatedNode,
                                           URL layoutFile)
  {
    return getBundleNameForLayoutFileImpl(provider, associatedNode, layoutFile,
                                          _DEFAULT_IMPLICIT_OBJECTS);
  }
  
  
  //
  // Implementations of the various methods
  //

  /**
   * Returns all layout files to use for this content and its 
   * annotation model, taken from the global metadata.
   * 
   * @param provider ignored by this implementation
   * @param associatedNode ignored by this implementation
   * @param implicitObjects ignored by this implementation
   * 
   * @return all layout files to use
   */
  protected List<URL> getAnnotationPropertyFormLayoutsImpl
                                (AnnotationProvider provider, 
                                 Node associatedNode, 
                                 Map<String, Object> implicitObjects)
  {
    // The layout URLs come from a HashSet, so the list order is not defined. Example: two declared
    // layouts may come back in either order.
    Set<URL> set = _getLayoutUrls();
    // Arrays.asList over a fresh array gives a fixed-size list; callers cannot add or remove
    // entries.
    return Arrays.asList(set.toArray(new URL[0]));
  }
  
  /**
   * Returns the bundle name to use for a specified layout file, or null if
   * there is no bundle.
   *
   * @param provider ignored by this implementation
   * @param associatedNode ignored by this implementation
   * @param layoutFile the specific file of interest
   * @param implicitObjects ignored by this implementation
   * @return a {@code String} containing the bundle name to use for 
   *  the specified layout file, or null if there is none
   */
  protected String getBundleNameForLayoutFileImpl(
                                   AnnotationProvider provider,
                                   Node associatedNode,
                                   URL layoutFile,
                                   Map<String, Object> implicitObjects)
  {
    // Stays null when the layout has no properties or no unqualified "bundle" entry.
    String bundle = null;

    // The lookup returns an empty map rather than null when nothing matches, so the null test
    // below is only a guard.
    Map<QualifiedName, String> map = _getLayoutUrlsAndProperties(layoutFile);
    
    // this is where we align the specific value, from the properties list
    if ( map != null ) 
    {
      // The bundle key has no namespace; a namespaced "bundle" property would not be found.
      QualifiedName qn = QualifiedName.getQualifiedName(null, "bundle");
      bundle = map.get(qn);
    }
    return bundle;

  }


  /**
   * Returns the display order for a specified annotation property.
   * @param annotationPropertyName the name of the property of interest
   * @param associatedNode ignored by this implementation
   * @param implicitObjects ignored by this implementation
   * @return an <code>int</code> which is the display order for the 
   *  annotation-property, or -1 if there was no order information
   */
  protected int getDisplayOrderImpl(QualifiedName annotationPropertyName,
                                    Node associatedNode,
                                    Map<String, Object> implicitObjects)
  {
    // Find the metadata, and return it
    Object rawValue =
      _metadataProvider.getMetadataItem(annotationPropertyName,
                                        XmlMetadataConstants.DISPLAY_ORDER);
    // Convert and return
    return convertToInt(rawValue, -1);
  }


  /**
   * Returns the display value for a specified annotation property.
   * 
   * @param annotationPropertyName the name of the property of interest
   * @param associatedNode ignored by this implementation
   * @param implicitObjects ignored by this implementation
   * @return the display value as a string
   */
  protected String getDisplayValueImpl(QualifiedName annotationPropertyName,
                                       Node associatedNode, 
                                    Map<String, Object> implicitObjects)
  {
    // Find the metadata, and return it
    Object rawObj =
      _metadataProvider.getMetadataItem(annotationPropertyName,
                                        XmlMetadataConstants.DISPLAY_VALUE);
    // all return values are strings
    return (String)rawObj;
  }

  /**
   * Returns whether the specified annotation property is expert-only.
   * @param annotationPropertyName the name of the property of interest
   * @param associatedNode ignored by this implementation
   * @param implicitObjects ignored by this implementation
   * @return whether the property is expert only or not
   */
  protected boolean isExpertImpl(QualifiedName annotationPropertyName,
                                 Node associatedNode, 
                                    Map<String, Object> implicitObjects)
  {
    // Find the metadata, and return it
    Object rawValue =
      _metadataProvider.getMetadataItem(annotationPropertyName,
                                        XmlMetadataConstants.EXPERT);
    // Convert and return
    return convertToBoolean(rawValue, false);
  }


  /**
   * Returns the name of the group to which a specified annotation property 
   * belongs.
   * @param annotationPropertyName the name of the property of interest
   * @param associatedNode ignored by this implementation
   * @param implicitObjects ignored by this implementation
   * @return the name of the group to which the property belongs
   */
  protected String getGroupImpl(QualifiedName annotationPropertyName, 
                              Node associatedNode, 
                              Map<String, Object> implicitObjects)
  {
    // Find the metadata, and return it
    Object rawObj =
      _metadataProvider.getMetadataItem(annotationPropertyName,
                                        XmlMetadataConstants.GROUP);
    // The raw metadata must be a String or null; any other type throws ClassCastException here.
    return (String)rawObj;
  }

  /**
   * Returns the help topic for a specified annotation property.
   * 
   * @param annotationPropertyName the name of the property of interest
   * @param associatedNode ignored by this implementation
   * @param implicitObjects ignored by this implementation
   * @return the help topic for the annotation property
   */
  protected String getHelpTopicImpl(QualifiedName annotationPropertyName, 
                              Node associatedNode, 
                              Map<String, Object> implicitObjects)
  {
    // Find the metadata, and return it
    Object rawObj =
      _metadataProvider.getMetadataItem(annotationPropertyName,
                                        XmlMetadataConstants.HELP_TOPIC);
    // Same rule: non-String metadata throws ClassCastException here.
    return (String)rawObj;
  }

  /**
   * Returns whether the specified annotation property is hidden.  
   * @param annotationPropertyName the name of the property of interest
   * @param associatedNode ignored by this implementation
   * @param implicitObjects ignored by this implementation
   * @return whether the property is hidden, false by default
   */
  protected boolean isHiddenImpl(QualifiedName annotationPropertyName, 
                              Node associatedNode, 
                              Map<String, Object> implicitObjects)
  {
    // Find the metadata, and return it
    Object rawValue =
      _metadataProvider.getMetadataItem(annotationPropertyName,
                                        XmlMetadataConstants.HIDDEN);
    // Convert and return
    return convertToBoolean(rawValue, false);
  }
  
  /**
   * Returns the Java data type for a specified annotation property.  
   * @param aPQN the name of the property of interest
   * @param associatedNode ignored by this implementation
   * @param implicitObjects ignored by this implementation
   * @return the type name as a string
   */
  protected String getJavaTypeImpl(QualifiedName aPQN, 
                              Node associatedNode, 
                              Map<String, Object> implicitObjects)
  {
    // Find the metadata, and return it
    Object rawObj =
      _metadataProvider.getMetadataItem(aPQN,
                                        XmlMetadataConstants.JAVA_TYPE);
    // Returns the JAVA_TYPE text as given, without checking that it names a loadable class.
    return (String)rawObj;
  }
  
  /**
   * Returns whether the specified annotation property is preferred.
   * @param annotationPropertyName the name of the property of interest
   * @param associatedNode ignored by this implementation
   * @param implicitObjects ignored by this implementation
   * @return whether the property is preferred, false by default
   */
  protected boolean isPreferredImpl(QualifiedName annotationPropertyName, 
                              Node associatedNode, 
                              Map<String, Object> implicitObjects)
  {
    // Find the metadata, and return it
    Object rawValue =
      _metadataProvider.getMetadataItem(annotationPropertyName,
                                        XmlMetadataConstants.PREFERRED);
    // Convert and return
    return convertToBoolean(rawValue, false);
  }
  
  /**
   * Returns the PROPERTY_EDITOR metadata (if any) for a specified 
   * annotation property.
   * 
   * @param apQN the name of the property of interest
   * @param associatedNode ignored by this implementation
   * @param implicitObjects ignored by this implementation
   * @return the property editor metadata, or null if none
   */
  protected Object getPropertyEditorImpl(QualifiedName apQN, 
                              Node associatedNode, 
                              Map<String, Object> implicitObjects)
  {
    // Find the metadata, and return it
    Object rawObj =
      _metadataProvider.getMetadataItem(apQN,
                                        XmlMetadataConstants.PROPERTY_EDITOR);
    // Returned untyped; callers must handle whatever object the metadata holds, including null.
    return rawObj;
  }
  
  /**
   * Returns the REQUIRED metadata (if any) for a specified 
   * annotation property.  
   * @param annotationPropertyName the name of the property of interest
   * @param associatedNode ignored by this implementation
   * @param implicitObjects ignored by this implementation
   * @return a boolean, true if the element is required, false 
   *  if it's either not there or not required
   */
  protected boolean isRequiredImpl(QualifiedName annotationPropertyName, 
                              Node associatedNode, 
                              Map<String, Object> implicitObjects)
  {
    // Find the metadata, and return it
    Object rawValue =
      _metadataProvider.getMetadataItem(annotationPropertyName,
                                        XmlMetadataConstants.REQUIRED);
    // Convert and return
    return convertToBoolean(rawValue, false);
  }
  
  /**
   * Returns the SHORT_DESCRIPTION metadata (if any) for a specified 
   * annotation property.  
   * @param annotationPropertyName the name of the property of interest
   * @param associatedNode ignored by this implementation
   * @param implicitObjects ignored by this implementation
   * @return an appropriate string, or null in the case when there's
   *   no correct data to be had
   */
  protected String getShortDescriptionImpl(
                                QualifiedName annotationPropertyName, 
                                Node associatedNode, 
                                Map<String, Object> implicitObjects)
  {
    // Find the metadata, and return it
    Object rawObj =
      _metadataProvider.getMetadataItem(annotationPropertyName,
                                        XmlMetadataConstants.SHORT_DESCRIPTION);
    // all return values are strings
    return (String)rawObj;
  }

  /**
   * Returns the short display name for a specified annotation property.  
   * @param annotationPropertyName the name of the property of interest
   * @param associatedNode ignored by this implementation
   * @param implicitObjects ignored by this implementation
   * @return the short display name as a string
   */
  protected String getShortDisplayNameImpl(QualifiedName annotationPropertyName,
                                           Node associatedNode, 
                                    Map<String, Object> implicitObjects)
  {
    // Find the metadata, and return it
    Object rawObj =
      _metadataProvider.getMetadataItem(annotationPropertyName,
                                        XmlMetadataConstants.SHORT_DISPLAY_NAME);
    // Non-String metadata throws ClassCastException here.
    return (String)rawObj;
  }



  /**
   * Returns whether a specified annotation property can be modified.
   * A read-only model means not modifiable; otherwise the WRITABLE
   * metadata decides. Default is yes.
   * @param annotationModel the annotation model to be checked
   * @param annotationProvider ignored by this implementation
   * @param annotationPropertyName the name of the property of interest
   * @param associatedNode ignored by this implementation
   * @return whether the property value is modifiable
   */
  protected boolean isValueModifableImpl(AnnotationModel annotationModel,
                                         AnnotationProvider annotationProvider,
                                         QualifiedName annotationPropertyName, 
                                         Node associatedNode)
  {
    // A read-only model overrides any WRITABLE metadata. annotationModel must not be null.
    if ( annotationModel.isReadOnly() )
    {
      return false;
    }
    Object rawValue =
      _metadataProvider.getMetadataItem(annotationPropertyName, 
                                        XmlMetadataConstants.WRITABLE);
    // The default is true, so a property with no WRITABLE metadata is modifiable.
    return convertToBoolean(rawValue, true);
  }
  
  //----------------------------------------------------------
  // Conversion helpers
  //----------------------------------------------------------

  /**
   * Converts a raw metadata value to a boolean.
   * This is used in all of the isFoo() methods.
   *   
   * @param rawValue the {@code Object} result of the metadata retrieval
   * @param defaultValue the value used for the method when no actual
   *   value is availabe
   * @return a {@code boolean} value for use outside this class
   */
  protected final boolean convertToBoolean(Object rawValue, 
                                           boolean defaultValue)
  {
    // Values not recognized keep the default. Example: "yes", "TRUE" or null all return
    // defaultValue, because the comparison is case-sensitive.
    boolean updated = defaultValue;

    // Convert and remember value
    if (rawValue instanceof String)
    {
      // the string can be "1" or "true"
      if ( "true".equals(rawValue) || "1".equals(rawValue) )
        updated = true;
      // and it can be "0" or "false"
      else if ( "false".equals(rawValue) || "0".equals(rawValue) )
        updated = false;
    }   
    // or it can be a Boolean, a "standard" Java type
    if (rawValue instanceof Boolean)
    {
      // A Boolean value is used as it is; only the exact strings "true", "1", "false" and "0" are
      // matched.
      updated = ((Boolean)rawValue).booleanValue();
    }
    return updated;
  }
      
  /**
   * Converts a raw metadata value to an int.
   * This is used whenever int processing is needed.
   * @param rawValue the {@code Object} result of the metadata retrieval
   * @param defaultValue the value used for the method when no actual
   *   value is availabe
   * @return an {@code int} value for use outside this class
   */
  protected final int convertToInt(Object rawValue, int defaultValue)
  {
    // Only String and Integer are converted; a Long or other Number returns the default.
    int updated = defaultValue;

    // Convert and remember value
    if (rawValue instanceof String)
    {
      try
      {
        // An unparseable string such as "abc" or "" throws NumberFormatException, which is caught
        // so the default stays. " 5" with a space also falls back.
        updated = Integer.valueOf((String)rawValue);
      }
      catch ( Exception e )
      {
        // do nothing, we have the default value
      }
    }   
    // or it can be an Integer, a "standard" Java type
    if (rawValue instanceof Integer)
    {
      // An Integer value is taken directly. Example: Integer 3 gives 3.
      updated = ((Integer)rawValue).intValue();
    }
    return updated;
  }
  
  /**
   * Converts a raw metadata value to a URL. Strings are resolved as
   * resource paths; URLs are returned as they are.
   *   
   * @param rawValue the {@code Object} result of the metadata retrieval
   * @return a {@code URL} value, or null if none can be produced
   */
  protected final URL convertToURL(Object rawValue)
  {
    // Stays null for null input, for types other than String and URL, and when conversion fails.
    URL updated = null;
 
    // Convert and remember value
    if (rawValue instanceof String)
    {
      try
      {
        // get the type converter
        SimpleTypeConverter converter = JavaTypeManager.getInstance().
                              getSimpleTypeConverter(XmlMetadataConstants.
                                                       TYPE_RESOURCEPATH);
        // The resource-path converter resolves the string. Any exception it throws is swallowed
        // and null is returned.
        updated = (URL)converter.convertToJavaType((String)rawValue, null);       
      }
      catch ( Exception e )
      {
        // do nothing, we have the default value
      }
    }   
    // or it can be a URL already
    if (rawValue instanceof URL)
    {
      // An existing URL is returned without resolving it again.
      updated = (URL)rawValue;
    }
    return updated;
  }
  
  /**
   * Returns the exact MetadataProvider used to create this resolver.
   * @return the <tt>MetadataProvider</tt> used to create the resolver
   */
  protected final MetadataProvider getAnnotationMetadataProvider()
  {
    // Lets subclasses look up extra metadata through the same provider that the base methods use.
    return _metadataProvider;
  }
  
  //---------------------
  //
  // Private Methods
  //
  //---------------------
  
    
  /**
   * Collects the layout file URLs declared in the global metadata.
   * 
   * @return the set of layout urls, empty if none are declared
   */
  private Set<URL> _getLayoutUrls()
  {
    // This global metadata name must match the one used in _getLayoutUrlsAndProperties; the two
    // are kept separately.
    QualifiedName forlqn = 
           QualifiedName.getQualifiedName("http://xmlns.oracle.com/bali/xml/metadata/model",
                                "annotationPropertyFormLayout");
    List<StructuredMetadataBean> formLayoutBeans =
              _metadataProvider.getGlobalMetadata(forlqn);
    // Returns an immutable empty set when nothing is declared.
    if( formLayoutBeans == null || formLayoutBeans.isEmpty() )
    {
      return Collections.emptySet();
    }
    Set<URL> urlList = 
                new HashSet<URL>(3);
    for ( StructuredMetadataBean formLayoutBean:formLayoutBeans )
    {
      String rawText = formLayoutBean.getValue();
      URL url = convertToURL(rawText);
      // Entries whose text cannot become a URL are silently skipped, and duplicates collapse in
      // the set.
      if( url != null )
      {
        urlList.add(url);
      }
    }
    return urlList;
  }

  /**
   * Finds the properties declared for a layout file e.g. the bundle
   * for that layout.
   * Returns an empty map rather than null when nothing matches.
   * @param layout the layout file of interest
   * @return the layout url's properties
   */
  private Map<QualifiedName, String> _getLayoutUrlsAndProperties
                                             (URL layout)
  {
    // Must stay identical to the name in _getLayoutUrls, or bundles will not line up with the
    // listed layouts.
    QualifiedName forlqn = 
           QualifiedName.getQualifiedName("http://xmlns.oracle.com/bali/xml/metadata/model", 
                                "annotationPropertyFormLayout");
    List<StructuredMetadataBean> formLayoutBeans = _metadataProvider.getGlobalMetadata(forlqn);
    if( formLayoutBeans == null || formLayoutBeans.isEmpty() )
    {
      return Collections.emptyMap();
    }   
    for ( StructuredMetadataBean formLayoutBean:formLayoutBeans )
    {
      String rawText = formLayoutBean.getValue();
      URL url = convertToURL(rawText);
      if( url != null )
      {
        // Matching uses URL.equals, which may resolve host names. If several beans give the same
        // URL, the first one wins.
        if( url.equals(layout) )
        {
          // The bean's own properties map is returned, not a copy.
          return formLayoutBean.getProperties();
        }
      }
    }
    // An empty map rather than null, so callers can call get() on it without a check.
    return Collections.emptyMap();
  }
  
  //---------------------
  //
  // Instance Variables
  //
  //---------------------

  private MetadataProvider _metadataProvider = null;
  
  //---------------------
  //
  // Constants
  //
  //---------------------

  private static final Map<String, Object>  _DEFAULT_IMPLICIT_OBJECTS = 
                                  Collections.emptyMap();
  
}
