// Stand-in for the Minecraft server's Bukkit API: a projectile, which knows who shot it.
package org.bukkit.entity;

import org.bukkit.Location;

public class Projectile extends Entity
{
	private Entity shooter;

	public Projectile(EntityType type, Location l)
	{
		super(type, l);
	}

	public Entity getShooter()
	{
		return shooter;
	}

	public void setShooter(Entity shooter)
	{
		this.shooter = shooter;
	}
}
