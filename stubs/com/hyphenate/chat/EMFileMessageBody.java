// Stand-in for the chat SDK (com.hyphenate.chat): in-memory service, see EMService.
package com.hyphenate.chat;

import com.hyphenate.EMError;

import java.io.File;

/**
 * A body with an attached file. Sending "uploads" the file by copying it into the service's server
 * folder (remote url = that copy). A recipient's local url is a path in its own folder that exists
 * only after downloadAttachment (voice files and thumbnails are fetched at delivery).
 */
public abstract class EMFileMessageBody extends EMMessageBody {
    public enum EMDownloadStatus { DOWNLOADING, SUCCESSED, FAILED, PENDING }
    String localUrl;
    String remoteUrl;
    String fileName;
    long fileSize;
    EMDownloadStatus downloadStatus = EMDownloadStatus.SUCCESSED;

    EMFileMessageBody(File file) {
        localUrl = file.getAbsolutePath();
        fileName = file.getName();
        fileSize = file.length();
    }

    public String getLocalUrl() { return localUrl; }
    public String getRemoteUrl() { return remoteUrl; }
    public String getFileName() { return fileName; }
    public EMDownloadStatus downloadStatus() { return downloadStatus; }

    /** Copies the file (and the thumbnail, in subclasses) to the server folder. Returns an EMError code, 0 on success. */
    int upload(String msgId) {
        if (remoteUrl != null) return 0;
        File src = new File(localUrl);
        if (!src.isFile()) return EMError.FILE_NOT_FOUND;
        File dst = new File(EMService.serverDir(), msgId + "_" + fileName);
        if (!EMService.copy(src, dst)) return EMError.FILE_UPLOAD_FAILED;
        remoteUrl = dst.getAbsolutePath();
        return 0;
    }

    /** Copies the server file to the local url. Returns an EMError code, 0 on success. */
    int download() {
        if (new File(localUrl).isFile()) {
            downloadStatus = EMDownloadStatus.SUCCESSED;
            return 0;
        }
        if (remoteUrl == null || !new File(remoteUrl).isFile()) {
            downloadStatus = EMDownloadStatus.FAILED;
            return EMError.FILE_NOT_FOUND;
        }
        boolean ok = EMService.copy(new File(remoteUrl), new File(localUrl));
        downloadStatus = ok ? EMDownloadStatus.SUCCESSED : EMDownloadStatus.FAILED;
        return ok ? 0 : EMError.FILE_DOWNLOAD_FAILED;
    }

    @Override
    EMMessageBody copyFor(String user, String msgId) {
        EMFileMessageBody b = (EMFileMessageBody) super.copyFor(user, msgId);
        b.localUrl = new File(EMService.userDir(user), msgId + "_" + fileName).getAbsolutePath();
        b.downloadStatus = EMDownloadStatus.PENDING;
        return b;
    }

    /** Recipient-side path for a thumbnail, copied from the server now; null if the server has none. */
    static String fetchThumb(String remote, String user, String msgId) {
        if (remote == null) return null;
        File dst = new File(EMService.userDir(user), "thumb_" + msgId + "_" + new File(remote).getName());
        EMService.copy(new File(remote), dst);
        return dst.getAbsolutePath();
    }

    static String uploadThumb(String local, String msgId) {
        if (local == null || !new File(local).isFile()) return null;
        File dst = new File(EMService.serverDir(), "thumb_" + msgId + "_" + new File(local).getName());
        return EMService.copy(new File(local), dst) ? dst.getAbsolutePath() : null;
    }

    @Override
    public String toString() { return getClass().getSimpleName() + ":" + fileName + ",local=" + localUrl + ",remote=" + remoteUrl; }
}
