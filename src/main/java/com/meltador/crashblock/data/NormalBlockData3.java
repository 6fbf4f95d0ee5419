/*
 * Third data version, adding the UUID of a core custom model, with converters from both earlier
 * versions.
 */
package com.meltador.crashblock.data;

import java.io.Serializable;
import java.util.UUID;

public class NormalBlockData3 extends NormalBlockData2 implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public UUID customModelUUID;
	
	public static NormalBlockData3 fromV1(NormalBlockData data) {
		// Version 1 data is converted in two steps through NormalBlockData2, so
		// customModelRotation ends as 0 and customModelUUID as null.
		return fromV2(NormalBlockData2.fromV1(data));
	}
	
	public static NormalBlockData3 fromV2(NormalBlockData2 data) {
		NormalBlockData3 data2 = new NormalBlockData3();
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
}
