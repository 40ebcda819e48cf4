// Stand-in for the chat SDK (com.hyphenate.chat): in-memory service, see EMService.
package com.hyphenate.chat;

import java.io.File;

/** Video body; recipients get the thumbnail at delivery and the video through downloadAttachment. */
public class EMVideoMessageBody extends EMFileMessageBody {
    private final int duration;
    private String localThumb;
    private String thumbnailUrl;

    public EMVideoMessageBody(String videoPath, String thumbPath, int duration, long videoLength) {
        super(new File(videoPath));
        this.localThumb = thumbPath;
        this.duration = duration;
        this.fileSize = videoLength;
    }

    /** The length the sender gave (milliseconds from the chat screens). */
    public int getDuration() { return duration; }
    public String getLocalThumb() { return localThumb; }
    public void setLocalThumb(String localThumb) { this.localThumb = localThumb; }
    public String getThumbnailUrl() { return thumbnailUrl; }
    public long getVideoFileLength() { return fileSize; }

    @Override
    int upload(String msgId) {
        int err = super.upload(msgId);
        if (err == 0 && thumbnailUrl == null) thumbnailUrl = uploadThumb(localThumb, msgId);
        return err;
    }

    @Override
    EMMessageBody copyFor(String user, String msgId) {
        EMVideoMessageBody b = (EMVideoMessageBody) super.copyFor(user, msgId);
        b.localThumb = fetchThumb(thumbnailUrl, user, msgId);
        return b;
    }
}
