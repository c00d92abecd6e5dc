package oracle.bali.xml.share;

import java.awt.datatransfer.DataFlavor;
import java.io.Serializable;

/**
 * A placeholder data object used when advising documents of non-text
 * data flavors they can support.
 */
public final class BogusSerializableData
  implements Serializable
{

  /**
   * Creates the actual flavor using the class as the representation class.
   */
  private static DataFlavor getFlavor(Class clazz)
  {
    try
    {
      // This is a JVM-local flavor, so the data is passed by reference within one JVM and never
      // serialized.
      return new DataFlavor("application/x-java-jvm-local-objectref; class=" + //NOI18
                            clazz.getName());
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // This runs during class initialization, so a failure here stops the class from loading.
      throw new RuntimeException(e);
    }
  }

  /**
   * The data flavor with which this object can be used. It is a local only
   * flavor with the class as the representation class
   */
  public static final DataFlavor FLAVOR = getFlavor(BogusSerializableData.class);

}
