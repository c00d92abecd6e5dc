package oracle.bali.xml.model.metadata.functions;

import java.util.Map;

import oracle.bali.xml.metadata.MetadataException;
import oracle.bali.xml.metadata.MetadataFunction;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.XmlModel;
import oracle.bali.xml.util.XmlModelUtils;

/**
 * A metadata function that takes one String prefix and returns a String value from
 * XmlModelUtils.getUniqueValue for the current model and key.
 */
public class GetUniqueValueFunction
           implements MetadataFunction
{
           /**
       * @param implicitObjects A map of string keys and Java object values
       * @param args An array of input arguments for the function.
       */
         public Object evaluate(Map implicitObjects, Object[] args) throws MetadataException
         {
                   // args[0] must be a String, as declared by getArgumentTypes(). An empty args
                   // array throws ArrayIndexOutOfBoundsException.
                   String prefix = (String)args[0];
                   // "model" and "key" come from the implicit objects supplied by the evaluator. A
                   // missing entry yields null and is passed on unchanged.
                   XmlModel model =(XmlModel)(implicitObjects.get("model"));
                   XmlKey xmlkey = (XmlKey)(implicitObjects.get("key"));
                   return XmlModelUtils.getUniqueValue(model,xmlkey,prefix);
         }

          /**
       * @return array of Class objects describing each input argument for the
       * function in the order in which they occur.
       */

        public Class[] getArgumentTypes()
        {
                    // The single entry must match the args[0] cast in evaluate().
                    Class[] argTypes = new Class[1];
                    argTypes[0] = String.class;
                    return argTypes;
        }
        /**
       * @return Class object that describes the return type of the function
       */

      public Class getReturnType()
      {
                    return  String.class;
      }

              /**
       * @return true if it is a macro function, false else
       */
      public boolean isMacro()
      {
                    return false;
      }

}
