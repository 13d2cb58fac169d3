// Stand-in for the Minecraft server's Bukkit API: an amount of one item type.
package org.bukkit.inventory;

public class ItemStack
{
	private final String type;
	private final int amount;

	public ItemStack(String type, int amount)
	{
		this.type = type;
		this.amount = amount;
	}

	/**
	 * Reads what toString writes, as the config does.
	 */
	public static ItemStack valueOf(String s)
	{
		String[] parts = s.split(" ");
		return new ItemStack(parts[1], Integer.parseInt(parts[0]));
	}

	@Override
	public String toString()
	{
		return amount + " " + type;
	}
}
