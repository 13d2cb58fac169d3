/*
 * Holds one level's fire-breath settings: the ball count range, the direction spread and the rate.
 */
package fennebex.BadAssDragons;

public class FireBreatheData
{
	private int minballs = 0;
	private int maxballs = 0;
	private double spread = 0.0;
	/**
	 * BadAssDragon.tick fires when tick % rate is 0, so 40 means every 40th tick.
	 */
	private int rate = 40;
		
	FireBreatheData(int minballs, int maxballs, double spread, int rate)
	{
		this.minballs = minballs;
		this.maxballs = maxballs;
		this.spread = spread;
		this.rate = rate;
	}
	
	public int min()
	{
		return this.minballs;
	}
	public int max()
	{
		return this.maxballs;
	}
	public double spread()
	{
		return this.spread;
	}
	public int rate()
	{
		return this.rate;
	}
}
