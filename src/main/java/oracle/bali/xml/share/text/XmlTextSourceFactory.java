/*
 * Static helpers that create a Reader over a text source, starting at offset 0, or a string-backed
 * text source.
 */
package oracle.bali.xml.share.text;

import java.io.Reader;

public final class XmlTextSourceFactory {

  private XmlTextSourceFactory() {

  }

  public static Reader createReader(XmlReadTextSource textSource)
  {
    return new XmlTextSourceReader ( textSource, 0 );
  }

  public static XmlReadTextSource createReadTextSource(String data)
  {
    return new StringReadTextSource(data);
  }

}
