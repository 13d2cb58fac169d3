// Stand-in for the Minecraft server's Bukkit API: a small fireball.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.util.Vector;

public class SmallFireball extends Projectile
{
	public SmallFireball(Location l)
	{
		super(EntityType.SMALL_FIREBALL, l);
	}

	/**
	 * The stand-in world moves nothing, so the direction has no effect.
	 */
	public void setDirection(Vector direction)
	{
	}
}
