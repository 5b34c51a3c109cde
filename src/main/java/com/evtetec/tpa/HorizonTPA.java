/*
 * Entry point of the plugin. On enable it writes the default config, creates the one
 * TeleportManager, and binds seven command names to executors, each of which receives this plugin.
 * The executors reach the shared request state through getTeleportManager and read their messages
 * through getConfig and getPrefix. On disable, pending requests are dropped and their expiry tasks
 * cancelled.
 */
package com.evtetec.tpa;

import com.evtetec.tpa.commands.TpaCommand;
import com.evtetec.tpa.commands.TpaallhereCommand;
import com.evtetec.tpa.commands.TpacceptCommand;
import com.evtetec.tpa.commands.TpadiscordCommand;
import com.evtetec.tpa.commands.TpadownloadCommand;
import com.evtetec.tpa.commands.TpahereCommand;
import com.evtetec.tpa.commands.TpdenyCommand;
import com.evtetec.tpa.managers.TeleportManager;

import org.bukkit.plugin.java.JavaPlugin;

public class HorizonTPA extends JavaPlugin {
    /**
     * Created in onEnable and null before then. The command executors share this single instance
     * through getTeleportManager.
     */
    private TeleportManager teleportManager;

    @Override
    public void onEnable() {
        // Save default config if it doesn't exist
        saveDefaultConfig();
        
        // Initialize managers
        teleportManager = new TeleportManager(this);
        
        // Register commands
        getCommand("tpa").setExecutor(new TpaCommand(this));
        // getCommand returns null for any name the plugin descriptor does not declare, so every
        // name bound here must be declared there or enabling fails with a NullPointerException.
        getCommand("tpahere").setExecutor(new TpahereCommand(this));
        getCommand("tpaallhere").setExecutor(new TpaallhereCommand(this));
        getCommand("tpaccept").setExecutor(new TpacceptCommand(this));
        getCommand("tpdeny").setExecutor(new TpdenyCommand(this));
        getCommand("tpadownload").setExecutor(new TpadownloadCommand(this));
        getCommand("tpadiscord").setExecutor(new TpadiscordCommand(this));
        
        getLogger().info("HorizonTPA has been enabled!");
    }

    @Override
    public void onDisable() {
        // Clear all pending requests
        if (teleportManager != null) {
            teleportManager.clearAllRequests();
        }
        
        getLogger().info("HorizonTPA has been disabled!");
    }

    public TeleportManager getTeleportManager() {
        return teleportManager;
    }

    public String getPrefix() {
        // The prefix is read from the config on every call and each & becomes §, so the default
        // becomes §8[§bHorizon§3TPA§8].
        return getConfig().getString("prefix", "&8[&bHorizon&3TPA&8]").replace('&', '§');
    }
}
