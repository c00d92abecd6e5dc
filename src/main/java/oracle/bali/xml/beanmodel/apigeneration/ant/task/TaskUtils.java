/*
 * Static helpers behind the API generation task. They validate paths, turn PathCollection contents
 * into grammar and metadata providers, copy nested option elements into a GenerationManager, and
 * log through a private console logger. Validation methods report a problem as a message string,
 * with null meaning no problem, and callers convert a message into a BuildException. Option
 * entries with missing attributes are logged and skipped rather than failing the build. Timing
 * state lives in one static map keyed by caller-chosen strings and shared by all callers.
 */
package oracle.bali.xml.beanmodel.apigeneration.ant.task;

import java.io.File;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.bali.xml.beanmodel.apigeneration.GenerationManager;
import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.resolver.GrammarResolver;
import oracle.bali.xml.grammar.schema.SchemaGrammarProvider;
import oracle.bali.xml.metadata.MetadataProvider;
import oracle.bali.xml.metadata.grammar.GrammarMetadataProvider;
import oracle.bali.xml.metadata.standalone.OracleStandaloneMetadataFactory;
import oracle.bali.xml.metadata.standalone.StandaloneMetadataFileException;
import oracle.bali.xml.metadata.standalone.StandaloneMetadataFileRegistry;
import oracle.bali.xml.metadata.standalone.StandaloneMetadataProvider;
import oracle.bali.xml.model.grammar.DirectoryEntityResolver;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;

import org.apache.tools.ant.BuildException;

/**
 * Utility class used by the API generation ant task.
 */
public final class TaskUtils {

  private TaskUtils() {
  }

  /**
   * Records the current time under key, replacing any earlier start for the same key, then logs
   * msg.
   */
  public static void startTimeTracking(String key, String msg) {
    _timingMap.put(key, System.currentTimeMillis());
    log(msg);
  }

  /**
   * Does nothing if key was never started. Otherwise it logs, for example, "Generated in 42ms".
   * The start entry is kept, so a second call measures again from the same start.
   */
  public static void endTimeTracking(String key, String msg) {
    Long start = _timingMap.get(key);
    if(start == null)
      return;

    long time = System.currentTimeMillis() - start;
    StringBuffer sb = new StringBuffer();
    sb.append(msg);
    sb.append(_SPACE);
    sb.append("in");
    sb.append(_SPACE);
    sb.append(time).append("ms");
    log(sb.toString());
  }

  public static void log(String msg) {
    _LOGGER.info(msg);
  }

  /**
   * Validation comes first, so a missing info or module name throws before the path is built.
   * Without genSrcPath the default is derived: oracleHome "/oh" and moduleName "core" give
   * "/oh/built/core/gen-src".
   */
  static URL getGenSrcDir(GenerationPathInfo info) throws BuildException {
    String errMsg = _getGenPathErrMsg(info);
    if(errMsg != null)
      throw new BuildException(errMsg);

    String genSrcDir = info.getGenSrcPath();

    if(genSrcDir == null)
      genSrcDir = info.getOracleHome() + "/built/" + info.getModuleName() + "/gen-src";

    return URLFactory.newURL(genSrcDir);
  }

  /**
   * Schemas are required: a null schemasPath yields an empty set and ends in the same
   * BuildException as an empty <schemaPath>. The directory path is optional and feeds the entity
   * resolver used for imported schemas.
   */
  static GrammarProvider createGrammarProvider(PathCollection schemasPath,
                                               PathCollection dirsPath) throws Exception {
    Set<File> schemas = _getResources(schemasPath);

    if(schemas.isEmpty()) {
      StringBuffer sb = new StringBuffer();
      sb.append("No paths to schema files specified under the");
      sb.append(_SPACE);
      sb.append("<schemaPath>");
      sb.append(_SPACE);
      sb.append("element!");
      throw new BuildException(sb.toString());
    }

    SchemaGrammarProvider sgp = new SchemaGrammarProvider(getEntityResolver(dirsPath));

    for(File f: schemas)
      sgp.addSchema(URLFactory.newURL(f.getAbsolutePath()));

    return sgp;
  }

