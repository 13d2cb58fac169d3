// Stand-in for the Minecraft server's Bukkit API: the priorities of event handlers.
package org.bukkit.event;

public enum EventPriority
{
	NORMAL
}
