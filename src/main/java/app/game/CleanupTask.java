/*
 * Runs the captured state's loader, then GameState.reset(), then releases the reference.
 */
package app.game;

import game.GameState;

public class CleanupTask implements Runnable {
	public CleanupTask(GameState gameState1) {
		gameState = gameState1;
	}

	public final void run() {
		gameState.runLoader();
		GameState.reset();
		gameState = null;
	}

	private GameState gameState;
}
