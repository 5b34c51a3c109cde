/*
 * Handles /tpdeny. After the player and horizontpa.tpdeny checks, it asks the manager to refuse
 * this player's pending request.
 */
package com.evtetec.tpa.commands;

import com.evtetec.tpa.HorizonTPA;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TpdenyCommand implements CommandExecutor {
    private final HorizonTPA plugin;

    public TpdenyCommand(HorizonTPA plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.getPrefix() + " §cThis command can only be used by players!");
            return true;
        }

        if (!sender.hasPermission("horizontpa.tpdeny")) {
            sender.sendMessage(plugin.getPrefix() + " " + plugin.getConfig().getString("messages.no-permission", "").replace('&', '§'));
            return true;
        }

        Player player = (Player) sender;
        // This removes the request and cancels its expiry. The requester is told only if online,
        // and the denier sees "Unknown" when the requester no longer resolves.
        plugin.getTeleportManager().denyRequest(player);
        return true;
    }
}
