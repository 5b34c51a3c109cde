// Stand-in for a Minecraft server, which no registry here serves: it loads the plug-in that plugin.yml
// names, runs 20 ticks a second and takes typed lines, printing one line for everything a player or the
// console gets. Tests drive the same class: join, type, tick and read what each one got.
package org.bukkit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer {
    final Map<String, OnlinePlayer> players = new LinkedHashMap<>();
    private final Map<String, List<String>> received = new HashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Map<String, Map<String, Object>> permissions;
    private final JavaPlugin plugin;
    private long tick;
    private int joined;
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            print("CONSOLE", message);
        }

        public boolean hasPermission(String permission) {
            return true;
        }

        public String getName() {
            return "CONSOLE";
        }
    };
    final BukkitScheduler scheduler = (plugin, task, delay) -> {
        Task scheduled = new Task(tick + Math.max(1, delay), task);
        tasks.add(scheduled);
        return scheduled;
    };

    /** Loads the plug-in named by plugin.yml on the classpath and enables it, with plugins/ under folder. */
    public StandInServer(Path folder) throws ReflectiveOperationException {
        Bukkit.server = this;
        Map<String, Object> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        permissions = (Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of());
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(description, folder);
        plugin.getLogger().addHandler(new Handler() {
            public void publish(LogRecord record) {
                print("CONSOLE", "[" + description.get("name") + "] " + record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(Path.of("."));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                in.lines().forEach(lines::add);
            } catch (IOException | RuntimeException e) {
                System.err.println(e);
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        for (long next = System.nanoTime();;) {
            String line = lines.poll(next - System.nanoTime(), TimeUnit.NANOSECONDS);
            if (line == null) {
                server.tick(1);
                next += 50_000_000;
            } else if (!server.type(line)) {
                return;
            }
        }
    }

    /** Takes one typed line; false after stop. */
    public boolean type(String line) {
        String[] words = line.trim().split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "stop" -> {
                plugin.onDisable();
                return false;
            }
            case "join" -> {
                joined++;
                players.put(rest.toLowerCase(Locale.ROOT), new OnlinePlayer(rest, new Location(100 * joined, 64, -50 * joined)));
            }
            case "quit" -> players.remove(rest.toLowerCase(Locale.ROOT)).online = false;
            case "op" -> players.get(rest.toLowerCase(Locale.ROOT)).op = true;
            default -> {
                CommandSender sender = line.startsWith("/") ? console : players.get(words[0].toLowerCase(Locale.ROOT));
                if (sender == null) {
                    print("CONSOLE", "Nobody called " + words[0] + " is online");
                } else {
                    dispatch(sender, line.startsWith("/") ? line.trim() : rest);
                }
            }
        }
        return true;
    }

    private void dispatch(CommandSender sender, String typed) {
        String[] words = typed.substring(1).split("\\s+");
        PluginCommand command = plugin.getCommand(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command");
        } else if (!command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage(command.getUsage().replace("<command>", words[0]));
        }
    }

    /** Advances the clock, running each task on this thread in the tick it is due. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick++;
            for (Task task : List.copyOf(tasks)) {
                if (task.due <= tick) {
                    tasks.remove(task);
                    if (!task.cancelled) {
                        task.run.run();
                    }
                }
            }
        }
    }

    /** Every line the named player, or CONSOLE, has got so far. */
    public List<String> received(String name) {
        return received.getOrDefault(name, List.of());
    }

    public Location location(String name) {
        return players.get(name.toLowerCase(Locale.ROOT)).location;
    }

    private void print(String name, String line) {
        System.out.println(name + ": " + line);
        received.computeIfAbsent(name, n -> new ArrayList<>()).add(line);
    }

    private static final class Task implements BukkitTask {
        final long due;
        final Runnable run;
        boolean cancelled;

        Task(long due, Runnable run) {
            this.due = due;
            this.run = run;
        }

        public void cancel() {
            cancelled = true;
        }
    }

    final class OnlinePlayer implements Player {
        private final String name;
        private final UUID id = UUID.randomUUID();
        private Location location;
        private boolean online = true;
        private boolean op;

        OnlinePlayer(String name, Location location) {
            this.name = name;
            this.location = location;
        }

        public void sendMessage(String message) {
            tell(message);
        }

        /** Declared permissions follow their default (true, false, op, not op); others only ops have. */
        public boolean hasPermission(String permission) {
            Object given = permissions.getOrDefault(permission, Map.of()).getOrDefault("default", "op");
            return switch (given.toString()) {
                case "true" -> true;
                case "not op" -> !op;
                case "op" -> op;
                default -> false;
            };
        }

        public String getName() {
            return name;
        }

        public UUID getUniqueId() {
            return id;
        }

        public boolean isOnline() {
            return online;
        }

        public Location getLocation() {
            return location;
        }

        /**
         * Always succeeds and moves the player at once, unlike Bukkit, where teleport returns
         * false when the move is cancelled or fails.
         */
        public boolean teleport(Location to) {
            location = to;
            tell("teleported to " + to);
            return true;
        }

        /**
         * Only records the sound name and pitch, ignoring location and volume, whereas Bukkit
         * plays the sound for the player at that location and volume.
         */
        public void playSound(Location at, Sound sound, float volume, float pitch) {
            tell("sound " + sound + " at pitch " + pitch);
        }

        public void sendTitle(String title, String subtitle) {
            tell("title " + title + " / " + subtitle);
        }

        public Spigot spigot() {
            return new Spigot() {
                // Renders only a component that has a click event and text hover contents and
                // fails on any other, while a real server sends any component to the client.
                public void sendMessage(BaseComponent component) {
                    Object hover = ((Text) component.getHoverEvent().getContents().get(0)).getValue();
                    tell("link " + component.toPlainText() + " -> " + component.getClickEvent().getValue()
                        + " (hover: " + BaseComponent.toPlainText((BaseComponent[]) hover) + ")");
                }
            };
        }

        /** A player who has left gets nothing, as on a real server. */
        private void tell(String line) {
            if (online) {
                print(name, line);
            }
        }
    }
}
