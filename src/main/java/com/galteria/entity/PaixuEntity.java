/*
 * Empty class with no fields or methods, so it carries no data.
 */
package com.galteria.entity;

public class PaixuEntity {
}
