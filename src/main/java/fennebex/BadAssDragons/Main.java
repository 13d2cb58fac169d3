/*
 * Bukkit plugin entry point that reads per-level ability tables, bounty and active worlds from
 * config.yml, and keeps every tracked dragon in a shared static map keyed by entity id. Other
 * classes read that state through the static getters, and every dragon access synchronizes on the
 * map. run() reschedules itself one tick ahead until onDisable sets stop. On given tick multiples
 * it ticks each dragon, adjusts its hitpoints, heals dragons in worlds with no players, respawns
 * destroyed ender crystals and saves the config.
 */
package fennebex.BadAssDragons;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Runnable
{
	/**
	 * Assigned in onEnable before reload(), which looks up worlds through it.
	 */
	public static Server server;
	/**
	 * Set by onDisable so run() stops rescheduling itself.
	 */
	private static boolean stop = false;
	private static int tick = 0;
	private static FileConfiguration configC;
	private static List<ItemStack> bounty = new LinkedList<ItemStack>();
	private static int bountyXP = 0;
	private static HashSet<String> activeworlds = new HashSet<String>();
	/**
	 * Keyed by entity id; every access from this class locks on the map itself.
	 */
	private static HashMap<Integer, BadAssDragon> dragons = new HashMap<Integer, BadAssDragon>();

	private static HashMap<Integer, HashMap<Ability, Integer>> abilitiesPerLevel = new HashMap<Integer, HashMap<Ability, Integer>>();
	/**
	 * Maps an hpPercent threshold to the level it activates; see getHealthLevel.
	 */
	private static HashMap<Integer, Integer> healthlevel = new HashMap<Integer, Integer>();
	
	/**
	 * Crystal location mapped to the ticks counted since it was destroyed, in steps of 200.
	 */
	private static HashMap<Location, Integer> deadCrystals = new HashMap<Location, Integer>();
	private static int CrystalRespawnTime = 12000;
	
	private static HashMap<Integer, FireBreatheData> fireBreathe = new HashMap<Integer, FireBreatheData>();
	private static HashMap<Integer, DamageReductionData> damageReduction = new HashMap<Integer, DamageReductionData>();
	private static HashMap<Integer, ArrowReflectData> arrowReflection = new HashMap<Integer, ArrowReflectData>();

	
	/**
	 * Falls back to the level-0 entry, which reload() always puts, when no data exists for the
	 * requested level.
	 */
	public static FireBreatheData getFireBreatheData(int level)
	{
		FireBreatheData fbd = fireBreathe.get(level);
		if(fbd == null)
		{
			fbd = fireBreathe.get(0);
		}
		return fbd;
	}
	
	public static DamageReductionData getDamageReductionData(int level)
	{
		DamageReductionData drd = damageReduction.get(level);
		if(drd == null)
		{
			drd = damageReduction.get(0);
		}
		return drd;
	}
	
	public static ArrowReflectData getArrowReflectionData(int level)
	{
		ArrowReflectData ard = arrowReflection.get(level);
		if(ard == null)
		{
			ard = arrowReflection.get(0);
		}
		return ard;
	}

	public static void addMob(BadAssDragon dragon)
	{
		synchronized (dragons)
		{
			dragons.put(dragon.getID(), dragon);
		}
	}
	
	public static void removeMob(int id)
	{
		synchronized (dragons)
		{
			dragons.remove(id);
		}
	}
	
	public static BadAssDragon getDragon(Entity e)
	{
		BadAssDragon dragon = null;
		synchronized(dragons)
		{
			dragon = dragons.get(e.getEntityId());
		}
		return dragon;
	}
		
	public static HashMap<Ability, Integer> getAbilities(int level)
	{
		return abilitiesPerLevel.get(level);
	}
	
	/**
	 * Returns the level mapped to the smallest hpPercent threshold at or above the current HP
	 * percentage. Example: thresholds 75→1, 50→2, 25→3 and HP at 40% give level 2. Returns 0 when
	 * HP is above every threshold.
	 */
	public static int getHealthLevel(BadAssDragon d)
	{
		double hpp = (d.getHP() * 100.0) / d.getMaxHP();
		Iterator<Integer> it = healthlevel.keySet().iterator();
		int c = 0;
		while(it.hasNext())
		{
			int i = it.next();
			if(hpp <= i & (c == 0 | i < c))
			{
				c = i;
			}
		}
		if(c == 0)
		{
			return 0;
		}
		return healthlevel.get(c);
	}
	
	/**
	 * Writes to both memory and the config, so the next config save persists the new list.
	 */
	public static void setBounty(List<ItemStack> l)
	{
		bounty = l;
		configC.set("general.bounty", l);
	}
	
	
	
	public static void reviveAllCrystals()
	{
		// An empty map, as after a restart, falls back to the locations persisted under
		// DeadCrystals.
		if(deadCrystals.size()>0)
		{
			synchronized (deadCrystals)
			{
				Iterator<Location> it = deadCrystals.keySet().iterator();
				while(it.hasNext())
				{
					reviveCrystal(it.next());
				}
				// Cleared after the loop, not during it, so the key iterator is never invalidated.
				deadCrystals.clear();
			}
		}
		else
		{
			List<?> pre = configC.getStringList("DeadCrystals");
			if(pre.size()>0)
			{	
				Iterator<?> it = pre.iterator();
				while(it.hasNext())
				{
					// Entries have the form world,x,y,z. Entries naming an unknown world are
					// skipped silently. A bad number or a missing field is caught below, logged,
					// and skipped.
					String[] s = ((String)it.next()).split(",");
					World w = server.getWorld(s[0]);
					if(w != null)
					{
						try
						{
							double x = Double.parseDouble(s[1]);
							double y = Double.parseDouble(s[2]);
							double z = Double.parseDouble(s[3]);
							reviveCrystal(new Location(w,x,y,z));
						}
						catch(Exception e)
						{
							System.out.println("BadAssDragons.reviveCrystals: Location coordinates could not be read as doubles!");
							System.out.println(e.getMessage());
						}
					}
				}
			}
		}
	}
	
	public static void addDeadCrystal(Entity e)
	{
		Location l = e.getLocation();
		synchronized (deadCrystals)
		{
			// The respawn counter starts at zero; run() advances it.
			deadCrystals.put(l,0);
		}
		String s = l.getWorld().getName()+","+l.getX()+","+l.getY()+","+l.getZ();
		List<String> l2 = configC.getStringList("DeadCrystals");
		l2.add(s);
		configC.set("DeadCrystals", l2);
	}
	
	public static void reviveCrystal(Location l)
	{
		// Built in the same format as addDeadCrystal, so that remove() finds the stored entry.
		String s = l.getWorld().getName()+","+l.getX()+","+l.getY()+","+l.getZ();
		List<String> l2 = configC.getStringList("DeadCrystals");
		l2.remove(s);
		configC.set("DeadCrystals", l2);
		l.getWorld().spawnEntity(l, EntityType.ENDER_CRYSTAL);
	}
	
	public static boolean active(World w)
	{
		return activeworlds.contains(w.getName());
	}
	
	public static List<ItemStack> getBounty()
	{
		return bounty;
	}
	
	public static int getXp()
	{
		return bountyXP;
	}
	
	static double hpBonusPerPlayer = 100;
	static double basicHP = 200;
	
	/**
	 * Rebuilds the lookup tables from the config. Level 0 of each table is a neutral default, and
	 * levels are read from 1 upward until the first missing key.
	 */
	public static boolean reload()
	{
		activeworlds.clear();
		fireBreathe.clear();
		arrowReflection.clear();
		Iterator<String> it = configC.getStringList("general.activeworlds").iterator();
		while(it.hasNext())
		{
			String s = it.next();
			if(server.getWorld(s) != null)
			{
				activeworlds.add(s);
			}
			else
			{
				System.out.println("Could not find world "+s+" in the server setup!");
			}
		}
		// This local shadows the field, hence the explicit Main.bounty below.
		List<?> bounty = configC.getList("general.bounty");
		Iterator<?> itis = bounty.iterator();
		while(itis.hasNext())
		{
			ItemStack is = (ItemStack)itis.next();
			if(is != null)
			{
				Main.bounty.add(is);
			}
		}
		bountyXP = configC.getInt("general.xp");
		basicHP = configC.getDouble("general.basicHP");
		hpBonusPerPlayer = configC.getDouble("general.bonusPerPlayer");
		fireBreathe.put(0, new FireBreatheData(0,0,0,10000));
		int i = 1;
		while(configC.contains("FireBreathe.level"+i))
		{
			int minballs = configC.getInt("FireBreathe.level"+i+".Minballs");
			int maxballs = configC.getInt("FireBreathe.level"+i+".Maxballs");
			double spread = configC.getDouble("FireBreathe.level"+i+".Spread");
			int rate = configC.getInt("FireBreathe.level"+i+".Rate");
			FireBreatheData fbd = new FireBreatheData(minballs, maxballs, spread, rate);
			fireBreathe.put(i,fbd);
			i++;
		}
		arrowReflection.put(0, new ArrowReflectData(0));
		i = 1;
		while(configC.contains("ArrowReflect.level"+i))
		{
			int chance = configC.getInt("ArrowReflect.level"+i+".chance");
			ArrowReflectData ard = new ArrowReflectData(chance);
			arrowReflection.put(i,ard);
			i++;
		}
		damageReduction.put(0, new DamageReductionData(1,1));
		i = 1;
		while(configC.contains("DamageReduction.level"+i))
		{
			int melee = configC.getInt("DamageReduction.level"+i+".meleePercent");
			int ranged = configC.getInt("DamageReduction.level"+i+".projectilePercent");
			// A percentage becomes a damage multiplier. For example, meleePercent 30 gives
			// (100-30)/100.0 = 0.7, so 70% of the damage gets through.
			DamageReductionData drd = new DamageReductionData((100-melee)/100.0,(100-ranged)/100.0);
			damageReduction.put(i, drd);
			i++;
		}

		HashMap<Ability, Integer> h = new HashMap<Ability, Integer>();
		h.put(Ability.FireBreathe, 0);
		h.put(Ability.Speed, 0);
		h.put(Ability.DamageReduction, 0);
		h.put(Ability.ArrowReflect, 0);
		abilitiesPerLevel.put(0, h);
		i = 1;
		while(configC.contains("Levels.level"+i))
		{
			h = new HashMap<Ability, Integer>();
			h.put(Ability.FireBreathe,configC.getInt("Levels.level"+i+".FireBreathe"));
			h.put(Ability.Speed,configC.getInt("Levels.level"+i+".MoveSpeed"));
			h.put(Ability.DamageReduction,configC.getInt("Levels.level"+i+".DamageReduction"));
			h.put(Ability.ArrowReflect,configC.getInt("Levels.level"+i+".ArrowDeflection"));
			abilitiesPerLevel.put(i,h);
			// If two levels share an hpPercent, the later level overwrites the earlier one.
			healthlevel.put(configC.getInt("Levels.level"+i+".hpPercent"),i);
			i++;
		}
		// Wraps dragons that already exist in active worlds, so that they are tracked without
		// waiting for a spawn.
		Iterator<String> itw = activeworlds.iterator();
		while(itw.hasNext())
		{
			Iterator<Entity> ite = server.getWorld(itw.next()).getEntities().iterator();
			while(ite.hasNext())
			{
				Entity ent = ite.next();
				if(ent instanceof EnderDragon)
				{
					BadAssDragon bad = new BadAssDragon((EnderDragon)ent);
					bad.updateAbilities();
					addMob(bad);
				}
			}
		}
		reviveAllCrystals();
		return true;
	}
	
	@Override
	public void onEnable()
	{
		getLogger().info("Enabling BadAssDragons...");
		File config = new File(getDataFolder(),"config.yml");
		if(!config.exists())
	    {
			saveDefaultConfig();
	    }
		configC = getConfig();
		getServer().getPluginManager().registerEvents(new EventManager(), this);
		getCommand("bad").setExecutor(new Commands());
		// The first run() comes 3*20 ticks after enabling (three seconds at 20 ticks per second).
		// Each run schedules the next one.
		getServer().getScheduler().runTaskLater(this, this, 3*20);
		server = getServer();
		// Needs server and configC, so it runs only after both are set.
		reload();
		getLogger().info("BadAssDragons are up and running!");
	}
	
	@Override
	public void onDisable()
	{
		stop = true;
		File config = new File(getDataFolder(),"config.yml");
		try
		{
			configC.save(config);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		dragons.clear();
		dragons = null;
	}

	@Override
	public void run()
	{
		tick++;
		LinkedList<Integer> l = new LinkedList<Integer>();
		// Hitpoint adjustment happens on every 100th tick only.
		boolean b = tick%100 == 0;
		synchronized(dragons)
		{
			if(dragons.size()>0)
			{
				Iterator<BadAssDragon> it = dragons.values().iterator();
				while(it.hasNext())
				{
					BadAssDragon dragon = it.next();
					if(!dragon.tick())
					{
						// Dragons whose tick() returns false are collected here and removed after
						// the loop, because removing inside a HashMap iteration would throw
						// ConcurrentModificationException.
						l.add(dragon.getID());
					}
					else
					{
						if(b)
						{
							dragon.adjustHitpoints();
						}
					}
				}
			}
		}
		if(l.size()>0)
		{
			synchronized(dragons)
			{
				Iterator<Integer> ite = l.iterator();
				while(ite.hasNext())
				{
					dragons.remove(ite.next());
				}
			}
		}
		
		if(tick%1200 == 0)
		{
			synchronized(dragons)
			{
				if(dragons.size()>0)
				{
					Iterator<BadAssDragon> it = dragons.values().iterator();
					while(it.hasNext())
					{
						BadAssDragon dragon = it.next();
						// Every 1200 ticks, a dragon in a world with no players is healed to full,
						// and all dead crystals are respawned.
						if(dragon.getWorld().getPlayers().size() == 0)
						{
							dragon.setHP(dragon.getMaxHP());
							if(deadCrystals.size() > 0)
							{
								reviveAllCrystals();
							}
						}
					}
				}
			}
		}
		
		if(tick % 200 == 0)
		{
			synchronized (deadCrystals)
			{
				Iterator<Location> it = deadCrystals.keySet().iterator();
				List<Location> l2 = new LinkedList<Location>();
				while(it.hasNext())
				{
					Location entr = it.next();
					// Counters advance by 200 every 200 ticks. For example, a counter at 11800
					// becomes 12000, meets CrystalRespawnTime, and the crystal respawns after
					// about 12000 ticks.
					int i = (deadCrystals.get(entr) + 200);
					if(i >= CrystalRespawnTime)
					{
						reviveCrystal(entr);
						l2.add(entr);
					}
					else
					{
						deadCrystals.put(entr, i);
					}
					
				}
				// Removal is deferred for the same iteration reason as the dragon removal above.
				Iterator<Location> itl2 = l2.iterator();
				while(itl2.hasNext())
				{
					deadCrystals.remove(itl2.next());
				}
			}	
		}
	
		if(tick%1200 == 0) //im Abstand von 1 Minute
		{
			try
			{
				configC.save(new File(getDataFolder(),"config.yml"));
			}
			catch (IOException e)
			{
				System.out.println("BadAssDragons: Cannot save the config!");
				e.printStackTrace();
			}
		}
		
		// Keeps the counter below Integer.MAX_VALUE so that tick++ never overflows.
		tick = tick % 2147483640;
		
		if(!stop)
		{
			// Rescheduling one tick ahead forms the loop; once stop is true, no further run is
			// queued.
			getServer().getScheduler().runTaskLater(this, this, 1);
		}
	}
}
