package oracle.bali.xml.model.resource;

import java.util.ListResourceBundle;

/**
 * Korean resource bundle for the XML model. It is a ListResourceBundle, so ResourceBundle lookup
 * selects it by the "_ko" suffix for Korean locales. Any key not listed here falls back to the
 * parent bundle in the base-name chain. Each public String constant below names a key in the
 * contents table, and the constant's value must match that key exactly, dots and case included. If
 * a key differs, lookup misses this table.
 */
public class XmlModelBundle_ko extends ListResourceBundle {

  @Override
  public Object[][] getContents() {
    return contents;
  }

  /**
   * Each row is {key, localized text}. Texts with {0}, {1} and so on are patterns meant for
   * MessageFormat, so a single apostrophe in such a text would quote the following characters
   * instead of printing. In labels, "&X" marks the mnemonic letter, for example "(&A)" in the
   * InsertAfter label. The "#..." node keys and the RESOLVER.*_PROPERTY_NAME values stay
   * untranslated because they read as DOM-style node names and property names. LIST_SEPARATOR
   * keeps its trailing space, so joining "a" and "b" gives "a, b". When a key appears twice in
   * this array, ListResourceBundle keeps the later row.
   */
  static final Object[][] contents = {
    
    {"DragMove", "이동"},

    {"DragMove_Data", "{0} 이동"},

    {"DragCopy", "복사"},

    {"DragCopy_Data", "{0} 복사"},

    {"DragCreate", "생성"},

    {"DragCreate_Data", "{0} 생성"},

    {"DragConvert", "변환"},

    {"DragConvert_Data", "{0}(으)로 변환"},

    {"DragLink", "참조"},

    {"DragLink_Data", "{0} 참조"},

    {"DragSurround", "둘러싸기"},

    {"DragSurround_Data", "{0}(으)로 둘러싸기"},    
    
    {"DropMoveAction", "여기에 노드 이동"},

    {"DropCopyAction", "여기에 노드 복사"},

    {"DropLinkAction", "여기에 노드 참조"},

    {"DropCancelAction", "취소"},
 
    {"UndoAction", "실행 취소"},

    {"RedoAction", "재실행"},

    {"InsertAfter", "{0} 뒤에 삽입(&A)"},

    {"InsertInside", "{0} 안에 삽입(&I)"},

    {"InsertBefore", "{0} 앞에 삽입(&B)"},

    {"INSERT_MENU_FORMAT", "{0} 삽입(&I)"},

    {"INSERT_MENU.OVERFLOW_FORMAT", "{0}..."},

    {"AfterPosition", "{0} 뒤"},

    {"InsidePosition", "{0} 안"},

    {"BeforePosition", "{0} 앞"},

    {"General", "일반 사항"},
 
    {"OtherGroup", "기타"},

    {"Annotation", "주석"},

    {"XML", "XML"},

    {"CDATA_SECTION_KEY", "#cdata-section"},

    {"RESOLVER.CDATA_SECTION_DESCRIPTION", "CDATA 섹션은 이스케이프하지 않을 경우 XML 마크업으로 인식되는 문자를 포함하는 텍스트 블록을 이스케이프하는 데 사용됩니다."},         

    {"COMMENT_KEY", "#comment"},

    {"RESOLVER.COMMENT_DESCRIPTION", "주석은 파일의 텍스트 내에 XML 문서에 대한 정보를 제공하는 데 사용됩니다. 주석 내용을 문서 소비자에 제공하는 데 구문분석기는 필요하지 않습니다."},         

    {"DOCUMENT_FRAGMENT_KEY", "#document-fragment"},         

    {"DOCUMENT_NODE_KEY", "#document"},

    {"DOCUMENT_TYPE_KEY", "#document-type"},

    {"ENTITY_KEY", "#entity"},

    {"ENTITY_REFERENCE_KEY", "#entity-reference"},

    {"NOTATION_KEY", "#notation"},

    {"PROCESSING_INSTRUCTION_KEY", "#processing-instruction"},

    {"RESOLVER.PROCESSING_INSTRUCTION_DESCRIPTION", "처리 명령은 XML 문서 내용에 대한 정보를 문서 소비자에 제공하는 데 사용됩니다. 구문 분석기는 처리 명령을 해석하거나 수정하지 않고 애플리케이션에 전달합니다."},         

    {"TEXT_NODE_KEY", "#text"},

    {"RESOLVER.TEXT_NODE_DESCRIPTION", "XML 텍스트는 요소 마크업 또는 요소 하위의 마크업에 속하지 않는 요소 내에 문자 데이터를 표시합니다."},         

    {"NoInsertionPosition", "삽입 위치 없음"},

    {"CannotInsertActiveView", "활성 뷰가 없으므로 <{0}>을(를) 삽입할 수 없습니다. 구조 창이나 디자인 편집기를 누른 후 팔레트를 다시 눌러 보십시오."},

    {"CannotInsertNoPos", "현재 삽입 위치가 없으므로 <{0}>을(를) 삽입할 수 없습니다. 구조 창이나 디자인 편집기에서 요소를 선택한 후 팔레트를 다시 눌러 보십시오."},
    
    {"ErrorDuringInsertionTitle", "삽입 오류"},
    
    {"ErrorDuringInsertion", "<{0}> 삽입 중 오류가 발생하여 작업을 성공하지 못했습니다."},        

    {"CannotPasteInvalidDoc", "현재 클립보드 내용을 현재 삽입 위치로 붙여 넣을 수 없습니다. 문서가 부적합해집니다."},        

    {"ErrorDuringPasteTitle", "붙여넣기 오류"},

    {"ErrorDuringPaste", "현재 클립보드 내용을 현재 삽입 위치로 성공적으로 붙여 넣을 수 없습니다."},        

    {"ErrorDuringPasteSpecialTitle", "선택하여 붙여넣기 오류"},

    {"ErrorDuringPasteSpecial", "선택한 [선택하여 붙여넣기] 클립보드 내용을 현재 삽입 위치로 성공적으로 붙여 넣을 수 없습니다."},        

    {"CreateElement", "{0} 생성"},

    {"NoActiveView", "활성 뷰 없음"},

    {"CannotInsertInvalidPos", "<{0}>이(가) 현재 삽입 위치에서 적합하지 않으므로 해당 위치에서 요소를 삽입할 수 없습니다."},

    {"PreferredComponents", "선호 구성요소"},

    {"Convert", "변환(&V)..."},

    {"ConvertElement", "{0} 변환"},

    {"ConvertElementMenu", "{0}(으)로 변환(&V)..."},
       
    {"SelectConvertElement", "{0}이(가) 변환해야 하는 요소 선택(&E):"},

    {"ConvertInvalidNodePrompt", "{0}이(가) 적합해지도록 다른 노드 유형으로 변환하거나 문서에서 제거해야 합니다. 다른 유형으로 변환해 보겠습니까? [아니오]를 선택하면 노드가 제거됩니다. 결과가 만족스럽지 않으면 언제라도 이 작업을 취소할 수 있습니다."},

    {"ConversionResults", "변환 확인"},

    {"BelowAreInvalid", "다음 항목은 더 이상 적합하지 않으므로 문서에서 제거됩니다."},
    
    {"Element", "요소"},
    
    {"Attribute", "속성"},

    {"Other", "기타"},

    {"Properties", "{0}에 대한 속성..."},

    {"SelectCategory", "대체 항목을 찾으려는 구성요소의 범주 선택(&C):"},
 
    {"Elements", "요소(&E):"},

    {"Attributes", "속성(&A):"},
 
    {"XML_MODEL_INVALID.TRANSACTION_MESSAGE_FORMAT", "{0}으(로) 인해 문서가 잘못될 수 있으므로 작업을 완료할 수 없습니다."},
    
    {"XML_MODEL_INVALID.TRANSACTION_DESC_FORMAT", "{0}에 오류 발생"},
    
    {"XML_MODEL_INVALID.NO_DOCUMENT_REASON", "문서가 커밋 시 널이었습니다."},
          
    {"XML_MODEL_INVALID.NO_ROOT_REASON", "(문서에 루트 요소가 없음)"},
    
    {"XML_MODEL_INVALID.FATAL_ERRORS", "치명적 오류"},
    
    {"XML_MODEL_INVALID.ERRORS", "오류"},
    
    {"XML_MODEL_INVALID.WARNINGS", "경고"},
    
    {"XML_MODEL_INVALID.MESSAGE_FORMAT", "{0}{1}{2} 부적합한 하위 트리: {3}"},
    
    {"XML_MODEL_INVALID.BAD_NODE_FORMAT", " [노드 = {0} ]"},
    
    {"RESOLVER.DATA_PROPERTY_NAME", "data"},
    
    {"RESOLVER.COMMENT_PROPERTY_NAME", "comment"},
    
    {"RESOLVER.TEXT_PROPERTY_NAME", "text"},
    
    {"RESOLVER.RESOLVER_NAME_AND_FAVORITE_PROPERTY_FORMAT", "{0} - {1}"},
    
    {"RESOLVER.ELEMENT_NOT_EXPECTED", "{0} 요소는 필요하지 않습니다({1})."},          
    
    {"RESOLVER.MISSING_REQUIRED_ANCESTOR", "필수 상위 항목 누락"},

    {"RESOLVER.PROHIBITED_ANCESTOR_MESSAGE", "{0} 요소는 {1} 내에서 허용되지 않습니다."},
 
    {"SURROUND.ACTION_NAME", "둘러싸기..."},
 
    {"SURROUND.MENU_ITEM", "둘러싸기(&H)..."},
       
    {"SURROUND.NO_TAGS_MESSAGE", "선택한 태그에 대한 둘러싸기 태그가 없습니다."},
    
    {"SURROUND.NO_TAGS_TITLE", "둘러싸기 태그 없음"},
 
    {"RESOLVER.TARGET_PROPERTY_NAME", "target"},
 
    {"RESOLVER.REQUIRED_ERROR", "필수 속성은 값을 가져야 합니다!"},          
 
    {"DOM_MODEL.OUT_OF_TRANSACTION_CHANGE", "노드 이동"},
 
    {"DOCUMENT_INVALID",
       "문서가 적합한 상태가 아닙니다. 구문 문제 해결을 위해 코드 편집기에서 이 파일을 편집한 다음 시각적 편집기로 돌아가십시오."},
       
    {"SELECT_NODES_ACTION", "SELECT_NODES"},
    
    {"LIST_SEPARATOR", ", "},
    
    {"KEY_TRANSFERABLE.DESCRIPTION_FORMAT", "새 {0} "},
    
    {"CUT_ACTION", "잘라내기(&T)"},
    
    {"CUT_DESCRIPTION_SINGULAR_FORMAT", "{0} 잘라내기"},
    
    {"CUT_DESCRIPTION_MULTIPLE", "노드 잘라내기"},
    
    {"COPY_ACTION", "복사(&C)"},
    
    {"COPY_DESCRIPTION_SINGULAR_FORMAT", "{0} 복사"},
    
    {"COPY_DESCRIPTION_MULTIPLE", "노드 복사"},
    
    {"PASTE_ACTION", "붙여넣기(&P)"},
    
    {"PASTE_DESCRIPTION_SINGULAR_FORMAT", "{0} 붙여넣기"},
    
    {"PASTE_DESCRIPTION_MULTIPLE", "노드 붙여넣기"},
    
    {"CLEAR_ACTION", "삭제(&E)"},
    
    {"DUPLICATE_ACTION", "복제(&D)"},
    
    {"DUPLICATE_DESCRIPTION_SINGULAR_FORMAT", "{0} 복제"},
    
    {"DUPLICATE_DESCRIPTION_MULTIPLE", "노드 복제"},
    
    {"NEXT_DESCRIPTION", "다음"},
    
    {"PREVIOUS_DESCRIPTION", "이전"},
    
    {"CURSOR_FORWARD_DESCRIPTION", "앞으로 커서 이동"},
    
    {"CURSOR_BACKWARD_DESCRIPTION", "뒤로 커서 이동"},
    
    {"DELETE_DESCRIPTION_SINGULAR_FORMAT", "{0} 삭제 중"},
    
    {"DELETE_DESCRIPTION_MULTIPLE_FORMAT", "{0} 항목 삭제 중"},
    
    {"INSERT_DESCRIPTION_FORMAT", "노드 삽입"},
    
    {"INSERT_NODE_DESCRIPTION_FORMAT", "{0} 삽입"},
    
    {"NODE_NOT_IN_DOCUMENT_FORMAT", "{0}(문서에 없음)"},
    
    {"GO_TO_SOURCE_ACTION", "소스로 이동(&G)"},
    
    {"GO_TO_DECLARATION_ACTION", "선언으로 이동(&L)"},
    
    {"GO_TO_PROPERTIES_ACTION", "속성으로 이동(&T)"},
    
    {"URI_EMPTY", "지정된 URI가 없습니다."},
    
    {"URI_NOT_FOUND_FORMAT", "{0}을(를) 루트 {1}에서 찾을 수 없습니다."},
    
    {"EXTERNAL_URI_NOT_FOUND_FORMAT", "{0}을(를) 찾을 수 없습니다."},
    
    {"MULTIPLE_URI_EMPTY", "지정된 URI가 없습니다."},
    
    {"PROPERTY_EMPTY", "빈 속성 이름"},
    
    {"PROPERTY_NOT_FOUND", "{0} 속성을 {1} 클래스에서 찾을 수 없습니다."},
    
    {"METHOD_EMPTY", "빈 메소드 이름"},
    
    {"METHOD_NOT_FOUND", "{0} 메소드를 {1} 클래스에서 찾을 수 없습니다."},
    
    {"MULTIPLE_BASE_CLASS_NO_MATCH", "{0} 클래스가 필요한 유형 {1}과(와) 일치하지 않습니다."},
    
    {"MULTIPLE_CLASS_EMPTY", "지정된 클래스가 없습니다."},
    
    {"CLASS_EMPTY", "빈 클래스"},
    
    {"CLASS_NOT_FOUND", "{0} 클래스를 찾을 수 없습니다."},
    
    {"CLASS_NO_MATCH", "{0} 클래스와 {1} 유형이 일치하지 않습니다."},
    
    {"REFERENCE_NO_UPDATE", "참조 업데이트는 {0}에서 지원되지 않습니다."},
    
    {"REFERENCE_UPDATE_FAILURE", "참조 업데이트 실패 - {0}"},
    
    {"RENAME_FAILURE", "리팩터링: 이름 바꾸기 실패"},
    
    {"RENAME_NO_UPDATE", "{0}이(가) 이름 바꾸기를 수행하고 업데이트할 수 없는 참조를 건너 뛰니까?"},
    
    {"UNSPECIFIED_GROUP", "기타"},
    
    {"UNIQUE_IDENTITY_CONSTRAINT_VIOLATION", "element={0}, DupNode={1} selectExpr={2} fieldExpr={3}에 대한 고유 ID 제약 조건 위반입니다."},
    
    {"KEY_IDENTITY_CONSTRAINT_VIOLATION", "element={0}, DupNode={1} selectExpr={2} fieldExpr={3}에 대한 키 ID 제약 조건 위반입니다."},
    
    {"KEYREF_IDENTITY_CONSTRAINT_VIOLATION", "element={0}, DupNode={1} selectExpr={2} fieldExpr={3}에 대한 KeyRef ID 제약 조건 위반입니다."},
  };

