/*
 * Stand-in for the Universal Image Loader copy bundled in the EZVIZ SDK: wraps the served
 * loader's reason for a failed load.
 */
package com.videogo.universalimageloader.core.assist;

public class FailReason {

    private final com.nostra13.universalimageloader.core.assist.FailReason reason;

    public FailReason(com.nostra13.universalimageloader.core.assist.FailReason reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return reason.getType() + ": " + reason.getCause();
    }
}
