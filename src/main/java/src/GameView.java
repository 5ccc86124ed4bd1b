import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// One section of the GameView class. It holds the nested Board class, which handles board setup,
// input, match detection, tile dropping and drawing. The nested classes Graph, Animator, Backdrop,
// MenuView, Effects, ButtonPart and EffectPart and the method setSpriteState(int, byte) are
// declared in other sections of the class.
public final class GameView {
	GameCanvas game;

	public Graph cells;

	public Animator hud;
	public Backdrop backdrop;
	public MenuView background;
	public Effects effects;
	public Board menu;
	public ButtonPart buttonPart;
	public EffectPart effectPart;
	public static int timer;
	protected int nextState;
	protected int currentState;
	public int totalSteps;
	public Actor[] sprites;
	public Graph loader;
	public short[] actorTypes;
	public Image mapImage;
	public Image nuqiImage;
	public Image readyImage;
	public Image goImage;
	public Image gameOverImage;
	public Image perfectImage;
	public Image awesomeImage;
	public Image goodImage;
	public int phase;
	public int offsetX;
	public int bonusCount;
	public boolean running;

	public int offsetY;
	public static int globalTick;
	public int[] lanePattern = new int[] { 5, 2, 3, 4 };
	public Image overlayImage;
	public static int levelIndex;
	public int transitionX;
	public int bannerTimer;
	public Image levelUpImage;
	public int attempts;
	public static int scoreValue;
	public static int bestValue;
	public static boolean pausedFlag;
	public static byte colorIndex;
	public static int transitionPhase;
	public static boolean ended;

	public final class Board {
		public int[] levelTimes = { 59, 20 };
		public int comboCount;
		public Image fadeImage;
		public Image frameImage;
		public int gridSize = 7;
		public int[][] cells = new int[gridSize][gridSize];
		public int[][] marks = new int[gridSize][gridSize];
		public int[][] blocks = new int[gridSize][gridSize];
		public int flashTimer;
		public boolean boardFull;
		public int originX;
		public int bestTime;
		public int cursorRow;
		public int cursorCol;
		public int stage;
		public boolean hasInput;
		public int[][] digits = new int[2][7];
		public int[][] nextCells = new int[gridSize][gridSize];
		public int comboTimer;
		public int lives;
		public int lastLevel;
		public int lastMove;
		public int roundCount;

		public int timeLeft;
		public int fillLevel;
		public int frame;
		public boolean exiting;
		public Image bannerImage;
		public int bannerX;
		public int barY;

		public void onKey(int key) {
			switch (key) {
				case 2:
				case 50:
					// Input is ignored during a swap, while matching runs (colorIndex not 0),
					// during the exit transition, or before the board has settled.
					if (hasInput || GameView.colorIndex != 0 || GameView.this.transitionX != 0 || !boardFull) {
						break;
					}
					// In sprite state 1 the arrow keys move the cursor one cell (stage pixels)
					// within the 7 by 7 grid; otherwise they swap the tile under the cursor.
					if (GameView.this.sprites[0].state == 1) {
						if (GameView.this.sprites[0].offsetY > GameView.this.sprites[0].baseOffsetY) {
							GameView.this.sprites[0].offsetY -= stage;
							cursorCol--;
						}
						break;
					}
					beginSwap(cursorRow, cursorCol, 0);
					break;
				case 4:
				case 52:
					if (hasInput || GameView.colorIndex != 0 || GameView.this.transitionX != 0 || !boardFull) {
						break;
					}
					if (GameView.this.sprites[0].state == 1) {
						if (GameView.this.sprites[0].offsetX > GameView.this.sprites[0].baseOffsetX) {
							GameView.this.sprites[0].offsetX -= stage;
							cursorRow--;
						}
						break;
					}
					beginSwap(cursorRow, cursorCol, 2);
					break;
				case 6:
				case 54:
					if (hasInput || GameView.colorIndex != 0 || GameView.this.transitionX != 0 || !boardFull) {
						break;
					}
					if (GameView.this.sprites[0].state == 1) {
						if (GameView.this.sprites[0].offsetX < GameView.this.sprites[0].baseOffsetX + stage * (gridSize - 1)) {
							GameView.this.sprites[0].offsetX += stage;
							cursorRow++;
						}
						break;
					}
					beginSwap(cursorRow, cursorCol, 3);
					break;
				case 8:
				case 56:
					if (hasInput || GameView.colorIndex != 0 || GameView.this.transitionX != 0 || !boardFull) {
						break;
					}
					if (GameView.this.sprites[0].state == 1) {
						if (GameView.this.sprites[0].offsetY < GameView.this.sprites[0].baseOffsetY + stage * (gridSize - 1)) {
							GameView.this.sprites[0].offsetY += stage;
							cursorCol++;
						}
						break;
					}
					beginSwap(cursorRow, cursorCol, 1);
					break;
				case 5: {
					if (hasInput || GameView.colorIndex != 0 || GameView.this.transitionX != 0 || !boardFull) {
						break;
					}
					// Key 5 toggles the sprite between cursor mode (1) and swap mode (2).
					if (GameView.this.sprites[0].state == 1) {
						GameView.this.setSpriteState(0, (byte) 2);
						break;
					}
					GameView.this.setSpriteState(0, (byte) 1);
					break;
				}
				case 3: {
					GameCanvas.pendingAction = -23;
					break;
				}
				case 10: {
					GameView.this.game.exitRequested = true;
					GameCanvas.pendingAction = -13;
					break;
				}
			}
		}

