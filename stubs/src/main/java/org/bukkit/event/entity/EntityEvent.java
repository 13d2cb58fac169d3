// Stand-in for the Minecraft server's Bukkit API: an event about an entity, which listeners may cancel.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityEvent
{
	private final Entity entity;
	private boolean cancelled = false;

	public EntityEvent(Entity entity)
	{
		this.entity = entity;
	}

	public Entity getEntity()
	{
		return entity;
	}

	public boolean isCancelled()
	{
		return cancelled;
	}

	public void setCancelled(boolean cancelled)
	{
		this.cancelled = cancelled;
	}
}
