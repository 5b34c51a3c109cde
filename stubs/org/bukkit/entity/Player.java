// Stand-in for the Bukkit API: an online player; the StandInServer implements it.
package org.bukkit.entity;

import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
    UUID getUniqueId();

    boolean isOnline();

    Location getLocation();

    boolean teleport(Location location);

    void playSound(Location location, Sound sound, float volume, float pitch);

    void sendTitle(String title, String subtitle);

    Spigot spigot();

    /**
     * Abstract in this stub, while Bukkit's Player.Spigot is concrete and its methods throw
     * UnsupportedOperationException unless overridden.
     */
    abstract class Spigot {
        public abstract void sendMessage(BaseComponent component);
    }
}
