package oracle.bali.xml.model.metadata;

import java.net.URL;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.MetadataEvaluator;

import org.w3c.dom.Node;

/**
 * Provides convenience methods for internal use
 * by the model to get metadata.
 */
public class XmlModelMetadataMethods
{
  /**
   * @param evaluator the MetadataEvaluator to use
   * @param key the XmlKey to pass as an implicit parameter to the evaluator
   * @param node corresponding to <code>key<code>
   *
   * @return the URL pointing to the XML source for the property form layout
   * for the grammar component associated with the element key, or
   * <code>null</code> if the metadata value is not a URL.
   */
  public static URL getPropertyFormLayout(MetadataEvaluator evaluator, Object key, Node node)
  {
     // The item is looked up by the qualified name made of the model metadata namespace and
     // "propertyFormLayout".
     Object value = evaluator.getMetadataItem(key, 
          QualifiedName.getQualifiedName("http://xmlns.oracle.com/bali/xml/metadata/model", 
          "propertyFormLayout"),
          node);
          
    try
    {
      // A null value casts to null without any error. A value of another type throws
      // ClassCastException, which is logged below and turned into a null return.
      return (URL)value;
    }
    catch (Exception e)
    {
      System.err.println("Error getting metadata for key " + key + ", node " + node +", itemKey Qualified Name " +
                         "http://xmlns.oracle.com/bali/xml/metadata/model" + ":" + "propertyFormLayout");
      System.err.println("Value from evaluator is " + value);
      e.printStackTrace();
    }
    // Reached only after the failed cast, so callers cannot tell a non-URL value apart from a
    // missing item.
    return null;
  }// getPropertyFormLayout

   /**
   * @param evaluator the MetadataEvaluator to use
   * @param key the XmlKey to pass as an implicit parameter to the evaluator
   * @param node corresponding to <code>key<code>
   *
   * @return the XmlKey that has been declared as the reference
   */
  public static Object getReference(MetadataEvaluator evaluator, Object key, Node node)
  {
     // Returns the raw metadata value without any type check, so callers must cast it themselves.
     Object value = evaluator.getMetadataItem(key, 
          QualifiedName.getQualifiedName("http://xmlns.oracle.com/bali/xml/metadata/model", 
          "reference"),
          node);
    return value;
  }// getReference
  
  /**
   * @param evaluator the MetadataEvaluator to use
   * @param key the XmlKey to pass as an implicit parameter to the evaluator
   * @param node corresponding to <code>key<code>
   *
   * @return the List of XmlKey elements that have been declared to be declarations
   */
  public static Object getDeclaration(MetadataEvaluator evaluator, Object key, Node node)
  {
     // Returns the raw value unchecked; the Javadoc describes it as a List of XmlKey, but nothing
     // here enforces that.
     Object value = evaluator.getMetadataItem(key, 
          QualifiedName.getQualifiedName("http://xmlns.oracle.com/bali/xml/metadata/model", 
          "declaration"),
          node);
    return value;
  }// getDeclaration

  
  /**
   * @param evaluator the MetadataEvaluator to use
   * @param key the XmlKey to pass as an implicit parameter to the evaluator
   * @param node corresponding to <code>key<code>
   *
   * @return the indexing factory 
   * for the grammar component associated with the element key.
   */
  public static Object getIndexingFactory(MetadataEvaluator evaluator, Object key, Node node)
  {
     // Returns the raw value unchecked, so the caller owns the cast to the factory type.
     Object value = evaluator.getMetadataItem(key, 
          QualifiedName.getQualifiedName("http://xmlns.oracle.com/bali/xml/metadata/model", 
          "indexingFactory"),
          node);
    return value;
  }// getIndexingFactory
  
  /**
   * @param evaluator the MetadataEvaluator to use
   * @param key the XmlKey to pass as an implicit parameter to the evaluator
   * @param node corresponding to <code>key<code>
   *
   * @return the XmlModelTraversalHandler 
   * for the grammar component associated with the element key.
   */
  public static Object getTraversalHandler(MetadataEvaluator evaluator, Object key, Node node)
  {
     // Returns the raw value unchecked, so the caller owns the cast to XmlModelTraversalHandler.
     Object value = evaluator.getMetadataItem(key, 
          QualifiedName.getQualifiedName("http://xmlns.oracle.com/bali/xml/metadata/model", 
          "traversalHandler"),
          node);
    return value;
  }// getTraversalHandler


  /**
   * @param evaluator the MetadataEvaluator to use
   * @param key the XmlKey to pass as an implicit parameter to the evaluator
   * @param node corresponding to <code>key<code>
   *
   * @return the TranslationInfoProvider 
   * for the grammar component associated with the element key.
   */
  public static Object getTranslationInfoProvider(MetadataEvaluator evaluator, Object key, Node node)
  {
     // Returns the raw value unchecked, so the caller owns the cast to TranslationInfoProvider.
     Object value = evaluator.getMetadataItem(key, 
          QualifiedName.getQualifiedName("http://xmlns.oracle.com/bali/xml/metadata/model", 
          "translationInfoProvider"),
          node);
    return value;
  }// getTranslationInfoProvider
  
  /**
   * @param evaluator the MetadataEvaluator to use
   * @param key the XmlKey to pass as an implicit parameter to the evaluator
   * @param node corresponding to <code>key<code>
   *
   * @return the URL pointing to the XML source for the property form layout
   * that may be presented along with the main property form for the grammar 
   * component associated with the element key, or <code>null</code> if the
   * metadata value is not a URL.
   */
  public static URL getExtraPropertyFormLayout(MetadataEvaluator evaluator, Object key, Node node)
  {
     // This works like getPropertyFormLayout but reads the "extraPropertyFormLayout" item, and a
     // value that is not a URL gives null in the same way.
     Object value = evaluator.getMetadataItem(key, 
          QualifiedName.getQualifiedName("http://xmlns.oracle.com/bali/xml/metadata/model", 
          "extraPropertyFormLayout"),
          node);
    try
    {      
       return (URL)value;
    }
    
    catch (Exception e)
    {
      System.err.println("Error getting metadata for key " + key + ", node " + node +", itemKey Qualified Name " +
                         "http://xmlns.oracle.com/bali/xml/metadata/model" + ":" + "extraPropertyFormLayout");
      System.err.println("Value from evaluator is " + value);
      e.printStackTrace();
    }
    return null;
  }// getExtraPropertyFormLayout
  
  
}// class XmlModelMetadataMethods
