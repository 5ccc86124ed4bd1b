import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scene controller for the loading screen and the aiming round. States 40 and above are handled
 * here; lower state numbers are handed back to the caller through switchState.
 */
public final class GameView {

    GameCanvas game;
    public Graph secondaryGraph;
    public MenuScene menuScene;
    public StageScene stageScene;
    public Overlay background;
    public ResultScene resultScene;
    public HudIcons hudIcons;
    public HelpScene helpScene;
    public EffectScene effectScene;
    public static int loadStep;
    private int pendingState;
    protected int nextState;
    protected int currentState;
    public int totalSteps;
    public Actor[] sprites;
    public Graph loader1;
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
    public int levelPhase;
    public int offsetX;
    public int bonusCount;
    public boolean running;
    public static boolean paused;
    public int offsetY;
    public static int roundCount;
    public static int timeCounter;
    public static int hitCount;
    public int[] speedLevels = {5, 2, 3, 4};
    public Image frameImage;
    public static int selectedIndex;
    public int backgroundIndex;
    public int tickCount;
    public Image panelImage;
    public int menuIndex;
    public static int bestScore;
    public static int totalScore;
    public static boolean ended;
    public static byte gameMode;

    public final class Overlay
    {
        public Image aimImage;
        public Image xuliImage;
        public Image xuli2Image;
        public Image touxiangImage;
        public Image digitImage;
        public Image tileImage;
        public Image turn2Image;
        public Image turn3Image;
        public Image suishiImage;
        public Image clearImage;
        public Image finalImage;
        public int length;
        public int height;
        public int panelWidth;
        public int panelHeight;
        public int viewWidth; // 固定遮罩宽度
        public int viewHeight; // 固定遮罩高度
        public int displayScore;
        public boolean volume_check;
        public int check_score;
        public int loadScreen;
        public int star_count;
        public int filledCount;
        public int disc_heightY;
        public int select_count;
        public int[] gaugeColors = {16766977, 16761857, 16755713, 16749570, 16744706};
        public int blinks;
        public int countdown;
        public int frameCounter2;
        public int[] rollYs = new int[10];
        public int[] piece_speed = new int[2];
        public int shownScore;
        public int phase;
        public boolean completion;
        public byte no_score_check;
        public int resultTimer;
        public byte slot_offset;
        public Image lee10Image;

        /**
         * Drops every image and actor reference so the garbage collector can reclaim them before
         * the next scene loads. System.gc() only requests a collection and does not guarantee one.
         */
        public void releaseImages()
        {
            if(loader1 != null)
                loader1.unloadAllImages();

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
            aimImage = null;
            xuliImage = null;
            xuli2Image = null;
            touxiangImage = null;
            digitImage = null;
            tileImage = null;
            turn2Image = null;
            turn3Image = null;
            suishiImage = null;
            clearImage = null;
            finalImage = null;
            lee10Image = null;
            System.gc();
        }

        public void update()
        {
            // Only states 40 and up belong to this view. The state is entered once, and
            // frameCounter restarts at 0 so per-state frame timing begins from zero.
            if(nextState != currentState && nextState >= 40)
            {
                game.frameCounter = 0;

                switch (nextState)
                {
                    case 40: // STATE_LOADING
                        beginLoading();
                        break;

                    case 41: // STATE_GAME
                        initGameScene();
                        break;

                    default:
                        break;
                }

                // currentState is set after the init call, so switchState, paint and the key
                // handlers reach the new state's code only once it has been set up.
                currentState = nextState;
                return;
            }
        }

        /**
         * Runs one tick of the current state. It returns -1 to stay in this view, or the state
         * below 40 that was requested. nextState is put back to currentState so that update() does
         * not try to enter a foreign state.
         */
        public int switchState()
        {
            pendingState = -1;

            switch (currentState)
            {
                case 40: // STATE_LOADING
                    updateLoading();
                    break;

                case 41: // STATE_GAME
                    updateGame();
                    break;

                default:
                    break;
            }

            // A request below 40 is passed out exactly once. After this, nextState equals
            // currentState again.
            if(nextState < 40)
            {
                pendingState = nextState;
                nextState = currentState;
            }

            return pendingState;
        }

