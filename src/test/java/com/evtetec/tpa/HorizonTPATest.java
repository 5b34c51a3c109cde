/*
 * Runs the plug-in end to end on the StandInServer. Each test builds a fresh server over a JUnit
 * temporary folder, types lines into it (join, op, quit, player commands, stop) and advances
 * ticks. It then checks the lines each player or the console received and where players stand.
 * configure must run before start, so the edited config.yml is already in place when the plug-in
 * enables. Expected chat lines come from message.
 */
package com.evtetec.tpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.bukkit.StandInServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job of the plug-in, as the stand-in server loads it from plugin.yml and players type it. */
class HorizonTPATest {
    /**
     * A new directory for each test, so every test starts with no saved config.yml.
     */
    @TempDir
    Path folder;
    /**
     * Replaced on each start; the Bukkit static calls answer from whichever StandInServer was
     * built last.
     */
    StandInServer server;

    /** Saves the shipped config.yml with one top-level key changed, as a server owner would edit it. */
    void configure(String key, String value) throws Exception {
        String shipped = new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8);
        Files.createDirectories(folder.resolve("plugins/HorizonTPA"));
        // (?m) lets ^ match at every line start, so only an unindented 'key: ...' line is
        // rewritten and nested keys of the same name stay; configure("request-cooldown", "0")
        // turns that line into 'request-cooldown: 0'.
        Files.writeString(folder.resolve("plugins/HorizonTPA/config.yml"), shipped.replaceAll("(?m)^" + key + ": .*", key + ": " + value));
    }

    void start(String... lines) throws Exception {
        // Constructing the server loads and enables the plug-in, so any configure call has to come
        // before this.
        server = new StandInServer(folder);
        type(lines);
    }

    void type(String... lines) {
        for (String line : lines) {
            // The result of type is dropped, so lines after a stop are still dispatched.
            server.type(line);
        }
    }

    /** A configured message as a player gets it: the prefix, then the text with '&' made '§'. */
    static String message(String text) {
        // For example message("&aHi") gives "§8[§bHorizon§3TPA§8] §aHi": the prefix, one space,
        // then the text.
        return "§8[§bHorizon§3TPA§8] " + text.replace('&', '§');
    }

    void assertGot(String name, String line) {
        assertTrue(server.received(name).contains(line), () -> name + " got " + server.received(name) + ", not " + line);
    }

    void assertNotGot(String name, String line) {
        assertFalse(server.received(name).contains(line), () -> name + " got " + line);
    }

    @Test
    void enablingSavesConfigAndGivesEveryCommandAnExecutorAndStopDisables() throws Exception {
        start();
        assertTrue(Files.readString(folder.resolve("plugins/HorizonTPA/config.yml")).contains("request-timeout: 60"));
        assertGot("CONSOLE", "[HorizonTPA] HorizonTPA has been enabled!");
        type("/tpa bob", "/tpahere bob", "/tpaallhere", "/tpaccept", "/tpdeny", "/tpadownload", "/tpadiscord");
        // Index 0 is the enable log line, so indexes 1 to 7 are the seven replies in typing order,
        // each the players-only refusal.
        assertEquals(Collections.nCopies(7, message("&cThis command can only be used by players!")),
            server.received("CONSOLE").subList(1, 8));
        assertFalse(server.type("stop"));
        assertGot("CONSOLE", "[HorizonTPA] HorizonTPA has been disabled!");
    }

    @Test
    void tpaThenTpacceptMovesTheSenderToTheTarget() throws Exception {
        // "BO" reaches bob because the stub's getPlayer matches a name prefix ignoring case.
        start("join alice", "join bob", "alice /tpa BO");
        assertGot("alice", message("&aTeleport request sent to &bbob&a."));
        assertGot("bob", message("&balice &awants to teleport to you. Type &b/tpaccept &ato accept or &c/tpdeny &ato deny."));
        assertGot("bob", "title §balice / §3is requesting to teleport");
        assertGot("bob", "sound ENTITY_EXPERIENCE_ORB_PICKUP at pitch 1.0");
        type("bob /tpaccept");
        // Each join gets a distinct spot (100n, 64, -50n), alice (100, 64, -50) and bob (200, 64,
        // -100), so equal locations prove the move.
        assertEquals(server.location("bob"), server.location("alice"));
        assertGot("alice", "teleported to " + server.location("bob"));
        assertGot("alice", "sound ENTITY_ENDERMAN_TELEPORT at pitch 1.0");
        assertGot("bob", "sound ENTITY_ENDERMAN_TELEPORT at pitch 1.0");
        assertGot("alice", message("&bbob &aaccepted your teleport request."));
    }

    @Test
    void tpaRefusesTheConsoleOneselfUnknownPlayersAndWrongArguments() throws Exception {
        start("join alice", "alice /tpa alice", "alice /tpa nobody", "alice /tpa a b", "alice /tpa help", "alice /tpa");
        List<String> got = server.received("alice");
        assertEquals(List.of(message("&cYou cannot send a teleport request to yourself!"),
            message("&cThat player is not online."), message("&cUsage: /tpa <player>"),
            "§8§l==========[§bHorizon§3TPA Help§8§l]==========", "§b/tpa <player> §7- Send a teleport request to a player"),
            got.subList(0, 5));
        assertEquals(got.subList(3, 12), got.subList(12, 21));
    }

    @Test
    void tpahereThenTpacceptMovesTheTargetToTheSender() throws Exception {
        start("join alice", "join bob", "alice /tpahere", "alice /tpahere bob");
        assertGot("alice", message("&cUsage: /tpahere <player>"));
        assertGot("bob", message("&balice &awants you to teleport to them. Type &b/tpaccept &ato accept or &c/tpdeny &ato deny."));
        type("bob /tpaccept");
        assertEquals(server.location("alice"), server.location("bob"));
        assertTrue(server.received("alice").stream().noneMatch(line -> line.startsWith("teleported")));
    }

    @Test
    void tpaallhereAsksEveryOtherPlayerOnceAndEachAcceptsOnTheirOwn() throws Exception {
        start("join alice", "join bob", "join carol", "op alice", "bob /tpaallhere", "alice /tpaallhere");
        assertGot("bob", message("&cYou do not have permission to use this command."));
        assertGot("alice", message("&aSent teleport requests to 2 players!"));
        for (String target : List.of("bob", "carol")) {
            assertGot(target, message("&balice &awants you to teleport to them. Type &b/tpaccept &ato accept or &c/tpdeny &ato deny."));
        }
        type("alice /tpaallhere");
        assertEquals(message("&cPlease wait 9 seconds before sending another request."), server.received("alice").get(3));
        // A size of 4 shows the cooldown refusal was her only new line, so no second round of
        // requests went out.
        assertEquals(4, server.received("alice").size());
        type("bob /tpaccept", "carol /tpaccept");
        assertEquals(server.location("alice"), server.location("bob"));
        assertEquals(server.location("alice"), server.location("carol"));
    }

    @Test
    void tpdenyTellsBothAndMovesNobody() throws Exception {
        start("join alice", "join bob", "alice /tpa bob", "bob /tpdeny");
        assertGot("bob", message("&cYou denied the teleport request from &balice&c."));
        assertGot("alice", message("&bbob &cdenied your teleport request."));
        assertGot("alice", "sound BLOCK_NOTE_BLOCK_BASS at pitch 0.5");
        assertTrue(server.received("alice").stream().noneMatch(line -> line.startsWith("teleported")));
        type("bob /tpdeny");
        assertGot("bob", message("&cYou have no pending teleport requests."));
    }

    @Test
    void aSenderWhoHasLeftIsUnknownToTpdenyAndNotFoundByTpaccept() throws Exception {
        start("join alice", "join bob", "join carol", "join dave", "alice /tpa bob", "dave /tpa carol", "quit alice", "quit dave",
            "bob /tpdeny", "carol /tpaccept");
        // With the sender gone, the deny reply names them 'Unknown'.
        assertGot("bob", message("&cYou denied the teleport request from &bUnknown&c."));
        assertGot("carol", message("&cThat player is not online."));
        assertTrue(server.received("carol").stream().noneMatch(line -> line.startsWith("teleported")));
    }

    @Test
    void anUnansweredRequestExpiresAfterTheTimeoutAndOpsGetTwice() throws Exception {
        start("join alice", "join bob", "join carol", "op carol", "alice /tpa bob", "carol /tpa alice");
        // 60 * 20 - 1 = 1199 ticks, one short of the 60-second timeout at 20 ticks a second.
        server.tick(60 * 20 - 1);
        assertNotGot("bob", message("&cThe teleport request has expired."));
        server.tick(1);
        assertGot("alice", message("&cThe teleport request has expired."));
        assertGot("bob", message("&cThe teleport request has expired."));
        assertNotGot("carol", message("&cThe teleport request has expired."));
        type("bob /tpaccept");
        assertGot("bob", message("&cYou have no pending teleport requests."));
        // With the 1200 ticks already passed this makes 2400, or 120 seconds, twice the timeout,
        // which is when carol's request, sent by an op, expires.
        server.tick(60 * 20);
        assertGot("carol", message("&cThe teleport request has expired."));
    }

    @Test
    void aNewerRequestReplacesTheOlderAndItsTimer() throws Exception {
        start("join alice", "join bob", "join carol", "alice /tpa bob");
        // alice's request is due at tick 1200; carol's, sent at tick 100, replaces it and is due
        // at 1300.
        server.tick(100);
        type("carol /tpa bob");
        // This reaches tick 1299, past the old deadline but before the new one, so no expiry here
        // shows the old timer was cancelled.
        server.tick(60 * 20 - 1);
        assertNotGot("bob", message("&cThe teleport request has expired."));
        type("bob /tpaccept");
        assertEquals(server.location("bob"), server.location("carol"));
    }

    @Test
    void aSenderWaitsOutTheCooldownAndHasOneRequestOut() throws Exception {
        start("join alice", "join bob", "join carol", "alice /tpa bob", "alice /tpa carol");
        assertGot("alice", message("&cPlease wait 4 seconds before sending another request."));
        // stop disables the first plug-in; the second server reuses the same folder, whose
        // config.yml configure then overwrites.
        server.type("stop");
        configure("request-cooldown", "0");
        start("join alice", "join bob", "join carol", "alice /tpa bob", "alice /tpa carol");
        // With no cooldown, the second request reaches the one-pending-request check instead.
        assertGot("alice", message("&cYou already have a pending teleport request."));
        assertNotGot("carol", message("&balice &awants to teleport to you. Type &b/tpaccept &ato accept or &c/tpdeny &ato deny."));
    }

    @Test
    void stopDropsPendingRequestsSoNoneExpires() throws Exception {
        start("join alice", "join bob", "alice /tpa bob", "stop");
        // 2400 ticks is twice the 60-second timeout, long enough for any request here to have
        // expired had its task survived stop.
        server.tick(120 * 20);
        assertNotGot("bob", message("&cThe teleport request has expired."));
    }

    @Test
    void tpadownloadAndTpadiscordSendThePrefixThenALink() throws Exception {
        start("join alice", "alice /tpadownload", "alice /tpadiscord");
        // Each command sends the bare prefix, then a link line in the stub's 'link text -> url
        // (hover: text)' form, and nothing else.
        assertEquals(List.of("§8[§bHorizon§3TPA§8]",
            "link §6Click here to download HorizonTPA -> https://downloads.example/tpa (hover: §eClick to open download page)",
            "§8[§bHorizon§3TPA§8]",
            "link §9Click here to join our Discord -> https://discord.example/horizontpa (hover: §eClick to open the Discord invite)"),
            server.received("alice"));
    }
}
