// Stand-in for a Minecraft server, the host that loads the plugin: reads plugin.yml, enables the
// plugin, ticks the scheduler 20 times a second on its main thread, and on "stop" typed at its
// console, or the end of its input, disables the plugin and exits.
package standin;

import java.io.File;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer {

    /** Creates and enables the main class that plugin.yml names. */
    public static JavaPlugin load(File pluginsFolder) throws Exception {
        Map<String, String> description = new Yaml().load(StandInServer.class.getResourceAsStream("/plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.get("main")).getConstructor().newInstance();
        plugin.init(description.get("name"), new File(pluginsFolder, description.get("name")));
        plugin.setEnabled(true);
        return plugin;
    }

    public static void main(String[] args) throws Exception {
        ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor();
        JavaPlugin plugin = mainThread.submit(() -> load(new File("plugins"))).get();
        mainThread.scheduleAtFixedRate(Bukkit.getScheduler()::tick, 50, 50, TimeUnit.MILLISECONDS);
        Scanner console = new Scanner(System.in);
        while (console.hasNextLine() && !console.nextLine().trim().equals("stop")) {
        }
        mainThread.submit(() -> Bukkit.getPluginManager().disablePlugin(plugin)).get();
        System.exit(0);
    }
}
