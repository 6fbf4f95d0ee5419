// Stand-in server: what Block.getState() gives; nothing here reads a state back, so it holds nothing.
package standin.world;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;

public class StandInBlockState implements BlockState {
    public StandInBlockState(Block block, BlockData data) {
    }
}
