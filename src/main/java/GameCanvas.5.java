import javax.microedition.lcdui.Canvas;

/**
 * Game canvas. The code here runs the in-game menus as frame-driven state machines, which
 * updateMenu advances.
 */
public class GameCanvas extends Canvas implements Runnable {
    private static GameMIDlet midlet;
    private static boolean musicOn = true;
    public static int screenWidth;
    public static int screenHeight;
    private static byte currentMusicType = 0;
    private int midletState;
    private byte screenState;
    private static byte mode;
    public static int originX;
    public static int originY;
    public static int gameTimeLine = 0;
    // 当前任务已收集的数量
    public static int taskProgress;
    public static Player2 player;
    private Cursor panelSprite;
    private Cursor cursorSelect;
    public static Weapon[] weapons;
    public static Armor[] armors;
    public static Item[] items;
    private boolean mapMode = true;
    private boolean menuMode = false;
    private boolean errorDialogMode = false;
    private byte errorMsgIndex;
    private byte errorDialogState;
    private String[] errorMsgArray;
    // 菜单状态：当前页面、选中项、切换动画阶段
    private byte currentMenu;
    private byte menuSelected;
    private byte menuState;
    private int menuFrame;
    // 加点菜单
    private byte attrSelected;
    private int attrFade;
    // 装备菜单
    private byte equipState;
    private byte equipSlot;
    private int equipItemIndex;
    private byte equipConfirmSel;
    private int equipPageCount;
    // 背包菜单
    private byte bagState;
    private int bagSlotIndex;
    private byte bagConfirmSel;
    private int bagPageCount;
    // 系统菜单
    private byte systemState;
    private int systemIndex;
    private int systemBlink = 0;
    // 镶嵌菜单
    private byte inlayState;
    private int inlayIndex;
    private byte inlayConfirmSel;
    private byte inlayFaceIndex;
    private boolean inlayItemShown = false;
    /**
     * Per-face x/y offsets from originX/originY, used by the inlay menu.
     */
    private static final int[][] itemFaceOffset = {{80, 59}, {80, 84}, {63, 87}, {69, 104}, {-40, 24}};
    private int inlayFaceX;
    private int inlayFaceY;
    // 任务提示
    private byte taskState;
    private String[] taskMessages;
    private int taskScroll = 0;
    private int taskTimer;
    // 背包物品列表
    private BagPanel bagPanel;
    private int lastListIndex;
    private int lastEquipIndex;
    private int scrollRow;
    // 详情面板
    private int detailKind;
    private String detailTitle;
    private String detailLevel;
    private String[] detailStats;
    private String[] detailDescription;
    private int detailDelay = 0;
    private int layoutX;
    private int layoutY;
    private int layoutWidth;
    private int layoutHeight;
    private int scrollX;
    private int scrollY;
    private int blinkTimer;
    private int animFrame;
    private int animTimer;
    private int pageIndex;
    private int pageCount;

