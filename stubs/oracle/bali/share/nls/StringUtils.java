package oracle.bali.share.nls;

import java.awt.event.KeyEvent;

/**
 * Reads labels whose mnemonic character follows an '&amp;', as in
 * "Insert &amp;After". Stand-in for outside code: a small working replacement
 * written from the callers in this tree.
 */
public final class StringUtils
{
  private StringUtils()
  {
  }

  /**
   * Returns the label without its mnemonic marker.
   * @param label a label, or null
   * @return the label without the first '&amp;' that precedes a character;
   *   null for null
   */
  public static String stripMnemonic(String label)
  {
    int index = _markerIndex(label);
    return index < 0 ? label : label.substring(0, index) + label.substring(index + 1);
  }

  /**
   * Returns the key code of a label's mnemonic character.
   * @param label a label, or null
   * @return the key code, or 0 if the label has no mnemonic
   */
  public static int getMnemonicKeyCode(String label)
  {
    int index = _markerIndex(label);
    return index < 0 ? 0 : KeyEvent.getExtendedKeyCodeForChar(label.charAt(index + 1));
  }

  private static int _markerIndex(String label)
  {
    if (label == null)
      return -1;
    int index = label.indexOf('&');
    return index >= 0 && index + 1 < label.length() ? index : -1;
  }
}
