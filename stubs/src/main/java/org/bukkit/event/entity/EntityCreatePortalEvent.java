// Stand-in for the Minecraft server's Bukkit API: an entity making an exit portal.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityCreatePortalEvent extends EntityEvent
{
	public EntityCreatePortalEvent(Entity entity)
	{
		super(entity);
	}
}
