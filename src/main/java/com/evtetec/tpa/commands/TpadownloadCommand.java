/*
 * Handles /tpadownload for players. It sends the prefix and then a chat line that opens the
 * download page when clicked and shows hover text. Unlike the other commands, it checks no
 * permission.
 */
package com.evtetec.tpa.commands;

import com.evtetec.tpa.HorizonTPA;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TpadownloadCommand implements CommandExecutor {
    private final HorizonTPA plugin;

    public TpadownloadCommand(HorizonTPA plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.getPrefix() + " §cThis command can only be used by players!");
            return true;
        }

        Player player = (Player) sender;
        
        // Create clickable download link
        TextComponent message = new TextComponent("§6Click here to download HorizonTPA");
        // OPEN_URL makes the client offer to open the address when the player clicks the line.
        message.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://downloads.example/tpa"));
        message.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, 
            new ComponentBuilder("§eClick to open download page").create()));

        // The prefix goes out as its own plain message, and the clickable component follows as a
        // separate chat line.
        player.sendMessage(plugin.getPrefix());
        player.spigot().sendMessage(message);
        return true;
    }
}
