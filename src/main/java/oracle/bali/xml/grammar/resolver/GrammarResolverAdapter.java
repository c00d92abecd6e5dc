/*
 * Listeners can extend this and override only the callback they need, since both do nothing.
 */
package oracle.bali.xml.grammar.resolver;

/**
 * A GrammarResolverListener whose methods do nothing.
 */
public class GrammarResolverAdapter
  implements GrammarResolverListener
{
  @Override
  public void grammarResolverChanged(GrammarResolverEvent e)
  {
  }

  @Override
  public void invalidate(GrammarResolverEvent e)
  {
  }
}
