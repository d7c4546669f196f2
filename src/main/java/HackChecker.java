/*
 * Keeps per-player counters for several rate limits and a movement speed test. Each rate check
 * counts its own calls. Once more than its window has passed since the last reset, it compares the
 * count with a limit: a window over the limit lengthens a streak, and a window at or under it
 * resets the streak. The check returns true once the streak passes its threshold. Windows start
 * when the last reset happened, not on a fixed clock, and all timestamps start at construction.
 */
import java.util.logging.Logger;

public class HackChecker {
	private Logger log = Logger.getLogger("Minecraft");
	private Player p;
	/**
	 * Each tracked action has three fields: the time its current window began, the calls counted
	 * in that window, and the streak of over-limit windows.
	 */
	private long blockplacelastcheck = System.currentTimeMillis();
	private int blockplacerate = 0;
	private int blockplace_intolerance = 0;
	private long blockbreaklastcheck = System.currentTimeMillis();
	private int blockbreakrate = 0;
	private int blockbreak_intolerance = 0;
	private long slowblockbreaklastcheck = System.currentTimeMillis();
	private int slowblockbreakrate = 0;
	private int slowblockbreak_intolerance = 0;
	private long nblockbreaklastcheck = System.currentTimeMillis();
	private int nblockbreakrate = 0;
	private int nblockbreak_intolerance = 0;
	private long itemplacelastcheck = System.currentTimeMillis();
	private int itemplacerate = 0;
	private int itemplace_intolerance = 0;
	private long slowitemplacelastcheck = System.currentTimeMillis();
	private int slowitemplacerate = 0;
	private int slowitemplace_intolerance = 0;
	private long chatlastcheck = System.currentTimeMillis();
	private int chatrate = 0;
	private int chat_intolerance = 0;
	private long droplastcheck = System.currentTimeMillis();
	private int droprate = 0;
	private long drop_intolerance = 0;
	/**
	 * Time of the previous movement check in milliseconds, held as a double for the speed
	 * division.
	 */
	private double old_time = System.currentTimeMillis();
	private int move_speed_intolerance = 0;
	public HackChecker(Player p){
		this.p = p;
	}
	
	/**
	 * Uses a 5 ms window with a limit of one drop per window, and fires on the tenth consecutive
	 * over-limit window. A true result returns before the reset, so the next calls see the same
	 * count and keep returning true.
	 */
	public boolean checkDropSpeed(){
		if(System.currentTimeMillis() - droplastcheck > 5){ 
    		if(droprate>1){
    			drop_intolerance++;
    			if(drop_intolerance > 9){
    				return true;
    			}
    		} else {
    			drop_intolerance=0;
    		}
    		// The reset happens before the increment, so the call that closes a window is counted
    		// in the new one.
    		droprate = 0;
    		droplastcheck = System.currentTimeMillis();
        }
    	droprate++;
    	return false;
	}
	
	/**
	 * Example: four messages in the first second end that window over the limit of two, raising
	 * the streak to one. Four more in the next window raise it to two, so the first message after
	 * that window returns true.
	 */
	public boolean checkChatSpeed(){
    	if(System.currentTimeMillis() - chatlastcheck > 1000){ 
    		if(chatrate>2){
    			chat_intolerance++;
    			if(chat_intolerance > 1){
    				return true;
    			}
    		} else {
    			chat_intolerance=0;
    		}
    		chatrate = 0;
    		chatlastcheck = System.currentTimeMillis();
        }
    	chatrate++;
    	return false;
	}
	
	/**
	 * Its threshold is zero, so one window of more than six calls within 250 ms fires at once.
	 */
	public boolean checkItemPlaceSpeed(){
    	if(System.currentTimeMillis() - itemplacelastcheck > 250){ 
    		if(itemplacerate>6){
    			itemplace_intolerance++;
    			if(itemplace_intolerance > 0){
    				return true;
    			}
    		} else {
    			itemplace_intolerance=0;
    		}
    		itemplacerate = 0;
    		itemplacelastcheck = System.currentTimeMillis();
        }
    	itemplacerate++;
    	return false;
	}
	
