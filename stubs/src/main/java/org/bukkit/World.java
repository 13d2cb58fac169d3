// Stand-in for the Minecraft server's Bukkit API: a world without blocks, holding the server's entities that stand in it.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;

public class World
{
	private final Server server;
	private final String name;

	public World(Server server, String name)
	{
		this.server = server;
		this.name = name;
	}

	public Server getServer()
	{
		return server;
	}

	public String getName()
	{
		return name;
	}

	public List<Entity> getEntities()
	{
		List<Entity> list = new ArrayList<Entity>();
		for(Entity e : server.getEntities())
		{
			if(e.isValid() && e.getWorld() == this)
				list.add(e);
		}
		return list;
	}

	public List<Player> getPlayers()
	{
		List<Player> list = new ArrayList<Player>();
		for(Entity e : getEntities())
		{
			if(e instanceof Player)
				list.add((Player)e);
		}
		return list;
	}

	public Entity spawnEntity(Location l, EntityType type)
	{
		// Only the dragon gets its own class; Bukkit would return each type's class, such as
		// Arrow, not a plain Entity.
		Entity e = type == EntityType.ENDER_DRAGON ? new EnderDragon(l) : new Entity(type, l);
		server.print("spawned " + e);
		if(e instanceof EnderDragon)
			server.fire(new CreatureSpawnEvent(e));
		return e;
	}
}
