/*
 * Holds shared constants: result code 10010, an upload limit of 20 images, and argument and result
 * keys that hold identical string values.
 */
package com.galteria.Constants;

public class Constan {
    /**
     * 返回码
     */
    public static final int RESULT_CHANGE = 10010;

    /**
     * 最大的上传图片数量
     */
    public static final int MAX_SIZE = 20;

    /**
     * 图片列表参数键
     */
    public static final String ARG_PHOTO_LIST = "com.example.selectimages.PHOTO_LIST";

    /**
     * 返回的图片列表键
     */
    public static final String RES_PHOTO_LIST = "com.example.selectimages.PHOTO_LIST";

}
