// Stand-in for the Minecraft server's Bukkit API: damage dealt by another entity, a player or a projectile.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDamageByEntityEvent extends EntityDamageEvent
{
	private final Entity damager;

	public EntityDamageByEntityEvent(Entity entity, Entity damager, DamageCause cause, double damage)
	{
		super(entity, cause, damage);
		this.damager = damager;
	}

	public Entity getDamager()
	{
		return damager;
	}
}
