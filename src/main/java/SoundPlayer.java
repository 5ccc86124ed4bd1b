/*
 * Wraps a single MMAPI Player for numbered sound resources. load builds a player for
 * /sound/<index>.<ext>, with ButtonPart.soundFormats choosing the extension and MIME type, then
 * realizes and prefetches it; start, stop, reset, seek and setVolume act on that player.
 * currentIndex remembers the loaded sound so a repeat load is skipped, and close clears it.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {

	private Player player;
	private VolumeControl volumeControl;
	private InputStream stream;
	public int currentIndex;
	private String extension;
	private String mimeSubtype;

	public SoundPlayer() {
		this.currentIndex = -1;
	}

	public boolean load(int index) {
		// Returns true only when a new player was built; false for the sound already loaded or on
		// any exception.
		if (index == currentIndex) return false;
		try {
			// An earlier player is stopped (a no-op unless it plays) and closed before it is replaced.
			if (player != null) {
				player.stop();
				player.deallocate();
				player.close();
				player = null;
			}
			setFormat(ButtonPart.soundFormats[index]);
			stream = getClass().
							getResourceAsStream("/sound/" + index + "." + extension);
			player = Manager.createPlayer(stream, "audio/" + mimeSubtype);
			if (player.getState() == Player.UNREALIZED) {
				player.realize();
			}
			if (player.getState() == Player.REALIZED) {
				player.prefetch();
			}
			volumeControl = (VolumeControl) player.
							getControl("VolumeControl");
			currentIndex = index;
			stream = null;
			System.gc();
			return true;
		} catch (Exception exception) {
			return false;
		}
	}

	public void start(int loopCount) {
		if (player == null || player.getState() == Player.STARTED) {
			return;
		}
		try {
			if (player.getState() == Player.UNREALIZED) {
				player.realize();
			}
			if (player.getState() == Player.REALIZED) {
				player.prefetch();
			}
			// A loopCount of 0 keeps the player's loop setting; -1, as MenuView passes, loops
			// without end.
			if (loopCount != 0) {
				player.setLoopCount(loopCount);
			}
			player.start();
		} catch (Exception exception) {
		}
	}

	public void stop() {
		try {
			if (player == null) {
				return;
			}
			if (player.getState() == Player.STARTED) {
				player.stop();
			}
		} catch (Exception exception) {
		}
	}

	public void reset() {
		try {
			if (player == null) {
				return;
			}
			if (player.getState() == Player.STARTED) {
				player.stop();
			}
			player.setMediaTime(0);
		} catch (Exception exception) {
		}
	}

	public void setVolume(int volume) {
		try {
			if (volumeControl != null) {
				// The level is volume times 20, so volumes 0 to 5 span VolumeControl's 0 to 100
				// range.
				volumeControl.setLevel(volume * 20);				
			}
		} catch (Exception exception) {
		}
	}

	public void close() {
		if(player.getState()==Player.PREFETCHED){
			player.deallocate();
			}
		if (player.getState() == Player.UNREALIZED) {
			player.deallocate();
		}
		player.close();
		player = null;
		currentIndex = -1;
		stream = null;
		System.gc();
	}
	
	public void seek(long time) {
		try {
			player.setMediaTime(time);
		} catch (Exception exception) {
			System.out.println(exception.getMessage());
		}
	}
	
	/**
	 * -1 when nothing is loaded, otherwise the Player state constant.
	 */
	public int getState() {
		if (player == null) {
			return -1;
		} else {
			return player.getState();
		}
	}
	
	/**
	 * Unknown format numbers keep the previous extension and MIME type.
	 */
	private void setFormat(int format) {
		if(format == 0) { // amr
			extension = "amr";
			mimeSubtype = "amr";
		} else if (format == 1) { //mid
			extension = "mid";
			mimeSubtype = "midi";
		} else if (format == 2) { //wav
			extension = "wav";
			mimeSubtype = "x-wav";
		}
	}
	

}
