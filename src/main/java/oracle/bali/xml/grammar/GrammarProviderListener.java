package oracle.bali.xml.grammar;

import java.util.EventListener;

/**
 * Told when the grammars of a GrammarProvider change.
 */
public interface GrammarProviderListener
  extends EventListener
{
  /**
   * The provider's set of grammars, or the grammars themselves, changed.
   * @param provider the provider
   */
  public void grammarsChanged(GrammarProvider provider);
}
