/*
 * Builds the example beans once, loads them through a class loader over the generated classes, and
 * then runs BeanTask and ReadOnlyBeanTask subclasses over StreamXmlContext objects opened from
 * in-memory text. Bean methods are reached by name through _call, because the generated interfaces
 * are only known at run time. Each test checks its outcome by saving the context to UTF-8 text and
 * comparing it with an expected string. The static _sLoader and _sOrderType are set by
 * generateBeans and must exist before any test runs; _EDITED is both the expected output of the
 * first test and the input of the second.
 */
package oracle.bali.xml.beanmodel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.datatype.DatatypeFactory;

import oracle.bali.xml.beanmodel.apigeneration.ant.task.ExampleBuild;
import oracle.bali.xml.beanmodel.versioning.VersionManager;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.schema.SchemaGrammarProvider;
import oracle.bali.xml.metadata.MetadataProvider;
import oracle.bali.xml.metadata.NullMetadataProvider;
import oracle.bali.xml.util.InputStreamProvider;
import oracle.bali.xml.util.StreamXmlContext;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Job 16: a caller edits and reads a document through the bean interfaces
 * the example build generates (examples/apigen), with BeanTask and
 * ReadOnlyBeanTask over a StreamXmlContext with the example's schema.
 */
public class BeanTaskTest
{
  /**
   * Created once for the whole class; it holds the generated classes and the version-2 schema
   * copy.
   */
  @ClassRule
  public static TemporaryFolder _sTmp = new TemporaryFolder();

  @BeforeClass
  public static void generateBeans()
    throws Exception
  {
    File classes = ExampleBuild.build(_sTmp.newFolder("apigen"));
    // The test's own loader is the parent, so XmlBaseType and the other framework types resolve to
    // the same classes the test casts to; a separate copy of them would make those casts fail.
    _sLoader = new URLClassLoader(new URL[] { classes.toURI().toURL() },
                                  BeanTaskTest.class.getClassLoader());
    // Unchecked cast: every task below uses this class as its bean type.
    _sOrderType = (Class<XmlBaseType>)_sLoader.loadClass("example.po.PurchaseOrderType");
  }

  @Test
  public void testEditAndReadThroughBeans()
    throws Exception
  {
    // The text is empty, so there is no root; the BeanTask makes it, as the assertions below
    // check.
    StreamXmlContext context = _open("");
    final Object date = DatatypeFactory.newInstance().newXMLGregorianCalendar("2024-05-01");
    // run returns true here because performTask ran; compare the false result for a root of
    // another name further down.
    boolean done = new BeanTask<XmlBaseType>(_sOrderType, "Edit order", _ORDER)
      {
        @Override
        protected void performTask(XmlBaseType order)
        {
          // the task made the root; an absent attribute gives its default
          assertEquals(_ORDER, DomUtils.getQualifiedName(order.getDomNode()));
          assertEquals(_status("OPEN"), _call(order, "getStatus"));
          // The attribute is absent, so the getter above returned the default while isStatusSet
          // reports false.
          assertEquals(false, _call(order, "isStatusSet"));
          // Saved as status="on-hold" in _EDITED, so the enum constant and the attribute text
          // differ.
          _call(order, "setStatus", _status("ON_HOLD"));
          _call(order, "setOrderDate", date);
          // The attribute holds the lexical form, while the getter below returns a value equal to
          // the calendar object.
          assertEquals("2024-05-01", ((Element)order.getDomNode()).getAttribute("orderDate"));
          assertEquals(date, _call(order, "getOrderDate"));

          // The child is fetched back through getShipTo, so the setters below act on the bean the
          // order returns.
          _call(order, "setShipTo", _call(order, "createShipTo"));
          XmlBaseType shipTo = (XmlBaseType)_call(order, "getShipTo");
          _call(shipTo, "setName", "Ann");
          _call(shipTo, "setStreet", "1 Main St");
          _call(shipTo, "setCity", "Springfield");
          _call(shipTo, "setState", "IL");
          // A decimal; _EDITED shows its text on lines of its own.
          _call(shipTo, "setZip", new BigDecimal("62701"));

          // Items added to or removed from this list show up as item elements of the order in the
          // saved text.
          List<XmlBaseType> items = (List<XmlBaseType>)_call(order, "getItemList");
          for (int i = 1; i <= 3; i++)
          {
            XmlBaseType item = (XmlBaseType)_call(order, "createItem");
            _call(item, "setPartNum", "P-" + i);
            _call(item, "setProductName", "Desk " + i);
            _call(item, "setQuantity", BigInteger.valueOf(i));
            items.add(item);
          }
          assertEquals(3, items.size());
          // Removes the second item, P-2, so only P-1 and P-3 remain in _EDITED.
          items.remove(1);
          // Removes the orderDate attribute that was set above, so _EDITED has none.
          _call(order, "unsetOrderDate");
          assertEquals(false, _call(order, "isOrderDateSet"));
        }
      }.run(context);
    assertTrue(done);
    assertEquals(_EDITED, _save(context));

    // A read-only task returns whatever performTask returns.
    List<Object> read = new ReadOnlyBeanTask<List<Object>, XmlBaseType>(_sOrderType, _ORDER)
      {
        @Override
        protected List<Object> performTask(XmlBaseType order)
        {
          // Object methods other than equals and hashCode answer for the bean's node.
          assertEquals(order.getDomNode().toString(), order.toString());
          XmlBaseType shipTo = (XmlBaseType)_call(order, "getShipTo");
          List<Object> values = new ArrayList<Object>(Arrays.asList(
            _call(order, "getStatus"), _call(order, "isOrderDateSet"),
            _call(shipTo, "getZip"), _call(shipTo, "getCountry")));
          for (Object item : (List<?>)_call(order, "getItemList"))
          {
            values.add(_call(item, "getPartNum"));
            values.add(_call(item, "getQuantity"));
          }
          return values;
        }
      }.run(context);
    // Status, isOrderDateSet, zip and country, followed by partNum and quantity for each of the
    // two items left.
    assertEquals(Arrays.asList(_status("ON_HOLD"), false, new BigDecimal("62701"), "US",
                               "P-1", BigInteger.ONE, "P-3", BigInteger.valueOf(3)),
                 read);
  }

