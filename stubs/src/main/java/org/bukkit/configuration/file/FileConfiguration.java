// Stand-in for the Minecraft server's Bukkit API: settings at dotted paths over nested maps, kept as YAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.AbstractConstruct;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;

public class FileConfiguration
{
	/**
	 * An item stack is written with this tag, so that it reads back as an item stack.
	 */
	private static final Tag ITEM = new Tag("!item");

	private final Map<String, Object> root;

	private FileConfiguration(Map<String, Object> root)
	{
		this.root = root;
	}

	private static Yaml yaml()
	{
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		Representer representer = new Representer(options)
		{
			{
				representers.put(ItemStack.class, data -> representScalar(ITEM, data.toString()));
			}
		};
		SafeConstructor constructor = new SafeConstructor(new LoaderOptions())
		{
			{
				yamlConstructors.put(ITEM, new AbstractConstruct()
				{
					@Override
					public Object construct(Node node)
					{
						return ItemStack.valueOf(constructScalar((ScalarNode)node));
					}
				});
			}
		};
		return new Yaml(constructor, representer, options);
	}

	/**
	 * An empty configuration where the file is missing.
	 */
	public static FileConfiguration load(File file)
	{
		try
		{
			Map<String, Object> root = file.exists() ? yaml().load(Files.readString(file.toPath())) : null;
			return new FileConfiguration(root == null ? new LinkedHashMap<String, Object>() : root);
		}
		catch(IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public void save(File file) throws IOException
	{
		// Parent folders are not created, so a missing folder makes the write throw, unlike
		// Bukkit, whose save creates them first.
		Files.writeString(file.toPath(), yaml().dump(root));
	}

	private Object get(String path)
	{
		Object o = root;
		for(String key : path.split("\\."))
		{
			if(!(o instanceof Map))
				return null;
			o = ((Map<?, ?>)o).get(key);
		}
		return o;
	}

	/**
	 * A null value removes the path.
	 */
	@SuppressWarnings("unchecked")
	public void set(String path, Object value)
	{
		String[] keys = path.split("\\.");
		Map<String, Object> map = root;
		for(int i = 0; i < keys.length - 1; i++)
		{
			if(!(map.get(keys[i]) instanceof Map))
				map.put(keys[i], new LinkedHashMap<String, Object>());
			map = (Map<String, Object>)map.get(keys[i]);
		}
		if(value == null)
			map.remove(keys[keys.length - 1]);
		else
			map.put(keys[keys.length - 1], value);
	}

	public boolean contains(String path)
	{
		return get(path) != null;
	}

	public int getInt(String path)
	{
		Object o = get(path);
		return o instanceof Number ? ((Number)o).intValue() : 0;
	}

	public double getDouble(String path)
	{
		Object o = get(path);
		return o instanceof Number ? ((Number)o).doubleValue() : 0;
	}

	public List<?> getList(String path)
	{
		Object o = get(path);
		return o instanceof List ? (List<?>)o : null;
	}

	/**
	 * A fresh list each call.
	 */
	public List<String> getStringList(String path)
	{
		List<String> list = new ArrayList<String>();
		List<?> o = getList(path);
		if(o != null)
		{
			// Every item, maps and nulls too, becomes its String.valueOf text, unlike Bukkit,
			// which keeps only strings and primitive wrappers.
			for(Object each : o)
				list.add(String.valueOf(each));
		}
		return list;
	}
}