        public void paint(Graphics graphics)
        {
            switch (currentState)
            {
                case 40: // STATE_LOADING
                    paintLoading(graphics);
                    break;

                case 41: // STATE_GAME
                    paintGame(graphics);
                    break;

                default:
                    break;
            }
        }

        public void onKeyDown(int key)
        {
            switch (currentState)
            {
                case 40: // STATE_LOADING
                    onLoadingKeyDown(key);
                    break;

                case 41: // STATE_GAME
                    onGameKeyDown(key);
                    break;

                default:
                    break;
            }
        }

        public void onKeyUp(int key)
        {
            switch (currentState)
            {
                case 40: // STATE_LOADING
                    onLoadingKeyUp(key);
                    break;

                case 41: // STATE_GAME
                    onGameKeyUp(key);
                    break;

                default:
                    break;
            }
        }

        public void initGameScene()
        {
            loadStep = 0;
        }

        /**
         * On the first tick after game.started is set, background sound 4 starts looping (-1) at
         * the chosen volume. stageState 1 stops it from restarting on every later tick.
         */
        public void updateGame()
        {
            if(game.started && game.stageState != 1)
            {
                game.clearState();
                game.sound.load(4);
                game.sound.setVolume(game.soundIndex);
                game.sound.start(-1);
                game.stageState = 1;
            }

            // The loop is bounded by actorTypes.length, so sprites must hold at least as many
            // entries. Both are filled together with 10 entries during loading.
            for(int i = 0 ; i < actorTypes.length; i++)
                sprites[i].update();
        }

        public void paintGame(Graphics graphics)
        {
            int i;
            // This writing, 320 - a >> 1, parses as (320 - a) >> 1 because shifts bind looser than
            // subtraction. It centres a width a on the 320-pixel screen.
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, 320, 240);
            paintBackground(graphics);
            // lee10Image holds two frames side by side. The clip is half its width, centred
            // horizontally, with its bottom on y = 220, so only one frame shows at a time.
            graphics.setClip(320 - (lee10Image.getWidth() >> 1) >> 1, 220 - lee10Image.getHeight(), lee10Image.getWidth() >> 1, lee10Image.getHeight());

            // Left or right half of the two-frame image
            if(!ended)
                graphics.drawImage(lee10Image, 320 - (lee10Image.getWidth() >> 1) >> 1, 220 - lee10Image.getHeight(), 0);
            else
                graphics.drawImage(lee10Image, (320 - (lee10Image.getWidth() >> 1) >> 1) - (lee10Image.getWidth() >> 1), 220 - lee10Image.getHeight(), 0);

            // The aim box, gauge and target drawing run only when backgroundIndex is 0.
            if(backgroundIndex == 0)
            {
                drawSpriteFrame2(graphics);
                drawGaugeBar(graphics);
            }

            for(i = 0; i < actorTypes.length; i++)
                sprites[i].draw(graphics, sprites[i].offsetX, sprites[i].offsetY);

            if(backgroundIndex == 0)
                drawTarget(graphics);

            paintSlideIn(graphics);
            paintScore(graphics);
            paintScene(graphics);

            // The icons go last so they sit above everything else in the scene.
            HudIcons.drawIcon(graphics, game.lives, UiStrings.blankPair[0], 1);
            HudIcons.drawIcon(graphics, game.lives, UiStrings.blankPair[1], 2);
        }

