/*
 * Holds the global set of markers, loads them from the plugin's markers folder, creates new ones
 * and draws particle outlines for visible area markers. load() fills the shared set, moves
 * currentMarkerId past the highest loaded ID and starts a repeating task that calls edges() for
 * each shown cube or cuboid. Each call to load() reads the folder again and schedules another
 * task. create() refuses a block that already holds some marker's first corner in the same world.
 */
package com.meltador.crashblock.marker;

import com.meltador.crashblock.Main;
import com.meltador.crashcore.storage.SLAPI;

import java.io.File;
import java.util.HashSet;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.World;

public class Markers {
    /**
     * load() raises this to one past the highest loaded ID. For example, IDs 0, 4 and 7 leave it
     * at 8.
     */
    public static int currentMarkerId = 0;
    public static HashSet<Marker> markers = new HashSet<>();
    /**
     * The tag key that MarkerListener looks for on entities. It stays null until assigned.
     */
    public static NamespacedKey KEY;

    public static void load()
    {
        File folder = new File(Main.INSTANCE.getDataFolder(), "markers");
        if (!folder.exists())
        {
            folder.mkdirs();
        }
        // A file that fails to load has its stack trace printed and is skipped, and the remaining
        // files still load.
        for (File file : folder.listFiles())
        {
            try {
                Marker marker = new Marker((MarkerData) SLAPI.load(file));
                Markers.markers.add(marker);
                Markers.currentMarkerId = Math.max(Markers.currentMarkerId, marker.data.id+1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The outline task first runs 100 ticks after load(), then every 20 ticks. Type 0 markers
        // get no outline.
        Bukkit.getScheduler().runTaskTimer(Main.INSTANCE, () -> {
            for (Marker marker : Markers.markers)
            {
                if (!marker.data.hide)
                {
                    // A cube is outlined as the box between its corners, grown by the radius on
                    // every side.
                    if (marker.data.type == 1) {
                        double r = marker.data.radius;
                        Markers.edges(marker.data, marker.data.x+0.5-r, marker.data.y+0.5-r, marker.data.z+0.5-r, marker.data.x2+0.5+r, marker.data.y2+0.5+r, marker.data.z2+0.5+r);
                    }
                    else if (marker.data.type == 2)
                    {
                        // A cuboid's corners are moved to the centres of their blocks.
                        Markers.edges(marker.data, marker.data.x+0.5, marker.data.y+0.5, marker.data.z+0.5, marker.data.x2+0.5, marker.data.y2+0.5, marker.data.z2+0.5);
                    }
                }
            }
        }, 100L, 20L);
    }

    public static Marker create(Location loc)
    {
        for (Marker marker : markers)
        {
            // The duplicate check compares the block coordinates with each marker's first corner
            // and its world.
            if (marker.data.x == loc.getBlockX() && marker.data.y == loc.getBlockY() && marker.data.z == loc.getBlockZ() && marker.data.world.equals(loc.getWorld().getUID()))
            {
                return null;
            }
        }
        // The new marker is added to the set before show() and save() run on it.
        Marker marker = new Marker(loc.getWorld(), loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
        Markers.markers.add(marker);
        marker.show();
        marker.save();
        return marker;
    }

    public static void edges(MarkerData m, double mx, double my, double mz, double x2, double y2, double z2)
    {
        // Sorting each axis lets the two corners be given in either order.
        double minX = Math.min(mx, x2);
        double maxX = Math.max(mx, x2);
        double minY = Math.min(my, y2);
        double maxY = Math.max(my, y2);
        double minZ = Math.min(mz, z2);
        double maxZ = Math.max(mz, z2);
        World w = Bukkit.getWorld(m.world);
        // Each loop steps by 1 from the minimum and draws the four edges parallel to that axis.
        // For example, 0.5 to 3.5 gives 0.5, 1.5, 2.5 and 3.5. With a span that is not a whole
        // number, such as 8.2 to 12.8, the last point is 12.2.
        for (double x = minX; x <= maxX; x++)
        {
            particle(w, x, minY, minZ);
            particle(w, x, maxY, minZ);
            particle(w, x, minY, maxZ);
            particle(w, x, maxY, maxZ);
        }

        for (double y = minY; y <= maxY; y++)
        {
            particle(w, minX, y, minZ);
            particle(w, maxX, y, minZ);
            particle(w, minX, y, maxZ);
            particle(w, maxX, y, maxZ);
        }

        for (double z = minZ; z <= maxZ; z++)
        {
            particle(w, minX, minY, z);
            particle(w, maxX, minY, z);
            particle(w, minX, maxY, z);
            particle(w, maxX, maxY, z);
        }
    }

    /**
     * A single white dust style of size 5, shared by every particle.
     */
    private static Particle.DustOptions dustOptions = new Particle.DustOptions(Color.WHITE, 5);

    private static void particle(World world, double x, double y, double z)
    {
        // One particle with zero spread and zero extra value, so it sits exactly on the given
        // point.
        world.spawnParticle(Particle.REDSTONE, x, y, z, 1, 0, 0, 0, 0, dustOptions);
    }
}
