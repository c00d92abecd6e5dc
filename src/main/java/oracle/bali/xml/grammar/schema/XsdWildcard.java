/*
 * Wraps a Xerces wildcard, either an element wildcard with its particle or an attribute wildcard
 * with a null particle. Its namespace list is normalized once at construction, and allowsNamespace
 * tests a namespace against that list according to the constraint type.
 */
package oracle.bali.xml.grammar.schema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.bali.xml.grammar.Wildcard;

import org.apache.xerces.xs.StringList;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSWildcard;

/**
 * An element wildcard (in a particle) or an attribute wildcard.
 */
final class XsdWildcard
  extends XsdComponent
  implements Wildcard
{
  XsdWildcard(XsdModel model, XSWildcard wildcard, XSParticle particle)
  {
    super(model, particle);
    _wildcard = wildcard;
    // Empty namespace strings become null, so "no namespace" is matched as null throughout.
    List<String> namespaces = new ArrayList<String>();
    StringList list = wildcard.getNsConstraintList();
    // A null constraint list leaves the namespace list empty.
    if (list != null)
    {
      for (int i = 0; i < list.getLength(); i++)
        namespaces.add(XsdModel.normalize(list.item(i)));
    }
    _namespaces = Collections.unmodifiableList(namespaces);
  }

  @Override
  public String getName()
  {
    return null;
  }

  @Override
  public String getTargetNamespace()
  {
    return null;
  }

  @Override
  public int getProcessingRule()
  {
    // Any other process-contents value is reported as strict.
    switch (_wildcard.getProcessContents())
    {
      case XSWildcard.PC_LAX:
        return PROCESS_LAX;
      case XSWildcard.PC_SKIP:
        return PROCESS_SKIP;
      default:
        return PROCESS_STRICT;
    }
  }

  @Override
  public int getConstraintType()
  {
    // Any other constraint type is reported as any, which allows every namespace.
    switch (_wildcard.getConstraintType())
    {
      case XSWildcard.NSCONSTRAINT_NOT:
        return CONSTRAINT_NOT;
      case XSWildcard.NSCONSTRAINT_LIST:
        return CONSTRAINT_LIST;
      default:
        return CONSTRAINT_ANY;
    }
  }

  @Override
  public Collection<String> getNamespaces()
  {
    return _namespaces;
  }

  @Override
  public boolean allowsNamespace(String namespace)
  {
    namespace = XsdModel.normalize(namespace);
    // The namespace is normalized first. With a not constraint on {urn:a}, "urn:a" is refused,
    // while "" becomes null and is allowed unless null is in the list. With a list constraint,
    // only listed namespaces pass.
    switch (getConstraintType())
    {
      case CONSTRAINT_NOT:
        return !_namespaces.contains(namespace);
      case CONSTRAINT_LIST:
        return _namespaces.contains(namespace);
      default:
        return true;
    }
  }

  @Override
  XSObjectList getAnnotations()
  {
    return _wildcard.getAnnotations();
  }

  private final XSWildcard _wildcard;
  private final List<String> _namespaces;
}
