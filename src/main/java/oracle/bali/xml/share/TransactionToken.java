package oracle.bali.xml.share;

/**
 * A TransactionToken identifies the scope of a transaction that may span
 * several models or documents.  Work done with a token is buffered until the
 * token's owner dispatches it, either committing or rolling back.
 * <p>
 * A token has an optional name and a (weakly held) owner; both can be set
 * once only.  Only the owner may dispatch the token.
 */
public abstract class TransactionToken
{
  /**
   * Dispatches the given token for the given owner.  A null token is
   * ignored, so callers need not check for the "no token" case.
   *
   * @param token the token to dispatch; may be null
   * @param ifOwner the owner to dispatch for; nothing happens if this is not
   *   the token's owner
   * @param commit if true, commit, else roll back
   */
  public static void dispatch(
    TransactionToken token,
    Object           ifOwner,
    boolean          commit)
  {
    if (token != null)
    {
      // The ownership test is left to the instance method, so a caller that is not the owner gets
      // no error, just no dispatch.
      token.dispatch(ifOwner, commit);
    }
  }

  /**
   * Returns the owner of this token, or null if no owner is set.
   */
  public abstract Object getOwner();

  /**
   * Returns this token's name, or null if no name is set.
   */
  public abstract String getName();

  /**
   * Sets this token's name if it does not already have one.
   */
  public abstract void setNameIfUnset(String name);

  /**
   * Sets the owner of this token if it does not already have one.
   */
  public abstract void setOwnerIfUnset(Object owner);

  /**
   * Marks this token so that the transaction is rolled back on completion,
   * even when a commit is requested.
   */
  public abstract void setAbortOnCompletion();

  /**
   * Returns true if this token is marked to abort on completion.
   */
  public abstract boolean isAbortOnCompletion();

  /**
   * Commits or rolls back the transaction, if the given owner is this
   * token's owner; otherwise does nothing.
   *
   * @param ifOwner the owner to dispatch for
   * @param commit if true, commit, else roll back
   */
  public abstract void dispatch(Object ifOwner, boolean commit);

  /**
   * Returns a description of this token for debugging.
   */
  @Override
  public String toString()
  {
    // Keeps the identity string from Object, since two tokens may share a name; an unnamed token
    // shows "name=null".
    return super.toString() + "[name=" + getName() + "]";
  }
}
