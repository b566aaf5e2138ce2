/*
 * Bean subtype that adds a length count and a name as public fields.
 */
package com.galteria.entity;

public class Dir extends Bean
{
	public int length;
	public String name;
}
