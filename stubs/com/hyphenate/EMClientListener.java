// Stand-in for the chat SDK (com.hyphenate): in-memory service, see com.hyphenate.chat.EMService.
package com.hyphenate;

/** Client-level events. The stand-in has no old database to migrate, so onMigrate2x is never fired. */
public interface EMClientListener {
    void onMigrate2x(boolean success);
}
