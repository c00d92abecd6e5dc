/*
 * Builds inspector rows for annotation properties on the owner's parent node. Property definitions
 * come from the view context's annotation grammar for that node, and properties already set come
 * from the node's annotation provider, indexed by qualified name. Both sides are keyed by
 * qualified name so a definition and its stored property can meet under one key. Each row is an
 * AnnotationPropertyRow that holds the definition, the stored property and the provider, which the
 * row later uses to add or remove the property.
 */
package oracle.bali.xml.gui.base.inspector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.model.annotation.AnnotationGrammar;
import oracle.bali.xml.model.annotation.AnnotationModel;
import oracle.bali.xml.model.annotation.AnnotationProperty;
import oracle.bali.xml.model.annotation.AnnotationPropertyDef;
import oracle.bali.xml.model.annotation.AnnotationProvider;

import org.w3c.dom.Node;

class AnnotationPropertyRowCreator extends BasePropertyRowCreator<QualifiedName,
                    AnnotationPropertyDef,
                    AnnotationProperty>
  {
  /**
   * Keys definitions by the same qualified name that getModelObjects uses for stored properties,
   * so the two can be paired.
   */
  @Override
  protected QualifiedName getKeyForRowInfo( AnnotationPropertyDef info)
    {
    return info.getName();
    }
  @Override
  protected List<AnnotationPropertyDef> getGrammarBasedRowInfos(BaseInspectorGui gui,
                                                                     PropertyRowOwner owner)
    {
    Collection<AnnotationPropertyDef> propertyDefs =
      _getGrammar( gui).getAnnotationPropertyDefs( owner.getParentNode());
    return new ArrayList<AnnotationPropertyDef>( propertyDefs);
    }

  @Override
  protected Map<QualifiedName, AnnotationProperty> getModelObjects(BaseInspectorGui gui,
                                                 PropertyRowOwner owner)
    {
    AnnotationProvider annotationProvider =
      _getModel( gui).getAnnotationProvider(owner.getParentNode() );
    Collection<AnnotationProperty> properties = annotationProvider.getAnnotationProperties();
    Map<QualifiedName, AnnotationProperty> map =
      new HashMap<QualifiedName, AnnotationProperty>( properties.size());
    
    // If two properties share a name, the later one in the provider's collection replaces the
    // earlier one in the map.
    for (AnnotationProperty ap : properties)
      {
      map.put(ap.getName(), ap);
      }

    return map;
    }

  @Override
  protected PropertyRow createRow( BaseInspectorGui gui, PropertyRowOwner owner,
                                      QualifiedName key, AnnotationPropertyDef grammarInfo,
                                      AnnotationProperty  modelObj)
    {
    // The provider is looked up again here rather than taken from modelObj, so a row with no
    // stored property can still add one later.
    return new AnnotationPropertyRow( gui, key, owner,
                                         grammarInfo, modelObj, _getAnnotationProvider( gui, owner));
    }

  @Override
  protected boolean supportsAnyProperties(BaseInspectorGui gui, PropertyRowOwner owner)
    {
    // Annotation rows are possible only when the owner has a parent node and the model supplies a
    // provider for it.
    return _getAnnotationProvider( gui, owner) != null;
    }

  @Override
  public boolean isAppended()
    {
    return true;
    }

  private AnnotationGrammar _getGrammar( BaseInspectorGui gui)
    {
    return gui.getView().getContext().getAnnotationGrammar();
    }
  private AnnotationModel _getModel( BaseInspectorGui gui)
    {
    return gui.getView().getContext().getAnnotationModel();
    }
  private AnnotationProvider _getAnnotationProvider(BaseInspectorGui gui,
                                                    PropertyRowOwner owner)
    {
    Node ownerNode = owner.getParentNode();
    // A missing parent node yields no provider, which makes supportsAnyProperties return false.
    if (ownerNode == null)
      {
      return null;
      }
    return _getModel( gui).getAnnotationProvider( ownerNode);
    }
  }
