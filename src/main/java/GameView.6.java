import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameView
{    
    GameCanvas game;

    public Graph cells;

    public Animator hud;

    public Backdrop backdrop;

    public Overlay background;

    public Lanes effects;

    public HudIcons menu;

    public ButtonPart buttonPart;

    public EffectPart effectPart;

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

    public static int barHeight;

    public static int comboStep;

    public static int comboCount;

    public int[] lanePattern = {
        5, 2, 3, 4
    };

    public Image overlayImage;

    public static int clock;

    public int transitionX;

    public int bannerTimer;

    public Image levelUpImage;

    public int attempts;

    public static int balanceImage;

    public static int dirty;

    public static boolean ended;

    public static byte colorIndex;

    public final class Lanes
    {

        public void release()
        {
            if(GameView.this.loader != null)
            {
                GameView.this.loader.unload();
            }
            GameView.this.sprites = null;
            GameView.this.actorTypes = null;
            GameView.this.mapImage = null;
            GameView.this.nuqiImage = null;
            GameView.this.overlayImage = null;
            GameView.this.readyImage = null;
            GameView.this.goImage = null;
            GameView.this.gameOverImage = null;
            GameView.this.perfectImage = null;
            GameView.this.awesomeImage = null;
            GameView.this.goodImage = null;
            skyImage = null;
            cloudA = null;
            bottomImage = null;
            cloudC = null;
            GameView.this.levelUpImage = null;
            System.gc();
        }

        public void changeState()
        {
            // Values below 40 are never entered here. runState hands them back to the caller
            // instead. A repeat of the current state does nothing, so the load and reset code runs
            // once per change.
            if(GameView.this.nextState == GameView.this.currentState || GameView.this.nextState < 40)
            {
                return;
            }
            GameCanvas canvas = GameView.this.game;
            // Clears the shared frame counter, so timing that uses frameCount modulo something
            // starts fresh in each state.
            GameCanvas.frameCount = 0;
            switch(GameView.this.nextState)
            {
            case 40: // '('
                startLoading();
                break;

            case 41: // ')'
                resetPhase();
                break;
            }
            GameView.this.currentState = GameView.this.nextState;
        }

        public int runState()
        {
            // Returns -1 unless this tick asked for a state below 40. In that case the request is
            // handed to the caller, and nextState is put back to currentState so changeState
            // ignores it.
            GameView.this.pendingState = -1;
            switch(GameView.this.currentState)
            {
            case 40: // '('
                loadStep();
                break;

            case 41: // ')'
                updateGame();
                break;
            }
            if(GameView.this.nextState < 40)
            {
                GameView.this.pendingState = GameView.this.nextState;
                GameView.this.nextState = GameView.this.currentState;
            }
            return GameView.this.pendingState;
        }

        public void paint(Graphics graphics)
        {
            switch(GameView.this.currentState)
            {
            case 40: // '('
                paintLoading(graphics);
                return;

            case 41: // ')'
                paintGame(graphics);
                break;
            }
        }

        public void keyPressed(int keyCode)
        {
            switch(GameView.this.currentState)
            {
            case 40: // '('
                onLoadKeyDown(keyCode);
                return;

            case 41: // ')'
                onKeyDown(keyCode);
                break;
            }
        }

        public void keyReleased(int keyCode)
        {
            switch(GameView.this.currentState)
            {
            case 40: // '('
                onLoadKeyUp(keyCode);
                return;

            case 41: // ')'
                onKeyUp(keyCode);
                break;
            }
        }

        public void resetPhase()
        {
            GameView.timer = 0;
        }

        public void updateGame()
        {
            // Starts the looping track once, on the first game tick. musicState 1 marks it as
            // playing, so the player is not restarted every frame.
            if(GameView.this.game.soundEnabled && GameView.this.game.musicState != 1)
            {
                GameView.this.game.stopSound();
                GameCanvas canvas = GameView.this.game;
                GameCanvas.sound.prepare(3);
                GameCanvas canvas1 = GameView.this.game;
                GameCanvas.sound.play(GameView.this.game.musicTrack);
                GameCanvas canvas2 = GameView.this.game;
                // A loop count of -1 makes the track repeat without end.
                GameCanvas.sound.setLoopCount(-1);
                GameView.this.game.musicState = 1;
            }
            if(GameView.this.running && !GameView.paused)
            {
                advanceLevel();
                updateFrog();
                scrollBackground(shadowOffset);
                steerFrog(leftHeld, rightHeld);
                for(int i = 0; i < enemyTimers.length; i++)
                {
                    moveLane(enemyTimers[i], shadowOffset);
                    if(GameView.clock > 0)
                    {
                        checkCollision(0, enemyTimers[i], i);
                    }
                }

                // Slots 26 and up are the vehicles. Each one that reaches state 0 is respawned in
                // the same tick.
                for(int j = 26; j < GameView.this.sprites.length; j++)
                {
                    moveVehicle(j, shadowOffset);
                    // Reads the activeCount slot, not j, so every pass stores the same sprite's Y.
                    lastEnemyY = GameView.this.sprites[activeCount].offsetY;
                    if(GameView.this.sprites[j].state == 0)
                    {
                        respawnLane(j);
                    }
                    if(GameView.clock > 0)
                    {
                        checkCollision(0, j, 0);
                    }
                }

                // Adds 1 point every second frame while introDone is false.
                if(!introDone && frameCount % 2 == 0)
                {
                    GameCanvas canvas2 = GameView.this.game;
                    GameCanvas.score++;  // increment by 1 when playing
                }
            }
            for(int k = 0; k < GameView.this.actorTypes.length; k++)
            {
                if(GameView.this.sprites[k].offsetX > 0 && GameView.this.sprites[k].offsetX < 320 && GameView.this.sprites[k].offsetY > 0 && GameView.this.sprites[k].offsetY < 240)
                {
                    GameView.this.sprites[k].update();
                }
            }

            // Freezes play once clock has reached 0, slot 1 is idle and the player has dropped
            // below y=272, past the 240-pixel screen.
            if(GameView.clock == 0 && GameView.this.sprites[GameView.clock + 1].state == 0 && GameView.this.sprites[0].offsetY > 272)
            {
                GameView.paused = true;
            }
        }

        public void paintGame(Graphics graphics)
        {
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 320, 240);
            paintBackground(graphics);
            // Draws from the highest slot down and stops before slot 0. The player is drawn
            // separately afterwards so it appears on top.
            for(int i = GameView.this.actorTypes.length - 1; i > 0; i--)
            {
                if(GameView.this.sprites[i].offsetX > 0 && GameView.this.sprites[i].offsetX < 320 && GameView.this.sprites[i].offsetY > 0 && GameView.this.sprites[i].offsetY < 240)
                {
                    GameView.this.sprites[i].draw(graphics, GameView.this.sprites[i].offsetX, GameView.this.sprites[i].offsetY);
                }
            }

            // While flashTimer counts down, the player is drawn only on even values, which makes
            // it blink.
            if(flashTimer > 0)
            {
                if(flashTimer % 2 == 0)
                {
                    GameView.this.sprites[0].draw(graphics, GameView.this.sprites[0].offsetX, GameView.this.sprites[0].offsetY);
                }
                flashTimer--;
            } else
            {
                GameView.this.sprites[0].draw(graphics, GameView.this.sprites[0].offsetX, GameView.this.sprites[0].offsetY);
            }
            drawScore(graphics);
            drawTransition(graphics);
            if(bonusTicks > 0)
            {
                drawLabel(graphics, lastKilledBy, bonusScore, "+200", bonusTicks, false);
                bonusTicks--;
            }

            GameView.this.paintScene(graphics);
            HudIcons.draw(graphics, GameView.this.game.softKeyImage, Texts.blankPair[0], 1);
            HudIcons.draw(graphics, GameView.this.game.softKeyImage, Texts.blankPair[1], 2);
        }

        public void paintBackground(Graphics graphics)
        {
            // The scroll direction depends on player state. States 1 and 2 move the layer one way
            // and wrap at 320; other states run it back and wrap to 320.
            if(GameView.this.sprites[0].state == 2 || GameView.this.sprites[0].state == 1)
            {
                if(scrollOffset < 320)
                {
                    scrollOffset++;
                } else
                {
                    scrollOffset = 0;
                }
            } else
            if(scrollOffset > 0)
            {
                scrollOffset--;
            } else
            {
                scrollOffset = 320;
            }
            graphics.setClip(0, 0, 320, 240);
            // Until bgOffsetY reaches 74, the sky is drawn shifted up by 74-bgOffsetY, so it
            // lowers into place.
            if(bgOffsetY < 74)
            {
                graphics.drawImage(skyImage, 0, -74 + bgOffsetY, 0);
            } else
            {
                graphics.drawImage(skyImage, 0, 0, 0);
            }
            graphics.drawImage(GameView.this.mapImage, 0, 240 - GameView.this.mapImage.getHeight() + bgOffsetY, 0);
            // Cloud layers only appear once the map has scrolled its full height.
            if(bgOffsetY == GameView.this.mapImage.getHeight())
            {
                // Draws two copies 320 apart, so a layer shifted by scrollOffset still covers the
                // width.
                for(int i = 0; i < 2; i++)
                {
                    if(bannerY < 0)
                    {
                        graphics.drawImage(cloudA, i * 320 - scrollOffset, bannerY, 0);
                    } else
                    if(bannerY < cloudA.getHeight())
                    {
                        // Clips so only the part of cloudA below bannerY shows as the banner moves
                        // down through it.
                        graphics.setClip(0, bannerY, 320, cloudA.getHeight() - bannerY);
                        graphics.drawImage(cloudA, i * 320 - scrollOffset, 0, 0);
                    } else
                    if(bannerY > 240 - bottomImage.getHeight() && bannerY < 240 + (cloudC.getHeight() >> 1))
                    {
                        graphics.setClip(0, 240 - bottomImage.getHeight(), 320, bannerY - (240 - bottomImage.getHeight()));
                        graphics.drawImage(bottomImage, i * 320 - scrollOffset, 240 - bottomImage.getHeight(), 0);
                    } else
                    if(bannerY >= 240 + (cloudC.getHeight() >> 1))
                    {
                        graphics.drawImage(bottomImage, i * 320 - scrollOffset, bannerY - (240 + (cloudC.getHeight() >> 1)) + (240 - bottomImage.getHeight()), 0);
                    }
                    // Restores the full clip before cloudC, because the branches above may have
                    // narrowed it.
                    graphics.setClip(0, 0, 320, 240);
                    graphics.drawImage(cloudC, i * 320 - scrollOffset, -(cloudC.getHeight() >> 1) + bannerY, 0);
                }

            }
        }

        /**
         * Left and right are latched on key down and cleared in onKeyUp. This lets steerFrog see a
         * held key on every tick. Both numeric keys 4/6 and codes 4/6 are accepted.
         */
        public void onKeyDown(int keyId)
        {
            switch(keyId)
            {
            default:
                break;

            case 4: // '\004'
            case 52: // '4'
                leftHeld = true;
                break;

            case 6: // '\006'
            case 54: // '6'
                rightHeld = true;
                break;

            // Negative command values are picked up by GameCanvas.
            case 10: // '\n'
                GameView.this.game.menuRequested = true;
                GameCanvas canvas = GameView.this.game;
                GameCanvas.command = -13;
                break;

            case 3: // '\003'
                GameCanvas canvas1 = GameView.this.game;
                GameCanvas.command = -23;
                break;
            }
        }

        public void onKeyUp(int keyId)
        {
            switch(keyId)
            {
            default:
                break;

            case 4: // '\004'
            case 52: // '4'
                leftHeld = false;
                break;

            case 6: // '\006'
            case 54: // '6'
                rightHeld = false;
                break;
            }
        }

        private void startLoading()
        {
            GameView.this.totalSteps = 34;
            GameView.timer = 0;
        }

        private void loadStep()
        {
            // The first totalSteps-9 ticks (0..24 with totalSteps=34) only advance the bar. The
            // real work is spread one chunk per tick over the next steps, so each frame does a
            // bounded amount of loading.
            if(GameView.timer <= GameView.this.totalSteps - 10)
            {
                GameView.timer++;
            } else
            if(GameView.timer == GameView.this.totalSteps - 9)
            {
                GameView.this.loader = new Graph();
                GameView.this.sprites = new Actor[30];
                GameView.this.actorTypes = new short[30];
                for(int i = 0; i < GameView.this.actorTypes.length; i++)
                {
                    if(i == 0)
                    {
                        GameView.this.actorTypes[i] = (short)i;
                        GameView.this.sprites[i] = new Actor((short)i);
                    } else
                    if(i < 4)
                    {
                        GameView.this.actorTypes[i] = 1;
                        GameView.this.sprites[i] = new Actor((short)1);
                    } else
                    if(i < 14)
                    {
                        GameView.this.actorTypes[i] = 2;
                        GameView.this.sprites[i] = new Actor((short)2);
                    } else
                    if(i < 24)
                    {
                        GameView.this.actorTypes[i] = 3;
                        GameView.this.sprites[i] = new Actor((short)3);
                    } else
                    if(i == 24 || i == 26 || i == 27 || i == 28 || i == 29)
                    {
                        GameView.this.actorTypes[i] = 4;
                        GameView.this.sprites[i] = new Actor((short)4);
                    } else
                    if(i == 25)
                    {
                        GameView.this.actorTypes[i] = 5;
                        GameView.this.sprites[i] = new Actor((short)5);
                    }
                }

                // Must run after every actorTypes entry is set and before any Actor attaches,
                // because each attach reads from this loader.
                GameView.this.loader.load(GameView.this.actorTypes.length, GameView.this.actorTypes);
                for(int j = 0; j < GameView.this.actorTypes.length; j++)
                {
                    GameView.this.sprites[j].attach(GameView.this.loader);
                    GameView.this.setSpriteState(j, (byte)1);
                    if(j == 0)
                    {
                        // action mirrors the type chosen for the slot above. Keep both ladders
                        // identical when changing the layout.
                        GameView.this.sprites[j].action = (byte)j;
                    } else
                    if(j < 4)
                    {
                        GameView.this.sprites[j].action = 1;
                    } else
                    if(j < 14)
                    {
                        GameView.this.sprites[j].action = 2;
                    } else
                    if(j < 24)
                    {
                        GameView.this.sprites[j].action = 3;
                    } else
                    if(j == 24 || j == 26 || j == 27 || j == 28 || j == 29)
                    {
                        GameView.this.sprites[j].action = 4;
                    } else
                    {
                        GameView.this.sprites[j].action = 5;
                    }
                    // Only slots 0-3 take positions from spawnPoints, as (x,y) pairs at index 2j
                    // and 2j+1. Slot 0 starts at (160,304). The rest start at (-32,-32), off
                    // screen, so the bounds checks skip them until they are placed.
                    if(j < 4)
                    {
                        GameView.this.sprites[j].baseOffsetX = spawnPoints[j * 2];
                        GameView.this.sprites[j].offsetX = GameView.this.sprites[j].baseOffsetX;
                        GameView.this.sprites[j].baseOffsetY = spawnPoints[j * 2 + 1];
                        GameView.this.sprites[j].offsetY = GameView.this.sprites[j].baseOffsetY;
                    } else
                    {
                        GameView.this.sprites[j].baseOffsetX = -32;
                        GameView.this.sprites[j].offsetX = GameView.this.sprites[j].baseOffsetX;
                        GameView.this.sprites[j].baseOffsetY = -32;
                        GameView.this.sprites[j].offsetY = GameView.this.sprites[j].baseOffsetY;
                    }
                }

                GameView.timer++;
            } else
            if(GameView.timer == GameView.this.totalSteps - 8)
            {
                GameView gameview = GameView.this;
                GameCanvas canvas = GameView.this.game;
                gameview.mapImage = GameCanvas.images.load("map12");
                GameView gameview1 = GameView.this;
                GameCanvas canvas1 = GameView.this.game;
                gameview1.nuqiImage = GameCanvas.images.load("nuqi");
                GameView gameview2 = GameView.this;
                GameCanvas canvas2 = GameView.this.game;
                gameview2.readyImage = GameCanvas.images.load("ready");
                GameView gameview3 = GameView.this;
                GameCanvas canvas3 = GameView.this.game;
                gameview3.goImage = GameCanvas.images.load("go");
                GameView gameview4 = GameView.this;
                GameCanvas canvas4 = GameView.this.game;
                // Localized images use the base name plus the language number, for example
                // "gameover" with language 0 becomes "gameover0".
                gameview4.gameOverImage = GameCanvas.images.load((new StringBuffer()).append("gameover").append(GameView.this.game.language).toString());
                GameView gameview5 = GameView.this;
                GameCanvas canvas5 = GameView.this.game;
                gameview5.perfectImage = GameCanvas.images.load((new StringBuffer()).append("Perfect").append(GameView.this.game.language).toString());
                GameView gameview6 = GameView.this;
                GameCanvas canvas6 = GameView.this.game;
                gameview6.awesomeImage = GameCanvas.images.load((new StringBuffer()).append("Awesome").append(GameView.this.game.language).toString());
                GameView gameview7 = GameView.this;
                GameCanvas canvas7 = GameView.this.game;
                gameview7.goodImage = GameCanvas.images.load((new StringBuffer()).append("good").append(GameView.this.game.language).toString());
                GameView gameview8 = GameView.this;
                GameCanvas canvas8 = GameView.this.game;
                gameview8.overlayImage = GameCanvas.images.load("word2");
                GameView.timer++;
            } else
            if(GameView.timer == GameView.this.totalSteps - 7)
            {
                GameCanvas canvas9 = GameView.this.game;
                GameCanvas.score = 0; // reset
                GameView.comboTimer = 0;
                GameView.this.phase = 0;
                GameView.this.offsetX = -64;
                GameView.this.bonusCount = 0;
                GameView.this.running = false;
                GameView.paused = false;
                GameView.this.offsetY = -64;
                GameView.barHeight = 0;
                GameView.comboStep = 0;
                GameView.comboCount = 0;
                GameView.this.transitionX = 0;
                GameView.timer++;
            } else
            if(GameView.timer == GameView.this.totalSteps - 6)
            {
                GameCanvas canvas10 = GameView.this.game;
                skyImage = GameCanvas.images.load("sky8");
                GameCanvas canvas11 = GameView.this.game;
                cloudA = GameCanvas.images.load("yun3");
                GameCanvas canvas12 = GameView.this.game;
                bottomImage = GameCanvas.images.load("yun4");
                GameCanvas canvas13 = GameView.this.game;
                cloudC = GameCanvas.images.load("yun5");
                GameView gameview9 = GameView.this;
                GameCanvas canvas14 = GameView.this.game;
                gameview9.levelUpImage = GameCanvas.images.load((new StringBuffer()).append("levelup").append(GameView.this.game.language).toString());
                scrollOffset = 0;
                // The banner starts one image height above the top, so it slides in from off
                // screen.
                bannerY = -cloudA.getHeight(); // cloudA = yun3
                introDone = false;
                frameCount = 0;
                spawnDelay = 0;
                rightHeld = false;
                leftHeld = false;
                shadowOffset = 16;
                nextSpawnTime = 720;
                counter = 0;
                // Must be set before the state switches to 41, because collisions are only checked
                // while clock > 0.
                GameView.clock = 3;
                currentSection = 0;
                // Each section in levelData is a record of 5 ints; entries 1..4 of the record are
                // passed here. Section 0 uses indices 1..4, which are 10,0,0,0. There are 9
                // records, 45 values in all.
                applySection(levelData[currentSection * 5 + 1], levelData[currentSection * 5 + 2], levelData[currentSection * 5 + 3], levelData[currentSection * 5 + 4]);
                bonusTicks = 0;
                lastKilledBy = 0;
                bonusScore = 0;
                resetLanes();
                GameView.timer++;
            } else if (GameView.timer == GameView.this.totalSteps - 5) {
                GameView.timer++;
            } else if (GameView.timer == GameView.this.totalSteps - 4) {
                GameView.timer++;
            } else if (GameView.timer == GameView.this.totalSteps - 3) {
                GameView.timer++;
            } else if (GameView.timer == GameView.this.totalSteps - 2) {
                GameView.timer++;
            } else if (GameView.timer == GameView.this.totalSteps - 1) {
                GameView.timer++;
            } else {
                GameView.this.nextState = 41;
            }
        }

        private void paintLoading(Graphics graphics)
        {
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 320, 240);
            graphics.setColor(0xffffff);
            graphics.drawRect(90, 122, 139, 12);
            for(int i = 0; i < GameView.timer; i++)
            {
                // Brightness pulses with the block index: (i<<2)&0x3f cycles 0..60, its distance
                // from 32 ranges 0..32, and times 4 gives 0..128, so j runs 64..192. For example,
                // i=8 gives 32&0x3f=32, distance 0, j=64; i=0 gives distance 32, j=192.
                int j = 64 + (Math.abs(32 - (i << 2 & 0x3f)) << 2);
                graphics.setColor(j, j, j);
                // Each tick adds a 4-pixel block starting at x=92. The frame drawn at 90 is 139
                // wide, so it holds about 34 blocks, which matches totalSteps.
                graphics.fillRect(92 + (i << 2), 124, 4, 9);
            }

            if(GameView.this.game.language == 0)
            {
                GameCanvas canvas = GameView.this.game;
                TextRenderer renderer = GameCanvas.font;
                String s = Texts.loadingText[GameView.this.game.language];
                GameCanvas canvas2 = GameView.this.game;
                renderer.drawText(graphics, s, 160, 210, 17, GameCanvas.loadingGlyphs, 9, 17);
            } else
            {
                graphics.setClip(0, 0, 320, 240);
                graphics.setColor(0xffffff);
                graphics.drawString(Texts.loadingText[GameView.this.game.language], 160, 210, 17);
            }
        }

        private void onLoadKeyDown(int keyId)
        {
        }

        private void onLoadKeyUp(int keyId)
        {
        }
        public Image skyImage;
        public Image cloudA;
        public Image bottomImage;
        public Image cloudC;
        public int scrollOffset;
        public int[] spawnPoints = {
            160, 304, 4, 9, 20, 9, 36, 9
        };
        public int bgOffsetY;
        public int bannerY;
        public boolean introDone;
        public int frameCount;
        public int spawnDelay;
        public boolean rightHeld;
        public boolean leftHeld;
        public int shadowOffset;
        public int nextSpawnTime;
        public int counter;
        public int[] enemyTimers = new int[10];
        public int currentSection;
        public int[] levelData = {
            4000, 10, 0, 0, 0, 5000, 9, 1, 3, 1, 6000, 8, 2, 5, 1, 7000, 8, 2, 4, 1,
            6000, 7, 3, 1, 1, 8000, 6, 4, 3, 1, 8000, 5, 5, 4, 1, 9000, 5, 5, 2, 1,
            9000, 5, 5, 5, 1
        };
        public int flashTimer;
        public int lastKilledBy;
        public int bonusScore;
        public int bonusTicks;
        public int lastEnemyY;
        public int activeCount;
        public int comboTimers[] = new int[4];
    }
    public final class Overlay
    {

        public void updateAnimation()
        {
            if(GameView.paused)
            {
                return;
            }
            // The shown value chases GameCanvas.score. It moves 2 per frame when more than 15
            // behind, 1 every 4 frames when 6..15 behind, and 1 every 8 frames when closer, so big
            // gains count fast and small ones tick.
            if(targetIndex < GameCanvas.score - 15)
            {
                for(int i = 0; i < 2; i++)
                {
                    if(i == 1)
                    {
                        if(pieceOffsets[i] == 3)
                        {
                            pieceOffsets[i] = 2;
                        } else
                        {
                            pieceOffsets[i] = 3;
                        }
                    } else
                    if(pieceOffsets[i] == 1)
                    {
                        pieceOffsets[i] = 3;
                    } else
                    {
                        pieceOffsets[i] = 1;
                    }
                }

                phaseTicks = 15;
                targetIndex += 2;
            } else
            if(targetIndex < GameCanvas.score - 5)
            {
                for(int j = 0; j < 2; j++)
                {
                    if(pieceOffsets[j] < 3)
                    {
                        pieceOffsets[j]++;
                    } else
                    {
                        pieceOffsets[j] = 0;
                    }
                }

                phaseTicks = 5;
                if(GameCanvas.frameCount % 4 == 0)
                {
                    targetIndex++;
                }
            } else
            if(targetIndex < GameCanvas.score)
            {
                if(GameCanvas.frameCount % 2 == 0)
                {
                    for(int k = 0; k < 2; k++)
                    {
                        if(pieceOffsets[k] < 3)
                        {
                            pieceOffsets[k]++;
                        } else
                        {
                            pieceOffsets[k] = 0;
                        }
                    }

                }
                phaseTicks = 2;
                if(GameCanvas.frameCount % 8 == 0)
                {
                    targetIndex++;
                }
            } else
            {
                for(int l = 0; l < 2; l++)
                {
                    pieceOffsets[l] = -1;
                }

                // Once caught up with a positive score: in mode 2 or higher the score is folded
                // into the bonusTimer total and play pauses. Otherwise, after resetDelay has
                // counted down from 10, a new round starts.
                if(GameCanvas.score > 0)
                {
                    if(mode >= 2)
                    {
                        GameView.paused = true;
                        bonusTimer += GameCanvas.score;
                        GameCanvas.score = bonusTimer;
                    } else
                    {
                        if(resetDelay == 0)
                        {
                            GameView.this.bannerTimer = 10;
                            GameView.this.transitionX = 32;
                            mode++;
                            // Adds the round's score to the running total before the score is
                            // cleared below.
                            bonusTimer += GameCanvas.score;
                            for(int j1 = 0; j1 < GameView.this.actorTypes.length; j1++)
                            {
                                GameView.this.setSpriteState(j1, (byte)0);
                            }

                            comboIndex = 0;
                            currentSlot = gaugeHeight;
                            barFull = false;
                            delay = 0;
                            comboLevel = 0;
                            bubbleCount = 0;
                            lastLane = -1;
                            levelUpTimer = 0;
                            blinks = 0;
                            countdown = 12;
                            for(int k1 = 0; k1 < rowYs.length; k1++)
                            {
                                // Rows are spaced by half the tile height, starting midway between
                                // textY and the bottom edge. For example, with textY=40 and tile
                                // height 20, row 0 is at 140 and row 1 at 150.
                                rowYs[k1] = ((240 - textY) >> 1) + textY + (k1 * (tileImage.getHeight() >> 1));
                            }

                            pieceOffsets[0] = 1;
                            pieceOffsets[1] = 3;
                            phaseTicks = 0;
                            targetIndex = 0;
                            phaseIndex = 0;
                            done = false;
                            GameCanvas.score = 0;
                            resetDelay = 10;
                            GameView.ended = false;
                        } else
                        {
                            resetDelay--;
                        }
                    }
                }
            }
        }

        public void paintSlideIn(Graphics graphics)
        {
            // Banner slide: transitionX grows by 32 per frame to 320 (centred) and holds there for
            // bannerTimer frames. It then moves on to 640 (off the left edge) and resets to 0,
            // which stops drawing.
            if(GameView.this.bannerTimer <= 0 && GameView.this.transitionX == 0)
            {
                return;
            }
            graphics.setClip(0, 0, 320, 240);
            if(GameView.this.bannerTimer > 0)
            {
                if(GameView.this.transitionX < 320)
                {
                    GameView.this.transitionX += 32;
                } else
                {
                    GameView.this.transitionX = 320;
                    GameView.this.bannerTimer--;
                }
            } else
            if(GameView.this.transitionX < 640)
            {
                GameView.this.transitionX += 32;
            } else
            {
                GameView.this.transitionX = 0;
            }
            if(mode == 1)
            {
                graphics.drawImage(clearImage, ((320 - clearImage.getWidth()) >> 1) + 320 - GameView.this.transitionX, (240 - clearImage.getHeight()) >> 1, 0);
            } else
            if(mode == 2)
            {
                graphics.drawImage(finalImage, ((320 - finalImage.getWidth()) >> 1) + 320 - GameView.this.transitionX, (240 - finalImage.getHeight()) >> 1, 0);
            }
        }

        public void paintNumber(Graphics graphics, int value, int anchorX, int anchorY, boolean useOffset)
        {
            // Only four digits are kept, so values of 10000 or more lose their top digit through
            // value/1000 exceeding 9.
            int digits[] = new int[4];
            digits[0] = value / 1000;
            digits[1] = (value % 1000) / 100;
            digits[2] = (value % 100) / 10;
            digits[3] = value % 10;
            // leading zeros are skipped until the first non-zero digit
            boolean started = false;
            for(int i = 0; i < digits.length; i++)
            {
                // Once any digit up to i is non-zero, started stays true, so later zeros are still
                // drawn. A value of 0 draws nothing.
                for(int j = i; j > -1; j--)
                {
                    if(digits[j] > 0)
                    {
                        started = true;
                        break;
                    }
                }

                if(!started)
                {
                    continue;
                }
                int position[] = new int[2];
                if(!useOffset)
                {
                    // Digits are right-aligned, with the last digit at anchorX. digitImage is a
                    // strip of 10 glyphs, each width/10 wide.
                    position[0] = anchorX - ((digits.length - 1 - i) * (digitImage.getWidth() / 10));
                    position[1] = anchorY;
                } else
                {
                    position = pickDirectionOffset(anchorX - ((digits.length - 1 - i) * (digitImage.getWidth() / 10)), anchorY, 1);
                }
                graphics.setClip(position[0], position[1], digitImage.getWidth() / 10, digitImage.getHeight());
                // Clipping to one glyph cell and shifting the strip left by digit×width shows just
                // that digit.
                graphics.drawImage(digitImage, position[0] - (digits[i] * (digitImage.getWidth() / 10)), position[1], 0);
            }

        }

        public void paintScore(Graphics graphics)
        {
            GameCanvas canvas = GameView.this.game;
            TextRenderer renderer = GameCanvas.font;
            // Shows the accumulated round total, not the live score, right-aligned at x=314.
            String s = (new StringBuffer()).append(bonusTimer).append("").toString();
            GameCanvas canvas2 = GameView.this.game;
            renderer.drawText(graphics, s, 314, 0, 24, GameCanvas.scoreGlyphs, 13, 23);
        }

        public int currentSlot;
        public int delay;
        public int comboLevel;
        public int bubbleCount;
        public int lastLane;
        public int levelUpTimer;
        public int blinks;
        public int countdown;
        public int rowYs[] = new int[10];
        public int pieceOffsets[] = new int[2];
        public int targetIndex;
        public int phaseIndex;
        public boolean done;
        public byte mode;
        public byte resetDelay;
        public int comboIndex;
        public int bonusTimer;
        public int textY;
        public int gaugeHeight;
        public boolean barFull;
        public Image digitImage;
        public Image tileImage;
        public Image clearImage;
        public Image finalImage;
        public int phaseTicks;

    }

}
