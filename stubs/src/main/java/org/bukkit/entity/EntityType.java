// Stand-in for the Minecraft server's Bukkit API: the kinds of entity the stand-in world holds.
package org.bukkit.entity;

public enum EntityType
{
	ENDER_DRAGON, ENDER_CRYSTAL, PLAYER, ARROW, SMALL_FIREBALL
}
