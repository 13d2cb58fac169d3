/*
 * Runs the BadAssDragons plug-in end to end. Each test boots a fresh Server in a temporary folder,
 * may write a config first, enables the plug-in, then feeds console lines. It checks the printed
 * log, the saved config file or the plug-in's dragon wrappers. The Server hands out entity ids
 * from 1 in creation order, arrows and fireballs included, so the ids in hit, shoot and dragon
 * calls follow the order of the join and spawn lines. Console output is captured for each test and
 * restored afterwards.
 */
package fennebex.BadAssDragons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What the plug-in does, each through Main as the stand-in server enables it. The plug-in
 * runs in a class loader of its own, so Main's own methods are reached by reflection. Main's tick
 * loop runs first at server tick 60, so its tick T is server tick 59 + T.
 */
class BadAssDragonsTest
{
	/**
	 * JUnit gives each test a fresh empty folder, which the Server uses as its root, so the
	 * plug-in's config never carries over between tests; it does carry over when one test starts
	 * twice.
	 */
	@TempDir
	File folder;
	/**
	 * Collects everything the Server prints, since its print writes to System.out.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final PrintStream console = System.out;
	private Server server;
	private JavaPlugin plugin;

	@BeforeEach
	void capture()
	{
		System.setOut(new PrintStream(out, true));
	}

	@AfterEach
	void restore()
	{
		System.setOut(console);
	}

	/**
	 * Loads the plug-in on a server with worlds world and world_the_end; the config written first
	 * is the default one with the given paths set to the given values.
	 */
	private void boot(Object... changes) throws Exception
	{
		server = new Server(folder, "world", "world_the_end");
		// With no changes the plug-in is left to write its own default config; otherwise the built
		// default is edited and saved first, so the plug-in finds an existing file.
		if(changes.length > 0)
		{
			FileConfiguration c = FileConfiguration.load(new File("target/classes/config.yml"));
			// changes alternates path and value; a null value removes the path, which is how a
			// level is deleted.
			for(int i = 0; i < changes.length; i += 2)
				c.set((String)changes[i], changes[i + 1]);
			// FileConfiguration.save writes only the file, so the plug-in folder must exist
			// beforehand.
			configFile().getParentFile().mkdirs();
			c.save(configFile());
		}
		// Loaded but not enabled, so a test may spawn entities before the plug-in listens.
		plugin = server.load(new File("target/classes"));
	}

	private void start(Object... changes) throws Exception
	{
		boot(changes);
		server.enable();
	}

	private File configFile()
	{
		return new File(folder, "plugins/BadAssDragons/config.yml");
	}

	private List<String> saved(String path)
	{
		// Reads the file on disk afresh, so it shows what the plug-in last saved, not what it
		// holds in memory.
		return FileConfiguration.load(configFile()).getStringList(path);
	}

	/**
	 * Runs console lines and gives back what was printed meanwhile.
	 */
	private String run(String... lines)
	{
		out.reset();
		for(String line : lines)
			server.command(line);
		return out.toString();
	}

	private Object call(Object target, String name, Object... args) throws Exception
	{
		// Takes the first public method with this name and argument count; invoke unboxes
		// arguments such as 20.0 for double parameters.
		for(Method m : target.getClass().getMethods())
		{
			if(m.getName().equals(name) && m.getParameterCount() == args.length)
				return m.invoke(target, args);
		}
		throw new NoSuchMethodException(name);
	}

	private Object dragon(int id) throws Exception
	{
		// getDragon is static, so it is invoked with no target; entity ids start at 1 and match
		// list positions, hence id - 1. Null means the entity has no wrapper.
		return plugin.getClass().getMethod("getDragon", org.bukkit.entity.Entity.class).invoke(null, server.getEntities().get(id - 1));
	}

	private int count(String log, String s)
	{
		// The limit of -1 keeps trailing empty pieces, so there is one piece more than there are
		// matches: splitting "aXbX" on X gives three pieces and a count of 2. s is read as a
		// regular expression.
		return log.split(s, -1).length - 1;
	}

