// Stand-in for the Minecraft server's Bukkit API: a creature appearing in a world.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class CreatureSpawnEvent extends EntityEvent
{
	public CreatureSpawnEvent(Entity entity)
	{
		super(entity);
	}
}
