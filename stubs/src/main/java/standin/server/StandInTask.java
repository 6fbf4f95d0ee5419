// Stand-in server: one task of the stand-in scheduler.
package standin.server;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

class StandInTask implements BukkitTask {
    final int id;
    final Plugin owner;
    final Runnable task;
    // Ticks between runs; 0 for a task that runs once.
    final long period;
    long nextRun;
    private boolean cancelled;

    StandInTask(StandInScheduler scheduler, int id, Plugin owner, Runnable task, long nextRun, long period) {
        this.id = id;
        this.owner = owner;
        this.task = task;
        this.nextRun = nextRun;
        this.period = period;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
