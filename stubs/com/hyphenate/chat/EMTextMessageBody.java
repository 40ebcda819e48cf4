// Stand-in for the chat SDK (com.hyphenate.chat): in-memory service, see EMService.
package com.hyphenate.chat;

public class EMTextMessageBody extends EMMessageBody {
    private final String message;
    public EMTextMessageBody(String message) { this.message = message; }
    public String getMessage() { return message; }

    @Override
    public String toString() { return "txt:\"" + message + "\""; }
}
