package oracle.bali.xml.grammar.schema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.Particle;
import oracle.bali.xml.grammar.Type;
import oracle.bali.xml.grammar.util.TypeUtils;

import org.apache.xerces.impl.xs.SchemaGrammar;
import org.apache.xerces.xs.StringList;
import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSAttributeGroupDefinition;
import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSModelGroupDefinition;
import org.apache.xerces.xs.XSNamedMap;
import org.apache.xerces.xs.XSObject;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSSimpleTypeDefinition;
import org.apache.xerces.xs.XSTypeDefinition;
import org.apache.xerces.xs.XSWildcard;

/**
 * Wraps one Xerces XSModel: makes the grammar components, one per schema
 * component (so the same component always gives the same object), and the
 * grammars, one per namespace.  The built-in types are wrapped once, by the
 * model of the XML Schema namespace, and shared by all models.
 */
final class XsdModel
{
  /**
   * The XML Schema namespace.
   */
  static final String XSD_NAMESPACE = TypeUtils.XSD_NAMESPACE;

  /**
   * The XML Schema instance namespace.
   */
  static final String XSI_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";

  /**
   * The model of the built-in types.
   */
  static final XsdModel BUILT_INS = new XsdModel(SchemaGrammar.SG_SchemaNS.toXSModel());

  /**
   * The model of the xsi attributes.
   */
  static final XsdModel XSI = new XsdModel(SchemaGrammar.SG_XSI.toXSModel());

  XsdModel(XSModel model)
  {
    _model = model;
  }

  /**
   * @return the grammars of the model by namespace, the XML Schema namespace
   *         left out
   */
  synchronized Map<String, Grammar> getGrammars()
  {
    // Built once. LinkedHashMap keeps the order in which the model lists its namespaces.
    if (_grammars == null)
    {
      Map<String, Grammar> grammars = new LinkedHashMap<String, Grammar>();
      StringList namespaces = _model.getNamespaces();
      for (int i = 0; i < namespaces.getLength(); i++)
      {
        String namespace = normalize(namespaces.item(i));
        // The XML Schema namespace is left out because BUILT_INS holds its types. Both null and
        // the empty string normalize to null, so a model listing both still gets one no-namespace
        // grammar.
        if (!TypeUtils.XSD_NAMESPACE.equals(namespace) && !grammars.containsKey(namespace))
          grammars.put(namespace, new XsdGrammar(this, namespace));
      }
      _grammars = Collections.unmodifiableMap(grammars);
    }
    return _grammars;
  }

  /**
   * @return the Xerces model
   */
  XSModel getXSModel()
  {
    return _model;
  }

  /**
   * @return the wrappers of the model's global components of a kind in a
   *         namespace, sorted by name
   */
  List<GrammarComponent> getGlobalComponents(short kind, String namespace)
  {
    XSNamedMap map = _model.getComponentsByNamespace(kind, namespace);
    List<XSObject> objects = new ArrayList<XSObject>(map.getLength());
    for (int i = 0; i < map.getLength(); i++)
      objects.add(map.item(i));
    // Global components always carry a name under XML Schema, so the comparator never meets null.
    // Sorting gives the same order on every call.
    Collections.sort(objects, (a, b) -> a.getName().compareTo(b.getName()));
    List<GrammarComponent> components = new ArrayList<GrammarComponent>(objects.size());
    for (XSObject object : objects)
      components.add(getComponent(object));
    return components;
  }

  /**
   * @return the wrapper of a global component, a type or an attribute use
   */
  GrammarComponent getComponent(XSObject object)
  {
    // Types are handled before the lock because named built-in types are handed to BUILT_INS.
    if (object == null)
      return null;
    if (object instanceof XSTypeDefinition)
      return getType((XSTypeDefinition)object);
    // _components is an identity map, so each Xerces object gets exactly one wrapper and
    // equal-looking objects are never merged. The lock is reentrant, so getParticle can call this
    // while holding it.
    synchronized (this)
    {
      GrammarComponent component = _components.get(object);
      if (component == null)
      {
        // Objects reaching here are global, so they get no particle and no referenced definition.
        // An attribute use is wrapped with its declaration, and the use is kept.
        if (object instanceof XSElementDeclaration)
          component = new XsdElementDef(this, (XSElementDeclaration)object, null, null);
        else if (object instanceof XSAttributeDeclaration)
          component = new XsdAttributeDef(this, (XSAttributeDeclaration)object, null);
        else if (object instanceof XSAttributeUse)
          component = new XsdAttributeDef(this, ((XSAttributeUse)object).getAttrDeclaration(),
                                          (XSAttributeUse)object);
        else if (object instanceof XSModelGroupDefinition)
          component = new XsdContentGroup(this, ((XSModelGroupDefinition)object).getModelGroup(),
                                          null, (XSModelGroupDefinition)object, null);
        else if (object instanceof XSAttributeGroupDefinition)
          component = new XsdAttributeGroup(this, (XSAttributeGroupDefinition)object);
        else if (object instanceof XSWildcard)
          component = new XsdWildcard(this, (XSWildcard)object, null);
        else
          return null;
        // Kinds not handled above return null and are not cached.
        _components.put(object, component);
      }
      return component;
    }
  }

