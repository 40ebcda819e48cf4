// Stand-in for the chat SDK (com.hyphenate.chat): in-memory service, see EMService.
package com.hyphenate.chat;

/** A group shared file; only named by EMGroupChangeListener.onSharedFileAdded (the stand-in has none). */
public class EMMucSharedFile {
    EMMucSharedFile() {}
}
