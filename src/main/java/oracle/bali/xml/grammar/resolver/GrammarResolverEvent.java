package oracle.bali.xml.grammar.resolver;

import java.util.EventObject;

/**
 * Tells GrammarResolverListeners that the grammars of a GrammarResolver
 * changed.
 */
public class GrammarResolverEvent
  extends EventObject
{
  /**
   * @param source the resolver whose grammars changed
   */
  public GrammarResolverEvent(GrammarResolver source)
  {
    // The event's getSource returns this resolver.
    super(source);
  }
}
