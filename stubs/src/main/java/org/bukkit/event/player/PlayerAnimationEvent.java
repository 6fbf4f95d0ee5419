// Stand-in for the Spigot API type org.bukkit.event.player.PlayerAnimationEvent (declares only the members this project calls).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerAnimationEvent extends PlayerEvent implements Cancellable {
    private boolean isCancelled = false;

    public PlayerAnimationEvent(Player player, PlayerAnimationType playerAnimationType) {
        super(player);
    }

    @Override
    public boolean isCancelled() {
        return isCancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.isCancelled = cancel;
    }
}
