// Stand-in for CraftBukkit's player, which is its own handle.
package org.bukkit.craftbukkit.v1_8_R3.entity;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class CraftPlayer implements Player {

    public int ping;
    private final String name;
    private final List<String> permissions;

    public CraftPlayer(String name, int ping, List<String> permissions) {
        this.name = name;
        this.ping = ping;
        this.permissions = permissions;
    }

    public CraftPlayer getHandle() {
        return this;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isValid() {
        return Bukkit.server.players.get(name) == this;
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + message);
    }

    @Override
    public boolean hasPermission(String name) {
        // Only names listed at join count, unlike Bukkit, where permission defaults and operator
        // status also grant permissions.
        return permissions.contains(name);
    }
}
