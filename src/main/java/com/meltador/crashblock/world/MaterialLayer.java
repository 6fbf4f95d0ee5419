/*
 * Plain holder pairing a material name with a maximum offset; it has no behavior.
 */
package com.meltador.crashblock.world;

public class MaterialLayer {
	
	public int max_offset;
	public String material;
	
}
