import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameView {

    GameCanvas game;
    public Graph loader;
    public Backdrop backdrop;
    public MenuView background;
    public Lanes effects;
    public Board menu;
    public ButtonPart buttonPart;
    public EffectPart effectPart;
    public static int timer;
    private int pendingState;
    protected int nextState;
    protected int currentState;
    public Actor[] sprites;
    public Graph cells;
    public short[] actorTypes;
    public Image mapImage;
    public Image nuqiImage;
    public Image readyImage;
    public Image goImage;
    public Image gameOverImage;
    public Image perfectImage;
    public Image awesomeImage;
    public Image goodImage;
    public static int frameIndex;
    public int phase;
    public int offsetX;
    public int bonusCount;
    public boolean running;
    public static boolean paused;
    public static int barHeight;
    public static int comboCount;
    public int[] lanePattern = new int[]{5, 2, 3, 4};
    public Image overlayImage;
    public static int clock;
    public int transitionX;
    public int bannerTimer;
    public Image levelUpImage;
    // stage table: five entries per section (distance threshold, then four slot counts)
    public int[] attempts;
    public static int dirty;
    public static boolean ended;
    public static byte colorIndex;

    public final class Board {

        public int[] levelTimes = new int[]{59, 20};
        public Image sceneImage;
        public int timeLeft;
        public Image frameImage;
        public Image fadeImage;
        public int gridSize = 7;
        public int[][] cells = new int[gridSize][gridSize];
        public int[][] marks = new int[gridSize][gridSize];
        public int[][] nextCells = new int[gridSize][gridSize];
        public int flashTimer;
        public boolean flashing;
        public int lives;
        public int bestTime;
        public int lastMove;
        public int cursorRow;
        public int cursorCol;
        public boolean boardFull;
        public int[][] digits = new int[2][7];
        public int[][] blocks = new int[gridSize][gridSize];
        public int labelTimer;
        public int bonusPoints;
        public int barY;
        public int fillLevel;
        public int frame;
        public int comboTimer;
        public int comboCount;
        public int roundCount;
        public boolean exiting;
        public Image bannerImage;
        public int stage;
        public int bannerX;

        public void release(){
            // The cell graph is released before the references are cleared. System.gc at the end
            // then asks the VM to reclaim the images.
            if (GameView.this.cells != null) GameView.this.cells.do_();
            if (sprites != null) sprites = null;
            if (actorTypes != null) actorTypes = null;
            if (mapImage != null) mapImage = null;
            if (nuqiImage != null) nuqiImage = null;
            if (readyImage != null) readyImage = null;
            if (goImage != null) goImage = null;
            if (gameOverImage != null) gameOverImage = null;
            if (perfectImage != null) perfectImage = null;
            if (awesomeImage != null) awesomeImage = null;
            if (goodImage != null) goodImage = null;
            sceneImage = null;
            frameImage = null;
            fadeImage = null;
            if (levelUpImage != null) levelUpImage = null;
            bannerImage = null;
            System.gc();
        }

        public void update(){
            // States below 40 belong to the outer screen flow. runState hands them back through
            // pendingState instead of entering them here.
            if (GameView.this.nextState != GameView.this.currentState && GameView.this.nextState >= 40){
                GameCanvas.frameCounter = 0;
                switch (GameView.this.nextState){
                    case 40:
                        resetCounter();
                        break;
                    case 41:
                        resetTimer();
                        break;
                    default:
                        break;
                }
                GameView.this.currentState = GameView.this.nextState;
            }
        }

        public int runState(){
            GameView.this.pendingState = -1;
            switch (GameView.this.currentState){
                case 40:
                    loadStage();
                    break;
                case 41:
                    tick();
                    break;
                default:
                    break;
            }
            // The requested outer state is returned once, and nextState is put back so the next
            // update sees no change.
            if (GameView.this.nextState < 40){
                GameView.this.pendingState = GameView.this.nextState;
                GameView.this.nextState = GameView.this.currentState;
            }
            return GameView.this.pendingState;
        }

        public void render(Graphics g){
            switch (GameView.this.currentState){
                case 40:
                    drawLoading(g);
                    break;
                case 41:
                    drawScene(g);
                    break;
                default:
                    break;
            }
        }

        public void stepInput(int key){
            switch (GameView.this.currentState){
                case 40:
                    onIdle(key);
                    break;
                case 41:
                    handleKey(key);
                    break;
                default:
                    break;
            }
        }

        public void stepScene(int key){
            switch (GameView.this.currentState){
                case 40:
                    onTick(key);
                    break;
                case 41:
                    dispatch(key);
                    break;
                default:
                    break;
            }
        }

        public void resetTimer(){
            GameView.timer = 0;
        }

        public void tick(){
            if (running && !GameView.paused){
                moveObjects();
                checkHits();
                advanceStage();
                // Every 100 frames, while flashing is on, the flash is restarted for 12 frames.
                if (GameCanvas.frameCounter % 100 == 0 && flashing){
                    flashTimer = 12;
                }
                sprites[0].animate();
            }
        }

        public void drawScene(Graphics g){
            g.setClip(0, 0, 320, 240);
            g.setColor(0);
            g.fillRect(0, 0, 320, 240);
            g.drawImage(frameImage, 320 - frameImage.getWidth() >> 1, 223, 36);
            drawLanes(g);
            drawScore(g);
            drawBackground(g);
            drawGauge(g, 56, 5, 21, 20, 7, fillLevel);
            if (running){
                sprites[0].draw(g, sprites[0].offsetX, sprites[0].offsetY);
            }
            drawActors(g);
            // bonus points float up, then are added to the score
            if (labelTimer > 0){
                drawLabel(g, 160, 120, bonusPoints + "", labelTimer, true);
                labelTimer--;
                // The score is only increased when the countdown reaches 0, so the label shows
                // first and the points are added once.
                if (labelTimer == 0){
                    GameCanvas.score += bonusPoints;
                }
            }
            drawTransition(g);
            drawHud(g);
            GameView.this.drawOverlay(g);
            HudIcons.drawSoftKey(g, game.softKeyFont, Texts.softKeys[0], 1);
            HudIcons.drawSoftKey(g, game.softKeyFont, Texts.softKeys[1], 2);
        }

        public void drawBackground(Graphics g){
            g.setClip(0, 0, 320, 240);
            if (GameCanvas.lastKey != -5){
                g.drawImage(frameImage, 320 - frameImage.getWidth() >> 1, 223, 36);
            }
            g.drawImage(mapImage, 0, 240 - mapImage.getHeight(), 0);
        }
    }

    public final class Lanes {
        public Image cloudA, cloudC;
        public Image bottomImage;

        public int bgOffsetY;
        public int bannerY;
        public boolean introDone;
        public int frameCount;
        public int spawnDelay;
        public int shadowOffset;
        public int nextSpawnTime;
        public int counter;
        public int[] enemyTimers;
        public int[] comboTimers;
        public int currentSection;

        public int bonusScore;
        public int lastKilledBy;
        public int labelY;

        public int shakeTicks;

        public int lastEnemyY;

        public int activeCount;

        public Lanes(){
            this.enemyTimers = new int[10];
            this.comboTimers = new int[4];
        }

        public void checkCollision(int enemyIndex, int frogIndex, int validCount){
            // Nothing happens unless the two bounds overlap, that is, unless compareValues returns
            // a positive result.
            if (HudIcons.compareValues(sprites[enemyIndex].computeBounds(1), sprites[frogIndex].computeBounds(0)) <= 0){
                return;
            }

            if ((sprites[enemyIndex].state == 2 || sprites[enemyIndex].state == 10)
                    && (sprites[frogIndex].action == 2 || sprites[frogIndex].action == 3)){
                // After a hit, counter and nextSpawnTime are set so the rewind runs for 720
                // frames, and the scroll stops and reverses until then.
                this.counter = this.frameCount;
                this.nextSpawnTime = this.frameCount + 720;
                setSpriteState(frogIndex, (byte)2);

                if (sprites[frogIndex].action == 3){
                    // GameView.clock is used here both as a sprite index and as the number of
                    // lives left, so the life icon being removed is sprite[clock].
                    setSpriteState(GameView.clock, (byte)2);
                    GameView.clock--;
                    this.shakeTicks = 10;
                }

                if (GameView.clock > 0){
                    if (sprites[enemyIndex].state == 2){
                        setSpriteState(enemyIndex, (byte)1);
                    } else if (sprites[enemyIndex].state == 10){
                        setSpriteState(enemyIndex, (byte)9);
                    }
                    this.introDone = false;

                    if (validCount > 0){
                        refillSlots(validCount);
                    }
                    removeOffscreen();
                }
            }

            if (sprites[frogIndex].action == 4 || sprites[frogIndex].action == 5){
                setSpriteState(frogIndex, (byte)2);
                if (sprites[frogIndex].action == 4){
                    GameCanvas.score += 200;
                    this.bonusScore = 10;
                    this.lastKilledBy = sprites[frogIndex].offsetX;
                    this.labelY = sprites[frogIndex].offsetY;
                }
                // Restoring a life only works while clock is below 3. This keeps clock within the
                // three icon sprites, 1..3.
                if (sprites[frogIndex].action == 5 && GameView.clock < 3){
                    GameView.clock++;
                    setSpriteState(GameView.clock, (byte)1);
                }
            }
        }

        public void moveLane(int spriteIndex, int speed){
            if (spriteIndex > 0){
                Actor actor = sprites[spriteIndex];

                // lane sprites bounce between the screen edges
                if (spriteIndex < 24 && actor.state == 1){
                    if (actor.direction == 0){
                        actor.offsetX -= actor.velocity;
                        if (actor.offsetX < 16){
                            actor.direction = 1;
                        }
                    } else {
                        actor.offsetX += actor.velocity;
                        if (actor.offsetX > 304){
                            actor.direction = 0;
                        }
                    }
                }

                if (!this.introDone){
                    if (this.frameCount >= this.counter){
                        actor.offsetY += speed;
                    }
                } else {
                    actor.offsetY -= speed;
                    // While rewinding, a sprite snaps back to its saved baseOffsetY once
                    // frameCount drops to counter.
                    if (this.frameCount <= this.counter){
                        actor.offsetY = actor.baseOffsetY;
                    }
                }
            }

        }

        public void fillSlots(int slot1, int slot2, int slot3, int slot4){
            this.comboTimers[0] = slot1;
            this.comboTimers[1] = slot2;
            this.comboTimers[2] = slot3;
            this.comboTimers[3] = slot4;

            int slot;
            // Only the first two counts are placed here. comboTimers[2] and [3] are used up later
            // by refillSlots.
            for (slot = 0; slot < this.comboTimers.length - 2; slot++){
                for (int i = 0; i < this.comboTimers[slot]; i++){
                    int k = HudIcons.randomInt(10);
                    // This draws again until it finds an empty slot. If the two counts add up to
                    // more than 10, no empty slot is left and the loop never ends.
                    while (this.enemyTimers[k] > 0){
                        k = HudIcons.randomInt(10);
                    }

                    if (slot == 0){
                        // Slot k in the first group always maps to sprite k+4, giving indices
                        // 4..13. The second group maps to k+14, giving 14..23.
                        this.enemyTimers[k] = k + 4;
                    } else if (slot == 1){
                        this.enemyTimers[k] = k + 14;
                    }
                }
            }

            for (int i = 0; i < this.enemyTimers.length; i++){
                if (this.enemyTimers[i] > 0){
                    sprites[this.enemyTimers[i]].direction = (byte)HudIcons.randomInt(2);
                    // The velocity is 2, 4 or 6 pixels per frame. offsetX is a multiple of 16 from
                    // 16 to 160.
                    sprites[this.enemyTimers[i]].velocity = 2 * ((byte)HudIcons.randomInt(3) + 1);
                    sprites[this.enemyTimers[i]].offsetX = 16 * ((byte)HudIcons.randomInt(10) + 1);
                    // Sprites are spaced 128 pixels apart by slot, starting one screen above. For
                    // example, slot 0 sits at -240 and slot 2 at -496.
                    sprites[this.enemyTimers[i]].offsetY = -128 * i - 240;
                    sprites[this.enemyTimers[i]].baseOffsetY = sprites[this.enemyTimers[i]].offsetY;
                }
            }
        }

        public void resetLanes(){
            for (int i = 26; i < sprites.length; i++){
                if (sprites[i].state == 0){
                    setSpriteState(i, (byte)1);
                }

                sprites[i].offsetX = (1 + HudIcons.randomInt(20)) * 16;
                // Each background sprite from index 26 on is stacked 224 pixels above the previous
                // one, starting at -240. The last one sets lastEnemyY, which respawnLane builds on
                // from there.
                sprites[i].offsetY = -(i - 26) * 224 - 240;
                sprites[i].baseOffsetY = sprites[i].offsetY;
            }
            this.activeCount = sprites.length - 1;
            this.lastEnemyY = sprites[this.activeCount].offsetY;
        }

        public void respawnLane(int spriteIndex){
            setSpriteState(spriteIndex, (byte)1);
            sprites[spriteIndex].offsetX = (1 + HudIcons.randomInt(20)) * 16;
            sprites[spriteIndex].offsetY = this.lastEnemyY - 224;
            sprites[spriteIndex].baseOffsetY = sprites[spriteIndex].offsetY;
            this.activeCount = spriteIndex;
            this.lastEnemyY = sprites[spriteIndex].offsetY;
        }

        public void removeOffscreen(){
            for (int i = 26; i < sprites.length; i++){
                if (sprites[i].offsetY > 240){
                    setSpriteState(i, (byte)0);
                }
            }
        }

        public void moveVehicle(int spriteIndex, int speed){
            if (!this.introDone){
                if (this.frameCount >= this.counter){
                    sprites[spriteIndex].offsetY += speed;
                }
            } else if (this.frameCount >= this.counter){
                sprites[spriteIndex].offsetY -= speed;
            }

        }

        public void refillSlots(int validCount){
            int slot;
            int k;
            // remainingCount starts at the section's quota for sprites 14..23 and drops for each
            // parked sprite whose action is 3. The next loop respawns from 14..23 until the count
            // is back at the quota.
            int remainingCount = this.comboTimers[1];

            // park the passed sprites off screen
            for (slot = 0; slot < validCount; slot++){
                // Only values above 3 are sprite indices. 0 marks an empty slot, and indices 1..3
                // are never stored in enemyTimers.
                if (this.enemyTimers[slot] > 3){
                    sprites[this.enemyTimers[slot]].baseOffsetX = -32;
                    sprites[this.enemyTimers[slot]].offsetX = sprites[this.enemyTimers[slot]].baseOffsetX;
                    sprites[this.enemyTimers[slot]].baseOffsetY = -32;
                    sprites[this.enemyTimers[slot]].offsetY = sprites[this.enemyTimers[slot]].baseOffsetY;
                    if (sprites[this.enemyTimers[slot]].action == 3){
                        remainingCount--;
                    }
                    this.enemyTimers[slot] = 0;
                }
            }

            // The surviving entries move down by validCount so the nearest sprites stay at the
            // front. baseOffsetY is reset to the current Y, so a later rewind returns them here
            // and not to their spawn point.
            for (slot = validCount; slot < this.enemyTimers.length; slot++){
                if (this.enemyTimers[slot] > 0){
                    this.enemyTimers[slot - validCount] = this.enemyTimers[slot];
                    sprites[this.enemyTimers[slot - validCount]].baseOffsetY = sprites[this.enemyTimers[slot - validCount]].offsetY;
                    this.enemyTimers[slot] = 0;
                }
            }

            slot = HudIcons.randomInt(2);

            if (this.comboTimers[2 + slot] > 0 && sprites[24 + slot].baseOffsetY == -32){
                // The new sprite goes into the first slot left empty after the shift. It is placed
                // 128 pixels above the sprite in the slot before that one.
                this.enemyTimers[this.enemyTimers.length - validCount] = 24 + slot;
                sprites[24 + slot].direction = (byte)HudIcons.randomInt(2);
                sprites[24 + slot].velocity = 2 * ((byte)HudIcons.randomInt(3) + 1);
                sprites[24 + slot].offsetX = 16 * ((byte)HudIcons.randomInt(10) + 1);
                sprites[24 + slot].offsetY = sprites[this.enemyTimers[this.enemyTimers.length - validCount - 1]].offsetY - 128;
                sprites[24 + slot].baseOffsetY = sprites[24 + slot].offsetY;
                if (sprites[24 + slot].state != 1){
                    setSpriteState(24 + slot, (byte)1);
                }
                // Spawning one of sprites 24 or 25 uses up one unit of that sprite's count in
                // comboTimers[2] or comboTimers[3], which fillSlots set from the stage table.
                this.comboTimers[2 + slot]--;
            }

            for (slot = 0; slot < this.enemyTimers.length; slot++){
                k = 14;
                if (this.enemyTimers[slot] == 0 && remainingCount < this.comboTimers[1]){
                    // This picks indices 14..23 at random until it finds one parked at baseOffsetY
                    // -32. If every sprite in that range is in use, the loop never ends.
                    while (sprites[k].baseOffsetY != -32){
                        k = 14 + HudIcons.randomInt(10);
                    }

                    this.enemyTimers[slot] = k;
                    sprites[k].direction = (byte)HudIcons.randomInt(2);
                    sprites[k].velocity = 2 * ((byte)HudIcons.randomInt(3) + 1);
                    sprites[k].offsetX = 16 * ((byte)HudIcons.randomInt(10) + 1);
                    // The new sprite is placed 128 pixels above the previous slot's sprite, so
                    // slot 0 must never be empty here. With slot 0 empty this would read
                    // enemyTimers[-1].
                    sprites[k].offsetY = sprites[this.enemyTimers[slot - 1]].offsetY - 128;
                    sprites[k].baseOffsetY = sprites[k].offsetY;
                    if (sprites[k].state != 1){
                        setSpriteState(k, (byte)1);
                    }
                    remainingCount++;
                }
            }

            for (slot = 0; slot < this.enemyTimers.length; slot++){
                k = 4;
                if (this.enemyTimers[slot] == 0){
                    // This is the same random search over 4..13. It is the last fill pass, so
                    // every slot in enemyTimers ends up holding a sprite index.
                    while(sprites[k].baseOffsetY != -32){
                        k = 4 + HudIcons.randomInt(10);
                    }
                    this.enemyTimers[slot] = k;
                    sprites[k].direction = (byte)HudIcons.randomInt(2);
                    sprites[k].velocity = 2 * ((byte)HudIcons.randomInt(3) + 1);
                    sprites[k].offsetX = 16 * ((byte)HudIcons.randomInt(10) + 1);
                    sprites[k].offsetY = sprites[this.enemyTimers[slot - 1]].offsetY - 128;
                    sprites[k].baseOffsetY = sprites[k].offsetY;
                    if (sprites[k].state != 1){
                        setSpriteState(k, (byte)1);
                    }
                }
            }

        }

        public void scrollBackground(int bgSpeed){
            // The map first scrolls until bgOffsetY reaches its height, clamped so it equals the
            // height exactly. After that, the cloud banner loops and frameCount counts the
            // distance travelled.
            if (this.bgOffsetY != GameView.this.mapImage.getHeight()){
                if (!this.introDone){
                    if (sprites[0].offsetY == 120){
                        this.bgOffsetY += bgSpeed;
                        if (this.bgOffsetY >= GameView.this.mapImage.getHeight()){
                            this.bgOffsetY = GameView.this.mapImage.getHeight();
                        }
                    }
                } else {
                    this.frameCount = 0;
                    this.bgOffsetY -= bgSpeed;
                    if (this.bgOffsetY < 0){
                        this.bgOffsetY = 0;
                    }
                }
                return;
            }

            if (!this.introDone){
                if (sprites[0].offsetY == 120){
                    this.bannerY += bgSpeed;
                    // The banner wraps to just above the top once it has passed the bottom edge by
                    // the cloud height plus half the bottom image.
                    if (this.bannerY >= 240 + this.cloudC.getHeight() + (this.bottomImage.getHeight() >> 1)){
                        this.bannerY = -this.cloudA.getHeight();
                    }
                    this.frameCount += bgSpeed;
                }
                return;
            }

            if (this.frameCount > this.counter){
                this.bannerY = this.bannerY - bgSpeed;
                if (this.bannerY <= -this.cloudA.getHeight()){
                    this.bannerY = 240 + this.cloudC.getHeight() + (bottomImage.getHeight() >> 1);
                    if (this.frameCount <= GameView.this.mapImage.getHeight()){
                        this.bgOffsetY -= bgSpeed;
                    }
                }
                this.frameCount -= bgSpeed;
            }

        }

        public void updateFrog(){
            updateShadow();
            if (sprites[0].state == 1 || sprites[0].state == 9){
                if (this.frameCount < this.nextSpawnTime){
                    sprites[0].offsetY -= this.shadowOffset << 1;
                    if (sprites[0].offsetY < 120){
                        sprites[0].offsetY = 120;
                    }
                } else {
                    this.introDone = true;
                    if (sprites[0].state == 1){
                        setSpriteState(0, (byte)2);
                    } else if (sprites[0].state == 9){
                        setSpriteState(0, (byte)10);
                    }
                }
            }

            // The sinking fall only runs in states 2 and 10, and only after the rewind has brought
            // frameCount back down to counter.
            if ((sprites[0].state != 2 && sprites[0].state != 10) || this.frameCount > this.counter){
                return;
            }

            sprites[0].offsetY += 32;
            // Once the frog falls below y 304 it loses a life. At zero lives the state is left as
            // it is, which ends the round.
            if (sprites[0].offsetY > 304 && GameView.clock > 0){
                setSpriteState(GameView.clock, (byte)2);
                GameView.clock--;
                if (GameView.clock <= 0){
                    return;
                }
                this.introDone = false;

                removeOffscreen();
                if (sprites[0].state == 2){
                    setSpriteState(0, (byte)1);
                } else if (sprites[0].state == 10){
                    setSpriteState(0, (byte)9);
                }
            }

        }

        public void updateShadow(){
            // The frog climbs in steps of 32, then 24, then 16 pixels per frame as frameCount
            // nears nextSpawnTime. This gives an easing approach to y 120.
            if (this.frameCount < this.nextSpawnTime - 120){
                this.shadowOffset = 16;
            } else if (this.frameCount < this.nextSpawnTime - 45){
                this.shadowOffset = 12;
            } else {
                this.shadowOffset = 8;
            }
        }

        public void steerFrog(boolean moveLeft, boolean moveRight){
            if (moveRight){
                // States 9 and 10 are the left-facing forms of 1 and 2, so steering switches
                // between each pair.
                if (sprites[0].state == 10){
                    setSpriteState(0, (byte)2);
                } else if (sprites[0].state == 9){
                    setSpriteState(0, (byte)1);
                }
                sprites[0].offsetX += 8;
                if (sprites[0].offsetX > 312){
                    sprites[0].offsetX = 312;
                }
            }

            if (moveLeft){
                if (sprites[0].state == 2){
                    setSpriteState(0, (byte)10);
                } else if (sprites[0].state == 1){
                    setSpriteState(0, (byte)9);
                }
                sprites[0].offsetX -= 8;
                if (sprites[0].offsetX < 8){
                    sprites[0].offsetX = 8;
                }
            }

        }

        public void advanceLevel(){
            // attempts holds five ints per section. The first is the frameCount at which the level
            // ends, and the next four are the counts passed to fillSlots.
            if (this.frameCount < attempts[currentSection * 5]){
                return;
            }
            this.frameCount = 240;
            this.counter = this.frameCount;
            this.nextSpawnTime = this.frameCount + 720;
            // The section index stops at the last entry, so the last stage repeats after that.
            if (this.currentSection < attempts.length / 5 - 1){
                this.currentSection++;
            }
            GameView.this.bannerTimer = 10;
            GameView.this.transitionX = 32;
            resetLanes();
            // Every tracked sprite is parked before fillSlots runs. This is needed because
            // fillSlots only writes to slots that are zero.
            for (int i = 0; i < this.enemyTimers.length; i++){
                sprites[this.enemyTimers[i]].baseOffsetX = -32;
                sprites[this.enemyTimers[i]].offsetX = sprites[this.enemyTimers[i]].baseOffsetX;
                sprites[this.enemyTimers[i]].baseOffsetY = -32;
                sprites[this.enemyTimers[i]].offsetY = sprites[this.enemyTimers[i]].baseOffsetY;
                this.enemyTimers[i] = 0;
            }
            fillSlots(attempts[currentSection * 5 + 1], attempts[currentSection * 5 + 2], attempts[currentSection * 5 + 3], attempts[currentSection * 5 + 4]);
        }

        public void drawTransition(Graphics g){
            if (GameView.this.bannerTimer > 0 || GameView.this.transitionX != 0){
                g.setClip(0, 0, 320, 240);
                if (GameView.this.bannerTimer > 0){
                    // The banner slides in 32 pixels per frame to x 320 and holds there for
                    // bannerTimer frames. It then slides on to 640 before transitionX resets to 0.
                    if (GameView.this.transitionX < 320){
                        GameView.this.transitionX += 32;
                    } else {
                        GameView.this.transitionX = 320;
                        GameView.this.bannerTimer--;
                    }
                } else if (GameView.this.transitionX < 640){
                    GameView.this.transitionX += 32;
                } else {
                    GameView.this.transitionX = 0;
                }

                g.drawImage(GameView.this.levelUpImage, (320 - GameView.this.levelUpImage.getWidth() >> 1) + 320 - GameView.this.transitionX, 240 - GameView.this.levelUpImage.getHeight() >> 1, 0);
            }

        }

        public void drawLabel(Graphics g, int centerX, int y, String text, int phase, boolean clamped){
            g.setClip(0, 0, 320, 240);
            // The label is drawn only on even phases, so it blinks. It rises as phase counts down:
            // for example, phase 10 sits at y, and phase 0 sits 20 pixels above.
            if (phase % 2 == 0){
                if (clamped){
                    GameCanvas.textRenderer.drawText(g, text + "", centerX, y - (20 - 2 * phase), 17, GameCanvas.fontLarge, 13, 23);
                } else {
                    GameCanvas.textRenderer.drawText(g, text + "", centerX, y - (20 - 2 * phase), 17, GameCanvas.fontSmall, 9, 17);
                }
            }

        }

        public void drawScore(Graphics g){
            GameCanvas.textRenderer.drawText(g, GameCanvas.score + "", 314, 7, 24, GameCanvas.fontLarge, 13, 23);
        }
    }

}
