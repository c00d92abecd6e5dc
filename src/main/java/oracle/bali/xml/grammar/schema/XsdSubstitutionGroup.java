/*
 * Collects the substitution group of an element on first use and caches the result. Starting from
 * a global head, it asks the Xerces model for the direct members, wraps each one through the
 * model's getComponent, and recurses into each new member so indirect members are included. The
 * head itself and repeated members are left out, which also stops loops. A non-global head gives
 * an empty group.
 */
package oracle.bali.xml.grammar.schema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.SubstitutionGroup;

import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSObjectList;

/**
 * The substitution group of an element: the global elements that name it,
 * directly or through other members, as their substitution group head.
 */
final class XsdSubstitutionGroup
  implements SubstitutionGroup
{
  XsdSubstitutionGroup(XsdElementDef head)
  {
    _head = head;
  }

  @Override
  public synchronized Collection<ElementDef> getElementDefs()
  {
    if (_members == null)
    {
      List<ElementDef> members = new ArrayList<ElementDef>();
      XSElementDeclaration declaration = _head.getDeclaration();
      // Only global elements can head a substitution group, so a local head gives an empty list.
      if (declaration.getScope() == XSConstants.SCOPE_GLOBAL)
        _addMembers(declaration, members);
      _members = Collections.unmodifiableList(members);
    }
    return _members;
  }

  @Override
  public boolean isEmpty()
  {
    return getElementDefs().isEmpty();
  }

  private void _addMembers(XSElementDeclaration head, List<ElementDef> members)
  {
    XSObjectList list = _head.getModel().getXSModel().getSubstitutionGroup(head);
    if (list == null)
      return;
    for (int i = 0; i < list.getLength(); i++)
    {
      XSElementDeclaration member = (XSElementDeclaration)list.item(i);
      ElementDef def = (ElementDef)_head.getModel().getComponent(member);
      // The identity and contains checks skip the head and members already seen. This keeps a
      // cycle such as a→b→a from recursing forever.
      if (def != _head && !members.contains(def))
      {
        members.add(def);
        _addMembers(member, members);
      }
    }
  }

  private final XsdElementDef _head;
  private List<ElementDef> _members;
}
