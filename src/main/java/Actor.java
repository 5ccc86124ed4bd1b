/*
 * Drives one animated sprite from a shared Graph of animation data. attach binds the data and
 * resolves the type, setStage picks an animation and caches its frame timing, and update advances
 * the frame each tick. When an animation runs out of frames, update chooses the next one from the
 * current scene (GameCanvas.sceneOrder at currentScene), the actor's action and its state, and may
 * set shared GameView values such as roundOver, shakeFrames or filledCount. draw and computeBounds
 * read the same typeIndex, animIndex and frame, so they reflect the latest update. Call attach
 * before setStage, update, draw or computeBounds.
 */
import javax.microedition.lcdui.Graphics;

public class Actor {
	/**
	 * A value of -1 makes attach skip the type lookup and applyState.
	 */
	public short typeId;
	/**
	 * Ticks since the current animation started; setStage and the end-of-animation path in update
	 * reset it to 0.
	 */
	public short tickCount;
	public short frame ;
	/**
	 * Animation id last passed to setStage; setType reuses it to find the matching animation for a
	 * new type.
	 */
	public int currentStage;
	public byte action;
	public byte prevState;
	/**
	 * Logical state checked by update; any negative value makes update and draw return at once.
	 */
	public byte state;
	public byte layer;
	public byte hitType;
    public byte animType;
    public int resolvedState;
    public int waitTicks;
    /**
     * Number of frames in the current animation; update treats frame reaching it as the end of the
     * animation.
     */
    public int frameLimit;
    /**
     * State that update restores when scene 1's action-0 actor finishes state 8.
     */
    public byte savedState ;
    public byte baseState;
    public byte acted ;
    public boolean hasTarget;
    public int elapsed;
    public boolean active ;
    Graph stageData;
    public byte phase ;
    /**
     * Ticks each frame lasts; update divides tickCount by it, so it must be non-zero.
     */
    public short frameDuration;
    protected int typeIndex;
    protected int animIndex;
    public short reserved;
    
    /**
     * Starting position that applyState copies into offsetX and offsetY.
     */
    public int baseOffsetX; 
    public int baseOffsetY; 
    /**
     * Current position; computeBounds adds it to the per-frame box offsets.
     */
    public int offsetX;
    public int offsetY;
    public boolean flipped;
    public int damageDealt;

    public int velocity;

	public int knockback;

	public int lastFrame;
	public int hitTimer;
	private int pendingState;
	public int sequenceIndex;
    public int sequenceOffset;
    public boolean attackQueued;
	public boolean acting;    
	public byte direction;
    
    


    /**
     * Reused by every computeBounds call, so a caller that keeps the result sees it change on the
     * next call; release sets it to null.
     */
    protected int[] bounds;

     /**
      * Leaves stageData unset, so attach must follow before the actor can animate or draw.
      */
     public Actor(short typeId) {
          super();
          this.typeId = typeId;
          this.tickCount = 0;
          this.frame = 0;
          this.active = true;
          this.phase = 0;
          this.layer = 0;
          this.baseState = 0;
          this.prevState = -1;
          this.bounds = new int[4];
          this.hasTarget = false;
          this.flipped = false;
          this.savedState = -1;
          this.sequenceIndex = 0;
          this.sequenceOffset = 0;    
          this.attackQueued = false;       
          this.hitTimer = 0;
          this.damageDealt = 0;
          this.knockback = 0;
          this.velocity = 0;
          this.lastFrame = 0;
          this.acting = false;
     }

     /**
      * After this, any call that reads stageData or bounds throws NullPointerException.
      */
     public void release() {
          this.stageData = null;
          this.bounds = null;
     }

     public void attach(final Graph stageData) {
          this.stageData = stageData;
          // With no type (-1) the lookup and applyState are skipped, so typeIndex, animIndex and
          // the frame timing keep their zero defaults.
          if (this.typeId == -1) {
    			return;
    		}
    		this.typeIndex = stageData.findTypeIndex(this.typeId);
          applyState();
     }

