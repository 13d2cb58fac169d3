// Stand-in for the Minecraft server's Bukkit API: a player; an op has every permission, other players none.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends LivingEntity implements CommandSender
{
	private final String name;
	private final PlayerInventory inventory = new PlayerInventory();
	private boolean online = true;
	private boolean op = false;
	private int totalExperience = 0;

	public Player(String name, Location l)
	{
		super(EntityType.PLAYER, l, 20);
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public boolean isOnline()
	{
		return online;
	}

	public void setOnline(boolean online)
	{
		this.online = online;
	}

	@Override
	public boolean isValid()
	{
		return online;
	}

	public void setOp(boolean op)
	{
		this.op = op;
	}

	public boolean hasPermission(String node)
	{
		// The node is ignored; Bukkit also grants nodes that default to true and those a plug-in
		// sets.
		return op;
	}

	public void giveExp(int amount)
	{
		totalExperience += amount;
	}

	public PlayerInventory getInventory()
	{
		return inventory;
	}

	@Override
	public void sendMessage(String message)
	{
		getServer().print("[" + name + "] " + message);
	}

	@Override
	public String describe()
	{
		return super.describe() + ", experience " + totalExperience;
	}
}
