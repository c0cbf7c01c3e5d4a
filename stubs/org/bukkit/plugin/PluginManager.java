// Stand-in for the Bukkit API's PluginManager, which a Minecraft server provides.
package org.bukkit.plugin;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    public void disablePlugin(JavaPlugin plugin) {
        plugin.setEnabled(false);
    }
}
