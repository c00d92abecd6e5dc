/*
 * Turns grammar types from an XML schema model into Java type names, package names, enum
 * descriptions and member lists for bean source generation. getTypeName sends simple types through
 * getSimpleTypeInfo and getSimpleTypeName, and named complex types through getClassName, whose
 * package comes from namespace metadata when the MetadataEvaluator supplies one; most results then
 * pass through the Options type mapping. getParticlesForType and getAttributeDefsForType pick out
 * the children and attributes a complex type adds beyond its base type. SimpleTypeInfo carries an
 * enumeration's name, namespace, values and suffix between these steps, and all methods are static
 * with no shared state.
 */
package oracle.bali.xml.beanmodel.apigeneration;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.bali.xml.beanmodel.metadata.XmlBeanModelMetadataConstants;
import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.AttributeGroup;
import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.ContentGroup;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.Particle;
import oracle.bali.xml.grammar.SimpleType;
import oracle.bali.xml.grammar.Type;
import oracle.bali.xml.grammar.util.AttributeValueUtils;
import oracle.bali.xml.grammar.util.JavaTypeManager;
import oracle.bali.xml.grammar.util.TypeUtils;
import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.bali.xml.metadata.MetadataEvaluator;
import oracle.bali.xml.metadata.XmlKey;

/**
 * Static helpers
 * 
 */
public final class GenerationUtils
{

  /**
   * Delegates with empty name and parent class strings rather than null, so an unnamed type takes
   * the parent-class branches of the full overload.
   */
  public static String getTypeName(Type type,
                                   Options tuning,
                                   MetadataEvaluator mdEvaluator) throws Exception
  {
    return getTypeName(type, "", "", tuning, mdEvaluator);
  }

  public static String getTypeName(Type type,
                                   String name,
                                   String parentClass,
                                   Options tuning,
                                   MetadataEvaluator mdEvaluator) throws Exception
  {
    String typeName = null;
    if (TypeUtils.isSimpleType(type))
    {
      SimpleType simpleType = (SimpleType)type;
      // info is null unless the simple type yields an enumeration; an unnamed type uses name as
      // the base of its enum name.
      SimpleTypeInfo info = getSimpleTypeInfo(simpleType, name);
      // enum case
      String subClassParent = type.getName() == null ? parentClass : null;
      // Only an unnamed simple type is nested under parentClass; a named one resolves through its
      // namespace's package.
      typeName = getSimpleTypeName(simpleType, info, subClassParent, mdEvaluator);
    }
    else
    {
      typeName = type.getName();
      if (typeName == null)
      {
        // An unnamed complex type with a parent class is a nested class: for parent p.Outer and
        // name n the lookup key is p.Outer. plus getValidTypeName(n); a mapping for that key wins,
        // otherwise the bare valid name is returned without any mapping.
        if (parentClass != null)
        {
          // This should be a reference to another java class
          typeName = parentClass + "." + getValidTypeName(name);
          if (tuning.isTypeMapping(typeName))
            return tuning.getTypeMapping(typeName);
          else
            return getValidTypeName(name);
        }
        else
        {
          typeName = name; // name can be null for wsdl message's type for example
        }
      }
      else if (isGlobalAnyType(type))
      {
        // The XML Schema anyType maps straight to the common base bean type and skips the type
        // mapping.
        return "oracle.bali.xml.beanmodel.XmlBaseType";
      }

      // Named types, and unnamed ones without a parent class, get their namespace's package prefix
      // before the final mapping lookup.
      typeName =
          getClassName(type.getTargetNamespace(), getValidTypeName(typeName), mdEvaluator);
    }

    return tuning.getTypeMapping(typeName);
  }


