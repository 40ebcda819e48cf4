// Stand-in for the chat SDK (com.hyphenate.chat): in-memory service, see EMService.
package com.hyphenate.chat;

/** Settings given to EMClient.init. The stand-in keeps them but does not act on them. */
public class EMOptions {
    boolean acceptInvitationAlways;
    boolean autoLogin = true;
    boolean requireAck = true;
    boolean requireDeliveryAck;
    String appKey = "";

    public void setAcceptInvitationAlways(boolean value) { acceptInvitationAlways = value; }
    public void setAutoLogin(boolean autoLogin) { this.autoLogin = autoLogin; }
    public void setRequireAck(boolean requireAck) { this.requireAck = requireAck; }
    public void setRequireDeliveryAck(boolean requireDeliveryAck) { this.requireDeliveryAck = requireDeliveryAck; }
    public void setAppKey(String appKey) { this.appKey = appKey; }
    public String getAppKey() { return appKey; }
}
