import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.TimeZone;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

public class GameCanvas extends Canvas implements Runnable {

	private static GameMIDlet midlet;
	private static boolean running = true;
	private static boolean active = true;
	private static boolean paintEnabled = true;
	public static int screenWidth;
	public static int screenHeight;
	private static long frameDelay = 60L;
	
	private boolean needsRedraw;
	private byte wipeStyle;

	private int wipeStep = 0;
	private int wipeBandCount;

	private static int keysDown = 0;
	private static int keysPressed = 0;
	private static int keysReleased = 0;
	private static int keysDownSnap = 0;
	private static int keysPressedSnap = 0;
	private static int keysReleasedSnap = 0;
	private static boolean initialized = true;
	private static byte pageIndex = 0;
	public int frameCount;
	private static byte subStage = 0;
	private byte splashTimer;
	private int logoCenterX;
	private int logoCenterY;
	private Image[] logoImages;
	private byte dialogState;
	private Image[] pressKeyImages;
	private byte cursorFlag;
	private int blinkTick;
	private int titleTick;
	private byte facingX;
	private byte facingY;
	private byte itemIndex;
	
	private static byte musicSetting;
	private String[] lines;
	private int scrollOffset;
	private int textLineCount;
	private int visibleLines;
    // 菜单区域：左上坐标及宽高
	public static int originX;
	public static int originY;
    /**
     * Set from frame 4 of the Menu sprite in initMenuSprites.
     */
	public static int panelWidth;
	public static int panelHeight;
	public static int actorHalfWidth;
	private Cursor animator;
	private byte panelMode;
	private byte dialogPhase;
	private byte lineIndex;
	private int dialogPanelY;
	private int dialogTextOffset;
	private int dialogLineCount;
	private String[] wrappedLines;
	private String[] storyLines;
    /**
     * Cleared by startPlayerDeath when the hero dies.
     */
	private int letterboxHeight;
    /**
     * Story stage. 0, 30, 50, 70, 90 and 110 are story scenes; 10, 20, 40, 60, 80 and 100 are play
     * stages.
     */
	public static int storyStage = 0;
    // 当前任务已收集的数量

	public static int missionProgress;
	
	private boolean levelTipPending = true;
    // Per map type; the first column is the tileset image count.
	
	private static final int[][] DOOR_DEFAULTS = {
		{31, 2},
		{31, 2},
		{31, 2},
		{31, 2}
	};
    // 地图

	private TileMap tileMap;
	
	

	public static int currentLevel = 0;
	public static byte backgroundId;

	private MiniMap miniMap;
    // 主角精灵
	private Player2 actorTemplate;
    /**
     * Static, so it is shared by every GameCanvas instance.
     */
	public static Player2 player;
	
	private Enemy[] enemyTemplates;
	private Enemy[] placedEnemies; 
	private BossSprite[] bossTemplates;
	private BossSprite[] placedBosses;
	private Effect2[] npcTemplates;
	private Effect2[] placedNpcs;
    // 菜单精灵
	private Cursor cursor;
	private Cursor ui0Sprite;
	private Cursor selector;
    // 图片管理
	private Sprite[] sprites;
    // 魔法
	private Magic[] skillTemplates;
	private Magic[] skillPool;
	private Magic[] missilePool; 
	private Magic[] missileTemplates;
    // 效果
	private Effect[] effects;
	private Effect[] effectPool;
    // 掉落道具
	private Drop dropTemplate;
	private Drop[] droppedItems;
	private static final byte[] emptyBytes = new byte[0];
	private byte attackStep;
    // 界面图片
	private static Image[] uiImages;
    // 武器、防具、道具数据
	public static Weapon[] weapons;
	public static Armor[] armors;
	public static Item[] items;
    // 门
	private Effect doorTemplate;
	private Effect[] placedDoors;
    private Camera camera;
	private BattleScene battleScene;
    private boolean autoMove = true;
    private boolean inWorldScreen = true; 
    private boolean inUnitPage = false;
    private int animTick;
    private boolean confirming = false;
    private byte dialogIndex;
    private byte errorDialogState;
    private String[] alertLines;
    // 菜单状态：当前页面、选中项、切换动画阶段
    private byte currentPage;
    private byte menuSelected;
    private byte menuState;
    private int frameCounter;
    private byte listMode;
    private int listOffset;
    private byte listCursor;
    private byte listPage;
    private int listTimer;
    private byte listState;
    /**
     * These are the second positions of the skill 0 to 3 icons, relative to originX/originY.
     * drawInlayGearIcons adds bonusOffsets[4] to them.
     */

    private static final int[][] offsets = {
    		{122, 37},  
    		{122, 62},
    		{105, 65},
    		{111, 82}
    };
    private static final int[] emptyInts = new int[0];
    private static int boxWidth = 95;
    private static int boxHeight = 40;
  private int equipItemIndex;
    private byte equipConfirmSel;
    private int cameraY2;
    private byte bagConfirmSel;
    /**
     * Fixed position of the scroll gauge beside the item grids, relative to originX and originY.
     */
    private static int gaugeX = 143;
    private static int gaugeY = 21;
    private int hudOffsetX;
    // 系统菜单
    private byte mode;   
    private int skillIndex;
    private int skillInfoScrollY = 0;
    // 镶嵌菜单
    
    private byte state;
    private int inlayCursor;
    private byte optionRow;
    private byte optionColumn;
    private boolean optionChosen = false;
    private boolean optionLocked = false;
    /**
     * Per-face x/y offsets from originX/originY, used by the inlay menu.
     */
    private static final int[][] bonusOffsets = {
    		{80, 59},
    		{80, 84},
    		{63, 87},
    		{69, 104},
    		{-40, 24}  
    };
    private int taskScrollY = 0;
    private int messageTimer;
    // 任务提示
    private byte messageState;
    private String[] messageLines;
    private int messageHold = 0; private int savedAnimCounter;
    // 背包物品列表
    private BagPanel bagPanel;
    private int lastListIndex;
    private int bagSlotIndex;
    private String title;
    private String subtitle;
    private int firstRow;  public static boolean bossActive = false;
    // 详情面板
    private int detailType;
    private String[] statLines;
    private String[] descLines;
    /**
     * Vertical scroll offset, in pixels, of the scrolling text box. It is shared by the wide and
     * narrow boxes, so both continue from the same position.
     */
    private int detailScrollY = 0;
    private boolean inTalkScreen;
    private byte listIndex;
    private byte storyStep;
    private byte page;
    private int sysMenuTick;
    private byte talkMode;
    private boolean dealActive;
    private byte mainPhase;
    private byte category;
    private byte menuIndex;
    private byte mainState;
    private byte mainStep;
    private int shopCursor;
    private int buyChoice;
    private int shopPageCount;
    private byte combineState;
    private int combineCursor;
    private int combineChoice;
    private int combinePageCount;  
    private byte saveState;
    private int bagSelected;
    private int sellChoice;
    private int bagPages;
    private int triggerTick;
    private int talkIndex = 0;

    public static int touchedNpc = -1;
    private int[][] currentSpeakers;
    private String[] currentChat;
    private int aiTick;
    private byte activeSkill;
    private byte magicType;
    /**
     * Startup dialog stage: 0 while scrolling and 1 once the dialog has ended.
     */
    private byte stage;
    private boolean inLevelTip;
    private byte levelHintIndex;

    private byte phase;
    private int pageSize;
    private boolean inStoryScene;
    private byte mapViewStep;
    private int phaseTimer;
    private boolean inMapView;
    private static byte volume=100;
    /**
     * Byte tick that wraps. Only its parity is used.
     */
    private byte logicTick;
    private int mapViewTick;
    public static int markerX;
    public static int markerY;
    private boolean imgChanged;
    /**
     * There is one row per bar, read by drawGradientBar as {edge, body, highlight row 1, highlight
     * row 2}. Row 0 is HP and boss HP, 1 is MP, 2 is power and 3 is experience.
     */
    private static final int[][] barColors = {
    		{0x00A80300, 0x00D2001E, 0x00FA0008, 0x00FF9439},
    		{0x00295DAD, 0x000090FF, 0x000090FF, 0x0000D2FF},
    		{0x0047007B, 0x009300FF, 0x009300FF, 0x00D1ADFF},
    		{0x00065A5D, 0x0039FF08, 0x0039FF08, 0x00FFFF08}
    };
    /**
     * Three save slots, five date fields each, drawn as "0.1.2 3:4"; archiveValid says which slots
     * hold a save.
     */
    public static String[][] archiveDates = new String[3][5];
    public static boolean[] archiveValid = new boolean[3];
    private Player musicPlayer = null;
    private VolumeControl volumeControl;
    private boolean playbackEnabled = true;
    private int blinkTimer;
    private int bagPageCount;
    private int enemyCount;
    private int faceMarkX;
    private int faceMarkY;
    private   static int          pressedTime = 0;
    private   static int          serial = 0;
    private   int                currentAngle;
    private   byte               lastDirection;
    private   byte               currentDirection;
    private   byte               backupDifficulty;
    private   static byte         zoneCount;
    private   int                scrollSpeed;
    private   int                circleRadius;
    private   int                zoneX;
    private   byte               buttonHighlight;
    private   byte               buttonPhase;
    private   int                physicsA, physicsB, physicsC, physicsD;
    private int bagPage;
    private static int hudX2Unused = 143;
    private static int hudY2Unused = 21;
    private static final int GAME_BATTLE = 0;
    private boolean isPause;
    private static int timer = 0;
    private static boolean debugMode = true;
    private int key2;
    private byte effectType;
    private byte effectSubType;
    private byte soundState;
    private static byte keyDelay;
    private int mainCursorX;
    private int mainCursorY;
    private int mainCursorX2 = 0;
    private int mainCursorY2;
    private int charCursorX;
    private int keyWaitTime;
    private int frameTime = 0;
    private int imgtime;
    private int dialogueCount;
    private int skillLeft;
    private int storyLine;
    private int selectIndex;
    private static byte currentMusicType = 0;
    private int midletState;
    private byte screenState;
    private int menuFrame;
    private byte attrSelected;
    private int attrFade;
    private byte equipState;
    private int equipPageCount;
    private byte bagState;
    private boolean inlayItemShown = false;
    private int taskTimer;
    private int lastEquipIndex;
    private int layoutX;
    private int layoutY;
    private int layoutWidth;
    private int layoutHeight;
    private int scrollX;
    private int scrollY;
    private int animTimer;
    private int pageCount;
    private static boolean firstLaunch = true;
    private boolean loaded;
    private byte viewMode;
    private byte subIndex;
    private byte slotIndex;
    private boolean cursorMoved=false;
    private byte buyState;
    private byte bagStep;
    private int highestZ;
    private static final byte TALK_STATE = 8;
    private boolean isPaused;
    private byte m_menuView;
    private boolean suspended;
    private static boolean firstFrame = true;
    private byte currentScreen;
    private byte previousScreen;
    private byte nextScreen;
    private byte menuOffset;
    private byte menuCount;
    private int textOffset;
    private int textLine;
    private int textTimer = 0;
    private boolean quan4;
    private int moveCam;
    private static int count = 0;
    private static int keyHold = 0;
    private static boolean isLoading = true;
    private static byte isUpdate;
    private int axisRev;
    private byte moveCamY;
    private byte xMapHead;
    private byte yMapHead;
    private byte moveCamE;
    private String[] strTuties;
    private byte textPage;
    private String[] strTu;
    private int walk = 0;
    private byte scene;
    private static boolean firstTime = true;
    private static int tickCount = 0;
    private static int tickPhase = 0;
    private byte gearSlot;
    private int animState; 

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
		
		if(GameCanvas.paintEnabled)
			paintScreen(graphics);

		// Screen transition wipes
		if(needsRedraw) {
			switch(wipeStyle) {
			case 0:
				wipeStep--;
				graphics.setColor(0);
				for(int i = 0; i < wipeBandCount; i++)
					graphics.fillRect(0, i * 16, screenWidth, 16 - (wipeStep - i) * 2);
				if(wipeStep <= 0) {
					needsRedraw = false;
					active = true;
					paintEnabled = true;
										// Cases 0, 2, 4 and 6 hand over to the stage-exit page (8)
										// and restart its step count. The other cases just end.
										dialogState = 0;
					pageIndex = (byte)8;
				}

				break;
				
			case 1:
				wipeStep++;
				graphics.setColor(0);
				for(int i = 0; i < wipeBandCount; i++)
					graphics.fillRect(0, i * 16, screenWidth, 16 - (wipeStep - i) * 2);
				
				if(wipeStep >= wipeBandCount) {
					needsRedraw = false;
					active = true;
					paintEnabled = true;
				}
				break;

			case 2:
				wipeStep++;
				graphics.setColor(0);
				for(int i = 0; i < wipeBandCount; i++)
					graphics.fillRect((i * 16) - (wipeStep - i) * 2, 0, (wipeStep - i) * 2, screenHeight);

				if(wipeStep >= wipeBandCount) {
					needsRedraw = false;
					active = true;
					paintEnabled = true;
										dialogState = 0;
					pageIndex = (byte)8;
				}

				break;
				
			case 3:
								wipeStep--;
				graphics.setColor(0);
				for(int i = 0; i < wipeBandCount; i++)
					graphics.fillRect((i * 16) - (wipeStep - i) * 2, 0, (wipeStep - i) * 2, screenHeight);
				
				if(wipeStep <= 0) {
					needsRedraw = false;
					active = true;
					paintEnabled = true;
				}
				break;
				
			case 4:
								wipeStep++;
				graphics.setColor(0);
				for(int i = 0; i < wipeBandCount; i++)
					graphics.fillRect(0, (i * 16) - (wipeStep - i) * 2, screenWidth, (wipeStep - i) * 2);

				if(wipeStep >= wipeBandCount) {
					needsRedraw = false;
					active = true;
					paintEnabled = true;
										dialogState = 0;
					pageIndex = (byte)8;
				}

				break;

			case 5:
								wipeStep--;
				graphics.setColor(0);
				for(int i = 0; i < wipeBandCount; i++)
					graphics.fillRect(0, (i * 16) - (wipeStep - i) * 2, screenWidth, (wipeStep - i) * 2);
				
				if(wipeStep <= 0) {
					needsRedraw = false;
					active = true;
					paintEnabled = true;
				}
				break;
				
			case 6:
				wipeStep--;
				graphics.setColor(0);
				for(int i = 0; i < wipeBandCount; i++)
					graphics.fillRect(i * 16, 0, 16 - (wipeStep - i) * 2, screenHeight);
				
				if(wipeStep <= 0) {
					needsRedraw = false;
					active = true;
					paintEnabled = true;
					dialogState = 0;
					pageIndex = (byte)8;
				}
				break;
				
			case 7:
				wipeStep++;
				graphics.setColor(0);
				for(int i = 0; i < wipeBandCount; i++)
					graphics.fillRect(i * 16, 0, 16 - (wipeStep - i) * 2, screenHeight);
				
				if(wipeStep >= wipeBandCount) {
					needsRedraw = false;
					active = true;
					paintEnabled = true;
				}
				break;
			
		}
	}
	}

	/**
	 * keysPressed gathers keys pressed since the last latch, while keysDown tracks the keys down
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
			keysDown |= mask;
		}
	}
	
	/**
	 * A release is recorded in keysReleased and removes the key from the currently-down set.
	 */
	public final void keyReleased(int keyCode)
	{
		if(!initialized)
			clearKeys();
		else
		{
			int mask = keyToMask(keyCode);
			keysReleased |= mask;
			keysDown &= ~mask;
		}
	}

	/**
	 * Reads the latched pressed-this-frame bits, not the keys currently down. Passing -1 tests
	 * every bit, so it means any key.
	 */
	private static final boolean justPressed(int keyBits) {
		return((keysPressedSnap & keyBits) != 0);
	}

	private static final boolean wasReleased(int keyBits) {
		return((keysReleasedSnap & keyBits) != 0);
	}

	/**
	 * Reads the latched currently-down bits.
	 */
	private static final boolean isDown(int keyBits) {
		return((keysDownSnap & keyBits) != 0);
	}
	
	private static final void clearKeys() {
		keysDown = 0;
		keysPressed = 0;
		keysReleased = 0;
	}

	// Latches the key state collected since the last frame
	private static final void swapKeys()
	{
		keysPressedSnap = keysPressed;
		keysReleasedSnap = keysReleased;
		keysDownSnap = keysDown;
		keysPressed = 0;
		keysReleased = 0;
	}

	// Maps a device key code to its bit in the key masks
	private static final int keyToMask(int deviceKey) {
		switch(deviceKey) {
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

		case KEY_POUND :
			return(1024);

		case KEY_STAR :
			return(2048);

		case KEY_NUM0 :
			return(1);

		case KEY_NUM1 :
			return(2);

		case KEY_NUM2 :
			return(4);

		case KEY_NUM3 :
			return(8);

		case KEY_NUM4 :
			return(16);

		case KEY_NUM5 :
			return(32);

		case KEY_NUM6 :
			return(64);

		case KEY_NUM7 :
			return(128);

		case KEY_NUM8 :
			return(256);

		case KEY_NUM9 :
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
			updateMusicPrompt();

			break;
			
		case 2 :
			updateLoad();

			break;
			
		case 3 :
			updatePressAnyKey();

			break;
			
		case 4 :
			updateTitleMenu();
			break;
			
		case 5 :
			runSceneSequence();

			break;
			
		case 6 :
			runLoadSequence();
			break;
		case 7 :
			updatePlay();
			break;
			
		case 8 :
			runStageExit();
			
			break;
		}
	}
	
		/**
		 * If loading fails partway, the remaining logo entries stay null. This runs before the
		 * frame thread starts, so the logos are already set when the first paint happens.
		 */
		private void loadLogos() {
		int i;
		
		logoImages = new Image[8];
		try
		{
			for(i = 0; i < logoImages.length; i++)
			    logoImages[i] = Image.createImage("/logo" + i + ".png");
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}

		logoCenterX = 0 + (screenWidth >> 1);
		logoCenterY = 0 + (screenHeight>> 1);
	}

	private void unloadLogos() {
		int i;

		if(logoImages != null) {
			for(i = 0; i < logoImages.length; i++ ) {
			    if(logoImages[i] != null)
					{
						logoImages[i] = null;
					}
			}
			logoImages = null;
		}
		System.gc();
	}

	/**
	 * Three splash steps, each lasting 50 frames (about 3 s at 60 ms per frame). Any key pressed
	 * skips the current step.
	 */
	private void updateSplash() {
		splashTimer++;
		
		switch(subStage) {
		case 0 :
			if(justPressed(-1) || splashTimer >= 50) {
				splashTimer = 0;
				subStage = (byte)1;
			}
			
			break;
			
		case 1 :
			if(justPressed(-1) || splashTimer >= 50) {
				
				splashTimer = 0;
				subStage = (byte)2;
			}
			
			break;
			
		case 2 :
			if(justPressed(-1) || splashTimer >= 50) {
	
				splashTimer = 0;
				pageIndex = (byte)1;
			}
			break;
		}
	}

	/**
	 * Mask 32 is the 5 key. When both checks match in the same frame, the later one wins and
	 * musicSetting ends up as 1.
	 */
	private void updateMusicPrompt() {
		
		
		if( justPressed(65536) || justPressed(262144) || justPressed(32)) {
			titleTick = 0;
			musicSetting = (byte)0;
			pageIndex = (byte)2; 
		}

		if(justPressed(131072)) {
			titleTick = 0;
			musicSetting = (byte)1; 
			pageIndex = (byte)2; 
		}
	}

	private void readSaveHeaders() {
	    SaveStore.readHeaders();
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
			readSaveHeaders();
			unloadLogos();
			unloadPressKeyImage();
			freeMenuSprites();
			freeUiImages();
			releaseLevel();
			
			break;
			
		case 2 :
			loadPressKeyImage();
			break;
			
		
		case 18 :
			initPressAnyKey();
			
			break;
			
		case 20 :
			idleStep();
			
			break;
			
		case 22 :
			createTitleSprites();
			break;
			
		// Entering the menu page at this point guarantees that createTitleSprites() has already run,
		// which layoutTitleMenu() depends on.
		case 25 :
			playTrack((byte)1);
			pageIndex = (byte)3;
			
			break;
		}
	}

	private void loadPressKeyImage() {
		int i;
		
		pressKeyImages = new Image[1];
		try
		{
			for(i = 0; i < pressKeyImages.length; i++)
			    pressKeyImages[i] = Image.createImage("/t" + i + ".png");
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	private void unloadPressKeyImage() {
		int i;

		if(pressKeyImages != null) {
			for(i = 0; i < pressKeyImages.length; i++ ) {
			    if(pressKeyImages[i] != null)
					{
						pressKeyImages[i] = null;
					}
			}
			pressKeyImages = null;
		}
		System.gc();
	}

	private void initPressAnyKey() {
		blinkTick = 0;
		cursorFlag = (byte)4;
	}

	private void updatePressAnyKey() {
		
		blinkTick++;
		
		switch(cursorFlag) {
		case 4 :
			// Any key pressed starts the game.
			if(justPressed(-1)) { 
								layoutTitleMenu();
				pageIndex = (byte)4;
			}
			break;
		}
	}

	private void idleStep() {
	}

	/**
	 * sprites[0] is the actor sheet and sprites[1] is the menu sheet. layoutTitleMenu() reads frame 4 of
	 * the menu sheet.
	 */
	private void createTitleSprites() {
		
		animator = new Cursor();
		animator.loadLayout("/Menu.l330");
		
		actorTemplate = new Player2();
		actorTemplate.loadLayout("/Actor.l330");

		sprites = new Sprite[2];
	
		sprites[0] = new Sprite("/Actor.g330", "/Actor.png");
		sprites[1] = new Sprite("/Menu.g330", "/Menu.png");
		
	}

	/**
	 * animator must be positioned at the screen centre before frame 4's bounds are read, because
	 * those bounds are computed from its position. The actor is then placed 114 right and 120 down
	 * from the panel's left and top edges.
	 */
	private void layoutTitleMenu() {
		titleTick = 0;
		panelMode = (byte)0;
		facingY = ((byte)1);
		scrollOffset = 0;
		itemIndex = (byte)0;
		facingX = ((byte)0);
		animator.setPosition(screenWidth >> 1, screenHeight >> 1);
		animator.setAnimation(1);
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

   /**
    * Runs one frame of the title menu. facingX is the open page (0 is the menu itself, 1–6 the
    * pages), and panelMode is that page's phase: 0 plays the open animation, 1 takes input, 2
    * plays the close animation.
    */
   private void updateTitleMenu() {
      ++this.titleTick;
      switch(this.facingX) {
      case 0:
         switch(this.panelMode) {
         case 0:
            this.animator.update();
            if(this.animator.getFrame() == this.animator.getFrameCount() - 1) {
               this.panelMode = 1;
            }
            break;
         case 1:
            if(justPressed(8192) || justPressed(32768) || justPressed(256)) {
               // facingY is the highlighted entry and stays in 1..6. Moving past 6 wraps to 1 and
               // moving before 1 wraps to 6, so it always names one of the page cases below.
               this.facingY = (byte)(this.facingY < 6?this.facingY + 1:1);
            }

            if(justPressed(4096) || justPressed(16384) || justPressed(4)) {
               this.facingY = (byte)(this.facingY > 1?this.facingY - 1:6);
            }

            if(!justPressed(262144) && !justPressed(65536) && !justPressed(32)) {
               break;
            }

            this.animator.setAction(2);
            this.panelMode = 2;
            break;
         case 2:
            this.animator.update();
            if(this.animator.getFrame() == this.animator.getFrameCount() - 1) {
               this.animator.setAction(1);
               this.titleTick = 0;
               this.panelMode = 0;
               // The page switch happens only after the close animation ends, so the menu is fully
               // closed before a page starts. Each page gets its text ready here, one time,
               // instead of on every frame.
               this.facingX = this.facingY;
               switch(this.facingX) {
               case 1:
                  // The story text is wrapped at 150 px, the same width drawDialog uses to center
                  // its column.
                  this.storyLines = TextRenderer.wrapText("\u3000\u3000\u6e38\u620f\u7531wap.store.example\u8d2d\u4e70\u5206\u4eab\uff0c\u660e\u4e07\u538635\u5e74\uff0c\u4e2d\u56fd\u4e1c\u5357\u6cbf\u6d77\u502d\u5bc7\u7316\u7357\uff0c\u4e0d\u65ad\u4e3a\u7978\u6cbf\u6d77\u5404\u7701\uff0c\u9886\u5bfc\u8fd9\u80a1\u52bf\u529b\u7684\u662f\u88ab\u4eba\u79f0\u4e3a\u201c\u9738\u8840\u72c2\u5200\u201d\u7684\u4e1c\u701b\u6b66\u58eb\u6b66\u7530\u4e00\u90ce\uff0c\u4ed6\u626c\u8a00\u8981\u94f2\u5e73\u4e2d\u539f\u6b66\u6797\uff0c\u4ee5\u96ea\u5341\u5e74\u524d\u4e4b\u803b\uff0c\u4e3a\u4e86\u963b\u6b62\u9738\u5200\u7684\u6740\u622e\uff0c\u4e2d\u539f\u6b66\u6797\u4eba\u58eb\u8054\u5408\u8d77\u6765\u4e00\u540c\u5bf9\u6297\u9738\u5200\uff0c\u4f46\u90fd\u4ee5\u5931\u8d25\u544a\u7ec8\uff0c\u4e3a\u4e86\u5f15\u51fa\u706b\u4e91\u90aa\u795e\uff0c\u9738\u5200\u5728\u5929\u5251\u950b\u5927\u5f00\u6740\u6212\uff0c\u706b\u4e91\u90aa\u795e\u88ab\u8feb\u51fa\u5c71\u4e0e\u9738\u5200\u5bf9\u51b3\uff0c\u4e0d\u6599\u5374\u906d\u5230\u6697\u7b97\u8eab\u8d1f\u91cd\u4f24\uff0c\u5e78\u88ab\u5c45\u4f4f\u5728\u9644\u8fd1\u7684\u9648\u5eb7\u6240\u6551\uff0c\u9648\u5eb7\u518d\u4ece\u5e08\u7236\u90a3\u91cc\u5f97\u77e5\u706b\u4e91\u90aa\u795e\u7684\u4e8b\u60c5\u540e\u51b3\u5b9a\u60f3\u5c3d\u4e00\u5207\u529e\u6cd5\u6551\u6cbb\u706b\u4e91\u90aa\u795e\uff0c\u6d88\u706d\u9738\u5200\u3002", null, 150);
                  break;
               case 3:
                  this.scrollOffset = 0;
                  this.lines = TextRenderer.wrapText("\u3000\u3000\u6e38\u620f\u7531wap.store.example\u8d2d\u4e70\u5206\u4eab\uff0c\u660e\u4e07\u538635\u5e74\uff0c\u4e2d\u56fd\u4e1c\u5357\u6cbf\u6d77\u502d\u5bc7\u7316\u7357\uff0c\u4e0d\u65ad\u4e3a\u7978\u6cbf\u6d77\u5404\u7701\uff0c\u9886\u5bfc\u8fd9\u80a1\u52bf\u529b\u7684\u662f\u88ab\u4eba\u79f0\u4e3a\u201c\u9738\u8840\u72c2\u5200\u201d\u7684\u4e1c\u701b\u6b66\u58eb\u6b66\u7530\u4e00\u90ce\uff0c\u4ed6\u626c\u8a00\u8981\u94f2\u5e73\u4e2d\u539f\u6b66\u6797\uff0c\u4ee5\u96ea\u5341\u5e74\u524d\u4e4b\u803b\uff0c\u4e3a\u4e86\u963b\u6b62\u9738\u5200\u7684\u6740\u622e\uff0c\u4e2d\u539f\u6b66\u6797\u4eba\u58eb\u8054\u5408\u8d77\u6765\u4e00\u540c\u5bf9\u6297\u9738\u5200\uff0c\u4f46\u90fd\u4ee5\u5931\u8d25\u544a\u7ec8\uff0c\u4e3a\u4e86\u5f15\u51fa\u706b\u4e91\u90aa\u795e\uff0c\u9738\u5200\u5728\u5929\u5251\u950b\u5927\u5f00\u6740\u6212\uff0c\u706b\u4e91\u90aa\u795e\u88ab\u8feb\u51fa\u5c71\u4e0e\u9738\u5200\u5bf9\u51b3\uff0c\u4e0d\u6599\u5374\u906d\u5230\u6697\u7b97\u8eab\u8d1f\u91cd\u4f24\uff0c\u5e78\u88ab\u5c45\u4f4f\u5728\u9644\u8fd1\u7684\u9648\u5eb7\u6240\u6551\uff0c\u9648\u5eb7\u518d\u4ece\u5e08\u7236\u90a3\u91cc\u5f97\u77e5\u706b\u4e91\u90aa\u795e\u7684\u4e8b\u60c5\u540e\u51b3\u5b9a\u60f3\u5c3d\u4e00\u5207\u529e\u6cd5\u6551\u6cbb\u706b\u4e91\u90aa\u795e\uff0c\u6d88\u706d\u9738\u5200\u3002", null, panelWidth - 40);
                  this.textLineCount = TextRenderer.getLineCount();
                  // This is how many lines fit between the panel margins. With panelHeight 200 and
                  // lineHeight 16 it is (200 - 25 - 32) / 16 = 8.
                  this.visibleLines = (panelHeight - 25 - 2 * TextRenderer.lineHeight) / TextRenderer.lineHeight;
                  break;
               case 5:
                  this.scrollOffset = 0;
                  this.lines = GameTextTable.aboutLines;
                  this.textLineCount = GameTextTable.aboutLines.length;
                  this.visibleLines = (panelHeight - 25 - 2 * TextRenderer.lineHeight) / TextRenderer.lineHeight;
                  break;
               default:
                  break;
               }
            }
            break;
         default:
            break;
         }
         break;
      case 1:
         storyStage = 0;
         missionProgress = 0;
         // The story rolls 2 px per call. It ends once it has passed the full text height plus 110
         // px. With lineHeight 16 and 20 lines that is 430 px, so titleTick must exceed 215.
         if(this.titleTick << 1 > TextRenderer.lineHeight * this.storyLines.length + 110) {
            // Resetting dialogState to 0 makes the next load sequence start again from its step 1.
            this.dialogState = 0;
            pageIndex = 5;
         }
         break;
      case 2:
         switch(this.panelMode) {
         case 0:
            this.animator.update();
            if(this.animator.getFrame() == this.animator.getFrameCount() - 1) {
               this.panelMode = 1;
            }
            break;
         case 1:
            if(justPressed(8192) || justPressed(32768) || justPressed(256) || justPressed(64)) {
               // itemIndex indexes both saveSlotNames and archiveValid, which has 3 entries, so
               // saveSlotNames must not hold more than 3 names.
               this.itemIndex = (byte)(this.itemIndex < GameTextTable.saveSlotNames.length - 1?this.itemIndex + 1:0);
            }

            if(justPressed(4096) || justPressed(16384) || justPressed(4) || justPressed(16)) {
               this.itemIndex = (byte)(this.itemIndex > 0?this.itemIndex - 1:GameTextTable.saveSlotNames.length - 1);
            }

            // Confirm only starts loading when the selected archive slot is marked valid. On an
            // invalid slot it does nothing.
            if((justPressed(262144) || justPressed(65536) || justPressed(32)) && archiveValid[this.itemIndex]) {
               this.dialogState = 0;
               pageIndex = 6;
            }

            if(justPressed(131072)) {
               this.animator.setAction(2);
               this.panelMode = 2;
            }
            break;
         case 2:
            this.animator.update();
            if(this.animator.getFrame() == this.animator.getFrameCount() - 1) {
               this.animator.setAction(1);
               this.panelMode = 0;
               this.facingX = 0;
            }
            break;
         default:
            break;
         }
         break;
      case 3:
         switch(this.panelMode) {
         case 0:
            this.animator.update();
            if(this.animator.getFrame() == this.animator.getFrameCount() - 1) {
               this.panelMode = 1;
            }
            break;
         case 1:
            if(justPressed(8192) || justPressed(32768) || justPressed(256) || justPressed(64)) {
               // scrollOffset wraps within 0..textLineCount - visibleLines. Scrolling past the last full
               // page returns to the top, and scrolling up from the top jumps to the last page.
               this.scrollOffset = (byte)(this.scrollOffset < this.textLineCount - this.visibleLines?this.scrollOffset + 1:0);
            }

            if(justPressed(4096) || justPressed(16384) || justPressed(4) || justPressed(16)) {
               this.scrollOffset = (byte)(this.scrollOffset > 0?this.scrollOffset - 1:this.textLineCount - this.visibleLines);
            }

            if(justPressed(131072)) {
               this.animator.setAction(2);
               this.panelMode = 2;
            }
            break;
         case 2:
            this.animator.update();
            if(this.animator.getFrame() == this.animator.getFrameCount() - 1) {
               this.animator.setAction(1);
               this.panelMode = 0;
               this.facingX = 0;
            }
            break;
         default:
            break;
         }
         break;
      case 4:
         switch(this.panelMode) {
         case 0:
            this.animator.update();
            if(this.animator.getFrame() == this.animator.getFrameCount() - 1) {
               this.panelMode = 1;
            }
            break;
         case 1:
            if(justPressed(8192) || justPressed(32768) || justPressed(4) || justPressed(16) || justPressed(4096) || justPressed(16384) || justPressed(64) || justPressed(256)) {
               // musicSetting only toggles between 0 and 1, and any direction key flips it.
               musicSetting = musicSetting <= 0?(byte)1:(byte)0;
            }

            if(justPressed(262144) || justPressed(65536) || justPressed(32)) {
               this.playTrack((byte)1);
               this.animator.setAction(2);
               this.panelMode = 2;
            }

            if(justPressed(131072)) {
               this.animator.setAction(2);
               this.panelMode = 2;
            }
            break;
         case 2:
            this.animator.update();
            if(this.animator.getFrame() == this.animator.getFrameCount() - 1) {
               this.animator.setAction(1);
               this.panelMode = 0;
               this.facingX = 0;
            }
            break;
         default:
            break;
         }
         break;
      case 5:
         switch(this.panelMode) {
         case 0:
            this.animator.update();
            if(this.animator.getFrame() == this.animator.getFrameCount() - 1) {
               this.panelMode = 1;
            }
            break;
         case 1:
            if(justPressed(8192) || justPressed(32768) || justPressed(256) || justPressed(64)) {
               this.scrollOffset = (byte)(this.scrollOffset < this.textLineCount - this.visibleLines?this.scrollOffset + 1:0);
            }

            if(justPressed(4096) || justPressed(16384) || justPressed(4) || justPressed(16)) {
               this.scrollOffset = (byte)(this.scrollOffset > 0?this.scrollOffset - 1:this.textLineCount - this.visibleLines);
            }

            if(justPressed(131072)) {
               this.animator.setAction(2);
               this.panelMode = 2;
            }
            break;
         case 2:
            this.animator.update();
            if(this.animator.getFrame() == this.animator.getFrameCount() - 1) {
               this.animator.setAction(1);
               this.panelMode = 0;
               this.facingX = 0;
            }
            break;
         default:
            break;
         }
         break;
      case 6:
         midlet.quit();
         break;
      default:
         break;
      }

   }

   /**
    * The panel starts with its top at screenHeight, fully below the screen, and scrollDialog
    * slides it in. dialogTextOffset is the vertical text offset and dialogLineCount is the wrapped line count of the
    * current entry.
    */
   private void beginDialog(String[] texts, int[][] speakers) {
      this.dialogPhase = 0;
      this.dialogPanelY = screenHeight;
      this.lineIndex = 0;
      this.dialogTextOffset = 0;
      this.wrappedLines = TextRenderer.wrapText(texts[this.lineIndex], null, 150);
      this.dialogLineCount = (short)TextRenderer.getLineCount();
   }

   /**
    * This advances the dialog by one frame and returns true only once the panel has slid back off
    * screen. The steps are: slide in, page through the entries on confirm, slide out.
    */
   private boolean scrollDialog(String[] texts, int[][] speakers) {
      switch(this.dialogPhase) {
      case 0:
         this.dialogPanelY -= 10;
         // The panel moves 10 px per call and stops at its 66 px height. With screenHeight 208 it
         // stops at 142 after 7 calls, with the last step clamped.
         if(this.dialogPanelY <= screenHeight - 66) {
            this.dialogPanelY = screenHeight - 66;
            this.dialogPhase = 1;
         }
         break;
      case 1:
         if(!justPressed(262144) && !justPressed(65536) && !justPressed(32)) {
            break;
         }

         // Each confirm scrolls the text up 3 lines. With lineHeight 14 and 5 lines the limit is
         // -70, so the second press, reaching -84, moves to the next entry.
         this.dialogTextOffset -= TextRenderer.lineHeight * 3;
         if(this.dialogTextOffset <= -this.dialogLineCount * TextRenderer.lineHeight) {
            ++this.lineIndex;
            this.dialogTextOffset = 0;
            // The end is decided by speakers.length, so texts needs at least that many entries.
            if(this.lineIndex >= speakers.length) {
               this.dialogPhase = 2;
               break;
            }

            this.wrappedLines = TextRenderer.wrapText(texts[this.lineIndex], null, 150);
            this.dialogLineCount = (short)TextRenderer.getLineCount();
         }
         break;
      case 2:
         this.dialogPanelY += 10;
         if(this.dialogPanelY >= screenHeight) {
            this.dialogPanelY = screenHeight;
            return true;
         }
         break;
      default:
         break;
      }

      return false;
   }

   /**
    * Each speakers row is {name index, side}, picked by lineIndex, so the drawing must stay in
    * step with scrollDialog.
    */
   private void drawDialog(Graphics g, int[][] speakers) {
      switch(this.dialogPhase) {
      case 0:
         this.drawPanel(g, 0, this.dialogPanelY, screenWidth, 66);
         break;
      case 1:
         // Second column: which side the speaker's name box is drawn on.
         switch(speakers[this.lineIndex][1]) {
         case 0:
            // Side 0 places the name box 10 px from the right edge, because the box is stringWidth
            // + 14 wide. Its y leaves a 2 px gap above the panel, because the box is font height +
            // 8 tall.
            this.drawTextBox(g, GameTextTable.characterNames[speakers[this.lineIndex][0]], 0 + screenWidth - (TextRenderer.font.stringWidth(GameTextTable.characterNames[speakers[this.lineIndex][0]]) + 24), this.dialogPanelY - (TextRenderer.font.getHeight() + 10));
            break;
         case 1:
            this.drawTextBox(g, GameTextTable.characterNames[speakers[this.lineIndex][0]], 10, this.dialogPanelY - (TextRenderer.font.getHeight() + 10));
            break;
         default:
            break;
         }

         this.drawPanel(g, 0, this.dialogPanelY, screenWidth, 66);
         g.setColor(13421520);
         // The clip hides lines that have been scrolled above the panel by dialogTextOffset. It is reset to
         // the full screen afterwards so later drawing is not cut off.
         g.setClip(0, 0 + this.dialogPanelY + 2, screenWidth, 66);

         for(int line = 0; line < this.wrappedLines.length; ++line) {
            // The 150 px text column is centered. Anchor 20 is TOP | LEFT.
            g.drawString(this.wrappedLines[line], 0 + (screenWidth - 150 >> 1), 0 + this.dialogPanelY + 2 + line * TextRenderer.lineHeight + this.dialogTextOffset, 20);
         }

         g.setClip(0, 0, screenWidth, screenHeight);
         break;
      case 2:
         this.drawPanel(g, 0, this.dialogPanelY, screenWidth, 66);
         break;
      default:
         break;
      }

   }

   /**
    * This draws a name box with a 2 px border of nested rectangles, and puts the text 6 px in from
    * the left and 3 px down from the top.
    */
   private void drawTextBox(Graphics g, String text, int x, int y) {
      int width = TextRenderer.font.stringWidth(text) + 14;
      int height = TextRenderer.font.getHeight() + 8;
      g.setColor(4864822);
      g.fillRect(x, y, width, height);
      g.setColor(16772560);
      g.fillRect(x + 1, y + 1, width - 2, height - 2);
      g.setColor(13547164);
      g.fillRect(x + 2, y + 2, width - 4, height - 4);
      g.setColor(13421520);
      TextRenderer.drawOutlinedString(g, 0, 14935605, text, x + 6, y + 3, 20);
   }

   /**
    * This draws four rectangles, each inset by 1 px, giving a 3 px frame around a black interior.
    * Width and height must be at least 6.
    */
   private void drawPanel(Graphics g, int x, int y, int width, int height) {
      g.setColor(16711422);
      g.fillRect(x, y, width, height);
      g.setColor(12500668);
      g.fillRect(x + 1, y + 1, width - 2, height - 2);
      g.setColor(4934984);
      g.fillRect(x + 2, y + 2, width - 4, height - 4);
      g.setColor(0);
      g.fillRect(x + 3, y + 3, width - 6, height - 6);
   }

   /**
    * This wraps the chosen entry at 120 px and centers the cursor on the screen before showing it.
    */
   private void openDialog(String[] texts, byte index) {
      this.confirming = true;
      this.dialogIndex = index;
      this.alertLines = TextRenderer.wrapText(texts[this.dialogIndex], null, 120);
      this.errorDialogState = 0;
      this.cursor.setPosition(screenWidth >> 1, screenHeight >> 1);
      this.cursor.setAction(4);
      this.cursor.setFrame(0);
   }

   /**
    * For the listed storyStage values the next scene is forced to level 3. runSceneSequence calls
    * this before initScene reads currentLevel.
    */
   private void pickStoryMap() {
      switch(storyStage) {
      case 0:
      case 30:
      case 50:
      case 70:
      case 90:
      case 110:
         currentLevel = 3;
         break;
      default:
         break;
      }
   }

   // Loading is spread over successive calls, one step per call.
   private void runLoadSequence() {
      // The increment comes first, so the first call after dialogState is reset to 0 runs step 1.
      // Calls that land on unlisted numbers do nothing, which spreads the work over many frames.
      ++this.dialogState;
      switch(this.dialogState) {
      case 1:
         // Everything is released first, so the old map, sprites and pictures are gone before the
         // new ones load.
         this.stopAndRelease();
         this.unloadPressKeyImage();
         this.freeMenuSprites();
         this.freeUiImages();
         this.releaseLevel();
         this.initSpriteList();
         break;
      case 3:
         this.loadDataFiles();
         this.initActor();
         // The actor template is loaded from its resource only once and then reused. Each new
         // player copies it.
         if(this.actorTemplate == null) {
            this.actorTemplate = new Player2();
            this.actorTemplate.loadLayout("/Actor.l330");
         }

         this.sprites[0] = new Sprite("/Actor.g330", "/Actor.png");
         player = new Player2();
         player.copyFrom(this.actorTemplate);
         player.setDirection((byte)0);
         player.setState((byte)0);
         player.setAnimation(0);
         player.setFlipped(false);
         player.setSpeed((byte)5);
         player.setAction((byte)8, 2);
         player.setVisible(true);
         player.resetAnimation();
         player.resetStats();
         // The slot is loaded after resetStats, so resetStats does not overwrite what loadSlot
         // sets.
         this.loadSlot(this.itemIndex);
         switch(player.getRole()) {
         case 0:
            {
               byte[] hitFrames = new byte[]{(byte)2, (byte)5, (byte)11};
               byte[] boxes8 = new byte[]{(byte)5, (byte)6, (byte)7};
               byte[] boxes2 = new byte[]{(byte)8, (byte)9, (byte)10};
               byte[] boxesSide = new byte[]{(byte)2, (byte)3, (byte)4};
               player.setAttackFrames(hitFrames);
               player.setAttackBoxes(boxes8, boxes2, boxesSide, boxesSide);

               for(byte skill = 0; skill < player.getAttackFrameCount(); ++skill) {
                  player.clampAttackFrame(skill);
               }

               // Skill 2's icon is used here, so this role needs at least three skills.
               this.applyWeaponLook(player.getQuickSlot(2).getItemId());
               // Step 3 returns from both role branches, so nothing after the switch runs at this
               // step.
               return;
            }
         default:
            return;
         }
      case 5:
         this.initScene(currentLevel);
         break;
      case 8:
         this.initCamera();
         break;
      case 15:
         this.placeActors();
         break;
      case 18:
         this.initMagicRes();
         this.initSkillPool();
         this.initEffectRes();
         this.initEffectPool();
         this.initDrops();
         this.initDoors();
         break;
      case 20:
         this.loadUiImages();
         this.initMenuSprites();
         break;
      case 22:
         // backgroundId was set by initScene at step 5, so this step must stay after it.
         this.initWorld(backgroundId);
         this.battleScene.setState((byte)0);
         break;
      case 25:
         this.playTrack((byte)1);
         this.animTick = 0;
         // This is the final step. Changing pageIndex hands control to the next screen.
         pageIndex = 7;
         break;
      default:
         break;
      }

   }

   /**
    * This matches runLoadSequence but keeps the existing player. initActor and restoreActor run at
    * steps 9 and 10 instead of a new player being built from the template.
    */
   private void runSceneSequence() {
      ++this.dialogState;
      switch(this.dialogState) {
      case 1:
         this.stopAndRelease();
         this.unloadPressKeyImage();
         this.freeMenuSprites();
         this.freeUiImages();
         this.releaseLevel();
         this.initSpriteList();
         break;
      case 3:
         this.pickStoryMap();
         this.loadDataFiles();
         break;
      case 5:
         this.initScene(currentLevel);
         break;
      case 8:
         this.initCamera();
         break;
      case 9:
         this.initActor();
         break;
      case 10:
         this.restoreActor();
         break;
      case 15:
         this.placeActors();
         break;
      case 18:
         this.initMagicRes();
         this.initSkillPool();
         this.initEffectRes();
         this.initEffectPool();
         this.initDrops();
         this.initDoors();
         break;
      case 20:
         this.loadUiImages();
         this.initMenuSprites();
         break;
      case 22:
         this.initWorld(backgroundId);
         this.battleScene.setState((byte)0);
         break;
      case 25:
         this.playTrack((byte)1);
         this.animTick = 0;
         pageIndex = 7;
         break;
      default:
         break;
      }

   }

   private void runStageExit() {
      ++this.dialogState;
      switch(this.dialogState) {
      case 1:
         this.stopAndRelease();
         // The target level is read from battleScene before the release calls in releaseLevelKeepSkills run.
         currentLevel = this.battleScene.targetLevel;
         this.releaseLevelKeepSkills();
         break;
      case 5:
         this.initScene(currentLevel);
         break;
      case 8:
         this.initCamera();
         break;
      case 10:
         player.setState(0);
         break;
      case 15:
         this.placeActors();
         break;
      case 18:
         this.initMagicRes();
         this.initSkillPool();
         this.initEffectRes();
         this.initEffectPool();
         this.initDrops();
         this.initDoors();
         break;
      case 20:
         this.initWorld(backgroundId);
         this.loadUiImages();
         this.initMenuSprites();
         break;
      case 25:
         // enterDoor uses targetDoor before targetLevel and targetDoor are reset to -1.
         this.battleScene.enterDoor(this.battleScene.targetDoor);
         this.battleScene.setState((byte)0);
         switch(player.getRole()) {
         case 0:
            this.playDirectionalAction((byte)2, (byte)10, (byte)18);
            break;
         default:
            break;
         }

         this.battleScene.transitioning = false;
         this.battleScene.targetLevel = -1;
         this.battleScene.targetDoor = -1;
         this.needsRedraw = true;
         active = false;
         paintEnabled = true;
         // wipeStyle goes up by one on every stage exit. Only styles 1, 3, 5 and 7 change
         // wipeStep.
         ++this.wipeStyle;
         switch(this.wipeStyle) {
         case 1:
            this.wipeStep = 0;
            break;
         case 3:
            this.wipeStep = this.wipeBandCount;
            break;
         case 5:
            this.wipeStep = this.wipeBandCount;
            break;
         case 7:
            this.wipeStep = 0;
            break;
         default:
            break;
         }

         this.playTrack((byte)1);
         this.animTick = 0;
         pageIndex = 7;
         break;
      default:
         break;
      }

   }

   // Step 10 of the scene sequence: the actor starts the new scene standing still in state 0.
   private void restoreActor() {
      player.stopMove();
      player.setState((byte)0);
   }

   private void releaseLevel() {
      this.releaseMap();
      this.releaseActors();
      this.releaseWorld();
      this.releaseCamera();
      this.freeDrops();
      this.freeSprites();
      this.freeEffects();
      this.freeMagics();
   }

   /**
    * This is the same as releaseLevel except that magic resources are not freed.
    */
   private void releaseLevelKeepSkills() {
      this.releaseMap();
      this.releaseActors();
      this.releaseWorld();
      this.releaseCamera();
      this.freeDrops();
      this.freeSprites();
      this.freeEffects();
   }

   private void initScene(int sceneId) {
      // Scene ids map to map types as follows: up to 2 is town (type 0), 3 is type 2, 24–33 is
      // type 3, and all others are type 1. Every type except town sets levelTipPending. Only types
      // 0–3 reach loadMap.
      if(sceneId <= 2) {
         backgroundId = 0;
         this.loadMap(backgroundId, sceneId);
      } else if(sceneId == 3) {
         this.levelTipPending = true;
         backgroundId = 2;
         this.loadMap(backgroundId, sceneId);
      } else if(sceneId >= 24 && sceneId <= 33) {
         this.levelTipPending = true;
         backgroundId = 3;
         this.loadMap(backgroundId, sceneId);
      } else {
         this.levelTipPending = true;
         backgroundId = 1;
         this.loadMap(backgroundId, sceneId);
      }

   }

   private void loadMap(byte mapType, int mapId) {
      Log.debug("===Now Init GameMap!===");
      // A new MiniMap is created before the map loads, and miniMap.load at the end uses it.
      this.createMiniMap();
      switch(mapType) {
      case 0:
         this.tileMap = new TileMap((byte)2, 149, 118);
         this.tileMap.loadMapData(new StringBuffer().append("/town").append(mapId).append("_map.dat").toString());
         this.tileMap.loadRectsAndDoors(new StringBuffer().append("/town").append(mapId).append("_rect.dat").toString(), new StringBuffer().append("/town").append(mapId).append("_door.dat").toString());
         this.tileMap.loadEnemies(new StringBuffer().append("/town").append(mapId).append("_enemy.dat").toString());
         this.tileMap.loadTownTiles("/f", DOOR_DEFAULTS[mapType][0]);
         break;
      case 1:
         this.tileMap = new TileMap((byte)2, 92, 99);
         // Type 1 maps all share the m4 map and rect data. Doors and enemies still come from
         // per-id files. Type 3 does the same with m24.
         this.tileMap.loadMapData("/m4_map.dat");
         this.tileMap.loadRectsAndDoors("/m4_rect.dat", new StringBuffer().append("/m").append(mapId).append("_door.dat").toString());
         this.tileMap.loadEnemies(new StringBuffer().append("/m").append(mapId).append("_enemy.dat").toString());
         this.tileMap.loadFieldTiles("/f", DOOR_DEFAULTS[mapType][0]);
         break;
      case 2:
         this.tileMap = new TileMap((byte)2, 92, 99);
         this.tileMap.loadMapData(new StringBuffer().append("/m").append(mapId).append("_map.dat").toString());
         this.tileMap.loadRectsAndDoors(new StringBuffer().append("/m").append(mapId).append("_rect.dat").toString(), new StringBuffer().append("/m").append(mapId).append("_door.dat").toString());
         this.tileMap.loadEnemies(new StringBuffer().append("/m").append(mapId).append("_enemy.dat").toString());
         this.tileMap.loadStageTiles("/f", DOOR_DEFAULTS[mapType][0]);
         break;
      case 3:
         this.tileMap = new TileMap((byte)2, 92, 99);
         this.tileMap.loadMapData("/m24_map.dat");
         this.tileMap.loadRectsAndDoors("/m24_rect.dat", new StringBuffer().append("/m").append(mapId).append("_door.dat").toString());
         this.tileMap.loadEnemies(new StringBuffer().append("/m").append(mapId).append("_enemy.dat").toString());
         this.tileMap.loadAltTiles("/c", DOOR_DEFAULTS[mapType][0]);
         break;
      default:
         break;
      }

      this.miniMap.load(1, mapId);
      Log.debug("===Init GameMap End!===");
   }

   /**
    * This can be called repeatedly. Once tileMap is null, later calls do nothing.
    */
   private void releaseMap() {
      if(this.tileMap != null) {
         this.tileMap.release();
         this.tileMap = null;
      }

   }

   private void createMiniMap() {
      this.miniMap = new MiniMap();
      this.miniMap.init();
      this.miniMap.setScale(1);
   }



    private void loadUiImages() {
        uiImages = new Image[31];

        // One failed load skips every image after it. Slots not listed here stay null.
        try {
            uiImages[0]  = Image.createImage( "/ui0.png" );
            uiImages[1]  = Image.createImage( "/ui1.png" );
            // Reads player, so this must run after initActor. Only character 0 gets a head image;
            // for any other character slot 4 stays null.
            switch(player.getRole()){
                case 0:uiImages[4] = Image.createImage( "/uiHead0.png" );break;//头像
                default:
                    break;
            }
            uiImages[7]  = Image.createImage( "/ui4.png" );
            uiImages[8]  = Image.createImage( "/ui5.png" );
            uiImages[9]  = Image.createImage( "/ui6.png" );
            uiImages[10] = Image.createImage( "/ui7.png" );
            uiImages[11] = Image.createImage( "/ui8.png" );
            uiImages[16] = Image.createImage( "/ui13.png" );
            uiImages[17] = Image.createImage( "/ui14.png" );
            uiImages[18] = Image.createImage( "/ui.png" );
            uiImages[20] = Image.createImage( "/ui17.png" );
            uiImages[25] = Image.createImage( "/ui21.png" );
        } catch ( IOException e ) { e.printStackTrace(); }
    }

    private void freeUiImages() {
        if ( uiImages != null ) {
            for ( int i = 0; i < uiImages.length; i++ ) {
                if ( uiImages[i] != null ) uiImages[i] = null;
            }
            uiImages = null;
        }
        // Runs even when uiImages was already null.
        System.gc();
    }

    //初始化各种数据文件
    private void loadDataFiles() {
        // Weapons, armors and items go into static arrays shared by all instances, while magic
        // data goes into the instance array skillTemplates.
        loadWeapons( "/GeneralWeapon.dat" );
        loadArmors( "/item_HA.dat" );
        loadItems( "/item_H.dat" );
        loadMagics( "/Magic.dat" );
    }

    //初始化人物坐标，状态等基本数据
    private void initActor() {
        Log.debug( "===Now Init Actor!===" );

        //创建角色单位
        if ( actorTemplate == null ) {
            actorTemplate = new Player2();
            actorTemplate.loadLayout( "/Actor.l330" );
        }

        // 角色图片
        sprites[0] = new Sprite( "/Actor.g330", "/Actor.png" );

        // Case 0 builds a fresh player from actorTemplate. Cases 30-110 only reset action 2 and move
        // the existing player, so a case 0 call must have run first. Any other value leaves player
        // untouched.
        switch ( storyStage ) {
            case 0:
                // 创建玩家
                player = new Player2();
                player.copyFrom( actorTemplate );
                player.setTeam( (byte)0 );
                player.setLevel( 0 );
                player.setDirection( (byte)0 );
                player.setState( (byte)0 );
                player.setInvincible( false );
                player.setSpeed( (byte)5 );
                player.setAction( (byte)2, 10 );
                player.setVisible( true );
                player.setPosition( 60, 160 );
                player.resetStats();
                player.resetAnimation();


                player.addItem( (byte)4, (short)90, 10, (short)0 );
                player.addItem( (byte)5, (short)93, 10, (short)0 );
                player.addItem( (byte)2, (short)24, 1, (short)0 );

                byte[] a = {2,5,11};
                byte[] b = {5,6,7};
                byte[] c = {8,9,10};
                byte[] d = {2,3,4};

                player.setAttackFrames(a);
                // The last two directions share the same frame array d.
                player.setAttackBoxes(b,c,d,d);

                player.setSlot( (byte)0, -1, (byte)0, (short)0, 1, (short)0 );
                player.setSlot( (byte)1, -1, (byte)1, (short)12, 1, (short)0 );
                player.setSlot( (byte)2, -1, (byte)2, (short)0, 1, (short)0 );
                player.setSlot( (byte)3, -1, (byte)3, (short)26, 1, (short)0 );
                // Items 90 and 93 fall in the id ranges that loadItems gives categories 4 and 5,
                // the same numbers passed here.
                player.assignQuickSlot( (byte)4, (byte)4, (short)90 );
                player.assignQuickSlot( (byte)5, (byte)5, (short)93 );

                // Uses the image of action 2, so it must follow setAction for action 2.
                applyWeaponLook( player.getQuickSlot( 2 ).getItemId() );
                break;

            case 30:
            case 50:
            case 70:
            case 90:
                player.setAction( (byte)2, 10 );
                player.setPosition( 60, 160 );
                applyWeaponLook( player.getQuickSlot( 2 ).getItemId() );
                break;

            case 110:
                player.setAction( (byte)2, 10 );
                player.setPosition( 220, 310 );
                applyWeaponLook( player.getQuickSlot( 2 ).getItemId() );
                break;
            default:
                break;
        }
        Log.debug( "===Init Actor End!===" );
    }

    // 读取一般武器数据
    private void loadWeapons( String filename ) {
        Log.debug( "Now Init GeneralWeaponData!" );
        try {
            // Resource paths start with "/", so they resolve from the root of the jar regardless
            // of which class is asked.
            InputStream        is  =  filename.getClass().getResourceAsStream( filename );
            DataInputStream dis =(DataInputStream) new DataInputStream( is );

            // On an IOException the array keeps length n, and the records from the failing one
            // onward stay null.
            int n =  dis .readInt();
            weapons = new Weapon[n];

            for( int i = 0; i < weapons.length; i++ ){
                weapons[ i ] = new Weapon();
                weapons[ i ].setId( dis.readShort() );
                weapons[ i ].setType( dis.readByte() );
                weapons[ i ].setName( dis.readUTF() );
                weapons[ i ].setDescription( dis.readUTF() );
                weapons[ i ].setPrice( dis.readShort() );
                weapons[ i ].setMinAttack( dis.readShort() );
                weapons[ i ].setMaxAttack( dis.readShort() );
                weapons[ i ].setLevel( dis.readShort() );
                weapons[ i ].setEvasion( dis.readShort() );
                weapons[ i ].setCritical( dis.readShort() );
                // Every weapon gets category 2, whatever its type byte.
                weapons[ i ].setCategory( (byte)2 );
                weapons[ i ].setCount( (short)0 );
            }
            dis.close();

        } catch ( IOException e ) { e.printStackTrace(); }
        Log.debug( "Init GeneralWeaponData End!" );
    }

    // 读取一般装备数据
    private void loadArmors( String filename ) {
        Log.debug( "Now Init ArmorData!" );
        try {
            InputStream        is  =  filename.getClass().getResourceAsStream( filename );
            DataInputStream dis =(DataInputStream) new DataInputStream( is );

            int n =  dis .readInt();
            armors = new Armor[n];

            for( int i = 0; i < armors.length; i++ ){
                armors[ i ] = new Armor();
                armors[ i ].setId( dis.readShort() );
                armors[ i ].setName( dis.readUTF() );
                armors[ i ].setDescription( dis.readUTF() );
                armors[ i ].setKind( dis.readShort() );
                // This boolean is part of each armor record but is not kept.
                dis.readBoolean();
                armors[ i ].setDefense( dis.readShort() );
                armors[ i ].setMagicDefense( dis.readShort() );
                armors[ i ].setLevel( dis.readShort() );
                armors[ i ].setEvasion( dis.readShort() );
                armors[ i ].setPrice( dis.readShort() );
                // Kind 2 maps to category 3, not 2, because every weapon already takes category 2.
                // Kinds outside 0-2 leave the category unset here.
                switch(armors[i].getKind()){
                    case 0:armors[i].setCategory((byte)0);break;
                    case 1:armors[i].setCategory((byte)1);break;
                    case 2:armors[i].setCategory((byte)3);break;
                    default:
                        break;
                }
                armors[i].setCount( (short)0 );
            }
            dis.close();
        } catch ( IOException e ) { e.printStackTrace(); }
        Log.debug( "Init ArmorData End!" );
    }

    // 读取魔法数据
    private void loadMagics( String filename ) {
        Log.debug( "Now Init MagicData!" );
        try {
            InputStream        is  =  filename.getClass().getResourceAsStream( filename );
            DataInputStream dis =(DataInputStream) new DataInputStream( is );
            int n =  dis .readInt();
            skillTemplates = new Magic[n];

            // Every field is read in file order, including the shorts and booleans that are not
            // kept. Dropping any read shifts all later fields and every later record.
            for( int i = 0; i < skillTemplates.length; i++ ) {
                skillTemplates[ i ] = new Magic();
                skillTemplates[ i ].setId( dis.readShort() );
                skillTemplates[ i ].setName( dis.readUTF() );
                skillTemplates[ i ].setDescription( dis.readUTF() );
                skillTemplates[ i ].setCost( dis.readShort() );
                // Stored offsets are shifted before use. A stored X of 10 becomes 7, and a stored
                // Y of 163 becomes 3.
                skillTemplates[ i ].setOffsetX( (short)( dis.readShort() - 3 ) );
                skillTemplates[ i ].setOffsetY( (short)( dis.readShort() - 160 ) );
                dis.readShort();
                skillTemplates[ i ].setPower( dis.readShort() );
                skillTemplates[ i ].setTopDamage( dis.readShort() );
                dis.readShort();
                dis.readShort();
                dis.readBoolean();
                dis.readBoolean();
            }
            // Hit frames and hit areas are not part of the file record and are set here by index.
            // Magic.dat must therefore hold at least six records.
            skillTemplates[0].setHitFrame( 15 );
            skillTemplates[0].setHitArea( (byte)3, (byte)4, (byte)2, (byte)2 );
            skillTemplates[1].setHitFrame( 0 );
            skillTemplates[1].setHitArea( (byte)0, (byte)0, (byte)0, (byte)0 );
            skillTemplates[2].setHitFrame( 0 );
            skillTemplates[2].setHitArea( (byte)0, (byte)0, (byte)0, (byte)0 );
            skillTemplates[3].setHitFrame( 13 );
            skillTemplates[3].setHitArea( (byte)3, (byte)4, (byte)2, (byte)2 );
            skillTemplates[4].setHitFrame( 0 );
            skillTemplates[4].setHitArea( (byte)0, (byte)0, (byte)0, (byte)0 );
            skillTemplates[5].setHitFrame( 4 );
            skillTemplates[5].setHitArea( (byte)2, (byte)2, (byte)2, (byte)2 );
            dis.close();
        } catch ( IOException e ) { e.printStackTrace(); }
        Log.debug( "Init MagicData End!" );
    }

    // 读取道具数据
    private void loadItems( String filename ) {
        Log.debug( "Now Init ItemData!" );
        try {
            InputStream        is  =  filename.getClass().getResourceAsStream( filename );
            DataInputStream dis =(DataInputStream) new DataInputStream( is );

            int n =  dis .readInt();
            items = new Item[n] ;

            Log.debug("道具数量:" + items.length);

            for( int i = 0; i < items.length; i++ ){
                items[i] = new Item();

                items[i].setId( dis.readShort() );
                items[i].setName( dis.readUTF() );
                items[i].setDescription( dis.readUTF() );
                items[i].setPrice( dis.readShort() );
                items[i].setUsable( dis.readBoolean() );
                items[i].setKind( dis.readShort() );
                items[i].setColor( dis.readShort() );
                items[i].setMaxStack( dis.readShort() );
                items[i].setHp( dis.readShort() );
                items[i].setMp( dis.readShort() );
                items[i].setAttack( dis.readShort() );

                items[i].setDefense( dis.readShort() );

                items[i].setSpeed( dis.readShort() );
                items[i].setLuck( dis.readShort() );
                items[i].setLevel( dis.readShort() );
                items[i].setDuration( dis.readShort() );
                items[i].setTarget( dis.readShort() );
                items[i].setEffectCount( dis.readShort() );
                // Each item record carries effectCount pairs of shorts, so records differ in
                // length. A count of zero reads no pairs.
                for( int m = 0; m < items[i].getEffectCount(); m++ ){
                    items[i].setEffect( m, 0, dis.readShort() );
                    items[i].setEffect( m, 1, dis.readShort() );
                }
                // Category follows kind. Kind 0 splits by id: 90-92 give 4, 93-95 give 5, and any
                // other id gives 6. Kind 1 gives 7 and kind 2 gives 8. Other kinds keep whatever
                // category a new Item starts with.
                switch(items[i].getKind()){
                    case 0:
                        if(items[i].getId() >=90 && items[i].getId() <=92){
                            items[i].setCategory( (byte)4 );
                        }else if(items[i].getId() >=93 && items[i].getId() <=95){
                            items[i].setCategory( (byte)5 );
                        }else{
                            items[i].setCategory( (byte)6 );
                        }
                        break;
                    case 1:
                        items[i].setCategory( (byte)7 );
                        break;
                    case 2:
                        items[i].setCategory( (byte)8 );
                        break;
                    default:
                        break;
                }
                items[i].setCount( (short)0 );
            }
            dis.close();
        } catch ( IOException e )     {  e.printStackTrace();}
        Log.debug( "Init ItemData End!" );
    }

    // 初始化菜单界面
    private void initMenuSprites() {
        Log.debug( "===Now Init GameSpriteMenu!===" );
        cursor = new Cursor();
        ui0Sprite = new Cursor();
        selector = new Cursor();
        cursor.loadLayout("/Menu.l330");
        ui0Sprite.loadLayout("/ui_s0.l330");
        selector.loadLayout("/ui_s1.l330");

        selector.setAction( 0 );
        // screenWidth and screenHeight must be set first. On a 240x320 screen the cursor sits at
        // 120,160, and the panel below is measured from frame 4 drawn at that point.
        cursor.setPosition( screenWidth >> 1, screenHeight >> 1 );
        cursor.setAction(1);
        cursor.setFrame( 0 );

        sprites[50] = new Sprite( "/Menu.g330", "/Menu.png" );
        sprites[51] = new Sprite( "/ui_s0.g330", "/ui_s0.png" );
        sprites[52] = new Sprite( "/ui_s1.g330", "/ui_s1.png" );
        // 菜单区域取自Menu图片的第4帧
        originX  = sprites[50].getFrameLeft( 4, cursor.getX() );
        originY  = sprites[50].getFrameTop( 4, cursor.getY() );
        panelWidth  = sprites[50].getFrameWidth( 4, cursor.getX() );
        panelHeight = sprites[50].getFrameHeight( 4, cursor.getY() );

        Log.debug( "===Init GameSpriteMenu End!===" );
    }
    // 释放菜单界面
    private void freeMenuSprites() {
        // The menu sheets in sprite slots 50-52 are cleared by freeSprites, not here.
        if ( cursor != null )         { cursor = null; }
        if ( ui0Sprite != null )     { ui0Sprite = null; }
        if ( selector != null )     { selector = null; }
    }

    // 初始化关卡魔法要素
    private void initMagicRes() {
        Log.debug( "===Now Init GameSpriteMagicRes!===" );
        // The file is read again only when skillTemplates is null, for example after freeMagics. The
        // per-layer setup below is redone either way.
        if ( skillTemplates == null )        { loadMagics( "/Magic.dat" ); }

        // magicType is fixed at 0 just before the switch, so only case 0 runs.
        magicType  = 0;
        switch ( magicType ) {
            case 0:
                skillTemplates[0].loadLayout( "/AMagic0.l330" );
                skillTemplates[0].setIndex( (byte)0 );
                // Each layer i draws from sprite slot 36 + i.
                skillTemplates[0].setSpriteIndex( (byte)36 );
                skillTemplates[0].setState( (byte)0 );
                skillTemplates[0].setCooldown( 0 );
                sprites[36] = new Sprite( "/AMagic0.g330", "/AMagic0.png" );

                skillTemplates[1].loadLayout( "/AMagic1.l330" );
                skillTemplates[1].setIndex( (byte)1 );
                skillTemplates[1].setSpriteIndex( (byte)37 );
                skillTemplates[1].setState( (byte)0 );
                skillTemplates[1].setCooldown( 10 );
                sprites[37] = new Sprite( "/AMagic1.g330", "/AMagic1.png" );

                skillTemplates[2].loadLayout( "/AMagic2.l330" );
                skillTemplates[2].setIndex( (byte)2 );
                skillTemplates[2].setSpriteIndex( (byte)38 );
                skillTemplates[2].setState( (byte)0 );
                skillTemplates[2].setCooldown( 5 );
                sprites[38] = new Sprite( "/AMagic2.g330", "/AMagic2.png" );
                break;
            case 1:
                skillTemplates[3].loadLayout( "/AMagic3.l330" );
                skillTemplates[3].setIndex( (byte)3 );
                skillTemplates[3].setSpriteIndex( (byte)39 );
                skillTemplates[3].setState( (byte)0 );
                skillTemplates[3].setCooldown( 0 );
                sprites[39] = new Sprite( "/AMagic3.g330", "/AMagic3.png" );

                skillTemplates[4].loadLayout( "/AMagic2.l330" );
                skillTemplates[4].setIndex( (byte)4 );
                skillTemplates[4].setSpriteIndex( (byte)40 );
                skillTemplates[4].setState( (byte)0 );
                skillTemplates[4].setCooldown( 0 );
                // Slot 38 is filled only in case 0, so this copies whatever slot 38 holds when
                // case 1 runs. Both skills then draw from the same Sprite object. Skill 4 also
                // reuses the AMagic2 layout.
                sprites[40] = sprites[38];  // 与AMagic2共用图片

                skillTemplates[5].loadLayout( "/AMagic5.l330" );
                skillTemplates[5].setIndex( (byte)5 );
                skillTemplates[5].setSpriteIndex( (byte)41 );
                skillTemplates[5].setState( (byte)0 );
                skillTemplates[5].setCooldown( 0 );
                sprites[41] = new Sprite( "/AMagic5.g330", "/AMagic5.png" );
                break;
            default: break;
        }
        Log.debug( "===Init GameSpriteMagicRes End!===" );
    }

    // 初始化魔法精灵
    private void initSkillPool() {
        Log.debug( "===Now Init GameSpriteMagic!===" );
        // A fixed pool of 40 magic slots, all starting inactive.
        skillPool = new Magic[40];
        for ( int i = 0; i < skillPool.length; i++ ) {
            skillPool[i] = new Magic();
            skillPool[i].setActive( false );
        }
        Log.debug( "===Init GameSpriteMagic End!===" );
    }

    // 初始化效果要素
    private void initEffectRes() {
        Log.debug( "===Now Init GameSpriteEffectRes!===" );

        // Ten slots, but only 6 and 8 are filled here; the other indices stay null.
        effects = new Effect[10];

        effects[6] = new Effect();
        effects[6].loadLayout( "/Effect6.l330" );
        effects[6].setType( (byte)0 );
        effects[6].setIndex( (byte)6 );
        effects[6].setSpriteIndex( (byte)44 );
        effects[6].setState( (byte)0 );
        effects[6].setFrame( 0 );
        sprites[44] = new Sprite( "/Effect6.g330", "/Effect6.png" );

        effects[8] = new Effect();
        effects[8].loadLayout( "/Effect8.l330" );
        effects[8].setType( (byte)1 );
        effects[8].setIndex( (byte)8 );
        effects[8].setSpriteIndex( (byte)45 );
        effects[8].setState( (byte)0 );
        effects[8].setFrame( 0 );
        sprites[45] = new Sprite( "/Effect8.g330", "/Effect8.png" );

        Log.debug( "===Init GameSpriteEffectRes End!===" );
    }

    // 初始化掉落道具
    private void initDrops() {
        dropTemplate = new Drop();
        dropTemplate.loadLayout( "/Items.l330" );
        dropTemplate.setItemId( (short)-1 );
        dropTemplate.setSpriteIndex( (byte)47 );
        dropTemplate.setStatus( (byte)0 );
        dropTemplate.setFrame( 0 );
        sprites[47] = new Sprite( "/Items.g330", "/Items.png" );
        // A fixed pool of 20 drop slots, all starting inactive. The template gets item id -1.
        droppedItems = new Drop[20];
        for ( int i = 0; i < droppedItems.length; i++ ) {
            droppedItems[i] = new Drop();
            droppedItems[i].setVisible( false );
        }
    }

    // 初始化门
    private void initDoors() {
        TileMap level = tileMap;
        doorTemplate = new Effect();
        doorTemplate.loadLayout( "/Door.l330" );
        doorTemplate.setSpriteIndex( (byte)48 );
        doorTemplate.setState( (byte)0 );
        doorTemplate.setFrame( 0 );
        sprites[48] = new Sprite( "/Door.g330", "/Door.png" );
        // level must be loaded before this. One decoration is made per door row.
        placedDoors = new Effect[level.doors.length];
        for ( int i = 0; i < level.doors.length; i++ ) {
            placedDoors[i] = new Effect();
            placedDoors[i].copyFrom( doorTemplate );
            // Column 1 picks the side in groups of four: 0-3 top edge, 4-7 right, 8-11 bottom,
            // 12-15 left. Columns 2-5 are x, y, width and height, and the door sits at that edge's
            // midpoint. Example: x 32, y 64, width 48, height 16 and code 5 give (80, 72). A code
            // outside 0-15 keeps the template position.
            if ( level.doors[i][1] >= 0 && level.doors[i][1] <= 3 ) {
                placedDoors[i].setPosition( level.doors[i][2] + ( level.doors[i][4] >> 1 ), level.doors[i][3], 0 );
                placedDoors[i].setDirection( 2 );
            } else if ( level.doors[i][1] >= 4 && level.doors[i][1] <= 7 ) {
                placedDoors[i].setPosition( level.doors[i][2] + level.doors[i][4], level.doors[i][3] + ( level.doors[i][5] >> 1 ), 0 );
                placedDoors[i].setDirection( 3 );
            } else if ( level.doors[i][1] >= 8 && level.doors[i][1] <= 11 ) {
                placedDoors[i].setPosition( level.doors[i][2] + ( level.doors[i][4] >> 1 ), level.doors[i][3] + level.doors[i][5], 0 );
                placedDoors[i].setDirection( 0 );
            } else if ( level.doors[i][1] >= 12 && level.doors[i][1] <= 15 ) {
                placedDoors[i].setPosition( level.doors[i][2], level.doors[i][3] + ( level.doors[i][5] >> 1 ), 0 );
                placedDoors[i].setDirection( 1 );
            }
        }
    }

    // 释放掉落道具
    private void freeDrops() {
        if ( dropTemplate != null )     { dropTemplate = null; }
        if ( droppedItems != null )     {
            for ( int i = 0; i < droppedItems.length; i++ ) {
                droppedItems[i] = null;
            }
            droppedItems = null;
        }
    }

    // 初始化效果精灵
    private void initEffectPool() {
        Log.debug( "===Now Init GameSpriteEffectRes!===" );
        // A fixed pool of 40 effect slots, all starting inactive.
        effectPool = new Effect[40];
        for ( int i = 0; i < effectPool.length; i++ ) {
            effectPool[i] = new Effect();
            effectPool[i].setActive( false );
        }
        Log.debug( "===Init GameSpriteEffectRes End!===" );
    }

    // 释放魔法要素
    private void freeMagics() {
        if ( skillTemplates != null ) {
            for ( int i = 0; i < skillTemplates.length; i++ ) { skillTemplates[i] = null; }
            skillTemplates = null;
        }
        if ( skillPool != null ) {
            for ( int i = 0; i < skillPool.length; i++ ) { skillPool[i] = null; }
            skillPool = null;
        }
        if ( missilePool != null ) {
            for ( int i = 0; i < missilePool.length; i++ ) { missilePool[i] = null; }
            missilePool = null;
        }
        if ( missileTemplates != null ) {
            for ( int i = 0; i < missileTemplates.length; i++ ) { missileTemplates[i] = null; }
            missileTemplates = null;
        }
    }

    // 释放效果要素
    private void freeEffects() {
        if ( effects != null ) {
            for ( int i = 0; i < effects.length; i++ ) { effects[i] = null; }
            effects = null;
        }
        if ( effectPool != null ) {
            for ( int i = 0; i < effectPool.length; i++ ) { effectPool[i] = null; }
            effectPool = null;
        }
    }

    // 初始化精灵要素
    private void initSpriteList() {
        Log.debug( "===Now Init GameSpriteG!===" );
        // 54 slots. This class fills 0, 36-41, 44, 45, 47, 48 and 50-52.
        sprites = new Sprite[54];
        Log.debug( "===Init GameSpriteG End!===" );
    }

    // 释放精灵要素（保留0号角色图片）
    private void freeSprites() {
        if ( sprites != null ) {
            // Starts at 1 so the actor sprite in slot 0 survives.
            for ( int i = 1; i < sprites.length; i++ ) {
                if ( sprites[i] != null ) { sprites[i] = null; }
            }
        }
    }
/**
 * A game canvas that loads sprite templates from map data, wires them into the battle scene, and
 * on each frame updates whichever screen state is active.
 */


    /**
     * 初始化怪物的精灵资源
     */
    private void initMonsterRes(short type) {
        Log.debug("===Now Init GameSpriteMonsterRes!===");
        switch (type) {
            case 1:
                // Each case fills the template at enemyTemplates[type] and the sprite sheet at
                // sprites[type], with the sprite id equal to the type. An id with no case loads
                // nothing, so isLoaded stays false for it.
                enemyTemplates[1].loadAnimation("/Enemy0.l330");
                enemyTemplates[1].setActionCount((byte) 3);
                enemyTemplates[1].setVariant((byte) 0);
                enemyTemplates[1].setSpriteId((byte) 1);
                enemyTemplates[1].setKind((byte) 1);
                enemyTemplates[1].setMirrored(true);
                enemyTemplates[1].setState((byte) 0);
                enemyTemplates[1].setSpeed(1);
                enemyTemplates[1].setAttackDelay((byte) 5);
                enemyTemplates[1].setFrameTiming((byte) 2, (byte) 3, (byte) 4, (byte) 4);
                sprites[1] = new Sprite("/Enemy0.g330", "/Enemy0.png");
                break;
            case 2:
                enemyTemplates[2].loadAnimation("/Enemy1.l330");
                enemyTemplates[2].setActionCount((byte) 3);
                enemyTemplates[2].setVariant((byte) 0);
                enemyTemplates[2].setSpriteId((byte) 2);
                enemyTemplates[2].setKind((byte) 2);
                enemyTemplates[2].setMirrored(false);
                enemyTemplates[2].setState((byte) 0);
                enemyTemplates[2].setSpeed(2);
                enemyTemplates[2].setAttackDelay((byte) 5);
                enemyTemplates[2].setFrameTiming((byte) 2, (byte) 3, (byte) 4, (byte) 4);
                sprites[2] = new Sprite("/Enemy1.g330", "/Enemy1.png");
                break;
            case 3:
                enemyTemplates[3].loadAnimation("/Enemy2.l330");
                enemyTemplates[3].setActionCount((byte) 3);
                enemyTemplates[3].setVariant((byte) 1);
                enemyTemplates[3].setSpriteId((byte) 3);
                enemyTemplates[3].setKind((byte) 3);
                enemyTemplates[3].setMirrored(false);
                enemyTemplates[3].setState((byte) 0);
                enemyTemplates[3].setGroup((byte) 1);
                // Types 3, 4 and 13 use AI group 1 and cast frame 8 in addition to the common
                // settings.
                enemyTemplates[3].setCastFrame((byte) 8);
                enemyTemplates[3].setSpeed(3);
                enemyTemplates[3].setAttackDelay((byte) 5);
                enemyTemplates[3].setFrameTiming((byte) 2, (byte) 3, (byte) 3, (byte) 2);
                sprites[3] = new Sprite("/Enemy2.g330", "/Enemy2.png");
                break;
            case 4:
                enemyTemplates[4].loadAnimation("/Enemy3.l330");
                enemyTemplates[4].setActionCount((byte) 3);
                enemyTemplates[4].setVariant((byte) 1);
                enemyTemplates[4].setSpriteId((byte) 4);
                enemyTemplates[4].setKind((byte) 4);
                enemyTemplates[4].setMirrored(false);
                enemyTemplates[4].setState((byte) 0);
                enemyTemplates[4].setGroup((byte) 1);
                enemyTemplates[4].setCastFrame((byte) 8);
                enemyTemplates[4].setSpeed(1);
                enemyTemplates[4].setAttackDelay((byte) 6);
                // Type 4 fires magic 0, so this case also loads that magic's animation, whose
                // sprite sheet goes into slot 42.
                enemyTemplates[4].setMagicIndex((byte) 0);
                sprites[4] = new Sprite("/Enemy3.g330", "/Enemy3.png");
                missileTemplates[0].loadAnimation("/AMagic12.l330");
                missileTemplates[0].setKind((byte) 0);
                missileTemplates[0].setSpriteId((byte) 42);
                missileTemplates[0].setState((byte) 0);
                missileTemplates[0].setFrame(0);
                sprites[42] = new Sprite("/AMagic12.g330", "/AMagic12.png");
                break;
            case 5:
                enemyTemplates[5].loadAnimation("/Enemy4.l330");
                enemyTemplates[5].setActionCount((byte) 3);
                enemyTemplates[5].setVariant((byte) 0);
                enemyTemplates[5].setSpriteId((byte) 5);
                enemyTemplates[5].setKind((byte) 5);
                enemyTemplates[5].setMirrored(true);
                enemyTemplates[5].setState((byte) 0);
                enemyTemplates[5].setSpeed(2);
                enemyTemplates[5].setAttackDelay((byte) 10);
                enemyTemplates[5].setFrameTiming((byte) 2, (byte) 3, (byte) 4, (byte) 4);
                sprites[5] = new Sprite("/Enemy4.g330", "/Enemy4.png");
                break;
            case 6:
                enemyTemplates[6].loadAnimation("/Enemy5.l330");
                enemyTemplates[6].setActionCount((byte) 3);
                enemyTemplates[6].setVariant((byte) 1);
                enemyTemplates[6].setSpriteId((byte) 6);
                enemyTemplates[6].setKind((byte) 6);
                enemyTemplates[6].setMirrored(false);
                enemyTemplates[6].setState((byte) 0);
                enemyTemplates[6].setSpeed(2);
                enemyTemplates[6].setAttackDelay((byte) 9);
                enemyTemplates[6].setFrameTiming((byte) 2, (byte) 3, (byte) 3, (byte) 2);
                sprites[6] = new Sprite("/Enemy5.g330", "/Enemy5.png");
                break;
            case 7:
                enemyTemplates[7].loadAnimation("/Enemy6.l330");
                enemyTemplates[7].setActionCount((byte) 3);
                enemyTemplates[7].setVariant((byte) 0);
                enemyTemplates[7].setSpriteId((byte) 7);
                enemyTemplates[7].setKind((byte) 7);
                enemyTemplates[7].setMirrored(false);
                enemyTemplates[7].setState((byte) 0);
                enemyTemplates[7].setSpeed(2);
                enemyTemplates[7].setAttackDelay((byte) 6);
                enemyTemplates[7].setFrameTiming((byte) 2, (byte) 3, (byte) 4, (byte) 4);
                sprites[7] = new Sprite("/Enemy6.g330", "/Enemy6.png");
                break;
            case 8:
                enemyTemplates[8].loadAnimation("/Enemy7.l330");
                enemyTemplates[8].setActionCount((byte) 3);
                enemyTemplates[8].setVariant((byte) 1);
                enemyTemplates[8].setSpriteId((byte) 8);
                enemyTemplates[8].setKind((byte) 8);
                enemyTemplates[8].setMirrored(false);
                enemyTemplates[8].setState((byte) 0);
                enemyTemplates[8].setSpeed(1);
                enemyTemplates[8].setAttackDelay((byte) 6);
                enemyTemplates[8].setFrameTiming((byte) 2, (byte) 3, (byte) 3, (byte) 2);
                sprites[8] = new Sprite("/Enemy7.g330", "/Enemy7.png");
                break;
            case 9:
                enemyTemplates[9].loadAnimation("/Enemy8.l330");
                enemyTemplates[9].setActionCount((byte) 3);
                enemyTemplates[9].setVariant((byte) 1);
                enemyTemplates[9].setSpriteId((byte) 9);
                enemyTemplates[9].setKind((byte) 9);
                enemyTemplates[9].setMirrored(false);
                enemyTemplates[9].setState((byte) 0);
                enemyTemplates[9].setSpeed(1);
                enemyTemplates[9].setAttackDelay((byte) 6);
                enemyTemplates[9].setFrameTiming((byte) 2, (byte) 3, (byte) 3, (byte) 2);
                sprites[9] = new Sprite("/Enemy8.g330", "/Enemy8.png");
                break;
            case 10:
                enemyTemplates[10].loadAnimation("/Enemy9.l330");
                enemyTemplates[10].setActionCount((byte) 3);
                enemyTemplates[10].setVariant((byte) 1);
                enemyTemplates[10].setSpriteId((byte) 10);
                enemyTemplates[10].setKind((byte) 10);
                enemyTemplates[10].setMirrored(false);
                enemyTemplates[10].setState((byte) 0);
                enemyTemplates[10].setSpeed(1);
                enemyTemplates[10].setAttackDelay((byte) 6);
                enemyTemplates[10].setFrameTiming((byte) 2, (byte) 3, (byte) 3, (byte) 2);
                sprites[10] = new Sprite("/Enemy9.g330", "/Enemy9.png");
                break;
            case 11:
                enemyTemplates[11].loadAnimation("/Enemy10.l330");
                enemyTemplates[11].setActionCount((byte) 3);
                enemyTemplates[11].setVariant((byte) 1);
                enemyTemplates[11].setSpriteId((byte) 11);
                enemyTemplates[11].setKind((byte) 11);
                enemyTemplates[11].setMirrored(false);
                enemyTemplates[11].setState((byte) 0);
                enemyTemplates[11].setSpeed(3);
                enemyTemplates[11].setAttackDelay((byte) 6);
                enemyTemplates[11].setFrameTiming((byte) 2, (byte) 3, (byte) 3, (byte) 2);
                sprites[11] = new Sprite("/Enemy10.g330", "/Enemy10.png");
                break;
            case 12:
                enemyTemplates[12].loadAnimation("/Enemy11.l330");
                enemyTemplates[12].setActionCount((byte) 3);
                enemyTemplates[12].setVariant((byte) 1);
                enemyTemplates[12].setSpriteId((byte) 12);
                enemyTemplates[12].setKind((byte) 12);
                enemyTemplates[12].setMirrored(false);
                enemyTemplates[12].setState((byte) 0);
                enemyTemplates[12].setSpeed(3);
                enemyTemplates[12].setAttackDelay((byte) 6);
                enemyTemplates[12].setFrameTiming((byte) 2, (byte) 3, (byte) 3, (byte) 2);
                sprites[12] = new Sprite("/Enemy11.g330", "/Enemy11.png");
                break;
            case 13:
                enemyTemplates[13].loadAnimation("/Enemy12.l330");
                enemyTemplates[13].setActionCount((byte) 3);
                enemyTemplates[13].setVariant((byte) 1);
                enemyTemplates[13].setSpriteId((byte) 13);
                enemyTemplates[13].setKind((byte) 13);
                enemyTemplates[13].setMirrored(false);
                enemyTemplates[13].setState((byte) 0);
                enemyTemplates[13].setGroup((byte) 1);
                enemyTemplates[13].setCastFrame((byte) 8);
                enemyTemplates[13].setSpeed(1);
                enemyTemplates[13].setAttackDelay((byte) 8);
                // Type 13 uses magic index 1 from initMissileTemplates.
                enemyTemplates[13].setMagicIndex((byte) 1);
                sprites[13] = new Sprite("/Enemy12.g330", "/Enemy12.png");
                break;
            default:
                break;
        }
        Log.debug("===Init GameSpriteMonsterRes End!===");
    }

    /**
     * 初始化精灵
     */
    private void placeActors() {
        Log.debug("===Now Init GameSprite!===");
        if (enemyTemplates == null) {
            loadMonsterData("/Monster.dat");
        }

        // This is sized from the map's monster count, so the number of entries with type up to 13
        // in spriteData must not exceed it.
        this.placedEnemies = new Enemy[this.tileMap.monsterCount];

        // Magic templates must exist before the placement loop, because initMonsterRes for type 4
        // writes into missileTemplates[0].
        if (this.missileTemplates == null) {
            initMissileTemplates();
        }

        // This is a fixed pool of 10 missiles, all inactive at the start.
        this.missilePool = new Magic[10];

        for (int i = 0; i < this.missilePool.length; i++) {
            this.missilePool[i] = new Magic();
            this.missilePool[i].setState((byte) 0);
            this.missilePool[i].setActive(false);
        }

        this.bossTemplates = new BossSprite[17];
        for (int i = 0; i < this.bossTemplates.length; i++)
            this.bossTemplates[i] = new BossSprite();
        // Sized from the map's boss count; the entries with types 14 to 16 must not exceed it.
        this.placedBosses = new BossSprite[this.tileMap.bossCount];

        // There are 37 slots, indexed directly by NPC type id, so ids up to 36 fit.
        this.npcTemplates = new Effect2[37];
        for (int i = 0; i < this.npcTemplates.length; i++) {
            this.npcTemplates[i] = new Effect2();
        }

        // Sized from the map's NPC count; the entries with types 17 to 36 must not exceed it.
        this.placedNpcs = new Effect2[this.tileMap.npcCount];

        int monsterCount = 0;
        int bossCount = 0;
        int npcCount = 0;

        // 按地图数据的类型编号分为怪物(<=13)、首领(14-16)和NPC(17-36)
        for (int i = 0; i < this.tileMap.spriteCount; i++) {
            // The type id in column 0 selects the group: up to 13 is a monster, 14 to 16 a boss,
            // 17 to 36 an NPC. Columns 1 and 2 hold the placement point. Ids above 36 match no
            // branch and are skipped.
            if (this.tileMap.spriteData[i][0] <= 13) {
                // Each template is loaded only once per type, however many times that type is
                // placed. Later instances of the same type reuse the loaded template.
                if (!this.enemyTemplates[this.tileMap.spriteData[i][0]].isLoaded()) {
                    initMonsterRes((short) this.tileMap.spriteData[i][0]);
                }
                this.placedEnemies[monsterCount] = new Enemy();
                // Every placed enemy is a new Enemy that takes its values from the shared
                // template, so per-instance state such as position stays separate.
                this.placedEnemies[monsterCount].copyFrom(this.enemyTemplates[this.tileMap.spriteData[i][0]]);
                // The map stores a placement point that is shifted by half the width and the full
                // height of frame 0. For example, a map point of (100, 40) with a 32x48 frame
                // places the enemy at (116, 88).
                this.placedEnemies[monsterCount].setPosition(this.tileMap.spriteData[i][1] + (this.placedEnemies[monsterCount].getFrameWidth(0) >> 1), this.tileMap.spriteData[i][2] + this.placedEnemies[monsterCount].getFrameHeight(0));
                // The home position is taken after placement, so it is always the spawn point
                // computed above.
                this.placedEnemies[monsterCount].setHomePosition(this.placedEnemies[monsterCount].getX(), this.placedEnemies[monsterCount].getY());
                monsterCount++;
            } else if ((this.tileMap.spriteData[i][0] > 13) && (this.tileMap.spriteData[i][0] <= 16)) {
                if (!this.bossTemplates[this.tileMap.spriteData[i][0]].isLoaded()) {
                    Log.debug("boss:" + this.tileMap.spriteData[i][0]);
                    initNpcRes((short) this.tileMap.spriteData[i][0]);
                }
                this.placedBosses[bossCount] = new BossSprite();
                this.placedBosses[bossCount].copyFrom(this.bossTemplates[this.tileMap.spriteData[i][0]]);
                this.placedBosses[bossCount].setPosition(this.tileMap.spriteData[i][1] + (this.placedBosses[bossCount].getFrameWidth(0) >> 1), this.tileMap.spriteData[i][2] + this.placedBosses[bossCount].getFrameHeight(0));
                this.placedBosses[bossCount].setHomePosition(this.placedBosses[bossCount].getX(), this.placedBosses[bossCount].getY());
                bossCount++;
            } else if ((this.tileMap.spriteData[i][0] > 16) && (this.tileMap.spriteData[i][0] <= 36)) {
                if (!this.npcTemplates[this.tileMap.spriteData[i][0]].isLoaded()) {
                    Log.debug("NPC:" + this.tileMap.spriteData[i][0]);
                    initNpcRes((short) this.tileMap.spriteData[i][0]);
                }
                this.placedNpcs[npcCount] = new Effect2();
                this.placedNpcs[npcCount].copyFrom(this.npcTemplates[this.tileMap.spriteData[i][0]]);
                this.placedNpcs[npcCount].setPosition(this.tileMap.spriteData[i][1] + (this.placedNpcs[npcCount].getFrameWidth(0) >> 1), this.tileMap.spriteData[i][2] + this.placedNpcs[npcCount].getFrameHeight(0));
                this.placedNpcs[npcCount].setHomePosition(this.placedNpcs[npcCount].getX(), this.placedNpcs[npcCount].getY());
                npcCount++;
            }
        }

        // In scene 110 the enemies placed from the map are discarded. Only a single type 13 enemy
        // remains, at action 8 and the fixed point (250, 273).
        if (storyStage == 110) {
            if (!this.enemyTemplates[13].isLoaded()) {
                initMonsterRes((short) 13);
            }
            this.placedEnemies = new Enemy[1];
            this.placedEnemies[0] = new Enemy();
            this.placedEnemies[0].copyFrom(this.enemyTemplates[13]);
            this.placedEnemies[0].setMove((byte) 8, (byte) 0);
            this.placedEnemies[0].setPosition(250, 240 + 33);
        }

        Log.debug("===Init GameSprite End!===");
    }

    /**
     * 初始化怪物数据
     */
    private void loadMonsterData(String dataFile) {
        Log.debug("Now Init MonsterData!");
        try {
            // dataFile.getClass() is String.class, so the leading slash makes the path resolve
            // from the root of the application's resources.
            InputStream is = dataFile.getClass().getResourceAsStream(dataFile);
            DataInputStream dis = new DataInputStream(is);
            // The file starts with the record count, and the array gets one extra slot. Record n
            // therefore lands at index n, matching the type ids 1 to 13 used by initMonsterRes and
            // placeActors, while index 0 is never filled.
            this.enemyTemplates = new Enemy[dis.readInt() + 1];
            for (int i = 1; i < this.enemyTemplates.length; i++) {
                this.enemyTemplates[i] = new Enemy();
                this.enemyTemplates[i].setId(dis.readShort());
                this.enemyTemplates[i].setName(dis.readUTF());
                this.enemyTemplates[i].setDescription(dis.readUTF());
                this.enemyTemplates[i].setLevel(dis.readShort());
                this.enemyTemplates[i].setActive(dis.readBoolean());
                this.enemyTemplates[i].setHostile(dis.readBoolean());
                this.enemyTemplates[i].setVisible(dis.readBoolean());
                // Each stat is stored as a pair: first the value, then the growth. The number of
                // pairs comes from getStats().length, so the file layout must match that length.
                for (int j = 0; j < this.enemyTemplates[i].getStats().length; j++) {
                    this.enemyTemplates[i].setStat(j, dis.readShort());
                    this.enemyTemplates[i].setStatGrowth(j, dis.readShort());
                }
                this.enemyTemplates[i].setExp(dis.readShort());
                this.enemyTemplates[i].setMaxHp(dis.readShort());
                this.enemyTemplates[i].setAttack(dis.readShort());
                this.enemyTemplates[i].setDefense(dis.readShort());
                this.enemyTemplates[i].setGold(dis.readShort());
                // Max HP and MP are derived from the level once all fields are read. This replaces
                // the max HP value read from the file above.
                this.enemyTemplates[i].setMaxHp(this.enemyTemplates[i].calcMaxHp(this.enemyTemplates[i].getLevel()));
                this.enemyTemplates[i].setMaxMp(this.enemyTemplates[i].calcMaxMp(this.enemyTemplates[i].getLevel()));
            }
            dis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.debug("Init MonsterData End!");
    }

    /**
     * 初始化怪物魔法
     */
    private void initMissileTemplates() {
        Log.debug("Now Init MonsterMagicData!");
        // Only two monster magics exist. Their indices are the values passed to setMagicIndex: 0
        // for type 4 and 1 for type 13.
        this.missileTemplates = new Magic[2];

        this.missileTemplates[0] = new Magic();
        this.missileTemplates[0].setId((short) 0);
        this.missileTemplates[0].setName("");
        this.missileTemplates[0].setDescription("");
        this.missileTemplates[0].setCost((short) 0);
        this.missileTemplates[0].setLevel((short) 0);
        this.missileTemplates[0].setElement((short) 0);
        this.missileTemplates[0].setMinDamage((short) 50);
        this.missileTemplates[0].setMaxDamage((short) 70);
        this.missileTemplates[0].setSpeed(10);
        this.missileTemplates[0].setFrameTiming((byte) 2, (byte) 2, (byte) 2, (byte) 2);

        this.missileTemplates[1] = new Magic();
        this.missileTemplates[1].setId((short) 0);
        this.missileTemplates[1].setName("");
        this.missileTemplates[1].setDescription("");
        this.missileTemplates[1].setCost((short) 0);
        this.missileTemplates[1].setLevel((short) 0);
        this.missileTemplates[1].setElement((short) 0);
        this.missileTemplates[1].setMinDamage((short) 150);
        this.missileTemplates[1].setMaxDamage((short) 170);
        this.missileTemplates[1].setSpeed(9);
        this.missileTemplates[1].setFrameTiming((byte) 2, (byte) 2, (byte) 2, (byte) 2);
        Log.debug("Init MonsterMagicData End!");
    }

    private void releaseActors() {
        if (this.enemyTemplates != null) {
            for (int i = 0; i < this.enemyTemplates.length; i++) {
                this.enemyTemplates[i] = null;
            }

            // Clearing enemyTemplates makes the next placeActors read Monster.dat again.
            this.enemyTemplates = null;
        }
        if (this.placedEnemies != null) {
            for (int i = 0; i < this.placedEnemies.length; i++) {
                this.placedEnemies[i] = null;
            }
            this.placedEnemies = null;
        }

        if (this.npcTemplates != null) {
            for (int i = 0; i < this.npcTemplates.length; i++) {
                this.npcTemplates[i] = null;
            }
            this.npcTemplates = null;
        }

        if (this.placedNpcs != null) {
            for (int i = 0; i < this.placedNpcs.length; i++) {
                this.placedNpcs[i] = null;
            }
            this.placedNpcs = null;
        }
    }

    /**
     * 初始化精灵资源
     */
    private void initNpcRes(short npcType) {
        Log.debug("===Now Init GameSpriteNpcRes!===");
        // Only the ids listed here have resources; any other id falls to default, loads nothing
        // and leaves its slot unloaded.
        switch (npcType) {
            case 17:
                this.npcTemplates[17].loadAnimation("/Npc0.l330");
                this.npcTemplates[17].setActionCount((byte) 1);
                this.npcTemplates[17].setKind((byte) 17);
                this.npcTemplates[17].setSpriteId((byte) 17);
                this.npcTemplates[17].setSpeed(2);
                this.npcTemplates[17].setMirrored(false);
                sprites[17] = new Sprite("/Npc0.g330", "/Npc0.png");
                break;
            case 18:
                this.npcTemplates[18].loadAnimation("/Boss2.l330");
                this.npcTemplates[18].setActionCount((byte) 1);
                this.npcTemplates[18].setKind((byte) 18);
                this.npcTemplates[18].setSpriteId((byte) 18);
                this.npcTemplates[18].setSpeed(2);
                this.npcTemplates[18].setMirrored(false);
                sprites[18] = new Sprite("/Boss2.g330", "/Boss2.png");
                break;
            case 19:
                this.npcTemplates[19].loadAnimation("/Npc2.l330");
                this.npcTemplates[19].setActionCount((byte) 1);
                this.npcTemplates[19].setKind((byte) 19);
                this.npcTemplates[19].setSpriteId((byte) 19);
                this.npcTemplates[19].setSpeed(2);
                this.npcTemplates[19].setMirrored(true);
                sprites[19] = new Sprite("/Npc2.g330", "/Npc2.png");
                break;
            case 21:
                this.npcTemplates[21].loadAnimation("/Npc4.l330");
                this.npcTemplates[21].setActionCount((byte) 1);
                this.npcTemplates[21].setKind((byte) 21);
                this.npcTemplates[21].setSpriteId((byte) 21);
                this.npcTemplates[21].setSpeed(2);
                this.npcTemplates[21].setMirrored(true);
                sprites[21] = new Sprite("/Npc4.g330", "/Npc4.png");
                break;
            case 22:
                this.npcTemplates[22].loadAnimation("/Npc5.l330");
                this.npcTemplates[22].setActionCount((byte) 1);
                this.npcTemplates[22].setKind((byte) 22);
                this.npcTemplates[22].setSpriteId((byte) 22);
                this.npcTemplates[22].setSpeed(1);
                this.npcTemplates[22].setMirrored(true);
                sprites[22] = new Sprite("/Npc5.g330", "/Npc5.png");
                break;
            case 23:
                this.npcTemplates[23].loadAnimation("/Actor1.l330");
                this.npcTemplates[23].setActionCount((byte) 1);
                this.npcTemplates[23].setKind((byte) 23);
                this.npcTemplates[23].setSpriteId((byte) 23);
                this.npcTemplates[23].setSpeed(2);
                this.npcTemplates[23].setMirrored(false);
                sprites[23] = new Sprite("/Actor1.g330", "/Actor1.png");
                break;

            case 27:
                this.npcTemplates[27].loadAnimation("/Npc10.l330");
                this.npcTemplates[27].setActionCount((byte) 1);
                this.npcTemplates[27].setKind((byte) 27);
                this.npcTemplates[27].setSpriteId((byte) 27);
                this.npcTemplates[27].setSpeed(2);
                this.npcTemplates[27].setMirrored(true);
                sprites[27] = new Sprite("/Npc10.g330", "/Npc10.png");
                break;
            case 28:
                this.npcTemplates[28].loadAnimation("/Npc11.l330");
                this.npcTemplates[28].setActionCount((byte) 1);
                this.npcTemplates[28].setKind((byte) 28);
                this.npcTemplates[28].setSpriteId((byte) 28);
                this.npcTemplates[28].setSpeed(2);
                this.npcTemplates[28].setMirrored(true);
                sprites[28] = new Sprite("/Npc11.g330", "/Npc11.png");
                break;
            case 29:
                this.npcTemplates[29].loadAnimation("/Npc12.l330");
                this.npcTemplates[29].setActionCount((byte) 1);
                this.npcTemplates[29].setKind((byte) 29);
                this.npcTemplates[29].setSpriteId((byte) 29);
                this.npcTemplates[29].setSpeed(2);
                this.npcTemplates[29].setMirrored(true);
                sprites[29] = new Sprite("/Npc12.g330", "/Npc12.png");
                break;
            case 30:
                this.npcTemplates[30].loadAnimation("/Npc13.l330");
                this.npcTemplates[30].setActionCount((byte) 1);
                this.npcTemplates[30].setKind((byte) 30);
                this.npcTemplates[30].setSpriteId((byte) 30);
                this.npcTemplates[30].setSpeed(2);
                this.npcTemplates[30].setMirrored(true);
                sprites[30] = new Sprite("/Npc13.g330", "/Npc13.png");
                break;
            case 31:
                this.npcTemplates[31].loadAnimation("/Npc14.l330");
                this.npcTemplates[31].setActionCount((byte) 1);
                this.npcTemplates[31].setKind((byte) 31);
                this.npcTemplates[31].setSpriteId((byte) 31);
                this.npcTemplates[31].setSpeed(2);
                this.npcTemplates[31].setMirrored(true);
                sprites[31] = new Sprite("/Npc14.g330", "/Npc14.png");
                break;
            case 32:
                this.npcTemplates[32].loadAnimation("/Npc15.l330");
                this.npcTemplates[32].setActionCount((byte) 1);
                this.npcTemplates[32].setKind((byte) 32);
                this.npcTemplates[32].setSpriteId((byte) 32);
                this.npcTemplates[32].setSpeed(2);
                this.npcTemplates[32].setMirrored(true);
                sprites[32] = new Sprite("/Npc15.g330", "/Npc15.png");
                break;

            case 35:
                this.npcTemplates[35].loadAnimation("/Boss0.l330");
                this.npcTemplates[35].setActionCount((byte) 1);
                this.npcTemplates[35].setKind((byte) 35);
                this.npcTemplates[35].setSpriteId((byte) 35);
                this.npcTemplates[35].setSpeed(4);
                this.npcTemplates[35].setMirrored(true);
                sprites[35] = new Sprite("/Boss0.g330", "/Boss0.png");
                break;
            default:
                break;
        }
        Log.debug("===Init GameSpriteNpcRes End!===");
    }

    /**
     * 初始化相机，用于视图位移
     */
    private void initCamera() {
        Log.debug("===Now Init Camera===");
        // The camera view starts at the origin and covers exactly one screen.
        this.camera = new Camera(0, 0, screenWidth, screenHeight);
        Log.debug("===Init Camera End!===");
    }

    private void releaseCamera() {
        if (this.camera != null) {
            this.camera = null;
        }
    }

    /**
     * 初始化战斗场景
     */
    private void initWorld(byte mapID) {
        Log.debug("===Now Init World===");
        if (this.battleScene == null) {
            this.battleScene = new BattleScene();
        }
        // The scene is created once and reused; each call re-points it at the current arrays. It
        // must therefore run after placeActors so that it sees the new arrays.
        this.battleScene.setMap(this.tileMap);
        this.battleScene.setPlayer(player);
        this.battleScene.setEnemies(this.placedEnemies);
        this.battleScene.setMissiles(this.missilePool);
        this.battleScene.setBosses(this.placedBosses);
        this.battleScene.setNpcs(this.placedNpcs);
        this.battleScene.setMagics(this.skillPool);
        this.battleScene.setChangeEffects(this.effectPool);
        this.battleScene.setEffects(this.effects);
        this.battleScene.setDrops(this.droppedItems);
        this.battleScene.setExtraEffects(this.placedDoors);
        this.battleScene.setSprites(this.sprites);
        this.battleScene.setCamera(this.camera);
        // The counts are taken from the array lengths, so every array named here must be non-null
        // when this is called.
        this.battleScene.setCounts(this.tileMap.mapId, this.placedEnemies.length, this.placedBosses.length, this.placedNpcs.length, this.skillPool.length, this.missilePool.length, this.effectPool.length, this.droppedItems.length);

        Log.debug("===Init World End!===");
    }

    private void releaseWorld() {
        if (this.battleScene != null) {
            this.battleScene = null;
        }
    }

    /**
     * 每帧更新，按当前所处的界面状态分派
     */
    private void updatePlay() {
        // animTick advances every frame, whichever screen is active.
        this.animTick++;
        // The screens are exclusive and checked in this order, so the first flag that is set
        // decides what updates this frame.
        if (this.inWorldScreen) //战斗进行时
        {
            switch (player.getMode()) {
                case GAME_BATTLE:
                    updateGameLogic();
                    break;
                default:
                    break;
            }

            // When autoMove is false, enemies and triggers pause, but missiles, skills, effects and
            // the scene still update.
            if (this.autoMove) {
                updateEnemies();
                updateTriggers();
            }

            updateMissiles();
            updateSkills();
            updateEffects();
            updateDrops();
        } else if (this.inUnitPage) {
            updateMenu();
        } else if (this.inTalkScreen) {
            updateGameMenu();
        } else if (this.inMapView) {
            updateMapView();
        } else if (this.inStoryScene) {
            updateStoryScene();
        } else if (this.inLevelTip) {
            updateLevelTip();
        } else if (this.dealActive) {
            updateShopMenu();
        }
    }

    private void openMenu() {
        // The menu cursor is placed at the centre of the screen.
        this.cursor.setPosition(screenWidth >> 1, screenHeight >> 1);
        this.cursor.setAnimation(1);
        this.cursor.setFrame(0);
        this.inUnitPage = true;
        // Clearing inWorldScreen is what makes updatePlay switch to the menu branch on the next frame.
        this.inWorldScreen = false;

        switch (player.getMode()) {
            case GAME_BATTLE:
                this.menuSelected = 1;
                break;
            default:
                break;
        }

        this.currentPage = 0;
        this.menuFrame = 0;
        this.menuState = 0;
    }

    private void initAttrPage() {
        this.attrSelected = 0;
        // The skill cursor starts at x = 62 on the first page.
        this.attrFade = 62;
    }

    private void initEquipPage() {
        this.equipItemIndex = 0;
        this.gearSlot = 1;
        this.firstRow = 0;
        this.equipState = 0;
        createBagPanel();
        int idx = 0;
        // 只把类型为0的已有物品放进背包列表
        for (int i = 0; i < player.getItemCount(); i++) {
            if ((player.getItem(i).isUsed()) && (player.getItem(i).getType() == 0)) {
                // lastListIndex ends up as the index of the last entry added, not as a
                // count. If nothing qualifies, it keeps createBagPanel's 0 and -1.
                this.lastListIndex = idx;
                this.lastEquipIndex = idx;

                // Each bag slot keeps i, the index into the unit's own item list, so a selection
                // can be traced back to the unit's item.
                this.bagPanel.setSlot(idx, i, player.getItem(i).getType(), player.getItem(i).getItemId(), player.getItem(i).getCount(), player.getItem(i).getGemId());
                idx++;
            }

        }

        // The info text shows equipment slot 0. When that slot is empty, all three message fields
        // are cleared.
        if (player.getQuickSlot(0).isUsed()) {
            setDetail(player.getQuickSlot(0).getItemId(), player.getQuickSlot(0).getType(), player.getQuickSlot(0).getCount(), player.getQuickSlot(0).getGemId());
        } else {
            this.title = null;
            this.subtitle = null;
            this.statLines = null;
        }

        // 每页4个物品，计算总页数
        if ((this.lastListIndex + 1) % 4 == 0)
            this.equipPageCount = (this.lastListIndex + 1) / 4;
        else {
            this.equipPageCount = (this.lastListIndex + 1) / 4 + 1;
        }

        System.out.println("thisBagMax:" + this.lastListIndex);

        // The bag cursor starts offset by (52, 14) from the screen origin.
        this.selector.setPosition(0 + originX + 54 - 2, 0 + originY + 16 - 2);
        this.selector.setAnimation(0);
    }
/**
 * Game canvas. The code here runs the in-game menus as frame-driven state machines, which
 * updateMenu advances.
 */


    // 打开背包菜单
    private void initBagMenu() {
        bagState = 0;
        bagSlotIndex = 0;
        bagConfirmSel = 0;
        createBagPanel();
        int count = 0;
        // Lists every used bag slot. lastListIndex ends as the index of the last entry, or stays 0
        // when nothing is listed.
        for (int i = 0; i < player.getItemCount(); i++) {
            if (player.getItem(i).isUsed()) {
                lastListIndex = count;
                bagPanel.setSlot(count, i, player.getItem(i).getType(), player.getItem(i).getIndex(), player.getItem(i).getCount(), player.getItem(i).getGemId());
                count++;
            }
        }
        // Page count is the ceiling of entries divided by 7. For example, lastListIndex 13 (14
        // entries) gives 2 pages, and 14 gives 3.
        if ((lastListIndex + 1) % 7 == 0) {
            bagPageCount = (lastListIndex + 1) / 7;
        } else {
            bagPageCount = (lastListIndex + 1) / 7 + 1;
        }
        setDetail(bagPanel.get(bagSlotIndex).getIndex(), bagPanel.get(bagSlotIndex).getType(), bagPanel.get(bagSlotIndex).getCount(), bagPanel.get(bagSlotIndex).getGemId());
        // The cursor starts on the first grid cell.
        selector.setPosition(0 + originX + 23 - 2, 0 + originY + 20 - 2);
        selector.setAnimation(0);
    }

    // 打开系统菜单
    private void initSkillPage() {
        mode = 0;
        skillIndex = 0;
        selector.setPosition(0 + originX + 58 - 2, 0 + originY + 86 - 2);
        selector.setAnimation(0);
        skillInfoScrollY = 20;
    }

    // 打开镶嵌菜单，只列出编号 49~69 的物品
    private void initInlayMenu() {
        state = 0;
        inlayCursor = 0;
        subIndex = 0;
        slotIndex = 0;
        // The face position is the origin plus bonusOffsets for the current face.
        faceMarkX = 0 + originX + bonusOffsets[slotIndex][0];
        faceMarkY = 0 + originY + bonusOffsets[slotIndex][1];
        inlayItemShown = false;
        createBagPanel();
        int count = 0;
        for (int i = 0; i < player.getItemCount(); i++) {
            // Only bag entries with an index from 49 to 69 are listed.
            if (player.getItem(i).isUsed() && player.getItem(i).getIndex() >= 49 && player.getItem(i).getIndex() <= 69) {
                lastListIndex = count;
                bagPanel.setSlot(count, i, player.getItem(i).getType(), player.getItem(i).getIndex(), player.getItem(i).getCount(), player.getItem(i).getGemId());
                count++;
            }
        }
        if ((lastListIndex + 1) % 7 == 0) {
            bagPageCount = (lastListIndex + 1) / 7;
        } else {
            bagPageCount = (lastListIndex + 1) / 7 + 1;
        }
        // inlayItemShown becomes true only when the first list entry is in use.
        if (bagPanel.get(inlayCursor).isUsed()) {
            setDetail(bagPanel.get(inlayCursor).getIndex(), bagPanel.get(inlayCursor).getType(), bagPanel.get(inlayCursor).getCount(), bagPanel.get(inlayCursor).getGemId());
            inlayItemShown = true;
        }
        selector.setPosition(0 + originX + 23 - 2, 0 + originY + 20 - 2);
        selector.setAnimation(0);
    }

    // 打开任务菜单
    private void initTaskMenu() {
        messageState = 0;
        taskScrollY = 0;
        taskTimer = 0;
        Log.debug(new StringBuffer().append("gameTimeLine:").append(storyStage).toString());
        // Only timeline values 20, 40 and 60 have a mission, with targets 10, 20 and 20 measured
        // against missionProgress. Any other value shows a fixed fallback text.
        switch (storyStage) {
            case 20:
                messageLines = TextRenderer.wrapText(new StringBuffer().append(GameTextTable.missionDescriptions[0]).append("\u5df2\u6536\u96c6\uff1a").append(missionProgress).append("/10")
                        .toString(), null, 120);
                break;
            case 40:
                messageLines = TextRenderer.wrapText(new StringBuffer().append(GameTextTable.missionDescriptions[1]).append("\u5df2\u6536\u96c6\uff1a").append(missionProgress).append("/20")
                        .toString(), null, 120);
                break;
            case 60:
                messageLines = TextRenderer.wrapText(new StringBuffer().append(GameTextTable.missionDescriptions[2]).append("\u5df2\u6536\u96c6\uff1a").append(missionProgress).append("/20")
                        .toString(), null, 120);
                break;
            default:
                messageLines = TextRenderer.wrapText("\uff08\u65e0\u4efb\u52a1\uff09", null, 120);
                break;
        }
        selector.setPosition(0 + originX + 44 - 2, 0 + originY + 24 - 2);
        selector.setAnimation(0);
    }

    // 根据物品类型填写详情面板：2 为武器，0/1/3 为防具，4~8 为道具
    private void setDetail(int index, byte type, int count, short gemId) {
        // Fields are cleared first, so a type outside 0..8 leaves an empty panel.
        // descLines is not cleared here and is only rewritten for item types.
        detailType = 0;
        title = null;
        subtitle = null;
        statLines = null;
        detailScrollY = TextRenderer.lineHeight;
        if (type == 2) {
            title = weapons[index].getName();
            subtitle = new StringBuffer().append("\u4f7f\u7528\u7b49\u7ea7\uff1a").append(weapons[index].getLevel()).toString();
            // A gemId of 49 or more means a gem is set, and its description is appended after an
            // "@" marker. The inlay menu lists the items numbered 49..69.
            if (gemId >= 49) {
                statLines = TextRenderer.wrapText(new StringBuffer().append("\u653b\u51fb\u529b\uff1a").append(weapons[index].getMinAttack()).append("\uff0d")
                        .append(weapons[index].getMaxAttack()).append("@").append(items[gemId].getDescription()).toString(), null, 120);
            } else {
                statLines = TextRenderer.wrapText(new StringBuffer().append("\u653b\u51fb\u529b\uff1a").append(weapons[index].getMinAttack()).append("\uff0d")
                        .append(weapons[index].getMaxAttack()).toString(), null, 120);
            }
            detailType = 0;
        } else if (type != 0 && type != 1 && type != 3) {
            if (type == 4 || type == 5 || type == 6 || type == 7 || type == 8) {
                title = new StringBuffer().append(items[index].getName()).append("\u3000\u6570\u91cf\uff1a").append(count)
                        .toString();
                subtitle = new StringBuffer().append("\u4f7f\u7528\u7b49\u7ea7\uff1a").append(items[index].getLevel()).toString();
                descLines = TextRenderer.wrapText(new StringBuffer().append("\u63cf\u8ff0\uff1a").append(items[index].getDescription()).toString(), null, 120);
                // detailType 1 selects the item layout with a description. Weapons and armour use
                // 0, with stats.
                detailType = 1;
            }
        } else {
            title = armors[index].getName();
            subtitle = new StringBuffer().append("\u4f7f\u7528\u7b49\u7ea7\uff1a").append(armors[index].getLevel()).toString();
            if (gemId >= 49) {
                statLines = TextRenderer.wrapText(new StringBuffer().append("\u9632\u5fa1\u529b\uff1a").append(armors[index].getDefense()).append("@")
                        .append(items[gemId].getDescription()).toString(), null, 120);
            } else {
                statLines = TextRenderer.wrapText(new StringBuffer().append("\u9632\u5fa1\u529b\uff1a").append(armors[index].getDefense()).toString(), null,
                        120);
            }
            detailType = 0;
        }
    }

    /**
     * Drops any previous panel first. lastEquipIndex -1 marks that no equip entry is listed yet,
     * and firstRow restarts at 0.
     */
    private void createBagPanel() {
        releaseBagPanel();
        bagPanel = new BagPanel(224);
        lastListIndex = 0;
        lastEquipIndex = -1;
        firstRow = 0;
    }

    private void releaseBagPanel() {
        if (bagPanel != null) {
            bagPanel.release();
            bagPanel = null;
        }
    }

    /**
     * Advances the menu by one frame. currentPage 0 is the main menu, 1..6 are the sub pages, and
     * 7 returns to the map.
     */
    private void updateMenu() {
        Cursor panelSprite = cursor;
        menuFrame++;
        switch (currentPage) {
            case 0:
                switch (menuState) {
                    // State 0 plays the opening animation to its last frame, 1 reads input, and 2
                    // plays the closing animation and then opens the chosen page.
                    case 0:
                        panelSprite.nextFrame();
                        if (panelSprite.getFrame() == panelSprite.getFrameCount() - 1) {
                            menuState = 1;
                        }
                        return;
                    case 1:
                        // Selection keys are read only while the player's control state is 0.
                        switch (player.getMode()) {
                            case 0:
                                if (justPressed(8192) || justPressed(32768) || justPressed(256)) {
                                    // Selection wraps within 1..6. Value 0 is the main menu itself
                                    // and 7 means leave.
                                    menuSelected = (byte) (menuSelected < 6 ? menuSelected + 1 : 1);
                                }
                                if (justPressed(4096) || justPressed(16384) || justPressed(4)) {
                                    menuSelected = (byte) (menuSelected > 1 ? menuSelected - 1 : 6);
                                }
                                if (!justPressed(262144) && !justPressed(32) && !justPressed(65536)) {
                                    break;
                                }
                                panelSprite.setAnimation(2);
                                menuState = 2;
                                break;
                            default:
                                break;
                        }
                        if (justPressed(131072)) {
                            panelSprite.setAnimation(2);
                            // The back key works in any control state. Value 7 makes the next
                            // updateMenu call leave menu mode for map mode.
                            menuSelected = 7;
                            menuState = 2;
                        }
                        return;
                    case 2:
                        panelSprite.nextFrame();
                        if (panelSprite.getFrame() == panelSprite.getFrameCount() - 1) {
                            // Setting animation 1 and resetting menuState makes the page just
                            // opened play its opening sequence in updateSubMenu.
                            panelSprite.setAnimation(1);
                            menuState = 0;
                            switch (menuSelected) {
                                case 1:
                                    initAttrPage();
                                    break;
                                case 2:
                                    initEquipPage();
                                    break;
                                case 3:
                                    initBagMenu();
                                    break;
                                case 4:
                                    initSkillPage();
                                    break;
                                case 5:
                                    initInlayMenu();
                                    break;
                                case 6:
                                    initTaskMenu();
                                    break;
                                default:
                                    break;
                            }
                            // currentPage changes only after the init method has run, so the page
                            // starts from freshly reset state on its first update.
                            currentPage = menuSelected;
                        }
                        return;
                    default:
                        return;
                }
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                updateSubMenu(currentPage);
                break;
            case 7:
                inWorldScreen = true;
                inUnitPage = false;
                break;
            default:
                break;
        }
    }

    /**
     * All sub pages share the open, run, close sequence in menuState. The menu argument picks
     * which page reads input in state 1.
     */
    private void updateSubMenu(int menu) {
        Cursor panelSprite = cursor;
        switch (menuState) {
            case 0:
                panelSprite.nextFrame();
                if (panelSprite.getFrame() == panelSprite.getFrameCount() - 1) {
                    menuState = 1;
                }
                break;
            case 1:
                switch (menu) {
                    case 1:
                        updateAttrMenu();
                        break;
                    case 2:
                        updateEquipMenu();
                        break;
                    case 3:
                        updateBagMenu();
                        break;
                    case 4:
                        updateSkillPage();
                        break;
                    case 5:
                        updateInlayPage();
                        break;
                    case 6:
                        updateTaskPage();
                        break;
                    default:
                        break;
                }
                break;
            // When the closing animation ends, control returns to the main menu page, which
            // replays its opening animation.
            case 2:
                panelSprite.nextFrame();
                if (panelSprite.getFrame() == panelSprite.getFrameCount() - 1) {
                    panelSprite.setAnimation(1);
                    menuState = 0;
                    currentPage = 0;
                }
                break;
            default:
                break;
        }
    }

    // 加点菜单：四项属性，每次确认消耗一个属性点
    private void updateAttrMenu() {
        if (justPressed(8192) || justPressed(32768) || justPressed(256)) {
            // Selection wraps within 0..3, matching the four attribute cases below.
            attrSelected = (byte) (attrSelected < 3 ? attrSelected + 1 : 0);
            // attrFade restarts at 62 on every move and drops by 2 each frame.
            attrFade = 62;
        }
        if (justPressed(4096) || justPressed(16384) || justPressed(4)) {
            attrSelected = (byte) (attrSelected > 0 ? attrSelected - 1 : 3);
            attrFade = 62;
        }
        // A point is spent only while getAttrPoints() is above 0. updateStats then recomputes the
        // values derived from the raised attribute.
        if (player.getAttrPoints() > 0 && (justPressed(262144) || justPressed(32) || justPressed(65536))) {
            switch (attrSelected) {
                case 0:
                    player.setStrength(player.getStrength() + 1);
                    break;
                case 1:
                    player.setConstitution(player.getConstitution() + 1);
                    break;
                case 2:
                    player.setAgility(player.getAgility() + 1);
                    break;
                case 3:
                    player.setIntelligence(player.getIntelligence() + 1);
                    break;
                default:
                    break;
            }
            player.setAttrPoints(player.getAttrPoints() - 1);
            player.updateStats();
        }
        attrFade -= 2;
        if (justPressed(131072)) {
            cursor.setAnimation(2);
            menuState = 2;
        }
    }

    // 装备菜单：0 选择装备栏，1 选择物品，2 确认框
    private void updateEquipMenu() {
        Cursor cursorSelect = selector;
        switch (equipState) {
            case 0:
                if (justPressed(32768) || justPressed(64)) {
                    gearSlot = (byte) (gearSlot < 4 ? gearSlot + 1 : 1);
                    loadEquipList(gearSlot);
                }
                if (justPressed(16384) || justPressed(16)) {
                    gearSlot = (byte) (gearSlot > 1 ? gearSlot - 1 : 4);
                    loadEquipList(gearSlot);
                }
                // Entering item selection needs lastEquipIndex >= 0. It stays -1 from
                // createBagPanel until loadEquipList lists at least one matching bag item, so with
                // an empty list the cursor stays on the slot row.
                if ((justPressed(262144) || justPressed(8192) || justPressed(256) || justPressed(32) || justPressed(65536)) && lastEquipIndex >= 0) {
                    equipState = 1;
                    this.firstRow = 0;
                    equipItemIndex = 0;
                    setDetail(bagPanel.get(equipItemIndex).getIndex(), bagPanel.get(equipItemIndex).getType(), bagPanel.get(equipItemIndex).getCount(), bagPanel.get(equipItemIndex).getGemId());
                    cursorSelect.setPosition(0 + originX + 25 - 2, 0 + originY + 38 - 2);
                }
                if (justPressed(131072)) {
                    cursor.setAnimation(2);
                    menuState = 2;
                    // Leaving the menu resets the selection to the first slot and the first item.
                    gearSlot = 1;
                    equipItemIndex = 0;
                }
                break;
            case 1:
                if (justPressed(32768) || justPressed(64)) {
                    equipItemIndex = equipItemIndex < lastListIndex ? equipItemIndex + 1 : lastListIndex;
                    // Three rows of four are visible, so reaching index firstRow*4+12 scrolls one
                    // row. For example, index 12 at firstRow 0 moves firstRow to 1.
                    if (equipItemIndex >= this.firstRow * 4 + 12) {
                        this.firstRow++;
                    }
                    setDetail(bagPanel.get(equipItemIndex).getIndex(), bagPanel.get(equipItemIndex).getType(), bagPanel.get(equipItemIndex).getCount(), bagPanel.get(equipItemIndex).getGemId());
                    // Cells are 17 apart in four columns. The y position uses the row relative to
                    // firstRow.
                    cursorSelect.setPosition(0 + originX + 25 - 2 + equipItemIndex % 4 * 17, 0 + originY + 38 + (equipItemIndex / 4 - this.firstRow) * 17 - 2);
                }
                if (justPressed(16384) || justPressed(16)) {
                    equipItemIndex = equipItemIndex > 0 ? equipItemIndex - 1 : 0;
                    if (equipItemIndex < this.firstRow * 4) {
                        this.firstRow--;
                    }
                    setDetail(bagPanel.get(equipItemIndex).getIndex(), bagPanel.get(equipItemIndex).getType(), bagPanel.get(equipItemIndex).getCount(), bagPanel.get(equipItemIndex).getGemId());
                    cursorSelect.setPosition(0 + originX + 25 - 2 + equipItemIndex % 4 * 17, 0 + originY + 38 + (equipItemIndex / 4 - this.firstRow) * 17 - 2);
                }
                if (justPressed(8192) || justPressed(256)) {
                    // Moves down one row of four, clamped to the last entry. For example, with
                    // lastListIndex 9, index 7 becomes 11 and is then clamped to 9.
                    equipItemIndex = equipItemIndex < lastListIndex ? equipItemIndex + 4 : lastListIndex;
                    if (equipItemIndex > lastListIndex) {
                        equipItemIndex = lastListIndex;
                    }
                    if (equipItemIndex >= this.firstRow * 4 + 12) {
                        this.firstRow++;
                    }
                    setDetail(bagPanel.get(equipItemIndex).getIndex(), bagPanel.get(equipItemIndex).getType(), bagPanel.get(equipItemIndex).getCount(), bagPanel.get(equipItemIndex).getGemId());
                    cursorSelect.setPosition(0 + originX + 25 - 2 + equipItemIndex % 4 * 17, 0 + originY + 38 + (equipItemIndex / 4 - this.firstRow) * 17 - 2);
                }
                if (justPressed(4096) || justPressed(4)) {
                    // equipItemIndex is never negative here, so this always subtracts 4. A
                    // negative result means the cursor has moved above the top row.
                    equipItemIndex = equipItemIndex >= 0 ? equipItemIndex - 4 : 0;
                    if (equipItemIndex < 0) {
                        // 越过第一行时回到装备栏
                        equipState = 0;
                        equipItemIndex = 0;
                        // Back on the slot row, the panel shows what the slot currently holds, or
                        // nothing.
                        if (player.getQuickSlot(gearSlot - 1).isUsed()) {
                            setDetail(player.getQuickSlot(gearSlot - 1).getIndex(), player.getQuickSlot(gearSlot - 1).getType(), player.getQuickSlot(gearSlot - 1).getCount(),
                                    player.getQuickSlot(gearSlot - 1).getGemId());
                        } else {
                            title = null;
                            subtitle = null;
                            statLines = null;
                        }
                        cursorSelect.setPosition(0 + originX + 54 - 2 + (gearSlot - 1) * 17, 0 + originY + 16 - 2);
                    } else {
                        if (equipItemIndex < this.firstRow * 4) {
                            this.firstRow--;
                        }
                        setDetail(bagPanel.get(equipItemIndex).getIndex(), bagPanel.get(equipItemIndex).getType(), bagPanel.get(equipItemIndex).getCount(), bagPanel.get(equipItemIndex).getGemId());
                        cursorSelect.setPosition(0 + originX + 25 - 2 + equipItemIndex % 4 * 17, 0 + originY + 38 + (equipItemIndex / 4 - this.firstRow) * 17 - 2);
                    }
                }
                // Confirm opens the two-choice box with choice 0 selected.
                if (justPressed(262144) || justPressed(32) || justPressed(65536)) {
                    equipState = 2;
                    equipConfirmSel = 0;
                }
                if (justPressed(131072)) {
                    equipState = 0;
                    equipItemIndex = 0;
                    cursorSelect.setPosition(0 + originX + 54 - 2 + (gearSlot - 1) * 17, 0 + originY + 16 - 2);
                }
                break;
            case 2:
                // While the error dialog is open it takes all input. Afterwards equipState is
                // still 2, so the confirm box is shown again.
                if (confirming) {
                    updateNoticeDialog();
                    break;
                }
                if (justPressed(32768) || justPressed(64) || justPressed(8192) || justPressed(256)) {
                    equipConfirmSel = (byte) (equipConfirmSel < 1 ? equipConfirmSel + 1 : 0);
                }
                if (justPressed(16384) || justPressed(16) || justPressed(4096) || justPressed(4)) {
                    equipConfirmSel = (byte) (equipConfirmSel > 0 ? equipConfirmSel - 1 : 1);
                }
                if (!justPressed(262144) && !justPressed(32) && !justPressed(65536)) {
                    break;
                }
                // Choice 0 tries to equip. If equip fails, error message 0 is shown and the
                // confirm box stays open. Choice 1 returns to the item list.
                switch (equipConfirmSel) {
                    case 0:
                        if (player.equip((byte) (gearSlot - 1), bagPanel.get(equipItemIndex).getBagIndex(), bagPanel.get(equipItemIndex).getType(), bagPanel.get(equipItemIndex).getIndex(), bagPanel.get(equipItemIndex).getCount(),
                                bagPanel.get(equipItemIndex).getGemId())) {
                            // Zero-based slot 2 is the only slot whose equipped item is passed to
                            // applyWeaponLook.
                            if (gearSlot - 1 == 2) {
                                applyWeaponLook(player.getQuickSlot(2).getIndex());
                            }
                            // The list is rebuilt after equipping because the bag changed. The
                            // scroll row is saved because createBagPanel resets it to 0, and
                            // restoring it keeps the view from jumping.
                            int savedRow = this.firstRow;
                            releaseBagPanel();
                            createBagPanel();
                            this.firstRow = savedRow;
                            int count = 0;
                            for (int i = 0; i < player.getItemCount(); i++) {
                                // Uses the same filter as loadEquipList: the bag type must equal
                                // the zero-based slot index.
                                if (player.getItem(i).isUsed() && player.getItem(i).getType() == gearSlot - 1) {
                                    lastListIndex = count;
                                    bagPanel.setSlot(count, i, player.getItem(i).getType(), player.getItem(i).getIndex(), player.getItem(i).getCount(),
                                            player.getItem(i).getGemId());
                                    count++;
                                }
                            }
                            // The equipped item leaves the list, so if the old index is no longer
                            // filled the selection steps back one entry.
                            if (!bagPanel.get(equipItemIndex).isUsed()) {
                                equipItemIndex--;
                            }
                            if (equipItemIndex < this.firstRow * 4) {
                                this.firstRow--;
                            }
                            cursorSelect.setPosition(0 + originX + 25 - 2 + equipItemIndex % 4 * 17, 0 + originY + 38 + (equipItemIndex / 4 - this.firstRow) * 17 - 2);
                            setDetail(bagPanel.get(equipItemIndex).getIndex(), bagPanel.get(equipItemIndex).getType(), bagPanel.get(equipItemIndex).getCount(), bagPanel.get(equipItemIndex).getGemId());
                            if ((lastListIndex + 1) % 4 == 0) {
                                equipPageCount = (lastListIndex + 1) / 4;
                            } else {
                                equipPageCount = (lastListIndex + 1) / 4 + 1;
                            }
                            equipState = 1;
                            cursorSelect.nextFrame();
                            return;
                        }
                        showNotice((byte) 0);
                        cursorSelect.nextFrame();
                        return;
                    case 1:
                        equipState = 1;
                        cursorSelect.nextFrame();
                        return;
                    default:
                        cursorSelect.nextFrame();
                        return;
                }
            default:
                break;
        }
        // cursorSelect advances exactly once per frame. The early returns in the confirm cases
        // call nextFrame themselves for this reason.
        cursorSelect.nextFrame();
    }

    /**
     * Opens the error dialog at the screen centre, using panelSprite with animation 4 from frame
     * 0. The message is wrapped to width 120.
     */
    private void showNotice(byte msgIndex) {
        Cursor panelSprite = cursor;
        Log.debug("initError!");
        confirming = true;
        this.dialogIndex = msgIndex;
        alertLines = TextRenderer.wrapText(GameTextTable.notices[this.dialogIndex], null, 120);
        for (int i = 0; i < alertLines.length; i++) {
            Log.debug(new StringBuffer().append("").append(alertLines[i]).toString());
        }
        errorDialogState = 0;
        panelSprite.setPosition(screenWidth >> 1, screenHeight >> 1);
        panelSprite.setAnimation(4);
        panelSprite.setFrame(0);
        Log.debug("initErrorEnd!");
    }

    /**
     * State 0 plays the opening animation, 1 waits until justPressed(-1), and 2 plays animation 5
     * and then ends dialog mode.
     */
    private void updateNoticeDialog() {
        Cursor panelSprite = cursor;
        switch (errorDialogState) {
            case 0:
                panelSprite.nextFrame();
                if (panelSprite.getFrame() == panelSprite.getFrameCount() - 1) {
                    errorDialogState = 1;
                }
                break;
            case 1:
                if (justPressed(-1)) {
                    errorDialogState = 2;
                    panelSprite.setAnimation(5);
                }
                break;
            case 2:
                panelSprite.nextFrame();
                if (panelSprite.getFrame() == panelSprite.getFrameCount() - 1) {
                    errorDialogState = 0;
                    confirming = false;
                }
                break;
            default:
                break;
        }
    }

    // 列出可装入指定装备栏（1~4）的背包物品
    private void loadEquipList(int slot) {
        releaseBagPanel();
        createBagPanel();
        int count = 0;
        int slotIndex = 0;
        // Slot 1..4 maps to slotIndex 0..3. This value is both the bag type that gets listed and
        // the equipment slot shown in the detail panel. Any other slot value falls back to 0.
        switch (slot) {
            case 1:
                slotIndex = 0;
                break;
            case 2:
                slotIndex = 1;
                break;
            case 3:
                slotIndex = 2;
                break;
            case 4:
                slotIndex = 3;
                break;
            default:
                break;
        }
        for (int i = 0; i < player.getItemCount(); i++) {
            if (player.getItem(i).isUsed() && player.getItem(i).getType() == slotIndex) {
                lastListIndex = count;
                // lastEquipIndex records that at least one entry was listed. The check in
                // updateEquipMenu depends on this.
                lastEquipIndex = count;
                bagPanel.setSlot(count, i, player.getItem(i).getType(), player.getItem(i).getIndex(), player.getItem(i).getCount(), player.getItem(i).getGemId());
                count++;
            }
        }
        // Same ceiling, over groups of four: lastListIndex 7 gives 2 pages, and 8 gives 3.
        if ((lastListIndex + 1) % 4 == 0) {
            equipPageCount = (lastListIndex + 1) / 4;
        } else {
            equipPageCount = (lastListIndex + 1) / 4 + 1;
        }
        if (player.getQuickSlot(slotIndex).isUsed()) {
            setDetail(player.getQuickSlot(slotIndex).getIndex(), player.getQuickSlot(slotIndex).getType(), player.getQuickSlot(slotIndex).getCount(), player.getQuickSlot(slotIndex).getGemId());
        } else {
            title = null;
            subtitle = null;
            statLines = null;
        }
        // The cursor sits on the slot row, 17 apart per slot starting at x 54, shifted 2 up and to
        // the left.
        selector.setPosition(0 + originX + 54 - 2 + (slot - 1) * 17, 0 + originY + 16 - 2);
    }

    // 背包菜单：0 浏览物品，1 丢弃确认框
    private void updateBagMenu() {
        Cursor cursorSelect = selector;
        switch (bagState) {
            case 0:
                bagSlotIndex = moveCursor(5, 7, bagSlotIndex);
                if (justPressed(262144) || justPressed(32) || justPressed(65536)) {
                    bagState = 1;
                    bagConfirmSel = 0;
                }
                if (justPressed(131072)) {
                    cursor.setAnimation(2);
                    menuState = 2;
                }
                break;
            case 1:
                if (justPressed(32768) || justPressed(64) || justPressed(8192) || justPressed(256)) {
                    bagConfirmSel = (byte) (bagConfirmSel < 1 ? bagConfirmSel + 1 : 0);
                }
                if (justPressed(16384) || justPressed(16) || justPressed(4096) || justPressed(4)) {
                    bagConfirmSel = (byte) (bagConfirmSel > 0 ? bagConfirmSel - 1 : 1);
                }
                if (!justPressed(262144) && !justPressed(32) && !justPressed(65536)) {
                    break;
                }
                // Choice 0 removes the selected entry. Choice 1 returns to browsing.
                switch (bagConfirmSel) {
                    case 0:
                        {
                            // 已装备在第 4、5 栏的物品先卸下再移除
                            if (player.getQuickSlot(4).getBagIndex() == bagPanel.get(bagSlotIndex).getBagIndex()) {
                                player.unequip(4);
                            }
                            if (player.getQuickSlot(5).getBagIndex() == bagPanel.get(bagSlotIndex).getBagIndex()) {
                                player.unequip(5);
                            }
                            player.removeItem(bagPanel.get(bagSlotIndex).getBagIndex());
                            int savedRow = this.firstRow;
                            releaseBagPanel();
                            createBagPanel();
                            this.firstRow = savedRow;
                            int count = 0;
                            for (int i = 0; i < player.getItemCount(); i++) {
                                if (player.getItem(i).isUsed()) {
                                    lastListIndex = count;
                                    bagPanel.setSlot(count, i, player.getItem(i).getType(), player.getItem(i).getIndex(), player.getItem(i).getCount(),
                                            player.getItem(i).getGemId());
                                    count++;
                                }
                            }
                            // If the removed entry was the last one, the selection moves back one.
                            // Reaching -1 means the list is now empty, so the menu closes instead
                            // of showing details for a missing entry.
                            if (!bagPanel.get(bagSlotIndex).isUsed()) {
                                bagSlotIndex--;
                                if (bagSlotIndex == -1) {
                                    cursor.setAnimation(2);
                                    menuState = 2;
                                    cursorSelect.nextFrame();
                                    return;
                                }
                            }
                            // Scrolls back one row of seven when the last entry lies before row
                            // firstRow+4. The row never goes below 0.
                            if (lastListIndex < this.firstRow * 7 + 28) {
                                this.firstRow--;
                                if (this.firstRow < 0) {
                                    this.firstRow = 0;
                                }
                            }
                            cursorSelect.setPosition(0 + originX + 23 - 2 + bagSlotIndex % 7 * 17, 0 + originY + 20 + (bagSlotIndex / 7 - this.firstRow) * 17 - 2);
                            setDetail(bagPanel.get(bagSlotIndex).getIndex(), bagPanel.get(bagSlotIndex).getType(), bagPanel.get(bagSlotIndex).getCount(), bagPanel.get(bagSlotIndex).getGemId());
                            if ((lastListIndex + 1) % 7 == 0) {
                                bagPageCount = (lastListIndex + 1) / 7;
                            } else {
                                bagPageCount = (lastListIndex + 1) / 7 + 1;
                            }
                            bagState = 0;
                            cursorSelect.nextFrame();
                            return;
                        }
                    case 1:
                        bagState = 0;
                        cursorSelect.nextFrame();
                        return;
                    default:
                        cursorSelect.nextFrame();
                        return;
                }
            default:
                break;
        }
        // As in the equip menu, every path through this method advances the cursor animation once.
        cursorSelect.nextFrame();
    }

    private void updateSkillPage() {
        Cursor cursorSelect = selector;
        switch (mode) {
            case 0:
                if (justPressed(32768) || justPressed(64)) {
                    // Three choices wrap within 0..2 and are spaced 21 apart. Moving restarts the
                    // blink at 20.
                    skillIndex = skillIndex < 2 ? skillIndex + 1 : 0;
                    cursorSelect.setPosition(0 + originX + 58 - 2 + skillIndex % 3 * 21, 0 + originY + 86 - 2);
                    skillInfoScrollY = 20;
                }
                if (justPressed(16384) || justPressed(16)) {
                    skillIndex = skillIndex > 0 ? skillIndex - 1 : 2;
                    cursorSelect.setPosition(0 + originX + 58 - 2 + skillIndex % 3 * 21, 0 + originY + 86 - 2);
                    skillInfoScrollY = 20;
                }
                // skillInfoScrollY counts down each frame and restarts at 20 once it reaches minus four
                // font heights. With lineHeight 12 that happens after 68 frames.
                skillInfoScrollY--;
                if (skillInfoScrollY <= -TextRenderer.lineHeight * 4) {
                    skillInfoScrollY = 20;
                }
                if (justPressed(131072)) {
                    cursor.setAnimation(2);
                    menuState = 2;
                }
                break;
            default:
                break;
        }
        cursorSelect.nextFrame();
    }

	/**
	 * Bag screen state machine. State 0 picks a slot, 1 chooses between equip (0) and back (1), 2
	 * cycles the four equipment slots and confirms, and 3 waits for the dialog and then reapplies
	 * stats.
	 */
	private void updateInlayPage() {
		switch (state) {
		case 0:// 选择格子
			{//state=0
				inlayCursor = moveCursor(2, 7, inlayCursor);
				// lastListIndex holds the index of the last filled slot, so this compares 7-wide rows.
				// With lastListIndex 9 (row 1), inlayCursor 8 gives false and inlayCursor 3 gives true.
				if(inlayCursor / 7 == lastListIndex / 7){
					cursorMoved =false;
				}else{
					cursorMoved =true;
				}

				
				// A slot can only be picked when it holds an item.
				if((justPressed(262144)||justPressed(32)||justPressed(65536))&&(bagPanel.getSlot(inlayCursor).isUsed()))
				{//picked
				 state=1;//准备开始处理物品属性等菜单
									
				}
				if (justPressed(131072)) {
					cursor.setAnimation(2);
					menuState = 2;
				}
				
			}
			break;
		case 1:// 选择装备或返回
			if (justPressed(32768)||justPressed(64)||justPressed(8192)||justPressed(256)) {
				// subIndex only takes the values 0 and 1, wrapping in both directions.
				subIndex = (byte) (subIndex < 1 ? subIndex + 1 : 0);
			}
			if (justPressed(16384)||justPressed(16)||justPressed(4096)||justPressed(4)) {
				subIndex = (byte) (subIndex > 0 ? subIndex - 1 : 1);
			}
			if (!justPressed(262144) && !justPressed(32) && !justPressed(65536)) {
				break;
			}
			switch (subIndex) {
			case 0:
				state = 2;
				
				// Entering equip mode shows slot 0's details first, or clears them when that slot
				// is empty.
				if((player.getQuickSlot(0).isUsed() ))
				{
					setDetail(player.getQuickSlot(0).getItemId(), player.getQuickSlot(0).getItemKind(), player.getQuickSlot(0).getCount(), player.getQuickSlot(0).getGemId());
				}else{
				this.title =null;//no item equiped
				this.subtitle =null;
				this.statLines =null;
				}
				break;
			case 1:
				state = 0;
				break;
			default:
			}
			break;
		case 2:
				if((justPressed(8192)||justPressed(256)))
				{	 
				//state=2,equiping
				slotIndex=(byte) ((slotIndex>2)?0:slotIndex+1);
				
				switch(slotIndex){
				case 0:
				case 1:
				case 2:
				case 3:
						if((player.getQuickSlot(slotIndex).isUsed() ))
						{
							setDetail(player.getQuickSlot(slotIndex).getItemId(), player.getQuickSlot(slotIndex).getItemKind(), player.getQuickSlot(slotIndex).getCount(), player.getQuickSlot(slotIndex).getGemId());
						}else{
						this.title =null;//no item equiped
						this.subtitle =null;
						this.statLines =null;
						}

					break;
				}
			    
				}
				
				if((justPressed(4096)||justPressed(4)) )
				{	 
				//state=2,equiping
				slotIndex=(byte) ((slotIndex<1)?3:slotIndex-1);
				
				switch(slotIndex){
				case 0:
				case 1:
				case 2:
				case 3:
						if((player.getQuickSlot(slotIndex).isUsed() ))
						{
							setDetail(player.getQuickSlot(slotIndex).getItemId(), player.getQuickSlot(slotIndex).getItemKind(), player.getQuickSlot(slotIndex).getCount(), player.getQuickSlot(slotIndex).getGemId());
						}else{
						this.title =null;//no item equiped
						this.subtitle =null;
						this.statLines =null;
						}
					break;
				}
			    
				}
				// Confirming on an occupied equipment slot moves to state 3, opens the dialog and
				// the slot takes the gem. An empty slot takes nothing, so the gem stays in the bag.
				if((justPressed(262144)||justPressed(32)||justPressed(65536))&&(player.getQuickSlot(slotIndex).isUsed()))
				{	 
				//state=2,equiping
					state=3;
					openDialog(GameTextTable.inlayNotice, (byte) 0);	
					switch(slotIndex){
					case 0:
					case 1:
					case 2:
					case 3:
						if((player.getQuickSlot(slotIndex).isUsed() ))
						{//equiping,该位置已经有装备了
							player.getQuickSlot(slotIndex).setGemId(bagPanel.getSlot(inlayCursor).getItemId());
						}
						break;
					}
					
					// The bag slot and the player item it was built from (getBagIndex) are
					// decremented together, so both counts stay equal.
					if((bagPanel.getSlot(inlayCursor).getCount()>1))
					{//若此件装备为多件,则个数减一
					bagPanel.getSlot(inlayCursor).setCount(bagPanel.getSlot(inlayCursor).getCount()-1);
					player.getItem(bagPanel.getSlot(inlayCursor).getBagIndex()).setCount(player.getItem(bagPanel.getSlot(inlayCursor).getBagIndex()).getCount() - 1);
					}else{
					//若不是多件，则在背包里清除此物品
					player.removeItem(bagPanel.getSlot(inlayCursor).getBagIndex());
					bagPanel.removeSlot(inlayCursor);

					}
				}
				
				
				
				
				// Going back shows the details of the selected bag slot again instead of the
				// equipment slot.
				if((justPressed(131072)))
				{//back from Equiping task
				state=0;
				setDetail(bagPanel.getSlot(inlayCursor).getItemId(), bagPanel.getSlot(inlayCursor).getItemKind(), bagPanel.getSlot(inlayCursor).getCount(), bagPanel.getSlot(inlayCursor).getGemId());
				}
				// The marker position is recomputed every frame from slotIndex, so it follows
				// changes made above in the same frame.
				faceMarkX=originX + bonusOffsets[slotIndex][0] ;
				faceMarkY=originY + bonusOffsets[slotIndex][1];
		break;
		case 3://business of item
				// While confirming is set, the dialog keeps running. Once it clears, the armor
				// page is rebuilt before updateStats, so stats are computed after the equipment
				// change.
				if(confirming)  	updateNoticeDialog();
				else{
					closeDialog();
					buildArmorPage();
					player.updateStats();
				}
				
		break;
		}
	}

	// The inlay message has closed: the page goes back to picking a gem.
	private void closeDialog() {
		state = 0;
		subIndex = 0;
		slotIndex = 0;
	}

	// The gem just inlaid has left the bag, so the gem list is built again.
	private void buildArmorPage() {
		initInlayMenu();
	}
	private void updateTaskPage() {

		switch (messageState) {
			case 0:// 初始菜单
			{// MENUTITLE
				// Text of 7 or more lines scrolls up one pixel per frame and restarts at 20 after
				// moving past its full height. With 10 rows of height 16, it resets at -160.
				if (TextRenderer.getLineCount() >= 7) {
					taskScrollY--;
					if (taskScrollY <= -TextRenderer.lineHeight * TextRenderer.getLineCount()) {
						taskScrollY = 20;
					}
					}
					
					
					if((justPressed(131072))) {
						cursor.setAnimation(2);
						menuState = 2;
					}
				break;
			}
		}
		selector.update();
	}

	
	/**
	 * Starts the menu at page 0 with entry 1 selected. Animation 1 from frame 0 is the opening
	 * that storyStep 0 waits on.
	 */
	private void openGameMenu() {
		cursor.setPosition(screenWidth >> 1, screenHeight >> 1);
		cursor.setAnimation(1);
		cursor.setFrame(0);
		inTalkScreen = true;
		inWorldScreen = false;
		listIndex = 1;
		storyStep = 0;
		sysMenuTick=0;
		page=0;
		
		actorTemplate.setPosition(originX + 114, originY + 120);
		actorTemplate.setState(0);
	}
	/**
	 * Every page follows the same steps. Step 0 waits for the cursor animation's last frame, step
	 * 1 reads keys, and step 2 plays animation 2 to its end before switching page.
	 */
	private void updateGameMenu() {
		sysMenuTick++;
		
		switch (page) {
		case 0:
			switch (storyStep) {//第一个if段有可能完成了从第0段到第1段
			case 0:
				cursor.update();
				if ((cursor.getFrame() == cursor.getFrameCount() - 1)) {
					storyStep = 1;
				}
				break;
			case 1:
				if (justPressed(8192) || justPressed(32768)||justPressed(256)||justPressed(64)) {
					// listIndex wraps over 1..6 and becomes the page number once the closing
					// animation ends. Pages 1 and 6 leave this screen.
					listIndex = (byte) (listIndex < 6 ? listIndex + 1 : 1);
				}
				if (justPressed(4096) || justPressed(16384)||justPressed(4)||justPressed(16)) {
					listIndex = (byte) (listIndex > 1 ? listIndex - 1 : 6);
				}
				if (!justPressed(65536) && !justPressed(262144) && !justPressed(32)) {
					break;
				}
				cursor.setAnimation(2);
				storyStep = 2;
				break;
			case 2:
				cursor.update();
				if ((cursor.getFrame() == cursor.getFrameCount() - 1)) {
					cursor.setAnimation(1);
					storyStep = 0;
					page=listIndex;
				
					switch(page)
					{
					case 1:
						// Page 1 wraps at a fixed width of 150. Page 3 wraps to panelWidth-40 and
						// also records line counts for scrolling.
						this.storyLines = TextRenderer.wrapText("\u3000\u3000\u6e38\u620f\u7531wap.91SOYO.com\u8d2d\u4e70\u5206\u4eab\uff0c\u660e\u4e07\u538635\u5e74\uff0c\u4e2d\u56fd\u4e1c\u5357\u6cbf\u6d77\u502d\u5bc7\u7316\u7357\uff0c\u4e0d\u65ad\u4e3a\u7978\u6cbf\u6d77\u5404\u7701\uff0c\u9886\u5bfc\u8fd9\u80a1\u52bf\u529b\u7684\u662f\u88ab\u4eba\u79f0\u4e3a\u201c\u9738\u8840\u72c2\u5200\u201d\u7684\u4e1c\u701b\u6b66\u58eb\u6b66\u7530\u4e00\u90ce\uff0c\u4ed6\u626c\u8a00\u8981\u94f2\u5e73\u4e2d\u539f\u6b66\u6797\uff0c\u4ee5\u96ea\u5341\u5e74\u524d\u4e4b\u803b\uff0c\u4e3a\u4e86\u963b\u6b62\u9738\u5200\u7684\u6740\u622e\uff0c\u4e2d\u539f\u6b66\u6797\u4eba\u58eb\u8054\u5408\u8d77\u6765\u4e00\u540c\u5bf9\u6297\u9738\u5200\uff0c\u4f46\u90fd\u4ee5\u5931\u8d25\u544a\u7ec8\uff0c\u4e3a\u4e86\u5f15\u51fa\u706b\u4e91\u90aa\u795e\uff0c\u9738\u5200\u5728\u5929\u5251\u950b\u5927\u5f00\u6740\u6212\uff0c\u706b\u4e91\u90aa\u795e\u88ab\u8feb\u51fa\u5c71\u4e0e\u9738\u5200\u5bf9\u51b3\uff0c\u4e0d\u6599\u5374\u906d\u5230\u6697\u7b97\u8eab\u8d1f\u91cd\u4f24\uff0c\u5e78\u88ab\u5c45\u4f4f\u5728\u9644\u8fd1\u7684\u9648\u5eb7\u6240\u6551\uff0c\u9648\u5eb7\u518d\u4ece\u5e08\u7236\u90a3\u91cc\u5f97\u77e5\u706b\u4e91\u90aa\u795e\u7684\u4e8b\u60c5\u540e\u51b3\u5b9a\u60f3\u5c3d\u4e00\u5207\u529e\u6cd5\u6551\u6cbb\u706b\u4e91\u90aa\u795e\uff0c\u6d88\u706d\u9738\u5200\u3002",
								null, 150);
						break;
					case 3:
						scrollOffset =0;
						lines = TextRenderer.wrapText("\u3000\u3000\u6e38\u620f\u7531wap.91SOYO.com\u8d2d\u4e70\u5206\u4eab\uff0c\u660e\u4e07\u538635\u5e74\uff0c\u4e2d\u56fd\u4e1c\u5357\u6cbf\u6d77\u502d\u5bc7\u7316\u7357\uff0c\u4e0d\u65ad\u4e3a\u7978\u6cbf\u6d77\u5404\u7701\uff0c\u9886\u5bfc\u8fd9\u80a1\u52bf\u529b\u7684\u662f\u88ab\u4eba\u79f0\u4e3a\u201c\u9738\u8840\u72c2\u5200\u201d\u7684\u4e1c\u701b\u6b66\u58eb\u6b66\u7530\u4e00\u90ce\uff0c\u4ed6\u626c\u8a00\u8981\u94f2\u5e73\u4e2d\u539f\u6b66\u6797\uff0c\u4ee5\u96ea\u5341\u5e74\u524d\u4e4b\u803b\uff0c\u4e3a\u4e86\u963b\u6b62\u9738\u5200\u7684\u6740\u622e\uff0c\u4e2d\u539f\u6b66\u6797\u4eba\u58eb\u8054\u5408\u8d77\u6765\u4e00\u540c\u5bf9\u6297\u9738\u5200\uff0c\u4f46\u90fd\u4ee5\u5931\u8d25\u544a\u7ec8\uff0c\u4e3a\u4e86\u5f15\u51fa\u706b\u4e91\u90aa\u795e\uff0c\u9738\u5200\u5728\u5929\u5251\u950b\u5927\u5f00\u6740\u6212\uff0c\u706b\u4e91\u90aa\u795e\u88ab\u8feb\u51fa\u5c71\u4e0e\u9738\u5200\u5bf9\u51b3\uff0c\u4e0d\u6599\u5374\u906d\u5230\u6697\u7b97\u8eab\u8d1f\u91cd\u4f24\uff0c\u5e78\u88ab\u5c45\u4f4f\u5728\u9644\u8fd1\u7684\u9648\u5eb7\u6240\u6551\uff0c\u9648\u5eb7\u518d\u4ece\u5e08\u7236\u90a3\u91cc\u5f97\u77e5\u706b\u4e91\u90aa\u795e\u7684\u4e8b\u60c5\u540e\u51b3\u5b9a\u60f3\u5c3d\u4e00\u5207\u529e\u6cd5\u6551\u6cbb\u706b\u4e91\u90aa\u795e\uff0c\u6d88\u706d\u9738\u5200\u3002",
								null, panelWidth-40);
						textLineCount = TextRenderer.getLineCount();
						// Rows that fit inside the panel after a 25-pixel margin and two line
						// heights. With panelHeight 200 and lineHeight 15: (200-25-30)/15 = 9.
						visibleLines = (panelHeight-25-2*TextRenderer.lineHeight)/TextRenderer.lineHeight;
						break;
					case 5:
						scrollOffset =0;
						lines = GameTextTable.aboutLines;
						textLineCount = GameTextTable.aboutLines.length;
						visibleLines = (panelHeight-25-2*TextRenderer.lineHeight)/TextRenderer.lineHeight;
						break;
					}
				}
				break;
			}
			break;
		case 1:
			inWorldScreen = true;
			inTalkScreen = false;
			break;
		case 2:
			switch (storyStep) {//第一个if段有可能完成了从第0段到第1段
			case 0:
				cursor.update();
				if ((cursor.getFrame() == cursor.getFrameCount() - 1)) {
					storyStep = 1;
				}
				break;
			case 1:
				if (justPressed(8192) || justPressed(32768)||justPressed(256)||justPressed(64)) {
					// itemIndex wraps over every saveSlotNames entry. Confirming saves to that slot
					// and stays on the page.
					itemIndex = (byte) (itemIndex < GameTextTable.saveSlotNames.length - 1 ? itemIndex + 1 : 0);
				}
				if (justPressed(4096) || justPressed(16384)||justPressed(4)||justPressed(16)) {
					itemIndex = (byte) (itemIndex > 0 ? itemIndex - 1 : GameTextTable.saveSlotNames.length - 1);
				}
				if (justPressed(65536) || justPressed(262144) || justPressed(32)) {
					saveSlot(itemIndex);
				}
				if (justPressed(131072)) {
					cursor.setAnimation(2);
					storyStep = 2;
				}
				break;
			case 2:
				cursor.update();
				if ((cursor.getFrame() == cursor.getFrameCount() - 1)) {
					cursor.setAnimation(1);
					storyStep = 0;
					page=0;
				}
				break;
			}
			break;
		case 3:
			switch (storyStep) {//第一个if段有可能完成了从第0段到第1段
			case 0:
				cursor.update();
				if ((cursor.getFrame() == cursor.getFrameCount() - 1)) {
					storyStep = 1;
				}
				break;
			case 1:
				if (justPressed(8192) || justPressed(32768)||justPressed(256)||justPressed(64)) {
					// scrollOffset wraps between 0 and lineCount-visibleLines, so the last scroll
					// position shows the final line at the bottom.
					scrollOffset = (byte) (scrollOffset < textLineCount-visibleLines? scrollOffset + 1 : 0);
				}
				if (justPressed(4096) || justPressed(16384)||justPressed(4)||justPressed(16)) {
					scrollOffset = (byte) (scrollOffset > 0 ? scrollOffset - 1 : textLineCount-visibleLines);
				}
				if (justPressed(131072)) {
					cursor.setAnimation(2);
					storyStep = 2;
				}
				break;
			case 2:
				cursor.update();
				if ((cursor.getFrame() == cursor.getFrameCount() - 1)) {
					cursor.setAnimation(1);
					storyStep = 0;
					page=0;
				}
				break;
			}
			break;
		case 4:
			switch (storyStep) {//第一个if段有可能完成了从第0段到第1段
			case 0:
				cursor.update();
				if ((cursor.getFrame() == cursor.getFrameCount() - 1)) {
					storyStep = 1;
				}
				break;
			case 1:
				if (justPressed(8192) || justPressed(32768)||justPressed(4)||justPressed(16)
						||justPressed(4096)||justPressed(16384)||justPressed(64)||justPressed(256)) {
					// Any direction key toggles musicSetting between 0 and 1.
					musicSetting = (byte) (musicSetting > 0 ? 0 : 1);
				}
				if (justPressed(65536) || justPressed(262144) || justPressed(32)) {
					// Confirming plays track 1 and then leaves the page exactly as back does.
					playTrack((byte) 1);
					cursor.setAnimation(2);
					storyStep = 2;
				}
				if (justPressed(131072)) {
					cursor.setAnimation(2);
					storyStep = 2;
				}
				break;
			case 2:
				cursor.update();
				if ((cursor.getFrame() == cursor.getFrameCount() - 1)) {
					cursor.setAnimation(1);
					storyStep = 0;
					page=0;
				}
				break;
			}
			break;
		case 5:
			switch (storyStep) {//第一个if段有可能完成了从第0段到第1段
			case 0:
				cursor.update();
				if ((cursor.getFrame() == cursor.getFrameCount() - 1)) {
					storyStep = 1;
				}
				break;
			case 1:
				if (justPressed(8192) || justPressed(32768)||justPressed(256)||justPressed(64)) {
					scrollOffset = (byte) (scrollOffset < textLineCount-visibleLines? scrollOffset + 1 : 0);
				}
				if (justPressed(4096) || justPressed(16384)||justPressed(4)||justPressed(16)) {
					scrollOffset = (byte) (scrollOffset > 0 ? scrollOffset - 1 : textLineCount-visibleLines);
				}
				if (justPressed(131072)) {
					cursor.setAnimation(2);
					storyStep = 2;
				}
				break;
			case 2:
				cursor.update();
				if ((cursor.getFrame() == cursor.getFrameCount() - 1)) {
					cursor.setAnimation(1);
					storyStep = 0;
					page=0;
				}
				break;
			}
			break;
		case 6:
			inTalkScreen = false;
			inWorldScreen = true;
			dialogState=0;
			// Leaving through page 6 resets dialogState and sets pageIndex to 2.
			pageIndex = 2;
			break;
		}
	}
	/**
	 * category records which shop opened the deal and is passed later as the shop id to
	 * buildShopList.
	 */
	private void startDeal(byte type) {
		System.out.println("Deal!!!!!!!");
		dealActive = true;
		inWorldScreen = false;
		mainPhase=0;
		mainState=0;
		menuIndex=0;
		category=type;
		cursor.setPosition(screenWidth >> 1, screenHeight >> 1);
		cursor.setAnimation(1);
		cursor.setFrame(0);
	}
	private void buildShopList(byte shopid) {
		buyState=0;
		shopCursor=0;buyChoice=0;
		// The list is cleared first, so entries from a longer previous list cannot remain.
		createBagPanel();//先清空后再更新列表
		int listSize = 0;
		switch (shopid) {
		case 0:// 武器店
			// The last three weapons are never listed.
			for (int i = 0; i < weapons.length - 3; i++) {//只显示可以买的武器
				// lastListIndex is assigned before listSize grows, so it ends as the last filled index,
				// not the count. An empty loop leaves the 0 that createBagPanel set.
				lastListIndex=listSize;
				bagPanel.setSlot(listSize, i, weapons[i].getItemKind(), weapons[i].getId(), 1, (short) 0);
				listSize++;
			}
			break;
		case 1://护具店
			for (int i = 0; i < armors.length; i++) {
				lastListIndex=listSize;
				bagPanel.setSlot(listSize, i, armors[i].getItemKind(), armors[i].getId(), 1, (short) 0);
				listSize++;
			}
			break;
		case 2: // 货铺
			// Lists six goods, from items.length-7 up to items.length-2. The final item is
			// excluded.
			for (int i = items.length-7; i < items.length-1; i++) {
				lastListIndex=listSize;
				bagPanel.setSlot(listSize, i, items[i].getType(), items[i].getId(), 1, (short) 0);
				listSize++;
			}
			break;
		}
		// Page count is the ceiling of (lastListIndex+1)/7. 14 entries (lastListIndex 13) give 2 pages,
		// and 15 give 3.
		if((lastListIndex+1)%7 == 0)shopPageCount=(lastListIndex+1)/7;
		else shopPageCount=(lastListIndex+1)/7+1;
		setDetail(bagPanel.getSlot(shopCursor).getItemId(), bagPanel.getSlot(shopCursor).getItemKind(), bagPanel.getSlot(shopCursor).getCount(), bagPanel.getSlot(shopCursor).getGemId());				
		selector.setPosition(0+originX +23-2 , 0+originY+20-2);
		selector.setAnimation(0);
	}

	private void buildCombineList() {
		combineState=0;
		combineCursor=0;combineChoice=0;
	createBagPanel();//先清空后再更新列表
	int listSize = 0;
	// Fixed inclusive range of 41 items, so items needs at least 90 entries.
	for (int i = 49; i <= 89; i++) {
		lastListIndex=listSize;
		bagPanel.setSlot(listSize, i, items[i].getType(), items[i].getId(), 1, (short) 0);
		listSize++;
	}
	if((lastListIndex+1)%7 == 0)combinePageCount=(lastListIndex+1)/7;
	else combinePageCount=(lastListIndex+1)/7+1;
	setDetail(bagPanel.getSlot(combineCursor).getItemId(), bagPanel.getSlot(combineCursor).getItemKind(), bagPanel.getSlot(combineCursor).getCount(), bagPanel.getSlot(combineCursor).getGemId());				
	selector.setPosition(0+originX +23-2 , 0+originY+20-2);
	selector.setAnimation(0);
}
	private void buildSellList() {
		bagStep=0;
		bagSelected=0;sellChoice=0;
		createBagPanel();//先清空后再更新背包列表
		int listSize = 0;
		// Only used items are packed into consecutive slots. Each slot keeps i as its owner index
		// so later changes reach the right player item.
		for (int i = 0; i < player.getItemCount(); i++) {//var row is player's item order id
			if(player.getItem(i).isUsed())//an item exist
		{
				
			lastListIndex=listSize;
			bagPanel.setSlot(listSize, i, player.getItem(i).getItemKind(), player.getItem(i).getItemId(), player.getItem(i).getCount(), player.getItem(i).getGemId());
			listSize++;
		}
		} 
		
		if((lastListIndex+1)%7 == 0)bagPages=(lastListIndex+1)/7;
		else bagPages=(lastListIndex+1)/7+1;
		setDetail(bagPanel.getSlot(bagSelected).getItemId(), bagPanel.getSlot(bagSelected).getItemKind(), bagPanel.getSlot(bagSelected).getCount(), bagPanel.getSlot(bagSelected).getGemId());				
		selector.setPosition(0+originX +23-2 , 0+originY+20-2);
		selector.setAnimation(0);
	}

	private void updateShopMenu() {
		switch (mainPhase) {
		case 0:
		switch (mainState) {//1
		case 0:
			cursor.update();
			if ((cursor.getFrame() == cursor.getFrameCount() - 1)) {
				mainState=1;
			}
			break;
		case 1:
			switch(category)
			{
			case 0:
				if (justPressed(8192) || justPressed(32768)||justPressed(256)) {
					// Category 0 wraps over every shopTabs entry. Categories 1 and 2 wrap over
					// one fewer.
					menuIndex = (byte) (menuIndex < GameTextTable.shopTabs.length  - 1 ? menuIndex + 1 : 0);
				}
				if (justPressed(4096) || justPressed(16384)||justPressed(4)) {
					menuIndex = (byte) (menuIndex > 0 ? menuIndex - 1 : GameTextTable.shopTabs.length  - 1);
				}
				if (justPressed(262144) || justPressed(32) || justPressed(65536)) {
					// The chosen row is remapped to a mainPhase code: 1 weapon shop, 2 rare shop,
					// 3 armor shop, 4 goods, 5 bag, 6 back.
					if(menuIndex==0){menuIndex=1;}
					else if(menuIndex==1){menuIndex=5;}
					else if(menuIndex==2){menuIndex=2;}
					cursor.setAnimation(2);
					mainState=2;
				}
				break;

			case 1:	if (justPressed(8192) || justPressed(32768)||justPressed(256)) {
						menuIndex = (byte) (menuIndex < GameTextTable.shopTabs.length - 2 ? menuIndex + 1 : 0);
					}
					if (justPressed(4096) || justPressed(16384)||justPressed(4)) {
						menuIndex = (byte) (menuIndex > 0 ? menuIndex - 1 : GameTextTable.shopTabs.length - 2);
					}
					if (justPressed(262144) || justPressed(32) || justPressed(65536)) {
						if(menuIndex==0){menuIndex=3;}
						else if(menuIndex==1){menuIndex=5;}
						cursor.setAnimation(2);
						mainState=2;
					}
					break;
			case 2:
				if (justPressed(8192) || justPressed(32768)||justPressed(256)) {
					menuIndex = (byte) (menuIndex < GameTextTable.shopTabs.length - 2 ? menuIndex + 1 : 0);
				}
				if (justPressed(4096) || justPressed(16384)||justPressed(4)) {
					menuIndex = (byte) (menuIndex > 0 ? menuIndex - 1 : GameTextTable.shopTabs.length - 2);
				}
				if (justPressed(262144) || justPressed(32) || justPressed(65536)) {
					if(menuIndex==0){menuIndex=4;}
					else if(menuIndex==1){menuIndex=5;}
					cursor.setAnimation(2);
					mainState=2;
				}
				break;
			}
			// Back overrides any choice made in the same frame.
			if (justPressed(131072)) {
				cursor.setAnimation(2);
				menuIndex=6;//返回
				mainState=2;
			}
			break;
			case 2:
				cursor.update();
				if ((cursor.getFrame() == cursor.getFrameCount() - 1)) {
					cursor.setAnimation(1);
					mainState=0;
					switch(menuIndex)
					{
					case 1://武器铺
					case 3://护具铺
					case 4://货铺
						buildShopList(category);	
						break;
					case 2://奇珍阁
						buildCombineList();
						break;
					case 5:
						buildSellList();
						break;
					default:
					}
					// The phase changes only after the closing animation ends. Codes 1..5 go to
					// updateShopPage, and 6 returns to the world screen.
					mainPhase=menuIndex;
				}
				break;
			}
			break;
		
		case 1:
		case 2:
		case 3:
		case 4:
		case 5: 
			updateShopPage( mainPhase);
			break;
		case 6:
			inWorldScreen = true;// 
			dealActive=false;
			break;
		}
	}
   	
   	/**
   	 * Menu state machine. 0 plays the opening animation until its last step. 1 routes input by
   	 * action: 1, 3 and 4 buy, 2 combine, 5 sell. 2 plays the closing animation. paintShopPage uses
   	 * the same action mapping.
   	 */
   	private void updateShopPage(byte action) {
        switch (mainState) {
            case 0: //阶段一(展开)
                cursor.nextFrame();
                if (cursor.getFrame() == cursor.getFrameCount() - 1) {
                	mainState = 1; //阶段变为选择
                }
                break;
            case 1: //主菜单阶段
                switch (action) {
                	case 1:
                	case 3:
                	case 4:
                		updateBuyMenu(); //依据phase对应玩家处理动作
                    	break;
                    case 2:
                    	updateCombineMenu();
                    	break;
                    case 5:
                    	updateSellMenu();
                        break;
					default:
						break;
                }
                break;
            case 2: //阶段二(收起)
	            cursor.nextFrame();
	            // mainPhase and menuIndex are reset only after the closing animation ends, so
	            // paintShop shows the top menu on the next frame.
	            if (cursor.getFrame() == cursor.getFrameCount() - 1) {
	            	cursor.setAnimation(1); //切换cursor序列操作
	            	mainState = 0; //阶段返回展开
		            menuIndex = 0;
		            mainPhase = 0;//phase数值改变下个画面序列的菜单
	            }
	          	break;
			default:
				break;
		}
    }
    
    
    private void updateBuyMenu() { //购买界面具体选项处理
        switch (buyState) {
            case 0: //List
            	shopCursor = moveCursor(5, 7, shopCursor);
       	
	            // Any of the three fire codes opens the detail box with the first option selected.
	            if (justPressed(262144) || justPressed(32) || justPressed(65536)) { //Fire
	            	buyState = 1;
	            	buyChoice = 0;
	            }

	            // Starts the closing animation; updateShopPage resets the menu once it has
	            // ended.
	            if (justPressed(131072)) {
	            	cursor.setAnimation(2); //切换cursor序列操作
	            	mainState = 2; //阶段变为收起
	            	
	            }
	            break;            
            case 1: //ListDetail 购买界面
            	// While the dialog is showing, input goes only to updateNoticeDialog and the option
            	// keys are ignored.
            	if (confirming) {
            		updateNoticeDialog();
            		break;
            	}
                if (justPressed(32768) || justPressed(64) || justPressed(8192) || justPressed(256)) {//Down
                	// Two options, 0 buy and 1 back, wrapping in both directions; the value is
                	// drawn as sprite frame 14 + buyChoice.
                	buyChoice = (byte)(buyChoice < 1 ? buyChoice + 1 : 0);
                }
                if (justPressed(16384) || justPressed(16) || justPressed(4096) || justPressed(4)) { //Up                    	
                	buyChoice = (byte)(buyChoice > 0 ? buyChoice - 1 : 1);
                }
                
	            if (justPressed(262144) || justPressed(32) || justPressed(65536)) { //Fire
	            	
	            	byte key = 0;
                    switch (buyChoice) {
                    case 0:  	
                    	switch (category) {            
                    	// The weapon category always buys with type 2. The armor and item
                    	// categories pass the slot type through, and any other type leaves key at
                    	// 0, so nothing is bought and no dialog appears.
                    	case 0:  // 武器                            	                      		
                    		key = player.buyItem((byte) 2, weapons[bagPanel.getSlot(shopCursor).getIndex()].getId(), 1, (short) 0);                             		                            	
                    		break;
                    	case 1: // 护甲
                    		switch (bagPanel.getSlot(shopCursor).getType()) {
                    		case 0:
                    			key = player.buyItem((byte) 0, armors[bagPanel.getSlot(shopCursor).getIndex()].getId(), 1, (short) 0);                                   			
                    			break;
                    		case 1:
                    			key = player.buyItem((byte) 1, armors[bagPanel.getSlot(shopCursor).getIndex()].getId(), 1, (short) 0);                                 			                                    
                    			break;
                    		case 3:
                    			key = player.buyItem((byte) 3, armors[bagPanel.getSlot(shopCursor).getIndex()].getId(), 1, (short) 0);                                 			
                    			break;                                		                                    
                    		default:
                    			break;
                    		}                                    	
                    		break;
                    	case 2: // 物品                                
                    		switch (bagPanel.getSlot(shopCursor).getType()) {
                    		case 4:
                    			key = player.buyItem((byte) 4, items[bagPanel.getSlot(shopCursor).getIndex()].getId(), 1, (short) 0);                                 			
                    			break;
                    		case 5:
                    			key = player.buyItem((byte) 5, items[bagPanel.getSlot(shopCursor).getIndex()].getId(), 1, (short) 0);                                  			                                    
                    			break;
                    		case 6:
                    			key = player.buyItem((byte) 6, items[bagPanel.getSlot(shopCursor).getIndex()].getId(), 1, (short) 0);                                  			
                    			break;                                		                                    
                    		default:
                    			break;
                    		}                                    	
                    		break;
                    	default:
                    		break;
                    	}
						// Only results 1 and 2 open a dialog; 0 gives no message.
						switch (key) {
						case 1:
		                	showNotice((byte)1);
							break;
						case 2:
		                	showNotice((byte)2);
							break;

						default:
							break;
						}
                        break;
                    case 1:
                    	buyState = 0;
                        break;

                    default:
                        break;
                    }
	 
	            }
            
	            break;
            default:
                break;                
            }
       
    }
    
    
    private void updateCombineMenu() {
        switch (combineState) {
            case 0: //List
            	combineCursor = moveCursor(5, 7, combineCursor);            	
            	             	 
	            if (justPressed(262144) || justPressed(32) || justPressed(65536)) { //Fire
	            	combineState = 1;
	            }

	            if (justPressed(131072)) {
	            	cursor.setAnimation(2); //切换cursor序列操作
	            	mainState = 2; //阶段变为收起
	            	
	            }
	            break;            
            case 1: //ListDetail
            	if (confirming) {
            		updateNoticeDialog();
            		break;
            	}
                if (justPressed(262144) || justPressed(32) || justPressed(65536)) { //Fire
                	int key = 0;
                	short itemSlot = bagPanel.getSlot(combineCursor).getIndex();
                  	
	                // getMaterial(n, 0) is used as an index into items and getMaterial(n, 1) as
	                // the amount. Both materials are checked before anything is removed, so a
	                // failed check shows dialog 3 or 4 and leaves the inventory untouched.
	                key = player.checkItem(items[items[itemSlot].getMaterial(0, 0)].getType(), items[itemSlot].getMaterial(0, 0),
	                		items[itemSlot].getMaterial(0, 1));
	                if (key == 1) {
	                	showNotice((byte)3);
	                	break;
	                }
	                key = player.checkItem(items[items[itemSlot].getMaterial(1, 0)].getType(), items[itemSlot].getMaterial(1, 0),
	                		items[itemSlot].getMaterial(1, 1));
	                if (key == 1) {
	                	showNotice((byte)4);
	                	break;
	                }
	                    			
	            	// Removes both materials, adds one of the crafted item and shows dialog 5.
	            	// combineState stays 1, so the same recipe can be crafted again.
	            	player.removeItem(items[items[itemSlot].getMaterial(0, 0)].getType(), items[itemSlot].getMaterial(0, 0),
	            			items[itemSlot].getMaterial(0, 1));
	            	player.removeItem(items[items[itemSlot].getMaterial(1, 0)].getType(), items[itemSlot].getMaterial(1, 0),
	            			items[itemSlot].getMaterial(1, 1));
	            	player.addItem(items[itemSlot].getType(), itemSlot, 1, (short) 0);
	            	showNotice((byte)5);
	            	
  
	            } else if (justPressed(131072)) {
	            	combineState = 0;
	            }
            
	            break;
            default:
                break;                
            }
       
    }
    
    /**
     * Every path through this method advances the selector animation exactly once per call,
     * including the early returns.
     */
    private void updateSellMenu() {
        switch (bagStep) {
        case 0: // List
            bagSelected = moveCursor(5, 7, bagSelected);
            if (justPressed(262144) || justPressed(32) || justPressed(65536)) { // Fire
                bagStep = 1;
                sellChoice = 0;
            }

            if (justPressed(131072)) {
                cursor.setAnimation(2); // 切换cursor序列操作
                mainState = 2; // 阶段变为收起

            }
            break;
        case 1: // ListDetail


            if (justPressed(32768) || justPressed(64) || justPressed(8192) || justPressed(256)) {// Down
                // Three options, 0..2, wrapping at both ends; the value is drawn as sprite frame
                // 17 + sellChoice.
                sellChoice = (byte) (sellChoice < 2 ? sellChoice + 1
                        : 0);
            }
            if (justPressed(16384) || justPressed(16) || justPressed(4096) || justPressed(4)) { // Up
                sellChoice = (byte) (sellChoice > 0 ? sellChoice - 1
                        : 2);
            }


            if (justPressed(262144) || justPressed(32) || justPressed(65536)) { // Fire
                switch (sellChoice) {
                case 0:
            		player.sellItem(bagPanel.getSlot(bagSelected).getInventoryIndex());
                    // firstRow is saved before the list is rebuilt and put back afterwards, so the
                    // page stays where it was after a sale.
                    int savedTopRow = firstRow;
                    releaseBagPanel();
                    createBagPanel();
                    firstRow = savedTopRow;
                    int index = 0;
                    // Packs the used inventory entries into consecutive bag slots. The inventory
                    // position i is stored with each slot and later reaches sellItem through
                    // getInventoryIndex. lastListIndex ends as the slot number of the last used entry.
                    for (int i = 0; i < player.getItemCount(); i++) {
                        if (player.getItem(i).isUsed()) {
                            lastListIndex = index;
                            bagPanel
                                    .setSlot(
                                            index,
                                            i,
                                            player.getItem(i)
                                                    .getType(),
                                            player.getItem(i)
                                                    .getIndex(),
                                            player.getItem(i)
                                                    .getCount(),
                                            player.getItem(i)
                                                    .getGemId());
                            index++;
                        }
                    }
                    // If the sold item was in the last slot, the selection steps back one. At -1
                    // the bag is empty, and the menu closes instead of pointing at an empty slot.
                    if (!bagPanel.getSlot(bagSelected)
                            .isUsed()) {
                        bagSelected--;
                        if (bagSelected == -1) {
                            cursor.setAnimation(2); // 切换cursor序列操作
                            mainState = 2; // 阶段变为收起
                         	selector.nextFrame();
                            return;
                        }
                    }
                    // Scrolls up one row when the last item now falls within the first four
                    // visible rows. With firstRow 1 the limit is 35, so lastListIndex 34 sets firstRow
                    // to 0; it never goes below 0.
                    if (lastListIndex < firstRow * 7 + 4 * 7) {
                        firstRow--;
                        if (firstRow < 0) {
                            firstRow = 0;
                        }
                    }
                    selector
                            .setPosition(
                                    0 + originX + 23 - 2
                                            + 17 * (bagSelected % 7),
                                    0 + originY + 20 - 2 + 17
                                            * ((bagSelected / 7) - firstRow));
                    setDetail(
                            bagPanel.getSlot(bagSelected)
                                    .getIndex(),
                            bagPanel.getSlot(bagSelected)
                                    .getType(),
                            bagPanel.getSlot(bagSelected)
                                    .getCount(),
                            bagPanel.getSlot(bagSelected)
                                    .getGemId());
                    // Number of 7-slot rows, rounded up: lastListIndex 13 (14 items) gives 2,
                    // lastListIndex 14 (15 items) gives 3.
                    if ((lastListIndex + 1) % 7 == 0)
                        bagPages = ((lastListIndex + 1) / 7);
                    else
                        bagPages = ((lastListIndex + 1) / 7) + 1;
                    bagStep = 0;
                	selector.nextFrame();
                    return;
                	
                case 1:
                	bagStep = 0;
                	selector.nextFrame();
            		return; 
                    
                // Option 2 leaves bagStep at 1, so the confirm box stays open.
                default:
                	selector.nextFrame();
            		return;

                }

            }
        default:
            break;
        }
        selector.nextFrame();
    }

	/**
	 * Moves a slot index over a grid of COLUMNS slots per row with VISIBLE_ROWS rows on screen and
	 * returns the new index, which the caller must store back. The index is kept within
	 * 0..lastListIndex, and firstRow shifts by at most one row per press.
	 */
	private int moveCursor(int VISIBLE_ROWS, int COLUMNS, int cursor) {
        if (justPressed(32768) || justPressed(64)) {
            cursor = (cursor < lastListIndex) ? cursor + 1 : lastListIndex;
            // Scrolls when the cursor passes the last visible slot. With 5 rows of 7 and firstRow
            // 0, moving from 34 to 35 sets firstRow to 1, and the cursor lands on screen row 35/7
            // - 1 = 4, column 0.
            if (cursor >= firstRow * COLUMNS + VISIBLE_ROWS * COLUMNS) {
                firstRow++;
            }
            setDetail(bagPanel.getSlot(cursor).getIndex(), bagPanel.getSlot(cursor).getType(), bagPanel.getSlot(cursor).getCount(), bagPanel.getSlot(cursor).getGemId());
            // Cells are 17 px apart; the selector sits 2 px up and left of the cell that paintGrid
            // draws at originX+23, originY+20.
            selector.setPosition(0 + originX  + 23 - 2 + 17 * (cursor % COLUMNS),
                    0 + originY  + 20 - 2 + 17 * (((cursor / COLUMNS) - firstRow)));
        }
        if (justPressed(16384) || justPressed(16)) {
            cursor = (cursor > 0) ? cursor - 1 : 0;
            if (cursor < firstRow * COLUMNS) {
                  firstRow--;
            }
          	setDetail(bagPanel.getSlot(cursor).getIndex(), bagPanel.getSlot(cursor).getType(), bagPanel.getSlot(cursor).getCount(), bagPanel.getSlot(cursor).getGemId());
          	selector.setPosition(0 + originX  + 23 - 2 + 17 * (cursor % COLUMNS),
                    0 + originY + 20 - 2 + 17 * (((cursor / COLUMNS) - firstRow)));
        }
        if (justPressed(8192) || justPressed(256)) {
            // A row jump adds 7 but never goes past the last item, so near the end it stops on
            // lastListIndex.
            cursor = ((cursor < lastListIndex) ? cursor + 7 : lastListIndex);
            if (cursor > lastListIndex)
                cursor = lastListIndex;
            if (cursor >= firstRow * COLUMNS + VISIBLE_ROWS * COLUMNS) {
            	
                firstRow++;
            }
            setDetail(bagPanel.getSlot(cursor).getIndex(), bagPanel.getSlot(cursor).getType(), bagPanel.getSlot(cursor).getCount(), bagPanel.getSlot(cursor).getGemId());
            selector.setPosition(0 + originX  + 23 - 2 + 17 * (cursor % COLUMNS),
                    0 + originY + 20 - 2 + 17 * (((cursor / COLUMNS) - firstRow)));
        }
        if (justPressed(4096) || justPressed(4)) {
            // From index 7 or less this goes straight to slot 0.
            cursor = (cursor > COLUMNS) ? cursor - COLUMNS : 0;
            if (cursor < firstRow * COLUMNS) {	                  
                firstRow--;
            }
          	setDetail(bagPanel.getSlot(cursor).getIndex(), bagPanel.getSlot(cursor).getType(), bagPanel.getSlot(cursor).getCount(), bagPanel.getSlot(cursor).getGemId());
          	selector.setPosition(0 + originX  + 23 - 2 + 17 * (cursor % COLUMNS),
                    0 + originY + 20 - 2 + 17 * (((cursor / COLUMNS) - firstRow)));
        }	         
		return cursor;
	}

	
	
   	private void paintShop(Graphics g) { //主选项 关闭界面 主要使用Phase
		 switch (mainPhase) {				
            case 0: // 展开
            	switch (mainState) {
                case 0:  //推出
                     this.sprites[50].paint(g, cursor.getX(), cursor.getY(),
                             cursor.getFrameId(), cursor.getTransform());
                    break;
                case 1:  //选择项目阶段	
                    this.sprites[50].paint(g, cursor.getX(), cursor.getY(), 4, cursor.getTransform());
     
                	// Category 0 lists every entry of shopTabs; other categories leave out the
                	// last one.
                	if (category == 0) {
	                	for (int i = 0; i < GameTextTable.shopTabs.length; i++) {
				    		TextRenderer.drawOutlinedString(g, 0xFFFFFF, 0x999999, GameTextTable.shopTabs[i],
				    				0 + originX + actorHalfWidth, 0 + originY + 25 + 20 + i * 25, 0x11);
	                	}
               		} else {
	                	for (int i = 0; i < GameTextTable.shopTabs.length - 1; i++) {
				    		TextRenderer.drawOutlinedString(g, 0xFFFFFF, 0x999999, GameTextTable.shopTabs[i],
				    				0 + originX + actorHalfWidth, 0 + originY + 25 + 20 + i * 25, 0x11);
	                	}
               		}
			    	// The selected entry is drawn again in highlight colors on top, at the same y
			    	// of originY+45+25*menuIndex, e.g. originY+95 for entry 2.
			    	TextRenderer.drawOutlinedString(g, 0x33FFCC, 0x0066FF, GameTextTable.shopTabs[menuIndex],
			    			0 + originX + actorHalfWidth, 0 + originY + 25 + 20 + menuIndex * 25, 0x11);

			        drawLeftSoftKey(g, 0xFFFFFF, 0x999999, GameTextTable.softKeyLabels[0]);
			        drawRightText(g, 0xFFFFFF, 0x999999, GameTextTable.softKeyLabels[1]);
            		break;
	            case 2:  //推出
	                 this.sprites[50].paint(g, cursor.getX(), cursor.getY(),
	                         cursor.getFrameId(), cursor.getTransform());
	                break;        	
            	}
				break;
            case 1:
            case 2:
           	case 3:
           	case 4:
			case 5:

                paintShopPage(g, mainPhase);
                break;
			default:
				break;		
        }
	}

	
	/**
	 * A mainState other than 0, 1 or 2 draws nothing.
	 */
	private void paintShopPage(Graphics g, byte phase) {
        switch (mainState) {
            case 0:
                this.sprites[50].paint(g, cursor.getX(), cursor.getY(), cursor.getFrameId(), cursor.getTransform());
                break;
            case 1:
               	switch (phase) {
               	case 1:
               	case 3:
               	case 4:
                    paintBuyMenu(g);
               		break;
                case 2:
                    paintCombineMenu(g);
               		break;
			    case 5: //选择对象界面
			        paintSellMenu(g);
			    	break;	
               	default:
               		break;
               	}
				break;
            case 2:
                this.sprites[50].paint(g, cursor.getX(), cursor.getY(), cursor.getFrameId(), cursor.getTransform());
                break;        	
        }
	}
	
	private void paintBuyMenu(Graphics g) {
	 	this.sprites[50].paint(g, cursor.getX(), cursor.getY(), 4, cursor.getTransform());	
		this.sprites[50].paint(g, cursor.getX(), cursor.getY(), 17, cursor.getTransform());
		switch (buyState) {
	        case 0: // 详细列表
	        	paintGrid(g);
	        	drawGauge(g, 0 + originX + gaugeX, 0 + originY + gaugeY, 6, 81, shopPageCount, firstRow, 5);
	        	paintSlotPrice(g, (byte) 0, shopCursor);
	            drawLeftSoftKey(g, 0xFFFFFF, 0x999999, GameTextTable.softKeyLabels[0]);
	            drawRightText(g, 0xFFFFFF, 0x999999, GameTextTable.softKeyLabels[1]);
		        break;
	        case 1: // 确认选项		
	        	paintGrid(g);
	        	drawGauge(g, 0 + originX + gaugeX, 0 + originY + gaugeY, 6, 81, shopPageCount, firstRow, 5);
	        	paintSlotPrice(g, (byte) 0, shopCursor);
	        	
	            // The option box is drawn 20 px right of the selector. The error dialog is painted
	            // after it, so it sits on top.
	            this.sprites[52].paint(g, selector.getX() + 20, selector.getY(),
	                      2, 0);
	        	this.sprites[52].paint(g, selector.getX() + 20, selector.getY(),
	        			13, 0);	
	        	this.sprites[52].paint(g, selector.getX() + 20, selector.getY(), 14 + buyChoice,
	                    0); //绘制确定的光标
	        	
	        	if (confirming)
	        		paintNoticeDialog(g);
	        	
		        drawLeftSoftKey(g, 0xFFFFFF, 0x999999, GameTextTable.softKeyLabels[0]);
		        break;
		    default:
		        break;
		}	                	
	}
	
	
	private void paintCombineMenu(Graphics g) {
	 	this.sprites[50].paint(g, cursor.getX(), cursor.getY(), 4, cursor.getTransform());	
		this.sprites[50].paint(g, cursor.getX(), cursor.getY(), 17, cursor.getTransform());
		// This is read before the switch, so the slot at combineCursor must hold a valid item index even
		// while the list is showing.
		short itemSlot = bagPanel.getSlot(combineCursor).getIndex();
		switch (combineState) {
	        case 0: // 详细列表
	        	paintGrid(g);
		    	drawGauge(g, 0 + originX + gaugeX, 0 + originY + gaugeY, 6, 81, combinePageCount, firstRow, 5);
	            drawLeftSoftKey(g, 0xFFFFFF, 0x999999, GameTextTable.softKeyLabels[0]);
	            drawRightText(g, 0xFFFFFF, 0x999999, GameTextTable.softKeyLabels[1]);
		        break;
	        case 1: // 合成材料		
	        	paintGrid(g);
	        	drawGauge(g, 0 + originX + gaugeX, 0 + originY + gaugeY, 6, 81, combinePageCount, firstRow, 5);
	        	this.sprites[50].paint(g, cursor.getX(), cursor.getY(),
	                      23, cursor.getTransform());
	        	
	        	// Source x 112 is cell 7 of the same strip, the cell paintGrid uses for type 8.
	        	drawImageClipped(g, uiImages[18], 0 + originX + 27, 0 + originY + 90, 112, 0, 16, 16);
	        	drawNumber(g, uiImages[0], 0 + originX + 57, 0 + originY + 93, 2, items[itemSlot].getMaterial(0, 1));
	        	drawImageClipped(g, uiImages[18], 0 + originX + 79, 0 + originY + 90, 112, 0, 16, 16);
	        	drawNumber(g, uiImages[0], 0 + originX + 110, 0 + originY + 93, 2, items[itemSlot].getMaterial(1, 1));
	        	drawImageClipped(g, uiImages[18], 0 + originX + 131, 0 + originY + 90, 112, 0, 16, 16);
	        	
	        	if (confirming) 
	        		paintNoticeDialog(g);
	            drawLeftSoftKey(g, 0xFFFFFF, 0x999999, GameTextTable.softKeyLabels[0]);
	            drawRightText(g, 0xFFFFFF, 0x999999, GameTextTable.softKeyLabels[1]);

		        break;
	        case 2:		
	        	paintGrid(g);
		    	drawGauge(g, 0 + originX + gaugeX, 0 + originY + gaugeY, 6, 81, combinePageCount, firstRow, 5);
	        	this.sprites[50].paint(g, cursor.getX(), cursor.getY(),
	                      23, cursor.getTransform());
	        	
	        	drawImageClipped(g, uiImages[18], 0 + originX + 27, 0 + originY + 90, 112, 0, 16, 16);
	        	drawNumber(g, uiImages[0], 0 + originX + 57, 0 + originY + 93, 2, items[itemSlot].getMaterial(0, 1));
	        	drawImageClipped(g, uiImages[18], 0 + originX + 79, 0 + originY + 90, 112, 0, 16, 16);
	        	drawNumber(g, uiImages[0], 0 + originX + 110, 0 + originY + 93, 2, items[itemSlot].getMaterial(1, 1));
	        	drawImageClipped(g, uiImages[18], 0 + originX + 131, 0 + originY + 90, 112, 0, 16, 16);
	        	
	            drawLeftSoftKey(g, 0xFFFFFF, 0x999999, GameTextTable.softKeyLabels[0]);
	            drawRightText(g, 0xFFFFFF, 0x999999, GameTextTable.softKeyLabels[1]);
	
		        break;
		    default:
		        break;
		
		}
	
	}
	
	
	private void paintSellMenu(Graphics g) {
	 	this.sprites[50].paint(g, cursor.getX(), cursor.getY(), 4, cursor.getTransform());	
		this.sprites[50].paint(g, cursor.getX(), cursor.getY(), 17, cursor.getTransform());
		switch (bagStep) {
	        case 0: // 详细列表
	        	paintGrid(g);
	        	drawGauge(g, 0 + originX + gaugeX, 0 + originY + gaugeY, 6, 81, bagPages, firstRow, 5);
	        	paintSlotPrice(g, (byte) 1, bagSelected);
	            drawLeftSoftKey(g, 0xFFFFFF, 0x999999, GameTextTable.softKeyLabels[0]);
	            drawRightText(g, 0xFFFFFF, 0x999999, GameTextTable.softKeyLabels[1]);
		        break;
	        case 1: // 确认选项		
	        	paintGrid(g);
	        	drawGauge(g, 0 + originX + gaugeX, 0 + originY + gaugeY, 6, 81, bagPages, firstRow, 5);
	        	paintSlotPrice(g, (byte) 1, bagSelected);
	        	
	            this.sprites[52].paint(g, selector.getX() + 20, selector.getY(),
	                      2, 0);
	        	this.sprites[52].paint(g, selector.getX() + 20, selector.getY(),
	        			16, 0);	
	        	this.sprites[52].paint(g, selector.getX() + 20, selector.getY(), 17 + sellChoice,
	                    0); //绘制确定的光标
	        	
	            drawLeftSoftKey(g, 0xFFFFFF, 0x999999, GameTextTable.softKeyLabels[0]);
		        break;
		    default:
		        break;
		}	                	
	}
	
	
	private void paintGrid(Graphics g) {
		int iconCell = 0;
		int screenRow = 0;
		// Draws the 5 visible rows starting at firstRow, 7 slots each, and skips slot numbers past
		// the end of the bag. screenRow counts rows on screen, so y is originY+20+17*screenRow and x
		// uses column j. With firstRow 2, slot 16 draws in column 2 of the top row.
		for (int i = firstRow; i < firstRow + 5; i++) { //行
			for (int j = 0; j < 7; j++) { // 列
				if (i * 7 + j < bagPanel.getSlots().length) {
					if (bagPanel.getSlot(i * 7 + j).isUsed()) {
						// Maps the slot type to a 16 px cell of uiImages[18]: 2→0, 0→1, 1→2, 3→3,
						// 4→4, 5→5, 8→7, anything else → 6.
						if (bagPanel.getSlot(i * 7 + j).getType() == 2) {
							iconCell = 0;
						} else if (bagPanel.getSlot(i * 7 + j).getType() == 0) {
							iconCell = 1;
						} else if (bagPanel.getSlot(i * 7 + j).getType() == 1) {

							iconCell = 2;
						} else if (bagPanel.getSlot(i * 7 + j).getType() == 3) {

							iconCell = 3;
						} else if (bagPanel.getSlot(i * 7 + j).getType() == 4) {

							iconCell = 4;
						} else if (bagPanel.getSlot(i * 7 + j).getType() == 5) {

							iconCell = 5;
						} else if (bagPanel.getSlot(i * 7 + j).getType() == 8) {

							iconCell = 7;
						} else {

							iconCell = 6;
						}
						drawImageClipped(g, uiImages[18], 0 + originX + 23 + (17 * ((i * 7 + j) % 7)), 0 + originY + 20 + (17 * ((screenRow * 7 + j) / 7)), 16 * iconCell, 0, 16, 16);
					}
				}
			}
			screenRow++;
		}
		drawNumber(g, uiImages[9], 0 + originX + 50, 0 + originY + 108, 0, player.getGold());
        this.sprites[52].paint(g, selector.getX(), selector.getY(),
                  selector.getFrameId(), 0);
        //绘制滚动文字
        paintScrollTextWide(g, 0 + originX + 26, 0 + originY + 121 - 4);
        
	}
	
	private void paintSlotPrice(Graphics g, byte priceMode, int select) {
	    switch (priceMode) {
	        case 0:
	            // 购买显示价格
	            this.sprites[50].paint(g, cursor.getX(), cursor.getY(),
	                      21, cursor.getTransform());
	            // Types 0, 1 and 3 read armors, 2 reads weapons, and every other type reads items.
	            switch (bagPanel.getSlot(select).getType()) {
	            case 0:
	            case 1:
	            case 3: // 护甲
	        		drawNumber(g, uiImages[9],
	        				0 + originX + 50 + 60, 0 + originY + 108, 0, armors[bagPanel
		        					.getSlot(select).getIndex()]
		        					.getPrice());
	        		break;
	            case 2: // 武器	
	        		drawNumber(g, uiImages[9],
	        				0 + originX + 50 + 60, 0 + originY + 108, 0, weapons[bagPanel
		        					.getSlot(select).getIndex()]
		        					.getPrice());
	        		break;

	            case 4:
	            case 5:
	            case 6: // 物品	            	
	        		drawNumber(g, uiImages[9],
	        				0 + originX + 50 + 60, 0 + originY + 108, 0, items[bagPanel
	        					.getSlot(select).getIndex()]
	        					.getPrice());
	        		break;
	            default:
	        		drawNumber(g, uiImages[9],
	        				0 + originX + 50 + 60, 0 + originY + 108, 0, items[bagPanel
	        					.getSlot(select).getIndex()]
	        					.getPrice());
	        		break;
	            }
	            break;
	        case 1:
	            // 显示价格的30%
	            this.sprites[50].paint(g, cursor.getX(), cursor.getY(),
	                      22, cursor.getTransform());
	            switch (bagPanel.getSlot(select).getType()) {
	            // The sell price is 30% of the list price in integer math. Multiplying before
	            // dividing keeps the result close: price 55 gives 1650/100 = 16.
	            case 0:
	            case 1:
	            case 3: // 护甲
	        		drawNumber(g, uiImages[9],
	        				0 + originX + 50 + 60, 0 + originY + 108, 0, 
	        				30 * armors[bagPanel.getSlot(select).getIndex()].getPrice() / 100);
	        		break;
	            case 2: // 武器	
	        		drawNumber(g, uiImages[9],
	        				0 + originX + 50 + 60, 0 + originY + 108, 0, 
	        				30 * weapons[bagPanel.getSlot(select).getIndex()].getPrice() / 100);
	        		break;
	
	            case 4:
	            case 5:
	            case 6: // 物品	            	
	        		drawNumber(g, uiImages[9],
	        				0 + originX + 50 + 60, 0 + originY + 108, 0, 
	        				30 * items[bagPanel.getSlot(select).getIndex()].getPrice() / 100);
	        		break;
	            default:
	        		drawNumber(g, uiImages[9],
	        				0 + originX + 50 + 60, 0 + originY + 108, 0, 
	        				30 * items[bagPanel.getSlot(select).getIndex()].getPrice() / 100);
	        		break;
	
	            }
	        	break;
	
	        default:
	    		break;
	    }
	    
	}

	/**
	 * Runs the touch triggers for one pass. On contact, each trigger sets touchedNpc and an
	 * effects[8] frame. Only when one of the two held-input values is also present does it open a
	 * dialog or start a deal.
	 */
	private void updateTriggers() {
		triggerTick++;
		touchedNpc = -1;

		// Off-screen triggers are skipped entirely, including update(), and keep whatever active
		// flag they last had.
		for (int npcIdx = 0; npcIdx < this.placedNpcs.length; ++npcIdx) {
			if (this.battleScene.isVisible(this.placedNpcs[npcIdx].getX(), this.placedNpcs[npcIdx].getY(),
					this.placedNpcs[npcIdx].getWidth() , this.placedNpcs[npcIdx].getHeight() , this.placedNpcs[npcIdx].getHeight() >> 1)) {

				this.placedNpcs[npcIdx].setActive(true);
				switch (this.placedNpcs[npcIdx].getType()) {

				case 19:
					
					if (player.getState() != 8
							&& player.touches(this.placedNpcs[npcIdx], this.placedNpcs[npcIdx].getX(), this.placedNpcs[npcIdx].getY(), 0, player.getX(), player.getY(), 0, 1)) {
						// touchedNpc is reset to -1 at the start of each pass, so if several
						// triggers touch the player, the last one in array order is the one kept.
						touchedNpc = npcIdx;
						this.effects[8].setFrame(3);
						// This break leaves the switch, not the loop, so the trigger's update()
						// below still runs and touchedNpc and the effects[8] frame stay set for this
						// pass.
						if (!justPressed(262144) && !justPressed(32)) {
							break;
						}

						this.talkMode = 4;

						// The index is drawn from shopkeeperChatSpeakers' length but also indexes
						// shopkeeperChats, so shopkeeperChats needs at least as many entries.
						// Example: 3 step tables give between(0, 2).
						this.talkIndex  = RandomUtil.between( 0, GameTextTable.shopkeeperChatSpeakers.length - 1);

						this.beginDialog(GameTextTable.shopkeeperChats[this.talkIndex],
								GameTextTable.shopkeeperChatSpeakers[this.talkIndex]);

						this.currentSpeakers = GameTextTable.shopkeeperChatSpeakers[this.talkIndex];

						this.currentChat = GameTextTable.shopkeeperChats[this.talkIndex];

						player.setState(TALK_STATE);
					}
					break;

				case 21:

					if (player.getState() != 8
							&& player.touches(this.placedNpcs[npcIdx], this.placedNpcs[npcIdx].getX(), this.placedNpcs[npcIdx].getY(), 0, player.getX(), player.getY(), 0, 1)) {

						touchedNpc = npcIdx;
						this.effects[8].setFrame(3);
						// this trigger only reacts at these values
						switch (storyStage) {

						case 10:
						case 20:
						case 40:
						case 60:
						case 80:

							// This break only leaves the inner storyStage switch; the outer break
							// then ends the case, so contact at any other storyStage still marks
							// touchedNpc and the frame.
							if (!justPressed(262144) && !justPressed(32)) {
								break;
							}

							this.talkMode = 4;

							this.talkIndex  = RandomUtil.between( 0, GameTextTable.ghostDoctorChatSpeakers.length - 1);

							this.beginDialog(GameTextTable.ghostDoctorChats[this.talkIndex ],
									GameTextTable.ghostDoctorChatSpeakers[this.talkIndex]);
							this.currentSpeakers = GameTextTable.ghostDoctorChatSpeakers[this.talkIndex];

							this.currentChat = GameTextTable.ghostDoctorChats[this.talkIndex ];

							player.setState(TALK_STATE);
							break;
						}
					}
					break;
					case 22:

						if (player.getState() != 8
								&& player.touches(this.placedNpcs[npcIdx], this.placedNpcs[npcIdx].getX(), this.placedNpcs[npcIdx].getY(), 0, player.getX(), player.getY(), 0, 1)) {

							touchedNpc = npcIdx;
							this.effects[8].setFrame(3);

								if (!justPressed(262144) && !justPressed(32)) {
									break;
								}

								this.talkMode = 4;

								this.talkIndex  = RandomUtil.between( 0, GameTextTable.jiaSanChatSpeakers.length - 1);

								this.beginDialog(GameTextTable.jiaSanChats[this.talkIndex ],
										GameTextTable.jiaSanChatSpeakers[this.talkIndex]);
								this.currentSpeakers = GameTextTable.jiaSanChatSpeakers[this.talkIndex];

								this.currentChat = GameTextTable.jiaSanChats[this.talkIndex ];

								player.setState(TALK_STATE);

						}
						break;	

				case 27:

					if (player.getState() != 8
							&& player.touches(this.placedNpcs[npcIdx], this.placedNpcs[npcIdx].getX(), this.placedNpcs[npcIdx].getY(), 0, player.getX(), player.getY(), 0, 1)) {
						touchedNpc = npcIdx;
						// In the three deal triggers, the effects[8] frame set on contact equals
						// the argument later passed to startDeal (1, 0 and 2). They do not change
						// talkMode or the player state.
						this.effects[8].setFrame(1);
						if (!justPressed(262144) && !justPressed(32)) {
							break;
						}

						this.startDeal((byte) 1);
					}
					break;

				case 28:

					if (player.getState() != 8
							&& player.touches(this.placedNpcs[npcIdx], this.placedNpcs[npcIdx].getX(), this.placedNpcs[npcIdx].getY(), 0, player.getX(), player.getY(), 0, 1)) {
						touchedNpc = npcIdx;
						this.effects[8].setFrame(0);
						if (!justPressed(262144) && !justPressed(32)) {
							break;
						}

						this.startDeal((byte) 0);
					}
					break;

				case 29:

					if (player.getState() != 8
							&& player.touches(this.placedNpcs[npcIdx], this.placedNpcs[npcIdx].getX(), this.placedNpcs[npcIdx].getY(), 0, player.getX(), player.getY(), 0, 1)) {

						touchedNpc = npcIdx;
						this.effects[8].setFrame(2);
						if (!justPressed(262144) && !justPressed(32)) {
							break;
						}

						this.startDeal((byte) 2);
					}
					break;

				case 30:

					if (player.getState() != 8
							&& player.touches(this.placedNpcs[npcIdx], this.placedNpcs[npcIdx].getX(), this.placedNpcs[npcIdx].getY(), 0, player.getX(), player.getY(), 0, 1)) {

						touchedNpc = npcIdx;
						this.effects[8].setFrame(3);
						if (!justPressed(262144) && !justPressed(32)) {
							break;
						}
						this.talkMode = 4;

						this.talkIndex  = RandomUtil.between( 0, GameTextTable.xiaohuChatSpeakers.length - 1);

						this.beginDialog(GameTextTable.xiaohuChats[this.talkIndex ],
								GameTextTable.xiaohuChatSpeakers[this.talkIndex]);

						this.currentSpeakers = GameTextTable.xiaohuChatSpeakers[this.talkIndex];
						this.currentChat = GameTextTable.xiaohuChats[this.talkIndex ];

						player.setState(TALK_STATE);
					}
					break;

				case 31:

					if (player.getState() != 8
							&& player.touches(this.placedNpcs[npcIdx], this.placedNpcs[npcIdx].getX(), this.placedNpcs[npcIdx].getY(), 0, player.getX(), player.getY(), 0, 1)) {

						touchedNpc = npcIdx;
						this.effects[8].setFrame(3);
						if (!justPressed(262144) && !justPressed(32)) {
							break;
						}

						this.talkMode = 4;

						this.talkIndex  = RandomUtil.between( 0, GameTextTable.constableChatSpeakers.length - 1);

						this.beginDialog(GameTextTable.constableChats[this.talkIndex ],
								GameTextTable.constableChatSpeakers[this.talkIndex]);
						this.currentSpeakers = GameTextTable.constableChatSpeakers[this.talkIndex];

						this.currentChat = GameTextTable.constableChats[this.talkIndex ];

						player.setState(TALK_STATE);
					}
					break;

				case 32:

					if (player.getState() != 8
							&& player.touches(this.placedNpcs[npcIdx], this.placedNpcs[npcIdx].getX(), this.placedNpcs[npcIdx].getY(), 0, player.getX(), player.getY(), 0, 1)) {

						touchedNpc = npcIdx;
						this.effects[8].setFrame(3);
						if (!justPressed(262144) && !justPressed(32)) {
							break;
						}

						this.talkMode = 4;

						this.talkIndex  = RandomUtil.between( 0, GameTextTable.hunterChatSpeakers.length - 1);

						this.beginDialog(GameTextTable.hunterChats[this.talkIndex ],
								GameTextTable.hunterChatSpeakers[this.talkIndex]);
						this.currentSpeakers = GameTextTable.hunterChatSpeakers[this.talkIndex];

						this.currentChat = GameTextTable.hunterChats[this.talkIndex ];

						player.setState(TALK_STATE);
					}
					break;

				case 33:


					if (player.getState() != 8
							&& player.touches(this.placedNpcs[npcIdx], this.placedNpcs[npcIdx].getX(), this.placedNpcs[npcIdx].getY(), 0, player.getX(), player.getY(), 0, 1)) {

						touchedNpc = npcIdx;
						this.effects[8].setFrame(3);
						if (!justPressed(262144) && !justPressed(32)) {
							break;
						}

						this.talkMode = 4;

						this.talkIndex  = RandomUtil.between( 0, GameTextTable.magistrateChatSpeakers.length - 1);

						this.beginDialog(GameTextTable.magistrateChats[this.talkIndex ],
								GameTextTable.magistrateChatSpeakers[this.talkIndex]);

						this.currentSpeakers = GameTextTable.magistrateChatSpeakers[this.talkIndex];

						this.currentChat = GameTextTable.magistrateChats[this.talkIndex ];

						player.setState(TALK_STATE);
					}
					break;


				case 34:

					if (player.getState() != 8
							&& player.touches(this.placedNpcs[npcIdx], this.placedNpcs[npcIdx].getX(), this.placedNpcs[npcIdx].getY(), 0, player.getX(), player.getY(), 0, 1)) {

						touchedNpc = npcIdx;
						this.effects[8].setFrame(3);
						if (!justPressed(262144) && !justPressed(32)) {
							break;
						}

						this.talkMode = 4;

						this.talkIndex  = RandomUtil.between( 0, GameTextTable.squireChatSpeakers.length - 1);

						this.beginDialog(GameTextTable.squireChats[this.talkIndex ],
								GameTextTable.squireChatSpeakers[this.talkIndex]);
						this.currentSpeakers = GameTextTable.squireChatSpeakers[this.talkIndex];
						this.currentChat = GameTextTable.squireChats[this.talkIndex ];

						player.setState(TALK_STATE);
					}
					break;

				default:

					break;
				}

				placedNpcs[npcIdx].update();// update
			}
		}

	}
	
	/**
	 * Runs one AI step for every enemy in placedEnemies. Enemies outside the visible area are marked
	 * inactive and skip every branch, so their timers and respawn counters pause until they are
	 * back in view.
	 */
	private void updateEnemies() {

		// aiTick advances once per call; only its parity is read, by the shake states.
		aiTick++;
		for (int ei = 0; ei < this.placedEnemies.length; ++ei) {


			if (this.battleScene.isVisible(this.placedEnemies[ei].getX(), this.placedEnemies[ei].getY(), this.placedEnemies[ei].getWidth(), this.placedEnemies[ei].getHeight(), this.placedEnemies[ei].getHeight() >> 1)) {

				// Set on every visible tick. States 4 and 5 clear it again in the same tick, so
				// they stay hidden while counting down.
				this.placedEnemies[ei].setActive(true);

				switch (this.placedEnemies[ei].getActionCount()) {


				case 2:

					switch (this.placedEnemies[ei].getGroup()) {
 
					case 0:

						// On timer expiry or a hit, the hit flag is cleared first, then one of
						// states 0 to 5 is picked.
						if (this.placedEnemies[ei].getTimer() <= 0 || this.placedEnemies[ei].isHit()) {
							this.placedEnemies[ei].setHit(false);
							this.issueRandomOrder(ei, (byte) 0, (byte) 1, (byte) 2,
									(byte) 3, (byte) 4, (byte) 5);
						}

						
						this.battleScene.queueDraw(ei, 0);
						this.placedEnemies[ei].update();
						break;
					}
					break;

				case 3:

					switch (this.placedEnemies[ei].getVariant()) {
					case 0:

						switch (this.placedEnemies[ei].getGroup()) {
						case 0:

							switch (this.placedEnemies[ei].getState()) {

							case 0:

								// px and py are the player's bounds centre minus the enemy's
								// bounds centre. Example: player centre x 120, enemy centre x 100
								// gives px = 20, to the right. With sight width 30 that is inside the
								// box.
								int px = this.player.getBoundsX(this.player.getX(), 0) + (this.player.getBoundsWidth(0) >> 1)
										- (this.placedEnemies[ei].getBoundsX(this.placedEnemies[ei].getX(), 0)
												+ (this.placedEnemies[ei].getBoundsWidth(0) >> 1));
								int py = this.player.getBoundsY(this.player.getY(), 0) + (this.player.getBoundsHeight(0) >> 1)
										- (this.placedEnemies[ei].getBoundsY(this.placedEnemies[ei].getY(), 0)
												+ (this.placedEnemies[ei].getBoundsHeight(0) >> 1));

								if (this.placedEnemies[ei].getTimer() <= 0 || this.placedEnemies[ei].isHit()) {
									this.placedEnemies[ei].setHit(false);
									this.issueRandomOrder(ei, (byte) 0, (byte) 1, (byte) 3,
											(byte) 4, (byte) 6, (byte) 7);

								}
								// the player came within the enemy's range
								if (px >= -this.placedEnemies[ei].getSightWidth() && py >= -this.placedEnemies[ei].getSightHeight()
										&& px <= this.placedEnemies[ei].getSightWidth() && py <= this.placedEnemies[ei].getSightHeight()) {
									this.placedEnemies[ei].setState((byte)1);

								}
								break;

							case 1:

								int px2 = this.player.getBoundsX(this.player.getX(), 0) + (this.player.getBoundsWidth(0) >> 1)
										- (this.placedEnemies[ei].getBoundsX(this.placedEnemies[ei].getX(), 0)
												+ (this.placedEnemies[ei].getBoundsWidth(0) >> 1));
								int py2 = this.player.getBoundsY(this.player.getY(), 0) + (this.player.getBoundsHeight(0) >> 1)
										- (this.placedEnemies[ei].getBoundsY(this.placedEnemies[ei].getY(), 0)
												+ (this.placedEnemies[ei].getBoundsHeight(0) >> 1));
								int halfW = this.player.getWidth() >> 1;

								int halfH = this.player.getHeight() >> 1;
								// Sum of the two half widths is the horizontal centre distance at
								// which the boxes meet. Example: widths 20 and 30 give 10 + 15 =
								// 25.
								int reachW = (this.player.getWidth() >> 1) + (this.placedEnemies[ei].getWidth() >> 1);
								int reachH = (this.player.getHeight() >> 1) + (this.placedEnemies[ei].getHeight() >> 1);
								// The hit flag is left set here; state 0 clears it and picks again
								// on the next tick.
								if (this.placedEnemies[ei].isHit()) {

									this.placedEnemies[ei].setState((byte) 0);
									break;
								}

								if (this.placedEnemies[ei].getTimer() <= 0) {
									this.approachTarget(ei, halfW, halfH, px2, py2, reachW, reachH, this.placedEnemies[ei].getSpeed(), (byte) 0,
											(byte) 1, (byte) 2, (byte) 3, (byte) 4,
											(byte) 5, (byte) 6, (byte) 7, (byte) 8);
								}
								this.useUnitSkill(ei);
								break;

							case 3:

								// shake in place
								if (this.aiTick % 2 == 0) {
									// The offset alternates between -1,-1 and +1,+1 each tick, so
									// the position returns to where it was every two ticks.
									// Example: x 100 becomes 99, then 100.
									this.placedEnemies[ei].setPosition(this.placedEnemies[ei].getX() - 1, this.placedEnemies[ei].getY() - 1);

								} else {
									this.placedEnemies[ei].setPosition(this.placedEnemies[ei].getX() + 1, this.placedEnemies[ei].getY() + 1);

								}
								// Leaves only once the timer is negative. The 4 set here is
								// decremented at the end of this same tick, so the chase state
								// starts with 3.
								if (this.placedEnemies[ei].getTimer() < 0) {
									this.placedEnemies[ei].setState((byte) 1);
									this.placedEnemies[ei].setDelay(4);
								}
								break;
								

							case 4:

								this.placedEnemies[ei].setActive(false);
								// Respawn takes two countdowns: the countdown's value on entering
								// state 4 runs down to 0, then 10 more ticks in state 5.
								this.placedEnemies[ei].setCounter(this.placedEnemies[ei].getCounter() - 1);
								if (this.placedEnemies[ei].getCounter() <= 0) {

			
									this.placedEnemies[ei].setCounter(10);

									this.placedEnemies[ei].setState((byte) 5);

									// back to the spawn position
									this.placedEnemies[ei].setPosition(this.placedEnemies[ei].getSpawnX(), this.placedEnemies[ei].getSpawnY());
									this.spawnVisualEffect((byte) 6, (byte) 0, this.placedEnemies[ei].getSpawnX(), this.placedEnemies[ei].getSpawnY(), 0, 0, 0,
											0, (byte) 0, 0, 0);
								}

								break;


							case 5:

								this.placedEnemies[ei].setActive(false);
								this.placedEnemies[ei].setCounter(this.placedEnemies[ei].getCounter() - 1);
								if (this.placedEnemies[ei].getCounter() <= 0) {

									this.placedEnemies[ei].setActive(true);
									// Health is refilled from the template at getTemplateIndex()
									// in enemies, not from this instance.
									this.placedEnemies[ei].setHealth(this.enemyTemplates[this.placedEnemies[ei].getTemplateIndex()].getMaxHealth());
									this.placedEnemies[ei].setState((byte) 0);
								}
								break;

							default:
								break;
							}

							// Runs after every state, including ones that just set the timer, so
							// any value set above is already one lower at the next tick.
							this.placedEnemies[ei].setDelay(this.placedEnemies[ei].getTimer() - 1);

							this.battleScene.queueDraw(ei, 0);
							this.placedEnemies[ei].update();
							break;


						default:
							break;
						}
						break;

					case 1:

						switch (this.placedEnemies[ei].getGroup()) {
						case 0:

							switch (this.placedEnemies[ei].getState()) {

							case 0:

								int px = this.player.getBoundsX(this.player.getX(), 0) + (this.player.getBoundsWidth(0) >> 1)
										- (this.placedEnemies[ei].getBoundsX(this.placedEnemies[ei].getX(), 0)
												+ (this.placedEnemies[ei].getBoundsWidth(0) >> 1));
								int py = this.player.getBoundsY(this.player.getY(), 0) + (this.player.getBoundsHeight(0) >> 1)
										- (this.placedEnemies[ei].getBoundsY(this.placedEnemies[ei].getY(), 0)
												+ (this.placedEnemies[ei].getBoundsHeight(0) >> 1));

								if (this.placedEnemies[ei].getTimer() <= 0) {
									this.issueSimpleOrder(ei, (byte) 0, (byte) 1, (byte) 3, (byte) 4);
								}
								// If the timer has expired and a hit arrives in the same tick, the
								// state is picked twice and the second pick stands, unless the
								// range check below overrides it.
								if (this.placedEnemies[ei].isHit()) {
									this.placedEnemies[ei].setHit(false);
									this.placedEnemies[ei].setStance((byte) (RandomUtil.nextInt() % 2));
									this.issueSimpleOrder(ei, (byte) 0, (byte) 1, (byte) 3, (byte) 4);
								}
								if (px >= -this.placedEnemies[ei].getSightWidth() && py >= -this.placedEnemies[ei].getSightHeight()
										&& px <= this.placedEnemies[ei].getSightWidth() && py <= this.placedEnemies[ei].getSightHeight()) {
									this.placedEnemies[ei].setState((byte)1);

								}
								break;

							case 1:

								int px2 = this.player.getBoundsX(this.player.getX(), 0) + (this.player.getBoundsWidth(0) >> 1)
										- (this.placedEnemies[ei].getBoundsX(this.placedEnemies[ei].getX(), 0)
												+ (this.placedEnemies[ei].getBoundsWidth(0) >> 1));
								int py2 = this.player.getBoundsY(this.player.getY(), 0) + (this.player.getBoundsHeight(0) >> 1)
										- (this.placedEnemies[ei].getBoundsY(this.placedEnemies[ei].getY(), 0)
												+ (this.placedEnemies[ei].getBoundsHeight(0) >> 1));
								int halfW = this.player.getWidth() >> 1;

								int halfH = this.player.getHeight() >> 1;
								int reachW = (this.player.getWidth() >> 1) + (this.placedEnemies[ei].getWidth() >> 1);
								int reachH = (this.player.getHeight() >> 1) + (this.placedEnemies[ei].getHeight() >> 1);
								if (this.placedEnemies[ei].isHit()) {

									this.placedEnemies[ei].setState((byte) 0);
									break;
								}

								if (this.placedEnemies[ei].getTimer() <= 0) {
									this.engageTargetAlt(ei, halfW, halfH, px2, py2, reachW, reachH, this.placedEnemies[ei].getSpeed(), (byte) 0,
											(byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 5);
								}
								this.useSpecialSkill(ei);
								break;

							case 3:

								if (this.aiTick % 2 == 0) {
									this.placedEnemies[ei].setPosition(this.placedEnemies[ei].getX() - 1, this.placedEnemies[ei].getY() - 1);

								} else {
									this.placedEnemies[ei].setPosition(this.placedEnemies[ei].getX() + 1, this.placedEnemies[ei].getY() + 1);

								}
								if (this.placedEnemies[ei].getTimer() < 0) {
									this.placedEnemies[ei].setState((byte) 1);
									this.placedEnemies[ei].setDelay(4);
								}
								break;

							case 4:

								this.placedEnemies[ei].setActive(false);
								this.placedEnemies[ei].setCounter(this.placedEnemies[ei].getCounter() - 1);
								// Equality only matches if the countdown steps through exactly 290.
								// A state 4 entered with a countdown of 290 or less moves to spawn
								// only when it reaches 0.
								if (this.placedEnemies[ei].getCounter() == 290) {
									this.placedEnemies[ei].setPosition(this.placedEnemies[ei].getSpawnX(), this.placedEnemies[ei].getSpawnY());
								}
								if (this.placedEnemies[ei].getCounter() <= 0) {

									this.placedEnemies[ei].setCounter(10);

									this.placedEnemies[ei].setState((byte) 5);

									this.placedEnemies[ei].setPosition(this.placedEnemies[ei].getSpawnX(), this.placedEnemies[ei].getSpawnY());
									this.spawnVisualEffect((byte) 6, (byte) 0, this.placedEnemies[ei].getSpawnX(), this.placedEnemies[ei].getSpawnY(), 0, 0, 0,
											0, (byte) 0, 0, 0);
								}

								break;

							case 5:

								this.placedEnemies[ei].setActive(false);
								this.placedEnemies[ei].setCounter(this.placedEnemies[ei].getCounter() - 1);
								if (this.placedEnemies[ei].getCounter() <= 0) {

									this.placedEnemies[ei].setActive(true);
									this.placedEnemies[ei].setHealth(this.enemyTemplates[this.placedEnemies[ei].getTemplateIndex()].getMaxHealth());
									this.placedEnemies[ei].setState((byte) 0);
								}
								break;

							default:
								break;
							}

							this.placedEnemies[ei].setDelay(this.placedEnemies[ei].getTimer() - 1);

							this.battleScene.queueDraw(ei, 0);
							this.placedEnemies[ei].update();
							break;

						case 1:

							switch (this.placedEnemies[ei].getState()) {

							case 0:

								int px = this.player.getBoundsX(this.player.getX(), 0) + (this.player.getBoundsWidth(0) >> 1)
										- (this.placedEnemies[ei].getBoundsX(this.placedEnemies[ei].getX(), 0)
												+ (this.placedEnemies[ei].getBoundsWidth(0) >> 1));
								int py = this.player.getBoundsY(this.player.getY(), 0) + (this.player.getBoundsHeight(0) >> 1)
										- (this.placedEnemies[ei].getBoundsY(this.placedEnemies[ei].getY(), 0)
												+ (this.placedEnemies[ei].getBoundsHeight(0) >> 1));

								if (this.placedEnemies[ei].getTimer() <= 0) {
									this.issueSimpleOrder(ei, (byte) 0, (byte) 1, (byte) 3, (byte) 4);
								}
								if (this.placedEnemies[ei].isHit()) {
									this.placedEnemies[ei].setHit(false);
									this.placedEnemies[ei].setStance((byte) (RandomUtil.nextInt() % 2));
									this.issueSimpleOrder(ei, (byte) 0, (byte) 1, (byte) 3, (byte) 4);
								}
								if (px >= -this.placedEnemies[ei].getSightWidth() && py >= -this.placedEnemies[ei].getSightHeight()
										&& px <= this.placedEnemies[ei].getSightWidth() && py <= this.placedEnemies[ei].getSightHeight()) {
									this.placedEnemies[ei].setState((byte)1);

								}
								break;

							case 1:

								int px2 = this.player.getBoundsX(this.player.getX(), 0) + (this.player.getBoundsWidth(0) >> 1)
										- (this.placedEnemies[ei].getBoundsX(this.placedEnemies[ei].getX(), 0)
												+ (this.placedEnemies[ei].getBoundsWidth(0) >> 1));
								int py2 = this.player.getBoundsY(this.player.getY(), 0) + (this.player.getBoundsHeight(0) >> 1)
										- (this.placedEnemies[ei].getBoundsY(this.placedEnemies[ei].getY(), 0)
												+ (this.placedEnemies[ei].getBoundsHeight(0) >> 1));
								int halfW = this.player.getWidth() >> 1;

								int halfH = this.player.getHeight() >> 1;
								int reachW = (this.player.getWidth() >> 1) + (this.placedEnemies[ei].getWidth() >> 1);
								int reachH = (this.player.getHeight() >> 1) + (this.placedEnemies[ei].getHeight() >> 1);
								if (this.placedEnemies[ei].isHit()) {

									this.placedEnemies[ei].setState((byte) 0);
									break;
								}

								if (this.placedEnemies[ei].getTimer() <= 0) {
									this.engageTarget(ei, halfW, halfH, px2, py2, reachW, reachH, this.placedEnemies[ei].getSpeed(), (byte) 0,
											(byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 5);
								}
								break;

							case 2:

								// Leaving at timer expiry returns before the fire check, so no
								// shot is fired on that tick.
								if (this.placedEnemies[ei].getTimer() <= 0) {
									this.placedEnemies[ei].setState((byte) 0);
									break;
								}
								// fire once the animation reaches the shooting frame
								if (this.placedEnemies[ei].getFrame() == this.placedEnemies[ei].getFireFrame()) {
									// A shot is spawned on every tick the frame equals the fire
									// frame, so a fire frame held for two ticks gives two shots.
									switch (this.placedEnemies[ei].getMagicIndex()) {
									case 0: {
										int targetX = this.player.getX();
										// Weapon 0 spawns at the player's position, 5 lower on y,
										// with zero velocity arguments.
										int targetY = this.player.getY() + 5;
										this.spawnProjectile((short) ei, this.placedEnemies[ei].getMagicIndex(), (byte) 0, targetX,
												targetY, 0, 0, 0, 0, (byte) 0, 0, 0);
										break;
									}
									case 1: {
										int originX = this.placedEnemies[ei].getX();
										// Weapon 1 starts 10 above the enemy's position and aims
										// at the player's y minus half the player's height.
										int originY = this.placedEnemies[ei].getY() - 10;
										int[] direction = this.computeStep(originX, originY, this.player.getX(),
												this.player.getY() - (this.player.getHeight() >> 1));
										// The direction is scaled down by 32 with an arithmetic
										// shift. Example: 320 gives 10 and -33 gives -2, rounding
										// toward negative infinity.
										this.spawnProjectile((short) ei, this.placedEnemies[ei].getMagicIndex(), (byte) 0, originX,
												originY, 0, direction[0] >> 5, direction[1] >> 5, 0, (byte) 0, 0,
												0);
										break;
									}
									default:
										break;
									}
								}
								break;

							case 3:

								if (this.aiTick % 2 == 0) {
									this.placedEnemies[ei].setPosition(this.placedEnemies[ei].getX() - 1, this.placedEnemies[ei].getY() - 1);

								} else {
									this.placedEnemies[ei].setPosition(this.placedEnemies[ei].getX() + 1, this.placedEnemies[ei].getY() + 1);

								}
								if (this.placedEnemies[ei].getTimer() < 0) {
									this.placedEnemies[ei].setState((byte) 1);
									this.placedEnemies[ei].setDelay(4);
								}
								break;

							case 4:

								this.placedEnemies[ei].setActive(false);
								this.placedEnemies[ei].setCounter(this.placedEnemies[ei].getCounter() - 1);
								if (this.placedEnemies[ei].getCounter() == 290) {
									this.placedEnemies[ei].setPosition(this.placedEnemies[ei].getSpawnX(), this.placedEnemies[ei].getSpawnY());
								}
								if (this.placedEnemies[ei].getCounter() <= 0) {

									this.placedEnemies[ei].setCounter(10);

									this.placedEnemies[ei].setState((byte) 5);

									this.placedEnemies[ei].setPosition(this.placedEnemies[ei].getSpawnX(), this.placedEnemies[ei].getSpawnY());
									this.spawnVisualEffect((byte) 6, (byte) 0, this.placedEnemies[ei].getSpawnX(), this.placedEnemies[ei].getSpawnY(), 0, 0, 0,
											0, (byte) 0, 0, 0);
								}

								break;

							case 5:

								this.placedEnemies[ei].setActive(false);
								this.placedEnemies[ei].setCounter(this.placedEnemies[ei].getCounter() - 1);
								if (this.placedEnemies[ei].getCounter() <= 0) {

									this.placedEnemies[ei].setActive(true);
									this.placedEnemies[ei].setHealth(this.enemyTemplates[this.placedEnemies[ei].getTemplateIndex()].getMaxHealth());
									this.placedEnemies[ei].setState((byte) 0);
								}
								break;

							default:
								break;
							}

							this.placedEnemies[ei].setDelay(this.placedEnemies[ei].getTimer() - 1);

							this.battleScene.queueDraw(ei, 0);
							this.placedEnemies[ei].update();
							break;

						default:
							break;
						}
						break;

					default:
						break;
					}

					break;


				default:

					break;

				}
			} else {
				this.placedEnemies[ei].setActive(false);
			}
		}

	}
/**
 * A Canvas that also implements Runnable. It keeps the screen flags, the placedEnemies decision logic
 * and the startup dialog stages.
 */


    // Step toward the second point, scaled so that the larger axis moves by 256.
    private int[] computeStep(int fromX, int fromY, int toX, int toY) {
        int stepX = 0;
        int stepY = 0;
        int speed = 256;
        int deltaX = Math.abs(fromX - toX);
        int deltaY = Math.abs(fromY - toY);
        if (deltaX > deltaY) {
            stepX = fromX > toX ? -speed : speed;
            // deltaX > deltaY >= 0 here, so the division never sees zero. For dst (10,4) and src
            // (2,0): deltaX 8, deltaY 4, giving stepX -256 and stepY -(4*256/8) = -128.
            stepY = fromY > toY ? -(deltaY * speed / deltaX) : (deltaY * speed) / deltaX;
        }
        else if (deltaX < deltaY) {
            stepX = fromX > toX ? -(deltaX * speed / deltaY) : (deltaX * speed) / deltaY;
            stepY = fromY > toY ? -speed : speed;
        }
        else {
            stepX = fromX > toX ? -speed : speed;
            stepY = fromY > toY ? -speed : speed;
        }
        int[] step = {stepX, stepY};
        return step;
    }

    private void issueRandomOrder(int unitId, byte north, byte west, byte south, byte east, byte northwest, byte eastSpecial) {
        // The switch covers 0 to 4 only. Java's % keeps the sign of the dividend, so these cases
        // and the 10 to 109 delay range hold for non-negative values from nextInt.
        int choice = RandomUtil.nextInt() % 5;
        // The delay is set before the choice, so every branch, including a direction that matches
        // no case, gets a new delay.
        placedEnemies[unitId].setDelay((RandomUtil.nextInt() % 100) + 10);
        switch (choice) {
            case 0:
                // Each direction takes the step of its own number, as in the other cases. A
                // direction outside 2, 4, 6 and 8 keeps its old move, but stopWalk still runs.
                switch (placedEnemies[unitId].getDirection()) {
                    case 2:
                        placedEnemies[unitId].setMove((byte) 2, south);
                        break;
                    case 4:
                        placedEnemies[unitId].setMove((byte) 4, northwest);
                        break;
                    // Directions 4 and 6 both take the northwest argument.
                    case 6:
                        placedEnemies[unitId].setMove((byte) 6, northwest);
                        break;
                    case 8:
                        placedEnemies[unitId].setMove((byte) 8, north);
                        break;
                }
                placedEnemies[unitId].stopWalk();
                break;
            case 1:
                // Each step case moves off the current tile first and only then sets the move that
                // matches it. stopWalk is called only in case 0.
                placedEnemies[unitId].step8(placedEnemies[unitId].getStepLength());
                placedEnemies[unitId].setMove((byte) 8, west);
                break;
            case 2:
                placedEnemies[unitId].step2(placedEnemies[unitId].getStepLength());
                placedEnemies[unitId].setMove((byte) 2, east);
                break;
            case 3:
                placedEnemies[unitId].step6(placedEnemies[unitId].getStepLength());
                // Cases 3 and 4 both take the eastSpecial argument.
                placedEnemies[unitId].setMove((byte) 6, eastSpecial);
                break;
            case 4:
                placedEnemies[unitId].step4(placedEnemies[unitId].getStepLength());
                placedEnemies[unitId].setMove((byte) 4, eastSpecial);
                break;
        }
        // The state is reset after every choice, including a choice that matched no case.
        placedEnemies[unitId].resetAnimation();
    }

    private void issueSimpleOrder(int unitId, byte oldUp, byte oldRight, byte oldDown, byte oldLeft) {
        int choice = RandomUtil.nextInt() % 5;
        placedEnemies[unitId].setDelay((RandomUtil.nextInt() % 100) + 10);
        switch (choice) {
            case 0:
                // Directions 2 and 6 take oldDown, and directions 4 and 8 take oldUp.
                switch (placedEnemies[unitId].getDirection()) {
                    case 2:
                        placedEnemies[unitId].setMove((byte) 2, oldDown);
                        break;
                    case 4:
                        placedEnemies[unitId].setMove((byte) 4, oldUp);
                        break;
                    case 6:
                        placedEnemies[unitId].setMove((byte) 6, oldDown);
                        break;
                    case 8:
                        placedEnemies[unitId].setMove((byte) 8, oldUp);
                        break;
                }
                placedEnemies[unitId].stopWalk();
                break;
            case 1:
                placedEnemies[unitId].step8(placedEnemies[unitId].getStepLength());
                placedEnemies[unitId].setMove((byte) 8, oldRight);
                break;
            case 2:
                placedEnemies[unitId].step2(placedEnemies[unitId].getStepLength());
                placedEnemies[unitId].setMove((byte) 2, oldLeft);
                break;
            case 3:
                placedEnemies[unitId].step6(placedEnemies[unitId].getStepLength());
                placedEnemies[unitId].setMove((byte) 6, oldLeft);
                break;
            case 4:
                placedEnemies[unitId].step4(placedEnemies[unitId].getStepLength());
                placedEnemies[unitId].setMove((byte) 4, oldRight);
                break;
        }
        placedEnemies[unitId].resetAnimation();
    }

    private void approachTarget(int unitId, int threshold, int altThreshold, int dx, int dy, int moveThreshold, int moveThresholdAlt, int specialProb, byte up, byte upAlt, byte down, byte downAlt, byte right, byte rightAlt, byte behind, byte behindAlt, byte special) {
        // dx == 0 counts as the left side, and dy == 0 counts as the upper half. Within each half,
        // the larger of |dx| and |dy| picks the axis. Ties go to the vertical branch.
        if (dx <= 0) {
            if (dy >= 0) {
                if (dy >= (-dx)) {
                    // threshold is used only when dy >= 0 and the vertical axis dominates. Every
                    // other branch compares against altThreshold.
                    if ((-dx) <= threshold) {
                        // Example: dx -3, dy 5, threshold 4, moveThresholdAlt 8. Since 5 >= 3, 3
                        // <= 4 and 5 < 8, the unit starts a vertical move here instead of stepping
                        // up.
                        if (dy >= moveThresholdAlt) {
                            placedEnemies[unitId].step8(placedEnemies[unitId].getStepLength());
                            placedEnemies[unitId].setMove((byte) 8, upAlt);
                        }
                        else {
                            placedEnemies[unitId].stopWalk();
                            // With a non-negative random value, the special variant is chosen with
                            // probability specialProb out of 10. A value of 0 never picks it, and
                            // 10 or more always does.
                            if ((RandomUtil.nextInt() % 10) < specialProb) {
                                placedEnemies[unitId].setMove((byte) 8, down);
                            }
                            else {
                                placedEnemies[unitId].setMove((byte) 8, up);
                            }
                            placedEnemies[unitId].resetAnimation();
                            // Only the stopWalk branches reset the state and set the delay to the
                            // unit's speed. The step branches leave both alone.
                            placedEnemies[unitId].setDelay(placedEnemies[unitId].getSpeed());
                        }
                    }
                    else {
                        // Horizontally dominant targets beyond the threshold are closed by a
                        // sideways step, which is step4 on this side and step6 on the
                        // other.
                        placedEnemies[unitId].step4(placedEnemies[unitId].getStepLength());
                        placedEnemies[unitId].setMove((byte) 4, behindAlt);
                    }
                }
                else if (dy <= altThreshold) {
                    if ((-dx) >= moveThreshold) {
                        placedEnemies[unitId].step4(placedEnemies[unitId].getStepLength());
                        placedEnemies[unitId].setMove((byte) 4, behindAlt);
                    }
                    else {
                        placedEnemies[unitId].stopWalk();
                        if ((RandomUtil.nextInt() % 10) < specialProb) {
                            placedEnemies[unitId].setMove((byte) 4, special);
                        }
                        else {
                            placedEnemies[unitId].setMove((byte) 4, behind);
                        }
                        placedEnemies[unitId].resetAnimation();
                        placedEnemies[unitId].setDelay(placedEnemies[unitId].getSpeed());
                    }
                }
                else {
                    placedEnemies[unitId].step8(placedEnemies[unitId].getStepLength());
                    placedEnemies[unitId].setMove((byte) 8, upAlt);
                }
            }
            else if ((-dy) >= (-dx)) {
                if ((-dx) <= altThreshold) {
                    if ((-dy) >= moveThresholdAlt) {
                        placedEnemies[unitId].step2(placedEnemies[unitId].getStepLength());
                        placedEnemies[unitId].setMove((byte) 2, right);
                    }
                    else {
                        placedEnemies[unitId].stopWalk();
                        if ((RandomUtil.nextInt() % 10) < specialProb) {
                            placedEnemies[unitId].setMove((byte) 2, rightAlt);
                        }
                        else {
                            placedEnemies[unitId].setMove((byte) 2, downAlt);
                        }
                        placedEnemies[unitId].resetAnimation();
                        placedEnemies[unitId].setDelay(placedEnemies[unitId].getSpeed());
                    }
                }
                else {
                    placedEnemies[unitId].step4(placedEnemies[unitId].getStepLength());
                    placedEnemies[unitId].setMove((byte) 4, behindAlt);
                }
            }
            else if ((-dy) <= altThreshold) {
                if ((-dx) >= moveThreshold) {
                    placedEnemies[unitId].step4(placedEnemies[unitId].getStepLength());
                    placedEnemies[unitId].setMove((byte) 4, behindAlt);
                }
                else {
                    placedEnemies[unitId].stopWalk();
                    if ((RandomUtil.nextInt() % 10) < specialProb) {
                        placedEnemies[unitId].setMove((byte) 4, special);
                    }
                    else {
                        placedEnemies[unitId].setMove((byte) 4, behind);
                    }
                    placedEnemies[unitId].resetAnimation();
                    placedEnemies[unitId].setDelay(placedEnemies[unitId].getSpeed());
                }
            }
            else {
                placedEnemies[unitId].step2(placedEnemies[unitId].getStepLength());
                placedEnemies[unitId].setMove((byte) 2, right);
            }
        }
        else {
            // dx > 0 repeats the dx <= 0 decision tree, with step6 and direction 6 in place of
            // step4 and direction 4.
            if (dy >= 0) {
                if (dy >= dx) {
                    if (dx <= threshold) {
                        if (dy >= moveThresholdAlt) {
                            placedEnemies[unitId].step8(placedEnemies[unitId].getStepLength());
                            placedEnemies[unitId].setMove((byte) 8, upAlt);
                        }
                        else {
                            placedEnemies[unitId].stopWalk();
                            if ((RandomUtil.nextInt() % 10) < specialProb) {
                                placedEnemies[unitId].setMove((byte) 8, down);
                            }
                            else {
                                placedEnemies[unitId].setMove((byte) 8, up);
                            }
                            placedEnemies[unitId].resetAnimation();
                            placedEnemies[unitId].setDelay(placedEnemies[unitId].getSpeed());
                        }
                    }
                    else {
                        placedEnemies[unitId].step6(placedEnemies[unitId].getStepLength());
                        placedEnemies[unitId].setMove((byte) 6, behindAlt);
                    }
                }
                else if (dy <= altThreshold) {
                    if (dx >= moveThreshold) {
                        placedEnemies[unitId].step6(placedEnemies[unitId].getStepLength());
                        placedEnemies[unitId].setMove((byte) 6, behindAlt);
                    }
                    else {
                        placedEnemies[unitId].stopWalk();
                        if ((RandomUtil.nextInt() % 10) < specialProb) {
                            placedEnemies[unitId].setMove((byte) 6, special);
                        }
                        else {
                            placedEnemies[unitId].setMove((byte) 6, behind);
                        }
                        placedEnemies[unitId].resetAnimation();
                        placedEnemies[unitId].setDelay(placedEnemies[unitId].getSpeed());
                    }
                }
                else {
                    placedEnemies[unitId].step8(placedEnemies[unitId].getStepLength());
                    placedEnemies[unitId].setMove((byte) 8, upAlt);
                }
            }
            else if ((-dy) >= dx) {
                if (dx <= threshold) {
                    if ((-dy) >= moveThresholdAlt) {
                        placedEnemies[unitId].step2(placedEnemies[unitId].getStepLength());
                        placedEnemies[unitId].setMove((byte) 2, right);
                    }
                    else {
                        placedEnemies[unitId].stopWalk();
                        if ((RandomUtil.nextInt() % 10) < specialProb) {
                            placedEnemies[unitId].setMove((byte) 2, rightAlt);
                        }
                        else {
                            placedEnemies[unitId].setMove((byte) 2, downAlt);
                        }
                        placedEnemies[unitId].resetAnimation();
                        placedEnemies[unitId].setDelay(placedEnemies[unitId].getSpeed());
                    }
                }
                else {
                    placedEnemies[unitId].step6(placedEnemies[unitId].getStepLength());
                    placedEnemies[unitId].setMove((byte) 6, behindAlt);
                }
            }
            else if ((-dy) <= altThreshold) {
                if (dx >= moveThreshold) {
                    placedEnemies[unitId].step6(placedEnemies[unitId].getStepLength());
                    placedEnemies[unitId].setMove((byte) 6, behindAlt);
                }
                else {
                    placedEnemies[unitId].stopWalk();
                    if ((RandomUtil.nextInt() % 10) < specialProb) {
                        placedEnemies[unitId].setMove((byte) 6, special);
                    }
                    else {
                        placedEnemies[unitId].setMove((byte) 6, behind);
                    }
                    placedEnemies[unitId].resetAnimation();
                    placedEnemies[unitId].setDelay(placedEnemies[unitId].getSpeed());
                }
            }
            else {
                placedEnemies[unitId].step2(placedEnemies[unitId].getStepLength());
                placedEnemies[unitId].setMove((byte) 2, right);
            }
        }
    }

    /**
     * Every path starts a move. The sign of dy picks direction 8 or 2, and the sign of dx only
     * picks the stance.
     */
    private void engageTarget(int unitId, int threshold, int altThreshold, int dx, int dy, int moveThreshold, int moveThresholdAlt, int specialProb, byte up, byte upAlt, byte down, byte downAlt, byte right, byte rightAlt) {
        if (dx <= 0) {
            // The stance is 1 when the target is on the dx <= 0 side and 0 otherwise.
            placedEnemies[unitId].setStance((byte) 1);
            if (dy >= 0) {
                placedEnemies[unitId].stopWalk();
                if ((RandomUtil.nextInt() % 10) < specialProb) {
                    placedEnemies[unitId].setMove((byte) 8, down);
                    // Mode 2 goes with the special move and mode 0 with the plain move, in every
                    // branch.
                    placedEnemies[unitId].setState((byte) 2);
                } else {
                    placedEnemies[unitId].setMove((byte) 8, up);
                    placedEnemies[unitId].setState((byte) 0);
                }
                placedEnemies[unitId].resetAnimation();
                placedEnemies[unitId].setDelay(placedEnemies[unitId].getSpeed());
            }
            else {
                placedEnemies[unitId].stopWalk();
                if ((RandomUtil.nextInt() % 10) < specialProb) {
                    placedEnemies[unitId].setMove((byte) 2, rightAlt);
                    placedEnemies[unitId].setState((byte) 2);
                } else {
                    placedEnemies[unitId].setMove((byte) 2, downAlt);
                    placedEnemies[unitId].setState((byte) 0);
                }
                placedEnemies[unitId].resetAnimation();
                placedEnemies[unitId].setDelay(placedEnemies[unitId].getSpeed());
            }
        } else {
            placedEnemies[unitId].setStance((byte) 0);
            if (dy >= 0) {
                placedEnemies[unitId].stopWalk();
                if ((RandomUtil.nextInt() % 10) < specialProb) {
                    placedEnemies[unitId].setMove((byte) 8, down);
                    placedEnemies[unitId].setState((byte) 2);
                } else {
                    placedEnemies[unitId].setMove((byte) 8, up);
                    placedEnemies[unitId].setState((byte) 0);
                }
                placedEnemies[unitId].resetAnimation();
                placedEnemies[unitId].setDelay(placedEnemies[unitId].getSpeed());
            }
            else {
                placedEnemies[unitId].stopWalk();
                if ((RandomUtil.nextInt() % 10) < specialProb) {
                    placedEnemies[unitId].setMove((byte) 2, rightAlt);
                    placedEnemies[unitId].setState((byte) 2);
                } else {
                    placedEnemies[unitId].setMove((byte) 2, downAlt);
                    placedEnemies[unitId].setState((byte) 0);
                }
                placedEnemies[unitId].resetAnimation();
                placedEnemies[unitId].setDelay(placedEnemies[unitId].getSpeed());
            }
        }
    }

    /**
     * Same decision tree as approachTarget, but it also sets the stance. Sideways moves reuse the
     * vertical move values: upAlt, up and down when dy >= 0, and right, rightAlt and downAlt when
     * dy < 0.
     */
    private void engageTargetAlt(int unitId, int threshold, int altThreshold, int dx, int dy, int moveThreshold, int moveThresholdAlt, int specialProb, byte up, byte upAlt, byte down, byte downAlt, byte right, byte rightAlt) {
        if (dx <= 0) {
            placedEnemies[unitId].setStance((byte) 1);
            if (dy >= 0) {
                if (dy >= (-dx)) {
                    if ((-dx) <= threshold) {
                        if (dy >= moveThresholdAlt) {
                            placedEnemies[unitId].step8(placedEnemies[unitId].getStepLength());
                            placedEnemies[unitId].setMove((byte) 8, upAlt);
                        }
                        else {
                            placedEnemies[unitId].stopWalk();
                            if ((RandomUtil.nextInt() % 10) < specialProb) {
                                placedEnemies[unitId].setMove((byte) 8, down);
                            }
                            else {
                                placedEnemies[unitId].setMove((byte) 8, up);
                            }
                            placedEnemies[unitId].resetAnimation();
                            placedEnemies[unitId].setDelay(placedEnemies[unitId].getSpeed());
                        }
                    }
                    else {
                        placedEnemies[unitId].step4(placedEnemies[unitId].getStepLength());
                        // Sideways steps above the unit reuse upAlt, where approachTarget uses
                        // behindAlt.
                        placedEnemies[unitId].setMove((byte) 4, upAlt);
                    }
                }
                else if (dy <= altThreshold) {
                    if ((-dx) >= moveThreshold) {
                        placedEnemies[unitId].step4(placedEnemies[unitId].getStepLength());
                        placedEnemies[unitId].setMove((byte) 4, upAlt);
                    }
                    else {
                        placedEnemies[unitId].stopWalk();
                        if ((RandomUtil.nextInt() % 10) < specialProb) {
                            placedEnemies[unitId].setMove((byte) 4, down);
                        }
                        else {
                            placedEnemies[unitId].setMove((byte) 4, up);
                        }
                        placedEnemies[unitId].resetAnimation();
                        placedEnemies[unitId].setDelay(placedEnemies[unitId].getSpeed());
                    }
                }
                else {
                    placedEnemies[unitId].step8(placedEnemies[unitId].getStepLength());
                    placedEnemies[unitId].setMove((byte) 8, upAlt);
                }
            }
            else if ((-dy) >= (-dx)) {
                if ((-dx) <= altThreshold) {
                    if ((-dy) >= moveThresholdAlt) {
                        placedEnemies[unitId].step2(placedEnemies[unitId].getStepLength());
                        placedEnemies[unitId].setMove((byte) 2, right);
                    }
                    else {
                        placedEnemies[unitId].stopWalk();
                        if ((RandomUtil.nextInt() % 10) < specialProb) {
                            placedEnemies[unitId].setMove((byte) 2, rightAlt);
                        }
                        else {
                            placedEnemies[unitId].setMove((byte) 2, downAlt);
                        }
                        placedEnemies[unitId].resetAnimation();
                        placedEnemies[unitId].setDelay(placedEnemies[unitId].getSpeed());
                    }
                }
                else {
                    placedEnemies[unitId].step4(placedEnemies[unitId].getStepLength());
                    // Sideways steps below the unit reuse right.
                    placedEnemies[unitId].setMove((byte) 4, right);
                }
            }
            else if ((-dy) <= altThreshold) {
                if ((-dx) >= moveThreshold) {
                    placedEnemies[unitId].step4(placedEnemies[unitId].getStepLength());
                    placedEnemies[unitId].setMove((byte) 4, right);
                }
                else {
                    placedEnemies[unitId].stopWalk();
                    if ((RandomUtil.nextInt() % 10) < specialProb) {
                        placedEnemies[unitId].setMove((byte) 4, rightAlt);
                    }
                    else {
                        placedEnemies[unitId].setMove((byte) 4, downAlt);
                    }
                    placedEnemies[unitId].resetAnimation();
                    placedEnemies[unitId].setDelay(placedEnemies[unitId].getSpeed());
                }
            }
            else {
                placedEnemies[unitId].step2(placedEnemies[unitId].getStepLength());
                placedEnemies[unitId].setMove((byte) 2, right);
            }
        }
        else {
            placedEnemies[unitId].setStance((byte) 0);
            if (dy >= 0) {
                if (dy >= dx) {
                    if (dx <= threshold) {
                        if (dy >= moveThresholdAlt) {
                            placedEnemies[unitId].step8(placedEnemies[unitId].getStepLength());
                            placedEnemies[unitId].setMove((byte) 8, upAlt);
                        }
                        else {
                            placedEnemies[unitId].stopWalk();
                            if ((RandomUtil.nextInt() % 10) < specialProb) {
                                placedEnemies[unitId].setMove((byte) 8, down);
                            }
                            else {
                                placedEnemies[unitId].setMove((byte) 8, up);
                            }
                            placedEnemies[unitId].resetAnimation();
                            placedEnemies[unitId].setDelay(placedEnemies[unitId].getSpeed());
                        }
                    }
                    else {
                        placedEnemies[unitId].step6(placedEnemies[unitId].getStepLength());
                        placedEnemies[unitId].setMove((byte) 6, upAlt);
                    }
                }
                else if (dy <= altThreshold) {
                    if (dx >= moveThreshold) {
                        placedEnemies[unitId].step6(placedEnemies[unitId].getStepLength());
                        placedEnemies[unitId].setMove((byte) 6, upAlt);
                    }
                    else {
                        placedEnemies[unitId].stopWalk();
                        if ((RandomUtil.nextInt() % 10) < specialProb) {
                            placedEnemies[unitId].setMove((byte) 6, down);
                        }
                        else {
                            placedEnemies[unitId].setMove((byte) 6, up);
                        }
                        placedEnemies[unitId].resetAnimation();
                        placedEnemies[unitId].setDelay(placedEnemies[unitId].getSpeed());
                    }
                }
                else {
                    placedEnemies[unitId].step8(placedEnemies[unitId].getStepLength());
                    placedEnemies[unitId].setMove((byte) 8, upAlt);
                }
            }
            else if ((-dy) >= dx) {
                if (dx <= threshold) {
                    if ((-dy) >= moveThresholdAlt) {
                        placedEnemies[unitId].step2(placedEnemies[unitId].getStepLength());
                        placedEnemies[unitId].setMove((byte) 2, right);
                    }
                    else {
                        placedEnemies[unitId].stopWalk();
                        if ((RandomUtil.nextInt() % 10) < specialProb) {
                            placedEnemies[unitId].setMove((byte) 2, rightAlt);
                        }
                        else {
                            placedEnemies[unitId].setMove((byte) 2, downAlt);
                        }
                        placedEnemies[unitId].resetAnimation();
                        placedEnemies[unitId].setDelay(placedEnemies[unitId].getSpeed());
                    }
                }
                else {
                    placedEnemies[unitId].step6(placedEnemies[unitId].getStepLength());
                    placedEnemies[unitId].setMove((byte) 6, right);
                }
            }
            else if ((-dy) <= altThreshold) {
                if (dx >= moveThreshold) {
                    placedEnemies[unitId].step6(placedEnemies[unitId].getStepLength());
                    placedEnemies[unitId].setMove((byte) 6, right);
                }
                else {
                    placedEnemies[unitId].stopWalk();
                    if ((RandomUtil.nextInt() % 10) < specialProb) {
                        placedEnemies[unitId].setMove((byte) 6, rightAlt);
                    }
                    else {
                        placedEnemies[unitId].setMove((byte) 6, downAlt);
                    }
                    placedEnemies[unitId].resetAnimation();
                    placedEnemies[unitId].setDelay(placedEnemies[unitId].getSpeed());
                }
            }
            else {
                placedEnemies[unitId].step2(placedEnemies[unitId].getStepLength());
                placedEnemies[unitId].setMove((byte) 2, right);
            }
        }
    }

    private void useUnitSkill(int attackerId) {
        // State 6 passes this gate, but the inner check below needs state 0 or 1, so in state 6 no
        // kind ever attacks.
        if (player.getState() == 0 || player.getState() == 1 || player.getState() == 6) {
            switch (placedEnemies[attackerId].getAnimation()) {
                case 2:
                    if (placedEnemies[attackerId].getFrame() == placedEnemies[attackerId].getFireFrame()) {
                        // Kinds 2, 5 and 8 use range indices 0, 1 and 2. An attack needs the
                        // unit's team to equal its player team and the player to be within that
                        // range.
                        if ((player.getState() == 0 || player.getState() == 1) && placedEnemies[attackerId].canAttack(player, player.getX(), player.getY(), 0, placedEnemies[attackerId].getX(), placedEnemies[attackerId].getY(), placedEnemies[attackerId].getAttackBox((byte) 0), 1)) {
                            // The 8 is spent before the hit roll, so a missed attack that leaves
                            // the player blocked still costs it.
                            player.setHitTimer(8);
                            if (placedEnemies[attackerId].hitPlayer(player)) {
                                // Damage and the gold cost are applied first, so the gold > 0 test
                                // below sees the reduced amount. Zero or less ends the round.
                                applyHitDamage(attackerId);
                                if (player.getHp() > 0) {
                                    player.setStateTimer(2);
                                    player.setState((byte) 4);
                                    switch (player.getRole()) {
                                        case 0:
                                            playDirectionalAction((byte) 2, (byte) 10, (byte) 18);
                                            break;
                                    }
                                }
                                else {
                                    startPlayerDeath();
                                }
                            }
                            else {
                                player.setBlocked(true);
                            }
                        }
                    }
                    break;
                case 5:
                    if (placedEnemies[attackerId].getFrame() == placedEnemies[attackerId].getFireFrame()) {
                        // Kind 5 uses range index 1. Otherwise this is the same sequence as kind
                        // 2.
                        if ((player.getState() == 0 || player.getState() == 1) && placedEnemies[attackerId].canAttack(player, player.getX(), player.getY(), 0, placedEnemies[attackerId].getX(), placedEnemies[attackerId].getY(), placedEnemies[attackerId].getAttackBox((byte) 1), 1)) {
                            player.setHitTimer(8);
                            if (placedEnemies[attackerId].hitPlayer(player)) {
                                applyHitDamage(attackerId);
                                if (player.getHp() > 0) {
                                    player.setStateTimer(2);
                                    player.setState((byte) 4);
                                    switch (player.getRole()) {
                                        case 0:
                                            playDirectionalAction((byte) 2, (byte) 10, (byte) 18);
                                            break;
                                    }
                                }
                                else {
                                    startPlayerDeath();
                                }
                            }
                            else {
                                player.setBlocked(true);
                            }
                        }
                    }
                    break;
                case 8:
                    if (placedEnemies[attackerId].getFrame() == placedEnemies[attackerId].getFireFrame()) {
                        // Kind 8 uses range index 2. Otherwise this is the same sequence as kind
                        // 2.
                        if ((player.getState() == 0 || player.getState() == 1) && placedEnemies[attackerId].canAttack(player, player.getX(), player.getY(), 0, placedEnemies[attackerId].getX(), placedEnemies[attackerId].getY(), placedEnemies[attackerId].getAttackBox((byte) 2), 1)) {
                            player.setHitTimer(8);
                            if (placedEnemies[attackerId].hitPlayer(player)) {
                                applyHitDamage(attackerId);
                                if (player.getHp() > 0) {
                                    player.setStateTimer(2);
                                    player.setState((byte) 4);
                                    switch (player.getRole()) {
                                        case 0:
                                            playDirectionalAction((byte) 2, (byte) 10, (byte) 18);
                                            break;
                                    }
                                }
                                else {
                                    startPlayerDeath();
                                }
                            }
                            else {
                                player.setBlocked(true);
                            }
                        }
                    }
                    break;
            }
        }
    }

    private void useSpecialSkill(int specialId) {
        if (player.getState() == 0 || player.getState() == 1 || player.getState() == 6) {
            // Only kinds 2 and 5 act here. Any other kind falls through and does nothing.
            switch (placedEnemies[specialId].getAnimation()) {
                case 2:
                    if (placedEnemies[specialId].getFrame() == placedEnemies[specialId].getFireFrame()) {
                        if ((player.getState() == 0 || player.getState() == 1) && placedEnemies[specialId].canAttack(player, player.getX(), player.getY(), 0, placedEnemies[specialId].getX(), placedEnemies[specialId].getY(), placedEnemies[specialId].getAttackBox((byte) 0), 1)) {
                            player.setHitTimer(8);
                            if (placedEnemies[specialId].hitPlayer(player)) {
                                applyHitDamage(specialId);
                                if (player.getHp() > 0) {
                                    player.setStateTimer(2);
                                    player.setState((byte) 4);
                                    switch (player.getRole()) {
                                        case 0:
                                            playDirectionalAction((byte) 2, (byte) 10, (byte) 18);
                                            break;
                                    }
                                }
                                else {
                                    startPlayerDeath();
                                }
                            }
                            else {
                                player.setBlocked(true);
                            }
                        }
                    }
                    break;
                case 5:
                    if (placedEnemies[specialId].getFrame() == placedEnemies[specialId].getFireFrame()) {
                        if ((player.getState() == 0 || player.getState() == 1) && placedEnemies[specialId].canAttack(player, player.getX(), player.getY(), 0, placedEnemies[specialId].getX(), placedEnemies[specialId].getY(), placedEnemies[specialId].getAttackBox((byte) 1), 1)) {
                            player.setHitTimer(8);
                            if (placedEnemies[specialId].hitPlayer(player)) {
                                applyHitDamage(specialId);
                                if (player.getHp() > 0) {
                                    player.setStateTimer(2);
                                    player.setState((byte) 4);
                                    switch (player.getRole()) {
                                        case 0:
                                            playDirectionalAction((byte) 2, (byte) 10, (byte) 18);
                                            break;
                                    }
                                }
                                else {
                                    startPlayerDeath();
                                }
                            }
                            else {
                                player.setBlocked(true);
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * The attacker's attack, less the hero's defence, comes off the hero's HP.
     */
    private void applyHitDamage(int attackerId) {
        player.setIncomingAttack(placedEnemies[attackerId].getAttack(player));
        // HP is not clamped and can go below zero. Callers treat anything not above zero as the
        // hero's death.
        player.setHp(player.getHp() - player.getDamage());
    }

    /**
     * This is reached only from an attack whose hit left the player's HP at zero or below.
     */
    private void startPlayerDeath() {
        player.setState((byte) 7);
        if (player.getRole() == 0) {
            // Only role 0 sets this frame triple. Each frame triple in this class steps by 8, as
            // 2, 10, 18 does.
            playDirectionalAction((byte) 7, (byte) 15, (byte) 23);
        }
        player.setStateTimer(100);
        // The death letterbox starts closed and grows from here.
        letterboxHeight = 0;
    }

    /**
     * i must be a valid index into GameTextTable.levelTips, because updateLevelTip reads the same
     * entry through levelHintIndex on every tick.
     */
    private void openLevelTip(byte i) {
        // The cursor is centred: screenWidth >> 1 is half the width, for example 240 gives 120.
        cursor.setPosition(screenWidth >> 1, screenHeight >> 1);
        cursor.setFrame(4);
        cursor.setAnimation(0);
        inLevelTip = true;
        inWorldScreen = false;
        // pageSize and levelHintIndex are reset before beginDialog, and stage is reset after it, so
        // updateLevelTip starts the dialog from its first page.
        pageSize = 0;
        levelHintIndex = i;
        beginDialog(GameTextTable.levelTips[levelHintIndex], GameTextTable.levelTipSpeakers);
        stage = 0;
    }

    private void updateLevelTip() {
        // pageSize is incremented on every call, including after the dialog has ended.
        pageSize++;
        switch (stage) {
            case 0:
                // stage moves to 1 only when scrollDialog returns true. Until then the same dialog
                // block keeps scrolling.
                if (scrollDialog(GameTextTable.levelTips[levelHintIndex], GameTextTable.levelTipSpeakers)) {
                    stage = 1;
                }
                break;
            case 1:
                // Stage 1 keeps no exit of its own. It sets the world flags again on every call,
                // and stage stays at 1.
                inWorldScreen = true;
                inLevelTip = false;
        }
    }

    /**
     * Only stage 0 draws anything. Later stages paint nothing from here.
     */
    private void paintLevelTip(Graphics graphics) {
        switch (stage) {
            case 0:
                drawDialog(graphics, GameTextTable.levelTipSpeakers);
                break;
        }
    }

    /**
     * This resets the cursor the same way as openLevelTip. It does not clear inLevelTip.
     */
    private void openStoryScene() {
        cursor.setPosition(screenWidth >> 1, screenHeight >> 1);
        cursor.setFrame(4);
        cursor.setAnimation(0);
        inStoryScene = true;
        inWorldScreen = false;
        // The story scene always opens at phase 0 with its tick count cleared.
        phaseTimer = 0;
        phase = 0;
    }


    /**
     * Runs the story scenes. storyStage selects the scene and phase steps through it: 0 starts a
     * dialog, 10 scrolls it until scrollDialog reports the end, 20 hands over to the next play
     * stage. Players, enemies and effects still update every tick.
     */
    private void updateStoryScene() {
        this.phaseTimer++;
        switch (storyStage) {
            case 0:
                switch (this.phase) {
                    case 0:
                        beginDialog(GameTextTable.trotterSceneLines, GameTextTable.trotterSceneSpeakers);
                        this.phase = (byte) 10;
                        break;
                    case 10:
                        if (scrollDialog(GameTextTable.trotterSceneLines, GameTextTable.trotterSceneSpeakers)) {
                            this.phaseTimer = 0;
                            this.phase = (byte) 20;
                            break;
                        }
                        break;
                    case 20:
                        // Only the first scene sets levelTipPending, so the first play stage loads
                        // its level.
                        this.levelTipPending = true;
                        storyStage = 10;
                        this.inWorldScreen = true;
                        this.inStoryScene = false;
                        break;
                    default:
                        break;
                }
                break;
            case 30:
                switch (this.phase) {
                    case 0:
                        beginDialog(GameTextTable.zelanSceneLines, GameTextTable.zelanSceneSpeakers);
                        this.phase = (byte) 10;
                        break;
                    case 10:
                        if (scrollDialog(GameTextTable.zelanSceneLines, GameTextTable.zelanSceneSpeakers)) {
                            this.phaseTimer = 0;
                            this.phase = (byte) 20;
                            break;
                        }
                        break;
                    case 20:
                        storyStage = 40;
                        missionProgress = 0;
                        this.inWorldScreen = true;
                        this.inStoryScene = false;
                        break;
                    default:
                        break;
                }
                break;
            case 50:
                switch (this.phase) {
                    case 0:
                        beginDialog(GameTextTable.hempSceneLines, GameTextTable.hempSceneSpeakers);
                        this.phase = (byte) 10;
                        break;
                    case 10:
                        if (scrollDialog(GameTextTable.hempSceneLines, GameTextTable.hempSceneSpeakers)) {
                            this.phaseTimer = 0;
                            this.phase = (byte) 20;
                            break;
                        }
                        break;
                    case 20:
                        storyStage = 60;
                        missionProgress = 0;
                        this.inWorldScreen = true;
                        this.inStoryScene = false;
                        break;
                    default:
                        break;
                }
                break;
            case 70:
                switch (this.phase) {
                    case 0:
                        beginDialog(GameTextTable.levelFifteenSceneLines, GameTextTable.levelFifteenSceneSpeakers);
                        this.phase = (byte) 10;
                        break;
                    case 10:
                        if (scrollDialog(GameTextTable.levelFifteenSceneLines, GameTextTable.levelFifteenSceneSpeakers)) {
                            this.phaseTimer = 0;
                            this.phase = (byte) 20;
                            break;
                        }
                        break;
                    case 20:
                        storyStage = 80;
                        this.inWorldScreen = true;
                        this.inStoryScene = false;
                        break;
                    default:
                        break;
                }
                break;
            case 90:
                switch (this.phase) {
                    case 0:
                        beginDialog(GameTextTable.levelTwentySceneLines, GameTextTable.levelTwentySceneSpeakers);
                        this.phase = (byte) 10;
                        break;
                    case 10:
                        if (scrollDialog(GameTextTable.levelTwentySceneLines, GameTextTable.levelTwentySceneSpeakers)) {
                            this.phaseTimer = 0;
                            this.phase = (byte) 20;
                            break;
                        }
                        break;
                    case 20:
                        storyStage = 100;
                        this.inWorldScreen = true;
                        this.inStoryScene = false;
                        break;
                    default:
                        break;
                }
                break;
            case 110:
                switch (this.phase) {
                    case 0:
                        System.out.println("RI0");
                        beginDialog(GameTextTable.zombieSceneLines, GameTextTable.zombieSceneSpeakers);
                        this.phase = (byte) 10;
                        break;
                    case 10:
                        if (scrollDialog(GameTextTable.zombieSceneLines, GameTextTable.zombieSceneSpeakers)) {
                            // The final scene alternates dialogs with animations. Each animation
                            // step waits for the last frame, then sets the idle action before the
                            // next dialog begins.
                            player.setAction((byte) 2, 12);
                            this.phase = (byte) 20;
                            break;
                        }
                        break;
                    case 20:
                        if (player.getFrame() == player.getFrameCount() - 1) {
                            player.setAction((byte) 2, 10);
                            beginDialog(GameTextTable.zombieNoPainLines, GameTextTable.zombieNoPainSpeakers);
                            this.phase = (byte) 30;
                            break;
                        }
                        break;
                    case 30:
                        if (scrollDialog(GameTextTable.zombieNoPainLines, GameTextTable.zombieNoPainSpeakers)) {
                            this.placedEnemies[0].setMove((byte) 8, (byte) 2);
                            this.phase = (byte) 40;
                            break;
                        }
                        break;
                    case 40:
                        if (this.placedEnemies[0].getFrame() == this.placedEnemies[0].getFrameCount() - 1) {
                            this.placedEnemies[0].setMove((byte) 8, (byte) 0);
                            beginDialog(GameTextTable.poisonedLines, GameTextTable.poisonedSpeakers);
                            this.phase = (byte) 50;
                            break;
                        }
                        break;
                    case 50:
                        if (scrollDialog(GameTextTable.poisonedLines, GameTextTable.poisonedSpeakers)) {
                            // The ending text is wrapped to 150 pixels, the same width
                            // drawScrollingText uses below.
                            this.storyLines = TextRenderer.wrapText("　　陈康中毒倒地，火云邪神也命在旦夕，一场浩劫正逐渐向中原武林逼近！欲知后事如何，敬请期待“嗜血风云录之火云狂刀II”@@@@@@游戏结束", null, 150);
                            this.phaseTimer = 0;
                            this.phase = (byte) 60;
                            break;
                        }
                        break;
                    case 60:
                        // The ending closes only when twice phaseTimer passes the wrapped text
                        // height plus 110, the same 110 as the view height given to
                        // drawScrollingText, so the last line has left the window first. With a
                        // line height of 16 and 10 lines that is 270, so phaseTimer must pass 135.
                        if ((this.phaseTimer << 1) > (TextRenderer.lineHeight * this.storyLines.length) + 110) {
                            // Leaves the story for page 2.
                            this.dialogState = (byte) 0;
                            pageIndex = (byte) 2;
                            break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        if (player.isVisible()) {
            player.update();
        }
        for (int index = 0; index < this.placedEnemies.length; index++) {
            if (this.placedEnemies[index].isVisible()) {
                this.placedEnemies[index].update();
            }
        }
        for (int index = 0; index < this.placedNpcs.length; index++) {
            if (this.placedNpcs[index].isVisible()) {
                this.placedNpcs[index].update();
            }
        }
    }

    /**
     * Draws the dialog only while its phase is scrolling. Phases that start or hand over draw
     * nothing.
     */
    private void drawStoryScene(Graphics graphics) {
        switch (storyStage) {
            case 0:
                switch (this.phase) {
                    case 10:
                        drawDialog(graphics, GameTextTable.trotterSceneSpeakers);
                        break;
                }
                updateEffects();
                return;
            case 30:
                switch (this.phase) {
                    case 10:
                        drawDialog(graphics, GameTextTable.zelanSceneSpeakers);
                        return;
                    default:
                        return;
                }
            case 50:
                switch (this.phase) {
                    case 10:
                        drawDialog(graphics, GameTextTable.hempSceneSpeakers);
                        return;
                    default:
                        return;
                }
            case 70:
                switch (this.phase) {
                    case 10:
                        drawDialog(graphics, GameTextTable.levelFifteenSceneSpeakers);
                        return;
                    default:
                        return;
                }
            case 90:
                switch (this.phase) {
                    case 10:
                        drawDialog(graphics, GameTextTable.levelTwentySceneSpeakers);
                        return;
                    default:
                        return;
                }
            case 110:
                switch (this.phase) {
                    case 10:
                        drawDialog(graphics, GameTextTable.zombieSceneSpeakers);
                        return;
                    case 30:
                        drawDialog(graphics, GameTextTable.zombieNoPainSpeakers);
                        return;
                    case 50:
                        drawDialog(graphics, GameTextTable.poisonedSpeakers);
                        return;
                    case 60:
                        clearScreen(graphics, 1390152);
                        TextRenderer.drawScrollingText(graphics, this.storyLines, 20, 100, 150, 110, this.phaseTimer);
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Enters the map view. It locks the camera, leaves the world screen, centres the marker and
     * starts the opening animation from frame 0.
     */
    private void openMapView() {
        this.inMapView = true;
        this.inWorldScreen = false;
        this.mapViewTick = 0;
        markerX = screenWidth >> 1;
        markerY = screenHeight >> 1;
        this.mapViewStep = (byte) 0;
        this.cursor.setPosition(screenWidth >> 1, screenHeight >> 1);
        this.cursor.setAction(1);
        this.cursor.setFrame(0);
    }

    /**
     * Map view steps: 0 plays the opening animation, 1 scrolls the map in steps of 5, and 2 plays
     * the closing animation and gives control back.
     */
    private void updateMapView() {
        this.mapViewTick++;
        switch (this.mapViewStep) {
            case 0:
                this.cursor.update();
                if (this.cursor.getFrame() == this.cursor.getFrameCount() - 1) {
                    this.mapViewStep = (byte) 1;
                    return;
                }
                return;
            case 1:
                // Each direction accepts either of two key codes.
                if (isDown(4096) || isDown(4)) {
                    this.miniMap.scrollUp(5);
                }
                if (isDown(8192) || isDown(256)) {
                    this.miniMap.scrollDown(5);
                }
                if (isDown(16384) || isDown(16)) {
                    this.miniMap.scrollLeft(5);
                }
                if (isDown(32768) || isDown(64)) {
                    this.miniMap.scrollRight(5);
                }
                // The same keys that open the map view also close it.
                if (justPressed(131072) || justPressed(1)) {
                    this.cursor.setAction(2);
                    this.mapViewStep = (byte) 2;
                    return;
                }
                return;
            case 2:
                this.cursor.update();
                if (this.cursor.getFrame() == this.cursor.getFrameCount() - 1) {
                    // mapViewStep stays 2 afterwards. The next entry resets it.
                    this.inMapView = false;
                    this.inWorldScreen = true;
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void drawMapView(Graphics graphics) {
        switch (this.mapViewStep) {
            case 0:
                sprites[50].draw(graphics, this.cursor.getX(), this.cursor.getY(), this.cursor.getFrameId(), this.cursor.getTransform());
                return;
            case 1:
                sprites[50].draw(graphics, this.cursor.getX(), this.cursor.getY(), 4, this.cursor.getTransform());
                // The map is clipped to its 132 by 159 window, offset 21 and 18 from the origin.
                graphics.setClip(0 + originX + 21, 0 + originY + 18, 132, 159);
                this.miniMap.draw(graphics);
                // The marker shows for 2 ticks and hides for 2. Only role 0 has a marker sprite.
                if ((this.mapViewTick % 4) < 2) {
                    switch (player.getRole()) {
                        case 0:
                            sprites[0].draw(graphics, markerX, markerY, 113, 0);
                            break;
                    }
                }
                // The full clip is restored before the hint text, which lies outside the map
                // window.
                graphics.setClip(0, 0, screenWidth, screenHeight);
                drawRightText(graphics, 16777215, 10066329, GameTextTable.softKeyLabels[1]);
                return;
            case 2:
                sprites[50].draw(graphics, this.cursor.getX(), this.cursor.getY(), this.cursor.getFrameId(), this.cursor.getTransform());
                return;
            default:
                return;
        }
    }

    private void updateGameLogic() {
        int skillX = 0;
        int skillY = 0;
        this.logicTick++;
        switch (storyStage) {
            // Story stages run no gameplay here.
            case 0:
            case 30:
            case 50:
            case 70:
            case 90:
            case 110:
                openStoryScene();
                return;
            case 10:
            case 20:
            case 40:
            case 60:
            case 80:
                // Any play stage before 100 jumps to the story scene at stage 90 once the player
                // reaches level 15 in state 0.
                if (player.getLevel() >= 15 && player.getState() == 0) {
                    storyStage = 90;
                    this.dialogState = (byte) 0;
                    pageIndex = (byte) 5;
                }
                break;
            case 100:
                // Stage 100 hands over to the final scene at level 20.
                if (player.getLevel() >= 20 && player.getState() == 0) {
                    storyStage = 110;
                    this.dialogState = (byte) 0;
                    pageIndex = (byte) 5;
                    break;
                }
                break;
        }
        // The first play tick after a story scene picks the level from player level and stage:
        // below 15 before stage 80 loads 0, below 15 from stage 80 loads 1, 15 to 19 loads 2.
        // Every branch returns, so that tick does no other work.
        if (this.levelTipPending && currentLevel <= 2) {
            if (player.getLevel() < 15 && storyStage < 80) {
                this.levelTipPending = false;
                openLevelTip((byte) 0);
                return;
            } else if (player.getLevel() < 15 && storyStage >= 80) {
                this.levelTipPending = false;
                openLevelTip((byte) 1);
                return;
            } else if (player.getLevel() >= 15 && player.getLevel() < 20) {
                this.levelTipPending = false;
                openLevelTip((byte) 2);
                return;
            } else {
                return;
            }
        }
        // On the fourth level index the first play stage jumps to stage 20, clears the collected
        // count and loads level 3. No return follows, so the rest of the tick still runs.
        if (this.levelTipPending && currentLevel == 3 && storyStage == 10) {
            storyStage = 20;
            missionProgress = 0;
            this.levelTipPending = false;
            openLevelTip((byte) 3);
        }
        // Rage time drains only in states 0 and 1. When it runs out, rage is cleared and rage time
        // is set to 40 for the slowed state 6 that follows.
        if (player.isPowered()) {
            if (player.getState() == 0 || player.getState() == 1) {
                player.setRageTime(player.getRageTime() - 1);
            }
            if (player.getRageTime() <= 0) {
                player.setEnergy(0);
                player.setRageTime(40);
                player.setPowered(false);
                playDirectionalAction((byte) 2, (byte) 10, (byte) 18);
                player.setSpeed((byte) 5);
                player.setState((byte) 6);
            }
        } else if (player.getEnergy() >= 100 && justPressed(512)) {
            player.setPowered(true);
            player.setSpeed((byte) 10);
            player.setRageTime(250);
        }
        int slot;
        if (justPressed(2048)) {
            // An empty or used up quick slot is only refilled on this press, from the first valid
            // type 4 item. Nothing is consumed until the next press.
            if (!player.getQuickSlot(4).isUsed() || player.getQuickSlot(4).getCount() <= 0) {
                for (slot = 0; slot < player.getItemCount(); slot++) {
                    if (player.getItem(slot).isUsed() && player.getItem(slot).getType() == 4) {
                        player.assignQuickSlot((byte) 4, (byte) 4, player.getItem(slot).getItemId());
                        break;
                    }
                }
            } else {
                // One use lowers both the quick slot count and the linked inventory count, then
                // restores HP from the item table entry for that item id.
                player.getQuickSlot(4).setCount(player.getQuickSlot(4).getCount() - 1);
                player.getItem(player.getQuickSlot(4).getInventoryIndex()).setCount(player.getItem(player.getQuickSlot(4).getInventoryIndex()).getCount() - 1);
                player.addHp(items[player.getQuickSlot(4).getItemId()].getHpRestore());
                // At zero the slot is emptied and the next valid type 4 item, if any, fills it.
                if (player.getQuickSlot(4).getCount() == 0) {
                    player.removeItem(player.getQuickSlot(4).getInventoryIndex());
                    player.unequip(4);
                    slot = 0;
                    while (slot < player.getItemCount()) {
                        if (player.getItem(slot).isUsed() && player.getItem(slot).getType() == 4) {
                            player.assignQuickSlot((byte) 4, (byte) 4, player.getItem(slot).getItemId());
                            break;
                        } else {
                            slot++;
                        }
                    }
                }
            }
        }
        if (justPressed(1024)) {
            // Same rule as slot 4, for type 5 items and MP.
            if (!player.getQuickSlot(5).isUsed() || player.getQuickSlot(5).getCount() <= 0) {
                for (slot = 0; slot < player.getItemCount(); slot++) {
                    if (player.getItem(slot).isUsed() && player.getItem(slot).getType() == 5) {
                        player.assignQuickSlot((byte) 5, (byte) 5, player.getItem(slot).getItemId());
                        break;
                    }
                }
            } else {
                player.getQuickSlot(5).setCount(player.getQuickSlot(5).getCount() - 1);
                player.getItem(player.getQuickSlot(5).getInventoryIndex()).setCount(player.getItem(player.getQuickSlot(5).getInventoryIndex()).getCount() - 1);
                player.addMp(items[player.getQuickSlot(5).getItemId()].getMpRestore());
                if (player.getQuickSlot(5).getCount() == 0) {
                    player.removeItem(player.getQuickSlot(5).getInventoryIndex());
                    player.unequip(5);
                    slot = 0;
                    while (slot < player.getItemCount()) {
                        if (player.getItem(slot).isUsed() && player.getItem(slot).getType() == 5) {
                            player.assignQuickSlot((byte) 5, (byte) 5, player.getItem(slot).getItemId());
                            break;
                        } else {
                            slot++;
                        }
                    }
                }
            }
        }
        switch (player.getState()) {
            case 0:
                onDirectionReleased((byte) 2, (byte) 10, (byte) 18);
                onDirectionDown((byte) 3, (byte) 11, (byte) 19);
                // Attacks and skills unlock only past level index 3. These held checks are not
                // exclusive, so several may act in the same tick in this order.
                if (currentLevel > 3) {
                    if (justPressed(262144) || justPressed(32)) {
                        playDirectionalAction((byte) 4, (byte) 12, (byte) 20);
                        this.attackStep = (byte) 0;
                        player.setState((byte) 1);
                    }
                    if (justPressed(2)) {
                        this.activeSkill = (byte) 0;
                        // The skill starts only if its MP cost could be spent.
                        if (player.spendMp(this.skillTemplates[this.activeSkill].getMpCost())) {
                            startSkillAction((byte) 5, (byte) 13, (byte) 21, 18);
                        }
                    }
                    if (justPressed(8)) {
                        this.activeSkill = (byte) 1;
                        if (player.spendMp(this.skillTemplates[this.activeSkill].getMpCost())) {
                            startSkillAction((byte) 24, (byte) 24, (byte) 24, 10);
                        }
                    }
                    if (justPressed(128)) {
                        player.stopMove();
                        player.setAction((byte) 8, 2);
                        player.setStateTimer(20);
                        player.setState((byte) 5);
                    }
                }
                // Menu, second menu and map keys first reset the player to the standing action for
                // the facing.
                if (justPressed(131072)) {
                    playDirectionalAction((byte) 2, (byte) 10, (byte) 18);
                    openMenu();
                }
                if (justPressed(65536)) {
                    playDirectionalAction((byte) 2, (byte) 10, (byte) 18);
                    openGameMenu();
                }
                // Key 1 clears the map view and enters it.
                if (justPressed(1)) {
                    this.miniMap.reset();
                    openMapView();
                }
                break;
            case 1:
                if (player.getFrame() == player.getFrameCount() - 1) {
                    playDirectionalAction((byte) 2, (byte) 10, (byte) 18);
                    player.setState((byte) 0);
                }
                checkPlayerAttack();
                break;
            case 2:
                player.setDelay(player.getDelay() - 1);
                // Ends at 1, not 0, then reenables auto move and lets the player update again.
                if (player.getDelay() <= 1) {
                    this.autoMove = true;
                    bossActive = false;
                    player.setState((byte) 3);
                }
                break;
            case 3:
                switch (this.activeSkill) {
                    case 0:
                    case 3:
                        player.setSkillTimer(player.getSkillTimer() - 1);
                        if (player.getFrame() == player.getFrameCount() - 1) {
                            playDirectionalAction((byte) 2, (byte) 10, (byte) 18);
                            player.setState((byte) 0);
                        }
                        // One trap is placed on the tick the skill timer reaches 17. Facing only
                        // picks the byte arguments. skillX is still 0 here because no other
                        // case ran in this call.
                        if (player.getSkillTimer() == 17) {
                            int px = player.getX();
                            int py = player.getY();
                            switch (player.getDirection()) {
                                case 2:
                                    spawnSkill(this.activeSkill, (byte) 2, px, py, skillX, 0, 0, 0, (byte) 0, 0, 0);
                                    break;
                                case 4:
                                    spawnSkill(this.activeSkill, (byte) 0, px, py, skillX, 0, 0, 0, (byte) 2, 0, 0);
                                    break;
                                case 6:
                                    spawnSkill(this.activeSkill, (byte) 0, px, py, skillX, 0, 0, 0, (byte) 0, 0, 0);
                                    break;
                                case 8:
                                    spawnSkill(this.activeSkill, (byte) 1, px, py, skillX, 0, 0, 0, (byte) 0, 0, 0);
                                    break;
                            }
                        }
                        break;
                    case 1:
                        player.setSkillTimer(player.getSkillTimer() - 1);
                        if (player.getFrame() == player.getFrameCount() - 1) {
                            playDirectionalAction((byte) 2, (byte) 10, (byte) 18);
                            player.setState((byte) 0);
                        }
                        if (player.getSkillTimer() == 9) {
                            int px = player.getX();
                            int py = player.getY();
                            int angleStep = 45;
                            // eight projectiles spread evenly around the player
                            for (int k = 7; k >= 0; k--) {
                                // The multiply binds before >> 8, so the product is shifted rather
                                // than the speed alone, and RandomUtil.cos and sin are treated as
                                // values scaled by 256. k * 45 runs over 315 down to 0 degrees.
                                spawnSkill(this.activeSkill, (byte) 0, px, py, 0, RandomUtil.cos(k * angleStep) * this.skillTemplates[this.activeSkill].getSpeed() >> 8, RandomUtil.sin(k * angleStep) * this.skillTemplates[this.activeSkill].getSpeed() >> 8, 0, (byte) 0, 40, 0);
                            }
                            break;
                        }
                        break;
                    case 2:
                        player.setSkillTimer(player.getSkillTimer() - 1);
                        // This skill ends on the timer, not the animation, and fires a ring of
                        // eight every 20 ticks until then.
                        if (player.getSkillTimer() == 0) {
                            playDirectionalAction((byte) 2, (byte) 10, (byte) 18);
                            player.setState((byte) 0);
                            break;
                        } else if (player.getSkillTimer() % 20 == 0) {
                            int px = player.getX();
                            int py = player.getY();
                            skillX = 0;
                            int angleStep = 45;
                            for (int k = 7; k >= 0; k--) {
                                spawnSkill(this.activeSkill, (byte) 0, px, py, skillX, RandomUtil.cos(k * angleStep) * this.skillTemplates[this.activeSkill].getSpeed() >> 8, RandomUtil.sin(k * angleStep) * this.skillTemplates[this.activeSkill].getSpeed() >> 8, 0, (byte) 0, 20, 0);
                            }
                            break;
                        }
                        break;
                    case 4:
                        player.setSkillTimer(player.getSkillTimer() - 1);
                        if (player.getFrame() == player.getFrameCount() - 1) {
                            // Frames from 9 onward repeat while the timer runs, so the skill is
                            // not ended by the animation.
                            player.setFrame(9);
                        }
                        if (player.getSkillTimer() == 85) {
                            playDirectionalAction((byte) 2, (byte) 10, (byte) 18);
                            player.setState((byte) 0);
                        }
                        // Traps appear every third tick from 97 down to 88: above, right, below,
                        // then left of the player at 20 pixels. The last argument pairs with each
                        // offset as 270, 0, 90 and 180. The state ends at 85, 12 ticks after the
                        // first trap.
                        if (player.getSkillTimer() == 97) {
                            int px = player.getX();
                            int py = player.getY();
                            spawnSkill(this.activeSkill, (byte) 0, px, py - 20, 0, 0, 0, 0, (byte) 0, 80, 270);
                        }
                        if (player.getSkillTimer() == 94) {
                            int px = player.getX();
                            int py = player.getY();
                            spawnSkill(this.activeSkill, (byte) 0, px + 20, py, 0, 0, 0, 0, (byte) 0, 80, 0);
                        }
                        if (player.getSkillTimer() == 91) {
                            int px = player.getX();
                            int py = player.getY();
                            spawnSkill(this.activeSkill, (byte) 0, px, py + 20, 0, 0, 0, 0, (byte) 0, 80, 90);
                        }
                        if (player.getSkillTimer() == 88) {
                            int px = player.getX();
                            int py = player.getY();
                            spawnSkill(this.activeSkill, (byte) 0, px - 20, py, 0, 0, 0, 0, (byte) 0, 80, 180);
                        }
                        break;
                    case 5:
                        player.setSkillTimer(player.getSkillTimer() - 1);
                        if (player.getFrame() == player.getFrameCount() - 1) {
                            player.setFrame(9);
                        }
                        if (player.getSkillTimer() == 0) {
                            playDirectionalAction((byte) 2, (byte) 10, (byte) 18);
                            player.setState((byte) 0);
                            break;
                        } else if (player.getSkillTimer() % 2 == 0) {
                            // Each new trap starts past the right edge of the view. With a 176
                            // pixel screen, x lies from the camera x + 176 to about the camera x +
                            // 322, and y stays 30 pixels inside the top and bottom of the view.
                            skillX = this.camera.getX() + screenWidth + RandomUtil.between(0, screenWidth - 30);
                            skillY = this.camera.getY() + RandomUtil.between(30, screenHeight - 30);
                            int skillZ = screenHeight;
                            // The horizontal step is minus half the skill width, so these traps
                            // move toward the left.
                            spawnSkill(this.activeSkill, (byte) 0, skillX, skillY, skillZ, -(this.skillTemplates[this.activeSkill].getWidth() >> 1), 0, this.skillTemplates[this.activeSkill].getHeight() >> 1, (byte) 0, 0, 0);
                            break;
                        }
                        break;
                }
                break;
            case 4:
                // logicTick is a byte and wraps from 127 to -128. The byte range has an even
                // length and Java's % keeps the sign, so -127 % 2 is -1 and the shake still
                // alternates across the wrap. The two opposite 1 pixel moves cancel over each pair
                // of ticks.
                if (this.logicTick % 2 == 0) {
                    player.setPosition(player.getX() - 1, player.getY() - 1);
                } else {
                    player.setPosition(player.getX() + 1, player.getY() + 1);
                }
                if (player.getStateTimer() < 0) {
                    player.setState((byte) 0);
                }
                break;
            case 5:
                if (player.getStateTimer() < 0) {
                    player.setState((byte) 0);
                }
                break;
            case 6:
                player.setRageTime(player.getRageTime() - 1);
                if (player.getRageTime() <= 0) {
                    player.setState((byte) 0);
                }
                break;
            case 7:
                this.letterboxHeight += 5;
                // The gauge climbs 5 per tick and stops at 60, which takes 12 ticks.
                if (this.letterboxHeight >= 60) {
                    this.letterboxHeight = 60;
                }
                // At timer 0 the dialog opens once. Below 0 each tick runs the confirm dialog or
                // returns to page 2.
                if (player.getStateTimer() == 0) {
                    this.cursor.setPosition(screenWidth >> 1, screenHeight >> 1);
                    this.cursor.setAction(4);
                    this.cursor.setFrame(0);
                    openDialog(GameTextTable.retryMessage, (byte) 0);
                }
                if (player.getStateTimer() < 0) {
                    if (this.confirming) {
                        updateNoticeDialog();
                        break;
                    }
                    this.dialogState = (byte) 0;
                    pageIndex = (byte) 2;
                    break;
                }
                break;
            case 8:
                if (scrollDialog(this.currentChat, this.currentSpeakers)) {
                    player.setState((byte) 0);
                    break;
                }
                break;
        }
        if (this.battleScene.exitTriggered) {
            this.needsRedraw = true;
            this.active = false;
            this.paintEnabled = false;
            // Integer division maps exitSide into even styles: 0 to 3 give 0, 4 to 7 give 2, 8
            // to 11 give 4, 12 to 15 give 6. A wipeStyle outside 0 to 6 falls through the switch and
            // keeps the old wipeBandCount and wipeStep.
            this.wipeStyle = (byte) ((this.battleScene.exitSide / 4) * 2);
            switch (this.wipeStyle) {
                case 0:
                    // Chapters 0 and 4 size the scroll from the screen height, 2 and 6 from the
                    // width, as dimension / 16 + 8. A 208 pixel height gives 13 + 8 = 21.
                    this.wipeBandCount = (screenHeight / 16) + 8;
                    this.wipeStep = this.wipeBandCount;
                    break;
                case 2:
                    this.wipeBandCount = (screenWidth / 16) + 8;
                    this.wipeStep = 0;
                    break;
                case 4:
                    this.wipeBandCount = (screenHeight / 16) + 8;
                    this.wipeStep = 0;
                    break;
                case 6:
                    this.wipeBandCount = (screenWidth / 16) + 8;
                    this.wipeStep = this.wipeBandCount;
                    break;
            }
            // Returning here skips the battleScene update, the state timer decrement and the player
            // update, so the tick that finds the exit advances nothing else.
            return;
        }
        this.battleScene.update((byte) 0, (byte) 2);
        // Every state that waits on the state timer depends on this decrement. A timer set to 20
        // is seen at 19 on the next tick and first reads below zero on the 21st tick after it was
        // set.
        player.setStateTimer(player.getStateTimer() - 1);
        // While bossActive is set the player is frozen. State 2 clears it.
        if (!bossActive) {
            player.update();
        }
    }

    // Picks the player's action by facing direction: 8 is up, 2 is down, 4 and 6 are the sides.
    private void playDirectionalAction(byte upAction, byte downAction, byte sideAction) {
        switch (player.getDirection()) {
            case 2:
                player.setAction((byte) 2, downAction);
                return;
            case 4:
                player.setAction((byte) 4, sideAction);
                return;
            case 6:
                player.setAction((byte) 6, sideAction);
                return;
            case 8:
                player.setAction((byte) 8, upAction);
                return;
            default:
                return;
        }
    }

    private void checkPlayerAttack() {
        Enemy[] boss = placedEnemies;
        if (player.getFrame() == player.getAttackFrame(this.attackStep)) {
            for (int i = 0; i < boss.length; i++) {
                if (!boss[i].isActive()) {
                    continue;
                }
                switch (boss[i].getVariant()) {
                    default:
                        continue;
                    case 0:
                        switch (player.getDirection()) {
                            default:
                                continue;
                            case 2:
                                if (boss[i].getState() != 4 && boss[i].getState() != 5 && player.hitsEnemy(boss[i], boss[i].getX(), boss[i].getY(), 0, player.getX(), player.getY(), player.getAttackBox((byte) 1, this.attackStep), 1)) {
                                    boss[i].setHitTimer(8);
                                    if (player.canHit(boss[i].getLevel())) {
                                        this.damage(i);
                                        if (boss[i].getHp() <= 0) {
                                            this.die(i);
                                        } else {
                                            boss[i].setMove((byte) 8, 0);
                                            this.setHurt(i);
                                        }
                                    } else {
                                        this.setStatusWalkNext(i);
                                    }
                                }
                                continue;
                            case 4:
                                if (boss[i].getState() != 4 && boss[i].getState() != 5 && player.hitsEnemy(boss[i], boss[i].getX(), boss[i].getY(), 0, player.getX(), player.getY(), player.getAttackBox((byte) 3, this.attackStep), 1)) {
                                    boss[i].setHitTimer(8);
                                    if (player.canHit(boss[i].getLevel())) {
                                        this.damage(i);
                                        if (boss[i].getHp() <= 0) {
                                            this.die(i);
                                        } else {
                                            boss[i].setMove((byte) 6, 6);
                                            this.setHurt(i);
                                        }
                                    } else {
                                        this.setStatusWalkNext(i);
                                    }
                                }
                                continue;
                            case 6:
                                if (boss[i].getState() != 4 && boss[i].getState() != 5 && player.hitsEnemy(boss[i], boss[i].getX(), boss[i].getY(), 0, player.getX(), player.getY(), player.getAttackBox((byte) 2, this.attackStep), 1)) {
                                    boss[i].setHitTimer(8);
                                    if (player.canHit(boss[i].getLevel())) {
                                        this.damage(i);
                                        if (boss[i].getHp() <= 0) {
                                            this.die(i);
                                        } else {
                                            boss[i].setMove((byte) 4, 6);
                                            this.setHurt(i);
                                        }
                                    } else {
                                        this.setStatusWalkNext(i);
                                    }
                                }
                                continue;
                            case 8:
                                if (boss[i].getState() != 4 && boss[i].getState() != 5 && player.hitsEnemy(boss[i], boss[i].getX(), boss[i].getY(), 0, player.getX(), player.getY(), player.getAttackBox((byte) 0, this.attackStep), 1)) {
                                    boss[i].setHitTimer(8);
                                    if (player.canHit(boss[i].getLevel())) {
                                        this.damage(i);
                                        if (boss[i].getHp() <= 0) {
                                            this.die(i);
                                        } else {
                                            boss[i].setMove((byte) 2, 3);
                                            this.setHurt(i);
                                        }
                                    } else {
                                        this.setStatusWalkNext(i);
                                    }
                                }
                                continue;
                        }
                    case 1:
                        switch (player.getDirection()) {
                            default:
                                continue;
                            case 2:
                                if (boss[i].getState() != 4 && boss[i].getState() != 5 && player.hitsEnemy(boss[i], boss[i].getX(), boss[i].getY(), 0, player.getX(), player.getY(), player.getAttackBox((byte) 1, this.attackStep), 1)) {
                                    boss[i].setHitTimer(8);
                                    if (player.canHit(boss[i].getLevel())) {
                                        this.damage(i);
                                        if (boss[i].getHp() <= 0) {
                                            this.die(i);
                                        } else {
                                            boss[i].setMove((byte) 8, (byte) 0);
                                            this.setHurt(i);
                                        }
                                    } else {
                                        this.setStatusWalkNext(i);
                                    }
                                }
                                continue;
                            case 4:
                                if (boss[i].getState() != 4 && boss[i].getState() != 5 && player.hitsEnemy(boss[i], boss[i].getX(), boss[i].getY(), 0, player.getX(), player.getY(), player.getAttackBox((byte) 3, this.attackStep), 1)) {
                                    boss[i].setHitTimer(8);
                                    if (player.canHit(boss[i].getLevel())) {
                                        this.damage(i);
                                        if (boss[i].getHp() <= 0) {
                                            this.die(i);
                                        } else {
                                            boss[i].setMove((byte) 6, (byte) 0);
                                            this.setHurt(i);
                                        }
                                    } else {
                                        this.setStatusWalkNext(i);
                                    }
                                }
                                continue;
                            case 6:
                                if (boss[i].getState() != 4 && boss[i].getState() != 5 && player.hitsEnemy(boss[i], boss[i].getX(), boss[i].getY(), 0, player.getX(), player.getY(), player.getAttackBox((byte) 2, this.attackStep), 1)) {
                                    boss[i].setHitTimer(8);
                                    if (player.canHit(boss[i].getLevel())) {
                                        damage(i);
                                        if (boss[i].getHp() <= 0) {
                                            this.die(i);
                                        } else {
                                            boss[i].setMove((byte) 4, (byte) 3);
                                            this.setHurt(i);
                                        }
                                    } else {
                                        this.setStatusWalkNext(i);
                                    }
                                }
                                continue;
                            case 8:
                                if (boss[i].getState() != 4 && boss[i].getState() != 5 && player.hitsEnemy(boss[i], boss[i].getX(), boss[i].getY(), 0, player.getX(), player.getY(), player.getAttackBox((byte) 0, this.attackStep), 1)) {
                                    boss[i].setHitTimer(8);
                                    if (player.canHit(boss[i].getLevel())) {
                                        damage(i);
                                        if (boss[i].getHp() <= 0) {
                                            this.die(i);
                                        } else {
                                            boss[i].setMove((byte) 2, (byte) 3);
                                            this.setHurt(i);
                                        }
                                    } else {
                                        this.setStatusWalkNext(i);
                                    }
                                }
                                continue;
                        }
                }
            }
            this.attackStep += 1;
            if (this.attackStep >= player.getAttackFrameCount()) {
                this.attackStep = 0;
            }
        }
    }

    private void damage(int idx) {
        Enemy[] boss = placedEnemies;
        boss[idx].setWalkNext(false);
        boss[idx].setIncomingAttack(player.getAttack());
        boss[idx].setHealth(boss[idx].getHp() - boss[idx].getDamage());
    }

    private void die(int idx) {
        Enemy[] boss = placedEnemies;
        boss[idx].resetAnimation();
        boss[idx].setState((byte) 4);
        boss[idx].setCounter(300);
        this.spawnVisualEffect((byte) 6, (byte) RandomUtil.between(1, 3), boss[idx].getX(), boss[idx].getY(), 0, 0, 0, 0, (byte) 0, 0, 0);
        if (player.getMode() == 0) {
            player.addExperience(boss[idx].getLevel());
            if (player.getEnergy() < 100) {
                player.setEnergy(player.getEnergy() + 10);
            }
            if (player.getExp() >= player.getMaxExp()) {
                player.levelUp();
                player.setAction((byte) 8, 2);
                player.setStateTimer(20);
                player.setState((byte) 5);
            }
        }
        boolean[] dropFlags = boss[idx].getDrops();
        for (int i = 0; i < dropFlags.length; ++i) {
            if (dropFlags[i] && i <= 2) {
                this.spawnDrop((short) 0, boss[idx].getDropItem(i), boss[idx].getX() + RandomUtil.between(-20, 20), boss[idx].getY() + RandomUtil.between(-20, 20), 200);
            }
            if (dropFlags[i] && i >= 3 && i <= 5) {
                this.spawnDrop((short) 1, boss[idx].getDropItem(i), boss[idx].getX() + RandomUtil.between(-20, 20), boss[idx].getY() + RandomUtil.between(-20, 20), 200);
            }
            if (dropFlags[i] && i >= 6 && i <= 8) {
                this.spawnDrop((short) 2, boss[idx].getDropItem(i), boss[idx].getX() + RandomUtil.between(-20, 20), boss[idx].getY() + RandomUtil.between(-20, 20), 200);
            }
        }
        if (triggerTick % 10 >= 4 && boss[idx].getDropGold() != 0) {
            this.spawnDrop((short) 3, boss[idx].getDropGold(), boss[idx].getX(), boss[idx].getY() + 20, 200);
        }
    }

    private void setHurt(int idx) {
        Enemy[] boss = placedEnemies;
        boss[idx].resetAnimation();
        boss[idx].setState((byte) 3);
        boss[idx].setDelay(2);
    }

    private void setStatusWalkNext(int idx) {
        Enemy[] boss = placedEnemies;
        boss[idx].setWalkNext(true);
    }

    private void onDirectionReleased(byte frame2, byte frame3, byte frame4) {
        if (GameCanvas.wasReleased(8192) || GameCanvas.wasReleased(256)) {
            player.stopMove();
            player.setAction((byte) 8, frame2);
        }
        if (GameCanvas.wasReleased(4096) || GameCanvas.wasReleased(4)) {
            player.stopMove();
            player.setAction((byte) 2, frame3);
        }
        if (GameCanvas.wasReleased(32768) || GameCanvas.wasReleased(64)) {
            player.stopMove();
            player.setAction((byte) 6, frame4);
        }
        if (GameCanvas.wasReleased(16384) || GameCanvas.wasReleased(16)) {
            player.stopMove();
            player.setAction((byte) 4, frame4);
        }
    }

    private void onDirectionDown(byte frame2, byte frame3, byte frame4) {
        if (isDown(8192) || isDown(256)) {
            keyHold = 8192;
            player.setStep8(player.getSpeed());
            player.setAction((byte) 8, frame2);
            this.battleScene.setScroll(0);
            this.battleScene.scroll8((byte) 0, (byte) 1);
        }
        if (isDown(4096) || isDown(4)) {
            keyHold = 4096;
            player.setStep2(player.getSpeed());
            player.setAction((byte) 2, frame3);
            this.battleScene.setScroll(0);
            this.battleScene.scroll2(0, 1);
        }
        if (isDown(32768) || isDown(64)) {
            keyHold = 32768;
            player.setStep6(player.getSpeed());
            player.setAction((byte) 6, frame4);
            this.battleScene.setScroll(0);
            this.battleScene.scroll6((byte) 0, (byte) 1);
        }
        if (isDown(16384) || isDown(16)) {
            keyHold = 16384;
            player.setStep4(player.getSpeed());
            player.setAction((byte) 4, frame4);
            this.battleScene.setScroll(0);
            this.battleScene.scroll4((byte) 0, (byte) 1);
        }
    }

    private void startSkillAction(byte frame8, byte frame2, byte frameSide, int skillIdx) {
        switch (player.getDirection()) {
            default:
                break;
            case 2:
                player.setAnimation(frame2);
                break;
            case 4:
                player.setAnimation(frameSide);
                break;
            case 6:
                player.setAnimation(frameSide);
                break;
            case 8:
                player.setAnimation(frame8);
                break;
        }
        player.setSkillType(this.skillTemplates[activeSkill].getType());
        player.setSkillTimer(skillIdx);
        player.setState((byte) 3);
    }

    private void applyWeaponLook(int spriteId) {
        Sprite[] actorSheets = sprites;
        imgChanged = false;
        try {
            int w = actorSheets[0].getImage().getWidth();
            int h = actorSheets[0].getImage().getHeight();
            Image currentImage = Image.createImage(w, h);
            Graphics g = currentImage.getGraphics();
            g.setColor(0xFFFF00);
            g.fillRect(0, 0, w, h);

            int weaponLookIndex;
            if (spriteId >= 0 && spriteId <= 1) {
                weaponLookIndex = 0;
            } else if (spriteId >= 2 && spriteId <= 3) {
                weaponLookIndex = 16;
            } else if (spriteId >= 4 && spriteId <= 5) {
                weaponLookIndex = 22;
            } else if (spriteId >= 6 && spriteId <= 9) {
                weaponLookIndex = 24;
            } else {
                weaponLookIndex = 24;
            }

            Image newImage = Image.createImage("/gw" + (weaponLookIndex) + ".png");
            g.setClip(73, 0, w - 73, h);
            g.drawImage(actorSheets[0].getImage(), 0, 0, 0);
            g.setClip(0, 55, w, h - 55);
            g.drawImage(actorSheets[0].getImage(), 0, 0, 0);

            g.setClip(0, 0, w, h);
            g.drawImage(newImage, 0, 0, 0);

            // Make every pixel of the top-left colour fully transparent
            int rgb[] = new int[w * h];
            currentImage.getRGB(rgb, 0, w, 0, 0, w, h);
            int valueRGB = rgb[0];
            for (int i = 0; i < rgb.length; i++) {
                if (rgb[i] == valueRGB) {
                    rgb[i] = rgb[i] & 0x00FFFFFF;
                }
            }

            currentImage = Image.createRGBImage(rgb, w, h, true);
            actorSheets[0].setImage(currentImage);
            imgChanged = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void spawnVisualEffect(byte templateId, byte idImage, int x, int y, int z, int vx, int vy, int vz, byte actionEf, int dur, int oy) {
        Effect[] effectSlots = effectPool;
        for (int i = effectSlots.length - 1; i >= 0; i--) {
            if (effectSlots[i].getStatus() != 0) {
                continue;
            }
            effectSlots[i] = new Effect();
            effectSlots[i].copyFrom(effects[templateId]);
            effectSlots[i].setFrameCount((byte) effects[templateId].getFrameCount());
            effectSlots[i].setFrameData(effects[templateId].getFrameData());
            effectSlots[i].setFrameTimes(effects[templateId].getFrameTimes());
            effectSlots[i].setImage((int) idImage);
            effectSlots[i].setStatus((byte) 1);
            effectSlots[i].setVisible(true);
            effectSlots[i].setPosition(x, y, z);
            effectSlots[i].setFrame(0);
            if (actionEf == '\u0002') {
                effectSlots[i].setTransform(2);
            } else {
                effectSlots[i].setTransform(0);
            }
            effectSlots[i].setVx(vx);
            effectSlots[i].setVy(vy);
            effectSlots[i].setVz(vz);
            effectSlots[i].setDuration(dur);
            effectSlots[i].setOffsetY(oy);
            break;
        }
    }

    private void spawnSkill(byte templateId, byte idImage, int x, int y, int z, int targetX, int targetY, int speed, byte actionEf, int dur, int oy) {
        Magic[] skillSlots = skillPool;
        for (int i = skillSlots.length - 1; i >= 0; i--) {
            if (skillSlots[i].getStatus() != 0) {
                continue;
            }
            skillSlots[i] = new Magic();
            skillSlots[i].copyFrom(skillTemplates[templateId]);
            skillSlots[i].setId(templateId);
            skillSlots[i].setImage((int) idImage);
            skillSlots[i].setStatus((byte) 1);
            skillSlots[i].setVisible(true);
            skillSlots[i].setPosition(x, y, z);
            skillSlots[i].setFrame(0);
            if (actionEf == '\u0002') {
                skillSlots[i].setTransform(2);
            } else {
                skillSlots[i].setTransform(0);
            }
            skillSlots[i].setVx(targetX);
            skillSlots[i].setVy(targetY);
            skillSlots[i].setVz(speed);
            skillSlots[i].setDuration(dur);
            skillSlots[i].setAngle(oy);
            break;
        }
    }

    private void checkSkillHits(int poolIdx, int idx, int idImage) {
        Enemy[] boss = placedEnemies;
        Magic[] skillSlots = skillPool;
        for (int i = 0; i < boss.length; i++) {
            if (!boss[i].isActive()) {
                continue;
            }
            if (boss[i].getState() != 4 && boss[i].getState() != 5 && skillSlots[poolIdx].hitsEnemy(boss[i], boss[i].getX(), boss[i].getY(), 0, skillSlots[poolIdx].getX(), skillSlots[poolIdx].getY(), skillTemplates[idx].getHitBox(idImage), 1)) {
                boss[i].setHitTimer(8);
                this.applySkillDamage(i, idx);
                if (boss[i].getHp() <= 0) {
                    this.die(i);
                } else {
                    boss[i].setMove((byte) 2, 3);
                    this.setHurt(i);
                }
            }
        }
    }

    private void applySkillDamage(int enemyIdx, int idx) {
        Enemy[] boss = placedEnemies;
        boss[enemyIdx].setWalkNext(false);
        boss[enemyIdx].setIncomingAttack(skillTemplates[idx].getAttack());
        boss[enemyIdx].setHealth(boss[enemyIdx].getHp() - boss[enemyIdx].getDamage());
    }

    private void spawnDrop(short type, short dropItemId, int x, int y, int d) {
        for (int i = this.droppedItems.length - 1; i >= 0; --i) {
            if (this.droppedItems[i].getStatus() != 0) {
                continue;
            }
            this.droppedItems[i] = new Drop();
            this.droppedItems[i].copyFrom(this.dropTemplate);
            this.droppedItems[i].setItemId(dropItemId);
            switch (type) {
                case 0: {
                    if (dropItemId >= 0 && dropItemId <= 48) {
                        this.droppedItems[i].setType((short) 7);
                    } else if (dropItemId >= 49 && dropItemId <= 89) {
                        this.droppedItems[i].setType((short) 8);
                    } else if (dropItemId >= 90 && dropItemId <= 92) {
                        this.droppedItems[i].setType((short) 4);
                    } else if (dropItemId >= 93 && dropItemId <= 95) {
                        this.droppedItems[i].setType((short) 5);
                    } else {
                        this.droppedItems[i].setType((short) 6);
                    }
                    this.droppedItems[i].setImage(2);
                    break;
                }
                case 1: {
                    if (dropItemId >= 0 && dropItemId <= 11) {
                        this.droppedItems[i].setType((short) 0);
                    } else if (dropItemId >= 12 && dropItemId <= 25) {
                        this.droppedItems[i].setType((short) 1);
                    } else if (dropItemId >= 26 && dropItemId <= 38) {
                        this.droppedItems[i].setType((short) 3);
                    }
                    this.droppedItems[i].setImage(0);
                    break;
                }
                case 2: {
                    this.droppedItems[i].setType((short) 2);
                    this.droppedItems[i].setImage(0);
                    break;
                }
                case 3: {
                    this.droppedItems[i].setType((short) 9);
                    this.droppedItems[i].setImage(1);
                    break;
                }
            }
            this.droppedItems[i].setStatus((byte) 1);
            this.droppedItems[i].setVisible(true);
            this.droppedItems[i].setPosition(x, y, 0);
            this.droppedItems[i].setFrame(0);
            this.droppedItems[i].setTimer(d);
            break;
        }
    }

    private void updateDrops() {
        for (int i = this.droppedItems.length - 1; i >= 0; --i) {
            switch (this.droppedItems[i].getStatus()) {
                default:
                    break;
                case 0: {
                    this.droppedItems[i].setVisible(false);
                    break;
                }
                case 1: {
                    if (this.battleScene.isOnScreen(this.droppedItems[i].getX(), this.droppedItems[i].getY(), this.droppedItems[i].getZ(), this.droppedItems[i].getSize(), this.droppedItems[i].getSize() >> 1)) {
                        this.droppedItems[i].setVisible(true);
                    } else {
                        this.droppedItems[i].setVisible(false);
                    }
                    this.droppedItems[i].update();
                    this.droppedItems[i].setTimer(this.droppedItems[i].getTimer() - 1);
                    if (this.droppedItems[i].getTimer() <= 0) {
                        this.droppedItems[i].setStatus((byte) 0);
                        break;
                    }
                    if (this.droppedItems[i].getTimer() <= 50) {
                        if (this.droppedItems[i].getTimer() % 2 == 0) {
                            this.droppedItems[i].setVisible(true);
                        } else {
                            this.droppedItems[i].setVisible(false);
                        }
                    }
                    // check whether the player picks the item up
                    if (this.droppedItems[i].touches(player, player.getX(), player.getY(), 1, droppedItems[i].getX(), droppedItems[i].getY(), 0, 1)) {
                        if (this.droppedItems[i].getType() == 9) {
                            this.droppedItems[i].setVisible(false);
                            this.droppedItems[i].setStatus((byte) 2);
                            this.droppedItems[i].setTimer(10);
                            player.addGold(this.droppedItems[i].getItemId());
                        } else {
                            this.droppedItems[i].setVisible(false);
                            this.droppedItems[i].setStatus((byte) 2);
                            this.droppedItems[i].setTimer(10);
                            player.addItem((byte) this.droppedItems[i].getType(), this.droppedItems[i].getItemId(), 1, (short) 0);
                            switch (storyStage) {
                                case 20: {
                                    if (droppedItems[i].getType() == 7 && items[droppedItems[i].getItemId()].getId() == 42) {
                                        missionProgress++;
                                        if (missionProgress >= 10) {
                                            storyStage = 30;
                                            dialogState = 0;
                                            pageIndex = 5;
                                        }
                                    }
                                }
                                break;
                                case 40: {
                                    if (droppedItems[i].getType() == 7 && items[droppedItems[i].getItemId()].getId() == 43) {
                                        missionProgress++;
                                        if (missionProgress >= 20) {
                                            storyStage = 50;
                                            dialogState = 0;
                                            pageIndex = 5;
                                        }
                                    }
                                }
                                break;
                                case 60: {
                                    if (droppedItems[i].getType() == 7 && items[droppedItems[i].getItemId()].getId() == 44) {
                                        missionProgress++;
                                        if (missionProgress >= 20) {
                                            storyStage = 70;
                                            dialogState = 0;
                                            pageIndex = 5;
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                    break;
                }
                case 2: {
                    this.droppedItems[i].setTimer(this.droppedItems[i].getTimer() - 1);
                    if (this.droppedItems[i].getTimer() <= 0) {
                        this.droppedItems[i].setStatus((byte) 0);
                        break;
                    }
                    break;
                }
            }
        }
    }

    private void spawnProjectile(short owner, byte templateId, byte idImage, int x, int y, int z, int targetX, int targetY, int speed, byte actionEf, int dur, int oy) {
        for (int i = this.missilePool.length - 1; i >= 0; --i) {
            if (this.missilePool[i].getStatus() != 0) {
                continue;
            }
            this.missilePool[i] = new Magic();
            this.missilePool[i].copyFrom(this.missileTemplates[templateId]);
            this.missilePool[i].setOwner(owner);
            this.missilePool[i].setId(templateId);
            this.missilePool[i].setImage((int) idImage);
            this.missilePool[i].setStatus((byte) 1);
            this.missilePool[i].setVisible(true);
            this.missilePool[i].setPosition(x, y, z);
            this.missilePool[i].setFrame(0);
            if (actionEf == '\u0002') {
                this.missilePool[i].setTransform(2);
            } else {
                this.missilePool[i].setTransform(0);
            }
            this.missilePool[i].setVx(targetX);
            this.missilePool[i].setVy(targetY);
            this.missilePool[i].setVz(speed);
            this.missilePool[i].setDuration(dur);
            this.missilePool[i].setAngle(oy);
            break;
        }
    }

    private void updateMissiles() {
        for (int i = this.missilePool.length - 1; i >= 0; --i) {
            switch (this.missilePool[i].getMoveType()) {
                default:
                    break;
                case 0: {
                    switch (this.missilePool[i].getStatus()) {
                        default:
                            break;
                        case 1: {
                            if (this.missilePool[i].getFrame() == this.missileTemplates[this.missilePool[i].getId()].getHitFrame()) {
                                this.checkMissileHit(this.missilePool[i].getId(), i, this.missilePool[i].getOwner());
                            }
                            if (this.missilePool[i].getFrame() == this.missilePool[i].getFrameCount() - 1) {
                                this.missilePool[i].setStatus((byte) 0);
                                this.missilePool[i].setVisible(false);
                            }
                            this.missilePool[i].update();
                            break;
                        }
                    }
                    break;
                }
                case 1: {
                    switch (this.missilePool[i].getStatus()) {
                        default:
                            break;
                        case 1: {
                            if (this.missilePool[i].getFrame() == this.missileTemplates[this.missilePool[i].getId()].getHitFrame()) {
                                this.checkMissileHit(this.missilePool[i].getId(), i, this.missilePool[i].getOwner());
                            }
                            if (this.missilePool[i].getFrame() == this.missilePool[i].getFrameCount() - 1) {
                                this.missilePool[i].setStatus((byte) 0);
                                this.missilePool[i].setVisible(false);
                            }
                            this.missilePool[i].move();
                            this.missilePool[i].update();
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

    private void checkMissileHit(byte missileType, int missileIdx, int owner) {
        if ((player.getState() == 0 || player.getState() == 1) && this.missilePool[missileIdx].hitsPlayer(player, player.getX(), player.getY(), 0, this.missilePool[missileIdx].getX(), this.missilePool[missileIdx].getY(), this.missileTemplates[missileType].getHitBox(0), 1)) {
            player.setHitTimer(8);
            if (this.placedEnemies[owner].hitPlayer(player)) {
                this.applyHitDamage(owner);
                if (player.getHp() > 0) {
                    player.setStateTimer(2);
                    player.setState((byte) 4);
                    this.playDirectionalAction((byte) 2, (byte) 10, (byte) 18);
                } else {
                    this.startPlayerDeath();
                }
            } else {
                player.setBlocked(true);
            }
        }
    }
/**
 * Canvas for the whole game; pageIndex picks the screen painted by paintScreen, and subStage, facingX
 * and panelMode pick the view within it.
 */


	private void updateSkills() {
		// Goes from last to first, and every branch leaves its unit before the next one starts, so
		// the order is only the order of the collision checks.
		for (int i = skillPool.length - 1; i >= 0; i--) {

			switch (skillPool[i].getType()) {

			case 0:// 砍
			case 3:// 本体攻击

				switch (skillPool[i].getState()) {
				case 1:
					// The last frame is checked before nextFrame, so an ended unit is set
					// inactive but still advances one frame in this tick.
					if (skillPool[i].getFrame() == skillPool[i].getFrameCount() - 1) {
						skillPool[i].setState((byte) 0);
						skillPool[i].setActive(false);
					}
					// The hit frame comes from skillTemplates[activeSkill], not from the unit itself, so
					// every unit checks collisions against the active unit's timing.
					if (skillPool[i].getFrame() == skillTemplates[activeSkill].getHitFrame()) {
						// Each variant passes its own last argument: left blade 2, right blade 0,
						// chop 1.
						switch (skillPool[i].getAnimation()) {
						case 0:// 左刀
							checkSkillHits(i, activeSkill, 2);
							break;

						case 1:// 右刀
							checkSkillHits(i, activeSkill, 0);
							break;

						case 2:// 砍
							checkSkillHits(i, activeSkill, 1);
							break;
						}
					}
					skillPool[i].nextFrame();
					break;

				case 2:
					break;
				}
				break;

			default:

				break;

			case 1:// 齐
				switch (skillPool[i].getState()) {
				case 1:
					// The unit ends only when the decremented lifetime is exactly zero, so it must
					// start positive or it never ends here.
					skillPool[i].setLifetime(skillPool[i].getLifetime() - 1);
					if (skillPool[i].getLifetime() == 0) {
						skillPool[i].setState((byte) 0);
						skillPool[i].setActive(false);
						continue;
					}
					if (skillPool[i].getFrame() == skillTemplates[activeSkill].getHitFrame()) {
						checkSkillHits(i, activeSkill, 0);
					}
					skillPool[i].move();
					skillPool[i].nextFrame();

					continue;
				case 2:
					break;
				}
				break;

			case 2:
				// 斩
				switch (skillPool[i].getState()) {
				case 1:
					skillPool[i].setLifetime(skillPool[i].getLifetime() - 1);
					if (skillPool[i].getLifetime() == 0) {
						skillPool[i].setState((byte) 0);
						skillPool[i].setActive(false);
						continue;
					}
					if (skillPool[i].getFrame() == skillTemplates[activeSkill].getHitFrame()) {
						checkSkillHits(i, activeSkill, 0);
					}
					skillPool[i].move();
					skillPool[i].nextFrame();

					continue;

				case 2:

					break;
				}
				break;

			// 冲刺
			case 4:
				switch (skillPool[i].getState()) {
				case 1:
					// Waits in state 1 until the player's action is 85, then switches to state 2,
					// where it circles the player.
					if (player.getSkillTimer() == 85) {
						skillPool[i].setState((byte) 2);

					}

					skillPool[i].nextFrame();

					continue;
				case 2:
					skillPool[i].setLifetime(skillPool[i].getLifetime() - 1);
					if (skillPool[i].getLifetime() == 0) {
						skillPool[i].setState((byte) 0);
						skillPool[i].setActive(false);
						continue;
					}
					if (skillPool[i].getFrame() == skillTemplates[activeSkill].getHitFrame()) {
						checkSkillHits(i, activeSkill, 0);
					}
					// Adds 5 to the angle each tick. The trig value times 20 is shifted right by
					// 8, i.e. divided by 256, so a value of 256 puts the unit 20 pixels from the
					// player.
					skillPool[i].setAngle(skillPool[i].getAngle() + 5);
					skillPool[i].setPosition(

							player.getX()
									+ (RandomUtil.cos(skillPool[i]
											.getAngle())
											* 20 >> 8),
							player.getY()
									+ (RandomUtil.sin(skillPool[i]
											.getAngle())
											* 20 >> 8), 0);
					// setPosition has already placed the unit on the circle, so move() is applied
					// on top of that each tick.
					skillPool[i].move();
					skillPool[i].nextFrame();
					continue;
				case 3:

					break;
				}

				break;

			// 撞击
			case 5:
				switch (skillPool[i].getState()) {
				case 1:

					// Moves until the distance runs out, then shakes the camera for 6 ticks and
					// switches to action 1 and state 2, where the hit lands and the unit ends on
					// its last frame.
					if (skillPool[i].getZ() > 0) {
						skillPool[i].move();
						skillPool[i].nextFrame();
					} else {
						camera.shaking = true;
						camera.shakeTime = 6;
						skillPool[i].setAction(1);
						skillPool[i].setState((byte) 2);

					}
					continue;

				case 2:
					if (skillPool[i].getFrame() == skillTemplates[activeSkill].getHitFrame()) {

						checkSkillHits(i, activeSkill, 0);
					}
					if (skillPool[i].getFrame() == skillPool[i].getFrameCount() - 1) {
						skillPool[i].setState((byte) 0);
						skillPool[i].setActive(false);
					}
					skillPool[i].nextFrame();
					continue;
				}

				break;

			}

		}
	}

	private void updateEffects() {

		for (int i = effectPool.length - 1; i >= 0; i--) {
			switch (effectPool[i].getType()) {

			case 0:// 传送烟尘

				switch (effectPool[i].getState()) {
				case 1:
					if (effectPool[i].getFrame() == effectPool[i].getFrameCount() - 1) {
						effectPool[i].setState((byte) 0);
						effectPool[i].setActive(false);
					}
					effectPool[i].nextFrame();
					break;
				case 2:
					break;

				}
				break;

			default:

				break;

			case 1:// 荧光
				switch (effectPool[i].getState()) {
				case 1:
					effectPool[i].setLifetime(effectPool[i].getLifetime() - 1);
					// Unlike updateSkills, this uses <= 0, so an effect starting at zero or below
					// still ends on its first tick.
					if (effectPool[i].getLifetime() <= 0) {
						effectPool[i].setState((byte) 0);
						effectPool[i].setActive(false);
						break;
					}
					effectPool[i].nextFrame();
					break;

				case 2:
					break;

				}

				break;

			}
		}
	}

	public void paintScreen(Graphics graphics) {

		graphics.setFont(TextRenderer.font);

		// Pages 2, 5, 6 and 8 all paint the same progress screen.
		switch (pageIndex) {

		case 0:
			paintSplash(graphics);

			break;

		case 1:
			paintMusicPrompt(graphics);

			break;

		case 2:

			paintLoadingBar(graphics);

			break;

		case 3:
			paintPress(graphics);

			break;

		case 4:
			paintTitleMenu(graphics);

			break;

		case 5:

			paintLoadingBar(graphics);

			break;

		case 6:

			paintLoadingBar(graphics);

			break;

		case 7:

			paintWorld(graphics);

			break;

		case 8:

			paintLoadingBar(graphics);

			break;

		}

	}

	private void paintSplash(Graphics graphics) {
		clearScreen(graphics, 0xffffff);
		switch (subStage) {

		case 0:
			// Anchor 20 is TOP|LEFT and 3 is HCENTER|VCENTER. The >> 1 halves the free space: on a
			// 240-wide screen, a 200-wide image goes at x 20.
			graphics.drawImage(
					this.logoImages[0],
					0
							+ (screenWidth - this.logoImages[0].getWidth() >> 1),
					0
							+ (screenHeight - this.logoImages[0]
									.getHeight() >> 1),
					20);
			break;

		case 1:

			graphics.drawImage(
					this.logoImages[1],
					0
							+ (screenWidth - this.logoImages[1].getWidth() >> 1),
					0
							+ (screenHeight - this.logoImages[1]
									.getHeight() >> 1),
					20);

			break;

		case 2:

			paintLogoAnimation(graphics, 2);
			break;

		}
	}

	private void paintLogoAnimation(Graphics graphics, int frame) {
		clearScreen(graphics, 0xffffff);
		graphics.drawImage(this.logoImages[frame], this.logoCenterX, this.logoCenterY,
				3);
		// Builds up to five logo overlays as splashTimer % 5 grows; each one is 4 pixels further
		// left and about 5 higher. logoImages[frame] through logoImages[frame + 5] must all exist.
		if (this.splashTimer % 5 >= 0)
			graphics.drawImage(this.logoImages[(frame + 1)],
					this.logoCenterX - 53 + 1, this.logoCenterY - 24, 0);

		if (this.splashTimer % 5 >= 1)
			graphics.drawImage(this.logoImages[(frame + 2)],
					this.logoCenterX - 57 + 1, this.logoCenterY - 29, 0);

		if (this.splashTimer % 5 >= 2)
			graphics.drawImage(this.logoImages[(frame + 3)],
					this.logoCenterX - 61 + 1, this.logoCenterY - 33, 0);

		if (this.splashTimer % 5 >= 3)
			graphics.drawImage(this.logoImages[(frame + 4)],
					this.logoCenterX - 65 + 1, this.logoCenterY - 38, 0);

		if (this.splashTimer % 5 >= 4)
			graphics.drawImage(this.logoImages[(frame + 5)],
					this.logoCenterX - 69 + 1, this.logoCenterY - 43, 0);
	}

	
	private void paintMusicPrompt(Graphics graphics) {
		Graphics localGraphics = graphics;

		clearScreen(localGraphics, 0x000000);
		String msg = "是 否 开 启 音 乐 ？";

		// 是 否 开 启 音 乐 ？
		TextRenderer.drawOutlinedString(localGraphics, 0xeedd66, 0xaa7722, msg, 0
				+ screenWidth - TextRenderer.font.stringWidth(msg) >> 1,
				0 + (screenHeight >> 3) * 7, 36);

		// 是
		TextRenderer.drawOutlinedString(localGraphics, 0xeedd66, 0xaa7722, "\u662f", 2,
				screenHeight - TextRenderer.font.getHeight() - 2, 20);

		// 否
		TextRenderer.drawOutlinedString(localGraphics, 0xeedd66, 0xaa7722, "\u5426",
				screenWidth - TextRenderer.font.stringWidth("\u5426") - 3,
				screenHeight - TextRenderer.font.getHeight() - 2, 20);

	}

	private void drawLeftSoftKey(Graphics graphics, int color, int shadowColor, String text) {
		TextRenderer.drawOutlinedString(graphics, color, shadowColor, text, 2, 0
				+ screenHeight - TextRenderer.lineHeight - 2, 20);
	}

	private void drawRightText(Graphics graphics, int color, int shadowColor, String text) {
		// Assumes every character is TextRenderer.charWidth wide, so right alignment follows the
		// string length, not the font's measured width.
		TextRenderer.drawOutlinedString(graphics, color, shadowColor, text, 0
				+ screenWidth - text.length() * TextRenderer.charWidth - 2, 0
				+ screenHeight - TextRenderer.lineHeight - 2, 20);
	}
	


	private void paintLoadingBar(Graphics graphics) {

		Graphics localGraphics = graphics;

		clearScreen(localGraphics, 0x000000);

		drawProgressBar(localGraphics, 0x422f0b, 0x8c7432, this.dialogState, 20, screenHeight - 50, screenWidth - 40, 3);
	}

	private void drawProgressBar(Graphics graphics, int borderColor,
			int fillColor, int percent, int x, int y, int width, int height) {

		graphics.setColor(borderColor);

		graphics.drawRect(x - 2, y - 2, width + 4, height + 3);

		graphics.setColor(fillColor);

		// percent is multiplied by 4, so 25 fills the bar. With width 200 and percent 10, the fill
		// is 200 * 40 / 100 = 80 pixels. The border rectangle is 4 wider and 3 taller than the
		// fill.
		graphics.fillRect(x, y, width * (percent * 4) / 100, height);

	}

	private void paintPress(Graphics graphics) {
		switch (this.cursorFlag) {

		case 4:
			Graphics localGraphics = graphics;

			clearScreen(localGraphics, 0xb01f23);

			graphics.drawImage(this.pressKeyImages[0], 0
					+ (screenWidth >> 1), 0
					+ (screenHeight >> 1), 3);

			if (this.blinkTick % 8 < 4) {
				localGraphics.setColor(0xffffff);

				graphics.drawString("\u6309\u4efb\u610f\u952e\u8fdb\u5165", 0
						+ (screenWidth >> 1), 0 + screenHeight
						- TextRenderer.lineHeight - 10, 17);
			}
			break;

		}

	}

	private void paintTitleMenu(Graphics graphics) {

		Graphics localGraphics = graphics;
		clearScreen(localGraphics, 0xb01f23);

		switch (this.facingX) {
		case 0:

			switch (this.panelMode) {

			case 0:

				this.sprites[1].draw(localGraphics, this.animator.getX(),
						this.animator.getY(), this.animator.getFrameId(),
						this.animator.getTransform());
				break;

			case 1:

				this.sprites[1].draw(localGraphics, this.animator.getX(),
						this.animator.getY(), 4,
						this.animator.getTransform());

				for (int i = 0; i < GameTextTable.titleMenu.length; i++)
					TextRenderer.drawOutlinedString(localGraphics, 0xffffff, 0x999999
							, GameTextTable.titleMenu[i], 0
							+ originX + actorHalfWidth, 0
							+ originY + 25 + i * 25, 17);

				// facingY is 1-based here. 0 or a value past titleMenu.length throws an index
				// exception.
				TextRenderer.drawOutlinedString(localGraphics, 0x33ffcc, 0x66ff, GameTextTable.titleMenu[(this.facingY - 1)], 0
						+ originX + actorHalfWidth, 0
						+ originY + 25 + (this.facingY - 1) * 25, 17);

				paintNothing(graphics);
				drawLeftSoftKey(graphics, 0xffffff, 0x999999, GameTextTable.softKeyLabels[0]);
				break;

			case 2:

				this.sprites[1].draw(localGraphics, this.animator.getX(),
						this.animator.getY(), this.animator.getFrameId(),
						this.animator.getTransform());
				break;
			}
			break;

		case 1:

			clearScreen(localGraphics, 0x153648);
			TextRenderer.drawScrollingText(localGraphics, this.storyLines, 20, 100, 150, 110,
					this.titleTick);

			break;

		case 2:

			switch (this.panelMode) {
			case 0:
				this.sprites[1].draw(localGraphics, this.animator.getX(),
						this.animator.getY(), this.animator.getFrameId(),
						this.animator.getTransform());

				break;

			case 1:
				this.sprites[1].draw(localGraphics, this.animator.getX(),
						this.animator.getY(), 4,
						this.animator.getTransform());

				TextRenderer.drawOutlinedString(localGraphics, 0xffffff, 0x999999, GameTextTable.titleMenu[1], 0
						+ originX + actorHalfWidth, 0 + originY
						+ 25, 17);

				for (int i = 0; i < GameTextTable.saveSlotNames.length; i++) {

					TextRenderer.drawOutlinedString(localGraphics, 0xffffff, 0x999999, GameTextTable.saveSlotNames[i], 0
							+ originX + actorHalfWidth, 0
							+ originY + 25 + 20 + i * 45, 17);

					// archiveValid has three entries, so saveSlotNames must have no more than three
					// lines. Rows are 45 pixels apart, with the label at +20 and the date at +45.
					if (archiveValid[i]) {
						TextRenderer.drawOutlinedString(localGraphics, 0xffffff, 0x999999, archiveDates[i][0] + "." + archiveDates[i][1]
								+ "." + archiveDates[i][2]
								+ " "
								+ archiveDates[i][3] + ":"
								+ archiveDates[i][4], 0
								+ originX + actorHalfWidth, 0
								+ originY + 25 + 45 + i * 45, 17);

					} else {
						TextRenderer.drawOutlinedString(localGraphics, 0xffffff, 0x999999, "（无存档）", 0
								+ originX + actorHalfWidth, 0
								+ originY + 25 + 45 + i * 45, 17);
					}
				}

				// itemIndex is 0-based, unlike facingY above, and must stay within saveSlotNames and
				// the three slots.
				TextRenderer.drawOutlinedString(localGraphics, 0x33ffcc, 0x66ff,
						GameTextTable.saveSlotNames[this.itemIndex], 0
								+ originX + actorHalfWidth, 0 + originY
								+ 25 + 20 + this.itemIndex * 45, 17);

				paintNothing(graphics);
				drawLeftSoftKey(graphics, 0xffffff, 0x999999, GameTextTable.softKeyLabels[0]);
				drawRightText(graphics, 0xffffff, 0x999999, GameTextTable.softKeyLabels[1]);

				break;

			case 2:

				this.sprites[1].draw(localGraphics, this.animator.getX(),
						this.animator.getY(), this.animator.getFrameId(),
						this.animator.getTransform());
				break;
			}
			break;

		case 3:
			switch (this.panelMode) {

			case 0:

				this.sprites[1].draw(localGraphics, this.animator.getX(),
						this.animator.getY(), this.animator.getFrameId(),
						this.animator.getTransform());

				break;

			case 1:

				this.sprites[1].draw(localGraphics, this.animator.getX(),
						this.animator.getY(), 4,
						this.animator.getTransform());

				TextRenderer.drawOutlinedString(localGraphics, 0xffffff, 0x999999,
						GameTextTable.titleMenu[2], 0
								+ originX + actorHalfWidth, 0 + originY
								+ 25, 17);

				drawScrollBar(localGraphics, 0x999999, 0, 0
						+ originX + panelWidth - 16, 0 + originY
						+ 25 + TextRenderer.lineHeight, 4, panelHeight
						- 4 * TextRenderer.lineHeight, this.textLineCount,
						this.scrollOffset, this.visibleLines);

				// Clips to visibleLines rows below the title, so every line is drawn but only the
				// rows between scrollOffset and scrollOffset + visibleLines show.
				localGraphics.setColor(0);
				// 设置裁剪区域
				localGraphics.setClip(0 + originX, 0
						+ originY + 25 + TextRenderer.lineHeight,
						panelWidth, this.visibleLines
								* TextRenderer.lineHeight);
				for (int i = 0; i < this.lines.length; i++) {

					localGraphics.drawString(this.lines[i], 0
							+ originX + 23, 0 + originY + 25
							+ (i + 1 - this.scrollOffset)
							* TextRenderer.lineHeight, 20);

				}

				// The clip must go back to the full screen, or drawRightText below, at the
				// screen's bottom, would be clipped away.
				localGraphics.setClip(0, 0, screenWidth,
						screenHeight);

				drawRightText(localGraphics, 0xffffff, 0x999999,
						GameTextTable.softKeyLabels[1]);
				break;

			case 2:

				this.sprites[1].draw(localGraphics, this.animator.getX(),
						this.animator.getY(), this.animator.getFrameId(),
						this.animator.getTransform());

				break;
			}
			break;

		case 4:
			switch (this.panelMode) {

			case 0:

				this.sprites[1].draw(localGraphics, this.animator.getX(),
						this.animator.getY(), this.animator.getFrameId(),
						this.animator.getTransform());

				break;

			case 1:

				this.sprites[1].draw(localGraphics, this.animator.getX(),
						this.animator.getY(), 4,
						this.animator.getTransform());

				TextRenderer.drawOutlinedString(localGraphics, 0xffffff, 0x999999, GameTextTable.titleMenu[3],
						0 + originX + actorHalfWidth, 0
								+ originY + 25, 17);

				TextRenderer.drawOutlinedString(localGraphics, 0xffffff, 0x999999, GameTextTable.musicLabels[0], 0
						+ originX + actorHalfWidth - 40, 0 + originY
						+ 25 + 40, 17);

				TextRenderer.drawOutlinedString(localGraphics, 0xffffff, 0x999999, GameTextTable.musicLabels[1], 0
						+ originX + actorHalfWidth, 0 + originY
						+ 25 + 40, 17);

				TextRenderer.drawOutlinedString(localGraphics, 0xffffff, 0x999999, GameTextTable.musicLabels[2], 0
						+ originX + actorHalfWidth + 40, 0
						+ originY + 25 + 40, 17);

				// musicSetting 0 highlights musicLabels[1] and any other value highlights
				// musicLabels[2]; musicLabels[0] is never highlighted.
				if (musicSetting == 0) {
					TextRenderer.drawOutlinedString(localGraphics, 0x33ffcc, 0x66ff, GameTextTable.musicLabels[1],
							0 + originX + actorHalfWidth, 0
									+ originY + 25 + 40, 17);

				} else {

					TextRenderer.drawOutlinedString(localGraphics, 0x33ffcc, 0x66ff,
							GameTextTable.musicLabels[2],
							0 + originX + actorHalfWidth + 40, 0
									+ originY + 25 + 40, 17);
				}

				paintNothing(graphics);
				drawLeftSoftKey(graphics, 0xffffff, 0x999999, GameTextTable.softKeyLabels[0]);
				drawRightText(graphics, 0xffffff, 0x999999, GameTextTable.softKeyLabels[1]);
				break;

			case 2:
				this.sprites[1].draw(localGraphics, this.animator.getX(),
						this.animator.getY(), this.animator.getFrameId(),
						this.animator.getTransform());
				break;

			}

			break;

		case 5:

			switch (this.panelMode) {

			case 0:

				this.sprites[1].draw(localGraphics, this.animator.getX(),
						this.animator.getY(), this.animator.getFrameId(),
						this.animator.getTransform());

				break;

			case 1:
				this.sprites[1].draw(localGraphics, this.animator.getX(),
						this.animator.getY(), 4,
						this.animator.getTransform());

				TextRenderer.drawOutlinedString(localGraphics, 0xffffff, 0x999999, GameTextTable.titleMenu[4], 0
						+ originX + actorHalfWidth, 0 + originY
						+ 25, 17);

				drawScrollBar(localGraphics, 0x999999, 0, 0
						+ originX + panelWidth - 16, 0 + originY
						+ 25 + TextRenderer.lineHeight, 4, panelHeight
						- 4 * TextRenderer.lineHeight, this.textLineCount,
						this.scrollOffset, this.visibleLines);

				localGraphics.setColor(0);

				localGraphics.setClip(0 + originX, 0
						+ originY + 25 + TextRenderer.lineHeight,
						panelWidth, this.visibleLines
								* TextRenderer.lineHeight);

				for (int i = 0; i < this.lines.length; i++) {

					localGraphics.drawString(this.lines[i], 0
							+ originX + 23, 0 + originY + 25
							+ (i + 1 - this.scrollOffset)
							* TextRenderer.lineHeight, 20);

				}

				localGraphics.setClip(0, 0, screenWidth,
						screenHeight);

				drawRightText(localGraphics, 0xffffff, 0x999999, GameTextTable.softKeyLabels[1]);

				break;

			case 2:
				this.sprites[1].draw(localGraphics, this.animator.getX(),
						this.animator.getY(), this.animator.getFrameId(),
						this.animator.getTransform());
				break;
			}
			break;

		}

	}

	private void drawScrollBar(Graphics graphics, int trackColor, int thumbColor, int x, int y, int width,
			int height, int total, int offset, int visible) {
		
		graphics.setColor(trackColor);

		graphics.fillRect(x, y, width, height);

		graphics.setColor(thumbColor);

		// total must not be zero or the divisions throw. Example: height 100, total 20, offset 3,
		// visible 5 gives a thumb at y + 16, 23 pixels high. visible is capped at total, so the
		// thumb never exceeds the track.
		graphics.fillRect(x + 1, y + offset * height / total + 1, width - 2,
				(visible > total ? total : visible) * height / total - 2);

	}

	private void paintNothing(Graphics graphics) {
	}

	/**
	 * Black bars barHeight high at the top and bottom, each with three 1-pixel lines 1 to 3 pixels
	 * in from its inner edge, darker on the outer two.
	 */
	private void drawLetterbox(Graphics graphics, int barHeight) {

		graphics.setColor(0x000000);

		graphics.fillRect(0, 0, screenWidth, barHeight);

		graphics.fillRect(0, screenHeight - barHeight, screenWidth, barHeight);

		graphics.setColor(0x28221d);

		graphics.drawLine(0, barHeight - 3, screenWidth, barHeight - 3);

		graphics.drawLine(0, barHeight - 1, screenWidth, barHeight - 1);

		graphics.drawLine(0, screenHeight - barHeight + 3, screenWidth,
				screenHeight - barHeight + 3);

		graphics.drawLine(0, screenHeight - barHeight + 1, screenWidth,
				screenHeight - barHeight + 1);

		graphics.setColor(0x3b3028);

		graphics.drawLine(0, barHeight - 2, screenWidth, barHeight - 2);

		graphics.drawLine(0, screenHeight - barHeight + 2, screenWidth,
				screenHeight - barHeight + 2);

	}

	public static void drawRegionSafe(Graphics graphics, Image image, int transform, int x, int y,
			int anchor) {
		// Any exception from drawRegion, for example a bad transform, is dropped, so the image
		// just doesn't appear and nothing is reported.
		try {
			graphics.drawRegion(image, 0, 0, image.getWidth(),
					image.getHeight(), transform, x, y, anchor);
		} catch (Exception localException) {
		}
	}

	private static void drawImageClipped(Graphics graphics, Image image, int clipX, int clipY, int ox, int oy,
			int clipWidth, int clipHeight) {

		// Places the image so its point (ox, oy) lands at (clipX, clipY) and shows only the
		// clipWidth by clipHeight window there. Afterwards the clip is reset to the full screen,
		// not to the caller's clip.
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);

		graphics.drawImage(image, clipX - ox, clipY - oy, 20);

		graphics.setClip(0, 0, screenWidth, screenHeight);

	}

	private void paintWorld(Graphics graphics) {
		
		this.battleScene.draw(graphics, backgroundId);

		// Player state 7 draws letterbox bars letterboxHeight pixels high, and state 8 draws the current
		// layout.
		if (player.getState() == 7) {

			if (this.confirming) {
				paintNoticeDialog(graphics);
			}

			drawLetterbox(graphics, this.letterboxHeight);

		} else if (player.getState() == 8) {
			drawDialog(graphics, this.currentSpeakers);
		}

		// Only the first set flag gets its overlay, in this order. The bottom bar is drawn only
		// when no flag is set and the player is not in state 7 or 8.
		if (this.inUnitPage) {

			paintCharMenu(graphics);

		} else if (this.inTalkScreen) {

			paintGameMenu(graphics);

		} else if (this.inStoryScene) {

			drawStoryScene(graphics);

		} else if (this.inLevelTip) {

			paintLevelTip(graphics);

		} else if (this.inMapView) {

			drawMapView(graphics);

		} else if (this.dealActive) {

			paintShop(graphics);

		} else if ((player.getState() == 7) || (player.getState() == 8)) {
			if (this.confirming) {
				paintNoticeDialog(graphics);
			}
		} else {
			drawHud(graphics);
		}

	} // 菜单页

	private void paintGameMenu(Graphics graphics) {
		switch (page) { // 根据子状态切换绘制内容
		case 0:
			switch (storyStep) {
			case 0:
				sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), cursor.getFrameId(), cursor.getTransform());
				break;
			// Steps 0 and 2 draw only the cursor sprite's current frame. Step 1 draws fixed frame
			// 4 as the backdrop, then the menu text.
			case 1:
				sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), 4, cursor.getTransform());
				for (int i = 0; i < GameTextTable.systemMenu.length; i++) {
					TextRenderer.drawOutlinedString(graphics, 16777215, 10066329, GameTextTable.systemMenu[i], 0 + originX + actorHalfWidth,
							0 + originY + 25 + i * 25, 17);
				}
				// The highlight is drawn over the plain white list entry, so it must come after
				// the loop. listIndex starts at 1, so a value of 0 would index -1 and throw.
				TextRenderer.drawOutlinedString(graphics, 3407820, 26367, GameTextTable.systemMenu[this.listIndex - 1],
						0 + originX + actorHalfWidth, 0 + originY + 25 + (this.listIndex - 1) * 25, 17);
				drawLeftSoftKey(graphics, 16777215, 10066329, GameTextTable.softKeyLabels[0]);
				break;
			case 2:
				sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), cursor.getFrameId(), cursor.getTransform());
				break;
			}
			break;
		case 2:
			switch (storyStep) {
			case 0:
				sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), cursor.getFrameId(), cursor.getTransform());
				break;
			case 1:
				sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), 4, cursor.getTransform());
				TextRenderer.drawOutlinedString(graphics, 16777215, 10066329, GameTextTable.systemMenu[1], 0 + originX + actorHalfWidth,
						0 + originY + 25, 17);
				// Each slot takes 45 px: its label sits at +20 and its date line at +45. Slot 1's
				// label is at originY+90 and its date at originY+115. saveSlotNames may not be longer
				// than the 3-entry slot arrays.
				for (int i = 0; i < GameTextTable.saveSlotNames.length; i++) {
					TextRenderer.drawOutlinedString(graphics, 16777215, 10066329, GameTextTable.saveSlotNames[i], 0 + originX + actorHalfWidth,
							0 + originY + 25 + 20 + i * 45, 17);
					// archiveDates is read only for slots marked valid. Any other slot shows the
					// placeholder text instead.
					if (archiveValid[i]) {
						TextRenderer.drawOutlinedString(graphics, 16777215, 10066329,
								archiveDates[i][0] + "." + archiveDates[i][1] + "." + archiveDates[i][2] + " "
										+ archiveDates[i][3] + ":" + archiveDates[i][4],
								0 + originX + actorHalfWidth, 0 + originY + 25 + 45 + i * 45, 17);
					} else {
						TextRenderer.drawOutlinedString(graphics, 16777215, 10066329, "（无存档）", 0 + originX + actorHalfWidth,
								0 + originY + 25 + 45 + i * 45, 17);
					}
				}
				// Unlike listIndex, itemIndex is 0-based and indexes saveSlotNames directly.
				TextRenderer.drawOutlinedString(graphics, 3407820, 26367, GameTextTable.saveSlotNames[itemIndex], 0 + originX + actorHalfWidth,
						0 + originY + 25 + 20 + itemIndex * 45, 17);
				drawLeftSoftKey(graphics, 16777215, 10066329, GameTextTable.softKeyLabels[0]);
				drawRightText(graphics, 16777215, 10066329, GameTextTable.softKeyLabels[1]);
				break;
			case 2:
				sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), cursor.getFrameId(), cursor.getTransform());
				break;
			}
			break;
		case 3:
			switch (storyStep) {
			case 0:
				sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), cursor.getFrameId(), cursor.getTransform());
				break;
			case 1:
				sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), 4, cursor.getTransform());
				TextRenderer.drawOutlinedString(graphics, 16777215, 10066329, GameTextTable.systemMenu[2], 0 + originX + actorHalfWidth,
						0 + originY + 25, 17);
				drawScrollBar(graphics, 10066329, 0, 0 + originX + panelWidth - 16, 0 + originY + 25 + TextRenderer.lineHeight, 4,
						panelHeight - 4 * TextRenderer.lineHeight, textLineCount, scrollOffset, visibleLines);
				graphics.setColor(0);
				// The clip starts one line below the title and is visibleLines rows tall. Lines
				// scrolled above or below that band are cut off, not skipped.
				graphics.setClip(0 + originX, 0 + originY + 25 + TextRenderer.lineHeight, panelWidth, visibleLines * TextRenderer.lineHeight);
				for (int i = 0; i < lines.length; i++) {
					// Line i lands on row (i + 1 - scrollOffset). With scrollOffset 2, line 2 sits
					// in the first row under the title.
					graphics.drawString(lines[i], 0 + originX + 23, 0 + originY + 25 + (i + 1 - scrollOffset) * TextRenderer.lineHeight,
							20);
				}
				// The clip is restored before the soft-key text is drawn; otherwise the soft-key
				// text would be clipped to the scroll band.
				graphics.setClip(0, 0, screenWidth, screenHeight);
				drawRightText(graphics, 16777215, 10066329, GameTextTable.softKeyLabels[1]);
				break;
			case 2:
				sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), cursor.getFrameId(), cursor.getTransform());
				break;
			}
			break;
		case 4:
			switch (storyStep) {
			case 0:
				sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), cursor.getFrameId(), cursor.getTransform());
				break;
			case 1:
				sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), 4, cursor.getTransform());
				TextRenderer.drawOutlinedString(graphics, 16777215, 10066329, GameTextTable.systemMenu[3], 0 + originX + actorHalfWidth,
						0 + originY + 25, 17);
				TextRenderer.drawOutlinedString(graphics, 16777215, 10066329, GameTextTable.musicLabels[0], 0 + originX + actorHalfWidth - 40,
						0 + originY + 25 + 40, 17);
				TextRenderer.drawOutlinedString(graphics, 16777215, 10066329, GameTextTable.musicLabels[1], 0 + originX + actorHalfWidth,
						0 + originY + 25 + 40, 17);
				TextRenderer.drawOutlinedString(graphics, 16777215, 10066329, GameTextTable.musicLabels[2], 0 + originX + actorHalfWidth + 40,
						0 + originY + 25 + 40, 17);
				// The three labels sit at -40, 0 and +40 px from centre. Difficulty 0
				// re-highlights the middle label, and any other value re-highlights the right one.
				if (musicSetting == 0)
					TextRenderer.drawOutlinedString(graphics, 3407820, 26367, GameTextTable.musicLabels[1], 0 + originX + actorHalfWidth,
							0 + originY + 25 + 40, 17);
				else
					TextRenderer.drawOutlinedString(graphics, 3407820, 26367, GameTextTable.musicLabels[2],
							0 + originX + actorHalfWidth + 40, 0 + originY + 25 + 40, 17);

				drawLeftSoftKey(graphics, 16777215, 10066329, GameTextTable.softKeyLabels[0]);
				drawRightText(graphics, 16777215, 10066329, GameTextTable.softKeyLabels[1]);
				break;
			case 2:
				sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), cursor.getFrameId(), cursor.getTransform());
				break;
			}
			break;
		case 5:
			switch (storyStep) {
			case 0:
				sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), cursor.getFrameId(), cursor.getTransform());
				break;
			case 1:
				sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), 4, cursor.getTransform());
				TextRenderer.drawOutlinedString(graphics, 16777215, 10066329, GameTextTable.systemMenu[4], 0 + originX + actorHalfWidth,
						0 + originY + 25, 17);
				drawScrollBar(graphics, 10066329, 0, 0 + originX + panelWidth - 16, 0 + originY + 25 + TextRenderer.lineHeight, 4,
						panelHeight - 4 * TextRenderer.lineHeight, textLineCount, scrollOffset, visibleLines);
				graphics.setColor(0);
				graphics.setClip(0 + originX, 0 + originY + 25 + TextRenderer.lineHeight, panelWidth, visibleLines * TextRenderer.lineHeight);
				for (int i = 0; i < lines.length; i++) {
					graphics.drawString(lines[i], 0 + originX + 23, 0 + originY + 25 + (i + 1 - scrollOffset) * TextRenderer.lineHeight,
							20);
				}
				graphics.setClip(0, 0, screenWidth, screenHeight);
				drawRightText(graphics, 16777215, 10066329, GameTextTable.softKeyLabels[1]);
				break;
			case 2:
				sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), cursor.getFrameId(), cursor.getTransform());
				break;
			}
			break;
		}
	}

	private void paintCharMenu(Graphics graphics) {// 根据内部子状态绘制
		switch (currentPage) {
		case 0:
			switch (menuState) {
			case 0:
				sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), cursor.getFrameId(), cursor.getTransform());
				break;
			case 1: {// 冒险时的菜单UI绘制
				sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), 4, cursor.getTransform());
				// Only menu mode 0 draws the list. Other modes show just the backdrop frame and
				// the soft keys.
				switch (player.getMode()) {
				case 0:
					for (int i = 0; i < GameTextTable.characterMenu.length; i++) {
						TextRenderer.drawOutlinedString(graphics, 16777215, 10066329, GameTextTable.characterMenu[i], 0 + originX + actorHalfWidth,
								0 + originY + 25 + i * 25, 17);
					}
					// menuSelected is 1-based like listIndex. A value of 0 would index -1.
					TextRenderer.drawOutlinedString(graphics, 3407820, 26367, GameTextTable.characterMenu[menuSelected - 1],
							0 + originX + actorHalfWidth, 0 + originY + 25 + (menuSelected - 1) * 25, 17);
					break;
				}
				drawLeftSoftKey(graphics, 16777215, 10066329, GameTextTable.softKeyLabels[0]);
				drawRightText(graphics, 16777215, 10066329, GameTextTable.softKeyLabels[1]);
			}
				break;
			case 2:
				sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), cursor.getFrameId(), cursor.getTransform());
			}
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			// Pages 1 to 6 share the same enter/exit frames, so paintCharMenuPage decides between the
			// cursor frame and the page body.
			paintCharMenuPage(graphics, currentPage);
			break;
		}
	}

	private void paintCharMenuPage(Graphics graphics, int currentPage) {
		switch (menuState) {
		case 0:
			sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), cursor.getFrameId(), cursor.getTransform());
			break;
		case 1:
			switch (currentPage) {
			case 1:// 绘制状态1
				paintStatusPage(graphics);
				break;
			case 2:// 绘制状态2
				paintEquipPage(graphics);
				break;
			case 3:// 绘制状态3
				paintInventoryGrid(graphics);
				break;
			case 4:// 绘制状态4
				paintSkillTab(graphics);
				break;
			case 5:// 绘制状态5
				paintInlayPage(graphics);
				break;
			case 6:// 绘制状态6
				paintTaskPage(graphics);
				break;
			}
			break;
		case 2:
			sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), cursor.getFrameId(), cursor.getTransform());
			break;
		}
	}

	private void paintStatusPage(Graphics graphics) { // 绘制首页
		sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), 4, cursor.getTransform());
		sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), 9, cursor.getTransform());
		graphics.drawImage(uiImages[4], 0 + originX + 22, 0 + originY + 17, 20);
		// drawFilledGauge takes (max, current), but drawValueOfMax takes (current, max). Keep
		// each call's order as it is.
		drawFilledGauge(graphics, 13762590, 0 + originX + 80, 0 + originY + 17, 30, 4, player.getMaxHp(), player.getHp());
		drawValueOfMax(graphics, uiImages[8], 0 + originX + 80 + 30 + 10, 0 + originY + 17, player.getHp(), player.getMaxHp());
		drawFilledGauge(graphics, 37119, 0 + originX + 80, 0 + originY + 17 + 13, 30, 4, player.getMaxMp(), player.getMp());
		drawValueOfMax(graphics, uiImages[8], 0 + originX + 80 + 30 + 10, 0 + originY + 17 + 13, player.getMp(), player.getMaxMp());
		// Energy has no max getter here. It is drawn against a fixed 100.
		drawFilledGauge(graphics, 9634047, 0 + originX + 80, 0 + originY + 17 + 26, 30, 4, 100, player.getEnergy());
		drawValueOfMax(graphics, uiImages[8], 0 + originX + 80 + 30 + 10, 0 + originY + 17 + 26, player.getEnergy(), 100);
		drawNumber(graphics, uiImages[1], 0 + originX + 55, 0 + originY + 52, 2, player.getLevel());
		drawFilledGauge(graphics, 3800840, 0 + originX + 80 - 10, 0 + originY + 17 + 39, 80, 4, player.getMaxExp(), player.getExp());
		// The tab highlight frame is 10 + attrSelected, so attrSelected 0 selects frame 10.
		sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), 9 + (attrSelected + 1), cursor.getTransform());
		for (int i = 0; i < 4; i++) {// 绘制各种属性
			// The four attribute rows sit at +64, +77, +90 and +103.
			drawNumber(graphics, uiImages[0], 0 + originX + 140 - 80, 0 + originY + 64 + i * 13, 2, player.getAttribute(i));
			// The increase marker appears beside every attribute only while unspent points remain.
			if (player.getAttrPoints() != 0)
				graphics.drawImage(uiImages[7], 0 + originX + 140, 0 + originY + 64 + i * 13, 20);
		}
		// The point count takes the fifth row, at 64 + 4 × 13 = +116.
		drawNumber(graphics, uiImages[1], 0 + originX + 140 - 40, 0 + originY + 64 + 52, 2, player.getAttrPoints());
		drawValueRange(graphics, uiImages[8], 0 + originX + 70, 0 + originY + 134, player.getMinAttack(), player.getMaxAttack());
		drawNumber(graphics, uiImages[8], 0 + originX + 70, 0 + originY + 134 + 13, 0, player.getDefense());
		drawNumber(graphics, uiImages[8], 0 + originX + 70 + 65, 0 + originY + 134 + 13, 0, player.getMagicDefense());
		graphics.setClip(0 + originX + 25, 0 + originY + 160, 124, 12);
		graphics.setClip(0, 0, screenWidth, screenHeight);
		drawLeftSoftKey(graphics, 16777215, 10066329, GameTextTable.softKeyLabels[0]);
		drawRightText(graphics, 16777215, 10066329, GameTextTable.softKeyLabels[1]);
	}
/**
 * Paints the menu pages. Each paint method switches on its own state byte, and any value outside
 * the listed cases draws nothing more. Positions are offsets from originX and originY.
 */


    /**
     * Draws the page selected by bagPage. Page 0 is a fixed 12-slot grid. Pages 1 and 2 scroll by
     * firstRow and also compare the selected item's requirement with the player. Page 2 adds a
     * choice overlay and can show the detail text.
     */
    private void paintEquipPage(Graphics graphics) {
        this.sprites[50].paint(graphics, this.cursor.getX(), this.cursor.getY(), 4, this.cursor.getTransform());
        this.sprites[50].paint(graphics, this.cursor.getX(), this.cursor.getY(), 14, this.cursor.getTransform());
        int sheetCol = 0;
        int overlayFrame = 15;
        switch (this.equipState) {
            case 0:
                drawGearIcons(graphics);
                // Cursor index 3 uses icon column 0 and overlay frame 15. Indices 1, 2 and 4 use
                // columns 1 to 3 with frame 16. Any other value keeps the defaults of column 0 and
                // frame 15.
                if (this.gearSlot == 3) {
                    sheetCol = 0;
                    overlayFrame = 15;
                } else if (this.gearSlot == 1) {
                    sheetCol = 1;
                    overlayFrame = 16;
                } else if (this.gearSlot == 2) {
                    sheetCol = 2;
                    overlayFrame = 16;
                } else if (this.gearSlot == 4) {
                    sheetCol = 3;
                    overlayFrame = 16;
                }
                // Four columns at a 17 px pitch. For example, slot 6 is drawn at +25+2*17 = +59
                // across and +38+1*17 = +55 down.
                for (int slot = 0; slot < 12; slot++) {
                    if (this.bagPanel.getItem(slot).isUsed()) {
                        drawImageClipped(graphics, uiImages[18], 0 + originX + 25 + (slot % 4 * 17), 0 + originY + 38 + (slot / 4 * 17), sheetCol * 16, 0, 16, 16);
                    }
                }
                this.sprites[50].paint(graphics, this.cursor.getX(), this.cursor.getY(), overlayFrame, this.cursor.getTransform());
                // Index 3 shows a pair built from strength and agility. The other indices show a
                // single stat at index minus one, so 1, 2 and 4 read stats 0, 1 and 3.
                if (this.gearSlot == 3) {
                    drawValueRange(graphics, uiImages[8], 0 + originX + 65, 0 + originY + 103, player.getMinAttack(), player.getMaxAttack());
                } else {
                    drawNumber(graphics, uiImages[8], 0 + originX + 65, 0 + originY + 103, 0, player.getStat((byte) (this.gearSlot - 1)));
                }
                this.sprites[52].paint(graphics, this.selector.getX(), this.selector.getY(), this.selector.getFrameId(), 0);
                paintScrollTextWide(graphics, 0 + originX + 26, 0 + originY + 121 - 8);
                drawLeftSoftKey(graphics, 16777215, 10066329, GameTextTable.softKeyLabels[0]);
                drawRightText(graphics, 16777215, 10066329, GameTextTable.softKeyLabels[1]);
                return;
            case 1:
                drawGearIcons(graphics);
                if (this.gearSlot == 3) {
                    sheetCol = 0;
                    overlayFrame = 15;
                } else if (this.gearSlot == 1) {
                    sheetCol = 1;
                    overlayFrame = 16;
                } else if (this.gearSlot == 2) {
                    sheetCol = 2;
                    overlayFrame = 16;
                } else if (this.gearSlot == 4) {
                    sheetCol = 3;
                    overlayFrame = 16;
                }
                // Three visible rows starting at firstRow. The x position comes from the column
                // alone, and the y position comes from gridRow, the row's place in the window. For
                // example, with firstRow 2, item 13 (row 3, column 1) is drawn in the second
                // visible row at +17, +17.
                int gridRow = 0;
                for (int row = this.firstRow; row < this.firstRow + 3; row++) {
                    for (int col = 0; col < 4; col++) {
                        // The length check stops the last window from reading past the item array
                        // when the final row is only partly filled.
                        if (row * 4 + col < this.bagPanel.getItems().length && this.bagPanel.getItem(row * 4 + col).isUsed()) {
                            drawImageClipped(graphics, uiImages[18], 0 + originX + 25 + ((row * 4 + col) % 4 * 17), 0 + originY + 38 + (((gridRow * 4) + col) / 4 * 17), sheetCol * 16, 0, 16, 16);
                        }
                    }
                    gridRow++;
                }
                this.sprites[50].paint(graphics, this.cursor.getX(), this.cursor.getY(), overlayFrame, this.cursor.getTransform());
                if (this.gearSlot == 3) {
                    drawValueRange(graphics, uiImages[8], 0 + originX + 65, 0 + originY + 103, player.getMinAttack(), player.getMaxAttack());
                } else {
                    drawNumber(graphics, uiImages[8], 0 + originX + 65, 0 + originY + 103, 0, player.getStat((byte) (this.gearSlot - 1)));
                }
                // Compare the selected item's stat with the player's value: higher, lower or equal
                if (this.gearSlot == 3) {
                    // The icon sheet sets the colour: uiImages[10] when the item's stat is above
                    // the player's value, uiImages[11] when it is below, and uiImages[9] when they
                    // are equal. Weapons are checked by maximum attack, armour by the defence of
                    // its slot. equipItemIndex must name an item whose kind index fits the
                    // weapons or armors array.
                    if (weapons[this.bagPanel.getItem(this.equipItemIndex).getKindIndex()].getMaxAttack() > player.getMaxAttack()) {
                        drawImageClipped(graphics, uiImages[10], 0 + originX + 100, 0 + originY + 103, 56, 0, 4, 5);
                        drawValueRange(graphics, uiImages[10], 0 + originX + 100 + 10, 0 + originY + 103, weapons[this.bagPanel.getItem(this.equipItemIndex).getKindIndex()].getMinAttack(), weapons[this.bagPanel.getItem(this.equipItemIndex).getKindIndex()].getMaxAttack());
                    } else if (weapons[this.bagPanel.getItem(this.equipItemIndex).getKindIndex()].getMaxAttack() < player.getMaxAttack()) {
                        drawImageClipped(graphics, uiImages[11], 0 + originX + 100, 0 + originY + 103, 56, 0, 4, 5);
                        drawValueRange(graphics, uiImages[11], 0 + originX + 100 + 10, 0 + originY + 103, weapons[this.bagPanel.getItem(this.equipItemIndex).getKindIndex()].getMinAttack(), weapons[this.bagPanel.getItem(this.equipItemIndex).getKindIndex()].getMaxAttack());
                    } else {
                        drawImageClipped(graphics, uiImages[9], 0 + originX + 100, 0 + originY + 103, 56, 0, 4, 5);
                        drawValueRange(graphics, uiImages[9], 0 + originX + 100 + 10, 0 + originY + 103, weapons[this.bagPanel.getItem(this.equipItemIndex).getKindIndex()].getMinAttack(), weapons[this.bagPanel.getItem(this.equipItemIndex).getKindIndex()].getMaxAttack());
                    }
                } else if (armors[this.bagPanel.getItem(this.equipItemIndex).getKindIndex()].getDefense() > player.getStat((byte) (this.gearSlot - 1))) {
                    drawImageClipped(graphics, uiImages[10], 0 + originX + 75, 0 + originY + 103, 56, 0, 4, 5);
                    drawNumber(graphics, uiImages[10], 0 + originX + 75 + 10, 0 + originY + 103, 0, armors[this.bagPanel.getItem(this.equipItemIndex).getKindIndex()].getDefense());
                } else if (armors[this.bagPanel.getItem(this.equipItemIndex).getKindIndex()].getDefense() < player.getStat((byte) (this.gearSlot - 1))) {
                    drawImageClipped(graphics, uiImages[11], 0 + originX + 75, 0 + originY + 103, 56, 0, 4, 5);
                    drawNumber(graphics, uiImages[11], 0 + originX + 75 + 10, 0 + originY + 103, 0, armors[this.bagPanel.getItem(this.equipItemIndex).getKindIndex()].getDefense());
                } else {
                    drawImageClipped(graphics, uiImages[9], 0 + originX + 75, 0 + originY + 103, 56, 0, 4, 5);
                    drawNumber(graphics, uiImages[9], 0 + originX + 75 + 10, 0 + originY + 103, 0, armors[this.bagPanel.getItem(this.equipItemIndex).getKindIndex()].getDefense());
                }
                this.sprites[52].paint(graphics, this.selector.getX(), this.selector.getY(), this.selector.getFrameId(), 0);
                paintScrollTextWide(graphics, 0 + originX + 26, 0 + originY + 121 - 8);
                drawLeftSoftKey(graphics, 16777215, 10066329, GameTextTable.softKeyLabels[0]);
                drawRightText(graphics, 16777215, 10066329, GameTextTable.softKeyLabels[1]);
                return;
            case 2:
                drawGearIcons(graphics);
                if (this.gearSlot == 3) {
                    sheetCol = 0;
                    overlayFrame = 15;
                } else if (this.gearSlot == 1) {
                    sheetCol = 1;
                    overlayFrame = 16;
                } else if (this.gearSlot == 2) {
                    sheetCol = 2;
                    overlayFrame = 16;
                } else if (this.gearSlot == 4) {
                    sheetCol = 3;
                    overlayFrame = 16;
                }
                int gridRow2 = 0;
                for (int row2 = this.firstRow; row2 < this.firstRow + 3; row2++) {
                    for (int col2 = 0; col2 < 4; col2++) {
                        if (row2 * 4 + col2 < this.bagPanel.getItems().length && this.bagPanel.getItem(row2 * 4 + col2).isUsed()) {
                            drawImageClipped(graphics, uiImages[18], 0 + originX + 25 + ((row2 * 4 + col2) % 4 * 17), 0 + originY + 38 + (((gridRow2 * 4) + col2) / 4 * 17), sheetCol * 16, 0, 16, 16);
                        }
                    }
                    gridRow2++;
                }
                this.sprites[50].paint(graphics, this.cursor.getX(), this.cursor.getY(), overlayFrame, this.cursor.getTransform());
                if (this.gearSlot == 3) {
                    // This repeats the page 1 comparison, because page 2 draws the same readout
                    // underneath its choice overlay.
                    if (weapons[this.bagPanel.getItem(this.equipItemIndex).getKindIndex()].getMaxAttack() > player.getMaxAttack()) {
                        drawImageClipped(graphics, uiImages[10], 0 + originX + 100, 0 + originY + 103, 56, 0, 4, 5);
                        drawValueRange(graphics, uiImages[10], 0 + originX + 100 + 10, 0 + originY + 103, weapons[this.bagPanel.getItem(this.equipItemIndex).getKindIndex()].getMinAttack(), weapons[this.bagPanel.getItem(this.equipItemIndex).getKindIndex()].getMaxAttack());
                    } else if (weapons[this.bagPanel.getItem(this.equipItemIndex).getKindIndex()].getMaxAttack() < player.getMaxAttack()) {
                        drawImageClipped(graphics, uiImages[11], 0 + originX + 100, 0 + originY + 103, 56, 0, 4, 5);
                        drawValueRange(graphics, uiImages[11], 0 + originX + 100 + 10, 0 + originY + 103, weapons[this.bagPanel.getItem(this.equipItemIndex).getKindIndex()].getMinAttack(), weapons[this.bagPanel.getItem(this.equipItemIndex).getKindIndex()].getMaxAttack());
                    } else {
                        drawImageClipped(graphics, uiImages[9], 0 + originX + 100, 0 + originY + 103, 56, 0, 4, 5);
                        drawValueRange(graphics, uiImages[9], 0 + originX + 100 + 10, 0 + originY + 103, weapons[this.bagPanel.getItem(this.equipItemIndex).getKindIndex()].getMinAttack(), weapons[this.bagPanel.getItem(this.equipItemIndex).getKindIndex()].getMaxAttack());
                    }
                } else if (armors[this.bagPanel.getItem(this.equipItemIndex).getKindIndex()].getDefense() > player.getStat((byte) (this.gearSlot - 1))) {
                    drawImageClipped(graphics, uiImages[10], 0 + originX + 75, 0 + originY + 103, 56, 0, 4, 5);
                    drawNumber(graphics, uiImages[10], 0 + originX + 75 + 10, 0 + originY + 103, 0, armors[this.bagPanel.getItem(this.equipItemIndex).getKindIndex()].getDefense());
                } else if (armors[this.bagPanel.getItem(this.equipItemIndex).getKindIndex()].getDefense() < player.getStat((byte) (this.gearSlot - 1))) {
                    drawImageClipped(graphics, uiImages[11], 0 + originX + 75, 0 + originY + 103, 56, 0, 4, 5);
                    drawNumber(graphics, uiImages[11], 0 + originX + 75 + 10, 0 + originY + 103, 0, armors[this.bagPanel.getItem(this.equipItemIndex).getKindIndex()].getDefense());
                } else {
                    drawImageClipped(graphics, uiImages[9], 0 + originX + 75, 0 + originY + 103, 56, 0, 4, 5);
                    drawNumber(graphics, uiImages[9], 0 + originX + 75 + 10, 0 + originY + 103, 0, armors[this.bagPanel.getItem(this.equipItemIndex).getKindIndex()].getDefense());
                }
                this.sprites[52].paint(graphics, this.selector.getX(), this.selector.getY(), this.selector.getFrameId(), 0);
                paintScrollTextWide(graphics, 0 + originX + 26, 0 + originY + 121 - 8);
                // Frames 2 and 3 form the choice box, and frame 4 + equipConfirmSel highlights the option,
                // so equipConfirmSel must stay within the frames that follow 4. The box sits 20 px right
                // of the selector.
                this.sprites[52].paint(graphics, this.selector.getX() + 20, this.selector.getY(), 2, 0);
                this.sprites[52].paint(graphics, this.selector.getX() + 20, this.selector.getY(), 3, 0);
                this.sprites[52].paint(graphics, this.selector.getX() + 20, this.selector.getY(), 4 + this.equipConfirmSel, 0);
                // The detail text is painted after the choice box so that it covers it.
                if (this.confirming) {
                    paintNoticeDialog(graphics);
                }
                // Only the centred prompt is drawn while the choice is open; the right-hand prompt
                // is left out.
                drawLeftSoftKey(graphics, 16777215, 10066329, GameTextTable.softKeyLabels[0]);
                return;
            default:
                return;
        }
    }

    /**
     * Notice overlay. Only state 1 draws text, with every line in alertLines stacked above
     * the cursor. States 0 and 2 repaint the cursor sprite only.
     */
    private void paintNoticeDialog(Graphics graphics) {
        switch (this.errorDialogState) {
            case 0:
                this.sprites[50].paint(graphics, this.cursor.getX(), this.cursor.getY(), this.cursor.getFrameId(), this.cursor.getTransform());
                return;
            case 1:
                this.sprites[50].paint(graphics, this.cursor.getX(), this.cursor.getY(), 8, this.cursor.getTransform());
                graphics.setColor(9196633);
                for (int lineIndex = 0; lineIndex < this.alertLines.length; lineIndex++) {
                    // Anchor 17 is HCENTER|TOP, so each line is centred on the cursor x. Drawing
                    // starts 30 px above the cursor, one lineHeight per line. alertLines must be
                    // non-null in this state.
                    graphics.drawString(this.alertLines[lineIndex], this.cursor.getX(), (this.cursor.getY() - 30) + (lineIndex * TextRenderer.lineHeight), 17);
                }
                return;
            case 2:
                this.sprites[50].paint(graphics, this.cursor.getX(), this.cursor.getY(), this.cursor.getFrameId(), this.cursor.getTransform());
                return;
            default:
                return;
        }
    }

    /**
     * Scrolling text inside a 130 x 60 box at (x, y). detailType 0 scrolls statLines and
     * detailType 1 scrolls descLines. The title and subtitle take the first two rows in both cases.
     */
    private void paintScrollTextWide(Graphics graphics, int x, int y) {
        graphics.setColor(9196633);
        graphics.setClip(x, y, 130, 60);
        switch (this.detailType) {
            case 0:
                // Scroll up one pixel per frame; restart below the box once all lines have passed
                this.detailScrollY--;
                // The wrap point counts the title and subtitle rows as well as the body lines.
                // With 3 lines and a lineHeight of 10, the offset falls to -50 and then jumps back
                // to 10. An empty equipment slot leaves no lines to count.
                if (this.statLines != null && this.detailScrollY <= (-(this.statLines.length + 2)) * TextRenderer.lineHeight) {
                    this.detailScrollY = TextRenderer.lineHeight;
                }
                if (this.title != null) {
                    // Anchor 20 is TOP|LEFT. Each row sits one lineHeight below the previous one,
                    // shifted by the shared scroll offset.
                    graphics.drawString(this.title, x, this.detailScrollY + y, 20);
                }
                if (this.subtitle != null) {
                    graphics.drawString(this.subtitle, x, this.detailScrollY + y + TextRenderer.lineHeight, 20);
                }
                if (this.statLines != null) {
                    for (int lineIndex = 0; lineIndex < this.statLines.length; lineIndex++) {
                        graphics.drawString(this.statLines[lineIndex], x, this.detailScrollY + y + ((lineIndex + 2) * TextRenderer.lineHeight), 20);
                    }
                }
                // The clip is put back to the full screen so that later drawing in the same paint
                // pass is not cut to the text box.
                graphics.setClip(0, 0, screenWidth, screenHeight);
                return;
            case 1:
                this.detailScrollY--;
                if (this.detailScrollY <= (-(this.descLines.length + 2)) * TextRenderer.lineHeight) {
                    this.detailScrollY = TextRenderer.lineHeight;
                }
                if (this.title != null) {
                    graphics.drawString(this.title, x, this.detailScrollY + y, 20);
                }
                if (this.subtitle != null) {
                    graphics.drawString(this.subtitle, x, this.detailScrollY + y + TextRenderer.lineHeight, 20);
                }
                if (this.descLines != null) {
                    for (int lineIndex = 0; lineIndex < this.descLines.length; lineIndex++) {
                        graphics.drawString(this.descLines[lineIndex], x, this.detailScrollY + y + ((lineIndex + 2) * TextRenderer.lineHeight), 20);
                    }
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
                return;
            default:
                return;
        }
    }

    /**
     * Same scrolling as paintScrollTextWide, but clipped to a smaller 125 x 52 box. The box shares
     * the same offset field, so switching between the two does not restart the scroll.
     */
    private void paintScrollTextNarrow(Graphics graphics, int x, int y) {
        graphics.setColor(9196633);
        graphics.setClip(x, y, 125, 52);
        switch (this.detailType) {
            case 0:
                this.detailScrollY--;
                if (this.statLines != null && this.detailScrollY <= (-(this.statLines.length + 2)) * TextRenderer.lineHeight) {
                    this.detailScrollY = TextRenderer.lineHeight;
                }
                if (this.title != null) {
                    graphics.drawString(this.title, x, this.detailScrollY + y, 20);
                }
                if (this.subtitle != null) {
                    graphics.drawString(this.subtitle, x, this.detailScrollY + y + TextRenderer.lineHeight, 20);
                }
                if (this.statLines != null) {
                    for (int lineIndex = 0; lineIndex < this.statLines.length; lineIndex++) {
                        graphics.drawString(this.statLines[lineIndex], x, this.detailScrollY + y + ((lineIndex + 2) * TextRenderer.lineHeight), 20);
                    }
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
                return;
            case 1:
                this.detailScrollY--;
                if (this.detailScrollY <= (-(this.descLines.length + 2)) * TextRenderer.lineHeight) {
                    this.detailScrollY = TextRenderer.lineHeight;
                }
                if (this.title != null) {
                    graphics.drawString(this.title, x, this.detailScrollY + y, 20);
                }
                if (this.subtitle != null) {
                    graphics.drawString(this.subtitle, x, this.detailScrollY + y + TextRenderer.lineHeight, 20);
                }
                if (this.descLines != null) {
                    for (int lineIndex = 0; lineIndex < this.descLines.length; lineIndex++) {
                        graphics.drawString(this.descLines[lineIndex], x, this.detailScrollY + y + ((lineIndex + 2) * TextRenderer.lineHeight), 20);
                    }
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
                return;
            default:
                return;
        }
    }

    /**
     * Draws the 7-column item grid with five visible rows, the gold amount and the scroll gauge.
     * bagState 1 adds a choice overlay on top.
     */
    private void paintInventoryGrid(Graphics graphics) {
        this.sprites[50].paint(graphics, this.cursor.getX(), this.cursor.getY(), 4, this.cursor.getTransform());
        this.sprites[50].paint(graphics, this.cursor.getX(), this.cursor.getY(), 17, this.cursor.getTransform());
        switch (this.bagState) {
            case 0:
                int gridRow = 0;
                // Rows are taken from firstRow, and gridRow places them in the window. For
                // example, with firstRow 1, item 9 (row 1, column 2) is drawn at +23+34 across and
                // +20 down.
                for (int row = this.firstRow; row < this.firstRow + 5; row++) {
                    for (int col = 0; col < 7; col++) {
                        if (row * 7 + col < this.bagPanel.getItems().length && this.bagPanel.getItem(row * 7 + col).isUsed()) {
                            // Map the item kind to its icon column in the sheet
                            int kindIndex;
                            // The kind-to-column mapping is not in order: kind 2 uses column 0,
                            // kinds 0 and 1 use columns 1 and 2, kinds 3 to 5 keep their own
                            // number, kind 8 uses column 7, and every other kind falls back to
                            // column 6.
                            if (this.bagPanel.getItem(row * 7 + col).getKind() == 2) {
                                kindIndex = 0;
                            } else if (this.bagPanel.getItem(row * 7 + col).getKind() == 0) {
                                kindIndex = 1;
                            } else if (this.bagPanel.getItem(row * 7 + col).getKind() == 1) {
                                kindIndex = 2;
                            } else if (this.bagPanel.getItem(row * 7 + col).getKind() == 3) {
                                kindIndex = 3;
                            } else if (this.bagPanel.getItem(row * 7 + col).getKind() == 4) {
                                kindIndex = 4;
                            } else if (this.bagPanel.getItem(row * 7 + col).getKind() == 5) {
                                kindIndex = 5;
                            } else if (this.bagPanel.getItem(row * 7 + col).getKind() == 8) {
                                kindIndex = 7;
                            } else {
                                kindIndex = 6;
                            }
                            drawImageClipped(graphics, uiImages[18], 0 + originX + 23 + ((row * 7 + col) % 7 * 17), 0 + originY + 20 + ((((gridRow * 7) + col) / 7) * 17), kindIndex * 16, 0, 16, 16);
                        }
                    }
                    gridRow++;
                }
                // Gold is always drawn with the uiImages[9] digits, whatever the selection.
                drawNumber(graphics, uiImages[9], 0 + originX + 50, 0 + originY + 108, 0, player.getGold());
                this.sprites[52].paint(graphics, this.selector.getX(), this.selector.getY(), this.selector.getFrameId(), 0);
                // The gauge is 6 x 81 px and is given bagPageCount, the first visible row and the
                // five visible rows, so its thumb follows firstRow.
                drawGauge(graphics, 0 + originX + gaugeX, 0 + originY + gaugeY, 6, 81, this.bagPageCount, this.firstRow, 5);
                // The text box sits 4 px higher than on the main menu page, which uses -8.
                paintScrollTextWide(graphics, 0 + originX + 26, 0 + originY + 121 - 4);
                drawLeftSoftKey(graphics, 16777215, 10066329, GameTextTable.softKeyLabels[0]);
                drawRightText(graphics, 16777215, 10066329, GameTextTable.softKeyLabels[1]);
                return;
            case 1:
                int gridRow2 = 0;
                for (int row2 = this.firstRow; row2 < this.firstRow + 5; row2++) {
                    for (int col2 = 0; col2 < 7; col2++) {
                        if (row2 * 7 + col2 < this.bagPanel.getItems().length && this.bagPanel.getItem(row2 * 7 + col2).isUsed()) {
                            int kindIndex2;
                            if (this.bagPanel.getItem(row2 * 7 + col2).getKind() == 2) {
                                kindIndex2 = 0;
                            } else if (this.bagPanel.getItem(row2 * 7 + col2).getKind() == 0) {
                                kindIndex2 = 1;
                            } else if (this.bagPanel.getItem(row2 * 7 + col2).getKind() == 1) {
                                kindIndex2 = 2;
                            } else if (this.bagPanel.getItem(row2 * 7 + col2).getKind() == 3) {
                                kindIndex2 = 3;
                            } else if (this.bagPanel.getItem(row2 * 7 + col2).getKind() == 4) {
                                kindIndex2 = 4;
                            } else if (this.bagPanel.getItem(row2 * 7 + col2).getKind() == 5) {
                                kindIndex2 = 5;
                            } else if (this.bagPanel.getItem(row2 * 7 + col2).getKind() == 8) {
                                kindIndex2 = 7;
                            } else {
                                kindIndex2 = 6;
                            }
                            drawImageClipped(graphics, uiImages[18], 0 + originX + 23 + ((row2 * 7 + col2) % 7 * 17), 0 + originY + 20 + ((((gridRow2 * 7) + col2) / 7) * 17), kindIndex2 * 16, 0, 16, 16);
                        }
                    }
                    gridRow2++;
                }
                drawNumber(graphics, uiImages[9], 0 + originX + 50, 0 + originY + 108, 0, player.getGold());
                this.sprites[52].paint(graphics, this.selector.getX(), this.selector.getY(), this.selector.getFrameId(), 0);
                drawGauge(graphics, 0 + originX + gaugeX, 0 + originY + gaugeY, 6, 81, this.bagPageCount, this.firstRow, 5);
                paintScrollTextWide(graphics, 0 + originX + 26, 0 + originY + 121 - 4);
                // Choice box for this page: frames 6 and 7 draw the box and frame 9 +
                // bagConfirmSel marks the option. The frames differ from the main menu's 2, 3 and
                // 4 + equipConfirmSel.
                this.sprites[52].paint(graphics, this.selector.getX() + 20, this.selector.getY(), 6, 0);
                this.sprites[52].paint(graphics, this.selector.getX() + 20, this.selector.getY(), 7, 0);
                this.sprites[52].paint(graphics, this.selector.getX() + 20, this.selector.getY(), 9 + this.bagConfirmSel, 0);
                drawLeftSoftKey(graphics, 16777215, 10066329, GameTextTable.softKeyLabels[0]);
                return;
            default:
                return;
        }
    }

    /**
     * Skill page: three icons per magicType and the party info for the highlighted one. Any mode
     * other than 0 stops after the header sprites.
     */
    private void paintSkillTab(Graphics graphics) {
        this.sprites[50].paint(graphics, this.cursor.getX(), this.cursor.getY(), 4, this.cursor.getTransform());
        this.sprites[50].paint(graphics, this.cursor.getX(), this.cursor.getY(), 18, this.cursor.getTransform());
        this.sprites[0].paint(graphics, 0 + originX + 70, 0 + originY + 35, 112, 0);
        switch (this.mode) {
            case 0:
                for (int lineIndex = 0; lineIndex < 3; lineIndex++) {
                    // Each magicType owns three consecutive 16 px icons. For example, magicType 2,
                    // icon 1 reads source x (2*3+1)*16 = 112.
                    drawImageClipped(graphics, uiImages[20], 0 + originX + 58 + (lineIndex * 21), 0 + originY + 86, ((this.magicType * 3) + lineIndex) * 16, 0, 16, 16);
                }
                this.sprites[52].paint(graphics, this.selector.getX(), this.selector.getY(), this.selector.getFrameId(), 0);
                // The index must match the icon grid, so magicType * 3 + skillIndex, for example
                // 2*3+1 = 7.
                drawSkillInfo(graphics, 0 + originX + 26, 0 + originY + 132, (this.magicType * 3) + this.skillIndex);
                drawRightText(graphics, 16777215, 10066329, GameTextTable.softKeyLabels[1]);
                return;
            default:
                return;
        }
    }

    /**
     * Equipment page: two rows of seven items all drawn with icon column 6. After that come the
     * optional scrolling text, a paging arrow and the state overlay.
     */
    private void paintInlayPage(Graphics graphics) {
        int sheetCol = 6;
        int gridRow = 0;
        this.sprites[50].paint(graphics, this.cursor.getX(), this.cursor.getY(), 4, this.cursor.getTransform());
        this.sprites[50].paint(graphics, this.cursor.getX(), this.cursor.getY(), 19, this.cursor.getTransform());
        drawInlayGearIcons(graphics);
        for (int row = this.firstRow; row < this.firstRow + 2; row++) {
            for (int col = 0; col < 7; col++) {
                if (row * 7 + col < this.bagPanel.getItems().length && this.bagPanel.getItem(row * 7 + col).isUsed()) {
                    // The whole grid is shifted 5 px right of the inventory grid. State 0 shifts
                    // the selector by the same 5 px so the two stay aligned.
                    drawImageClipped(graphics, uiImages[18], 0 + originX + 23 + ((row * 7 + col) % 7 * 17) + 5, 0 + originY + 20 + (((gridRow * 7) + col) / 7 * 17), sheetCol * 16, 0, 16, 16);
                }
            }
            gridRow++;
        }
        // The narrow text box is drawn only while inlayItemShown is set. It sits 8 px lower than the
        // inventory page's box.
        if (this.inlayItemShown) {
            paintScrollTextNarrow(graphics, 0 + originX + 26, 0 + originY + 121 - 4 + 8);
        }
        // The arrow appears only when there is more than one item and cursorMoved is set.
        if (this.lastListIndex > 1 && this.cursorMoved) {
            drawArrow(graphics, 0 + originX + 138, 0 + originY + 59, 4);
        }
        switch (this.state) {
            case 0:
                this.sprites[52].paint(graphics, this.selector.getX() + 5, this.selector.getY(), this.selector.getFrameId(), 0);
                drawLeftSoftKey(graphics, 16777215, 10066329, GameTextTable.softKeyLabels[0]);
                drawRightText(graphics, 16777215, 10066329, GameTextTable.softKeyLabels[1]);
                return;
            case 1:
                this.sprites[52].paint(graphics, this.selector.getX() + 20, this.selector.getY(), 2, 0);
                this.sprites[52].paint(graphics, this.selector.getX() + 20, this.selector.getY(), 3, 0);
                // Same choice box frames as the main menu. subIndex picks the highlight, starting
                // at frame 4.
                this.sprites[52].paint(graphics, this.selector.getX() + 20, this.selector.getY(), 4 + this.subIndex, 0);
                drawLeftSoftKey(graphics, 16777215, 10066329, GameTextTable.softKeyLabels[0]);
                return;
            case 2:
                // In this state the selector is drawn at faceMarkX, faceMarkY instead of the selector's
                // own position, so those two fields must hold screen coordinates.
                this.sprites[52].paint(graphics, this.faceMarkX, this.faceMarkY, this.selector.getFrameId(), 0);
                drawLeftSoftKey(graphics, 16777215, 10066329, GameTextTable.softKeyLabels[0]);
                drawRightText(graphics, 16777215, 10066329, GameTextTable.softKeyLabels[1]);
                return;
            case 3:
                // This state draws only the overlay for alertLines, with no prompt text.
                paintNoticeDialog(graphics);
                return;
            default:
                return;
        }
    }
// Drawing code of GameCanvas: the status panel, party and life icons, the bottom bar, gauges,
// gradient bars, value pairs and the digit renderers. Helpers used here and declared with the
// rest of the class: drawImageClipped (static), drawNumber and drawRightText.


    private void paintTaskPage(Graphics graphics) {
        sprites[50].draw(graphics, cursor.getX(), cursor.getY(), 4, cursor.getTransform());
        sprites[50].draw(graphics, cursor.getX(), cursor.getY(), 20, cursor.getTransform());
        // Only messageState 0 draws the message area; in other states just the two cursor sprites
        // appear.
        switch (messageState) {
            case 0:
                // This icon shows only on storyStage 20, 40 and 60, for one frame each.
                switch (storyStage) {
                    case 20:
                    case 40:
                    case 60:
                        drawImageClipped(graphics, uiImages[18], 0 + originX + 44, 0 + originY + 24, 96, 0, 16, 16);
                        break;
                }
                sprites[52].draw(graphics, selector.getX(), selector.getY(), selector.getFrameId(), 0);
                graphics.setColor(9196633);
                // The message lines are clipped to a window starting 5 pixels above the first line
                // and seven lines high less 10, and taskScrollY scrolls the text inside it. The clip
                // is reset afterwards so later drawing in the frame is not cut.
                graphics.setClip(0, 0 + originY + 50 - 5, screenWidth, TextRenderer.lineHeight * 7 - 10);
                for (int i = 0; i < messageLines.length; i++) {
                    graphics.drawString(messageLines[i], 0 + originX + 26, 0 + originY + 50 + i * TextRenderer.lineHeight + taskScrollY, 20);
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
                drawRightText(graphics, 16777215, 10066329, GameTextTable.softKeyLabels[1]);
                break;
        }
    }

    private void drawSkillInfo(Graphics graphics, int x, int y, int index) {
        graphics.setColor(9196633);
        // Text is clipped to a 130x44 box and shifted by skillInfoScrollY, so rows moved outside the box
        // are hidden. index must be a valid slot in skillTemplates.
        graphics.setClip(x, y, 130, 44);
        graphics.drawString(new StringBuffer().append(GameTextTable.skillInfoLabels[0]).append(skillTemplates[index].getName()).toString(), x, y + skillInfoScrollY, 20);
        graphics.drawString(new StringBuffer().append(GameTextTable.skillInfoLabels[1]).append(skillTemplates[index].getLevel()).toString(), x, y + skillInfoScrollY + TextRenderer.lineHeight, 20);
        graphics.drawString(new StringBuffer().append(GameTextTable.skillInfoLabels[2]).append(skillTemplates[index].getMpCost()).toString(), x, y + skillInfoScrollY + TextRenderer.lineHeight * 2, 20);
        graphics.drawString(new StringBuffer().append(GameTextTable.skillInfoLabels[3]).append(skillTemplates[index].getAttack()).append(GameTextTable.skillInfoLabels[4]).append(skillTemplates[index].getTopDamage()).toString(), x, y + skillInfoScrollY + TextRenderer.lineHeight * 3, 20);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    private void drawGearIcons(Graphics graphics) {
        // Icon source x in uiImages[18] does not follow skill order: skills 0 to 3 use 16, 32, 0
        // and 48. Each available skill draws in the top row at 54 + 17 * i and again at
        // offsets[i].
        if (player.getQuickSlot(0).isUsed()) {
            drawImageClipped(graphics, uiImages[18], 0 + originX + 54, 0 + originY + 16, 16, 0, 16, 16);
            drawImageClipped(graphics, uiImages[18], 0 + originX + offsets[0][0], 0 + originY + offsets[0][1], 16, 0, 16, 16);
        }
        if (player.getQuickSlot(1).isUsed()) {
            drawImageClipped(graphics, uiImages[18], 0 + originX + 54 + 17, 0 + originY + 16, 32, 0, 16, 16);
            drawImageClipped(graphics, uiImages[18], 0 + originX + offsets[1][0], 0 + originY + offsets[1][1], 32, 0, 16, 16);
        }
        if (player.getQuickSlot(2).isUsed()) {
            drawImageClipped(graphics, uiImages[18], 0 + originX + 54 + 34, 0 + originY + 16, 0, 0, 16, 16);
            drawImageClipped(graphics, uiImages[18], 0 + originX + offsets[2][0], 0 + originY + offsets[2][1], 0, 0, 16, 16);
        }
        if (player.getQuickSlot(3).isUsed()) {
            drawImageClipped(graphics, uiImages[18], 0 + originX + 54 + 51, 0 + originY + 16, 48, 0, 16, 16);
            drawImageClipped(graphics, uiImages[18], 0 + originX + offsets[3][0], 0 + originY + offsets[3][1], 48, 0, 16, 16);
        }
        // boxWidth and boxHeight position the scrollbar here. bagPageCount must be non-zero, since
        // drawGauge divides by it.
        drawGauge(graphics, 0 + originX + boxWidth, 0 + originY + boxHeight, 6, 46, equipPageCount, firstRow, 3);
    }

    private void drawInlayGearIcons(Graphics graphics) {
        if (player.getQuickSlot(0).isUsed()) {
            drawImageClipped(graphics, uiImages[18], 0 + originX + offsets[0][0] + bonusOffsets[4][0], 0 + originY + offsets[0][1] + bonusOffsets[4][1], 16, 0, 16, 16);
        }
        if (player.getQuickSlot(1).isUsed()) {
            drawImageClipped(graphics, uiImages[18], 0 + originX + offsets[1][0] + bonusOffsets[4][0], 0 + originY + offsets[1][1] + bonusOffsets[4][1], 32, 0, 16, 16);
        }
        if (player.getQuickSlot(2).isUsed()) {
            drawImageClipped(graphics, uiImages[18], 0 + originX + offsets[2][0] + bonusOffsets[4][0], 0 + originY + offsets[2][1] + bonusOffsets[4][1], 0, 0, 16, 16);
        }
        if (player.getQuickSlot(3).isUsed()) {
            drawImageClipped(graphics, uiImages[18], 0 + originX + offsets[3][0] + bonusOffsets[4][0], 0 + originY + offsets[3][1] + bonusOffsets[4][1], 48, 0, 16, 16);
        }
    }

    private void drawGauge(Graphics graphics, int x, int y, int width, int height, int totalCount, int currentIndex, int pageSize) {
        graphics.setColor(14597788);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(16336686);
        // The thumb's top is currentIndex / totalCount of the track. Its length is min(pageSize,
        // totalCount) / totalCount of the track, less 2 for the one-pixel inset. With 6 rows,
        // first row 2, page 3 and height 46, the top is y + 16 and the length 21. A totalCount of
        // 0 throws ArithmeticException.
        graphics.fillRect(x + 1, y + currentIndex * height / totalCount + 1, width - 2, (pageSize > totalCount ? totalCount : pageSize) * height / totalCount - 2);
    }

    private void drawArrow(Graphics graphics, int x, int y, int size) {
        graphics.setColor(14597788);
        // The apex is at (x, y) with the base size pixels above, so the arrow points down. The
        // left half uses the gauge track colour and the right half the thumb colour.
        graphics.fillTriangle(x, y, x - size, y - size, x, y - size);
        graphics.setColor(16336686);
        graphics.fillTriangle(x, y, x, y - size, x + size, y - size);
    }

    private void drawFilledGauge(Graphics graphics, int color, int x, int y, int totalWidth, int height, int totalValue, int currentValue) {
        // Fixed-point ratio with 8 fraction bits, so no float is needed. Example: hp 30 of 40 over
        // width 40 gives (7680 / 40) * 40 >> 8 = 30. A totalValue of 0 throws ArithmeticException.
        // A currentValue above 2^23 overflows the shift, and one above totalValue fills past
        // totalWidth.
        int fill = (currentValue << 8) / totalValue * totalWidth >> 8;
        graphics.setColor(0);
        graphics.fillRect(x - 1, y, totalWidth + 2, height);
        graphics.setColor(color);
        graphics.fillRect(x, y + 1, fill, height - 2);
    }

    private void drawValueOfMax(Graphics graphics, Image image, int x, int y, int leftValue, int rightValue) {
        drawNumber(graphics, image, x, y, 0, leftValue);
        // The separator is a 4x5 glyph from source x 52, with the second number 24 pixels right of
        // the first. drawValueRange is the same layout with the glyph at 40.
        drawImageClipped(graphics, image, x + 12, y, 52, 0, 4, 5);
        drawNumber(graphics, image, x + 24, y, 0, rightValue);
    }

    private void drawValueRange(Graphics graphics, Image image, int x, int y, int leftValue, int rightValue) {
        drawNumber(graphics, image, x, y, 0, leftValue);
        drawImageClipped(graphics, image, x + 12, y, 40, 0, 4, 5);
        drawNumber(graphics, image, x + 24, y, 0, rightValue);
    }

    private void drawHud(Graphics graphics) {
        Drop[] dropSlots = droppedItems;
        // Each sprite 51 frame is drawn before the bar it surrounds, so the bar paints over it and
        // the next frame over both. Keep this interleaving when adding bars.
        sprites[51].draw(graphics, 0, 0, 0, 0);
        graphics.drawImage(uiImages[4], 9, 5, 20);
        sprites[51].draw(graphics, 0, 0, 1, 0);
        drawGradientBar(graphics, barColors, 0, 75, 12, 40, 6, player.getMaxHp(), player.getHp());
        sprites[51].draw(graphics, 0, 0, 2, 0);
        drawGradientBar(graphics, barColors, 1, 75, 25, 37, 6, player.getMaxMp(), player.getMp());
        sprites[51].draw(graphics, 0, 0, 3, 0);
        // Power mode swaps the power bar for the remaining mode time out of 250. Otherwise power
        // is scaled out of 100.
        if (player.isPowered()) {
            drawGradientBar(graphics, barColors, 2, 54, 38, 55, 6, 250, player.getRageTime());
        } else if (player.getEnergy() >= 100) {
            // a full power bar blinks
            if (animTick % 2 == 0) {
                drawGradientBar(graphics, barColors, 2, 54, 38, 55, 6, 100, player.getEnergy());
            }
        } else {
            drawGradientBar(graphics, barColors, 2, 54, 38, 55, 6, 100, player.getEnergy());
        }
        sprites[51].draw(graphics, 0 + screenWidth - 115, 0 + screenHeight - 15, 4, 0);
        drawGradientBar(graphics, barColors, 3, 0 + screenWidth - 115 + 28, 0 + screenHeight - 15 + 5, 70, 6, player.getMaxExp(), player.getExp());
        sprites[51].draw(graphics, 0 + screenWidth - 115, 0 + screenHeight - 15, 5, 0);
        drawNumber(graphics, uiImages[1], 0 + screenWidth - 135, 0 + screenHeight - 13, 2, player.getLevel());
        for (int i = 0; i < 3; i++) {
            // uiImages[20] holds three magic icons per magicType. Type 2 takes columns 6 to 8, at
            // source x 96, 112 and 128.
            drawImageClipped(graphics, uiImages[20], 0 + screenWidth - 86 + i * 18, 0 + screenHeight - 30, (magicType * 3 + i) * 16, 0, 16, 16);
        }
        drawNumber(graphics, uiImages[25], 0 + screenWidth - 86 + 10, 0 + screenHeight - 30 + 9, 1, 1);
        drawNumber(graphics, uiImages[25], 0 + screenWidth - 86 + 10 + 18, 0 + screenHeight - 30 + 9, 1, 3);
        drawNumber(graphics, uiImages[25], 0 + screenWidth - 86 + 10 + 18 * 2, 0 + screenHeight - 30 + 9, 1, 7);
        if (player.getQuickSlot(4).isUsed()) {
            drawImageClipped(graphics, uiImages[18], 0 + screenWidth - 86 + 18 * 3, 0 + screenHeight - 30, 16 * 4, 0, 16, 16);
            drawImageClipped(graphics, uiImages[25], 0 + screenWidth - 86 + 10 + 18 * 3, 0 + screenHeight - 30 + 9, 11 * 7, 0, 7, 7);
        }
        if (player.getQuickSlot(5).isUsed()) {
            drawImageClipped(graphics, uiImages[18], 0 + screenWidth - 86 + 18 * 4, 0 + screenHeight - 30, 16 * 5, 0, 16, 16);
            drawImageClipped(graphics, uiImages[25], 0 + screenWidth - 86 + 10 + 18 * 4, 0 + screenHeight - 30 + 9, 10 * 7, 0, 7, 7);
        }
        for (int i = 0; i < placedEnemies.length; i++) {
            if (placedEnemies[i].isActive() && placedEnemies[i].getActionCount() == 3) {
                sprites[51].draw(graphics, 0 + screenWidth - sprites[51].getFrameWidth(7, 0), 0, 7, 0);
                graphics.setColor(14597788);
                graphics.drawString(new StringBuffer().append(placedEnemies[i].getTitle()).append(placedEnemies[i].getName()).toString(), 0 + screenWidth - 90, 0 + 3, 20);
                // The boss bar is scaled to the HP of its template in enemies, found by
                // getTemplateIndex. Every active type-3 enemy draws at the same spot, so the last
                // one in the array ends on top.
                drawGradientBar(graphics, barColors, 0, 0 + screenWidth - 82, 0 + 15 + 13, 65, 6, enemyTemplates[placedEnemies[i].getTemplateIndex()].getHp(), placedEnemies[i].getHp());
            }
        }
        // The loop runs backwards, so among drops in state 2 the lowest index is drawn last and
        // its notice ends on top.
        for (int i = dropSlots.length - 1; i >= 0; i--) {
            if (dropSlots[i].getStatus() == 2) {
                sprites[51].draw(graphics, 0 + screenWidth - sprites[51].getFrameWidth(6, 0), 0 + sprites[51].getFrameHeight(7, 0) + 8, 6, 0);
                graphics.setColor(14597788);
                // Kinds 0, 1 and 3 name an armor, 2 a weapon and 4 to 8 an item, each using
                // getItemId as the table index. Kind 9 prints getItemId itself with a fixed suffix.
                // Any other kind leaves the panel without text.
                switch (dropSlots[i].getType()) {
                    case 0:
                    case 1:
                    case 3:
                        graphics.drawString(new StringBuffer().append("\u62fe\u53d6\uff1a").append(armors[dropSlots[i].getItemId()].getName()).toString(), 0 + screenWidth - 115, 0 + sprites[51].getFrameHeight(7, 0) + 16, 20);
                        break;
                    case 2:
                        graphics.drawString(new StringBuffer().append("\u62fe\u53d6\uff1a").append(weapons[dropSlots[i].getItemId()].getName()).toString(), 0 + screenWidth - 115, 0 + sprites[51].getFrameHeight(7, 0) + 16, 20);
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        graphics.drawString(new StringBuffer().append("\u62fe\u53d6\uff1a").append(items[dropSlots[i].getItemId()].getName()).toString(), 0 + screenWidth - 115, 0 + sprites[51].getFrameHeight(7, 0) + 16, 20);
                        break;
                    case 9:
                        graphics.drawString(new StringBuffer().append("\u62fe\u53d6\uff1a").append(dropSlots[i].getItemId()).append("\u91d1\u5e01").toString(), 0 + screenWidth - 115, 0 + sprites[51].getFrameHeight(7, 0) + 16, 20);
                        break;
                }
            }
        }
    }

    private void drawGradientBar(Graphics graphics, int[][] parameters, int index, int x, int y, int totalWidth, int height, int totalValue, int currentValue) {
        // Same fixed-point ratio as drawFilledGauge. Example: mp 20 of 50 over width 37 gives
        // (5120 / 50 = 102) * 37 >> 8 = 14. A totalValue of 0 throws, and a negative fill makes
        // fillRect draw nothing.
        int fill = (currentValue << 8) / totalValue * totalWidth >> 8;
        // Layers paint in order, each over the last. Colour 0 fills the full height as an edge,
        // colour 1 is inset one pixel top and bottom, then colours 2 and 3 are single rows at y+1
        // and y+2. Reordering them hides the highlight rows.
        graphics.setColor(parameters[index][0]);
        graphics.fillRect(x, y, fill, height);
        graphics.setColor(parameters[index][1]);
        graphics.fillRect(x, y + 1, fill, height - 2);
        graphics.setColor(parameters[index][1]);
        graphics.fillRect(x, y + 1, fill, height - 2);
        graphics.setColor(parameters[index][2]);
        graphics.fillRect(x, y + 1, fill, 1);
        graphics.setColor(parameters[index][3]);
        graphics.fillRect(x, y + 2, fill, 1);
    }

    // Draws value centred on x, with big digits for style 0 and small digits for style 1.
    public static void drawDigits(Graphics graphics, int x, int y, int style, int value) {
        int spacing = 9;
        switch (style) {
            case 0:
                // A negative value shows as a single 0. Every branch breaks out of the switch, so
                // style 0 never falls into style 1, and any other style draws nothing.
                if (value < 0) {
                    drawBigDigit(graphics, x, y, 0);
                    break;
                } else if (value < 10) {
                    drawBigDigit(graphics, x, y, value);
                    break;
                } else if (value < 100) {
                    drawBigDigit(graphics, x - (spacing >> 1) - 1, y, value / 10);
                    drawBigDigit(graphics, x + (spacing >> 1) + 1, y, value % 10);
                    break;
                } else if (value < 1000) {
                    drawBigDigit(graphics, x - spacing - 1, y, value / 100);
                    // drawBigDigit keeps only digit % 10, so passing value / 10 still draws the
                    // right digit. For 345 it draws 3, then 34 → 4, then 5.
                    drawBigDigit(graphics, x, y, value / 10);
                    drawBigDigit(graphics, x + spacing + 1, y, value % 10);
                    break;
                } else if (value < 10000) {
                    // Even digit counts sit half a step off x. The step is spacing + 1 = 10
                    // pixels, and spacing >> 1 plus 1 is 5. Four digits land at x-15, x-5, x+5 and
                    // x+15.
                    drawBigDigit(graphics, x - spacing - 1 - (spacing >> 1) - 1, y, value / 1000);
                    drawBigDigit(graphics, x - (spacing >> 1) - 1, y, value / 100);
                    drawBigDigit(graphics, x + (spacing >> 1) + 1, y, value / 10);
                    drawBigDigit(graphics, x + spacing + 1 + (spacing >> 1) + 1, y, value % 10);
                    break;
                } else if (value < 100000) {
                    drawBigDigit(graphics, x - spacing - 1 - spacing - 1, y, value / 10000);
                    drawBigDigit(graphics, x - spacing - 1, y, value / 1000);
                    drawBigDigit(graphics, x, y, value / 100);
                    drawBigDigit(graphics, x + spacing + 1, y, value / 10);
                    drawBigDigit(graphics, x + spacing + 1 + spacing + 1, y, value % 10);
                    break;
                } else {
                    // Only six digits are drawn. From 1,000,000 up, value / 100000 is reduced mod
                    // 10 and the higher digits are lost.
                    drawBigDigit(graphics, x - spacing * 2 - 1 - (spacing >> 1) - 1, y, value / 100000);
                    drawBigDigit(graphics, x - spacing - 1 - (spacing >> 1) - 1, y, value / 10000);
                    drawBigDigit(graphics, x - (spacing >> 1) - 1, y, value / 1000);
                    drawBigDigit(graphics, x + (spacing >> 1) + 1, y, value / 100);
                    drawBigDigit(graphics, x + spacing + 1 + (spacing >> 1) + 1, y, value / 10);
                    drawBigDigit(graphics, x + spacing * 2 + 1 + (spacing >> 1) + 1, y, value % 10);
                    break;
                }
            case 1:
                if (value < 0) {
                    drawSmallDigit(graphics, x, y, 0);
                    break;
                } else if (value < 10) {
                    drawSmallDigit(graphics, x, y, value);
                    break;
                } else if (value < 100) {
                    drawSmallDigit(graphics, x - (spacing >> 1) - 1, y, value / 10);
                    drawSmallDigit(graphics, x + (spacing >> 1) + 1, y, value % 10);
                    break;
                } else if (value < 1000) {
                    drawSmallDigit(graphics, x - spacing - 1, y, value / 100);
                    drawSmallDigit(graphics, x, y, value / 10);
                    drawSmallDigit(graphics, x + spacing + 1, y, value % 10);
                    break;
                } else if (value < 10000) {
                    drawSmallDigit(graphics, x - spacing - 1 - (spacing >> 1) - 1, y, value / 1000);
                    drawSmallDigit(graphics, x - (spacing >> 1) - 1, y, value / 100);
                    drawSmallDigit(graphics, x + (spacing >> 1) + 1, y, value / 10);
                    drawSmallDigit(graphics, x + spacing + 1 + (spacing >> 1) + 1, y, value % 10);
                    break;
                } else if (value < 100000) {
                    drawSmallDigit(graphics, x - spacing - 1 - spacing - 1, y, value / 10000);
                    drawSmallDigit(graphics, x - spacing - 1, y, value / 1000);
                    drawSmallDigit(graphics, x, y, value / 100);
                    drawSmallDigit(graphics, x + spacing + 1, y, value / 10);
                    drawSmallDigit(graphics, x + spacing + 1 + spacing + 1, y, value % 10);
                    break;
                } else {
                    drawSmallDigit(graphics, x - spacing * 2 - 1 - (spacing >> 1) - 1, y, value / 100000);
                    drawSmallDigit(graphics, x - spacing - 1 - (spacing >> 1) - 1, y, value / 10000);
                    drawSmallDigit(graphics, x - (spacing >> 1) - 1, y, value / 1000);
                    drawSmallDigit(graphics, x + (spacing >> 1) + 1, y, value / 100);
                    drawSmallDigit(graphics, x + spacing + 1 + (spacing >> 1) + 1, y, value / 10);
                    drawSmallDigit(graphics, x + spacing * 2 + 1 + (spacing >> 1) + 1, y, value % 10);
                    break;
                }
        }
    }

    private static void drawSmallDigit(Graphics graphics, int x, int y, int digit) {
        int unit = digit % 10;
        // The strip holds ten 9x10 glyphs, with glyph n at source x n * 9. The % 10 lets callers
        // pass an undivided quotient. A negative argument gives a negative source x.
        drawImageClipped(graphics, uiImages[0], x, y, unit * 9, 0, 9, 10);
    }

    private static void drawBigDigit(Graphics graphics, int x, int y, int digit) {
        int unit = digit % 10;
        drawImageClipped(graphics, uiImages[1], x, y, unit * 9, 0, 9, 10);
    }

    public static void drawCoin(Graphics graphics, int x, int y) {
        // Anchor 3 is HCENTER | VCENTER, so the image is centred on (x, y); drawGem uses the same
        // anchor.
        graphics.drawImage(uiImages[16], x, y, 3);
    }

    public static void drawGem(Graphics graphics, int x, int y) {
        graphics.drawImage(uiImages[17], x, y, 3);
    }

	// Draws num centred on x, using the digit strip of the given font size.
	public static void drawNumber(Graphics g, Image font, int x, int y, int font_size,
									int num) {
		// Callers rely on the digit helpers taking the value mod 10, so num / 10 or num / 100 here
		// still draws one digit. With the small font and 347, digits 3, 4 and 7 land at x - 5, x
		// and x + 5.
		switch (font_size) {
			case 0: {
				int W_FONT = 4;
				// Negative values draw a single 0 and no sign.
				if (num < 0) {
					drawSmallDigit(g, font, x, y, 0);
				} else if (num < 10) {
					drawSmallDigit(g, font, x, y, num);
				} else if (num < 100) {
					drawSmallDigit(g, font, x - (W_FONT >> 1) - 1, y, num / 10);
					drawSmallDigit(g, font, x + (W_FONT >> 1) + 1, y, num % 10);
				} else if (num < 1000) {
					drawSmallDigit(g, font, x - W_FONT - 1, y, num / 100);
					drawSmallDigit(g, font, x, y, num / 10);
					drawSmallDigit(g, font, x + W_FONT + 1, y, num % 10);
				} else if (num < 10000) {
					// With an even digit count the middle falls between two digits, so these
					// offsets add half a step. With the small font this gives x - 8, x - 3, x + 3
					// and x + 8.
					drawSmallDigit(g, font, x - W_FONT - 1 - (W_FONT >> 1) - 1, y, num / 1000);
					drawSmallDigit(g, font, x - (W_FONT >> 1) - 1, y, num / 100);
					drawSmallDigit(g, font, x + (W_FONT >> 1) + 1, y, num / 10);
					drawSmallDigit(g, font, x + W_FONT + 1 + (W_FONT >> 1) + 1, y, num % 10);
				} else if (num < 100000) {
					drawSmallDigit(g, font, x - W_FONT - 1 - W_FONT - 1, y, num / 10000);
					drawSmallDigit(g, font, x - W_FONT - 1, y, num / 1000);
					drawSmallDigit(g, font, x, y, num / 100);
					drawSmallDigit(g, font, x + W_FONT + 1, y, num / 10);
					drawSmallDigit(g, font, x + W_FONT + 1 + W_FONT + 1, y, num % 10);
				} else {
					drawSmallDigit(g, font, x - W_FONT * 2 - 1 - (W_FONT >> 1) - 1, y, num / 100000);
					drawSmallDigit(g, font, x - W_FONT - 1 - (W_FONT >> 1) - 1, y, num / 10000);
					drawSmallDigit(g, font, x - (W_FONT >> 1) - 1, y, num / 1000);
					drawSmallDigit(g, font, x + (W_FONT >> 1) + 1, y, num / 100);
					drawSmallDigit(g, font, x + W_FONT + 1 + (W_FONT >> 1) + 1, y, num / 10);
					drawSmallDigit(g, font, x + W_FONT * 2 + 1 + (W_FONT >> 1) + 1, y, num % 10);
				}
				break;
			}
			case 1: {
				int W_FONT = 7;
				if (num < 0) {
					drawMediumDigit(g, font, x, y, 0);
				} else if (num < 10) {
					drawMediumDigit(g, font, x, y, num);
				} else if (num < 100) {
					drawMediumDigit(g, font, x - (W_FONT >> 1) - 1, y, num / 10);
					drawMediumDigit(g, font, x + (W_FONT >> 1) + 1, y, num % 10);
				} else if (num < 1000) {
					drawMediumDigit(g, font, x - W_FONT - 1, y, num / 100);
					drawMediumDigit(g, font, x, y, num / 10);
					drawMediumDigit(g, font, x + W_FONT + 1, y, num % 10);
				} else if (num < 10000) {
					drawMediumDigit(g, font, x - W_FONT - 1 - (W_FONT >> 1) - 1, y, num / 1000);
					drawMediumDigit(g, font, x - (W_FONT >> 1) - 1, y, num / 100);
					drawMediumDigit(g, font, x + (W_FONT >> 1) + 1, y, num / 10);
					drawMediumDigit(g, font, x + W_FONT + 1 + (W_FONT >> 1) + 1, y, num % 10);
				} else if (num < 100000) {
					drawMediumDigit(g, font, x - W_FONT - 1 - W_FONT - 1, y, num / 10000);
					drawMediumDigit(g, font, x - W_FONT - 1, y, num / 1000);
					drawMediumDigit(g, font, x, y, num / 100);
					drawMediumDigit(g, font, x + W_FONT + 1, y, num / 10);
					drawMediumDigit(g, font, x + W_FONT + 1 + W_FONT + 1, y, num % 10);
				} else {
					drawMediumDigit(g, font, x - W_FONT * 2 - 1 - (W_FONT >> 1) - 1, y, num / 100000);
					drawMediumDigit(g, font, x - W_FONT - 1 - (W_FONT >> 1) - 1, y, num / 10000);
					drawMediumDigit(g, font, x - (W_FONT >> 1) - 1, y, num / 1000);
					drawMediumDigit(g, font, x + (W_FONT >> 1) + 1, y, num / 100);
					drawMediumDigit(g, font, x + W_FONT + 1 + (W_FONT >> 1) + 1, y, num / 10);
					drawMediumDigit(g, font, x + W_FONT * 2 + 1 + (W_FONT >> 1) + 1, y, num % 10);
				}
				break;
			}
			case 2: {
				int W_FONT = 8;
				if (num < 0) {
					drawLargeDigit(g, font, x, y, 0);
				} else if (num < 10) {
					drawLargeDigit(g, font, x, y, num);
				} else if (num < 100) {
					drawLargeDigit(g, font, x - (W_FONT >> 1) - 1, y, num / 10);
					drawLargeDigit(g, font, x + (W_FONT >> 1) + 1, y, num % 10);
				} else if (num < 1000) {
					drawLargeDigit(g, font, x - W_FONT - 1, y, num / 100);
					drawLargeDigit(g, font, x, y, num / 10);
					drawLargeDigit(g, font, x + W_FONT + 1, y, num % 10);
				} else if (num < 10000) {
					drawLargeDigit(g, font, x - W_FONT - 1 - (W_FONT >> 1) - 1, y, num / 1000);
					drawLargeDigit(g, font, x - (W_FONT >> 1) - 1, y, num / 100);
					drawLargeDigit(g, font, x + (W_FONT >> 1) + 1, y, num / 10);
					drawLargeDigit(g, font, x + W_FONT + 1 + (W_FONT >> 1) + 1, y, num % 10);
				} else if (num < 100000) {
					drawLargeDigit(g, font, x - W_FONT - 1 - W_FONT - 1, y, num / 10000);
					drawLargeDigit(g, font, x - W_FONT - 1, y, num / 1000);
					drawLargeDigit(g, font, x, y, num / 100);
					drawLargeDigit(g, font, x + W_FONT + 1, y, num / 10);
					drawLargeDigit(g, font, x + W_FONT + 1 + W_FONT + 1, y, num % 10);
				} else {
					drawLargeDigit(g, font, x - W_FONT * 2 - 1 - (W_FONT >> 1) - 1, y, num / 100000);
					drawLargeDigit(g, font, x - W_FONT - 1 - (W_FONT >> 1) - 1, y, num / 10000);
					drawLargeDigit(g, font, x - (W_FONT >> 1) - 1, y, num / 1000);
					drawLargeDigit(g, font, x + (W_FONT >> 1) + 1, y, num / 100);
					drawLargeDigit(g, font, x + W_FONT + 1 + (W_FONT >> 1) + 1, y, num / 10);
					drawLargeDigit(g, font, x + W_FONT * 2 + 1 + (W_FONT >> 1) + 1, y, num % 10);
				}
				break;
			}
		}
	}

	private static void drawSmallDigit(Graphics g, Image i, int x, int y, int index) {
		// This keeps the strip offset within the ten digit cells. Digit 7 starts 28 pixels into
		// the small strip.
		index %= 10;
		drawImageClipped(g, i, x, y, index * 4, 0, 4, 5);
	}

	private static void drawMediumDigit(Graphics g, Image i, int x, int y, int index) {
		index %= 10;
		drawImageClipped(g, i, x, y, index * 7, 0, 7, 7);
	}

	private static void drawLargeDigit(Graphics g, Image i, int x, int y, int index) {
		index %= 10;
		drawImageClipped(g, i, x, y, index * 9, 0, 9, 9);
	}

	public final void stop() {
		running = false;
		stopAndRelease();
		System.gc();
	}

	private void clearScreen(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	/**
	 * idx selects one of the three rows of archiveDates and must be 0 to 2.
	 */
	private void updateDateTime(byte idx) {
		Calendar c = Calendar.getInstance(TimeZone.getDefault());
		archiveDates[idx][0] = String.valueOf(c.get(Calendar.YEAR));
		// Calendar.MONTH counts from 0, so this stores 1 to 12. Fields are not zero-padded, so
		// minute 5 is stored as "5".
		archiveDates[idx][1] = String.valueOf(c.get(Calendar.MONTH) + 1);
		archiveDates[idx][2] = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		archiveDates[idx][3] = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		archiveDates[idx][4] = String.valueOf(c.get(Calendar.MINUTE));
	}
	private void loadMusic(String sourceURL, String type) {
		try {
			InputStream is = this.getClass().getResourceAsStream(sourceURL);
		
			musicPlayer = Manager.createPlayer(is, type);
			musicPlayer.stop();
			musicPlayer.realize();
			// Prefetching here keeps the later start() from stalling on decoding.
			musicPlayer.prefetch();
			// A loop count of -1 repeats forever. A Player rejects this call once started, so it
			// stays before any start.
			musicPlayer.setLoopCount(-1);
			volumeControl = (VolumeControl) musicPlayer.getControl("VolumeControl");
			volumeControl.setLevel(volume);
		} catch (Exception e) {
		}
	}

	private void startMusic() {
		if (musicPlayer != null && playbackEnabled) {
			try {
				musicPlayer.start();
			} catch (Exception e) {
			}
		}
	}

	private void pauseMusic() {
		try {
			if (musicPlayer != null) {
				musicPlayer.stop();
			}
		} catch (MediaException e) {
		}
	}

	private void releaseMusic() {
		try {
			if (musicPlayer != null) {
				musicPlayer.stop();
				musicPlayer.close();
				// Once musicPlayer is null, startMusic does nothing until loadMusic runs again.
				musicPlayer = null;
			}
			if (volumeControl != null) {
				volumeControl = null;
			}
			System.gc();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	private void playMusic(String sourceURL, String type) {
		loadMusic(sourceURL, type);
		startMusic();
	}

	private void stopAndRelease() {
		pauseMusic();
		releaseMusic();
	}

	private void playTrack(byte ordinal) {
		// The old player is closed first, so only one Player holds sound resources at a time.
		stopAndRelease();
		System.out.println("OK" + musicSetting);
		switch (ordinal) {
			case 0:
				// Only musicSetting 0 has a track. Both notify handlers set musicSetting to 1, so
				// after either one this plays nothing until musicSetting is set back to 0.
				switch (musicSetting) {
					case 0:
						playMusic("/menu.mid", "audio/midi");
						break;
				}
				break;
			case 1:
				switch (musicSetting) {
					case 0:
						playMusic("/game.mid", "audio/midi");
						break;
				}
				break;
		}
	}

	public void hideNotify() {
		// On page 7, losing visibility also rebuilds gameplay and leaves the world screen. Every
		// page releases its music.
		if (pageIndex == 7) {
			clearKeys();
			musicSetting = 1;
			stopAndRelease();
			inWorldScreen = false;
			openMapView();
		} else {
			musicSetting = 1;
			stopAndRelease();
		}

	}
	public void showNotify() {
		// This mirrors hideNotify. Music is not restarted here, and callers must start it again
		// with playTrack.
		if (pageIndex == 7) {
			clearKeys();
			musicSetting = 1;
			stopAndRelease();
			inWorldScreen = false;
			openMapView();
		} else {
			musicSetting = 1;
			stopAndRelease();
		}
	}
}
