package oracle.bali.xml.grammar.remote;

import java.net.URL;

/**
 * Decides whether a grammar at a URL is loaded, so that unreachable remote
 * grammars do not hold up the loading of a document's grammars.
 */
public interface GrammarLoadingPolicy
{
  /**
   * What to do with a grammar URL.
   */
  public enum Policy
  {
    /** Load the grammar. */
    LOAD,
    /** Do not load it; report it unreachable. */
    ERROR_UNREACHABLE
  }

  /**
   * The kind of grammar at a URL.
   */
  public enum Type
  {
    /** An XML Schema. */
    SCHEMA,
    /** A DTD. */
    DTD
  }

  /**
   * @param url the location of the grammar
   * @param type the kind of grammar
   * @return what to do with it, never null
   */
  public Policy getPolicy(URL url, Type type);

  /**
   * @return true if the URL is remote (not on this machine)
   */
  public boolean isRemote(URL url);
}
