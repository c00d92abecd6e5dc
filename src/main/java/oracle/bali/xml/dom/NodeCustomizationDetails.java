/*
 * Reports whether a node is customized, based on the customization layer a subclass supplies. A
 * non-null layer means customized, and the node is customized at the tip when the subclass says
 * that layer is the tip. NOT_CUSTOMIZED is a shared instance whose layer is null, so both checks
 * return false.
 */
package oracle.bali.xml.dom;

public abstract class NodeCustomizationDetails
{
    public final boolean isCustomized()
    {
        return getCurrentLayer() != null;
    }


    public final boolean isCustomizedAtTip()
    {
        final CustomizationLayer currentLayer = getCurrentLayer();
        if (currentLayer != null)
        {
            // isTipLayer is called only with a non-null layer; with no layer the result is false.
            return isTipLayer(currentLayer);
        }

        return false;
    }


    /**
     * Return the {@link CustomizationLayer} of the customization or null if
     * there is no customization.
     */
    public abstract CustomizationLayer getCurrentLayer();


    /**
     * Whether <code>layer</code> is the tip (last) {@link CustomizationLayer}.
     */
    public abstract boolean isTipLayer(CustomizationLayer layer);


    public static final NodeCustomizationDetails NOT_CUSTOMIZED =
        new NotCustomizedImpl();



    private static class NotCustomizedImpl
        extends NodeCustomizationDetails
    {
        public NotCustomizedImpl()
        {
        }


        public CustomizationLayer getCurrentLayer()
        {
            return null;
        }


        public boolean isTipLayer(CustomizationLayer layer)
        {
            return false;
        }
    }
}
