/*
 * Handles /tpaallhere. After the player and horizontpa.tpaallhere checks, it asks the manager to
 * send a here request to every other online player. Any arguments are ignored.
 */
package com.evtetec.tpa.commands;

import com.evtetec.tpa.HorizonTPA;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TpaallhereCommand implements CommandExecutor {
    private final HorizonTPA plugin;

    public TpaallhereCommand(HorizonTPA plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.getPrefix() + " §cThis command can only be used by players!");
            return true;
        }

        if (!sender.hasPermission("horizontpa.tpaallhere")) {
            sender.sendMessage(plugin.getPrefix() + " " + plugin.getConfig().getString("messages.no-permission", "").replace('&', '§'));
            return true;
        }

        Player playerSender = (Player) sender;
        // Cooldown and pending checks apply only to the first target, and a refusal there ends the
        // loop. With nobody else online, the sender is told 0 players.
        plugin.getTeleportManager().sendAllHereRequest(playerSender);
        return true;
    }
}
