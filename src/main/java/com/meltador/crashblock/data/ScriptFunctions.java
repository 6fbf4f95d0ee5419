/*
 * Registers named functions with FunctionsManager that scripts call to query, place, break and tag
 * custom blocks and multiblocks, fill chunk data from Perlin noise, create, clone and delete
 * worlds, and teleport entities to markers. Most block functions resolve a Block in the same way:
 * first the placed-block record stored at its position, and failing that the multiblock registered
 * there, whose origin record stands in for it. The place and break functions hand the block type's
 * first script a small Cancellable and stop as soon as the script sets it. Nothing is registered
 * until load runs, and generatorCache is the only static state, filled just while
 * createcustomworld builds a world.
 */
package com.meltador.crashblock.data;

import com.meltador.crashblock.Main;
import com.meltador.crashblock.VectUtils;
import com.meltador.crashblock.marker.Marker;
import com.meltador.crashblock.marker.MarkerListener;
import com.meltador.crashblock.marker.Markers;
import com.meltador.crashblock.multi.MultiBlock;
import com.meltador.crashblock.multi.MultiBlocks;
import com.meltador.crashblock.world.CustomChunkGenerator;
import com.meltador.crashblock.world.MaterialLayer;
import com.meltador.crashblock.world.WorldChunk;
import com.meltador.crashblock.world.WorldGenerator;
import com.meltador.crashblock.world.WorldManager;
import com.meltador.crashblock.world.WorldUtil;
import com.meltador.crashcore.model.ModelEditor;
import com.meltador.crashcore.model.ModelEntity;
import com.meltador.crashcore.net.ConnectionClientHandler;
import com.meltador.crashcore.script.FunctionsManager;
import com.meltador.crashcore.script.Pins;
import com.meltador.crashcore.script.Vector;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.noise.PerlinNoiseGenerator;
import org.joml.Vector3i;

public class ScriptFunctions {

