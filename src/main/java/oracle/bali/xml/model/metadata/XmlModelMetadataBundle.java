package oracle.bali.xml.model.metadata;

import java.util.ListResourceBundle;

/**
 * Base resource bundle of the XML model metadata; it holds no strings of
 * its own.
 */
public class XmlModelMetadataBundle extends ListResourceBundle
{
  @Override
  public Object[][] getContents()
  {
    // There are no keys, so every lookup goes on to the parent bundle, if there is one.
    return new Object[0][];
  }
}
