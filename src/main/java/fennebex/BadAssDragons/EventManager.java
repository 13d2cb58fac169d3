/*
 * Routes Bukkit entity events to the dragon wrappers, acting only in worlds where Main.active is
 * true, except for crystal explosions. A spawning ender dragon is wrapped and registered with
 * Main. Damage and death events for a registered dragon go to its handleDamage and handleDeath.
 */
package fennebex.BadAssDragons;

import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityCreatePortalEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityExplodeEvent;

public class EventManager implements Listener {
	
	@EventHandler(priority = EventPriority.NORMAL)
    public void onEntityDamage(EntityDamageEvent e)
    {
		if(!Main.active(e.getEntity().getWorld()))
			return;
		
		// Entities that Main has not registered as dragons are ignored.
		BadAssDragon bad = Main.getDragon(e.getEntity());
		if(bad == null)
			return;
		
		bad.handleDamage(e);
    }
	@EventHandler(priority = EventPriority.NORMAL)
	public void onEntitySpawn(CreatureSpawnEvent e)
	{
		if(!Main.active(e.getEntity().getWorld()))
			return;
		
		if(e.getEntity().getType() == EntityType.ENDER_DRAGON)
		{
			BadAssDragon bad = new BadAssDragon((EnderDragon)e.getEntity());
			Main.addMob(bad);
			// Called after addMob, so the wrapper is registered before its abilities are set.
			bad.updateAbilities();
		}
	}
	@EventHandler(priority = EventPriority.NORMAL)
	public void onEntityDeath(EntityDeathEvent e)
	{
		if(!Main.active(e.getEntity().getWorld()))
			return;
		
		BadAssDragon bad = Main.getDragon(e.getEntity());
		if(bad == null)
			return;
		
		if(bad.handleDeath(e))
			return;
		
	}
	@EventHandler(priority = EventPriority.NORMAL)
	public void onEntityExplodeEvent(EntityExplodeEvent e)
	{
		EntityType type = e.getEntity().getType();
		// Crystal explosions are recorded in every world, not only active ones.
		if(type.equals(EntityType.ENDER_CRYSTAL))
		{
			Main.addDeadCrystal(e.getEntity());
		}
	}
	@EventHandler(priority = EventPriority.NORMAL)
	public void onEntityCreatePortalEvent(EntityCreatePortalEvent e)
	{
		// Stops the end portal from being created in active worlds.
		if(Main.active(e.getEntity().getWorld()))
			e.setCancelled(true);
	}
}
