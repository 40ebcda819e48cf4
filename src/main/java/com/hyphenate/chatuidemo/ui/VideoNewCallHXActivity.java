// Stand-in for the outgoing video call screen (a call needs the device's camera and a call server).
package com.hyphenate.chatuidemo.ui;

/**
 * The video form of the call stand-in: same screen, recorded with "is_video_call".
 */
public class VideoNewCallHXActivity extends VoiceNewCallHXActivity {

    @Override
    protected boolean isVideo() {
        return true;
    }
}
