import javax.microedition.lcdui.Canvas;

public class GameCanvas extends Canvas implements Runnable{
	
	private static GameMIDlet midlet;
	private static boolean firstLaunch = true;
	public static int screenWidth;
	public static int screenHeight;
	private boolean loaded;
	private static boolean musicEnabled = true;
	private static byte pageIndex = 0;
	private byte dialogState;
	private byte viewMode;
	private byte itemIndex;
	private static byte difficulty;
	private String[] lines;
	private int scrollOffset;
	private int lineCount;
	private int visibleLines;
    public static int originX,originY; //起始坐标
    public static int panelWidth,panelHeight;//对话框的宽和高
	private String[] storyLines;
	private Player2 actorTemplate;
	public static Player2 player;
	private Cursor cursor;
	private Cursor selector;
 public 	static Weapon[] weapons;
 public 	static Armor[] armors;
 public 	static Item[] items;

	private boolean inWorldScreen = true;
	private boolean confirming = false;
	private byte subState;
	private byte state;
	private int hudX;
	private byte subIndex;
	private byte slotIndex;
	private boolean cursorMoved=false;
	// 各装备位的显示偏移
	private static final int[][] bonusOffsets = {{80, 59}, {80, 84}, {63, 87}, {69, 104}, {-40, 24}};
	private int hudY, hudWidth;
	private byte messageState;
	private int heldKeys = 0;
	private BagPanel bagPanel;
	private int itemCount;
	private String title;
	private String subtitle;
	private String[] detailLines2;
	private int comboCount = 0;
    private boolean inTalkScreen;
	private byte listIndex;
	private byte storyStep;
	private byte page;
	private int bufferA;
	private boolean dealActive;
	private byte mainPhase;
	private byte category;
	private byte menuIndex;
	private byte mainState;
	private byte buyState;
	private int bufferB,bufferC,bufferD;
	private byte combineState;
	private int bufferE,bufferF,bufferG;
	private byte bagStep;
	private int bagSelected;
	private int bagScroll;
	private int bagPages;
	private int bufferK;
	private int phaseTimer = 0;
	private int animTick2;
	private int aiTick;
	private int highestZ;
	private int animTick;