	/**
	 * Same as checkItemPlaceSpeed with a lower limit: more than two calls in one 250 ms window
	 * fires.
	 */
	public boolean slowcheckItemPlaceSpeed(){
    	if(System.currentTimeMillis() - slowitemplacelastcheck > 250){ 
    		if(slowitemplacerate>2){
    			slowitemplace_intolerance++;
    			if(slowitemplace_intolerance > 0){
    				return true;
    			}
    		} else {
    			slowitemplace_intolerance=0;
    		}
    		slowitemplacerate = 0;
    		slowitemplacelastcheck = System.currentTimeMillis();
        }
    	slowitemplacerate++;
    	return false;
	}
	
	/**
	 * Uses 250 ms windows with a limit of three placements, and fires on the second consecutive
	 * window over that limit.
	 */
	public boolean checkBlockPlaceSpeed(){
    	if(System.currentTimeMillis() - blockplacelastcheck > 250){ 
    		if(blockplacerate>3){
    			blockplace_intolerance++;
    			if(blockplace_intolerance > 1){
    				return true;
    			}
    		} else {
    			blockplace_intolerance=0;
    		}
    		blockplacerate = 0;
    		blockplacelastcheck = System.currentTimeMillis();
        }
    	blockplacerate++;
    	return false;
	}
	
	/**
	 * Allows up to nine breaks per second and fires after four consecutive busier seconds.
	 */
	public boolean checkBlockNetherRackBreakSpeed(){
    	if(System.currentTimeMillis() - nblockbreaklastcheck > 1000){ 
    		if(nblockbreakrate>9){
    			nblockbreak_intolerance++;
    			if(nblockbreak_intolerance > 3){
    				return true;
    			}
    		} else {
    			nblockbreak_intolerance=0;
    		}
    		nblockbreakrate = 0;
    		nblockbreaklastcheck = System.currentTimeMillis();
        }
    	nblockbreakrate++;
    	return false;
	}
	
	/**
	 * Allows up to seven breaks per second for the fast-tool path and fires after four consecutive
	 * busier seconds.
	 */
	public boolean checkBlockFastBreakSpeed(){
    	if(System.currentTimeMillis() - blockbreaklastcheck > 1000){ 
    		if(blockbreakrate>7){
    			blockbreak_intolerance++;
    			if(blockbreak_intolerance > 3){
    				return true;
    			}
    		} else {
    			blockbreak_intolerance=0;
    		}
    		blockbreakrate = 0;
    		blockbreaklastcheck = System.currentTimeMillis();
        }
    	blockbreakrate++;
    	return false;
	}
	
	/**
	 * Allows up to four breaks per second for the path without a fast tool and fires after four
	 * consecutive busier seconds.
	 */
	public boolean checkBlockSlowBreakSpeed(){
    	if(System.currentTimeMillis() - slowblockbreaklastcheck > 1000){ 
    		if(slowblockbreakrate>4){
    			slowblockbreak_intolerance++;
    			if(slowblockbreak_intolerance > 3){
    				return true;
    			}
    		} else {
    			slowblockbreak_intolerance=0;
    		}
    		slowblockbreakrate = 0;
    		slowblockbreaklastcheck = System.currentTimeMillis();
        }
    	slowblockbreakrate++;
    	return false;
	}
	
	/**
	 * Squared horizontal distance divided by the seconds since the previous call; height is
	 * ignored. Moving 0.5 blocks in 50 ms gives 0.25 / 0.05 = 5.0, which passes, while 0.6 gives
	 * 0.36 / 0.05 = 7.2, which counts. Six such moves in a row return true. A zero elapsed time
	 * gives infinity when the player moved, which counts, and NaN when they did not, which resets.
	 */
	public boolean checkMovementSpeed(Location lastloc, Location newloc){
        double xDist = newloc.x - lastloc.x;
        double zDist = newloc.z - lastloc.z;
        double totalDist = xDist * xDist + zDist * zDist;
        double currentTime = System.currentTimeMillis();
        double speed = totalDist / ((currentTime - old_time) / 1000d);
        if (speed > 5d) {
        	move_speed_intolerance++;
        } else {
        	move_speed_intolerance = 0;
        }
        if(move_speed_intolerance > 5){
            // The time is updated on both paths, so each speed is measured only since the previous
            // move event.
            old_time = currentTime;
            return true;
        } else {
            old_time = currentTime;
        	return false;
        }
	}
	
	/**
	 * findHackChecker uses this to match a checker to its player.
	 */
	public Player getPlayer(){
		return p;
	}
}