  /**
   * Beans kept past the end of their task throw IllegalStateException with "expired" in the
   * message.
   */
  @Test
  public void testBeanIsRefusedAfterItsTask()
    throws Exception
  {
    StreamXmlContext context = _open(_EDITED);
    final List<XmlBaseType> kept = new ArrayList<XmlBaseType>();
    new BeanTask<XmlBaseType>(_sOrderType, "Keep beans", _ORDER)
      {
        @Override
        protected void performTask(XmlBaseType order)
        {
          kept.add(order);
          kept.add((XmlBaseType)_call(order, "getShipTo"));
        }
      }.run(context);
    new ReadOnlyBeanTask<Object, XmlBaseType>(_sOrderType, _ORDER)
      {
        @Override
        protected Object performTask(XmlBaseType order)
        {
          kept.add(order);
          return null;
        }
      }.run(context);

    // Paired by index with kept: the order and its shipTo from the BeanTask, then the order from
    // the read-only task.
    String[] calls = { "getStatus", "getName", "getStatus" };
    for (int i = 0; i < calls.length; i++)
    {
      try
      {
        _call(kept.get(i), calls[i]);
        fail(calls[i] + " after the task ended");
      }
      catch (IllegalStateException e)
      {
        assertTrue(e.getMessage(), e.getMessage().contains("expired"));
      }
    }
    // The task that only kept beans leaves the text as it was.
    assertEquals(_EDITED, _save(context));
  }

  @Test
  public void testTasksOnAnEmptyDocumentOrAnotherRoot()
    throws Exception
  {
    // reading an empty document creates no root: the bean stands for a detached one
    StreamXmlContext empty = _open("");
    // Saved before the read so that the comparison below shows the read left the text unchanged.
    String text = _save(empty);
    Object status = new ReadOnlyBeanTask<Object, XmlBaseType>(_sOrderType, _ORDER)
      {
        @Override
        protected Object performTask(XmlBaseType order)
        {
          return _call(order, "getStatus");
        }
      }.run(empty);
    assertEquals(_status("OPEN"), status);
    assertEquals(text, _save(empty));

    // a root of another name is left alone
    String other = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<shipTo xmlns=\"urn:example:po\"/>\n";
    StreamXmlContext context = _open(other);
    // performTask must not run for the shipTo root; run returns false.
    boolean done = new BeanTask<XmlBaseType>(_sOrderType, "Edit order", _ORDER)
      {
        @Override
        protected void performTask(XmlBaseType order)
        {
          fail("performTask on " + order.getDomNode());
        }
      }.run(context);
    assertFalse(done);
    assertEquals(other, _save(context));
  }

