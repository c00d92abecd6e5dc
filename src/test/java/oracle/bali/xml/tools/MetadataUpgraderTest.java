/*
 * Runs the metadata upgrade and the standalone model load and save on real files in a per-test
 * temporary folder and on byte streams, then reads the results back. Inputs go through _write and
 * outputs come back through _read, both as UTF-8, except for the ISO-8859-1 case, which writes and
 * reads raw bytes itself. Upgrade results are compared with _NEW after _collapse, so indentation
 * may change but names, values and order may not. _OLD and _NEW share the prolog _HEAD, which must
 * come through byte for byte.
 */
package oracle.bali.xml.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import oracle.bali.xml.model.XmlModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Runs the MetadataUpgrader command and StandaloneXmlContext the way their
 * users do: on files, directories and streams.
 */
public class MetadataUpgraderTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void testMainUpgradesDirectoryInPlace() throws Exception
  {
    // The metadata file sits one level down, so passing only the root folder to main checks that
    // subdirectories are visited.
    File file = _write(folder.newFolder("sub"), "md.xml", _OLD);
    // The name ends in "Key" but the element is in another namespace; the check two lines down
    // shows such a file is left exactly as written.
    String plain = "<a xmlns=\"urn:other\"><displayNameKey>X</displayNameKey></a>\n";
    File other = _write(folder.getRoot(), "c.xml", plain);
    // The only argument is a directory, and files are rewritten where they are.
    MetadataUpgrader.main(new String[] { folder.getRoot().getPath() });
    assertEquals(plain, _read(other));
    String text = _read(file);

    // Compared before collapsing, so the declaration, the comment and the newlines between them
    // must survive unchanged.
    assertEquals(_HEAD, text.substring(0, _HEAD.length()));
    assertTrue(text, text.contains("<md:helpTopic>keep</md:helpTopic>"));
    // Matches both start and end tags, so neither displayNameKey nor groupKey may remain in any
    // form.
    assertFalse(text, text.contains("Key>"));
    // Shows the key is trimmed as well as wrapped: " FOO_NAME " becomes
    // ${md:getTranslatedString("FOO_NAME")} inside shortDisplayName.
    assertEquals(_collapse(_NEW), _collapse(text));
  }

  @Test
  public void testUpgradeStreams() throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Same upgrade without files: UTF-8 bytes in, and output decoded as UTF-8.
    MetadataUpgrader.upgrade(new ByteArrayInputStream(_OLD.getBytes(StandardCharsets.UTF_8)), out);
    assertEquals(_collapse(_NEW), _collapse(out.toString("UTF-8")));
  }

  @Test
  public void testUpdateFileSavesTheModelChange() throws Exception
  {
    // No declaration and no whitespace, so the exact comparison below also proves that the save
    // adds neither.
    File file = _write(folder.getRoot(), "u.xml", "<root><a/></root>");
    StandaloneXmlContext.updateFile(file.getPath(), new StandaloneXmlUpdater()
      {
        public void updateModel(XmlModel model) throws Exception
        {
          // The edit is made inside a transaction, the same pattern every model change here uses.
          model.startTransaction("set");
          ((Element)model.getDocument().getDocumentElement().getFirstChild()).setAttribute("x", "1");
          model.commitTransaction();
        }
      });
    // The attribute set in the callback is on disk once updateFile returns.
    assertEquals("<root><a x=\"1\"/></root>", _read(file));
  }

  /**
   * A file in a folder whose name needs escaping, in ISO-8859-1, naming its
   * schema by a relative path: the schema is found beside it, and the text
   * is read and saved in the declared encoding to the same file.
   */
  @Test
  public void testFileNamingSchemaInDeclaredEncoding() throws Exception
  {
    // toURI writes the space as %20, so finding s.xsd beside a.xml and saving back to a.xml depend
    // on that escape being undone.
    File dir = folder.newFolder("my shelf");
    _write(dir, "s.xsd",
           "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">" +
           "<xs:element name=\"a\" type=\"xs:string\"/></xs:schema>");
    File file = new File(dir, "a.xml");
    // Encoded as ISO-8859-1, é is the single byte 0xE9, which is not valid UTF-8 on its own, so
    // reading in the wrong encoding would show here.
    Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n" +
                                "<a xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                                "xsi:noNamespaceSchemaLocation=\"s.xsd\">caf\u00e9</a>")
                .getBytes(StandardCharsets.ISO_8859_1));
    URL url = file.toURI().toURL();
    StandaloneXmlContext context = new StandaloneXmlContext(url);
    XmlModel model = context.getModel();
    // Exactly one grammar, found through the relative noNamespaceSchemaLocation.
    assertEquals(1, context.getGrammarResolver().getGrammars().size());

    model.startTransaction("edit");
    Node text = model.getDocument().getDocumentElement().getFirstChild();
    // "café" becomes "cafés".
    text.setNodeValue(text.getNodeValue() + "s");
    model.commitTransaction();
    context.save(url);

    // The folder still holds only s.xsd and a.xml, so the save wrote no file under another name.
    assertEquals(1, dir.list().length - 1);
    // Decoded as ISO-8859-1 again; the ending shows é kept its one-byte form and the edit was
    // saved.
    String saved = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    assertTrue(saved, saved.endsWith("\">caf\u00e9s</a>"));
  }

  private static File _write(File dir, String name, String text) throws Exception
  {
    File file = new File(dir, name);
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  private static String _read(File file) throws Exception
  {
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }

  /**
   * Whitespace next to tags is insignificant in metadata elements, so the
   * text sync may add it.
   */
  private static String _collapse(String text)
  {
    // Drops whitespace before every '<' and after every '>', so "</a>\n  <b>" becomes "</a><b>"
    // and "> FOO_NAME <" becomes ">FOO_NAME<".
    return text.replaceAll("\\s*<", "<").replaceAll(">\\s*", ">");
  }

  private static final String _HEAD =
    "<?xml version=\"1.0\"?>\n<!-- kept -->\n" +
    "<md:metadata xmlns:md=\"http://xmlns.oracle.com/bali/xml/metadata\">\n";

  /**
   * Old form: resource keys in displayNameKey and groupKey, with helpTopic as an element the
   * upgrade must not touch.
   */
  private static final String _OLD = _HEAD +
    "  <md:elementMetadata elementName=\"foo\">\n" +
    "    <md:displayNameKey> FOO_NAME </md:displayNameKey>\n" +
    "    <md:helpTopic>keep</md:helpTopic>\n" +
    "    <md:groupKey>G</md:groupKey>\n" +
    "  </md:elementMetadata>\n" +
    "</md:metadata>\n";

  /**
   * displayNameKey becomes shortDisplayName and groupKey becomes group, each holding a
   * getTranslatedString expression on the key, in the same order.
   */
  private static final String _NEW = _HEAD +
    "  <md:elementMetadata elementName=\"foo\">\n" +
    "    <md:shortDisplayName>${md:getTranslatedString(\"FOO_NAME\")}</md:shortDisplayName>\n" +
    "    <md:helpTopic>keep</md:helpTopic>\n" +
    "    <md:group>${md:getTranslatedString(\"G\")}</md:group>\n" +
    "  </md:elementMetadata>\n" +
    "</md:metadata>\n";
}
