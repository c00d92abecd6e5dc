package oracle.bali.xml.grammar;

import java.util.Map;

/**
 * Supplies the grammars of the namespaces it knows.
 */
public interface GrammarProvider
{
  /**
   * @return the grammar of a namespace (null for no namespace), or null if
   *         there is none
   */
  public Grammar getGrammarForNamespace(String namespace);

  /**
   * @return the grammars by namespace (the XML Schema namespace itself is not
   *         included); the map must not be changed
   */
  public Map<String, Grammar> getGrammarMap();

  /**
   * Adds a listener told when the provider's grammars change.
   */
  public void addGrammarProviderListener(GrammarProviderListener listener);

  /**
   * Removes a listener added with addGrammarProviderListener.
   */
  public void removeGrammarProviderListener(GrammarProviderListener listener);
}
