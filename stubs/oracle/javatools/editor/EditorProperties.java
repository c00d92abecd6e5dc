package oracle.javatools.editor;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The editor settings (such as "indent-size" or "right-margin-column") that a
 * host sets and the text code reads. Stand-in for outside code: a small working
 * replacement written from the callers in this tree.
 */
public final class EditorProperties
{
  private EditorProperties()
  {
  }

  /**
   * Returns the shared settings.
   */
  public static EditorProperties getProperties()
  {
    return _sInstance;
  }

  /**
   * Returns a setting, or null if it is not set.
   * @param name the setting name
   */
  public Object getProperty(String name)
  {
    return _properties.get(name);
  }

  private static final EditorProperties _sInstance = new EditorProperties();

  private final ConcurrentHashMap<String, Object> _properties =
    new ConcurrentHashMap<String, Object>();
}
