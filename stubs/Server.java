// A stand-in for the Minecraft server that loads this plugin, not the server itself: it keeps the
// players online and a world of block ids, and runs queued tasks.

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Server {
	private List<Player> players = new ArrayList<Player>();
	private Map<List<Integer>, Integer> world = new HashMap<List<Integer>, Integer>();
	private Timer queue = new Timer(true);

	public List<Player> getPlayerList() {
		return players;
	}

	public int getBlockIdAt(int x, int y, int z) {
		return world.getOrDefault(List.of(x, y, z), 0);
	}

	public void addToServerQueue(Runnable task, long delayMillis) {
		queue.schedule(new TimerTask() {
			public void run() {
				task.run();
			}
		}, delayMillis);
	}

	void leave(Player player) {
		players.remove(player);
		etc.getLoader().callHook(PluginLoader.Hook.DISCONNECT, player);
	}
}
