/*
 * Wraps an ender dragon so its real hit points live in hp and maxHP, while the entity's own health
 * acts as a bar scaled to 200. handleDamage turns each hit into tracked damage, rescales the bar
 * and zeroes the event damage. tick folds any health the entity regains above dragonlives back
 * into hp and triggers abilities. adjustDragonLives resizes the pool but keeps the hp fraction.
 * The level from Main.getHealthLevel is cached in lasthplevel and picks the ability data every
 * method reads, and handleDeath splits experience by the per-player damage gathered in
 * handleDamage.
 */
package fennebex.BadAssDragons;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.SmallFireball;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

// The BadAssDragon class is supposed to be the API class of the entity.
// In an ideal world, all interaction with the dragon (set/get hp, etc) will have to go through this class.
public class BadAssDragon
{
	protected EnderDragon e = null;

	private int tick = 0;
	/**
	 * Cached level that selects all ability data; after construction only updateAbilities changes
	 * it.
	 */
	private int lasthplevel = 1;

	/**
	 * Health the entity is reset to, and tick treats anything above it as regained health; starts
	 * at 200 and is replaced by adjustDragonLives.
	 */
	private int dragonlives = 200;
	
	private double hp;
	private double maxHP;
	
	private int EntityID;
	private World w;
	/**
	 * Damage dealt per lowercased player name, summed over hits and read in handleDeath.
	 */
	private HashMap<String, Integer> playerScores;
	
	BadAssDragon(EnderDragon e)
	{	
		this.w = null;
		this.playerScores = new HashMap<String, Integer>();
		this.e = e;
		this.hp = e.getHealth();
		this.maxHP = e.getMaxHealth();
		// hp and maxHP are captured from the entity before its health is overwritten with the bar
		// value.
		e.setHealth(dragonlives);
		lasthplevel = Main.getHealthLevel(this);
		w = e.getWorld();
		EntityID = e.getEntityId();
	}
	public void updateAbilities()
	{
		int level = Main.getHealthLevel(this);
		// Only a change from the cached level reapplies the speed effect.
		if(level != lasthplevel)
		{
			lasthplevel = level;
			
			this.applyMoveSpeedBonus(Main.getAbilities(lasthplevel).get(Ability.Speed));
		}
	}
	public boolean tick()
	{
		// Returns false and drops the reference once the entity is missing or dead.
		if (this.e == null || this.e.isDead())
		{
			this.e = null;
			return false;
		}
	
		this.tick++;
		this.tick %= 10000; // keep the tick counter low and it'll just work without integer overflows
		// Example: with dragonlives 200 and entity health 205 after healing, 5 is added to hp
		// (capped at maxHP by setHP) and the entity goes back to 200.
		double gainedHP = this.e.getHealth() - this.dragonlives;
		if(gainedHP > 0)	// Dragon has more health than dragonlives, move the surplus into the tracked hp
		{
			this.setHP(this.getHP() + gainedHP);
			e.setHealth(dragonlives);
		}
		
		// The counter runs 0 to 9999, so levels are refreshed every 100 calls.
		if(tick % 100 == 0)
			updateAbilities();
		
		// FireBreathe
		if(tick % Main.getFireBreatheData(lasthplevel).rate() == 0)
		{
			// The ability value only gates the breath here; FireBreathe reads its counts and
			// spread from FireBreatheData for lasthplevel.
			if(Main.getAbilities(lasthplevel).get(Ability.FireBreathe) > 0)
			{
				this.FireBreathe(Main.getAbilities(lasthplevel).get(Ability.FireBreathe));
			}
		}
		
		return true;
	}

	public boolean handleDeath(EntityDeathEvent e)
	{
		// Vanilla drops and experience are replaced: items come from Main.getBounty and experience
		// is handed out below.
		e.getDrops().clear();
		e.getDrops().addAll(Main.getBounty());
		e.setDroppedExp(0);
		
		// The stuff here will make sure the damagers will get their share in the experience loot
		int damagepool = 0;
		for(Iterator<Integer> damageiterator = playerScores.values().iterator(); damageiterator.hasNext();)
		{
			int baddmg = damageiterator.next();
			damagepool += baddmg;
		}
		for(Iterator<String> it = playerScores.keySet().iterator(); it.hasNext();)
		{
			String name = it.next();
			Player p = Main.server.getPlayerExact(name);
			if(p != null && p.isOnline())
			{
				// Example: scores 30 and 10 make a pool of 40, so with Main.getXp() at 1000 the
				// players get 750 and 250; offline or unknown names get nothing and their share is
				// not passed on.
				double ratio = playerScores.get(name) / (double)damagepool;
				double exp = Main.getXp()*ratio;
				p.giveExp((int)exp);
				p.sendMessage(ChatColor.GREEN + "You did " + ChatColor.WHITE + this.playerScores.get(name) + ChatColor.GREEN + " damage. This is " + ChatColor.WHITE + (int)(ratio * 100.0) + "%" + ChatColor.GREEN +" of all players. You get " + ChatColor.WHITE + (int)exp + ChatColor.GREEN + " experience points!");
			}
		}
		
		return true;
	}
	
