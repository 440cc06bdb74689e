import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
   private static GameMIDlet midlet;
   private static boolean running = true;
   private static boolean active = true;
   private static boolean musicEnabled = true;
   public static int screenWidth;
   public static int screenHeight;
   private static long frameDelay = 60L;
   private boolean needsRedraw;
   private byte chapter;
   private int scrollOffset2 = 0;
   private int cursorX;
   private static int counterA = 0;
   private static int animationTick = 0;
   private static int animationPhase = 0;
   private static boolean initialized = true;
   private static byte pageIndex = 0;
   private int centerX2;
   private int centerY2;
   private Image[] images;
   private byte dialogState;
   private Image[] tileImages;
   private byte cursorFlag;
   private int cursor2;
   private byte facingX;
   private byte facingY;
   private byte itemIndex;
   private static byte difficulty;
   private String[] lines;
   private int scrollOffset;
   private int cameraY;
   private int visibleLines;
   public static int panelWidth;
   public static int panelHeight;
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
   public static int animFrame = 0;
   public static int collectedCount;
   private boolean musicRestart = true;
   // Per map type; the first column is the tileset image count.
   private static final int[][] tilesetInfo = new int[][]{{31, 2}, {31, 2}, {31, 2}, {31, 2}};
   private TileMap hud;
   public static int levelIndex2 = 0;
   public static byte backgroundId;
   private AudioPlayer audio;
   private Player2 actorTemplate;
   public static Player2 player;
   private Enemy[] enemies;
   private BossSprite[] animationsAlt;
   private Cursor cursor;
   private Sprite[] sprites;
   private BattleScene background;
   private int animTick;
   private boolean confirming = false;
   private byte dialogIndex;
   private byte charIndex;
   private String[] detailLines;
   private int frameCounter;
   private int blinkTimer;
   private int selectedIndex;
   private static int boxWidth = 95;
   private static int boxHeight = 40;
   private int bagPageCount;
   private int cameraY2;
   private static int hudX2 = 143;
   private static int hudY2 = 21;
   private int enemyCount;
   private int cursorRow = 0;
   private int hudX;
   private int hudY;
   private int hudWidth;
   public static boolean[] archiveValid = new boolean[3];

   /**
    * Runs one frame of the title menu. facingX is the open page (0 is the menu itself, 1–6 the
    * pages), and panelMode is that page's phase: 0 plays the open animation, 1 takes input, 2
    * plays the close animation.
    */
   private void updateScene() {
      ++this.cursor2;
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
            if(isHeld(8192) || isHeld(32768) || isHeld(256)) {
               // facingY is the highlighted entry and stays in 1..6. Moving past 6 wraps to 1 and
               // moving before 1 wraps to 6, so it always names one of the page cases below.
               this.facingY = (byte)(this.facingY < 6?this.facingY + 1:1);
            }

            if(isHeld(4096) || isHeld(16384) || isHeld(4)) {
               this.facingY = (byte)(this.facingY > 1?this.facingY - 1:6);
            }

            if(!isHeld(262144) && !isHeld(65536) && !isHeld(32)) {
               break;
            }

            this.animator.setAction(2);
            this.panelMode = 2;
            break;
         case 2:
            this.animator.update();
            if(this.animator.getFrame() == this.animator.getFrameCount() - 1) {
               this.animator.setAction(1);
               this.cursor2 = 0;
               this.panelMode = 0;
               // The page switch happens only after the close animation ends, so the menu is fully
               // closed before a page starts. Each page gets its text ready here, one time,
               // instead of on every frame.
               this.facingX = this.facingY;
               switch(this.facingX) {
               case 1:
                  // The story text is wrapped at 150 px, the same width drawDialog uses to center
                  // its column.
                  this.storyLines = TextUtils.wrapText("\u3000\u3000\u6e38\u620f\u7531wap.store.example\u8d2d\u4e70\u5206\u4eab\uff0c\u660e\u4e07\u538635\u5e74\uff0c\u4e2d\u56fd\u4e1c\u5357\u6cbf\u6d77\u502d\u5bc7\u7316\u7357\uff0c\u4e0d\u65ad\u4e3a\u7978\u6cbf\u6d77\u5404\u7701\uff0c\u9886\u5bfc\u8fd9\u80a1\u52bf\u529b\u7684\u662f\u88ab\u4eba\u79f0\u4e3a\u201c\u9738\u8840\u72c2\u5200\u201d\u7684\u4e1c\u701b\u6b66\u58eb\u6b66\u7530\u4e00\u90ce\uff0c\u4ed6\u626c\u8a00\u8981\u94f2\u5e73\u4e2d\u539f\u6b66\u6797\uff0c\u4ee5\u96ea\u5341\u5e74\u524d\u4e4b\u803b\uff0c\u4e3a\u4e86\u963b\u6b62\u9738\u5200\u7684\u6740\u622e\uff0c\u4e2d\u539f\u6b66\u6797\u4eba\u58eb\u8054\u5408\u8d77\u6765\u4e00\u540c\u5bf9\u6297\u9738\u5200\uff0c\u4f46\u90fd\u4ee5\u5931\u8d25\u544a\u7ec8\uff0c\u4e3a\u4e86\u5f15\u51fa\u706b\u4e91\u90aa\u795e\uff0c\u9738\u5200\u5728\u5929\u5251\u950b\u5927\u5f00\u6740\u6212\uff0c\u706b\u4e91\u90aa\u795e\u88ab\u8feb\u51fa\u5c71\u4e0e\u9738\u5200\u5bf9\u51b3\uff0c\u4e0d\u6599\u5374\u906d\u5230\u6697\u7b97\u8eab\u8d1f\u91cd\u4f24\uff0c\u5e78\u88ab\u5c45\u4f4f\u5728\u9644\u8fd1\u7684\u9648\u5eb7\u6240\u6551\uff0c\u9648\u5eb7\u518d\u4ece\u5e08\u7236\u90a3\u91cc\u5f97\u77e5\u706b\u4e91\u90aa\u795e\u7684\u4e8b\u60c5\u540e\u51b3\u5b9a\u60f3\u5c3d\u4e00\u5207\u529e\u6cd5\u6551\u6cbb\u706b\u4e91\u90aa\u795e\uff0c\u6d88\u706d\u9738\u5200\u3002", null, 150);
                  break;
               case 3:
                  this.scrollOffset = 0;
                  this.lines = TextUtils.wrapText("\u3000\u3000\u6e38\u620f\u7531wap.store.example\u8d2d\u4e70\u5206\u4eab\uff0c\u660e\u4e07\u538635\u5e74\uff0c\u4e2d\u56fd\u4e1c\u5357\u6cbf\u6d77\u502d\u5bc7\u7316\u7357\uff0c\u4e0d\u65ad\u4e3a\u7978\u6cbf\u6d77\u5404\u7701\uff0c\u9886\u5bfc\u8fd9\u80a1\u52bf\u529b\u7684\u662f\u88ab\u4eba\u79f0\u4e3a\u201c\u9738\u8840\u72c2\u5200\u201d\u7684\u4e1c\u701b\u6b66\u58eb\u6b66\u7530\u4e00\u90ce\uff0c\u4ed6\u626c\u8a00\u8981\u94f2\u5e73\u4e2d\u539f\u6b66\u6797\uff0c\u4ee5\u96ea\u5341\u5e74\u524d\u4e4b\u803b\uff0c\u4e3a\u4e86\u963b\u6b62\u9738\u5200\u7684\u6740\u622e\uff0c\u4e2d\u539f\u6b66\u6797\u4eba\u58eb\u8054\u5408\u8d77\u6765\u4e00\u540c\u5bf9\u6297\u9738\u5200\uff0c\u4f46\u90fd\u4ee5\u5931\u8d25\u544a\u7ec8\uff0c\u4e3a\u4e86\u5f15\u51fa\u706b\u4e91\u90aa\u795e\uff0c\u9738\u5200\u5728\u5929\u5251\u950b\u5927\u5f00\u6740\u6212\uff0c\u706b\u4e91\u90aa\u795e\u88ab\u8feb\u51fa\u5c71\u4e0e\u9738\u5200\u5bf9\u51b3\uff0c\u4e0d\u6599\u5374\u906d\u5230\u6697\u7b97\u8eab\u8d1f\u91cd\u4f24\uff0c\u5e78\u88ab\u5c45\u4f4f\u5728\u9644\u8fd1\u7684\u9648\u5eb7\u6240\u6551\uff0c\u9648\u5eb7\u518d\u4ece\u5e08\u7236\u90a3\u91cc\u5f97\u77e5\u706b\u4e91\u90aa\u795e\u7684\u4e8b\u60c5\u540e\u51b3\u5b9a\u60f3\u5c3d\u4e00\u5207\u529e\u6cd5\u6551\u6cbb\u706b\u4e91\u90aa\u795e\uff0c\u6d88\u706d\u9738\u5200\u3002", null, panelWidth - 40);
                  this.cameraY = TextUtils.getLineCount();
                  // This is how many lines fit between the panel margins. With panelHeight 200 and
                  // fontHeight 16 it is (200 - 25 - 32) / 16 = 8.
                  this.visibleLines = (panelHeight - 25 - 2 * TextUtils.fontHeight) / TextUtils.fontHeight;
                  break;
               case 5:
                  this.scrollOffset = 0;
                  this.lines = GameData.infoLines;
                  this.cameraY = GameData.infoLines.length;
                  this.visibleLines = (panelHeight - 25 - 2 * TextUtils.fontHeight) / TextUtils.fontHeight;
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
         animFrame = 0;
         collectedCount = 0;
         // The story rolls 2 px per call. It ends once it has passed the full text height plus 110
         // px. With lineHeight 16 and 20 lines that is 430 px, so cursor2 must exceed 215.
         if(this.cursor2 << 1 > TextUtils.lineHeight * this.storyLines.length + 110) {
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
            if(isHeld(8192) || isHeld(32768) || isHeld(256) || isHeld(64)) {
               // itemIndex indexes both archiveNames and archiveValid, which has 3 entries, so
               // archiveNames must not hold more than 3 names.
               this.itemIndex = (byte)(this.itemIndex < GameData.archiveNames.length - 1?this.itemIndex + 1:0);
            }

            if(isHeld(4096) || isHeld(16384) || isHeld(4) || isHeld(16)) {
               this.itemIndex = (byte)(this.itemIndex > 0?this.itemIndex - 1:GameData.archiveNames.length - 1);
            }

            // Confirm only starts loading when the selected archive slot is marked valid. On an
            // invalid slot it does nothing.
            if((isHeld(262144) || isHeld(65536) || isHeld(32)) && archiveValid[this.itemIndex]) {
               this.dialogState = 0;
               pageIndex = 6;
            }

            if(isHeld(131072)) {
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
            if(isHeld(8192) || isHeld(32768) || isHeld(256) || isHeld(64)) {
               // scrollOffset wraps within 0..cameraY - visibleLines. Scrolling past the last full
               // page returns to the top, and scrolling up from the top jumps to the last page.
               this.scrollOffset = (byte)(this.scrollOffset < this.cameraY - this.visibleLines?this.scrollOffset + 1:0);
            }

            if(isHeld(4096) || isHeld(16384) || isHeld(4) || isHeld(16)) {
               this.scrollOffset = (byte)(this.scrollOffset > 0?this.scrollOffset - 1:this.cameraY - this.visibleLines);
            }

            if(isHeld(131072)) {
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
            if(isHeld(8192) || isHeld(32768) || isHeld(4) || isHeld(16) || isHeld(4096) || isHeld(16384) || isHeld(64) || isHeld(256)) {
               // difficulty only toggles between 0 and 1, and any direction key flips it.
               difficulty = difficulty <= 0?(byte)1:(byte)0;
            }

            if(isHeld(262144) || isHeld(65536) || isHeld(32)) {
               this.playTrack((byte)1);
               this.animator.setAction(2);
               this.panelMode = 2;
            }

            if(isHeld(131072)) {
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
            if(isHeld(8192) || isHeld(32768) || isHeld(256) || isHeld(64)) {
               this.scrollOffset = (byte)(this.scrollOffset < this.cameraY - this.visibleLines?this.scrollOffset + 1:0);
            }

            if(isHeld(4096) || isHeld(16384) || isHeld(4) || isHeld(16)) {
               this.scrollOffset = (byte)(this.scrollOffset > 0?this.scrollOffset - 1:this.cameraY - this.visibleLines);
            }

            if(isHeld(131072)) {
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
    * slides it in. hudMp is the vertical text offset and hudExp is the wrapped line count of the
    * current entry.
    */
   private void beginDialog(String[] texts, int[][] speakers) {
      this.armorSlot = 0;
      this.hudHp = screenHeight;
      this.lineIndex = 0;
      this.hudMp = 0;
      this.wrappedLines = TextUtils.wrapText(texts[this.lineIndex], null, 150);
      this.hudExp = (short)TextUtils.getLineCount();
   }

   /**
    * This advances the dialog by one frame and returns true only once the panel has slid back off
    * screen. The steps are: slide in, page through the entries on confirm, slide out.
    */
   private boolean scrollDialog(String[] texts, int[][] speakers) {
      switch(this.armorSlot) {
      case 0:
         this.hudHp -= 10;
         // The panel moves 10 px per call and stops at its 66 px height. With screenHeight 208 it
         // stops at 142 after 7 calls, with the last step clamped.
         if(this.hudHp <= screenHeight - 66) {
            this.hudHp = screenHeight - 66;
            this.armorSlot = 1;
         }
         break;
      case 1:
         if(!isHeld(262144) && !isHeld(65536) && !isHeld(32)) {
            break;
         }

         // Each confirm scrolls the text up 3 lines. With lineHeight 14 and 5 lines the limit is
         // -70, so the second press, reaching -84, moves to the next entry.
         this.hudMp -= TextUtils.lineHeight * 3;
         if(this.hudMp <= -this.hudExp * TextUtils.lineHeight) {
            ++this.lineIndex;
            this.hudMp = 0;
            // The end is decided by speakers.length, so texts needs at least that many entries.
            if(this.lineIndex >= speakers.length) {
               this.armorSlot = 2;
               break;
            }

            this.wrappedLines = TextUtils.wrapText(texts[this.lineIndex], null, 150);
            this.hudExp = (short)TextUtils.getLineCount();
         }
         break;
      case 2:
         this.hudHp += 10;
         if(this.hudHp >= screenHeight) {
            this.hudHp = screenHeight;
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
      switch(this.armorSlot) {
      case 0:
         this.drawPanel(g, 0, this.hudHp, screenWidth, 66);
         break;
      case 1:
         // Second column: which side the speaker's name box is drawn on.
         switch(speakers[this.lineIndex][1]) {
         case 0:
            // Side 0 places the name box 10 px from the right edge, because the box is stringWidth
            // + 14 wide. Its y leaves a 2 px gap above the panel, because the box is font height +
            // 8 tall.
            this.drawTextBox(g, GameData.speakerNames[speakers[this.lineIndex][0]], 0 + screenWidth - (TextUtils.font.stringWidth(GameData.speakerNames[speakers[this.lineIndex][0]]) + 24), this.hudHp - (TextUtils.font.getHeight() + 10));
            break;
         case 1:
            this.drawTextBox(g, GameData.speakerNames[speakers[this.lineIndex][0]], 10, this.hudHp - (TextUtils.font.getHeight() + 10));
            break;
         default:
            break;
         }

         this.drawPanel(g, 0, this.hudHp, screenWidth, 66);
         g.setColor(13421520);
         // The clip hides lines that have been scrolled above the panel by hudMp. It is reset to
         // the full screen afterwards so later drawing is not cut off.
         g.setClip(0, 0 + this.hudHp + 2, screenWidth, 66);

         for(int line = 0; line < this.wrappedLines.length; ++line) {
            // The 150 px text column is centered. Anchor 20 is TOP | LEFT.
            g.drawString(this.wrappedLines[line], 0 + (screenWidth - 150 >> 1), 0 + this.hudHp + 2 + line * TextUtils.lineHeight + this.hudMp, 20);
         }

         g.setClip(0, 0, screenWidth, screenHeight);
         break;
      case 2:
         this.drawPanel(g, 0, this.hudHp, screenWidth, 66);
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
      int width = TextUtils.font.stringWidth(text) + 14;
      int height = TextUtils.font.getHeight() + 8;
      g.setColor(4864822);
      g.fillRect(x, y, width, height);
      g.setColor(16772560);
      g.fillRect(x + 1, y + 1, width - 2, height - 2);
      g.setColor(13547164);
      g.fillRect(x + 2, y + 2, width - 4, height - 4);
      g.setColor(13421520);
      TextUtils.drawOutlinedString(g, 0, 14935605, text, x + 6, y + 3, 20);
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
      this.detailLines = TextUtils.wrapText(texts[this.dialogIndex], null, 120);
      this.charIndex = 0;
      this.cursor.setPosition(screenWidth >> 1, screenHeight >> 1);
      this.cursor.setAction(4);
      this.cursor.setFrame(0);
   }

   /**
    * For the listed animFrame values the next scene is forced to level 3. runSceneSequence calls
    * this before initScene reads levelIndex2.
    */
   private void checkCutscene() {
      switch(animFrame) {
      case 0:
      case 30:
      case 50:
      case 70:
      case 90:
      case 110:
         levelIndex2 = 3;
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
         // Everything is released first, so the old map, sprites and images are gone before the
         // new ones load.
         this.stopAndRelease();
         this.unloadTiles();
         this.freeMenuSprites();
         this.freeUiImages();
         this.updateAll();
         break;
      case 3:
         this.loadDataFiles();
         this.initActor();
         // The actor template is loaded from its resource only once and then reused. Each new
         // player copies it.
         if(this.actorTemplate == null) {
            this.actorTemplate = new Player2();
            this.actorTemplate.load("/Actor.l330");
         }

         this.sprites[0] = new Sprite("/Actor.g330", "/Actor.png");
         player = new Player2();
         player.copyFrom(this.actorTemplate);
         player.setDirection((byte)0);
         player.setState((byte)0);
         player.setAction((byte)0);
         player.setFlipped(false);
         player.setSpeed((byte)5);
         player.setAttribute((byte)8, 2);
         player.setVisible(true);
         player.initAnimation();
         player.initStats();
         // The archive is loaded after initStats, so initStats does not overwrite what loadArchive
         // sets.
         this.loadArchive(this.itemIndex);
         switch(player.getRole()) {
         case 0:
            {
               byte[] skillIds = new byte[]{(byte)2, (byte)5, (byte)11};
               byte[] levels1 = new byte[]{(byte)5, (byte)6, (byte)7};
               byte[] levels2 = new byte[]{(byte)8, (byte)9, (byte)10};
               byte[] levels3 = new byte[]{(byte)2, (byte)3, (byte)4};
               player.setSkillIds(skillIds);
               player.setSkillLevels(levels1, levels2, levels3, levels3);

               for(byte skill = 0; skill < player.getSkillCount(); ++skill) {
                  player.initSkill(skill);
               }

               // Skill 2's icon is used here, so this role needs at least three skills.
               this.createHighlightImage(player.getSkill(2).getIcon());
               // Step 3 returns from both role branches, so nothing after the switch runs at this
               // step.
               return;
            }
         default:
            return;
         }
      case 5:
         this.initScene(levelIndex2);
         break;
      case 8:
         this.initCamera();
         break;
      case 15:
         this.initEnemies();
         break;
      case 18:
         this.initMagicRes();
         this.initMagicSprites();
         this.initEffectRes();
         this.initEffectSprites();
         this.initItems();
         this.initDoors();
         break;
      case 20:
         this.loadUiImages();
         this.initMenuSprites();
         break;
      case 22:
         // backgroundId was set by initScene at step 5, so this step must stay after it.
         this.initWorld(backgroundId);
         this.background.setState((byte)0);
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
         this.unloadTiles();
         this.freeMenuSprites();
         this.freeUiImages();
         this.updateAll();
         break;
      case 3:
         this.checkCutscene();
         this.loadDataFiles();
         break;
      case 5:
         this.initScene(levelIndex2);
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
         this.initEnemies();
         break;
      case 18:
         this.initMagicRes();
         this.initMagicSprites();
         this.initEffectRes();
         this.initEffectSprites();
         this.initItems();
         this.initDoors();
         break;
      case 20:
         this.loadUiImages();
         this.initMenuSprites();
         break;
      case 22:
         this.initWorld(backgroundId);
         this.background.setState((byte)0);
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
         // The target level is read from background before the release calls in updateCore run.
         levelIndex2 = this.background.targetLevel;
         this.updateCore();
         break;
      case 5:
         this.initScene(levelIndex2);
         break;
      case 8:
         this.initCamera();
         break;
      case 10:
         player.setStatus(0);
         break;
      case 15:
         this.initEnemies();
         break;
      case 18:
         this.initMagicRes();
         this.initMagicSprites();
         this.initEffectRes();
         this.initEffectSprites();
         this.initItems();
         this.initDoors();
         break;
      case 20:
         this.initWorld(backgroundId);
         this.loadUiImages();
         this.initMenuSprites();
         break;
      case 25:
         // enterDoor uses targetDoor before targetLevel and targetDoor are reset to -1.
         this.background.enterDoor(this.background.targetDoor);
         this.background.setState((byte)0);
         switch(player.getRole()) {
         case 0:
            this.setRoleSkills((byte)2, (byte)10, (byte)18);
            break;
         default:
            break;
         }

         this.background.transitioning = false;
         this.background.targetLevel = -1;
         this.background.targetDoor = -1;
         this.needsRedraw = true;
         active = false;
         musicEnabled = true;
         // chapter goes up by one on every stage exit. Only chapters 1, 3, 5 and 7 change
         // scrollOffset2.
         ++this.chapter;
         switch(this.chapter) {
         case 1:
            this.scrollOffset2 = 0;
            break;
         case 3:
            this.scrollOffset2 = this.cursorX;
            break;
         case 5:
            this.scrollOffset2 = this.cursorX;
            break;
         case 7:
            this.scrollOffset2 = 0;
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

   private void updateAll() {
      this.releaseMap();
      this.releaseSprites();
      this.releaseWorld();
      this.releaseCamera();
      this.freeItems();
      this.freeSprites();
      this.freeEffects();
      this.freeMagics();
   }

   /**
    * This is the same as updateAll except that magic resources are not freed.
    */
   private void updateCore() {
      this.releaseMap();
      this.releaseSprites();
      this.releaseWorld();
      this.releaseCamera();
      this.freeItems();
      this.freeSprites();
      this.freeEffects();
   }

   private void initScene(int sceneId) {
      // Scene ids map to map types as follows: up to 2 is town (type 0), 3 is type 2, 24–33 is
      // type 3, and all others are type 1. Every type except town sets musicRestart. Only types
      // 0–3 reach loadMap.
      if(sceneId <= 2) {
         backgroundId = 0;
         this.loadMap(backgroundId, sceneId);
      } else if(sceneId == 3) {
         this.musicRestart = true;
         backgroundId = 2;
         this.loadMap(backgroundId, sceneId);
      } else if(sceneId >= 24 && sceneId <= 33) {
         this.musicRestart = true;
         backgroundId = 3;
         this.loadMap(backgroundId, sceneId);
      } else {
         this.musicRestart = true;
         backgroundId = 1;
         this.loadMap(backgroundId, sceneId);
      }

   }

   private void loadMap(byte mapType, int mapId) {
      Log.debug("===Now Init GameMap!===");
      // A new AudioPlayer is created before the map loads, and audio.load at the end uses it.
      this.createMapCache();
      switch(mapType) {
      case 0:
         this.hud = new TileMap((byte)2, 149, 118);
         this.hud.loadMapData(new StringBuffer().append("/town").append(mapId).append("_map.dat").toString());
         this.hud.loadRectsAndDoors(new StringBuffer().append("/town").append(mapId).append("_rect.dat").toString(), new StringBuffer().append("/town").append(mapId).append("_door.dat").toString());
         this.hud.loadEnemies(new StringBuffer().append("/town").append(mapId).append("_enemy.dat").toString());
         this.hud.loadTownTiles("/f", tilesetInfo[mapType][0]);
         break;
      case 1:
         this.hud = new TileMap((byte)2, 92, 99);
         // Type 1 maps all share the m4 map and rect data. Doors and enemies still come from
         // per-id files. Type 3 does the same with m24.
         this.hud.loadMapData("/m4_map.dat");
         this.hud.loadRectsAndDoors("/m4_rect.dat", new StringBuffer().append("/m").append(mapId).append("_door.dat").toString());
         this.hud.loadEnemies(new StringBuffer().append("/m").append(mapId).append("_enemy.dat").toString());
         this.hud.loadFieldTiles("/f", tilesetInfo[mapType][0]);
         break;
      case 2:
         this.hud = new TileMap((byte)2, 92, 99);
         this.hud.loadMapData(new StringBuffer().append("/m").append(mapId).append("_map.dat").toString());
         this.hud.loadRectsAndDoors(new StringBuffer().append("/m").append(mapId).append("_rect.dat").toString(), new StringBuffer().append("/m").append(mapId).append("_door.dat").toString());
         this.hud.loadEnemies(new StringBuffer().append("/m").append(mapId).append("_enemy.dat").toString());
         this.hud.loadStageTiles("/f", tilesetInfo[mapType][0]);
         break;
      case 3:
         this.hud = new TileMap((byte)2, 92, 99);
         this.hud.loadMapData("/m24_map.dat");
         this.hud.loadRectsAndDoors("/m24_rect.dat", new StringBuffer().append("/m").append(mapId).append("_door.dat").toString());
         this.hud.loadEnemies(new StringBuffer().append("/m").append(mapId).append("_enemy.dat").toString());
         this.hud.loadAltTiles("/c", tilesetInfo[mapType][0]);
         break;
      default:
         break;
      }

      this.audio.load(1, mapId);
      Log.debug("===Init GameMap End!===");
   }

   /**
    * This can be called repeatedly. Once hud is null, later calls do nothing.
    */
   private void releaseMap() {
      if(this.hud != null) {
         this.hud.release();
         this.hud = null;
      }

   }

   private void createMapCache() {
      this.audio = new AudioPlayer();
      this.audio.init();
      this.audio.setType(1);
   }
}
