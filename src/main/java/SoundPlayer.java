/*
 * Plays MIDI resources: one background player at a time, plus a reusable bounce player that can
 * sound over it. The busy flag lets a new background track start only after stopTrack has cleared
 * it, and muted turns both methods into no-ops. Errors are printed and swallowed.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {
        public Player player; //background music player.
        public Player bouncePlayer;
        public boolean needsBounceLoad = true; //bounce player not created yet.
	public boolean muted; //simple mute
        public boolean busy = false; //set while a track is playing.
	
	
	public SoundPlayer(){}

	public final void playTrack(int track) {
            if(muted) return;

            try {
                if( track == 3 ) {           //bounce sound can always be played to layer over any bg sound.
                    // After a bounce, busy is left true, so a following background request is
                    // ignored until stopTrack runs.
                    busy = false;
                    if(needsBounceLoad) {    //load if we havent yet.
                        bouncePlayer = Manager.createPlayer(getClass().getResourceAsStream("Audio/bounce.mid"), "audio/midi");
                        needsBounceLoad = false; //assume we can reuse the loaded track.
                    }
                    bouncePlayer.start();
                    busy = true;
                }
                if(!busy) { //only play a bg sound if we arent already playing one.
                    if(player != null) player.close(); //the stopped track is replaced, so release it.
                    // setLoopCount(-1) repeats a track until it is stopped, while intro (track 2)
                    // plays once. Tracks 4 to 8 are the level music chosen by level/10.
                    if(track == 0) {
                        player = Manager.createPlayer(getClass().getResourceAsStream("Audio/menu.mid"), "audio/midi");
                        player.setLoopCount(-1);
                        player.start();
                    }
                    else if(track == 2) {
                        player = Manager.createPlayer(getClass().getResourceAsStream("Audio/intro.mid"), "audio/midi");
                        player.start();
                    }
                    else if(track == 3) {
                        player = Manager.createPlayer(getClass().getResourceAsStream("Audio/bounce.mid"), "audio/midi");
                        player.start();
                    }
                    else if(track == 4) {
                        player = Manager.createPlayer(getClass().getResourceAsStream("Audio/level0.mid"), "audio/midi");
                        player.setLoopCount(-1);
                        player.start();
                    }
                    else if(track == 5) {
                        player = Manager.createPlayer(getClass().getResourceAsStream("Audio/level1.mid"), "audio/midi");
                        player.setLoopCount(-1);
                        player.start();
                    }
                    else if(track == 6) {
                        player = Manager.createPlayer(getClass().getResourceAsStream("Audio/level2.mid"), "audio/midi");
                        player.setLoopCount(-1);
                        player.start();
                    }
                    else if(track == 7) {
                        player = Manager.createPlayer(getClass().getResourceAsStream("Audio/level3.mid"), "audio/midi");
                        player.setLoopCount(-1);
                        player.start();
                    }
                    else if(track == 8) {
                        player = Manager.createPlayer(getClass().getResourceAsStream("Audio/level4.mid"), "audio/midi");
                        player.setLoopCount(-1);
                        player.start();
                    }
                    busy = true; //were playing a track now, dont let others preempt.
                }
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
	}

	/**
	 * The track argument is ignored: the background player is stopped, deallocated and realized
	 * again, and the bounce player is untouched. busy is cleared first, so it is false even if
	 * that fails, for example when no player exists yet.
	 */
	public final void stopTrack(int track) {
            if(muted) return;

		try {
                        busy = false;
			player.stop();
			player.deallocate();
			player.realize();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