	@Test
	void enablingWritesTheDefaultConfigAndWrapsDragonsAlreadyThere() throws Exception
	{
		boot();
		// Spawned before enabling: id 1 in the end world, id 2 in the overworld; only the dragon
		// in the default active world must be wrapped once the plug-in starts.
		run("spawn ENDER_DRAGON world_the_end 0 64 0", "spawn ENDER_DRAGON world 0 64 0");
		server.enable();
		assertEquals(List.of("world_the_end"), saved("general.activeworlds"));
		assertNotNull(dragon(1));
		assertNull(dragon(2));
	}

	@Test
	void anExistingConfigIsKeptItsDeadCrystalsRespawnAndMissingWorldsAreReported() throws Exception
	{
		// The second active world does not exist, and the crystal entry is world,x,y,z; enabling
		// must report the one and respawn the other.
		start("general.activeworlds", List.of("world_the_end", "nowhere"), "DeadCrystals", List.of("world,1.0,2.0,3.0"));
		assertTrue(out.toString().contains("Could not find world nowhere in the server setup!"));
		assertTrue(out.toString().contains("spawned ENDER_CRYSTAL 1 in world at 1.0 2.0 3.0"));
		// Stopping saves the config, and the respawned crystal is gone from its list.
		server.stop();
		assertEquals(List.of(), saved("DeadCrystals"));
	}

	@Test
	void levelsAreReadUntilTheFirstGap() throws Exception
	{
		// With level2 removed, level3 is never read; its MoveSpeed of -2 would show as SLOW. At 20
		// of 200 hit points the dragon gets level 1's speed instead; server tick 159 is the loop's
		// tick 100.
		start("Levels.level2", null, "Levels.level1.MoveSpeed", 1, "Levels.level3.MoveSpeed", -2);
		run("spawn ENDER_DRAGON world_the_end 0 64 0");
		call(dragon(1), "setHP", 20.0);
		String log = run("tick 159");
		assertTrue(log.contains("added SPEED 1"));
		assertFalse(log.contains("SLOW"));
	}

	@Test
	void badShowsTheHelpToWhoMayHaveIt() throws Exception
	{
		start();
		// Not an op yet: a bare bad still prints the help, while help and savebounty are refused.
		run("join alice world 0 64 0");
		assertTrue(run("cmd alice bad").contains("[alice] /bad savebounty"));
		assertTrue(run("cmd alice bad help").contains("[alice] You don't have permission for that!"));
		assertTrue(run("cmd alice bad savebounty").contains("[alice] You don't have permission for that!"));
		run("op alice");
		assertTrue(run("cmd alice bad help").contains("[alice] /bad savebounty"));
		// The Server's console sender prints with a [console] prefix.
		assertTrue(run("cmd console bad").contains("[console] /bad savebounty"));
	}

	@Test
	void savedBountyOutlivesARestartAndDropsFromTheNextDragon() throws Exception
	{
		start();
		// The player is entity 1; as an op they may save the three diamonds and ten stone as the
		// bounty.
		run("join alice world 0 64 0", "op alice", "give alice DIAMOND 3", "give alice STONE 10");
		assertTrue(run("cmd alice bad savebounty").contains("[alice] Saved as bounty!"));
		// Stopping saves the config; the second start builds a new Server over the same folder and
		// leaves the file as it is.
		server.stop();
		start();
		run("join alice world 0 64 0", "spawn ENDER_DRAGON world_the_end 0 64 0");
		// The player is entity 1 again and the dragon 2; 200 damage uses up its 200 health. The
		// Server starts a dragon's death at 500 experience, so 0 means the plug-in cleared it.
		assertTrue(run("hit alice 2 200").contains("died, drops [3 DIAMOND, 10 STONE], experience 0"));
	}

	@Test
	void onlyDragonsSpawningInActiveWorldsAreRegistered() throws Exception
	{
		start();
		run("spawn ENDER_DRAGON world_the_end 0 64 0", "spawn ENDER_DRAGON world 0 64 0");
		assertNotNull(dragon(1));
		assertNull(dragon(2));
	}