        public void paintBackground(Graphics graphics)
        {
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, 320, 240);
            // Anchor 36 is BOTTOM|LEFT, so the map's bottom edge sits on the screen bottom at y =
            // 240.
            graphics.drawImage(mapImage, 0, 240, 36);
            paintScore(graphics);
        }

        public void onGameKeyDown(int key)
        {
            switch (key)
            {
                case 3:
                    game.slideOffset = -23;
                    break;

                case 5:
                    // Key 5 locks the aim in two presses. Phase 0 to 1 fixes the lines, and 1 to 2
                    // scores. It only works while running, not paused, and before any score
                    // exists, so a countdown score cannot be overwritten.
                    if(running && !paused)
                    {
                        if(GameCanvas.targetScore == 0 && phase < 2)
                        {
                            phase++;
                            if(phase == 2)
                                computeScore();
                        }
                    }
                    break;

                case 10:
                    game.touchAccepted = true;
                    game.slideOffset = -13;
                    break;

                default:
                    break;
            }
        }

        public void onGameKeyUp(int key)
        {
        }

        private void beginLoading()
        {
            // With 34 steps, steps 0 to 24 only advance the progress bar. Steps 25 to 28 do the
            // real loading, 29 to 33 are idle, and step 34 switches to state 41.
            totalSteps = 34;
            loadStep = 0;
        }

        private void updateLoading()
        {
            // loadStep is static, so the progress value is shared across all instances.
            if(loadStep <= totalSteps - 10)
            {
                loadStep++;
            }
            else if(loadStep == totalSteps - 9)
            {
                int i;

                loader1 = new Graph();
                sprites = new Actor[10];
                actorTypes = new short[10];

                for(i = 0; i < actorTypes.length; i++)
                {
                    actorTypes[i] = 0;
                    sprites[i] = new Actor((short)0);
                }

                // The graph is set up from actorTypes before any sprite attaches to it. attach in
                // the next loop relies on that.
                loader1.setup(actorTypes.length, actorTypes);

                for(i = 0; i < actorTypes.length; i++)
                {
                    sprites[i].attach(loader1);
                    setSpriteState(i, (byte)0);
                    // Each sprite's action is its own index, 0 to 9, so that each one plays a
                    // different action of the shared graph.
                    sprites[i].action = (byte)i;
                    sprites[i].baseOffsetX = 0;
                    sprites[i].offsetX = sprites[i].baseOffsetX;
                    sprites[i].baseOffsetY = 0;
                    sprites[i].offsetY = sprites[i].baseOffsetY;
                }

                loadStep++;
            }
            else if(loadStep == totalSteps - 8)
            {
                // Background
                mapImage = game.resources.loadImage("map11");

                nuqiImage = game.resources.loadImage("nuqi");

                readyImage = game.resources.loadImage("ready");
                goImage = game.resources.loadImage("go");
                gameOverImage = game.resources.loadImage("gameover" + game.levelIndex);
                perfectImage = game.resources.loadImage("Perfect" + game.levelIndex);
                awesomeImage = game.resources.loadImage("Awesome" + game.levelIndex);
                goodImage = game.resources.loadImage("good" + game.levelIndex);

                loadStep++;
            }
            else if(loadStep == totalSteps - 7)
            {
                // The score is cleared to 0 here. Both the key handler and the countdown rely on 0
                // meaning "not yet scored".
                GameCanvas.targetScore = 0; // 目标得分
                comboTimer = 0;
                levelPhase = 0;
                offsetX = -64;
                bonusCount = 0;
                running = false;
                paused = false;
                offsetY = -64;
                loadStep++;
            }
            else if(loadStep == totalSteps - 6)
            {
                int i;

                aimImage = game.resources.loadImage("miaozhun");
                xuliImage = game.resources.loadImage("xuli"); // 蓄力
                xuli2Image = game.resources.loadImage("xuli2");
                touxiangImage = game.resources.loadImage("touxiang");

                digitImage = game.resources.loadImage("word2");
                tileImage = game.resources.loadImage("zhuantou"); // 转头
                turn2Image = game.resources.loadImage("zhuantou2");
                turn3Image = game.resources.loadImage("zhuantou3");
                suishiImage = game.resources.loadImage("suishi");
                clearImage = game.resources.loadImage("second" + game.levelIndex);
                finalImage = game.resources.loadImage("final" + game.levelIndex);
                lee10Image = game.resources.loadImage("lee10");

                length = 190;
                height = 84;
                panelWidth = 190;
                panelHeight = 62;
                viewWidth = 85;
                viewHeight = 121;
                displayScore = 0;
                // The horizontal aim line starts at the bottom of the box (height 84) and moves
                // up.
                check_score = height;
                volume_check = false; // 上升或下降
                loadScreen = 0;
                star_count = 0;
                filledCount = 0;
                disc_heightY = -1;
                select_count = 0;
                blinks = 0;
                countdown = 12;

                // The tiles stack below the target view at half-tile spacing. viewY = (240 - 121)
                // >> 1 = 59, so tile 0 starts at 59 + 121 = 180, and tile i starts i half-tiles
                // lower.
                for(i = 0; i < rollYs.length; i++)
                    rollYs[i] = (240 - viewHeight >> 1) + viewHeight +
                            i * (tileImage.getHeight() >> 1);

                piece_speed[0] = 1;
                piece_speed[1] = 3;
                frameCounter2 = 0;
                shownScore = 0;
                phase = 0;
                completion = false;
                no_score_check = 0;
                resultTimer = 0;
                slot_offset = 10;

                loadStep++;
            }
            else if(loadStep == totalSteps - 5)
            {
                loadStep++;
            }
            else if(loadStep == totalSteps - 4)
            {
                loadStep++;
            }
            else if(loadStep == totalSteps - 3)
            {
                loadStep++;
            }
            else if(loadStep == totalSteps - 2)
            {
                loadStep++;
            }
            else if(loadStep == totalSteps - 1)
            {
                loadStep++;
            }
            else
            {
                nextState = 41;
            }
        }

        private void paintLoading(Graphics graphics)
        {
            int i;

            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, 320, 240);
            graphics.setColor(0xffffff);
            graphics.drawRect(90, 122, 139, 12);

            // There is one 4-pixel cell per finished step. With 34 steps the last cell starts at
            // 92 + 33 * 4 = 224 and fits inside the 139-wide frame drawn from x = 90.
            for(i = 0; i < loadStep; i++)
            {
                // The grey level repeats every 16 cells. At i = 0 it is 64 + (32 << 2) = 192, and
                // at i = 8 it is 64 + 0 = 64, giving a light-dark-light shimmer.
                int j = 64 + (Math.abs(0x20 - ((i << 2) & 0x3f)) << 2);

                graphics.setColor(j, j, j);
                graphics.fillRect(92 + (i << 2), 124, 4, 9);
            }

            if(game.levelIndex == 0)
            {
                // Level 0 text goes through the custom text renderer. Other levels use the device
                // font with anchor 17, TOP|HCENTER.
                game.textRenderer.draw(graphics, UiStrings.loadingText[game.levelIndex], 160, 210, 17, game.fontStyle, 9, 17);
            }
            else
            {
                graphics.setClip(0, 0, 320, 240);
                graphics.setColor(0xffffff);
                graphics.drawString(UiStrings.loadingText[game.levelIndex], 160, 210, 17);
            }
        }

        private void onLoadingKeyDown(int key)
        {
            // Loading is non-interactive
        }

        private void onLoadingKeyUp(int key)
        {
            // Loading is non-interactive
        }

        /**
         * Sets GameCanvas.targetScore and marks the round ended. When countdown has run out, a
         * random score replaces the aimed one.
         */
        public void computeScore()
        {
            // Weights by position of the aim lines inside the aim box
            int[] xWeights = {1, 1, 3, 5, 7, 10, 7, 5, 3, 1, 1};
            int[] yWeights = {1, 3, 5, 7, 10, 7, 5, 3, 1};
            // With length 190 and height 84, xStep = 19 and yStep = 10. displayScore runs 0 to 190
            // in steps of 19, giving index 0 to 10 (11 x weights). check_score / 10 gives at most
            // 84 / 10 = 8 (9 y weights). A small negative check_score truncates to index 0.
            int xStep = length / 10;
            int yStep = height / 8;

            if(countdown <= 0)
                GameCanvas.targetScore = 5 + HudIcons.nextInt(10);
            else
                GameCanvas.targetScore = (xWeights[displayScore / xStep] + yWeights[check_score / yStep] + filledCount + loadScreen) * 5 + star_count * 10;

            ended = true;
        }

        /**
         * Returns a shaken copy of (x, y). The point is moved by radius in one of 8 directions, or
         * left unchanged for value 8.
         */
        public int[] pickDirectionOffset(int x, int y, int radius)
        {
            int[] offsets = new int[2];
            int previous;

            offsets[0] = x;
            offsets[1] = y;

            previous = blinks;

            // This redraws until the value differs from the last frame's, so the shake changes
            // direction every call. It relies on the random range covering more than one value.
            while(blinks == previous)
                blinks = HudIcons.nextInt(9);

            switch(blinks)
            {
                case 0:
                    offsets[0] = x - radius;
                    offsets[1] = y - radius;
                    break;

                case 1:
                    offsets[0] = x + radius;
                    offsets[1] = y + radius;
                    break;

                case 2:
                    offsets[0] = x - radius;
                    offsets[1] = y + radius;
                    break;

                case 3:
                    offsets[0] = x + radius;
                    offsets[1] = y - radius;
                    break;

                case 4:
                    offsets[0] = x - radius;
                    break;

                case 5:
                    offsets[0] = x + radius;
                    break;

                case 6:
                    offsets[1] = y - radius;
                    break;

                case 7:
                    offsets[1] = y + radius;
                    break;

                default:
                    break;
            }

            return offsets;
        }

        public void drawPanel(Graphics graphics, int x, int y, int w, int h, int borderColor, int fillColor)
        {
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(borderColor);
            graphics.fillRect(x - 1, y - 1, w + 2, h + 2);
            graphics.setColor(fillColor);
            graphics.fillRect(x, y, w, h);
        }

        public void drawSpriteFrame2(Graphics graphics)
        {
            // Each frame moves the vertical line one xStep (19 px) and bounces it at 0 and length.
            // The horizontal line rises yStep / 2 = 5 px per frame and wraps back to the bottom
            // after passing 0: 84, 79, …, 4, -1, then 84.
            if(running)
            {
                int top = 10;
                int xStep = length / 10;
                int yStep = height / 8;

                if(phase == 0 && !completion)
                {
                    // Vertical line sweeps back and forth, horizontal line moves up
                    if(!volume_check)
                    {
                        if(displayScore < length)
                        {
                            displayScore += xStep;
                            // Equality holds only because 190 is an exact multiple of 19. Other
                            // length values would need a change to this test.
                            if(displayScore == length)
                                volume_check = true;
                        }
                    }
                    else if(displayScore > 0)
                    {
                        displayScore -= xStep;
                        if(displayScore == 0)
                            volume_check = false;
                    }

                    if(check_score > 0)
                        check_score -= yStep >> 1;
                    else
                        check_score = height;
                }

                drawPanel(graphics, 320 - length >> 1, top, length, height, 0xffffff, 0);
                graphics.setColor(0xff0000);
                graphics.drawImage(aimImage, 320 - aimImage.getWidth() >> 1, top + height, 36);
                // The horizontal line ends at 320 - left - 1, the box's right edge, which is
                // symmetric to its left edge.
                graphics.drawLine(320 - length >> 1, top + check_score, 320 - (320 - length >> 1) - 1, top + check_score);
                graphics.drawLine((320 - length >> 1) + displayScore, top, (320 - length >> 1) + displayScore, top + height - 1);

                if(phase > 0)
                {
                    graphics.fillArc((320 - length >> 1) + displayScore - 5, top + check_score - 5, 10, 10, 0, 360);
                    graphics.setColor(0xffff00);
                    graphics.fillArc((320 - length >> 1) + displayScore - 3, top + check_score - 3, 6, 6, 0, 360);
                }
            }
        }

        public void drawGaugeBar(Graphics graphics)
        {
            if(phase > 0)
            {
                int top = 85;
                int gaugeTop = top + panelHeight + 10;
                int[] panelPos = new int[2];

                // From two stars onward, the panel shakes while charging is still in progress.
                if(star_count >= 2 && phase <= 1 && !completion)
                {
                    panelPos = pickDirectionOffset(320 - panelWidth >> 1, top, 1);
                }
                else
                {
                    panelPos[0] = 320 - panelWidth >> 1;
                    panelPos[1] = top;
                }

                drawPanel(graphics, panelPos[0], panelPos[1], panelWidth, panelHeight, 0xffffff, 0);

                if(phase == 1)
                    graphics.drawImage(touxiangImage, panelPos[0], panelPos[1] + panelHeight, 36);

                if(select_count > 0)
                {
                    select_count--;
                    // select_count was set to 10, so "LEVEL UP" shows for 10 frames.
                    game.textRenderer.draw(graphics, "LEVEL UP", 175, top + 15, 17, game.highlightStyle, 13, 23);
                }

                graphics.setClip(0, 0, 320, 240);
                // Anchor 40 is BOTTOM|RIGHT. The image's right edge sits 10 px inside the panel's
                // right edge.
                graphics.drawImage(xuli2Image, 320 - ((320 - panelWidth >> 1) + 10), top + panelHeight - 4, 40);

                if(phase == 1 && !completion)
                {
                    for(int i = 0; i < filledCount; i++)
                    {
                        // The state is set only when the sprite is in state 0, so an animation
                        // already running is not restarted every frame. A higher star count picks
                        // a stronger state (2, 3 or 4).
                        if(sprites[i].state == 0)
                        {
                            if(star_count < 1)
                                setSpriteState(i, (byte)2);
                            else if(star_count < 3)
                                setSpriteState(i, (byte)3);
                            else
                                setSpriteState(i, (byte)4);
                        }

                        // Sprites are laid right to left, each a tenth of xuli2Image's width
                        // apart, matching its 10 slots.
                        sprites[i].offsetX = 320 - ((320 - panelWidth >> 1) + 10) - 5 - xuli2Image.getWidth() / 10 * i;
                        sprites[i].offsetY = top + panelHeight - 8;
                    }

                    if(filledCount < 10)
                    {
                        // One slot fills every 3rd frame, so all 10 slots fill in about 30 frames.
                        if(game.frameCounter % 3 == 0)
                            filledCount++;
                    }
                    else if(disc_heightY < 1)
                    {
                        disc_heightY++;
                    }
                    else
                    {
                        // All slots filled: reset them and level up
                        for(int i = 0; i < filledCount; i++)
                            setSpriteState(i, (byte)0);

                        filledCount = 0;
                        star_count++;
                        disc_heightY = -1;
                        select_count = 10;
                    }
                }
                else if(disc_heightY < 2)
                {
                    disc_heightY++;
                }

                int[] gaugePos = new int[2];

                if(star_count >= 2 && phase <= 1 && !completion)
                {
                    gaugePos = pickDirectionOffset(320 - panelWidth >> 1, gaugeTop, 1);
                }
                else
                {
                    gaugePos[0] = 320 - panelWidth >> 1;
                    gaugePos[1] = gaugeTop;
                }

                // The gauge has 5 colour bands of height/5 each. The last band takes the
                // remainder, so integer division leaves no gap: for a height of 52, the bands are
                // 10, 10, 10, 10 and 12.
                for(int i = 0; i < gaugeColors.length - 1; i++)
                {
                    graphics.setColor(gaugeColors[i]);
                    graphics.fillRect(gaugePos[0], gaugePos[1] + i * (xuliImage.getHeight() / 5), xuliImage.getWidth(),
                            xuliImage.getHeight() / 5);
                }

                graphics.setColor(gaugeColors[gaugeColors.length - 1]);
                graphics.fillRect(gaugePos[0], gaugePos[1] + (gaugeColors.length - 1) * (xuliImage.getHeight() / 5), xuliImage.getWidth(),
                        xuliImage.getHeight() - (gaugeColors.length - 1) * (xuliImage.getHeight() / 5));

                if(phase == 1 && !completion)
                {
                    // The red level line climbs 10 px per frame from the gauge bottom and wraps to
                    // 0 once it passes the image height.
                    loadScreen += 10;
                    if(loadScreen > xuliImage.getHeight())
                        loadScreen = 0;
                }

                graphics.setColor(0xff0000);
                graphics.drawLine(gaugePos[0], gaugePos[1] + xuliImage.getHeight() - 1 - loadScreen, gaugePos[0] + xuliImage.getWidth() - 1,
                        gaugePos[1] + xuliImage.getHeight() - 1 - loadScreen);
                graphics.drawImage(xuliImage, gaugePos[0], gaugePos[1], 0);
            }
        }

        /**
         * Moves the tile column up by frameCounter2 px per call, capped at 20 once frameCounter2
         * reaches 5. When the top tile reaches limit, the entries shift up one slot and the last
         * one moves down half a tile.
         */
        public void scrollTiles(int limit)
        {
            if(rollYs[0] > limit)
            {
                for(int i = rollYs.length - 1; i > -1; i--)
                {
                    if(frameCounter2 / 5 > 0)
                        rollYs[i] -= 20;
                    else
                        rollYs[i] -= frameCounter2;
                }
            }
            else
            {
                // Shift the column up by one tile
                for(int i = 0; i < rollYs.length - 1; i++)
                    rollYs[i] = rollYs[i + 1];

                rollYs[rollYs.length - 1] += tileImage.getHeight() >> 1;
            }
        }

        /**
         * The image holds 4 frames side by side. The clip is one quarter wide and the image is
         * shifted so that only the given frame shows.
         */
        public void drawQuarterFrame(Graphics graphics, Image image, int x, int y, int frame)
        {
            graphics.setClip(x, y, image.getWidth() >> 2, image.getHeight());
            graphics.drawImage(image, x - frame * (image.getWidth() >> 2), y, 0);
        }

        public void drawTarget(Graphics graphics)
        {
            int viewX = 320 - viewWidth >> 1;
            int viewY = 240 - viewHeight >> 1;
            // numberY = 80 + 62 + 30 - 5 = 167 with the panelHeight set during loading.
            int numberY = 80 + panelHeight + 30 - 5;

            if(running && countdown > 0)
            {
                if(countdown > 0 && phase < 2)
                {
                    // countdown starts at 12 and drops every 16 frames, so it lasts 192 frames. It
                    // stops once the aim is scored (phase 2).
                    if(game.frameCounter % 16 == 0)
                        countdown--;
                }

                // At zero, the round scores itself through the random branch, and completion stops
                // the charging animations.
                if(countdown == 0)
                {
                    computeScore();
                    completion = true;
                }

                paintNumber(graphics, countdown, 320 - ((320 - panelWidth >> 1) + 40) + 20, numberY, false);
            }

            if(phase == 2 || completion)
            {
                tickScoreCount();
                int[] pos = new int[2];

                if(!completion)
                {
                    // The view shakes and the number flashes until the rolling score is within 15
                    // of the target.
                    if(shownScore < GameCanvas.targetScore - 15 && !paused)
                    {
                        pos = pickDirectionOffset(viewX, viewY, 1);
                    }
                    else
                    {
                        pos[0] = viewX;
                        pos[1] = viewY;
                    }
                }
                else
                {
                    pos[0] = viewX;
                    pos[1] = viewY;
                }

                drawPanel(graphics, pos[0], pos[1], viewWidth, viewHeight, 0xffffff, 0);
                graphics.drawImage(suishiImage, pos[0], pos[1] + (viewHeight - suishiImage.getHeight() >> 1), 0);

                if(!paused)
                {
                    // Tiles keep scrolling only while the shown score is still catching up to the
                    // target.
                    if(shownScore != GameCanvas.targetScore)
                        scrollTiles(viewY + 80 - frameCounter2);
                }

                graphics.setClip(viewX, viewY, viewWidth, viewHeight);

                // Tiles alternate 1 px left and right of the centre. They are drawn bottom to top
                // so the upper tiles overlap the lower ones.
                for(int i = 9; i > -1; i--)
                {
                    if(i % 2 == 0)
                        graphics.drawImage(tileImage, viewX + (viewWidth >> 1) - 1, rollYs[i], 17);
                    else
                        graphics.drawImage(tileImage, viewX + (viewWidth >> 1) + 1, rollYs[i], 17);
                }

                drawQuarterFrame(graphics, turn2Image, viewX + (viewWidth - (turn2Image.getWidth() >> 2) >> 1), viewY + 80 - 20 - frameCounter2, piece_speed[1]);
                drawQuarterFrame(graphics, turn3Image, viewX + (viewWidth - (turn3Image.getWidth() >> 2) >> 1), viewY + 80 - 40 - frameCounter2, piece_speed[0]);

                if(shownScore < GameCanvas.targetScore - 15 && !paused)
                    paintNumber(graphics, shownScore, viewX + (viewWidth >> 1) + 8, viewY - 10, true);
                else
                    paintNumber(graphics, shownScore, viewX + (viewWidth >> 1) + 8, viewY - 10, false);
            }
        }
    }
}