     /**
      * Restarts the animation at frame 0 and caches its index, frame duration and frame count, so
      * update does not query the graph every tick.
      */
     public void setStage(final int stage) {
          this.currentStage = stage;
          this.tickCount = 0;
          this.frame = 0;
          this.animIndex = this.stageData.findAnimIndex(this.typeIndex, this.currentStage);
          this.frameDuration = this.stageData.getFrameDuration(this.typeIndex, this.animIndex);
          this.frameLimit = this.stageData.getFrameLimit(this.typeIndex, this.animIndex);
     }

     /**
      * Fills bounds as x, y, width, height for box number box of the current frame, offset by the
      * actor's position. When either size is zero, the position moves by half of the other size:
      * width 0 and height 10 leave x unchanged and add 5 to y, giving the midpoint of a vertical
      * line.
      */
     public int[] computeBounds(final int box) {
          this.bounds[0] = this.offsetX+this.stageData.getOffsetX(this.typeIndex, this.animIndex, this.frame, box);
          this.bounds[1] = this.offsetY+this.stageData.getOffsetY(this.typeIndex, this.animIndex, this.frame, box);
          this.bounds[2] = this.stageData.getWidth(this.typeIndex, this.animIndex, this.frame, box);
          this.bounds[3] = this.stageData.getHeight(this.typeIndex, this.animIndex, this.frame, box);
          if (this.bounds[2] == 0 || this.bounds[3] == 0) {
               this.bounds[0] += (this.bounds[2]>>1);
               this.bounds[1] += (this.bounds[3]>>1);
          }
          return this.bounds;
     }

     /**
      * Size of box 0 of the current frame.
      */
     public int getWidth() {
          return this.stageData.getWidth(this.typeIndex, this.animIndex, this.frame, 0);
     }

     public int getHeight() {
          return this.stageData.getHeight(this.typeIndex, this.animIndex, this.frame, 0);
     }

     public void draw(final Graphics graphics, final int x, final int y) {
          if (this.state < 0) {
               return;
          }
          this.stageData.drawFrame(graphics, x, y, this.typeIndex, this.animIndex, this.frame);
     }

     /**
      * Unlike setStage, this keeps tickCount and frame, so the new type's animation carries on
      * from the same tick. Before attach, only typeId changes, and attach resolves it later.
      */
     public void setType(final short typeId) {
          this.typeId = typeId;
          if (this.stageData != null) {
               this.typeIndex = this.stageData.findTypeIndex(typeId);
               this.animIndex = this.stageData.findAnimIndex(this.typeIndex, this.currentStage);
               this.frameDuration = this.stageData.getFrameDuration(this.typeIndex, this.animIndex);
               this.frameLimit = this.stageData.getFrameLimit(this.typeIndex, this.animIndex);
          }
     }

     public void applyState() { // resets position and state to their base values
        this.offsetX = this.baseOffsetX;
        this.offsetY = this.baseOffsetY;	
        this.state = this.baseState;
        // normalizeState returns its argument unchanged, so resolvedState always equals baseState
        // here.
        this.resolvedState = this.normalizeState(this.baseState);
        this.setStage(this.resolvedState);
     }
     
		private int normalizeState(int requested) {
			if (requested == 0) {
				return 0;
			}
			if (requested == 1) {
				return 1;
			}
			return requested;
		}     
          
