/*
 * Turns each undoable edit it hears about into lines of Java source that replay it, appending them
 * to one buffer that getOutput hands back. undoableEditHappened wraps each edit in
 * startTransaction and commitTransaction lines. For a DomChangesUndoableEdit it passes this object
 * to processChanges, which calls back the matching handle method for each change. Each handler
 * writes a heading comment, binds the nodes it needs to new locals through _local, and then writes
 * the DOM call. Variable numbers come from one counter that is never reset, so names stay unique
 * across all edits. Node lookups are built on a variable named doc, which the test must declare.
 */
package oracle.bali.xml.dom;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoableEdit;

import oracle.bali.xml.dom.changes.AttrAddedChange;
import oracle.bali.xml.dom.changes.AttrRemovedChange;
import oracle.bali.xml.dom.changes.AttrValueChange;
import oracle.bali.xml.dom.changes.DomChange;
import oracle.bali.xml.dom.changes.DomChangeHandler;
import oracle.bali.xml.dom.changes.DomChangesUndoableEdit;
import oracle.bali.xml.dom.changes.NodeInsertedChange;
import oracle.bali.xml.dom.changes.NodeRemovedChange;
import oracle.bali.xml.dom.changes.NodeValueChange;
import oracle.bali.xml.dom.ref.NodeRef;
import oracle.bali.xml.dom.ref.NonAttrNodeRef;
import oracle.bali.xml.dom.util.DomUtils;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Take a sequence of {@link UndoableEdit UndoableEdits} and
 * produce the Java code that recreates that sequence.
 * <p>
 * Example Usage: (Create a junit test case.)
 * 
 * <pre>
 *   //// ... setup model in setUp() ... ////
 * 
 *   // Make a listener that will record each UndoableEdit
 *   // as Java code:
 *   MakeTestCaseUndoableEditListener uel =
 *       new MakeTestCaseUndoableEditListener();
 *   getDomModel().addUndoableEditListener(uel);
 *
 *   // ... run actions, doing
 *   // getDomModel().startTransaction()
 *   // ... modify model ...
 *   // getDomModel().endTransaction() ...
 * 
 *   // After the actions... run a sysout of
 *   // the listener's output:
 *   System.out.println(uel.getOutput());
 * </pre>
 * 
 * The example above will print Java code to add to your junit test like this:
 * 
 * <pre>
 * void testSomething() {
 *     //// ... set up model ... ////
 *
 *     getDomModel().startTransaction("blah");
 *     
 *     // <undoeditbar>
 *     Element node_0 = (Element) doc.getDocumentElement();
 *     node_0.setAttributeNS("namespace2", "bar", "3");
 * 
 *     getDomModel().commitTransaction();
 *     
 *     //// ... assertions ... ////
 * }
 * </pre>
 */
