// Stand-in for the Minecraft server's Bukkit API: an entity with health and potion effects that can launch projectiles.
package org.bukkit.entity;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class LivingEntity extends Entity
{
	private double health;
	private final double maxHealth;
	private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<PotionEffectType, PotionEffect>(PotionEffectType.class);

	public LivingEntity(EntityType type, Location l, double maxHealth)
	{
		super(type, l);
		this.health = maxHealth;
		this.maxHealth = maxHealth;
	}

	public double getHealth()
	{
		return health;
	}

	public void setHealth(double health)
	{
		// Any value is stored, below zero or above the maximum, unlike Bukkit, whose setHealth
		// throws IllegalArgumentException outside 0 to the maximum.
		this.health = health;
	}

	public double getMaxHealth()
	{
		return maxHealth;
	}

	public void addPotionEffect(PotionEffect effect)
	{
		effects.put(effect.getType(), effect);
		getServer().print("added " + effect + " to " + this);
	}

	public void removePotionEffect(PotionEffectType type)
	{
		if(effects.remove(type) != null)
			getServer().print("removed " + type + " from " + this);
	}

	/**
	 * The stand-in world has no blocks, so nothing is ever in the way.
	 */
	public boolean hasLineOfSight(Entity other)
	{
		return true;
	}

	public <T extends Projectile> T launchProjectile(Class<T> kind)
	{
		try
		{
			T p = kind.getConstructor(Location.class).newInstance(getLocation());
			p.setShooter(this);
			getServer().print("launched " + p + " by " + getType() + " " + getEntityId());
			return p;
		}
		catch(ReflectiveOperationException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public String describe()
	{
		return this + ", health " + health + "/" + maxHealth + ", effects " + effects.values();
	}
}
