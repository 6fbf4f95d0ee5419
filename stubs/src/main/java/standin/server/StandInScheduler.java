// Stand-in server: the scheduler. Tasks run only when the server ticks (Start.ticks / Start.line), on the caller's
// thread, ordered by due tick and then by task id. A delay of 0 or 1 means the next tick; periods are at least 1.
package standin.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInScheduler implements BukkitScheduler {
    private final List<StandInTask> pending = new ArrayList<>();
    private long currentTick = 0;
    private int nextId = 1;

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) throws IllegalArgumentException {
        return schedule(plugin, task, 0, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) throws IllegalArgumentException {
        return schedule(plugin, task, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) throws IllegalArgumentException {
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    private BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        if (plugin == null) {
            throw new IllegalArgumentException("Plugin cannot be null");
        }
        if (runnable == null) {
            throw new IllegalArgumentException("Task cannot be null");
        }
        StandInTask task = new StandInTask(this, nextId++, plugin, runnable, currentTick + Math.max(1, delay), period);
        pending.add(task);
        return task;
    }

    /** Runs one server tick: every task due by now, in order; repeating tasks are put back. */
    public void tick() {
        currentTick++;
        List<StandInTask> due = new ArrayList<>();
        for (StandInTask task : pending) {
            if (task.nextRun <= currentTick) {
                due.add(task);
            }
        }
        due.sort(Comparator.comparingLong((StandInTask t) -> t.nextRun).thenComparingInt(t -> t.id));
        for (StandInTask task : due) {
            if (task.isCancelled()) {
                continue;
            }
            if (task.period > 0) {
                task.nextRun = currentTick + task.period;
            } else {
                pending.remove(task);
            }
            try {
                task.task.run();
            } catch (Throwable ex) {
                StandInServer.report("Task #" + task.id + " for " + task.owner.getName() + " generated an exception", ex);
            }
        }
    }
}
