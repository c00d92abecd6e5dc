package oracle.bali.xml.tools;

import oracle.bali.xml.model.XmlModel;

/**
 * Updates the model of a file opened by
 * {@link StandaloneXmlContext#updateFile}.
 */
public interface StandaloneXmlUpdater
{
  /**
   * Changes the model; the file is saved afterwards.
   */
  public void updateModel(XmlModel model) throws Exception;
}
