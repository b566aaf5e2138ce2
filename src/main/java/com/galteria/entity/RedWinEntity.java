package com.galteria.entity;

/**
 * 首页红酒: the same fields as GoodsEntity.
 */
public class RedWinEntity extends GoodsEntity {
}