  @SuppressWarnings("unchecked")
  public static String 
    getSimpleTypeName(SimpleType type, SimpleTypeInfo info,
                      String parentClass, MetadataEvaluator mdEvaluator) 
      throws Exception
  {
    // Per the case labels, variety 1 is a list and 2 a union; any other value is handled as an
    // atomic type.
    switch (type.getVariety())
    {
    case 1: // list
      String typeName = List.class.getName();
      String itemTypeName = null;
      if (info != null)
      {
        itemTypeName = info.getFullyQualfiedName(parentClass, mdEvaluator); 
      }
      else
      {
        // Without enum info the item type is resolved on its own with no parent class, so an item
        // mapping to java.lang.String yields java.util.List<java.lang.String>.
        itemTypeName =
            getSimpleTypeName(type.getListItemType(), null, null, mdEvaluator);
      }
      
      typeName += "<" + itemTypeName + ">";
      return typeName;
    case 2: // union
      // use string if the member types of the union differ.
      String unionTypeName = null;
      List<SimpleType> memberTypes = type.getUnionMemberTypes();
      // Each member is resolved with the same info and parent; the first name is kept and any
      // different later name collapses the union to java.lang.String, e.g. members resolving to
      // java.lang.Integer and java.lang.String give java.lang.String.
      for (SimpleType memberType : memberTypes)
      {
        String memberTypeName = getSimpleTypeName(memberType, info, parentClass, mdEvaluator);
        if (unionTypeName == null)
        {
          unionTypeName = memberTypeName;
        }
        else
        {
          if (!unionTypeName.equals(memberTypeName)) // no support for complex enumeration type
            return String.class.getName();
        }
      }

      // A union with no member types also falls back to String.
      if (unionTypeName == null)
        unionTypeName = String.class.getName();

      return unionTypeName;
    default:
      if (info != null)
      {
        return info.getFullyQualfiedName(parentClass,mdEvaluator);
      }
      else
      {
        // Atomic types without enum info take the Java class that JavaTypeManager assigns to the
        // schema type.
        Class clazz = JavaTypeManager.getInstance().getJavaClass(type);
        return clazz.getName();
      }
    }
  }


  /**
   * Appends the smallest counter from 1 that makes name unique: with {A, A1} present, name A tries
   * A1 and then returns A2. The set is only read, so the caller must add the result itself to keep
   * later calls unique.
   */
  public static String getEnumConstantName(Set<String> enumConstants, String name)
  {
    String tempName = name;
    int i = 1;
    while (enumConstants.contains(tempName))
    {
      tempName = name + i;
      i++;
    }
    return tempName;
  }

  public static String getQuotedString(String value)
  {
    return "\"" + value + "\"";
  }

  public static String getMemberString(String value)
  {
    return "_" + value;
  }

  public static String getClassName(String packageName, String typeName)
  {
    return packageName + "." + typeName;
  }

  public static String getClassName(String ns, String typeName,
                                    MetadataEvaluator mdEvaluator)
  {
    String packageName = getPackageFromNamespace(ns, mdEvaluator);
    return getClassName(packageName, typeName);
  }

  /**
   * A package name registered as metadata on the namespace overrides the one NameUtil derives from
   * the namespace string.
   */
  public static String getPackageFromNamespace(String ns,
                                               MetadataEvaluator mdEvaluator)
  {
    XmlKey nsKey = ImmutableXmlKey.createNamespaceKey(ns);
    String ldn = (String)mdEvaluator.getMetadataItem(nsKey, XmlBeanModelMetadataConstants.GRAMMAR_PACKAGENAME, null);
    return ldn != null ? ldn : NameUtil.getPackageFromNamespace(ns);

  }

  /**
   * Same metadata lookup as for the package name, defaulting to BeanRegistry when none is set.
   */
  public static String getBeanRegistryName(String ns,
                                               MetadataEvaluator mdEvaluator)
  {
    XmlKey nsKey = ImmutableXmlKey.createNamespaceKey(ns);
    String ldn = 
      (String)mdEvaluator.getMetadataItem(nsKey, XmlBeanModelMetadataConstants.GRAMMAR_BEANREGISTORYNAME,
                                          null);
    return ldn != null ? ldn : "BeanRegistry";
  }
  
  
  /**
   * Appends the package path and file name to the directory's external form: file:/src, package
   * a.b and name Foo give file:/src/a/b/Foo.java.
   */
  public static URL getJavaFileUrl(URL sourceDir, String pkg, String tn) throws Exception
  {
    String url = sourceDir.toExternalForm();
    pkg = pkg.replace(".", "/");
    return new URL(url.concat("/" + pkg + "/" + tn + ".java"));
  }

  /**
   * True only for the built-in anyType in the XML Schema namespace; getTypeName maps it to
   * XmlBaseType, and the member helpers do not treat it as a base to subtract from.
   */
  public static boolean isGlobalAnyType(Type type)
  {
    return ("http://www.w3.org/2001/XMLSchema".equals(type.getTargetNamespace()) && "anyType".equals(type.getName()));
  }

  
  public static Collection<ContentGroup> getGlobalGroups(Grammar grammar)
  {
    return grammar.getContentGroups();
  }

