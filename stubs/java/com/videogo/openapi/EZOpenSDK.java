/*
 * Stand-in for the EZVIZ open SDK's entry point, a camera cloud service that can't be had here:
 * the monitor screens fetch the instance and call nothing on it.
 */
package com.videogo.openapi;

public class EZOpenSDK {

    private static final EZOpenSDK INSTANCE = new EZOpenSDK();

    public static EZOpenSDK getInstance() {
        return INSTANCE;
    }
}
