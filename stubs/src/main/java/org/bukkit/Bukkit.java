// Stand-in for Bukkit's static access to the running server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.entity.Player;

public class Bukkit {

    public static CraftServer server;

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.players.values();
    }
}
