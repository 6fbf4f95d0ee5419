/*
 * Second data version, adding a custom model rotation, with a converter from the first version.
 */
package com.meltador.crashblock.data;

import java.io.Serializable;

public class NormalBlockData2 extends NormalBlockData implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public float customModelRotation;
	
	public static NormalBlockData2 fromV1(NormalBlockData data) {
		NormalBlockData2 data2 = new NormalBlockData2();
		data2.name = data.name;
		data2.id = data.id;
		data2.type = data.type;
		data2.customDurability = data.customDurability;
		data2.durability = data.durability;
		data2.customModel = data.customModel;
		// The script list is shared with the source object, not copied, and customModelRotation
		// stays 0.
		data2.scripts = data.scripts;
		data2.createdOn = data.createdOn;
		data2.createdBy = data.createdBy;
		data2.modifiedOn = data.modifiedOn;
		data2.modifiedBy = data.modifiedBy;
		return data2;
	}
}