  /**
   * A null metadataPath leaves the registry empty. The result wraps the grammar-based provider
   * together with the registry of standalone metadata files.
   */
  static MetadataProvider createMetadataProvider(PathCollection metadataPath,
                                                        GrammarProvider gp) throws StandaloneMetadataFileException {
    Set<File> mdFiles = _getResources(metadataPath);
    GrammarResolver gResolver = new GrammarResolver(gp);
    MetadataProvider mProvider = new GrammarMetadataProvider(gResolver);
    StandaloneMetadataFileRegistry registry = new StandaloneMetadataFileRegistry();

    for(File f: mdFiles)
      registry.addStandaloneMetadataFile(OracleStandaloneMetadataFactory.createStandaloneMetadataFile(URLFactory.newURL(f.getAbsolutePath())));

    return new StandaloneMetadataProvider(mProvider, registry);
  }

  /**
   * Converts each directory file to a URL by its absolute path; a null path gives a resolver over
   * an empty set.
   */
  static DirectoryEntityResolver getEntityResolver(PathCollection path) {
    Set<File> dirs = _getResources(path);
    Set<URL> urls = new HashSet<URL>(dirs.size());

    for(File f: dirs) {
      URL url = URLFactory.newURL(f.getAbsolutePath());
      urls.add(url);
    }

    return new DirectoryEntityResolver(urls);
  }

  /**
   * A null collection gives an immutable empty list; otherwise the collection's own backing list
   * is returned, not a copy.
   */
  static List<String> getMetadataCollection(MetadataCollection mc) {
    if(mc == null)
      return Collections.emptyList();

    return mc.getValues();
  }

  static String validateResource(String path, boolean isDir) {
    return validateResource(URLFactory.newDirURL(path), isDir);
  }

  /**
   * Checks run in order: null, then existence, then directory only when isDir is true, so a plain
   * file passes when isDir is false. Returns null on success.
   */
  static String validateResource(URL path, boolean isDir) {
    if(path == null)
      return "Path cannot be null!";
    else if(!URLFileSystem.exists(path))
      return "Resource does not exist!";
    else {
      if(isDir && !URLFileSystem.isDirectory(path))
        return "Path does not point to a directory!";
    }

    return null;
  }

  /**
   * An entry without a namespace is logged and skipped; the remaining entries are still added.
   */
  static void addSkipNamespaces(GenerationManager gm, List<SkipNamespace> namespaces) {
    String skipNamespace = "<skipNamespace>";
    for(SkipNamespace sns: namespaces) {
      String ns = sns.getNamespace();
      if(ns != null)
        gm.addSkipNamespace(ns);
      else {
        StringBuffer sb = new StringBuffer();
        sb.append("Found an entry for");
        sb.append(_SPACE);
        sb.append(skipNamespace);
        sb.append(_SPACE);
        sb.append("but namesapce not specified. Ignoring entry!");
        log(sb.toString());
      }
    }
  }

  /**
   * Same handling as skip namespaces: an entry without a type is logged and skipped.
   */
  static void addTreatAsSimpleTypes(GenerationManager gm, List<TreatTypeAsSimple> simpleTypes) {
    String treatAsSimpleType = "<treatTypeAsSimple>";
    for(TreatTypeAsSimple ttas: simpleTypes) {
      String type = ttas.getType();
      if(type != null)
        gm.addTreatAsSimple(type);
      else {
        StringBuffer sb = new StringBuffer();
        sb.append("Found an entry for");
        sb.append(_SPACE);
        sb.append(treatAsSimpleType);
        sb.append(_SPACE);
        sb.append("but type name not specified. Ignoring entry!");
        log(sb.toString());
      }
    }
  }

