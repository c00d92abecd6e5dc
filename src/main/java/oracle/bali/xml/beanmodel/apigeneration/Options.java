/*
 * Holds the settings that steer bean generation: namespaces to skip, type names to treat as
 * simple, type-name mappings, enum value overrides, an attribute-to-group map, the output source
 * directory and a class path string. Callers fill it through the add and set methods before
 * generation and query it during the run, and GenerationUtils.getTypeName applies the type mapping
 * to most names it builds. reset clears the collections and flags but leaves the source directory
 * and class path as they were.
 */
package oracle.bali.xml.beanmodel.apigeneration;

import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.AttributeGroup;
import oracle.ide.net.URLPath;

/**
 * Mutable class that holds various tuning parameters.
 * <p>
 *
 */
public class Options 
  {

  public void reset()
  {
    _skipNSs.clear();
    _treatAsSimple.clear();
    _typeMapping.clear();
    _enumOverrides.clear();
    _generateAttrDefaultValues = false;
    _generateModelGroups = false;
    // The attribute group map returns to null, so getAttributeGroupMap can return null after a
    // reset.
    _attrMap = null;
  }
    
  public void addSkipNamespace(String namespace)
   {
     _skipNSs.add(namespace);
   }
    
  public void setSourceDirectory(URL sourceDir)
  {
    _sourceDir = sourceDir;
  }

  public void setClassPath(String classPath)
  {
    _classPath = classPath;
  }

  public void setGenerateAttrDefaultValues(boolean generateAttrDefaultValues)
  {
    _generateAttrDefaultValues = generateAttrDefaultValues;
  }

  public void setGenerateModelGroups(boolean generateModelGroups)
  {
    _generateModelGroups = generateModelGroups;
  }

  public void setAttributeGroupMap(Map<AttributeDef, AttributeGroup> attrMap)
  {
    _attrMap = attrMap;
  }
    
  public URL getSourceDirectory()
  {
    return _sourceDir;
  }

  public boolean skipNamespace(String namespace)
   {
     return _skipNSs.contains(namespace);
   }
    
  public void addTreatAsSimple(String type)
  {
    _treatAsSimple.add(type);
  }

  public boolean treatAsSimple(String type)
   {
     return _treatAsSimple.contains(type);
   }

  /**
   * A later mapping for the same source type replaces the earlier one.
   */
  public void addTypeMapping(String fromType, String toType)
  {
    _typeMapping.put(fromType, toType);
  }

  public boolean isTypeMapping(String type)
   {
     return _typeMapping.containsKey(type);
   }

  /**
   * Unmapped names pass through unchanged, so callers can apply this to any name without checking
   * isTypeMapping first; a key mapped to null returns null.
   */
  public String getTypeMapping(String fromType)
  {
    if (_typeMapping.containsKey(fromType)) // we have to use this map to figure out the destination; use the one the user provides
      return _typeMapping.get(fromType);
    // otherwise, just return the type itself. 
    return fromType;
  }
  
  public Map<AttributeDef, AttributeGroup> getAttributeGroupMap()
  {
    return _attrMap;
  }

  /**
   * The set is stored as passed, not copied, and getEnumOverride returns null for a type with no
   * override.
   */
  public void addEnumOverride(String enumType, Set<String> values)
  {
    _enumOverrides.put(enumType, values);
  }

  public boolean hasEnumOverride(String enumType)
   {
     return _enumOverrides.containsKey(enumType);
   }

  public Set<String> getEnumOverride(String enumType)
   {
     return _enumOverrides.get(enumType);
   }
    
  /**
   * Builds a fresh URLPath on each call; it stays empty when no class path string has been set.
   */
  public URLPath getClassPath()
  {
    URLPath path = new URLPath();
    if (_classPath != null)
      path.add(URLPath.newURLPathFromString(_classPath));
    return path;
  }
    
  public boolean generateAttrDefaultValues()
   {
    return _generateAttrDefaultValues;
  }

  public boolean generateModelGroups()
  {
    return _generateModelGroups;
  }

  /**
   * Both flags default to false, and reset sets them back to false.
   */
  private boolean _generateAttrDefaultValues = false;
  private boolean _generateModelGroups = false;
  private String _classPath = null;
  private URL _sourceDir;
  private Set<String> _skipNSs = new HashSet<String>();
  private Set<String> _treatAsSimple = new HashSet<String>();
  private Map<String, String> _typeMapping = new HashMap<String, String>();
  private Map<String, Set<String>> _enumOverrides = new HashMap<String, Set<String>>();
  private Map<AttributeDef, AttributeGroup> _attrMap = null; 
  }
