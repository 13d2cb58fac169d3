// Stand-in for the Minecraft server's Bukkit API: an ender dragon, at 200 of 200 health when it appears.
package org.bukkit.entity;

import org.bukkit.Location;

public class EnderDragon extends LivingEntity
{
	public EnderDragon(Location l)
	{
		super(EntityType.ENDER_DRAGON, l, 200);
	}
}