	/**
	 * Registers every script function. Each lambda reads its arguments from pins.values by
	 * position, casting numbers from Double, and answers with a Pins holding zero or more results.
	 */
	public static void load()
	{
		// Answers true when a placed record exists at the block's position or a multiblock covers
		// it, so a multiblock part counts as a custom block.
		FunctionsManager.addFunction("iscrashblock", (pins) -> {
			Block b = (Block) pins.values[0];

			Vector3i vi = new Vector3i(b.getX(), b.getY(), b.getZ());
			PlacedBlockData data = NormalBlocks.getPlacedBlock(b.getWorld(), vi);

			if(data == null)
			{
				MultiBlock multi = MultiBlocks.getPlacedBlock(b.getWorld(), vi);
				if(multi != null)
				{
					data = multi.origin;
				}
			}

			return new Pins(data != null);
		});

		FunctionsManager.addFunction("setcrashblock", (pins) -> {
			// Script numbers arrive as Double, so the type id is truncated toward zero, for
			// example 12.9 becomes 12.
			int id = ((Double) pins.values[0]).intValue();
			Block b = (Block) pins.values[1];
			Player p = (Player) pins.values[2];
			Vector face = (Vector) pins.values[3];

			// Break the existing block first (if there is one); stop if its
			// script cancels the break.
			Vector3i vi = new Vector3i(b.getX(), b.getY(), b.getZ());
			PlacedBlockData data = NormalBlocks.getPlacedBlock(b.getWorld(), vi);
			Block origin = null;
			if(data == null)
			{
				MultiBlock multi = MultiBlocks.getPlacedBlock(b.getWorld(), vi);
				if(multi != null)
				{
					data = multi.origin;
					// The origin block is the one the multiblock was placed from. Breaking goes
					// through it, while the script below still receives the block that was
					// targeted.
					origin = VectUtils.toVector(multi.originPos).toLocation(b.getWorld()).getBlock();
				}
			}
			if(data != null)
			{
				NormalBlock block = NormalBlocks.getNormalBlock(data.id, null);
				if(block != null)
				{
					// A throwaway Cancellable that only stores the flag a script may set. Each
					// call builds its own, so one call's cancellation never leaks into another.
					Cancellable c = new Cancellable() {
						public boolean cancelled = false;

						@Override
						public void setCancelled(boolean cancel) {
							cancelled = cancel;
						}

						@Override
						public boolean isCancelled() {
							return cancelled;
						}
					};
					// The event goes to the block type's first script, with the player, this flag,
					// the main-hand item, the targeted block and the face.
					Scripts.getCompiledScript(block.data.scripts.get(0)).run("block_breakaction", p, c, p.getEquipment().getItemInMainHand(), b, face);
					if(c.isCancelled())
					{
						return new Pins();
					}

					// The block is cleared, or the origin's own block when b is part of a multiblock,
					// and breakBlock then removes the origin's record, entity and parts.
					(origin != null ? origin : b).setType(Material.AIR);
					block.breakBlock(origin != null ? origin : b, data);
				}
			}

			// Place the new block, rotated to the player's view.
			NormalBlock block = NormalBlocks.getNormalBlock(id, null);
			if(block != null)
			{
				Cancellable c = new Cancellable() {
					public boolean cancelled = false;

					@Override
					public void setCancelled(boolean cancel) {
						cancelled = cancel;
					}

					@Override
					public boolean isCancelled() {
						return cancelled;
					}
				};
				// prepare runs before the place script. If the script cancels, the record stored
				// at vi is removed and the world block type is never changed.
				PlacedBlockData placedData = block.prepare(b);
				Scripts.getCompiledScript(block.data.scripts.get(0)).run("block_placeaction", p, c, p.getEquipment().getItemInMainHand(), b, face, true);
				if(c.isCancelled())
				{
					NormalBlocks.removeBlockPlaced(b.getWorld().getUID().toString(), vi);

					return new Pins();
				}

				// The world block gets the type's material before place puts the display entity
				// in, and the entity is then turned using the player's eye yaw together with the
				// type's own model rotation.
				b.setType(block.data.type);
				float yaw = p.getEyeLocation().getYaw();
				ItemDisplay display = block.place(b, placedData, yaw);
				NormalBlocks.rotateBlock(display, yaw, block.data.customModelRotation);
			}

			return new Pins();
		});

		FunctionsManager.addFunction("setcrashblock2", (pins) -> {
			// Same flow as setcrashblock but with no player. values[2] is never read, and the
			// scripts receive null for the player and item and false as their last argument.
			int id = ((Double) pins.values[0]).intValue();
			Block b = (Block) pins.values[1];
			Vector face = (Vector) pins.values[3];

			// Break the existing block first (if there is one); stop if its
			// script cancels the break.
			Vector3i vi = new Vector3i(b.getX(), b.getY(), b.getZ());
			PlacedBlockData data = NormalBlocks.getPlacedBlock(b.getWorld(), vi);
			Block origin = null;
			if(data == null)
			{
				MultiBlock multi = MultiBlocks.getPlacedBlock(b.getWorld(), vi);
				if(multi != null)
				{
					data = multi.origin;
					origin = VectUtils.toVector(multi.originPos).toLocation(b.getWorld()).getBlock();
				}
			}
			if(data != null)
			{
				NormalBlock block = NormalBlocks.getNormalBlock(data.id, null);
				if(block != null)
				{
					Cancellable c = new Cancellable() {
						public boolean cancelled = false;

						@Override
						public void setCancelled(boolean cancel) {
							cancelled = cancel;
						}

						@Override
						public boolean isCancelled() {
							return cancelled;
						}
					};
					Scripts.getCompiledScript(block.data.scripts.get(0)).run("block_breakaction", null, c, null, b, face, false);
					if(c.isCancelled())
					{
						return new Pins();
					}

					(origin != null ? origin : b).setType(Material.AIR);
					block.breakBlock(origin != null ? origin : b, data);
				}
			}

			// Place the new block without a player.
			NormalBlock block = NormalBlocks.getNormalBlock(id, null);
			if(block != null)
			{
				Cancellable c = new Cancellable() {
					public boolean cancelled = false;

					@Override
					public void setCancelled(boolean cancel) {
						cancelled = cancel;
					}

					@Override
					public boolean isCancelled() {
						return cancelled;
					}
				};
				PlacedBlockData placedData = block.prepare(b);
				Scripts.getCompiledScript(block.data.scripts.get(0)).run("block_placeaction", null, c, null, b, face, false);
				if(c.isCancelled())
				{
					NormalBlocks.removeBlockPlaced(b.getWorld().getUID().toString(), vi);

					return new Pins();
				}

				b.setType(block.data.type);
				// With no player to face, the entity is placed and rotated at yaw 0.
				ItemDisplay display = block.place(b, placedData, 0.0f);
				NormalBlocks.rotateBlock(display, 0.0f, block.data.customModelRotation);
			}

			return new Pins();
		});

		FunctionsManager.addFunction("breakblock", (pins) -> {
			// Breaks a custom block through its script, or falls back to a normal natural break
			// with drops. The fallback is also taken when a record exists but its id matches no
			// block type.
			Block b = (Block) pins.values[0];

			Vector3i vi = new Vector3i(b.getX(), b.getY(), b.getZ());
			PlacedBlockData data = NormalBlocks.getPlacedBlock(b.getWorld(), vi);
			Block origin = null;
			if(data == null)
			{
				MultiBlock multi = MultiBlocks.getPlacedBlock(b.getWorld(), vi);
				if(multi != null)
				{
					data = multi.origin;
					origin = VectUtils.toVector(multi.originPos).toLocation(b.getWorld()).getBlock();
				}
			}

			if(data != null)
			{
				NormalBlock block = NormalBlocks.getNormalBlock(data.id, null);
				if(block != null)
				{
					Cancellable c = new Cancellable() {
						public boolean cancelled = false;

						@Override
						public void setCancelled(boolean cancel) {
							cancelled = cancel;
						}

						@Override
						public boolean isCancelled() {
							return cancelled;
						}
					};
					// No face is known here, so the script receives a zero vector.
					Scripts.getCompiledScript(block.data.scripts.get(0)).run("block_breakaction", null, c, null, b, new Vector(0.0f, 0.0f, 0.0f), false);
					if(c.isCancelled())
					{
						return new Pins();
					}

					(origin != null ? origin : b).setType(Material.AIR);

					block.breakBlock(origin != null ? origin : b, data);
					// Returning here keeps breakNaturally from also running on a custom block that
					// was already removed.
					return new Pins();
				}
			}

			b.breakNaturally();

			return new Pins();
		});

		FunctionsManager.addFunction("breakwithtool", (pins) -> {
			Block b = (Block) pins.values[0];
			// Like breakblock, but the fallback break uses the named material as the tool.
			// "diamond pickaxe" becomes DIAMOND_PICKAXE, and an unknown name breaks nothing.
			String material = (String) pins.values[1];

			Vector3i vi = new Vector3i(b.getX(), b.getY(), b.getZ());
			PlacedBlockData data = NormalBlocks.getPlacedBlock(b.getWorld(), vi);
			Block origin = null;
			if(data == null)
			{
				MultiBlock multi = MultiBlocks.getPlacedBlock(b.getWorld(), vi);
				if(multi != null)
				{
					data = multi.origin;
					origin = VectUtils.toVector(multi.originPos).toLocation(b.getWorld()).getBlock();
				}
			}

			if(data != null)
			{
				NormalBlock block = NormalBlocks.getNormalBlock(data.id, null);
				if(block != null)
				{
					Cancellable c = new Cancellable() {
						public boolean cancelled = false;

						@Override
						public void setCancelled(boolean cancel) {
							cancelled = cancel;
						}

						@Override
						public boolean isCancelled() {
							return cancelled;
						}
					};
					Scripts.getCompiledScript(block.data.scripts.get(0)).run("block_breakaction", null, c, null, b, new Vector(0.0f, 0.0f, 0.0f), false);

					if(c.isCancelled())
					{
						return new Pins();
					}

					(origin != null ? origin : b).setType(Material.AIR);

					block.breakBlock(origin != null ? origin : b, data);
					return new Pins();
				}
			}

			Material mat = Material.getMaterial(material.replace(" ", "_").toUpperCase());
			if(mat != null)
			{
				b.breakNaturally(new ItemStack(mat));
			}

			return new Pins();
		});

		// An empty value deletes the property instead of storing "", so blockproperty later
		// answers "" in either case.
		FunctionsManager.addFunction("setblockproperty", (pins) -> {
			Block b = (Block) pins.values[0];
			String name = (String) pins.values[1];
			String value = (String) pins.values[2];

			Vector3i vi = new Vector3i(b.getX(), b.getY(), b.getZ());
			PlacedBlockData data = NormalBlocks.getPlacedBlock(b.getWorld(), vi);
			if(data == null)
			{
				MultiBlock multi = MultiBlocks.getPlacedBlock(b.getWorld(), vi);
				if(multi != null)
				{
					data = multi.origin;
					// The record is saved under the origin's position, because that is the key the
					// multiblock's shared record lives under.
					vi = multi.originPos;
				}
			}

			if(data != null)
			{
				if(value.isEmpty())
				{
					data.properties.remove(name);
				}
				else
				{
					data.properties.put(name, value);
				}

				NormalBlocks.saveBlockPlaced(b.getWorld().getUID().toString(), vi, data);
			}

			return new Pins();
		});

		// Reads a property from the block's record or its multiblock origin, answering "" when
		// there is no record or the key is absent.
		FunctionsManager.addFunction("blockproperty", (pins) -> {
			Block b = (Block) pins.values[0];
			String name = (String) pins.values[1];

			Vector3i vi = new Vector3i(b.getX(), b.getY(), b.getZ());
			PlacedBlockData data = NormalBlocks.getPlacedBlock(b.getWorld(), vi);
			if(data == null)
			{
				MultiBlock multi = MultiBlocks.getPlacedBlock(b.getWorld(), vi);
				if(multi != null)
				{
					data = multi.origin;
				}
			}

			if(data != null)
			{
				String value = data.properties.get(name);
				if(value != null)
				{
					return new Pins(value);
				}
			}

			return new Pins("");
		});

		// Answers a found flag plus an entity. The stored uuid is tried first as a live entity; if
		// none is loaded, it is used as a model key and the first loaded entity among the model's
		// uuids is returned.
		FunctionsManager.addFunction("crashblockentity", (pins) -> {
			Block b = (Block) pins.values[0];

			Vector3i vi = new Vector3i(b.getX(), b.getY(), b.getZ());
			PlacedBlockData data = NormalBlocks.getPlacedBlock(b.getWorld(), vi);
			if(data == null)
			{
				MultiBlock multi = MultiBlocks.getPlacedBlock(b.getWorld(), vi);
				if(multi != null)
				{
					data = multi.origin;
				}
			}

			if(data != null)
			{
				if(data.uuid != null)
				{
					Entity ent = Bukkit.getEntity(data.uuid);
					if(ent != null)
					{
						return new Pins(true, ent);
					}

					ModelEntity model = ModelEditor.entities.get(data.uuid);
					if(model != null)
					{
						Collection<UUID> uuids = model.data.uuids.values();
						if(uuids.size() > 0)
						{
							for(UUID uuid : uuids)
							{
								ent = Bukkit.getEntity(uuid);
								if(ent != null)
								{
									return new Pins(true, ent);
								}
							}
						}
					}
				}
			}

			return new Pins(false, null);
		});

		// Answers the model entity registered under the record's uuid, with false and null when
		// there is no record, no uuid or no model.
		FunctionsManager.addFunction("crashblockmodel", (pins) -> {
			Block b = (Block) pins.values[0];

			Vector3i vi = new Vector3i(b.getX(), b.getY(), b.getZ());
			PlacedBlockData data = NormalBlocks.getPlacedBlock(b.getWorld(), vi);
			if(data == null)
			{
				MultiBlock multi = MultiBlocks.getPlacedBlock(b.getWorld(), vi);
				if(multi != null)
				{
					data = multi.origin;
				}
			}

			if(data != null && data.uuid != null)
			{
				ModelEntity model = ModelEditor.entities.get(data.uuid);
				if(model != null)
				{
					return new Pins(true, model);
				}
			}

			return new Pins(false, null);
		});

		// Stores the model's uuid on the record so crashblockmodel and crashblockentity can find
		// it later. Multiblock parts write to the origin's record.
		FunctionsManager.addFunction("setcrashblockmodel", (pins) -> {
			Block b = (Block) pins.values[0];
			ModelEntity model = (ModelEntity) pins.values[1];

			Vector3i vi = new Vector3i(b.getX(), b.getY(), b.getZ());
			PlacedBlockData data = NormalBlocks.getPlacedBlock(b.getWorld(), vi);
			if(data == null)
			{
				MultiBlock multi = MultiBlocks.getPlacedBlock(b.getWorld(), vi);
				if(multi != null)
				{
					data = multi.origin;
					vi = multi.originPos;
				}
			}

			if(data != null)
			{
				data.uuid = model.data.uuid;

				NormalBlocks.saveBlockPlaced(b.getWorld().getUID().toString(), vi, data);
			}

			return new Pins();
		});

		FunctionsManager.addFunction("crashblockrotation", (pins) -> {
			Block b = (Block) pins.values[0];
			// The direction is copied before the task is scheduled, and the copy is the one
			// normalized later.
			Vector d = ((Vector) pins.values[1]).copy();

			// Turn the block's entity to face the given direction one tick later.
			Bukkit.getScheduler().runTaskLater(Main.INSTANCE, () -> {
				// The lookup runs inside the delayed task and checks only a record stored directly
				// at this block, not a multiblock covering it.
				Vector3i vi = new Vector3i(b.getX(), b.getY(), b.getZ());
				PlacedBlockData data = NormalBlocks.getPlacedBlock(b.getWorld(), vi);
				if(data != null)
				{
					if(data.uuid != null)
					{
						Entity ent = Bukkit.getEntity(data.uuid);
						if(ent != null)
						{
							d.normalize();

							// A unit direction gives pitch from its y and yaw from x and z.
							// (0,0,1) gives yaw 0 and pitch 0, (1,0,0) gives yaw -90, and (0,-1,0)
							// gives pitch 90.
							float pitch = (float) Math.toDegrees(Math.asin(-d.values[1]));
							float yaw = (float) Math.toDegrees(Math.atan2(-d.values[0], d.values[2]));

							ent.setRotation(yaw, pitch);
						}
					}
				}
			}, 1);

			return new Pins();
		});

		// Needs a custom block already placed at b to act as origin. Each map key is an offset "dx
		// dy dz" and each value a material name. Nothing in the world changes unless every part
		// passes validation.
		FunctionsManager.addFunction("placemultiblock", (pins) -> {
			Block b = (Block) pins.values[0];
			// First pass; get all blocks and validate them.
			HashMap<String, String> map = (HashMap<String, String>) pins.values[1];
			Vector3i v = VectUtils.toVector3i(b.getLocation().toVector());
			World world = b.getWorld();

			// Get the origin.
			PlacedBlockData data = NormalBlocks.getPlacedBlock(world, v);
			if(data != null)
			{
				HashMap<Block, Material> parts = new HashMap<Block, Material>();
				try
				{
					for(Map.Entry<String, String> entry : map.entrySet())
					{
						String[] pos = entry.getKey().split(" ");

						// Offsets go through Double before truncation, so "1.7 0 -2" gives (1, 0,
						// -2).
						Vector vect = new Vector(Double.valueOf(pos[0]).intValue(), Double.valueOf(pos[1]).intValue(),
								Double.valueOf(pos[2]).intValue());

						Location loc = new Location(world, b.getX() + vect.values[0], b.getY() + vect.values[1],
								b.getZ() + vect.values[2]);

						// Unlike the other material lookups here, spaces are not replaced, so
						// names must already use underscores.
						Material mat = Material.valueOf(entry.getValue().toUpperCase());

						Block target = loc.getBlock();
						Material currentMat = target.getType();

						// A target is only accepted when it can hold the material and is currently
						// air, grass, tall grass, water or lava. One bad target rejects the whole
						// multiblock.
						if(target.canPlace(mat.createBlockData()) && (currentMat.isAir() || currentMat == Material.GRASS
								|| currentMat == Material.TALL_GRASS || currentMat == Material.WATER
								|| currentMat == Material.LAVA))
						{
							parts.put(target, mat);
						}
						else
						{
							return new Pins(false);
						}
					}
				}
				catch(IllegalArgumentException ex)
				{
					// Covers Material.valueOf on an unknown name and NumberFormatException from an
					// offset that isn't a number.
					return new Pins(false);
				}

				// Second pass; actually set each block to it's material,
				// then create a MultiBlock object for it and add it to
				// the saved MultiBlocks.
				MultiBlock origin = new MultiBlock();
				origin.originPos = v;
				origin.origin = data;

				StringBuilder str = new StringBuilder();
				for(Map.Entry<Block, Material> entry : parts.entrySet())
				{
					entry.getKey().setType(entry.getValue());

					Vector3i vi = VectUtils.toVector3i(entry.getKey().getLocation().toVector());
					MultiBlocks.putPlacedBlock(world.getUID().toString(), vi, origin);

					// Builds the part list. With b at (10,64,5) and offsets "0 1 0" and "1 0 0" it
					// becomes "10 65 5:11 64 5" or the reverse, following HashMap order.
					str.append(vi.x).append(" ").append(vi.y).append(" ").append(vi.z).append(":");
				}

				// Drops the trailing colon; with an empty map the builder stays empty.
				str.setLength(Math.max(str.length() - 1, 0));
				data.properties.put("internal_multiblock", str.toString());
				// Written as "x y z" so multiblockorigin can parse it back.
				data.properties.put("origin_multiblock", b.getX() + " " + b.getY() + " " + b.getZ());

				NormalBlocks.saveBlockPlaced(b.getWorld().getUID().toString(), v, data);

				// Done
				return new Pins(true);
			}

			return new Pins(false);
		});

		// Same two passes as placemultiblock, but each offset is first turned about the vertical
		// axis by an angle derived from the player's yaw and the block type's model rotation.
		FunctionsManager.addFunction("placemultiblockrotated", (pins) -> {
			Block b = (Block) pins.values[0];
			// First pass; get all blocks and validate them.
			HashMap<String, String> map = (HashMap<String, String>) pins.values[1];
			Player p = (Player) pins.values[2];
			Vector3i v = VectUtils.toVector3i(b.getLocation().toVector());
			World world = b.getWorld();

			// Get the origin.
			PlacedBlockData data = NormalBlocks.getPlacedBlock(world, v);
			if(data != null)
			{
				// Get block's custom rotation.
				NormalBlock normalBlock = NormalBlocks.getNormalBlock(data.id, null);
				if(normalBlock == null)
				{
					return new Pins(false);
				}
				// A returned angle of 0 leaves the offsets unrotated.
				int angle = NormalBlocks.rotateMultiBlock(p.getEyeLocation().getYaw(), normalBlock.data.customModelRotation);

				HashMap<Block, Material> parts = new HashMap<Block, Material>();
				try
				{
					for(Map.Entry<String, String> entry : map.entrySet())
					{
						String[] pos = entry.getKey().split(" ");

						Vector vect = new Vector(Double.valueOf(pos[0]).intValue(), Double.valueOf(pos[1]).intValue(),
								Double.valueOf(pos[2]).intValue());

						if(angle != 0)
						{
							// The angle is in degrees and is converted for rotateVector, with the
							// rotation axis pointing down the y axis.
							vect = vect.rotateVector(new float[] {0.0f, -1.0f, 0.0f}, Math.toRadians(angle));
						}

						// The rotated offset may be fractional, and the Location is built from
						// those doubles before its block is taken.
						Location loc = new Location(world, b.getX() + vect.values[0], b.getY() + vect.values[1],
								b.getZ() + vect.values[2]);

						Material mat = Material.valueOf(entry.getValue().toUpperCase());

						Block target = loc.getBlock();
						Material currentMat = target.getType();

						if(target.canPlace(mat.createBlockData()) && (currentMat.isAir() || currentMat == Material.GRASS
								|| currentMat == Material.TALL_GRASS || currentMat == Material.WATER
								|| currentMat == Material.LAVA))
						{
							parts.put(target, mat);
						}
						else
						{
							return new Pins(false);
						}
					}
				}
				catch(IllegalArgumentException ex)
				{
					return new Pins(false);
				}

				// Second pass; actually set each block to it's material,
				// then create a MultiBlock object for it and add it to
				// the saved MultiBlocks.
				MultiBlock origin = new MultiBlock();
				origin.originPos = v;
				origin.origin = data;

				StringBuilder str = new StringBuilder();
				for(Map.Entry<Block, Material> entry : parts.entrySet())
				{
					entry.getKey().setType(entry.getValue());

					Vector3i vi = VectUtils.toVector3i(entry.getKey().getLocation().toVector());
					MultiBlocks.putPlacedBlock(world.getUID().toString(), vi, origin);

					str.append(vi.x).append(" ").append(vi.y).append(" ").append(vi.z).append(":");
				}

				str.setLength(Math.max(str.length() - 1, 0));
				data.properties.put("internal_multiblock", str.toString());
				data.properties.put("origin_multiblock", b.getX() + " " + b.getY() + " " + b.getZ());

				NormalBlocks.saveBlockPlaced(b.getWorld().getUID().toString(), v, data);

				// Done
				return new Pins(true);
			}

			return new Pins(false);
		});

		// Answers the multiblock's origin block, read from the origin_multiblock property. A plain
		// custom block or a non-custom block answers itself.
		FunctionsManager.addFunction("multiblockorigin", (pins) -> {
			Block b = (Block) pins.values[0];

			Vector3i v = VectUtils.toVector3i(b.getLocation().toVector());
			World world = b.getWorld();

			PlacedBlockData data = NormalBlocks.getPlacedBlock(world, v);
			if(data == null)
			{
				MultiBlock multi = MultiBlocks.getPlacedBlock(world, v);
				if(multi != null)
				{
					data = multi.origin;
				}
			}

			// Parses the "x y z" written by placemultiblock; without it, or on a block that is no
			// custom block, the input block itself is returned.
			String str = data != null ? data.properties.get("origin_multiblock") : null;
			if(str != null)
			{
				String[] strs = str.split(" ");
				return new Pins(
						world.getBlockAt(Integer.parseInt(strs[0]), Integer.parseInt(strs[1]), Integer.parseInt(strs[2])));
			}

			return new Pins(b);
		});

		// Sends a key and value to the block's script through transmit, answering whether the
		// script cancelled. A block with no record or no known type answers true.
		FunctionsManager.addFunction("transmitblockdata", (pins) -> {
			Block b = (Block) pins.values[0];
			String key = (String) pins.values[1];
			String value = (String) pins.values[2];

			Vector3i v = VectUtils.toVector3i(b.getLocation().toVector());
			World world = b.getWorld();

			PlacedBlockData data = NormalBlocks.getPlacedBlock(world, v);
			if(data == null)
			{
				MultiBlock multi = MultiBlocks.getPlacedBlock(world, v);
				if(multi != null)
				{
					data = multi.origin;
				}
			}

			if(data == null)
			{
				return new Pins(true);
			}

			NormalBlock block = NormalBlocks.getNormalBlock(data.id, null);
			if(block == null)
			{
				return new Pins(true);
			}

			// Notify
			Cancellable e = new Cancellable() {
				public boolean cancelled = false;

				@Override
				public void setCancelled(boolean cancel) {
					cancelled = cancel;
				}

				@Override
				public boolean isCancelled() {
					return cancelled;
				}
			};
			Scripts.getCompiledScript(block.data.scripts.get(0)).transmit(key, b, e, value);
			return new Pins(e.isCancelled());
		});

		// chunkgen2dlayers(chunk_data, octaves, frequency, amplitude,
		// normalized, ymax, ymin, layers)
		FunctionsManager.addFunction("chunkgen2dlayers", (pins) -> {
			// Arguments follow the signature above. ymax and ymin are truncated to int, and layers
			// is a JSON array of objects holding max_offset and material.
			WorldChunk info = (WorldChunk) pins.values[0];
			Double octaves = (Double) pins.values[1];
			Double frequency = (Double) pins.values[2];
			Double amplitude = (Double) pins.values[3];
			Boolean normalized = (Boolean) pins.values[4];
			int ymax = ((Double) pins.values[5]).intValue();
			int ymin = ((Double) pins.values[6]).intValue();
			String materials = (String) pins.values[7];

			// Parse layers from JSON.
			JsonArray array = ConnectionClientHandler.gson.fromJson(materials, JsonArray.class);
			List<MaterialLayer> layers = new ArrayList<MaterialLayer>();

			for(int i = 0; i < array.size(); i++ )
			{
				JsonObject obj = array.get(i).getAsJsonObject();

				MaterialLayer layer = new MaterialLayer();
				layer.max_offset = obj.get("max_offset").getAsInt();
				layer.material = obj.get("material").getAsString();

				layers.add(layer);
			}

			// Generate.
			PerlinNoiseGenerator gen = new PerlinNoiseGenerator(info.worldInfo.getSeed());

			// Covers the 16 by 16 columns of the chunk, feeding noise with world coordinates
			// (chunk index times 16 plus the local offset) scaled by frequency.
			for(int x = 0; x < 16; x++ )
			{
				for(int z = 0; z < 16; z++ )
				{
					// The noise is shifted into a fraction of the height range. With ymin 60, ymax
					// 100 and noise 0.2 this gives 40 * 0.6 = 24, filling y 60 to 83.
					int height = (int) ((ymax - ymin) * (0.5 * gen.noise(
							(info.chunkX * 16 + x) * frequency.doubleValue(), (info.chunkZ * 16 + z) * frequency.doubleValue(),
							octaves.intValue(), frequency.doubleValue(), amplitude.doubleValue(), normalized.booleanValue())
							+ 0.5));

					for(int y = ymin; y < (ymin + height); y++ )
					{
						for(MaterialLayer layer : layers)
						{
							// The first matching layer wins. A non-negative max_offset covers the
							// bottom max_offset blocks above ymin, and a negative one covers up to
							// that many below the column top. With height 24, layers of -3 stone
							// then -1 dirt give stone for 0 to 20 and dirt for 21 and 22, leaving
							// 23 to any later layer. An offset of 0 never matches.
							if(((layer.max_offset >= 0) && ((y - ymin) < layer.max_offset))
									|| ((layer.max_offset < 0) && ((y - ymin) < (height + layer.max_offset))))
							{
								Material mat = Material.getMaterial(layer.material.replace(" ", "_").toUpperCase());
								if(mat != null)
								{
									info.chunkData.setBlock(x, y, z, mat);
								}
								// The loop breaks even when the material name is unknown, so that
								// cell is left as it was rather than falling to the next layer.
								break;
							}
						}
					}
				}
			}

			return new Pins();
		});

		// chunkgen3dlayers(chunk_data, octaves, frequency, amplitude,
		// normalized, ymax, ymin, activation_threshold, layers)
		FunctionsManager.addFunction("chunkgen3dlayers", (pins) -> {
			WorldChunk info = (WorldChunk) pins.values[0];
			Double octaves = (Double) pins.values[1];
			Double frequency = (Double) pins.values[2];
			Double amplitude = (Double) pins.values[3];
			Boolean normalized = (Boolean) pins.values[4];
			int ymax = ((Double) pins.values[5]).intValue();
			int ymin = ((Double) pins.values[6]).intValue();
			Double activation = (Double) pins.values[7];
			String materials = (String) pins.values[8];

			// Parse layers from JSON.
			JsonArray array = ConnectionClientHandler.gson.fromJson(materials, JsonArray.class);
			List<MaterialLayer> layers = new ArrayList<MaterialLayer>();

			for(int i = 0; i < array.size(); i++ )
			{
				JsonObject obj = array.get(i).getAsJsonObject();

				MaterialLayer layer = new MaterialLayer();
				layer.max_offset = obj.get("max_offset").getAsInt();
				layer.material = obj.get("material").getAsString();

				layers.add(layer);
			}

			// Generate.
			PerlinNoiseGenerator gen = new PerlinNoiseGenerator(info.worldInfo.getSeed());

			// Each cell in ymin to ymax-1 is solid when its 3D noise reaches the activation
			// threshold.
			for(int x = 0; x < 16; x++ )
			{
				for(int z = 0; z < 16; z++ )
				{
					// y_relative is the cell's depth into the current solid run, counted from its
					// bottom, and y_relative_max is that run's length. Both reset to 0 at each new
					// column.
					int y_relative = 0;
					int y_relative_max = 0;
					for(int y = ymin; y < ymax; y++ )
					{
						double value = gen.noise((info.chunkX * 16 + x) * frequency.doubleValue(), y * frequency.doubleValue(),
								(info.chunkZ * 16 + z) * frequency.doubleValue(), octaves.intValue(), frequency.doubleValue(),
								amplitude.doubleValue(), normalized.booleanValue());
						if(value >= activation)
						{
							// Calculate max height when we first find the
							// surface.
							if(y_relative == 0)
							{
								// At the bottom cell of a run, this scans upward until the noise
								// drops below the threshold or ymax is reached. Solid cells at y
								// 10 to 14 give a length of 5.
								y_relative_max = 1;
								for(int y2 = y + 1; y2 < ymax; y2++ )
								{
									double value2 = gen.noise((info.chunkX * 16 + x) * frequency.doubleValue(),
											y2 * frequency.doubleValue(), (info.chunkZ * 16 + z) * frequency.doubleValue(),
											octaves.intValue(), frequency.doubleValue(), amplitude.doubleValue(),
											normalized.booleanValue());
									if(value2 < activation)
									{
										break;
									}
									y_relative_max++;
								}
							}

							for(MaterialLayer layer : layers)
							{
								// Same layer rule as the 2D version, but measured within the run.
								// With a length of 5 and max_offset -1, cells 10 to 13 match and
								// 14 falls to a later layer.
								if(((layer.max_offset >= 0) && (y_relative < layer.max_offset))
										|| ((layer.max_offset < 0) && (y_relative < (y_relative_max + layer.max_offset))))
								{
									Material mat = Material.getMaterial(layer.material.replace(" ", "_").toUpperCase());
									if(mat != null)
									{
										info.chunkData.setBlock(x, y, z, mat);
									}
									break;
								}
							}

							y_relative++;
						}
						else
						{
							// A gap ends the run, so the next solid cell starts a new run and its
							// length is measured again.
							y_relative = 0;
						}
					}
				}
			}

			return new Pins();
		});

		FunctionsManager.addFunction("chunkgensetblock", (pins) -> {
			WorldChunk info = (WorldChunk) pins.values[0];
			Vector vect = (Vector) pins.values[1];
			String type = (String) pins.values[2];

			Material mat = Material.getMaterial(type.replace(" ", "_").toUpperCase());
			if(mat != null)
			{
				// Coordinates are chunk-local and truncated toward zero. An unknown material name
				// leaves the chunk unchanged.
				info.chunkData.setBlock((int) vect.values[0], (int) vect.values[1], (int) vect.values[2], mat);
			}

			return new Pins();
		});

		FunctionsManager.addFunction("chunkgengetblock", (pins) -> {
			WorldChunk info = (WorldChunk) pins.values[0];
			Vector vect = (Vector) pins.values[1];

			// Answers the enum name of the material in the chunk data, such as STONE.
			return new Pins(info.chunkData.getType((int) vect.values[0], (int) vect.values[1], (int) vect.values[2])
					.toString());
		});

		FunctionsManager.addFunction("createworld", (pins) -> {
			String name = (String) pins.values[0];

			// Answers whatever Bukkit.createWorld returns for a default creator with this name.
			return new Pins(Bukkit.createWorld(new WorldCreator(name)));
		});

		// Builds a new world driven by a registered generator's first script. It answers null
		// rather than an empty Pins when the name is already loaded or the id matches no
		// generator.
		FunctionsManager.addFunction("createcustomworld", (pins) -> {
			String name = (String) pins.values[0];
			String genId = (String) pins.values[1];

			// UUID.fromString throws when genId is not a well-formed UUID.
			final WorldGenerator gen = WorldManager.generators.get(UUID.fromString(genId));

			if((Bukkit.getWorld(name) == null) && (gen != null))
			{
				WorldCreator creator = new WorldCreator(name);
				creator.generator(new CustomChunkGenerator());

				// Script id is kept in generatorCache while the world is created.
				UUID uuid = gen.data.scripts.get(0);
				ScriptFunctions.generatorCache.put(name, uuid);

				World world = Bukkit.createWorld(creator);
				// The script id is also stored in the world's persistent data under WORLD_SCRIPT.
				world.getPersistentDataContainer().set(WorldManager.WORLD_SCRIPT, PersistentDataType.STRING, uuid.toString());

				ScriptFunctions.generatorCache.remove(name);

				return new Pins(world);
			}

			return null;
		});

		FunctionsManager.addFunction("deleteworld", (pins) -> {
			World world = (World) pins.values[0];
			// The folder path is just the world name, resolved against the process working
			// directory.
			File file = new File(world.getName());

			// Matched in lower case, so these names are never unloaded or deleted in any spelling.
			switch(world.getName().toLowerCase())
			{
				case "world":
				case "world_nether":
				case "world_the_end":
				case "logs":
				case "plugins":
				case "config":
					break;

				default:
					// Unloads without saving chunks, and deletes the folder only when the unload
					// succeeded.
					if(Bukkit.unloadWorld(world, false))
					{
						ScriptFunctions.deleteDir(file);
					}
			}

			return new Pins();
		});

		FunctionsManager.addFunction("cloneworld", (pins) -> {
			World origin = (World) pins.values[0];
			String target = (String) pins.values[1];

			// An already loaded world with the target name is returned as is instead of being
			// copied over.
			World newWorld = Bukkit.getWorld(target);
			if(newWorld == null)
			{
				newWorld = WorldUtil.copyWorld(origin, target);
			}

			return new Pins(newWorld);
		});

		// Finds the first marker with the id by a linear scan. An unknown id does nothing. Every
		// target point passes through MarkerListener.getTerrain before the teleport.
		FunctionsManager.addFunction("marker_teleport", (pins) -> {
			Entity entity = (Entity) pins.values[0];
			int id = ((Double) pins.values[1]).intValue();

			Marker current = null;
			for(Marker m : Markers.markers)
			{
				if(m.data.id == id)
				{
					current = m;
					break;
				}
			}
			if(current != null)
			{
				// Teleport
				if(current.data.type == 0)
				{
					// Type 0 aims at the centre of the marker's block in x and z.
					entity.teleport(MarkerListener.getTerrain(new Location(Bukkit.getWorld(current.data.world),
							current.data.x + 0.5, current.data.y, current.data.z + 0.5)));
				}
				// Teleport
				else if(current.data.type == 1)
				{
					// Type 1 picks each axis independently in the range from minus radius to plus
					// radius around the point, giving a cube rather than a sphere.
					entity.teleport(MarkerListener.getTerrain(
							new Location(Bukkit.getWorld(current.data.world),
									current.data.x + (current.data.radius * ((Math.random() * 2.0) - 1.0)),
									current.data.y + (current.data.radius * ((Math.random() * 2.0) - 1.0)),
									current.data.z + (current.data.radius * ((Math.random() * 2.0) - 1.0)))));
				}
				// Teleport
				else
				{
					// Other types pick a uniform point in the box from (x,y,z) toward (x2,y2,z2).
					// For example x 10 and x2 20 gives x in the range 10 up to, but not including,
					// 20.
					entity.teleport(MarkerListener.getTerrain(new Location(Bukkit.getWorld(current.data.world),
							current.data.x + ((current.data.x2 - current.data.x) * Math.random()),
							current.data.y + ((current.data.y2 - current.data.y) * Math.random()),
							current.data.z + ((current.data.z2 - current.data.z) * Math.random()))));
				}
			}

			return new Pins();
		});
	}

	/**
	 * Maps a world name to its generator's script id. createcustomworld adds the entry just before
	 * Bukkit.createWorld and removes it right after, so it only exists while that call runs.
	 */
	public static HashMap<String, UUID> generatorCache = new HashMap<String, UUID>();

	/**
	 * Deletes depth first, so a directory is emptied before it is removed. listFiles returns null
	 * for a plain file, which is then deleted directly.
	 */
	public static void deleteDir(File file)
	{
		File[] contents = file.listFiles();
		if(contents != null)
		{
			for(File f : contents)
			{
				ScriptFunctions.deleteDir(f);
			}
		}
		file.delete();
	}
}
