/*
 * Behaves exactly like CateAdapter; only the constructor is narrowed, so that it takes a list of
 * WeiDianEntity items.
 */
package com.galteria.adapter;

import android.content.Context;

import com.galteria.entity.WeiDianEntity;

import java.util.List;

/**
 * 微店左边的分类列表：与 CateAdapter 相同。
 */
public class ShangJiaWeiDianAdapter extends CateAdapter {
    public ShangJiaWeiDianAdapter(List<WeiDianEntity> listDatas, Context context) {
        super(listDatas, context);
    }
}
