/*
 * Reports whether external storage is mounted, by comparing the Environment state string with
 * MEDIA_MOUNTED.
 */
package com.valmefen.cloudpower.app.module.personset.utils;

import android.os.Environment;

public class Tools {
	/**
	 * 判断是否有外部存储设备sdcard
	 * @return true | false
	 */
	public static boolean hasSdcard(){
		String state = Environment.getExternalStorageState();
		if(state.equals(Environment.MEDIA_MOUNTED)){
			return true;
		}else{
			return false;
		}
	}
}
