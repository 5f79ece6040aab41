/*
 * Stand-in for the board framework library's SMARTUserHandle. The board's owner and default user
 * are both the system user, user 0.
 */
package com.norletor.commonframework;

import android.os.UserHandle;

public class SMARTUserHandle {
    public static boolean isOwnerUser() {
        return UserHandle.myUserId() == UserHandle.USER_SYSTEM;
    }

    public static boolean isDefaultUser() {
        return UserHandle.myUserId() == UserHandle.USER_SYSTEM;
    }
}
