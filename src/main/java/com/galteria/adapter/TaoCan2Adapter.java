/*
 * Shows the same photo, title and mall-price cell as ShouYeGridViewAdapter, inflated from its own
 * row layout through the protected constructor.
 */
package com.galteria.adapter;

import android.content.Context;

import com.galteria.entity.GoodsEntity;
import com.galteria.galteria2.R;

import java.util.List;

/**
 * 商品列表的行：图片、名称和价格，与 ShouYeGridViewAdapter 相同。点击由宿主处理（打开商品详情）。
 */
public class TaoCan2Adapter extends ShouYeGridViewAdapter {
    public TaoCan2Adapter(List<? extends GoodsEntity> listDatas, Context context) {
        super(listDatas, context, R.layout.tao_can2_adapter_layout);
    }
}
