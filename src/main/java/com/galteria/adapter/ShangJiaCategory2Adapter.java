package com.galteria.adapter;

import android.content.Context;

import com.galteria.entity.ShangJiaCategory2Entity;

import java.util.List;

/**
 * 红酒商品列表: the goods rows of TaoCan2Adapter.
 */
public class ShangJiaCategory2Adapter extends TaoCan2Adapter {
    public ShangJiaCategory2Adapter(List<ShangJiaCategory2Entity> listDatas, Context context) {
        super(listDatas, context);
    }
}
