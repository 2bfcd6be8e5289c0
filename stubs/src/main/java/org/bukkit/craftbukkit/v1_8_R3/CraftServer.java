// Stand-in for a CraftBukkit server, run from the console.
package org.bukkit.craftbukkit.v1_8_R3;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class CraftServer implements CommandSender {

    public final Map<String, CraftPlayer> players = new LinkedHashMap<>();
    private final Map<Runnable, Long> tasks = new LinkedHashMap<>();
    private long tick;
    private JavaPlugin plugin;
    private Listener listener;

    public CraftServer getPluginManager() {
        return this;
    }

    public CraftServer getScheduler() {
        return this;
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only the last listener is kept and the plugin argument is ignored, unlike Bukkit, which
        // registers every listener passed to it.
        this.listener = listener;
    }

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        // Ticks advance only through the console wait command, and scheduling the same Runnable
        // again moves its one entry instead of adding a second task as Bukkit does.
        tasks.put(task, tick + delay);
    }

    @Override
    public void sendMessage(String message) {
        System.out.println(message);
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    private void enable() throws Exception {
        tasks.clear();
        Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).newInstance();
        plugin.dataFolder = new File("plugins", (String) description.get("name"));
        plugin.onEnable();
    }

    private void console(String[] w) throws Exception {
        if (w[0].equals("join")) {
            CraftPlayer player = new CraftPlayer(w[1], Integer.parseInt(w[2]), Arrays.asList(w).subList(3, w.length));
            players.put(w[1], player);
            for (Method m : listener.getClass().getMethods())
                if (m.isAnnotationPresent(EventHandler.class))
                    m.invoke(listener, new PlayerJoinEvent(player));
        } else if (w[0].equals("quit")) {
            players.remove(w[1]);
        } else if (w[0].equals("wait")) {
            tick += Long.parseLong(w[1]);
            ArrayList<Runnable> due = new ArrayList<>();
            tasks.entrySet().removeIf(t -> t.getValue() <= tick && due.add(t.getKey()));
            due.forEach(Runnable::run);
        } else if (w[0].equals("reload")) {
            enable();
        } else {
            CommandSender sender = players.containsKey(w[0]) ? players.get(w[0]) : this;
            int at = sender == this ? 0 : 1;
            plugin.onCommand(sender, new Command(), w[at], Arrays.copyOfRange(w, at + 1, w.length));
        }
    }

    public static void main(String[] args) throws Exception {
        CraftServer server = Bukkit.server = new CraftServer();
        server.enable();
        for (Scanner in = new Scanner(System.in); in.hasNextLine();)
            server.console(in.nextLine().split(" "));
    }
}
