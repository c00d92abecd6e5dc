/*
 * Nested item whose name attribute is stored as its value.
 */
package oracle.bali.xml.beanmodel.apigeneration.ant.task;

public class Namespace extends MetadataItem {

  public void setName(String ns) {
    setValue(ns);
  }

  @Override
  public String getName() {
    return "namespace";
  }
}
