/*
 * Lists the dragon's abilities, with toString and getByString mapping each constant to and from
 * its own name so the two round-trip.
 */
package fennebex.BadAssDragons;

public enum Ability
{
	FireBreathe,
	Speed,
	ArrowReflect,
	DamageReduction;
	
	@Override
	public String toString()
	{
		switch (this)
		{
			case FireBreathe:
				return "FireBreathe";
			case Speed:
				return "Speed";
			case ArrowReflect:
				return "ArrowReflect";
			case DamageReduction:
				return "DamageReduction";
		}
		return null;
	}
	
	public static Ability getByString(String s)
	{
		// Any other string gives null, and a null string throws NullPointerException from the
		// switch.
		switch (s)
		{
			case "FireBreathe":
				return FireBreathe;
			case "Speed":
				return Speed;
			case "ArrowReflect":
				return ArrowReflect;
			case "DamageReduction":
				return DamageReduction;	
		}
		
		return null;
	}
}
