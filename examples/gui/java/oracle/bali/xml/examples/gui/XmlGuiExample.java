/*
 * Loads an XML file into a text buffer, builds an XmlModel over it from a schema grammar and
 * standalone metadata, and shows it in one Swing window. main builds the ExampleContext and
 * registers a gui factory on it, and the constructor then asks the context for the three guis.
 * _show wires the tree to the explorer, the table to a filtered view of the inspector's property
 * model, and the palette lists to _insert, which runs an insert transaction on the view. Each
 * selection or DOM change reported to the inspector schedules _updateInspectorAndText on the event
 * thread, which replaces the property model and refreshes the table and the read-only text.
 */
package oracle.bali.xml.examples.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeSelectionModel;

import oracle.bali.inspector.PropertyEditorFactory2;
import oracle.bali.inspector.PropertyModel;
import oracle.bali.inspector.multi.MultiObjectModel;
import oracle.bali.xml.dom.DomModel;
import oracle.bali.xml.dom.buffer.BufferDomModelPluginFactory;
import oracle.bali.xml.dom.buffer.DefaultDocumentScannerFactory;
import oracle.bali.xml.dom.buffer.DefaultParserConfiguration;
import oracle.bali.xml.dom.impl.DomModelFactory;
import oracle.bali.xml.dom.position.DomPositionFactory;
import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.schema.SchemaGrammarProvider;
import oracle.bali.xml.gui.GuiXmlContext;
import oracle.bali.xml.gui.XmlGui;
import oracle.bali.xml.gui.XmlGuiFactory;
import oracle.bali.xml.gui.base.explorer.BaseExplorerGui;
import oracle.bali.xml.gui.base.inspector.BaseInspectorGui;
import oracle.bali.xml.gui.base.inspector.PISelectionModel;
import oracle.bali.xml.gui.base.palette.BasePaletteGui;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.metadata.grammar.GrammarMetadataProvider;
import oracle.bali.xml.metadata.standalone.OracleStandaloneMetadataFactory;
import oracle.bali.xml.metadata.standalone.StandaloneMetadataFileRegistry;
import oracle.bali.xml.metadata.standalone.StandaloneMetadataProvider;
import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.XmlCommitException;
import oracle.bali.xml.model.XmlModel;
import oracle.bali.xml.model.XmlModelEvent;
import oracle.bali.xml.model.XmlUsage;
import oracle.bali.xml.model.XmlView;
import oracle.bali.xml.model.event.XmlModelAdapter;
import oracle.bali.xml.model.task.FixedNameTransactionTask;
import oracle.bali.xml.model.task.NonDomMutationTransactionTask;
import oracle.bali.xml.util.XmlModelUtils;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.buffer.TextBufferFactory;
import oracle.javatools.status.Issue;
import oracle.xml.parser.v2.XMLDOMImplementation;

import org.w3c.dom.Node;

/**
 * The library's example: a small editor of an XML file with its schema and
 * metadata.  It plays the host of the Swing parts: its context subclasses
 * GuiXmlContext and registers a factory of the explorer, inspector and
 * palette guis, and one window shows the explorer tree, the property
 * inspector table and the palette pages, with the selection shared, above
 * the document text.
 * <p>
 * Arguments: the XML file, then optionally its schema and its metadata
 * file (by default order.xsd and order-metadata.xml beside it).  Select a
 * node in the tree to inspect it, edit a value in the inspector's Value
 * column, or double-click a palette element to insert it in the selection
 * (or after it, where the element can't go inside).
 */
