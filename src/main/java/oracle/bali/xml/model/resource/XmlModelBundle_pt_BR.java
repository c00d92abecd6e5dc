/*
 * Supplies Brazilian Portuguese text for the XML model's user-facing strings through the standard
 * ResourceBundle mechanism. A static two-column table pairs each key with its translated value,
 * and getContents hands that table to ListResourceBundle, which builds its key lookup from it. The
 * key strings are also public constants, so callers can look values up without repeating literals.
 * Many values carry numbered placeholders such as {0} that the caller fills in, because the table
 * itself does no formatting. ResourceBundle resolves keys missing from this table through the
 * bundle's parent chain.
 */
package oracle.bali.xml.model.resource;

import java.util.ListResourceBundle;

/**
 * The _pt_BR suffix lets ResourceBundle.getBundle pick this class for the pt_BR locale under the
 * base name XmlModelBundle in this package. If the class is renamed or moved, callers get a less
 * specific bundle or a MissingResourceException instead.
 */
public class XmlModelBundle_pt_BR extends ListResourceBundle
{
    /**
     * ListResourceBundle calls this when it first needs its lookup table. Each row must be a
     * String key followed by a non-null value, because ListResourceBundle rejects null keys or
     * values with a NullPointerException. If a key appeared twice, only one of its values would
     * stay reachable.
     */
    @Override
    public Object[][] getContents()
    {
        // Returns the same static array on every call, so all instances of this bundle read the
        // same rows.
        return contents;
    }

