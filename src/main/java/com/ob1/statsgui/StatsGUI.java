/*
 * Reads the license key from config.yml, hands it to LicenseManager's initial check with three
 * callbacks, and cancels the manager on disable; the same onInvalid runnable disables the plugin
 * after the initial check and after either periodic check.
 */
package com.ob1.statsgui;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin's main class: checks license.key from config.yml as LicenseManager describes.
 */
public final class StatsGUI extends JavaPlugin {

    private LicenseManager licenseManager;

    @Override
    public void onEnable() {
        // Runs before getConfig so a first run reads the shipped file rather than a missing one.
        saveDefaultConfig();
        String key = getConfig().getString("license.key");
        licenseManager = new LicenseManager(this);
        Runnable onInvalid = () -> Bukkit.getPluginManager().disablePlugin(this);
        licenseManager.startInitialCheck(key,
                () -> licenseManager.startPeriodicCheck(key, true, onInvalid),
                onInvalid,
                () -> licenseManager.startPeriodicCheck(key, false, onInvalid));
    }

    @Override
    public void onDisable() {
        licenseManager.cancel();
    }
}
