import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameView {
    GameCanvas canvas;
    public Graph auxGraph;
    public MenuScene menuScene;
    public HudIcons hudIcons;
    public ModeScene modeScene;
    public static int loadStep;
    private int nextState;
    protected int targetState;
    protected int currentState;
    public int loadTotal;
    public Actor[] actors;
    public Graph sceneGraph;
    public short[] actorTypes;
    public Image mapImage;
    public Image rageImage;
    public Image readyImage;
    public Image goImage;
    public Image gameOverImage;
    public Image perfectImage;
    public Image awesomeImage;
    public Image goodImage;
    public static int hitCount;
    public int messageTimer;
    public int readyOffset;
    public int messageType;
    public boolean playing;
    public static boolean gameOver;
    public int goOffset;
    public static int frameCount;
    public Image overlayImage;
    public static int stageIndex;
    public int bannerX;
    public int bannerHold;
    public Image levelUpImage;
    public static int effectTimer;
    public static byte modeFlag;

    // Scene with three rings of balls; states 40 (loading) and 41 (playing).
    public final class ReelScene {
        public int[] actorStart = {-50, -80, -50, -80, -50, -80};
        // Twelve (x, y) points per ring, outer ring first.
        public int[][] ringPoints = {{71, 28, 116, 3, 179, 3, 222, 28, 245, 72, 245, 129, 222, 171, 181, 195, 114, 195, 73, 170,
                47, 130, 47, 73},
                {93, 50, 127, 31, 169, 31, 200, 50, 217, 81, 217, 120, 200, 150, 171, 168, 125, 168, 94, 149, 76, 119,
                76, 82},
                {116, 71, 136, 57, 159, 57, 179, 71, 191, 89, 191, 110, 178, 128, 159, 141, 136, 141, 116, 128, 103,
                111, 103, 90}};
        public Image ballImage;
        public Image arrowImage;
        public Image taijiImage;
        public Image footerImage;
        public int[][] ballFrame = new int[3][4];
        public int[][] ballType = new int[3][4];
        public int[][] ballX = new int[3][4];
        public int[][] ballY = new int[3][4];
        public int[][] slotOrder = new int[3][4];
        public int[] positionIndex = new int[12];
        public int[] arrowPositions = {151, 58, 151, 143, 111, 99, 194, 99};
        public int selectedRing;
        public int rotateSteps;
        public boolean fastSpin;
        public int baseSpeed;
        public int pointerAngle;
        public int timeHigh;
        public int timeLow;
        public int matchCount;
        public int level;

        /**
         * This drops the shared images and actors so their memory can be reclaimed before another
         * scene loads.
         */
        public void release() {
            if (GameView.this.sceneGraph != null) {
                GameView.this.sceneGraph.release();
            }
            GameView.this.actors = null;
            GameView.this.actorTypes = null;
            GameView.this.mapImage = null;
            GameView.this.rageImage = null;
            GameView.this.readyImage = null;
            GameView.this.goImage = null;
            GameView.this.gameOverImage = null;
            GameView.this.perfectImage = null;
            GameView.this.awesomeImage = null;
            GameView.this.goodImage = null;
            GameView.this.levelUpImage = null;
            ballImage = null;
            arrowImage = null;
            taijiImage = null;
            footerImage = null;
            System.gc();
        }

        public void changeState() {
            // This only handles this scene's states, which are 40 and above. A switch happens only
            // when the target differs from the current state.
            if (GameView.this.targetState != GameView.this.currentState && GameView.this.targetState >= 40) {
                GameCanvas.sceneTicks = 0;
                switch (GameView.this.targetState) {
                    case 40:
                        startLoading();
                        break;
                    case 41:
                        startPlay();
                        break;
                    default:
                        break;
                }
                GameView.this.currentState = GameView.this.targetState;
                return;
            }
        }

        public int update() {
            GameView.this.nextState = -1;
            switch (GameView.this.currentState) {
                case 40:
                    updateLoading();
                    break;
                case 41:
                    updatePlay();
                    break;
                default:
                    break;
            }
            // A target below 40 leaves this scene. It is returned once, and targetState is reset
            // so the request does not repeat.
            if (GameView.this.targetState < 40) {
                GameView.this.nextState = GameView.this.targetState;
                GameView.this.targetState = GameView.this.currentState;
            }
            return GameView.this.nextState;
        }

        public void paint(Graphics graphics) {
            switch (GameView.this.currentState) {
                case 40:
                    paintLoading(graphics);
                    break;
                case 41:
                    paintPlay(graphics);
                    break;
                default:
                    break;
            }
        }

        public void keyPressed(int key) {
            switch (GameView.this.currentState) {
                case 40:
                    loadingKeyPressed(key);
                    break;
                case 41:
                    playKeyPressed(key);
                    break;
                default:
                    break;
            }
        }

        public void keyReleased(int key) {
            switch (GameView.this.currentState) {
                case 40:
                    loadingKeyReleased(key);
                    break;
                case 41:
                    playKeyReleased(key);
                    break;
                default:
                    break;
            }
        }

        public void startPlay() {
            GameView.loadStep = 0;
        }

        public void updatePlay() {
            // Music is started only once per play session. loadState 1 marks that it is running.
            if (GameView.this.canvas.soundOn && GameView.this.canvas.loadState != 1) {
                GameView.this.canvas.stopSound();
                GameCanvas.graph.prepare(5);
                GameCanvas.graph.start(GameView.this.canvas.musicTrack);
                GameCanvas.graph.setLoopCount(-1);
                GameView.this.canvas.loadState = 1;
            }
            if (GameView.this.playing) {
                for (int i = 0; i < GameView.this.actorTypes.length; i++) {
                    GameView.this.actors[i].update();
                }
            }
            if (GameView.this.playing && !GameView.gameOver) {
                checkMatch();
                updateRotation();
            }
            // Every ten matches the level rises and the level-up banner slides in.
            if (this.matchCount >= 10) {
                GameView.this.bannerX = 32;
                GameView.this.bannerHold = 10;
                this.matchCount = 0;
                level++;
            }
        }

        public void paintPlay(Graphics graphics) {
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 320, 240);
            paintMap(graphics);
            paintPointer(graphics);
            paintTaiji(graphics);
            paintBalls(graphics);
            paintArrows(graphics);
            for (int i = 0; i < GameView.this.actorTypes.length; i++) {
                GameView.this.actors[i].draw(graphics, GameView.this.actors[i].x, GameView.this.actors[i].y);
            }
            paintTimer(graphics);
            drawFrame(graphics, footerImage, 0, 320 - footerImage.getWidth() >> 1, 236 - footerImage.getHeight(), 0, 1, 1);
            paintLevelUp(graphics);
            paintScore(graphics);
            GameView.this.paintMessages(graphics);
            HudIcons.drawSoftKey(graphics, GameView.this.canvas.softKeyImage, UiStrings.softKeyLabels[0], 1);
            HudIcons.drawSoftKey(graphics, GameView.this.canvas.softKeyImage, UiStrings.softKeyLabels[1], 2);
        }

        public void paintMap(Graphics graphics) {
            graphics.setClip(0, 0, 320, 240);
            graphics.drawImage(GameView.this.mapImage, 0, 240 - GameView.this.mapImage.getHeight(), 0);
        }

        public void playKeyPressed(int key) {
            switch (key) {
                case 2:
                case 50:
                    // The up and down keys move the selection between rings 0..2. Selection is
                    // locked while a ring is turning or the banner is showing.
                    if (GameView.this.playing && !GameView.gameOver && GameView.this.bannerX == 0 && rotateSteps == 0 && selectedRing < 2) {
                        selectedRing++;
                    }
                    break;
                case 3:
                    GameCanvas.cameraY = -23;
                    break;
                case 4:
                case 52:
                    if (GameView.this.playing && !GameView.gameOver && GameView.this.bannerX == 0 && rotateSteps == 0) {
                        // A turn lasts three frames, one point per frame, which moves the ring one
                        // slot.
                        rotateSteps = -3;
                    }
                    break;
                case 5:
                    if (GameView.this.playing && !GameView.gameOver && GameView.this.bannerX == 0) {
                        fastSpin = true;
                        // Pressing the key snaps a pointer that is just short of a quadrant
                        // straight onto it, so the match there is not skipped.
                        if (pointerAngle > 75 && pointerAngle < 90) {
                            pointerAngle = 90;
                        } else if (pointerAngle > 165 && pointerAngle < 180) {
                            pointerAngle = 180;
                        } else if (pointerAngle > 255 && pointerAngle < 270) {
                            pointerAngle = 270;
                        }
                    }
                    break;
                case 6:
                case 54:
                    if (GameView.this.playing && !GameView.gameOver && GameView.this.bannerX == 0 && rotateSteps == 0) {
                        rotateSteps = 3;
                    }
                    break;
                case 8:
                case 56:
                    if (GameView.this.playing && !GameView.gameOver && GameView.this.bannerX == 0 && rotateSteps == 0 && selectedRing > 0) {
                        selectedRing--;
                    }
                    break;
                case 10:
                    GameView.this.canvas.exitRequested = true;
                    GameCanvas.cameraY = -13;
                    break;
                default:
                    break;
            }
        }

        public void playKeyReleased(int key) {
            switch (key) {
                case 5:
                    fastSpin = false;
                    break;
                default:
                    break;
            }
        }

        private void startLoading() {
            GameView.this.loadTotal = 34;
            GameView.loadStep = 0;
        }

        // Loads the scene one step per frame so the progress bar can advance.
        private void updateLoading() {
            // loadTotal is 34, so steps 0..24 only advance the bar. The real work happens in steps
            // 25..29, steps 30..33 are idle, and step 34 switches to play.
            if (GameView.loadStep <= GameView.this.loadTotal - 10) {
                GameView.loadStep++;
            } else if (GameView.loadStep == GameView.this.loadTotal - 9) {
                GameView.this.sceneGraph = new Graph();
                GameView.this.actors = new Actor[3];
                GameView.this.actorTypes = new short[3];
                for (int i = 0; i < GameView.this.actorTypes.length; i++) {
                    GameView.this.actorTypes[i] = 0;
                    GameView.this.actors[i] = new Actor((short) 0);
                }
                GameView.this.sceneGraph.init(GameView.this.actorTypes.length, GameView.this.actorTypes);
                for (int i = 0; i < GameView.this.actorTypes.length; i++) {
                    GameView.this.actors[i].setGraph(GameView.this.sceneGraph);
                    GameView.this.setActorAction(i, (byte) 0);
                    GameView.this.actors[i].mode = 1;
                    // actorStart holds (x, y) pairs for the three actors, which sit off-screen
                    // until a match moves them.
                    GameView.this.actors[i].startX = actorStart[i * 2];
                    GameView.this.actors[i].x = GameView.this.actors[i].startX;
                    GameView.this.actors[i].startY = actorStart[i * 2 + 1];
                    GameView.this.actors[i].y = GameView.this.actors[i].startY;
                }
                GameView.loadStep++;
            } else if (GameView.loadStep == GameView.this.loadTotal - 8) {
                GameView.this.mapImage = GameCanvas.images.get("map16");
                GameView.this.rageImage = GameCanvas.images.get("nuqi");
                GameView.this.readyImage = GameCanvas.images.get("ready");
                GameView.this.goImage = GameCanvas.images.get("go");
                GameView.this.gameOverImage = GameCanvas.images.get("gameover" + GameView.this.canvas.language);
                GameView.this.perfectImage = GameCanvas.images.get("Perfect" + GameView.this.canvas.language);
                GameView.this.awesomeImage = GameCanvas.images.get("Awesome" + GameView.this.canvas.language);
                GameView.this.goodImage = GameCanvas.images.get("good" + GameView.this.canvas.language);
                GameView.this.levelUpImage = GameCanvas.images.get("levelup" + GameView.this.canvas.language);
                GameView.loadStep++;
            } else if (GameView.loadStep == GameView.this.loadTotal - 7) {
                GameCanvas.score = 0;
                GameView.hitCount = 0;
                GameView.this.messageTimer = 0;
                GameView.this.readyOffset = -64;
                GameView.this.messageType = 0;
                GameView.this.playing = false;
                GameView.gameOver = false;
                GameView.this.goOffset = -64;
                GameView.loadStep++;
            } else if (GameView.loadStep == GameView.this.loadTotal - 6) {
                ballImage = GameCanvas.images.get("ball2");
                arrowImage = GameCanvas.images.get("xuanzhuan2");
                taijiImage = GameCanvas.images.get("taiji");
                footerImage = GameCanvas.images.get("lee14");
                for (int ring = 0; ring < ballType.length; ring++) {
                    for (int slot = 0; slot < ballType[ring].length; slot++) {
                        ballType[ring][slot] = HudIcons.randomValue(5);
                        slotOrder[ring][slot] = slot;
                        // Slots are placed every three points around a ring, at points 0, 3, 6 and
                        // 9, matching positionIndex values of slot * 3.
                        ballX[ring][slot] = ringPoints[ring][slot * 6];
                        ballY[ring][slot] = ringPoints[ring][slot * 6 + 1];
                        ballFrame[ring][slot] = -10;
                        positionIndex[ring * ballType[ring].length + slot] = slot * 3;
                    }
                }
                ensureMatchable(0);
                rotateSteps = 0;
                selectedRing = 0;
                fastSpin = false;
                baseSpeed = 5;
                pointerAngle = 0;
                timeHigh = 20;
                timeLow = 0;
                matchCount = 0;
                level = 0;
                GameView.loadStep++;
            } else if (GameView.loadStep == GameView.this.loadTotal - 5) {
                GameView.loadStep++;
            } else if (GameView.loadStep == GameView.this.loadTotal - 4) {
                GameView.loadStep++;
            } else if (GameView.loadStep == GameView.this.loadTotal - 3) {
                GameView.loadStep++;
            } else if (GameView.loadStep == GameView.this.loadTotal - 2) {
                GameView.loadStep++;
            } else if (GameView.loadStep == GameView.this.loadTotal - 1) {
                GameView.loadStep++;
            } else {
                GameView.this.targetState = 41;
            }
        }

        private void paintLoading(Graphics graphics) {
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 320, 240);
            graphics.setColor(16777215);
            graphics.drawRect(90, 122, 139, 12);
            for (int i = 0; i < GameView.loadStep; i++) {
                // This shade cycles every 16 cells, fading down from 192 to 64 and back, and each
                // cell is 4 pixels wide. With 34 steps, the bar covers 136 of the 139 pixel
                // border.
                int shade = 64 + (Math.abs(32 - (i << 2 & 0x3f)) << 2);
                graphics.setColor(shade, shade, shade);
                graphics.fillRect(92 + (i << 2), 124, 4, 9);
            }
            if (GameView.this.canvas.language == 0) {
                GameCanvas.font.drawString(graphics, UiStrings.loadingText[GameView.this.canvas.language], 160, 210, 17, GameCanvas.smallFont, 9, 17);
            } else {
                graphics.setClip(0, 0, 320, 240);
                graphics.setColor(16777215);
                graphics.drawString(UiStrings.loadingText[GameView.this.canvas.language], 160, 210, 17);
            }
        }

        private void loadingKeyPressed(int key) {}

        private void loadingKeyReleased(int key) {}

        public void paintTimer(Graphics graphics) {
            int highTens = timeHigh / 10;
            int highOnes = timeHigh % 10;
            int lowTens = timeLow / 10;
            int lowOnes = timeLow % 10;
            int extra = 0;
            if (GameView.this.playing && !GameView.gameOver && GameView.this.bannerX == 0) {
                // Higher levels make the clock run faster.
                int step;
                if (level <= 2) {
                    step = 1;
                } else if (level <= 5) {
                    step = 2;
                } else if (level <= 8) {
                    step = 3;
                } else {
                    step = 4;
                }
                // timeHigh and timeLow form a minutes:seconds clock. The step grows with level: 1
                // up to level 2, 4 from level 9. If timeLow drops below zero, the clock borrows 59
                // and not 60, which makes each minute one step shorter.
                timeLow -= step;
                if (timeLow < 0 && timeHigh > 0) {
                    timeLow = 59;
                    timeHigh--;
                }
                // The game ends at 0:00. A negative remainder left by a large step is clamped back
                // to zero.
                if (timeHigh == 0 && timeLow <= 0) {
                    timeLow = 0;
                    GameView.gameOver = true;
                }
            }
            GameCanvas.font.drawString(graphics, highTens + "", 4, 7, 20, GameCanvas.largeFont, 13, 23);
            GameCanvas.font.drawString(graphics, highOnes + "", 20, 7, 20, GameCanvas.largeFont, 13, 23);
            GameCanvas.font.drawString(graphics, ":", 36, 7, 20, GameCanvas.largeFont, 13, 23);
            GameCanvas.font.drawString(graphics, lowTens + "", 52, 7, 20, GameCanvas.largeFont, 13, 23);
            GameCanvas.font.drawString(graphics, lowOnes + "", 68, 7, 20, GameCanvas.largeFont, 13, 23);
        }

        public void paintPointer(Graphics graphics) {
            graphics.setClip(0, 0, 320, 240);
            if (GameView.this.playing && !GameView.gameOver && GameView.this.bannerX == 0) {
                if (!fastSpin) {
                    // In slow mode the pointer steps 5 degrees, and 355 is the last value before
                    // it wraps, so every multiple of 90 is reached exactly. The pointer only
                    // advances while play is active and no level-up banner is showing.
                    pointerAngle += 5;
                    if (pointerAngle > 355) {
                        pointerAngle = 0;
                    }
                } else {
                    pointerAngle += 15;
                    // In fast mode the pointer moves 15 degrees per frame, and angles just short
                    // of 90, 180 or 270 snap onto them so that checkMatch can see an exact
                    // quadrant. Nothing snaps before 0, because the pointer wraps past 345 back to
                    // 0, and 0 is checked on the next frame.
                    if (pointerAngle > 75 && pointerAngle < 90) {
                        pointerAngle = 90;
                    } else if (pointerAngle > 165 && pointerAngle < 180) {
                        pointerAngle = 180;
                    } else if (pointerAngle > 255 && pointerAngle < 270) {
                        pointerAngle = 270;
                    }
                    if (pointerAngle > 345) {
                        pointerAngle = 0;
                    }
                }
            }
            graphics.setColor(15240703);
            // Three arcs, each slightly narrower than the last, draw the pointer with its outer
            // edge first. Arc angles run counterclockwise, so the start angle falls as
            // pointerAngle rises, which turns the pointer clockwise.
            graphics.fillArc(60, 13, 200, 200, 133 - pointerAngle, 6);
            graphics.setColor(10223871);
            graphics.fillArc(60, 13, 200, 200, 135 - pointerAngle, 4);
            graphics.setColor(6488735);
            graphics.fillArc(60, 13, 200, 200, 137 - pointerAngle, 3);
        }

        // Scores when the pointer rests on a slot whose balls match on all three rings.
        public void checkMatch() {
            // This only fires when the pointer sits exactly on 0, 90, 180 or 270, so pointerAngle
            // / 90 lies in 0..3 and picks the slot. The third comparison adds nothing, since the
            // first two already imply it. It is skipped while a ring is still turning, because
            // slotOrder is only updated once the turn finishes.
            if (rotateSteps == 0 && pointerAngle % 90 == 0 && ballType[0][slotOrder[0][pointerAngle / 90]] == ballType[1][slotOrder[1][pointerAngle / 90]]
                    && ballType[1][slotOrder[1][pointerAngle / 90]] == ballType[2][slotOrder[2][pointerAngle / 90]]
                    && ballType[0][slotOrder[0][pointerAngle / 90]] == ballType[2][slotOrder[2][pointerAngle / 90]]) {
                for (int i = 0; i < 3; i++) {
                    // Matched balls get a new random type and restart their pop-in at frame -10.
                    // ensureMatchable(1) relies on that negative frame to find one of the renewed
                    // balls.
                    ballType[i][slotOrder[i][pointerAngle / 90]] = HudIcons.randomValue(5);
                    ballFrame[i][slotOrder[i][pointerAngle / 90]] = -10;
                    // Each ring's actor is moved onto the matched ball, offset by 12 pixels, and
                    // starts action 1 only if it is idle.
                    GameView.this.actors[i].x = ballX[i][slotOrder[i][pointerAngle / 90]] + 12;
                    GameView.this.actors[i].y = ballY[i][slotOrder[i][pointerAngle / 90]] + 12;
                    if (GameView.this.actors[i].action == 0) {
                        GameView.this.setActorAction(i, (byte) 1);
                    }
                }
                ensureMatchable(1);
                // Points per match grow in the same level bands as the timer speed.
                if (level <= 2) {
                    GameCanvas.score += 30;
                } else if (level <= 5) {
                    GameCanvas.score += 50;
                } else if (level <= 8) {
                    GameCanvas.score += 80;
                } else {
                    GameCanvas.score += 100;
                }
                matchCount++;
                // Each match adds a minute, and the clock is capped at 12:00.
                timeHigh++;
                if (timeHigh > 11) {
                    timeHigh = 12;
                    timeLow = 0;
                }
            }
        }

        // Makes sure a ball type of the outer ring also exists on the other two rings.
        public void ensureMatchable(int mode) {
            int found = 0;
            int freeSlot = HudIcons.randomValue(4);
            int source = 0;
            int renewed = 0;
            if (mode == 1) {
                for (; ballFrame[0][source] < 0; source++) {}
                for (; ballFrame[0][renewed] > 0; renewed++) {}
                while (ballType[0][source] == ballType[0][renewed]) {
                    ballType[0][renewed] = HudIcons.randomValue(5);
                }
            }
            for (int slot = 0; slot < 4; slot++) {
                if (ballType[0][source] == ballType[1][slot]) {
                    found = 1;
                }
            }
            if (found == 0) {
                // The loop keeps drawing random slots until it finds one whose frame is not
                // positive. It relies on such a slot existing on this ring.
                for (; ballFrame[1][freeSlot] > 0; freeSlot = HudIcons.randomValue(4)) {}
                ballType[1][freeSlot] = ballType[0][source];
            }
            int foundInner = 0;
            int innerSlot = HudIcons.randomValue(4);
            for (int slot = 0; slot < 4; slot++) {
                if (ballType[0][source] == ballType[2][slot]) {
                    foundInner = 1;
                }
            }
            if (foundInner == 0) {
                for (; ballFrame[2][innerSlot] > 0; innerSlot = HudIcons.randomValue(4)) {}
                ballType[2][innerSlot] = ballType[0][source];
            }
        }

        public void paintTaiji(Graphics graphics) {
            drawFrame(graphics, taijiImage, 0, 118, 70, 0, 1, 1);
        }

        public void paintArrows(Graphics graphics) {
            drawFrame(graphics, arrowImage, 0, arrowPositions[0], arrowPositions[1] - 30 * selectedRing, 0, 3, 1);
            drawFrame(graphics, arrowImage, 0, arrowPositions[2], arrowPositions[3] + 30 * selectedRing, 0, 3, 1);
            drawFrame(graphics, arrowImage, 0, arrowPositions[4] - 30 * selectedRing, arrowPositions[5], 1, 3, 1);
            drawFrame(graphics, arrowImage, 0, arrowPositions[6] + 30 * selectedRing, arrowPositions[7], 2, 3, 1);
        }

        // Turns the selected ring one position per frame; the slot order shifts once the turn ends.
        public void updateRotation() {
            if (rotateSteps != 0) {
                int direction = 0;
                if (rotateSteps > 0) {
                    direction = 1;
                    // positionIndex keeps four entries per ring in ring order, and selectedRing
                    // counts from the inner ring, so the touched range is ring (2 - selectedRing).
                    // For example, selectedRing 0 covers indices 8..11, which is the inner ring 2.
                    // Each index wraps within 0..11, the twelve points of a ring.
                    for (int i = (2 - selectedRing) * 4; i < positionIndex.length - selectedRing * 4; i++) {
                        if (positionIndex[i] < positionIndex.length - 1) {
                            positionIndex[i]++;
                        } else {
                            positionIndex[i] = 0;
                        }
                    }
                    rotateSteps--;
                } else if (rotateSteps < 0) {
                    direction = 2;
                    for (int i = (2 - selectedRing) * 4; i < positionIndex.length - selectedRing * 4; i++) {
                        if (positionIndex[i] > 0) {
                            positionIndex[i]--;
                        } else {
                            positionIndex[i] = positionIndex.length - 1;
                        }
                    }
                    rotateSteps++;
                }
                for (int slot = 0; slot < 4; slot++) {
                    // Each point index is doubled to reach its x entry in ringPoints, because
                    // every ring stores twelve (x, y) pairs as 24 ints. Index 3 reads x at 6 and y
                    // at 7.
                    ballX[2 - selectedRing][slot] = ringPoints[2 - selectedRing][positionIndex[(2 - selectedRing) * 4 + slot] << 1];
                    ballY[2 - selectedRing][slot] = ringPoints[2 - selectedRing][(positionIndex[(2 - selectedRing) * 4 + slot] << 1) + 1];
                }
                if (rotateSteps == 0) {
                    if (direction == 1) {
                        int last = slotOrder[2 - selectedRing][3];
                        for (int slot = 3; slot > 0; slot--) {
                            slotOrder[2 - selectedRing][slot] = slotOrder[2 - selectedRing][slot - 1];
                        }
                        slotOrder[2 - selectedRing][0] = last;
                    } else if (direction == 2) {
                        int first = slotOrder[2 - selectedRing][0];
                        for (int slot = 0; slot < 3; slot++) {
                            slotOrder[2 - selectedRing][slot] = slotOrder[2 - selectedRing][slot + 1];
                        }
                        slotOrder[2 - selectedRing][3] = first;
                    }
                }
            }
        }

        public void paintBalls(Graphics graphics) {
            int[] frames = {0, 1, 2, 3, 4, 3};
            graphics.setClip(0, 0, 320, 240);
            for (int ring = 0; ring < ballType.length; ring++) {
                for (int slot = 0; slot < ballType[ring].length; slot++) {
                    // Frames count up from -10 to 5. Negative frames are not drawn, which gives a
                    // delay, and frames[] maps 0..5 onto image columns, holding on column 3.
                    if (ballFrame[ring][slot] < 5) {
                        ballFrame[ring][slot]++;
                    }
                    if (ballFrame[ring][slot] > -1) {
                        drawFrame(graphics, ballImage, ballType[ring][slot], ballX[ring][slot], ballY[ring][slot], frames[ballFrame[ring][slot]], 5, 5);
                    }
                }
            }
        }

        // Draws one cell of an image split into columns x rows frames.
        public void drawFrame(Graphics graphics, Image image, int row, int x, int y, int column, int columns, int rows) {
            // The clip limits drawing to a single cell, and the image is shifted so that cell
            // lands at (x, y). For example, a 100x50 image split 5x5 uses 20x10 cells.
            graphics.setClip(x, y, image.getWidth() / columns, image.getHeight() / rows);
            graphics.drawImage(image, x - column * (image.getWidth() / columns), y - row * (image.getHeight() / rows), 0);
        }

        public void paintLevelUp(Graphics graphics) {
            // The banner slides in by 32 per frame until bannerX reaches 320. It holds there for
            // bannerHold frames, then slides out until 640 and resets to 0. While bannerX is
            // non-zero, input, the timer and matching are all paused.
            if (GameView.this.bannerHold > 0 || GameView.this.bannerX != 0) {
                graphics.setClip(0, 0, 320, 240);
                if (GameView.this.bannerHold > 0) {
                    if (GameView.this.bannerX < 320) {
                        GameView.this.bannerX += 32;
                    } else {
                        GameView.this.bannerX = 320;
                        GameView.this.bannerHold--;
                    }
                } else if (GameView.this.bannerX < 640) {
                    GameView.this.bannerX += 32;
                } else {
                    GameView.this.bannerX = 0;
                }
                // The image is centered when bannerX is 320. It enters from the right and leaves
                // to the left.
                graphics.drawImage(GameView.this.levelUpImage, (320 - GameView.this.levelUpImage.getWidth() >> 1) + 320 - GameView.this.bannerX,
                        240 - GameView.this.levelUpImage.getHeight() >> 1, 0);
            }
        }

        public void paintScore(Graphics graphics) {
            GameCanvas.font.drawString(graphics, GameCanvas.score + "", 314, 7, 24, GameCanvas.largeFont, 13, 23);
        }
    }
}
