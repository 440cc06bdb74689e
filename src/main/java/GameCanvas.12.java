import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas for the whole game; pageIndex picks the screen painted by paint2, and subStage, facingX
 * and panelMode pick the view within it.
 */
public class GameCanvas extends Canvas implements Runnable {

	private static GameMIDlet midlet;
	private static boolean running = true, active = true, musicEnabled = true;
	public static int screenWidth, screenHeight;
	private boolean needsRedraw;
	private byte chapter;
	private int cursorX;
	private static int counter = 0, animationPhase = 0;
	private static boolean initialized = true;
	private static byte pageIndex = 0, subStage = 0;
	private byte animTick3;
	private int centerX2, centerY2;
	private Image[] images;
	private byte dialogState;
	private Image[] tileImages;
	private byte cursorFlag;
	private int blinkTick, cursor2;
	private byte facingX, facingY;
	private byte itemIndex;
	private static byte difficulty;
	private String[] lines;
	private int scrollOffset, cameraY, visibleLines;
	public static int originX, originY, panelWidth, panelHeight, actorHalfWidth;
	private Cursor animator;
	private byte panelMode;
	private byte armorSlot;
	private String[] storyLines;
	private int hudGold;
	public static byte backgroundId;
	public static Player2 player;
	private Sprite[] sprites;
	private Magic[] layers, layersAlt;
	private Effect[] effectList;
	private Camera camera;
	private BattleScene background;

	/**
	 * Three save slots, five date fields each, drawn as "0.1.2 3:4"; archiveValid says which slots
	 * hold a save.
	 */
	public static String[][] archiveDates = new String[3][5];
	public static boolean[] archiveValid = new boolean[3];
	private boolean dialogOpen = false, confirming = false, inTalkScreen, dealActive;
	private int[][] currentLayout;
	private byte activeUnit;
	private boolean inBagScreen, finished;
	private boolean cameraLocked;

