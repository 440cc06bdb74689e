import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Paints the menu pages. Each paint method switches on its own state byte, and any value outside
 * the listed cases draws nothing more. Positions are offsets from originX and originY.
 */
public class GameCanvas extends Canvas implements Runnable {
    private static GameMIDlet midlet;
    private static boolean running = true;
    private static boolean active = true;
    private static boolean musicEnabled = true;
    public static int screenWidth;
    public static int screenHeight;

    private static int tickCount = 0;
    private static int tickPhase = 0;

    private int centerX2;
    private int centerY2;
    private int cursor2;
    private byte itemIndex;
    private int scrollOffset;
    /**
     * Top-left corner that every menu coordinate is added to. Moving it moves the whole menu
     * without touching the per-element offsets.
     */
    public static int originX;
    public static int originY;

    public static Player2 player;
    private Cursor cursor;
    private Cursor selector;

    private Sprite[] sprites;
    private static Image[] images2;
    public static Weapon[] weapons;
    public static Armor[] armors;

    private boolean confirming = false;

    private byte charIndex;
    private String[] detailLines;

    private byte bagPage;
    private byte bagCursorIndex;
    private int selectedIndex;
    private byte bagFlag;
    private byte collectState;
    private byte collectChoice;

    /**
     * Fixed position of the scroll gauge beside the item grids, relative to originX and originY.
     */
    private static int hudX2 = 143;
    private static int hudY2 = 21;
    private int itemCount;
    private byte magicType;
    private byte mode;
    private int optionIndex;
    private byte state;
    private byte subIndex;

    private boolean cursorMoved = false;
    private boolean hasTarget = false;
    private int hudY;
    private int hudWidth;

    private BagPanel bagPanel;
    private int firstRow;
    private int detailType;
    private String title;
    private String subtitle;
    private String[] detailLines2;
    private String[] altLines;
    /**
     * Vertical scroll offset, in pixels, of the scrolling text box. It is shared by the wide and
     * narrow boxes, so both continue from the same position.
     */
    private int detailColor = 0;

