package oracle.bali.xml.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.GlobalNodeTypeKey;
import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.bali.xml.metadata.XmlKey;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The XML 1.0 name rules, and XmlKeys written as strings and read back.
 */
public class NameRulesTest
{
  @Test
  public void testXmlNames()
  {
    for (String name : new String[] { "a", "_a-1.b", "p:local", ":", "\u00e9t\u00e9", "a\u00b7b",
                                      "\ud800\udc00x" })
    {
      assertTrue(name, XmlNameUtils.isValidName(name));
    }

    for (String name : new String[] { "", "1a", "-a", ".a", "a b", "a\u00d7b", "\u00b7a",
                                      "\u037ea" })
    {
      assertFalse(name, XmlNameUtils.isValidName(name));
    }

    try
    {
      XmlNameUtils.validateName("a>b");
      fail();
    }
    catch (IllegalArgumentException e)
    {
      // expected
    }

    // the character forms keep surrogates, so supplementary names survive
    assertTrue(XmlNameUtils.isNameStartChar('\ud800'));
    assertTrue(XmlNameUtils.isNameChar('9'));
    assertFalse(XmlNameUtils.isNameStartChar('9'));

    // namespace names are URI references; "" undeclares
    XmlNameUtils.validateNamespace("");
    XmlNameUtils.validateNamespace("urn:x:y");
    XmlNameUtils.validateNamespace("http://h/p?q=1#f");

    try
    {
      XmlNameUtils.validateNamespace("http://h/a b");
      fail();
    }
    catch (IllegalArgumentException e)
    {
      // expected
    }
  }

  @Test
  public void testKeyStringsRoundTrip() throws Exception
  {
    QualifiedName a = QualifiedName.getQualifiedName("A", "a");
    QualifiedName b = QualifiedName.getQualifiedName("B", "b");
    QualifiedName plain = QualifiedName.getQualifiedName(null, "c");

    XmlKey[] keys =
    {
      ImmutableXmlKey.createElementKey(Arrays.asList(a, b, a)),
      ImmutableXmlKey.createAttributeKey(a, plain),
      ImmutableXmlKey.createAttributeKey(a, b),
      ImmutableXmlKey.createElementKey(Arrays.asList(plain, a)),
      ImmutableXmlKey.createNamespaceKey("A"),
      GlobalNodeTypeKey.COMMENT_KEY
    };

    for (XmlKey key : keys)
    {
      for (String defaultNamespace : new String[] { null, "A" })
      {
        String written = NameToStringUtils.writeXmlKeyWithPrefixMappings(key, defaultNamespace)
                                          .toString();
        int[] index = { 0 };
        XmlKey read = NameToStringUtils.parseXmlKeyWithPrefixMappings(
                        Collections.singletonMap((String)null, defaultNamespace), written, index);

        assertEquals(written, key, read);
        assertEquals(written.length(), index[0]);
      }
    }

    assertEquals("{ns0=A}{ns1=B}ns0:a/ns1:b@c",
                 NameToStringUtils.writeXmlKeyWithPrefixMappings(
                   ImmutableXmlKey.createAttributeKey(Arrays.asList(a, b), "c")).toString());
    assertEquals("{ns0=B}a/ns0:b",
                 NameToStringUtils.writeXmlKeyWithPrefixMappings(
                   ImmutableXmlKey.createElementKey(Arrays.asList(a, b)), "A").toString());
  }

  @Test
  public void testKeyListsAndErrors() throws Exception
  {
    // keys separated by spaces, read one after the other, with outer prefixes
    Map<String, String> prefixes = Collections.singletonMap("p", "P");
    String list = "p:x @y  {=Q}z";
    int[] index = { 0 };

    assertEquals(ImmutableXmlKey.createElementKey("P", "x"),
                 NameToStringUtils.parseXmlKeyWithPrefixMappings(prefixes, list, index));
    assertEquals(3, index[0]);
    index[0]++;
    assertEquals(ImmutableXmlKey.createAttributeKey(QualifiedName.getQualifiedName(null, "y")),
                 NameToStringUtils.parseXmlKeyWithPrefixMappings(prefixes, list, index));
    index[0]++;
    assertNull(NameToStringUtils.parseXmlKeyWithPrefixMappings(prefixes, list, index));
    index[0]++;
    assertEquals(ImmutableXmlKey.createElementKey("Q", "z"),
                 NameToStringUtils.parseXmlKeyWithPrefixMappings(prefixes, list, index));
    assertEquals(list.length(), index[0]);

    for (String bad : new String[] { "q:x", "x//y", "x@", "1x", "{p}x", "#nothing", "x,y" })
    {
      try
      {
        NameToStringUtils.parseXmlKeyWithPrefixMappings(prefixes, bad, new int[1]);
        fail(bad);
      }
      catch (NameToStringUtils.ParseException e)
      {
        // expected
      }
    }
  }
}