	private void updateUnits() {
		// Goes from last to first, and every branch leaves its unit before the next one starts, so
		// the order is only the order of the collision checks.
		for (int i = layersAlt.length - 1; i >= 0; i--) {

			switch (layersAlt[i].getType()) {

			case 0:// 砍
			case 3:// 本体攻击

				switch (layersAlt[i].getState()) {
				case 1:
					// The last frame is checked before nextFrame, so a finished unit is set
					// inactive but still advances one frame in this tick.
					if (layersAlt[i].getFrame() == layersAlt[i].getFrameCount() - 1) {
						layersAlt[i].setState((byte) 0);
						layersAlt[i].setActive(false);
					}
					// The hit frame comes from layers[activeUnit], not from the unit itself, so
					// every unit checks collisions against the active unit's timing.
					if (layersAlt[i].getFrame() == layers[activeUnit].getHitFrame()) {
						// Each variant passes its own last argument: left blade 2, right blade 0,
						// chop 1.
						switch (layersAlt[i].getVariant()) {
						case 0:// 左刀
							checkTrapCollisions(i, activeUnit, 2);
							break;

						case 1:// 右刀
							checkTrapCollisions(i, activeUnit, 0);
							break;

						case 2:// 砍
							checkTrapCollisions(i, activeUnit, 1);
							break;
						}
					}
					layersAlt[i].nextFrame();
					break;

				case 2:
					break;
				}
				break;

			default:

				break;

			case 1:// 齐
				switch (layersAlt[i].getState()) {
				case 1:
					// The unit ends only when the decremented lifetime is exactly zero, so it must
					// start positive or it never ends here.
					layersAlt[i].setLifetime(layersAlt[i].getLifetime() - 1);
					if (layersAlt[i].getLifetime() == 0) {
						layersAlt[i].setState((byte) 0);
						layersAlt[i].setActive(false);
						continue;
					}
					if (layersAlt[i].getFrame() == layers[activeUnit].getHitFrame()) {
						checkTrapCollisions(i, activeUnit, 0);
					}
					layersAlt[i].move();
					layersAlt[i].nextFrame();

					continue;
				case 2:
					break;
				}
				break;

			case 2:
				// 斩
				switch (layersAlt[i].getState()) {
				case 1:
					layersAlt[i].setLifetime(layersAlt[i].getLifetime() - 1);
					if (layersAlt[i].getLifetime() == 0) {
						layersAlt[i].setState((byte) 0);
						layersAlt[i].setActive(false);
						continue;
					}
					if (layersAlt[i].getFrame() == layers[activeUnit].getHitFrame()) {
						checkTrapCollisions(i, activeUnit, 0);
					}
					layersAlt[i].move();
					layersAlt[i].nextFrame();

					continue;

				case 2:

					break;
				}
				break;

			// 冲刺
			case 4:
				switch (layersAlt[i].getState()) {
				case 1:
					// Waits in state 1 until the player's action is 85, then switches to state 2,
					// where it circles the player.
					if (player.getAction() == 85) {
						layersAlt[i].setState((byte) 2);

					}

					layersAlt[i].nextFrame();

					continue;
				case 2:
					layersAlt[i].setLifetime(layersAlt[i].getLifetime() - 1);
					if (layersAlt[i].getLifetime() == 0) {
						layersAlt[i].setState((byte) 0);
						layersAlt[i].setActive(false);
						continue;
					}
					if (layersAlt[i].getFrame() == layers[activeUnit].getHitFrame()) {
						checkTrapCollisions(i, activeUnit, 0);
					}
					// Adds 5 to the angle each tick. The trig value times 20 is shifted right by
					// 8, i.e. divided by 256, so a value of 256 puts the unit 20 pixels from the
					// player.
					layersAlt[i].setAngle(layersAlt[i].getAngle() + 5);
					layersAlt[i].setPosition(

							player.getX()
									+ (MathUtil.cos(layersAlt[i]
											.getAngle())
											* 20 >> 8),
							player.getY()
									+ (MathUtil.sin(layersAlt[i]
											.getAngle())
											* 20 >> 8), 0);
					// setPosition has already placed the unit on the circle, so move() is applied
					// on top of that each tick.
					layersAlt[i].move();
					layersAlt[i].nextFrame();
					continue;
				case 3:

					break;
				}

				break;

			// 撞击
			case 5:
				switch (layersAlt[i].getState()) {
				case 1:

					// Moves until the distance runs out, then shakes the camera for 6 ticks and
					// switches to action 1 and state 2, where the hit lands and the unit ends on
					// its last frame.
					if (layersAlt[i].getDistance() > 0) {
						layersAlt[i].move();
						layersAlt[i].nextFrame();
					} else {
						camera.shaking = true;
						camera.shakeTime = 6;
						layersAlt[i].setAction(1);
						layersAlt[i].setState((byte) 2);

					}
					continue;

				case 2:
					if (layersAlt[i].getFrame() == layers[activeUnit].getHitFrame()) {

						checkTrapCollisions(i, activeUnit, 0);
					}
					if (layersAlt[i].getFrame() == layersAlt[i].getFrameCount() - 1) {
						layersAlt[i].setState((byte) 0);
						layersAlt[i].setActive(false);
					}
					layersAlt[i].nextFrame();
					continue;
				}

				break;

			}

		}
	}

	private void updateEffects() {

		for (int i = effectList.length - 1; i >= 0; i--) {
			switch (effectList[i].getType()) {

			case 0:// 传送烟尘

				switch (effectList[i].getState()) {
				case 1:
					if (effectList[i].getFrame() == effectList[i].getFrameCount() - 1) {
						effectList[i].setState((byte) 0);
						effectList[i].setActive(false);
					}
					effectList[i].nextFrame();
					break;
				case 2:
					break;

				}
				break;

			default:

				break;

			case 1:// 荧光
				switch (effectList[i].getState()) {
				case 1:
					effectList[i].setLifetime(effectList[i].getLifetime() - 1);
					// Unlike updateUnits, this uses <= 0, so an effect starting at zero or below
					// still ends on its first tick.
					if (effectList[i].getLifetime() <= 0) {
						effectList[i].setState((byte) 0);
						effectList[i].setActive(false);
						break;
					}
					effectList[i].nextFrame();
					break;

				case 2:
					break;

				}

				break;

			}
		}
	}

