package oracle.bali.xml.model.listenerImpl;

/**
 * Thrown if an attempt is made to add a new, or remove an already-present
 * XmlModelListener from an AbstractModel's list of attached listeners when
 * this operation is illegal.  Attempting to add a previously-registered
 * listener, or to remove a listener that was never previously registered
 * on the AbstractModel, are both examples of these error conditions.
 * 
 * @see XmlModelListenerManager#addModelListener(XmlModelListener)
 * @see XmlModelListenerManager#removeModelListener(XmlModelListener)
 */
public class IllegalListenerStateException extends IllegalStateException {
  /**
   * All constructors pass straight through to IllegalStateException, so this is unchecked and
   * callers need not declare it.
   */
  public IllegalListenerStateException(Throwable throwable) {
    super(throwable);
  }

  public IllegalListenerStateException(String string, Throwable throwable) {
    super(string, throwable);
  }

  public IllegalListenerStateException(String string) {
    super(string);
  }

  public IllegalListenerStateException() {
    super();
  }
}