public class MakeTestCaseUndoableEditListener 
    implements UndoableEditListener, DomChangeHandler
{
    /**
     * Return the output created by the observed UndoableEdits. Make the
     * testcase by inserting the created output in a jUnit test case framework.
     */
    public StringBuffer getOutput()
    {
        return _buffer;
    }
    
    /**
     * The edit's presentation name goes through _literal so it becomes a valid string argument; an
     * edit of any other type yields a single line holding its toString.
     */
    public void undoableEditHappened(UndoableEditEvent e)
    {
        UndoableEdit uedit = e.getEdit();
        
        _line("getDomModel().startTransaction(" +
            _literal(uedit.getPresentationName()) + ");");
        
        if (uedit instanceof DomChangesUndoableEdit)
        {
            ((DomChangesUndoableEdit) uedit).processChanges(this);
        }
        else
        {
            _line("Unknown UndoableEdit" + uedit);
        }

        // A blank line, the commit call and another blank line close every transaction, whatever
        // the edit type.
        _line("");
        _line("getDomModel().commitTransaction();");
        _line("");
    }

    

    public void handleAttrAddedChange(AttrAddedChange ac)
    {
        _setupForNextChange(ac);
        
        // The owner element's expression is cast to Element so the generated setAttributeNS call
        // compiles.
        String elemVar = _localForRef("Element", ac.getOwnerElementRef(), true);
        Attr addedAttr = ac.getAddedAttributeClone();
        
        _setAttr(elemVar, addedAttr);
    }



    public void handleAttrRemovedChange(AttrRemovedChange arc)
    {
        _setupForNextChange(arc);
        
        String elemVar = _localForRef("Element", arc.getOwnerElementRef(), true);
        Attr removedAttr = arc.getRemovedAttributeClone();
        
        // Removal uses the namespace and local name, while _setAttr writes the full qualified name
        // from getName.
        _line(elemVar + ".removeAttributeNS(" +
            _literal(removedAttr.getNamespaceURI()) + ", " +
            _literal(DomUtils.getLocalName(removedAttr)) + ");");
    }



    public void handleAttrValueChange(AttrValueChange avc)
    {
        _setupForNextChange(avc);

        String nodeVar = _localForRef(avc.getNodeRef());
        
        _line(nodeVar + ".setNodeValue(" +
            _literal(avc.getNewValue()) + ");");
    }



    public void handleNodeInsertedChange(NodeInsertedChange nic)
    {
        _setupForNextChange(nic);

        String insertedNodeVar = _createSubtree(nic.getInsertedNodeClone());
        
        NonAttrNodeRef nodeRef = (NonAttrNodeRef) (Object) nic.getNodeRef();

        
        int[] nodePath = nodeRef.getNodePath();
        // The last path entry is the child index within the parent, and the entries before it
        // locate the parent. For path {0, 2, 1}, the parent is found with new int[] {0, 2} and the
        // node is inserted at index 1.
        int insertedChildIndex = nodePath[nodePath.length - 1];
        
        // Make the parent's path and use
        // "DomUtils.getNodeFromPath(doc, <path>)"
        // for the parent node.
        StringBuffer pathBuff = new StringBuffer("new int[] {");
        // The loop stops one entry short of the end, so a one-entry path gives the parent path
        // "new int[] {}".
        for (int i = 0; i < nodePath.length - 1; i++)
        {
            if (i != 0)
            {
                pathBuff.append(", ");
            }
            pathBuff.append(nodePath[i]);
        }
        pathBuff.append("}");
        String parentVar = _local("DomUtils.getNodeFromPath(doc, " + 
                    pathBuff + ")");
        
        
        // The subtree is built before the parent lookup, so both variables are declared before
        // this call uses them.
        _line("DomUtils.insertChildAtIndex(" +
            insertedNodeVar + ", " +
            parentVar + ", " + 
            insertedChildIndex + ");");
    }



    public void handleNodeRemovedChange(NodeRemovedChange nrc)
    {
        _setupForNextChange(nrc);

        String removedNodeVar = _localForRef(nrc.getNodeRef());
        
        String parentNodeVar = _local(removedNodeVar + ".getParentNode()");
        
        _line(parentNodeVar + ".removeChild(" + removedNodeVar + ");");
    }



    public void handleNodeValueChange(NodeValueChange nvc)
    {
        _setupForNextChange(nvc);

        String nodeVar = _localForRef(nvc.getNodeRef());
        _line(nodeVar + ".setNodeValue(" +
            _literal(nvc.getNewValue()) + ");");
    }

    
    
    /**
     * Recursively writes code that rebuilds a copy of the node and returns the variable that holds
     * its top node. It declares the node first, then sets its attributes, then builds and appends
     * each child in sibling order, so variables are numbered in preorder. For an element with two
     * text children, starting at node_4, the element is node_4 and the children are node_5 and
     * node_6.
     */
    private String _createSubtree(Node subtreeToCopy)
    {
        String factoryCallTypeName = "Node";
        
        String factoryMethodCall;
        switch (subtreeToCopy.getNodeType())
        {
            case Node.ELEMENT_NODE:
                // Only elements are declared as Element, because setAttributeNS and the attribute
                // calls below need that type; text and comment nodes stay typed as Node.
                factoryCallTypeName = "Element";
                factoryMethodCall = ("createElementNS(" +
                    _literal(subtreeToCopy.getNamespaceURI()) + ", " +
                    _literal(subtreeToCopy.getNodeName()) + ")");
                break;
                
            case Node.TEXT_NODE:
                factoryMethodCall = ("createTextNode(" +
                    _literal(subtreeToCopy.getNodeValue()) + ")");
                break;

            case Node.COMMENT_NODE:
                factoryMethodCall = ("createComment(" +
                    _literal(subtreeToCopy.getNodeValue()) + ")");                
                break;
            
            default:
                factoryMethodCall = "????? " + subtreeToCopy;
                break;
        }
        
        // A cast is written only when the declared type is not Node, which here means only for
        // elements.
        String topNode_var = _local(factoryCallTypeName,
            _DOC_VAR + "." + factoryMethodCall,
            !"Node".equals(factoryCallTypeName));
        
        if (subtreeToCopy.getNodeType() == Node.ELEMENT_NODE)
        {
            // Create the attributes, first
            NamedNodeMap attrs = subtreeToCopy.getAttributes();
            if (attrs != null)
            {
                for (int i = 0; i < attrs.getLength(); i++)
                {
                    Attr attr = (Attr) attrs.item(i);
                    _setAttr(topNode_var, attr);
                }
            }
        }
        
        // Create the children
        for (Node current = subtreeToCopy.getFirstChild(); 
             current != null;
             current = current.getNextSibling())
        {
            String currentChild_var = _createSubtree(current);
            // Append the child
            _line(topNode_var + ".appendChild(" + currentChild_var + ");");
        }
        
        return topNode_var;
    }


    
    /**
     * Uses the qualified name from getName, so any prefix is written into the attribute name.
     */
    private void _setAttr(String elementVar, Attr addedAttr)
    {
        _line(elementVar + ".setAttributeNS(" +
            _literal(addedAttr.getNamespaceURI()) + ", " +
            _literal(addedAttr.getName()) + ", " +
            _literal(addedAttr.getValue()) + ");");
    }

    
    
    /**
     * A blank line, then the change's toString as a Java comment, heads each change's statements
     * in the output.
     */
    private void _setupForNextChange(DomChange change)
    {
        _line("");
        _line("// " + change);
    }



    /**
     * The reference supplies its own Java expression, built on the doc variable, that finds the
     * node.
     */
    private String _localForRef(NodeRef ref)
    {
        return _local(ref.getJavaExpression(_DOC_VAR)); 
    }


    private String _localForRef(String typeIfCasted, NodeRef ref, 
        boolean doCast)
    {
        return _local(typeIfCasted, 
            ref.getJavaExpression(_DOC_VAR), doCast);
    }
    
    
    private String _localForRef(String typeIfCasted, NodeRef ref)
    {
        return _localForRef(typeIfCasted, ref, false);
    }
    


    private String _local(String nodeFromDocExpression)
    {
        return _local("Node", nodeFromDocExpression);
    }


    private String _local(String varType, String nodeFromDocExpression)
    {
        return _local(varType, nodeFromDocExpression, false);
    }
    
    
    /**
     * Each call takes one new variable number and writes one declaration. With type Element, cast
     * true and expression doc.getDocumentElement(), the output is "Element node_3 = (Element)
     * doc.getDocumentElement();".
     */
    private String _local(String varType, 
        String nodeFromDocExpression, boolean cast)
    {
        String varName = _getNextVariable();
        String castExpr = cast ? "(" + varType + ") " : "";
        
        _line(varType + " " + varName + " = " +
            castExpr + nodeFromDocExpression + ";");
        
        return varName;
    }

    
    
    /**
     * A non-empty line is indented four spaces to sit inside a test method body; an empty string
     * gives a bare newline with no trailing spaces.
     */
    private void _line(String l)
    {
        if (l.length() > 0)
        {
            _buffer.append("    ");
            _buffer.append(l);            
        }
        _buffer.append("\n");
    }


    /**
     * A null string becomes the bare token null. Backslashes are escaped first so that the
     * backslashes added for quotes and line breaks are not doubled again. For example, a"b becomes
     * "a\"b".
     */
    private String _literal(String string)
    {
        // Escape characters that can't appear as-is in a Java string literal
        return string == null ? "null" : "\"" +
            string.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r") + "\"";
    }

    
    private String _getNextVariable()
    {
        String val = "node_" + _nextVar;
        _nextVar++;
        return val;
    }
    
    
    /**
     * getOutput returns this same buffer, so a caller holding it also sees text appended later.
     */
    private final StringBuffer _buffer = new StringBuffer();
    private int _nextVar = 0;
    /**
     * Name of the Document variable that every generated node lookup starts from.
     */
    private static final String _DOC_VAR = "doc";
}
