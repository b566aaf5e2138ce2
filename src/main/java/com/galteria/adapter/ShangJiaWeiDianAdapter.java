package com.galteria.adapter;

import android.content.Context;

import com.galteria.entity.WeiDianEntity;

import java.util.List;

/**
 * 微店左边的分类列表: the category list of CateAdapter.
 */
public class ShangJiaWeiDianAdapter extends CateAdapter {
    public ShangJiaWeiDianAdapter(List<WeiDianEntity> listDatas, Context context) {
        super(listDatas, context);
    }
}
