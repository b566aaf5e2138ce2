/*
 * Reuses TaoCan2Adapter's goods row unchanged, narrowing the constructor to
 * ShangJiaCategory2Entity lists, which must therefore be GoodsEntity subtypes.
 */
package com.galteria.adapter;

import android.content.Context;

import com.galteria.entity.ShangJiaCategory2Entity;

import java.util.List;

/**
 * 红酒商品列表：与 TaoCan2Adapter 的商品行相同。
 */
public class ShangJiaCategory2Adapter extends TaoCan2Adapter {
    public ShangJiaCategory2Adapter(List<ShangJiaCategory2Entity> listDatas, Context context) {
        super(listDatas, context);
    }
}