	public void paint2(Graphics graphics) {

		graphics.setFont(TextRenderer.font);

		// Pages 2, 5, 6 and 8 all paint the same progress screen.
		switch (pageIndex) {

		case 0:
			paintTitle(graphics);

			break;

		case 1:
			paintConfirm(graphics);

			break;

		case 2:

			paintDialog(graphics);

			break;

		case 3:
			paintPress(graphics);

			break;

		case 4:
			paintRecords(graphics);

			break;

		case 5:

			paintDialog(graphics);

			break;

		case 6:

			paintDialog(graphics);

			break;

		case 7:

			paintWorld(graphics);

			break;

		case 8:

			paintDialog(graphics);

			break;

		}

	}

	private void paintTitle(Graphics graphics) {
		clearScreen(graphics, 0xffffff);
		switch (subStage) {

		case 0:
			// Anchor 20 is TOP|LEFT and 3 is HCENTER|VCENTER. The >> 1 halves the free space: on a
			// 240-wide screen, a 200-wide image goes at x 20.
			graphics.drawImage(
					this.images[0],
					0
							+ (screenWidth - this.images[0].getWidth() >> 1),
					0
							+ (screenHeight - this.images[0]
									.getHeight() >> 1),
					20);
			break;

		case 1:

			graphics.drawImage(
					this.images[1],
					0
							+ (screenWidth - this.images[0].getWidth() >> 1),
					0
							+ (screenHeight - this.images[1]
									.getHeight() >> 1),
					20);

			break;

		case 2:

			paintSprite(graphics, 2);
			break;

		}
	}

