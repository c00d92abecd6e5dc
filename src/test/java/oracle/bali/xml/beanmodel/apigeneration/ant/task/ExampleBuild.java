package oracle.bali.xml.beanmodel.apigeneration.ant.task;

import java.io.File;



import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

/**
 * Runs the example build of the bean generator (examples/apigen/build.xml) in
 * Ant, which generates and compiles the beans, for the tests of the generator and of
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
   * Runs the build's "compile" target, which generates first, with its output
   * under out: the sources in out/gen-src, the classes in out/classes.
   * @return the folder of the classes
   */
  public static File build(File out)
    throws Exception
  {
    File example = getExampleDirectory();
    Project project = new Project();
    // a basedir system property (Maven sets one) must not move the example's base
    project.setUserProperty("basedir", example.getPath());
    // The build writes gen-src and classes under this folder.
    project.setUserProperty("apigen.out", out.getAbsolutePath());
    // The build receives the class path entry that holds the task's classes.
    project.setUserProperty("classes.dir", getLocation(APIGenerationTask.class));
    // These are user properties set before the build file is read, so the file's own property
    // definitions cannot override them.
    project.init();
    ProjectHelper.configureProject(project, new File(example, "build.xml"));
    project.executeTarget("compile");
    return new File(out, "classes");
  }

  /**
   * Returns the class path entry a class was loaded from.
   */
  public static String getLocation(Class<?> c)
    throws Exception
  {
    // The location is turned into a URI before the File, so escaped characters such as %20 in the
    // URL are decoded.
    return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
  }

  private ExampleBuild()
  {
  }

  /**
   * Without a basedir property, the path is relative to the working directory.
   */
  private static final File _BASEDIR = new File(System.getProperty("basedir", "."));
}
