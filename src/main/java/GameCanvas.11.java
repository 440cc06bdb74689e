import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

    private static GameMIDlet m;
    private static boolean flagThread = true;
    private static boolean checkTransparent = true;
    private static boolean music = true;
    private boolean quan4;
    
    private int moveCam;
    private static int count = 0;
    private static int keyHold = 0;
    private static boolean isLoading = true;
    private static byte zoomLevel = 0;
    private static byte isUpdate;
    private int axisRev;
    private byte moveCamX;
    private byte moveCamY;
    private byte xMapHead;
    private byte yMapHead;
    private byte moveCamE;
    
    private String[] strTuties;
    private byte textPage;
    private String[] strTu;
    
    public static int fram = 0;
    public static int itemCount;
    private TileMap tmIntro;
    private AudioPlayer mgLoop;
    public static Player2 player;
    private Enemy[] worms;
    private Enemy[] boss;
    private Sprite[] tileX;
    private Magic[] vSkillFly;
    private Magic[] vSkillTrap;
    private Magic[] vSkill;
    private Magic[] vTower;
    private Effect[] effectList;
    private Effect[] vEffectRoof;
    private Drop droppedItem;
    private Drop[] droppedItems;
    private byte clock;
    public static Item[] item;
    private BattleScene bg;
    private int count1;
    private int walk = 0;
    private byte power;
    private boolean imgChanged;

    private void updateEnemy() {
        if (player.getFrame() == player.getAttackFrame(this.clock)) {
            for (int i = 0; i < boss.length; i++) {
                if (!boss[i].isActive()) {
                    continue;
                }
                switch (boss[i].getType()) {
                    default:
                        continue;
                    case 0:
                        switch (player.getDirection()) {
                            default:
                                continue;
                            case 2:
                                if (boss[i].getState() != 4 && boss[i].getState() != 5 && player.hitsEnemy(boss[i], boss[i].getX(), boss[i].getY(), 0, player.getX(), player.getY(), player.animate((byte) 1, this.clock), 1)) {
                                    boss[i].setHitTimer(8);
                                    if (player.canHit(boss[i].getLevel())) {
                                        this.damage(i);
                                        if (boss[i].getHp() <= 0) {
                                            this.die(i);
                                        } else {
                                            boss[i].playAnimation((byte) 8, 0);
                                            this.setHurt(i);
                                        }
                                    } else {
                                        this.setStatusWalkNext(i);
                                    }
                                }
                                continue;
                            case 4:
                                if (boss[i].getState() != 4 && boss[i].getState() != 5 && player.hitsEnemy(boss[i], boss[i].getX(), boss[i].getY(), 0, player.getX(), player.getY(), player.animate((byte) 3, this.clock), 1)) {
                                    boss[i].setHitTimer(8);
                                    if (player.canHit(boss[i].getLevel())) {
                                        this.damage(i);
                                        if (boss[i].getHp() <= 0) {
                                            this.die(i);
                                        } else {
                                            boss[i].playAnimation((byte) 6, 6);
                                            this.setHurt(i);
                                        }
                                    } else {
                                        this.setStatusWalkNext(i);
                                    }
                                }
                                continue;
                            case 6:
                                if (boss[i].getState() != 4 && boss[i].getState() != 5 && player.hitsEnemy(boss[i], boss[i].getX(), boss[i].getY(), 0, player.getX(), player.getY(), player.animate((byte) 2, this.clock), 1)) {
                                    boss[i].setHitTimer(8);
                                    if (player.canHit(boss[i].getLevel())) {
                                        this.damage(i);
                                        if (boss[i].getHp() <= 0) {
                                            this.die(i);
                                        } else {
                                            boss[i].playAnimation((byte) 4, 6);
                                            this.setHurt(i);
                                        }
                                    } else {
                                        this.setStatusWalkNext(i);
                                    }
                                }
                                continue;
                            case 8:
                                if (boss[i].getState() != 4 && boss[i].getState() != 5 && player.hitsEnemy(boss[i], boss[i].getX(), boss[i].getY(), 0, player.getX(), player.getY(), player.animate((byte) 0, this.clock), 1)) {
                                    boss[i].setHitTimer(8);
                                    if (player.canHit(boss[i].getLevel())) {
                                        this.damage(i);
                                        if (boss[i].getHp() <= 0) {
                                            this.die(i);
                                        } else {
                                            boss[i].playAnimation((byte) 2, 3);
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
                                if (boss[i].getState() != 4 && boss[i].getState() != 5 && player.hitsEnemy(boss[i], boss[i].getX(), boss[i].getY(), 0, player.getX(), player.getY(), player.animate((byte) 1, this.clock), 1)) {
                                    boss[i].setHitTimer(8);
                                    if (player.canHit(boss[i].getLevel())) {
                                        this.damage(i);
                                        if (boss[i].getHp() <= 0) {
                                            this.die(i);
                                        } else {
                                            boss[i].animate((byte) 8, (byte) 0);
                                            this.setHurt(i);
                                        }
                                    } else {
                                        this.setStatusWalkNext(i);
                                    }
                                }
                                continue;
                            case 4:
                                if (boss[i].getState() != 4 && boss[i].getState() != 5 && player.hitsEnemy(boss[i], boss[i].getX(), boss[i].getY(), 0, player.getX(), player.getY(), player.animate((byte) 3, this.clock), 1)) {
                                    boss[i].setHitTimer(8);
                                    if (player.canHit(boss[i].getLevel())) {
                                        this.damage(i);
                                        if (boss[i].getHp() <= 0) {
                                            this.die(i);
                                        } else {
                                            boss[i].animate((byte) 6, (byte) 0);
                                            this.setHurt(i);
                                        }
                                    } else {
                                        this.setStatusWalkNext(i);
                                    }
                                }
                                continue;
                            case 6:
                                if (boss[i].getState() != 4 && boss[i].getState() != 5 && player.hitsEnemy(boss[i], boss[i].getX(), boss[i].getY(), 0, player.getX(), player.getY(), player.animate((byte) 2, this.clock), 1)) {
                                    boss[i].setHitTimer(8);
                                    if (player.canHit(boss[i].getLevel())) {
                                        damage(i);
                                        if (boss[i].getHp() <= 0) {
                                            this.die(i);
                                        } else {
                                            boss[i].animate((byte) 4, (byte) 3);
                                            this.setHurt(i);
                                        }
                                    } else {
                                        this.setStatusWalkNext(i);
                                    }
                                }
                                continue;
                            case 8:
                                if (boss[i].getState() != 4 && boss[i].getState() != 5 && player.hitsEnemy(boss[i], boss[i].getX(), boss[i].getY(), 0, player.getX(), player.getY(), player.animate((byte) 0, this.clock), 1)) {
                                    boss[i].setHitTimer(8);
                                    if (player.canHit(boss[i].getLevel())) {
                                        damage(i);
                                        if (boss[i].getHp() <= 0) {
                                            this.die(i);
                                        } else {
                                            boss[i].animate((byte) 2, (byte) 3);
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
            this.clock += 1;
            if (this.clock >= player.getAttackFrameCount()) {
                this.clock = 0;
            }
        }
    }

    private void damage(int idx) {
        boss[idx].setWalkNext(false);
        boss[idx].setIncomingAttack(player.getAttack());
        boss[idx].setHp(boss[idx].getHp() - boss[idx].getDamage());
    }

    private void die(int idx) {
        boss[idx].resetAnimation();
        boss[idx].setState((byte) 4);
        boss[idx].setDeathTimer(300);
        this.setVEffect((byte) 6, (byte) RandomUtil.nextInt(1, 3), boss[idx].getX(), boss[idx].getY(), 0, 0, 0, 0, (byte) 0, 0, 0);
        if (player.getMode() == 0) {
            player.addExperience(boss[idx].getLevel());
            if (player.getEnergy() < 100) {
                player.setEnergy(player.getEnergy() + 10);
            }
            if (player.getExperience() >= player.getNextExperience()) {
                player.levelUp();
                player.playAnimation((byte) 8, 2);
                player.setTimer(20);
                player.setState((byte) 5);
            }
        }
        boolean[] chest = boss[idx].getDrops();
        for (int i = 0; i < chest.length; ++i) {
            if (chest[i] && i <= 2) {
                this.spawnEffect((short) 0, boss[idx].getDropItem(i), boss[idx].getX() + RandomUtil.nextInt(-20, 20), boss[idx].getY() + RandomUtil.nextInt(-20, 20), 200);
            }
            if (chest[i] && i >= 3 && i <= 5) {
                this.spawnEffect((short) 1, boss[idx].getDropItem(i), boss[idx].getX() + RandomUtil.nextInt(-20, 20), boss[idx].getY() + RandomUtil.nextInt(-20, 20), 200);
            }
            if (chest[i] && i >= 6 && i <= 8) {
                this.spawnEffect((short) 2, boss[idx].getDropItem(i), boss[idx].getX() + RandomUtil.nextInt(-20, 20), boss[idx].getY() + RandomUtil.nextInt(-20, 20), 200);
            }
        }
        if (count1 % 10 >= 4 && boss[idx].getBonusItem() != 0) {
            this.spawnEffect((short) 3, boss[idx].getBonusItem(), boss[idx].getX(), boss[idx].getY() + 20, 200);
        }
    }

    private void setHurt(int idx) {
        boss[idx].resetAnimation();
        boss[idx].setState((byte) 3);
        boss[idx].setCounter(2);
    }

    private void setStatusWalkNext(int idx) {
        boss[idx].setWalkNext(true);
    }

    private void onKeyHiden(byte frame2, byte frame3, byte frame4) {
        if (GameCanvas.wasReleased(8192) || GameCanvas.wasReleased(256)) {
            player.stopMove();
            player.animate((byte) 8, frame2);
        }
        if (GameCanvas.wasReleased(4096) || GameCanvas.wasReleased(4)) {
            player.stopMove();
            player.animate((byte) 2, frame3);
        }
        if (GameCanvas.wasReleased(32768) || GameCanvas.wasReleased(64)) {
            player.stopMove();
            player.animate((byte) 6, frame4);
        }
        if (GameCanvas.wasReleased(16384) || GameCanvas.wasReleased(16)) {
            player.stopMove();
            player.animate((byte) 4, frame4);
        }
    }

    private void onKeyNow(byte frame2, byte frame3, byte frame4) {
        if (wasPressed(8192) || wasPressed(256)) {
            keyHold = 8192;
            player.setStep8(player.getSpeed());
            player.animate((byte) 8, frame2);
            this.bg.setScroll(0);
            this.bg.scroll8((byte) 0, (byte) 1);
        }
        if (wasPressed(4096) || wasPressed(4)) {
            keyHold = 4096;
            player.setStep2(player.getSpeed());
            player.animate((byte) 2, frame3);
            this.bg.setScroll(0);
            this.bg.scroll2(0, 1);
        }
        if (wasPressed(32768) || wasPressed(64)) {
            keyHold = 32768;
            player.setStep6(player.getSpeed());
            player.animate((byte) 6, frame4);
            this.bg.setScroll(0);
            this.bg.scroll6((byte) 0, (byte) 1);
        }
        if (wasPressed(16384) || wasPressed(16)) {
            keyHold = 16384;
            player.setStep4(player.getSpeed());
            player.animate((byte) 4, frame4);
            this.bg.setScroll(0);
            this.bg.scroll4((byte) 0, (byte) 1);
        }
    }

    private void onKeyFly(byte frame8, byte frame2, byte frameSide, int skillIdx) {
        switch (player.getDirection()) {
            default:
                break;
            case 2:
                player.setCastFrame((int) frame2);
                break;
            case 4:
                player.setCastFrame((int) frameSide);
                break;
            case 6:
                player.setCastFrame((int) frameSide);
                break;
            case 8:
                player.setCastFrame((int) frame8);
                break;
        }
        player.setSkillType(this.vSkillFly[power].getType());
        player.setSkillIndex(skillIdx);
        player.setState((byte) 3);
    }

    private void createImageMenu(int spriteId) {
        imgChanged = false;
        try {
            int w = tileX[0].getImage().getWidth();
            int h = tileX[0].getImage().getHeight();
            Image currentImage = Image.createImage(w, h);
            Graphics g = currentImage.getGraphics();
            g.setColor(0xFFFF00);
            g.fillRect(0, 0, w, h);

            int mIdx;
            if (spriteId >= 0 && spriteId <= 1) {
                mIdx = 0;
            } else if (spriteId >= 2 && spriteId <= 3) {
                mIdx = 16;
            } else if (spriteId >= 4 && spriteId <= 5) {
                mIdx = 22;
            } else if (spriteId >= 6 && spriteId <= 9) {
                mIdx = 24;
            } else {
                mIdx = 24;
            }

            Image newImage = Image.createImage("/gw" + (mIdx) + ".png");
            g.setClip(73, 0, w - 73, h);
            g.drawImage(tileX[0].getImage(), 0, 0, 0);
            g.setClip(0, 55, w, h - 55);
            g.drawImage(tileX[0].getImage(), 0, 0, 0);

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
            tileX[0].setImage(currentImage);
            imgChanged = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void setVEffect(byte idEf, byte idImage, int x, int y, int z, int vx, int vy, int vz, byte actionEf, int dur, int oy) {
        for (int i = vEffectRoof.length - 1; i >= 0; i--) {
            if (vEffectRoof[i].getStatus() != 0) {
                continue;
            }
            vEffectRoof[i] = new Effect();
            vEffectRoof[i].copyFrom(effectList[idEf]);
            vEffectRoof[i].setFrameCount((byte) effectList[idEf].getFrameCount());
            vEffectRoof[i].setFrameData(effectList[idEf].getFrameData());
            vEffectRoof[i].setFrameTimes(effectList[idEf].getFrameTimes());
            vEffectRoof[i].setImage((int) idImage);
            vEffectRoof[i].setStatus((byte) 1);
            vEffectRoof[i].setVisible(true);
            vEffectRoof[i].setPosition(x, y, z);
            vEffectRoof[i].setFrame(0);
            if (actionEf == '\u0002') {
                vEffectRoof[i].setMode(2);
            } else {
                vEffectRoof[i].setMode(0);
            }
            vEffectRoof[i].setVx(vx);
            vEffectRoof[i].setVy(vy);
            vEffectRoof[i].setVz(vz);
            vEffectRoof[i].setDuration(dur);
            vEffectRoof[i].setOffsetY(oy);
            break;
        }
    }

    private void setVEffectTrap(byte idEf, byte idImage, int x, int y, int z, int targetX, int targetY, int speed, byte actionEf, int dur, int oy) {
        for (int i = vSkillTrap.length - 1; i >= 0; i--) {
            if (vSkillTrap[i].getStatus() != 0) {
                continue;
            }
            vSkillTrap[i] = new Magic();
            vSkillTrap[i].copyFrom(vSkillFly[idEf]);
            vSkillTrap[i].setId(idEf);
            vSkillTrap[i].setImage((int) idImage);
            vSkillTrap[i].setStatus((byte) 1);
            vSkillTrap[i].setVisible(true);
            vSkillTrap[i].setPosition(x, y, z);
            vSkillTrap[i].setFrame(0);
            if (actionEf == '\u0002') {
                vSkillTrap[i].setMode(2);
            } else {
                vSkillTrap[i].setMode(0);
            }
            vSkillTrap[i].setTargetX(targetX);
            vSkillTrap[i].setTargetY(targetY);
            vSkillTrap[i].setSpeed(speed);
            vSkillTrap[i].setDuration(dur);
            vSkillTrap[i].setOffsetY(oy);
            break;
        }
    }

    private void ownEffectTrap(int idEffect, int idx, int idImage) {
        for (int i = 0; i < boss.length; i++) {
            if (!boss[i].isActive()) {
                continue;
            }
            if (boss[i].getState() != 4 && boss[i].getState() != 5 && vSkillTrap[idEffect].hitsEnemy(boss[i], boss[i].getX(), boss[i].getY(), 0, vSkillTrap[idEffect].getTargetX(), vSkillTrap[idEffect].getTargetY(), vSkillFly[idx].getHitBox(idImage), 1)) {
                boss[i].setHitTimer(8);
                this.applyEffect(i, idx);
                if (boss[i].getHp() <= 0) {
                    this.die(i);
                } else {
                    boss[i].playAnimation((byte) 2, 3);
                    this.setHurt(i);
                }
            }
        }
    }

    private void applyEffect(int vf, int idx) {
        boss[vf].setWalkNext(false);
        boss[vf].setIncomingAttack(vSkillFly[idx].getAttack());
        boss[vf].setHp(boss[vf].getHp() - boss[vf].getDamage());
    }

    private void spawnEffect(short type, short idf, int x, int y, int d) {
        for (int i = this.droppedItems.length - 1; i >= 0; --i) {
            if (this.droppedItems[i].getStatus() != 0) {
                continue;
            }
            this.droppedItems[i] = new Drop();
            this.droppedItems[i].copyFrom(this.droppedItem);
            this.droppedItems[i].setItemId(idf);
            switch (type) {
                case 0: {
                    if (idf >= 0 && idf <= 48) {
                        this.droppedItems[i].setType((short) 7);
                    } else if (idf >= 49 && idf <= 89) {
                        this.droppedItems[i].setType((short) 8);
                    } else if (idf >= 90 && idf <= 92) {
                        this.droppedItems[i].setType((short) 4);
                    } else if (idf >= 93 && idf <= 95) {
                        this.droppedItems[i].setType((short) 5);
                    } else {
                        this.droppedItems[i].setType((short) 6);
                    }
                    this.droppedItems[i].setImage(2);
                    break;
                }
                case 1: {
                    if (idf >= 0 && idf <= 11) {
                        this.droppedItems[i].setType((short) 0);
                    } else if (idf >= 12 && idf <= 25) {
                        this.droppedItems[i].setType((short) 1);
                    } else if (idf >= 26 && idf <= 38) {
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

    private void doneEffect() {
        for (int i = this.droppedItems.length - 1; i >= 0; --i) {
            switch (this.droppedItems[i].getStatus()) {
                default:
                    break;
                case 0: {
                    this.droppedItems[i].setVisible(false);
                    break;
                }
                case 1: {
                    if (this.bg.isOnScreen(this.droppedItems[i].getX(), this.droppedItems[i].getY(), this.droppedItems[i].getZ(), this.droppedItems[i].getSize(), this.droppedItems[i].getSize() >> 1)) {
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
                            player.addBonus(this.droppedItems[i].getItemId());
                        } else {
                            this.droppedItems[i].setVisible(false);
                            this.droppedItems[i].setStatus((byte) 2);
                            this.droppedItems[i].setTimer(10);
                            player.addItem((byte) this.droppedItems[i].getType(), this.droppedItems[i].getItemId(), 1, (short) 0);
                            switch (fram) {
                                case 20: {
                                    if (droppedItems[i].getType() == 7 && item[droppedItems[i].getItemId()].getId() == 42) {
                                        itemCount++;
                                        if (itemCount >= 10) {
                                            fram = 30;
                                            moveCamX = 0;
                                            zoomLevel = 5;
                                        }
                                    }
                                }
                                break;
                                case 40: {
                                    if (droppedItems[i].getType() == 7 && item[droppedItems[i].getItemId()].getId() == 43) {
                                        itemCount++;
                                        if (itemCount >= 20) {
                                            fram = 50;
                                            moveCamX = 0;
                                            zoomLevel = 5;
                                        }
                                    }
                                }
                                break;
                                case 60: {
                                    if (droppedItems[i].getType() == 7 && item[droppedItems[i].getItemId()].getId() == 44) {
                                        itemCount++;
                                        if (itemCount >= 20) {
                                            fram = 70;
                                            moveCamX = 0;
                                            zoomLevel = 5;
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

    private void setVSkill(short owner, byte idEf, byte idImage, int x, int y, int z, int targetX, int targetY, int speed, byte actionEf, int dur, int oy) {
        for (int i = this.vSkill.length - 1; i >= 0; --i) {
            if (this.vSkill[i].getStatus() != 0) {
                continue;
            }
            this.vSkill[i] = new Magic();
            this.vSkill[i].copyFrom(this.vTower[idEf]);
            this.vSkill[i].setOwner(owner);
            this.vSkill[i].setId(idEf);
            this.vSkill[i].setImage((int) idImage);
            this.vSkill[i].setStatus((byte) 1);
            this.vSkill[i].setVisible(true);
            this.vSkill[i].setPosition(x, y, z);
            this.vSkill[i].setFrame(0);
            if (actionEf == '\u0002') {
                this.vSkill[i].setMode(2);
            } else {
                this.vSkill[i].setMode(0);
            }
            this.vSkill[i].setTargetX(targetX);
            this.vSkill[i].setTargetY(targetY);
            this.vSkill[i].setSpeed(speed);
            this.vSkill[i].setDuration(dur);
            this.vSkill[i].setOffsetY(oy);
            break;
        }
    }

    private void uTower() {
        for (int i = this.vSkill.length - 1; i >= 0; --i) {
            switch (this.vSkill[i].getMoveType()) {
                default:
                    break;
                case 0: {
                    switch (this.vSkill[i].getStatus()) {
                        default:
                            break;
                        case 1: {
                            if (this.vSkill[i].getFrame() == this.vTower[this.vSkill[i].getId()].getHitFrame()) {
                                this.offTower(this.vSkill[i].getId(), i, this.vSkill[i].getOwner());
                            }
                            if (this.vSkill[i].getFrame() == this.vSkill[i].getFrameCount() - 1) {
                                this.vSkill[i].setStatus((byte) 0);
                                this.vSkill[i].setVisible(false);
                            }
                            this.vSkill[i].update();
                            break;
                        }
                    }
                    break;
                }
                case 1: {
                    switch (this.vSkill[i].getStatus()) {
                        default:
                            break;
                        case 1: {
                            if (this.vSkill[i].getFrame() == this.vTower[this.vSkill[i].getId()].getHitFrame()) {
                                this.offTower(this.vSkill[i].getId(), i, this.vSkill[i].getOwner());
                            }
                            if (this.vSkill[i].getFrame() == this.vSkill[i].getFrameCount() - 1) {
                                this.vSkill[i].setStatus((byte) 0);
                                this.vSkill[i].setVisible(false);
                            }
                            this.vSkill[i].move();
                            this.vSkill[i].update();
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

    private void offTower(byte vIdx, int fIdx, int owner) {
        if ((player.getState() == 0 || player.getState() == 1) && this.vSkill[fIdx].hitsPlayer(player, player.getX(), player.getY(), 0, this.vSkill[fIdx].getTargetX(), this.vSkill[fIdx].getTargetY(), this.vTower[vIdx].getHitBox(0), 1)) {
            player.setHitTimer(8);
            if (this.worms[owner].canHit(player)) {
                this.applyHitDamage(owner);
                if (player.getHp() > 0) {
                    player.setTimer(2);
                    player.setState((byte) 4);
                    this.setPlayerFrame((byte) 2, (byte) 10, (byte) 18);
                } else {
                    this.DiSini();
                }
            } else {
                player.setBlocked(true);
            }
        }
    }
}
