import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Owns one part object per scene kind and dispatches create, update, paint, draw, state, value,
 * flag and destroy calls to it by kind number 0..7. Only the part for the current kind is created,
 * so every dispatch method assumes createPart ran for that kind first.
 */
final public class GameView {
    GameCanvas app;
    public Graph cells;
    public Animator hud;
    public Backdrop backdrop;
    public MenuView background;
    public Effects effects;
    public HudIcons menu;
    public ButtonPart buttonPart;
    public EffectPart effectPart;
    public static int totalScore;
    private int delay;
    protected int frameDelay;
    protected int contentHeight;
    public int rowIndex;
    public Actor[] sprites;
    public Graph loader;
    public short[] data;
    public Image buffer;
    public Image imgFont;
    public Image introFirstImage;
    public Image introSecondImage;
    public Image failImage;
    public Image topRankImage;
    public Image midRankImage;
    public Image lowRankImage;
    public static int objectCount;
    public int introStage;
    public int introX;
    public int pauseFrames;
    public boolean introDone;
    public static boolean showResult;
    public int resultX;
    public static int sprite;
    public static int sY;
    public static int frameCount;
    public int[] keyMap = {5, 2, 3, 4};
    public Image imgAdd;
    public static int stageIndex;
    public int flashCount;
    public int tick;
    public Image overlayImage;
    public int resultRank;
    public static int scoreNone;
    public static int bonusCount;
    public static int comboCount;
    public static boolean ended;
    public static byte fireSound;

    public GameView(GameCanvas app) {
        this.app = app;
        this.contentHeight = -1;
        this.frameDelay = 40;
        // The first part is chosen from the current entry of the scene order, so
        // GameCanvas.sceneOrder and currentScene must be set before this view is built.
        createPart(GameCanvas.sceneOrder[GameCanvas.currentScene]);
    }

    // Each scene kind (0..7) is handled by its own part object.
    public void createPart(int j) {
        switch (j) {
            case 0:
                this.cells = new Graph();
                break;
            case 1:
                this.hud = new Animator();
                break;
            case 2:
                this.backdrop = new Backdrop();
                break;
            case 3:
                this.background = new MenuView();
                break;
            case 4:
                this.effects = new Effects();
                break;
            case 5:
                this.menu = new HudIcons();
                break;
            case 6:
                this.buttonPart = new ButtonPart();
                break;
            case 7:
                this.effectPart = new EffectPart();
                break;
        }
    }

    /**
     * Calling this for a kind whose part was never created, or was already destroyed, throws
     * NullPointerException. Kinds outside 0..7 do nothing.
     */
    public void tickPart(int j) {
        switch (j) {
            case 0:
                this.cells.update();
                break;
            case 1:
                this.hud.update();
                break;
            case 2:
                this.backdrop.update();
                break;
            case 3:
                this.background.update();
                break;
            case 4:
                this.effects.update();
                break;
            case 5:
                this.menu.update();
                break;
            case 6:
                this.buttonPart.update();
                break;
            case 7:
                this.effectPart.update();
                break;
        }
    }

    public int getPartState(int j) {
        switch (j) {
            case 0:
                return this.cells.getState();
            case 1:
                return this.hud.getState();
            case 2:
                return this.backdrop.getState();
            case 3:
                return this.background.getState();
            case 4:
                return this.effects.getState();
            case 5:
                return this.menu.getState();
            case 6:
                return this.buttonPart.getState();
            case 7:
                return this.effectPart.getState();
        }
        // -1 is returned for any kind outside 0..7, so callers can tell an unknown kind from a
        // real part state.
        return -1;
    }

    public void paintPart(int j, Graphics graphics) {
        switch (j) {
            case 0:
                this.cells.paint(graphics);
                break;
            case 1:
                this.hud.paint(graphics);
                break;
            case 2:
                this.backdrop.paint(graphics);
                break;
            case 3:
                this.background.paint(graphics);
                break;
            case 4:
                this.effects.paint(graphics);
                break;
            case 5:
                this.menu.paint(graphics);
                break;
            case 6:
                this.buttonPart.paint(graphics);
                break;
            case 7:
                this.effectPart.paint(graphics);
                break;
        }
    }

