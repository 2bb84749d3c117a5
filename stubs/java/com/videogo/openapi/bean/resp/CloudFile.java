/*
 * Stand-in for the EZVIZ SDK's cloud recording file; only named as a parameter type.
 */
package com.videogo.openapi.bean.resp;

public class CloudFile {
}
