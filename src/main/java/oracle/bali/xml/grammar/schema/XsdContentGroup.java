/*
 * Presents a model group as a ContentGroup in one of three shapes: a Xerces model group with its
 * particle, definition and referenced group; a single non-group particle seen as a one-member
 * sequence; or, with everything null, an empty sequence. Name and namespace come from the
 * definition, else from the referenced group. Annotations come from the definition, else from the
 * group. Member particles are fetched from the model once and cached.
 */
package oracle.bali.xml.grammar.schema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.bali.xml.grammar.ContentGroup;
import oracle.bali.xml.grammar.Particle;

import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSModelGroupDefinition;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSParticle;

/**
 * A model group: a named group definition, a group in a particle (local or
 * a reference to a named group), or the empty sequence of a type without
 * element content.
 */
final class XsdContentGroup
  extends XsdComponent
  implements ContentGroup
{
  XsdContentGroup(XsdModel               model,
                  XSModelGroup           group,
                  XSParticle             particle,
                  XSModelGroupDefinition definition,
                  XsdContentGroup        referenced)
  {
    super(model, particle);
    _group = group;
    _definition = definition;
    _referenced = referenced;
    _single = null;
  }

  /**
   * A sequence holding one particle whose term is not a group.
   */
  XsdContentGroup(XsdModel model, XSParticle single)
  {
    super(model);
    _group = null;
    _definition = null;
    _referenced = null;
    _single = single;
  }

  @Override
  public String getName()
  {
    // A local group that is neither a definition nor a reference to one is anonymous and gives
    // null.
    if (_definition != null)
      return _definition.getName();
    return (_referenced != null) ? _referenced.getName() : null;
  }

  @Override
  public String getTargetNamespace()
  {
    if (_definition != null)
      return XsdModel.normalize(_definition.getNamespace());
    return (_referenced != null) ? _referenced.getTargetNamespace() : null;
  }

  @Override
  public int getVariety()
  {
    // Both the single-particle shape and the empty shape report a sequence.
    if (_group == null)
      return VARIETY_SEQUENCE;
    switch (_group.getCompositor())
    {
      case XSModelGroup.COMPOSITOR_CHOICE:
        return VARIETY_CHOICE;
      case XSModelGroup.COMPOSITOR_ALL:
        return VARIETY_ALL;
      default:
        return VARIETY_SEQUENCE;
    }
  }

  @Override
  public synchronized Collection<Particle> getComponents()
  {
    if (_components == null)
    {
      List<Particle> components = new ArrayList<Particle>();
      // With neither a single particle nor a group, the list stays empty.
      if (_single != null)
      {
        components.add(getModel().getParticle(_single));
      }
      else if (_group != null)
      {
        XSObjectList particles = _group.getParticles();
        for (int i = 0; i < particles.getLength(); i++)
          components.add(getModel().getParticle((XSParticle)particles.item(i)));
      }
      _components = Collections.unmodifiableList(components);
    }
    return _components;
  }

  @Override
  public boolean isReference()
  {
    return _referenced != null;
  }

  @Override
  public ContentGroup getReferencedContentGroup()
  {
    return _referenced;
  }

  @Override
  XSObjectList getAnnotations()
  {
    // A definition's annotations win over those of its group. The single and empty shapes have
    // none.
    if (_definition != null)
      return _definition.getAnnotations();
    return (_group == null) ? null : _group.getAnnotations();
  }

  private final XSModelGroup _group;
  private final XSModelGroupDefinition _definition;
  private final XsdContentGroup _referenced;
  private final XSParticle _single;
  private List<Particle> _components;
}
