package oracle.bali.xml.metadata.standalone;

import java.net.URL;

/**
 * A standalone metadata file: the metadata of one grammar namespace, kept
 * apart from the grammar.  Files are read by
 * {@link OracleStandaloneMetadataFactory}.
 */
public final class StandaloneMetadataFile
{
  /**
   * @return where the file was read from
   */
  public URL getLocation()
  {
    // The URL the file was read from; it is also what toString shows.
    return _location;
  }

  /**
   * @return the metadata of the file's grammar namespace
   */
  public GrammarMetadata getGrammarMetadata()
  {
    return _grammarMetadata;
  }

  @Override
  public String toString()
  {
    return "StandaloneMetadataFile[" + _location + "]";
  }

  /**
   * Package-private, so only this package can create files.
   */
  StandaloneMetadataFile(URL location, GrammarMetadata grammarMetadata)
  {
    _location = location;
    _grammarMetadata = grammarMetadata;
  }

  private final URL _location;
  private final GrammarMetadata _grammarMetadata;
}
