/*
 * Stand-in for the EZVIZ SDK's recording file on a device; only named as a parameter type.
 */
package com.videogo.remoteplayback;

public class RemoteFileInfo {
}
