// Stand-in for the Minecraft server's Bukkit API: runs tasks when the server's tick count gets to them.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler
{
	private record Task(JavaPlugin plugin, Runnable task, long due)
	{
	}

	private final List<Task> tasks = new ArrayList<Task>();
	private long now = 0;

	public void runTaskLater(JavaPlugin plugin, Runnable task, long delay)
	{
		tasks.add(new Task(plugin, task, now + delay));
	}

	/**
	 * One tick passes; a disabled plug-in's tasks are dropped.
	 */
	public void tick()
	{
		now++;
		for(Task t : new ArrayList<Task>(tasks))
		{
			if(!t.plugin().isEnabled())
				tasks.remove(t);
			else if(t.due() <= now)
			{
				tasks.remove(t);
				t.task().run();
			}
		}
	}
}
