// Stand-in for the Minecraft server's Bukkit API: an entity dying, with what it drops.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;

public class EntityDeathEvent extends EntityEvent
{
	private final List<ItemStack> drops;
	private int droppedExp;

	public EntityDeathEvent(Entity entity, List<ItemStack> drops, int droppedExp)
	{
		super(entity);
		this.drops = drops;
		this.droppedExp = droppedExp;
	}

	public List<ItemStack> getDrops()
	{
		return drops;
	}

	public int getDroppedExp()
	{
		return droppedExp;
	}

	public void setDroppedExp(int droppedExp)
	{
		this.droppedExp = droppedExp;
	}
}
