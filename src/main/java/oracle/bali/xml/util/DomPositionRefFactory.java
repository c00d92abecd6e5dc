/*
 * Turns a DomPosition into a DomPositionRef that can rebuild an equivalent position in a given
 * Document. It keeps a NodeRef to the target node plus the offset, attribute name or relative
 * position, not the node itself. It picks one of three anonymous implementations from the
 * position's flags. Each implementation resolves the node again on every getCorrespondingPosition
 * call.
 */
package oracle.bali.xml.util;

import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.position.DomPositionFactory;
import oracle.bali.xml.dom.ref.NodeRef;
import oracle.bali.xml.dom.ref.NodeRefFactory;
import oracle.bali.xml.grammar.QualifiedName;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A factory of {@link DomPositionRef}s.
 *
 */
public final class DomPositionRefFactory
  {
  /**
   * Get a DomPositionRef.
   * @param pos {@link DomPosition}
   * @return a reference resolving to null if <code>null == pos</code> (or if pos's target node is null).
   */
  public static DomPositionRef get( DomPosition pos )
    {
      // A null position or target gives the shared _NULL_REF, which answers null for any document.
      if( null == pos || null == pos.getTargetNode() ) return _NULL_REF;
      final NodeRef targetNodeRef = NodeRefFactory.getNodeRef( pos.getTargetNode() );
      
      final boolean hasAttr = pos.hasAttributeQName();
      final boolean hasTextOffset = pos.hasTextOffset();
      // The text offset is checked first. With an attribute name it is an offset inside that
      // attribute of an Element; without one it is an offset in a CharacterData node. The casts
      // below rely on the resolved node being of that kind.
      if( hasTextOffset )
      {
        final int textOffset = pos.getTextOffset();
        if( hasAttr )
        {
          final QualifiedName attrQName = pos.getAttributeQName();
          return new DomPositionRef()
            {
              public DomPosition getCorrespondingPosition( Document doc )
                {
                  Node node = targetNodeRef.getCorrespondingNode( doc );
                  return DomPositionFactory.createDomPosition( (Element)node, attrQName, textOffset );
                }
            };
        }
        return new DomPositionRef()
          {
            public DomPosition getCorrespondingPosition( Document doc )
              {
                Node node = targetNodeRef.getCorrespondingNode( doc );
                return DomPositionFactory.createTextPosition( (CharacterData)node, textOffset );
              }
          };
      }
      // Only positions without a text offset reach here, and the assertion states that they carry
      // no attribute name either.
      assert !hasAttr;
      final int relativePos = pos.getRelativePosition();
      return new DomPositionRef()
        {
          public DomPosition getCorrespondingPosition( Document doc )
            {
              Node node = targetNodeRef.getCorrespondingNode( doc );
              return DomPositionFactory.createDomPosition( node, relativePos );
            }
        };
    }
  
  
  private DomPositionRefFactory() {}  // ensures no instances get created
  
  
  /**
   * One stateless instance is shared by every null lookup.
   */
  private static final DomPositionRef _NULL_REF = new DomPositionRef()
    {
      public DomPosition getCorrespondingPosition( Document doc )
        {
          return null;
        }      
    };
  
}