		public void onState(int state) {
			switch (state) {
				default: {
					break;
				}
			}
		}

		private void onTimer() {
			GameView.this.totalSteps = 34;
			GameView.timer = 0;
		}

		// Loads the stage one step per call; the final call switches to state 41.
		private void onEnter() {
			if (GameView.timer <= GameView.this.totalSteps - 10) {
				++GameView.timer;
			} else if (GameView.timer == GameView.this.totalSteps - 9) {
				GameView.this.loader = new Graph();
				GameView.this.sprites = new Actor[1];
				GameView.this.actorTypes = new short[1];
				for (int i = 0; i < GameView.this.actorTypes.length; ++i) {
					GameView.this.actorTypes[i] = (short) i;
					GameView.this.sprites[i] = new Actor((short) i);
				}
				GameView.this.loader.load(GameView.this.actorTypes.length, GameView.this.actorTypes);
				for (int i = 0; i < GameView.this.actorTypes.length; ++i) {
					GameView.this.sprites[i].attach(GameView.this.loader);
					GameView.this.setSpriteState(i, (byte) 1);
					GameView.this.sprites[i].action = (byte) i;
					// levelTimes holds the sprite's base x then y; only index 0 exists, so this
					// works for one sprite.
					GameView.this.sprites[i].baseOffsetX = levelTimes[i * 2];
					GameView.this.sprites[i].offsetX = GameView.this.sprites[i].baseOffsetX;
					GameView.this.sprites[i].baseOffsetY = levelTimes[i * 2 + 1];
					GameView.this.sprites[i].offsetY = GameView.this.sprites[i].baseOffsetY;
				}
				++GameView.timer;
			} else if (GameView.timer == GameView.this.totalSteps - 8) {
				GameView.this.mapImage = GameCanvas.resources.loadImage("map13");
				GameView.this.nuqiImage = GameCanvas.resources.loadImage("nuqi");
				GameView.this.readyImage = GameCanvas.resources.loadImage("ready");
				GameView.this.goImage = GameCanvas.resources.loadImage("go");
				GameView.this.gameOverImage = GameCanvas.resources.loadImage("gameover" + GameView.this.game.languageIndex);
				GameView.this.perfectImage = GameCanvas.resources.loadImage("Perfect" + GameView.this.game.languageIndex);
				GameView.this.awesomeImage = GameCanvas.resources.loadImage("Awesome" + GameView.this.game.languageIndex);
				GameView.this.goodImage = GameCanvas.resources.loadImage("good" + GameView.this.game.languageIndex);
				++GameView.timer;
			} else if (GameView.timer == GameView.this.totalSteps - 7) {
				GameCanvas.stepCounter = 0;
				GameView.transitionPhase = 0;
				GameView.this.phase = 0;
				GameView.this.offsetX = -64;
				GameView.this.bonusCount = 0;
				GameView.this.running = false;
				GameView.ended = false;
				GameView.this.offsetY = -64;
				++GameView.timer;
			} else if (GameView.timer == GameView.this.totalSteps - 6) {
				fadeImage = GameCanvas.resources.loadImage("gezi");
				frameImage = GameCanvas.resources.loadImage("baoshi");
				GameView.this.levelUpImage = GameCanvas.resources.loadImage("levelup" + GameView.this.game.languageIndex);
				bannerImage = GameCanvas.resources.loadImage("lee12");
				// Subtraction binds tighter than the shift, so this centres the image on the 320
				// px width.
				bannerX = 320 - bannerImage.getWidth() >> 1;
				barY = 70 - bannerImage.getHeight() - 20 - 28;
				originX = 58;
				bestTime = 20;
				stage = 29;
				comboCount = 0;
				cursorRow = 0;
				cursorCol = 0;
				fillLevel = 4;
				GameView.this.transitionX = 0;
				frame = 0;
				for (int row = 0; row < marks.length; ++row) {
					for (int col = 0; col < marks[row].length; ++col) {
						cells[row][col] = HudIcons.nextTile(fillLevel);
						marks[row][col] = -1;
						blocks[row][col] = 0;
						nextCells[row][col] = -1;
					}
				}

				GameView.colorIndex = 0;
				findMatches(cells);
				// Refill matched tiles until the starting board has no ready-made match.
				while (GameView.colorIndex == 2) {
					for (int row = 0; row < cells.length; ++row) {
						for (int col = 0; col < cells[row].length; ++col) {
							if (nextCells[row][col] <= -1) {
								continue;
							}
							cells[row][col] = HudIcons.nextTile(fillLevel);
						}
					}
					findMatches(cells);
				}
				flashTimer = -1;
				boardFull = false;
				digits[0][0] = -1;
				digits[1][0] = -1;
				hasInput = false;
				comboTimer = 0;
				lives = 0;
				roundCount = 5;
				// The board starts empty of settled tiles only in the sense that boardFull is
				// false; settleTiles then feeds marks from cells.
				timeLeft = 599;
				lastMove = timeLeft / 100;
				lastLevel = lastMove;
				exiting = false;
				++GameView.timer;
			} else if (GameView.timer == GameView.this.totalSteps - 5) {
				++GameView.timer;
			} else if (GameView.timer == GameView.this.totalSteps - 4) {
				++GameView.timer;
			} else if (GameView.timer == GameView.this.totalSteps - 3) {
				++GameView.timer;
			} else if (GameView.timer == GameView.this.totalSteps - 2) {
				++GameView.timer;
			} else if (GameView.timer == GameView.this.totalSteps - 1) {
				++GameView.timer;
			} else {
				GameView.this.nextState = 41;
			}
		}

