package oracle.bali.xml.beanmodel.apigeneration.ant.task;

/**
 * Purpose: As the name implies, this class holds information applicable to the genSrc
 * directory under built to be used by the API Generation Ant task. The user also 
 * specifies a classpath to all the jars that contain compiled versions of the metadata 
 * classes, imported dependent schemas classes and the grammar classes. 
 * Usage: Specify ${<library>.dest} and/or ${<library>.xmlc.dest.dir} (as needed) for 
 * the classpath attribute. The genSrcPath attribute is optional. If not specified then
 * the default genSrcPath of ${oracleHome}/built/${moduleName}/gen-src is assumed. 
 * If specified, the APIGeneration task generates into that directory.
 * For example:
 * <pre>
 * &lt;generationPathInfo oracleHome="${oracleHome}"
 *          moduleName="${moduleName}" 
 *          genSrcPath="<my-gensrc-directory>" 
 *          classpath="${<library1>.dest}; {<library2>.xmlc.dest}" /&gt; 
 * </pre>
 * This example specifies the oracleHome, moduleName, genSrcPath and classpath to the 
 * API Generation Ant task. Notice that genSrcPath is optional. 
 * 
 *        <p>Attributes: </p>
 *        <ul><li>oracleHome - Oracle home directory.</li>
 *        <li>moduleName - Name of module.</li>
 *        <li>genSrcPath - Directory to generate code under. Optional - will generate in <oracleHome>/built/<moduleName>/gen-src.</li>
 *        <li>classPath - Class path to compile sources under the genSrc directory against.</li>
 *        </ul> 
 */
public class GenerationPathInfo {
  // Used to figure out where the generated sources go...
  public GenerationPathInfo() {
  }

  /**
   * This must name an existing directory, or the build fails before generation starts.
   */
  public void setOracleHome(String oracleHome) {
    _oracleHome = oracleHome;
  }

  public String getOracleHome() {
    return _oracleHome;
  }

  /**
   * This is required even when genSrcPath is set, because the validation checks it in both cases.
   */
  public void setModuleName(String moduleName) {
    _moduleName = moduleName;
  }

  public String getModuleName() {
    return _moduleName;
  }
  
  /**
   * The value is passed to the generation manager unchanged and is not validated here.
   */
  public void setClassPath(String classPath) {
    _classPath = classPath;
  }

  public String getClassPath() {
    return _classPath;
  }

  /**
   * When this is null, the output directory becomes oracleHome + "/built/" + moduleName +
   * "/gen-src". For example, "/oh" and "m" give "/oh/built/m/gen-src".
   */
  public void setGenSrcPath(String genSrcPath) {
    _genSrcPath = genSrcPath;
  }

  public String getGenSrcPath() {
    return _genSrcPath;
  }

  private String _oracleHome;
  private String _moduleName;
  private String _classPath;
  /**
   * null means that the default gen-src location under oracleHome is used.
   */
  private String _genSrcPath = null;


}
