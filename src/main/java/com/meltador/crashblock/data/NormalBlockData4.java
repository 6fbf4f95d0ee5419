/*
 * Current data version, adding per-block settings for permission, drops, light, hardness,
 * explosions, break rules and sounds, with converters from every earlier version. The converters
 * copy only the older fields, so every new field takes the default declared here.
 */
package com.meltador.crashblock.data;

import java.io.Serializable;
import java.util.HashSet;

public class NormalBlockData4 extends NormalBlockData3 implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String permission = "";
	public String breakParticles = "";
	public boolean cancelDrop = false;
	/**
	 * NormalBlock.place reads this as one more than the level it places, so 0 or 1 means no light.
	 */
	public int lightLevel = 0;
	public float hardness = 2f;
	public boolean explosionImmunity = false;
	
	public HashSet<String> breakWhitelist = new HashSet<>();
	public String breakSoundName = "minecraft:block.stone.break";
	public float breakSoundVolume = 1;
	public float breakSoundPitch = 1;
	public String placeSoundName = "minecraft:block.stone.place";
	public float placeSoundVolume = 1;
	public float placeSoundPitch = 1;
	
	public static NormalBlockData4 fromV1(NormalBlockData data) {
		return fromV2(NormalBlockData2.fromV1(data));
	}
	
	/**
	 * A NormalBlockData3 passed here would lose its customModelUUID; NormalBlocks.load tests for
	 * version 3 before version 2, so such data reaches fromV3 instead.
	 */
	public static NormalBlockData4 fromV2(NormalBlockData2 data) {
		NormalBlockData4 data2 = new NormalBlockData4();
		data2.name = data.name;
		data2.id = data.id;
		data2.type = data.type;
		data2.customDurability = data.customDurability;
		data2.durability = data.durability;
		data2.customModel = data.customModel;
		data2.scripts = data.scripts;
		data2.createdOn = data.createdOn;
		data2.createdBy = data.createdBy;
		data2.modifiedOn = data.modifiedOn;
		data2.modifiedBy = data.modifiedBy;
		data2.customModelRotation = data.customModelRotation;
		return data2;
	}
	
	public static NormalBlockData4 fromV3(NormalBlockData3 data) {
		NormalBlockData4 data2 = new NormalBlockData4();
		data2.name = data.name;
		data2.id = data.id;
		data2.type = data.type;
		data2.customDurability = data.customDurability;
		data2.durability = data.durability;
		data2.customModel = data.customModel;
		data2.scripts = data.scripts;
		data2.createdOn = data.createdOn;
		data2.createdBy = data.createdBy;
		data2.modifiedOn = data.modifiedOn;
		data2.modifiedBy = data.modifiedBy;
		data2.customModelRotation = data.customModelRotation;
		data2.customModelUUID = data.customModelUUID;
		return data2;
	}
}
