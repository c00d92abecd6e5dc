package oracle.ide.net;

import java.io.File;

import java.net.URL;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of URLs, such as a class path. Stand-in for outside code: a
 * small working replacement written from the callers in this tree.
 */
public class URLPath
{
  /**
   * Creates an empty path.
   */
  public URLPath()
  {
  }

  /**
   * Creates a path of one URL.
   * @param url the URL, or null for an empty path
   */
  public URLPath(URL url)
  {
    if (url != null)
      _urls.add(url);
  }

  /**
   * Makes a path from a string of entries separated by the platform path
   * separator; each entry is a file path or a URL.
   * @param path the string
   */
  public static URLPath newURLPathFromString(String path)
  {
    URLPath urlPath = new URLPath();
    for (String entry : path.split(File.pathSeparator))
    {
      if (entry.length() > 0)
      {
        URL url = URLFactory.newURL(entry);
        if (url != null)
          urlPath._urls.add(url);
      }
    }
    return urlPath;
  }

  /**
   * Adds the URLs of another path that this one does not have yet.
   * @param path the other path
   */
  public void add(URLPath path)
  {
    for (URL url : path._urls)
    {
      if (!_urls.contains(url))
        _urls.add(url);
    }
  }

  private final List<URL> _urls = new ArrayList<URL>();
}