  public static Collection<AttributeGroup> getGlobalAttrGroups(Grammar grammar)
  {
    return grammar.getAttributeGroups();
  }

  public static Collection<Type> getGlobalTypes(Grammar grammar)
  {
    return grammar.getTypes();
  }

  public static Collection<ElementDef> getRootElementDefs(Grammar grammar)
  {
    return grammar.getElementDefs();
  }

  public static Collection<AttributeDef> getRootAttributeDefs(Grammar grammar)
  {
    return grammar.getAttributeDefs();
  }


  public static SimpleTypeInfo getSimpleTypeInfo(SimpleType type) throws Exception
  {
    return getSimpleTypeInfo(type, null);
  }
  
    //returns null for primitive types
  public static SimpleTypeInfo getSimpleTypeInfo(SimpleType type, String anonTypeName) throws Exception
  {
    String typeName = type.getName() == null ? anonTypeName : type.getName();
    if (typeName != null)
    typeName = getValidTypeName(typeName);
    String namespace = type.getTargetNamespace();
    switch (type.getVariety())
    {
    case 1: // list
      // The one-argument call passes no anonymous name, so an unnamed item type comes back with a
      // null name and is rewrapped here as an ItemEnum over the same values; a named item enum is
      // returned as is.
      SimpleTypeInfo listTypeInfo = getSimpleTypeInfo(type.getListItemType());
      if (listTypeInfo != null)
      {
        // if the list items are enumeration than just need to create list directly
        if (listTypeInfo.getName() != null)
          return listTypeInfo;
        // create a new enumeration
        if (typeName != null)
          typeName += "ItemEnum";
        return new SimpleTypeInfo(typeName, namespace, 
                                  listTypeInfo.getEnumValues(), "ItemEnum");
      }
      break;
    case 2: // union
      // use string if we have basic types in the union.
      Set<String> enumValues = new HashSet<String>();
      String suffix = null;
      List<SimpleType> memberTypes = type.getUnionMemberTypes();
      // Every member must itself be an unnamed enum sharing one suffix; a non-enum member, a named
      // enum or a suffix mismatch returns null, so the union becomes a String. Values go into a
      // HashSet, so duplicates across members merge and their order is not kept.
      for (SimpleType memberType : memberTypes)
      {
        SimpleTypeInfo memberTypeInfo = getSimpleTypeInfo(memberType);
        if (memberTypeInfo != null && memberTypeInfo.getName() == null)
        {
          if (suffix == null)
            suffix = memberTypeInfo.getSuffix();
          else
          {  // if enum types of union member are different, then use string
            if (!suffix.equals(memberTypeInfo.getSuffix()))
              return null;
          }
          enumValues.addAll(memberTypeInfo.getEnumValues());
        }
        else
        {
          return null;
        }
      }
      // A union with no members yields no enum.
      if (!enumValues.isEmpty())
      {
        if (typeName != null)
          typeName += suffix;
        return new SimpleTypeInfo(typeName, namespace, enumValues, suffix);
      }
      break;
    default:
      // Only enumerations on a type whose built-in base maps to String become an Enum; enumerated
      // numbers fall through to null.
      if (AttributeValueUtils.containsEnumerations(type))
      {
        SimpleType baseType = type.getBuiltInBaseType();
        Class clazz = JavaTypeManager.getInstance().getJavaClass(baseType);
        if (String.class.getName().equals(clazz.getName()))
        {
          if (typeName != null)
            typeName += "Enum";
          return new SimpleTypeInfo(typeName, namespace, AttributeValueUtils.getAttributeValues(type), "Enum");
        }
      }
    }
    return null;
  }

