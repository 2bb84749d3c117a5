/*
 * Static list of selected images, shared by the album, preview and form screens for the life of
 * the process.
 */
package com.valmefen.cloudpower.app.module.audit.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 报销单已选的图片，相册、预览和表单页共用
 */
public class Bimp {

    public static int max = 0;

    public static List<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
