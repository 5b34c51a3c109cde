package com.evtetec.tpa.managers;

import com.evtetec.tpa.HorizonTPA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Holds pending teleport requests and per-sender cooldowns. Every map is keyed by the target's
 * UUID except cooldowns, which is keyed by the sender. Plain HashMaps work because commands and
 * scheduled tasks all run on the server's main thread.
 */
public class TeleportManager {
    private final HorizonTPA plugin;
    /**
     * Maps target to sender. A target has at most one pending request, and a newer one overwrites
     * the older without telling the first sender.
     */
    private final Map<UUID, UUID> pendingRequests;
    private final Map<UUID, Boolean> requestTypes; // true for tpahere, false for normal tpa
    /**
     * Maps target to its expiry task. It is kept in step with pendingRequests so that accept, deny
     * and replacement can cancel the task.
     */
    private final Map<UUID, BukkitTask> timeoutTasks;
    /**
     * Maps sender to an absolute expiry time in epoch milliseconds. Entries are overwritten, never
     * removed.
     */
    private final Map<UUID, Long> cooldowns;

    public TeleportManager(HorizonTPA plugin) {
        this.plugin = plugin;
        this.pendingRequests = new HashMap<>();
        this.requestTypes = new HashMap<>();
        this.timeoutTasks = new HashMap<>();
        this.cooldowns = new HashMap<>();
    }

    public boolean sendRequest(Player sender, Player target) {
        return sendRequest(sender, target, false);
    }

    public boolean sendRequest(Player sender, Player target, boolean isHereRequest) {
        return sendRequest(sender, target, isHereRequest, true);
    }

