/*
 * Ant task that turns XML schemas plus optional standalone metadata files into generated bean
 * source. Ant fills the task through its add methods, one per nested element. Single-valued
 * settings overwrite any earlier element of the same kind, while skip-namespace, simple-type,
 * type-mapping and enum-override entries accumulate in lists. execute() validates the generation
 * paths, builds the grammar and metadata providers through TaskUtils, configures the
 * GenerationManager and calls generate().
 */
package oracle.bali.xml.beanmodel.apigeneration.ant.task;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import oracle.bali.xml.beanmodel.apigeneration.GenerationManager;
import oracle.bali.xml.grammar.GrammarProvider;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Bean API generation ant task.
 */
public class APIGenerationTask extends Task {

  public APIGenerationTask() {
    super();
  }

  /**
   * A later <generationPathInfo> replaces an earlier one; if none is given, execute() fails with a
   * BuildException.
   */
  public void addGenerationPathInfo(GenerationPathInfo info) {
    _info = info;
  }

  public void addSchemaPath(SchemaPath path) {
    _schemaPath = path;
  }

  public void addMetadataPath(MetadataPath path) {
    _metadataPath = path;
  }

  public void addImportSchemaPath(ImportSchemaPath path) {
    _importSchemaPath = path;
  }

  public void addGenerateAttrDefaultValues(GenerateAttrDefaultValues generateAttrDefaultValues) {
    _generateAttrDefaultValues = generateAttrDefaultValues;
  }

  public void addGenerateModelGroups(GenerateModelGroups generateModelGroups) {
    _generateModelGroups = generateModelGroups;
  }

  public void addSkipNamespace(SkipNamespace skipNamespace) {
    _skipNamespaces.add(skipNamespace);
  }

  public void addTreatTypeAsSimple(TreatTypeAsSimple treatTypeAsSimple) {
    _treatAsSimpleTypes.add(treatTypeAsSimple);
  }

  public void addTypeMapping(TypeMapping typeMapping) {
    _typeMappings.add(typeMapping);
  }

  public void addEnumOverride(EnumOverride enumOverride) {
    _enumOverrides.add(enumOverride);
  }

  public void execute() throws BuildException {
    try {
      TaskUtils.startTimeTracking("APIGenerationTask.execute", "Executing APIGenerationTask");

      // Runs first so that a missing or invalid <generationPathInfo> fails here, before
      // _info.getClassPath() below is reached.
      URL dir = TaskUtils.getGenSrcDir(_info);

      GenerationManager gm = GenerationManager.getInstance();
      GrammarProvider gp   = TaskUtils.createGrammarProvider(_schemaPath, _importSchemaPath);

      gm.setGrammarProvider(gp);
      // The metadata provider is built over the grammar provider created above, so gp must exist
      // first.
      gm.setMetadataProvider(TaskUtils.createMetadataProvider(_metadataPath, gp));
      gm.setSourceDirectory(dir);
      gm.setClassPath(_info.getClassPath());
      gm.reset();

      // When the element is absent the manager keeps its own setting. A present one is read with
      // Boolean.parseBoolean, so "TRUE" gives true, and "yes" or a missing value gives false.
      if(_generateAttrDefaultValues != null)
        gm.setGenerateAttrDefaultValues(_generateAttrDefaultValues.getBoolValue());

      if(_generateModelGroups != null)
        gm.setGenerateModelGroups(_generateModelGroups.getBoolValue());

      TaskUtils.addSkipNamespaces(gm, _skipNamespaces);
      TaskUtils.addTreatAsSimpleTypes(gm, _treatAsSimpleTypes);
      TaskUtils.addTypeMappings(gm, _typeMappings);
      TaskUtils.addEnumOverrides(gm, _enumOverrides);

      gm.generate();
    }
    catch (Exception e) {
      // A BuildException is rethrown as is; any other exception becomes a new BuildException
      // carrying only its message.
      BuildException be = null;
      if(e instanceof BuildException)
        be = (BuildException)e;
      else
        be = new BuildException(e.getMessage());

      throw be;
    }
  }

  private GenerationPathInfo _info;
  private PathCollection _schemaPath;
  private PathCollection _metadataPath;
  private PathCollection _importSchemaPath;
  private GenerateAttrDefaultValues _generateAttrDefaultValues;
  private GenerateModelGroups _generateModelGroups;

  private final List<SkipNamespace> _skipNamespaces       = new ArrayList<SkipNamespace>(5);
  private List<TreatTypeAsSimple> _treatAsSimpleTypes     = new ArrayList<TreatTypeAsSimple>(5);
  private List<TypeMapping> _typeMappings                 = new ArrayList<TypeMapping>(5);
  private List<EnumOverride> _enumOverrides              = new ArrayList<EnumOverride>(5);

}
