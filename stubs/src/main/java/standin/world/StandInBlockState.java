// Stand-in server: a snapshot of a block's type and data taken by Block.getState().
package standin.world;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;

public class StandInBlockState implements BlockState {
    private final Block block;
    private final BlockData data;

    public StandInBlockState(Block block, BlockData data) {
        this.block = block;
        this.data = data.clone();
    }

    @Override
    public Block getBlock() {
        return block;
    }

    @Override
    public BlockData getBlockData() {
        return data.clone();
    }

    @Override
    public Material getType() {
        return data.getMaterial();
    }

    @Override
    public Location getLocation() {
        return block.getLocation();
    }
}
