/*
 * Runs the main menu. loadImages loads the background, tile strip, title and, for region 1, the
 * word strips; it also seeds the star blink timers, tears down any running stage scene and starts
 * the menu sound. Each frame, updateScene advances the scroll and paint draws the background,
 * stars, band and the three option rows, either as text (region 0) or as one-row slices of an
 * 11-row word strip. handleKey turns the wheel and, on confirm, mostly hands control back to
 * GameCanvas by setting nextState. game and selectedOption are static, so every instance shares
 * them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Main-menu screen: a scrolling tiled background with blinking star points and a three-row wheel
 * of options whose middle row (selectedOption) is the one confirmed.
 */
public final class MenuView {
	/**
	 * Static, so every MenuView uses the canvas passed to the most recent constructor.
	 */
	static GameCanvas game;
	public static int menuState;
	public Image backgroundImage;
	public Image tileImage;
	/**
	 * Pixels the tile strip has moved left; advanceScroll wraps it to 0 at one tile width.
	 */
	public int scrollOffset;
	/**
	 * One entry per star: the counter value at which that star starts its three-frame blink.
	 */
	public int[] blinkTimes;
	/**
	 * Frames counted toward blinkTimes; drawStars restarts the count after each blink.
	 */
	public int[] blinkCounters;
	
	/**
	 * Options shown above, at and below the cursor; handleKey moves all three in step with
	 * selectedOption, so element 1 always equals selectedOption.
	 */
	public int[] optionIndices = new int[3];
	public static int selectedOption;
	public int counter;

   
    public MenuView(GameCanvas g) {
         super();
    	// ButtonPart.points holds x,y pairs, so half its length is the star count.
    	this.blinkTimes = new int[ButtonPart.points.length >> 1];
    	this.blinkCounters = new int[ButtonPart.points.length >> 1];
       
         MenuView.game = g;
         this.scrollOffset = 0;
         // With saveFlag the wheel spans indices 0..7; otherwise index 0 is skipped and it spans
         // 1..7, so the top row wraps to 7 in both cases.
         if (g.saveFlag) {
        	 optionIndices[0] = 7;
             optionIndices[1] = 0;
             optionIndices[2] = 1;
             selectedOption = 0;
         } else {
        	 optionIndices[0] = 7;
             optionIndices[1] = 1;
             optionIndices[2] = 2;
             selectedOption = 1;        	 
         }         
    }

    /**
     * Also clears images held on the canvas; loadImages reloads them only because backgroundImage
     * is null again.
     */
    public void releaseImages() {
    	this.backgroundImage = null;
    	this.tileImage = null;
    	MenuView.game.wordFrames = null;
    	MenuView.game.wordFrames2 = null;
    	MenuView.game.unusedImageA = null;
    	MenuView.game.unusedImageB = null;
    	MenuView.game.titleImage = null;
        System.gc();
    }
    