  /**
   * @return the wrapper of a particle: an ElementDef, ContentGroup or
   *         Wildcard with the particle's occurrence range
   */
  Particle getParticle(XSParticle particle)
  {
    // Particles share the cache with components but are keyed by the particle object. One
    // declaration used in two particles therefore gets two wrappers, each with its own occurrence
    // range.
    synchronized (this)
    {
      Particle component = (Particle)_components.get(particle);
      if (component == null)
      {
        Object term = particle.getTerm();
        if (term instanceof XSElementDeclaration)
        {
          XSElementDeclaration decl = (XSElementDeclaration)term;
          // A particle whose element is global is a reference to it, so it links to the shared
          // global wrapper. A local element has no referenced definition.
          XsdElementDef referenced = (decl.getScope() == XSConstants.SCOPE_GLOBAL) ?
            (XsdElementDef)getComponent(decl) : null;
          component = new XsdElementDef(this, decl, particle, referenced);
        }
        else if (term instanceof XSModelGroup)
        {
          XSModelGroupDefinition definition = _getGroupDefinition((XSModelGroup)term);
          XsdContentGroup referenced = (definition == null) ? null :
            (XsdContentGroup)getComponent(definition);
          component = new XsdContentGroup(this, (XSModelGroup)term, particle, null, referenced);
        }
        else
        {
          // A particle term is an element, a model group or a wildcard, so only a wildcard remains
          // here.
          component = new XsdWildcard(this, (XSWildcard)term, particle);
        }
        _components.put(particle, (GrammarComponent)component);
      }
      return component;
    }
  }

  /**
   * @return the wrapper of a type; built-in types come from BUILT_INS
   */
  Type getType(XSTypeDefinition type)
  {
    if (type == null)
      return null;
    // Named types of the XML Schema namespace are wrapped only by BUILT_INS, so every model shares
    // one wrapper per built-in. Anonymous types stay with this model. The this != BUILT_INS test
    // stops the recursion.
    if (this != BUILT_INS && TypeUtils.XSD_NAMESPACE.equals(type.getNamespace()) &&
        type.getName() != null)
      return BUILT_INS.getType(type);
    synchronized (this)
    {
      Type wrapper = (Type)_components.get(type);
      if (wrapper == null)
      {
        if (type instanceof XSSimpleTypeDefinition)
          wrapper = new XsdSimpleType(this, (XSSimpleTypeDefinition)type);
        else
          wrapper = new XsdComplexType(this, (XSComplexTypeDefinition)type);
        _components.put(type, wrapper);
      }
      return wrapper;
    }
  }

  /**
   * @return the wrappers of the attribute uses of a list
   */
  List<XsdAttributeDef> getAttributeDefs(XSObjectList uses)
  {
    // The wrappers keep the order of the uses.
    List<XsdAttributeDef> defs = new ArrayList<XsdAttributeDef>(uses.getLength());
    for (int i = 0; i < uses.getLength(); i++)
      defs.add((XsdAttributeDef)getComponent(uses.item(i)));
    return defs;
  }

  /**
   * @return the global attribute groups of all namespaces
   */
  synchronized Collection<XsdAttributeGroup> getAllAttributeGroups()
  {
    // Built once, in the order of the model's map, not sorted.
    if (_allAttributeGroups == null)
    {
      XSNamedMap map = _model.getComponents(XSConstants.ATTRIBUTE_GROUP);
      List<XsdAttributeGroup> groups = new ArrayList<XsdAttributeGroup>(map.getLength());
      for (int i = 0; i < map.getLength(); i++)
        groups.add((XsdAttributeGroup)getComponent(map.item(i)));
      _allAttributeGroups = groups;
    }
    return _allAttributeGroups;
  }

  /**
   * @return a namespace with the empty string turned into null
   */
  static String normalize(String namespace)
  {
    return (namespace == null || namespace.length() == 0) ? null : namespace;
  }

  // --------------------------------------------------------------------------

  /**
   * A model group shared with a named group definition is a reference to it.
   */
  private synchronized XSModelGroupDefinition _getGroupDefinition(XSModelGroup group)
  {
    // The map is built on first use. It uses identity because a group reference shares its model
    // group object with the definition. A group that is not shared finds nothing and gives null.
    if (_groupDefinitions == null)
    {
      _groupDefinitions = new IdentityHashMap<XSModelGroup, XSModelGroupDefinition>();
      XSNamedMap map = _model.getComponents(XSConstants.MODEL_GROUP_DEFINITION);
      for (int i = 0; i < map.getLength(); i++)
      {
        XSModelGroupDefinition definition = (XSModelGroupDefinition)map.item(i);
        _groupDefinitions.put(definition.getModelGroup(), definition);
      }
    }
    return _groupDefinitions.get(group);
  }

  private final XSModel _model;
  private final Map<Object, GrammarComponent> _components =
    new IdentityHashMap<Object, GrammarComponent>();
  private Map<String, Grammar> _grammars;
  private Map<XSModelGroup, XSModelGroupDefinition> _groupDefinitions;
  private Collection<XsdAttributeGroup> _allAttributeGroups;
}