  /**
   * The identifer for text to be used for the Move action on a drag..
   */
  public static final String DRAGMOVE = "DragMove";

  /**
   * The identifer for text to be used for the Move action on a drag with more detailed information.
   */
  public static final String DRAGMOVE_DATA = "DragMove_Data";

  /**
   * The identifer for text to be used for the Copy action on a drag..
   */
  public static final String DRAGCOPY = "DragCopy";

  /**
   * The identifer for text to be used for the Copy action on a drag with more detailed information.
   */
  public static final String DRAGCOPY_DATA = "DragCopy_Data"; 	

  /**
   * The identifer for text to be used for the Create action on a drag..
   */
  public static final String DRAGCREATE = "DragCreate";

  /**
   * The identifer for text to be used for the Create action on a drag with more detailed information.
   */
  public static final String DRAGCREATE_DATA = "DragCreate_Data";

  /**
   * The identifer for text to be used for the Convert action on a drag..
   */
  public static final String DRAGCONVERT = "DragConvert";

  /**
   * The identifer for text to be used for the Convert action on a drag with more detailed information.
   */
  public static final String DRAGCONVERT_DATA = "DragConvert_Data";   
  
  /**
   * The identifer for text to be used for the Link action on a drag..
   */
  public static final String DRAGLINK = "DragLink";
  