    /**
     * Draws the page selected by bagPage. Page 0 is a fixed 12-slot grid. Pages 1 and 2 scroll by
     * firstRow and also compare the selected item's requirement with the player. Page 2 adds a
     * choice overlay and can show the detail text.
     */
    private void paintMainMenu(Graphics graphics) {
        this.sprites[50].paint(graphics, this.cursor.getX(), this.cursor.getY(), 4, this.cursor.getLayer());
        this.sprites[50].paint(graphics, this.cursor.getX(), this.cursor.getY(), 14, this.cursor.getLayer());
        int sheetCol = 0;
        int overlayFrame = 15;
        switch (this.bagPage) {
            case 0:
                drawLifeIcons(graphics);
                // Cursor index 3 uses icon column 0 and overlay frame 15. Indices 1, 2 and 4 use
                // columns 1 to 3 with frame 16. Any other value keeps the defaults of column 0 and
                // frame 15.
                if (this.bagCursorIndex == 3) {
                    sheetCol = 0;
                    overlayFrame = 15;
                } else if (this.bagCursorIndex == 1) {
                    sheetCol = 1;
                    overlayFrame = 16;
                } else if (this.bagCursorIndex == 2) {
                    sheetCol = 2;
                    overlayFrame = 16;
                } else if (this.bagCursorIndex == 4) {
                    sheetCol = 3;
                    overlayFrame = 16;
                }
                // Four columns at a 17 px pitch. For example, slot 6 is drawn at +25+2*17 = +59
                // across and +38+1*17 = +55 down.
                for (int slot = 0; slot < 12; slot++) {
                    if (this.bagPanel.getItem(slot).isOwned()) {
                        drawImageClipped(graphics, images2[18], 0 + originX + 25 + (slot % 4 * 17), 0 + originY + 38 + (slot / 4 * 17), sheetCol * 16, 0, 16, 16);
                    }
                }
                this.sprites[50].paint(graphics, this.cursor.getX(), this.cursor.getY(), overlayFrame, this.cursor.getLayer());
                // Index 3 shows a pair built from strength and agility. The other indices show a
                // single stat at index minus one, so 1, 2 and 4 read stats 0, 1 and 3.
                if (this.bagCursorIndex == 3) {
                    drawSlicedFrame(graphics, images2[8], 0 + originX + 65, 0 + originY + 103, player.getStrength(), player.getAgility());
                } else {
                    drawNumber(graphics, images2[8], 0 + originX + 65, 0 + originY + 103, 0, player.getStat((byte) (this.bagCursorIndex - 1)));
                }
                this.sprites[52].paint(graphics, this.selector.getX(), this.selector.getY(), this.selector.getFrame(), 0);
                paintScrollTextWide(graphics, 0 + originX + 26, 0 + originY + 121 - 8);
                drawCenteredText(graphics, 16777215, 10066329, GameTextTable.textLinesB[0]);
                drawRightText(graphics, 16777215, 10066329, GameTextTable.textLinesB[1]);
                return;
            case 1:
                drawLifeIcons(graphics);
                if (this.bagCursorIndex == 3) {
                    sheetCol = 0;
                    overlayFrame = 15;
                } else if (this.bagCursorIndex == 1) {
                    sheetCol = 1;
                    overlayFrame = 16;
                } else if (this.bagCursorIndex == 2) {
                    sheetCol = 2;
                    overlayFrame = 16;
                } else if (this.bagCursorIndex == 4) {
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
                        if (row * 4 + col < this.bagPanel.getItems().length && this.bagPanel.getItem(row * 4 + col).isOwned()) {
                            drawImageClipped(graphics, images2[18], 0 + originX + 25 + ((row * 4 + col) % 4 * 17), 0 + originY + 38 + (((gridRow * 4) + col) / 4 * 17), sheetCol * 16, 0, 16, 16);
                        }
                    }
                    gridRow++;
                }
                this.sprites[50].paint(graphics, this.cursor.getX(), this.cursor.getY(), overlayFrame, this.cursor.getLayer());
                if (this.bagCursorIndex == 3) {
                    drawSlicedFrame(graphics, images2[8], 0 + originX + 65, 0 + originY + 103, player.getStrength(), player.getAgility());
                } else {
                    drawNumber(graphics, images2[8], 0 + originX + 65, 0 + originY + 103, 0, player.getStat((byte) (this.bagCursorIndex - 1)));
                }
                // Compare the selected item's requirement with the player's value: higher, lower or equal
                if (this.bagCursorIndex == 3) {
                    // The icon sheet sets the colour: images2[10] when the requirement is above
                    // the player's value, images2[11] when it is below, and images2[9] when they
                    // are equal. Weapons are checked against agility. Armour is checked against
                    // the stat for the cursor index. selectedIndex must name an item whose kind
                    // index fits the weapons or armors array.
                    if (weapons[this.bagPanel.getItem(this.selectedIndex).getKindIndex()].getRequirement() > player.getAgility()) {
                        drawImageClipped(graphics, images2[10], 0 + originX + 100, 0 + originY + 103, 56, 0, 4, 5);
                        drawSlicedFrame(graphics, images2[10], 0 + originX + 100 + 10, 0 + originY + 103, weapons[this.bagPanel.getItem(this.selectedIndex).getKindIndex()].getBonus(), weapons[this.bagPanel.getItem(this.selectedIndex).getKindIndex()].getRequirement());
                    } else if (weapons[this.bagPanel.getItem(this.selectedIndex).getKindIndex()].getRequirement() < player.getAgility()) {
                        drawImageClipped(graphics, images2[11], 0 + originX + 100, 0 + originY + 103, 56, 0, 4, 5);
                        drawSlicedFrame(graphics, images2[11], 0 + originX + 100 + 10, 0 + originY + 103, weapons[this.bagPanel.getItem(this.selectedIndex).getKindIndex()].getBonus(), weapons[this.bagPanel.getItem(this.selectedIndex).getKindIndex()].getRequirement());
                    } else {
                        drawImageClipped(graphics, images2[9], 0 + originX + 100, 0 + originY + 103, 56, 0, 4, 5);
                        drawSlicedFrame(graphics, images2[9], 0 + originX + 100 + 10, 0 + originY + 103, weapons[this.bagPanel.getItem(this.selectedIndex).getKindIndex()].getBonus(), weapons[this.bagPanel.getItem(this.selectedIndex).getKindIndex()].getRequirement());
                    }
                } else if (armors[this.bagPanel.getItem(this.selectedIndex).getKindIndex()].getRequirement() > player.getStat((byte) (this.bagCursorIndex - 1))) {
                    drawImageClipped(graphics, images2[10], 0 + originX + 75, 0 + originY + 103, 56, 0, 4, 5);
                    drawNumber(graphics, images2[10], 0 + originX + 75 + 10, 0 + originY + 103, 0, armors[this.bagPanel.getItem(this.selectedIndex).getKindIndex()].getRequirement());
                } else if (armors[this.bagPanel.getItem(this.selectedIndex).getKindIndex()].getRequirement() < player.getStat((byte) (this.bagCursorIndex - 1))) {
                    drawImageClipped(graphics, images2[11], 0 + originX + 75, 0 + originY + 103, 56, 0, 4, 5);
                    drawNumber(graphics, images2[11], 0 + originX + 75 + 10, 0 + originY + 103, 0, armors[this.bagPanel.getItem(this.selectedIndex).getKindIndex()].getRequirement());
                } else {
                    drawImageClipped(graphics, images2[9], 0 + originX + 75, 0 + originY + 103, 56, 0, 4, 5);
                    drawNumber(graphics, images2[9], 0 + originX + 75 + 10, 0 + originY + 103, 0, armors[this.bagPanel.getItem(this.selectedIndex).getKindIndex()].getRequirement());
                }
                this.sprites[52].paint(graphics, this.selector.getX(), this.selector.getY(), this.selector.getFrame(), 0);
                paintScrollTextWide(graphics, 0 + originX + 26, 0 + originY + 121 - 8);
                drawCenteredText(graphics, 16777215, 10066329, GameTextTable.textLinesB[0]);
                drawRightText(graphics, 16777215, 10066329, GameTextTable.textLinesB[1]);
                return;
            case 2:
                drawLifeIcons(graphics);
                if (this.bagCursorIndex == 3) {
                    sheetCol = 0;
                    overlayFrame = 15;
                } else if (this.bagCursorIndex == 1) {
                    sheetCol = 1;
                    overlayFrame = 16;
                } else if (this.bagCursorIndex == 2) {
                    sheetCol = 2;
                    overlayFrame = 16;
                } else if (this.bagCursorIndex == 4) {
                    sheetCol = 3;
                    overlayFrame = 16;
                }
                int gridRow2 = 0;
                for (int row2 = this.firstRow; row2 < this.firstRow + 3; row2++) {
                    for (int col2 = 0; col2 < 4; col2++) {
                        if (row2 * 4 + col2 < this.bagPanel.getItems().length && this.bagPanel.getItem(row2 * 4 + col2).isOwned()) {
                            drawImageClipped(graphics, images2[18], 0 + originX + 25 + ((row2 * 4 + col2) % 4 * 17), 0 + originY + 38 + (((gridRow2 * 4) + col2) / 4 * 17), sheetCol * 16, 0, 16, 16);
                        }
                    }
                    gridRow2++;
                }
                this.sprites[50].paint(graphics, this.cursor.getX(), this.cursor.getY(), overlayFrame, this.cursor.getLayer());
                if (this.bagCursorIndex == 3) {
                    // This repeats the page 1 comparison, because page 2 draws the same readout
                    // underneath its choice overlay.
                    if (weapons[this.bagPanel.getItem(this.selectedIndex).getKindIndex()].getRequirement() > player.getAgility()) {
                        drawImageClipped(graphics, images2[10], 0 + originX + 100, 0 + originY + 103, 56, 0, 4, 5);
                        drawSlicedFrame(graphics, images2[10], 0 + originX + 100 + 10, 0 + originY + 103, weapons[this.bagPanel.getItem(this.selectedIndex).getKindIndex()].getBonus(), weapons[this.bagPanel.getItem(this.selectedIndex).getKindIndex()].getRequirement());
                    } else if (weapons[this.bagPanel.getItem(this.selectedIndex).getKindIndex()].getRequirement() < player.getAgility()) {
                        drawImageClipped(graphics, images2[11], 0 + originX + 100, 0 + originY + 103, 56, 0, 4, 5);
                        drawSlicedFrame(graphics, images2[11], 0 + originX + 100 + 10, 0 + originY + 103, weapons[this.bagPanel.getItem(this.selectedIndex).getKindIndex()].getBonus(), weapons[this.bagPanel.getItem(this.selectedIndex).getKindIndex()].getRequirement());
                    } else {
                        drawImageClipped(graphics, images2[9], 0 + originX + 100, 0 + originY + 103, 56, 0, 4, 5);
                        drawSlicedFrame(graphics, images2[8], 0 + originX + 100 + 10, 0 + originY + 103, weapons[this.bagPanel.getItem(this.selectedIndex).getKindIndex()].getBonus(), weapons[this.bagPanel.getItem(this.selectedIndex).getKindIndex()].getRequirement());
                    }
                } else if (armors[this.bagPanel.getItem(this.selectedIndex).getKindIndex()].getRequirement() > player.getStat((byte) (this.bagCursorIndex - 1))) {
                    drawImageClipped(graphics, images2[10], 0 + originX + 75, 0 + originY + 103, 56, 0, 4, 5);
                    drawNumber(graphics, images2[10], 0 + originX + 75 + 10, 0 + originY + 103, 0, armors[this.bagPanel.getItem(this.selectedIndex).getKindIndex()].getRequirement());
                } else if (armors[this.bagPanel.getItem(this.selectedIndex).getKindIndex()].getRequirement() < player.getStat((byte) (this.bagCursorIndex - 1))) {
                    drawImageClipped(graphics, images2[11], 0 + originX + 75, 0 + originY + 103, 56, 0, 4, 5);
                    drawNumber(graphics, images2[11], 0 + originX + 75 + 10, 0 + originY + 103, 0, armors[this.bagPanel.getItem(this.selectedIndex).getKindIndex()].getRequirement());
                } else {
                    drawImageClipped(graphics, images2[9], 0 + originX + 75, 0 + originY + 103, 56, 0, 4, 5);
                    drawNumber(graphics, images2[9], 0 + originX + 75 + 10, 0 + originY + 103, 0, armors[this.bagPanel.getItem(this.selectedIndex).getKindIndex()].getRequirement());
                }
                this.sprites[52].paint(graphics, this.selector.getX(), this.selector.getY(), this.selector.getFrame(), 0);
                paintScrollTextWide(graphics, 0 + originX + 26, 0 + originY + 121 - 8);
                // Frames 2 and 3 form the choice box, and frame 4 + bagFlag highlights the option,
                // so bagFlag must stay within the frames that follow 4. The box sits 20 px right
                // of the selector.
                this.sprites[52].paint(graphics, this.selector.getX() + 20, this.selector.getY(), 2, 0);
                this.sprites[52].paint(graphics, this.selector.getX() + 20, this.selector.getY(), 3, 0);
                this.sprites[52].paint(graphics, this.selector.getX() + 20, this.selector.getY(), 4 + this.bagFlag, 0);
                // The detail text is painted after the choice box so that it covers it.
                if (this.confirming) {
                    paintDetailText(graphics);
                }
                // Only the centred prompt is drawn while the choice is open; the right-hand prompt
                // is left out.
                drawCenteredText(graphics, 16777215, 10066329, GameTextTable.textLinesB[0]);
                return;
            default:
                return;
        }
    }

    /**
     * Overlay for charIndex. Only state 1 draws text, with every line in detailLines stacked above
     * the cursor. States 0 and 2 repaint the cursor sprite only.
     */
    private void paintDetailText(Graphics graphics) {
        switch (this.charIndex) {
            case 0:
                this.sprites[50].paint(graphics, this.cursor.getX(), this.cursor.getY(), this.cursor.getFrame(), this.cursor.getLayer());
                return;
            case 1:
                this.sprites[50].paint(graphics, this.cursor.getX(), this.cursor.getY(), 8, this.cursor.getLayer());
                graphics.setColor(9196633);
                for (int lineIndex = 0; lineIndex < this.detailLines.length; lineIndex++) {
                    // Anchor 17 is HCENTER|TOP, so each line is centred on the cursor x. Drawing
                    // starts 30 px above the cursor, one lineHeight per line. detailLines must be
                    // non-null in this state.
                    graphics.drawString(this.detailLines[lineIndex], this.cursor.getX(), (this.cursor.getY() - 30) + (lineIndex * TextRenderer.lineHeight), 17);
                }
                return;
            case 2:
                this.sprites[50].paint(graphics, this.cursor.getX(), this.cursor.getY(), this.cursor.getFrame(), this.cursor.getLayer());
                return;
            default:
                return;
        }
    }

    /**
     * Scrolling text inside a 130 x 60 box at (x, y). detailType 0 scrolls detailLines2 and
     * detailType 1 scrolls altLines. The title and subtitle take the first two rows in both cases.
     */
    private void paintScrollTextWide(Graphics graphics, int x, int y) {
        graphics.setColor(9196633);
        graphics.setClip(x, y, 130, 60);
        switch (this.detailType) {
            case 0:
                // Scroll up one pixel per frame; restart below the box once all lines have passed
                this.detailColor--;
                // The wrap point counts the title and subtitle rows as well as the body lines.
                // With 3 lines and a lineHeight of 10, the offset falls to -50 and then jumps back
                // to 10. Because the array length is read here, the array must be non-null in this
                // state, even though a null check follows.
                if (this.detailColor <= (-(this.detailLines2.length + 2)) * TextRenderer.lineHeight) {
                    this.detailColor = TextRenderer.lineHeight;
                }
                if (this.title != null) {
                    // Anchor 20 is TOP|LEFT. Each row sits one lineHeight below the previous one,
                    // shifted by the shared scroll offset.
                    graphics.drawString(this.title, x, this.detailColor + y, 20);
                }
                if (this.subtitle != null) {
                    graphics.drawString(this.subtitle, x, this.detailColor + y + TextRenderer.lineHeight, 20);
                }
                if (this.detailLines2 != null) {
                    for (int lineIndex = 0; lineIndex < this.detailLines2.length; lineIndex++) {
                        graphics.drawString(this.detailLines2[lineIndex], x, this.detailColor + y + ((lineIndex + 2) * TextRenderer.lineHeight), 20);
                    }
                }
                // The clip is put back to the full screen so that later drawing in the same paint
                // pass is not cut to the text box.
                graphics.setClip(0, 0, screenWidth, screenHeight);
                return;
            case 1:
                this.detailColor--;
                if (this.detailColor <= (-(this.altLines.length + 2)) * TextRenderer.lineHeight) {
                    this.detailColor = TextRenderer.lineHeight;
                }
                if (this.title != null) {
                    graphics.drawString(this.title, x, this.detailColor + y, 20);
                }
                if (this.subtitle != null) {
                    graphics.drawString(this.subtitle, x, this.detailColor + y + TextRenderer.lineHeight, 20);
                }
                if (this.altLines != null) {
                    for (int lineIndex = 0; lineIndex < this.altLines.length; lineIndex++) {
                        graphics.drawString(this.altLines[lineIndex], x, this.detailColor + y + ((lineIndex + 2) * TextRenderer.lineHeight), 20);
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
                this.detailColor--;
                if (this.detailColor <= (-(this.detailLines2.length + 2)) * TextRenderer.lineHeight) {
                    this.detailColor = TextRenderer.lineHeight;
                }
                if (this.title != null) {
                    graphics.drawString(this.title, x, this.detailColor + y, 20);
                }
                if (this.subtitle != null) {
                    graphics.drawString(this.subtitle, x, this.detailColor + y + TextRenderer.lineHeight, 20);
                }
                if (this.detailLines2 != null) {
                    for (int lineIndex = 0; lineIndex < this.detailLines2.length; lineIndex++) {
                        graphics.drawString(this.detailLines2[lineIndex], x, this.detailColor + y + ((lineIndex + 2) * TextRenderer.lineHeight), 20);
                    }
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
                return;
            case 1:
                this.detailColor--;
                if (this.detailColor <= (-(this.altLines.length + 2)) * TextRenderer.lineHeight) {
                    this.detailColor = TextRenderer.lineHeight;
                }
                if (this.title != null) {
                    graphics.drawString(this.title, x, this.detailColor + y, 20);
                }
                if (this.subtitle != null) {
                    graphics.drawString(this.subtitle, x, this.detailColor + y + TextRenderer.lineHeight, 20);
                }
                if (this.altLines != null) {
                    for (int lineIndex = 0; lineIndex < this.altLines.length; lineIndex++) {
                        graphics.drawString(this.altLines[lineIndex], x, this.detailColor + y + ((lineIndex + 2) * TextRenderer.lineHeight), 20);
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
     * collectState 1 adds a choice overlay on top.
     */
    private void paintInventoryGrid(Graphics graphics) {
        this.sprites[50].paint(graphics, this.cursor.getX(), this.cursor.getY(), 4, this.cursor.getLayer());
        this.sprites[50].paint(graphics, this.cursor.getX(), this.cursor.getY(), 17, this.cursor.getLayer());
        int spare = 0;
        switch (this.collectState) {
            case 0:
                int gridRow = 0;
                // Rows are taken from firstRow, and gridRow places them in the window. For
                // example, with firstRow 1, item 9 (row 1, column 2) is drawn at +23+34 across and
                // +20 down.
                for (int row = this.firstRow; row < this.firstRow + 5; row++) {
                    for (int col = 0; col < 7; col++) {
                        if (row * 7 + col < this.bagPanel.getItems().length && this.bagPanel.getItem(row * 7 + col).isOwned()) {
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
                            drawImageClipped(graphics, images2[18], 0 + originX + 23 + ((row * 7 + col) % 7 * 17), 0 + originY + 20 + ((((gridRow * 7) + col) / 7) * 17), kindIndex * 16, 0, 16, 16);
                        }
                    }
                    gridRow++;
                }
                // Gold is always drawn with the images2[9] digits, whatever the selection.
                drawNumber(graphics, images2[9], 0 + originX + 50, 0 + originY + 108, 0, player.getGold());
                this.sprites[52].paint(graphics, this.selector.getX(), this.selector.getY(), this.selector.getFrame(), 0);
                // The gauge is 6 x 81 px and is given itemCount, the first visible row and the
                // five visible rows, so its thumb follows firstRow.
                drawGauge(graphics, 0 + originX + hudX2, 0 + originY + hudY2, 6, 81, this.itemCount, this.firstRow, 5);
                // The text box sits 4 px higher than on the main menu page, which uses -8.
                paintScrollTextWide(graphics, 0 + originX + 26, 0 + originY + 121 - 4);
                drawCenteredText(graphics, 16777215, 10066329, GameTextTable.textLinesB[0]);
                drawRightText(graphics, 16777215, 10066329, GameTextTable.textLinesB[1]);
                return;
            case 1:
                int gridRow2 = 0;
                for (int row2 = this.firstRow; row2 < this.firstRow + 5; row2++) {
                    for (int col2 = 0; col2 < 7; col2++) {
                        if (row2 * 7 + col2 < this.bagPanel.getItems().length && this.bagPanel.getItem(row2 * 7 + col2).isOwned()) {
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
                            drawImageClipped(graphics, images2[18], 0 + originX + 23 + ((row2 * 7 + col2) % 7 * 17), 0 + originY + 20 + ((((gridRow2 * 7) + col2) / 7) * 17), kindIndex2 * 16, 0, 16, 16);
                        }
                    }
                    gridRow2++;
                }
                drawNumber(graphics, images2[9], 0 + originX + 50, 0 + originY + 108, 0, player.getGold());
                this.sprites[52].paint(graphics, this.selector.getX(), this.selector.getY(), this.selector.getFrame(), 0);
                drawGauge(graphics, 0 + originX + hudX2, 0 + originY + hudY2, 6, 81, this.itemCount, this.firstRow, 5);
                paintScrollTextWide(graphics, 0 + originX + 26, 0 + originY + 121 - 4);
                // Choice box for this page: frames 6 and 7 draw the box and frame 9 +
                // collectChoice marks the option. The frames differ from the main menu's 2, 3 and
                // 4 + bagFlag.
                this.sprites[52].paint(graphics, this.selector.getX() + 20, this.selector.getY(), 6, 0);
                this.sprites[52].paint(graphics, this.selector.getX() + 20, this.selector.getY(), 7, 0);
                this.sprites[52].paint(graphics, this.selector.getX() + 20, this.selector.getY(), 9 + this.collectChoice, 0);
                drawCenteredText(graphics, 16777215, 10066329, GameTextTable.textLinesB[0]);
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
        this.sprites[50].paint(graphics, this.cursor.getX(), this.cursor.getY(), 4, this.cursor.getLayer());
        this.sprites[50].paint(graphics, this.cursor.getX(), this.cursor.getY(), 18, this.cursor.getLayer());
        this.sprites[0].paint(graphics, 0 + originX + 70, 0 + originY + 35, 112, 0);
        switch (this.mode) {
            case 0:
                for (int lineIndex = 0; lineIndex < 3; lineIndex++) {
                    // Each magicType owns three consecutive 16 px icons. For example, magicType 2,
                    // icon 1 reads source x (2*3+1)*16 = 112.
                    drawImageClipped(graphics, images2[20], 0 + originX + 58 + (lineIndex * 21), 0 + originY + 86, ((this.magicType * 3) + lineIndex) * 16, 0, 16, 16);
                }
                this.sprites[52].paint(graphics, this.selector.getX(), this.selector.getY(), this.selector.getFrame(), 0);
                // The index must match the icon grid, so magicType * 3 + optionIndex, for example
                // 2*3+1 = 7.
                drawPartyInfo(graphics, 0 + originX + 26, 0 + originY + 132, (this.magicType * 3) + this.optionIndex);
                drawRightText(graphics, 16777215, 10066329, GameTextTable.textLinesB[1]);
                return;
            default:
                return;
        }
    }

    /**
     * Equipment page: two rows of seven items all drawn with icon column 6. After that come the
     * optional scrolling text, a paging arrow and the state overlay.
     */
    private void paintEquipTab(Graphics graphics) {
        int sheetCol = 6;
        int gridRow = 0;
        this.sprites[50].paint(graphics, this.cursor.getX(), this.cursor.getY(), 4, this.cursor.getLayer());
        this.sprites[50].paint(graphics, this.cursor.getX(), this.cursor.getY(), 19, this.cursor.getLayer());
        drawExtraIcons(graphics);
        for (int row = this.firstRow; row < this.firstRow + 2; row++) {
            for (int col = 0; col < 7; col++) {
                if (row * 7 + col < this.bagPanel.getItems().length && this.bagPanel.getItem(row * 7 + col).isOwned()) {
                    // The whole grid is shifted 5 px right of the inventory grid. State 0 shifts
                    // the selector by the same 5 px so the two stay aligned.
                    drawImageClipped(graphics, images2[18], 0 + originX + 23 + ((row * 7 + col) % 7 * 17) + 5, 0 + originY + 20 + (((gridRow * 7) + col) / 7 * 17), sheetCol * 16, 0, 16, 16);
                }
            }
            gridRow++;
        }
        // The narrow text box is drawn only while hasTarget is set. It sits 8 px lower than the
        // inventory page's box.
        if (this.hasTarget) {
            paintScrollTextNarrow(graphics, 0 + originX + 26, 0 + originY + 121 - 4 + 8);
        }
        // The arrow appears only when there is more than one item and cursorMoved is set.
        if (this.itemCount > 1 && this.cursorMoved) {
            drawArrow(graphics, 0 + originX + 138, 0 + originY + 59, 4);
        }
        switch (this.state) {
            case 0:
                this.sprites[52].paint(graphics, this.selector.getX() + 5, this.selector.getY(), this.selector.getFrame(), 0);
                drawCenteredText(graphics, 16777215, 10066329, GameTextTable.textLinesB[0]);
                drawRightText(graphics, 16777215, 10066329, GameTextTable.textLinesB[1]);
                return;
            case 1:
                this.sprites[52].paint(graphics, this.selector.getX() + 20, this.selector.getY(), 2, 0);
                this.sprites[52].paint(graphics, this.selector.getX() + 20, this.selector.getY(), 3, 0);
                // Same choice box frames as the main menu. subIndex picks the highlight, starting
                // at frame 4.
                this.sprites[52].paint(graphics, this.selector.getX() + 20, this.selector.getY(), 4 + this.subIndex, 0);
                drawCenteredText(graphics, 16777215, 10066329, GameTextTable.textLinesB[0]);
                return;
            case 2:
                // In this state the selector is drawn at hudY, hudWidth instead of the selector's
                // own position, so those two fields must hold screen coordinates.
                this.sprites[52].paint(graphics, this.hudY, this.hudWidth, this.selector.getFrame(), 0);
                drawCenteredText(graphics, 16777215, 10066329, GameTextTable.textLinesB[0]);
                drawRightText(graphics, 16777215, 10066329, GameTextTable.textLinesB[1]);
                return;
            case 3:
                // This state draws only the overlay for charIndex, with no prompt text.
                paintDetailText(graphics);
                return;
            default:
                return;
        }
    }
}
