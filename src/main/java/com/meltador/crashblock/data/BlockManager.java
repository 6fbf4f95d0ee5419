/*
 * Builds item stacks for custom blocks in two forms: a placeable item tagged with the block id,
 * and a menu button that shows the id and name in its lore. Both forms choose the material the
 * same way and set the same display name and custom model data, so a block's item and its button
 * look alike.
 */
package com.meltador.crashblock.data;

import com.meltador.crashblock.Main;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class BlockManager {
	public static ItemStack createItem(NormalBlock block) {
		return createItem(block, 1);
	}

	public static ItemStack createItem(NormalBlock block, int amount) {
		ItemStack item;
		// A block whose type is still the BARRIER default of a new block is handed out as PAPER;
		// every other type uses its own material.
		if (block.data.type == Material.BARRIER) {
			item = new ItemStack(Material.PAPER, amount);
		} else {
			item = new ItemStack(block.data.type, amount);
		}
		ItemMeta meta = item.getItemMeta();
		if (meta == null) {
			return null;
		}
		meta.setDisplayName(block.data.name);
		// Model data is the id plus 100, e.g. id 1000000 gives 1000100, the same value
		// NormalBlock.place puts on its display paper.
		meta.setCustomModelData(block.data.id + 100);
		meta.getPersistentDataContainer().set(Main.ITEM_KEY, PersistentDataType.INTEGER, block.data.id);
		item.setItemMeta(meta);
		return item;
	}

	public static ItemStack createItemButton(NormalBlock block) {
		ItemStack item;
		if (block.data.type == Material.BARRIER) {
			item = new ItemStack(Material.PAPER);
		} else {
			item = new ItemStack(block.data.type);
		}
		ItemMeta meta = item.getItemMeta();
		if (meta == null) {
			return null;
		}
		meta.setDisplayName(block.data.name);
		meta.setCustomModelData(block.data.id + 100);
		List<String> lore = new ArrayList<>();
		lore.add("§8ID: " + block.data.id);
		lore.add("§8Name: " + block.data.name);
		meta.setLore(lore);
		item.setItemMeta(meta);
		return item;
	}
}
