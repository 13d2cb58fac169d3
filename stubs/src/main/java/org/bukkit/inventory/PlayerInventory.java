// Stand-in for the Minecraft server's Bukkit API: a player's 36 slots, null where empty.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.Iterator;

public class PlayerInventory implements Iterable<ItemStack>
{
	private final ItemStack[] slots = new ItemStack[36];

	public void addItem(ItemStack item)
	{
		for(int i = 0; i < slots.length; i++)
		{
			if(slots[i] == null)
			{
				slots[i] = item;
				return;
			}
		}
	}

	@Override
	public Iterator<ItemStack> iterator()
	{
		return Arrays.asList(slots).iterator();
	}
}
