package oracle.bali.xml.grammar.resolver;

import java.util.EventListener;

/**
 * Told when the grammars of a GrammarResolver change.  On a change the
 * resolver first calls <code>invalidate</code> on every listener (every
 * grammar component obtained before is stale), then
 * <code>grammarResolverChanged</code>.
 */
public interface GrammarResolverListener
  extends EventListener
{
  /**
   * The resolver's grammars changed.
   */
  public void grammarResolverChanged(GrammarResolverEvent e);

  /**
   * The grammar components obtained from the resolver so far are stale and
   * whatever was derived from them must be dropped.  Does nothing unless
   * overridden.
   */
  public default void invalidate(GrammarResolverEvent e)
  {
  }
}