    public void setPartValue(int j, int i2) {
        switch (j) {
            case 0:
                this.cells.setValue(i2);
                return;
            case 1:
                this.hud.setValue(i2);
                return;
            case 2:
                this.backdrop.setValue(i2);
                return;
            case 3:
                this.background.setValue(i2);
                return;
            case 4:
                this.effects.setValue(i2);
                return;
            case 5:
                this.menu.setValue(i2);
                return;
            case 6:
                this.buttonPart.setValue(i2);
                return;
            case 7:
                this.effectPart.setValue(i2);
                return;
            default:
                return;
        }
    }

    public void setPartFlag(int j, int i2) {
        switch (j) {
            case 0:
                this.cells.setFlag(i2);
                return;
            case 1:
                this.hud.setFlag(i2);
                return;
            case 2:
                this.backdrop.setFlag(i2);
                return;
            case 3:
                this.background.setFlag(i2);
                return;
            case 4:
                this.effects.setFlag(i2);
                return;
            case 5:
                this.menu.setFlag(i2);
                return;
            case 6:
                this.buttonPart.setFlag(i2);
                return;
            case 7:
                this.effectPart.setFlag(i2);
                return;
            default:
                return;
        }
    }

    /**
     * The reference is cleared after destroy, so a later tick, paint or draw for the same kind
     * fails until createPart is called again.
     */
    public void destroyPart(int j) {
        switch (j) {
            case 0:
                this.cells.destroy();
                this.cells = null;
                return;
            case 1:
                this.hud.destroy();
                this.hud = null;
                return;
            case 2:
                this.backdrop.destroy();
                this.backdrop = null;
                return;
            case 3:
                this.background.destroy();
                this.background = null;
                return;
            case 4:
                this.effects.destroy();
                this.effects = null;
                return;
            case 5:
                this.menu.destroy();
                this.menu = null;
                return;
            case 6:
                this.buttonPart.destroy();
                this.buttonPart = null;
                return;
            case 7:
                this.effectPart.destroy();
                this.effectPart = null;
                return;
            default:
                return;
        }
    }

    public void drawPart(int j, Graphics graphics) {
        switch (j) {
            case 0:
                this.cells.draw(graphics);
                break;
            case 1:
                this.hud.draw(graphics);
                break;
            case 2:
                this.backdrop.draw(graphics);
                break;
            case 3:
                this.background.draw(graphics);
                break;
            case 4:
                this.effects.draw(graphics);
                break;
            case 5:
                this.menu.draw(graphics);
                break;
            case 6:
                this.buttonPart.draw(graphics);
                break;
            case 7:
                this.effectPart.draw(graphics);
                break;
        }
    }

    /**
     * Work happens only when the state actually changes, so repeated calls with the same value
     * never restart the sprite's stage. State 0 also marks the sprite inactive.
     */
    public void setSpriteState(int j, byte b2) {
        if (this.sprites[j].state != b2) {
            this.sprites[j].state = b2;
            if (b2 == 0) {
                this.sprites[j].setStage(b2);
                this.sprites[j].active = false;
                return;
            }
            this.sprites[j].setStage(b2);
        }
    }

