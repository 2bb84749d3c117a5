package com.valmefen.cloudpower.app.utils;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * 用设备上的应用打开本地文件
 */
public class AndroidFileUtil {

    /**
     * 按扩展名选出 MIME 类型的查看意图；不认识的扩展名用通配的类型
     */
    public static Intent openFile(String path) {
        String name = new File(path).getName();
        String extension = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), type == null ? "*/*" : type);
        return intent;
    }
}