  /**
   * The identifer for text to be used for the Link action on a drag with more detailed information.
   */
  public static final String DRAGLINK_DATA = "DragLink_Data";    
  
  /**
   * The identifer for text to be used for the Surround action on a drag..
   */
  public static final String DRAGSURROUND = "DragSurround";
  
  /**
   * The identifer for text to be used for the Surround action on a drag with more detailed information.
   */
  public static final String DRAGSURROUND_DATA = "DragSurround_Data";     
  
  /**
   * The identifer for text to be used for the move drop action.
   */
  public static final String DROPMOVEACTION = "DropMoveAction";

  /**
   * The identifer for text to be used for the copy drop action.
   */
  public static final String DROPCOPYACTION = "DropCopyAction";

  /**
   * The identifer for text to be used for the link drop action.
   */
  public static final String DROPLINKACTION = "DropLinkAction";

  /**
   * The identifer for text to be used for the cancel drop action.
   */
  public static final String DROPCANCELACTION = "DropCancelAction";
  
  /**
   * The identifer for text to be used for the Undo action.
   */
  public static final String UNDOACTION = "UndoAction";

  /**
   * The identifer for text to be used for the Redo action.
   */
  public static final String REDOACTION = "RedoAction";
  
  /**
   * The identifer for the InsertAfter label.
   */	
  public static final String INSERTAFTER = "InsertAfter";

