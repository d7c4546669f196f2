/*
 * Watches player events, measures each one with that player's HackChecker, and on a positive
 * result cancels the action, kicks the player or moves them back. Every detection goes through
 * Notify. A HackChecker is created on login and dropped on disconnect, and when none is found the
 * rate checks are skipped. A kick adds the name to a cool-down list, which a task queued on the
 * server clears 30000 ms later. onLoginChecks refuses logins for names still on that list. Players
 * allowed /exemptfromcheck bypass the reach, rate and movement checks.
 */
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

public class CheatListener extends PluginListener 
{
	private Logger log = Logger.getLogger("Minecraft");
	/**
	 * Names are kept only in memory, so opt-outs reset when the listener is recreated.
	 */
	private ArrayList<String> optout = new ArrayList<String>(); //List of staff who opt out of notifications.
	private Server s = etc.getServer();	
    /**
     * One entry is appended per login and searched linearly by findHackChecker.
     */
    private ArrayList<HackChecker> checkPlayers = new ArrayList<HackChecker>();
	
	// only a log of alerts is written.
	File CheatLog = new File("CheatLog.txt");
	// names of recently kicked players who may not rejoin yet.
	private List<String> playerCoolDown = Collections.synchronizedList(new ArrayList<String>());
	
    /**
     * Returns true only when the reach or fast-place check fires, and false for exempt players and
     * normal placements.
     */
    public boolean onBlockPlace(Player player, Block blockPlaced, Block blockClicked, Item itemInHand) {
		if(!player.canUseCommand("/exemptfromcheck")){
			// Straight-line distance from the player's coordinates to the block. Block (11,64,10)
			// and player (3,64,10) give 8.0, which is flagged; block (10,64,10) gives exactly 7.0,
			// which is not, because the test is strictly greater than 7.
			double distance = Math.sqrt(Math.pow((blockPlaced.getX()-player.getX()),2) + Math.pow((blockPlaced.getY()-player.getY()),2) + Math.pow((blockPlaced.getZ()-player.getZ()),2));
			if(distance < -7 || distance > 7){ 
	            Notify("\u00c2\u00a74Anti-Cheat: Player " + player.getName() + " detected using reach. Distance: " + distance);
	            return true;
	        }
			else if (findHackChecker(player)!=null && findHackChecker(player).checkBlockPlaceSpeed() && player.isConnected()){
		    	Notify("\u00c2\u00a74Anti-Cheat: Player " + player.getName() + " detected using fast place.");
		    	player.kick("\u00c2\u00a74Anti-Cheat: Placing blocks to fast! FastPlace hacks? :(");
				// The name goes on the list before the removal is queued, so a quick reconnect is
				// already blocked.
				playerCoolDown.add(player.getName());
				etc.getServer().addToServerQueue(new Runnable() {
					public void run() {
						playerCoolDown.remove(player.getName());
					}
				}, 30000L);
		    	return true;
	    	} else {
	    	return false;	
	    	}
		} else {
			return false;
		}		
    }

