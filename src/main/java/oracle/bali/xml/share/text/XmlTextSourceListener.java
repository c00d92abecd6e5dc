package oracle.bali.xml.share.text;

import java.util.EventListener;

/**
 * Listener to receive message from a XmlTextSource.
 */
public interface XmlTextSourceListener extends EventListener
{

  /**
   * Read only ID for setting read only attribute.  If set
   * then the text cannot be edited.
   */
  public final static int READ_ONLY_ATTRIBUTE = 2;

  /**
   * Notifies the text source has changed an attribute.
   */
  public void attributeUpdate( XmlTextSource source, int attr_id );

  /**
   * Notifies a remove.
   */
  public void removeUpdate( XmlTextSource source, int offset, int length,
                            char[] text );


  /**
   * Notifies an insert.
   */
  public void insertUpdate( XmlTextSource source, int offset, int length,
                            char[] text );
}