	@Test
	void hitsAreReducedByTheLevelAndTakenFromTheHitPoints() throws Exception
	{
		// At full health the dragon is at level 1, which keeps half of melee and 70% of arrow
		// damage. The event's damage is set to 0, and the plug-in's hit points are written to the
		// entity's health instead.
		start("Levels.level1.hpPercent", 100, "DamageReduction.level1.meleePercent", 50, "DamageReduction.level1.projectilePercent", 30);
		run("join alice world 0 64 0", "spawn ENDER_DRAGON world_the_end 0 64 0");
		// 7 * 0.5 is 3.5, rounded up to 4
		assertTrue(run("hit alice 2 7").contains("takes 0.0 damage, health 196.0/200.0"));
		// 10 * 0.7 is 7, and 196 - 7 is 189; getHP below gives the same value.
		assertTrue(run("shoot alice 2 10").contains("takes 0.0 damage, health 189.0/200.0"));
		assertEquals(189.0, call(dragon(2), "getHP"));
	}

	@Test
	void aDragonAtZeroHitPointsLeavesTheEventAlone() throws Exception
	{
		start();
		run("join alice world 0 64 0", "spawn ENDER_DRAGON world_the_end 0 64 0");
		// With the wrapper at 0 hit points, the Server's own 5 damage goes through untouched: 200
		// - 5 is 195.
		call(dragon(2), "setHP", 0.0);
		assertTrue(run("hit alice 2 5").contains("takes 5.0 damage, health 195.0/200.0"));
	}

	@Test
	void arrowsAreReflectedTowardsTheShooter() throws Exception
	{
		start("Levels.level1.hpPercent", 100, "Levels.level1.ArrowDeflection", 1, "ArrowReflect.level1.chance", 100);
		// The player is entity 1 at z 30, the dragon 2 at the origin, the player's arrow 3 and the
		// reflected arrow 4. Level 1 deflects with chance 100, so the hit is cancelled.
		run("join alice world_the_end 0 64 30", "spawn ENDER_DRAGON world_the_end 0 64 0");
		String log = run("shoot alice 2 10");
		assertTrue(log.contains("EntityDamageByEntityEvent cancelled"));
		assertTrue(log.contains("launched ARROW 4 in world_the_end at 0.0 64.0 0.0 by ENDER_DRAGON 2"));
		// The reflected arrow leaves the dragon towards the shooter: the offset 0, 0, 30 scaled to
		// length 3 gives 0, 0, 3.
		assertTrue(log.contains("velocity of ARROW 4: 0.0 0.0 3.0"));
		assertFalse(log.contains("takes"));
	}

	@Test
	void noReflectionWhereTheLevelHasNoArrowDeflectionOrTheRollFails() throws Exception
	{
		// Level 1 has chance 100 but no ArrowDeflection, and level 2's chance is 0.
		start("Levels.level1.hpPercent", 100, "ArrowReflect.level1.chance", 100, "Levels.level2.hpPercent", 99, "ArrowReflect.level2.chance", 0);
		run("join alice world 0 64 30", "spawn ENDER_DRAGON world_the_end 0 64 0");
		// The shots take 8 and then 6 of the 10 damage: 200 to 192 to 186.
		assertTrue(run("shoot alice 2 10").contains("takes 0.0 damage, health 192.0/200.0"));
		// The second shot follows the loop's tick 100, and the test expects the hurt dragon to be
		// at level 2 by then.
		run("tick 159");
		assertTrue(run("shoot alice 2 10").contains("takes 0.0 damage, health 186.0/200.0"));
	}

	@Test
	void experienceIsSharedByDamageAmongOnlinePlayers() throws Exception
	{
		start("general.xp", 1000);
		// Players are entities 1 to 3 and the dragon is 4. Damage totals 200: 100, then 50 from
		// the player who leaves, then the final 50.
		run("join alice world 0 64 0", "join Bob world 0 64 0", "join carol world 0 64 0", "spawn ENDER_DRAGON world_the_end 0 64 0");
		run("hit alice 4 100", "hit carol 4 50", "leave carol");
		String log = run("hit Bob 4 50");
		// Shares count everyone's damage, the departed player's too: 100 / 200 is 50% of 1000, so
		// 500; 50 / 200 is 25%, so 250. The player who left gets no message and no experience.
		assertTrue(log.contains("[alice] You did 100 damage. This is 50% of all players. You get 500 experience points!"));
		assertTrue(log.contains("[Bob] You did 50 damage. This is 25% of all players. You get 250 experience points!"));
		assertFalse(log.contains("[carol]"));
		assertTrue(log.contains("died, drops [], experience 0"));
		// giveExp on the Server's Player only adds to the total that list prints.
		assertTrue(run("list").contains("PLAYER 1 in world at 0.0 64.0 0.0, health 20.0/20.0, effects [], experience 500"));
	}