  /**
   * The identifer for the InsertInside label.
   */
  public static final String INSERTINSIDE = "InsertInside";

  /**
   * The identifer for the InsertBefore label.
   */
  public static final String INSERTBEFORE = "InsertBefore";

  /**
   * The identifer for the insert menu format.
   */
  public static final String INSERT_MENU_FORMAT = "INSERT_MENU_FORMAT";
  
  /**
   * The identifer for the insert menu format when on overflow.
   */
  public static final String INSERT_MENU_OVERFLOW_FORMAT = "INSERT_MENU.OVERFLOW_FORMAT";
  
  /**
   * The identifer for the After position label.
   */
  public static final String AFTERPOSITION = "AfterPosition";

  /**
   * The identifer for the Inside position label.
   */
  public static final String INSIDEPOSITION = "InsidePosition";

  /**  
   * The identifer for the Before position label.
   */  
  public static final String BEFOREPOSITION = "BeforePosition";

  /**
   * The identifer for the general palette category.
   */
  public static final String GENERAL = "General";

  /**
   * The identifer for the other palette category.
   */
  public static final String OTHERGROUP = "OtherGroup";

  /**
   * The identifer for the annotation category.
   */
  public static final String ANNOTATION = "Annotation";

  /**
   * The identifer for the XML palette category.
   */
  public static final String XML = "XML";

  /**
   * The identifer for the CDATA Section node type.
   */
  public static final String CDATA_SECTION_KEY = "CDATA_SECTION_KEY";

  /**
   * The identifer for the CDATA Section node description.
   */
  public static final String RESOLVER_CDATA_SECTION_DESCRIPTION = "RESOLVER.CDATA_SECTION_DESCRIPTION";

  /**
   * The identifer for the Comment node type.
   */
  public static final String COMMENT_KEY = "COMMENT_KEY";

  /**
   * The identifer for the Comment node description.
   */
  public static final String RESOLVER_COMMENT_DESCRIPTION = "RESOLVER.COMMENT_DESCRIPTION";

  /**
   * The identifer for the Document Fragment node type.
   */
  public static final String DOCUMENT_FRAGMENT_KEY = "DOCUMENT_FRAGMENT_KEY";

  /**
   * The identifer for the Document node type.
   */
  public static final String DOCUMENT_NODE_KEY = "DOCUMENT_NODE_KEY";
  
