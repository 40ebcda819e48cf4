// Stand-in for the chat SDK (com.hyphenate.chat): in-memory service, see EMService.
package com.hyphenate.chat;

import java.io.File;

/** Image body; the image itself serves as its thumbnail. */
public class EMImageMessageBody extends EMFileMessageBody {
    private String thumbnailLocalPath;
    private String thumbnailUrl;
    private boolean sendOriginalImage;

    public EMImageMessageBody(File imageFile) {
        super(imageFile);
        thumbnailLocalPath = localUrl;
    }

    public String thumbnailLocalPath() { return thumbnailLocalPath; }
    public String getThumbnailUrl() { return thumbnailUrl; }
    public void setSendOriginalImage(boolean sendOriginalImage) { this.sendOriginalImage = sendOriginalImage; }
    public boolean isSendOriginalImage() { return sendOriginalImage; }

    @Override
    int upload(String msgId) {
        int err = super.upload(msgId);
        if (err == 0 && thumbnailUrl == null) thumbnailUrl = remoteUrl;
        return err;
    }

    @Override
    EMMessageBody copyFor(String user, String msgId) {
        EMImageMessageBody b = (EMImageMessageBody) super.copyFor(user, msgId);
        b.thumbnailLocalPath = fetchThumb(thumbnailUrl, user, msgId);
        return b;
    }
}
