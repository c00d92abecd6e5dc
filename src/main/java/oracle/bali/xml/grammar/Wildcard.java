package oracle.bali.xml.grammar;

import java.util.Collection;

/**
 * An element wildcard (<code>any</code>) or attribute wildcard
 * (<code>anyAttribute</code>).  An attribute wildcard occurs once.
 */
public interface Wildcard
  extends Particle
{
  /**
   * Ordered from strictest to loosest validation of matching items.
   */
  public static final int PROCESS_STRICT = 0;
  public static final int PROCESS_LAX = 1;
  public static final int PROCESS_SKIP = 2;

  /**
   * For CONSTRAINT_NOT getNamespaces() holds the excluded namespaces; for CONSTRAINT_LIST it holds
   * the only allowed ones.
   */
  public static final int CONSTRAINT_ANY = 0;
  public static final int CONSTRAINT_NOT = 1;
  public static final int CONSTRAINT_LIST = 2;

  /**
   * @return how matching items are validated: 0 strict, 1 lax, 2 skip
   */
  public int getProcessingRule();

  /**
   * @return the kind of namespace constraint: 0 any namespace, 1 any
   *         namespace but those listed (<code>##other</code>), 2 the listed
   *         namespaces only
   */
  public int getConstraintType();

  /**
   * @return the listed namespaces (null stands for no namespace)
   */
  public Collection<String> getNamespaces();

  /**
   * @return true if the wildcard allows items of the namespace (null for no
   *         namespace)
   */
  public boolean allowsNamespace(String namespace);
}
