/*
 * Supplies a fixed XmlTextSource, given at construction, wherever an XmlTextSourceProvider is
 * expected.
 */
package oracle.bali.xml.share;

import oracle.bali.xml.share.text.XmlTextSource;
import oracle.bali.xml.share.text.XmlTextSourceProvider;

public final class UnknownTextSourceProvider extends XmlTextSourceProvider {

  public UnknownTextSourceProvider( XmlTextSource textSource )
  {
    // Null is rejected here so that getTextSource never returns null.
    if ( textSource == null )
    {
      throw new IllegalArgumentException("UnknownTextSourceProvider: textSource parameter cannot be null");
    }
    _textSource = textSource;
  }

  public XmlTextSource getTextSource() {
    return _textSource;
  }

  private final XmlTextSource _textSource;

}
