// Stand-in for the Minecraft server's Bukkit API: the server, its plug-ins, worlds, entities and ticks, run by console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityCreatePortalEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.util.Vector;

/**
 * Bukkit's Server is an interface; here it is a class that also loads plug-ins, holds every entity
 * and runs console lines itself.
 */
public class Server
{
	private final File folder;
	private final Map<String, World> worlds = new LinkedHashMap<String, World>();
	private final List<Entity> entities = new ArrayList<Entity>();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final CommandSender console = m -> print("[console] " + m);

	public Server(File folder, String... worldNames)
	{
		this.folder = folder;
		for(String name : worldNames)
			worlds.put(name, new World(this, name));
	}

	/**
	 * Loads each jar in ./plugins, creates the worlds named as arguments, enables the plug-ins and
	 * runs console lines from standard input until "stop" or its end.
	 */
	public static void main(String[] args) throws Exception
	{
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
		Server server = new Server(new File("."), args);
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		for(File jar : jars == null ? new File[0] : jars)
			server.load(jar);
		server.enable();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while((line = in.readLine()) != null && !line.trim().equals("stop"))
			server.command(line);
		server.stop();
	}

	public JavaPlugin load(File jar) throws Exception
	{
		JavaPlugin plugin = JavaPlugin.load(this, jar);
		plugins.add(plugin);
		return plugin;
	}

	public void enable()
	{
		for(JavaPlugin p : plugins)
			p.setEnabled(true);
	}

	public void stop()
	{
		for(JavaPlugin p : plugins)
			p.setEnabled(false);
	}

	public File getFolder()
	{
		return folder;
	}

	public World getWorld(String name)
	{
		return worlds.get(name);
	}

	public List<Entity> getEntities()
	{
		return entities;
	}

	/**
	 * Gives the entity the next id, counting up from 1.
	 */
	public int add(Entity e)
	{
		entities.add(e);
		return entities.size();
	}

	public Player getPlayerExact(String name)
	{
		Player p = findPlayer(name);
		return p != null && p.isOnline() ? p : null;
	}

	private Player findPlayer(String name)
	{
		for(Entity e : entities)
		{
			if(e instanceof Player && ((Player)e).getName().equalsIgnoreCase(name))
				return (Player)e;
		}
		return null;
	}

	private Player player(String name)
	{
		Player p = findPlayer(name);
		if(p == null)
			throw new IllegalArgumentException("no player " + name);
		return p;
	}

	private Entity entity(String id)
	{
		Entity e = entities.get(Integer.parseInt(id) - 1);
		if(!e.isValid())
			throw new IllegalArgumentException(e + " is gone");
		return e;
	}

	private Location location(String[] a, int i)
	{
		World w = worlds.get(a[i]);
		if(w == null)
			throw new IllegalArgumentException("no world " + a[i]);
		return new Location(w, Double.parseDouble(a[i + 1]), Double.parseDouble(a[i + 2]), Double.parseDouble(a[i + 3]));
	}

	public PluginManager getPluginManager()
	{
		return pluginManager;
	}

	public BukkitScheduler getScheduler()
	{
		return scheduler;
	}

	public void print(String s)
	{
		System.out.println(s.replaceAll("\u00a7.", ""));
	}

	public void fire(EntityEvent e)
	{
		pluginManager.callEvent(e);
		if(e.isCancelled())
			print(e.getClass().getSimpleName() + " cancelled");
	}

	private void damage(Entity target, Entity damager, DamageCause cause, double amount)
	{
		LivingEntity l = (LivingEntity)target;
		EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(target, damager, cause, amount);
		fire(event);
		if(event.isCancelled())
			return;
		l.setHealth(l.getHealth() - event.getDamage());
		print(target + " takes " + event.getDamage() + " damage, health " + l.getHealth() + "/" + l.getMaxHealth());
		if(l.getHealth() <= 0)
		{
			EntityDeathEvent death = new EntityDeathEvent(target, new ArrayList<ItemStack>(), target instanceof EnderDragon ? 500 : 0);
			fire(death);
			target.remove();
			print(target + " died, drops " + death.getDrops() + ", experience " + death.getDroppedExp());
		}
	}

	/**
	 * Runs one console line; a line it can't read gets a short error.
	 */
	public void command(String line)
	{
		String[] a = line.trim().split("\\s+");
		try
		{
			switch(a[0])
			{
				case "join":
					Location at = location(a, 2);
					Player p = findPlayer(a[1]);
					if(p == null)
						p = new Player(a[1], at);
					p.setOnline(true);
					p.teleport(at, null);
					print(a[1] + " joined: " + p);
					break;
				case "leave":
					player(a[1]).setOnline(false);
					print(a[1] + " left");
					break;
				case "op":
					player(a[1]).setOp(true);
					break;
				case "give":
					player(a[1]).getInventory().addItem(new ItemStack(a[2], Integer.parseInt(a[3])));
					break;
				case "spawn":
					Location place = location(a, 2);
					Entity e = place.getWorld().spawnEntity(place, EntityType.valueOf(a[1]));
					if(a.length > 8)
						e.setVelocity(new Vector(Double.parseDouble(a[6]), Double.parseDouble(a[7]), Double.parseDouble(a[8])));
					break;
				case "hit":
					damage(entity(a[2]), player(a[1]), DamageCause.ENTITY_ATTACK, Double.parseDouble(a[3]));
					break;
				case "shoot":
					// The arrow hurts the target at once and is then removed; in Bukkit a launched
					// arrow flies and damages only what it strikes.
					Arrow arrow = player(a[1]).launchProjectile(Arrow.class);
					damage(entity(a[2]), arrow, DamageCause.PROJECTILE, Double.parseDouble(a[3]));
					arrow.remove();
					break;
				case "explode":
					Entity crystal = entity(a[1]);
					fire(new EntityExplodeEvent(crystal));
					crystal.remove();
					print(crystal + " exploded");
					break;
				case "portal":
					EntityCreatePortalEvent portal = new EntityCreatePortalEvent(entity(a[1]));
					fire(portal);
					if(!portal.isCancelled())
						print(portal.getEntity() + " made an exit portal");
					break;
				case "tick":
					// Time passes only through this console line; a Bukkit server ticks on its
					// own, about 20 times a second.
					for(int i = Integer.parseInt(a[1]); i > 0; i--)
						scheduler.tick();
					break;
				case "list":
					for(Entity each : entities)
					{
						if(each.isValid())
							print(each.describe());
					}
					break;
				case "cmd":
					Command c = null;
					for(int i = 0; c == null && i < plugins.size(); i++)
						c = plugins.get(i).getCommand(a[2]);
					if(c == null)
						throw new IllegalArgumentException("unknown command " + a[2]);
					c.execute(a[1].equals("console") ? console : player(a[1]), a[2], Arrays.copyOfRange(a, 3, a.length));
					break;
				case "":
					break;
				default:
					print("unknown line: " + line);
			}
		}
		catch(RuntimeException e)
		{
			print("error: " + e.getMessage());
		}
	}
}
