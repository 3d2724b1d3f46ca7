/*
 * Loads a packed audio resource and wraps it in a MIDP media Player. The constructor reads
 * "/<filename>.b", takes its first byte as a format code (0 WAV, 1 MIDI, 2 AMR, 3 MPEG) and
 * buffers the rest; an unknown code leaves no player. Call prepare, which realizes, prefetches and
 * applies MainCanvas.onoffSound as the volume, before playLoop or playOnce. Media errors surface
 * unchecked through rethrow.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import game.GameScreen;

public class AudioPlayer {
	public AudioPlayer(String filename) {
		try {
			InputStream sis = GameScreen.openResource(getClass(), "/" + filename + ".b");
			// The first byte of the resource selects the media type
			int format = sis.read();
			data = new byte[sis.available()];
			sis.read(data);
			sis.close();
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			switch (format) {
			case 0:
				player = Manager.createPlayer(bais, "audio/x-wav");
				break;
			case 1:
				player = Manager.createPlayer(bais, "audio/midi");
				break;
			case 2:
				player = Manager.createPlayer(bais, "audio/amr");
				break;
			case 3:
				player = Manager.createPlayer(bais, "audio/mpeg");
				break;
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Returns false only when no player was created; playLoop and playOnce use the player without
	 * a check, so they need a true result here first.
	 */
	public boolean prepare() {
		if (player == null) {
			return false;
		}
		try {
			player.realize();
			player.prefetch();
		} catch (MediaException e) {
			throw rethrow(e);
		}
		VolumeControl volume = (VolumeControl)player.getControl("VolumeControl");
		if (volume != null) {
			volume.setLevel(MainCanvas.onoffSound);
		}
		return true;
	}

	public void stop() {
		if (player == null) {
			return;
		}
		try {
			player.stop();
		} catch (MediaException e) {
			throw rethrow(e);
		}
	}

	public boolean playLoop() {
		// 10000 repeats the clip that many times rather than looping without end.
		player.setLoopCount(10000);
		try {
			player.start();
		} catch (MediaException e) {
			throw rethrow(e);
		}
		return true;
	}

	public boolean playOnce() {
		player.setLoopCount(1);
		try {
			player.start();
		} catch (MediaException e) {
			throw rethrow(e);
		}
		return true;
	}

	// Rethrows any exception without having to declare it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	private Player player;
	private byte[] data;
}
