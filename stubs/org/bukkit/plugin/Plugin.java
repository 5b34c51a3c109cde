// Stand-in for the Bukkit API: the type the scheduler takes a plug-in as.
package org.bukkit.plugin;

public interface Plugin {
}
