package oracle.bali.xml.beanmodel.apigeneration;

import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import oracle.bali.xml.beanmodel.BeanTask;
import oracle.bali.xml.beanmodel.apigeneration.ant.task.TaskUtils;
import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.AttributeGroup;
import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.resolver.GrammarResolver;
import oracle.bali.xml.metadata.CoreMetadataEvaluator;
import oracle.bali.xml.metadata.MetadataEvaluator;
import oracle.bali.xml.metadata.MetadataProvider;
import oracle.bali.xml.metadata.MetadataSchemaRegistry;
import oracle.bali.xml.model.AbstractModel;
import oracle.ide.net.URLPath;
import oracle.jdeveloper.java.JavaModel;

/**
 * Drives the generation process.
 */
public final class GenerationManager
{
  /**
   * Use getInstance() to obtain the singleton.
   */
  private GenerationManager()
  {
  }

  /**
   * Returns the singleton generation manager.
   * @return The only generation manager you'll ever need!
   */
  public static GenerationManager getInstance()
  {
    return _generator;
  }

  /**
   * Generates the APIs as configured in this manager.
   */
  public void generate()
  {
    // Every failure, including a missing GrammarProvider, is rethrown unchecked, so the caller (the
    // Ant task) fails.
    try
    {
      //
      // Ensure that the generator was properly configured
      //
      if (_grammarProvider == null)
      {
        throw new IllegalStateException("Can't generate APIs without a GrammarProvider!");
      }

      //
      // Assuming everything is ok, configure any options
      // that weren't explicitly set.
      //
      _setDefaultOptions();

      //
      // Generate the APIs
      //
      _generate();
    } catch (Exception e)
    {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Assigns the grammar provider to use during generation.
   * @param grammarProvider @see GrammarProvider.
   */
  public void setGrammarProvider(GrammarProvider grammarProvider)
  {
    _grammarProvider = grammarProvider;
  }

  /**
   * Assigns the metdata provider to use during generation.
   * @param metadataProvider @see MetadataProvider.
   */
  public void setMetadataProvider(final MetadataProvider metadataProvider)
  {
    _metadataProvider = metadataProvider;
  }

  /**
   * Resets our outstanding set of generation options
   */
  public void reset()
  {
    _options.reset();
  }

  /**
   * Hint that slightly alters APIs.
   * @see Options#addSkipNamespace
   */
  public void addSkipNamespace(String namespace)
  {
    _options.addSkipNamespace(namespace);
  }

  /**
   * Hint that slightly alters APIs.
   * @see Options#addTreatAsSimple
   */
  public void addTreatAsSimple(String typeName)
  {
    _options.addTreatAsSimple(typeName);
  }

  /**
   * Hint that slightly alters APIs.
   * @see Options#addTypeMapping
   */
  public void addTypeMapping(String fromType, String toType)
  {
    _options.addTypeMapping(fromType, toType);
  }

  /**
   * Hint that slightly alters APIs.
   * @see Options#addEnumOverride
   */
  public void addEnumOverride(String enumType, Set<String> values)
  {
    _options.addEnumOverride(enumType, values);
  }

  /**
   * Setter for the source directory into which the generated APIs
   * should be placed. This location should be where the biz obj APIs live.
   * @param sourceDir The desired source location.
   */
  public void setSourceDirectory(URL sourceDir)
  {
    _options.setSourceDirectory(sourceDir);
  }

  /**
   * Sets the class path used when building the Java model.
   * @see Options#setClassPath
   * @param classPath
   */
  public void setClassPath(String classPath)
  {
    _options.setClassPath(classPath);
  }

  /**
   * When true the generator produces default values to use when setting
   * attributes. These get used during creation and also set so that
   * optional attributes can be flipped between not present and present
   * when using the generated APIs.
   */
  public void setGenerateAttrDefaultValues(boolean useDefault)
  {
    _options.setGenerateAttrDefaultValues(useDefault);
  }
  
  public void setGenerateModelGroups(boolean generateModelGroups)
  {
    _options.setGenerateModelGroups(generateModelGroups);
  }

  /**
   * Falls back to a default source directory when none has been set and
   * creates the Java model from the source path and class path.
   *
   * @throws Exception
   */
  private void _setDefaultOptions() throws Exception
  {
    if (_options.getSourceDirectory() == null)
    {
      // With no source directory set, output goes to the user's home directory as a file URL.
      _options.setSourceDirectory(_getDefaultSourceDir());
    }

    //
    // Initialize any outstanding model components.
    //
    _javaModel = JavaModel.getInstance(_getSourcePath(), _options.getClassPath());
  }

  /**
   * Returns a default sourcepath value.
   * @throws Exception
   */
  private URL _getDefaultSourceDir() throws Exception
  {
    return new URL("file:///" + System.getProperty("user.home"));
  }

  /**
   * Returns the configured source path in use.
   * @throws Exception
   */
  private URLPath _getSourcePath() throws Exception
  {
    URLPath sourcePath = new URLPath(_options.getSourceDirectory());
    return sourcePath;
  }

  /**
   * Drives the API generation for all grammars we can locate in the running
   * context.
   * @throws Exception
   */
  private void _generate() throws Exception
  {
    // The attribute-to-group map spans all grammars and must be set before any generator is
    // created, since the generators read it through the shared options.
    _populateAttributeGroupMap();
    //
    // Create the metadata evaluator once for all grammars.  It will evaluate all annotations
    // with the same core evaluator without regard to namespace if needed so there is no reason
    // to do it for every grammar.
    //
    MetadataEvaluator metadataEvaluator = new CoreMetadataEvaluator(_metadataProvider, new GrammarResolver(_grammarProvider));
    
    //
    // APIs are generated on a per-namespace basis; here we step through each
    // namespace and generate any necessary APIs
    //
    Map<String, Grammar> grammarMap = _grammarProvider.getGrammarMap();
    Set<String> namespaces = grammarMap.keySet();
    for (String ns : namespaces)
    {
      Grammar grammar = grammarMap.get(ns);

      // All namespace generators share one options object and one metadata evaluator. The order
      // follows the grammar map's key set, which no code here sorts.
      APIGenerator generator = APIGenerator.createGenerator(grammar, metadataEvaluator, _options);

      TaskUtils.startTimeTracking("GenerationManager._generate",
                                  "Beginning API generation for namespace: " +
                                  ns);
      generator.generate(_javaModel);
      TaskUtils.endTimeTracking("GenerationManager._generate",
                                "Finished API generation for namespace: " +
                                ns);
    }
  }

  private void _populateAttributeGroupMap()
  {
    Map<AttributeDef, AttributeGroup> attrMap = new HashMap<AttributeDef, AttributeGroup>();
    Map<String, Grammar> grammarMap = _grammarProvider.getGrammarMap();
    Set<String> namespaces = grammarMap.keySet();
    for (String ns : namespaces)
    {
      Grammar grammar = grammarMap.get(ns);
      Collection<AttributeGroup> groups = grammar.getAttributeGroups();
      for (AttributeGroup group : groups)
      {
        Collection<GrammarComponent> gcs = group.getComponents();
        for (GrammarComponent gc : gcs)
        {
          if (gc instanceof AttributeDef)
          {
            // If one AttributeDef belongs to several groups, the group visited last wins.
            attrMap.put((AttributeDef)gc, group);
          }
        }
      }
    }
    _options.setAttributeGroupMap(attrMap);
  }

  /**
   * Temporary model instance for the generator.
   */
  private JavaModel _javaModel;

  //
  // Generation options.
  //
  private GrammarProvider _grammarProvider;
  /**
   * May remain null. It is handed to the metadata evaluator as is, and only the grammar provider
   * is checked.
   */
  private MetadataProvider _metadataProvider;
  private Options _options = new Options();

  /**
   * Singleton state: the options and providers persist across generate calls until reset or set
   * again. Reset clears only the options.
   */
  private static final GenerationManager _generator = new GenerationManager();

  /**
   * Runs on class load, so both metadata schemas are registered before any generation. The lookups
   * are relative to the packages of AbstractModel and BeanTask.
   */
  static
  {
    //
    // Make sure that the metadata registry is primed with
    // foundational metadata
    //

    MetadataSchemaRegistry.getInstance().
        registerSchema(AbstractModel.class.
                       getResource("metadata/XmlModelMetadata.xsd"));
    MetadataSchemaRegistry.getInstance().
        registerSchema(BeanTask.class.
                       getResource("metadata/XmlBeanModelMetadata.xsd"));

  }
}