	@Test
	void theHealthLevelSetsTheMoveSpeed() throws Exception
	{
		start("Levels.level1.MoveSpeed", -1, "Levels.level2.MoveSpeed", 2, "Levels.level3.MoveSpeed", 3);
		run("spawn ENDER_DRAGON world_the_end 0 64 0");
		Object dragon = dragon(1);
		// Ticks 159, then 100 and 100 more, are the loop's ticks 100, 200 and 300. Each check sees
		// a new hit point value: 140, 80, then 20, where the old speed effect is removed and none
		// is added.
		call(dragon, "setHP", 140.0);
		assertTrue(run("tick 159").contains("added SLOW 1"));
		call(dragon, "setHP", 80.0);
		String log = run("tick 100");
		assertTrue(log.contains("removed SLOW") && log.contains("added SPEED 2"));
		call(dragon, "setHP", 20.0);
		log = run("tick 100");
		assertTrue(log.contains("removed SPEED") && !log.contains("added"));
	}

	@Test
	void fireBreathShootsAtAPlayerAhead() throws Exception
	{
		start("Levels.level1.hpPercent", 100, "Levels.level1.FireBreathe", 1, "FireBreathe.level1.Minballs", 3, "FireBreathe.level1.Maxballs", 3);
		// The dragon faces +x by its velocity 1, 0, 0, and the player at 20, 66, 10 is ahead of
		// it. The breath comes on server tick 99, the loop's tick 40; Minballs equal to Maxballs
		// fixes the count at 3.
		run("spawn ENDER_DRAGON world_the_end 0 64 0 1 0 0", "join alice world_the_end 20 66 10");
		assertEquals(0, count(run("tick 98"), "launched SMALL_FIREBALL"));
		assertEquals(3, count(run("tick 1"), "launched SMALL_FIREBALL"));
	}

	@Test
	void noFireBreathOutsideTheBoxOrTheCone() throws Exception
	{
		start("Levels.level1.hpPercent", 100, "Levels.level1.FireBreathe", 1);
		// One player is 20 out to the side at x 10, about 63 degrees off the dragon's heading; the
		// other is straight ahead but 60 away. The test expects neither to draw fire by the loop's
		// tick 40.
		run("spawn ENDER_DRAGON world_the_end 0 64 0 1 0 0", "join alice world_the_end 10 64 20", "join bob world_the_end 60 64 0");
		assertFalse(run("tick 99").contains("SMALL_FIREBALL"));
	}

	@Test
	void hitPointsFollowThePlayersInTheWorld() throws Exception
	{
		start();
		// Tick 459 is the loop's tick 400; with one player in the end world the maximum is 300.
		run("join alice world_the_end 0 64 30", "spawn ENDER_DRAGON world_the_end 0 64 0", "tick 459");
		Object dragon = dragon(2);
		assertEquals(300.0, call(dragon, "getMaxHP"));
		assertEquals(300.0, call(dragon, "getHP"));
		// The entity's health is the hit points scaled to its 200: 300 - 150 is 150, and 150 * 200
		// / 300 is 100.
		assertTrue(run("hit alice 2 150").contains("health 100.0/200.0"));
		// With the player gone, by the loop's tick 500 the maximum falls back to 200, and the hit
		// points keep the same share: 150 / 300 becomes 100 / 200.
		run("leave alice", "tick 100");
		assertEquals(200.0, call(dragon, "getMaxHP"));
		assertEquals(100.0, call(dragon, "getHP"));
	}

