import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class GameCanvas extends Canvas implements Runnable
{
	private static GameMIDlet midlet;
	private static boolean running = true;
	private static boolean active = true;
	private static boolean musicEnabled = true;
	public static int screenWidth, screenHeight;
	private static long frameDelay = 60;
	
	private boolean needsRedraw;
	private byte chapter;

	private int scrollOffset2 = 0;
	private int cursorX;

	private static int counter = 0;
	private static int keysPressed = 0;
	private static int counterA = 0;
	private static int animationTick = 0;
	private static int animationPhase = 0;
	private static int keysReleasedSnap = 0;
	private static boolean initialized = true;
	private static byte pageIndex = 0;
	public int frameCount;
	private static byte subStage = 0;
	private byte animTick3;
	private int centerX2;
	private int centerY2;
	private Image[] images;
	private byte dialogState;
	private Image[] tileImages;
	private byte cursorFlag;
	private int blinkTick;
	private int cursor2;
	private byte facingX;
	private byte facingY;
	private byte itemIndex;
	
	private static byte difficulty;
	private String[] lines;
	private int scrollOffset;
	private int cameraY;
	private int visibleLines;
	public static int originX;
	public static int originY;
	public static int panelWidth;
	public static int panelHeight;
	public static int actorHalfWidth;
	private Cursor animator;
	private byte panelMode;
	private byte armorSlot;
	private byte lineIndex;
	private int hudHp;
	private int hudMp;
	private int hudExp;
	private String[] wrappedLines;
	private String[] storyLines;
	private int hudGold;
	public static int animFrame=0;

	public static int collectedCount;
	
	private boolean musicRestart = true;
	
	private static final int[][] DOOR_DEFAULTS = {
		{31, 2},
		{31, 2},
		{31, 2},
		{31, 2}
	};

	private TileMap hud;
	
	

	public static int levelIndex2=0;
	public static byte backgroundId;

	private AudioPlayer audio;
	private Player2 actorTemplate;
	public static Player2 player;
	
	private Enemy[] enemies;
	private Enemy[] enemies2; 
	private BossSprite[] animations;
	private BossSprite[] animationsAlt;
	private Effect2[] npcSprites;
	private Effect2[] effects2;
	private Cursor cursor;
	private Cursor ui0Sprite;
	private Cursor selector;
	private Sprite[] sprites;
	private Magic[] layers;
	private Magic[] layersAlt;
	private Magic[] layersMid; 
	private Magic[] effects3;
	private Effect[] effects;
	private Effect[] effectList;
	private Drop cursorSprite;
	private Drop[] cursorSprites;
	private static final byte[] emptyBytes = new byte[0];
	private byte fireCooldown;
	private static Image[] images2;
	public static Weapon[] weapons;
	public static Armor[] armors;
	public static Item[] items;
	private Effect doorTemplate;
	private Effect[] decorations;
    private Camera camera;
	private BattleScene background;
    private boolean autoMove = true;
    private boolean inWorldScreen = true; 
    private boolean dialogOpen = false;
    private int animTick;
    private boolean confirming = false;
    private byte dialogIndex;
    private byte charIndex;
    private String[] detailLines;
    private byte currentPage;
    private byte menuChoice;
    private byte subState;
    private int frameCounter;
    private byte listMode;
    private int listOffset;
    private byte listCursor;
    private byte listPage;
    private int listTimer;
    private byte listState;

    private static final int[][] offsets = {
    		{122, 37},  
    		{122, 62},
    		{105, 65},
    		{111, 82}
    };
    private static final int[] emptyInts = new int[0];
    private static int boxWidth = 95;
    private static int boxHeight = 40;  private int selectedIndex;
    private byte bagFlag;
    private int cameraY2;
    private byte collectChoice;
    private static int hudX2 = 143;
    private static int hudY2 = 21;
    private int hudOffsetX;
    private byte mode;   
    private int optionIndex;
    private int cursorRow = 0;
    
    private byte state;
    private int hudX;
    private byte optionRow;
    private byte optionColumn;
    private boolean optionChosen = false;
    private boolean optionLocked = false;
    private static final int[][] bonusOffsets = {
    		{80, 59},
    		{80, 84},
    		{63, 87},
    		{69, 104},
    		{-40, 24}  
    };
    private int heldKeys;
    private int messageTimer;
    private byte messageState;
    private String[] messageLines;
    private int messageHold = 0; private int savedAnimCounter;
    private BagPanel bagPanel;
    private int itemCount;
    private int bagSlotIndex;
    private String title;
    private String subtitle;
    private int firstRow;  public static boolean bossActive = false;
    private int detailType;
    private String[] detailLines2;
    private String[] altLines;
    private int detailColor = 0;
    private boolean inTalkScreen;
    private byte listIndex;
    private byte storyStep;
    private byte page;
    private int bufferA;
    private byte mode2;
    private boolean dealActive;
    private byte mainPhase;
    private byte category;
    private byte menuIndex;
    private byte mainState;
    private byte mainStep;
    private int bufferB;
    private int bufferC;
    private int bufferD;
    private byte combineState;
    private int bufferE;
    private int bufferF;
    private int bufferG;  
    private byte saveState;
    private int bagSelected;
    private int bagScroll;
    private int bagPages;
    private int bufferK;
    private int comboCount = 0;

    public static int hitIndex = -1;
    private int[][] currentLayout;
    private String[] currentNames;
    private int aiTick;
    private byte activeUnit;
    private byte magicType;
    private byte stage;
    private boolean inBagScreen;
    private byte levelIndex;

    private byte phase;
    private int pageSize;
    private boolean finished;
    private byte subPhase;
    private int phaseTimer;
    private boolean cameraLocked;
    private static byte volume=100;
    private byte frameCounter2;
    private int animTick2;
    public static int centerX;
    public static int centerY;
    private boolean imageReady;
    private static final int[][] barColors = {
    		{0x00A80300, 0x00D2001E, 0x00FA0008, 0x00FF9439},
    		{0x00295DAD, 0x000090FF, 0x000090FF, 0x0000D2FF},
    		{0x0047007B, 0x009300FF, 0x009300FF, 0x00D1ADFF},
    		{0x00065A5D, 0x0039FF08, 0x0039FF08, 0x00FFFF08}
    };
    public static String[][] archiveDates = new String[3][5];
    public static boolean[] archiveValid = new boolean[3];
    private Player player2 = null;
    private VolumeControl volumeControl;
    private boolean playbackEnabled = true; 

    /**
     * Full-screen mode is set first, so the width and height read afterwards cover the whole
     * screen.
     */
    public GameCanvas(GameMIDlet midlet) {
        GameCanvas.midlet = midlet;
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();

        loadLogos();
		
        new Thread(this).start();
    }

    /**
     * Frame loop. serviceRepaints() blocks until paint() returns, so the game update and the
     * drawing both happen inside each frame's timing. The loop only stops once running is false.
     */
    public void run() {
    	
        long frameStart = 0;
        long frameEnd = 0;

        while(running)
        {
            frameStart = System.currentTimeMillis();

            repaint();
            serviceRepaints();

            frameEnd = System.currentTimeMillis();

            // Sleeps for whatever is left of the frameDelay budget. For example, a 25 ms frame
            // sleeps 35 ms, giving a steady 60 ms per frame. A frame that takes 60 ms or more does
            // not sleep at all.
            if(frameEnd - frameStart < frameDelay) {
                try {
                    Thread.sleep(frameDelay
                            - (frameEnd - frameStart));
                } catch(InterruptedException x) {
                    x.printStackTrace();
                }
            }

        }
    }

	/**
	 * Game logic runs here on the paint thread, once per frame. Keys are latched before
	 * updateStage() reads them. If initialized is false, all key state is dropped instead.
	 */
	public void paint(Graphics graphics)
	{
		if(active)
		{
			if(initialized)
				swapKeys();
			else
				clearKeys();
			
			updateStage();
		}
		
		if(GameCanvas.musicEnabled)
			paint2(graphics);

		// Screen transition wipes
		if(needsRedraw) {
			switch(chapter) {
			case 0:
				scrollOffset2--;
				graphics.setColor(0);
				for(int i = 0; i < cursorX; i++)
					graphics.fillRect(0, i * 16, screenWidth, 16 - (scrollOffset2 - i) * 2);
				if(scrollOffset2 <= 0) {
					needsRedraw = false;
					active = true;
					musicEnabled = true;
										// Cases 0, 2, 4 and 6 hand over to the stage-exit page (8)
										// and restart its step counter. The other cases just end.
										dialogState = 0;
					pageIndex = (byte)8;
				}

				break;
				
			case 1:
				scrollOffset2++;
				graphics.setColor(0);
				for(int i = 0; i < cursorX; i++)
					graphics.fillRect(0, i * 16, screenWidth, 16 - (scrollOffset2 - i) * 2);
				
				if(scrollOffset2 >= cursorX) {
					needsRedraw = false;
					active = true;
					musicEnabled = true;
				}
				break;

			case 2:
				scrollOffset2++;
				graphics.setColor(0);
				for(int i = 0; i < cursorX; i++)
					graphics.fillRect((i * 16) - (scrollOffset2 - i) * 2, 0, (scrollOffset2 - i) * 2, screenHeight);

				if(scrollOffset2 >= cursorX) {
					needsRedraw = false;
					active = true;
					musicEnabled = true;
										dialogState = 0;
					pageIndex = (byte)8;
				}

				break;
				
			case 3:
								scrollOffset2--;
				graphics.setColor(0);
				for(int i = 0; i < cursorX; i++)
					graphics.fillRect((i * 16) - (scrollOffset2 - i) * 2, 0, (scrollOffset2 - i) * 2, screenHeight);
				
				if(scrollOffset2 <= 0) {
					needsRedraw = false;
					active = true;
					musicEnabled = true;
				}
				break;
				
			case 4:
								scrollOffset2++;
				graphics.setColor(0);
				for(int i = 0; i < cursorX; i++)
					graphics.fillRect(0, (i * 16) - (scrollOffset2 - i) * 2, screenWidth, (scrollOffset2 - i) * 2);

				if(scrollOffset2 >= cursorX) {
					needsRedraw = false;
					active = true;
					musicEnabled = true;
										dialogState = 0;
					pageIndex = (byte)8;
				}

				break;

			case 5:
								scrollOffset2--;
				graphics.setColor(0);
				for(int i = 0; i < cursorX; i++)
					graphics.fillRect(0, (i * 16) - (scrollOffset2 - i) * 2, screenWidth, (scrollOffset2 - i) * 2);
				
				if(scrollOffset2 <= 0) {
					needsRedraw = false;
					active = true;
					musicEnabled = true;
				}
				break;
				
			case 6:
				scrollOffset2--;
				graphics.setColor(0);
				for(int i = 0; i < cursorX; i++)
					graphics.fillRect(i * 16, 0, 16 - (scrollOffset2 - i) * 2, screenHeight);
				
				if(scrollOffset2 <= 0) {
					needsRedraw = false;
					active = true;
					musicEnabled = true;
					dialogState = 0;
					pageIndex = (byte)8;
				}
				break;
				
			case 7:
				scrollOffset2++;
				graphics.setColor(0);
				for(int i = 0; i < cursorX; i++)
					graphics.fillRect(i * 16, 0, 16 - (scrollOffset2 - i) * 2, screenHeight);
				
				if(scrollOffset2 >= cursorX) {
					needsRedraw = false;
					active = true;
					musicEnabled = true;
				}
				break;
			
		}
	}
	}

	/**
	 * keysPressed gathers keys pressed since the last latch, while counter tracks the keys down
	 * right now. Codes that keyToMask does not know give 0 and change nothing.
	 */
	public final void keyPressed(int keyCode)
	{
		if(!initialized)
			clearKeys();
		else
		{
			int mask = keyToMask(keyCode);
			keysPressed |= mask;
			counter |= mask;
		}
	}
	
	/**
	 * A release is recorded in counterA and removes the key from the currently-down set.
	 */
	public final void keyReleased(int keyCode)
	{
		if(!initialized)
			clearKeys();
		else
		{
			int mask = keyToMask(keyCode);
			counterA |= mask;
			counter &= ~mask;
		}
	}

	/**
	 * Reads the latched pressed-this-frame bits, not the keys currently down. Passing -1 tests
	 * every bit, so it means any key.
	 */
	private static final boolean isHeld(int paramInt) {
		return((animationPhase & paramInt) != 0);
	}

	private static final boolean wasReleased(int paramInt) {
		return((keysReleasedSnap & paramInt) != 0);
	}

	/**
	 * Reads the latched currently-down bits.
	 */
	private static final boolean wasPressed(int paramInt) {
		return((animationTick & paramInt) != 0);
	}
	
	private static final void clearKeys() {
		counter = 0;
		keysPressed = 0;
		counterA = 0;
	}

	// Latches the key state collected since the last frame
	private static final void swapKeys()
	{
		animationPhase = keysPressed;
		keysReleasedSnap = counterA;
		animationTick = counter;
		keysPressed = 0;
		counterA = 0;
	}

	// Maps a device key code to its bit in the key masks
	private static final int keyToMask(int paramInt) {
		switch(paramInt) {
		case -7 :
			return(131072);

		case -6 :
			return(65536);

		case -5 :
			return(262144);

		case -4 :
			return(32768);

		case -3 :
			return(16384);

		case -2 :
			return(8192);

		case -1 :
			return(4096);

		case 35 :
			return(1024);

		case 42 :
			return(2048);

		case 48 :
			return(1);

		case 49 :
			return(2);

		case 50 :
			return(4);

		case 51 :
			return(8);

		case 52 :
			return(16);

		case 53 :
			return(32);

		case 54 :
			return(64);

		case 55 :
			return(128);

		case 56 :
			return(256);

		case 57 :
			return(512);

		default :
			return(0);
		}
	}

	/**
	 * frameCount advances even when pageIndex has no matching case.
	 */
	public void updateStage() {
		frameCount++;
		
		switch(pageIndex) {
		case 0 :
			updateSplash();

			break;
			
		case 1 :
			updateTitle2();

			break;
			
		case 2 :
			updateLoad();

			break;
			
		case 3 :
			updateMenu2();

			break;
			
		case 4 :
			updateScene();
			break;
			
		case 5 :
			runSceneSequence();

			break;
			
		case 6 :
			runLoadSequence();
			break;
		case 7 :
			updateFrame();
			break;
			
		case 8 :
			runStageExit();
			
			break;
		}
	}
	
		/**
		 * If loading fails partway, the remaining logo entries stay null. This runs before the
		 * frame thread starts, so the images are already set when the first paint happens.
		 */
		private void loadLogos() {
		int i;
		
		images = new Image[8];
		try
		{
			for(i = 0; i < images.length; i++)
			    images[i] = Image.createImage("/logo" + i + ".png");
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}

		centerX2 = 0 + (screenWidth >> 1);
		centerY2 = 0 + (screenHeight>> 1);
	}

	private void unloadLogos() {
		int i;

		if(images != null) {
			for(i = 0; i < images.length; i++ ) {
			    if(images[i] != null)
					{
						images[i] = null;
					}
			}
			images = null;
		}
		System.gc();
	}

	/**
	 * Three splash steps, each lasting 50 frames (about 3 s at 60 ms per frame). Any key pressed
	 * skips the current step.
	 */
	private void updateSplash() {
		animTick3++;
		
		switch(subStage) {
		case 0 :
			if(isHeld(-1) || animTick3 >= 50) {
				animTick3 = 0;
				subStage = (byte)1;
			}
			
			break;
			
		case 1 :
			if(isHeld(-1) || animTick3 >= 50) {
				
				animTick3 = 0;
				subStage = (byte)2;
			}
			
			break;
			
		case 2 :
			if(isHeld(-1) || animTick3 >= 50) {
	
				animTick3 = 0;
				pageIndex = (byte)1;
			}
			break;
		}
	}

	/**
	 * Mask 32 is the 5 key. When both checks match in the same frame, the later one wins and
	 * difficulty ends up as 1.
	 */
	private void updateTitle2() {
		
		
		if( isHeld(65536) || isHeld(262144) || isHeld(32)) {
			cursor2 = 0;
			difficulty = (byte)0;
			pageIndex = (byte)2; 
		}

		if(isHeld(131072)) {
			cursor2 = 0;
			difficulty = (byte)1; 
			pageIndex = (byte)2; 
		}
	}

	private void resetGame() {
	    SaveStore.reset();
	}

	/**
	 * slot must be 0..2, since archiveValid and archiveDates hold three entries. The valid flag
	 * and the date are set before either write.
	 */
	private void saveSlot(byte slot) {
		Log.debug("存储中。。。。。。"+slot);
	
		archiveValid[slot] = true;
		 
		updateDateTime( slot);
		SaveStore.writeInfo(slot );
		SaveStore.write(slot);
	
		Log.debug("存储成功："+slot);
		
	}

	private void loadSlot(byte slot) {
	    SaveStore.read(slot);
	}

	/**
	 * dialogState counts frames from 0. Loading steps run only on frames 1, 2, 18, 20, 22 and 25,
	 * and the frames in between do nothing, so the work is spread out while repainting continues.
	 * Frame 1 frees the old resources before frame 2 loads the new ones.
	 */
	private void updateLoad() {
		
		dialogState++;
		
		switch(dialogState) {
		case 1 :
			stopAndRelease();   
			resetGame();
			unloadLogos();
			unloadTiles();
			freeMenuSprites();
			freeUiImages();
			updateAll();
			
			break;
			
		case 2 :
			loadTiles();
			break;
			
		
		case 18 :
			startMenu();
			
			break;
			
		case 20 :
			idleStep();
			
			break;
			
		case 22 :
			createObjects();
			break;
			
		// Entering the menu page at this point guarantees that createObjects() has already run,
		// which startGame() depends on.
		case 25 :
			playTrack((byte)1);
			pageIndex = (byte)3;
			
			break;
		}
	}

	private void loadTiles() {
		int i;
		
		tileImages = new Image[1];
		try
		{
			for(i = 0; i < tileImages.length; i++)
			    tileImages[i] = Image.createImage("/t" + i + ".png");
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	private void unloadTiles() {
		int i;

		if(tileImages != null) {
			for(i = 0; i < tileImages.length; i++ ) {
			    if(tileImages[i] != null)
					{
						tileImages[i] = null;
					}
			}
			tileImages = null;
		}
		System.gc();
	}

	private void startMenu() {
		blinkTick = 0;
		cursorFlag = (byte)4;
	}

	private void updateMenu2() {
		
		blinkTick++;
		
		switch(cursorFlag) {
		case 4 :
			// Any key pressed starts the game.
			if(isHeld(-1)) { 
								startGame();
				pageIndex = (byte)4;
			}
			break;
		}
	}

	private void idleStep() {
	}

	/**
	 * sprites[0] is the actor sheet and sprites[1] is the menu sheet. startGame() reads frame 4 of
	 * the menu sheet.
	 */
	private void createObjects() {
		
		animator = new Cursor();
		animator.load("/Menu.l330");
		
		actorTemplate = new Player2();
		actorTemplate.load("/Actor.l330");

		sprites = new Sprite[2];
	
		sprites[0] = new Sprite("/Actor.g330", "/Actor.png");
		sprites[1] = new Sprite("/Menu.g330", "/Menu.png");
		
	}

	/**
	 * animator must be positioned at the screen centre before frame 4's bounds are read, because
	 * those bounds are computed from its position. The actor is then placed 114 right and 120 down
	 * from the panel's left and top edges.
	 */
	private void startGame() {
		cursor2 = 0;
		panelMode = (byte)0;
		facingY = ((byte)1);
		scrollOffset = 0;
		itemIndex = (byte)0;
		facingX = ((byte)0);
		animator.setPosition(screenWidth >> 1, screenHeight >> 1);
		animator.setMode(1);
		animator.setFrame(0);
		
		originX = sprites[1].frameLeft(4, animator.getX());
		originY = sprites[1].frameTop(4, animator.getY());
		panelWidth = sprites[1].frameWidth(4, animator.getX());
		panelHeight = sprites[1].frameHeight(4, animator.getY());
		
		// Half the panel width, shifted. For example, a 176-pixel panel gives 88.
		actorHalfWidth = (sprites[1].frameWidth(4, animator.getX()) >> 1);
		actorTemplate.setPosition(originX + 114, originY + 120);
		actorTemplate.setState(0);
	}

}