public class XmlGuiExample
{
  public static void main(String[] args) throws Exception
  {
    File xml = new File(args.length > 0 ? args[0] : "examples/gui/data/order.xml");
    // getAbsoluteFile comes first because a bare name such as "order.xml" has no parent, so
    // getParentFile would return null; this way the default schema and metadata resolve beside the
    // file.
    File dir = xml.getAbsoluteFile().getParentFile();
    File xsd = (args.length > 1) ? new File(args[1]) : new File(dir, "order.xsd");
    File metadata = (args.length > 2) ? new File(args[2]) : new File(dir, "order-metadata.xml");

    final ExampleContext context =
      new ExampleContext(xml, xsd.toURI().toURL(), metadata.toURI().toURL());
    // The factory is registered before the window is built, because the constructor asks the
    // context for each gui by usage and casts it to the type this factory returns for that usage.
    context.registerGuiFactory(new XmlGuiFactory()
    {
      public XmlGui createGui(XmlView view, XmlUsage usage)
      {
        if (usage == XmlUsage.EXPLORER)
          return new Explorer(view);
        if (usage == XmlUsage.PROPERTY_INSPECTOR)
          return new BaseInspectorGui(view);
        if (usage == XmlUsage.COMPONENT_PALETTE)
          return new BasePaletteGui(view);
        // Any other usage gets no gui from this factory.
        return null;
      }
    });
    // The window is built on the event thread while main waits; an exception thrown there reaches
    // main wrapped in an InvocationTargetException.
    SwingUtilities.invokeAndWait(() -> new XmlGuiExample(context)._show(xml.getName()));
  }

  private XmlGuiExample(ExampleContext context)
  {
    _context = context;
    // A gui of another type would make these casts throw ClassCastException.
    _explorer = (Explorer)context.getGui(XmlUsage.EXPLORER);
    _inspector = (BaseInspectorGui)context.getGui(XmlUsage.PROPERTY_INSPECTOR);
    _palette = (BasePaletteGui)context.getGui(XmlUsage.COMPONENT_PALETTE);
    // This view is used for every read lock, metadata lookup and transaction in this class.
    _view = _explorer.getView();
  }