    /**
     * Returns false with no state change when checkSender is set and the sender is on cooldown or
     * already has a request out. Otherwise it records the request, schedules expiry and notifies
     * both players.
     */
    private boolean sendRequest(Player sender, Player target, boolean isHereRequest, boolean checkSender) {
        // Check if player has OP permission for doubled values
        final int maxTimeout = sender.hasPermission("horizontpa.op") 
            ? plugin.getConfig().getInt("request-timeout", 60) * 2 
            : plugin.getConfig().getInt("request-timeout", 60);

        // With horizontpa.op both values double, so the defaults of 60 s and 5 s become 120 s and
        // 10 s.
        final int maxCooldown = sender.hasPermission("horizontpa.op")
            ? plugin.getConfig().getInt("request-cooldown", 5) * 2
            : plugin.getConfig().getInt("request-cooldown", 5);

        if (checkSender && isOnCooldown(sender)) {
            // Integer division truncates, so 4,700 ms left shows as 4.
            long remainingTime = (cooldowns.get(sender.getUniqueId()) - System.currentTimeMillis()) / 1000;
            sender.sendMessage(plugin.getPrefix() + " " + plugin.getConfig().getString("messages.cooldown-active", "")
                    .replace('&', '§')
                    .replace("%time%", String.valueOf(remainingTime)));
            return false;
        }

        // This scans all values, so a sender may have only one outstanding request across all
        // targets.
        if (checkSender && pendingRequests.containsValue(sender.getUniqueId())) {
            sender.sendMessage(plugin.getPrefix() + " " + plugin.getConfig().getString("messages.already-pending", "").replace('&', '§'));
            return false;
        }

        // Set up the request data
        pendingRequests.put(target.getUniqueId(), sender.getUniqueId());
        requestTypes.put(target.getUniqueId(), isHereRequest);
        // The cooldown starts only after the checks pass, so rejected attempts do not extend it.
        setCooldown(sender, maxCooldown);

        // A replaced request must not expire the new one
        cancelTimeoutTask(target.getUniqueId());

        // Create timeout task
        BukkitTask timeoutTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // A null from remove means the request was already accepted, denied or cleared, so
            // nobody is told it expired.
            if (pendingRequests.remove(target.getUniqueId()) != null) {
                requestTypes.remove(target.getUniqueId());
                sender.sendMessage(plugin.getPrefix() + " " + 
                    plugin.getConfig().getString("messages.request-expired", "").replace('&', '§'));
                target.sendMessage(plugin.getPrefix() + " " + 
                    plugin.getConfig().getString("messages.request-expired", "").replace('&', '§'));
            }
        }, maxTimeout * 20L);

        // This must come after cancelTimeoutTask. If the two were swapped, the new task would be
        // the one cancelled.
        timeoutTasks.put(target.getUniqueId(), timeoutTask);

        // Send messages
        String requestMessage = isHereRequest ? "messages.request-received-here" : "messages.request-received";
        sender.sendMessage(plugin.getPrefix() + " " + 
            plugin.getConfig().getString("messages.request-sent", "").replace('&', '§')
            .replace("%target%", target.getName()));
        target.sendMessage(plugin.getPrefix() + " " + 
            plugin.getConfig().getString(requestMessage, "").replace('&', '§')
            .replace("%player%", sender.getName()));

        // Send title - with compatibility for older versions
        try {
            // Servers without sendTitle(String, String) throw NoSuchMethodError, which is an Error
            // rather than an Exception and so needs its own catch.
            String title = plugin.getConfig().getString("titles.request.title", "&b%player%").replace('&', '§').replace("%player%", sender.getName());
            String subtitle = plugin.getConfig().getString("titles.request.subtitle", "&3is requesting to teleport").replace('&', '§');
            target.sendTitle(title, subtitle);
        } catch (NoSuchMethodError e) {
            // Silently ignore title errors on versions that don't support it
        }
        
        // Sound.valueOf throws IllegalArgumentException for a name the server's enum lacks. The
        // modern name is tried first, then the legacy one.
        try {
            // Try to play sound
            target.playSound(target.getLocation(), Sound.valueOf("ENTITY_EXPERIENCE_ORB_PICKUP"), 1.0f, 1.0f);
        } catch (IllegalArgumentException ex) {
            // Try old sound name for older versions
            try {
                target.playSound(target.getLocation(), Sound.valueOf("ORB_PICKUP"), 1.0f, 1.0f);
            } catch (IllegalArgumentException ignored) {
                // If both fail, silently ignore
            }
        }

        return true;
    }

    /**
     * The cooldown and one-outstanding-request checks apply once, to the first request: a refusal
     * there ends the command. Every other online player then gets a here request with its own
     * expiry.
     */
    public void sendAllHereRequest(Player sender) {
        int sentCount = 0;
        for (Player target : Bukkit.getOnlinePlayers()) {
            if (!target.equals(sender)) {
                if (!sendRequest(sender, target, true, sentCount == 0)) {
                    return;
                }
                sentCount++;
            }
        }
        sender.sendMessage(plugin.getPrefix() + " §aSent teleport requests to " + sentCount + " players!");
    }

    public void acceptRequest(Player target) {
        // Removing first consumes the request even if the sender turns out to be offline.
        UUID senderUUID = pendingRequests.remove(target.getUniqueId());
        if (senderUUID == null) {
            target.sendMessage(plugin.getPrefix() + " " + plugin.getConfig().getString("messages.no-pending-requests", "").replace('&', '§'));
            return;
        }

        // Unboxing cannot hit null, because requestTypes is written and removed together with
        // pendingRequests.
        boolean isHereRequest = requestTypes.remove(target.getUniqueId());
        Player sender = Bukkit.getPlayer(senderUUID);
        // When the sender is gone, the timeout task is left running. It finds no pending entry and
        // sends nothing.
        if (sender != null && sender.isOnline()) {
            cancelTimeoutTask(target.getUniqueId());
            
            // Perform teleport based on request type
            if (isHereRequest) {
                // For a here request the target moves to the sender; otherwise the sender moves to
                // the target.
                target.teleport(sender.getLocation());
            } else {
                sender.teleport(target.getLocation());
            }
            
            // Try to play teleport sound with version compatibility
            try {
                // The sound plays after the teleport, so each player hears it where they now
                // stand.
                Sound teleportSound = Sound.valueOf("ENTITY_ENDERMAN_TELEPORT");
                target.playSound(target.getLocation(), teleportSound, 1.0f, 1.0f);
                sender.playSound(sender.getLocation(), teleportSound, 1.0f, 1.0f);
            } catch (IllegalArgumentException e) {
                // Try old sound name for older versions
                try {
                    Sound teleportSound = Sound.valueOf("ENDERMAN_TELEPORT");
                    target.playSound(target.getLocation(), teleportSound, 1.0f, 1.0f);
                    sender.playSound(sender.getLocation(), teleportSound, 1.0f, 1.0f);
                } catch (IllegalArgumentException ignored) {
                    // If both fail, silently ignore
                }
            }
            
            // Send acceptance message to sender
            sender.sendMessage(plugin.getPrefix() + " " + 
                plugin.getConfig().getString("messages.request-accepted-sender", "").replace('&', '§')
                .replace("%target%", target.getName()));
        } else {
            target.sendMessage(plugin.getPrefix() + " " + plugin.getConfig().getString("messages.player-not-found", "").replace('&', '§'));
        }
    }

    public void denyRequest(Player target) {
        UUID senderUUID = pendingRequests.remove(target.getUniqueId());
        if (senderUUID == null) {
            target.sendMessage(plugin.getPrefix() + " " + plugin.getConfig().getString("messages.no-pending-requests", "").replace('&', '§'));
            return;
        }

        requestTypes.remove(target.getUniqueId());
        // This is null when the sender has logged off, and the message to the target then names
        // them "Unknown".
        Player sender = Bukkit.getPlayer(senderUUID);
        cancelTimeoutTask(target.getUniqueId());
        
        // Send denial message to target
        target.sendMessage(plugin.getPrefix() + " " + 
            plugin.getConfig().getString("messages.request-denied", "").replace('&', '§')
            .replace("%player%", sender != null ? sender.getName() : "Unknown"));
        
        // Send denial message to sender if they're online
        if (sender != null && sender.isOnline()) {
            sender.sendMessage(plugin.getPrefix() + " " + 
                plugin.getConfig().getString("messages.request-denied-sender", "").replace('&', '§')
                .replace("%target%", target.getName()));
            
            // Try to play a denial sound with version compatibility
            try {
                // A pitch of 0.5 plays an octave below normal.
                sender.playSound(sender.getLocation(), Sound.valueOf("BLOCK_NOTE_BLOCK_BASS"), 1.0f, 0.5f);
            } catch (IllegalArgumentException e) {
                try {
                    sender.playSound(sender.getLocation(), Sound.valueOf("NOTE_BASS"), 1.0f, 0.5f);
                } catch (IllegalArgumentException ignored) {
                    // If both fail, silently ignore
                }
            }
        }
    }

    /**
     * Cooldowns are kept. Only requests and their expiry tasks are dropped.
     */
    public void clearAllRequests() {
        pendingRequests.clear();
        requestTypes.clear();
        timeoutTasks.values().forEach(BukkitTask::cancel);
        timeoutTasks.clear();
    }

    /**
     * Does nothing when the target has no task.
     */
    private void cancelTimeoutTask(UUID targetUUID) {
        BukkitTask task = timeoutTasks.remove(targetUUID);
        if (task != null) {
            task.cancel();
        }
    }

    private boolean isOnCooldown(Player player) {
        Long cooldownTime = cooldowns.get(player.getUniqueId());
        return cooldownTime != null && cooldownTime > System.currentTimeMillis();
    }

    private void setCooldown(Player player, int maxCooldown) {
        // For example, 5 s gives now + 5,000 ms. The long multiply avoids int overflow for large
        // configured values.
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis() + (maxCooldown * 1000L));
    }
}
