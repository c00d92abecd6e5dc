package oracle.bali.xml.metadata.standalone;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The standalone metadata files a {@link StandaloneMetadataProvider} reads.
 * Several files may be about the same namespace; later files take
 * precedence.
 */
public class StandaloneMetadataFileRegistry
{
  /**
   * Creates an empty registry.
   */
  public StandaloneMetadataFileRegistry()
  {
  }

  /**
   * Adds a file.
   */
  public void addStandaloneMetadataFile(StandaloneMetadataFile file)
  {
    // The order of adding is the precedence order: a file added later overrides earlier files
    // about the same namespace.
    _files.add(file);
  }

  /**
   * @return all files, in the order they were added
   */
  List<StandaloneMetadataFile> __getStandaloneMetadataFiles()
  {
    // This is the live list, not a copy; iterating it sees a snapshot even while files are added.
    return _files;
  }

  /**
   * @return the files about a namespace, in the order they were added
   */
  List<StandaloneMetadataFile> __getStandaloneMetadataFiles(String namespace)
  {
    List<StandaloneMetadataFile> files = new ArrayList<StandaloneMetadataFile>();
    for (StandaloneMetadataFile file : _files)
    {
      String fileNamespace = file.getGrammarMetadata().getTargetNamespace();
      // A null namespace matches only files with no target namespace.
      if ((namespace == null)? fileNamespace == null: namespace.equals(fileNamespace))
        files.add(file);
    }

    return files;
  }

  /**
   * Copy-on-write, so providers can iterate while files are added without a
   * ConcurrentModificationException.
   */
  private final List<StandaloneMetadataFile> _files =
    new CopyOnWriteArrayList<StandaloneMetadataFile>();
}
