package oracle.bali.xml.model;

/**
 * <p>Represents options that modify the way that a transaction is performed on
 * an XmlModel.<br />
 * 
 * <p>Different models may interpret the options in different ways.</p>
 */
public final class TransactionOptions
{
  /** 
   * @param description The description of the transaction
   */
  public TransactionOptions(String description)
  {
    // Defaults to a DOM-mutating transaction that is neither a cut nor a paste.
    this(description, false);
  }

  /** 
   * @param description The description of the transaction
   * @param isNonDomMutatingTransaction Whether this transaction is not expected to change the DOM.
   */
  public TransactionOptions(String description, boolean isNonDomMutatingTransaction)
  {
    _description = description;
    _isNonDomMutatingTransaction = isNonDomMutatingTransaction;
    // This constructor never marks a transaction as a cut or a paste.
    _isInEditCut = false;
    _isInEditPaste = false;
  }
  
  /**
   * @param description The description of the transaction
   * @param isNonDomMutatingTransaction Whether this transaction is not expected to change the DOM.
   * @param isInEditCut Whether the transaction is occurring as a result of an edit cut.
   * @param isInEditPaste  Whether the transaction is occurring as a result of an edit paste.
   */
  public TransactionOptions(String description, boolean isNonDomMutatingTransaction,
    boolean isInEditCut, boolean isInEditPaste)
  {
    _description = description;
    _isNonDomMutatingTransaction = isNonDomMutatingTransaction;
    _isInEditCut = isInEditCut;
    _isInEditPaste = isInEditPaste;
  }

  /** 
   * @return The description of this transaction
   */
  public String getDescription()
  {
    return _description;
  }
  
  /** 
   * @return Whether this transaction is not expected to change the DOM
   */
  public boolean isNonDomMutatingTransaction()
  {
    return _isNonDomMutatingTransaction;
  }

  /** 
   * @return Whether the transaction is occurring as a result of an edit cut.
   */
  public boolean isInEditCut()
  {
    return _isInEditCut;
  }

  /**
   * @return Whether the transaction is occurring as a result of an edit paste.
   */
  public boolean isInEditPaste()
  {
    return _isInEditPaste;
  }

  /**
   * All fields are final, so an instance cannot change after construction.
   */
  private final String _description;
  private final boolean _isNonDomMutatingTransaction;
  private final boolean _isInEditCut;
  private final boolean _isInEditPaste;
}