  /**
   * Selects the particles a complex type's bean declares: none for derivation method 1 unless the
   * base is anyType; the whole content group when method 0 finds no complex-base particles to
   * subtract; otherwise the children of each new top-level content group, minus the base's
   * particles.
   */
  public static Collection<Particle> getParticlesForType(ComplexType complexType)
  {
    Collection<Particle> particles = new ArrayList<Particle>();
    Type baseType = complexType.getBaseType();

    // if derived by extension, don't duplicate the base particles. Otherwise we keep all the
    // particles defined by complextype. For derived by restriction, we won't use base type's
    // particles since we don't allow restriction in the particles. If we allow, we need more 
    // complex logics to handle it. Here we don't do any, just use the complex type's particles
    if (complexType.getDerivationMethod() == 1 &&
        !isGlobalAnyType(baseType))
      return particles;
   
    Collection baseParticles = Collections.emptyList();
    if (TypeUtils.isComplexType(baseType) &&
        complexType.getDerivationMethod() == 0)
      baseParticles =
          ((ComplexType)baseType).getContentGroup().getComponents();

    ContentGroup contentGroup = complexType.getContentGroup();
    // Remove the base type's particles when we have particles defined in subtype
    // if we don't have particles in subtype , we just set the content group to this type
    // wont' have the same javas property/methods
    if (baseParticles.isEmpty())
      return Collections.singletonList(contentGroup);

    Collection<? extends Particle> components = contentGroup.getComponents();
    // Only top-level components that are content groups are expanded, and particles of other kinds
    // at this level are not added. With base particles {a} and a new group holding a and b, only b
    // is returned.
    for (Particle particle : components)
    {
      // if the particle of complex type is the same with the base type. we will never gen same particles more than once.
      // particle can be an element definition or a content group.
      if (!baseParticles.contains(particle) && particle instanceof ContentGroup)
      { // the first level content groups may be group references. 
        Collection<? extends Particle> subParticles =
            ((ContentGroup)particle).getComponents();
        for (Particle subParticle : subParticles)
        { // if the particles are group reference from base type, all are included
          if (!baseParticles.contains(subParticle))
          { particles.add(subParticle); 
          }
        } 
      }
    }
    return particles;
  }

  /**
   * Same gating as getParticlesForType; for method 0 with a complex base, attributes equal to one
   * of the base's are dropped, otherwise all of the type's own attributes are kept.
   */
  public static Collection<AttributeDef> getAttributeDefsForType(ComplexType complexType)
  {
    Collection<AttributeDef> attributes = new ArrayList<AttributeDef>();
    Type baseType = complexType.getBaseType();
    // same logic with getParticles.
    if (complexType.getDerivationMethod() == 1 &&
        !isGlobalAnyType(baseType))
      return attributes;
      
    Collection baseAttributeDefs = Collections.emptyList();
    if (TypeUtils.isComplexType(baseType) && 
        complexType.getDerivationMethod() == 0)
      baseAttributeDefs = ((ComplexType)baseType).getAttributeDefs();

    Collection<? extends AttributeDef> attributeDefs =
      complexType.getAttributeDefs();
    for (AttributeDef attribute : attributeDefs)
    {
      if (!baseAttributeDefs.contains(attribute))
      {
        attributes.add(attribute);
      }
    }
    return attributes;
  }

  /**
   * Lower camel case plus a Java keyword guard, for field and variable names; getValidTypeName
   * instead uses upper camel case with a guard against common class names.
   */
  public static String getValidIdentifierName(String name)
  {
    name = NameUtil.lowerCamelCase(name);
    name = NameUtil.nonJavaKeyword(name);
    return name;
  }

  public static String getValidTypeName(String name)
  {
    name = NameUtil.upperCamelCase(name);
    name = NameUtil.nonJavaCommonClassName(name);
    return name;
  }

  public static String getValidMethodName(String name)
  {
    name = NameUtil.upperCamelCase(name);
    // Class is swapped for Clazz because, with a get prefix, it would match the final
    // Object.getClass.
    if (name.equals("Class"))
      name = "Clazz";
    return name;
  }

  /**
   * Describes a generated enumeration: its name (null when anonymous), namespace, values and
   * suffix (Enum or ItemEnum from getSimpleTypeInfo), where the suffix must agree for union
   * members to merge. The value set is stored as passed, not copied.
   */
  public static class SimpleTypeInfo
  {
    public SimpleTypeInfo(String name, String namespace, Set<String> enumValues, String suffix)
    {
     _name = name;
     _namespace = namespace;
     _enumValues = enumValues;
     _suffix = suffix;
    }
    public String getName()
    {
      return _name;
    }
    /**
     * With a parent class the enum is nested, e.g. p.Outer.ColorEnum; otherwise it goes in the
     * package derived from its namespace.
     */
    public String getFullyQualfiedName(String parentClass, MetadataEvaluator mdEvaluator)
    {
      if (parentClass != null)
        return parentClass + "." + _name;
      else
        return GenerationUtils.getClassName(_namespace, _name, mdEvaluator);
    }
    public String getSuffix()
    {
      return _suffix;
    }
    public Set<String> getEnumValues()
    {
      return _enumValues;
    }
    
    private final String _name;
    private final String _namespace;
    private final String _suffix;
    private final Set<String> _enumValues;
  }
  
}
