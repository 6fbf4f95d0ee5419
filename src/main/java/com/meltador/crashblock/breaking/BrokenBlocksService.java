package com.meltador.crashblock.breaking;

import com.meltador.crashblock.data.NormalBlockData4;

import java.util.HashMap;

import org.bukkit.Location;
import org.bukkit.block.Block;

/**
 * Tracks the custom blocks that players are breaking, keyed by the block's location.
 */
public class BrokenBlocksService {

    public HashMap<Location, BrokenBlock> brokenBlocks = new HashMap<>();

    /**
     * A block already being broken keeps its tracker and progress.
     */
    public void createBrokenBlock(Block block, NormalBlockData4 data) {
        if (isBrokenBlock(block.getLocation())) return;
        brokenBlocks.put(block.getLocation(), new BrokenBlock(block, data));
    }

    public boolean isBrokenBlock(Location location) {
        return brokenBlocks.containsKey(location);
    }

    public BrokenBlock getBrokenBlock(Location location) {
        return brokenBlocks.get(location);
    }

}