    /**
     * Picks one of three break counters. The listed soft blocks are never counted, netherrack and
     * snow use their own counter, and other blocks use the fast or slow counter depending on
     * whether the held item passes isFastTool.
     */
    public boolean onBlockBreak(Player player, Block block) {
    	if(!player.canUseCommand("/exemptfromcheck")){
    		double distance = Math.sqrt(Math.pow((block.getX()-player.getX()),2) + Math.pow((block.getY()-player.getY()),2) + Math.pow((block.getZ()-player.getZ()),2));
			if(distance < -7 || distance > 7){ 
	            Notify("\u00c2\u00a74Anti-Cheat: Player " + player.getName() + " detected using reach. Distance: " + distance);
	            return true;
	        }
    		else if(block.getType()==83 //reeds
    				|| block.getType()==50 //torch
        			|| block.getType()==75 //redstone torch (off)
        			|| block.getType()==76 //redstone torch (on)
        			|| block.getType()==55 //redstone wire
        			|| block.getType()==46 //TNT
        			|| block.getType()==46 //TNT
        			|| block.getType()==38 //red flower
        			|| block.getType()==37 //yellow flower
        			|| block.getType()==39 //brown mushroom
        			|| block.getType()==40 //red mushroom
        			|| block.getType()==59 //crops
    			){
    			// these blocks are exempt from the break speed checks
    			return false;
    		}
    		else if(block.getType()==87 //nether rack
				|| block.getType()==78 //snow
				|| block.getType()==80 //snowblock
				){
				//is nether rack or snow
				if(findHackChecker(player)!=null && findHackChecker(player).checkBlockNetherRackBreakSpeed() && player.isConnected()){
	    	    	Notify("\u00c2\u00a74Anti-Cheat: Player " + player.getName() + " detected using fast break (SuperFast test)");
	    	    	player.kick("\u00c2\u00a74Anti-Cheat: Breaking blocks to fast! Block breaking hacks? :(");
					playerCoolDown.add(player.getName());
					etc.getServer().addToServerQueue(new Runnable() {
						public void run() {
							playerCoolDown.remove(player.getName());
						}
					}, 30000L);
					return true;
	    		}
				
				return false;
			} else {
				//is not nether rack or snow
				
				if(isFastTool(player.getItemInHand())){
					//is fast tool
					if(findHackChecker(player)!=null && findHackChecker(player).checkBlockFastBreakSpeed() && player.isConnected()){
		    	    	Notify("\u00c2\u00a74Anti-Cheat: Player " + player.getName() + " detected using fast break (Fast-Tool test)");
		    	    	player.kick("\u00c2\u00a74Anti-Cheat: Breaking blocks to fast! Block breaking hacks? :(");
						playerCoolDown.add(player.getName());
						etc.getServer().addToServerQueue(new Runnable() {
							public void run() {
								playerCoolDown.remove(player.getName());
							}
						}, 30000L);
						return true;
		    		} else {
		    			return false;
		    		}
				} else {
					//not fast tool
					if(findHackChecker(player)!=null && findHackChecker(player).checkBlockSlowBreakSpeed() && player.isConnected()){
		    	    	Notify("\u00c2\u00a74Anti-Cheat: Player " + player.getName() + " detected using fast break (Slow-speed test)");
		    	    	player.kick("\u00c2\u00a74Anti-Cheat: Breaking blocks to fast! Block breaking hacks? :(");
						playerCoolDown.add(player.getName());
						etc.getServer().addToServerQueue(new Runnable() {
							public void run() {
								playerCoolDown.remove(player.getName());
							}
						}, 30000L);
						return true;
		    		} else {
		    			return false;
		    		}
				} 
			} 
    		
    	} else {
    		return false;
    	}
    }
    
    /**
     * /togglenotify is matched case-sensitively and needs the permission; /AntiCheat is matched
     * case-insensitively and answers any player. Either command only counts when it has no
     * arguments.
     */
    public boolean onCommand(Player player, String[] split) {
    	if(player.canUseCommand("/togglenotify") && split[0].equals("/togglenotify") && split.length == 1){
    		// Running the command again flips the player's membership, so it switches warnings off
    		// and back on in turn.
    		if(optout.contains(player.getName())){
    			optout.remove(player.getName());
    			player.sendMessage("\u00c2\u00a72You will now receive anti-cheat warnings.");
    			return true;
    		} else {
    			optout.add(player.getName());
    			player.sendMessage("\u00c2\u00a7cWarning: You will no longer receive anticheat warnings.");
    			return true;
    		}
    	} if(split[0].equalsIgnoreCase("/AntiCheat") && split.length == 1){
			player.sendMessage("\u00c2\u00a76AntiCheat Version 1.3 by Example dev team.");
			player.sendMessage("\u00c2\u00a76Allow this command /exemptfromcheck to let admins cheat.");
			player.sendMessage("\u00c2\u00a76Commands: /togglenotify - toggles hacks warning to staff.");
			return true;
		} else {
    		return false;
    	}
    }

    /**
     * Runs only when a block was placed and the item id is one of the two listed. It looks at the
     * four horizontal neighbours at the same height and the four one level below, and returns true
     * if any of them has id 81.
     */
    public boolean onItemUse(Player player, Block blockPlaced, Block blockClicked, Item item){
        if(blockPlaced!=null && (item.getItemId()==324 || item.getItemId()==330)){
	        // doors may not be placed next to a cactus (ID 81).
	        if(etc.getServer().getBlockIdAt(blockPlaced.getX()+1,blockPlaced.getY(),blockPlaced.getZ()) == 81) return true;
	        else if(etc.getServer().getBlockIdAt(blockPlaced.getX()-1,blockPlaced.getY(),blockPlaced.getZ()) == 81) return true;
	        else if(etc.getServer().getBlockIdAt(blockPlaced.getX(),blockPlaced.getY(),blockPlaced.getZ()+1) == 81) return true;
	        else if(etc.getServer().getBlockIdAt(blockPlaced.getX(),blockPlaced.getY(),blockPlaced.getZ()-1) == 81) return true;
	        else if(etc.getServer().getBlockIdAt(blockPlaced.getX()+1,blockPlaced.getY()-1,blockPlaced.getZ()) == 81) return true;
	        else if(etc.getServer().getBlockIdAt(blockPlaced.getX()-1,blockPlaced.getY()-1,blockPlaced.getZ()) == 81) return true;
	        else if(etc.getServer().getBlockIdAt(blockPlaced.getX(),blockPlaced.getY()-1,blockPlaced.getZ()+1) == 81) return true;
	        else if(etc.getServer().getBlockIdAt(blockPlaced.getX(),blockPlaced.getY()-1,blockPlaced.getZ()-1) == 81) return true;
        } 
        return false;
    }
       
