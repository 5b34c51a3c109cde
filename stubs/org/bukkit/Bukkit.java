// Stand-in for the Bukkit API: the static entry point, answered by the running StandInServer.
package org.bukkit;

import java.util.Collection;
import java.util.Comparator;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    static StandInServer server;

    private Bukkit() {
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.players.values();
    }

    /** The exact name ignoring case, else the online player whose name starts with it and is closest in length. */
    public static Player getPlayer(String name) {
        String start = name.toLowerCase(Locale.ROOT);
        return getOnlinePlayers().stream().filter(p -> p.getName().toLowerCase(Locale.ROOT).startsWith(start))
            .min(Comparator.comparingInt(p -> p.getName().length())).orElse(null);
    }

    public static Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public static BukkitScheduler getScheduler() {
        return server.scheduler;
    }
}