	/**
	 * Bag screen state machine. State 0 picks a slot, 1 chooses between equip (0) and back (1), 2
	 * cycles the four equipment slots and confirms, and 3 waits for the dialog and then reapplies
	 * stats.
	 */
	private void updateBagPanel() {
		switch (state) {
		case 0:// 选择格子
			{//state=0
				hudX = computeStepIndex(2, 7, hudX);
				// itemCount holds the index of the last filled slot, so this compares 7-wide rows.
				// With itemCount 9 (row 1), hudX 8 gives false and hudX 3 gives true.
				if(hudX / 7 == itemCount / 7){
					cursorMoved =false;
				}else{
					cursorMoved =true;
				}

				
				// A slot can only be picked when it holds an item.
				if((isHeld(262144)||isHeld(32)||isHeld(65536))&&(bagPanel.getSlot(hudX).isUsed()))
				{//picked
				 state=1;//准备开始处理物品属性等菜单
									
				}
				if (isHeld(131072)) {
					cursor.setAnimation(2);
					subState = 2;
				}
				
			}
			break;
		case 1:// 选择装备或返回
			if (isHeld(32768)||isHeld(64)||isHeld(8192)||isHeld(256)) {
				// subIndex only takes the values 0 and 1, wrapping in both directions.
				subIndex = (byte) (subIndex < 1 ? subIndex + 1 : 0);
			}
			if (isHeld(16384)||isHeld(16)||isHeld(4096)||isHeld(4)) {
				subIndex = (byte) (subIndex > 0 ? subIndex - 1 : 1);
			}
			if (!isHeld(262144) && !isHeld(32) && !isHeld(65536)) {
				break;
			}
			switch (subIndex) {
			case 0:
				state = 2;
				
				// Entering equip mode shows slot 0's details first, or clears them when that slot
				// is empty.
				if((player.getEquipment(0).isUsed() ))
				{
					computeStep(player.getEquipment(0).getItemId(), player.getEquipment(0).getItemKind(), player.getEquipment(0).getCount(), player.getEquipment(0).getFlags());
				}else{
				this.title =null;//no item equiped
				this.subtitle =null;
				this.detailLines2 =null;
				}
				break;
			case 1:
				state = 0;
				break;
			default:
			}
			break;
		case 2:
				if((isHeld(8192)||isHeld(256)))
				{	 
				//state=2,equiping
				slotIndex=(byte) ((slotIndex>2)?0:slotIndex+1);
				
				switch(slotIndex){
				case 0:
				case 1:
				case 2:
				case 3:
						if((player.getEquipment(slotIndex).isUsed() ))
						{
							computeStep(player.getEquipment(slotIndex).getItemId(), player.getEquipment(slotIndex).getItemKind(), player.getEquipment(slotIndex).getCount(), player.getEquipment(slotIndex).getFlags());
						}else{
						this.title =null;//no item equiped
						this.subtitle =null;
						this.detailLines2 =null;
						}

					break;
				}
			    
				}
				
				if((isHeld(4096)||isHeld(4)) )
				{	 
				//state=2,equiping
				slotIndex=(byte) ((slotIndex<1)?3:slotIndex-1);
				
				switch(slotIndex){
				case 0:
				case 1:
				case 2:
				case 3:
						if((player.getEquipment(slotIndex).isUsed() ))
						{
							computeStep(player.getEquipment(slotIndex).getItemId(), player.getEquipment(slotIndex).getItemKind(), player.getEquipment(slotIndex).getCount(), player.getEquipment(slotIndex).getFlags());
						}else{
						this.title =null;//no item equiped
						this.subtitle =null;
						this.detailLines2 =null;
						}
					break;
				}
			    
				}
				// Confirming moves to state 3 and opens the dialog. An occupied equipment slot
				// takes the bag item's id directly.
				if((isHeld(262144)||isHeld(32)||isHeld(65536)))
				{	 
				//state=2,equiping
					state=3;
					openDialog(GameText.textListQ, (byte) 0);	
					switch(slotIndex){
					case 0:
					case 1:
					case 2:
					case 3:
						if((player.getEquipment(slotIndex).isUsed() ))
						{//equiping,该位置已经有装备了
							player.getEquipment(slotIndex).setItemId(bagPanel.getSlot(hudX).getItemId());
						}
						break;
					}
					
					// The bag slot and the player item it was built from (getOwnerIndex) are
					// decremented together, so both counts stay equal.
					if((bagPanel.getSlot(hudX).getCount()>1))
					{//若此件装备为多件,则个数减一
					bagPanel.getSlot(hudX).setCount(bagPanel.getSlot(hudX).getCount()-1);
					player.getItem(bagPanel.getSlot(hudX).getOwnerIndex()).setCount(player.getItem(bagPanel.getSlot(hudX).getOwnerIndex()).getCount() - 1);
					}else{
					//若不是多件，则在背包里清除此物品
					bagPanel.removeSlot(hudX);
					player.removeItem(bagPanel.getSlot(hudX).getOwnerIndex());

					}
				}
				
				
				
				
				// Going back shows the details of the selected bag slot again instead of the
				// equipment slot.
				if((isHeld(131072)))
				{//back from Equiping task
				state=0;
				computeStep(bagPanel.getSlot(hudX).getItemId(), bagPanel.getSlot(hudX).getItemKind(), bagPanel.getSlot(hudX).getCount(), bagPanel.getSlot(hudX).getFlags());
				}
				// The marker position is recomputed every frame from slotIndex, so it follows
				// changes made above in the same frame.
				hudY=originX + bonusOffsets[slotIndex][0] ;
				hudWidth=originY + bonusOffsets[slotIndex][1];
		break;
		case 3://business of item
				// While confirming is set, the dialog keeps running. Once it clears, the armor
				// page is rebuilt before updateStats, so stats are computed after the equipment
				// change.
				if(confirming)  	updateErrorDialog();
				else{
					closeDialog();
					buildArmorPage();
					player.updateStats();
				}
				
		break;
		}
	}
	private void updateTitle() {

		switch (messageState) {
			case 0:// 初始菜单
			{// MENUTITLE
				// Text of 7 or more lines scrolls up one pixel per frame and restarts at 20 after
				// moving past its full height. With 10 rows of height 16, it resets at -160.
				if (TextUtil.getLineCount() >= 7) {
					heldKeys--;
					if (heldKeys <= -TextUtil.rowHeight * TextUtil.getLineCount()) {
						heldKeys = 20;
					}
					}
					
					
					if((isHeld(131072))) {
						cursor.setAnimation(2);
						subState = 2;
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
	private void resetMenuState2() {
		cursor.setPosition(screenWidth >> 1, screenHeight >> 1);
		cursor.setAnimation(1);
		cursor.setFrame(0);
		inTalkScreen = true;
		inWorldScreen = false;
		listIndex = 1;
		storyStep = 0;
		bufferA=0;
		page=0;
		
		actorTemplate.setPosition(originX + 114, originY + 120);
		actorTemplate.setAnimation(0);
	}
	/**
	 * Every page follows the same steps. Step 0 waits for the cursor animation's last frame, step
	 * 1 reads keys, and step 2 plays animation 2 to its end before switching page.
	 */
	private void updateStoryScreen() {
		bufferA++;
		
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
				if (isHeld(8192) || isHeld(32768)||isHeld(256)||isHeld(64)) {
					// listIndex wraps over 1..6 and becomes the page number once the closing
					// animation ends. Pages 1 and 6 leave this screen.
					listIndex = (byte) (listIndex < 6 ? listIndex + 1 : 1);
				}
				if (isHeld(4096) || isHeld(16384)||isHeld(4)||isHeld(16)) {
					listIndex = (byte) (listIndex > 1 ? listIndex - 1 : 6);
				}
				if (!isHeld(65536) && !isHeld(262144) && !isHeld(32)) {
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
						this.storyLines = TextUtil.wrapText("\u3000\u3000\u6e38\u620f\u7531wap.91SOYO.com\u8d2d\u4e70\u5206\u4eab\uff0c\u660e\u4e07\u538635\u5e74\uff0c\u4e2d\u56fd\u4e1c\u5357\u6cbf\u6d77\u502d\u5bc7\u7316\u7357\uff0c\u4e0d\u65ad\u4e3a\u7978\u6cbf\u6d77\u5404\u7701\uff0c\u9886\u5bfc\u8fd9\u80a1\u52bf\u529b\u7684\u662f\u88ab\u4eba\u79f0\u4e3a\u201c\u9738\u8840\u72c2\u5200\u201d\u7684\u4e1c\u701b\u6b66\u58eb\u6b66\u7530\u4e00\u90ce\uff0c\u4ed6\u626c\u8a00\u8981\u94f2\u5e73\u4e2d\u539f\u6b66\u6797\uff0c\u4ee5\u96ea\u5341\u5e74\u524d\u4e4b\u803b\uff0c\u4e3a\u4e86\u963b\u6b62\u9738\u5200\u7684\u6740\u622e\uff0c\u4e2d\u539f\u6b66\u6797\u4eba\u58eb\u8054\u5408\u8d77\u6765\u4e00\u540c\u5bf9\u6297\u9738\u5200\uff0c\u4f46\u90fd\u4ee5\u5931\u8d25\u544a\u7ec8\uff0c\u4e3a\u4e86\u5f15\u51fa\u706b\u4e91\u90aa\u795e\uff0c\u9738\u5200\u5728\u5929\u5251\u950b\u5927\u5f00\u6740\u6212\uff0c\u706b\u4e91\u90aa\u795e\u88ab\u8feb\u51fa\u5c71\u4e0e\u9738\u5200\u5bf9\u51b3\uff0c\u4e0d\u6599\u5374\u906d\u5230\u6697\u7b97\u8eab\u8d1f\u91cd\u4f24\uff0c\u5e78\u88ab\u5c45\u4f4f\u5728\u9644\u8fd1\u7684\u9648\u5eb7\u6240\u6551\uff0c\u9648\u5eb7\u518d\u4ece\u5e08\u7236\u90a3\u91cc\u5f97\u77e5\u706b\u4e91\u90aa\u795e\u7684\u4e8b\u60c5\u540e\u51b3\u5b9a\u60f3\u5c3d\u4e00\u5207\u529e\u6cd5\u6551\u6cbb\u706b\u4e91\u90aa\u795e\uff0c\u6d88\u706d\u9738\u5200\u3002",
								null, 150);
						break;
					case 3:
						scrollOffset =0;
						lines = TextUtil.wrapText("\u3000\u3000\u6e38\u620f\u7531wap.91SOYO.com\u8d2d\u4e70\u5206\u4eab\uff0c\u660e\u4e07\u538635\u5e74\uff0c\u4e2d\u56fd\u4e1c\u5357\u6cbf\u6d77\u502d\u5bc7\u7316\u7357\uff0c\u4e0d\u65ad\u4e3a\u7978\u6cbf\u6d77\u5404\u7701\uff0c\u9886\u5bfc\u8fd9\u80a1\u52bf\u529b\u7684\u662f\u88ab\u4eba\u79f0\u4e3a\u201c\u9738\u8840\u72c2\u5200\u201d\u7684\u4e1c\u701b\u6b66\u58eb\u6b66\u7530\u4e00\u90ce\uff0c\u4ed6\u626c\u8a00\u8981\u94f2\u5e73\u4e2d\u539f\u6b66\u6797\uff0c\u4ee5\u96ea\u5341\u5e74\u524d\u4e4b\u803b\uff0c\u4e3a\u4e86\u963b\u6b62\u9738\u5200\u7684\u6740\u622e\uff0c\u4e2d\u539f\u6b66\u6797\u4eba\u58eb\u8054\u5408\u8d77\u6765\u4e00\u540c\u5bf9\u6297\u9738\u5200\uff0c\u4f46\u90fd\u4ee5\u5931\u8d25\u544a\u7ec8\uff0c\u4e3a\u4e86\u5f15\u51fa\u706b\u4e91\u90aa\u795e\uff0c\u9738\u5200\u5728\u5929\u5251\u950b\u5927\u5f00\u6740\u6212\uff0c\u706b\u4e91\u90aa\u795e\u88ab\u8feb\u51fa\u5c71\u4e0e\u9738\u5200\u5bf9\u51b3\uff0c\u4e0d\u6599\u5374\u906d\u5230\u6697\u7b97\u8eab\u8d1f\u91cd\u4f24\uff0c\u5e78\u88ab\u5c45\u4f4f\u5728\u9644\u8fd1\u7684\u9648\u5eb7\u6240\u6551\uff0c\u9648\u5eb7\u518d\u4ece\u5e08\u7236\u90a3\u91cc\u5f97\u77e5\u706b\u4e91\u90aa\u795e\u7684\u4e8b\u60c5\u540e\u51b3\u5b9a\u60f3\u5c3d\u4e00\u5207\u529e\u6cd5\u6551\u6cbb\u706b\u4e91\u90aa\u795e\uff0c\u6d88\u706d\u9738\u5200\u3002",
								null, panelWidth-40);
						lineCount = TextUtil.getLineCount();
						// Rows that fit inside the panel after a 25-pixel margin and two line
						// heights. With panelHeight 200 and lineHeight 15: (200-25-30)/15 = 9.
						visibleLines = (panelHeight-25-2*TextUtil.lineHeight)/TextUtil.lineHeight;
						break;
					case 5:
						scrollOffset =0;
						lines = GameText.textLinesG;
						lineCount = GameText.textLinesG.length;
						visibleLines = (panelHeight-25-2*TextUtil.lineHeight)/TextUtil.lineHeight;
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
				if (isHeld(8192) || isHeld(32768)||isHeld(256)||isHeld(64)) {
					// itemIndex wraps over every textLinesF entry. Confirming saves to that slot
					// and stays on the page.
					itemIndex = (byte) (itemIndex < GameText.textLinesF.length - 1 ? itemIndex + 1 : 0);
				}
				if (isHeld(4096) || isHeld(16384)||isHeld(4)||isHeld(16)) {
					itemIndex = (byte) (itemIndex > 0 ? itemIndex - 1 : GameText.textLinesF.length - 1);
				}
				if (isHeld(65536) || isHeld(262144) || isHeld(32)) {
					saveSlot(itemIndex);
				}
				if (isHeld(131072)) {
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
				if (isHeld(8192) || isHeld(32768)||isHeld(256)||isHeld(64)) {
					// scrollOffset wraps between 0 and lineCount-visibleLines, so the last scroll
					// position shows the final line at the bottom.
					scrollOffset = (byte) (scrollOffset < lineCount-visibleLines? scrollOffset + 1 : 0);
				}
				if (isHeld(4096) || isHeld(16384)||isHeld(4)||isHeld(16)) {
					scrollOffset = (byte) (scrollOffset > 0 ? scrollOffset - 1 : lineCount-visibleLines);
				}
				if (isHeld(131072)) {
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
				if (isHeld(8192) || isHeld(32768)||isHeld(4)||isHeld(16)
						||isHeld(4096)||isHeld(16384)||isHeld(64)||isHeld(256)) {
					// Any direction key toggles difficulty between 0 and 1.
					difficulty = (byte) (difficulty > 0 ? 0 : 1);
				}
				if (isHeld(65536) || isHeld(262144) || isHeld(32)) {
					// Confirming plays track 1 and then leaves the page exactly as back does.
					playTrack((byte) 1);
					cursor.setAnimation(2);
					storyStep = 2;
				}
				if (isHeld(131072)) {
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
				if (isHeld(8192) || isHeld(32768)||isHeld(256)||isHeld(64)) {
					scrollOffset = (byte) (scrollOffset < lineCount-visibleLines? scrollOffset + 1 : 0);
				}
				if (isHeld(4096) || isHeld(16384)||isHeld(4)||isHeld(16)) {
					scrollOffset = (byte) (scrollOffset > 0 ? scrollOffset - 1 : lineCount-visibleLines);
				}
				if (isHeld(131072)) {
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
		bufferB=0;bufferC=0;
		// The list is cleared first, so entries from a longer previous list cannot remain.
		releaseItemList();//先清空后再更新列表
		int charX = 0;
		switch (shopid) {
		case 0:// 武器店
			// The last three weapons are never listed.
			for (int i = 0; i < weapons.length - 3; i++) {//只显示可以买的武器
				// itemCount is assigned before charX grows, so it ends as the last filled index,
				// not the count. An empty loop leaves the previous value in place.
				itemCount=charX;
				bagPanel.setSlot(charX, i, weapons[i].getItemId(), weapons[i].getItemKind(), 1, (short) 0);
				charX++;
			}
			break;
		case 1://护具店
			for (int i = 0; i < armors.length; i++) {
				itemCount=charX;
				bagPanel.setSlot(charX, i, armors[i].getItemId(), armors[i].getItemKind(), 1, (short) 0);
				charX++;
			}
			break;
		case 2: // 货铺
			// Lists six goods, from items.length-7 up to items.length-2. The final item is
			// excluded.
			for (int i = items.length-7; i < items.length-1; i++) {
				itemCount=charX;
				bagPanel.setSlot(charX, i, items[i].getItemId(), items[i].getItemKind(), 1, (short) 0);
				charX++;
			}
			break;
		}
		// Page count is the ceiling of (itemCount+1)/7. 14 entries (itemCount 13) give 2 pages,
		// and 15 give 3.
		if((itemCount+1)%7 == 0)bufferD=(itemCount+1)/7;
		else bufferD=(itemCount+1)/7+1;
		computeStep(bagPanel.getSlot(bufferB).getItemId(), bagPanel.getSlot(bufferB).getItemKind(), bagPanel.getSlot(bufferB).getCount(), bagPanel.getSlot(bufferB).getFlags());				
		selector.setPosition(0+originX +23-2 , 0+originY+20-2);
		selector.setAnimation(0);
	}

	private void buildDetailList() {
		combineState=0;
		bufferE=0;bufferF=0;
	releaseItemList();//先清空后再更新列表
	int charX = 0;
	// Fixed inclusive range of 41 items, so items needs at least 90 entries.
	for (int i = 49; i <= 89; i++) {
		itemCount=charX;
		bagPanel.setSlot(charX, i, items[i].getItemId(), items[i].getItemKind(), 1, (short) 0);
		charX++;
	}
	if((itemCount+1)%7 == 0)bufferG=(itemCount+1)/7;
	else bufferG=(itemCount+1)/7+1;
	computeStep(bagPanel.getSlot(bagSelected).getItemId(), bagPanel.getSlot(bagSelected).getItemKind(), bagPanel.getSlot(bagSelected).getCount(), bagPanel.getSlot(bagSelected).getFlags());				
	selector.setPosition(0+originX +23-2 , 0+originY+20-2);
	selector.setAnimation(0);
}
	private void buildBagList() {
		bagStep=0;
		bagSelected=0;bagScroll=0;
		releaseItemList();//先清空后再更新背包列表
		int charX = 0;
		// Only used items are packed into consecutive slots. Each slot keeps i as its owner index
		// so later changes reach the right player item.
		for (int i = 0; i < player.getItemCount(); i++) {//var row is player's item order id
			if(player.getItem(i).isUsed())//an item exist
		{
				
			itemCount=charX;
			bagPanel.setSlot(charX, i, player.getItem(i).getItemId(), player.getItem(i).getItemKind(), player.getItem(i).getCount(), player.getItem(i).getFlags());
			charX++;
		}
		} 
		
		if((itemCount+1)%7 == 0)bagPages=(itemCount+1)/7;
		else bagPages=(itemCount+1)/7+1;
		computeStep(bagPanel.getSlot(bagSelected).getItemId(), bagPanel.getSlot(bagSelected).getItemKind(), bagPanel.getSlot(bagSelected).getCount(), bagPanel.getSlot(bagSelected).getFlags());				
		selector.setPosition(0+originX +23-2 , 0+originY+20-2);
		selector.setAnimation(0);
	}

	private void updateSelectMenu() {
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
				if (isHeld(8192) || isHeld(32768)||isHeld(256)) {
					// Category 0 wraps over every textListP entry. Categories 1 and 2 wrap over
					// one fewer.
					menuIndex = (byte) (menuIndex < GameText.textListP.length  - 1 ? menuIndex + 1 : 0);
				}
				if (isHeld(4096) || isHeld(16384)||isHeld(4)) {
					menuIndex = (byte) (menuIndex > 0 ? menuIndex - 1 : GameText.textListP.length  - 1);
				}
				if (isHeld(262144) || isHeld(32) || isHeld(65536)) {
					// The chosen row is remapped to a mainPhase code: 1 weapon shop, 2 rare shop,
					// 3 armor shop, 4 goods, 5 bag, 6 back.
					if(menuIndex==0){menuIndex=1;}
					else if(menuIndex==1){menuIndex=5;}
					else if(menuIndex==2){menuIndex=2;}
					cursor.setAnimation(2);
					mainState=2;
				}
				break;

			case 1:	if (isHeld(8192) || isHeld(32768)||isHeld(256)) {
						menuIndex = (byte) (menuIndex < GameText.textListP.length - 2 ? menuIndex + 1 : 0);
					}
					if (isHeld(4096) || isHeld(16384)||isHeld(4)) {
						menuIndex = (byte) (menuIndex > 0 ? menuIndex - 1 : GameText.textListP.length - 2);
					}
					if (isHeld(262144) || isHeld(32) || isHeld(65536)) {
						if(menuIndex==0){menuIndex=3;}
						else if(menuIndex==1){menuIndex=5;}
						cursor.setAnimation(2);
						mainState=2;
					}
					break;
			case 2:
				if (isHeld(8192) || isHeld(32768)||isHeld(256)) {
					menuIndex = (byte) (menuIndex < GameText.textListP.length - 2 ? menuIndex + 1 : 0);
				}
				if (isHeld(4096) || isHeld(16384)||isHeld(4)) {
					menuIndex = (byte) (menuIndex > 0 ? menuIndex - 1 : GameText.textListP.length - 2);
				}
				if (isHeld(262144) || isHeld(32) || isHeld(65536)) {
					if(menuIndex==0){menuIndex=4;}
					else if(menuIndex==1){menuIndex=5;}
					cursor.setAnimation(2);
					mainState=2;
				}
				break;
			}
			// Back overrides any choice made in the same frame.
			if (isHeld(131072)) {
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
						buildDetailList();
						break;
					case 5:
						buildBagList();
						break;
					default:
					}
					// The phase changes only after the closing animation ends. Codes 1..5 go to
					// processMainState, and 6 returns to the world screen.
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
			processMainState( mainPhase);
			break;
		case 6:
			inWorldScreen = true;// 
			dealActive=false;
			break;
		}
	}
	
}
