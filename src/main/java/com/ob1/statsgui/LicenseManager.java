package com.ob1.statsgui;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Manages license verification for the StatsGUI plugin.
 * Calls the license API asynchronously for an initial check and every 10 minutes.
 * Network errors keep the current state (fail-open) so transient outages never
 * report the key as invalid.
 */
public final class LicenseManager {

    private static final String VERIFY_URL =
            System.getProperty("statsgui.verifyUrl", "https://license.vendor.example/statsgui/verify");
    private static final int CONNECT_TIMEOUT_MS = 8_000;
    private static final int READ_TIMEOUT_MS    = 8_000;
    /**
     * 10 minutes × 60 s × 20 ticks/s = 12,000 ticks, used for both the first delay and the
     * interval, so the first periodic check runs 10 minutes after scheduling.
     */
    private static final long PERIODIC_TICKS    = 10 * 60 * 20L; // 10 minutes in server ticks

    public enum VerifyResult {
        /** Key is valid and active. */
        VALID,
        /** Key is rejected by the API. */
        INVALID,
        /** Could not reach the API - current state is retained. */
        API_ERROR
    }

    private final JavaPlugin plugin;
    private final Logger log;
    private BukkitTask periodicTask;

    public LicenseManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.log    = plugin.getLogger();
    }

    /**
     * Fires an async initial check. Calls the appropriate callback on the main
     * thread. {@code onApiError} is called for network/parse failures.
     *
     * @param licenseKey   the key from config.yml
     * @param onValid      called when the key is accepted
     * @param onInvalid    called when the key is explicitly rejected
     * @param onApiError   called when the API is unreachable (fail-open)
     */
    public void startInitialCheck(String licenseKey,
                                  Runnable onValid,
                                  Runnable onInvalid,
                                  Runnable onApiError) {
        // performVerify can block for up to both timeouts, so it runs off the main thread. Results
        // are handed back with runTask because Bukkit calls belong on the main thread.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            VerifyResult result = performVerify(licenseKey);
            Bukkit.getScheduler().runTask(plugin, () -> {
                switch (result) {
                    case VALID     -> onValid.run();
                    case INVALID   -> onInvalid.run();
                    case API_ERROR -> onApiError.run();
                }
            });
        });
    }

    /**
     * Schedules a periodic async check every 10 minutes.
     * If a subsequent check returns {@code INVALID}, {@code onInvalid} is called
     * on the main thread and the periodic task cancels itself.
     * API_ERROR on periodic checks is ignored (fail-open).
     */
    public void startPeriodicCheck(String licenseKey,
                                   boolean currentlyValid,
                                   Runnable onInvalid) {
        periodicTask = Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, () -> {
            VerifyResult result = performVerify(licenseKey);
            if (result == VerifyResult.INVALID) {
                // Cancelling and the callback run on the main thread, so periodicTask is only
                // cleared there, never from the async run.
                Bukkit.getScheduler().runTask(plugin, () -> {
                    cancel();
                    onInvalid.run();
                });
            }
            // VALID or API_ERROR: no state change needed
        }, PERIODIC_TICKS, PERIODIC_TICKS);
    }

    /** Cancels the periodic re-verification task. */
    public void cancel() {
        // Calling cancel() twice, or before any periodic check is scheduled, does nothing.
        if (periodicTask != null) {
            periodicTask.cancel();
            periodicTask = null;
        }
    }

    // -------------------------------------------------------------------------
    // Internal
    // -------------------------------------------------------------------------

    private VerifyResult performVerify(String key) {
        // A blank key or the shipped placeholder returns INVALID without a request, so onInvalid
        // fires instead of the fail-open path.
        if (key == null || key.isBlank() || key.equals("PUT-LICENSE-KEY-HERE")) {
            log.warning("[License] No license key configured.");
            log.warning("[License] Set license.key in plugins/StatsGUI/config.yml");
            log.warning("[License] Join https://chat.example/support to obtain your key.");
            return VerifyResult.INVALID;
        }

        try {
            HttpURLConnection conn = (HttpURLConnection) URI.create(VERIFY_URL).toURL().openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            // This must be set before getOutputStream() is called.
            conn.setDoOutput(true);

            // Escape the key so it cannot break out of the JSON string
            String escapedKey = key.replace("\\", "\\\\").replace("\"", "\\\"");
            // Backslashes are escaped before quotes so the added escapes aren't doubled, e.g. a"b
            // becomes {"license":"a\"b"}.
            byte[] body = ("{\"license\":\"" + escapedKey + "\"}").getBytes(StandardCharsets.UTF_8);
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body);
            }

            int status = conn.getResponseCode();
            // Every non-200 status, including 4xx, counts as API_ERROR. Only an explicit "valid":
            // false in a 200 body makes a key INVALID.
            if (status != 200) {
                log.warning("[License] API returned HTTP " + status + ". Keeping current license state.");
                return VerifyResult.API_ERROR;
            }

            StringBuilder sb = new StringBuilder();
            try (Scanner sc = new Scanner(conn.getInputStream(), StandardCharsets.UTF_8)) {
                while (sc.hasNextLine()) sb.append(sc.nextLine().trim());
            }
            String response = sb.toString();

            // The body is matched as text rather than parsed as JSON. Lines are trimmed and
            // joined, so indentation and line breaks don't matter, but any spacing other than none
            // or one space after the colon falls through to API_ERROR.
            if (response.contains("\"valid\":true") || response.contains("\"valid\": true")) {
                return VerifyResult.VALID;
            } else if (response.contains("\"valid\":false") || response.contains("\"valid\": false")) {
                log.warning("[License] License key rejected by the API.");
                log.warning("[License] Join https://chat.example/support for support.");
                return VerifyResult.INVALID;
            } else {
                // Unexpected response shape - treat as API error, fail-open
                log.warning("[License] Unexpected API response. Keeping current state.");
                return VerifyResult.API_ERROR;
            }

        } catch (SocketTimeoutException e) {
            log.warning("[License] Request timed out. Keeping current license state.");
            return VerifyResult.API_ERROR;
        } catch (Exception e) {
            log.warning("[License] Could not reach license API: " + e.getMessage());
            log.warning("[License] Keeping current license state (fail-open).");
            return VerifyResult.API_ERROR;
        }
    }
}
