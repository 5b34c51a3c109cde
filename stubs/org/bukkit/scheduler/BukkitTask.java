// Stand-in for the Bukkit API: a task the scheduler will run.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
