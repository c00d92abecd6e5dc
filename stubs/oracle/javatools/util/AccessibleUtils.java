package oracle.javatools.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import java.util.Properties;

/**
 * Accessibility helpers. Stand-in for outside code: a small working
 * replacement written from the callers in this tree.
 */
public final class AccessibleUtils
{
  private AccessibleUtils()
  {
  }

  /**
   * Returns true if an assistive technology is configured the way the AWT
   * toolkit looks for one: the system property
   * javax.accessibility.assistive_technologies, or the assistive_technologies
   * entry of the user's .accessibility.properties or of the JDK's
   * conf/accessibility.properties.
   */
  public static boolean isAssistiveTechnologySet()
  {
    if (_hasText(System.getProperty("javax.accessibility.assistive_technologies")))
      return true;
    File[] files =
    {
      new File(System.getProperty("user.home"), ".accessibility.properties"),
      new File(new File(System.getProperty("java.home"), "conf"), "accessibility.properties")
    };
    for (File file : files)
    {
      if (file.isFile() && _hasText(_readProperty(file, "assistive_technologies")))
        return true;
    }
    return false;
  }

  private static String _readProperty(File file, String name)
  {
    Properties properties = new Properties();
    try
    {
      InputStream in = new FileInputStream(file);
      try
      {
        properties.load(in);
      }
      finally
      {
        in.close();
      }
    }
    catch (IOException e)
    {
      return null;
    }
    return properties.getProperty(name);
  }

  private static boolean _hasText(String s)
  {
    return s != null && s.trim().length() > 0;
  }
}
