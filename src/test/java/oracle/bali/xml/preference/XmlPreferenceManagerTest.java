/*
 * Backs a context's preference manager with a new java.util.prefs node for each test instance and
 * checks one Integer preference through it. The context's createPreferenceManager override hands
 * the manager that node, and a listener records change events. Other managers built over the same
 * node show what has been stored and shared. The @After method removes the node afterwards.
 */
package oracle.bali.xml.preference;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import oracle.bali.xml.util.InputStreamProvider;
import oracle.bali.xml.util.StreamXmlContext;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Preference values of a context: set, read back, stored and told to listeners.
 */
public class XmlPreferenceManagerTest
{
  @Test
  public void testSetReadStoreAndListen() throws Exception
  {
    final Preferences node = _node;
    StreamXmlContext context = new StreamXmlContext(new InputStreamProvider()
      {
        public InputStream openInputStream()
        {
          return new ByteArrayInputStream("<a/>".getBytes(StandardCharsets.UTF_8));
        }
      })
      {
        @Override
        protected XmlPreferenceManager createPreferenceManager(String name)
        {
          // Every manager the context creates uses the test's node, whatever name it is asked for.
          return new XmlPreferenceManager(node);
        }
      };
    final List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
    PropertyChangeListener listener = new PropertyChangeListener()
      {
        public void propertyChange(PropertyChangeEvent e)
        {
          events.add(e);
        }
      };
    context.addPreferenceChangeListener(listener);

    // Before any value is set, the preference's default of 2 is returned.
    assertEquals(2, context.getPreferenceValue(_INDENT));
    context.setPreferenceValue(_INDENT, 4);
    assertEquals(4, context.getPreferenceValue(_INDENT));
    // One change fires one event that carries the property name and both the old and new values.
    assertEquals(1, events.size());
    assertEquals("indent", events.get(0).getPropertyName());
    assertEquals(2, events.get(0).getOldValue());
    assertEquals(4, events.get(0).getNewValue());

    // stored: another manager over the same node reads it back with its type
    assertEquals("4", node.get("indent", null));
    assertEquals(4, new XmlPreferenceManager(node).getPreferenceValue(_INDENT));

    // Setting 4 again while 4 is current fires nothing, and the listener is then removed before 8
    // is set.
    context.setPreferenceValue(_INDENT, 4);
    context.removePreferenceChangeListener(listener);
    context.setPreferenceValue(_INDENT, 8);
    assertEquals("no event for an unchanged value nor after removal", 1, events.size());
    assertEquals(8, context.getPreferenceValue(_INDENT));

    // another document's manager over the same node stores a value, which this one reads
    XmlPreferenceManager other = new XmlPreferenceManager(node);
    other.setPreferenceValue(_INDENT, 6);
    // After the other manager writes 6, the context reads 6 instead of the 8 it set, so reads go
    // through to the shared node.
    other.storePreferenceManagerToDisk();
    assertEquals(6, context.getPreferenceValue(_INDENT));

    // transient values are kept apart from the stored ones
    assertEquals(2, context.getTransientPreferenceValue(_INDENT));
  }

  @After
  public void removeNode() throws Exception
  {
    // removeNode drops the node and its values, and flush writes that removal to the backing
    // store.
    _node.removeNode();
    _node.flush();
  }

  /**
   * The System.nanoTime suffix gives each test instance its own node, so separate runs don't see
   * each other's values.
   */
  private final Preferences _node =
    Preferences.userRoot().node("oracle-bali-xml-preference-test-" + System.nanoTime());

  /**
   * This is an Integer preference with default 2, stored under the key indent.
   */
  private static final Preference _INDENT = new Preference(Integer.class, 2, "indent");
}
