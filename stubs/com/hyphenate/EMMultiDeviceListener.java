// Stand-in for the chat SDK (com.hyphenate): in-memory service, see com.hyphenate.chat.EMService.
package com.hyphenate;

import java.util.List;

/** Events from the same account's other devices. One process is one device, so the stand-in never fires them. */
public interface EMMultiDeviceListener {
    void onContactEvent(int event, String target, String ext);
    void onGroupEvent(int event, String target, List<String> usernames);
}
