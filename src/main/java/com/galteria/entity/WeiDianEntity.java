package com.galteria.entity;

/**
 * 微店分类: the same fields (shop_id, cate_id, cate_name) as a takeout menu category.
 */
public class WeiDianEntity extends ShopShangjiaCatEntity {
}
