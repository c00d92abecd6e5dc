package oracle.bali.ewt.graphics;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import java.net.URL;

/**
 * Image loading. Stand-in for outside code: a small working replacement
 * written from the callers in this tree.
 */
public final class ImageUtils
{
  private ImageUtils()
  {
  }

  /**
   * Returns the one image that stands for an image that could not be loaded
   * (a transparent 16x16 image); callers compare against it by identity.
   */
  public static Image getNotLoadedImage()
  {
    return _sNotLoadedImage;
  }

  /**
   * Loads an image resource of a class.
   * @param owner the class whose getResource finds the image
   * @param location the resource name, relative to the class's package or
   *   absolute with a leading '/'
   * @return the image, or {@link #getNotLoadedImage} if there is no such
   *   resource
   */
  public static Image getImageResource(Class<?> owner, String location)
  {
    URL url = owner.getResource(location);
    if (url == null)
      return _sNotLoadedImage;
    return Toolkit.getDefaultToolkit().getImage(url);
  }

  private static final Image _sNotLoadedImage =
    new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
}
