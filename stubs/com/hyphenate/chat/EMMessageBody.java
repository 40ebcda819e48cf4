// Stand-in for the chat SDK (com.hyphenate.chat): in-memory service, see EMService.
package com.hyphenate.chat;

/** Content of a message. Each recipient gets its own copy (see copyFor). */
public abstract class EMMessageBody implements Cloneable {
    /** The body as the recipient's copy of message msgId holds it. */
    EMMessageBody copyFor(String user, String msgId) {
        try {
            return (EMMessageBody) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
