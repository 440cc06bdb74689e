import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class GameCanvas extends Canvas implements Runnable {
	private static GameMIDlet midlet;	//主要midlet
	private static boolean running = true;
	private static boolean active = true;
	private static boolean musicEnabled = true;
	private boolean needsRedraw;
	private static int animationPhase = 0;
	private static boolean initialized = true;
	private byte cursorFlag;
	private byte itemIndex;

	public static int originX;
	public static int originY;
	
	public static int actorHalfWidth;
	
	public static Player2 player;
	
	private Cursor cursor;  //菜单面板动画
	private Cursor selector; //背包界面光标
		
	private Sprite[] sprites; //菜单精灵
		
	private static Image[] images2; //0,9 数值精灵 18,背包格子精灵
		
	public static Weapon[] weapons;
	public static Armor[] armors;
	public static Item[] items;
	
	private boolean confirming = false; //提示框显示中
	
	private static int hudX2 = 143; //背包gauge位置
	private static int hudY2 = 21;
	
	private BagPanel bagPanel; //背包
	private int itemCount; //背包最后一项的序号
   	private int firstRow; //页面列表起始行, first row on screen
   	
   	private byte mainPhase; //主选项阶段
 	private byte category; //主选项文本类别
 	private byte menuIndex; //当前选中的菜单项
 	private byte mainState; //主选项阶段界面, 0展开, 1选择, 2收起
 	
 	private byte buyState; //购买界面阶段
 	private int bufferB; //购买界面光标位置
 	private int bufferC;  //确认选项
   	private int bufferD;
   	
   	private byte combineState;
   	private int bufferE; //合成界面光标位置
   	private int bufferG;
   	    	
   	private byte bagStep;  //背包选项阶段
   	private int bagSelected;  //背包光标位置
   	private int bagScroll;  //确认选项
   	private int bagPages; //页面总数量
   	
   	private Player player2 = null;
   	
   	/**
   	 * Menu state machine. 0 plays the opening animation until its last step. 1 routes input by
   	 * action: 1, 3 and 4 buy, 2 combine, 5 sell. 2 plays the closing animation. paintPhase uses
   	 * the same action mapping.
   	 */
   	private void processMainState(byte action) {
        switch (mainState) {
            case 0: //阶段一(展开)
                cursor.nextFrame();
                if (cursor.getStep() == cursor.getStepCount() - 1) {
                	mainState = 1; //阶段变为选择
                }
                break;
            case 1: //主菜单阶段
                switch (action) {
                	case 1:
                	case 3:
                	case 4:
                		updateItemMenu(); //依据phase对应玩家处理动作
                    	break;
                    case 2:
                    	updateCombineMenu();
                    	break;
                    case 5:
                    	updateSelectMenu2();
                        break;
					default:
						break;
                }
                break;
            case 2: //阶段二(收起)
	            cursor.nextFrame();
	            // mainPhase and menuIndex are reset only after the closing animation ends, so
	            // paintState shows the top menu on the next frame.
	            if (cursor.getStep() == cursor.getStepCount() - 1) {
	            	cursor.setSequence(1); //切换cursor序列操作
	            	mainState = 0; //阶段返回展开
		            menuIndex = 0;
		            mainPhase = 0;//phase数值改变下个画面序列的菜单
	            }
	          	break;
			default:
				break;
		}
    }
    
    
    private void updateItemMenu() { //购买界面具体选项处理
        switch (buyState) {
            case 0: //List
            	bufferB = moveCursor(5, 7, bufferB);
       	
	            // Any of the three fire codes opens the detail box with the first option selected.
	            if (isHeld(262144) || isHeld(32) || isHeld(65536)) { //Fire
	            	buyState = 1;
	            	bufferC = 0;
	            }

	            // Starts the closing animation; processMainState resets the menu once it has
	            // finished.
	            if (isHeld(131072)) {
	            	cursor.setSequence(2); //切换cursor序列操作
	            	mainState = 2; //阶段变为收起
	            	
	            }
	            break;            
            case 1: //ListDetail 购买界面
            	// While the dialog is showing, input goes only to updateErrorDialog and the option
            	// keys are ignored.
            	if (confirming) {
            		updateErrorDialog();
            		break;
            	}
                if (isHeld(32768) || isHeld(64) || isHeld(8192) || isHeld(256)) {//Down
                	// Two options, 0 buy and 1 back, wrapping in both directions; the value is
                	// drawn as sprite frame 14 + bufferC.
                	bufferC = (byte)(bufferC < 1 ? bufferC + 1 : 0);
                }
                if (isHeld(16384) || isHeld(16) || isHeld(4096) || isHeld(4)) { //Up                    	
                	bufferC = (byte)(bufferC > 0 ? bufferC - 1 : 1);
                }
                
	            if (isHeld(262144) || isHeld(32) || isHeld(65536)) { //Fire
	            	
	            	byte key = 0;
                    switch (bufferC) {
                    case 0:  	
                    	switch (category) {            
                    	// The weapon category always buys with type 2. The armor and item
                    	// categories pass the slot type through, and any other type leaves key at
                    	// 0, so nothing is bought and no dialog appears.
                    	case 0:  // 武器                            	                      		
                    		key = player.buyItem((byte) 2, weapons[bagPanel.getSlot(bufferB).getIndex()].getId(), 1, (short) 0);                             		                            	
                    		break;
                    	case 1: // 护甲
                    		switch (bagPanel.getSlot(bufferB).getType()) {
                    		case 0:
                    			key = player.buyItem((byte) 0, armors[bagPanel.getSlot(bufferB).getIndex()].getId(), 1, (short) 0);                                   			
                    			break;
                    		case 1:
                    			key = player.buyItem((byte) 1, armors[bagPanel.getSlot(bufferB).getIndex()].getId(), 1, (short) 0);                                 			                                    
                    			break;
                    		case 3:
                    			key = player.buyItem((byte) 3, armors[bagPanel.getSlot(bufferB).getIndex()].getId(), 1, (short) 0);                                 			
                    			break;                                		                                    
                    		default:
                    			break;
                    		}                                    	
                    		break;
                    	case 2: // 物品                                
                    		switch (bagPanel.getSlot(bufferB).getType()) {
                    		case 4:
                    			key = player.buyItem((byte) 4, items[bagPanel.getSlot(bufferB).getIndex()].getId(), 1, (short) 0);                                 			
                    			break;
                    		case 5:
                    			key = player.buyItem((byte) 5, items[bagPanel.getSlot(bufferB).getIndex()].getId(), 1, (short) 0);                                  			                                    
                    			break;
                    		case 6:
                    			key = player.buyItem((byte) 6, items[bagPanel.getSlot(bufferB).getIndex()].getId(), 1, (short) 0);                                  			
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
		                	showInitError((byte)1);
							break;
						case 2:
		                	showInitError((byte)2);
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
            	bufferE = moveCursor(5, 7, bufferE);            	
            	             	 
	            if (isHeld(262144) || isHeld(32) || isHeld(65536)) { //Fire
	            	combineState = 1;
	            }

	            if (isHeld(131072)) {
	            	cursor.setSequence(2); //切换cursor序列操作
	            	mainState = 2; //阶段变为收起
	            	
	            }
	            break;            
            case 1: //ListDetail
            	if (confirming) {
            		updateErrorDialog();
            		break;
            	}
                if (isHeld(262144) || isHeld(32) || isHeld(65536)) { //Fire
                	int key = 0;
                	short itemSlot = bagPanel.getSlot(bufferE).getIndex();
                  	
	                // getMaterial(n, 0) is used as an index into items and getMaterial(n, 1) as
	                // the amount. Both materials are checked before anything is removed, so a
	                // failed check shows dialog 3 or 4 and leaves the inventory untouched.
	                key = player.checkItem(items[items[itemSlot].getMaterial(0, 0)].getType(), items[itemSlot].getMaterial(0, 0),
	                		items[itemSlot].getMaterial(0, 1));
	                if (key == 1) {
	                	showInitError((byte)3);
	                	break;
	                }
	                key = player.checkItem(items[items[itemSlot].getMaterial(1, 0)].getType(), items[itemSlot].getMaterial(1, 0),
	                		items[itemSlot].getMaterial(1, 1));
	                if (key == 1) {
	                	showInitError((byte)4);
	                	break;
	                }
	                    			
	            	// Removes both materials, adds one of the crafted item and shows dialog 5.
	            	// combineState stays 1, so the same recipe can be crafted again.
	            	player.removeItem(items[items[itemSlot].getMaterial(0, 0)].getType(), items[itemSlot].getMaterial(0, 0),
	            			items[itemSlot].getMaterial(0, 1));
	            	player.removeItem(items[items[itemSlot].getMaterial(1, 0)].getType(), items[itemSlot].getMaterial(1, 0),
	            			items[itemSlot].getMaterial(1, 1));
	            	player.addItem(items[itemSlot].getType(), itemSlot, 1, (short) 0);
	            	showInitError((byte)5);
	            	
  
	            } else if (isHeld(131072)) {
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
    private void updateSelectMenu2() {
        switch (bagStep) {
        case 0: // List
            bagSelected = moveCursor(5, 7, bagSelected);
            if (isHeld(262144) || isHeld(32) || isHeld(65536)) { // Fire
                bagStep = 1;
                bagScroll = 0;
            }

            if (isHeld(131072)) {
                cursor.setSequence(2); // 切换cursor序列操作
                mainState = 2; // 阶段变为收起

            }
            break;
        case 1: // ListDetail


            if (isHeld(32768) || isHeld(64) || isHeld(8192) || isHeld(256)) {// Down
                // Three options, 0..2, wrapping at both ends; the value is drawn as sprite frame
                // 17 + bagScroll.
                bagScroll = (byte) (bagScroll < 2 ? bagScroll + 1
                        : 0);
            }
            if (isHeld(16384) || isHeld(16) || isHeld(4096) || isHeld(4)) { // Up
                bagScroll = (byte) (bagScroll > 0 ? bagScroll - 1
                        : 2);
            }


            if (isHeld(262144) || isHeld(32) || isHeld(65536)) { // Fire
                switch (bagScroll) {
                case 0:
            		player.sellItem(bagPanel.getSlot(bagSelected).getInventoryIndex());
                    // firstRow is saved before the list is rebuilt and put back afterwards, so the
                    // page stays where it was after a sale.
                    int tempCursor = firstRow;
                    releaseItemList();
                    resetItemList();
                    firstRow = tempCursor;
                    int index = 0;
                    // Packs the used inventory entries into consecutive bag slots. The inventory
                    // position i is stored with each slot and later reaches sellItem through
                    // getInventoryIndex. itemCount ends as the slot number of the last used entry.
                    for (int i = 0; i < player.getItemCount(); i++) {
                        if (player.getItem(i).isUsed()) {
                            itemCount = index;
                            bagPanel
                                    .setSlot(
                                            index,
                                            i,
                                            player.getItem(i)
                                                    .getType(),
                                            player.getItem(i)
                                                    .getIndex(),
                                            player.getItem(i)
                                                    .getLevel(),
                                            player.getItem(i)
                                                    .getCount());
                            index++;
                        }
                    }
                    // If the sold item was in the last slot, the selection steps back one. At -1
                    // the bag is empty, and the menu closes instead of pointing at an empty slot.
                    if (!bagPanel.getSlot(bagSelected)
                            .isUsed()) {
                        bagSelected--;
                        if (bagSelected == -1) {
                            cursor.setSequence(2); // 切换cursor序列操作
                            mainState = 2; // 阶段变为收起
                         	selector.nextFrame();
                            return;
                        }
                    }
                    // Scrolls up one row when the last item now falls within the first four
                    // visible rows. With firstRow 1 the limit is 35, so itemCount 34 sets firstRow
                    // to 0; it never goes below 0.
                    if (itemCount < firstRow * 7 + 4 * 7) {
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
                    computeStep(
                            bagPanel.getSlot(bagSelected)
                                    .getIndex(),
                            bagPanel.getSlot(bagSelected)
                                    .getType(),
                            bagPanel.getSlot(bagSelected)
                                    .getLevel(),
                            bagPanel.getSlot(bagSelected)
                                    .getCount());
                    // Number of 7-slot rows, rounded up: itemCount 13 (14 items) gives 2,
                    // itemCount 14 (15 items) gives 3.
                    if ((itemCount + 1) % 7 == 0)
                        bagPages = ((itemCount + 1) / 7);
                    else
                        bagPages = ((itemCount + 1) / 7) + 1;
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
	 * 0..itemCount, and firstRow shifts by at most one row per press.
	 */
	private int moveCursor(int VISIBLE_ROWS, int COLUMNS, int cursor) {
        if (isHeld(32768) || isHeld(64)) {
            cursor = (cursor < itemCount) ? cursor + 1 : itemCount;
            // Scrolls when the cursor passes the last visible slot. With 5 rows of 7 and firstRow
            // 0, moving from 34 to 35 sets firstRow to 1, and the cursor lands on screen row 35/7
            // - 1 = 4, column 0.
            if (cursor >= firstRow * COLUMNS + VISIBLE_ROWS * COLUMNS) {
                firstRow++;
            }
            computeStep(bagPanel.getSlot(cursor).getIndex(), bagPanel.getSlot(cursor).getType(), bagPanel.getSlot(cursor).getLevel(), bagPanel.getSlot(cursor).getCount());
            // Cells are 17 px apart; the selector sits 2 px up and left of the cell that paintGrid
            // draws at originX+23, originY+20.
            selector.setPosition(0 + originX  + 23 - 2 + 17 * (cursor % COLUMNS),
                    0 + originY  + 20 - 2 + 17 * (((cursor / COLUMNS) - firstRow)));
        }
        if (isHeld(16384) || isHeld(16)) {
            cursor = (cursor > 0) ? cursor - 1 : 0;
            if (cursor < firstRow * COLUMNS) {
                  firstRow--;
            }
          	computeStep(bagPanel.getSlot(cursor).getIndex(), bagPanel.getSlot(cursor).getType(), bagPanel.getSlot(cursor).getLevel(), bagPanel.getSlot(cursor).getCount());
          	selector.setPosition(0 + originX  + 23 - 2 + 17 * (cursor % COLUMNS),
                    0 + originY + 20 - 2 + 17 * (((cursor / COLUMNS) - firstRow)));
        }
        if (isHeld(8192) || isHeld(256)) {
            // A row jump adds 7 but never goes past the last item, so near the end it stops on
            // itemCount.
            cursor = ((cursor < itemCount) ? cursor + 7 : itemCount);
            if (cursor > itemCount)
                cursor = itemCount;
            if (cursor >= firstRow * COLUMNS + VISIBLE_ROWS * COLUMNS) {
            	
                firstRow++;
            }
            computeStep(bagPanel.getSlot(cursor).getIndex(), bagPanel.getSlot(cursor).getType(), bagPanel.getSlot(cursor).getLevel(), bagPanel.getSlot(cursor).getCount());
            selector.setPosition(0 + originX  + 23 - 2 + 17 * (cursor % COLUMNS),
                    0 + originY + 20 - 2 + 17 * (((cursor / COLUMNS) - firstRow)));
        }
        if (isHeld(4096) || isHeld(4)) {
            // From index 7 or less this goes straight to slot 0.
            cursor = (cursor > COLUMNS) ? cursor - COLUMNS : 0;
            if (cursor < firstRow * COLUMNS) {	                  
                firstRow--;
            }
          	computeStep(bagPanel.getSlot(cursor).getIndex(), bagPanel.getSlot(cursor).getType(), bagPanel.getSlot(cursor).getLevel(), bagPanel.getSlot(cursor).getCount());
          	selector.setPosition(0 + originX  + 23 - 2 + 17 * (cursor % COLUMNS),
                    0 + originY + 20 - 2 + 17 * (((cursor / COLUMNS) - firstRow)));
        }	         
		return cursor;
	}

	
	
   	private void paintState(Graphics g) { //主选项 关闭界面 主要使用Phase
		 switch (mainPhase) {				
            case 0: // 展开
            	switch (mainState) {
                case 0:  //推出
                     this.sprites[50].paint(g, cursor.getX(), cursor.getY(),
                             cursor.getFrame(), cursor.getTransform());
                    break;
                case 1:  //选择项目阶段	
                    this.sprites[50].paint(g, cursor.getX(), cursor.getY(), 4, cursor.getTransform());
     
                	// Category 0 lists every entry of textListP; other categories leave out the
                	// last one.
                	if (category == 0) {
	                	for (int i = 0; i < GameTextTable.textListP.length; i++) {
				    		TextRenderer.drawText(g, 0xFFFFFF, 0x999999, GameTextTable.textListP[i],
				    				0 + originX + actorHalfWidth, 0 + originY + 25 + 20 + i * 25, 0x11);
	                	}
               		} else {
	                	for (int i = 0; i < GameTextTable.textListP.length - 1; i++) {
				    		TextRenderer.drawText(g, 0xFFFFFF, 0x999999, GameTextTable.textListP[i],
				    				0 + originX + actorHalfWidth, 0 + originY + 25 + 20 + i * 25, 0x11);
	                	}
               		}
			    	// The selected entry is drawn again in highlight colors on top, at the same y
			    	// of originY+45+25*menuIndex, e.g. originY+95 for entry 2.
			    	TextRenderer.drawText(g, 0x33FFCC, 0x0066FF, GameTextTable.textListP[menuIndex],
			    			0 + originX + actorHalfWidth, 0 + originY + 25 + 20 + menuIndex * 25, 0x11);

			        drawCenteredText(g, 0xFFFFFF, 0x999999, GameTextTable.textLinesB[0]);
			        drawRightText(g, 0xFFFFFF, 0x999999, GameTextTable.textLinesB[1]);
            		break;
	            case 2:  //推出
	                 this.sprites[50].paint(g, cursor.getX(), cursor.getY(),
	                         cursor.getFrame(), cursor.getTransform());
	                break;        	
            	}
				break;
            case 1:
            case 2:
           	case 3:
           	case 4:
			case 5:

                paintPhase(g, mainPhase);
                break;
			default:
				break;		
        }
	}

	
	/**
	 * A mainState other than 0, 1 or 2 draws nothing.
	 */
	private void paintPhase(Graphics g, byte phase) {
        switch (mainState) {
            case 0:
                this.sprites[50].paint(g, cursor.getX(), cursor.getY(), cursor.getFrame(), cursor.getTransform());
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
			        paintSelectMenu(g);
			    	break;	
               	default:
               		break;
               	}
				break;
            case 2:
                this.sprites[50].paint(g, cursor.getX(), cursor.getY(), cursor.getFrame(), cursor.getTransform());
                break;        	
        }
	}
	
	private void paintBuyMenu(Graphics g) {
	 	this.sprites[50].paint(g, cursor.getX(), cursor.getY(), 4, cursor.getTransform());	
		this.sprites[50].paint(g, cursor.getX(), cursor.getY(), 17, cursor.getTransform());
		switch (buyState) {
	        case 0: // 详细列表
	        	paintGrid(g);
	        	drawGauge(g, 0 + originX + hudX2, 0 + originY + hudY2, 6, 81, bufferD, firstRow, 5);
	        	paintSlotInfo(g, (byte) 0, bufferB);
	            drawCenteredText(g, 0xFFFFFF, 0x999999, GameTextTable.textLinesB[0]);
	            drawRightText(g, 0xFFFFFF, 0x999999, GameTextTable.textLinesB[1]);
		        break;
	        case 1: // 确认选项		
	        	paintGrid(g);
	        	drawGauge(g, 0 + originX + hudX2, 0 + originY + hudY2, 6, 81, bufferD, firstRow, 5);
	        	paintSlotInfo(g, (byte) 0, bufferB);
	        	
	            // The option box is drawn 20 px right of the selector. The error dialog is painted
	            // after it, so it sits on top.
	            this.sprites[52].paint(g, selector.getX() + 20, selector.getY(),
	                      2, 0);
	        	this.sprites[52].paint(g, selector.getX() + 20, selector.getY(),
	        			13, 0);	
	        	this.sprites[52].paint(g, selector.getX() + 20, selector.getY(), 14 + bufferC,
	                    0); //绘制确定的光标
	        	
	        	if (confirming)
	        		paintDetailText(g);
	        	
		        drawCenteredText(g, 0xFFFFFF, 0x999999, GameTextTable.textLinesB[0]);
		        break;
		    default:
		        break;
		}	                	
	}
	
	
	private void paintCombineMenu(Graphics g) {
	 	this.sprites[50].paint(g, cursor.getX(), cursor.getY(), 4, cursor.getTransform());	
		this.sprites[50].paint(g, cursor.getX(), cursor.getY(), 17, cursor.getTransform());
		// This is read before the switch, so the slot at bufferE must hold a valid item index even
		// while the list is showing.
		short itemSlot = bagPanel.getSlot(bufferE).getIndex();
		switch (combineState) {
	        case 0: // 详细列表
	        	paintGrid(g);
		    	drawGauge(g, 0 + originX + hudX2, 0 + originY + hudY2, 6, 81, bufferG, firstRow, 5);
	            drawCenteredText(g, 0xFFFFFF, 0x999999, GameTextTable.textLinesB[0]);
	            drawRightText(g, 0xFFFFFF, 0x999999, GameTextTable.textLinesB[1]);
		        break;
	        case 1: // 合成材料		
	        	paintGrid(g);
	        	drawGauge(g, 0 + originX + hudX2, 0 + originY + hudY2, 6, 81, bufferG, firstRow, 5);
	        	this.sprites[50].paint(g, cursor.getX(), cursor.getY(),
	                      23, cursor.getTransform());
	        	
	        	// Source x 112 is cell 7 of the same strip, the cell paintGrid uses for type 8.
	        	drawImageClipped(g, images2[18], 0 + originX + 27, 0 + originY + 90, 112, 0, 16, 16);
	        	drawNumber(g, images2[0], 0 + originX + 57, 0 + originY + 93, 2, items[itemSlot].getMaterial(0, 1));
	        	drawImageClipped(g, images2[18], 0 + originX + 79, 0 + originY + 90, 112, 0, 16, 16);
	        	drawNumber(g, images2[0], 0 + originX + 110, 0 + originY + 93, 2, items[itemSlot].getMaterial(1, 1));
	        	drawImageClipped(g, images2[18], 0 + originX + 131, 0 + originY + 90, 112, 0, 16, 16);
	        	
	        	if (confirming) 
	        		paintDetailText(g);
	            drawCenteredText(g, 0xFFFFFF, 0x999999, GameTextTable.textLinesB[0]);
	            drawRightText(g, 0xFFFFFF, 0x999999, GameTextTable.textLinesB[1]);

		        break;
	        case 2:		
	        	paintGrid(g);
		    	drawGauge(g, 0 + originX + hudX2, 0 + originY + hudY2, 6, 81, bufferG, firstRow, 5);
	        	this.sprites[50].paint(g, cursor.getX(), cursor.getY(),
	                      23, cursor.getTransform());
	        	
	        	drawImageClipped(g, images2[18], 0 + originX + 27, 0 + originY + 90, 112, 0, 16, 16);
	        	drawNumber(g, images2[0], 0 + originX + 57, 0 + originY + 93, 2, items[itemSlot].getMaterial(0, 1));
	        	drawImageClipped(g, images2[18], 0 + originX + 79, 0 + originY + 90, 112, 0, 16, 16);
	        	drawNumber(g, images2[0], 0 + originX + 110, 0 + originY + 93, 2, items[itemSlot].getMaterial(1, 1));
	        	drawImageClipped(g, images2[18], 0 + originX + 131, 0 + originY + 90, 112, 0, 16, 16);
	        	
	            drawCenteredText(g, 0xFFFFFF, 0x999999, GameTextTable.textLinesB[0]);
	            drawRightText(g, 0xFFFFFF, 0x999999, GameTextTable.textLinesB[1]);
	
		        break;
		    default:
		        break;
		
		}
	
	}
	
	
	private void paintSelectMenu(Graphics g) {
	 	this.sprites[50].paint(g, cursor.getX(), cursor.getY(), 4, cursor.getTransform());	
		this.sprites[50].paint(g, cursor.getX(), cursor.getY(), 17, cursor.getTransform());
		switch (bagStep) {
	        case 0: // 详细列表
	        	paintGrid(g);
	        	drawGauge(g, 0 + originX + hudX2, 0 + originY + hudY2, 6, 81, bagPages, firstRow, 5);
	        	paintSlotInfo(g, (byte) 1, bagSelected);
	            drawCenteredText(g, 0xFFFFFF, 0x999999, GameTextTable.textLinesB[0]);
	            drawRightText(g, 0xFFFFFF, 0x999999, GameTextTable.textLinesB[1]);
		        break;
	        case 1: // 确认选项		
	        	paintGrid(g);
	        	drawGauge(g, 0 + originX + hudX2, 0 + originY + hudY2, 6, 81, bagPages, firstRow, 5);
	        	paintSlotInfo(g, (byte) 1, bagSelected);
	        	
	            this.sprites[52].paint(g, selector.getX() + 20, selector.getY(),
	                      2, 0);
	        	this.sprites[52].paint(g, selector.getX() + 20, selector.getY(),
	        			16, 0);	
	        	this.sprites[52].paint(g, selector.getX() + 20, selector.getY(), 17 + bagScroll,
	                    0); //绘制确定的光标
	        	
	            drawCenteredText(g, 0xFFFFFF, 0x999999, GameTextTable.textLinesB[0]);
		        break;
		    default:
		        break;
		}	                	
	}
	
	
	private void paintGrid(Graphics g) {
		int indexC = 0;
		int indexB = 0;
		// Draws the 5 visible rows starting at firstRow, 7 slots each, and skips slot numbers past
		// the end of the bag. indexB counts rows on screen, so y is originY+20+17*indexB and x
		// uses column j. With firstRow 2, slot 16 draws in column 2 of the top row.
		for (int i = firstRow; i < firstRow + 5; i++) { //行
			for (int j = 0; j < 7; j++) { // 列
				if (i * 7 + j < bagPanel.getSlots().length) {
					if (bagPanel.getSlot(i * 7 + j).isUsed()) {
						// Maps the slot type to a 16 px cell of images2[18]: 2→0, 0→1, 1→2, 3→3,
						// 4→4, 5→5, 8→7, anything else → 6.
						if (bagPanel.getSlot(i * 7 + j).getType() == 2) {
							indexC = 0;
						} else if (bagPanel.getSlot(i * 7 + j).getType() == 0) {
							indexC = 1;
						} else if (bagPanel.getSlot(i * 7 + j).getType() == 1) {

							indexC = 2;
						} else if (bagPanel.getSlot(i * 7 + j).getType() == 3) {

							indexC = 3;
						} else if (bagPanel.getSlot(i * 7 + j).getType() == 4) {

							indexC = 4;
						} else if (bagPanel.getSlot(i * 7 + j).getType() == 5) {

							indexC = 5;
						} else if (bagPanel.getSlot(i * 7 + j).getType() == 8) {

							indexC = 7;
						} else {

							indexC = 6;
						}
						drawImageClipped(g, images2[18], 0 + originX + 23 + (17 * ((i * 7 + j) % 7)), 0 + originY + 20 + (17 * ((indexB * 7 + j) / 7)), 16 * indexC, 0, 16, 16);
					}
				}
			}
			indexB++;
		}
		drawNumber(g, images2[9], 0 + originX + 50, 0 + originY + 108, 0, player.getMoney());
        this.sprites[52].paint(g, selector.getX(), selector.getY(),
                  selector.getFrame(), 0);
        //绘制滚动文字
        paintScrollTextWide(g, 0 + originX + 26, 0 + originY + 121 - 4);
        
	}
	
	private void paintSlotInfo(Graphics g, byte caseB, int select) {
	    switch (caseB) {
	        case 0:
	            // 购买显示价格
	            this.sprites[50].paint(g, cursor.getX(), cursor.getY(),
	                      21, cursor.getTransform());
	            // Types 0, 1 and 3 read armors, 2 reads weapons, and every other type reads items.
	            switch (bagPanel.getSlot(select).getType()) {
	            case 0:
	            case 1:
	            case 3: // 护甲
	        		drawNumber(g, images2[9],
	        				0 + originX + 50 + 60, 0 + originY + 108, 0, armors[bagPanel
		        					.getSlot(select).getIndex()]
		        					.getPrice());
	        		break;
	            case 2: // 武器	
	        		drawNumber(g, images2[9],
	        				0 + originX + 50 + 60, 0 + originY + 108, 0, weapons[bagPanel
		        					.getSlot(select).getIndex()]
		        					.getPrice());
	        		break;

	            case 4:
	            case 5:
	            case 6: // 物品	            	
	        		drawNumber(g, images2[9],
	        				0 + originX + 50 + 60, 0 + originY + 108, 0, items[bagPanel
	        					.getSlot(select).getIndex()]
	        					.getPrice());
	        		break;
	            default:
	        		drawNumber(g, images2[9],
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
	        		drawNumber(g, images2[9],
	        				0 + originX + 50 + 60, 0 + originY + 108, 0, 
	        				30 * armors[bagPanel.getSlot(select).getIndex()].getPrice() / 100);
	        		break;
	            case 2: // 武器	
	        		drawNumber(g, images2[9],
	        				0 + originX + 50 + 60, 0 + originY + 108, 0, 
	        				30 * weapons[bagPanel.getSlot(select).getIndex()].getPrice() / 100);
	        		break;
	
	            case 4:
	            case 5:
	            case 6: // 物品	            	
	        		drawNumber(g, images2[9],
	        				0 + originX + 50 + 60, 0 + originY + 108, 0, 
	        				30 * items[bagPanel.getSlot(select).getIndex()].getPrice() / 100);
	        		break;
	            default:
	        		drawNumber(g, images2[9],
	        				0 + originX + 50 + 60, 0 + originY + 108, 0, 
	        				30 * items[bagPanel.getSlot(select).getIndex()].getPrice() / 100);
	        		break;
	
	            }
	        	break;
	
	        default:
	    		break;
	    }
	    
	}
	
	
}
