/*
 * Holds one level's damage multipliers; BadAssDragon multiplies each hit by the one picked here,
 * so 0.5 halves damage.
 */
package fennebex.BadAssDragons;

import org.bukkit.event.entity.EntityDamageEvent;

public class DamageReductionData
{
	private double factorMeele = 1.0;
	private double factorRanged = 1.0;
	
	DamageReductionData(double meele, double ranged)
	{
		this.factorMeele = meele;
		this.factorRanged = ranged;
	}
	
	public double getFactor(EntityDamageEvent e)
	{
		// Only the PROJECTILE cause counts as ranged; every other cause, including fire or
		// explosions, uses the melee factor.
		if(e.getCause().equals(EntityDamageEvent.DamageCause.PROJECTILE))
		{
			return factorRanged;
		}
		return factorMeele;
	}
}
