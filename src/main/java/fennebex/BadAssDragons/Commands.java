/*
 * Handles the plugin's command for players and the console. A player who gives arguments needs the
 * permission badassdragons plus the first argument before anything runs. After that, savebounty
 * stores the inventory as the loot handleDeath drops, and help lists the commands. A bare command
 * shows player help with no permission check, and other senders only see the console help.
 */
package fennebex.BadAssDragons;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Commands implements CommandExecutor
{	
	public static boolean displayPlayerHelp(CommandSender s)
	{
		s.sendMessage("");
		s.sendMessage(ChatColor.GREEN + "Available commands:");
		s.sendMessage("");
		s.sendMessage(ChatColor.GREEN + "/bad savebounty");
		s.sendMessage(ChatColor.GRAY + "Saves your inventory as loot for dragons");
		s.sendMessage("");

		return true;
	}
	public static boolean displayConsoleHelp(CommandSender s)
	{
		s.sendMessage("");
		s.sendMessage("Available commands, for players in the game:");
		s.sendMessage("");
		s.sendMessage("/bad savebounty");
		s.sendMessage("Saves the player's inventory as loot for dragons");
		s.sendMessage("");

		return true;
	}

	public static boolean saveAsBounty(Player p)
	{
		PlayerInventory inventory = p.getInventory();	
		List<ItemStack> bounty = new LinkedList<ItemStack>();
		
		// Null slots are skipped, so the bounty holds only real stacks and an empty inventory
		// gives an empty list.
		Iterator<ItemStack> itemIterator = inventory.iterator();
		
		while(itemIterator.hasNext())
		{
			ItemStack item = itemIterator.next();
			if(item == null)
				continue;

			bounty.add(item);
		}
		Main.setBounty(bounty);
		
		p.sendMessage(ChatColor.GREEN + "Saved as bounty!");
		
		return false;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
	{
		// Always returns true, so Bukkit never prints the usage text. Non-player senders get the
		// console help.
		if(sender == null)
			return true;
		if(sender instanceof Player)
		{
			if(args.length > 0)
			{
				// The check uses the raw first argument, so help also needs badassdragons.help,
				// and an unknown word with a matching permission does nothing.
				if(!((Player)sender).hasPermission("badassdragons."+args[0]))
				{
					sender.sendMessage(ChatColor.RED + "You don't have permission for that!");
					return true;
				}
				switch(args[0])
				{
					case "savebounty":
						this.saveAsBounty((Player)sender);
						break;
					case "help":
						this.displayPlayerHelp(sender);
						break;
				}
			}
			else
			{
				this.displayPlayerHelp(sender);
			}
		}
		else
		{
			this.displayConsoleHelp(sender);
		}
		
		return true;
	}

}
