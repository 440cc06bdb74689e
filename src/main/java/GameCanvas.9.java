import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A Canvas that also implements Runnable. It keeps the screen flags, the enemies2 decision logic
 * and the startup dialog stages.
 */
public class GameCanvas extends Canvas implements Runnable {
    private static GameMIDlet midlet;
    private static boolean initFlag = true;
    private static boolean enabledFlag = true;
    public static int screenWidth;
    public static int screenHeight;
    private static long frameDelay = 60L;
    private boolean suspended;
    private static boolean firstFrame = true;
    private byte currentScreen;
    private byte previousScreen;
    private byte nextScreen;
    /**
     * Cleared by finishRound when a round ends.
     */
    private int hudGold;
    /**
     * Static, so it is shared by every GameCanvas instance.
     */
    public static Player2 player;
    private Enemy[] enemies2;
    private Cursor cursor;
    private boolean inWorldScreen = true;
    private boolean inBagScreen;
    private boolean inInfoScreen;
    private byte infoStage;
    private int infoTicks;

    // Step toward the second point, scaled so that the larger axis moves by 256.
    private int[] computeStep(int dstX, int dstY, int srcX, int srcY) {
        int stepX = 0;
        int stepY = 0;
        int speed = 256;
        int deltaX = Math.abs(dstX - srcX);
        int deltaY = Math.abs(dstY - srcY);
        if (deltaX > deltaY) {
            stepX = dstX > srcX ? -speed : speed;
            // deltaX > deltaY >= 0 here, so the division never sees zero. For dst (10,4) and src
            // (2,0): deltaX 8, deltaY 4, giving stepX -256 and stepY -(4*256/8) = -128.
            stepY = dstY > srcY ? -(deltaY * speed / deltaX) : (deltaY * speed) / deltaX;
        }
        else if (deltaX < deltaY) {
            stepX = dstX > srcX ? -(deltaX * speed / deltaY) : (deltaX * speed) / deltaY;
            stepY = dstY > srcY ? -speed : speed;
        }
        else {
            stepX = dstX > srcX ? -speed : speed;
            stepY = dstY > srcY ? -speed : speed;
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
        enemies2[unitId].setDelay((RandomUtil.nextInt() % 100) + 10);
        switch (choice) {
            case 0:
                // Directions pair with steps as in the other cases: 8 with stepUp, 2 with
                // stepDown, 6 with stepRight and 4 with stepLeft. A direction outside 2, 4, 6 and
                // 8 keeps its old move, but startMove still runs.
                switch (enemies2[unitId].getDirection()) {
                    case 2:
                        enemies2[unitId].setMove((byte) 2, south);
                        break;
                    case 4:
                        enemies2[unitId].setMove((byte) 4, northwest);
                        break;
                    // Directions 4 and 6 both take the northwest argument.
                    case 6:
                        enemies2[unitId].setMove((byte) 6, northwest);
                        break;
                    case 8:
                        enemies2[unitId].setMove((byte) 8, north);
                        break;
                }
                enemies2[unitId].startMove();
                break;
            case 1:
                // Each step case moves off the current tile first and only then sets the move that
                // matches it. startMove is called only in case 0.
                enemies2[unitId].stepUp(enemies2[unitId].getTile());
                enemies2[unitId].setMove((byte) 8, west);
                break;
            case 2:
                enemies2[unitId].stepDown(enemies2[unitId].getTile());
                enemies2[unitId].setMove((byte) 2, east);
                break;
            case 3:
                enemies2[unitId].stepRight(enemies2[unitId].getTile());
                // Cases 3 and 4 both take the eastSpecial argument.
                enemies2[unitId].setMove((byte) 6, eastSpecial);
                break;
            case 4:
                enemies2[unitId].stepLeft(enemies2[unitId].getTile());
                enemies2[unitId].setMove((byte) 4, eastSpecial);
                break;
        }
        // The state is reset after every choice, including a choice that matched no case.
        enemies2[unitId].setState(0);
    }

    private void issueSimpleOrder(int unitId, byte oldUp, byte oldRight, byte oldDown, byte oldLeft) {
        int choice = RandomUtil.nextInt() % 5;
        enemies2[unitId].setDelay((RandomUtil.nextInt() % 100) + 10);
        switch (choice) {
            case 0:
                // Directions 2 and 6 take oldDown, and directions 4 and 8 take oldUp.
                switch (enemies2[unitId].getDirection()) {
                    case 2:
                        enemies2[unitId].setMove((byte) 2, oldDown);
                        break;
                    case 4:
                        enemies2[unitId].setMove((byte) 4, oldUp);
                        break;
                    case 6:
                        enemies2[unitId].setMove((byte) 6, oldDown);
                        break;
                    case 8:
                        enemies2[unitId].setMove((byte) 8, oldUp);
                        break;
                }
                enemies2[unitId].startMove();
                break;
            case 1:
                enemies2[unitId].stepUp(enemies2[unitId].getTile());
                enemies2[unitId].setMove((byte) 8, oldRight);
                break;
            case 2:
                enemies2[unitId].stepDown(enemies2[unitId].getTile());
                enemies2[unitId].setMove((byte) 2, oldLeft);
                break;
            case 3:
                enemies2[unitId].stepRight(enemies2[unitId].getTile());
                enemies2[unitId].setMove((byte) 6, oldLeft);
                break;
            case 4:
                enemies2[unitId].stepLeft(enemies2[unitId].getTile());
                enemies2[unitId].setMove((byte) 4, oldRight);
                break;
        }
        enemies2[unitId].setState(0);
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
                            enemies2[unitId].stepUp(enemies2[unitId].getTile());
                            enemies2[unitId].setMove((byte) 8, upAlt);
                        }
                        else {
                            enemies2[unitId].startMove();
                            // With a non-negative random value, the special variant is chosen with
                            // probability specialProb out of 10. A value of 0 never picks it, and
                            // 10 or more always does.
                            if ((RandomUtil.nextInt() % 10) < specialProb) {
                                enemies2[unitId].setMove((byte) 8, down);
                            }
                            else {
                                enemies2[unitId].setMove((byte) 8, up);
                            }
                            enemies2[unitId].setState(0);
                            // Only the startMove branches reset the state and set the delay to the
                            // unit's speed. The step branches leave both alone.
                            enemies2[unitId].setDelay(enemies2[unitId].getSpeed());
                        }
                    }
                    else {
                        // Horizontally dominant targets beyond the threshold are closed by a
                        // sideways step, which is stepLeft on this side and stepRight on the
                        // other.
                        enemies2[unitId].stepLeft(enemies2[unitId].getTile());
                        enemies2[unitId].setMove((byte) 4, behindAlt);
                    }
                }
                else if (dy <= altThreshold) {
                    if ((-dx) >= moveThreshold) {
                        enemies2[unitId].stepLeft(enemies2[unitId].getTile());
                        enemies2[unitId].setMove((byte) 4, behindAlt);
                    }
                    else {
                        enemies2[unitId].startMove();
                        if ((RandomUtil.nextInt() % 10) < specialProb) {
                            enemies2[unitId].setMove((byte) 4, special);
                        }
                        else {
                            enemies2[unitId].setMove((byte) 4, behind);
                        }
                        enemies2[unitId].setState(0);
                        enemies2[unitId].setDelay(enemies2[unitId].getSpeed());
                    }
                }
                else {
                    enemies2[unitId].stepUp(enemies2[unitId].getTile());
                    enemies2[unitId].setMove((byte) 8, upAlt);
                }
            }
            else if ((-dy) >= (-dx)) {
                if ((-dx) <= altThreshold) {
                    if ((-dy) >= moveThresholdAlt) {
                        enemies2[unitId].stepDown(enemies2[unitId].getTile());
                        enemies2[unitId].setMove((byte) 2, right);
                    }
                    else {
                        enemies2[unitId].startMove();
                        if ((RandomUtil.nextInt() % 10) < specialProb) {
                            enemies2[unitId].setMove((byte) 2, rightAlt);
                        }
                        else {
                            enemies2[unitId].setMove((byte) 2, downAlt);
                        }
                        enemies2[unitId].setState(0);
                        enemies2[unitId].setDelay(enemies2[unitId].getSpeed());
                    }
                }
                else {
                    enemies2[unitId].stepLeft(enemies2[unitId].getTile());
                    enemies2[unitId].setMove((byte) 4, behindAlt);
                }
            }
            else if ((-dy) <= altThreshold) {
                if ((-dx) >= moveThreshold) {
                    enemies2[unitId].stepLeft(enemies2[unitId].getTile());
                    enemies2[unitId].setMove((byte) 4, behindAlt);
                }
                else {
                    enemies2[unitId].startMove();
                    if ((RandomUtil.nextInt() % 10) < specialProb) {
                        enemies2[unitId].setMove((byte) 4, special);
                    }
                    else {
                        enemies2[unitId].setMove((byte) 4, behind);
                    }
                    enemies2[unitId].setState(0);
                    enemies2[unitId].setDelay(enemies2[unitId].getSpeed());
                }
            }
            else {
                enemies2[unitId].stepDown(enemies2[unitId].getTile());
                enemies2[unitId].setMove((byte) 2, right);
            }
        }
        else {
            // dx > 0 repeats the dx <= 0 decision tree, with stepRight and direction 6 in place of
            // stepLeft and direction 4.
            if (dy >= 0) {
                if (dy >= dx) {
                    if (dx <= threshold) {
                        if (dy >= moveThresholdAlt) {
                            enemies2[unitId].stepUp(enemies2[unitId].getTile());
                            enemies2[unitId].setMove((byte) 8, upAlt);
                        }
                        else {
                            enemies2[unitId].startMove();
                            if ((RandomUtil.nextInt() % 10) < specialProb) {
                                enemies2[unitId].setMove((byte) 8, down);
                            }
                            else {
                                enemies2[unitId].setMove((byte) 8, up);
                            }
                            enemies2[unitId].setState(0);
                            enemies2[unitId].setDelay(enemies2[unitId].getSpeed());
                        }
                    }
                    else {
                        enemies2[unitId].stepRight(enemies2[unitId].getTile());
                        enemies2[unitId].setMove((byte) 6, behindAlt);
                    }
                }
                else if (dy <= altThreshold) {
                    if (dx >= moveThreshold) {
                        enemies2[unitId].stepRight(enemies2[unitId].getTile());
                        enemies2[unitId].setMove((byte) 6, behindAlt);
                    }
                    else {
                        enemies2[unitId].startMove();
                        if ((RandomUtil.nextInt() % 10) < specialProb) {
                            enemies2[unitId].setMove((byte) 6, special);
                        }
                        else {
                            enemies2[unitId].setMove((byte) 6, behind);
                        }
                        enemies2[unitId].setState(0);
                        enemies2[unitId].setDelay(enemies2[unitId].getSpeed());
                    }
                }
                else {
                    enemies2[unitId].stepUp(enemies2[unitId].getTile());
                    enemies2[unitId].setMove((byte) 8, upAlt);
                }
            }
            else if ((-dy) >= dx) {
                if (dx <= threshold) {
                    if ((-dy) >= moveThresholdAlt) {
                        enemies2[unitId].stepDown(enemies2[unitId].getTile());
                        enemies2[unitId].setMove((byte) 2, right);
                    }
                    else {
                        enemies2[unitId].startMove();
                        if ((RandomUtil.nextInt() % 10) < specialProb) {
                            enemies2[unitId].setMove((byte) 2, rightAlt);
                        }
                        else {
                            enemies2[unitId].setMove((byte) 2, downAlt);
                        }
                        enemies2[unitId].setState(0);
                        enemies2[unitId].setDelay(enemies2[unitId].getSpeed());
                    }
                }
                else {
                    enemies2[unitId].stepRight(enemies2[unitId].getTile());
                    enemies2[unitId].setMove((byte) 6, behindAlt);
                }
            }
            else if ((-dy) <= altThreshold) {
                if (dx >= moveThreshold) {
                    enemies2[unitId].stepRight(enemies2[unitId].getTile());
                    enemies2[unitId].setMove((byte) 6, behindAlt);
                }
                else {
                    enemies2[unitId].startMove();
                    if ((RandomUtil.nextInt() % 10) < specialProb) {
                        enemies2[unitId].setMove((byte) 6, special);
                    }
                    else {
                        enemies2[unitId].setMove((byte) 6, behind);
                    }
                    enemies2[unitId].setState(0);
                    enemies2[unitId].setDelay(enemies2[unitId].getSpeed());
                }
            }
            else {
                enemies2[unitId].stepDown(enemies2[unitId].getTile());
                enemies2[unitId].setMove((byte) 2, right);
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
            enemies2[unitId].setStance((byte) 1);
            if (dy >= 0) {
                enemies2[unitId].startMove();
                if ((RandomUtil.nextInt() % 10) < specialProb) {
                    enemies2[unitId].setMove((byte) 8, down);
                    // Mode 2 goes with the special move and mode 0 with the plain move, in every
                    // branch.
                    enemies2[unitId].setMode((byte) 2);
                } else {
                    enemies2[unitId].setMove((byte) 8, up);
                    enemies2[unitId].setMode((byte) 0);
                }
                enemies2[unitId].setState(0);
                enemies2[unitId].setDelay(enemies2[unitId].getSpeed());
            }
            else {
                enemies2[unitId].startMove();
                if ((RandomUtil.nextInt() % 10) < specialProb) {
                    enemies2[unitId].setMove((byte) 2, rightAlt);
                    enemies2[unitId].setMode((byte) 2);
                } else {
                    enemies2[unitId].setMove((byte) 2, downAlt);
                    enemies2[unitId].setMode((byte) 0);
                }
                enemies2[unitId].setState(0);
                enemies2[unitId].setDelay(enemies2[unitId].getSpeed());
            }
        } else {
            enemies2[unitId].setStance((byte) 0);
            if (dy >= 0) {
                enemies2[unitId].startMove();
                if ((RandomUtil.nextInt() % 10) < specialProb) {
                    enemies2[unitId].setMove((byte) 8, down);
                    enemies2[unitId].setMode((byte) 2);
                } else {
                    enemies2[unitId].setMove((byte) 8, up);
                    enemies2[unitId].setMode((byte) 0);
                }
                enemies2[unitId].setState(0);
                enemies2[unitId].setDelay(enemies2[unitId].getSpeed());
            }
            else {
                enemies2[unitId].startMove();
                if ((RandomUtil.nextInt() % 10) < specialProb) {
                    enemies2[unitId].setMove((byte) 2, rightAlt);
                    enemies2[unitId].setMode((byte) 2);
                } else {
                    enemies2[unitId].setMove((byte) 2, downAlt);
                    enemies2[unitId].setMode((byte) 0);
                }
                enemies2[unitId].setState(0);
                enemies2[unitId].setDelay(enemies2[unitId].getSpeed());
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
            enemies2[unitId].setStance((byte) 1);
            if (dy >= 0) {
                if (dy >= (-dx)) {
                    if ((-dx) <= threshold) {
                        if (dy >= moveThresholdAlt) {
                            enemies2[unitId].stepUp(enemies2[unitId].getTile());
                            enemies2[unitId].setMove((byte) 8, upAlt);
                        }
                        else {
                            enemies2[unitId].startMove();
                            if ((RandomUtil.nextInt() % 10) < specialProb) {
                                enemies2[unitId].setMove((byte) 8, down);
                            }
                            else {
                                enemies2[unitId].setMove((byte) 8, up);
                            }
                            enemies2[unitId].setState(0);
                            enemies2[unitId].setDelay(enemies2[unitId].getSpeed());
                        }
                    }
                    else {
                        enemies2[unitId].stepLeft(enemies2[unitId].getTile());
                        // Sideways steps above the unit reuse upAlt, where approachTarget uses
                        // behindAlt.
                        enemies2[unitId].setMove((byte) 4, upAlt);
                    }
                }
                else if (dy <= altThreshold) {
                    if ((-dx) >= moveThreshold) {
                        enemies2[unitId].stepLeft(enemies2[unitId].getTile());
                        enemies2[unitId].setMove((byte) 4, upAlt);
                    }
                    else {
                        enemies2[unitId].startMove();
                        if ((RandomUtil.nextInt() % 10) < specialProb) {
                            enemies2[unitId].setMove((byte) 4, down);
                        }
                        else {
                            enemies2[unitId].setMove((byte) 4, up);
                        }
                        enemies2[unitId].setState(0);
                        enemies2[unitId].setDelay(enemies2[unitId].getSpeed());
                    }
                }
                else {
                    enemies2[unitId].stepUp(enemies2[unitId].getTile());
                    enemies2[unitId].setMove((byte) 8, upAlt);
                }
            }
            else if ((-dy) >= (-dx)) {
                if ((-dx) <= altThreshold) {
                    if ((-dy) >= moveThresholdAlt) {
                        enemies2[unitId].stepDown(enemies2[unitId].getTile());
                        enemies2[unitId].setMove((byte) 2, right);
                    }
                    else {
                        enemies2[unitId].startMove();
                        if ((RandomUtil.nextInt() % 10) < specialProb) {
                            enemies2[unitId].setMove((byte) 2, rightAlt);
                        }
                        else {
                            enemies2[unitId].setMove((byte) 2, downAlt);
                        }
                        enemies2[unitId].setState(0);
                        enemies2[unitId].setDelay(enemies2[unitId].getSpeed());
                    }
                }
                else {
                    enemies2[unitId].stepLeft(enemies2[unitId].getTile());
                    // Sideways steps below the unit reuse right.
                    enemies2[unitId].setMove((byte) 4, right);
                }
            }
            else if ((-dy) <= altThreshold) {
                if ((-dx) >= moveThreshold) {
                    enemies2[unitId].stepLeft(enemies2[unitId].getTile());
                    enemies2[unitId].setMove((byte) 4, right);
                }
                else {
                    enemies2[unitId].startMove();
                    if ((RandomUtil.nextInt() % 10) < specialProb) {
                        enemies2[unitId].setMove((byte) 4, rightAlt);
                    }
                    else {
                        enemies2[unitId].setMove((byte) 4, downAlt);
                    }
                    enemies2[unitId].setState(0);
                    enemies2[unitId].setDelay(enemies2[unitId].getSpeed());
                }
            }
            else {
                enemies2[unitId].stepDown(enemies2[unitId].getTile());
                enemies2[unitId].setMove((byte) 2, right);
            }
        }
        else {
            enemies2[unitId].setStance((byte) 0);
            if (dy >= 0) {
                if (dy >= dx) {
                    if (dx <= threshold) {
                        if (dy >= moveThresholdAlt) {
                            enemies2[unitId].stepUp(enemies2[unitId].getTile());
                            enemies2[unitId].setMove((byte) 8, upAlt);
                        }
                        else {
                            enemies2[unitId].startMove();
                            if ((RandomUtil.nextInt() % 10) < specialProb) {
                                enemies2[unitId].setMove((byte) 8, down);
                            }
                            else {
                                enemies2[unitId].setMove((byte) 8, up);
                            }
                            enemies2[unitId].setState(0);
                            enemies2[unitId].setDelay(enemies2[unitId].getSpeed());
                        }
                    }
                    else {
                        enemies2[unitId].stepRight(enemies2[unitId].getTile());
                        enemies2[unitId].setMove((byte) 6, upAlt);
                    }
                }
                else if (dy <= altThreshold) {
                    if (dx >= moveThreshold) {
                        enemies2[unitId].stepRight(enemies2[unitId].getTile());
                        enemies2[unitId].setMove((byte) 6, upAlt);
                    }
                    else {
                        enemies2[unitId].startMove();
                        if ((RandomUtil.nextInt() % 10) < specialProb) {
                            enemies2[unitId].setMove((byte) 6, down);
                        }
                        else {
                            enemies2[unitId].setMove((byte) 6, up);
                        }
                        enemies2[unitId].setState(0);
                        enemies2[unitId].setDelay(enemies2[unitId].getSpeed());
                    }
                }
                else {
                    enemies2[unitId].stepUp(enemies2[unitId].getTile());
                    enemies2[unitId].setMove((byte) 8, upAlt);
                }
            }
            else if ((-dy) >= dx) {
                if (dx <= threshold) {
                    if ((-dy) >= moveThresholdAlt) {
                        enemies2[unitId].stepDown(enemies2[unitId].getTile());
                        enemies2[unitId].setMove((byte) 2, right);
                    }
                    else {
                        enemies2[unitId].startMove();
                        if ((RandomUtil.nextInt() % 10) < specialProb) {
                            enemies2[unitId].setMove((byte) 2, rightAlt);
                        }
                        else {
                            enemies2[unitId].setMove((byte) 2, downAlt);
                        }
                        enemies2[unitId].setState(0);
                        enemies2[unitId].setDelay(enemies2[unitId].getSpeed());
                    }
                }
                else {
                    enemies2[unitId].stepRight(enemies2[unitId].getTile());
                    enemies2[unitId].setMove((byte) 6, right);
                }
            }
            else if ((-dy) <= altThreshold) {
                if (dx >= moveThreshold) {
                    enemies2[unitId].stepRight(enemies2[unitId].getTile());
                    enemies2[unitId].setMove((byte) 6, right);
                }
                else {
                    enemies2[unitId].startMove();
                    if ((RandomUtil.nextInt() % 10) < specialProb) {
                        enemies2[unitId].setMove((byte) 6, rightAlt);
                    }
                    else {
                        enemies2[unitId].setMove((byte) 6, downAlt);
                    }
                    enemies2[unitId].setState(0);
                    enemies2[unitId].setDelay(enemies2[unitId].getSpeed());
                }
            }
            else {
                enemies2[unitId].stepDown(enemies2[unitId].getTile());
                enemies2[unitId].setMove((byte) 2, right);
            }
        }
    }

    private void useUnitSkill(int attackerId) {
        // State 6 passes this gate, but the inner check below needs state 0 or 1, so in state 6 no
        // kind ever attacks.
        if (player.getState() == 0 || player.getState() == 1 || player.getState() == 6) {
            switch (enemies2[attackerId].getKind()) {
                case 2:
                    if (enemies2[attackerId].getTeam() == enemies2[attackerId].getPlayerTeam()) {
                        // Kinds 2, 5 and 8 use range indices 0, 1 and 2. An attack needs the
                        // unit's team to equal its player team and the player to be within that
                        // range.
                        if ((player.getState() == 0 || player.getState() == 1) && enemies2[attackerId].canAttack(player, player.getX(), player.getY(), 0, enemies2[attackerId].getX(), enemies2[attackerId].getY(), enemies2[attackerId].getRange((byte) 0), 1)) {
                            // The 8 is spent before the hit roll, so a missed attack that leaves
                            // the player blocked still costs it.
                            player.spend(8);
                            if (enemies2[attackerId].hitPlayer(player)) {
                                // Damage and the gold cost are applied first, so the gold > 0 test
                                // below sees the reduced amount. Zero or less ends the round.
                                applyHitDamage(attackerId);
                                if (player.getGold() > 0) {
                                    player.setFrame(2);
                                    player.setCommand((byte) 4);
                                    switch (player.getLevel()) {
                                        case 0:
                                            setPlayerFrame((byte) 2, (byte) 10, (byte) 18);
                                            break;
                                    }
                                }
                                else {
                                    finishRound();
                                }
                            }
                            else {
                                player.setBlocked(true);
                            }
                        }
                    }
                    break;
                case 5:
                    if (enemies2[attackerId].getTeam() == enemies2[attackerId].getPlayerTeam()) {
                        // Kind 5 uses range index 1. Otherwise this is the same sequence as kind
                        // 2.
                        if ((player.getState() == 0 || player.getState() == 1) && enemies2[attackerId].canAttack(player, player.getX(), player.getY(), 0, enemies2[attackerId].getX(), enemies2[attackerId].getY(), enemies2[attackerId].getRange((byte) 1), 1)) {
                            player.spend(8);
                            if (enemies2[attackerId].hitPlayer(player)) {
                                applyHitDamage(attackerId);
                                if (player.getGold() > 0) {
                                    player.setFrame(2);
                                    player.setCommand((byte) 4);
                                    switch (player.getLevel()) {
                                        case 0:
                                            setPlayerFrame((byte) 2, (byte) 10, (byte) 18);
                                            break;
                                    }
                                }
                                else {
                                    finishRound();
                                }
                            }
                            else {
                                player.setBlocked(true);
                            }
                        }
                    }
                    break;
                case 8:
                    if (enemies2[attackerId].getTeam() == enemies2[attackerId].getPlayerTeam()) {
                        // Kind 8 uses range index 2. Otherwise this is the same sequence as kind
                        // 2.
                        if ((player.getState() == 0 || player.getState() == 1) && enemies2[attackerId].canAttack(player, player.getX(), player.getY(), 0, enemies2[attackerId].getX(), enemies2[attackerId].getY(), enemies2[attackerId].getRange((byte) 2), 1)) {
                            player.spend(8);
                            if (enemies2[attackerId].hitPlayer(player)) {
                                applyHitDamage(attackerId);
                                if (player.getGold() > 0) {
                                    player.setFrame(2);
                                    player.setCommand((byte) 4);
                                    switch (player.getLevel()) {
                                        case 0:
                                            setPlayerFrame((byte) 2, (byte) 10, (byte) 18);
                                            break;
                                    }
                                }
                                else {
                                    finishRound();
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
            switch (enemies2[specialId].getKind()) {
                case 2:
                    if (enemies2[specialId].getTeam() == enemies2[specialId].getPlayerTeam()) {
                        if ((player.getState() == 0 || player.getState() == 1) && enemies2[specialId].canAttack(player, player.getX(), player.getY(), 0, enemies2[specialId].getX(), enemies2[specialId].getY(), enemies2[specialId].getRange((byte) 0), 1)) {
                            player.spend(8);
                            if (enemies2[specialId].hitPlayer(player)) {
                                applyHitDamage(specialId);
                                if (player.getGold() > 0) {
                                    player.setFrame(2);
                                    player.setCommand((byte) 4);
                                    switch (player.getLevel()) {
                                        case 0:
                                            setPlayerFrame((byte) 2, (byte) 10, (byte) 18);
                                            break;
                                    }
                                }
                                else {
                                    finishRound();
                                }
                            }
                            else {
                                player.setBlocked(true);
                            }
                        }
                    }
                    break;
                case 5:
                    if (enemies2[specialId].getTeam() == enemies2[specialId].getPlayerTeam()) {
                        if ((player.getState() == 0 || player.getState() == 1) && enemies2[specialId].canAttack(player, player.getX(), player.getY(), 0, enemies2[specialId].getX(), enemies2[specialId].getY(), enemies2[specialId].getRange((byte) 1), 1)) {
                            player.spend(8);
                            if (enemies2[specialId].hitPlayer(player)) {
                                applyHitDamage(specialId);
                                if (player.getGold() > 0) {
                                    player.setFrame(2);
                                    player.setCommand((byte) 4);
                                    switch (player.getLevel()) {
                                        case 0:
                                            setPlayerFrame((byte) 2, (byte) 10, (byte) 18);
                                            break;
                                    }
                                }
                                else {
                                    finishRound();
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
     * The attacker's getDamage against the player is passed to addExp.
     */
    private void applyHitDamage(int attackerId) {
        player.addExp(enemies2[attackerId].getDamage(player));
        // Gold is not clamped and can go below zero. Callers treat anything not above zero as the
        // end of the round.
        player.setGold(player.getGold() - player.getCost());
    }

    /**
     * This is reached only from an attack whose hit left the player's gold at zero or below.
     */
    private void finishRound() {
        player.setCommand((byte) 7);
        if (player.getLevel() == 0) {
            // Only level 0 sets this frame triple. Each frame triple in this file steps by 8, as
            // 2, 10, 18 does.
            setPlayerFrame((byte) 7, (byte) 15, (byte) 23);
        }
        player.setFrame(100);
        // The HUD gold is cleared here, whatever the player's actual gold is.
        hudGold = 0;
    }

    private byte levelIndex;

    /**
     * i must be a valid index into TextTable.dialogueBlocksA, because updateStartup reads the same
     * entry through levelIndex on every tick.
     */
    private void loadLevel(byte i) {
        // The cursor is centred: screenWidth >> 1 is half the width, for example 240 gives 120.
        cursor.setPosition(screenWidth >> 1, screenHeight >> 1);
        cursor.setFrame(4);
        cursor.setMode(0);
        inBagScreen = true;
        inWorldScreen = false;
        // pageSize and levelIndex are reset before beginDialog, and stage is reset after it, so
        // updateStartup starts the dialog from its first page.
        pageSize = 0;
        levelIndex = i;
        beginDialog(TextTable.dialogueBlocksA[levelIndex], TextTable.coordinatePairsB);
        stage = 0;
    }

    private void updateStartup() {
        // pageSize is incremented on every call, including after the dialog has finished.
        pageSize++;
        switch (stage) {
            case 0:
                // stage moves to 1 only when scrollDialog returns true. Until then the same dialog
                // block keeps scrolling.
                if (scrollDialog(TextTable.dialogueBlocksA[levelIndex], TextTable.coordinatePairsB)) {
                    stage = 1;
                }
                break;
            case 1:
                // Stage 1 keeps no exit of its own. It sets the world flags again on every call,
                // and stage stays at 1.
                inWorldScreen = true;
                inBagScreen = false;
        }
    }

    /**
     * Startup dialog stage: 0 while scrolling and 1 once the dialog has finished.
     */
    private byte stage;

    private int pageSize;

    /**
     * Only stage 0 draws anything. Later stages paint nothing from here.
     */
    private void paintStage(Graphics graphics) {
        switch (stage) {
            case 0:
                drawDialog(graphics, TextTable.coordinatePairsB);
                break;
        }
    }

    /**
     * This resets the cursor the same way as loadLevel. It does not clear inBagScreen.
     */
    private void openInfoScreen() {
        cursor.setPosition(screenWidth >> 1, screenHeight >> 1);
        cursor.setFrame(4);
        cursor.setMode(0);
        inInfoScreen = true;
        inWorldScreen = false;
        // The info screen always opens at stage 0 with its tick count cleared.
        infoTicks = 0;
        infoStage = 0;
    }

}
