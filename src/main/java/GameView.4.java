import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameView {

    GameCanvas game;
    public Graph cells;
    public Animator hud;
    public MenuView background;
    public HudIcons menu;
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
    public int stage;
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
    public static int filledCount;
    public static byte colorIndex;


    public final class LevelState {

        // start positions of the sprites, x and y for each
        public int[] layoutPositions = {352, 10, -32, 170, 352, 170, 160, 120, 160, 120, 4, 9, 20, 9, 36, 9};
        public Image tileImage;
        public Image boardBackImage;
        public Image cursorImage;
        public Image selectImage;
        public int slideIndex;
        public boolean reverse;
        public int[] answer = new int[9];
        public int[] board = new int[9];
        public int delay;
        public int levelSize;
        public int revealIndex;
        public byte phase;
        public int cursor;
        public int[] marks = new int[9];
        public int matchCount;
        public boolean mismatch;
        public int blinkTimer;
        public int startDelay;
        public int completedLevels;
        public Image characterImage;

        public void unloadImages() {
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
            tileImage = null;
            boardBackImage = null;
            cursorImage = null;
            selectImage = null;
            levelUpImage = null;
            characterImage = null;
            System.gc();
        }

        public void applyStateChange() {
            // States below 40 belong to the caller and are never entered here. updateState hands
            // them back.
            if (nextState == currentState || nextState < 40) {
                return;
            }
            GameCanvas game = GameView.this.game;
            GameCanvas.frameCounter = 0;
            switch (nextState) {
                case 40:
                    initIntro();
                    break;
                case 41:
                    resetStepCounter();
                    break;
            }
            currentState = nextState;
        }

        public int updateState() {
            pendingState = -1;
            switch (currentState) {
                case 40:
                    runLoadingSteps();
                    break;
                case 41:
                    updateGame();
                    break;
            }
            // states below 40 are handed back to the caller
            if (nextState < 40) {
                pendingState = nextState;
                // Setting nextState back stops applyStateChange from treating the returned state
                // as a local change.
                nextState = currentState;
            }
            return pendingState;
        }

        public void paintState(Graphics g) {
            switch (currentState) {
                case 40:
                    paintLoadingBar(g);
                    break;
                case 41:
                    paintGame(g);
                    break;
            }
        }

        public void handleKey(int key) {
            switch (currentState) {
                case 40:
                    onKeyPressed(key);
                    break;
                case 41:
                    handleInput(key);
                    break;
            }
        }

        public void handleKeyReleased(int key) {
            switch (currentState) {
                case 40:
                    onKeyHeld(key);
                    break;
                case 41:
                    handleEvent(key);
                    break;
            }
        }

        public void resetStepCounter() {
            timer = 0;
        }

        public void updateGame() {
            if (GameView.this.game.started && GameView.this.game.pendingAction != 1) {
                GameView.this.game.stopAll();
                GameCanvas game = GameView.this.game;
                GameCanvas.soundPlayer.playSound(5);
                GameCanvas game1 = GameView.this.game;
                GameCanvas.soundPlayer.setSound(GameView.this.game.soundId);
                GameCanvas game2 = GameView.this.game;
                GameCanvas.soundPlayer.stopSound(-1);
                GameView.this.game.pendingAction = 1;
            }
            if (GameView.this.running && !GameView.paused) {
                animateActors();
                advanceLevel();
                updateLevelStart();
            }
            // Every sprite is updated each frame, even while paused, so animations keep going when
            // the game logic is stopped.
            for (int i = 0; i < GameView.this.actorTypes.length; i++) {
                GameView.this.sprites[i].update();
            }
        }

        public void paintGame(Graphics g) {
            g.setClip(0, 0, 320, 240);
            g.setColor(0);
            g.fillRect(0, 0, 320, 240);
            paintBackground(g);
            paintPreview(g);
            for (int i = 1; i < 3; i++) {
                GameView.this.sprites[i].draw(g, GameView.this.sprites[i].offsetX, GameView.this.sprites[i].offsetY + 15);
            }
            paintCountdown(g);
            paintBanner(g);
            paintScore(g);
            for (int i = 5; i < 8; i++) {
                GameView.this.sprites[i].draw(g, GameView.this.sprites[i].offsetX, GameView.this.sprites[i].offsetY);
            }
            paintLevelSlide(g);
            GameView.this.paintScene(g);
            HudIcons.drawIcon(g, GameView.this.game.currentLevel, UiStrings.blankPair[0], 1);
            HudIcons.drawIcon(g, GameView.this.game.currentLevel, UiStrings.blankPair[1], 2);
        }

        public void paintBackground(Graphics g) {
            g.setClip(0, 0, 320, 240);
            g.drawImage(mapImage, 0, 0, 0);
        }

        // cursor moves over the 3x3 board only once it is filled and no mismatch is shown
        public void handleInput(int key) {
            switch (key) {
                case 2:
                case 50: {
                    // Cursor moves are ignored while the board is still filling (filledCount below
                    // 9), while a mismatch blinks, or once the round is complete. The cursor / 3
                    // test keeps it in the top row, so it never goes below 0.
                    if (levelSize == matchCount || GameView.filledCount < board.length || mismatch || cursor / 3 <= 0) {
                        break;
                    }
                    cursor -= 3;
                    break;
                }
                case 3: {
                    GameCanvas game = GameView.this.game;
                    GameCanvas.nextCommand = -23;
                    break;
                }
                case 4:
                case 52: {
                    // Moving left only stops at cell 0, not at the row edge, so from the first
                    // cell of a row the cursor wraps to the end of the row above.
                    if (levelSize == matchCount || GameView.filledCount < board.length || mismatch || cursor <= 0) {
                        break;
                    }
                    cursor--;
                    break;
                }
                case 5:
                    if (levelSize == matchCount || GameView.filledCount < board.length) {
                        break;
                    }
                    int ogx = cursor % 3;
                    int ogy = cursor / 3;
                    // A cell that already has a mark was matched before and cannot be picked
                    // again.
                    if (mismatch || marks[cursor] != -1) {
                        break;
                    }
                    moveCursorTo((320 - (tileImage.getWidth() >> 2) * 3 >> 1) + ogx * (tileImage.getWidth() >> 2), (240 - tileImage.getHeight() >> 1) + ogy * (tileImage.getHeight() / 3));
                    checkMatch(cursor, matchCount);
                    break;
                case 6:
                case 54:
                    // Moving right stops only at cell 8, so from the end of a row the cursor wraps
                    // to the start of the next row.
                    if (levelSize == matchCount || GameView.filledCount < board.length || mismatch || cursor >= 8) {
                        break;
                    }
                    cursor++;
                    break;
                case 8:
                case 56: {
                    // Moving down is refused on the bottom row (cursor / 3 == 2), which keeps
                    // cursor + 3 at 8 or less.
                    if (levelSize == matchCount || GameView.filledCount < board.length || mismatch || cursor / 3 >= 2) {
                        break;
                    }
                    cursor += 3;
                    break;
                }
                case 10: {
                    GameView.this.game.pauseRequested = true;
                    GameCanvas game1 = GameView.this.game;
                    GameCanvas.nextCommand = -13;
                    break;
                }
                default:
                    break;
            }
         }

        public void handleEvent(int key) {
            switch (key) {
                default:
                    return;
            }
        }

        private void initIntro() {
            totalSteps = 34;
            GameView.timer = 0;
        }

        // loads the level in steps, one per frame
        private void runLoadingSteps() {
            // timer counts frames for the loading bar. For the first 25 frames (timer 0 to 24,
            // with totalSteps 34) nothing happens except the bar filling. After that, one loading
            // step runs per frame, and at timer == totalSteps the state switches to 41.
            if (GameView.timer <= totalSteps - 10) {
                GameView.timer++;
            } else if (GameView.timer == totalSteps - 9) {
                loader = new Graph();
                GameView.this.sprites = new Actor[8];
                GameView.this.actorTypes = new short[8];
                int i;
                for (i = 0; i < GameView.this.actorTypes.length; i++) {
                    if (i < 5) {
                        GameView.this.actorTypes[i] = (short) i;
                        GameView.this.sprites[i] = new Actor((short) i);
                    } else {
                        GameView.this.actorTypes[i] = 5;
                        GameView.this.sprites[i] = new Actor((short) 5);
                    }
                }
                GameView.this.loader.setActorTypes(GameView.this.actorTypes.length, GameView.this.actorTypes);
                for (i = 0; i < GameView.this.actorTypes.length; i++) {
                    GameView.this.sprites[i].attach(loader);
                    // Sprites 3 (pen) and 4 start in state 0, the idle state. The other sprites
                    // start in state 1.
                    if (i == 4 || i == 3) {
                        GameView.this.setSpriteState(i, (byte)0);
                    } else {
                        GameView.this.setSpriteState(i, (byte) 1);
                    }
                    GameView.this.sprites[i].action = (byte) i;
                    GameView.this.sprites[i].baseOffsetX = layoutPositions[i * 2];
                    GameView.this.sprites[i].offsetX = GameView.this.sprites[i].baseOffsetX;
                    GameView.this.sprites[i].baseOffsetY = layoutPositions[i * 2 + 1];
                    GameView.this.sprites[i].offsetY = GameView.this.sprites[i].baseOffsetY;
                }
                GameView.timer++;
            } else if (GameView.timer == totalSteps - 8) {
                GameView gameView = GameView.this;
                GameCanvas game = GameView.this.game;
                gameView.mapImage = GameCanvas.imageLoader.loadImage("map10");
                GameView gameView1 = GameView.this;
                GameCanvas game2 = GameView.this.game;
                gameView1.nuqiImage = GameCanvas.imageLoader.loadImage("nuqi");
                GameView gameView2 = GameView.this;
                GameCanvas game3 = GameView.this.game;
                gameView2.readyImage = GameCanvas.imageLoader.loadImage("ready");
                GameView gameView3 = GameView.this;
                GameCanvas game4 = GameView.this.game;
                gameView3.goImage = GameCanvas.imageLoader.loadImage("go");
                GameView gameView4 = GameView.this;
                GameCanvas game5 = GameView.this.game;
                gameView4.gameOverImage = GameCanvas.imageLoader.loadImage(new StringBuffer().append("gameover").append(GameView.this.game.variant).toString());
                GameView gameView5 = GameView.this;
                GameCanvas game6 = GameView.this.game;
                gameView5.perfectImage = GameCanvas.imageLoader.loadImage(new StringBuffer().append("Perfect").append(GameView.this.game.variant).toString());
                GameView gameView6 = GameView.this;
                GameCanvas game7 = GameView.this.game;
                gameView6.awesomeImage = GameCanvas.imageLoader.loadImage(new StringBuffer().append("Awesome").append(GameView.this.game.variant).toString());
                GameView gameView7 = GameView.this;
                GameCanvas game8 = GameView.this.game;
                gameView7.goodImage = GameCanvas.imageLoader.loadImage(new StringBuffer().append("good").append(GameView.this.game.variant).toString());
                GameView.timer++;
            } else if (GameView.timer == totalSteps - 7) {
                GameCanvas game9 = GameView.this.game;
                GameCanvas.score = 0;
                GameView.comboTimer = 0;
                GameView.this.stage = 0;
                GameView.this.offsetX = -64;
                GameView.this.bonusCount = 0;
                GameView.this.running = false;
                GameView.paused = false;
                GameView.this.offsetY = -64;
                GameView.timer++;
            } else if (GameView.timer == totalSteps - 6) {
                GameCanvas game10 = GameView.this.game;
                tileImage = GameCanvas.imageLoader.loadImage("quanshu");
                GameCanvas game11 = GameView.this.game;
                boardBackImage = GameCanvas.imageLoader.loadImage("zhujuan1");
                GameCanvas game12 = GameView.this.game;
                cursorImage = GameCanvas.imageLoader.loadImage("maobi");
                GameCanvas game13 = GameView.this.game;
                selectImage = GameCanvas.imageLoader.loadImage("duicuo");
                GameCanvas game14 = GameView.this.game;
                characterImage = GameCanvas.imageLoader.loadImage("lee9");
                slideIndex = 0;
                reverse = false;
                delay = 0;
                levelSize = 1;
                revealIndex = 0;
                int i3;
                for (i3 = 0; i3 < board.length; i3++) {
                    board[i3] = -1;
                    answer[i3] = -1;
                    marks[i3] = -1;
                }
                // The first round shows one tile. answer must be cleared to -1 first, because
                // fillRandomUnique only fills slots that are -1.
                fillRandomUnique(answer, levelSize);
                phase = 0;
                GameView.filledCount = 0;
                cursor = 0;
                matchCount = 0;
                mismatch = false;
                blinkTimer = 10;
                transitionX = 0;
                startDelay = 0;
                // Three lives. This matches the three life sprites, 5 to 7.
                clock = 3;
                completedLevels = 0;
                GameView gameView8 = GameView.this;
                GameCanvas game15 = GameView.this.game;
                gameView8.levelUpImage = GameCanvas.imageLoader.loadImage(new StringBuffer().append("levelup").append(GameView.this.game.variant).toString());
                GameView.timer++;
            } else if (GameView.timer == totalSteps - 5) {
                GameView.timer++;
            } else if (GameView.timer == totalSteps - 4) {
                GameView.timer++;
            } else if (GameView.timer == totalSteps - 3) {
                GameView.timer++;
            } else if (GameView.timer == totalSteps - 2) {
                GameView.timer++;
            } else if (GameView.timer == totalSteps - 1) {
                GameView.timer++;
            } else {
                nextState = 41;
            }
        }

        private void paintLoadingBar(Graphics g) {
            g.setClip(0, 0, 320, 240);
            g.setColor(0);
            g.fillRect(0, 0, 320, 240);
            g.setColor(16777215);
            g.drawRect(90, 122, 139, 12);
            for (int i = 0; i < GameView.timer; i++) {
                // The shade uses a triangle wave over every 16 segments: (i*4 & 63) gives 0..60,
                // its distance from 32 is 0..32, and the result is 64 + that * 4, which is
                // 64..192. Each segment is 4 px wide, so 34 steps give 136 px, inside the 139-px
                // frame.
                int color = 64 + (Math.abs(32 - (i << 2 & 0x3F)) << 2);
                g.setColor(color, color, color);
                g.fillRect(92 + (i << 2), 124, 4, 9);
            }
            if (GameView.this.game.variant == 0) {
                GameCanvas game = GameView.this.game;
                TextRenderer textRenderer = GameCanvas.textRenderer;
                String str = UiStrings.loadingText[GameView.this.game.variant];
                GameCanvas game1 = GameView.this.game;
                textRenderer.drawText(g, str, 160, 210, 17, GameCanvas.textFont, 9, 17);
            } else {
                g.setClip(0, 0, 320, 240);
                g.setColor(16777215);
                g.drawString(UiStrings.loadingText[GameView.this.game.variant], 160, 210, 17);
            }
        }

        private void onKeyPressed(int key) {
        }

        private void onKeyHeld(int key) {
        }

        public void paintLevelSlide(Graphics g) {
            // The banner slides in by 32 px per frame until transitionX reaches 320, holds there
            // for bannerTimer frames, then slides out to 640. transitionX is set back to 0, which
            // hides it.
            if (bannerTimer > 0 || transitionX != 0) {
                g.setClip(0, 0, 320, 240);
                if (bannerTimer > 0) {
                    if (transitionX < 320) {
                        transitionX += 32;
                    } else {
                        transitionX = 320;
                        bannerTimer--;
                    }
                } else if (transitionX < 640) {
                    transitionX += 32;
                } else {
                    transitionX = 0;
                }
                // The image is drawn centred, then shifted right by 320, so transitionX 320 puts
                // it centred on screen and transitionX 640 puts it off the left edge.
                g.drawImage(levelUpImage, 320 + ((320 - levelUpImage.getWidth()) >> 1) - transitionX, 240 - levelUpImage.getHeight() >> 1, 0);
            }
        }

        public void updateLevelStart() {
            if (clock == 0) {
                // clock == 0 means every life is gone. The end sequence plays the board back out,
                // waits 30 frames, and then sets paused, which stops all further updates in
                // updateGame.
                if (startDelay == 0 && GameView.this.sprites[3].state == 0) {
                    reverse = true;
                    phase = 2;
                    matchCount = 0;
                    setSpriteState(1, (byte) 5);
                    setSpriteState(2, (byte) 5);
                    startDelay = 30;
                }
                if (startDelay > 0) {
                    startDelay--;
                    // paused is the last thing set, because animateActors, advanceLevel and this
                    // method all stop running once it is true.
                    if (startDelay == 0) {
                        paused = true;
                    }
                }
            }
        }

        public void advanceLevel() {
            if (clock > 0) {
                // A round is only finished once the pen sprite (3) has gone back to state 0, so
                // its stroke animation is not cut off.
                if (GameView.this.sprites[3].state == 0 && matchCount == levelSize) {
                    reverse = true;
                    phase = 2;
                    matchCount = 0;
                    GameCanvas game = GameView.this.game;
                    // The score for a round grows with its length. A 3-tile round gives 150.
                    GameCanvas.score += levelSize * 50;
                    delay = 0;
                    completedLevels++;
                    // Every fifth completed round, levelSize grows by one, up to 6: after 5 rounds
                    // it is 2, and after 25 rounds it is 6. Each time it grows, the level-up
                    // banner is started.
                    if (completedLevels % 5 == 0 && levelSize < 6) {
                        levelSize++;
                        bannerTimer = 10;
                        transitionX = 32;
                    }
                    revealIndex = 0;
                    int i;
                    for (i = 0; i < board.length; i++) {
                        board[i] = -1;
                        answer[i] = -1;
                        marks[i] = -1;
                    }
                    fillRandomUnique(answer, levelSize);
                    filledCount = 0;
                    cursor = 0;
                    matchCount = 0;
                    setSpriteState(1, (byte) 4);
                    setSpriteState(2, (byte) 4);
                    startDelay = 30;
                }
                if (startDelay > 0) {
                    startDelay--;
                    if (startDelay == 0) {
                        setSpriteState(1, (byte) 2);
                        setSpriteState(2, (byte) 2);
                    }
                }
            }
        }

        public void paintTiles(Graphics g) {
            g.setClip(0, 0, 320, 240);
            int i;
            int X = (320 - (tileImage.getWidth() >> 2) * 3 >> 1);
            int Y = (240 - tileImage.getHeight() >> 1);
            int cellOffsetX = 12;
            int cellOffsetY = 20;
            for (i = 0; i < marks.length; i++) {
                if (marks[i] > -1) {
                    int tileX = (marks[i] % 3);
                    int tileY = (marks[i] / 3);
                    // The clip shows only the left half of selectImage, which seems to hold two
                    // frames side by side: a mark and a cross. The mismatch blink shifts the image
                    // left by half its width to show the right frame.
                    g.setClip(X + (tileX * (tileImage.getWidth() >> 2)) + cellOffsetX, Y + (tileY * (tileImage.getHeight() / 3)) + cellOffsetY, selectImage.getWidth() >> 1, selectImage.getHeight());
                    g.drawImage(selectImage, X + (tileX * (tileImage.getWidth() >> 2)) + cellOffsetX, Y + (tileY * (tileImage.getHeight() / 3)) + cellOffsetY, 0);
                }
            }
            if (mismatch) {
                if (blinkTimer > 0) {
                    blinkTimer--;
                } else {
                    mismatch = false;
                    blinkTimer = 10;
                }
                int cx = (cursor % 3);
                int cy = (cursor / 3);
                // The cross is drawn only on even timer values, so it blinks while the 10-frame
                // blink timer runs down.
                if (blinkTimer % 2 == 0) {
                    g.setClip(X + (cx * (tileImage.getWidth() >> 2)) + cellOffsetX, Y + (cy * (tileImage.getHeight() / 3)) + cellOffsetY, selectImage.getWidth() >> 1, selectImage.getHeight());
                    g.drawImage(selectImage, (X + (cx * (tileImage.getWidth() >> 2)) + cellOffsetX) - (selectImage.getWidth() >> 1), Y + (cy * (tileImage.getHeight() / 3)) + cellOffsetY, 0);
                }
            }
        }

        public void checkMatch(int cell, int index) {
            if (board[cell] == answer[index]) {
                marks[cell] = cell;
                // The cap keeps matchCount from passing levelSize, since advanceLevel only spots a
                // finished round by testing for equality.
                if (matchCount < levelSize) {
                    matchCount++;
                }
            } else {
                // clock is the number of lives left, 3 to 1 here. Sprite 4 + clock is the life
                // icon for the life being lost, sprites 7 to 5, so clock must stay at 1 or more
                // when this runs. Once clock reaches 0, updateLevelStart ends the game.
                if (GameView.this.sprites[4 + clock].state == 1) {
                    setSpriteState(4 + clock, (byte) 2);
                }
                // No guard is needed for clock going below 0, because at 0 advanceLevel stops and
                // updateLevelStart shows the end sequence, and that path never calls checkMatch.
                clock--;
                mismatch = true;
            }
        }

        public void paintCursorSprite(Graphics g, int x, int y) {
            if (GameView.this.sprites[3].state == 0) {
                g.setClip(0, 0, 320, 240);
                g.drawImage(cursorImage, x + 24, y, 0);
            }
        }

        public void moveCursorTo(int x, int y) {
            GameView.this.sprites[3].offsetX = x + 32;
            GameView.this.sprites[3].offsetY = y + 40;
            if (GameView.this.sprites[3].state == 0) {
                setSpriteState(3, (byte) 1);
            }
        }

        // fills the -1 entries of the first length slots with values that do not repeat
        public void fillRandomUnique(int[] array, int length) {
            for (int i = 0; i < length; i++) {
                if (array[i] == -1) {
                    array[i] = HudIcons.randomInt(12);
                    int step = -1;
                    // step begins at -1, so the first step++ tests slot 0. Resetting step to -1
                    // after a new draw makes the scan go over every slot again.
                    while (step < length - 1) {
                        step++;
                        if (i != step && array[i] == array[step]) {
                            array[i] = HudIcons.randomInt(12);
                            step = -1;
                        }
                    }
                }
            }
        }

        /**
         * First places the levelSize answer values in distinct random cells. fillRandomUnique then
         * fills the other cells with values not already on the board, so each answer value shows
         * up exactly once among the 9 cells.
         */
        public void assignTiles() {
            int cell = 0;
            int i = 0;
            while (i < levelSize) {
                cell = HudIcons.randomInt(9);
                // This retries until it finds an empty cell. There are always enough, because
                // levelSize is at most 6 and the board has 9 cells.
                while (board[cell] > -1) {
                    cell = HudIcons.randomInt(9);
                }
                board[cell] = answer[i];
                i++;
            }
            // With length 9 and values drawn from 12, a unique fill is always possible.
            fillRandomUnique(board, board.length);
        }

        public void paintSequence(Graphics g) {
            if (phase == 3) {
                int sx = 0;
                int sy = 0;
                int w = 0;
                int h = 0;
                for (int i = 0; i < filledCount; i++) {
                    // The tile sheet has 4 columns and 3 rows, 12 images in all, which matches
                    // randomInt(12). Value v is at column v % 4 and row v / 4.
                    int sx2 = (board[i] % 4);
                    int sy2 = (board[i] / 4);
                    int bx = (i % 3);
                    int by = (i / 3);
                    g.setClip((320 - (tileImage.getWidth() >> 2) * 3 >> 1) + (bx * (tileImage.getWidth() >> 2)), (240 - tileImage.getHeight() >> 1) + (by * (tileImage.getHeight() / 3)), tileImage.getWidth() >> 2, tileImage.getHeight() / 3);
                    g.drawImage(tileImage, ((320 - (tileImage.getWidth() >> 2) * 3 >> 1) + (bx * (tileImage.getWidth() >> 2))) - ((tileImage.getWidth() >> 2) * sx2), ((240 - tileImage.getHeight() >> 1) + (by * (tileImage.getHeight() / 3))) - ((tileImage.getHeight() / 3) * sy2), 0);
                }
                int cx = (cursor % 3);
                int cy = (cursor / 3);
                // Sprite 4 seems to be the reveal effect. It is moved onto the next cell to fill,
                // and filledCount is expected to go up elsewhere once its animation ends.
                if (filledCount < board.length && GameView.this.sprites[4].state == 0) {
                    int sx3 = (filledCount % 3);
                    int sy3 = (filledCount / 3);
                    GameView.this.sprites[4].offsetX = (320 - (tileImage.getWidth() >> 2) * 3 >> 1) + (sx3 * (tileImage.getWidth() >> 2)) + 25 + 4;
                    GameView.this.sprites[4].offsetY = (240 - tileImage.getHeight() >> 1) + (sy3 * (tileImage.getHeight() / 3)) + 28 + 8;
                    setSpriteState(4, (byte) 1);
                }
                if (filledCount >= board.length) {
                    paintTiles(g);
                    paintCursorSprite(g, (320 - (tileImage.getWidth() >> 2) * 3 >> 1) + (cx * (tileImage.getWidth() >> 2)), (240 - tileImage.getHeight() >> 1) + (cy * (tileImage.getHeight() / 3)));
                    GameCanvas game = GameView.this.game;
                    TextRenderer textRenderer = GameCanvas.textRenderer;
                    String str = new StringBuffer().append(levelSize - matchCount).append("").toString();
                    GameCanvas game1 = GameView.this.game;
                    textRenderer.drawText(g, str, 160, 220, 33, GameCanvas.numberFont, 17, 30);
                }
                GameView.this.sprites[4].draw(g, GameView.this.sprites[4].offsetX, GameView.this.sprites[4].offsetY);
            }
        }

        public void paintCountdown(Graphics g) {
            if (phase == 1) {
                g.setClip(0, 0, 320, 240);
                if (delay == 0) {
                    // One step per shown tile: the actors go to state 3, revealIndex moves
                    // forward, and delay runs 50 frames. The tile preview is drawn while delay is
                    // 1..30, and the counter while delay is over 30.
                    if (GameView.this.sprites[1].state == 2) {
                        setSpriteState(1, (byte) 3);
                        setSpriteState(2, (byte) 3);
                        if (GameView.this.sprites[0].state != 1) {
                            setSpriteState(0, (byte) 1);
                        }
                        if (revealIndex < levelSize) {
                            revealIndex++;
                            delay = 50;
                        } else {
                            phase = 2;
                        }
                    }
                } else {
                    delay--;
                    if (delay == 30 && GameView.this.sprites[1].state == 3) {
                        setSpriteState(1, (byte) 2);
                        setSpriteState(2, (byte) 2);
                    }
                }
                if (delay > 30) {
                    GameCanvas game = GameView.this.game;
                    TextRenderer textRenderer = GameCanvas.textRenderer;
                    String str = new StringBuffer().append(revealIndex).append("").toString();
                    GameCanvas game1 = GameView.this.game;
                    textRenderer.drawText(g, str, 158, 140, 17, GameCanvas.numberFont, 17, 30);
                }
            }
        }

        public void animateActors() {
            if (phase == 0) {
                // Sprites 1 and 2 come in from opposite sides at 8 px per frame and stop at x 102
                // and 218. Sprite 1 arriving starts phase 1.
                GameView.this.sprites[1].offsetX += 8;
                if (GameView.this.sprites[1].offsetX > 102) {
                    GameView.this.sprites[1].offsetX = 102;
                    if (GameView.this.sprites[1].state == 1) {
                        setSpriteState(1, (byte) 2);
                        phase = 1;
                    }
                }
                GameView.this.sprites[2].offsetX -= 8;
                if (GameView.this.sprites[2].offsetX < 218) {
                    GameView.this.sprites[2].offsetX = 218;
                    if (GameView.this.sprites[2].state == 1) {
                        setSpriteState(2, (byte) 2);
                    }
                }
            }
        }

        public void paintPreview(Graphics g) {
            if (delay <= 0 || delay > 30) {
                g.setClip(0, 0, 320, 240);
                g.drawImage(characterImage, (320 - characterImage.getWidth() >> 1) + 4, 192 - characterImage.getHeight(), 0);
                return;
            }
            g.setClip(0, 0, 320, 240);
            // revealIndex is at least 1 here, because delay is only non-zero after revealIndex++.
            int sx = (answer[revealIndex - 1] % 4);
            int sy = (answer[revealIndex - 1] / 4);
            g.setClip((160 - (tileImage.getWidth() >> 3)) + 4, 192 - (tileImage.getHeight() / 3), tileImage.getWidth() >> 2, tileImage.getHeight() / 3);
            g.drawImage(tileImage, ((160 - (tileImage.getWidth() >> 3)) + 4) - ((tileImage.getWidth() >> 2) * sx), (188 - (tileImage.getHeight() / 3)) - ((tileImage.getHeight() / 3) * sy), 0);
        }

        public void paintBanner(Graphics g) {
            if (phase >= 2) {
                g.setClip(0, 0, 320, 240);
                if (phase == 2) {
                    if (!reverse) {
                        // The board background is laid out in strips of boardBackImage's width,
                        // covering 352 px. slideIndex counts the strips showing, and a full
                        // slide-in moves on to filling the board (phase 3). When reverse is set,
                        // the strips are taken back, and then the next round is revealed (phase
                        // 1).
                        if (slideIndex < 352 / boardBackImage.getWidth()) {
                            slideIndex++;
                        } else {
                            assignTiles();
                            GameView.filledCount = 0;
                            phase = 3;
                        }
                    } else if (slideIndex > 0) {
                        slideIndex--;
                    } else {
                        reverse = false;
                        phase = 1;
                    }
                }
                for (int i = 352 / boardBackImage.getWidth() - slideIndex; i < 352 / boardBackImage.getWidth(); i++) {
                    g.drawImage(boardBackImage, i * boardBackImage.getWidth(), 240 - boardBackImage.getHeight() >> 1, 0);
                }
                GameView.this.sprites[0].draw(g, GameView.this.sprites[0].offsetX, GameView.this.sprites[0].offsetY);
                if (!reverse) {
                    GameView.this.sprites[0].offsetX = (352 / boardBackImage.getWidth() - slideIndex - 1) * boardBackImage.getWidth();
                } else {
                    GameView.this.sprites[0].offsetX = (352 / boardBackImage.getWidth() - slideIndex + 1) * boardBackImage.getWidth();
                }
                GameView.this.sprites[0].offsetY = 240 - boardBackImage.getHeight() >> 1;
                paintSequence(g);
                GameView.this.sprites[3].draw(g, GameView.this.sprites[3].offsetX, GameView.this.sprites[3].offsetY);
            }
        }

        public void paintScore(Graphics g) {
            GameCanvas game = GameView.this.game;
            TextRenderer textRenderer = GameCanvas.textRenderer;
            GameCanvas game1 = GameView.this.game;
            String str = new StringBuffer().append(GameCanvas.score).append("").toString();
            GameCanvas game2 = GameView.this.game;
            textRenderer.drawText(g, str, 314, 7, 24, GameCanvas.scoreFont, 13, 23);
        }
    }
}