    /**
     * This array is declared above the key constants but can still read them, because each key
     * constant is a static final String set to a literal. Each one is therefore a compile-time
     * constant inlined here rather than read at class initialization. If a key were computed at
     * run time, for example by a method call, this array would be initialized first in textual
     * order and would hold null for that key. Row order has no effect on lookup.
     */
    static final Object[][] contents = {
        { XmlModelBundle_pt_BR.DRAGMOVE, "Mover"},
        { XmlModelBundle_pt_BR.DRAGMOVE_DATA, "Mover {0}"},
        { XmlModelBundle_pt_BR.DRAGCOPY, "Copiar"},
        { XmlModelBundle_pt_BR.DRAGCOPY_DATA, "Copiar {0}"},
        { XmlModelBundle_pt_BR.DRAGCREATE, "Criar"},
        { XmlModelBundle_pt_BR.DRAGCREATE_DATA, "Criar {0}"},
        { XmlModelBundle_pt_BR.DRAGCONVERT, "Converter"},
        { XmlModelBundle_pt_BR.DRAGCONVERT_DATA, "Converter para {0}"},
        { XmlModelBundle_pt_BR.DRAGLINK, "Referência"},
        { XmlModelBundle_pt_BR.DRAGLINK_DATA, "Referência {0}"},
        { XmlModelBundle_pt_BR.DRAGSURROUND, "Cercar"},
        { XmlModelBundle_pt_BR.DRAGSURROUND_DATA, "Cercar com {0}"},
        { XmlModelBundle_pt_BR.DROPMOVEACTION, "Mover os Nós para Cá"},
        { XmlModelBundle_pt_BR.DROPCOPYACTION, "Copiar os Nós Aqui"},
        { XmlModelBundle_pt_BR.DROPLINKACTION, "Nós de Referência Aqui"},
        { XmlModelBundle_pt_BR.DROPCANCELACTION, "Cancelar"},
        { XmlModelBundle_pt_BR.UNDOACTION, "Desfazer"},
        { XmlModelBundle_pt_BR.REDOACTION, "Refazer"},
        { XmlModelBundle_pt_BR.INSERTAFTER, "Inserir &Após {0}" },
        { XmlModelBundle_pt_BR.INSERTINSIDE, "&Inserir Dentro de {0}" },
        { XmlModelBundle_pt_BR.INSERTBEFORE, "Inserir &Antes de {0}" },
        { XmlModelBundle_pt_BR.INSERT_MENU_FORMAT, "&Inserir {0}" },
        { XmlModelBundle_pt_BR.INSERT_MENU_OVERFLOW_FORMAT, "{0}..." },
        { XmlModelBundle_pt_BR.AFTERPOSITION, "Após {0}" },
        { XmlModelBundle_pt_BR.INSIDEPOSITION, "Dentro de {0}" },
        { XmlModelBundle_pt_BR.BEFOREPOSITION, "Antes de {0}" },
        { XmlModelBundle_pt_BR.GENERAL, "Geral"},
        { XmlModelBundle_pt_BR.OTHERGROUP, "Outros"},
        { XmlModelBundle_pt_BR.ANNOTATION, "Anotação"},
        { XmlModelBundle_pt_BR.XML, "XML"},
        { XmlModelBundle_pt_BR.CDATA_SECTION_KEY, "#cdata-section"},
        { XmlModelBundle_pt_BR.RESOLVER_CDATA_SECTION_DESCRIPTION, "A Seção CDATA é usada para sair de um bloco de texto contendo caracteres que em outros casos seriam reconhecidos como marcação XML."},
        { XmlModelBundle_pt_BR.COMMENT_KEY, "#comment"},
        { XmlModelBundle_pt_BR.RESOLVER_COMMENT_DESCRIPTION, "Os comentários são usados para fornecer informações sobre o documento XML dentro do arquivo. O parser não é exigido para tornar o conteúdo dos comentários disponível para os consumidores do documento."},
        { XmlModelBundle_pt_BR.DOCUMENT_FRAGMENT_KEY, "#document-fragment"},
        { XmlModelBundle_pt_BR.DOCUMENT_NODE_KEY, "#document"},
        { XmlModelBundle_pt_BR.DOCUMENT_TYPE_KEY, "#document-type"},
        { XmlModelBundle_pt_BR.ENTITY_KEY, "#entity"},
        { XmlModelBundle_pt_BR.ENTITY_REFERENCE_KEY, "#entity-reference"},
        { XmlModelBundle_pt_BR.NOTATION_KEY, "#notation"},
        { XmlModelBundle_pt_BR.PROCESSING_INSTRUCTION_KEY, "#processing-instruction"},
        { XmlModelBundle_pt_BR.RESOLVER_PROCESSING_INSTRUCTION_DESCRIPTION, "As Instruções de Processamento são usadas para fornecer informações sobre o conteúdo de um documento XML para o consumidor do documento. O parser passa as instruções de processamento para o aplicativo sem interpretá-las nem modificá-las."},
        { XmlModelBundle_pt_BR.TEXT_NODE_KEY, "#text" },
        { XmlModelBundle_pt_BR.RESOLVER_TEXT_NODE_DESCRIPTION, "O texto XML representa os dados do caractere dentro de um elemento que não faz parte da marcação do elemento ou da marcação dos filhos do elemento."},
        {XmlModelBundle_pt_BR.NOINSERTIONPOSITION, "Nenhuma posição de inserção"},
        {XmlModelBundle_pt_BR.CANNOTINSERTACTIVEVIEW, "Não é possível inserir <{0}>, pois não existe view ativa. Tente clicar no painel da estrutura ou no editor de design e clicar de volta na paleta."},
        {XmlModelBundle_pt_BR.CANNOTINSERTNOPOS, "Não é possível inserir <{0}>, pois não há local de inserção atual. Tente selecionar um elemento no painel da estrutura ou no editor de design e clicar de volta na paleta."},
        {XmlModelBundle_pt_BR.ERRORDURINGINSERTIONTITLE, "Erro de Inserção"},
        {XmlModelBundle_pt_BR.ERRORDURINGINSERTION, "Ocorreu um erro ao inserir <{0}>, o que evitou o sucesso da operação."},
        {XmlModelBundle_pt_BR.CANNOTPASTEINVALIDDOC, "O conteúdo atual da área de transferência não pode ser colado com êxito no local de inserção atual porque isso resultaria em um documento inválido."},
        {XmlModelBundle_pt_BR.ERRORDURINGPASTETITLE, "Colar Erro"},
        {XmlModelBundle_pt_BR.ERRORDURINGPASTE, "O conteúdo atual da área de transferência não pode ser colado com êxito no local de inserção atual."},
        {XmlModelBundle_pt_BR.ERRORDURINGPASTESPECIALTITLE, "Erro de Colar Especial"},
        {XmlModelBundle_pt_BR.ERRORDURINGPASTESPECIAL, "Os conteúdos selecionados da área de transferência de Colar Especial não podem ser colados com êxito no local de inserção atual."},
        {XmlModelBundle_pt_BR.CREATEELEMENT, "Criar {0}"},
        {XmlModelBundle_pt_BR.NOACTIVEVIEW, "Nenhum view ativo"},
        {XmlModelBundle_pt_BR.CANNOTINSERTINVALIDPOS, "Não é possível inserir <{0}> no local de inserção atual, pois o elemento não é válido nesse local."},
        {XmlModelBundle_pt_BR.PREFERREDCOMPONENTS, "Componentes Preferidos"},        
        {XmlModelBundle_pt_BR.CONVERT, "Con&verter..."},
        {XmlModelBundle_pt_BR.CONVERTELEMENT, "Converter {0}"},
        {XmlModelBundle_pt_BR.CONVERTELEMENTMENU, "Con&verter Para {0}..."},
        {XmlModelBundle_pt_BR.SELECTCONVERTELEMENT, "Selecione o &elemento no qual {0} deverá ser convertido:"},
        {XmlModelBundle_pt_BR.CONVERTINVALIDNODEPROMPT, "{0} deve ser convertido em outro tipo de nó ou removido do documento para se tornar válido. Gostaria de tentar converter em outro tipo? Se você selecionar Não, o nó será removido. Lembre-se de que você sempre poderá desfazer essa operação se não estiver satisfeito com os resultados."},
        {XmlModelBundle_pt_BR.CONVERSIONRESULTS, "Confirmar a Conversão"},        
        {XmlModelBundle_pt_BR.BELOWAREINVALID, "Os itens a seguir serão removidos do documento, pois não serão mais válidos."},
        {XmlModelBundle_pt_BR.ELEMENT, "Elemento"},        
        {XmlModelBundle_pt_BR.ATTRIBUTE, "Atributo"},        
        {XmlModelBundle_pt_BR.OTHER, "Outros"},        
        {XmlModelBundle_pt_BR.PROPERTIES, "Propriedades de {0}..."},
		{XmlModelBundle_pt_BR.SELECTCATEGORY, "Selecione a &categoria de componentes a partir da qual você gostaria de encontrar uma substituição:"},
		{XmlModelBundle_pt_BR.ELEMENTS, "&Elementos:"},		
		{XmlModelBundle_pt_BR.ATTRIBUTES, "&Atributos:"},		
		{ XmlModelBundle_pt_BR.XML_MODEL_INVALID_TRANSACTION_MESSAGE_FORMAT,
		  "Não foi possível concluir {0}, pois isso resultaria em um documento inválido." },
        {XmlModelBundle_pt_BR.XML_MODEL_INVALID_TRANSACTION_DESC_FORMAT, "Erro em {0}" },
        {XmlModelBundle_pt_BR.XML_MODEL_INVALID_NO_DOCUMENT_REASON, 
            "O documento estava nulo no commit" },
        {XmlModelBundle_pt_BR.XML_MODEL_INVALID_NO_ROOT_REASON, 
            "(o documento não possui elemento-raiz)" },

		{ XmlModelBundle_pt_BR.XML_MODEL_INVALID_FATAL_ERRORS, "Erros Fatais" },
		{ XmlModelBundle_pt_BR.XML_MODEL_INVALID_ERRORS, "Erros" },
		{ XmlModelBundle_pt_BR.XML_MODEL_INVALID_WARNINGS, "Advertências" },
		{ XmlModelBundle_pt_BR.XML_MODEL_INVALID_MESSAGE_FORMAT, "{0}{1}{2} sub-árvore inválida: {3}" },
		{ XmlModelBundle_pt_BR.XML_MODEL_INVALID_BAD_NODE_FORMAT, " [nó = {0} ]" },
        {XmlModelBundle_pt_BR.RESOLVER_DATA_PROPERTY_NAME, "dados"},
        {XmlModelBundle_pt_BR.RESOLVER_COMMENT_PROPERTY_NAME, "comentário"},
        {XmlModelBundle_pt_BR.RESOLVER_TEXT_PROPERTY_NAME, "texto"},
        {XmlModelBundle_pt_BR.RESOLVER_RESOLVER_NAME_AND_FAVORITE_PROPERTY_FORMAT, "{0} - {1}"},
        {XmlModelBundle_pt_BR.RESOLVER_ELEMENT_NOT_EXPECTED, "Elemento {0} não esperado ({1})"},
        {XmlModelBundle_pt_BR.RESOLVER_MISSING_REQUIRED_ANCESTOR, "Ascendente obrigatório não encontrado"},
        {XmlModelBundle_pt_BR.RESOLVER_PROHIBITED_ANCESTOR_MESSAGE, "Elemento {0} não permitido em {1}"},
        {XmlModelBundle_pt_BR.SURROUND_ACTION_NAME, "Cercar Com..."},
		{XmlModelBundle_pt_BR.SURROUND_MENU_ITEM, "Cercar Co&m..."},
		{XmlModelBundle_pt_BR.SURROUND_NO_TAGS_MESSAGE, "Não há tags cercadas pela tag selecionada."},
		{XmlModelBundle_pt_BR.SURROUND_NO_TAGS_TITLE, "Não Há Tags Cercadas"},
        {XmlModelBundle_pt_BR.RESOLVER_TARGET_PROPERTY_NAME, "destino"},
        {XmlModelBundle_pt_BR.RESOLVER_REQUIRED_ERROR, "Os atributos necessários devem ter um valor!"},
        {XmlModelBundle_pt_BR.DOM_MODEL_OUT_OF_TRANSACTION_CHANGE, "Mover Nós"},
        {XmlModelBundle_pt_BR.DOCUMENT_INVALID, "O documento não está em um estado válido. Edite esse arquivo no editor de código para resolver problemas de sintaxe e, depois, volte ao Visual Editor."},        
        {XmlModelBundle_pt_BR.SELECT_NODES_ACTION, "SELECT_NODES"},
        {XmlModelBundle_pt_BR.LIST_SEPARATOR, ", "},
        {XmlModelBundle_pt_BR.KEY_TRANSFERABLE_DESCRIPTION_FORMAT, "novo {0} " },
        {XmlModelBundle_pt_BR.CUT_ACTION, "Recor&tar"},
        {XmlModelBundle_pt_BR.CUT_DESCRIPTION_SINGULAR_FORMAT, "Recortar {0}"},
        {XmlModelBundle_pt_BR.CUT_DESCRIPTION_MULTIPLE, "Recortar Nós"},
        {XmlModelBundle_pt_BR.COPY_ACTION, "&Copiar"},
        {XmlModelBundle_pt_BR.COPY_DESCRIPTION_SINGULAR_FORMAT, "Copiar {0}"},
        {XmlModelBundle_pt_BR.COPY_DESCRIPTION_MULTIPLE, "Copiar Nós"},
        {XmlModelBundle_pt_BR.PASTE_ACTION, "&Colar"},
        {XmlModelBundle_pt_BR.PASTE_DESCRIPTION_SINGULAR_FORMAT, "Colar {0}"},
        {XmlModelBundle_pt_BR.PASTE_DESCRIPTION_MULTIPLE, "Colar Nós"},
        {XmlModelBundle_pt_BR.CLEAR_ACTION, "D&eletar"},
        {XmlModelBundle_pt_BR.DUPLICATE_ACTION, "&Duplicar"},
        {XmlModelBundle_pt_BR.DUPLICATE_DESCRIPTION_SINGULAR_FORMAT, "Duplicar {0}"},
        {XmlModelBundle_pt_BR.DUPLICATE_DESCRIPTION_MULTIPLE, "Duplicar Nós"},
        {XmlModelBundle_pt_BR.NEXT_DESCRIPTION, "Próximo"},
        {XmlModelBundle_pt_BR.PREVIOUS_DESCRIPTION, "Anterior"},
        {XmlModelBundle_pt_BR.CURSOR_FORWARD_DESCRIPTION, "Mover cursor para a frente"},
        {XmlModelBundle_pt_BR.CURSOR_BACKWARD_DESCRIPTION, "Mover cursor para trás"},
        {XmlModelBundle_pt_BR.DELETE_DESCRIPTION_SINGULAR_FORMAT, "Excluindo {0}"},
        {XmlModelBundle_pt_BR.DELETE_DESCRIPTION_MULTIPLE_FORMAT, "Excluindo {0} itens"},
        {XmlModelBundle_pt_BR.INSERT_DESCRIPTION_FORMAT, "Inserir Nós"},
        {XmlModelBundle_pt_BR.INSERT_NODE_DESCRIPTION_FORMAT, "Inserir {0}"},
        {XmlModelBundle_pt_BR.NODE_NOT_IN_DOCUMENT_FORMAT, "{0} (não está no documento)"},        
        {XmlModelBundle_pt_BR.GO_TO_SOURCE_ACTION, "Ir para a Ori&gem"},
		{XmlModelBundle_pt_BR.GO_TO_DECLARATION_ACTION, "Ir para Dec&laração"},
		{XmlModelBundle_pt_BR.GO_TO_PROPERTIES_ACTION, "Ir &para Propriedades"},
        {XmlModelBundle_pt_BR.URI_EMPTY, "Nenhum URI especificado"},
        {XmlModelBundle_pt_BR.URI_NOT_FOUND_FORMAT, "{0} não encontrado sob a raiz {1}"},
        {XmlModelBundle_pt_BR.EXTERNAL_URI_NOT_FOUND_FORMAT, "{0} não encontrado."},
        {XmlModelBundle_pt_BR.MULTIPLE_URI_EMPTY, "Nenhum URI especificado"},
        {XmlModelBundle_pt_BR.PROPERTY_EMPTY, "Nome de propriedade vazio"},
        {XmlModelBundle_pt_BR.PROPERTY_NOT_FOUND, "A propriedade {0} não foi encontrada na classe {1}"},
        {XmlModelBundle_pt_BR.METHOD_EMPTY, "Nome de método vazio"},
        {XmlModelBundle_pt_BR.METHOD_NOT_FOUND, "O método {0} não foi encontrado na classe {1}"},
        {XmlModelBundle_pt_BR.MULTIPLE_BASE_CLASS_NO_MATCH, "A classe {0} não corresponde aos tipos requeridos {1}"},
        {XmlModelBundle_pt_BR.MULTIPLE_CLASS_EMPTY, "Nenhuma classe especificada"},
        {XmlModelBundle_pt_BR.CLASS_EMPTY, "Classe vazia"},
        {XmlModelBundle_pt_BR.CLASS_NOT_FOUND, "Classe {0} não encontrada"},
        {XmlModelBundle_pt_BR.CLASS_NO_MATCH, "A classe {0} não corresponde ao tipo {1}"},
        {XmlModelBundle_pt_BR.REFERENCE_NO_UPDATE, "A referência de atualização não é suportada por {0}"},
        {XmlModelBundle_pt_BR.REFERENCE_UPDATE_FAILURE, "Falha na referência de atualização, {0}"},
        {XmlModelBundle_pt_BR.RENAME_FAILURE, "Refatorando: Renomear falha"},
        {XmlModelBundle_pt_BR.RENAME_NO_UPDATE, "{0} Fazer renomeação e ignorar referências não atualizáveis?"},
        { XmlModelBundle_pt_BR.UNSPECIFIED_GROUP, "Outros" },
        { XmlModelBundle_pt_BR.UNIQUE_IDENTITY_CONSTRAINT_VIOLATION, "Violação de Restrição de Identidade Única para o elemento={0}, DupNode={1} selectExpr={2} fieldExpr={3}" },
          { XmlModelBundle_pt_BR.KEY_IDENTITY_CONSTRAINT_VIOLATION, "Violação de Restrição de Identidade da Chave para o elemento={0}, DupNode={1} selectExpr={2} fieldExpr={3}" },
            { XmlModelBundle_pt_BR.KEYREF_IDENTITY_CONSTRAINT_VIOLATION, "Violação de Restrição de Identidade KeyRef para o elemento={0} selectExpr={1} fieldExpr={2} refer={3}" },
    };
    /**
     * Drag labels come in pairs: the plain key holds the bare verb, and the _DATA key adds a {0}
     * slot, so "Mover {0}" with "nó" yields "Mover nó".
     */
    public static final String DRAGMOVE = "DragMove";
    public static final String DRAGMOVE_DATA = "DragMove_Data";
    public static final String DRAGCOPY = "DragCopy";
    public static final String DRAGCOPY_DATA = "DragCopy_Data";
    public static final String DRAGCREATE = "DragCreate";
    public static final String DRAGCREATE_DATA = "DragCreate_Data";
    /**
     * The convert and surround _DATA values put a preposition before {0} ("Converter para {0}",
     * "Cercar com {0}"), while move, copy and create place the argument right after the verb.
     */
    public static final String DRAGCONVERT = "DragConvert";
    public static final String DRAGCONVERT_DATA = "DragConvert_Data";
    public static final String DRAGLINK = "DragLink";
    public static final String DRAGLINK_DATA = "DragLink_Data";
    public static final String DRAGSURROUND = "DragSurround";
    public static final String DRAGSURROUND_DATA = "DragSurround_Data";
    public static final String DROPMOVEACTION = "DropMoveAction";
    public static final String DROPCOPYACTION = "DropCopyAction";
    public static final String DROPLINKACTION = "DropLinkAction";
    public static final String DROPCANCELACTION = "DropCancelAction";
    /**
     * UNDOACTION and REDOACTION hold fixed text with no placeholder or ampersand.
     */
    public static final String UNDOACTION = "UndoAction";
    public static final String REDOACTION = "RedoAction";
    /**
     * The three insert labels each contain an ampersand before one letter, for example "Inserir
     * &Após {0}". The ampersand is stored as part of the value, and this bundle does not strip or
     * interpret it.
     */
    public static final String INSERTAFTER = "InsertAfter";
    public static final String INSERTINSIDE = "InsertInside";
    public static final String INSERTBEFORE = "InsertBefore";
    /**
     * Key strings do not always mirror the constant names. This key is "INSERT_MENU_FORMAT", but
     * the next constant maps to "INSERT_MENU.OVERFLOW_FORMAT" with a dot, so lookups by literal
     * must use the value, not the Java name.
     */
    public static final String INSERT_MENU_FORMAT = "INSERT_MENU_FORMAT";
    /**
     * Its value "{0}..." appends three dots to the argument: "Inserir" becomes "Inserir...".
     */
    public static final String INSERT_MENU_OVERFLOW_FORMAT = "INSERT_MENU.OVERFLOW_FORMAT";
    /**
     * The position labels repeat the wording of INSERTAFTER, INSERTINSIDE and INSERTBEFORE without
     * the verb and without an ampersand: "x" gives "Após x".
     */
    public static final String AFTERPOSITION = "AfterPosition";
    public static final String INSIDEPOSITION = "InsidePosition";
    public static final String BEFOREPOSITION = "BeforePosition";
    public static final String GENERAL = "General";
    /**
     * OTHERGROUP, OTHER and UNSPECIFIED_GROUP are three distinct keys whose values all read
     * "Outros". Editing one translation leaves the other two unchanged.
     */
    public static final String OTHERGROUP = "OtherGroup";
    public static final String ANNOTATION = "Annotation";
    public static final String XML = "XML";
    /**
     * For the CDATA, comment, document, document-fragment and text keys, the values equal the node
     * names the W3C DOM gives those node kinds, such as "#cdata-section" and "#text". The
     * document-type, entity, entity-reference, notation and processing-instruction keys use the
     * same hash-prefixed style. Each RESOLVER_..._DESCRIPTION key beside them holds full sentences
     * of help text instead.
     */
    public static final String CDATA_SECTION_KEY = "CDATA_SECTION_KEY";
    public static final String RESOLVER_CDATA_SECTION_DESCRIPTION = "RESOLVER.CDATA_SECTION_DESCRIPTION";
    public static final String COMMENT_KEY = "COMMENT_KEY";
    public static final String RESOLVER_COMMENT_DESCRIPTION = "RESOLVER.COMMENT_DESCRIPTION";
    public static final String DOCUMENT_FRAGMENT_KEY = "DOCUMENT_FRAGMENT_KEY";
    public static final String DOCUMENT_NODE_KEY = "DOCUMENT_NODE_KEY";
    public static final String DOCUMENT_TYPE_KEY = "DOCUMENT_TYPE_KEY";
    public static final String ENTITY_KEY = "ENTITY_KEY";
    public static final String ENTITY_REFERENCE_KEY = "ENTITY_REFERENCE_KEY";
    public static final String NOTATION_KEY = "NOTATION_KEY";
    public static final String PROCESSING_INSTRUCTION_KEY = "PROCESSING_INSTRUCTION_KEY";
    public static final String RESOLVER_PROCESSING_INSTRUCTION_DESCRIPTION = "RESOLVER.PROCESSING_INSTRUCTION_DESCRIPTION";
    public static final String TEXT_NODE_KEY = "TEXT_NODE_KEY";
    public static final String RESOLVER_TEXT_NODE_DESCRIPTION = "RESOLVER.TEXT_NODE_DESCRIPTION";
    public static final String NOINSERTIONPOSITION = "NoInsertionPosition";
    /**
     * CANNOTINSERTACTIVEVIEW, CANNOTINSERTNOPOS, ERRORDURINGINSERTION and CANNOTINSERTINVALIDPOS
     * wrap {0} in angle brackets. The argument should therefore be a bare element name: "div"
     * renders as "<div>", and an argument that already has brackets would show doubled ones.
     */
    public static final String CANNOTINSERTACTIVEVIEW = "CannotInsertActiveView";
    public static final String CANNOTINSERTNOPOS = "CannotInsertNoPos";
    /**
     * These errors come as pairs: each key ending in TITLE holds a short heading, and the matching
     * key without that suffix holds the full sentence. CANNOTPASTEINVALIDDOC has no title partner.
     */
    public static final String ERRORDURINGINSERTIONTITLE = "ErrorDuringInsertionTitle";
    public static final String ERRORDURINGINSERTION = "ErrorDuringInsertion";
    public static final String CANNOTPASTEINVALIDDOC = "CannotPasteInvalidDoc";
    public static final String ERRORDURINGPASTETITLE = "ErrorDuringPasteTitle";
    public static final String ERRORDURINGPASTE = "ErrorDuringPaste";
    public static final String ERRORDURINGPASTESPECIALTITLE = "ErrorDuringPasteSpecialTitle";
    public static final String ERRORDURINGPASTESPECIAL = "ErrorDuringPasteSpecial";
    /**
     * CREATEELEMENT has the same text, "Criar {0}", as DRAGCREATE_DATA but is a separate key, so
     * the two can diverge.
     */
    public static final String CREATEELEMENT = "CreateElement";
    public static final String NOACTIVEVIEW = "NoActiveView";
    public static final String CANNOTINSERTINVALIDPOS = "CannotInsertInvalidPos";
    public static final String PREFERREDCOMPONENTS = "PreferredComponents";
    /**
     * CONVERT and CONVERTELEMENTMENU end in "..." and carry an ampersand, while CONVERTELEMENT has
     * neither. SELECTCONVERTELEMENT places {0} mid-sentence before the closing colon.
     */
    public static final String CONVERT = "Convert";
    public static final String CONVERTELEMENT = "ConvertElement";
    public static final String CONVERTELEMENTMENU = "ConvertElementMenu";
    public static final String SELECTCONVERTELEMENT = "SelectConvertElement";
    public static final String CONVERTINVALIDNODEPROMPT = "ConvertInvalidNodePrompt";
    public static final String CONVERSIONRESULTS = "ConversionResults";
    public static final String BELOWAREINVALID = "BelowAreInvalid";
    /**
     * ELEMENT and ATTRIBUTE are bare nouns. ELEMENTS and ATTRIBUTES carry an ampersand and a
     * trailing colon ("&Elementos:").
     */
    public static final String ELEMENT = "Element";
    public static final String ATTRIBUTE = "Attribute";
    public static final String OTHER = "Other";
    /**
     * PROPERTIES puts {0} before the trailing dots: "x" gives "Propriedades de x...".
     */
    public static final String PROPERTIES = "Properties";
    public static final String SELECTCATEGORY = "SelectCategory";
    public static final String ELEMENTS = "Elements";
    public static final String ATTRIBUTES = "Attributes";
    /**
     * The transaction message and description formats each take a single {0}: with "Colar" the
     * description reads "Erro em Colar".
     */
    public static final String XML_MODEL_INVALID_TRANSACTION_MESSAGE_FORMAT = "XML_MODEL_INVALID.TRANSACTION_MESSAGE_FORMAT";
    public static final String XML_MODEL_INVALID_TRANSACTION_DESC_FORMAT = "XML_MODEL_INVALID.TRANSACTION_DESC_FORMAT";
    public static final String XML_MODEL_INVALID_NO_DOCUMENT_REASON = "XML_MODEL_INVALID.NO_DOCUMENT_REASON";
    /**
     * The NO_ROOT_REASON value is wrapped in parentheses, while NO_DOCUMENT_REASON is a plain
     * sentence.
     */
    public static final String XML_MODEL_INVALID_NO_ROOT_REASON = "XML_MODEL_INVALID.NO_ROOT_REASON";
    public static final String XML_MODEL_INVALID_FATAL_ERRORS = "XML_MODEL_INVALID.FATAL_ERRORS";
    public static final String XML_MODEL_INVALID_ERRORS = "XML_MODEL_INVALID.ERRORS";
    public static final String XML_MODEL_INVALID_WARNINGS = "XML_MODEL_INVALID.WARNINGS";
    /**
     * The first three arguments sit side by side with no separator, so any spacing must come from
     * the arguments themselves. BAD_NODE_FORMAT below begins with a space: "p" gives " [nó = p ]",
     * which can follow other text without running into it.
     */
    public static final String XML_MODEL_INVALID_MESSAGE_FORMAT = "XML_MODEL_INVALID.MESSAGE_FORMAT";
    public static final String XML_MODEL_INVALID_BAD_NODE_FORMAT = "XML_MODEL_INVALID.BAD_NODE_FORMAT";
    public static final String RESOLVER_DATA_PROPERTY_NAME = "RESOLVER.DATA_PROPERTY_NAME";
    public static final String RESOLVER_COMMENT_PROPERTY_NAME = "RESOLVER.COMMENT_PROPERTY_NAME";
    public static final String RESOLVER_TEXT_PROPERTY_NAME = "RESOLVER.TEXT_PROPERTY_NAME";
    /**
     * Joins two arguments with " - ": "a" and "b" give "a - b".
     */
    public static final String RESOLVER_RESOLVER_NAME_AND_FAVORITE_PROPERTY_FORMAT = "RESOLVER.RESOLVER_NAME_AND_FAVORITE_PROPERTY_FORMAT";
    /**
     * ELEMENT_NOT_EXPECTED takes the element as {0} and a parenthesized detail as {1}.
     * PROHIBITED_ANCESTOR_MESSAGE puts the element at {0} and the enclosing item at {1}, and
     * MISSING_REQUIRED_ANCESTOR has no placeholder.
     */
    public static final String RESOLVER_ELEMENT_NOT_EXPECTED = "RESOLVER.ELEMENT_NOT_EXPECTED";
    public static final String RESOLVER_MISSING_REQUIRED_ANCESTOR = "RESOLVER.MISSING_REQUIRED_ANCESTOR";
    public static final String RESOLVER_PROHIBITED_ANCESTOR_MESSAGE = "RESOLVER.PROHIBITED_ANCESTOR_MESSAGE";
    /**
     * SURROUND_ACTION_NAME and SURROUND_MENU_ITEM differ only by the ampersand in the menu form
     * ("Cercar Co&m...").
     */
    public static final String SURROUND_ACTION_NAME = "SURROUND.ACTION_NAME";
    public static final String SURROUND_MENU_ITEM = "SURROUND.MENU_ITEM";
    public static final String SURROUND_NO_TAGS_MESSAGE = "SURROUND.NO_TAGS_MESSAGE";
    public static final String SURROUND_NO_TAGS_TITLE = "SURROUND.NO_TAGS_TITLE";
    public static final String RESOLVER_TARGET_PROPERTY_NAME = "RESOLVER.TARGET_PROPERTY_NAME";
    public static final String RESOLVER_REQUIRED_ERROR = "RESOLVER.REQUIRED_ERROR";
    public static final String DOM_MODEL_OUT_OF_TRANSACTION_CHANGE = "DOM_MODEL.OUT_OF_TRANSACTION_CHANGE";
    public static final String DOCUMENT_INVALID = "DOCUMENT_INVALID";
    public static final String SELECT_NODES_ACTION = "SELECT_NODES_ACTION";
    /**
     * LIST_SEPARATOR is ", " with a trailing space, so joining "a", "b" and "c" gives "a, b, c".
     * Trimming the value would produce "a,b,c".
     */
    public static final String LIST_SEPARATOR = "LIST_SEPARATOR";
    /**
     * The value keeps a trailing space after {0}: "novo {0} " with "nó" yields "novo nó " with the
     * space kept.
     */
    public static final String KEY_TRANSFERABLE_DESCRIPTION_FORMAT = "KEY_TRANSFERABLE.DESCRIPTION_FORMAT";
    /**
     * Cut, copy, paste and duplicate each use three keys. The action label has an ampersand, the
     * SINGULAR_FORMAT value has a {0} for one node, and the MULTIPLE value is fixed text for
     * several nodes. CLEAR_ACTION has only its label.
     */
    public static final String CUT_ACTION = "CUT_ACTION";
    public static final String CUT_DESCRIPTION_SINGULAR_FORMAT = "CUT_DESCRIPTION_SINGULAR_FORMAT";
    public static final String CUT_DESCRIPTION_MULTIPLE = "CUT_DESCRIPTION_MULTIPLE";
    public static final String COPY_ACTION = "COPY_ACTION";
    public static final String COPY_DESCRIPTION_SINGULAR_FORMAT = "COPY_DESCRIPTION_SINGULAR_FORMAT";
    public static final String COPY_DESCRIPTION_MULTIPLE = "COPY_DESCRIPTION_MULTIPLE";
    public static final String PASTE_ACTION = "PASTE_ACTION";
    public static final String PASTE_DESCRIPTION_SINGULAR_FORMAT = "PASTE_DESCRIPTION_SINGULAR_FORMAT";
    public static final String PASTE_DESCRIPTION_MULTIPLE = "PASTE_DESCRIPTION_MULTIPLE";
    public static final String CLEAR_ACTION = "CLEAR_ACTION";
    public static final String DUPLICATE_ACTION = "DUPLICATE_ACTION";
    public static final String DUPLICATE_DESCRIPTION_SINGULAR_FORMAT = "DUPLICATE_DESCRIPTION_SINGULAR_FORMAT";
    public static final String DUPLICATE_DESCRIPTION_MULTIPLE = "DUPLICATE_DESCRIPTION_MULTIPLE";
    /**
     * NEXT, PREVIOUS and the two cursor descriptions are fixed text with no placeholder.
     */
    public static final String NEXT_DESCRIPTION = "NEXT_DESCRIPTION";
    public static final String PREVIOUS_DESCRIPTION = "PREVIOUS_DESCRIPTION";
    public static final String CURSOR_FORWARD_DESCRIPTION = "CURSOR_FORWARD_DESCRIPTION";
    public static final String CURSOR_BACKWARD_DESCRIPTION = "CURSOR_BACKWARD_DESCRIPTION";
    /**
     * DELETE_DESCRIPTION_MULTIPLE_FORMAT expects a count: 3 yields "Excluindo 3 itens".
     * DELETE_DESCRIPTION_SINGULAR_FORMAT takes the item itself: "x" yields "Excluindo x".
     */
    public static final String DELETE_DESCRIPTION_SINGULAR_FORMAT = "DELETE_DESCRIPTION_SINGULAR_FORMAT";
    public static final String DELETE_DESCRIPTION_MULTIPLE_FORMAT = "DELETE_DESCRIPTION_MULTIPLE_FORMAT";
    /**
     * INSERT_DESCRIPTION_FORMAT holds fixed text, "Inserir Nós", with no placeholder.
     * INSERT_NODE_DESCRIPTION_FORMAT is the one with {0}.
     */
    public static final String INSERT_DESCRIPTION_FORMAT = "INSERT_DESCRIPTION_FORMAT";
    public static final String INSERT_NODE_DESCRIPTION_FORMAT = "INSERT_NODE_DESCRIPTION_FORMAT";
    /**
     * Appends a parenthesized note after {0}: "x" gives "x (não está no documento)".
     */
    public static final String NODE_NOT_IN_DOCUMENT_FORMAT = "NODE_NOT_IN_DOCUMENT_FORMAT";
    /**
     * The three go-to actions each carry one ampersand before a different letter.
     */
    public static final String GO_TO_SOURCE_ACTION = "GO_TO_SOURCE_ACTION";
    public static final String GO_TO_DECLARATION_ACTION = "GO_TO_DECLARATION_ACTION";
    public static final String GO_TO_PROPERTIES_ACTION = "GO_TO_PROPERTIES_ACTION";
    /**
     * URI_EMPTY and MULTIPLE_URI_EMPTY hold identical text under separate keys.
     * URI_NOT_FOUND_FORMAT takes the URI as {0} and the root as {1}, while
     * EXTERNAL_URI_NOT_FOUND_FORMAT has only {0}.
     */
    public static final String URI_EMPTY = "URI_EMPTY";
    public static final String URI_NOT_FOUND_FORMAT = "URI_NOT_FOUND_FORMAT";
    public static final String EXTERNAL_URI_NOT_FOUND_FORMAT = "EXTERNAL_URI_NOT_FOUND_FORMAT";
    public static final String MULTIPLE_URI_EMPTY = "MULTIPLE_URI_EMPTY";
    public static final String PROPERTY_EMPTY = "PROPERTY_EMPTY";
    /**
     * PROPERTY_NOT_FOUND and METHOD_NOT_FOUND take the member name as {0} and the class as {1}:
     * "x" and "C" give "O método x não foi encontrado na classe C". The matching _EMPTY keys have
     * no placeholder.
     */
    public static final String PROPERTY_NOT_FOUND = "PROPERTY_NOT_FOUND";
    public static final String METHOD_EMPTY = "METHOD_EMPTY";
    public static final String METHOD_NOT_FOUND = "METHOD_NOT_FOUND";
    /**
     * MULTIPLE_BASE_CLASS_NO_MATCH and CLASS_NO_MATCH both put the class at {0} and the required
     * type wording at {1}, the first in plural. CLASS_NOT_FOUND has only {0}.
     */
    public static final String MULTIPLE_BASE_CLASS_NO_MATCH = "MULTIPLE_BASE_CLASS_NO_MATCH";
    public static final String MULTIPLE_CLASS_EMPTY = "MULTIPLE_CLASS_EMPTY";
    public static final String CLASS_EMPTY = "CLASS_EMPTY";
    public static final String CLASS_NOT_FOUND = "CLASS_NOT_FOUND";
    public static final String CLASS_NO_MATCH = "CLASS_NO_MATCH";
    /**
     * REFERENCE_UPDATE_FAILURE puts {0} after a comma. RENAME_NO_UPDATE puts {0} before its
     * question, so "x." gives "x. Fazer renomeação e ignorar referências não atualizáveis?".
     */
    public static final String REFERENCE_NO_UPDATE = "REFERENCE_NO_UPDATE";
    public static final String REFERENCE_UPDATE_FAILURE = "REFERENCE_UPDATE_FAILURE";
    public static final String RENAME_FAILURE = "RENAME_FAILURE";
    public static final String RENAME_NO_UPDATE = "RENAME_NO_UPDATE";
    public static final String UNSPECIFIED_GROUP = "UNSPECIFIED_GROUP";
    /**
     * The unique and key constraint messages take {0} element, {1} duplicate node, {2} select
     * expression and {3} field expression. The keyref message shifts these to {1} select, {2}
     * field and {3} refer, so one argument array cannot serve all three keys unchanged.
     */
    public static final String UNIQUE_IDENTITY_CONSTRAINT_VIOLATION = "UNIQUE_IDENTITY_CONSTRAINT_VIOLATION";
    public static final String KEY_IDENTITY_CONSTRAINT_VIOLATION = "KEY_IDENTITY_CONSTRAINT_VIOLATION";
    public static final String KEYREF_IDENTITY_CONSTRAINT_VIOLATION = "KEYREF_IDENTITY_CONSTRAINT_VIOLATION";
}