  /**
   * The identifer for the Document Type node type.
   */
  public static final String DOCUMENT_TYPE_KEY = "DOCUMENT_TYPE_KEY";

  /**
   * The identifer for the Entity node type.
   */
  public static final String ENTITY_KEY = "ENTITY_KEY";
  
  /**
   * The identifer for the Entity Reference node type.
   */
  public static final String ENTITY_REFERENCE_KEY = "ENTITY_REFERENCE_KEY";
  
  /**
   * The identifer for the Notation node type.
   */
  public static final String NOTATION_KEY = "NOTATION_KEY";
  
  /**
   * The identifer for the Processing Instruction node type.
   */
  public static final String PROCESSING_INSTRUCTION_KEY = "PROCESSING_INSTRUCTION_KEY";

  /**
   * The identifer for the Processing Instruction node description.
   */
  public static final String RESOLVER_PROCESSING_INSTRUCTION_DESCRIPTION = "RESOLVER.PROCESSING_INSTRUCTION_DESCRIPTION";
 
  /**
   * The identifer for the Text node type.
   */
  public static final String TEXT_NODE_KEY = "TEXT_NODE_KEY";

  /**
   * The identifer for the Text node description.
   */
  public static final String RESOLVER_TEXT_NODE_DESCRIPTION = "RESOLVER.TEXT_NODE_DESCRIPTION";

  /**
   * Key for the label shown when there is no insertion position. Its text takes no arguments.
   */
  public static final String NOINSERTIONPOSITION = "NoInsertionPosition";
  
  /**
   * Key for the message shown when an insert fails because no view is active. {0} is the tag name,
   * shown inside angle brackets.
   */
  public static final String CANNOTINSERTACTIVEVIEW = "CannotInsertActiveView";
  
  /**
   * Key for the message shown when an insert fails because there is no current insertion position.
   * {0} is the tag name.
   */
  public static final String CANNOTINSERTNOPOS = "CannotInsertNoPos";
   
  /**
   * Key for the title of the insertion error dialog.
   */
  public static final String ERRORDURINGINSERTIONTITLE = "ErrorDuringInsertionTitle";
   
  /**
   * Key for the insertion error body. {0} is the tag name.
   */
  public static final String ERRORDURINGINSERTION = "ErrorDuringInsertion";       

  /**
   * Key for the message shown when pasting would leave the document invalid. Its text takes no
   * arguments.
   */
  public static final String CANNOTPASTEINVALIDDOC = "CannotPasteInvalidDoc";    
  
  /**
   * Key for the title of the paste error dialog.
   */
  public static final String ERRORDURINGPASTETITLE = "ErrorDuringPasteTitle";
  
  /**
   * Key for the general paste failure message. Its text takes no arguments.
   */
  public static final String ERRORDURINGPASTE = "ErrorDuringPaste";       
  
  /**
   * Key for the title of the paste special error dialog.
   */
  public static final String ERRORDURINGPASTESPECIALTITLE = "ErrorDuringPasteSpecialTitle";
  
  /**
   * Key for the paste special failure message.
   */
  public static final String ERRORDURINGPASTESPECIAL = "ErrorDuringPasteSpecial";      

  /**
   * The identifer for the CreateElement message.
   */
  public static final String CREATEELEMENT = "CreateElement";

  /**
   * The identifer for the NoActiveView message.
   */
  public static final String NOACTIVEVIEW = "NoActiveView";

  /**
   * The identifer for the CannotInsertInvalidPos message.
   */
  public static final String CANNOTINSERTINVALIDPOS = "CannotInsertInvalidPos";  
  
  /**
   * The identifer for the preferred components heading.
   */
  public static final String PREFERREDCOMPONENTS = "PreferredComponents";

  /**
   * The identifer for the convert menu item label.
   */
  public static final String CONVERT = "Convert";
  
  /**
   * The identifer for the label containing the name of the element.
   */
  public static final String CONVERTELEMENT = "ConvertElement";
  
  /**
   * The identifer for the label for the popup menu for conversion.
   */
  public static final String CONVERTELEMENTMENU = "ConvertElementMenu";
  
  /**
   * The identifer for the prompt in the convert menu dialog box.
   */
  public static final String SELECTCONVERTELEMENT = "SelectConvertElement"; 

  /**
   * The identifer for the message displayed during convert if the new node is not valid.
   */
  public static final String CONVERTINVALIDNODEPROMPT = "ConvertInvalidNodePrompt";

  /**
   * The identifer for the label on the convert results page.
   */
  public static final String CONVERSIONRESULTS = "ConversionResults";

  /**  
   * The identifer for the message on the convert results page
   */
  public static final String BELOWAREINVALID = "BelowAreInvalid";   
  
  /**
   * The identifier for the category Element
   */
  public static final String ELEMENT = "Element";
  
  /**
   * The identifier for the category Attribute
   */
  public static final String ATTRIBUTE = "Attribute";
  
  /**
   * The identifer for the category Other
   */
  public static final String OTHER = "Other";  
  
  /**
   * The identifier for the properties label.
   */
  public static final String PROPERTIES = "Properties";

  /**  
   * The identifer for the select category message.
   */
  public static final String SELECTCATEGORY = "SelectCategory";

