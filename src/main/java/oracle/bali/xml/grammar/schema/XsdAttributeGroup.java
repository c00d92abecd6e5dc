/*
 * Wraps a named Xerces attribute group. getAttributeDefs gives its flattened defs from the model.
 * getComponents rebuilds which groups it references by finding, among all of the model's groups,
 * those whose defs are a strict identity subset of its own. Defs covered by such a group are
 * replaced by that group, once, at the position of its first def.
 */
package oracle.bali.xml.grammar.schema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.AttributeGroup;
import oracle.bali.xml.grammar.GrammarComponent;

import org.apache.xerces.xs.XSAttributeGroupDefinition;
import org.apache.xerces.xs.XSObjectList;

/**
 * A named attribute group.  Xerces keeps the attribute uses of referenced
 * groups, as the same objects, in the referencing group; a group whose uses
 * are a proper part of this group's uses is taken as referenced.
 */
final class XsdAttributeGroup
  extends XsdComponent
  implements AttributeGroup
{
  XsdAttributeGroup(XsdModel model, XSAttributeGroupDefinition definition)
  {
    super(model);
    _definition = definition;
  }

  @Override
  public String getName()
  {
    return _definition.getName();
  }

  @Override
  public String getTargetNamespace()
  {
    return XsdModel.normalize(_definition.getNamespace());
  }

  @Override
  public synchronized Collection<AttributeDef> getAttributeDefs()
  {
    if (_attributeDefs == null)
    {
      // Built once and read-only, so the same def objects can later be compared by identity
      // against other groups.
      _attributeDefs = Collections.unmodifiableList(
        new ArrayList<AttributeDef>(getModel().getAttributeDefs(_definition.getAttributeUses())));
    }
    return _attributeDefs;
  }

  @Override
  public Collection<GrammarComponent> getComponents()
  {
    Collection<AttributeDef> own = getAttributeDefs();

    // the groups referenced: proper parts of this group, not parts of another
    // such part
    List<XsdAttributeGroup> parts = new ArrayList<XsdAttributeGroup>();
    // Computed anew on each call over every group of the model; the result is not cached.
    for (XsdAttributeGroup group : getModel().getAllAttributeGroups())
    {
      if (group != this && group._isProperPartOf(own))
        parts.add(group);
    }
    List<XsdAttributeGroup> referenced = new ArrayList<XsdAttributeGroup>();
    for (XsdAttributeGroup part : parts)
    {
      boolean nested = false;
      for (XsdAttributeGroup other : parts)
      {
        // Keeps only the outermost parts. If A references B and B references C, A's candidates are
        // B and C; C lies inside B, so only B is kept.
        if (other != part && part._isProperPartOf(other.getAttributeDefs()))
          nested = true;
      }
      if (!nested)
        referenced.add(part);
    }

    // An identity map, because a def belongs to a group only when it is the very same object.
    Map<AttributeDef, XsdAttributeGroup> owners =
      new IdentityHashMap<AttributeDef, XsdAttributeGroup>();
    for (XsdAttributeGroup group : referenced)
    {
      for (AttributeDef def : group.getAttributeDefs())
        owners.put(def, group);
    }
    List<GrammarComponent> components = new ArrayList<GrammarComponent>();
    for (AttributeDef def : own)
    {
      XsdAttributeGroup owner = owners.get(def);
      // Own defs keep their order. A group appears where its first def is, and its later defs are
      // skipped.
      if (owner == null)
        components.add(def);
      else if (!components.contains(owner))
        components.add(owner);
    }
    return components;
  }

  @Override
  XSObjectList getAnnotations()
  {
    return _definition.getAnnotations();
  }

  private boolean _isProperPartOf(Collection<AttributeDef> defs)
  {
    Collection<AttributeDef> mine = getAttributeDefs();
    // Proper means strictly fewer defs, so an empty group or one of equal size never counts. Two
    // groups with the same defs are therefore not parts of each other.
    if (mine.isEmpty() || mine.size() >= defs.size())
      return false;
    for (AttributeDef def : mine)
    {
      boolean found = false;
      for (AttributeDef other : defs)
      {
        if (other == def)
        {
          found = true;
          break;
        }
      }
      if (!found)
        return false;
    }
    return true;
  }

  private final XSAttributeGroupDefinition _definition;
  private List<AttributeDef> _attributeDefs;
}
