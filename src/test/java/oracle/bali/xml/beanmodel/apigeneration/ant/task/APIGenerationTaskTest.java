/*
 * Runs the example bean-generation build in Ant and checks its output. It also checks that the
 * generator task rejects incomplete configuration and that the name helpers produce Java names.
 * The first test compiles the example into a temporary folder and loads the classes through a
 * child class loader. It then checks the types, annotations, enum constants and registry by
 * reflection. The second test calls the same task twice, adding configuration in between, so each
 * call stops at a later check. The third test checks NameUtil's conversions against fixed inputs.
 */
package oracle.bali.xml.beanmodel.apigeneration.ant.task;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Map;

import oracle.bali.xml.beanmodel.BeanBaseRegistry;
import oracle.bali.xml.beanmodel.XmlBaseType;
import oracle.bali.xml.beanmodel.annotation.DefaultValue;
import oracle.bali.xml.beanmodel.annotation.MethodIdentifier;
import oracle.bali.xml.beanmodel.annotation.OperationLiteral;
import oracle.bali.xml.beanmodel.annotation.PropertyTypeLiteral;
import oracle.bali.xml.beanmodel.apigeneration.NameUtil;
import oracle.bali.xml.grammar.QualifiedName;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Job 15: the example build (examples/apigen/build.xml) run in Ant generates
 * bean interfaces that compile and carry what the run-time proxies read; the
 * task's own errors fail the build; generated names are valid Java.
 */
public class APIGenerationTaskTest
{
  /**
   * JUnit makes a fresh folder before each test and deletes it afterwards, so generated sources
   * and classes never carry over between runs.
   */
  @Rule
  public TemporaryFolder _tmp = new TemporaryFolder();

  @Test
  public void testExampleBuildGeneratesCompilableBeans()
    throws Exception
  {
    File out = _tmp.newFolder("apigen");
    // The build writes sources to out/gen-src and classes to out/classes, and returns the classes
    // folder.
    File classes = ExampleBuild.build(out);
    // Each name listed in GENERATED must exist as a source file in the example.po package folder.
    for (String name : ExampleBuild.GENERATED)
    {
      File source = new File(out, "gen-src/example/po/" + name + ".java");
      assertTrue(source + " generated", source.isFile());
    }

    // The test's class loader is the parent, so XmlBaseType, the annotations and BeanBaseRegistry
    // resolve to the classes the test itself uses. Without that, isAssignableFrom and the registry
    // cast below would fail across loaders.
    URLClassLoader loader = new URLClassLoader(new URL[] { classes.toURI().toURL() },
                                               getClass().getClassLoader());
    Class<?> order = loader.loadClass("example.po.PurchaseOrderType");
    // Item is a nested type, so its binary name uses '$'.
    Class<?> item = loader.loadClass("example.po.PurchaseOrderType$Item");
    Class<?> status = loader.loadClass("example.po.StatusEnum");
    assertTrue(XmlBaseType.class.isAssignableFrom(order));
    assertTrue(loader.loadClass("example.po.Address").isAssignableFrom(
                 loader.loadClass("example.po.USAddress")));

    // the methods carry the identifiers the run-time handlers are registered under
    Method getItemList = order.getMethod("getItemList");
    // The identifier read from the generated method must equal one built from operation
    // "get"/"list" and property type "element".
    assertEquals(MethodIdentifier.create(new OperationLiteral("get", "list"),
                                         new PropertyTypeLiteral("element")),
                 MethodIdentifier.createFromMethod(getItemList));
    assertEquals(MethodIdentifier.create(new OperationLiteral("create"),
                                         new PropertyTypeLiteral("element")),
                 MethodIdentifier.createFromMethod(order.getMethod("createItem")));
    assertEquals(item, order.getMethod("createItem").getReturnType());
    Method getStatus = order.getMethod("getStatus");
    assertEquals(status, getStatus.getReturnType());
    // The default value on the getter is the raw XML literal.
    assertEquals("open", getStatus.getAnnotation(DefaultValue.class).value());
    oracle.bali.xml.beanmodel.annotation.QualifiedName partNum =
      item.getMethod("getPartNum").getAnnotation(oracle.bali.xml.beanmodel.annotation.QualifiedName.class);
    assertEquals("", partNum.namespace());
    assertEquals("partNum", partNum.name());

    // getEnumConstants returns constants in declaration order, so index 2 is ON_HOLD. Its name()
    // is the Java constant, while its toString() gives the literal "on-hold".
    Object[] constants = status.getEnumConstants();
    assertEquals("[OPEN, SHIPPED, ON_HOLD]", Arrays.toString(
                   Arrays.stream(constants).map(c -> ((Enum<?>)c).name()).toArray()));
    assertEquals("on-hold", constants[2].toString());

    // The generated registry is built through its no-argument constructor; its map must hold
    // exactly one entry, keyed by the root element's qualified name.
    BeanBaseRegistry registry =
      (BeanBaseRegistry)loader.loadClass("example.po.BeanRegistry").getDeclaredConstructor().newInstance();
    Map<QualifiedName, Class<? extends XmlBaseType>> map = registry.getRegistryMap();
    assertEquals(1, map.size());
    assertEquals(order, map.get(QualifiedName.getQualifiedName("urn:example:po", "purchaseOrder")));
  }

