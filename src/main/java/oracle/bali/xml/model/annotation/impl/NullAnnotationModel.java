package oracle.bali.xml.model.annotation.impl;

import oracle.bali.xml.model.PrecommitOptions;
import oracle.bali.xml.model.TransactionOptions;
import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.model.annotation.AnnotationCommitException;
import oracle.bali.xml.model.annotation.AnnotationModel;
import oracle.bali.xml.model.annotation.AnnotationProvider;
import oracle.bali.xml.share.TransactionToken;

import org.w3c.dom.Node;

/**
 *  A <code>NullAnnotationModel</code> is an instance <code>AnnotationModel</code> that does
 *  nothing. It does not keep track of annotations for the model associated with the
 *  specified instance context.
 */

public final class NullAnnotationModel
  extends AnnotationModel
{

  /**
   *  Returns a new instance of <code>NullAnnotationModel</code> for the specified instance context.
   *
   *  @param instanceContext the instance <code>XmlContext</code>
   *
   *  @return A new instance of <code>NullAnnotationModel</code>
   */

  public static final AnnotationModel getInstance(XmlContext instanceContext)
  {
    return new NullAnnotationModel(instanceContext);
  }


  public void acquireReadLock()
  {
  }


  public void releaseReadLock()
  {
  }


  public void acquireWriteLock()
  {
  }


  public void releaseWriteLock()
  {
  }


  public void startTransaction(TransactionOptions transOptions)
  {
  }


  /**
   * A null result reports a successful precommit, so this model never blocks a transaction.
   */
  public AnnotationCommitException precommitTransaction(PrecommitOptions options)
  {
    return null;
  }


  public boolean commitTransaction(TransactionToken token)
  {
    // Always reports the transaction as still valid because nothing was changed.
    return true;
  }

  
  public void rollbackTransaction()
  {
  }

  
  /**
   * Callers must handle null, since this model supplies no provider for any node.
   */
  public AnnotationProvider getAnnotationProvider(Node contextNode)
  {
    return null;
  }


  /**
   * Private so instances come only from getInstance, which builds a new one for each instance
   * context.
   */
  private NullAnnotationModel(XmlContext instanceContext)
  {
    super(instanceContext);
  }
}
