import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameView {
	GameCanvas game;
	public Graph graph;
	public Stage stage;
	public Screen screen;
	public HudIcons hud;
	public static int timer;
	private int pendingState;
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
	public static int comboTimer;
	public int phase;
	public int offsetX;
	public int bonusCount;
	public boolean running;
	public static boolean paused;
	public int offsetY;
	public Image overlayImage;
	public static int clock;
	public int transitionX;
	public int bannerTimer;
	public Image levelUpImage;
	public static int balanceImage;
	public static byte colorIndex;

	// Loading, update, drawing and key handling for states 40 and 41
	public final class Stage {
		public Image backgroundImage;
		public Image groundImage;
		public Image lightningImage;
		public Image warningImage;
		public Image comboImage;
		public int flashX;
		public int flashCountdown;
		public int flashY;
		public int[] lanePositions;
		public byte[] levelSteps;
		public int[] levelThresholds;
		public byte level;
		public byte side;
		public int meter;
		public int comboBonus;
		public byte waitTicks;
		public byte pendingTarget;
		public int swayOffset;
		public int pendingSide;
		public int bonusDelta;
		public int stageTimer;
		public int cooldown;
		public boolean hasTarget;
		public int extraCount;
		public int[] slots;
		public int levelTimer;

		public Stage() {
			lanePositions = new int[]{160, 216, 160, 189, 160, 216, 4, 13, 20, 13, 36,
					13};
			levelSteps = new byte[]{1, 2, 3, 4, 5, 6};
			levelThresholds = new int[]{17, 33, 47, 59, 68, 74};
			slots = new int[]{2, 2, 2, 7, 5, 5, 5};
		}

		public void releaseImages() {
			if (loader != null) {
				loader.release();
			}

			sprites = null;
			actorTypes = null;
			mapImage = null;
			nuqiImage = null;
			readyImage = null;
			goImage = null;
			gameOverImage = null;
			perfectImage = null;
			awesomeImage = null;
			goodImage = null;
			backgroundImage = null;
			groundImage = null;
			lightningImage = null;
			warningImage = null;
			comboImage = null;
			levelUpImage = null;
			System.gc();
		}

		public void changeState() {
			// Only values 40 and up belong here; the state-entry hook runs once per actual change,
			// and clearTicks is reset first.
			if (nextState != currentState && nextState >= 40) {
				game.clearTicks = 0;
				switch (nextState) {
					case 40:
						initIntro();
						break;
					case 41:
						resetTimer();
				}

				currentState = nextState;
			}

		}

		public int exitState() {
			pendingState = -1;
			switch (currentState) {
				case 40:
					updateLoading();
					break;
				case 41:
					update();
			}

			// A nextState below 40 belongs to another screen: it is reported through the return
			// value and nextState is reset so this object stays in its current state.
			if (nextState < 40) {
				pendingState = nextState;
				nextState = currentState;
			}

			return pendingState;
		}

		public void renderState(Graphics graphics) {
			switch (currentState) {
				case 40:
					drawLoading(graphics);
					break;
				case 41:
					renderFrame(graphics);
			}

		}

		public void onKeyPressed(int keyCode) {
			switch (currentState) {
				case 40:
					onPauseKey(keyCode);
					break;
				case 41:
					onKeyEvent(keyCode);
			}

		}

		public void dispatchKey(int keyCode) {
			switch (currentState) {
				case 40:
					onLoadingKey(keyCode);
					break;
				case 41:
					clearTarget(keyCode);
			}

		}

		public void resetTimer() {
			timer = 0;
		}

		public void update() {
			if (game.musicOn && game.musicState != 1) {
				game.resetAudio();
				game.audio.setMode(4);
				game.audio.setSound(game.soundId);
				game.audio.setLoop(-1);
				game.musicState = 1;
			}

			if (running && !paused) {
				// Meter and wind updates freeze while actor 0 is in state 8 or actors 1 and 2 are
				// in state 1; bonus timing and actor animation still run.
				if (sprites[0].state != 8 && sprites[1].state != 1
						&& sprites[2].state != 1) {
					updateStage();
					moveTargets();
				}

				updateBonus();
			}

			// Collision between actor 0 and actor 1 is checked before actor 1 updates, so a hit is
			// seen with the previous frame's position.
			for (int i = 0; i < actorTypes.length; ++i) {
				if (i == 1) {
					checkCollision(0, i);
				}

				sprites[i].update();
			}

			// A queued attack on actor 2 tests actor 0 against the actor whose index is stored in
			// idleState, then returns actor 2 to state 0.
			if (sprites[2].attackQueued) {
				checkCollision(0, sprites[0].idleState);
				setLaneState(2, (byte) 0);
				sprites[2].attackQueued = false;
			}

		}

		public void renderFrame(Graphics graphics) {
			graphics.setClip(0, 0, 320, 240);
			graphics.setColor(0);
			graphics.fillRect(0, 0, 320, 240);
			drawBackground(graphics);

			// render sprites, then balance, countdown and overlays
			for (int i = 0; i < actorTypes.length; ++i) {
				sprites[i].draw(graphics, sprites[i].offsetX, sprites[i].offsetY);
			}

			drawBalance(graphics);
			drawCountdown(graphics);
			drawSparks(graphics);
			drawTransition(graphics);
			drawScore(graphics);
			paintScene(graphics);
			HudIcons
					.drawLabel(graphics, game.rank, UiStrings.hudLabels[0], 1);
			HudIcons
					.drawLabel(graphics, game.rank, UiStrings.hudLabels[1], 1 + 1);
		}

		public void drawBackground(Graphics graphics) {
			graphics.setClip(0, 0, 320, 240);
			graphics.setColor(0);
			graphics.fillRect(0, 0, 320, 240);
			graphics.drawImage(mapImage, 0, 240 - mapImage.getHeight(), 0);
			if (flashCountdown == 1) {
				graphics.setColor(16777215);
				graphics.fillRect(0, 0, 320, 240);
			}

			if (flashCountdown > 0) {
				--flashCountdown;
			} else {
				graphics.drawImage(lightningImage, flashY, backgroundImage.getHeight(), 0);
				// The next lightning flash comes 10, 20, 30 or 40 frames later; the frame before
				// it fires, count 1 fills the screen white.
				flashCountdown = 10 * (HudIcons.random(4) + 1);
				flashY = 30 + HudIcons.random(60);
			}

			// Clouds scroll 2 pixels per frame; two tiled copies cover the gap until the offset
			// wraps at one image width.
			if (flashX < backgroundImage.getWidth()) {
				flashX += 2;
			} else {
				flashX = 0;
			}

			for (int i = 0; i < 2; ++i) {
				graphics.drawImage(backgroundImage, i * backgroundImage.getWidth() - flashX, 0, 0);
			}

			graphics.drawImage(groundImage, 0, 240 - groundImage.getHeight(), 0);
		}

		public void onKeyEvent(int keyCode) {
			// handles key presses
			switch (keyCode) {
				case 3:
					game.shakeOffset = -23;
					break;
				case 4:
				case 52:
					if (transitionX == 0 && sprites[2].state != 1
							&& sprites[0].state != 8 && running
							&& !paused && level < 6) {
						pendingTarget = 0;
						waitTicks = 0;
					}
					break;
				case 5:
					if (transitionX == 0 && sprites[2].state != 1
							&& sprites[0].state != 8 && running
							&& !paused && level < 6) {
						sprites[0].idleState = sprites[0].state;
						setLaneState(0, (byte) 8);
					}
					break;
				case 6:
				case 54:
					if (transitionX == 0 && sprites[2].state != 1
							&& sprites[0].state != 8 && running
							&& !paused && level < 6) {
						pendingTarget = 1;
						waitTicks = 0;
					}
					break;
				case 10:
					game.skipRequested = true;
					game.shakeOffset = -13;
			}

		}

		public void clearTarget(int keyCode) {
			// clears the pending direction
			switch (keyCode) {
				case 4:
					pendingTarget = -1;
					break;
				case 6:
					pendingTarget = -1;
			}

		}

		private void initIntro() {
			totalSteps = 34;
			timer = 0;
		}

		private void updateLoading() {
			// loads resources step by step, then switches to state 41
			if (timer <= totalSteps - 10) {
				++timer;
			} else if (timer == totalSteps - 9) {
				loader = new Graph();
				sprites = new Actor[6];
				actorTypes = new short[6];

				for (int i = 0; i < actorTypes.length; ++i) {
					if (i < 3) {
						actorTypes[i] = (short) i;
						sprites[i] = new Actor((short) i);
					} else {
						actorTypes[i] = 3;
						sprites[i] = new Actor((short) 3);
					}
				}

				loader.init(actorTypes.length, actorTypes);

				for (int i = 0; i < actorTypes.length; ++i) {
					sprites[i].attach(loader);
					if (i == 0) {
						setLaneState(i, (byte) 16);
					} else if (i < 3) {
						setLaneState(i, (byte) 0);
					} else {
						setLaneState(i, (byte) 1);
					}

					if (i < 3) {
						sprites[i].action = (byte) i;
					} else {
						sprites[i].action = 3;
					}

					// lanePositions holds x,y pairs per actor, so actor i uses entries 2i and
					// 2i+1; actor 5 reads entries 10 and 11, the last pair.
					sprites[i].baseOffsetX = lanePositions[i * 2];
					sprites[i].offsetX = sprites[i].baseOffsetX;
					sprites[i].baseOffsetY = lanePositions[i * 2 + 1];
					sprites[i].offsetY = sprites[i].baseOffsetY;
				}

				++timer;
			} else if (timer == totalSteps - 8) {
				mapImage = game.imageLoader.load("map7");
				nuqiImage = game.imageLoader.load("nuqi");
				readyImage = game.imageLoader.load("ready");
				goImage = game.imageLoader.load("go");
				gameOverImage = game.imageLoader.load("gameover" + game.levelIndex);
				perfectImage = game.imageLoader.load("Perfect" + game.levelIndex);
				awesomeImage = game.imageLoader.load("Awesome" + game.levelIndex);
				goodImage = game.imageLoader.load("good" + game.levelIndex);
				++timer;
			} else if (timer == totalSteps - 7) {
				game.score = 0;
				comboTimer = 0;
				phase = 0;
				offsetX = -64;
				bonusCount = 0;
				running = false;
				paused = false;
				offsetY = -64;
				++timer;
			} else if (timer == totalSteps - 6) {
				backgroundImage = game.imageLoader.load("yun6");
				groundImage = game.imageLoader.load("luanshi2");
				lightningImage = game.imageLoader.load("shandian");
				warningImage = game.imageLoader.load("pingheng");
				comboImage = game.imageLoader.load("jingbao");
				flashX = 0;
				flashCountdown = 10 * (HudIcons.random(4) + 1);
				flashY = 30 + HudIcons.random(60);
				level = 0;
				side = (byte) HudIcons.random(2);
				meter = 0;
				comboBonus = 0;
				waitTicks = 0;
				pendingTarget = -1;
				clock = 3;
				swayOffset = 0;
				pendingSide = -1;
				bonusDelta = 0;
				stageTimer = 0;
				cooldown = 0;
				hasTarget = false;
				extraCount = 0;
				levelTimer = 50;
				transitionX = 0;
				levelUpImage = game.imageLoader.load("levelup" + game.levelIndex);
				++timer;
			} else if (timer == totalSteps - 5) {
				++timer;
			} else if (timer == totalSteps - 4) {
				++timer;
			} else if (timer == totalSteps - 3) {
				++timer;
			} else if (timer == totalSteps - 2) {
				++timer;
			} else if (timer == totalSteps - 1) {
				++timer;
			} else {
				nextState = 41;
			}

		}

		private void drawLoading(Graphics graphics) {
			graphics.setClip(0, 0, 320, 240);
			graphics.setColor(0);
			graphics.fillRect(0, 0, 320, 240);
			graphics.setColor(16777215);
			graphics.drawRect(90, 122, 139, 12);

			// One 4-pixel segment per loading tick; at timer 34 the bar reaches 92 + 136 = 228,
			// just inside the frame drawn from 90 to 229.
			for (int i = 0; i < timer; ++i) {
				// (i*4 & 63) cycles 0..60, so shade runs from 192 down to 64 and back, giving a
				// repeating light-dark gradient every 16 segments.
				int shade = 64 + (Math.abs(32 - (i << 2 & 63)) << 2);
				graphics.setColor(shade, shade, shade);
				graphics.fillRect(92 + (i << 2), 124, 4, 9);
			}

			if (game.levelIndex == 0) {
				game.textRenderer.draw(graphics, UiStrings.loadingText[game.levelIndex], 160, 210, 17,
						game.fontStyleA, 9, 17);
			} else {
				graphics.setClip(0, 0, 320, 240);
				graphics.setColor(16777215);
				graphics.drawString(UiStrings.loadingText[game.levelIndex], 160,
						210, 17);
			}

		}

		private void onPauseKey(int keyCode) {
		}

		private void onLoadingKey(int keyCode) {
		}

		public void setLaneState(int index, byte state) {
			sprites[index].state = state;
			if (state == 0) {
				sprites[index].setStage(state);
				sprites[index].active = false;
			} else {
				sprites[index].setStage(state);
			}

		}

		public void checkCollision(int index, int otherIndex) {
			if (sprites[otherIndex].state != 0 && sprites[index].state != 0) {
				if (HudIcons.overlap(sprites[index].computeBounds(0), sprites[otherIndex].computeBounds(0)) > 0) {
					sprites[index].idleState = sprites[index].state;
					setLaneState(index, (byte) 0);
					setLaneState(2, (byte) 1);
					// clock starts at 3, so successive hits set actors 5, 4, 3 to state 2; it
					// stops at 0, after which actor 2 itself gets state 2 in place of state 1.
					setLaneState(2 + clock, (byte) 2);
					if (clock > 0) {
						--clock;
					}
				}
			}

		}

		public void moveTargets() {
			if (transitionX == 0) {
				// Actor 0's state encodes the side in bit 3: side 0 gives levelSteps values 1..6,
				// side 1 gives 9..14, and 16 is the fallen/reset state.
				byte sideBase = (byte) (side << 3);
				int windBonus = 0;
				int windSide = -1;
				if (hasTarget) {
					windSide = pendingSide;
				}

				if (level < 6) {
					// Pressing against the current side drains the meter by 3 + comboBonus + wind,
					// where wind is bonusDelta when it blows the pressed way and -1 otherwise;
					// e.g. comboBonus 2 and bonusDelta 6 drains 11.
					if (pendingTarget != side && pendingTarget != -1) {
						if (waitTicks < 10) {
							++waitTicks;
							if (comboBonus < 5) {
								++comboBonus;
							}
						} else {
							waitTicks = 0;
						}

						if (hasTarget) {
							if (windSide == pendingTarget) {
								windBonus = bonusDelta;
							} else {
								windBonus = -1;
							}
						}

						meter -= 3 + comboBonus + windBonus;
						if (level > 0) {
							// Level drops by one when the meter falls below the current level's
							// threshold; at level 0 the actor resets to state 16 and the side
							// flips.
							if (meter < levelThresholds[level]) {
								--level;
								setLaneState(0, (byte) (levelSteps[level] + sideBase));
							}
						} else {
							setLaneState(0, (byte) 16);
							if (side == 0) {
								side = 1;
							} else {
								side = 0;
							}
						}

					} else {
						if (hasTarget) {
							windBonus = bonusDelta;
						}

						// With no key held, an active wind pushing away from the current side
						// drains the meter by bonusDelta - 3 - comboBonus.
						if (windSide != side && windBonus > 0 && pendingTarget == -1) {
							meter -= windBonus - 3 - comboBonus;
							if (level > 0) {
								if (meter < levelThresholds[level]) {
									--level;
									setLaneState(0, (byte) (levelSteps[level] + sideBase));
								}
							} else {
								setLaneState(0, (byte) 16);
								if (side == 0) {
									side = 1;
								} else {
									side = 0;
								}
							}
						} else {
							if (pendingTarget == -1) {
								meter += 2 + windBonus + comboBonus;
							} else {
								meter += 4 + windBonus + comboBonus;
							}

							// The length check keeps levelThresholds[level] in range; reaching
							// level 6 stops all meter changes, since the whole block is guarded by
							// level < 6.
							if (level < levelThresholds.length && meter > levelThresholds[level]) {
								setLaneState(0, (byte) (levelSteps[level] + sideBase));
								++level;
							}
						}

						if (comboBonus > 0) {
							--comboBonus;
						}

					}
				}
			}
		}

		public void updateStage() {
			game.score += 10;
			// Reaching exactly 1000, 5000, 10000 or 15000 starts the level-up banner; score rises
			// by 10 per tick, so these exact values are always hit.
			if (game.score != 5000 && game.score != 10000 && game.score != 15000) {
				if (game.score == 1000) {
					bannerTimer = 10;
					transitionX = 32;
				}
			} else {
				bannerTimer = 10;
				transitionX = 32;
			}

			// Wind events begin after 5000 points; each cooldown cycle alternates between choosing
			// a random wind side and no wind.
			if (transitionX == 0 && game.score > 5000) {
				if (cooldown == 0) {
					if (pendingSide == -1) {
						pendingSide = HudIcons.random(2);
					} else {
						pendingSide = -1;
					}

					stageTimer = 20;
					cooldown = 40 * (HudIcons.random(3) + 1);
					if (game.score < 10000) {
						extraCount = 1;
					} else if (game.score < 15000) {
						extraCount = HudIcons.random(2) + 1;
					} else {
						extraCount = HudIcons.random(3) + 1;
					}

					// Wind strength grows with score: extraCount is 1 below 10000, 1..2 below
					// 15000 and 1..3 after that, giving bonusDelta 5..7.
					bonusDelta = 4 + extraCount;

					// Slot 3 is left alone because updateBonus owns it; slots 0..2 and 4..6 reset
					// to frames 2 and 5 before the wind's slots are marked.
					for (int i = 0; i < slots.length; ++i) {
						if (i < 3) {
							slots[i] = 2;
						} else if (i > 3) {
							slots[i] = 5;
						}
					}

					if (pendingSide == 0) {
						for (int i = 3 - extraCount; i < 3; ++i) {
							slots[i] = 0;
						}
					} else if (pendingSide == 1) {
						for (int i = 3 + extraCount; i > 3; --i) {
							slots[i] = 3;
						}
					}

					hasTarget = false;
				} else {
					--cooldown;
					--stageTimer;
					// Wind takes effect only 20 ticks after being chosen, giving the warning slots
					// time to show first.
					if (pendingSide > -1 && stageTimer == 0) {
						hasTarget = true;
					}

				}
			}
		}

		public void updateBonus() {
			if (transitionX == 0 && game.score > 1000) {
				if (levelTimer == 0) {
					slots[3] = 7;
					setLaneState(1, (byte) 1);
					// The next bonus event comes 100 to 500 ticks later, in steps of 100.
					levelTimer = 100 * (HudIcons.random(5) + 1);
				} else {
					--levelTimer;
					// During the final 50 ticks before the bonus event, slot 3 blinks between
					// frames 7 and 6 on alternate ticks.
					if (levelTimer > 0 && levelTimer <= 50) {
						if (levelTimer % 2 == 0) {
							slots[3] = 7;
						} else {
							slots[3] = 6;
						}
					}
				}

			}
		}

		public void drawBalance(Graphics graphics) {
			int balanceWidth = 69;
			if (level < 6) {
				if (side == 0) {
					swayOffset = -level;
				} else {
					swayOffset = level;
				}
			}

			graphics.setClip(0, 0, 320, 240);
			graphics.setClip(320 - balanceWidth >> 1, 60, balanceWidth, warningImage.getHeight());
			graphics.drawImage(warningImage, 320 - balanceWidth >> 1, 60, 0);
			// The marker clip moves 4 pixels per level of sway, left for side 0 and right for side
			// 1; drawing the same image shifted by balanceWidth shows its second part through the
			// clip.
			graphics.setClip((320 - (warningImage.getWidth() - balanceWidth) >> 1) + 2 + (swayOffset << 2),
					55, warningImage.getWidth() - balanceWidth, warningImage.getHeight());
			graphics.drawImage(warningImage,
					(320 - (warningImage.getWidth() - balanceWidth) >> 1) + 2 + (swayOffset << 2)
							- balanceWidth,
					55, 0);
		}

		public void drawCountdown(Graphics graphics) {
			graphics.setClip(0, 0, 320, 240);

			for (int i = 0; i < 7; ++i) {
				graphics.setClip(125 + i * 10, 40, 8, comboImage.getHeight());
				// comboImage is a strip of 8-pixel frames; the slot value selects the frame
				// through the x shift inside an 8-pixel clip.
				graphics.drawImage(comboImage, 125 + i * 10 - (slots[i] << 3), 40, 0);
			}

			if (levelTimer > 0 && levelTimer < 50) {
				// The digit is drawn larger for one tick of each ten, pulsing once per displayed
				// second of the countdown.
				if (levelTimer % 10 == 9) {
					game.textRenderer.draw(graphics, levelTimer / 10 + 1 + "", 160, 5, 17,
							game.fontStyleB, 17, 30);
				} else {
					game.textRenderer.draw(graphics, levelTimer / 10 + 1 + "", 160, 15, 17,
							game.fontStyleC, 13, 23);
				}
			}
		}

		public void drawSparks(Graphics graphics) {
			graphics.setClip(0, 0, 320, 240);
			graphics.setColor(16777215);
			int slant = 0;
			if (hasTarget) {
				if (pendingSide == 1) {
					slant = bonusDelta;
				} else if (pendingSide == 0) {
					slant = -bonusDelta;
				}
			}

			for (int i = 0; i < 15; ++i) {
				int sparkX = HudIcons.random(320 + 20);
				int sparkY = HudIcons.random(240 + 20);
				// Rain streaks lean by twice the wind strength toward the wind side; with no
				// active wind they fall straight.
				graphics.drawLine(sparkX - 10, sparkY - 20, sparkX - 10 + (slant << 1), sparkY);
			}

		}

		public void drawScore(Graphics graphics) {
			game.textRenderer.draw(graphics, game.score + "",
					320 - 6, 7, 24, game.fontStyleC, 13, 23);
		}

		public void drawTransition(Graphics graphics) {
			// The banner slides in 32 pixels per frame until transitionX is 320, holds there for
			// bannerTimer frames, then slides out until 640 and resets to 0, which re-enables
			// input and wind.
			if (bannerTimer > 0 || transitionX != 0) {
				graphics.setClip(0, 0, 320, 240);
				if (bannerTimer > 0) {
					if (transitionX < 320) {
						transitionX += 32;
					} else {
						transitionX = 320;
						--bannerTimer;
					}
				} else if (transitionX < 640) {
					transitionX += 32;
				} else {
					transitionX = 0;
				}

				graphics.drawImage(levelUpImage,
						(320 - levelUpImage.getWidth() >> 1) + 320 - transitionX,
						240 - levelUpImage.getHeight() >> 1, 0);
			}

		}
	}
}