	/**
	 * Returns the attacker for melee hits and the shooter for projectile hits, and null for any
	 * other cause.
	 */
	private Entity getDamager(EntityDamageEvent e)
	{
		if(e.getCause().equals(EntityDamageEvent.DamageCause.ENTITY_ATTACK))
		{
			EntityDamageByEntityEvent f = (EntityDamageByEntityEvent)e;
			return f.getDamager();
		}
		else if(e.getCause().equals(EntityDamageEvent.DamageCause.PROJECTILE))
		{
			EntityDamageByEntityEvent f = (EntityDamageByEntityEvent)e;
			Projectile p = (Projectile)(f.getDamager());
			return p.getShooter();
		}
		
		return null;
	}
	
	public boolean handleDamage(EntityDamageEvent e)
	{
		// Once tracked hp is gone the event is left untouched and false is returned.
		if(this.getHP() <= 0)
			return false;

		// this is the arrow reflection part
		if(e.getCause().equals(EntityDamageEvent.DamageCause.PROJECTILE) && Main.getAbilities(this.lasthplevel).get(Ability.ArrowReflect) > 0)
		{
			ArrowReflectData ad = Main.getArrowReflectionData(this.lasthplevel);
			// getChance is a fraction, so a 25 percent setting reflects when Math.random() is at
			// most 0.25.
			if(ad.getChance() >= Math.random())
			{
				EntityDamageByEntityEvent f = (EntityDamageByEntityEvent)e;
				// The unit vector points from the dragon to the shooter and is scaled to speed 3.
				Location damagerLoc = f.getDamager().getLocation();
				Location dragonLoc = e.getEntity().getLocation();

				double dx = damagerLoc.getX() - dragonLoc.getX();
				double dy = damagerLoc.getY() - dragonLoc.getY();
				double dz = damagerLoc.getZ() - dragonLoc.getZ();
				double dn = Math.sqrt(dx*dx+dy*dy+dz*dz);
				dx /= dn;
				dy /= dn;
				dz /= dn;

				Projectile p = this.e.launchProjectile(Arrow.class);
				
				p.setVelocity(new Vector(dx, dy, dz).multiply(3));
				
				// Cancelling the event means a reflected hit neither lowers hp nor adds to any
				// player's score.
				e.setCancelled(true);
				
				return true;
			}
			
		}
		
		// Damage is scaled by the level's reduction factor and rounded before it is both
		// subtracted and scored.
		int dmg = substractResistance(e);
		double newhp = this.getHP() - dmg;
		
		Entity damager = getDamager(e);
		if(damager != null && damager.getType().equals(EntityType.PLAYER))
		{
			// Names are lowercased, so players differing only in casing share one score entry.
			String name = ((Player)damager).getName().toLowerCase();
			int score = 0;
			if(this.playerScores.containsKey(name))
			{
				score = this.playerScores.get(name);
			}
			this.playerScores.put(name, score + dmg);
		}
		
		if(newhp > 0.0)
		{
			this.setHP(newhp);
			// Example: maxHP 1000, hp 600 and a 10 damage melee hit with factor 0.5 becomes 5, and
			// hp 595 gives 0.595 * 200 + 0.5 = 119.5, so the entity shows 119.
			double factor = this.getHP() / this.getMaxHP();	// hp partially salvaged over maxHP adjustments
			double dragonhp = factor * 200.0 + 0.5;	// 0.5 allow rounding of the int
			
			this.e.setHealth((int)dragonhp);
			// Zero event damage keeps vanilla damage from changing the bar value just set.
			e.setDamage(0.0);
		}
		else
		{
			this.setHP(0.0);
			e.setDamage(100.0);
			// Health 1 with event damage 100 makes this hit kill the entity, which raises the
			// death event routed to handleDeath.
			this.e.setHealth(1.0);
		}
		
		return true;
	}

	public double getMaxHP()
	{
		return this.maxHP;
	}
	public void setMaxHP(double maxHP)
	{
		this.maxHP = maxHP;
	}

	public void setHP(double hp)
	{
		// Only capped above; handleDamage clamps to zero on its own.
		if(hp > this.maxHP)
			hp = this.maxHP;
		
		this.hp = hp;
	}
	public double getHP()
	{
		return this.hp;
	}
	