	private void paintSprite(Graphics graphics, int frame) {
		clearScreen(graphics, 0xffffff);
		graphics.drawImage(this.images[frame], this.centerX2, this.centerY2,
				3);
		// Builds up to five overlay images as animTick3 % 5 grows; each one is 4 pixels further
		// left and about 5 higher. images[frame] through images[frame + 5] must all exist.
		if (this.animTick3 % 5 >= 0)
			graphics.drawImage(this.images[(frame + 1)],
					this.centerX2 - 53 + 1, this.centerY2 - 24, 0);

		if (this.animTick3 % 5 >= 1)
			graphics.drawImage(this.images[(frame + 2)],
					this.centerX2 - 57 + 1, this.centerY2 - 29, 0);

		if (this.animTick3 % 5 >= 2)
			graphics.drawImage(this.images[(frame + 3)],
					this.centerX2 - 61 + 1, this.centerY2 - 33, 0);

		if (this.animTick3 % 5 >= 3)
			graphics.drawImage(this.images[(frame + 4)],
					this.centerX2 - 65 + 1, this.centerY2 - 38, 0);

		if (this.animTick3 % 5 >= 4)
			graphics.drawImage(this.images[(frame + 5)],
					this.centerX2 - 69 + 1, this.centerY2 - 43, 0);
	}

	
	private void paintConfirm(Graphics graphics) {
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

	private void drawCenteredText(Graphics graphics, int color, int shadowColor, String text) {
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
	


	private void paintDialog(Graphics graphics) {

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

			graphics.drawImage(this.tileImages[0], 0
					+ (screenWidth >> 1), 0
					+ (screenHeight >> 1), 3);

			if (this.blinkTick % 8 < 4) {
				localGraphics.setColor(0xffffff);

				graphics.drawString("\u6309\u4efb\u610f\u952e\u8fdb\u5165", 0
						+ (screenWidth >> 1), 0 + screenHeight
						- TextRenderer.fontHeight - 10, 17);
			}
			break;

		}

	}

	private void paintRecords(Graphics graphics) {

		Graphics localGraphics = graphics;
		clearScreen(localGraphics, 0xb01f23);

		switch (this.facingX) {
		case 0:

			switch (this.panelMode) {

			case 0:

				this.sprites[1].draw(localGraphics, this.animator.getX(),
						this.animator.getY(), this.animator.getAction(),
						this.animator.getFrame());
				break;

			case 1:

				this.sprites[1].draw(localGraphics, this.animator.getX(),
						this.animator.getY(), 4,
						this.animator.getFrame());

				for (int i = 0; i < GameTextTable.textLinesA.length; i++)
					TextRenderer.drawOutlinedString(localGraphics, 0xffffff, 0x999999
							, GameTextTable.textLinesA[i], 0
							+ originX + actorHalfWidth, 0
							+ originY + 25 + i * 25, 17);

				// facingY is 1-based here. 0 or a value past textLinesA.length throws an index
				// exception.
				TextRenderer.drawOutlinedString(localGraphics, 0x33ffcc, 0x66ff, GameTextTable.textLinesA[(this.facingY - 1)], 0
						+ originX + actorHalfWidth, 0
						+ originY + 25 + (this.facingY - 1) * 25, 17);

				paintNothing(graphics);
				drawCenteredText(graphics, 0xffffff, 0x999999, GameTextTable.textLinesB[0]);
				break;

			case 2:

				this.sprites[1].draw(localGraphics, this.animator.getX(),
						this.animator.getY(), this.animator.getAction(),
						this.animator.getFrame());
				break;
			}
			break;

		case 1:

			clearScreen(localGraphics, 0x153648);
			TextRenderer.drawTextBox(localGraphics, this.storyLines, 20, 100, 150, 110,
					this.cursor2);

			break;

		case 2:

			switch (this.panelMode) {
			case 0:
				this.sprites[1].draw(localGraphics, this.animator.getX(),
						this.animator.getY(), this.animator.getAction(),
						this.animator.getFrame());

				break;

			case 1:
				this.sprites[1].draw(localGraphics, this.animator.getX(),
						this.animator.getY(), 4,
						this.animator.getFrame());

				TextRenderer.drawOutlinedString(localGraphics, 0xffffff, 0x999999, GameTextTable.textLinesA[1], 0
						+ originX + actorHalfWidth, 0 + originY
						+ 25, 17);

				for (int i = 0; i < GameTextTable.textLinesF.length; i++) {

					TextRenderer.drawOutlinedString(localGraphics, 0xffffff, 0x999999, GameTextTable.textLinesF[i], 0
							+ originX + actorHalfWidth, 0
							+ originY + 25 + 20 + i * 45, 17);

					// archiveValid has three entries, so textLinesF must have no more than three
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

				// itemIndex is 0-based, unlike facingY above, and must stay within textLinesF and
				// the three slots.
				TextRenderer.drawOutlinedString(localGraphics, 0x33ffcc, 0x66ff,
						GameTextTable.textLinesF[this.itemIndex], 0
								+ originX + actorHalfWidth, 0 + originY
								+ 25 + 20 + this.itemIndex * 45, 17);

				paintNothing(graphics);
				drawCenteredText(graphics, 0xffffff, 0x999999, GameTextTable.textLinesB[0]);
				drawRightText(graphics, 0xffffff, 0x999999, GameTextTable.textLinesB[1]);

				break;

			case 2:

				this.sprites[1].draw(localGraphics, this.animator.getX(),
						this.animator.getY(), this.animator.getAction(),
						this.animator.getFrame());
				break;
			}
			break;

		case 3:
			switch (this.panelMode) {

			case 0:

				this.sprites[1].draw(localGraphics, this.animator.getX(),
						this.animator.getY(), this.animator.getAction(),
						this.animator.getFrame());

				break;

			case 1:

				this.sprites[1].draw(localGraphics, this.animator.getX(),
						this.animator.getY(), 4,
						this.animator.getFrame());

				TextRenderer.drawOutlinedString(localGraphics, 0xffffff, 0x999999,
						GameTextTable.textLinesA[2], 0
								+ originX + actorHalfWidth, 0 + originY
								+ 25, 17);

				drawScrollBar(localGraphics, 0x999999, 0, 0
						+ originX + panelWidth - 16, 0 + originY
						+ 25 + TextRenderer.lineHeight, 4, panelHeight
						- 4 * TextRenderer.lineHeight, this.cameraY,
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
						GameTextTable.textLinesB[1]);
				break;

			case 2:

				this.sprites[1].draw(localGraphics, this.animator.getX(),
						this.animator.getY(), this.animator.getAction(),
						this.animator.getFrame());

				break;
			}
			break;

		case 4:
			switch (this.panelMode) {

			case 0:

				this.sprites[1].draw(localGraphics, this.animator.getX(),
						this.animator.getY(), this.animator.getAction(),
						this.animator.getFrame());

				break;

			case 1:

				this.sprites[1].draw(localGraphics, this.animator.getX(),
						this.animator.getY(), 4,
						this.animator.getFrame());

				TextRenderer.drawOutlinedString(localGraphics, 0xffffff, 0x999999, GameTextTable.textLinesA[3],
						0 + originX + actorHalfWidth, 0
								+ originY + 25, 17);

				TextRenderer.drawOutlinedString(localGraphics, 0xffffff, 0x999999, GameTextTable.textLinesC[0], 0
						+ originX + actorHalfWidth - 40, 0 + originY
						+ 25 + 40, 17);

				TextRenderer.drawOutlinedString(localGraphics, 0xffffff, 0x999999, GameTextTable.textLinesC[1], 0
						+ originX + actorHalfWidth, 0 + originY
						+ 25 + 40, 17);

				TextRenderer.drawOutlinedString(localGraphics, 0xffffff, 0x999999, GameTextTable.textLinesC[2], 0
						+ originX + actorHalfWidth + 40, 0
						+ originY + 25 + 40, 17);

				// Difficulty 0 highlights textLinesC[1] and any other value highlights
				// textLinesC[2]; textLinesC[0] is never highlighted.
				if (difficulty == 0) {
					TextRenderer.drawOutlinedString(localGraphics, 0x33ffcc, 0x66ff, GameTextTable.textLinesC[1],
							0 + originX + actorHalfWidth, 0
									+ originY + 25 + 40, 17);

				} else {

					TextRenderer.drawOutlinedString(localGraphics, 0x33ffcc, 0x66ff,
							GameTextTable.textLinesC[2],
							0 + originX + actorHalfWidth + 40, 0
									+ originY + 25 + 40, 17);
				}

				paintNothing(graphics);
				drawCenteredText(graphics, 0xffffff, 0x999999, GameTextTable.textLinesB[0]);
				drawRightText(graphics, 0xffffff, 0x999999, GameTextTable.textLinesB[1]);
				break;

			case 2:
				this.sprites[1].draw(localGraphics, this.animator.getX(),
						this.animator.getY(), this.animator.getAction(),
						this.animator.getFrame());
				break;

			}

			break;

		case 5:

			switch (this.panelMode) {

			case 0:

				this.sprites[1].draw(localGraphics, this.animator.getX(),
						this.animator.getY(), this.animator.getAction(),
						this.animator.getFrame());

				break;

			case 1:
				this.sprites[1].draw(localGraphics, this.animator.getX(),
						this.animator.getY(), 4,
						this.animator.getFrame());

				TextRenderer.drawOutlinedString(localGraphics, 0xffffff, 0x999999, GameTextTable.textLinesA[4], 0
						+ originX + actorHalfWidth, 0 + originY
						+ 25, 17);

				drawScrollBar(localGraphics, 0x999999, 0, 0
						+ originX + panelWidth - 16, 0 + originY
						+ 25 + TextRenderer.lineHeight, 4, panelHeight
						- 4 * TextRenderer.lineHeight, this.cameraY,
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

				drawRightText(localGraphics, 0xffffff, 0x999999, GameTextTable.textLinesB[1]);

				break;

			case 2:
				this.sprites[1].draw(localGraphics, this.animator.getX(),
						this.animator.getY(), this.animator.getAction(),
						this.animator.getFrame());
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
		
		this.background.draw(graphics, backgroundId);

		// Player state 7 draws letterbox bars hudGold pixels high, and state 8 draws the current
		// layout.
		if (player.getState() == 7) {

			if (this.confirming) {
				paintDetailText(graphics);
			}

			drawLetterbox(graphics, this.hudGold);

		} else if (player.getState() == 8) {
			drawDialog(graphics, this.currentLayout);
		}

		// Only the first set flag gets its overlay, in this order. The bottom bar is drawn only
		// when no flag is set and the player is not in state 7 or 8.
		if (this.dialogOpen) {

			paintState2(graphics);

		} else if (this.inTalkScreen) {

			paintMain(graphics);

		} else if (this.finished) {

			drawIntro(graphics);

		} else if (this.inBagScreen) {

			paintStage(graphics);

		} else if (this.cameraLocked) {

			drawCutscene(graphics);

		} else if (this.dealActive) {

			paintState(graphics);

		} else if ((player.getState() == 7) || (player.getState() == 8)) {
			if (this.confirming) {
				paintDetailText(graphics);
			}
		} else {
			drawBottomBar(graphics);
		}

	}

}
