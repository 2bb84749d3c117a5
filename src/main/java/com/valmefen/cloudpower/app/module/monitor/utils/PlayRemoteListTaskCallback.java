/*
 * Callbacks a playback task reports through: recording start results, cloud and local password
 * errors, exceptions with error and HTTP codes, capture results, task end and play success.
 */
package com.valmefen.cloudpower.app.module.monitor.utils;

import com.videogo.openapi.bean.resp.CloudFile;
import com.videogo.remoteplayback.RemoteFileInfo;

public interface PlayRemoteListTaskCallback {

    public void startRecordFail(int errorCode);

    public void startRecordSuccess(final String recordFileName);

    public void playCloudPasswordError(final CloudFile cloudFile);

    public void playLocalPasswordError(RemoteFileInfo remoteFileInfo);

    public void playException(int errorCode, int httpCode, String detail);

    public void playTaskOver(int timeTaskState);

    public void capturePictureSuccess(final String imgName);

    public void capturePictureFail(int errorCode);

    public void playSucess();
}