    public void loadImages() {
    	// 重置改變狀態
    	game.releaseLogo();
    	
    	// A non-null backgroundImage means the images are already loaded, so only the star timers,
    	// scene teardown and sound run again.
    	if (backgroundImage == null) {
    		// 釋放遊戲資源圖片
    		game.unusedImageA = null;
    		game.unusedImageB = null;
    		System.gc();
    		
    		// 載入動畫背景
        	this.backgroundImage = GameCanvas.assetLoader.loadImage("baseMap0");
        	this.tileImage = GameCanvas.assetLoader.loadImage("baseMap1");
        	// 載入拳頭及字
        	game.titleImage = GameCanvas.assetLoader.loadImage("kungfu"+game.regionIndex);
        	// Word strips for the option rows are loaded only for region 1; region 0 draws text
        	// instead.
        	if (game.regionIndex==1)
        	{
        		game.wordFrames = GameCanvas.assetLoader.loadImage("word4");
        		game.wordFrames2 = GameCanvas.assetLoader.loadImage("word41");
        	}
    	}
    	
        // Blink delays below 10 are raised to 10, so a star waits at least 10 frames; random
        // starting counts keep the stars out of step.
        for(int i=0;i<blinkTimes.length;i++) {
            blinkTimes[i] = HudIcons.randomInt(50);
            if (blinkTimes[i]<10) {                  	
            	blinkTimes[i] = 10;
            }
            blinkCounters[i] = HudIcons.randomInt(30);         	
        }    	
    	// Returning from play: the current stage scene is destroyed and cleared before the menu
    	// runs.
    	if (GameCanvas.inGameScene) {
    		if (GameCanvas.stageScene != null) {
    			GameCanvas.stageScene.destroyPart(GameCanvas.sceneOrder[GameCanvas.currentScene]);
    			GameCanvas.stageScene = null;
    		}
    		GameCanvas.inGameScene = false;
    	}
    	
        // soundState 1 marks the reload as started, so the reset below runs once however often this
        // is reached.
        if (game.soundOn) {
            if (game.soundState != 1) {
                game.reloadSound();
                GameCanvas.soundPlayer.load(0);
                GameCanvas.soundPlayer.setVolume(game.soundLevel);
                GameCanvas.soundPlayer.start(-1);
                game.soundState = 1;
            }        	
        }
    }

    
    /**
     * Repeats the reload check every frame, since soundOn can be set after loadImages ran;
     * always returns -1.
     */
    public int updateScene() {
        if (this.game.soundOn) {
            if (this.game.soundState != 1) {
                this.game.reloadSound();
                GameCanvas.soundPlayer.load(0);
                GameCanvas.soundPlayer.setVolume(this.game.soundLevel);
                GameCanvas.soundPlayer.start(-1);
                this.game.soundState = 1;
            }
        }
        advanceScroll();
        return -1;
    }
    /**
     * A 100-pixel tile gives offsets 0 to 99, so the strip repeats without a jump. Needs tileImage
     * loaded.
     */
    public void advanceScroll() {        
        ++this.scrollOffset;
        if (this.scrollOffset == this.tileImage.getWidth()) {
            this.scrollOffset = 0;
        }           
    }
    