    // 打开背包菜单
    private void initBagMenu() {
        bagState = 0;
        bagSlotIndex = 0;
        bagConfirmSel = 0;
        createBagPanel();
        int count = 0;
        // Lists every used bag slot. lastListIndex ends as the index of the last entry, or stays 0
        // when nothing is listed.
        for (int i = 0; i < player.getBagSize(); i++) {
            if (player.getBagSlot(i).isUsed()) {
                lastListIndex = count;
                bagPanel.add(count, i, player.getBagSlot(i).getType(), player.getBagSlot(i).getIndex(), player.getBagSlot(i).getCount(), player.getBagSlot(i).getGemId());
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
        cursorSelect.setPosition(0 + originX + 23 - 2, 0 + originY + 20 - 2);
        cursorSelect.setAnimation(0);
    }

    // 打开系统菜单
    private void initSystemMenu() {
        systemState = 0;
        systemIndex = 0;
        cursorSelect.setPosition(0 + originX + 58 - 2, 0 + originY + 86 - 2);
        cursorSelect.setAnimation(0);
        systemBlink = 20;
    }

    // 打开镶嵌菜单，只列出编号 49~69 的物品
    private void initInlayMenu() {
        inlayState = 0;
        inlayIndex = 0;
        inlayConfirmSel = 0;
        inlayFaceIndex = 0;
        // The face position is the origin plus itemFaceOffset for the current face.
        inlayFaceX = 0 + originX + itemFaceOffset[inlayFaceIndex][0];
        inlayFaceY = 0 + originY + itemFaceOffset[inlayFaceIndex][1];
        inlayItemShown = false;
        createBagPanel();
        int count = 0;
        for (int i = 0; i < player.getBagSize(); i++) {
            // Only bag entries with an index from 49 to 69 are listed.
            if (player.getBagSlot(i).isUsed() && player.getBagSlot(i).getIndex() >= 49 && player.getBagSlot(i).getIndex() <= 69) {
                lastListIndex = count;
                bagPanel.add(count, i, player.getBagSlot(i).getType(), player.getBagSlot(i).getIndex(), player.getBagSlot(i).getCount(), player.getBagSlot(i).getGemId());
                count++;
            }
        }
        if ((lastListIndex + 1) % 7 == 0) {
            bagPageCount = (lastListIndex + 1) / 7;
        } else {
            bagPageCount = (lastListIndex + 1) / 7 + 1;
        }
        // inlayItemShown becomes true only when the first list entry is in use.
        if (bagPanel.get(inlayIndex).isUsed()) {
            setDetail(bagPanel.get(inlayIndex).getIndex(), bagPanel.get(inlayIndex).getType(), bagPanel.get(inlayIndex).getCount(), bagPanel.get(inlayIndex).getGemId());
            inlayItemShown = true;
        }
        cursorSelect.setPosition(0 + originX + 23 - 2, 0 + originY + 20 - 2);
        cursorSelect.setAnimation(0);
    }

    // 打开任务菜单
    private void initTaskMenu() {
        taskState = 0;
        taskScroll = 0;
        taskTimer = 0;
        Debug.log(new StringBuffer().append("gameTimeLine:").append(gameTimeLine).toString());
        // Only timeline values 20, 40 and 60 have a mission, with targets 10, 20 and 20 measured
        // against taskProgress. Any other value shows a fixed fallback text.
        switch (gameTimeLine) {
            case 20:
                taskMessages = TextUtil.wrap(new StringBuffer().append(GameText.missions[0]).append("\u5df2\u6536\u96c6\uff1a").append(taskProgress).append("/10")
                        .toString(), null, 120);
                break;
            case 40:
                taskMessages = TextUtil.wrap(new StringBuffer().append(GameText.missions[1]).append("\u5df2\u6536\u96c6\uff1a").append(taskProgress).append("/20")
                        .toString(), null, 120);
                break;
            case 60:
                taskMessages = TextUtil.wrap(new StringBuffer().append(GameText.missions[2]).append("\u5df2\u6536\u96c6\uff1a").append(taskProgress).append("/20")
                        .toString(), null, 120);
                break;
            default:
                taskMessages = TextUtil.wrap("\uff08\u65e0\u4efb\u52a1\uff09", null, 120);
                break;
        }
        cursorSelect.setPosition(0 + originX + 44 - 2, 0 + originY + 24 - 2);
        cursorSelect.setAnimation(0);
    }

    // 根据物品类型填写详情面板：2 为武器，0/1/3 为防具，4~8 为道具
    private void setDetail(int index, byte type, int count, short gemId) {
        // Fields are cleared first, so a type outside 0..8 leaves an empty panel.
        // detailDescription is not cleared here and is only rewritten for item types.
        detailKind = 0;
        detailTitle = null;
        detailLevel = null;
        detailStats = null;
        detailDelay = TextUtil.fontHeight;
        if (type == 2) {
            detailTitle = weapons[index].getName();
            detailLevel = new StringBuffer().append("\u4f7f\u7528\u7b49\u7ea7\uff1a").append(weapons[index].getLevel()).toString();
            // A gemId of 49 or more means a gem is set, and its description is appended after an
            // "@" marker. The inlay menu lists the items numbered 49..69.
            if (gemId >= 49) {
                detailStats = TextUtil.wrap(new StringBuffer().append("\u653b\u51fb\u529b\uff1a").append(weapons[index].getMinAttack()).append("\uff0d")
                        .append(weapons[index].getMaxAttack()).append("@").append(items[gemId].getDescription()).toString(), null, 120);
            } else {
                detailStats = TextUtil.wrap(new StringBuffer().append("\u653b\u51fb\u529b\uff1a").append(weapons[index].getMinAttack()).append("\uff0d")
                        .append(weapons[index].getMaxAttack()).toString(), null, 120);
            }
            detailKind = 0;
        } else if (type != 0 && type != 1 && type != 3) {
            if (type == 4 || type == 5 || type == 6 || type == 7 || type == 8) {
                detailTitle = new StringBuffer().append(items[index].getName()).append("\u3000\u6570\u91cf\uff1a").append(count)
                        .toString();
                detailLevel = new StringBuffer().append("\u4f7f\u7528\u7b49\u7ea7\uff1a").append(items[index].getLevel()).toString();
                detailDescription = TextUtil.wrap(new StringBuffer().append("\u63cf\u8ff0\uff1a").append(items[index].getDescription()).toString(), null, 120);
                // detailKind 1 selects the item layout with a description. Weapons and armour use
                // 0, with stats.
                detailKind = 1;
            }
        } else {
            detailTitle = armors[index].getName();
            detailLevel = new StringBuffer().append("\u4f7f\u7528\u7b49\u7ea7\uff1a").append(armors[index].getLevel()).toString();
            if (gemId >= 49) {
                detailStats = TextUtil.wrap(new StringBuffer().append("\u9632\u5fa1\u529b\uff1a").append(armors[index].getDefense()).append("@")
                        .append(items[gemId].getDescription()).toString(), null, 120);
            } else {
                detailStats = TextUtil.wrap(new StringBuffer().append("\u9632\u5fa1\u529b\uff1a").append(armors[index].getDefense()).toString(), null,
                        120);
            }
            detailKind = 0;
        }
    }

    /**
     * Drops any previous panel first. lastEquipIndex -1 marks that no equip entry is listed yet,
     * and scrollRow restarts at 0.
     */
    private void createBagPanel() {
        releaseBagPanel();
        bagPanel = new BagPanel(224);
        lastListIndex = 0;
        lastEquipIndex = -1;
        scrollRow = 0;
    }

    private void releaseBagPanel() {
        if (bagPanel != null) {
            bagPanel.release();
            bagPanel = null;
        }
    }

    /**
     * Advances the menu by one frame. currentMenu 0 is the main menu, 1..6 are the sub pages, and
     * 7 returns to the map.
     */
    private void updateMenu() {
        menuFrame++;
        switch (currentMenu) {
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
                        switch (player.getControlState()) {
                            case 0:
                                if (isPressed(8192) || isPressed(32768) || isPressed(256)) {
                                    // Selection wraps within 1..6. Value 0 is the main menu itself
                                    // and 7 means leave.
                                    menuSelected = (byte) (menuSelected < 6 ? menuSelected + 1 : 1);
                                }
                                if (isPressed(4096) || isPressed(16384) || isPressed(4)) {
                                    menuSelected = (byte) (menuSelected > 1 ? menuSelected - 1 : 6);
                                }
                                if (!isPressed(262144) && !isPressed(32) && !isPressed(65536)) {
                                    break;
                                }
                                panelSprite.setAnimation(2);
                                menuState = 2;
                                break;
                            default:
                                break;
                        }
                        if (isPressed(131072)) {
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
                                    initAttrMenu();
                                    break;
                                case 2:
                                    initEquipMenu();
                                    break;
                                case 3:
                                    initBagMenu();
                                    break;
                                case 4:
                                    initSystemMenu();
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
                            // currentMenu changes only after the init method has run, so the page
                            // starts from freshly reset state on its first update.
                            currentMenu = menuSelected;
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
                updateSubMenu(currentMenu);
                break;
            case 7:
                mapMode = true;
                menuMode = false;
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
                        updateSystemMenu();
                        break;
                    case 5:
                        updateInlayMenu();
                        break;
                    case 6:
                        updateTaskMenu();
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
                    currentMenu = 0;
                }
                break;
            default:
                break;
        }
    }

    // 加点菜单：四项属性，每次确认消耗一个属性点
    private void updateAttrMenu() {
        if (isPressed(8192) || isPressed(32768) || isPressed(256)) {
            // Selection wraps within 0..3, matching the four attribute cases below.
            attrSelected = (byte) (attrSelected < 3 ? attrSelected + 1 : 0);
            // attrFade restarts at 62 on every move and drops by 2 each frame.
            attrFade = 62;
        }
        if (isPressed(4096) || isPressed(16384) || isPressed(4)) {
            attrSelected = (byte) (attrSelected > 0 ? attrSelected - 1 : 3);
            attrFade = 62;
        }
        // A point is spent only while getAttrPoints() is above 0. updateStats then recomputes the
        // values derived from the raised attribute.
        if (player.getAttrPoints() > 0 && (isPressed(262144) || isPressed(32) || isPressed(65536))) {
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
        if (isPressed(131072)) {
            panelSprite.setAnimation(2);
            menuState = 2;
        }
    }

    // 装备菜单：0 选择装备栏，1 选择物品，2 确认框
    private void updateEquipMenu() {
        switch (equipState) {
            case 0:
                if (isPressed(32768) || isPressed(64)) {
                    equipSlot = (byte) (equipSlot < 4 ? equipSlot + 1 : 1);
                    loadEquipList(equipSlot);
                }
                if (isPressed(16384) || isPressed(16)) {
                    equipSlot = (byte) (equipSlot > 1 ? equipSlot - 1 : 4);
                    loadEquipList(equipSlot);
                }
                // Entering item selection needs lastEquipIndex >= 0. It stays -1 from
                // createBagPanel until loadEquipList lists at least one matching bag item, so with
                // an empty list the cursor stays on the slot row.
                if ((isPressed(262144) || isPressed(8192) || isPressed(256) || isPressed(32) || isPressed(65536)) && lastEquipIndex >= 0) {
                    equipState = 1;
                    this.scrollRow = 0;
                    equipItemIndex = 0;
                    setDetail(bagPanel.get(equipItemIndex).getIndex(), bagPanel.get(equipItemIndex).getType(), bagPanel.get(equipItemIndex).getCount(), bagPanel.get(equipItemIndex).getGemId());
                    cursorSelect.setPosition(0 + originX + 25 - 2, 0 + originY + 38 - 2);
                }
                if (isPressed(131072)) {
                    panelSprite.setAnimation(2);
                    menuState = 2;
                    // Leaving the menu resets the selection to the first slot and the first item.
                    equipSlot = 1;
                    equipItemIndex = 0;
                }
                break;
            case 1:
                if (isPressed(32768) || isPressed(64)) {
                    equipItemIndex = equipItemIndex < lastListIndex ? equipItemIndex + 1 : lastListIndex;
                    // Three rows of four are visible, so reaching index scrollRow*4+12 scrolls one
                    // row. For example, index 12 at scrollRow 0 moves scrollRow to 1.
                    if (equipItemIndex >= this.scrollRow * 4 + 12) {
                        this.scrollRow++;
                    }
                    setDetail(bagPanel.get(equipItemIndex).getIndex(), bagPanel.get(equipItemIndex).getType(), bagPanel.get(equipItemIndex).getCount(), bagPanel.get(equipItemIndex).getGemId());
                    // Cells are 17 apart in four columns. The y position uses the row relative to
                    // scrollRow.
                    cursorSelect.setPosition(0 + originX + 25 - 2 + equipItemIndex % 4 * 17, 0 + originY + 38 + (equipItemIndex / 4 - this.scrollRow) * 17 - 2);
                }
                if (isPressed(16384) || isPressed(16)) {
                    equipItemIndex = equipItemIndex > 0 ? equipItemIndex - 1 : 0;
                    if (equipItemIndex < this.scrollRow * 4) {
                        this.scrollRow--;
                    }
                    setDetail(bagPanel.get(equipItemIndex).getIndex(), bagPanel.get(equipItemIndex).getType(), bagPanel.get(equipItemIndex).getCount(), bagPanel.get(equipItemIndex).getGemId());
                    cursorSelect.setPosition(0 + originX + 25 - 2 + equipItemIndex % 4 * 17, 0 + originY + 38 + (equipItemIndex / 4 - this.scrollRow) * 17 - 2);
                }
                if (isPressed(8192) || isPressed(256)) {
                    // Moves down one row of four, clamped to the last entry. For example, with
                    // lastListIndex 9, index 7 becomes 11 and is then clamped to 9.
                    equipItemIndex = equipItemIndex < lastListIndex ? equipItemIndex + 4 : lastListIndex;
                    if (equipItemIndex > lastListIndex) {
                        equipItemIndex = lastListIndex;
                    }
                    if (equipItemIndex >= this.scrollRow * 4 + 12) {
                        this.scrollRow++;
                    }
                    setDetail(bagPanel.get(equipItemIndex).getIndex(), bagPanel.get(equipItemIndex).getType(), bagPanel.get(equipItemIndex).getCount(), bagPanel.get(equipItemIndex).getGemId());
                    cursorSelect.setPosition(0 + originX + 25 - 2 + equipItemIndex % 4 * 17, 0 + originY + 38 + (equipItemIndex / 4 - this.scrollRow) * 17 - 2);
                }
                if (isPressed(4096) || isPressed(4)) {
                    // equipItemIndex is never negative here, so this always subtracts 4. A
                    // negative result means the cursor has moved above the top row.
                    equipItemIndex = equipItemIndex >= 0 ? equipItemIndex - 4 : 0;
                    if (equipItemIndex < 0) {
                        // 越过第一行时回到装备栏
                        equipState = 0;
                        equipItemIndex = 0;
                        // Back on the slot row, the panel shows what the slot currently holds, or
                        // nothing.
                        if (player.getEquipSlot(equipSlot - 1).isUsed()) {
                            setDetail(player.getEquipSlot(equipSlot - 1).getIndex(), player.getEquipSlot(equipSlot - 1).getType(), player.getEquipSlot(equipSlot - 1).getCount(),
                                    player.getEquipSlot(equipSlot - 1).getGemId());
                        } else {
                            detailTitle = null;
                            detailLevel = null;
                            detailStats = null;
                        }
                        cursorSelect.setPosition(0 + originX + 54 - 2 + (equipSlot - 1) * 17, 0 + originY + 16 - 2);
                    } else {
                        if (equipItemIndex < this.scrollRow * 4) {
                            this.scrollRow--;
                        }
                        setDetail(bagPanel.get(equipItemIndex).getIndex(), bagPanel.get(equipItemIndex).getType(), bagPanel.get(equipItemIndex).getCount(), bagPanel.get(equipItemIndex).getGemId());
                        cursorSelect.setPosition(0 + originX + 25 - 2 + equipItemIndex % 4 * 17, 0 + originY + 38 + (equipItemIndex / 4 - this.scrollRow) * 17 - 2);
                    }
                }
                // Confirm opens the two-choice box with choice 0 selected.
                if (isPressed(262144) || isPressed(32) || isPressed(65536)) {
                    equipState = 2;
                    equipConfirmSel = 0;
                }
                if (isPressed(131072)) {
                    equipState = 0;
                    equipItemIndex = 0;
                    cursorSelect.setPosition(0 + originX + 54 - 2 + (equipSlot - 1) * 17, 0 + originY + 16 - 2);
                }
                break;
            case 2:
                // While the error dialog is open it takes all input. Afterwards equipState is
                // still 2, so the confirm box is shown again.
                if (errorDialogMode) {
                    updateInitError();
                    break;
                }
                if (isPressed(32768) || isPressed(64) || isPressed(8192) || isPressed(256)) {
                    equipConfirmSel = (byte) (equipConfirmSel < 1 ? equipConfirmSel + 1 : 0);
                }
                if (isPressed(16384) || isPressed(16) || isPressed(4096) || isPressed(4)) {
                    equipConfirmSel = (byte) (equipConfirmSel > 0 ? equipConfirmSel - 1 : 1);
                }
                if (!isPressed(262144) && !isPressed(32) && !isPressed(65536)) {
                    break;
                }
                // Choice 0 tries to equip. If equip fails, error message 0 is shown and the
                // confirm box stays open. Choice 1 returns to the item list.
                switch (equipConfirmSel) {
                    case 0:
                        if (player.equip((byte) (equipSlot - 1), bagPanel.get(equipItemIndex).getBagIndex(), bagPanel.get(equipItemIndex).getType(), bagPanel.get(equipItemIndex).getIndex(), bagPanel.get(equipItemIndex).getCount(),
                                bagPanel.get(equipItemIndex).getGemId())) {
                            // Zero-based slot 2 is the only slot whose equipped item is passed to
                            // applyEquipLook.
                            if (equipSlot - 1 == 2) {
                                applyEquipLook(player.getEquipSlot(2).getIndex());
                            }
                            // The list is rebuilt after equipping because the bag changed. The
                            // scroll row is saved because createBagPanel resets it to 0, and
                            // restoring it keeps the view from jumping.
                            int savedRow = this.scrollRow;
                            releaseBagPanel();
                            createBagPanel();
                            this.scrollRow = savedRow;
                            int count = 0;
                            for (int i = 0; i < player.getBagSize(); i++) {
                                // Uses the same filter as loadEquipList: the bag type must equal
                                // the zero-based slot index.
                                if (player.getBagSlot(i).isUsed() && player.getBagSlot(i).getType() == equipSlot - 1) {
                                    lastListIndex = count;
                                    bagPanel.add(count, i, player.getBagSlot(i).getType(), player.getBagSlot(i).getIndex(), player.getBagSlot(i).getCount(),
                                            player.getBagSlot(i).getGemId());
                                    count++;
                                }
                            }
                            // The equipped item leaves the list, so if the old index is no longer
                            // filled the selection steps back one entry.
                            if (!bagPanel.get(equipItemIndex).isUsed()) {
                                equipItemIndex--;
                            }
                            if (equipItemIndex < this.scrollRow * 4) {
                                this.scrollRow--;
                            }
                            cursorSelect.setPosition(0 + originX + 25 - 2 + equipItemIndex % 4 * 17, 0 + originY + 38 + (equipItemIndex / 4 - this.scrollRow) * 17 - 2);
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
                        showInitError((byte) 0);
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
    private void showInitError(byte msgIndex) {
        Debug.log("initError!");
        errorDialogMode = true;
        this.errorMsgIndex = msgIndex;
        errorMsgArray = TextUtil.wrap(GameText.errors[this.errorMsgIndex], null, 120);
        for (int i = 0; i < errorMsgArray.length; i++) {
            Debug.log(new StringBuffer().append("").append(errorMsgArray[i]).toString());
        }
        errorDialogState = 0;
        panelSprite.setPosition(screenWidth >> 1, screenHeight >> 1);
        panelSprite.setAnimation(4);
        panelSprite.setFrame(0);
        Debug.log("initErrorEnd!");
    }

    /**
     * State 0 plays the opening animation, 1 waits until isPressed(-1), and 2 plays animation 5
     * and then ends dialog mode.
     */
    private void updateInitError() {
        switch (errorDialogState) {
            case 0:
                panelSprite.nextFrame();
                if (panelSprite.getFrame() == panelSprite.getFrameCount() - 1) {
                    errorDialogState = 1;
                }
                break;
            case 1:
                if (isPressed(-1)) {
                    errorDialogState = 2;
                    panelSprite.setAnimation(5);
                }
                break;
            case 2:
                panelSprite.nextFrame();
                if (panelSprite.getFrame() == panelSprite.getFrameCount() - 1) {
                    errorDialogState = 0;
                    errorDialogMode = false;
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
        for (int i = 0; i < player.getBagSize(); i++) {
            if (player.getBagSlot(i).isUsed() && player.getBagSlot(i).getType() == slotIndex) {
                lastListIndex = count;
                // lastEquipIndex records that at least one entry was listed. The check in
                // updateEquipMenu depends on this.
                lastEquipIndex = count;
                bagPanel.add(count, i, player.getBagSlot(i).getType(), player.getBagSlot(i).getIndex(), player.getBagSlot(i).getCount(), player.getBagSlot(i).getGemId());
                count++;
            }
        }
        // Same ceiling, over groups of four: lastListIndex 7 gives 2 pages, and 8 gives 3.
        if ((lastListIndex + 1) % 4 == 0) {
            equipPageCount = (lastListIndex + 1) / 4;
        } else {
            equipPageCount = (lastListIndex + 1) / 4 + 1;
        }
        if (player.getEquipSlot(slotIndex).isUsed()) {
            setDetail(player.getEquipSlot(slotIndex).getIndex(), player.getEquipSlot(slotIndex).getType(), player.getEquipSlot(slotIndex).getCount(), player.getEquipSlot(slotIndex).getGemId());
        } else {
            detailTitle = null;
            detailLevel = null;
            detailStats = null;
        }
        // The cursor sits on the slot row, 17 apart per slot starting at x 54, shifted 2 up and to
        // the left.
        cursorSelect.setPosition(0 + originX + 54 - 2 + (slot - 1) * 17, 0 + originY + 16 - 2);
    }

    // 背包菜单：0 浏览物品，1 丢弃确认框
    private void updateBagMenu() {
        switch (bagState) {
            case 0:
                bagSlotIndex = moveGridSelection(5, 7, bagSlotIndex);
                if (isPressed(262144) || isPressed(32) || isPressed(65536)) {
                    bagState = 1;
                    bagConfirmSel = 0;
                }
                if (isPressed(131072)) {
                    panelSprite.setAnimation(2);
                    menuState = 2;
                }
                break;
            case 1:
                if (isPressed(32768) || isPressed(64) || isPressed(8192) || isPressed(256)) {
                    bagConfirmSel = (byte) (bagConfirmSel < 1 ? bagConfirmSel + 1 : 0);
                }
                if (isPressed(16384) || isPressed(16) || isPressed(4096) || isPressed(4)) {
                    bagConfirmSel = (byte) (bagConfirmSel > 0 ? bagConfirmSel - 1 : 1);
                }
                if (!isPressed(262144) && !isPressed(32) && !isPressed(65536)) {
                    break;
                }
                // Choice 0 removes the selected entry. Choice 1 returns to browsing.
                switch (bagConfirmSel) {
                    case 0:
                        {
                            // 已装备在第 4、5 栏的物品先卸下再移除
                            if (player.getEquipSlot(4).getBagIndex() == bagPanel.get(bagSlotIndex).getBagIndex()) {
                                player.unequip(4);
                            }
                            if (player.getEquipSlot(5).getBagIndex() == bagPanel.get(bagSlotIndex).getBagIndex()) {
                                player.unequip(5);
                            }
                            player.removeItem(bagPanel.get(bagSlotIndex).getBagIndex());
                            int savedRow = this.scrollRow;
                            releaseBagPanel();
                            createBagPanel();
                            this.scrollRow = savedRow;
                            int count = 0;
                            for (int i = 0; i < player.getBagSize(); i++) {
                                if (player.getBagSlot(i).isUsed()) {
                                    lastListIndex = count;
                                    bagPanel.add(count, i, player.getBagSlot(i).getType(), player.getBagSlot(i).getIndex(), player.getBagSlot(i).getCount(),
                                            player.getBagSlot(i).getGemId());
                                    count++;
                                }
                            }
                            // If the removed entry was the last one, the selection moves back one.
                            // Reaching -1 means the list is now empty, so the menu closes instead
                            // of showing details for a missing entry.
                            if (!bagPanel.get(bagSlotIndex).isUsed()) {
                                bagSlotIndex--;
                                if (bagSlotIndex == -1) {
                                    panelSprite.setAnimation(2);
                                    menuState = 2;
                                    cursorSelect.nextFrame();
                                    return;
                                }
                            }
                            // Scrolls back one row of seven when the last entry lies before row
                            // scrollRow+4. The row never goes below 0.
                            if (lastListIndex < this.scrollRow * 7 + 28) {
                                this.scrollRow--;
                                if (this.scrollRow < 0) {
                                    this.scrollRow = 0;
                                }
                            }
                            cursorSelect.setPosition(0 + originX + 23 - 2 + bagSlotIndex % 7 * 17, 0 + originY + 20 + (bagSlotIndex / 7 - this.scrollRow) * 17 - 2);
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

    private void updateSystemMenu() {
        switch (systemState) {
            case 0:
                if (isPressed(32768) || isPressed(64)) {
                    // Three choices wrap within 0..2 and are spaced 21 apart. Moving restarts the
                    // blink at 20.
                    systemIndex = systemIndex < 2 ? systemIndex + 1 : 0;
                    cursorSelect.setPosition(0 + originX + 58 - 2 + systemIndex % 3 * 21, 0 + originY + 86 - 2);
                    systemBlink = 20;
                }
                if (isPressed(16384) || isPressed(16)) {
                    systemIndex = systemIndex > 0 ? systemIndex - 1 : 2;
                    cursorSelect.setPosition(0 + originX + 58 - 2 + systemIndex % 3 * 21, 0 + originY + 86 - 2);
                    systemBlink = 20;
                }
                // systemBlink counts down each frame and restarts at 20 once it reaches minus four
                // font heights. With fontHeight 12 that happens after 68 frames.
                systemBlink--;
                if (systemBlink <= -TextUtil.fontHeight * 4) {
                    systemBlink = 20;
                }
                if (isPressed(131072)) {
                    panelSprite.setAnimation(2);
                    menuState = 2;
                }
                break;
            default:
                break;
        }
        cursorSelect.nextFrame();
    }
}