  /**  
   * The identifer for the elements label.
   */
  public static final String ELEMENTS = "Elements";  
    
  /**  
   * The identifer for the attributes label.
   */
  public static final String ATTRIBUTES = "Attributes";
  
  /**
   * The identifer for the message for transaction failure due to invalid content.
   */
  public static final String XML_MODEL_INVALID_TRANSACTION_MESSAGE_FORMAT = "XML_MODEL_INVALID.TRANSACTION_MESSAGE_FORMAT";
  
  /**
   * The user-visible name for the transaction in which the invalidity is
   * detected.
   */
  public static final String XML_MODEL_INVALID_TRANSACTION_DESC_FORMAT = "XML_MODEL_INVALID.TRANSACTION_DESC_FORMAT";
  
  /**
   * The reason to give if the document was null upon commit.
   */
  public static final String XML_MODEL_INVALID_NO_DOCUMENT_REASON = "XML_MODEL_INVALID.NO_DOCUMENT_REASON";
        
  /**
   * The reason to give if the document had no root element.
   */
  public static final String XML_MODEL_INVALID_NO_ROOT_REASON = "XML_MODEL_INVALID.NO_ROOT_REASON";
  
  /**
   * The string for the category glyph for fatal errors.
   */
  public static final String XML_MODEL_INVALID_FATAL_ERRORS = "XML_MODEL_INVALID.FATAL_ERRORS";
  
  /**
   * The string for the category glyph for nonfatal validation errors.
   */
  public static final String XML_MODEL_INVALID_ERRORS = "XML_MODEL_INVALID.ERRORS";
  
  /**
   * The string for the category glyph for validation warnings.
   */
  public static final String XML_MODEL_INVALID_WARNINGS = "XML_MODEL_INVALID.WARNINGS";
  
  /**
   * The message format for the user-visible warning message.
   */
  public static final String XML_MODEL_INVALID_MESSAGE_FORMAT = "XML_MODEL_INVALID.MESSAGE_FORMAT";

  /**
   * An item in the user-visible warning message that gives the details of
   * a single node that has been invalidated.
   */
  public static final String XML_MODEL_INVALID_BAD_NODE_FORMAT = "XML_MODEL_INVALID.BAD_NODE_FORMAT";

  /**
   * The property name under the /resolver node for data representing the node
   */
  public static final String RESOLVER_DATA_PROPERTY_NAME = "RESOLVER.DATA_PROPERTY_NAME";

  /**
   * The property name under the /resolver node for a comment node
   */
  public static final String RESOLVER_COMMENT_PROPERTY_NAME = "RESOLVER.COMMENT_PROPERTY_NAME";

  /**
   * The property name under the /resolver node for a text node
   */
  public static final String RESOLVER_TEXT_PROPERTY_NAME = "RESOLVER.TEXT_PROPERTY_NAME";
  
    /**
   * The format combining a resolver name with a favorite property.
   */
  public static final String RESOLVER_RESOLVER_NAME_AND_FAVORITE_PROPERTY_FORMAT = "RESOLVER.RESOLVER_NAME_AND_FAVORITE_PROPERTY_FORMAT";

  /**
   * This is the error message for an unRecognized element.
   */
  public static final String RESOLVER_ELEMENT_NOT_EXPECTED = "RESOLVER.ELEMENT_NOT_EXPECTED";
  
  /**
   * The error string used when a required parent is missing.
   */
  public static final String RESOLVER_MISSING_REQUIRED_ANCESTOR = "RESOLVER.MISSING_REQUIRED_ANCESTOR";
      
  /**
   * User-visible error message when an element is found at an inappropriate
   * location.
   */
  public static final String RESOLVER_PROHIBITED_ANCESTOR_MESSAGE = "RESOLVER.PROHIBITED_ANCESTOR_MESSAGE";  

  /**
   * The identifier for the Surround action name.
   */
  public static final String SURROUND_ACTION_NAME = "SURROUND.ACTION_NAME"; 
  
  /**
   * The identifier for the Surround popup menu item label.
   */  
  public static final String SURROUND_MENU_ITEM = "SURROUND.MENU_ITEM";  
  
  /**
   * The identifier for the message shown when there are no surround tags for
   * the selected tag.
   */
  public static final String SURROUND_NO_TAGS_MESSAGE = "SURROUND.NO_TAGS_MESSAGE";

  /**
   * The identifier for the title of the dialog that opens when a user tries to perform
   * a surround action with no surround tags.
   */
  public static final String SURROUND_NO_TAGS_TITLE = "SURROUND.NO_TAGS_TITLE";  


  /**
   * The property name for the name of target.
   */
  public static final String RESOLVER_TARGET_PROPERTY_NAME = "RESOLVER.TARGET_PROPERTY_NAME";

  /**
   * Error message that appears when the value of a required property is not specified.
   */  
  public static final String RESOLVER_REQUIRED_ERROR = "RESOLVER.REQUIRED_ERROR";

  /**
   * User-visible description for changes made outside a transaction.
   */
  public static final String DOM_MODEL_OUT_OF_TRANSACTION_CHANGE = "DOM_MODEL.OUT_OF_TRANSACTION_CHANGE";


