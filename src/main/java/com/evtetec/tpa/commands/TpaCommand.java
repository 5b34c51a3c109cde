/*
 * Handles /tpa. It rejects non-players and checks the horizontpa.tpa permission. With no arguments
 * or a lone "help" it prints the command list. Otherwise it resolves exactly one online player and
 * asks the teleport manager for a normal request, so on acceptance the sender is moved to the
 * target. Every branch returns true, so Bukkit never adds the descriptor's usage text.
 */
package com.evtetec.tpa.commands;

import com.evtetec.tpa.HorizonTPA;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TpaCommand implements CommandExecutor {
    private final HorizonTPA plugin;

    public TpaCommand(HorizonTPA plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.getPrefix() + " §cThis command can only be used by players!");
            return true;
        }

        if (!sender.hasPermission("horizontpa.tpa")) {
            // If messages.no-permission is missing, getString falls back to an empty string, so
            // the player sees only the prefix and a space.
            sender.sendMessage(plugin.getPrefix() + " " + plugin.getConfig().getString("messages.no-permission", "").replace('&', '§'));
            return true;
        }

        // Help is checked before the usage rule, so /tpa help always shows help and never sends a
        // request to a player named help.
        if (args.length == 0 || (args.length == 1 && args[0].equalsIgnoreCase("help"))) {
            sendHelpMessage(sender);
            return true;
        }

        if (args.length != 1) {
            sender.sendMessage(plugin.getPrefix() + " §cUsage: /tpa <player>");
            return true;
        }

        Player playerSender = (Player) sender;
        // Bukkit.getPlayer searches online players only and can match on a name prefix, so args[0]
        // may be a shortened name. An offline player resolves to null.
        Player target = Bukkit.getPlayer(args[0]);

        if (target == null) {
            sender.sendMessage(plugin.getPrefix() + " " + plugin.getConfig().getString("messages.player-not-found", "").replace('&', '§'));
            return true;
        }

        if (target.equals(playerSender)) {
            sender.sendMessage(plugin.getPrefix() + " §cYou cannot send a teleport request to yourself!");
            return true;
        }

        // The manager's boolean result is ignored because the manager already messages the sender
        // when it refuses, for example during the cooldown or when a request is already pending.
        plugin.getTeleportManager().sendRequest(playerSender, target);
        return true;
    }

    /**
     * These fixed lines are neither prefixed nor read from the config, so changing the wording
     * means editing the code.
     */
    private void sendHelpMessage(CommandSender sender) {
        sender.sendMessage("§8§l==========[§bHorizon§3TPA Help§8§l]==========");
        sender.sendMessage("§b/tpa <player> §7- Send a teleport request to a player");
        sender.sendMessage("§b/tpahere <player> §7- Request a player to teleport to you");
        sender.sendMessage("§b/tpaallhere §7- Request all players to teleport to you");
        sender.sendMessage("§b/tpaccept §7- Accept a pending teleport request");
        sender.sendMessage("§b/tpdeny §7- Deny a pending teleport request");
        sender.sendMessage("§b/tpadownload §7- Get the plugin download link");
        sender.sendMessage("§b/tpadiscord §7- Join our Discord community");
        sender.sendMessage("§8§l===================================");
    }
}
