package com.galteria.entity;

/**
 * 红酒商品: the same fields as GoodsEntity.
 */
public class ShangJiaCategory2Entity extends GoodsEntity {
}
