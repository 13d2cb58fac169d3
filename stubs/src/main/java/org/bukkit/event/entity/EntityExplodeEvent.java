// Stand-in for the Minecraft server's Bukkit API: an entity exploding.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityExplodeEvent extends EntityEvent
{
	public EntityExplodeEvent(Entity entity)
	{
		super(entity);
	}
}
