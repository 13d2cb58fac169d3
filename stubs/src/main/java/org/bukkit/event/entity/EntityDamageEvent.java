// Stand-in for the Minecraft server's Bukkit API: an entity about to take damage.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDamageEvent extends EntityEvent
{
	public enum DamageCause
	{
		ENTITY_ATTACK, PROJECTILE
	}

	private final DamageCause cause;
	private double damage;

	public EntityDamageEvent(Entity entity, DamageCause cause, double damage)
	{
		super(entity);
		this.cause = cause;
		this.damage = damage;
	}

	public DamageCause getCause()
	{
		return cause;
	}

	public double getDamage()
	{
		return damage;
	}

	public void setDamage(double damage)
	{
		this.damage = damage;
	}
}
