// Stand-in for the chat SDK (com.hyphenate.chat): in-memory service, see EMService.
package com.hyphenate.chat;

import java.io.File;

/** Voice body; recipients get the file at delivery. */
public class EMVoiceMessageBody extends EMFileMessageBody {
    private final int length;

    public EMVoiceMessageBody(File voiceFile, int length) {
        super(voiceFile);
        this.length = length;
    }

    /** Length in seconds. */
    public int getLength() { return length; }

    @Override
    EMMessageBody copyFor(String user, String msgId) {
        EMVoiceMessageBody b = (EMVoiceMessageBody) super.copyFor(user, msgId);
        b.download();
        return b;
    }
}
