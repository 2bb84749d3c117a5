package com.valmefen.cloudpower.app.module.audit.utils;

import java.io.File;
import java.util.Map;

/**
 * 上传文件类设计 Interface that must be implemented by the MultiPartRequest callers.
 */
public interface MultiPartRequest {
    /**
     * Text fields and files are kept apart, each keyed by form parameter name.
     */
    public void addStringUpload(String param, String content);

    public Map<String, String> getStringUploads();

    public void addFileUpload(String param, File file);

    public Map<String, File> getFileUploads();
}