    /**
     * Same pattern as chat: each drop is counted, and only a fired check kicks the player and
     * starts the cool-down.
     */
    public boolean onItemDrop(Player player, Item item){
    	if(!player.canUseCommand("/exemptfromcheck") && findHackChecker(player)!=null && findHackChecker(player).checkDropSpeed() && player.isConnected()){
	    	Notify("\u00c2\u00a74Anti-Cheat: Player " + player.getName() + " tried to drop items quickly.");
	    	player.kick("\u00c2\u00a74Anti-Cheat: Kicked for fast item drop speed (Smoke Screen).");
			playerCoolDown.add(player.getName());
			etc.getServer().addToServerQueue(new Runnable() {
				public void run() {
					playerCoolDown.remove(player.getName());
				}
			}, 30000L);
	    	return true;
    	} else {
    	return false;	
    	}
    }

    public boolean onChat(Player player, String message) {
    	if(!player.canUseCommand("/exemptfromcheck") && findHackChecker(player)!=null && findHackChecker(player).checkChatSpeed() && player.isConnected()){	       
	    	Notify("\u00c2\u00a74Anti-Cheat: Player " + player.getName() + " tried to spam chat.");
	    	player.kick("\u00c2\u00a74Anti-Cheat: Kicked for spamming chat.");
			playerCoolDown.add(player.getName());
			etc.getServer().addToServerQueue(new Runnable() {
				public void run() {
					playerCoolDown.remove(player.getName());
				}
			}, 30000L);
	    	return true;
    	} else {
    	return false;	
    	}
    }
    
    /**
     * Appended without checking for an existing entry; findHackChecker returns the first match.
     */
    public void onLogin(Player player) {
    	checkPlayers.add(new HackChecker(player));
    }
    
    /**
     * Only the first matching checker is removed.
     */
    public void onDisconnect(Player player) {
    	if(findHackChecker(player)!=null){
    		checkPlayers.remove(findHackChecker(player));
    	}
    }
    
    /**
     * Returns nothing and never kicks. A flagged move puts the player back at the from location
     * and sends an alert.
     */
    public void onPlayerMove(Player player, Location from, Location to){
    	if(!player.canUseCommand("/exemptfromcheck") && findHackChecker(player)!=null && findHackChecker(player).checkMovementSpeed(from,to)){
    		player.teleportTo(from);
	    	Notify("\u00c2\u00a74Anti-Cheat: Player " + player.getName() + " tried moving faster than normal!");
    	}
    }
    
    /**
     * Matches by the Player's equals method and returns null when the player never logged in
     * through onLogin.
     */
    public HackChecker findHackChecker(Player p){
    	for(HackChecker h : checkPlayers){
    		if(h.getPlayer().equals(p)){
    			return h;
    		}
    	}
    	return null;
    }
    

    /**
     * Writes to the server log, appends to the alert file, and then messages online players.
     */
    public void Notify(String msg) {
        log.warning(msg);
        recordCheats(msg);
        
        // Notify staff with notifications enabled, and who havent opted out.
        for (Player p : s.getPlayerList()) {
            // Staff are identified by the /togglenotify permission, and the opt-out list is
            // checked by exact name.
            if (p.canUseCommand("/togglenotify")) {
            	if (!optout.contains(p.getName())){
            		p.sendMessage(msg);
        		}
            }
        }
    }
    
    /**
     * True only for these five ids; every other id, including negative ones, is false.
     */
    public boolean isFastTool(int id){
    	if(id == 277 || id == 278 || id == 279  || id == 256 || id == 257 ){
    		return true;
    	} else {
    		return false;
    	}
    }
    
	/**
	 * Appends one line per alert to CheatLog.txt, resolved against the process working directory.
	 * An IOException is swallowed, so the alert still reaches the log and staff.
	 */
	public void recordCheats(String msg) {
        try 
        {
            if ( !CheatLog.exists() ) 
            {
            	CheatLog.createNewFile();
            }
			// Opened in append mode and closed after each message, so no file handle stays open
			// between alerts.
			PrintWriter cout = new PrintWriter( new FileWriter( CheatLog, true ) );
            cout.println( msg );
            cout.close();
		} 
        catch (IOException e) {}
	}

	/**
	 * Returns the refusal text when the name is on the cool-down list; names are compared exactly
	 * and case-sensitively.
	 */
	public String onLoginChecks(String user) {
		// Queued removals run on another thread, so the list is locked while it is read.
		synchronized (playerCoolDown) {
			for(String s : playerCoolDown){
				if (s.equals(user)){
					return "\u00c2\u00a74Anti-Cheat: Cool down active. Please wait 30 seconds before rejoining.";
				}
			}
		}
		//no cool down active, return null so the login goes ahead.
		return null;
	}
}
