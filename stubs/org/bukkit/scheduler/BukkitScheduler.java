// Stand-in for the Bukkit API's scheduler, which a Minecraft server provides. The server's main
// thread calls tick() 20 times a second; main-thread tasks run in it, async ones on a new thread.
package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private final List<BukkitTask> tasks = new CopyOnWriteArrayList<>();
    private volatile long currentTick;

    public BukkitTask runTask(JavaPlugin plugin, Runnable task) {
        return schedule(task, 1, 0);
    }

    public BukkitTask runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
        return runTaskTimerAsynchronously(plugin, task, 1, 0);
    }

    public BukkitTask runTaskTimerAsynchronously(JavaPlugin plugin, Runnable task, long delay, long period) {
        return schedule(() -> new Thread(task).start(), delay, period);
    }

    private BukkitTask schedule(Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(task, currentTick + delay, period);
        tasks.add(scheduled);
        return scheduled;
    }

    public void tick() {
        currentTick++;
        for (BukkitTask task : tasks) {
            if (task.cancelled) {
                tasks.remove(task);
            } else if (task.due <= currentTick) {
                if (task.period > 0) task.due += task.period;
                else tasks.remove(task);
                task.task.run();
            }
        }
    }
}