		private void onLoading(Graphics graphics) {
			graphics.setClip(0, 0, 320, 240);
			graphics.setColor(0);
			graphics.fillRect(0, 0, 320, 240);
			graphics.setColor(16777215);
			graphics.drawRect(90, 122, 139, 12);
			for (int i = 0; i < GameView.timer; ++i) {
				// i << 2 & 63 cycles 0..60, so v rises and falls between 64 and 192 (i = 0 gives
				// 192), giving a striped bar. 34 steps of 4 px fit inside the 139 px frame.
				int v = 64 + (Math.abs(32 - (i << 2 & 63)) << 2);
				graphics.setColor(v, v, v);
				graphics.fillRect(92 + (i << 2), 124, 4, 9);
			}
			if (GameView.this.game.languageIndex == 0) {
				GameCanvas.font.drawText(graphics, UiStrings.loadingText[GameView.this.game.languageIndex], 160, 210, 17, GameCanvas.textStyle, 9, 17);
				return;
			}
			graphics.setClip(0, 0, 320, 240);
			graphics.setColor(16777215);
			graphics.drawString(UiStrings.loadingText[GameView.this.game.languageIndex], 160, 210, 17);
		}

		private void onTransitionDone(int anim) {
		}

		private void onKeyRelease(int key) {
		}

		public void resetAfterAnimation() {
			if (GameView.colorIndex == 3) {
				boardFull = false;
				GameView.colorIndex = 0;
			}
		}

		/**
		 * Runs only while colorIndex is 2. Each matched cell empties its marks slot and adds 5 to
		 * timeLeft, e.g. a 3-match adds 15 and sets lives to 60. colorIndex 3 is then cleared by
		 * resetAfterAnimation, which also clears boardFull so settleTiles starts dropping again.
		 */
		public void collectMatches(Graphics graphics) {
			if (GameView.colorIndex == 2) {
				int count = 0;
				for (int row = 0; row < nextCells.length; ++row) {
					for (int col = 0; col < nextCells[row].length; ++col) {
						if (nextCells[row][col] != -1) {
							marks[row][col] = -1;
							++count;
						}
					}
				}
				comboTimer = 10;
				lives = count * 20;
				timeLeft += count * 5;
				GameView.colorIndex = 3;
			}
		}

