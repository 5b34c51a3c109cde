/*
 * Answers its command for players by sending the plugin prefix as a plain line, then one clickable
 * text component that opens a fixed invite URL and shows hover text. Any sender that is not a
 * player gets an error line instead. The plugin reference is used only to read the prefix.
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

/**
 * Handles /tpadiscord by sending a clickable invite to the community's Discord server, with hover
 * text.
 */
public class TpadiscordCommand implements CommandExecutor {
    private final HorizonTPA plugin;

    public TpadiscordCommand(HorizonTPA plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returning true even on this refusal keeps the server from also printing the command's
        // usage line, which it does when onCommand returns false.
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.getPrefix() + " §cThis command can only be used by players!");
            return true;
        }

        Player player = (Player) sender;

        // Create clickable Discord invite
        TextComponent message = new TextComponent("§9Click here to join our Discord");
        message.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://discord.example/horizontpa"));
        message.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
            new ComponentBuilder("§eClick to open the Discord invite").create()));

        // The prefix goes out as its own chat line because the component carries only the link
        // text.
        player.sendMessage(plugin.getPrefix());
        player.spigot().sendMessage(message);
        return true;
    }
}
