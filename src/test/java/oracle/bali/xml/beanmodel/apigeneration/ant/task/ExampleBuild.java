package oracle.bali.xml.beanmodel.apigeneration.ant.task;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import oracle.bali.xml.beanmodel.XmlBaseType;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

/**
 * Runs the example build of the bean generator (examples/apigen/build.xml) in
 * Ant and compiles what it generates, for the tests of the generator and of
 * the bean model.
 */
public final class ExampleBuild
{
  /**
   * The generated sources of the example, by class name.
   */
  public static final String[] GENERATED =
    { "PurchaseOrderType", "Address", "USAddress", "StatusEnum", "BeanRegistry",
      "PurchaseOrderTask", "PurchaseOrderReadOnlyTask" };

  /**
   * Returns the example's folder.
   */
  public static File getExampleDirectory()
  {
    return new File(_BASEDIR, "examples/apigen").getAbsoluteFile();
  }

  /**
   * Runs the build's "generate" target with its output under out.
   * @return the folder of the generated package example.po
   */
  public static File generate(File out)
    throws Exception
  {
    File example = getExampleDirectory();
    Project project = new Project();
    // a basedir system property (Maven sets one) must not move the example's base
    project.setUserProperty("basedir", example.getPath());
    project.setUserProperty("apigen.out", out.getAbsolutePath());
    project.setUserProperty("classes.dir", getLocation(APIGenerationTask.class));
    project.init();
    ProjectHelper.configureProject(project, new File(example, "build.xml"));
    project.executeTarget("generate");
    return new File(out, "gen-src/example/po");
  }

  /**
   * Compiles sources into classes against the project and the test class
   * path.
   * @return the compiler's messages, or null when the sources compile
   */
  public static String compile(List<String> sources, File classes)
    throws Exception
  {
    List<String> args = new ArrayList<String>(Arrays.asList(
      "-d", classes.getPath(), "-proc:none", "-cp",
      getLocation(XmlBaseType.class) + File.pathSeparator + System.getProperty("java.class.path")));
    args.addAll(sources);
    JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
    ByteArrayOutputStream errors = new ByteArrayOutputStream();
    int result = javac.run(null, errors, errors, args.toArray(new String[0]));
    return (result == 0) ? null : errors.toString();
  }

  /**
   * Returns the class path entry a class was loaded from.
   */
  public static String getLocation(Class<?> c)
    throws Exception
  {
    return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
  }

  private ExampleBuild()
  {
  }

  private static final File _BASEDIR = new File(System.getProperty("basedir", "."));
}
