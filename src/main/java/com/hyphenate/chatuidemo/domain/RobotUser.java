package com.hyphenate.chatuidemo.domain;

import com.hyphenate.easeui.domain.EaseUser;

/**
 * A chat robot account. The app has none configured (DemoHelper.getRobotList() is empty); the
 * type is kept for the robot list the chat screen checks.
 */
public class RobotUser extends EaseUser {

    public RobotUser(String username) {
        super(username);
    }
}
