package oracle.bali.xml.dom;

/**
 * Keys of the translated strings the DOM model asks its context for.
 */
public interface DomModelBundleConstants
{
  /**
   * Name of an undoable edit made of changes done outside any transaction.
   */
  static final String DOM_MODEL_OUT_OF_TRANSACTION_CHANGE_KEY = "DOM_MODEL.OUT_OF_TRANSACTION_CHANGE";
}