  @Test
  public void testVersionedDocument()
    throws Exception
  {
    // The version-2 schema is po.xsd with its namespace replaced by _NS2.
    final URL v2 = _sTmp.newFile("po2.xsd").toURI().toURL();
    String schema = new String(Files.readAllBytes(_getSchema().toPath()), StandardCharsets.UTF_8);
    Files.write(Paths.get(v2.toURI()), schema.replace(_NS, _NS2).getBytes(StandardCharsets.UTF_8));

    // version 2 of the order lives in another namespace, with its own schema
    VersionManager<PoVersion> versions = new VersionManager<PoVersion>()
      {
        @Override
        public PoVersion getDefaultVersion()
        {
          return PoVersion.V1;
        }

        @Override
        protected PoVersion getVersion(Document doc)
        {
          Element root = doc.getDocumentElement();
          // A missing root counts as V1.
          return (root != null && _NS2.equals(root.getNamespaceURI())) ? PoVersion.V2 : PoVersion.V1;
        }

        @Override
        protected QualifiedName getVersionQualifiedNameImpl(QualifiedName name, PoVersion version)
        {
          // Only for V2 are names in the first namespace moved to _NS2; any other name is returned
          // as it is.
          return (version == PoVersion.V2 && _NS.equals(name.getNamespace()))
            ? QualifiedName.getQualifiedName(_NS2, name.getName()) : name;
        }

        @Override
        protected GrammarProvider createGrammarProvider(PoVersion version)
        {
          SchemaGrammarProvider provider = new SchemaGrammarProvider();
          provider.addSchema((version == PoVersion.V2) ? v2 : _getSchemaURL());
          return provider;
        }

        @Override
        protected MetadataProvider createMetadataProvider(PoVersion version)
        {
          return NullMetadataProvider.getInstance();
        }

        @Override
        public void initRootForVersion(Element root, PoVersion version)
        {
          // Its effect shows as status="shipped" on the new root in the expected text.
          root.setAttribute("status", "shipped");
        }
      };
    // Null is passed where _open passes a registry list, and the version manager replaces the
    // overridden grammar provider.
    StreamXmlContext context = new StreamXmlContext(_provider(""), versions, null);
    // Run for V2 on an empty document, the root is created in urn:example:po:2 even though the
    // task asks for _ORDER in the first namespace.
    assertTrue(new BeanTask<XmlBaseType>(_sOrderType, "New order", _ORDER)
      {
        @Override
        protected void performTask(XmlBaseType order)
        {
          XmlBaseType item = (XmlBaseType)_call(order, "createItem");
          _call(item, "setPartNum", "P-1");
          _call(item, "setQuantity", BigInteger.TEN);
          ((List<XmlBaseType>)_call(order, "getItemList")).add(item);
        }
      }.run(context, PoVersion.V2));
    assertEquals(PoVersion.V2, versions.getCurrentVersion());
    assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" +
                 "<purchaseOrder xmlns=\"urn:example:po:2\" status=\"shipped\">\n" +
                 "  <item partNum=\"P-1\">\n" +
                 "    <quantity>\n" +
                 "      10\n" +
                 "    </quantity>\n" +
                 "  </item>\n" +
                 "</purchaseOrder>\n", _save(context));

