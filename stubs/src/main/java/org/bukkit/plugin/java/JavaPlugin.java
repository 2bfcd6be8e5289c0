// Stand-in for Bukkit's JavaPlugin.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.yaml.snakeyaml.Yaml;

public class JavaPlugin {

    public File dataFolder;
    private FileConfiguration config;

    public CraftServer getServer() {
        return Bukkit.server;
    }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists())
            return;
        dataFolder.mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            Files.copy(in, file.toPath());
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void reloadConfig() {
        config = new FileConfiguration();
        try (InputStream in = Files.newInputStream(new File(dataFolder, "config.yml").toPath())) {
            // Jar defaults are not merged in, unlike Bukkit.
            config.putAll(new Yaml().load(in));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public FileConfiguration getConfig() {
        // Returns null until reloadConfig has run, whereas Bukkit's getConfig loads the file on
        // first call.
        return config;
    }

    public void onEnable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }
}