	@Test
	void aDragonInAnEmptyWorldIsHealedAndCrystalsRespawn() throws Exception
	{
		start();
		// The only player is in the other world, so the end world is empty; the dragon is down to
		// 100 and crystal 3 explodes.
		run("join alice world 0 64 0", "spawn ENDER_DRAGON world_the_end 0 64 0", "spawn ENDER_CRYSTAL world_the_end 5 70 5", "hit alice 2 100", "explode 3");
		assertFalse(run("tick 1258").contains("ENDER_CRYSTAL"));
		// Server tick 1259 is the loop's tick 1200: the crystal comes back as entity 4 and the
		// dragon is healed to full.
		assertTrue(run("tick 1").contains("spawned ENDER_CRYSTAL 4 in world_the_end at 5.0 70.0 5.0"));
		assertEquals(200.0, call(dragon(2), "getHP"));
	}

	@Test
	void anExplodedCrystalRespawnsAfter12000Ticks() throws Exception
	{
		start();
		run("spawn ENDER_CRYSTAL world 5 70 5", "explode 1");
		// 12059 server ticks are the loop's 12000; the crystal, in an inactive world, respawns
		// only then.
		assertFalse(run("tick 12058").contains("ENDER_CRYSTAL"));
		assertTrue(run("tick 1").contains("spawned ENDER_CRYSTAL 2 in world at 5.0 70.0 5.0"));
		server.stop();
		assertEquals(List.of(), saved("DeadCrystals"));
	}

	@Test
	void exitPortalsAreCancelledInActiveWorldsOnly() throws Exception
	{
		start();
		run("spawn ENDER_DRAGON world_the_end 0 64 0", "spawn ENDER_DRAGON world 0 64 0");
		// Only the end world is active, so dragon 1's portal is cancelled and dragon 2's goes
		// ahead.
		assertTrue(run("portal 1").contains("EntityCreatePortalEvent cancelled"));
		assertTrue(run("portal 2").contains("made an exit portal"));
	}

	@Test
	void theConfigIsSavedEvery1200Ticks() throws Exception
	{
		start();
		// Up to the loop's tick 1199, the exploded crystal has not been written to the file.
		run("spawn ENDER_CRYSTAL world 5 70 5", "explode 1", "tick 1258");
		assertEquals(List.of(), saved("DeadCrystals"));
		// The loop's tick 1200 saves the config, with the crystal's world and coordinates.
		run("tick 1");
		assertEquals(List.of("world,5.0,70.0,5.0"), saved("DeadCrystals"));
	}

	@Test
	void aDeadDragonLeavesTheRegistryOnTheNextTick() throws Exception
	{
		start();
		// 200 damage kills dragon 2. After 59 ticks the loop has not run yet; its first tick,
		// server tick 60, drops the dead dragon.
		run("join alice world 0 64 0", "spawn ENDER_DRAGON world_the_end 0 64 0", "hit alice 2 200", "tick 59");
		assertNotNull(dragon(2));
		run("tick 1");
		assertNull(dragon(2));
	}

	@Test
	void otherPlugInsReachTheDragonThroughItsWrapper() throws Exception
	{
		start();
		run("spawn ENDER_DRAGON world_the_end 0 64 0");
		Object dragon = dragon(1);
		// The hit points are held to the maximum: 500 becomes 300.
		call(dragon, "setMaxHP", 300.0);
		call(dragon, "setHP", 500.0);
		assertEquals(300.0, call(dragon, "getHP"));
		call(dragon, "setLocation", new Location(server.getWorld("world_the_end"), 1, 2, 3));
		assertTrue(run("list").contains("ENDER_DRAGON 1 in world_the_end at 1.0 2.0 3.0"));
		assertEquals(server.getWorld("world_the_end"), call(dragon, "getWorld"));
		assertEquals(1, call(dragon, "getID"));
		assertEquals(EntityType.ENDER_DRAGON, call(dragon, "getType"));
		// Every ability must round-trip through its name; a name that matches none of them gives
		// null.
		for(Ability a : Ability.values())
			assertEquals(a, Ability.getByString(a.toString()));
		assertNull(Ability.getByString("Fly"));
	}
}
