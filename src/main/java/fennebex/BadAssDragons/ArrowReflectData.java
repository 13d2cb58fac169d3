/*
 * Keeps a reflect chance as a percentage and returns it as a fraction, so 25 gives 0.25.
 */
package fennebex.BadAssDragons;

public class ArrowReflectData
{
	private double chance = 0;
	ArrowReflectData(double chance)
	{
		this.chance = chance;
	}
	public double getChance()
	{
		return this.chance / 100.0;
	}
}