  private void _show(String title)
  {
    // explorer: the tree of the document, its selection that of the view
    JTree tree = new JTree(_explorer.getTreeModel());
    tree.setRootVisible(false);
    tree.setShowsRootHandles(true);
    tree.setSelectionModel(_explorer.selectionModel());
    tree.setCellRenderer(new DefaultTreeCellRenderer()
    {
      @Override
      public Component getTreeCellRendererComponent(
        JTree t, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean focus)
      {
        // The super call sets the selection colours and a default text; the Node and Issue
        // branches then replace that text, and any other value keeps it.
        super.getTreeCellRendererComponent(t, value, sel, expanded, leaf, row, focus);
        if (value instanceof Node)
        {
          // The DOM is read under the view's read lock, and the lock is released in finally so
          // that a failing name or icon lookup does not leave it held.
          _view.acquireReadLock();
          try
          {
            setText(XmlModelUtils.getDisplayName(_view, (Node)value));
            setIcon(_view.getXmlMetadataResolver().getSmallIcon((Node)value));
          }
          finally
          {
            _view.releaseReadLock();
          }
        }
        else if (value instanceof Issue)
        {
          setText(((Issue)value).getMessage());
        }
        return this;
      }
    });

    // inspector: the properties of the selection, rebuilt when it or the
    // document changes
    JTable table = new JTable(_table);
    table.setRowHeight(22);
    // Only the Value column gets the inline editor, since isCellEditable never allows column 0.
    table.getColumnModel().getColumn(1).setCellEditor(new InlineCellEditor());
    _inspector.addModelListener(new XmlModelAdapter()
    {
      @Override
      public void modelChanged(XmlModelEvent e)
      {
        // invokeLater runs the rebuild on the event thread, after the current model event has been
        // delivered.
        if (e.isSelectionChanged() || e.isDomTreeChanged())
          SwingUtilities.invokeLater(() -> _updateInspectorAndText());
      }
    });

    // palette: a tab per page; double-click inserts the element in the
    // selection, or after it
    JTabbedPane pages = new JTabbedPane();
    // The pages come from the grammar of the root element's namespace, so only that grammar's
    // elements are offered; each key's toString becomes a tab title.
    Map palettePages = _palette.getPalettePages(
      _context.getGrammarProvider().getGrammarForNamespace(_getRootNamespace()));
    for (Object page : palettePages.keySet())
    {
      // Each item is treated as an XmlKey by the renderer and by the double-click handler.
      final JList list = new JList(((List)palettePages.get(page)).toArray());
      list.setCellRenderer(new DefaultListCellRenderer()
      {
        @Override
        public Component getListCellRendererComponent(
          JList l, Object value, int index, boolean sel, boolean focus)
        {
          super.getListCellRendererComponent(l, value, index, sel, focus);
          setText(_view.getXmlMetadataResolver().getShortDisplayName((XmlKey)value));
          setIcon(_view.getXmlMetadataResolver().getSmallIcon((XmlKey)value));
          return this;
        }
      });
      list.addMouseListener(new MouseAdapter()
      {
        @Override
        public void mouseClicked(MouseEvent e)
        {
          // Nothing happens on a double click while the list has no selected item.
          if (e.getClickCount() == 2 && list.getSelectedValue() != null)
            _insert((XmlKey)list.getSelectedValue());
        }
      });
      pages.addTab(page.toString(), new JScrollPane(list));
    }

    // The text is only shown here; it is rewritten from the buffer after each change.
    _text.setEditable(false);
    JSplitPane right = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                                      new JScrollPane(table), pages);
    // The resize weights split extra space: with 100 more pixels of width, the tree gets 30 and
    // the right side 70, of which the table gets about 45.
    right.setResizeWeight(0.65);
    JSplitPane top = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), right);
    top.setResizeWeight(0.3);
    JSplitPane all = new JSplitPane(JSplitPane.VERTICAL_SPLIT, top, new JScrollPane(_text));
    all.setResizeWeight(0.7);

    JFrame frame = new JFrame(title);
    // Closing the window ends the JVM.
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.getContentPane().add(all, BorderLayout.CENTER);
    frame.setSize(1000, 650);

    // select the document element to start with
    _view.acquireReadLock();
    // The lock is held only while the document element is read.
    final Node root = _view.getDocument().getDocumentElement();
    _view.releaseReadLock();
    // The start selection is set in a transaction that changes the selection but not the DOM, and
    // it runs against the view.
    new NonDomMutationTransactionTask()
    {
      @Override
      protected void performTask(AbstractModel model)
      {
        model.getSelection().set(root);
      }
    }.run(_view);
    // getRowCount is read again on each pass, so rows revealed by one expansion are expanded in
    // turn and the whole tree ends up open.
    for (int i = 0; i < tree.getRowCount(); i++)
      tree.expandRow(i);
    // This is called directly so the table and text are filled before the frame is shown, without
    // waiting for a model event.
    _updateInspectorAndText();
    frame.setVisible(true);
  }

  /**
   * Shows the properties of the current selection and the document text.
   */
  private void _updateInspectorAndText()
  {
    // The old model is kept until the new one exists, and then its selection model and the model
    // itself are disposed; the casts expect a MultiObjectModel with a PISelectionModel. On the
    // first call nothing is disposed.
    PropertyModel old = _properties;
    _properties = _inspector.createPropertyModel(false);
    if (old != null)
    {
      ((PISelectionModel)((MultiObjectModel)old).getSelectionModel()).dispose();
      old.dispose();
    }
    // This must follow the swap, since the table reads _properties.
    _table.update();
    _text.setText(_context.getText());
  }

  private void _insert(final XmlKey key)
  {
    new FixedNameTransactionTask("Insert " + key.getLocalName())
    {
      @Override
      protected void performTask(AbstractModel model)
        throws XmlCommitException
      {
        // When nothing is selected, the document element becomes the target.
        Node target = model.getSelection().getFirstSelectedNode();
        if (target == null)
          target = model.getDocument().getDocumentElement();
        // after the selection where the key can't go inside it
        if (model.insertXmlKey(key, DomPositionFactory.createInsideOrAfterPosition(target)) == null)
          model.insertXmlKey(key, DomPositionFactory.after(target));
      }
    }.run(_view);
  }

  /**
   * Returns null for a root element without a namespace, and that null is then used for the
   * grammar lookup.
   */
  private String _getRootNamespace()
  {
    _view.acquireReadLock();
    try
    {
      return _view.getDocument().getDocumentElement().getNamespaceURI();
    }
    finally
    {
      _view.releaseReadLock();
    }
  }

  // ------------------------------------------------------------------------

  /**
   * The table of the inspector: the shown properties, with their display
   * name and the text of their value.
   */
  private final class InspectorTable extends AbstractTableModel
  {
    /**
     * Keeps the property rows whose column 8 is not Boolean.TRUE, so null or FALSE rows are kept.
     * For example, with four rows where only row 1 is TRUE, _rows is [0, 2, 3] and table row 1
     * maps to property row 2.
     */
    void update()
    {
      List<Integer> rows = new ArrayList<Integer>();
      for (int r = 0; r < _properties.getRowCount(); r++)
      {
        if (!Boolean.TRUE.equals(_properties.getValueAt(r, 8)))
          rows.add(r);
      }
      _rows = rows;
      fireTableDataChanged();
    }

    /**
     * Maps a table row to its property model row; the editor uses it so that it writes to the
     * right property.
     */
    int propertyRow(int row)
    {
      return _rows.get(row);
    }

    public int getRowCount()
    {
      return _rows.size();
    }

    public int getColumnCount()
    {
      return 2;
    }

    @Override
    public String getColumnName(int column)
    {
      return (column == 0) ? "Property" : "Value";
    }

    public Object getValueAt(int row, int column)
    {
      // The Property column reads model column 1 and the Value column reads model column 4.
      return _properties.getValueAt(_rows.get(row), (column == 0) ? 1 : 4);
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
      // Whether a value can be edited comes from model column 2, the column that _apply writes.
      return column == 1 && _properties.isCellEditable(_rows.get(row), 2);
    }

    /**
     * It starts empty, so the table has no rows until the first update.
     */
    private List<Integer> _rows = new ArrayList<Integer>();
  }

  /**
   * Edits a value with the inline editor of its property: the value the
   * user commits is set through the property model.
   */
  private final class InlineCellEditor extends AbstractCellEditor implements TableCellEditor
  {
    public Component getTableCellEditorComponent(
      JTable table, Object value, boolean selected, int row, int column)
    {
      _row = _table.propertyRow(row);
      // The editor is fetched from the property model for each edit, from column 37.
      _editor = (PropertyEditorFactory2)_properties.getValueAt(_row, 37);
      // When the editor applies a value through this applier, _apply ends the edit and writes the
      // value.
      _editor.setPropertyValueApplier(v -> _apply(v));
      // the editor starts from the text of a set value, else from none
      _editor.setValue(null);
      if (Boolean.TRUE.equals(_properties.getValueAt(_row, 5)))
      {
        try
        {
          _editor.setAsText(String.valueOf(_properties.getValueAt(_row, 4)));
        }
        catch (IllegalArgumentException e)
        {
          // a value the editor cannot read is shown as none
        }
      }
      // The component is kept so stopCellEditing can have the editor apply from it.
      _component = _editor.getInlineEditor();
      return _component;
    }

    public Object getCellEditorValue()
    {
      // The value reaches the model through _apply, not through the table; InspectorTable does not
      // override setValueAt, and the one in AbstractTableModel does nothing.
      return null;
    }

    @Override
    public boolean stopCellEditing()
    {
      // With no editor (already applied or cancelled), the default stop is used, which reports
      // editing as stopped.
      if (_editor == null)
        return super.stopCellEditing();
      // Returning true lets the edit end, while _apply reports it stopped once the editor hands
      // its value to the applier.
      _editor.applyValueFrom(_component);
      return true;
    }

    @Override
    public void cancelCellEditing()
    {
      // Clearing _editor first makes a later applier call return from _apply without writing.
      _editor = null;
      super.cancelCellEditing();
    }

    private void _apply(Object value)
    {
      // A value that arrives after a cancel or a second apply is dropped.
      if (_editor == null)
        return;
      // _editor is cleared before listeners are told, so a re-entrant stop or apply sees no
      // editor.
      _editor = null;
      fireEditingStopped();
      _properties.setValueAt(value, _row, 2);
    }

    private int _row;
    private PropertyEditorFactory2 _editor;
    private Component _component;
  }

  /**
   * The explorer, giving the tree its selection model and becoming the
   * active gui when the user selects in it.
   */
  private static final class Explorer extends BaseExplorerGui
  {
    Explorer(XmlView view)
    {
      super(view);
    }

    TreeSelectionModel selectionModel()
    {
      // Gives the tree the protected createTreeSelectionModel.
      return createTreeSelectionModel();
    }

    @Override
    public void ensureActiveGuiAcquired()
    {
      ((ExampleContext)getGuiContext()).activate(this);
    }
  }

  /**
   * The context of the file: its text, schema and metadata.
   */
  private static final class ExampleContext extends GuiXmlContext
  {
    ExampleContext(File file, URL schema, URL metadata) throws Exception
    {
      // The create methods below read _schema and _buffer, so both are set before the context
      // initialises and gets its model.
      _schema = schema;
      _buffer = TextBufferFactory.createTextBuffer();
      // The file is read as UTF-8 whatever encoding it declares, and try-with-resources closes the
      // stream even when the read fails.
      try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8"))
      {
        _buffer.read(reader);
      }

      StandaloneMetadataFileRegistry registry = new StandaloneMetadataFileRegistry();
      registry.addStandaloneMetadataFile(
        OracleStandaloneMetadataFactory.createStandaloneMetadataFile(metadata));
      // The standalone metadata provider wraps the grammar-derived provider and uses the registry
      // that holds the one metadata file.
      XmlModel model = new XmlModel(
        new StandaloneMetadataProvider(new GrammarMetadataProvider(getGrammarResolver()), registry));
      finishInitialization();
      setModel(model);
    }

    void activate(XmlGui gui)
    {
      // setActiveGui receives both the new gui and the previous one, and its result becomes what
      // getActiveGui returns.
      _activeGui = setActiveGui(gui, _activeGui);
    }

    String getText()
    {
      StringWriter writer = new StringWriter();
      try
      {
        _buffer.write(writer, false);
      }
      catch (java.io.IOException e)
      {
        // The IOException is rethrown unchecked, so callers on the event thread need no handler.
        throw new IllegalStateException(e);
      }
      return writer.toString();
    }

    @Override
    public XmlGui getActiveGui()
    {
      return _activeGui;
    }

    @Override
    public URL getURL()
    {
      // The context reports no location, so relative paths are not turned into URLs and URLs are
      // not turned into relative paths.
      return null;
    }

    @Override
    public URL getURLForRelativePath(String path)
    {
      return null;
    }

    @Override
    public String getRelativePathForURL(URL url)
    {
      return null;
    }

    @Override
    protected GrammarProvider createGrammarProvider()
    {
      SchemaGrammarProvider grammars = new SchemaGrammarProvider();
      grammars.addSchema(_schema);
      return grammars;
    }

    @Override
    protected DomModel createSourceDomModel(XmlModel xmlModel)
    {
      BufferDomModelPluginFactory pluginFactory =
        new BufferDomModelPluginFactory(_buffer,
                                        new XMLDOMImplementation(),
                                        new DefaultParserConfiguration(),
                                        new DefaultDocumentScannerFactory());
      // The source DOM is built over _buffer, the same buffer that getText writes out.
      return DomModelFactory.createDomModel(this, pluginFactory, xmlModel.getWhitespaceHandler());
    }

    private final URL _schema;
    private final TextBuffer _buffer;
    /**
     * It stays null until the explorer first calls activate.
     */
    private XmlGui _activeGui;
  }

  private final ExampleContext _context;
  private final Explorer _explorer;
  private final BaseInspectorGui _inspector;
  private final BasePaletteGui _palette;
  private final XmlView _view;
  private final InspectorTable _table = new InspectorTable();
  private final JTextArea _text = new JTextArea();
  /**
   * It stays null until the first _updateInspectorAndText, which _show calls before the frame is
   * shown.
   */
  private PropertyModel _properties;
}
