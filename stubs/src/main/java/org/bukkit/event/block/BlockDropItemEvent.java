// Stand-in for the Spigot API type org.bukkit.event.block.BlockDropItemEvent (declares only the members this project calls).
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/**
 * The constructor ignores the block state and player, which Spigot's event keeps and returns.
 */
public class BlockDropItemEvent extends BlockEvent implements Cancellable {
    private final List<Item> items;
    private boolean cancel;

    public BlockDropItemEvent(Block block, BlockState blockState, Player player, List<Item> items) {
        super(block);
        this.items = items;
    }

    public List<Item> getItems() {
        return items;
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }
}
