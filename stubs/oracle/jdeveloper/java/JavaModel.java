package oracle.jdeveloper.java;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import oracle.ide.net.URLPath;
import oracle.javatools.parser.java.v2.model.SourceFile;

/**
 * The Java files of a source path, kept in memory.  A file is created once:
 * creating it again gives null, which tells the caller it is already being
 * (or has been) generated.  Files are written to disk when an edit
 * transaction on them commits (see SourceFile.editInTransactionEx).  Stand-in
 * for outside code: a small working replacement written from the callers in
 * this tree (the bean API generator); it neither reads nor compiles sources.
 */
public class JavaModel
{
  /**
   * Returns a new model.
   * @param sourcePath where the sources are
   * @param classPath what they compile against
   * @return the model
   */
  public static JavaModel getInstance(URLPath sourcePath, URLPath classPath)
  {
    return new JavaModel();
  }

  /**
   * Creates an empty source file.
   * @param location the location of the file
   * @return the new file, or null if this model already has a file there
   */
  public SourceFile createSourceFile(URL location)
  {
    String key = _key(location);
    if (_files.containsKey(key))
      return null;

    SourceFile file = new SourceFile(location);
    _files.put(key, file);
    return file;
  }

  /**
   * @param location the location of a file
   * @return the file this model created there, or null
   */
  public SourceFile getSourceFile(URL location)
  {
    return _files.get(_key(location));
  }

  private JavaModel()
  {
  }

  /**
   * The same file reached by URLs that differ in form (such as a doubled
   * '/') gets the same key.
   */
  private static String _key(URL location)
  {
    try
    {
      URI uri = location.toURI();
      if ("file".equals(uri.getScheme()))
        return new File(uri).getAbsolutePath();
      return uri.normalize().toString();
    }
    catch (Exception e)
    {
      return location.toExternalForm();
    }
  }

  private final Map<String, SourceFile> _files = new HashMap<String, SourceFile>();
}
