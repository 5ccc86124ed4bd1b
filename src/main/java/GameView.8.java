import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameView {

    GameCanvas game;

    public static int timer, comboTimer, clock, streak, barHeight, balance, stage;
    public static byte colorIndex;
    public static boolean paused;

    private int pendingState;
    protected int nextState, currentState;
    public int totalSteps, phase, offsetX, bonusCount, offsetY, transitionX, bannerTimer;
    public boolean running;

    public Graph cells, loader;
    public Backdrop backdrop;
    public Animator hud;
    public Board board;
    public EffectPart effectPart;

    public Actor[] sprites;

    public short[] actorTypes;

    public Image mapImage, nuqiImage, readyImage, goImage, gameOverImage, perfectImage, awesomeImage, goodImage, overlayImage, levelUpImage;

    public final class Board {

        public int fillLevel, frame, comboCount, bannerX;
        public int[] levelTimes = { 59, 20 }, digits[] = new int[2][7];

        public int lastLevel, lastMove, timeLeft, roundCount;

        public boolean exiting;
        public Image bannerImage;

        public void drawSlideIn(Graphics g) {
            // The banner slides in 32 px per frame up to 320, stays for bannerTimer frames, then
            // slides out to 640. At that point transitionX resets to 0, which also ends the
            // drawing.
            if (bannerTimer > 0 || transitionX != 0) {
                g.setClip(0, 0, 320, 240);
                if (bannerTimer > 0) {
                    if (transitionX < 320) {
                        transitionX += 32;
                    } else {
                        transitionX = 320;
                        bannerTimer--;
                    }
                } else {
                    if (transitionX < 640) {
                        transitionX += 32;
                    } else {
                        transitionX = 0;
                    }
                    if (transitionX == 0) {
                        if (roundCount > 1) {
                            roundCount--;
                        }
                        // The new round's fill level depends on score: above 8000 gives 6, above
                        // 5000 gives 5, and otherwise the level is left unchanged.
                        if (game.score > 8000) {
                            fillLevel = 6;
                        } else if (game.score > 5000) {
                            fillLevel = 5;
                        }
                        // timeLeft is reset to 599, and lastLevel and lastMove both become 599/100
                        // = 5.
                        lastLevel = lastMove = (timeLeft = 599) / 100;
                        frame++;
                        exiting = false;
                        bannerX = (320 - bannerImage.getWidth()) >> 1;
                    }
                }
                g.drawImage(levelUpImage, ((320 - levelUpImage.getWidth()) >> 1) + 320 - transitionX, (240 - levelUpImage.getHeight()) >> 1, 0);
            }
        }

        public void drawBlinkingText(Graphics g, int X, int Y, String msg, int baseX, boolean drawShadow) {
            g.setClip(0, 0, 320, 240);
            // The text is drawn on even baseX only, which gives the blinking. It rises by 2 px per
            // baseX unit, starting 20 px above Y at baseX 0.
            if (baseX % 2 == 0) {
                if (drawShadow) {
                    game.font.drawText(g, msg + "", X, Y - (20 - 2 * baseX), 17, game.largeFontImage, 13, 23);
                } else {
                    game.font.drawText(g, msg + "", X, Y - (20 - 2 * baseX), 17, game.smallFontImage, 9, 17);
                }
            }
        }

        public void drawScore(Graphics g) {
            game.font.drawText(g, game.score + "", 314, 7, 24, game.largeFontImage, 13, 23);
        }

    }

    public final class PuzzleBoard {

        /**
         * nodePos holds x,y pairs indexed by sprite: pair 0 is the cursor sprite's start and pairs
         * 1..15 are the board nodes, so node n (1-based) sits at nodePos[2n], nodePos[2n+1].
         * neighbors and linkTargets are indexed by node-1 and run in parallel: for node i,
         * neighbors[i][k] is the node jumped over and linkTargets[i][k] is the landing node, both
         * 0-based.
         */
        public int[] nodePos = { 143, 35, 143, 35, 127, 63, 159, 63, 111, 91, 143, 91, 175, 91, 95, 119, 127, 119, 159, 119, 191, 119, 79, 147, 111, 147, 143, 147, 175, 147, 207, 147 }, neighbors[] = { { 3, 5 }, { 6, 8 }, { 7, 9 }, { 0, 5, 10, 12 }, { 11, 13 }, { 0, 3, 12, 14 }, { 1, 8 }, { 2, 9 }, { 1, 6 }, { 2, 7 }, { 3, 12 }, { 4, 13 }, { 3, 5, 10, 14 }, { 4, 11 }, { 5, 12 } }, linkTargets[] = { { 1, 2 }, { 3, 4 }, { 4, 5 }, { 1, 4, 6, 7 }, { 7, 8 }, { 2, 4, 8, 9 }, { 3, 7 }, { 4, 8 }, { 4, 7 }, { 5, 8 }, { 6, 11 }, { 7, 12 }, { 7, 8, 11, 13 }, { 8, 12 }, { 9, 13 } };

        /**
         * rowStart gives the first cursor (1-based node) of each row, so row r holds nodes
         * rowStart[r]+1 .. rowStart[r+1]; step tracks the cursor's row, 0 to 4. nodeState is
         * 0-based per node: 1 means occupied, -1 means empty.
         */
        public int cursor, connected, step, secondsLeft, secondsUnit, rowStart[] = { 0, 4, 7, 11, 16 }, nodeState[] = new int[15];

        public boolean armed;
        public Image startImage;

        public void releaseImages() {
            if (loader != null) {
                loader.release();
            }
            sprites = null;
            actorTypes = null;
            mapImage = null;
            nuqiImage = readyImage = goImage = gameOverImage = perfectImage = awesomeImage = goodImage = startImage = null;
            System.gc();
        }

        public void update() {
            // The state switches at most once per call. On entering it, stateTicks is reset and
            // the state's init step runs before currentState is updated.
            if (nextState != currentState && nextState >= 40) {
                game.stateTicks = 0;
                switch (nextState) {
                    case 40:
                        initState();
                        break;
                    case 41:
                        resetTimer();
                        break;
                }
                currentState = nextState;
                return;
            }
        }

        public int tick() {
            pendingState = -1;
            switch (currentState) {
                case 40:
                    stepInit();
                    break;
                case 41:
                    updateRound();
                    break;
            }
            // Values of nextState below 40 belong to the outer game state machine. They are handed
            // out through the return value, and nextState is reset so update() does not switch
            // locally.
            if (nextState < 40) {
                pendingState = nextState;
                nextState = currentState;
            }
            return pendingState;
        }

        public void paintState(Graphics g) {
            switch (currentState) {
                case 40:
                    paintLoading(g);
                    break;
                case 41:
                    paintPlay(g);
                    break;
            }
        }

        public void handleKey(int keyCode) {
            switch (currentState) {
                case 40:
                    onIdle(keyCode);
                    break;
                case 41:
                    handleCommand(keyCode);
                    break;
            }
        }

        public void handleInput(int keyCode) {
            switch (currentState) {
                case 40:
                    onBegin(keyCode);
                    break;
                case 41:
                    ignoreKey(keyCode);
                    break;
            }
        }

        public void resetTimer() {
            timer = 0;
        }

        public void updateRound() {
            if (game.soundOn && game.currentMusic != 1) {
                game.stopMusic();
                game.player.load(5);
                game.player.setVolume(game.volume);
                game.player.play(-1);
                game.currentMusic = 1;
            }
            if (running) {
                if (sprites[0].state == 0) {
                    setSpriteState(1, (byte) 1);
                    setSpriteState(cursor, (byte) 3);
                }
                if (sprites[cursor].state == 2 && !armed && !paused) {
                    checkWin();
                    armed = true;
                }
                for (int i = 0; i < actorTypes.length; i++) {
                    sprites[i].update();
                }
            }
        }

        public void paintPlay(Graphics g) {
            g.setClip(0, 0, 320, 240);
            g.setColor(0);
            g.fillRect(0, 0, 320, 240);
            paintBackground(g);
            for (int i = actorTypes.length - 1; i > -1; i--) {
                sprites[i].draw(g, sprites[i].offsetX, sprites[i].offsetY);
            }
            paintHud(g);
            paintScene(g);
            HudIcons.drawSoftKey(g, game.softKeys, UiStrings.blankPair[0], 1);
            HudIcons.drawSoftKey(g, game.softKeys, UiStrings.blankPair[1], 2);
        }

        public void paintBackground(Graphics g) {
            g.setClip(0, 0, 320, 240);
            g.drawImage(mapImage, 0, 240 - mapImage.getHeight(), 0);
            g.drawImage(startImage, (320 - startImage.getWidth() >> 1) + 4, 240 - startImage.getHeight() + 2, 0);
        }

        public void handleCommand(int keyCode) {
            switch (keyCode) {
                case 2:
                case 50:
                    moveCursor(2);
                    break;
                case 3:
                    game.pendingAction = -23;
                    break;
                case 4:
                case 52:
                    moveCursor(1);
                    break;
                case 5:
                    if (running && !paused && armed) {
                        // Pressing select on an occupied node toggles its selection: a second
                        // press on the selected node deselects it. Pressing on an empty node tries
                        // to jump the selected peg into it.
                        if (nodeState[cursor - 1] == 1) {
                            if (cursor != connected) {
                                if (connected > -1) {
                                    setSpriteState(connected, (byte) 2);
                                }
                                setSpriteState(cursor, (byte) 4);
                                connected = cursor;
                            } else {
                                setSpriteState(cursor, (byte) 2);
                                connected = -1;
                            }
                        } else {
                            tryMatch();
                        }
                    }
                    break;
                case 6:
                case 54:
                    moveCursor(0);
                    break;
                case 8:
                case 56:
                    moveCursor(3);
                    break;
                case 10:
                    game.backPressed = true;
                    game.pendingAction = -13;
                    break;
            }
        }

        public void ignoreKey(int keyCode) {
            switch (keyCode) {
            }
        }

        private void initState() {
            totalSteps = 34;
            timer = 0;
        }

        // Loading is spread over several frames, one step per call.
        private void stepInit() {
            // With totalSteps 34, timer counts 0..24 as pure delay frames, then one load step per
            // frame from 25 to 33, and state 41 is requested at 34. The loading bar in
            // paintLoading draws one segment per timer value.
            if (timer <= totalSteps - 10) {
                timer++;
            } else if (timer == totalSteps - 9) {
                loader = new Graph();
                // Slot 0 is the cursor actor of type 0; slots 1..15 are the board pegs of type 1,
                // matching node numbers 1..15.
                sprites = new Actor[16];
                actorTypes = new short[16];
                for (int i = 0; i < actorTypes.length; i++) {
                    if (i < 1) {
                        actorTypes[i] = (short) i;
                        sprites[i] = new Actor((short) i);
                    } else {
                        actorTypes[i] = 1;
                        sprites[i] = new Actor((short) 1);
                    }
                }
                // All actors must exist and carry their type before the shared loader is filled,
                // and attach runs only after load, since each actor binds to the loaded graph.
                loader.load(actorTypes.length, actorTypes);
                for (int i = 0; i < actorTypes.length; i++) {
                    sprites[i].attach(loader);
                    setSpriteState(i, (byte) 1);
                    if (i < 1) {
                        sprites[i].action = (byte) i;
                    } else {
                        sprites[i].action = 1;
                    }
                    sprites[i].baseOffsetX = nodePos[2 * i];
                    sprites[i].offsetX = sprites[i].baseOffsetX;
                    sprites[i].baseOffsetY = nodePos[2 * i + 1];
                    sprites[i].offsetY = sprites[i].baseOffsetY;
                }
                timer++;
            } else if (timer == totalSteps - 8) {
                mapImage = game.images.load("map14");
                nuqiImage = game.images.load("nuqi");
                readyImage = game.images.load("ready");
                goImage = game.images.load("go");
                gameOverImage = game.images.load("gameover" + game.language);
                perfectImage = game.images.load("Perfect" + game.language);
                awesomeImage = game.images.load("Awesome" + game.language);
                goodImage = game.images.load("good" + game.language);
                timer++;
            } else if (timer == totalSteps - 7) {
                game.score = 0;
                offsetX = offsetY = comboTimer = phase = bonusCount = 0;
                // offsetX and offsetY end at -64; the zeroing on the line above is overwritten for
                // both.
                offsetX = -64;
                paused = running = false;
                offsetY = -64;
                timer++;
            } else if (timer == totalSteps - 6) {
                // random is a 0-based node index in 0..14 and marks the one empty node; every
                // other node is filled. Its sprite is random+1 because sprite 0 is the cursor.
                int random = HudIcons.randomInt(15);
                // The cursor starts on node 1 unless node 1 is the empty one (random 0), in which
                // case it starts on node 2.
                if (random != 0) {
                    cursor = 1;
                } else {
                    cursor = 2;
                }
                sprites[0].baseOffsetX = nodePos[2 * cursor];
                sprites[0].offsetX = sprites[0].baseOffsetX;
                sprites[0].baseOffsetY = nodePos[2 * cursor + 1];
                sprites[0].offsetY = sprites[0].baseOffsetY;
                connected = -1;
                step = 0;
                setSpriteState(0, (byte) 0);
                for (int i = 0; i < nodeState.length; i++) {
                    if (i != random) {
                        nodeState[i] = 1;
                    } else {
                        nodeState[i] = -1;
                        setSpriteState(i + 1, (byte) 0);
                    }
                }
                // armed starts true so the first move can happen before any win check has run.
                armed = true;
                secondsUnit = 0;
                // The clock starts at 30:00, counted as secondsLeft:secondsUnit, where secondsUnit
                // runs 59 down to 0.
                secondsLeft = 30;
                startImage = game.images.load("lee13");
                timer++;
            } else if (timer == totalSteps - 5) {
                timer++;
            } else if (timer == totalSteps - 4) {
                timer++;
            } else if (timer == totalSteps - 3) {
                timer++;
            } else if (timer == totalSteps - 2) {
                timer++;
            } else if (timer == totalSteps - 1) {
                timer++;
            } else {
                nextState = 41;
            }
        }

        private void paintLoading(Graphics g) {
            g.setClip(0, 0, 320, 240);
            g.setColor(0);
            g.fillRect(0, 0, 320, 240);
            g.setColor(16777215);
            g.drawRect(90, 122, 139, 12);
            for (int i = 0; i < timer; i++) {
                // i*4 & 63 cycles 0..60, so the grey level runs from 192 down to 64 and back,
                // making a repeating gradient across the bar. For example, i=8 gives 32, abs 0, so
                // color 64.
                int color = 64 + (Math.abs(32 - (i * 4 & 63)) * 4);
                g.setColor(color, color, color);
                g.fillRect(92 + i * 4, 124, 4, 9);
            }
            if (game.language == 0) {
                game.font.drawText(g, UiStrings.loadingText[game.language], 160, 210, 17, game.smallFontImage, 9, 17);
            } else {
                g.setClip(0, 0, 320, 240);
                g.setColor(16777215);
                g.drawString(UiStrings.loadingText[game.language], 160, 210, 17);
            }
        }

        private void onIdle(int keyCode) {
        }

        private void onBegin(int keyCode) {
        }

        public void paintTimer(Graphics g) {
            // The digits are taken before the countdown below, so a frame shows the value from
            // before that frame's decrement.
            int i = secondsLeft / 10, j = secondsLeft % 10, k = secondsUnit / 10, l = secondsUnit % 10;
            // The clock only runs while the cursor actor is in state 1, and paintTimer drives it,
            // so time only passes on frames that are painted.
            if (running && !paused && sprites[0].state == 1) {
                if (secondsUnit > 0) {
                    secondsUnit--;
                } else {
                    secondsUnit = 59;
                    secondsLeft--;
                }
                // On 00:00 input is disarmed and the cursor actor is switched to state 3, which
                // ends play.
                if (secondsLeft == 0 && secondsUnit == 0) {
                    armed = false;
                    setSpriteState(0, (byte) 3);
                }
            }
            game.font.drawText(g, i + "", 4, 7, 20, game.largeFontImage, 13, 23);
            game.font.drawText(g, j + "", 20, 7, 20, game.largeFontImage, 13, 23);
            game.font.drawText(g, ":", 36, 7, 20, game.largeFontImage, 13, 23);
            game.font.drawText(g, k + "", 52, 7, 20, game.largeFontImage, 13, 23);
            game.font.drawText(g, l + "", 68, 7, 20, game.largeFontImage, 13, 23);
        }

        // When no move is left, the remaining time is added to the score and the round ends.
        public void checkWin() {
            boolean shouldLevelUp = true;
            for (int i = 0; i < neighbors.length; i++) {
                if (nodeState[i] == 1) {
                    for (int j = 0; j < neighbors[i].length; j++) {
                        // The jumped-over node (neighbors) must be empty and the landing node
                        // (linkTargets) occupied. The peg then moves out of the empty node, across
                        // into it, and the occupied node is the one consumed.
                        if (nodeState[neighbors[i][j]] == -1 && nodeState[linkTargets[i][j]] == 1) {
                            shouldLevelUp = false;
                            break;
                        }
                    }
                }
                if (!shouldLevelUp) {
                    break;
                }
            }
            if (shouldLevelUp) {
                game.score += secondsLeft * 100;
                game.score += secondsUnit * 10;
                paused = true;
            }
        }

        public void tryMatch() {
            if (connected > -1) {
                // i and j convert the 1-based cursor and the connected node to 0-based indices for
                // the tables.
                int i = cursor - 1, j = connected - 1;
                for (int k = 0; k < neighbors[j].length; k++) {
                    if (neighbors[j][k] == i && nodeState[linkTargets[j][k]] == 1) {
                        // A match clears the selected node and the link target node, fills the
                        // cursor node, scores 150, and disarms input until updateRound sees the
                        // cursor sprite back in state 2 and runs checkWin.
                        setSpriteState(linkTargets[j][k] + 1, (byte) 5);
                        nodeState[linkTargets[j][k]] = -1;
                        setSpriteState(connected, (byte) 5);
                        nodeState[connected - 1] = -1;
                        connected = -1;
                        setSpriteState(cursor, (byte) 1);
                        nodeState[cursor - 1] = 1;
                        game.score += 150;
                        armed = false;
                        break;
                    }
                }
            }
        }

        /**
         * This maps a 1-based node to its row using rowStart: node 1 is row 0, 2-3 row 1, 4-6 row
         * 2, 7-10 row 3, 11-15 row 4. Left and right wrapping across rows keep step in sync this
         * way.
         */
        public void setLevelFor(int i) {
            if (i == 1) {
                step = 0;
            } else if (i <= 3) {
                step = 1;
            } else if (i <= 6) {
                step = 2;
            } else if (i <= 10) {
                step = 3;
            } else if (i <= 15) {
                step = 4;
            }
        }

        public void moveCursor(int key) {
            if (running && !paused && armed) {
                if (sprites[cursor].state == 3) {
                    setSpriteState(cursor, (byte) 2);
                }
                switch (key) {
                    case 0:
                        if (cursor < 15) {
                            cursor++;
                        } else {
                            cursor = 1;
                        }
                        setLevelFor(cursor);
                        break;
                    case 1:
                        if (cursor > 1) {
                            cursor--;
                        } else {
                            cursor = 15;
                        }
                        setLevelFor(cursor);
                        break;
                    case 2:
                        // Moving up from a row's first node jumps to node 1. Otherwise subtracting
                        // the current row number keeps the diagonal, so node 5 (row 2) goes to
                        // node 3. From node 1 it wraps to node 11.
                        if (cursor == rowStart[step]) {
                            step = 0;
                            cursor = 1;
                        } else if (step > 0) {
                            cursor -= step;
                            step--;
                        } else {
                            step = 4;
                            cursor = 11;
                        }
                        break;
                    case 3:
                        if (step < 4) {
                            step++;
                            // Moving down adds the new row number, so node 3 (row 1) goes to node
                            // 5 (row 2). From row 4 it wraps to node 1.
                            cursor += step;
                        } else {
                            step = 0;
                            cursor = 1;
                        }
                        break;
                }
                // State 3 on a peg marks the highlight under the cursor; it is only applied to
                // pegs resting in state 2, so a selected peg (state 4) keeps its look.
                if (sprites[cursor].state == 2) {
                    setSpriteState(cursor, (byte) 3);
                }
                sprites[0].offsetX = nodePos[2 * cursor];
                sprites[0].offsetY = nodePos[2 * cursor + 1];
            }
        }

        public void paintHud(Graphics g) {
            paintTimer(g);
            game.font.drawText(g, game.score + "", 314, 7, 24, game.largeFontImage, 13, 23);
        }

    }

}
