/*
 * Runs the plugin end to end: StandInServer loads it, and a local HttpServer answers each license
 * request with the status and answer fields the test sets. Every posted body is kept in received
 * for assertions. Nothing runs until a test ticks the shared scheduler by hand, and step's sleep
 * gives async request threads time to finish.
 */
package com.ob1.statsgui;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import standin.StandInServer;

/** Runs the plugin as the stand-in server loads it, against a license API answered by the test. */
class StatsGUITest {

    /**
     * Static and 0 at first, so the first bind takes any free port and each later serve reuses
     * that number.
     */
    private static int port;
    @TempDir
    Path plugins;
    private final List<String> received = new CopyOnWriteArrayList<>();
    private volatile int status = 200;
    private volatile String answer = "{\"valid\": false}";
    private HttpServer api;

    @BeforeEach
    void serve() throws Exception {
        api = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        port = api.getAddress().getPort();
        System.setProperty("statsgui.verifyUrl", "http://127.0.0.1:" + port + "/statsgui/verify");
        api.createContext("/", exchange -> {
            // Records the body of every request, on any path, before replying.
            received.add(new String(exchange.getRequestBody().readAllBytes()));
            exchange.sendResponseHeaders(status, 0);
            exchange.getResponseBody().write(answer.getBytes());
            exchange.close();
        });
        api.start();
    }

    @AfterEach
    void stopApi() {
        api.stop(0);
    }

    @Test
    void shippedConfigDisablesWithoutRequest() throws Exception {
        JavaPlugin plugin = StandInServer.load(plugins.toFile());
        step();
        assertTrue(Files.readString(plugins.resolve("StatsGUI/config.yml")).contains("key: PUT-LICENSE-KEY-HERE"));
        assertEquals(List.of(), received);
        assertFalse(plugin.isEnabled());
    }

    @Test
    void refusedKeyIsSentEscapedAndDisables() throws Exception {
        // YAML single quotes keep the value as a, quote, b, backslash, c, and the asserted body
        // shows the quote and the backslash each escaped in JSON.
        JavaPlugin plugin = start("'a\"b\\c'");
        assertEquals(List.of("{\"license\":\"a\\\"b\\\\c\"}"), received);
        assertFalse(plugin.isEnabled());
    }

    @Test
    void apiErrorsKeepPluginEnabled() throws Exception {
        stopApi();
        assertFailOpen(); // nothing listening
        serve();
        status = 500;
        assertFailOpen();
        status = 200;
        answer = "{\"ok\": true}";
        assertFailOpen();
        // A 500 reply and a 200 reply without a valid field reached the server; the first case had
        // no listener.
        assertEquals(2, received.size());
    }

    @Test
    void periodicRefusalDisablesAtTick12000() throws Exception {
        status = 500;
        JavaPlugin plugin = start("ABC-123"); // its last tick schedules the periodic check
        status = 200;
        // The periodic check was scheduled on start's last tick, so 11,999 ticks leave it one
        // short and step's first tick makes it due.
        tick(11_999);
        Thread.sleep(500);
        assertEquals(1, received.size());
        assertTrue(plugin.isEnabled());
        step();
        assertEquals(2, received.size());
        assertFalse(plugin.isEnabled());
    }

    @Test
    void disablingCancelsPeriodicCheck() throws Exception {
        status = 500;
        // Disabling runs onDisable, which cancels the manager, so the following 12,001 ticks send
        // nothing after the initial request.
        Bukkit.getPluginManager().disablePlugin(start("ABC-123"));
        tick(12_000);
        step();
        assertEquals(1, received.size());
    }

    private void assertFailOpen() throws Exception {
        JavaPlugin plugin = start("ABC-123");
        assertTrue(plugin.isEnabled());
        // Disabling cancels this instance's checks before the next start, so they cannot add to
        // received.
        Bukkit.getPluginManager().disablePlugin(plugin);
    }

    /** Loads the plugin with this key and lets its initial check finish. */
    private JavaPlugin start(String key) throws Exception {
        Files.createDirectories(plugins.resolve("StatsGUI"));
        // Written before load, so saveDefaultConfig finds it and keeps it.
        Files.writeString(plugins.resolve("StatsGUI/config.yml"), "license:\n  key: " + key);
        JavaPlugin plugin = StandInServer.load(plugins.toFile());
        step();
        return plugin;
    }

    /** Starts the due async checks, waits for them, and hands on their results. */
    private static void step() throws Exception {
        tick(1);
        Thread.sleep(500);
        tick(1);
    }

    private static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) Bukkit.getScheduler().tick();
    }
}
