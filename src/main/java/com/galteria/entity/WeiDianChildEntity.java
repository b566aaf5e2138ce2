package com.galteria.entity;

/**
 * 微店商品: the same fields as GoodsEntity.
 */
public class WeiDianChildEntity extends GoodsEntity {
}