	public void update() {
		if ( this.state < 0 )
		{
			return;
		}
		
		// In scene 0, the action-0 actor in state 7 sets GameView's shake values once, when
		// tickCount is 10 before this tick's increment.
		if ( ( GameCanvas.sceneOrder )[ GameCanvas.currentScene ] == 0 && this.action == 0 && this.state == 7 && this.tickCount == 10 )
		{
			GameView.shakeFrames = 4;
			GameView.shakeOffset = -2;
		}
		
		this.tickCount++;
		// For example, frameDuration 3 and tickCount 7 give frame 2; the animation ends once
		// tickCount reaches frameDuration times frameLimit.
		this.frame = ( byte )(this.tickCount / this.frameDuration);
		if ( this.frame >= this.frameLimit )
		{
			// At the end of an animation, the next stage depends on the scene, the action and the
			// state. Combinations not listed keep the stage, so the reset below replays it from
			// frame 0.
			if ( ( GameCanvas.sceneOrder )[ GameCanvas.currentScene ] == 0 )
			{
				if ( this.action == 0 && this.state == 7 )
				{
					// With lives left the actor goes to state 1; otherwise the round ends and
					// animation 8 plays while state stays 7.
					if ( GameView.livesLeft > 0 )
					{
						this.setStage( 1 );
						this.state = 1;
					}
					else
					{
						GameView.roundOver = true;
						this.setStage( 8 );
					}
				} else if ( this.action == 1 )
				{
					if ( this.state == 5 )
					{
						this.setStage( 1 );
						this.state = 1;
					}
				} else if ( this.action == 3 )
				{
					if ( this.state == 2 )
					{
						this.setStage( 0 );
						this.state = 0;
					}
				}
				
				// acting is cleared at every animation end in scene 0, whichever branch ran.
				this.acting = false;
				
			} else if ( ( GameCanvas.sceneOrder )[ GameCanvas.currentScene ] == 1 )
			{
				if ( this.action == 0 )
				{
					if ( this.state == 6 || this.state == 14 )
					{
						GameView.roundOver = true;
						
						if ( this.state == 6 )
						{
							this.setStage( 7 );
						} else
						{
							this.setStage( 15 );
						}
					}
					else if ( this.state == 8 )
					{
						// savedState must hold the state to return to; a negative value stops
						// update and draw.
						this.setStage( this.savedState );
						this.state = this.savedState;
					}
				}
				else if ( ( this.action == 1 && this.state == 1 ) || ( this.action == 2 && this.state == 1 ) || ( this.action == 3 && this.state == 2 ) )
				{
					
					// With action 2 the state stays 1. Out of lives, it ends the round and plays
					// animation 2; otherwise it only sets attackQueued and the same animation
					// replays.
					if ( this.action == 2 && GameView.livesLeft == 0 )
					{
						GameView.roundOver = true;
						this.setStage( 2 );
						
					}
					else if ( this.action == 2 )
					{
						this.attackQueued = true;
						
					}
					else
					{
						this.setStage( 0 );
						this.state = 0;
					}
					
				}
			}
			else if ( ( GameCanvas.sceneOrder )[ GameCanvas.currentScene ] == 2 )
			{
				if ( this.action == 3 || this.action == 4 )
				{
					if ( this.state == 1 )
					{
						this.setStage( 0 );
						this.state = 0;
						
						if ( this.action == 4 )
						{
							// filledCount grows once each time an action-4 actor finishes its
							// state-1 animation.
							GameView.filledCount++;
						}
					}
				}
				else if ( this.action == 7 || this.action == 5 || this.action == 6 )
				{
					if ( this.state == 2 )
					{
						this.setStage( 0 );
						this.state = 0;
					}
				}
			}
			else if ( ( GameCanvas.sceneOrder )[ GameCanvas.currentScene ] == 3 )
			{
			}
			else if ( ( GameCanvas.sceneOrder )[ GameCanvas.currentScene ] == 4 )
			{
				if ( this.action != 0 )
				{
					
					if ( this.state == 2 )
					{
						this.setStage( 0 );
						this.state = 0;
					}
					
				}
			}
			else if ( ( GameCanvas.sceneOrder )[ GameCanvas.currentScene ] == 5 )
			{
			}
			else if ( ( GameCanvas.sceneOrder )[ GameCanvas.currentScene ] == 6 )
			{
				if ( this.action == 1 )
				{
					if ( this.state == 1 )
					{
						this.setStage( 2 );
						this.state = 2;
					}
					else if ( this.state == 5 )
					{
						this.setStage( 0 );
						this.state = 0;
					}
				}
			}
			else if ( ( GameCanvas.sceneOrder )[ GameCanvas.currentScene ] == 7 )
			{
				if ( this.action == 1 )
				{
					if ( this.state == 1 )
					{
						this.setStage( 0 );
						this.state = 0;
					}
				}
			}
			
			// Needed because some branches never call setStage; without it, frame would stay at or
			// past frameLimit and this block would run on every tick.
			this.tickCount = 0;
			this.frame = 0;
		}
	}
     
   
}
