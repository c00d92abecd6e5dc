package oracle.ide.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import java.net.URISyntaxException;
import java.net.URL;

/**
 * File operations on URLs. Stand-in for outside code: a small working
 * replacement written from the callers in this tree.
 */
public final class URLFileSystem
{
  private URLFileSystem()
  {
  }

  /**
   * Returns true if the resource exists: a file URL names an existing file or
   * directory; any other URL can be opened.
   * @param url the URL
   */
  public static boolean exists(URL url)
  {
    File file = _toFile(url);
    if (file != null)
      return file.exists();
    try
    {
      InputStream in = url.openStream();
      in.close();
      return true;
    }
    catch (IOException e)
    {
      return false;
    }
  }

  /**
   * Returns true if the URL names an existing directory of the file system.
   * @param url the URL
   */
  public static boolean isDirectory(URL url)
  {
    File file = _toFile(url);
    return file != null && file.isDirectory();
  }

  /**
   * Returns true if the URL is in the local file system (a file URL, or a jar
   * URL of a file).
   * @param url the URL
   */
  public static boolean isLocal(URL url)
  {
    String protocol = url.getProtocol();
    return "file".equals(protocol) ||
           ("jar".equals(protocol) && url.getPath().startsWith("file:"));
  }

  /**
   * Returns the last segment of the URL's path; empty if the path ends with
   * '/'.
   * @param url the URL
   */
  public static String getFileName(URL url)
  {
    String path = url.getPath();
    return path.substring(path.lastIndexOf('/') + 1);
  }

  /**
   * Opens a stream that writes the resource of a URL, replacing it.
   * @param url the URL
   * @throws IOException if it can not be opened
   */
  public static OutputStream openOutputStream(URL url)
    throws IOException
  {
    File file = _toFile(url);
    if (file != null)
      return new FileOutputStream(file);
    return url.openConnection().getOutputStream();
  }

  /**
   * Creates a new empty temporary file.
   * @param prefix the start of the file name, at least 3 characters
   * @param suffix the end of the file name, or null for ".tmp"
   * @param directory the directory URL, or null for the system temporary
   *   directory
   * @return the file URL
   * @throws IOException if the file can not be created
   */
  public static URL createTempFile(String prefix, String suffix, URL directory)
    throws IOException
  {
    File dir = directory == null ? null : _toFile(directory);
    return File.createTempFile(prefix, suffix, dir).toURI().toURL();
  }

  private static File _toFile(URL url)
  {
    if (!"file".equals(url.getProtocol()))
      return null;
    try
    {
      return new File(url.toURI());
    }
    catch (URISyntaxException e)
    {
      return new File(url.getPath());
    }
    catch (IllegalArgumentException e)
    {
      return new File(url.getPath());
    }
  }
}
