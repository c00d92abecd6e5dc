package oracle.bali.xml.beanmodel.versioning;

import oracle.bali.xml.model.XmlContext;

/**
 * Interface to create a new VersionManager for a new versionCreator
 *
 * @see VersionManager
 */
public interface VersionManagerCreator<E extends Enum<E>> {
  /**
   * Returns a manager bound to the given context.
   */
  VersionManager<E> createVersionManager(XmlContext context);
}