	public void adjustHitpoints()
	{
		List<Player> pl = w.getPlayers();
		
		int playerCount = pl.size();
		// Example: with three players in the world the pool is basicHP plus three times
		// hpBonusPerPlayer.
		double maxlives = Main.basicHP + playerCount * Main.hpBonusPerPlayer;
		
		this.adjustDragonLives(maxlives);
	}
	
	public void adjustDragonLives(double maxlives)
	{
		// The ratio must be read before setMaxHP, since afterwards it would use the new max.
		// Example: hp 500 of 1000 with a new max of 1500 gives factor 0.5, hp 750, entity health
		// (int)100.5 = 100 and dragonlives 100.
		double factor = this.getHP() / this.getMaxHP();	// hp partially salvaged over maxHP adjustments
		double newhp = factor * 200.0 + 0.5;	// 0.5 allow rounding of the int
		
		this.setMaxHP(maxlives);
		this.setHP((int)(factor * this.getMaxHP() + 0.5));
		this.e.setHealth((int)newhp);
		
		// dragonlives follows the bar, so tick only counts health above this new value as
		// regained.
		this.dragonlives = (int)newhp;
	}
	
	public World getWorld()
	{
		return this.w;
	}
	public int getID()
	{
		return this.EntityID;
	}
	public EntityType getType()
	{
		return e.getType();
	}
	public void setLocation(Location l)
	{
		this.e.teleport(l, null);
	}
	
	private boolean FireBreathe(int level)
	{
		FireBreatheData fd = Main.getFireBreatheData(lasthplevel);
		
		double spreadfactor = fd.spread();
		int minballs = fd.min();
		int maxballs = fd.max();
		
		// With min 2 and max 5, a roll of 0.5 gives 3.6, which truncates to 3.
		int balls = (int)(minballs + Math.random() * (maxballs - minballs) + 0.1);
		
		// Fires one volley at the first player found within 50, 70, 50 blocks who is in sight and
		// inside the cone, then returns.
		for (Iterator<Entity> it = e.getNearbyEntities(50.0, 70.0, 50.0).iterator(); it.hasNext();)
		{
			Entity neu = it.next();
			Vector vdragon = this.e.getVelocity();
			
			if ((neu instanceof Player) && e.hasLineOfSight(neu))
			{
				double vx = neu.getLocation().getX() - e.getLocation().getX();
				// Aims two blocks below the player's location.
				double vy = neu.getLocation().getY() - 2 - e.getLocation().getY();
				double vz = neu.getLocation().getZ() - e.getLocation().getZ();
				Vector vfire = new Vector(vx, vy, vz);
				
				// Filter if outside of a 45 degree cone
				double angle = vdragon.angle(new Vector(vx, vy, vz));
				boolean inRange = (angle <= 0.78539816339745);	// 45 deg
				if(inRange)
				{
					vfire = vfire.normalize();
					for(int i = 0; i< balls;i++)
					{
						// Each axis gets a random offset in [-spread, spread] added to the unit
						// aim vector; the sum is normalized and scaled to speed 4, so spread only
						// bends the direction.
						Vector randomizer = new Vector(
								spreadfactor * (Math.random() * 2.0 - 1.0), 
								spreadfactor * (Math.random() * 2.0 - 1.0), 
								spreadfactor * (Math.random() * 2.0 - 1.0));
						SmallFireball fireball = e.launchProjectile(SmallFireball.class);
						randomizer = randomizer.add(vfire);
						randomizer = randomizer.normalize().multiply(4);
						fireball.setDirection(randomizer);
						fireball.setVelocity(randomizer);
					}
					return true;
				}
			}
		}
		return false;
	}
	
	private boolean applyMoveSpeedBonus(int level)
	{
		
		// Both effects are removed first, so levels outside 1 to 2 and -2 to -1 leave the dragon
		// at normal speed.
		this.e.removePotionEffect(PotionEffectType.SPEED);
		this.e.removePotionEffect(PotionEffectType.SLOW);
		
		if(level > 0 & level <=2)
		{
			// Level 1 or 2 is used directly as the amplifier, with a very long duration in ticks.
			this.e.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 20000000, level));
			return true;
		}
		if(level < 0 & level >=-2)
		{
			// Negative levels become SLOW with amplifier -level, so -2 gives amplifier 2.
			this.e.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 20000000, -level));
			return true;
		}
		return false;
	}

	private int substractResistance(EntityDamageEvent e)
	{
		DamageReductionData dd = Main.getDamageReductionData(lasthplevel);
		double factor = dd.getFactor(e);
		
		double newdmg = e.getDamage() * factor;
		
		// Rounds half up: 7 damage with factor 0.5 gives 3.5 + 0.5, so 4.
		return (int)(newdmg+0.5);
	}
}
