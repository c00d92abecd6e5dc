/*
 * Keeps annotations of an order instance in a separate side context. The instance context
 * overrides its factories to use ExampleAnnotationModel over that side context and an annotation
 * grammar backed by the side context's grammar resolver. The test reads providers and property
 * definitions under a read lock. It then adds a schema to the side grammar provider and checks
 * that the grammar listener is told. Finally it adds and removes a comment inside instance
 * transactions, checking that the side text changes while the instance text does not.
 */
package oracle.bali.xml.model.annotation;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.schema.SchemaGrammarProvider;
import oracle.bali.xml.model.XmlModel;
import oracle.bali.xml.model.XmlModelEvent;
import oracle.bali.xml.model.annotation.impl.XmlGrammarBackedAnnotationGrammar;
import oracle.bali.xml.model.annotation.impl.example.ExampleAnnotationModel;
import oracle.bali.xml.model.event.XmlModelAdapter;
import oracle.bali.xml.util.InputStreamProvider;
import oracle.bali.xml.util.StreamXmlContext;

import org.junit.Test;

import org.w3c.dom.Element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Annotations of instance nodes kept in a side document, with the properties a schema declares.
 */
public class SideFileAnnotationModelTest
{
  @Test
  public void testSetReadAndRemoveAnnotation() throws Exception
  {
    // Final because the anonymous subclass below refers to it; notes.xsd supplies the grammar of
    // the side file.
    final StreamXmlContext side = _open(_SIDE, "notes.xsd");
    // Only the annotation factories are overridden; the instance gets no schema of its own.
    StreamXmlContext instance = new StreamXmlContext(_stream(_INSTANCE))
      {
        @Override
        protected AnnotationModel createAnnotationModel()
        {
          return new ExampleAnnotationModel(this, side);
        }

        @Override
        protected AnnotationGrammar createAnnotationGrammar()
        {
          return new XmlGrammarBackedAnnotationGrammar(side.getGrammarResolver());
        }
      };
    XmlModel model = instance.getModel();
    AnnotationModel annotations = instance.getAnnotationModel();
    // Count one, lowered only by events that report an annotation model change; the await further
    // down waits up to five seconds for it.
    final CountDownLatch told = new CountDownLatch(1);
    model.addModelListener(new XmlModelAdapter()
      {
        @Override
        public void modelChanged(XmlModelEvent e)
        {
          if (e.isAnnotationModelChanged())
            told.countDown();
        }
      });

    // Reads are made under the model's read lock, released once the definitions are checked.
    model.acquireReadLock();
    Element order = model.getDocument().getDocumentElement();
    Element item = (Element)order.getElementsByTagNameNS("urn:test:order", "item").item(0);
    // order has no xml:id and gets no provider, while item carries xml:id i1 and gets a provider
    // whose property map starts empty.
    assertNull("no xml:id, no annotations", annotations.getAnnotationProvider(order));
    assertTrue(annotations.getAnnotationProvider(item).getAnnotationPropertyMap().isEmpty());

    // notes.xsd declares two properties for item: comment of type string and priority of type int.
    Map<QualifiedName, AnnotationPropertyDef> defs =
      instance.getAnnotationGrammar().getAnnotationPropertyDefMap(item);
    assertEquals(2, defs.size());
    assertEquals("string", defs.get(_COMMENT).getType().getName());
    assertEquals("int", defs.get(_PRIORITY).getType().getName());
    model.releaseReadLock();

    // a schema added to the side file's grammars brings its properties, and the listeners hear of it
    final List<AnnotationGrammar> changed = new ArrayList<AnnotationGrammar>();
    instance.getAnnotationGrammar().addGrammarListener(new AnnotationGrammarListener()
      {
        public void annotationGrammarChanged(AnnotationGrammarEvent e)
        {
          changed.add(e.getAnnotationGrammar());
        }
      });
    ((SchemaGrammarProvider)side.getGrammarProvider()).addSchema(
      SideFileAnnotationModelTest.class.getResource("tasks.xsd"));
    // Adding tasks.xsd to the side provider fires exactly one event naming the instance's
    // annotation grammar. The cast holds because _open creates a SchemaGrammarProvider.
    assertEquals(Collections.singletonList(instance.getAnnotationGrammar()), changed);
    // The added schema makes a property due of type date available for item.
    assertEquals("date", instance.getAnnotationGrammar().getAnnotationPropertyDef(
      item, QualifiedName.getQualifiedName("urn:test:tasks", "due")).getType().getName());

    // The property is added in a transaction of the instance model, and the commit writes it into
    // the side text.
    model.startTransaction("annotate");
    annotations.getAnnotationProvider(item).addAnnotationProperty(_COMMENT, "check stock");
    model.commitTransaction();
    // _SIDE has a single "/>", so the replace turns the empty root into one holding an
    // instance-annotation for node i1 with the comment in the notes namespace.
    assertEquals(_SIDE.replace("/>", ">\n  <instance-annotation node-id=\"i1\">\n" +
                               "    <comment xmlns=\"urn:test:notes\">check stock</comment>\n" +
                               "  </instance-annotation>\n</annotations>"),
                 _text(side));
    assertEquals(_INSTANCE, _text(instance));
    assertTrue("instance model listeners hear of the annotation change", told.await(5, TimeUnit.SECONDS));

    model.acquireReadLock();
    AnnotationProperty read = annotations.getAnnotationProvider(item).getAnnotationProperty(_COMMENT);
    assertNotNull(read);
    assertEquals("check stock", read.getValue());
    model.releaseReadLock();

    model.startTransaction("remove annotation");
    annotations.getAnnotationProvider(item).removeAnnotationProperty(_COMMENT);
    model.commitTransaction();
    // The side text is the failure message; after removal no comment element remains.
    assertTrue(_text(side), !_text(side).contains("comment"));
    model.acquireReadLock();
    // The provider for item still exists but no longer returns the comment.
    assertNull(annotations.getAnnotationProvider(item).getAnnotationProperty(_COMMENT));
    model.releaseReadLock();
  }

  private static String _text(StreamXmlContext context)
  {
    return context.getTextBuffer().getString(0, context.getTextBuffer().getLength());
  }

  private static InputStreamProvider _stream(final String text)
  {
    return new InputStreamProvider()
      {
        public InputStream openInputStream()
        {
          return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
        }
      };
  }

  /**
   * schema is final because the overriding factory method reads it when the context creates its
   * grammar provider.
   */
  private static StreamXmlContext _open(String text, final String schema) throws IOException
  {
    return new StreamXmlContext(_stream(text))
      {
        @Override
        protected GrammarProvider createGrammarProvider()
        {
          SchemaGrammarProvider provider = new SchemaGrammarProvider();
          provider.addSchema(SideFileAnnotationModelTest.class.getResource(schema));
          return provider;
        }
      };
  }

  private static final QualifiedName _COMMENT = QualifiedName.getQualifiedName("urn:test:notes", "comment");
  private static final QualifiedName _PRIORITY = QualifiedName.getQualifiedName("urn:test:notes", "priority");

  /**
   * Only the first item carries xml:id, i1, which the side file refers to by node-id.
   */
  private static final String _INSTANCE =
    "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<order xmlns=\"urn:test:order\">\n  <item xml:id=\"i1\">a</item>\n  <item>b</item>\n</order>\n";

  /**
   * An empty self-closing root that the first added annotation expands.
   */
  private static final String _SIDE =
    "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<annotations xmlns=\"http://www.example.org/instance-annotation\"/>\n";
}
