/*
 * Holds the bean model metadata namespace and the qualified names built in it; each constant is
 * created once through QualifiedName.getQualifiedName, pairing the shared NAMESPACE with its own
 * local name.
 */
package oracle.bali.xml.beanmodel.metadata;

import oracle.bali.xml.grammar.QualifiedName;

/**
 * Class to hold ns and name constants for the BeanModel metadata
 */
public class XmlBeanModelMetadataConstants {
  public static final String NAMESPACE = "http://xmlns.oracle.com/bali/xml/metadata/beanmodel";
  public static final QualifiedName GRAMMAR_PACKAGENAME = QualifiedName.getQualifiedName(NAMESPACE, "packageName"); 
  public static final QualifiedName GRAMMAR_BEANREGISTORYNAME = QualifiedName.getQualifiedName(NAMESPACE, "beanRegistryName");
  public static final QualifiedName PROPERTYNAME = QualifiedName.getQualifiedName(NAMESPACE, "propertyName");
  public static final QualifiedName CREATE_BEANTASK = QualifiedName.getQualifiedName(NAMESPACE, "createBeanTask");

  public static final QualifiedName TREAT_AS_SET = QualifiedName.getQualifiedName(NAMESPACE, "treatAsSet");
}
