/*
 * Rewrites out-of-range player latency values by reading and writing the server's internal "ping"
 * field through reflection on the CraftPlayer handle. On enable it loads the messages, derives the
 * package segment used to build the CraftPlayer class name, registers the join listener and checks
 * players already online; each join schedules the same check later. A reading above 1000 or below
 * 0 becomes 50, and players with the verbose permission are told.
 */
package ua.valtaro.pingfix;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PingFix extends JavaPlugin implements Listener {

    /* -------------------- */
    /* Variables            */

    public static String coreVersion;

    private boolean verbose;
    private String verboseMessage;
    private String noPermMessage;
    private String pingMessage;

    /* -------------------- */
    /* Initialization       */

    @Override
    public void onEnable() {
        saveDefaultConfig();
        reloadConfig();

        verbose = getConfig().getBoolean("verbose");
        // Turns '&' colour codes into the section sign the client renders, so "&cHi" becomes
        // "§cHi".
        verboseMessage = getConfig().getString("verbose-message").replace('&', '\u00a7');
        noPermMessage = getConfig().getString("noperm-message").replace('&', '\u00a7');
        pingMessage = getConfig().getString("ping-message").replace('&', '\u00a7');
        // The prefix "org.bukkit.craftbukkit." is 23 characters, so the substring keeps only the
        // package segment after it.
        coreVersion = getServer().getClass().getPackage().getName().substring(23);

        getServer().getPluginManager().registerEvents(this, this);

        // Players online before the listener was registered get no join event, so they are checked
        // here.
        for (Player p : Bukkit.getOnlinePlayers()){
            fixPing(p);
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("\u00A7cYou should be a player to execute this!");
            return true;
        }
        if (!sender.hasPermission("pingfix.ping")) {
            sender.sendMessage(noPermMessage);
            return true;
        }

        // Shows 100 when the reflective read fails.
        sender.sendMessage(pingMessage.replace("%ping%", getPing((Player) sender) + ""));
        return true;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        // Waits 60 server ticks, about three seconds at 20 ticks per second.
        getServer().getScheduler().runTaskLater(this, new Runnable() {
            @Override
            public void run() {
                fixPing(e.getPlayer());
            }
        }, 60);
    }

    /* -------------------- */
    /* Other Methods        */

    private void verbose(String msg) {
        if (!verbose)
            return;

        for (Player p : Bukkit.getOnlinePlayers())
            if (p.hasPermission("pingfix.verbose"))
                p.sendMessage(msg);
    }

    private void fixPing(Player player) {
        try {
            if (!player.isValid())
                return;
            int ping = getPing(player);

            // For example, a reading of 1500 becomes 50 and the message gets %from% 1500 and %to%
            // 50.
            if (ping > 1000 || ping < 0) {
                setPing(player, 50);
                verbose(verboseMessage.replace("%player%", player.getName())
                        .replace("%from%", ping + "")
                        .replace("%to%", "50"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Reads the NMS "ping" field through the CraftPlayer handle; falls back to 100
    private int getPing(Player player) {
        // Returned whenever any reflective step throws, since the catch swallows it.
        int ping = 100;

        try {
            Class<?> craftPlayerClass = Class.forName("org.bukkit.craftbukkit." + coreVersion + ".entity.CraftPlayer");
            Method handleMethod = craftPlayerClass.getMethod("getHandle");
            Object handle = handleMethod.invoke(player);
            Field pingField = handle.getClass().getDeclaredField("ping");
            ping = pingField.getInt(handle);
        } catch (Exception ignored) {}
        return ping;
    }

    /**
     * Uses the same lookup as getPing; on failure the field is left unchanged.
     */
    private void setPing(Player player, int ping) {
        try {
            Class<?> craftPlayerClass = Class.forName("org.bukkit.craftbukkit." + coreVersion + ".entity.CraftPlayer");
            Method handleMethod = craftPlayerClass.getMethod("getHandle");
            Object handle = handleMethod.invoke(player);
            Field pingField = handle.getClass().getDeclaredField("ping");
            pingField.set(handle, ping);
        } catch (Exception ignored) {}
    }
}
