/*
 * Serialized state of one placed block: its definition id, the UUID of its visual if it has one,
 * and a map of string properties.
 */
package com.meltador.crashblock.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.UUID;

public class PlacedBlockData implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int id;
	public UUID uuid;
	public HashMap<String, String> properties = new HashMap<>();
	
	public PlacedBlockData(int id, UUID uuid) {
		this.id = id;
		this.uuid = uuid;
	}
}
