/*
 * Loads one AntiCheat before any test, with a handler on the "Minecraft" logger and System.out
 * sent to a buffer, so that log records and everything players are sent or kicked with can be
 * checked afterwards. Each test feeds event lines through etc.getServer().handle and asserts the
 * outcome string, the log and the printed text. The plugin, log, buffer and cool-downs are shared
 * by all tests and never cleared, so each test uses its own player names to avoid matching what an
 * earlier test left behind.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Loads AntiCheat once, as Server's main does, and drives it with event lines through the stand-in
 * server. Each test has its own players; staff messages and kicks are read from what was printed.
 */
class AntiCheatTest {
	/**
	 * Prefix of every alert line; tests append the player name and the detection text.
	 */
	static final String ALERT = "\u00c2\u00a74Anti-Cheat: Player ";
	/**
	 * Each record as level, space, message, for example "WARNING " + ALERT + "a5 detected using
	 * reach. Distance: 8.0".
	 */
	static final List<String> log = new ArrayList<String>();
	static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	static AntiCheat plugin;

	@BeforeAll
	static void load() {
		// Added before the plugin is built, so the initialize and enable records are caught.
		Logger.getLogger("Minecraft").addHandler(new Handler() {
			public void publish(LogRecord r) {
				log.add(r.getLevel() + " " + r.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		// Autoflush on, so a println is in the buffer as soon as it returns; players' messages
		// appear as "name <- message".
		System.setOut(new PrintStream(printed, true));
		plugin = new AntiCheat();
		plugin.initialize();
		plugin.enable();
	}

	/** Hands each line to the server and returns the outcome of the last. */
	static String run(String... lines) throws Exception {
		String outcome = null;
		for (String line : lines) {
			outcome = etc.getServer().handle(line);
		}
		return outcome;
	}

	static void repeat(int times, String... lines) throws Exception {
		for (int i = 0; i < times; i++) {
			run(lines);
		}
	}

	/**
	 * A plain substring search over all output so far, so a unique player name is what ties a
	 * match to this test.
	 */
	static boolean sent(String to, String message) {
		return printed.toString().contains(to + " <- " + message);
	}

	/** The line is cancelled with the player's alert, and the player is kicked with the cool-down. */
	static void assertKickedBy(String line, String alert) throws Exception {
		// The player is the second word, e.g. "place a4 1 64 0 1" gives a4.
		String name = line.split(" ")[1];
		assertEquals("cancelled", run(line));
		assertTrue(log.contains("WARNING " + ALERT + name + alert));
		// handle answers "<name> is not online" once the kick has made the server drop the player.
		assertEquals(name + " is not online", run("hold " + name + " 0"));
		// A login refused by the LOGINCHECK hook returns the refusal text instead of "joined".
		assertTrue(run("login " + name + " 0 64 0").contains("Cool down active"));
	}

	@Test
	void loadRegistersTheCommandHookAndLogsEachStep() throws Exception {
		assertTrue(log.contains("INFO AntiCheat by sampleauthor 1.2 initialized"));
		assertTrue(log.contains("INFO AntiCheat by sampleauthor 1.2 enabled"));
		// A first word starting with "/" goes to the COMMAND hook, and "cancelled" shows the
		// plugin took it.
		assertEquals("cancelled", run("login a1 0 64 0", "chat a1 /AntiCheat"));
		plugin.disable();
		assertTrue(log.contains("INFO AntiCheat by sampleauthor 1.2 disabled"));
	}

	@Test
	void aPlayerWhoLeavesAndComesBackStartsWithNoStrikes() throws Exception {
		run("login a2 0 64 0");
		repeat(3, "chat a2 hi");
		run("wait 1020", "chat a2 hi"); // one strike
		// Quit fires DISCONNECT and login fires LOGIN, so the player comes back with a new
		// checker.
		run("quit a2", "login a2 0 64 0");
		repeat(3, "chat a2 hi");
		assertEquals("done", run("wait 1020", "chat a2 hi")); // one strike: a second would kick
		repeat(2, "chat a2 hi");
		assertEquals("cancelled", run("wait 1020", "chat a2 hi")); // the new checker counts
	}

	@Test
	void reachOnPlaceIsCancelledOverSevenBlocks() throws Exception {
		run("login a3 0 64 0");
		assertEquals("cancelled", run("place a3 5 68 3 1"));
		// From (0,64,0) to (5,68,3): sqrt(25+16+9) = sqrt(50) = 7.0710678..., over 7.
		assertTrue(log.contains("WARNING " + ALERT + "a3 detected using reach. Distance: 7.0710678118654755"));
		// Exactly 7 blocks away, which is not over the limit.
		assertEquals("done", run("place a3 7 64 0 1"));
	}

	@Test
	void fastPlaceTwoWindowsInARowKicks() throws Exception {
		run("login a4 0 64 0");
		// Two windows of four places each, 260 ms apart; the next place kicks.
		repeat(2, "place a4 1 64 0 1", "place a4 1 64 0 1", "place a4 1 64 0 1", "place a4 1 64 0 1", "wait 260");
		assertKickedBy("place a4 1 64 0 1", " detected using fast place.");
	}

	@Test
	void reachOnBreakIsCancelledOverSevenBlocks() throws Exception {
		run("login a5 0 64 0");
		// Straight up 8 blocks from y 64 to 72.
		assertEquals("cancelled", run("break a5 0 72 0 1"));
		assertTrue(log.contains("WARNING " + ALERT + "a5 detected using reach. Distance: 8.0"));
	}

	/**
	 * a6 breaks 5 blocks a second without a tool, over the limit of 4. b6 breaks, each second, 4
	 * blocks without a tool, 7 with a fast tool, 9 of netherrack and snow, and every exempt type:
	 * each counter at its limit, so only a break that fed the wrong counter gives strikes.
	 */
	@Test
	void fastBreakKicksOnTheFourthWindowOverAndEachBreakFeedsOneCounter() throws Exception {
		run("login a6 0 64 0", "login b6 0 64 0");
		for (int second = 0; second < 4; second++) {
			repeat(5, "break a6 1 64 0 1");
			run("hold b6 0");
			repeat(4, "break b6 1 64 0 1");
			// Holding 278 sends the next breaks to the fast-tool counter.
			run("hold b6 278");
			repeat(7, "break b6 1 64 0 1");
			repeat(7, "break b6 1 64 0 87");
			// With the seven of id 87 these make the nine netherrack and snow breaks.
			run("break b6 1 64 0 78", "break b6 1 64 0 80");
			for (int type : new int[] {83, 50, 75, 76, 55, 46, 38, 37, 39, 40, 59}) {
				run("break b6 1 64 0 " + type);
			}
			run("wait 1020");
		}
		assertKickedBy("break a6 1 64 0 1", " detected using fast break (Slow-speed test)");
		// b6 is still online and its breaks pass, so no counter got a strike.
		assertEquals("done", run("break b6 1 64 0 87", "break b6 1 64 0 1", "hold b6 0", "break b6 1 64 0 1"));
	}

	@Test
	void fastDropTenWindowsInARowKicks() throws Exception {
		// Drops come in pairs 6 ms apart; ten such windows go by before the kicking drop.
		run("login a7 0 64 0", "wait 6");
		repeat(10, "drop a7 1", "drop a7 1", "wait 6");
		assertKickedBy("drop a7 1", " tried to drop items quickly.");
	}

	@Test
	void chatSpamTwoSecondsInARowKicks() throws Exception {
		run("login a8 0 64 0");
		// Three chats in each of two windows over a second long; the next chat kicks.
		repeat(2, "chat a8 hi", "chat a8 hi", "chat a8 hi", "wait 1020");
		assertKickedBy("chat a8 hi", " tried to spam chat.");
	}

	@Test
	void theSixthFastMoveInARowIsSentBackAndASlowMoveClearsTheStrikes() throws Exception {
		run("login a9 0 64 0", "move a9 1 64 0", "move a9 2 64 0", "move a9 3 64 0", "move a9 4 64 0", "move a9 5 64 0", "wait 300");
		assertEquals("at 6.0 64.0 0.0", run("move a9 6 64 0")); // 1 block in 0.3 s is under 5
		run("move a9 7 64 0", "move a9 8 64 0", "move a9 9 64 0", "move a9 10 64 0");
		// The fifth fast move in a row still lands.
		assertEquals("at 11.0 64.0 0.0", run("move a9 11 64 0"));
		// The sixth is refused: the player stays at 11, as the plugin teleported them back.
		assertEquals("at 11.0 64.0 0.0", run("move a9 12 64 0"));
		assertTrue(log.contains("WARNING " + ALERT + "a9 tried moving faster than normal!"));
		// "done" rather than "not online": sending back is not a kick.
		assertEquals("done", run("hold a9 0"));
	}

	@Test
	void aDoorBesideACactusIsCancelled() throws Exception {
		// Puts block 81 at (1,64,0), next to the door spots used below.
		run("login a10 0 64 0", "place a10 1 64 0 81");
		assertEquals("cancelled", run("use a10 324 0 64 0"));
		assertEquals("cancelled", run("use a10 330 1 65 1")); // the cactus is one below
		// Far from the cactus, so allowed.
		assertEquals("done", run("use a10 324 3 64 3"));
		// Item 1 is not checked here.
		assertEquals("done", run("use a10 1 0 64 0"));
		// With no coordinates the server passes null blocks, which the plugin must let through.
		assertEquals("done", run("use a10 324"));
	}

	@Test
	void theCoolDownRefusesTheExactNameFor30Seconds() throws Exception {
		run("login a11 0 64 0");
		repeat(2, "place a11 1 64 0 1", "place a11 1 64 0 1", "place a11 1 64 0 1", "place a11 1 64 0 1", "wait 260");
		run("place a11 1 64 0 1");
		assertEquals("\u00c2\u00a74Anti-Cheat: Cool down active. Please wait 30 seconds before rejoining.", run("login a11 0 64 0"));
		// The cool-down matches the name exactly, so A11 gets in.
		assertEquals("joined", run("login A11 0 64 0"));
		// 30100 ms puts the rejoin just past the 30 seconds.
		assertEquals("joined", run("wait 30100", "login a11 0 64 0"));
	}

	@Test
	void toggleNotifySwitchesAlertsOffAndOnOnlyWithTheGrant() throws Exception {
		// Words after the position are granted commands: a12 may use /togglenotify, b12 may not,
		// c12 is the cheater.
		run("login a12 0 64 0 /togglenotify", "login b12 0 64 0", "login c12 0 64 0");
		String alert = ALERT + "c12 detected using reach. Distance: 9.0";
		assertEquals("cancelled", run("chat a12 /togglenotify"));
		assertTrue(sent("a12", "\u00c2\u00a7cWarning: You will no longer receive anticheat warnings."));
		run("place c12 9 64 0 1");
		assertFalse(sent("a12", alert));
		assertEquals("cancelled", run("chat a12 /togglenotify"));
		assertTrue(sent("a12", "\u00c2\u00a72You will now receive anti-cheat warnings."));
		run("place c12 9 64 0 1");
		assertTrue(sent("a12", alert));
		// Without the grant the command is neither cancelled nor answered.
		assertEquals("done", run("chat b12 /togglenotify"));
		assertFalse(printed.toString().contains("b12 <- "));
	}

	@Test
	void theAntiCheatCommandPrintsItsThreeLines() throws Exception {
		assertEquals("cancelled", run("login a13 0 64 0", "chat a13 /AntiCheat"));
		assertTrue(sent("a13", "\u00c2\u00a76AntiCheat Version 1.3 by Example dev team."));
		assertTrue(sent("a13", "\u00c2\u00a76Allow this command /exemptfromcheck to let admins cheat."));
		assertTrue(sent("a13", "\u00c2\u00a76Commands: /togglenotify - toggles hacks warning to staff."));
	}

	@Test
	void anAlertReachesTheLogTheFileAndTheStaff() throws Exception {
		run("login a14 0 64 0 /togglenotify", "login b14 0 64 0", "login c14 0 64 0");
		Path file = Path.of("CheatLog.txt");
		// CheatLog.txt sits in the working directory and keeps earlier runs, so the expected
		// content starts from what is already there.
		List<String> lines = Files.exists(file) ? Files.readAllLines(file) : new ArrayList<String>();
		// 8 and 9 blocks along z, both over 7, so two lines are appended.
		run("place c14 0 64 8 1", "place c14 0 64 9 1");
		lines.add(ALERT + "c14 detected using reach. Distance: 8.0");
		lines.add(ALERT + "c14 detected using reach. Distance: 9.0");
		assertEquals(lines, Files.readAllLines(file));
		assertTrue(log.contains("WARNING " + ALERT + "c14 detected using reach. Distance: 9.0"));
		assertTrue(sent("a14", ALERT + "c14 detected using reach. Distance: 9.0"));
		assertFalse(printed.toString().contains("b14 <- "));
	}

	@Test
	void anExemptPlayerIsNeverChecked() throws Exception {
		// With /exemptfromcheck every limit below is exceeded, yet each action passes and the
		// seventh move lands.
		run("login a15 0 64 0 /exemptfromcheck", "wait 6");
		assertEquals("done", run("place a15 9 64 0 1"));
		assertEquals("done", run("break a15 9 64 0 1"));
		repeat(11, "drop a15 1", "drop a15 1", "wait 6");
		repeat(2, "chat a15 hi", "chat a15 hi", "chat a15 hi", "wait 1020");
		assertEquals("done", run("chat a15 hi", "drop a15 1"));
		run("move a15 1 64 0", "move a15 2 64 0", "move a15 3 64 0", "move a15 4 64 0", "move a15 5 64 0", "move a15 6 64 0");
		assertEquals("at 7.0 64.0 0.0", run("move a15 7 64 0"));
	}
}
