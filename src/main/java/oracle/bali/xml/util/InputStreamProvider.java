package oracle.bali.xml.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Provides an InputStream on demand.
 */
public abstract class InputStreamProvider
{
  /**
   * Each call may open a new stream, which the caller must close.
   */
  public abstract InputStream openInputStream() throws IOException;
}
