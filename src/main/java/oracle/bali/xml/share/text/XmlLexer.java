package oracle.bali.xml.share.text;

/**
 * XmlLexer defines the interface between the XML
 * tokenizer lexer and any routine which wishes to consume
 * descrete lexical items.
 */
public interface XmlLexer
{
    /**
     * TK_EOF is set by the lexer at the end of the input stream.
     */
    public static final int TK_EOF = 0;

    /** lex cannot find data to process, so the operation failed. */
    public static final int TK_NOT_FOUND = -1;

    /**    
     * Sets the text source under lex over.  The implementation is free to
     * throw IllegalArgumentException if the text storage is not appropriate for
     * lexing by this lexer.  Repeatedly calling this method with the same source
     * is allowed by contract, and must act as a reset request.
     *
     * @param   source XmlTextSource to use  
     * @exception IllegalArgumentException        if the source is unacceptable
     */
    void setTextSource( XmlReadTextSource source );
    
    /**
     * Gets the text source.
     */
    XmlReadTextSource getTextSource( );
    
    /**
     * Sets the lexer position.
     * @param position new position.
     */
    void setPosition(int position);    

        
    /**
     * Creates a lexer token.
     */    
    XmlLexerToken createLexerToken();    
        
    /**
     * Gets the next token.
     * @param token the next token
     * @return the integer code identifying the token
     */
    int lex(XmlLexerToken token);

    /**
     * Backup the lexer position to before the last token read.
     */
    void backup();    
}
