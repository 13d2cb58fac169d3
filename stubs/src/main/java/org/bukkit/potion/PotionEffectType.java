// Stand-in for the Minecraft server's Bukkit API: the kinds of potion effect.
package org.bukkit.potion;

public enum PotionEffectType
{
	SPEED, SLOW
}
