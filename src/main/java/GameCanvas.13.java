import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
	private static GameMIDlet midlet;
	private static boolean active = true;
	private static boolean allowed = true;
	private static boolean ready = true;
	public static int screenWidth;
	public static int screenHeight;
	private boolean needsRedraw;
	private byte scene;
	private static int counter = 0;
	private static int counterA = 0;
	private static int timer = 0;
	private static boolean firstTime = true;
	private Image[] images;
	/**
	 * Holds 3 slots of 5 fields each. They are shown as "f0.f1.f2 f3:f4", so every slot needs all
	 * five entries.
	 */
	public static String[][] archiveDates = new String[3][5];// 存档日期
	public static boolean[] archiveValid = new boolean[3]; // 存档有效性标记
	private byte itemIndex;
	private static byte difficulty;//选择难度

	private String[] lines;// 显示的文本行
	private int scrollOffset;// 滚动偏移
	private int cameraY;
	private int visibleLines;//可见数
	public static int originX;
	public static int originY;
	public static int panelWidth;
	public static int panelHeight;
	public static int actorHalfWidth;
	private Cursor cursor;
	public static Player2 player;// 主角
	private GameBitmap[] sprites;
	private static Image[] images2;
	private byte currentPage;
	private byte menuChoice;
	private int centerX;
	private int centerY;
	private byte subState;// 子状态
	private byte menuIndex2;

	private byte listIndex; // 主菜单选中项（从1开始）
	private byte storyStep; // 菜单子状态

	private byte page; // 菜单页

	private void paintMain(Graphics graphics) {
		switch (page) { // 根据子状态切换绘制内容
		case 0:
			switch (storyStep) {
			case 0:
				sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), cursor.getFrame(), cursor.getTransform());
				break;
			// Steps 0 and 2 draw only the cursor sprite's current frame. Step 1 draws fixed frame
			// 4 as the backdrop, then the menu text.
			case 1:
				sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), 4, cursor.getTransform());
				for (int i = 0; i < GameTextTable.mainMenu.length; i++) {
					TextRenderer.drawText(graphics, 16777215, 10066329, GameTextTable.mainMenu[i], 0 + originX + actorHalfWidth,
							0 + originY + 25 + i * 25, 17);
				}
				// The highlight is drawn over the plain white list entry, so it must come after
				// the loop. listIndex starts at 1, so a value of 0 would index -1 and throw.
				TextRenderer.drawText(graphics, 3407820, 26367, GameTextTable.mainMenu[this.listIndex - 1],
						0 + originX + actorHalfWidth, 0 + originY + 25 + (this.listIndex - 1) * 25, 17);
				drawCenteredText(graphics, 16777215, 10066329, GameTextTable.softKeys[0]);
				break;
			case 2:
				sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), cursor.getFrame(), cursor.getTransform());
				break;
			}
			break;
		case 2:
			switch (storyStep) {
			case 0:
				sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), cursor.getFrame(), cursor.getTransform());
				break;
			case 1:
				sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), 4, cursor.getTransform());
				TextRenderer.drawText(graphics, 16777215, 10066329, GameTextTable.mainMenu[1], 0 + originX + actorHalfWidth,
						0 + originY + 25, 17);
				// Each slot takes 45 px: its label sits at +20 and its date line at +45. Slot 1's
				// label is at originY+90 and its date at originY+115. saveSlots may not be longer
				// than the 3-entry slot arrays.
				for (int i = 0; i < GameTextTable.saveSlots.length; i++) {
					TextRenderer.drawText(graphics, 16777215, 10066329, GameTextTable.saveSlots[i], 0 + originX + actorHalfWidth,
							0 + originY + 25 + 20 + i * 45, 17);
					// archiveDates is read only for slots marked valid. Any other slot shows the
					// placeholder text instead.
					if (archiveValid[i]) {
						TextRenderer.drawText(graphics, 16777215, 10066329,
								archiveDates[i][0] + "." + archiveDates[i][1] + "." + archiveDates[i][2] + " "
										+ archiveDates[i][3] + ":" + archiveDates[i][4],
								0 + originX + actorHalfWidth, 0 + originY + 25 + 45 + i * 45, 17);
					} else {
						TextRenderer.drawText(graphics, 16777215, 10066329, "（无存档）", 0 + originX + actorHalfWidth,
								0 + originY + 25 + 45 + i * 45, 17);
					}
				}
				// Unlike listIndex, itemIndex is 0-based and indexes saveSlots directly.
				TextRenderer.drawText(graphics, 3407820, 26367, GameTextTable.saveSlots[itemIndex], 0 + originX + actorHalfWidth,
						0 + originY + 25 + 20 + itemIndex * 45, 17);
				drawCenteredText(graphics, 16777215, 10066329, GameTextTable.softKeys[0]);
				drawRightText(graphics, 16777215, 10066329, GameTextTable.softKeys[1]);
				break;
			case 2:
				sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), cursor.getFrame(), cursor.getTransform());
				break;
			}
			break;
		case 3:
			switch (storyStep) {
			case 0:
				sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), cursor.getFrame(), cursor.getTransform());
				break;
			case 1:
				sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), 4, cursor.getTransform());
				TextRenderer.drawText(graphics, 16777215, 10066329, GameTextTable.helpTitles[2], 0 + originX + actorHalfWidth,
						0 + originY + 25, 17);
				drawScrollBar(graphics, 10066329, 0, 0 + originX + panelWidth - 16, 0 + originY + 25 + TextRenderer.lineHeight, 4,
						panelHeight - 4 * TextRenderer.lineHeight, cameraY, scrollOffset, visibleLines);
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
				drawRightText(graphics, 16777215, 10066329, GameTextTable.softKeys[1]);
				break;
			case 2:
				sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), cursor.getFrame(), cursor.getTransform());
				break;
			}
			break;
		case 4:
			switch (storyStep) {
			case 0:
				sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), cursor.getFrame(), cursor.getTransform());
				break;
			case 1:
				sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), 4, cursor.getTransform());
				TextRenderer.drawText(graphics, 16777215, 10066329, GameTextTable.mainMenu[3], 0 + originX + actorHalfWidth,
						0 + originY + 25, 17);
				TextRenderer.drawText(graphics, 16777215, 10066329, GameTextTable.difficultyLabels[0], 0 + originX + actorHalfWidth - 40,
						0 + originY + 25 + 40, 17);
				TextRenderer.drawText(graphics, 16777215, 10066329, GameTextTable.difficultyLabels[1], 0 + originX + actorHalfWidth,
						0 + originY + 25 + 40, 17);
				TextRenderer.drawText(graphics, 16777215, 10066329, GameTextTable.difficultyLabels[2], 0 + originX + actorHalfWidth + 40,
						0 + originY + 25 + 40, 17);
				// The three labels sit at -40, 0 and +40 px from centre. Difficulty 0
				// re-highlights the middle label, and any other value re-highlights the right one.
				if (difficulty == 0)
					TextRenderer.drawText(graphics, 3407820, 26367, GameTextTable.difficultyLabels[1], 0 + originX + actorHalfWidth,
							0 + originY + 25 + 40, 17);
				else
					TextRenderer.drawText(graphics, 3407820, 26367, GameTextTable.difficultyLabels[2],
							0 + originX + actorHalfWidth + 40, 0 + originY + 25 + 40, 17);

				drawCenteredText(graphics, 16777215, 10066329, GameTextTable.softKeys[0]);
				drawRightText(graphics, 16777215, 10066329, GameTextTable.softKeys[1]);
				break;
			case 2:
				sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), cursor.getFrame(), cursor.getTransform());
				break;
			}
			break;
		case 5:
			switch (storyStep) {
			case 0:
				sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), cursor.getFrame(), cursor.getTransform());
				break;
			case 1:
				sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), 4, cursor.getTransform());
				TextRenderer.drawText(graphics, 16777215, 10066329, GameTextTable.helpTitles[4], 0 + originX + actorHalfWidth,
						0 + originY + 25, 17);
				drawScrollBar(graphics, 10066329, 0, 0 + originX + panelWidth - 16, 0 + originY + 25 + TextRenderer.lineHeight, 4,
						panelHeight - 4 * TextRenderer.lineHeight, cameraY, scrollOffset, visibleLines);
				graphics.setColor(0);
				graphics.setClip(0 + originX, 0 + originY + 25 + TextRenderer.lineHeight, panelWidth, visibleLines * TextRenderer.lineHeight);
				for (int i = 0; i < lines.length; i++) {
					graphics.drawString(lines[i], 0 + originX + 23, 0 + originY + 25 + (i + 1 - scrollOffset) * TextRenderer.lineHeight,
							20);
				}
				graphics.setClip(0, 0, screenWidth, screenHeight);
				drawRightText(graphics, 16777215, 10066329, GameTextTable.softKeys[1]);
				break;
			case 2:
				sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), cursor.getFrame(), cursor.getTransform());
				break;
			}
			break;
		}
	}

	private void paintState2(Graphics graphics) {// 根据内部子状态绘制
		switch (currentPage) {
		case 0:
			switch (subState) {
			case 0:
				sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), cursor.getFrame(), cursor.getTransform());
				break;
			case 1: {// 冒险时的菜单UI绘制
				sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), 4, cursor.getTransform());
				// Only menu mode 0 draws the list. Other modes show just the backdrop frame and
				// the soft keys.
				switch (player.getMenuMode()) {
				case 0:
					for (int i = 0; i < GameTextTable.gameMenu.length; i++) {
						TextRenderer.drawText(graphics, 16777215, 10066329, GameTextTable.gameMenu[i], 0 + originX + actorHalfWidth,
								0 + originY + 25 + i * 25, 17);
					}
					// menuChoice is 1-based like listIndex. A value of 0 would index -1.
					TextRenderer.drawText(graphics, 3407820, 26367, GameTextTable.gameMenu[menuChoice - 1],
							0 + originX + actorHalfWidth, 0 + originY + 25 + (menuChoice - 1) * 25, 17);
					break;
				}
				drawCenteredText(graphics, 16777215, 10066329, GameTextTable.softKeys[0]);
				drawRightText(graphics, 16777215, 10066329, GameTextTable.softKeys[1]);
			}
				break;
			case 2:
				sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), cursor.getFrame(), cursor.getTransform());
			}
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			// Pages 1 to 6 share the same enter/exit frames, so subState decides between the
			// cursor frame and the page body.
			paintSubState(graphics, currentPage);
			break;
		}
	}

	private void paintSubState(Graphics graphics, int currentPage) {
		switch (subState) {
		case 0:
			sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), cursor.getFrame(), cursor.getTransform());
			break;
		case 1:
			switch (currentPage) {
			case 1:// 绘制状态1
				paintStatusPage(graphics);
				break;
			case 2:// 绘制状态2
				paintMainMenu(graphics);
				break;
			case 3:// 绘制状态3
				paintInventoryGrid(graphics);
				break;
			case 4:// 绘制状态4
				paintSkillTab(graphics);
				break;
			case 5:// 绘制状态5
				paintEquipTab(graphics);
				break;
			case 6:// 绘制状态6
				drawStatusPanel(graphics);
				break;
			}
			break;
		case 2:
			sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), cursor.getFrame(), cursor.getTransform());
			break;
		}
	}

	private void paintStatusPage(Graphics graphics) { // 绘制首页
		sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), 4, cursor.getTransform());
		sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), 9, cursor.getTransform());
		graphics.drawImage(images2[4], 0 + originX + 22, 0 + originY + 17, 20);
		// drawFilledGauge takes (max, current), but drawSlicedBanner takes (current, max). Keep
		// each call's order as it is.
		drawFilledGauge(graphics, 13762590, 0 + originX + 80, 0 + originY + 17, 30, 4, player.getMaxHp(), player.getHp());
		drawSlicedBanner(graphics, images2[8], 0 + originX + 80 + 30 + 10, 0 + originY + 17, player.getHp(), player.getMaxHp());
		drawFilledGauge(graphics, 37119, 0 + originX + 80, 0 + originY + 17 + 13, 30, 4, player.getMaxMp(), player.getMp());
		drawSlicedBanner(graphics, images2[8], 0 + originX + 80 + 30 + 10, 0 + originY + 17 + 13, player.getMp(), player.getMaxMp());
		// Energy has no max getter here. It is drawn against a fixed 100.
		drawFilledGauge(graphics, 9634047, 0 + originX + 80, 0 + originY + 17 + 26, 30, 4, 100, player.getEnergy());
		drawSlicedBanner(graphics, images2[8], 0 + originX + 80 + 30 + 10, 0 + originY + 17 + 26, player.getEnergy(), 100);
		drawNumber(graphics, images2[1], 0 + originX + 55, 0 + originY + 52, 2, player.getLevel());
		drawFilledGauge(graphics, 3800840, 0 + originX + 80 - 10, 0 + originY + 17 + 39, 80, 4, player.getMaxExp(), player.getExp());
		// The tab highlight frame is 10 + menuIndex2, so menuIndex2 0 selects frame 10.
		sprites[50].drawFrame(graphics, cursor.getX(), cursor.getY(), 9 + (menuIndex2 + 1), cursor.getTransform());
		for (int i = 0; i < 4; i++) {// 绘制各种属性
			// The four attribute rows sit at +64, +77, +90 and +103.
			drawNumber(graphics, images2[0], 0 + originX + 140 - 80, 0 + originY + 64 + i * 13, 2, player.getAttribute(i));
			// The increase marker appears beside every attribute only while unspent points remain.
			if (player.getPoints() != 0)
				graphics.drawImage(images2[7], 0 + originX + 140, 0 + originY + 64 + i * 13, 20);
		}
		// The point count takes the fifth row, at 64 + 4 × 13 = +116.
		drawNumber(graphics, images2[1], 0 + originX + 140 - 40, 0 + originY + 64 + 52, 2, player.getPoints());
		drawSlicedFrame(graphics, images2[8], 0 + originX + 70, 0 + originY + 134, player.getProgress(), player.getProgressMax());
		drawNumber(graphics, images2[8], 0 + originX + 70, 0 + originY + 134 + 13, 0, player.getRequired());
		drawNumber(graphics, images2[8], 0 + originX + 70 + 65, 0 + originY + 134 + 13, 0, player.getObtained());
		graphics.setClip(0 + originX + 25, 0 + originY + 160, 124, 12);
		graphics.setClip(0, 0, screenWidth, screenHeight);
		drawCenteredText(graphics, 16777215, 10066329, GameTextTable.softKeys[0]);
		drawRightText(graphics, 16777215, 10066329, GameTextTable.softKeys[1]);
	}

}
