package oracle.ide.net;

import java.io.File;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Makes URLs from file paths and URL strings. Stand-in for outside code: a
 * small working replacement written from the callers in this tree.
 */
public final class URLFactory
{
  private URLFactory()
  {
  }

  /**
   * Returns the URL of a string: an absolute URL as it is, anything else as a
   * file path (made absolute; a directory that exists gets a trailing '/').
   * @param path a URL or a file path
   * @return the URL, or null if none can be made
   */
  public static URL newURL(String path)
  {
    try
    {
      // a scheme has at least two characters, so "C:\x" stays a file path
      int colon = path.indexOf(':');
      if (colon > 1 && path.substring(0, colon).matches("[A-Za-z][A-Za-z0-9+.-]*"))
        return new URL(path);
      return new File(path).getAbsoluteFile().toURI().toURL();
    }
    catch (MalformedURLException e)
    {
      return null;
    }
  }

  /**
   * Returns the URL of a string resolved against a base URL.
   * @param base the base, a directory URL ends with '/'
   * @param relative a relative or absolute URL
   * @return the URL, or null if none can be made
   */
  public static URL newURL(URL base, String relative)
  {
    try
    {
      return new URL(base, relative);
    }
    catch (MalformedURLException e)
    {
      return null;
    }
  }

  /**
   * Returns the URL of a directory, which always ends with '/'.
   * @param path a URL or a file path
   * @return the URL, or null if none can be made
   */
  public static URL newDirURL(String path)
  {
    URL url = newURL(path);
    if (url == null || url.toExternalForm().endsWith("/"))
      return url;
    return newURL(url.toExternalForm() + "/");
  }
}