  /**
   * String to display when a document is in an invalid state.
   */
  public static final String DOCUMENT_INVALID =
    "DOCUMENT_INVALID";

  /**
   * Key for the select nodes action. Its value in the table is the untranslated token
   * "SELECT_NODES", which is not the same string as this constant's value.
   */
  public static final String SELECT_NODES_ACTION = "SELECT_NODES_ACTION";
  
  /**
   * Key for the separator placed between joined list items. The separator text includes a trailing
   * space.
   */
  public static final String LIST_SEPARATOR = "LIST_SEPARATOR";  
  
  /**
   * Key for the transferable description. {0} is the item name, and the text ends with a space.
   */
  public static final String KEY_TRANSFERABLE_DESCRIPTION_FORMAT = "KEY_TRANSFERABLE.DESCRIPTION_FORMAT";
  
  /**
   * Key for the cut menu label, which carries the mnemonic T.
   */
  public static final String CUT_ACTION = "CUT_ACTION";
  
  /**
   * Key for the cut description of a single item. {0} names the item.
   */
  public static final String CUT_DESCRIPTION_SINGULAR_FORMAT = "CUT_DESCRIPTION_SINGULAR_FORMAT";
  
  /**
   * Key for the cut description of several items. Its text takes no arguments.
   */
  public static final String CUT_DESCRIPTION_MULTIPLE = "CUT_DESCRIPTION_MULTIPLE";
  
  /**
   * Key for the copy menu label, which carries the mnemonic C.
   */
  public static final String COPY_ACTION = "COPY_ACTION";
  
  /**
   * Key for the copy description of a single item. {0} names the item.
   */
  public static final String COPY_DESCRIPTION_SINGULAR_FORMAT = "COPY_DESCRIPTION_SINGULAR_FORMAT";
  
  /**
   * Key for the copy description of several items. Its text takes no arguments.
   */
  public static final String COPY_DESCRIPTION_MULTIPLE = "COPY_DESCRIPTION_MULTIPLE";
  
  /**
   * Key for the paste menu label, which carries the mnemonic P.
   */
  public static final String PASTE_ACTION = "PASTE_ACTION";
  
  /**
   * Key for the paste description of a single item. {0} names the item.
   */
  public static final String PASTE_DESCRIPTION_SINGULAR_FORMAT = "PASTE_DESCRIPTION_SINGULAR_FORMAT";
  
  /**
   * Key for the paste description of several items. Its text takes no arguments.
   */
  public static final String PASTE_DESCRIPTION_MULTIPLE = "PASTE_DESCRIPTION_MULTIPLE";  
  
  /**
   * Key for the clear (delete) menu label, which carries the mnemonic E.
   */
  public static final String CLEAR_ACTION = "CLEAR_ACTION";

  /**
   * Key for the duplicate menu label, which carries the mnemonic D.
   */
  public static final String DUPLICATE_ACTION = "DUPLICATE_ACTION";
  
  /**
   * Key for the duplicate description of a single item. {0} names the item.
   */
  public static final String DUPLICATE_DESCRIPTION_SINGULAR_FORMAT = "DUPLICATE_DESCRIPTION_SINGULAR_FORMAT";
  
  /**
   * Key for the duplicate description of several items. Its text takes no arguments.
   */
  public static final String DUPLICATE_DESCRIPTION_MULTIPLE = "DUPLICATE_DESCRIPTION_MULTIPLE";
  
  /**
   * Key for the "next" description.
   */
  public static final String NEXT_DESCRIPTION = "NEXT_DESCRIPTION";
  
  /**
   * Key for the "previous" description.
   */
  public static final String PREVIOUS_DESCRIPTION = "PREVIOUS_DESCRIPTION";
  
  /**
   * Key for the description of moving the cursor forward.
   */
  public static final String CURSOR_FORWARD_DESCRIPTION = "CURSOR_FORWARD_DESCRIPTION";
  
  /**
   * Key for the description of moving the cursor backward.
   */
  public static final String CURSOR_BACKWARD_DESCRIPTION = "CURSOR_BACKWARD_DESCRIPTION";
  
  /**
   * Key for the delete description of a single item. {0} names the item.
   */
  public static final String DELETE_DESCRIPTION_SINGULAR_FORMAT = "DELETE_DESCRIPTION_SINGULAR_FORMAT";
  
  /**
   * Key for the delete description of several items. Unlike the cut, copy and paste plural keys,
   * this one takes {0}, which is filled with the item count.
   */
  public static final String DELETE_DESCRIPTION_MULTIPLE_FORMAT = "DELETE_DESCRIPTION_MULTIPLE_FORMAT";

  /**
   * Key for the generic insert description. Despite the _FORMAT suffix, its text has no
   * placeholder, so any argument passed is ignored.
   */
  public static final String INSERT_DESCRIPTION_FORMAT = "INSERT_DESCRIPTION_FORMAT";
  
  /**
   * Key for the insert description of a named node. {0} is the node name.
   */
  public static final String INSERT_NODE_DESCRIPTION_FORMAT = "INSERT_NODE_DESCRIPTION_FORMAT";
  
