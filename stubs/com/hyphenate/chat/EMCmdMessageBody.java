// Stand-in for the chat SDK (com.hyphenate.chat): in-memory service, see EMService.
package com.hyphenate.chat;

/** Command message: delivered to listeners only, never stored in a conversation. */
public class EMCmdMessageBody extends EMMessageBody {
    private final String action;
    private boolean deliverOnlineOnly;
    public EMCmdMessageBody(String action) { this.action = action; }
    public String action() { return action; }

    /** When true, a recipient who is not logged in never gets it; otherwise it waits for their next login. */
    public void deliverOnlineOnly(boolean onlineOnly) { deliverOnlineOnly = onlineOnly; }
    public boolean isDeliverOnlineOnly() { return deliverOnlineOnly; }

    @Override
    public String toString() { return "cmd:\"" + action + "\""; }
}