  /**
   * Both attributes are required; with either missing, the entry is logged and skipped.
   */
  static void addTypeMappings(GenerationManager gm, List<TypeMapping> typeMappings) {
    String typeMappingType = "<typeMapping>";
    for(TypeMapping typeMapping: typeMappings) {
      String fromType = typeMapping.getFromType();
      String toType = typeMapping.getToType();

      if((fromType != null) && (toType != null))
        gm.addTypeMapping(fromType, toType);
      else {
        StringBuffer sb = new StringBuffer();
        sb.append("Found an entry for");
        sb.append(_SPACE);
        sb.append(typeMappingType);
        sb.append(_SPACE);
        sb.append("but fromType or toType name not specified. Ignoring entry!");
        log(sb.toString());
      }
    }
  }

  static void addEnumOverrides(GenerationManager gm, List<EnumOverride> enumOverrides) {
    String enumOverrideTag = "<enumOverride>";
    for(EnumOverride enumOverride: enumOverrides) {
      // get all the enum values
      Set<String> enumValues = new HashSet<String>(3);
      // Values are split on whitespace and collected into a HashSet, so "A B  A" gives {A, B}.
      // Duplicates vanish and the attribute's order is not kept.
      String values = enumOverride.getValues();
      if(values != null) {
        StringTokenizer tokenizer = new StringTokenizer(values);
        while(tokenizer.hasMoreTokens()) {
          String value = tokenizer.nextToken();
          enumValues.add(value);        
        }
      }
      String enumOverrideType = enumOverride.getEnumType();
      // An entry is passed on only with a type and at least one value. A null, empty or blank
      // values attribute leaves the set empty, and the entry is skipped.
      if((enumOverrideType != null) && !enumValues.isEmpty())
        gm.addEnumOverride(enumOverride.getEnumType(), enumValues);
      else {
        StringBuffer sb = new StringBuffer();
        sb.append("Found an entry for");
        sb.append(_SPACE);
        sb.append(enumOverrideTag);
        sb.append(_SPACE);
        sb.append("but enumType or values not specified. Ignoring entry!");
        log(sb.toString());
      }
    }
  }

  private static Set<File> _getResources(PathCollection path) {
    if(path == null)
      return Collections.emptySet();
    else
      return path.getResources();
  }

  /**
   * Checks, in order, that info is present, that oracleHome is an existing directory and that
   * moduleName is set, and returns the first failure message or null. oracleHome is validated even
   * when genSrcPath is given.
   */
  private static String _getGenPathErrMsg(GenerationPathInfo info) {
    String genPathElementName = "<generationPathInfo>";
    if(info == null)
      return "Please specify source generation path information using " + genPathElementName;

    String oracleHome = info.getOracleHome();

    String msg = validateResource(oracleHome, true);
    if(msg != null) {
      StringBuffer sb = new StringBuffer();
      sb.append("Issue with oracle home path");
      sb.append(_SPACE);
      sb.append(oracleHome);
      sb.append(_SPACE);
      sb.append("in");
      sb.append(_SPACE);
      sb.append(genPathElementName);
      sb.append(":");
      sb.append(_SPACE);
      sb.append(msg);
      return sb.toString();
    }

    String moduleName = info.getModuleName();
    if(moduleName == null) {
      StringBuffer sb = new StringBuffer();
      sb.append("Please specify module name");
      sb.append(_SPACE);
      sb.append("in");
      sb.append(_SPACE);
      sb.append(genPathElementName);
      return sb.toString();
    }

    return null;
  }

  /**
   * Console handler at INFO whose formatter prints only the message text and a newline, with no
   * timestamp or level.
   */
  private static class AssertHandler extends ConsoleHandler {
    AssertHandler() {
      setLevel(Level.INFO);
      setFormatter(new AssertFormatter());
    }
  }

  private static class AssertFormatter extends Formatter {
    @Override
    public String format(LogRecord record) {
      StringBuilder b = new StringBuilder();
      b.append(record.getMessage());
      b.append("\n");
      
      return b.toString();
    }
  }

  private static final Map<String, Long> _timingMap = new HashMap<String, Long>(5);

  private static final Logger _LOGGER = Logger.getLogger(TaskUtils.class.getName());
  private static final String _SPACE = " ";

  static {
      // Without this, records would also reach the root logger's handlers and could be printed
      // twice.
      _LOGGER.setUseParentHandlers(false);
      _LOGGER.addHandler(new AssertHandler());
  }
}
