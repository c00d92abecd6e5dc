package oracle.bali.xml.model.dependency;

import oracle.javatools.status.IssueList;
import oracle.javatools.status.Severity;

/**
 * This simple class is used to transfer information about the result of
 * executing a dependency tracking command: a severity and message, plus
 * an optional return object.
 * 
 */
public class CommandResult<T> extends ValidationResult {


  /**
   * Creates an empty command result with no return object.
   *
   */

  //---------------------------------------------------------------------
  public CommandResult()
  //---------------------------------------------------------------------
  {
    super();
  }

  //---------------------------------------------------------------------
  public CommandResult(Severity status, String message)
  //---------------------------------------------------------------------
  {
    super(status, message);
  }

  //---------------------------------------------------------------------
  public CommandResult(T obj, Severity status, String message)
  //---------------------------------------------------------------------
  {
    super(status, message);
    // The return object is set after the superclass stores severity and message; it may be null.
    _returnObj = obj;
  }
    
  //---------------------------------------------------------------------
  public void setReturnObj(T obj)
  //---------------------------------------------------------------------
  {
    // Replaces any earlier return object, including one given to the constructor.
    _returnObj = obj;
  }
  
  //---------------------------------------------------------------------
  public T getReturnObj()
  //---------------------------------------------------------------------
  {
    return _returnObj;
  }
  
  /**
   * Constant result object that indicates the operation completed
   * and returned no data.
   */
  public static final CommandResult OK = new CommandResult();
  
  /**
   * Nothing in this class reads or writes this field.
   */
  private IssueList _issues;
  private T _returnObj;
  
}
