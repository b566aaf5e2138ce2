/*
 * Plain holder with public id, text and path fields and no behavior.
 */
package com.galteria.entity;

public class Bean
{
	public String id;
	public String text;
	public String path;
}
