/*
 * Static helpers for trimmed string length, straight-line map distance and hundredths-to-units
 * text.
 */
package com.galteria.utils;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;

import java.math.BigDecimal;

public class MyTextUtils {
	public static Integer getSize(String string){
		int size=string.trim().length();
		return size;
	}
	public static float getDistance(LatLng start, LatLng end) {
        float distance = AMapUtils.calculateLineDistance(start, end);
        return distance;
    }
	/**
	 * Divides the parsed number by 100 and rounds half-up to three places, so "12345" gives
	 * "123.45".
	 */
	public static String getS(String f) {
		 BigDecimal b = new BigDecimal(Float.parseFloat(f)/100);
	     float f1 = b.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();  
	      
		return f1+"";
	}
}