		// Marks runs of three or more equal tiles in nextCells and sets colorIndex to 2 if any were found.
		public void findMatches(int[][] board) {
			// A -1 start value means a leading stretch of -1 cells counts as a run, but such a run
			// only copies -1 into rowRuns and so marks nothing.
			int runValue = -1;
			int runLength = 0;
			int[][] rowRuns = new int[gridSize][gridSize];
			int[][] colRuns = new int[gridSize][gridSize];
			for (int row = 0; row < board.length; ++row) {
				for (int col = 0; col < board[row].length; ++col) {
					rowRuns[row][col] = -1;
					colRuns[row][col] = -1;
					nextCells[row][col] = -1;
				}
			}
			for (int row = 0; row < board.length; ++row) {
				runValue = -1;
				runLength = 0;
				for (int col = 0; col < board[row].length; ++col) {
					// On a value change the run that just ended lies at col-1 back to
					// col-runLength; the check at the last column below handles a run that reaches
					// the edge.
					if (board[row][col] != runValue) {
						if (runLength >= 3) {
							for (int k = 0; k < runLength; ++k) {
								rowRuns[row][col - 1 - k] = board[row][col - 1 - k];
							}
						}
						runValue = board[row][col];
						runLength = 1;
					} else {
						++runLength;
					}
					if (col == board[row].length - 1 && runLength >= 3) {
						for (int k = 0; k < runLength; ++k) {
							rowRuns[row][col - k] = board[row][col - k];
						}
					}
				}
				for (int col = 0; col < board[row].length; ++col) {
					if (rowRuns[row][col] <= -1) {
						continue;
					}
					// The neighbour is only marked if it holds the same value and is still
					// unmarked, so the spread is one cell deep and never chains further.
					if (row > 0) {
						int k = row - 1;
						if (board[k][col] == rowRuns[row][col] && rowRuns[k][col] == -1) {
							rowRuns[k][col] = rowRuns[row][col];
						}
					}
					if (row >= board.length - 1) {
						continue;
					}
					int k = row + 1;
					if (board[k][col] == rowRuns[row][col] && rowRuns[k][col] == -1) {
						rowRuns[k][col] = rowRuns[row][col];
					}
				}
			}
			for (int col = 0; col < board.length; ++col) {
				runValue = -1;
				runLength = 0;
				for (int row = 0; row < board[col].length; ++row) {
					if (board[row][col] != runValue) {
						if (runLength >= 3) {
							for (int k = 0; k < runLength; ++k) {
								colRuns[row - 1 - k][col] = board[row - 1 - k][col];
							}
						}
						runValue = board[row][col];
						runLength = 1;
					} else {
						++runLength;
					}
					if (row == board[col].length - 1 && runLength >= 3) {
						for (int k = 0; k < runLength; ++k) {
							colRuns[row - k][col] = board[row - k][col];
						}
					}
				}
				for (int row = 0; row < board[col].length; ++row) {
					if (colRuns[row][col] <= -1) {
						continue;
					}
					if (col > 0) {
						int k = col - 1;
						if (board[row][k] == colRuns[row][col] && colRuns[row][k] == -1) {
							colRuns[row][k] = colRuns[row][col];
						}
					}
					if (col >= board.length - 1) {
						continue;
					}
					int k = col + 1;
					if (board[row][k] == colRuns[row][col] && colRuns[row][k] == -1) {
						colRuns[row][k] = colRuns[row][col];
					}
				}
			}
			// A row-run value takes priority over a column-run value; both come from the same
			// board cell, so they are equal anyway.
			boolean found = false;
			for (int row = 0; row < nextCells.length; ++row) {
				for (int col = 0; col < nextCells[row].length; ++col) {
					if (rowRuns[row][col] > -1) {
						found = true;
						nextCells[row][col] = rowRuns[row][col];
						continue;
					}
					if (colRuns[row][col] <= -1) {
						continue;
					}
					found = true;
					nextCells[row][col] = colRuns[row][col];
				}
			}
			if (found) {
				GameView.colorIndex = 2;
			} else {
				GameView.colorIndex = 0;
			}
		}

