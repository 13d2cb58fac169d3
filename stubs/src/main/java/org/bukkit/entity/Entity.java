// Stand-in for the Minecraft server's Bukkit API: a thing in a world, with an id, a place and a velocity.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class Entity
{
	private final EntityType type;
	private final int id;
	private Location location;
	private Vector velocity = new Vector(0, 0, 0);
	private boolean dead = false;

	public Entity(EntityType type, Location l)
	{
		this.type = type;
		this.location = l;
		this.id = getServer().add(this);
	}

	protected Server getServer()
	{
		return location.getWorld().getServer();
	}

	public int getEntityId()
	{
		return id;
	}

	public EntityType getType()
	{
		return type;
	}

	public World getWorld()
	{
		return location.getWorld();
	}

	public Location getLocation()
	{
		return location;
	}

	/**
	 * The cause is not used by the stand-in.
	 */
	public boolean teleport(Location l, Object cause)
	{
		location = l;
		return true;
	}

	public Vector getVelocity()
	{
		return velocity;
	}

	public void setVelocity(Vector v)
	{
		velocity = v;
		getServer().print("velocity of " + type + " " + id + ": " + v);
	}

	public boolean isDead()
	{
		return dead;
	}

	public boolean isValid()
	{
		return !dead;
	}

	public void remove()
	{
		dead = true;
	}

	/**
	 * The others in the box reaching x, y and z blocks out from this entity.
	 */
	public List<Entity> getNearbyEntities(double x, double y, double z)
	{
		List<Entity> list = new ArrayList<Entity>();
		for(Entity e : getWorld().getEntities())
		{
			Location l = e.getLocation();
			if(e != this && Math.abs(l.getX() - location.getX()) <= x && Math.abs(l.getY() - location.getY()) <= y && Math.abs(l.getZ() - location.getZ()) <= z)
				list.add(e);
		}
		return list;
	}

	/**
	 * The line the console's list prints.
	 */
	public String describe()
	{
		return toString();
	}

	@Override
	public String toString()
	{
		return type + " " + id + " in " + getWorld().getName() + " at " + location;
	}
}
