package oracle.bali.xml.share.text;

import oracle.bali.xml.dom.buffer.lexer.LexerStreamingInput;

/**
 * XmlStreamingLexer defines the interface between the XML
 * tokenizer lexer and any routine which wishes to consume
 * descrete lexical items read from a streaming input.
 */
public interface XmlStreamingLexer
{
    /**
     * TK_EOF is set by the lexer at the end of the input stream.
     */
    public static final int TK_EOF = 0;

    /** lex cannot find data to process, so the operation failed. */
    public static final int TK_NOT_FOUND = -1;

    /**
     * Sets the streaming input under lex over.  The implementation is free to
     * throw IllegalArgumentException if the input is not appropriate for
     * lexing by this lexer.  Repeatedly calling this method with the same input
     * is allowed by contract, and must act as a reset request.
     *
     * @param   input the streaming input
     * @exception IllegalArgumentException        if the input is unacceptable
     */
    public void setStreamingInput(LexerStreamingInput input);

    /**
     * The streaming input to read data from.
     */
    public LexerStreamingInput getStreamingInput();

    /**
     * Gets the next token.
     * @return the integer code identifying the token
     */
    public int lex();

    /**
     * Backup the lexer position to before the last token read.
     */
    public void backup();
}
