/*
 * Stand-in for the EZVIZ SDK's camera record: a camera's name, cover picture and online state.
 * Nothing here makes one, since no camera service is reached.
 */
package com.videogo.openapi.bean;

public class EZCameraInfo {

    private String cameraName;
    private String picUrl;
    private int onlineStatus;

    public String getCameraName() {
        return cameraName;
    }

    public String getPicUrl() {
        return picUrl;
    }

    /** 1 online, 0 offline. */
    public int getOnlineStatus() {
        return onlineStatus;
    }
}
