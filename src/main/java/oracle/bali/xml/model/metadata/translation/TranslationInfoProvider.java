package oracle.bali.xml.model.metadata.translation;

import java.util.MissingResourceException;

import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.AbstractModel;

import org.w3c.dom.Node;

/**
 * Base class for classes that provide information about translated
 * values for attributes and elements.
 *
 * The values returned and accepted for translated elements and attributes
 * are string values. The interpretation of these string values
 * is the responsibility of the tools for dealing with the
 * particular grammars in question.
 *
 * @see oracle.bali.xml.model.metadata.XmlModelMetadataMethods#getTranslationInfoProvider(MetadataEvaluator, Object, Node)
 **/
public abstract class TranslationInfoProvider
{
  /**
   * Get the expression associated with a key.
   * @param model The model.
   * @param element The element that contains the node.
   * @param key The key for the node that might be translated.
   * @param prefix The prefix of whatever is to be returned.
   * @param defaultLocale The default locale.
   * @return A String representing the expression associated with a key.
   */
  public abstract String getValueAsExpression(AbstractModel   model,
                                              Node            element,
                                              XmlKey          key,
                                              String          prefix,
                                              String          defaultLocale);
 /**
   * Get the text of the translated value associated with the value argument in a
   * specific locale.
   * @param model The model.
   * @param element The element that contains the node.
   * @param key The key for the node that might be translated.
   * @param locale The locale to translate to.
   * @return A string representing the translated value associated with value.
   * @exception java.util.MissingResourceException if the resource that holds the
   *            key/value pair could not be found or read.
   */
  public abstract  String getValueAsText(AbstractModel  model,
                                         Node           element,
                                         XmlKey         key,
                                         String         locale) throws MissingResourceException;
  /**
   * Checks to see if the value passed in is translated.
   * @param model The model.
   * @param element The element that contains the node.
   * @param key The key for the node that might be translated.
   * @return True if the node is translated, false if not.
   */
  public abstract boolean isTranslated(AbstractModel  model, Node  element, XmlKey  key);
}
