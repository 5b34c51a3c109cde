/*
 * Handles /tpaccept. After the player and horizontpa.tpaccept checks, it asks the manager to
 * accept the one request pending for this player.
 */
package com.evtetec.tpa.commands;

import com.evtetec.tpa.HorizonTPA;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TpacceptCommand implements CommandExecutor {
    private final HorizonTPA plugin;

    public TpacceptCommand(HorizonTPA plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.getPrefix() + " §cThis command can only be used by players!");
            return true;
        }

        if (!sender.hasPermission("horizontpa.tpaccept")) {
            sender.sendMessage(plugin.getPrefix() + " " + plugin.getConfig().getString("messages.no-permission", "").replace('&', '§'));
            return true;
        }

        Player player = (Player) sender;
        // Arguments are ignored because requests are keyed by the target's UUID, so there is never
        // more than one to pick from.
        plugin.getTeleportManager().acceptRequest(player);
        return true;
    }
}
