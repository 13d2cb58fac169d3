// Stand-in for the Minecraft server's Bukkit API: a direction or velocity.
package org.bukkit.util;

public class Vector
{
	private final double x;
	private final double y;
	private final double z;

	public Vector(double x, double y, double z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector add(Vector v)
	{
		return new Vector(x + v.x, y + v.y, z + v.z);
	}

	public Vector multiply(double m)
	{
		return new Vector(x * m, y * m, z * m);
	}

	public double length()
	{
		return Math.sqrt(x * x + y * y + z * z);
	}

	public Vector normalize()
	{
		return multiply(1 / length());
	}

	/**
	 * The angle between the two in radians; NaN when either has no length.
	 */
	public double angle(Vector v)
	{
		double cos = (x * v.x + y * v.y + z * v.z) / (length() * v.length());
		return Math.acos(Math.max(-1, Math.min(1, cos)));
	}

	@Override
	public String toString()
	{
		return x + " " + y + " " + z;
	}
}
