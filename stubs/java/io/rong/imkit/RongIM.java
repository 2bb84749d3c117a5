/*
 * Stand-in for the RongCloud IM kit, a chat service that can't be had here: a plain stand-in that
 * lets the app ask for a private chat; no chat service is reached and no chat screen opens.
 */
package io.rong.imkit;

import android.content.Context;

public class RongIM {

    private static final RongIM INSTANCE = new RongIM();

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public void startPrivateChat(Context context, String targetUserId, String title) {
    }
}