    // Slides the two intro banners across the screen, then the result banner once the round is over.
    public void paintScene(Graphics graphics) {
        // The clip is reset to the full 320x240 screen before any banner is drawn.
        graphics.setClip(0, 0, 320, 240);
        if (!this.introDone) {
            if (this.pauseFrames == 0) {
                // The banner moves 30 pixels per frame but holds still while pauseFrames counts
                // down. Starting from -64 it needs 8 steps to reach 176, which is then clamped to
                // 160.
                this.introX += 30;
            } else {
                this.pauseFrames--;
            }
            // Even stages slide a banner in until it is centred, then hold it for 10 frames. Odd
            // stages slide it on until it is off screen.
            if (this.introStage == 0 || this.introStage == 2) {
                if (this.introX >= 160) {
                    this.introX = 160;
                    this.pauseFrames = 10;
                    this.introStage++;
                }
            } else if (this.introStage == 1 || this.introStage == 3) {
                // With introX at 384 the banner is drawn at x = -64, off the left edge. Resetting
                // to -64 puts the next banner at x = 384, off the right edge, ready to slide in.
                if (this.introX >= 384) {
                    this.introX = -64;
                    this.introStage++;
                }
            } else {
                // Stage 4 ends the intro. From here the same stage counter drives the result
                // banner, which goes through stages 4 to 6.
                this.introDone = true;
            }
            if (this.introStage < 2) {
                // Anchor 17 is horizontal centre plus top. The y value parses as (240 - height) >>
                // 1, which centres the image vertically. With introX at 160 the banner's centre
                // sits at x = 160, the middle of the screen.
                graphics.drawImage(this.introFirstImage, 320 - this.introX, 240 - this.introFirstImage.getHeight() >> 1, 17);
            } else if (this.introStage < 4) {
                graphics.drawImage(this.introSecondImage, 320 - this.introX, 240 - this.introFirstImage.getHeight() >> 1, 17);
            }
        } else if (showResult) {
            if (this.pauseFrames == 0) {
                this.resultX += 30;
            } else {
                this.pauseFrames--;
            }
            if (this.introStage == 4) {
                if (this.resultX >= 160) {
                    this.resultX = 160;
                    this.pauseFrames = 10;
                    this.introStage++;
                }
            } else if (this.introStage == 5) {
                // 416 is used here rather than 384, so the result banner travels 32 pixels further
                // before it counts as gone.
                if (this.resultX >= 416) {
                    this.introStage++;
                }
            } else {
                this.app.resultMenu = null;
                this.app.resultMenu = new MenuView(this.app);
                this.app.menuStep = 0;
                MenuView.charIndex = 0;
                this.resultRank = 0;
                // Ranks follow the score table row for the current scene. Column 0 is checked
                // first, then column 1, then column 4, and each test is strictly greater than.
                // Scene kinds above 9 give ranks 1 to 3, all others give 4 to 6. A score that
                // beats none of the three columns leaves the rank at 0.
                if (this.app.roundScore > this.app.scoreTable[this.app.sceneOrder[this.app.currentScene]][0]) {
                    if (this.app.sceneOrder[this.app.currentScene] > 9) {
                        this.resultRank = 1;
                    } else {
                        this.resultRank = 4;
                    }
                } else if (this.app.roundScore > this.app.scoreTable[this.app.sceneOrder[this.app.currentScene]][1]) {
                    if (this.app.sceneOrder[this.app.currentScene] > 9) {
                        this.resultRank = 2;
                    } else {
                        this.resultRank = 5;
                    }
                } else if (this.app.roundScore > this.app.scoreTable[this.app.sceneOrder[this.app.currentScene]][4]) {
                    if (this.app.sceneOrder[this.app.currentScene] > 9) {
                        this.resultRank = 3;
                    } else {
                        this.resultRank = 6;
                    }
                }
                this.app.resultOffset = -22;
            }
            // These banner checks repeat the rank thresholds above, so the image shown always
            // matches resultRank. A score that is not above column 4 shows the fail image.
            if (this.app.roundScore > this.app.scoreTable[this.app.sceneOrder[this.app.currentScene]][0]) {
                graphics.drawImage(this.topRankImage, 320 - this.resultX, 240 - this.topRankImage.getHeight() >> 1, 17);
            } else if (this.app.roundScore > this.app.scoreTable[this.app.sceneOrder[this.app.currentScene]][1]) {
                graphics.drawImage(this.midRankImage, 320 - this.resultX, 240 - this.midRankImage.getHeight() >> 1, 17);
            } else if (this.app.roundScore > this.app.scoreTable[this.app.sceneOrder[this.app.currentScene]][4]) {
                graphics.drawImage(this.lowRankImage, 320 - this.resultX, 240 - this.lowRankImage.getHeight() >> 1, 17);
            } else {
                graphics.drawImage(this.failImage, 320 - this.resultX, 240 - this.failImage.getHeight() >> 1, 17);
            }
        }
    }
}