    /**
     * Three copies shifted left by scrollOffset end at 3w minus the offset, at least 2w+1, so they
     * cover the 320-pixel width while the tile is at least 160 pixels wide; the strip sits on the
     * bottom edge.
     */
    public void drawBackground(Graphics g) {
    	g.drawImage(backgroundImage, 0, 0, 0);
    	
        for (int i=0;i<3;++i) {
        	g.drawImage(tileImage, i*tileImage.getWidth() - scrollOffset, 240-tileImage.getHeight(), 0);
        }
    }
    public void paint(Graphics g) {
        g.setClip(0, 0, 320, 240);
        // draw background        
        g.setColor(0x000000);
        g.fillRect(0, 0, 320, 240);
    	drawBackground(g);
    	drawStars(g);

    	// draw dialog box
    	g.drawImage(game.bandImage, 0, (240-game.bandImage.getHeight()>>1)+1, 0);
    	
    	if (game.regionIndex==0) {
    		game.textRenderer.drawText(g,UiStrings.mainMenuItems[game.regionIndex][optionIndices[0]],160, (240-game.bandImage.getHeight()>>1)-25, Graphics.TOP | Graphics.HCENTER, game.fontImageAlt2, 13, 23);
    		game.textRenderer.drawText(g,UiStrings.mainMenuItems[game.regionIndex][optionIndices[1]],160, (240-game.bandImage.getHeight()>>1), Graphics.TOP | Graphics.HCENTER, game.fontImageLarge, 13, 23);
    		game.textRenderer.drawText(g,UiStrings.mainMenuItems[game.regionIndex][optionIndices[2]],160, (240-game.bandImage.getHeight()>>1)+27, Graphics.TOP | Graphics.HCENTER, game.fontImageAlt2, 13, 23);
    	} else {
    		// Each word strip holds 11 equal rows. Clipping to one row and shifting the image up
    		// by index rows shows just that entry; a 220-pixel strip gives 20-pixel rows, so index
    		// 3 draws the image 60 pixels higher.
    		if (!game.saveFlag) {
	        	g.setClip(320-game.wordFrames2.getWidth()>>1,(240-game.bandImage.getHeight()>>1)-25+1, game.wordFrames2.getWidth(), game.wordFrames2.getHeight()/11);
	        	g.drawImage(game.wordFrames2, 320-game.wordFrames2.getWidth()>>1,(240-game.bandImage.getHeight()>>1)-25+1 - optionIndices[0]*game.wordFrames2.getHeight()/11, 0);
	        	g.setClip(320-game.wordFrames.getWidth()>>1,(240-game.bandImage.getHeight()>>1)+1, game.wordFrames.getWidth(), game.wordFrames.getHeight()/11);
	        	g.drawImage(game.wordFrames, 320-game.wordFrames.getWidth()>>1,(240-game.bandImage.getHeight()>>1)+1 - optionIndices[1]*game.wordFrames.getHeight()/11, 0);
	        	g.setClip(320-game.wordFrames2.getWidth()>>1,(240-game.bandImage.getHeight()>>1)+27+1, game.wordFrames2.getWidth(), game.wordFrames2.getHeight()/11);
	        	g.drawImage(game.wordFrames2, 320-game.wordFrames2.getWidth()>>1,(240-game.bandImage.getHeight()>>1)+27+1 - optionIndices[2]*game.wordFrames2.getHeight()/11, 0);
    		} else {
    			// With saveFlag, entries 0 and 1 swap strip rows, so index 0 shows row 1 and index
    			// 1 shows row 0.
    			int[] opts = {1,0,2,3,4,5,6,7};
	        	g.setClip(320-game.wordFrames2.getWidth()>>1,(240-game.bandImage.getHeight()>>1)-25+1, game.wordFrames2.getWidth(), game.wordFrames2.getHeight()/11);
	        	g.drawImage(game.wordFrames2, 320-game.wordFrames2.getWidth()>>1,(240-game.bandImage.getHeight()>>1)-25+1 - opts[optionIndices[0]]*game.wordFrames2.getHeight()/11, 0);
	        	g.setClip(320-game.wordFrames.getWidth()>>1,(240-game.bandImage.getHeight()>>1)+1, game.wordFrames.getWidth(), game.wordFrames.getHeight()/11);
	        	g.drawImage(game.wordFrames, 320-game.wordFrames.getWidth()>>1,(240-game.bandImage.getHeight()>>1)+1 - opts[optionIndices[1]]*game.wordFrames.getHeight()/11, 0);
	        	g.setClip(320-game.wordFrames2.getWidth()>>1,(240-game.bandImage.getHeight()>>1)+27+1, game.wordFrames2.getWidth(), game.wordFrames2.getHeight()/11);
	        	g.drawImage(game.wordFrames2, 320-game.wordFrames2.getWidth()>>1,(240-game.bandImage.getHeight()>>1)+27+1 - opts[optionIndices[2]]*game.wordFrames2.getHeight()/11, 0);
    		}
    	}    	
    	
    	HudIcons.drawIcon(g, game.uiImage, UiStrings.blankPair[0], 1);
    }
    
    /**
     * Each frame every star's count rises by one. From blinkTimes on, the star is drawn as a 2x2
     * square, grey, then white, then grey; after the third frame its delay is redrawn and its
     * count restarts at 1.
     */
    public void drawStars(Graphics g) {
        for(int i=0;i<ButtonPart.points.length>>1;i++) {
            if (blinkCounters[i] >= blinkTimes[i]) {
                g.setClip(0, 0, 320, 240);
                if (blinkCounters[i] == blinkTimes[i]) {
                	g.setColor(0x848383);	
                } else if (blinkCounters[i] == blinkTimes[i]+1) {
                	g.setColor(0xFFFFFF);
                } else if (blinkCounters[i] == blinkTimes[i]+2) {
                	g.setColor(0x848383);                	
                }
                g.fillRect(ButtonPart.points[i * 2], ButtonPart.points[i * 2 + 1], 2, 2);
                if (blinkCounters[i] == blinkTimes[i]+2) { //  暗->
                	blinkTimes[i] = HudIcons.randomInt(50);
                    if (blinkTimes[i]<10) {
                    	blinkTimes[i] = 10;
                    }
                    blinkCounters[i] = 0;
                }
                blinkCounters[i]++;              
            } else
            	blinkCounters[i]++;
        }    	
    }    
      
    public void handleKeyReleased(int keycode) {

    }

