import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// This file is one section of the game canvas class. It covers the story scenes, the map view
// and the main gameplay update and draw steps. The members below are declared in other sections
// and are used here:
//   private static boolean isHeld(int)
//   private static boolean wasPressed(int)
//   private void beginDialog(String[], int[][])
//   private boolean scrollDialog(String[], int[][])
//   private void drawDialog(Graphics, int[][])
//   private void openDialog(String[], byte)
//   private void openMenu()
//   private void updateErrorDialog()
//   private void resetMenuState2()
//   private void loadLevel(byte)
//   private void resetRound()
//   private void updateEnemyActions()
//   private void handleHeldKeys(byte, byte, byte)
//   private void updateEffects()
//   private void handlePressedKeys(byte, byte, byte)
//   private void startSkillAction(byte, byte, byte, int)
//   private void spawnTrap(byte, byte, int, int, int, int, int, int, byte, int, int)
//   private void clearScreen(Graphics, int)
//   private void drawRightText(Graphics, int, int, String)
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
    private static byte pageIndex = 0;
    private byte dialogState;
    private byte menuIndex;
    private byte menuOffset;
    private byte menuCount;
    public static int originX;
    public static int originY;
    private String[] storyLines;
    private int hudGold;
    /**
     * Story stage. 0, 30, 50, 70, 90 and 110 are story scenes; 10, 20, 40, 60, 80 and 100 are play
     * stages.
     */
    public static int animFrame = 0;
    public static int collectedCount;
    private boolean musicRestart = true;
    public static int levelIndex2 = 0;
    private MiniMap audio;
    public static Player player;
    private Enemy[] enemies2;
    private Effect[] effects2;
    private Animator cursor;
    private SpriteSet[] sprites;
    private SkillInfo[] layers;
    private byte fireCooldown;
    public static ItemInfo[] items;
    private Camera camera;
    private MapLayer background;
    private boolean autoMove = true;
    private boolean inWorldScreen = true;
    private boolean confirming = false;
    private int textOffset;
    private int textLine;
    private int textTimer = 0;
    private int[][] currentLayout;
    private String[] currentNames;
    private byte activeUnit;
    public static boolean bossActive = false;
    /**
     * Byte counter that wraps. Only its parity is used.
     */
    private byte frameCounter2;
    private boolean finished;
    private byte phase;
    private int phaseTimer;
    private boolean cameraLocked;
    private byte subPhase;
    private int animTick2;
    public static int centerX;
    public static int centerY;

    /**
     * Runs the story scenes. animFrame selects the scene and phase steps through it: 0 starts a
     * dialog, 10 scrolls it until scrollDialog reports the end, 20 hands over to the next play
     * stage. Players, enemies and effects still update every tick.
     */
    private void updateIntro() {
        this.phaseTimer++;
        switch (animFrame) {
            case 0:
                switch (this.phase) {
                    case 0:
                        beginDialog(GameTextTable.textLinesR, GameTextTable.coordinatePairsC);
                        this.phase = (byte) 10;
                        break;
                    case 10:
                        if (scrollDialog(GameTextTable.textLinesR, GameTextTable.coordinatePairsC)) {
                            this.phaseTimer = 0;
                            this.phase = (byte) 20;
                            break;
                        }
                        break;
                    case 20:
                        // Only the first scene sets musicRestart, so the first play stage loads
                        // its level.
                        this.musicRestart = true;
                        animFrame = 10;
                        this.inWorldScreen = true;
                        this.finished = false;
                        break;
                    default:
                        break;
                }
                break;
            case 30:
                switch (this.phase) {
                    case 0:
                        beginDialog(GameTextTable.textLinesS, GameTextTable.coordinatePairsD);
                        this.phase = (byte) 10;
                        break;
                    case 10:
                        if (scrollDialog(GameTextTable.textLinesS, GameTextTable.coordinatePairsD)) {
                            this.phaseTimer = 0;
                            this.phase = (byte) 20;
                            break;
                        }
                        break;
                    case 20:
                        animFrame = 40;
                        this.inWorldScreen = true;
                        this.finished = false;
                        break;
                    default:
                        break;
                }
                break;
            case 50:
                switch (this.phase) {
                    case 0:
                        beginDialog(GameTextTable.textLinesT, GameTextTable.coordinatePairsE);
                        this.phase = (byte) 10;
                        break;
                    case 10:
                        if (scrollDialog(GameTextTable.textLinesT, GameTextTable.coordinatePairsE)) {
                            this.phaseTimer = 0;
                            this.phase = (byte) 20;
                            break;
                        }
                        break;
                    case 20:
                        animFrame = 60;
                        this.inWorldScreen = true;
                        this.finished = false;
                        break;
                    default:
                        break;
                }
                break;
            case 70:
                switch (this.phase) {
                    case 0:
                        beginDialog(GameTextTable.textLinesU, GameTextTable.coordinatePairsF);
                        this.phase = (byte) 10;
                        break;
                    case 10:
                        if (scrollDialog(GameTextTable.textLinesU, GameTextTable.coordinatePairsF)) {
                            this.phaseTimer = 0;
                            this.phase = (byte) 20;
                            break;
                        }
                        break;
                    case 20:
                        animFrame = 80;
                        this.inWorldScreen = true;
                        this.finished = false;
                        break;
                    default:
                        break;
                }
                break;
            case 90:
                switch (this.phase) {
                    case 0:
                        beginDialog(GameTextTable.textLinesV, GameTextTable.coordinatePairsG);
                        this.phase = (byte) 10;
                        break;
                    case 10:
                        if (scrollDialog(GameTextTable.textLinesV, GameTextTable.coordinatePairsG)) {
                            this.phaseTimer = 0;
                            this.phase = (byte) 20;
                            break;
                        }
                        break;
                    case 20:
                        animFrame = 100;
                        this.inWorldScreen = true;
                        this.finished = false;
                        break;
                    default:
                        break;
                }
                break;
            case 110:
                switch (this.phase) {
                    case 0:
                        System.out.println("RI0");
                        beginDialog(GameTextTable.textLinesW, GameTextTable.coordinatePairsH);
                        this.phase = (byte) 10;
                        break;
                    case 10:
                        if (scrollDialog(GameTextTable.textLinesW, GameTextTable.coordinatePairsH)) {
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
                            beginDialog(GameTextTable.textLinesX, GameTextTable.coordinatePairsI);
                            this.phase = (byte) 30;
                            break;
                        }
                        break;
                    case 30:
                        if (scrollDialog(GameTextTable.textLinesX, GameTextTable.coordinatePairsI)) {
                            this.enemies2[0].setAction((byte) 8, (byte) 2);
                            this.phase = (byte) 40;
                            break;
                        }
                        break;
                    case 40:
                        if (this.enemies2[0].getFrame() == this.enemies2[0].getFrameCount() - 1) {
                            this.enemies2[0].setAction((byte) 8, (byte) 0);
                            beginDialog(GameTextTable.textLinesY, GameTextTable.coordinatePairsJ);
                            this.phase = (byte) 50;
                            break;
                        }
                        break;
                    case 50:
                        if (scrollDialog(GameTextTable.textLinesY, GameTextTable.coordinatePairsJ)) {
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
        for (int index = 0; index < this.enemies2.length; index++) {
            if (this.enemies2[index].isVisible()) {
                this.enemies2[index].update();
            }
        }
        for (int index = 0; index < this.effects2.length; index++) {
            if (this.effects2[index].isVisible()) {
                this.effects2[index].update();
            }
        }
    }

    /**
     * Draws the dialog only while its phase is scrolling. Phases that start or hand over draw
     * nothing.
     */
    private void drawIntro(Graphics graphics) {
        switch (animFrame) {
            case 0:
                switch (this.phase) {
                    case 10:
                        drawDialog(graphics, GameTextTable.coordinatePairsC);
                        break;
                }
                updateEffects();
                return;
            case 30:
                switch (this.phase) {
                    case 10:
                        drawDialog(graphics, GameTextTable.coordinatePairsD);
                        return;
                    default:
                        return;
                }
            case 50:
                switch (this.phase) {
                    case 10:
                        drawDialog(graphics, GameTextTable.coordinatePairsE);
                        return;
                    default:
                        return;
                }
            case 70:
                switch (this.phase) {
                    case 10:
                        drawDialog(graphics, GameTextTable.coordinatePairsF);
                        return;
                    default:
                        return;
                }
            case 90:
                switch (this.phase) {
                    case 10:
                        drawDialog(graphics, GameTextTable.coordinatePairsG);
                        return;
                    default:
                        return;
                }
            case 110:
                switch (this.phase) {
                    case 10:
                        drawDialog(graphics, GameTextTable.coordinatePairsH);
                        return;
                    case 30:
                        drawDialog(graphics, GameTextTable.coordinatePairsI);
                        return;
                    case 50:
                        drawDialog(graphics, GameTextTable.coordinatePairsJ);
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
    private void initGameplay() {
        this.cameraLocked = true;
        this.inWorldScreen = false;
        this.animTick2 = 0;
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;
        this.subPhase = (byte) 0;
        this.cursor.setPosition(screenWidth >> 1, screenHeight >> 1);
        this.cursor.setAction(1);
        this.cursor.setFrame(0);
    }

    /**
     * Map view steps: 0 plays the opening animation, 1 scrolls the map in steps of 5, and 2 plays
     * the closing animation and gives control back.
     */
    private void updateCutscene() {
        this.animTick2++;
        switch (this.subPhase) {
            case 0:
                this.cursor.update();
                if (this.cursor.getFrame() == this.cursor.getFrameCount() - 1) {
                    this.subPhase = (byte) 1;
                    return;
                }
                return;
            case 1:
                // Each direction accepts either of two key codes.
                if (wasPressed(4096) || wasPressed(4)) {
                    this.audio.scrollUp(5);
                }
                if (wasPressed(8192) || wasPressed(256)) {
                    this.audio.scrollDown(5);
                }
                if (wasPressed(16384) || wasPressed(16)) {
                    this.audio.scrollLeft(5);
                }
                if (wasPressed(32768) || wasPressed(64)) {
                    this.audio.scrollRight(5);
                }
                // The same keys that open the map view also close it.
                if (isHeld(131072) || isHeld(1)) {
                    this.cursor.setAction(2);
                    this.subPhase = (byte) 2;
                    return;
                }
                return;
            case 2:
                this.cursor.update();
                if (this.cursor.getFrame() == this.cursor.getFrameCount() - 1) {
                    // subPhase stays 2 afterwards. The next entry resets it.
                    this.cameraLocked = false;
                    this.inWorldScreen = true;
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void drawCutscene(Graphics graphics) {
        switch (this.subPhase) {
            case 0:
                sprites[50].draw(graphics, this.cursor.getX(), this.cursor.getY(), this.cursor.getAction(), this.cursor.getFrameId());
                return;
            case 1:
                sprites[50].draw(graphics, this.cursor.getX(), this.cursor.getY(), 4, this.cursor.getFrameId());
                // The map is clipped to its 132 by 159 window, offset 21 and 18 from the origin.
                graphics.setClip(0 + originX + 21, 0 + originY + 18, 132, 159);
                this.audio.draw(graphics);
                // The marker shows for 2 ticks and hides for 2. Only role 0 has a marker sprite.
                if ((this.animTick2 % 4) < 2) {
                    switch (player.getRole()) {
                        case 0:
                            sprites[0].draw(graphics, centerX, centerY, 113, 0);
                            break;
                    }
                }
                // The full clip is restored before the hint text, which lies outside the map
                // window.
                graphics.setClip(0, 0, screenWidth, screenHeight);
                drawRightText(graphics, 16777215, 10066329, GameTextTable.textLinesB[1]);
                return;
            case 2:
                sprites[50].draw(graphics, this.cursor.getX(), this.cursor.getY(), this.cursor.getAction(), this.cursor.getFrameId());
                return;
            default:
                return;
        }
    }

    private void updateGameLogic() {
        int tempA = 0;
        int tempB = 0;
        int spawnRate = 0;
        int tempD = 0;
        this.frameCounter2++;
        switch (animFrame) {
            // Story stages run no gameplay here.
            case 0:
            case 30:
            case 50:
            case 70:
            case 90:
            case 110:
                resetRound();
                return;
            case 10:
            case 20:
            case 40:
            case 60:
            case 80:
                // Any play stage before 100 jumps to the story scene at stage 90 once the player
                // reaches level 15 in state 0.
                if (player.getLevel() >= 15 && player.getState() == 0) {
                    animFrame = 90;
                    this.dialogState = (byte) 0;
                    pageIndex = (byte) 5;
                }
                break;
            case 100:
                // Stage 100 hands over to the final scene at level 20.
                if (player.getLevel() >= 20 && player.getState() == 0) {
                    animFrame = 110;
                    this.dialogState = (byte) 0;
                    pageIndex = (byte) 5;
                    break;
                }
                break;
        }
        // The first play tick after a story scene picks the level from player level and stage:
        // below 15 before stage 80 loads 0, below 15 from stage 80 loads 1, 15 to 19 loads 2.
        // Every branch returns, so that tick does no other work.
        if (this.musicRestart && levelIndex2 <= 2) {
            if (player.getLevel() < 15 && animFrame < 80) {
                this.musicRestart = false;
                loadLevel((byte) 0);
                return;
            } else if (player.getLevel() < 15 && animFrame >= 80) {
                this.musicRestart = false;
                loadLevel((byte) 1);
                return;
            } else if (player.getLevel() >= 15 && player.getLevel() < 20) {
                this.musicRestart = false;
                loadLevel((byte) 2);
                return;
            } else {
                return;
            }
        }
        // On the fourth level index the first play stage jumps to stage 20, clears the collected
        // count and loads level 3. No return follows, so the rest of the tick still runs.
        if (this.musicRestart && levelIndex2 == 3 && animFrame == 10) {
            animFrame = 20;
            collectedCount = 0;
            this.musicRestart = false;
            loadLevel((byte) 3);
        }
        // Rage time drains only in states 0 and 1. When it runs out, rage is cleared and rage time
        // is set to 40 for the slowed state 6 that follows.
        if (player.isPowered()) {
            if (player.getState() == 0 || player.getState() == 1) {
                player.setRageTime(player.getRageTime() - 1);
            }
            if (player.getRageTime() <= 0) {
                player.setRage(0);
                player.setRageTime(40);
                player.setPowered(false);
                playDirectionalAction((byte) 2, (byte) 10, (byte) 18);
                player.setSpeed((byte) 5);
                player.setState((byte) 6);
            }
        } else if (player.getRage() >= 100 && isHeld(512)) {
            player.setPowered(true);
            player.setSpeed((byte) 10);
            player.setRageTime(250);
        }
        int slot;
        if (isHeld(2048)) {
            // An empty or used up quick slot is only refilled on this press, from the first valid
            // type 4 item. Nothing is consumed until the next press.
            if (!player.getQuickSlot(4).isValid() || player.getQuickSlot(4).getCount() <= 0) {
                for (slot = 0; slot < player.getItemCount(); slot++) {
                    if (player.getItem(slot).isValid() && player.getItem(slot).getType() == 4) {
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
                    player.clearQuickSlot(4);
                    player.removeItem(player.getQuickSlot(4).getInventoryIndex());
                    slot = 0;
                    while (slot < player.getItemCount()) {
                        if (player.getItem(slot).isValid() && player.getItem(slot).getType() == 4) {
                            player.assignQuickSlot((byte) 4, (byte) 4, player.getItem(slot).getItemId());
                            break;
                        } else {
                            slot++;
                        }
                    }
                }
            }
        }
        if (isHeld(1024)) {
            // Same rule as slot 4, for type 5 items and MP.
            if (!player.getQuickSlot(5).isValid() || player.getQuickSlot(5).getCount() <= 0) {
                for (slot = 0; slot < player.getItemCount(); slot++) {
                    if (player.getItem(slot).isValid() && player.getItem(slot).getType() == 5) {
                        player.assignQuickSlot((byte) 5, (byte) 5, player.getItem(slot).getItemId());
                        break;
                    }
                }
            } else {
                player.getQuickSlot(5).setCount(player.getQuickSlot(5).getCount() - 1);
                player.getItem(player.getQuickSlot(5).getInventoryIndex()).setCount(player.getItem(player.getQuickSlot(5).getInventoryIndex()).getCount() - 1);
                player.addMp(items[player.getQuickSlot(5).getItemId()].getMpRestore());
                if (player.getQuickSlot(5).getCount() == 0) {
                    player.clearQuickSlot(5);
                    player.removeItem(player.getQuickSlot(5).getInventoryIndex());
                    slot = 0;
                    while (slot < player.getItemCount()) {
                        if (player.getItem(slot).isValid() && player.getItem(slot).getType() == 5) {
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
                handlePressedKeys((byte) 2, (byte) 10, (byte) 18);
                handleHeldKeys((byte) 3, (byte) 11, (byte) 19);
                // Attacks and skills unlock only past level index 3. These held checks are not
                // exclusive, so several may act in the same tick in this order.
                if (levelIndex2 > 3) {
                    if (isHeld(262144) || isHeld(32)) {
                        playDirectionalAction((byte) 4, (byte) 12, (byte) 20);
                        this.fireCooldown = (byte) 0;
                        player.setState((byte) 1);
                    }
                    if (isHeld(2)) {
                        this.activeUnit = (byte) 0;
                        // The skill starts only if its MP cost could be spent.
                        if (player.spendMp(this.layers[this.activeUnit].getMpCost())) {
                            startSkillAction((byte) 5, (byte) 13, (byte) 21, 18);
                        }
                    }
                    if (isHeld(8)) {
                        this.activeUnit = (byte) 1;
                        if (player.spendMp(this.layers[this.activeUnit].getMpCost())) {
                            startSkillAction((byte) 24, (byte) 24, (byte) 24, 10);
                        }
                    }
                    if (isHeld(128)) {
                        player.resetMotion();
                        player.setAction((byte) 8, 2);
                        player.setStateTimer(20);
                        player.setState((byte) 5);
                    }
                }
                // Menu, second menu and map keys first reset the player to the standing action for
                // the facing.
                if (isHeld(131072)) {
                    playDirectionalAction((byte) 2, (byte) 10, (byte) 18);
                    openMenu();
                }
                if (isHeld(65536)) {
                    playDirectionalAction((byte) 2, (byte) 10, (byte) 18);
                    resetMenuState2();
                }
                // Key 1 clears the map view and enters it.
                if (isHeld(1)) {
                    this.audio.reset();
                    initGameplay();
                }
                break;
            case 1:
                if (player.getFrame() == player.getFrameCount() - 1) {
                    playDirectionalAction((byte) 2, (byte) 10, (byte) 18);
                    player.setState((byte) 0);
                }
                updateEnemyActions();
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
                switch (this.activeUnit) {
                    case 0:
                    case 3:
                        player.setSkillTimer(player.getSkillTimer() - 1);
                        if (player.getFrame() == player.getFrameCount() - 1) {
                            playDirectionalAction((byte) 2, (byte) 10, (byte) 18);
                            player.setState((byte) 0);
                        }
                        // One trap is placed on the tick the skill timer reaches 17. Facing only
                        // picks the byte arguments. spawnRate is still 0 here because no other
                        // case ran in this call.
                        if (player.getSkillTimer() == 17) {
                            int px = player.getX();
                            int py = player.getY();
                            switch (player.getDirection()) {
                                case 2:
                                    spawnTrap(this.activeUnit, (byte) 2, px, py, spawnRate, 0, 0, 0, (byte) 0, 0, 0);
                                    break;
                                case 4:
                                    spawnTrap(this.activeUnit, (byte) 0, px, py, spawnRate, 0, 0, 0, (byte) 2, 0, 0);
                                    break;
                                case 6:
                                    spawnTrap(this.activeUnit, (byte) 0, px, py, spawnRate, 0, 0, 0, (byte) 0, 0, 0);
                                    break;
                                case 8:
                                    spawnTrap(this.activeUnit, (byte) 1, px, py, spawnRate, 0, 0, 0, (byte) 0, 0, 0);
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
                                spawnTrap(this.activeUnit, (byte) 0, px, py, 0, RandomUtil.cos(k * angleStep) * this.layers[this.activeUnit].getSpeed() >> 8, RandomUtil.sin(k * angleStep) * this.layers[this.activeUnit].getSpeed() >> 8, 0, (byte) 0, 40, 0);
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
                            spawnRate = 0;
                            int angleStep = 45;
                            for (int k = 7; k >= 0; k--) {
                                spawnTrap(this.activeUnit, (byte) 0, px, py, spawnRate, RandomUtil.cos(k * angleStep) * this.layers[this.activeUnit].getSpeed() >> 8, RandomUtil.sin(k * angleStep) * this.layers[this.activeUnit].getSpeed() >> 8, 0, (byte) 0, 20, 0);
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
                            spawnTrap(this.activeUnit, (byte) 0, px, py - 20, 0, 0, 0, 0, (byte) 0, 80, 270);
                        }
                        if (player.getSkillTimer() == 94) {
                            int px = player.getX();
                            int py = player.getY();
                            spawnTrap(this.activeUnit, (byte) 0, px + 20, py, 0, 0, 0, 0, (byte) 0, 80, 0);
                        }
                        if (player.getSkillTimer() == 91) {
                            int px = player.getX();
                            int py = player.getY();
                            spawnTrap(this.activeUnit, (byte) 0, px, py + 20, 0, 0, 0, 0, (byte) 0, 80, 90);
                        }
                        if (player.getSkillTimer() == 88) {
                            int px = player.getX();
                            int py = player.getY();
                            spawnTrap(this.activeUnit, (byte) 0, px - 20, py, 0, 0, 0, 0, (byte) 0, 80, 180);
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
                            spawnRate = this.camera.getX() + screenWidth + RandomUtil.random(0, screenWidth - 30);
                            tempD = this.camera.getY() + RandomUtil.random(30, screenHeight - 30);
                            int screenH = screenHeight;
                            // The horizontal step is minus half the skill width, so these traps
                            // move toward the left.
                            spawnTrap(this.activeUnit, (byte) 0, spawnRate, tempD, screenH, -(this.layers[this.activeUnit].getWidth() >> 1), 0, this.layers[this.activeUnit].getHeight() >> 1, (byte) 0, 0, 0);
                            break;
                        }
                        break;
                }
                break;
            case 4:
                // frameCounter2 is a byte and wraps from 127 to -128. The byte range has an even
                // length and Java's % keeps the sign, so -127 % 2 is -1 and the shake still
                // alternates across the wrap. The two opposite 1 pixel moves cancel over each pair
                // of ticks.
                if (this.frameCounter2 % 2 == 0) {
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
                this.hudGold += 5;
                // The gauge climbs 5 per tick and stops at 60, which takes 12 ticks.
                if (this.hudGold >= 60) {
                    this.hudGold = 60;
                }
                // At timer 0 the dialog opens once. Below 0 each tick runs the confirm dialog or
                // returns to page 2.
                if (player.getStateTimer() == 0) {
                    this.cursor.setPosition(screenWidth >> 1, screenHeight >> 1);
                    this.cursor.setAction(4);
                    this.cursor.setFrame(0);
                    openDialog(GameTextTable.textLinesI, (byte) 0);
                }
                if (player.getStateTimer() < 0) {
                    if (this.confirming) {
                        updateErrorDialog();
                        break;
                    }
                    this.dialogState = (byte) 0;
                    pageIndex = (byte) 2;
                    break;
                }
                break;
            case 8:
                if (scrollDialog(this.currentNames, this.currentLayout)) {
                    player.setState((byte) 0);
                    break;
                }
                break;
        }
        if (this.background.exitTriggered) {
            this.needsRedraw = true;
            this.active = false;
            this.musicEnabled = false;
            // Integer division maps exitSide into even chapters: 0 to 3 give 0, 4 to 7 give 2, 8
            // to 11 give 4, 12 to 15 give 6. A chapter outside 0 to 6 falls through the switch and
            // keeps the old cursorX and scrollOffset2.
            this.chapter = (byte) ((this.background.exitSide / 4) * 2);
            switch (this.chapter) {
                case 0:
                    // Chapters 0 and 4 size the scroll from the screen height, 2 and 6 from the
                    // width, as dimension / 16 + 8. A 208 pixel height gives 13 + 8 = 21.
                    this.cursorX = (screenHeight / 16) + 8;
                    this.scrollOffset2 = this.cursorX;
                    break;
                case 2:
                    this.cursorX = (screenWidth / 16) + 8;
                    this.scrollOffset2 = 0;
                    break;
                case 4:
                    this.cursorX = (screenHeight / 16) + 8;
                    this.scrollOffset2 = 0;
                    break;
                case 6:
                    this.cursorX = (screenWidth / 16) + 8;
                    this.scrollOffset2 = this.cursorX;
                    break;
            }
            // Returning here skips the background update, the state timer decrement and the player
            // update, so the tick that finds the exit advances nothing else.
            return;
        }
        this.background.update((byte) 0, (byte) 2);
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
}
