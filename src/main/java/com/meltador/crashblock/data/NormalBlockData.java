/*
 * First serialized version of a block definition; each later version subclasses it and keeps these
 * fields.
 */
package com.meltador.crashblock.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Material;

public class NormalBlockData implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String name;
	public int id;
	public Material type;
	public boolean customDurability;
	public float durability;
	public boolean customModel;
	public List<UUID> scripts = new ArrayList<>();
	
	public long createdOn;
	public UUID createdBy;
	/**
	 * Creation and modification times are epoch seconds, as set by the NormalBlock constructor.
	 */
	public long modifiedOn;
	public UUID modifiedBy;
}
