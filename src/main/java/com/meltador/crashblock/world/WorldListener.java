/*
 * Forwards Bukkit events to the script bound to the event's world. callEvent finds the script UUID
 * in the world's persistent data, or else in ScriptFunctions.generatorCache by world name, and
 * runs the event type on the compiled script. Each handler only builds the argument array for its
 * event type.
 */
package com.meltador.crashblock.world;

import com.meltador.crashblock.Main;
import com.meltador.crashblock.data.ScriptFunctions;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

public class WorldListener implements Listener {
	
	public static void callEvent(World world, Object[] args, String type) {
		UUID uuid;
		// A script UUID stored on the world itself takes priority over the name-based cache; a
		// malformed stored string makes UUID.fromString throw.
		if(world.getPersistentDataContainer().has(WorldManager.WORLD_SCRIPT, PersistentDataType.STRING)) {
			uuid = UUID.fromString(world.getPersistentDataContainer().get(WorldManager.WORLD_SCRIPT, PersistentDataType.STRING));
			WorldScripts.getCompiledScript(uuid).run(type, args);
		} else {
			uuid = ScriptFunctions.generatorCache.get(world.getName());
			// A world with neither a stored script nor a cache entry gets no event.
			if(uuid!=null) {
				WorldScripts.getCompiledScript(uuid).run(type, args);
			}
		}
	}

	/**
	 * Argument positions are the script contract: index 0 is always the world. AIR stands in for
	 * an empty hand, so index 2 is never null. Only right clicks with the main hand count.
	 */
	@EventHandler
	public void onInteract(PlayerInteractEvent e) {
		if(e.getHand() != EquipmentSlot.HAND || (e.getAction() != Action.RIGHT_CLICK_AIR && e.getAction() != Action.RIGHT_CLICK_BLOCK)) return;
		callEvent(e.getPlayer().getWorld(), new Object[] {e.getPlayer().getWorld(), e.getPlayer(), (e.hasItem() ? e.getItem() : new ItemStack(Material.AIR))  }, "customgenerator_rightinteract");
	}
	
	@EventHandler
	public void onDamage(EntityDamageEvent e) {
		// Index 2 is the event object itself and index 3 is its damage value.
		callEvent(e.getEntity().getWorld(), new Object[] {e.getEntity().getWorld(), e.getEntity(), e, e.getDamage()}, "customgenerator_damageaction");
	}
	
	@EventHandler
	public void onDeath(EntityDeathEvent e) {
		callEvent(e.getEntity().getWorld(), new Object[] {e.getEntity().getWorld(), e.getEntity()}, "customgenerator_deathaction");
	}
	
	@EventHandler
	public void onAttack(EntityDamageByEntityEvent e) {
		// Unlike onDamage, index 1 is the damager and the damaged entity moves to index 4, while
		// the world still comes from the damaged entity. An entity hit is also an
		// EntityDamageEvent, so the same hit reaches onDamage too.
		callEvent(e.getEntity().getWorld(), new Object[] {e.getEntity().getWorld(), e.getDamager(), e, e.getDamage(), e.getEntity()}, "customgenerator_attackaction");
	}
	
	@EventHandler
	public void onChat(AsyncPlayerChatEvent e) {
		// The chat event can fire off the main thread, so the script runs on the server thread.
		Bukkit.getScheduler().runTask(Main.INSTANCE, () -> callEvent(e.getPlayer().getWorld(), new Object[] {e.getPlayer().getWorld(), e.getPlayer(), e, e.getMessage()}, "customgenerator_chataction"));
	}

}
