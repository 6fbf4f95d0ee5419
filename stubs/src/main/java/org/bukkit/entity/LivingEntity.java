// Stand-in for the Spigot API type org.bukkit.entity.LivingEntity (declares only the members this project calls).
package org.bukkit.entity;

import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public interface LivingEntity extends Damageable {

    Location getEyeLocation();

    Block getTargetBlock(Set<Material> transparent, int maxDistance);

    Block getTargetBlockExact(int maxDistance);

    boolean addPotionEffect(PotionEffect effect);

    boolean hasPotionEffect(PotionEffectType type);

    PotionEffect getPotionEffect(PotionEffectType type);

    void removePotionEffect(PotionEffectType type);

    EntityEquipment getEquipment();
}
