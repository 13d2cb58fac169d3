// Stand-in for the Minecraft server's Bukkit API: hands each event to the enabled plug-ins' handlers that take it.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager
{
	private record Handler(JavaPlugin plugin, Listener listener, Method method)
	{
	}

	private final List<Handler> handlers = new ArrayList<Handler>();

	public void registerEvents(Listener listener, JavaPlugin plugin)
	{
		for(Method m : listener.getClass().getMethods())
		{
			if(m.isAnnotationPresent(EventHandler.class))
				handlers.add(new Handler(plugin, listener, m));
		}
	}

	public void callEvent(EntityEvent e)
	{
		for(Handler h : handlers)
		{
			if(h.plugin().isEnabled() && h.method().getParameterTypes()[0].isInstance(e))
			{
				try
				{
					h.method().invoke(h.listener(), e);
				}
				catch(ReflectiveOperationException x)
				{
					// A handler's exception ends dispatch in this stub, unlike Bukkit, which logs
					// it and calls the remaining handlers.
					throw new IllegalStateException(x.getCause());
				}
			}
		}
	}
}
