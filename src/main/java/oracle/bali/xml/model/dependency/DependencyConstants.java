package oracle.bali.xml.model.dependency;

/**
 * Defines names with well-known purposes in the XML Dependency Tracking API.
 * 
 */
public class DependencyConstants {
    /**
     * Metadata names for BaseDeclRef.getMetadata; any other name there returns null.
     */
    public final static String DISPLAY_NAME = "displayNameMetadata";
    public final static String DISPLAY_TEXT = "displayTextMetadata";
    public final static String USAGE_ENTRY = "usageEntry";
    /**
     * Command names are compared with equals, so only these exact strings select the built-in
     * commands.
     */
    public final static String COMMAND_GOTOSELF = "gotoSelfCommand";
    public final static String COMMAND_RENAME = "renameCommand";
    /**
     * BaseDeclRef and DeclarationBase do not handle this name, so it reaches only overriding
     * subclasses.
     */
    public final static String COMMAND_UPDATEREF = "updateReferenceCommand";
    // A Value Info containing the handler usages associated with the ValueInfo
    // object
    public final static String HANDLER_USAGES = "handlerUsages";
    // ValueInfo object contains an Object used to provide transaction context
    // for the command.
    public final static String TRANSACTION_TOKEN = "transactionToken";
    // ValueInfo object contains a Boolean value which indicates that the
    // normal logic of updating the target declaration should not be performed,
    // and that this responsibility is handled by some other code.
    public final static String SKIP_UPDATE = "skipUpdate";
    // Used to pass in the Node that is being audited.
    public final static String AUDIT_CONTEXT = "auditContext";

}
