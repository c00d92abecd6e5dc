/*
 * Nested item storing its name attribute as the item's value.
 */
package oracle.bali.xml.beanmodel.apigeneration.ant.task;

public class Type extends MetadataItem {

  public void setName(String ns) {
    setValue(ns);
  }

  @Override
  public String getName() {
    return "type";
  }
}