  @Test
  public void testTaskErrorsFailTheBuild()
    throws Exception
  {
    // One task instance is used throughout, so the info added below is seen by the second execute.
    // The checks fire in order: generation path first, then schema path.
    APIGenerationTask task = _task();
    try
    {
      task.execute();
      fail("no generationPathInfo");
    }
    catch (BuildException e)
    {
      assertEquals("Please specify source generation path information using <generationPathInfo>",
                   e.getMessage());
    }

    // A home folder and module name get past the first check, so the failure moves on to the
    // missing schema path.
    GenerationPathInfo info = new GenerationPathInfo();
    info.setOracleHome(_tmp.getRoot().getAbsolutePath());
    info.setModuleName("m");
    task.addGenerationPathInfo(info);
    try
    {
      task.execute();
      fail("no schemaPath");
    }
    catch (BuildException e)
    {
      assertEquals("No paths to schema files specified under the <schemaPath> element!",
                   e.getMessage());
    }
  }

  @Test
  public void testGeneratedNamesAreJavaNames()
  {
    // Hyphens split words, and case is changed only on each word's first letter.
    assertEquals("PurchaseOrder", NameUtil.upperCamelCase("purchaseOrder"));
    assertEquals("ShipTo", NameUtil.upperCamelCase("ship-to"));
    assertEquals("textContent", NameUtil.lowerCamelCase("TextContent"));
    // Camel case and hyphens become underscores, and an acronym run stays one word ("XMLFile"
    // gives XML_FILE). Input that would not start with a letter still yields an identifier
    // beginning with an underscore.
    assertArrayEquals(new String[] { "PURCHASE_ORDER", "LIGHT_BLUE", "XML_FILE", "_1_0", "_2B" },
                      new String[] { NameUtil.upperCaseUnderbar("purchaseOrder"),
                                     NameUtil.upperCaseUnderbar("light-blue"),
                                     NameUtil.upperCaseUnderbar("XMLFile"),
                                     NameUtil.upperCaseUnderbar("1.0"),
                                     NameUtil.upperCaseUnderbar("+") });
    // Java keywords and common class names get a suffix so generated names don't clash with them.
    assertEquals("class_", NameUtil.nonJavaKeyword("class"));
    assertEquals("StringType", NameUtil.nonJavaCommonClassName("String"));
    // A urn namespace maps its segments to package parts. An http namespace reverses the host and
    // drops "www", then appends the path without the ".xsd" extension. Segments starting with a
    // digit get a leading underscore, and keyword segments get a trailing one. A null namespace
    // falls back to "generated".
    assertEquals("example.po", NameUtil.getPackageFromNamespace("urn:example:po"));
    assertEquals("com.x.a.b", NameUtil.getPackageFromNamespace("http://www.x.com/a/b.xsd"));
    assertEquals("org.example._2001.int_",
                 NameUtil.getPackageFromNamespace("http://example.org/2001/int"));
    assertEquals("generated", NameUtil.getPackageFromNamespace(null));
  }

  /**
   * Each call gives a task bound to its own initialized Project, with no generation path or schema
   * set.
   */
  private APIGenerationTask _task()
  {
    Project project = new Project();
    project.init();
    APIGenerationTask task = new APIGenerationTask();
    task.setProject(project);
    return task;
  }
}
