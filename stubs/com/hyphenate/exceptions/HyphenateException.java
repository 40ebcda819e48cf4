// Stand-in for the chat SDK (com.hyphenate.exceptions): in-memory service, see com.hyphenate.chat.EMService.
package com.hyphenate.exceptions;

/** Checked failure of a blocking SDK call; carries an EMError code. */
public class HyphenateException extends Exception {
    private final int errorCode;

    public HyphenateException(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public HyphenateException(String description) { this(1, description); }
    public int getErrorCode() { return errorCode; }
    public String getDescription() { return getMessage(); }
}