    // typed values come back through the grammar of version 2
    Object quantity = new ReadOnlyBeanTask<Object, XmlBaseType>(_sOrderType, _ORDER)
      {
        @Override
        protected Object performTask(XmlBaseType order)
        {
          return _call(((List<?>)_call(order, "getItemList")).get(0), "getQuantity");
        }
      }.run(context);
    // The value 10 is parsed back to BigInteger through the grammar of version 2.
    assertEquals(BigInteger.TEN, quantity);
  }

  private static Object _status(String name)
  {
    try
    {
      // The raw Class cast lets Enum.valueOf accept an enum class known only at run time.
      return Enum.valueOf((Class)_sLoader.loadClass("example.po.StatusEnum"), name);
    }
    catch (ClassNotFoundException e)
    {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Calls a bean method by name.
   */
  private static Object _call(Object bean, String name, Object... args)
  {
    // Searches only the interfaces the bean's class implements directly (getMethods adds what they
    // inherit) and invokes the first method of matching name and argument count; parameter types
    // are not checked.
    for (Class<?> type : bean.getClass().getInterfaces())
    {
      for (Method method : type.getMethods())
      {
        if (method.getName().equals(name) && method.getParameterCount() == args.length)
        {
          try
          {
            return method.invoke(bean, args);
          }
          catch (InvocationTargetException e)
          {
            // Rethrows the method's own runtime exception, so an expired bean's
            // IllegalStateException reaches the test's catch unchanged.
            if (e.getCause() instanceof RuntimeException)
              throw (RuntimeException)e.getCause();
            throw new IllegalStateException(e.getCause());
          }
          catch (IllegalAccessException e)
          {
            throw new IllegalStateException(e);
          }
        }
      }
    }
    throw new IllegalArgumentException("no method " + name);
  }

  private static String _save(StreamXmlContext context)
    throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    context.save(out);
    // Decodes the saved bytes as UTF-8, matching the encoding in the XML declaration.
    return out.toString("UTF-8");
  }

  /**
   * Opens the text with the example's schema and bean registry.
   */
  private static StreamXmlContext _open(String text)
    throws Exception
  {
    // The generated registry is created with its no-argument constructor and passed as the only
    // registry.
    BeanBaseRegistry registry =
      (BeanBaseRegistry)_sLoader.loadClass("example.po.BeanRegistry").getDeclaredConstructor().newInstance();
    // The grammar comes from the example's schema; the null means no version manager.
    return new StreamXmlContext(_provider(text), null, Collections.singletonList(registry))
      {
        @Override
        protected GrammarProvider createGrammarProvider()
        {
          SchemaGrammarProvider provider = new SchemaGrammarProvider();
          provider.addSchema(_getSchemaURL());
          return provider;
        }
      };
  }

  private static InputStreamProvider _provider(final String text)
  {
    return new InputStreamProvider()
      {
        public InputStream openInputStream()
        {
          // Each call opens a fresh stream over the same text, so the context can read it more
          // than once.
          return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
        }
      };
  }

  private static File _getSchema()
  {
    return new File(ExampleBuild.getExampleDirectory(), "xsd/po.xsd");
  }

  private static URL _getSchemaURL()
  {
    try
    {
      return _getSchema().toURI().toURL();
    }
    catch (MalformedURLException e)
    {
      throw new IllegalStateException(e);
    }
  }

  /**
   * The edited order as saved; the default text sync options put the text
   * of whitespace-collapsing elements (decimal, positiveInteger) on lines of
   * their own.
   */
  private static final String _EDITED =
    "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" +
    "<purchaseOrder xmlns=\"urn:example:po\" status=\"on-hold\">\n" +
    "  <shipTo>\n" +
    "    <name>Ann</name>\n" +
    "    <street>1 Main St</street>\n" +
    "    <city>Springfield</city>\n" +
    "    <state>IL</state>\n" +
    "    <zip>\n" +
    "      62701\n" +
    "    </zip>\n" +
    "  </shipTo>\n" +
    "  <item partNum=\"P-1\">\n" +
    "    <productName>Desk 1</productName>\n" +
    "    <quantity>\n" +
    "      1\n" +
    "    </quantity>\n" +
    "  </item>\n" +
    "  <item partNum=\"P-3\">\n" +
    "    <productName>Desk 3</productName>\n" +
    "    <quantity>\n" +
    "      3\n" +
    "    </quantity>\n" +
    "  </item>\n" +
    "</purchaseOrder>\n";

  private enum PoVersion
  {
    V1, V2
  }

  private static final String _NS = "urn:example:po";
  private static final String _NS2 = "urn:example:po:2";
  /**
   * Root name in the version-1 namespace; for V2 the version manager maps it into _NS2.
   */
  private static final QualifiedName _ORDER = QualifiedName.getQualifiedName(_NS, "purchaseOrder");

  private static ClassLoader _sLoader;
  private static Class<XmlBaseType> _sOrderType;
}
