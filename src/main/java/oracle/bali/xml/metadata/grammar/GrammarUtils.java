package oracle.bali.xml.metadata.grammar;

import java.util.List;

import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.FixedAttributeElementDef;
import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.resolver.GrammarResolver;
import oracle.bali.xml.metadata.XmlKey;

import org.w3c.dom.Node;

/**
 * Finds the grammar definitions that XmlKeys stand for.
 */
public final class GrammarUtils
{
  /**
   * Returns the definition of the element or attribute of a key: an ElementDef
   * for element keys, an AttributeDef for attribute keys, and null for other
   * keys or when the grammars do not define the key.
   */
  public static GrammarComponent getGrammarComponent(GrammarResolver resolver, XmlKey key)
  {
    // Null arguments give null rather than an exception, like an undefined key.
    if (resolver == null || key == null)
      return null;

    switch (key.getNodeType())
    {
      case Node.ELEMENT_NODE:
        return getElementDef(resolver, key);
      case Node.ATTRIBUTE_NODE:
        return _getAttributeDef(resolver, key);
      default:
        return null;
    }
  }

  /**
   * Returns the ElementDef of an element key: the global element of the first
   * step of its path, then the local definitions of the following steps.  A
   * step naming a fixed-attribute variant gives the variant's definition, or
   * the plain definition when the grammar has no such variant.
   * @return the definition, or null if the key is no element key or the
   *         grammars do not define it
   */
  public static ElementDef getElementDef(GrammarResolver resolver, XmlKey key)
  {
    if (resolver == null || key == null || key.getNodeType() != Node.ELEMENT_NODE)
      return null;

    return _getElementDef(resolver, key.getElementQNamePath());
  }

  /**
   * Returns the global (top-level) element definition with a name, or null.
   */
  public static ElementDef getGlobalElementDef(GrammarResolver resolver, QualifiedName name)
  {
    Grammar grammar = resolver.getGrammarForNamespace(name.getNamespace());
    return (grammar != null)? grammar.getElementDefByName(name.getName()): null;
  }

  /**
   * Returns a name without the fixed attribute that tells an element variant
   * apart, or the name itself if it has none.
   */
  public static QualifiedName getPlainName(QualifiedName name)
  {
    if (name.getAttributeName() == null)
      return name;

    return QualifiedName.getQualifiedName(name.getNamespace(), name.getName());
  }

  private static ElementDef _getElementDef(GrammarResolver resolver, List<QualifiedName> path)
  {
    ElementDef def = null;
    // An empty path skips the loop and gives null.
    for (int i = 0; i < path.size(); i++)
    {
      QualifiedName step = path.get(i);
      QualifiedName plainName = getPlainName(step);
      // The first step is looked up among the global elements, each later step among the local
      // elements of the previous definition; def is never null here because a missing step returns
      // below. For the path [a, b], the global a is found first, then the local b inside it.
      def = (i == 0)? getGlobalElementDef(resolver, plainName):
                      def.getElementDefByName(plainName);
      if (def == null)
        return null;

      // getPlainName returns the same instance when the step has no fixed attribute, so identity
      // tells whether the step names a variant.
      if (step != plainName)
      {
        FixedAttributeElementDef variant =
          resolver.getFixedAttributeElementDef(
            def,
            QualifiedName.getQualifiedName(step.getAttributeNamespace(), step.getAttributeName()),
            step.getAttributeValue());
        // Without such a variant, the plain definition stands.
        if (variant != null)
          def = variant;
      }
    }

    return def;
  }

  private static AttributeDef _getAttributeDef(GrammarResolver resolver, XmlKey key)
  {
    QualifiedName attributeName = key.getAttributeQName();
    AttributeDef def = null;
    // A key without an element path can only name a global attribute.
    if (!key.getElementQNamePath().isEmpty())
    {
      ElementDef owner = _getElementDef(resolver, key.getElementQNamePath());
      if (owner != null)
        def = owner.getAttributeDefByName(attributeName);
    }

    // attributes in a namespace may be declared globally
    if (def == null && attributeName.getNamespace() != null)
    {
      Grammar grammar = resolver.getGrammarForNamespace(attributeName.getNamespace());
      if (grammar != null)
        def = grammar.getAttributeDefByName(attributeName.getName());
    }

    return def;
  }

  private GrammarUtils()
  {
  }
}
