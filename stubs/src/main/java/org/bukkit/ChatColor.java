// Stand-in for the Minecraft server's Bukkit API: chat colours, written as section-sign codes.
package org.bukkit;

public enum ChatColor
{
	GREEN('a'), WHITE('f'), GRAY('7'), RED('c');

	private final char code;

	ChatColor(char code)
	{
		this.code = code;
	}

	@Override
	public String toString()
	{
		return "\u00a7" + code;
	}
}
