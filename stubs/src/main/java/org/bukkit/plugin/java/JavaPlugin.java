// Stand-in for the Minecraft server's Bukkit API: a plug-in, loaded from its jar's plugin.yml with a class loader of its own.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public class JavaPlugin
{
	private Server server;
	private String name;
	private URLClassLoader loader;
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private FileConfiguration config;
	private boolean enabled = false;

	/**
	 * Creates the main class that the jar's (or folder's) plugin.yml names. The plug-in's own
	 * classes are found before its parent's, so each load starts with fresh static state.
	 */
	@SuppressWarnings("unchecked")
	public static JavaPlugin load(Server server, File jar) throws Exception
	{
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, JavaPlugin.class.getClassLoader())
		{
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
			{
				Class<?> c = findLoadedClass(name);
				if(c != null)
					return c;
				try
				{
					return findClass(name);
				}
				catch(ClassNotFoundException e)
				{
					return super.loadClass(name, resolve);
				}
			}
		};
		Map<String, Object> yml;
		try(InputStream in = loader.findResource("plugin.yml").openStream())
		{
			yml = new Yaml().load(in);
		}
		JavaPlugin plugin = (JavaPlugin)loader.loadClass((String)yml.get("main")).getConstructor().newInstance();
		plugin.server = server;
		plugin.name = (String)yml.get("name");
		plugin.loader = loader;
		for(String command : ((Map<String, Object>)yml.get("commands")).keySet())
			plugin.commands.put(command, new Command());
		return plugin;
	}

	public final void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
		if(enabled)
			onEnable();
		else
			onDisable();
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void onEnable()
	{
	}

	public void onDisable()
	{
	}

	public Server getServer()
	{
		return server;
	}

	public Logger getLogger()
	{
		return Logger.getLogger(name);
	}

	public File getDataFolder()
	{
		return new File(server.getFolder(), "plugins/" + name);
	}

	public Command getCommand(String name)
	{
		return commands.get(name);
	}

	public FileConfiguration getConfig()
	{
		if(config == null)
			config = FileConfiguration.load(new File(getDataFolder(), "config.yml"));
		return config;
	}

	/**
	 * Copies the jar's config.yml into the data folder, unless one is there.
	 */
	public void saveDefaultConfig()
	{
		File file = new File(getDataFolder(), "config.yml");
		if(file.exists())
			return;
		file.getParentFile().mkdirs();
		try(InputStream in = loader.findResource("config.yml").openStream())
		{
			Files.copy(in, file.toPath());
		}
		catch(IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}
}
