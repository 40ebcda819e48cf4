package com.hyphenate.chatuidemo.runtimepermissions;

import java.util.HashSet;
import java.util.Set;

/**
 * Result of one PermissionsManager request: onGranted once every asked permission is granted,
 * or onDenied with the first one refused (then nothing more is reported).
 */
public abstract class PermissionsResultAction {

    private final Set<String> pending = new HashSet<>();

    public abstract void onGranted();

    public abstract void onDenied(String permission);

    void waitFor(String[] permissions) {
        for (String permission : permissions) {
            pending.add(permission);
        }
    }

    /**
     * Takes one result; returns true when this action is done (granted all, or denied one).
     */
    synchronized boolean onResult(String permission, boolean granted) {
        if (!pending.remove(permission)) {
            return false;
        }
        if (!granted) {
            pending.clear();
            onDenied(permission);
            return true;
        }
        if (pending.isEmpty()) {
            onGranted();
            return true;
        }
        return false;
    }
}