		/**
		 * timeLeft drops by one every roundCount frames; with 599 and roundCount 5 that is about
		 * 3000 frames. lastMove is the hundreds digit; each change in it shifts bannerX by 16.
		 */
		public void updateTimer() {
			if (!exiting) {
				if (timeLeft > 0) {
					if (GameCanvas.frameCount % roundCount == 0) {
						--timeLeft;
					}
					lastMove = timeLeft / 100;
					if (lastMove < lastLevel) {
						lastLevel = lastMove;
						bannerX -= 16;
					} else if (lastMove > lastLevel) {
						lastLevel = lastMove;
						bannerX += 16;
					}
				}
				// Play ends once the hundreds digit reaches 0, i.e. timeLeft below 100.
				if (lastLevel == 0) {
					GameView.ended = true;
				}
				// Only reachable by match bonuses pushing timeLeft to 1000 or more; this starts
				// the exit transition and, through exiting, freezes the timer.
				if (lastMove >= 10) {
					GameView.this.bannerTimer = 10;
					GameView.this.transitionX = 32;
					exiting = true;
				}
			}
		}

		public void drawGradientBar(Graphics g, int x, int y, int step, int w, int h, int count) {
			g.setClip(0, 0, 320, 240);
			for (int i = 0; i < count; ++i) {
				g.setColor(255 - 25 * i, 25 * i, 0);
				g.fillRect(x + step * i, y, w, h);
			}
		}

		public void drawSwap(Graphics g) {
			boolean draw = false;
			for (int i = 0; i < digits.length; ++i) {
				drawTile(g, digits[i]);
				if (digits[i][0] > -1) {
					draw = true;
				}
			}
			// Both tiles have landed. If the swapped board forms no match, slot 5 (each tile's own
			// value) is written back, undoing the swap.
			if (hasInput && digits[0][0] == -1 && digits[1][0] == -1) {
				findMatches(marks);
				if (GameView.colorIndex == 0) {
					marks[digits[0][1]][digits[0][2]] = digits[0][5];
					marks[digits[1][1]][digits[1][2]] = digits[1][5];
				} else {
					GameView.this.setSpriteState(0, (byte) 1);
				}
			}
			hasInput = draw;
		}

		/**
		 * Moves one tile 6 px per call until it passes one cell; with stage 29 that is 0, 6, ...,
		 * 30, so five steps and a 1 px overshoot on the last drawn frame.
		 */
		public void drawTile(Graphics g, int[] d) {
			if (d[0] > -1) {
				switch (d[0]) {
					case 0: {
						if (d[4] > -stage) {
							d[4] -= 6;
						} else {
							d[0] = -1;
						}
						break;
					}
					case 1: {
						if (d[4] < stage) {
							d[4] += 6;
						} else {
							d[0] = -1;
						}
						break;
					}
					case 2: {
						if (d[3] > -stage) {
							d[3] -= 6;
						} else {
							d[0] = -1;
						}
						break;
					}
					case 3: {
						if (d[3] < stage) {
							d[3] += 6;
						} else {
							d[0] = -1;
						}
						break;
					}
				}
				if (d[0] == -1) {
					marks[d[1]][d[2]] = d[6];
				}
				g.setClip(originX + d[1] * stage + d[3], bestTime + d[2] * stage + d[4], stage, stage);
				// frameImage is a sheet of tiles stacked vertically; shifting it up by value *
				// stage and clipping to one cell picks the tile for that value.
				g.drawImage(frameImage, originX + d[1] * stage + d[3], bestTime + d[2] * stage + d[4] - d[5] * stage, 0);
			}
		}