  /**
   * Key for labeling a node that is not in the document. {0} is the node label.
   */
  public static final String NODE_NOT_IN_DOCUMENT_FORMAT = "NODE_NOT_IN_DOCUMENT_FORMAT";

  /**
   * Key for the go to source menu label, which carries the mnemonic G.
   */
  public static final String GO_TO_SOURCE_ACTION = "GO_TO_SOURCE_ACTION";
  
  /**
   * Key for the go to declaration menu label, which carries the mnemonic L.
   */
  public static final String GO_TO_DECLARATION_ACTION = "GO_TO_DECLARATION_ACTION";  
  
  /**
   * Key for the go to properties menu label, which carries the mnemonic T. The cut label also uses
   * T as its mnemonic.
   */
  public static final String GO_TO_PROPERTIES_ACTION = "GO_TO_PROPERTIES_ACTION";  
  
  /**
   * Key for the message shown when no URI is given. Its text is identical to MULTIPLE_URI_EMPTY.
   */
  public static final String URI_EMPTY = "URI_EMPTY";
  
  /**
   * Key for the message shown when a URI is not found. {0} is the URI and {1} is the root it was
   * searched under.
   */
  public static final String URI_NOT_FOUND_FORMAT = "URI_NOT_FOUND_FORMAT";
  
  /**
   * Key for the message shown when an external URI is not found. {0} is the URI.
   */
  public static final String EXTERNAL_URI_NOT_FOUND_FORMAT = "EXTERNAL_URI_NOT_FOUND_FORMAT";  
  
  /**
   * Key for the message shown when no URI is given in the multiple-value case.
   */
  public static final String MULTIPLE_URI_EMPTY = "MULTIPLE_URI_EMPTY";
  
  /**
   * Key for the message shown when a property name is empty.
   */
  public static final String PROPERTY_EMPTY = "PROPERTY_EMPTY";
  
  /**
   * Key for the message shown when a property is not found. {0} is the property name and {1} is
   * the class name.
   */
  public static final String PROPERTY_NOT_FOUND = "PROPERTY_NOT_FOUND";
  
  /**
   * Key for the message shown when a method name is empty.
   */
  public static final String METHOD_EMPTY = "METHOD_EMPTY";
  
  /**
   * Key for the message shown when a method is not found. {0} is the method name and {1} is the
   * class name.
   */
  public static final String METHOD_NOT_FOUND = "METHOD_NOT_FOUND";
  
  /**
   * Key for the message shown when a class does not match the required base type. {0} is the class
   * and {1} is the type.
   */
  public static final String MULTIPLE_BASE_CLASS_NO_MATCH = "MULTIPLE_BASE_CLASS_NO_MATCH";
  
  /**
   * Key for the message shown when no class is given in the multiple-value case.
   */
  public static final String MULTIPLE_CLASS_EMPTY = "MULTIPLE_CLASS_EMPTY";
  
  /**
   * Key for the message shown when a class name is empty.
   */
  public static final String CLASS_EMPTY = "CLASS_EMPTY";
  
  /**
   * Key for the message shown when a class is not found. {0} is the class name.
   */
  public static final String CLASS_NOT_FOUND = "CLASS_NOT_FOUND";
  
  /**
   * Key for the message shown when a class does not match a type. {0} is the class and {1} is the
   * type.
   */
  public static final String CLASS_NO_MATCH = "CLASS_NO_MATCH";

  /**
   * Key for the message shown when reference update is not supported. {0} names the subject.
   */
  public static final String REFERENCE_NO_UPDATE = "REFERENCE_NO_UPDATE";  
  
  /**
   * Key for the reference update failure message. {0} carries the detail.
   */
  public static final String REFERENCE_UPDATE_FAILURE = "REFERENCE_UPDATE_FAILURE";  
  
  /**
   * Key for the rename failure message. Its text takes no arguments.
   */
  public static final String RENAME_FAILURE = "RENAME_FAILURE";  
  
  /**
   * Key for the rename prompt. {0} names the subject, and the text is phrased as a question.
   */
  public static final String RENAME_NO_UPDATE = "RENAME_NO_UPDATE";   
  
  /**
   * Key for the label of the unspecified group. Its text is the same as Other and OtherGroup.
   */
  public static final String UNSPECIFIED_GROUP = "UNSPECIFIED_GROUP";

  /**
   * Key for the unique identity constraint violation message. It takes four arguments: {0} is the
   * element, {1} the duplicate node, {2} the select expression and {3} the field expression.
   */
  public static final String UNIQUE_IDENTITY_CONSTRAINT_VIOLATION = "UNIQUE_IDENTITY_CONSTRAINT_VIOLATION";  
  
  /**
   * Key for the key identity constraint violation message. It takes the same four arguments, in
   * the same order, as the unique violation message.
   */
  public static final String KEY_IDENTITY_CONSTRAINT_VIOLATION = "KEY_IDENTITY_CONSTRAINT_VIOLATION";   
  
  /**
   * Key for the keyref identity constraint violation message. It takes the same four arguments, in
   * the same order, as the unique violation message.
   */
  public static final String KEYREF_IDENTITY_CONSTRAINT_VIOLATION = "KEYREF_IDENTITY_CONSTRAINT_VIOLATION";  
  
}
