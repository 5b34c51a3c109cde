/*
 * Handles /tpahere. It runs the same player, permission, lookup and self checks as /tpa but has no
 * help branch. It sends a here request, so accepting it moves the target to the sender.
 */
package com.evtetec.tpa.commands;

import com.evtetec.tpa.HorizonTPA;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TpahereCommand implements CommandExecutor {
    private final HorizonTPA plugin;

    public TpahereCommand(HorizonTPA plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.getPrefix() + " §cThis command can only be used by players!");
            return true;
        }

        if (!sender.hasPermission("horizontpa.tpahere")) {
            sender.sendMessage(plugin.getPrefix() + " " + plugin.getConfig().getString("messages.no-permission", "").replace('&', '§'));
            return true;
        }

        // Here a missing argument gives the usage line, while /tpa shows help instead.
        if (args.length != 1) {
            sender.sendMessage(plugin.getPrefix() + " §cUsage: /tpahere <player>");
            return true;
        }

        Player playerSender = (Player) sender;
        Player target = Bukkit.getPlayer(args[0]);

        if (target == null) {
            sender.sendMessage(plugin.getPrefix() + " " + plugin.getConfig().getString("messages.player-not-found", "").replace('&', '§'));
            return true;
        }

        if (target.equals(playerSender)) {
            sender.sendMessage(plugin.getPrefix() + " §cYou cannot send a teleport request to yourself!");
            return true;
        }

        // Passing true stores the request as a here request. A new request to a target replaces
        // anything that target had pending, along with its expiry task.
        plugin.getTeleportManager().sendRequest(playerSender, target, true);
        return true;
    }
}