		/**
		 * col is the first array index and row the second, matching marks[col][row] and drawBoard.
		 * A move off the edge leaves digits[1][0] untouched, so no swap starts; this relies on
		 * digits[1][0] being -1 between swaps.
		 */
		public void beginSwap(int col, int row, int dir) {
			int otherCol = 0;
			int otherRow = 0;
			int v1 = 0;
			int v2 = 0;
			switch (dir) {
				case 0: {
					if (row - 1 >= 0) {
						otherCol = col;
						otherRow = row - 1;
						v1 = marks[col][row];
						v2 = marks[col][row - 1];
						// The partner tile slides the opposite way (up pairs with down, left with
						// right), so the two tiles trade places on screen.
						digits[1][0] = 1;
						marks[col][row] = -1;
						marks[col][row - 1] = -1;
					}
					break;
				}
				case 1: {
					if (row + 1 <= 7 - 1) {
						otherCol = col;
						otherRow = row + 1;
						v1 = marks[col][row];
						v2 = marks[col][row + 1];
						digits[1][0] = 0;
						marks[col][row] = -1;
						marks[col][row + 1] = -1;
					}
					break;
				}
				case 2: {
					if (col - 1 >= 0) {
						otherCol = col - 1;
						otherRow = row;
						v1 = marks[col][row];
						v2 = marks[col - 1][row];
						digits[1][0] = 3;
						marks[col][row] = -1;
						marks[col - 1][row] = -1;
					}
					break;
				}
				case 3: {
					if (col + 1 <= 7 - 1) {
						otherCol = col + 1;
						otherRow = row;
						v1 = marks[col][row];
						v2 = marks[col + 1][row];
						digits[1][0] = 2;
						marks[col][row] = -1;
						marks[col + 1][row] = -1;
					}
					break;
				}
			}
			// digits[i] layout: 0 direction or -1 when idle, 1 and 2 grid position, 3 and 4 pixel
			// offset, 5 tile value drawn while moving, 6 value written into marks on arrival. Each
			// tile carries the other's value in slot 6, which is what performs the exchange.
			if (digits[1][0] > -1) {
				digits[0][0] = dir;
				digits[0][1] = col;
				digits[0][2] = row;
				digits[0][3] = 0;
				digits[0][4] = 0;
				digits[0][5] = v1;
				digits[0][6] = v2;
				digits[1][1] = otherCol;
				digits[1][2] = otherRow;
				digits[1][3] = 0;
				digits[1][4] = 0;
				digits[1][5] = v2;
				digits[1][6] = v1;
				hasInput = true;
			}
		}

		public void dropTiles(int[][] array, int level) {
			for (int col = 0; col < array.length; ++col) {
				for (int row = array[col].length - 1; row > 0; --row) {
					if (array[col][row] == -1) {
						array[col][row] = array[col][row - 1];
						array[col][row - 1] = -1;
					}
				}
			}
			for (int col = 0; col < array.length; ++col) {
				if (array[col][0] == -1) {
					array[col][0] = HudIcons.nextTile(level);
				}
			}
		}

		/**
		 * Drops every column by at most one cell per call; a hole at row 0 is filled from the
		 * bottom of the preview grid cells[col][6], which dropTiles then refills. colorIndex 1 is
		 * only set once no hole remains, so matching waits for a settled board.
		 */
		public void settleTiles() {
			if (!boardFull) {
				for (int col = 0; col < marks.length; ++col) {
					for (int row = marks[col].length - 1; row > -1; --row) {
						if (marks[col][row] != -1) {
							continue;
						}
						if (row == 0) {
							marks[col][row] = cells[col][6];
							cells[col][6] = -1;
							dropTiles(cells, fillLevel);
							continue;
						}
						marks[col][row] = marks[col][row - 1];
						marks[col][row - 1] = -1;
					}
				}
				boardFull = true;
				for (int col = 0; col < marks.length; ++col) {
					for (int row = 0; row < marks[col].length; ++row) {
						if (marks[col][row] == -1) {
							boardFull = false;
						}
					}
				}

				if (boardFull) {
					GameView.colorIndex = 1;
				}
			}
			if (GameView.colorIndex == 1) {
				findMatches(marks);
			}
		}

		/**
		 * Sweeps a flash along one anti-diagonal per call: cells with col + row == flashTimer get
		 * 4 frames of highlight, which drawBoard counts down. flashTimer of -1 stops the sweep.
		 */
		public void advanceFlash() {
			for (int col = 0; col < blocks.length; ++col) {
				if (flashTimer - col <= 6 && flashTimer - col >= 0) {
					blocks[col][flashTimer - col] = 4;
				}
			}
			if (flashTimer > -1) {
				--flashTimer;
			}
		}

		public void drawBoard(Graphics g) {
			g.setClip(0, 0, 320, 240);
			for (int col = 0; col < marks.length; ++col) {
				for (int row = 0; row < marks[col].length; ++row) {
					g.setClip(originX + col * stage, bestTime + row * stage, stage, stage);
					if (blocks[col][row] > 0) {
						--blocks[col][row];
					}
					// A nonzero blocks value shifts the sheet sideways by whole cells, selecting
					// another column of the sheet for the highlight.
					g.drawImage(frameImage, originX + col * stage - blocks[col][row] * stage, bestTime + row * stage - marks[col][row] * stage, 0);
				}
			}
			advanceFlash();
		}
	}
}
