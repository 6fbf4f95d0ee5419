/*
 * Serializable state of one world generator: its name, identity, ordered script UUIDs, and
 * creation and modification times in epoch seconds with player UUIDs.
 */
package com.meltador.crashblock.world;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WorldGeneratorData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name;
	public UUID uuid;
	
	public List<UUID> scripts = new ArrayList<UUID>();
	
	public long createdOn;
	public UUID createdBy;
	
	public long modifiedOn;
	public UUID modifiedBy;
	
}