    /**
     * Keys 2/50 and 8/56 rotate the wheel with wrap-around; 10 acts on the middle option,
     * selectedOption.
     */
    public void handleKey(int keycode) {
        switch (keycode) {
        case 2:
        case 50: // previous option
            // Without saveFlag option 0 can't be reached, so the wrap runs between 1 and 7.
            if (game.saveFlag) {
           		if (selectedOption>0) {
            		selectedOption--;
            	} else {
            		selectedOption = 7;
            	}
            } else {
           		if (selectedOption>1) {
            		selectedOption--;
            	} else {
            		selectedOption = 7;
            	}
            }
           	// For example, without saveFlag, rows 7, 1, 2 become 6, 7, 1.
           	for(int i=0;i<3;i++) {
                if (game.saveFlag) {
               		if (optionIndices[i]>0) {
                		optionIndices[i]--;
                	} else {
                		optionIndices[i] = 7;
                	}
                } else {
               		if (optionIndices[i]>1) {
                		optionIndices[i]--;
                	} else {
                		optionIndices[i] = 7;
                	}               	
                }
           	}
           	break;
        case 8:
        case 56: // next option
            if (game.saveFlag) {
           		if (selectedOption<7) {
            		selectedOption++;
            	} else {
            		selectedOption = 0;
            	}
            } else {
           		if (selectedOption<7) {
            		selectedOption++;
            	} else {
            		selectedOption = 1;
            	}
            }
           	// For example, with saveFlag, rows 6, 7, 0 become 7, 0, 1.
           	for(int i=0;i<3;i++) {
                if (game.saveFlag) {
               		if (optionIndices[i]<7) {
                		optionIndices[i]++;
                	} else {
                		optionIndices[i] = 0;
                	}
                } else {
               		if (optionIndices[i]<7) {
                		optionIndices[i]++;
                	} else {
                		optionIndices[i] = 1;
                	}               	
                }
           	}
           	break;
        case 10: // confirm
        	// Option 0 with saveFlag and option 1 without it reset progress to 8 and scene to 0,
        	// then go to state -22; the other of the two goes to -15.
        	switch (selectedOption) {
            case 0:
                if ( game.saveFlag )
                {
                    game.levelProgress = 8;
                    GameCanvas.currentScene = 0;

                    // Setting saveFlag widens the wheel to 0..7, so the rows reset to the layout
                    // the constructor uses with saveFlag.
                    game.saveFlag = true;
                    optionIndices[0] = 7;
                    optionIndices[1] = 0;
                    optionIndices[2] = 1;
                    selectedOption = 0;
                    game.menuIndex = 0;
                	GameCanvas.nextState = -22;                    
                }
                else 
                	GameCanvas.nextState = -15;
                break;
            case 1:
            	if (!game.saveFlag) {
                    game.levelProgress = 8;
                    GameCanvas.currentScene = 0;

                    game.saveFlag = true;
                    optionIndices[0] = 7;
                    optionIndices[1] = 0;
                    optionIndices[2] = 1;
                    selectedOption = 0;
                    game.menuIndex = 0;                	
                	GameCanvas.nextState = -22;
            	} else 
                	GameCanvas.nextState = -15;            	
                break;
            case 2:
            	// Reports the total score, then sets returnState instead of nextState.
            	GameCanvas.networkCheck.report(0, GameCanvas.totalScore);
            	game.returnState = -4;
                break;
            case 3: // open the portal page, then save and quit
            	MIDlet midlet = MenuView.game.midlet;
					try
					{
						midlet.platformRequest(
							"http://go.portal.example/gcomm1/portal/spchannel.do?url=http://games.portal.example/wap/s.do?j=3channel");
					} catch (Exception e) {
						 e.toString();
						 }
            	// Calls stopRunning and destroys the MIDlet whether or not the request threw.
            	game.stopRunning();
            	game.midlet.destroyApp(true);
                break;
            case 4:
            	// Options 4 to 7 share the same overlay setup and differ only in the next state.
            	game.overlayOpen = true;
            	game.fadeStep = 0;
            	game.menuReady = false;
            	GameCanvas.nextState = -10;
                break;
            case 5:
            	game.overlayOpen = true;
            	game.fadeStep = 0;
            	game.menuReady = false;
            	GameCanvas.nextState = -11;
                break;
            case 6:
            	game.overlayOpen = true;
            	game.fadeStep = 0;
            	game.menuReady = false;
            	GameCanvas.nextState = -8;
                break;
            case 7:
            	game.overlayOpen = true;
            	game.fadeStep = 0;
            	game.menuReady = false;
            	GameCanvas.nextState = -7;
                break;
        	}
            break;
        }
    }    
}
