/*
 * Turns a byte count into a short size string ending in B, K, M or G. Bytes and kilobytes show as
 * whole numbers. Megabytes keep up to two decimals and gigabytes up to three. Both go through the
 * default locale's NumberFormat, so the separators follow the device locale.
 */
package com.valmefen.cloudpower.app.utils;

import java.text.NumberFormat;

public class GetFileSize {
	 //定义GB的计算常量
    private static final long GIGABYTE = 1024 * 1024 * 1024;
    //定义MB的计算常量
    private static final long MEGABYTE = 1024 * 1024;
    //定义零常量
    private static final long ZERO = 0;

    public static String getFileSize(long size)
    {
        String resultSize;

		NumberFormat nf = NumberFormat.getInstance();
        // Negative counts also land here, e.g. -5 gives "-5B".
        if(size < 1024)
        {
            //如果当前Byte的值小于1KB
            resultSize = size + "B";
        }
        else if(size < MEGABYTE)
        {
        	//若小于1M,大于等于1K,显示123K
            resultSize = (size / 1024) + "K";
        }
        else if(size < GIGABYTE)
        {
        	//若小于1G,大于等于1M,保留两位小数显示M
        	nf.setMaximumFractionDigits(2);
			// Example: 1572864 / 1048576 = 1.5, and NumberFormat drops trailing zeros, so the
			// result is "1.5M" rather than "1.50M".
			double msize  = (double) size/MEGABYTE;
            String s = nf.format(msize);
            resultSize = s + "M";
        }
        else
        {
            //如果当前Byte的值大于等于1GB,保留三位小数显示G
            nf.setMaximumFractionDigits(3);
            // Example: 1610612736 bytes is exactly 1.5 GB and shows as "1.5G"; the locale may also
            // add grouping separators to large values.
            double gsize = (double) size/GIGABYTE;
            String s = nf.format(gsize);
            resultSize = s + "G";
        }
        return resultSize;
    }
}
