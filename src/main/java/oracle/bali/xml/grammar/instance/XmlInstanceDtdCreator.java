package oracle.bali.xml.grammar.instance;

import java.net.URL;

import oracle.bali.xml.grammar.Grammar;

/**
 * Makes the grammar of the DTD an instance document names in its document
 * type declaration, for an {@link XmlInstanceGrammarProvider}.
 */
public abstract class XmlInstanceDtdCreator
{
  /**
   * Loads a DTD.
   * @param dtdLocation the location of the DTD
   * @return the grammar of the DTD, or null if it cannot be loaded
   */
  public abstract Grammar createDtd(URL dtdLocation);

  /**
   * Returns the location to load a DTD from instead of the one named, such
   * as a local copy of a remote DTD.
   * @param externalForm the location named, as a URL string
   * @return the location to load from, the one named if there is no other
   */
  public abstract String getLocationAlias(String externalForm);
}
