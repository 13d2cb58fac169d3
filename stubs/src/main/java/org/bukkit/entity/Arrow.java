// Stand-in for the Minecraft server's Bukkit API: an arrow.
package org.bukkit.entity;

import org.bukkit.Location;

public class Arrow extends Projectile
{
	public Arrow(Location l)
	{
		super(EntityType.ARROW, l);
	}
}
