import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;

/**
 * A game canvas that loads sprite templates from map data, wires them into the battle scene, and
 * on each frame updates whichever screen state is active.
 */
public class GameCanvas extends Canvas implements Runnable {
    private static final int GAME_BATTLE = 0;
    private static GameMIDlet midlet;
    private static boolean isRunning = true;
    private static boolean isPlaying = true;
    public static int screenWidth;
    public static int screenHeight;
    private boolean isPause;
    private static int timer = 0;
    private static boolean debugMode = true;

    private int key2;
    private byte effectType;
    private byte effectSubType;
    private byte soundState;

    private static byte keyDelay;

    public static int originX;
    public static int originY;

    public static int sceneId = 0;

    private TileMap map;

    public static Player2 unit;
    private Enemy[] monsters;
    private Enemy[] enemies;
    private BossSprite[] npcs2;
    private BossSprite[] bosses;
    private Effect2[] npcs;
    private Effect2[] npcs0;

    private Cursor cursor2;
    private Cursor cursor3;
    private Sprite[] sprites;

    private Magic[] magicInfo3;

    private Magic[] magicInfo;

    private Magic[] missile;

    private Effect[] effects;

    private Effect[] changeEffect;

    private Drop[] drops;

    private Effect[] extraEffects;

    private Camera camera;

    private BattleScene scene;

    private boolean canMove = true;

    private boolean isFight = true;

    private boolean inUnitPage = false;

    private int animCounter;

    private byte itemCursor;
    private byte mainCursor;
    private byte unitPage;
    private int itemPage;

    private byte skillPage;
    private int skillCursorX;

    private byte bagCursor;
    private byte bagPage;
    private int bagScroll;
    private byte bagTab;
    private int bagPageCount;

    private int mainCursorX;
    private int mainCursorY;
    private int mainCursorX2 = 0;
    private int mainCursorY2;
    private int charCursorX;
    private int keyWaitTime;
    private int frameTime = 0;
    private int imgtime;

    private Bag bag;
    private int bagMax;
    private int lastItemIndex;

    private String storyMsg0;
    private String storyMsg1;
    private String[] storyMsg2;

    private boolean isTalking;
    private boolean showSkills;

    private int dialogueCount;
    private int skillLeft;
    private int storyLine;

    private boolean checkItem;
    private boolean isTimePass;
    private boolean inBagScreen;

    private int selectIndex;

    /**
     * 初始化怪物的精灵资源
     */
    private void initMonsterRes(short type) {
        Log.debug("===Now Init GameSpriteMonsterRes!===");
        switch (type) {
            case 1:
                // Each case fills the template at monsters[type] and the sprite sheet at
                // sprites[type], with the sprite id equal to the type. An id with no case loads
                // nothing, so isLoaded stays false for it.
                monsters[1].loadAnimation("/Enemy0.l330");
                monsters[1].setActionCount((byte) 3);
                monsters[1].setAttackType((byte) 0);
                monsters[1].setSpriteId((byte) 1);
                monsters[1].setKind((byte) 1);
                monsters[1].setMirrored(true);
                monsters[1].setState((byte) 0);
                monsters[1].setSpeed(1);
                monsters[1].setAttackDelay((byte) 5);
                monsters[1].setFrameTiming((byte) 2, (byte) 3, (byte) 4, (byte) 4);
                sprites[1] = new Sprite("/Enemy0.g330", "/Enemy0.png");
                break;
            case 2:
                monsters[2].loadAnimation("/Enemy1.l330");
                monsters[2].setActionCount((byte) 3);
                monsters[2].setAttackType((byte) 0);
                monsters[2].setSpriteId((byte) 2);
                monsters[2].setKind((byte) 2);
                monsters[2].setMirrored(false);
                monsters[2].setState((byte) 0);
                monsters[2].setSpeed(2);
                monsters[2].setAttackDelay((byte) 5);
                monsters[2].setFrameTiming((byte) 2, (byte) 3, (byte) 4, (byte) 4);
                sprites[2] = new Sprite("/Enemy1.g330", "/Enemy1.png");
                break;
            case 3:
                monsters[3].loadAnimation("/Enemy2.l330");
                monsters[3].setActionCount((byte) 3);
                monsters[3].setAttackType((byte) 1);
                monsters[3].setSpriteId((byte) 3);
                monsters[3].setKind((byte) 3);
                monsters[3].setMirrored(false);
                monsters[3].setState((byte) 0);
                monsters[3].setCastState((byte) 0);
                // Types 3, 4 and 13 use a cast state and cast frame 8 in addition to the common
                // settings.
                monsters[3].setCastFrame((byte) 8);
                monsters[3].setSpeed(3);
                monsters[3].setAttackDelay((byte) 5);
                monsters[3].setFrameTiming((byte) 2, (byte) 3, (byte) 3, (byte) 2);
                sprites[3] = new Sprite("/Enemy2.g330", "/Enemy2.png");
                break;
            case 4:
                monsters[4].loadAnimation("/Enemy3.l330");
                monsters[4].setActionCount((byte) 3);
                monsters[4].setAttackType((byte) 1);
                monsters[4].setSpriteId((byte) 4);
                monsters[4].setKind((byte) 4);
                monsters[4].setMirrored(false);
                monsters[4].setState((byte) 0);
                monsters[4].setCastState((byte) 0);
                monsters[4].setCastFrame((byte) 8);
                monsters[4].setSpeed(1);
                monsters[4].setAttackDelay((byte) 6);
                // Type 4 fires magic 0, so this case also loads that magic's animation, whose
                // sprite sheet goes into slot 42.
                monsters[4].setMagicIndex((byte) 0);
                sprites[4] = new Sprite("/Enemy3.g330", "/Enemy3.png");
                magicInfo[0].loadAnimation("/AMagic12.l330");
                magicInfo[0].setKind((byte) 0);
                magicInfo[0].setSpriteId((byte) 42);
                magicInfo[0].setState((byte) 0);
                magicInfo[0].setFrameIndex(0);
                sprites[42] = new Sprite("/AMagic12.g330", "/AMagic12.png");
                break;
            case 5:
                monsters[5].loadAnimation("/Enemy4.l330");
                monsters[5].setActionCount((byte) 3);
                monsters[5].setAttackType((byte) 0);
                monsters[5].setSpriteId((byte) 5);
                monsters[5].setKind((byte) 5);
                monsters[5].setMirrored(true);
                monsters[5].setState((byte) 0);
                monsters[5].setSpeed(2);
                monsters[5].setAttackDelay((byte) 10);
                monsters[5].setFrameTiming((byte) 2, (byte) 3, (byte) 4, (byte) 4);
                sprites[5] = new Sprite("/Enemy4.g330", "/Enemy4.png");
                break;
            case 6:
                monsters[6].loadAnimation("/Enemy5.l330");
                monsters[6].setActionCount((byte) 3);
                monsters[6].setAttackType((byte) 1);
                monsters[6].setSpriteId((byte) 6);
                monsters[6].setKind((byte) 6);
                monsters[6].setMirrored(false);
                monsters[6].setState((byte) 0);
                monsters[6].setSpeed(2);
                monsters[6].setAttackDelay((byte) 9);
                monsters[6].setFrameTiming((byte) 2, (byte) 3, (byte) 3, (byte) 2);
                sprites[6] = new Sprite("/Enemy5.g330", "/Enemy5.png");
                break;
            case 7:
                monsters[7].loadAnimation("/Enemy6.l330");
                monsters[7].setActionCount((byte) 3);
                monsters[7].setAttackType((byte) 0);
                monsters[7].setSpriteId((byte) 7);
                monsters[7].setKind((byte) 7);
                monsters[7].setMirrored(false);
                monsters[7].setState((byte) 0);
                monsters[7].setSpeed(2);
                monsters[7].setAttackDelay((byte) 6);
                monsters[7].setFrameTiming((byte) 2, (byte) 3, (byte) 4, (byte) 4);
                sprites[7] = new Sprite("/Enemy6.g330", "/Enemy6.png");
                break;
            case 8:
                monsters[8].loadAnimation("/Enemy7.l330");
                monsters[8].setActionCount((byte) 3);
                monsters[8].setAttackType((byte) 1);
                monsters[8].setSpriteId((byte) 8);
                monsters[8].setKind((byte) 8);
                monsters[8].setMirrored(false);
                monsters[8].setState((byte) 0);
                monsters[8].setSpeed(1);
                monsters[8].setAttackDelay((byte) 6);
                monsters[8].setFrameTiming((byte) 2, (byte) 3, (byte) 3, (byte) 2);
                sprites[8] = new Sprite("/Enemy7.g330", "/Enemy7.png");
                break;
            case 9:
                monsters[9].loadAnimation("/Enemy8.l330");
                monsters[9].setActionCount((byte) 3);
                monsters[9].setAttackType((byte) 1);
                monsters[9].setSpriteId((byte) 9);
                monsters[9].setKind((byte) 9);
                monsters[9].setMirrored(false);
                monsters[9].setState((byte) 0);
                monsters[9].setSpeed(1);
                monsters[9].setAttackDelay((byte) 6);
                monsters[9].setFrameTiming((byte) 2, (byte) 3, (byte) 3, (byte) 2);
                sprites[9] = new Sprite("/Enemy8.g330", "/Enemy8.png");
                break;
            case 10:
                monsters[10].loadAnimation("/Enemy9.l330");
                monsters[10].setActionCount((byte) 3);
                monsters[10].setAttackType((byte) 1);
                monsters[10].setSpriteId((byte) 10);
                monsters[10].setKind((byte) 10);
                monsters[10].setMirrored(false);
                monsters[10].setState((byte) 0);
                monsters[10].setSpeed(1);
                monsters[10].setAttackDelay((byte) 6);
                monsters[10].setFrameTiming((byte) 2, (byte) 3, (byte) 3, (byte) 2);
                sprites[10] = new Sprite("/Enemy9.g330", "/Enemy9.png");
                break;
            case 11:
                monsters[11].loadAnimation("/Enemy10.l330");
                monsters[11].setActionCount((byte) 3);
                monsters[11].setAttackType((byte) 1);
                monsters[11].setSpriteId((byte) 11);
                monsters[11].setKind((byte) 11);
                monsters[11].setMirrored(false);
                monsters[11].setState((byte) 0);
                monsters[11].setSpeed(3);
                monsters[11].setAttackDelay((byte) 6);
                monsters[11].setFrameTiming((byte) 2, (byte) 3, (byte) 3, (byte) 2);
                sprites[11] = new Sprite("/Enemy10.g330", "/Enemy10.png");
                break;
            case 12:
                monsters[12].loadAnimation("/Enemy11.l330");
                monsters[12].setActionCount((byte) 3);
                monsters[12].setAttackType((byte) 1);
                monsters[12].setSpriteId((byte) 12);
                monsters[12].setKind((byte) 12);
                monsters[12].setMirrored(false);
                monsters[12].setState((byte) 0);
                monsters[12].setSpeed(3);
                monsters[12].setAttackDelay((byte) 6);
                monsters[12].setFrameTiming((byte) 2, (byte) 3, (byte) 3, (byte) 2);
                sprites[12] = new Sprite("/Enemy11.g330", "/Enemy11.png");
                break;
            case 13:
                monsters[13].loadAnimation("/Enemy12.l330");
                monsters[13].setActionCount((byte) 3);
                monsters[13].setAttackType((byte) 1);
                monsters[13].setSpriteId((byte) 13);
                monsters[13].setKind((byte) 13);
                monsters[13].setMirrored(false);
                monsters[13].setState((byte) 0);
                monsters[13].setCastState((byte) 0);
                monsters[13].setCastFrame((byte) 8);
                monsters[13].setSpeed(1);
                monsters[13].setAttackDelay((byte) 8);
                // Type 13 uses magic index 1 from initMagicData.
                monsters[13].setMagicIndex((byte) 1);
                sprites[13] = new Sprite("/Enemy12.g330", "/Enemy12.png");
                break;
            default:
                break;
        }
        Log.debug("===Init GameSpriteMonsterRes End!===");
    }

    /**
     * 初始化精灵
     */
    private void initSprites() {
        Log.debug("===Now Init GameSprite!===");
        if (monsters == null) {
            loadMonsterData("/Monster.dat");
        }

        // This is sized from the map's monster count, so the number of entries with type up to 13
        // in spriteData must not exceed it.
        this.enemies = new Enemy[this.map.monsterCount];

        // Magic templates must exist before the placement loop, because initMonsterRes for type 4
        // writes into magicInfo[0].
        if (this.magicInfo == null) {
            initMagicData();
        }

        // This is a fixed pool of 10 missiles, all inactive at the start.
        this.missile = new Magic[10];

        for (int i = 0; i < this.missile.length; i++) {
            this.missile[i] = new Magic();
            this.missile[i].setState((byte) 0);
            this.missile[i].setActive(false);
        }

        this.npcs2 = new BossSprite[16];
        for (int i = 0; i < this.npcs2.length; i++)
            this.npcs2[i] = new BossSprite();
        // Sized from the map's boss count; the entries with types 14 to 16 must not exceed it.
        this.bosses = new BossSprite[this.map.bossCount];

        // There are 36 slots, indexed directly by NPC type id, so ids up to 35 fit.
        this.npcs = new Effect2[36];
        for (int i = 0; i < this.npcs.length; i++) {
            this.npcs[i] = new Effect2();
        }

        // Sized from the map's NPC count; the entries with types 17 to 36 must not exceed it.
        this.npcs0 = new Effect2[this.map.npcCount];

        int monsterCount = 0;
        int bossCount = 0;
        int npcCount = 0;

        // 按地图数据的类型编号分为怪物(<=13)、首领(14-16)和NPC(17-36)
        for (int i = 0; i < this.map.spriteCount; i++) {
            // The type id in column 0 selects the group: up to 13 is a monster, 14 to 16 a boss,
            // 17 to 36 an NPC. Columns 1 and 2 hold the placement point. Ids above 36 match no
            // branch and are skipped.
            if (this.map.spriteData[i][0] <= 13) {
                // Each template is loaded only once per type, however many times that type is
                // placed. Later instances of the same type reuse the loaded template.
                if (!this.monsters[this.map.spriteData[i][0]].isLoaded()) {
                    initMonsterRes((short) this.map.spriteData[i][0]);
                }
                this.enemies[monsterCount] = new Enemy();
                // Every placed enemy is a new Enemy that takes its values from the shared
                // template, so per-instance state such as position stays separate.
                this.enemies[monsterCount].copyFrom(this.monsters[this.map.spriteData[i][0]]);
                // The map stores a placement point that is shifted by half the width and the full
                // height of frame 0. For example, a map point of (100, 40) with a 32x48 frame
                // places the enemy at (116, 88).
                this.enemies[monsterCount].setPosition(this.map.spriteData[i][1] + (this.enemies[monsterCount].getFrameWidth(0) >> 1), this.map.spriteData[i][2] + this.enemies[monsterCount].getFrameHeight(0));
                // The home position is taken after placement, so it is always the spawn point
                // computed above.
                this.enemies[monsterCount].setHomePosition(this.enemies[monsterCount].getX(), this.enemies[monsterCount].getY());
                monsterCount++;
            } else if ((this.map.spriteData[i][0] > 13) && (this.map.spriteData[i][0] <= 16)) {
                if (!this.npcs2[this.map.spriteData[i][0]].isLoaded()) {
                    Log.debug("boss:" + this.map.spriteData[i][0]);
                    initNpcRes((short) this.map.spriteData[i][0]);
                }
                this.bosses[bossCount] = new BossSprite();
                this.bosses[bossCount].copyFrom(this.npcs2[this.map.spriteData[i][0]]);
                this.bosses[bossCount].setPosition(this.map.spriteData[i][1] + (this.bosses[bossCount].getFrameWidth(0) >> 1), this.map.spriteData[i][2] + this.bosses[bossCount].getFrameHeight(0));
                this.bosses[bossCount].setHomePosition(this.bosses[bossCount].getX(), this.bosses[bossCount].getY());
                bossCount++;
            } else if ((this.map.spriteData[i][0] > 16) && (this.map.spriteData[i][0] <= 36)) {
                if (!this.npcs[this.map.spriteData[i][0]].isLoaded()) {
                    Log.debug("NPC:" + this.map.spriteData[i][0]);
                    initNpcRes((short) this.map.spriteData[i][0]);
                }
                this.npcs0[npcCount] = new Effect2();
                this.npcs0[npcCount].copyFrom(this.npcs[this.map.spriteData[i][0]]);
                this.npcs0[npcCount].setPosition(this.map.spriteData[i][1] + (this.npcs0[npcCount].getFrameWidth(0) >> 1), this.map.spriteData[i][2] + this.npcs0[npcCount].getFrameHeight(0));
                this.npcs0[npcCount].setHomePosition(this.npcs0[npcCount].getX(), this.npcs0[npcCount].getY());
                npcCount++;
            }
        }

        // In scene 110 the enemies placed from the map are discarded. Only a single type 13 enemy
        // remains, at action 8 and the fixed point (250, 273).
        if (sceneId == 110) {
            if (!this.monsters[13].isLoaded()) {
                initMonsterRes((short) 13);
            }
            this.enemies = new Enemy[1];
            this.enemies[0] = new Enemy();
            this.enemies[0].copyFrom(this.monsters[13]);
            this.enemies[0].setAction((byte) 8, (byte) 0);
            this.enemies[0].setPosition(250, 240 + 33);
        }

        Log.debug("===Init GameSprite End!===");
    }

    /**
     * 初始化怪物数据
     */
    private void loadMonsterData(String dataFile) {
        Log.debug("Now Init MonsterData!");
        try {
            // dataFile.getClass() is String.class, so the leading slash makes the path resolve
            // from the root of the application's resources.
            InputStream is = dataFile.getClass().getResourceAsStream(dataFile);
            DataInputStream dis = new DataInputStream(is);
            // The file starts with the record count, and the array gets one extra slot. Record n
            // therefore lands at index n, matching the type ids 1 to 13 used by initMonsterRes and
            // initSprites, while index 0 is never filled.
            this.monsters = new Enemy[dis.readInt() + 1];
            for (int i = 1; i < this.monsters.length; i++) {
                this.monsters[i] = new Enemy();
                this.monsters[i].setId(dis.readShort());
                this.monsters[i].setName(dis.readUTF());
                this.monsters[i].setDescription(dis.readUTF());
                this.monsters[i].setLevel(dis.readShort());
                this.monsters[i].setActive(dis.readBoolean());
                this.monsters[i].setHostile(dis.readBoolean());
                this.monsters[i].setVisible(dis.readBoolean());
                // Each stat is stored as a pair: first the value, then the growth. The number of
                // pairs comes from getStats().length, so the file layout must match that length.
                for (int j = 0; j < this.monsters[i].getStats().length; j++) {
                    this.monsters[i].setStat(j, dis.readShort());
                    this.monsters[i].setStatGrowth(j, dis.readShort());
                }
                this.monsters[i].setExp(dis.readShort());
                this.monsters[i].setMaxHp(dis.readShort());
                this.monsters[i].setAttack(dis.readShort());
                this.monsters[i].setDefense(dis.readShort());
                this.monsters[i].setGold(dis.readShort());
                // Max HP and MP are derived from the level once all fields are read. This replaces
                // the max HP value read from the file above.
                this.monsters[i].setMaxHp(this.monsters[i].calcMaxHp(this.monsters[i].getLevel()));
                this.monsters[i].setMaxMp(this.monsters[i].calcMaxMp(this.monsters[i].getLevel()));
            }
            dis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.debug("Init MonsterData End!");
    }

    /**
     * 初始化怪物魔法
     */
    private void initMagicData() {
        Log.debug("Now Init MonsterMagicData!");
        // Only two monster magics exist. Their indices are the values passed to setMagicIndex: 0
        // for type 4 and 1 for type 13.
        this.magicInfo = new Magic[2];

        this.magicInfo[0] = new Magic();
        this.magicInfo[0].setId((short) 0);
        this.magicInfo[0].setName("");
        this.magicInfo[0].setDescription("");
        this.magicInfo[0].setCost((short) 0);
        this.magicInfo[0].setLevel((short) 0);
        this.magicInfo[0].setElement((short) 0);
        this.magicInfo[0].setMinDamage((short) 50);
        this.magicInfo[0].setMaxDamage((short) 70);
        this.magicInfo[0].setSpeed(10);
        this.magicInfo[0].setFrameTiming((byte) 2, (byte) 2, (byte) 2, (byte) 2);

        this.magicInfo[1] = new Magic();
        this.magicInfo[1].setId((short) 0);
        this.magicInfo[1].setName("");
        this.magicInfo[1].setDescription("");
        this.magicInfo[1].setCost((short) 0);
        this.magicInfo[1].setLevel((short) 0);
        this.magicInfo[1].setElement((short) 0);
        this.magicInfo[1].setMinDamage((short) 150);
        this.magicInfo[1].setMaxDamage((short) 170);
        this.magicInfo[1].setSpeed(9);
        this.magicInfo[1].setFrameTiming((byte) 2, (byte) 2, (byte) 2, (byte) 2);
        Log.debug("Init MonsterMagicData End!");
    }

    private void releaseSprites() {
        if (this.monsters != null) {
            for (int i = 0; i < this.monsters.length; i++) {
                this.monsters[i] = null;
            }

            // Clearing monsters makes the next initSprites read Monster.dat again.
            this.monsters = null;
        }
        if (this.enemies != null) {
            for (int i = 0; i < this.enemies.length; i++) {
                this.enemies[i] = null;
            }
            this.enemies = null;
        }

        if (this.npcs != null) {
            for (int i = 0; i < this.npcs.length; i++) {
                this.npcs[i] = null;
            }
            this.npcs = null;
        }

        if (this.npcs0 != null) {
            for (int i = 0; i < this.npcs0.length; i++) {
                this.npcs0[i] = null;
            }
            this.npcs0 = null;
        }
    }

    /**
     * 初始化精灵资源
     */
    private void initNpcRes(short cur) {
        Log.debug("===Now Init GameSpriteNpcRes!===");
        // Only the ids listed here have resources; any other id falls to default, loads nothing
        // and leaves its slot unloaded.
        switch (cur) {
            case 17:
                this.npcs[17].loadAnimation("/Npc0.l330");
                this.npcs[17].setActionCount((byte) 1);
                this.npcs[17].setKind((byte) 17);
                this.npcs[17].setSpriteId((byte) 17);
                this.npcs[17].setSpeed(2);
                this.npcs[17].setMirrored(false);
                sprites[17] = new Sprite("/Npc0.g330", "/Npc0.png");
                break;
            case 18:
                this.npcs[18].loadAnimation("/Boss2.l330");
                this.npcs[18].setActionCount((byte) 1);
                this.npcs[18].setKind((byte) 18);
                this.npcs[18].setSpriteId((byte) 18);
                this.npcs[18].setSpeed(2);
                this.npcs[18].setMirrored(false);
                sprites[18] = new Sprite("/Boss2.g330", "/Boss2.png");
                break;
            case 19:
                this.npcs[19].loadAnimation("/Npc2.l330");
                this.npcs[19].setActionCount((byte) 1);
                this.npcs[19].setKind((byte) 19);
                this.npcs[19].setSpriteId((byte) 19);
                this.npcs[19].setSpeed(2);
                this.npcs[19].setMirrored(true);
                sprites[19] = new Sprite("/Npc2.g330", "/Npc2.png");
                break;
            case 21:
                this.npcs[21].loadAnimation("/Npc4.l330");
                this.npcs[21].setActionCount((byte) 1);
                this.npcs[21].setKind((byte) 21);
                this.npcs[21].setSpriteId((byte) 21);
                this.npcs[21].setSpeed(2);
                this.npcs[21].setMirrored(true);
                sprites[21] = new Sprite("/Npc4.g330", "/Npc4.png");
                break;
            case 22:
                this.npcs[22].loadAnimation("/Npc5.l330");
                this.npcs[22].setActionCount((byte) 1);
                this.npcs[22].setKind((byte) 22);
                this.npcs[22].setSpriteId((byte) 22);
                this.npcs[22].setSpeed(1);
                this.npcs[22].setMirrored(true);
                sprites[22] = new Sprite("/Npc5.g330", "/Npc5.png");
                break;
            case 23:
                this.npcs[23].loadAnimation("/Actor1.l330");
                this.npcs[23].setActionCount((byte) 1);
                this.npcs[23].setKind((byte) 23);
                this.npcs[23].setSpriteId((byte) 23);
                this.npcs[23].setSpeed(2);
                this.npcs[23].setMirrored(false);
                sprites[23] = new Sprite("/Actor1.g330", "/Actor1.png");
                break;

            case 27:
                this.npcs[27].loadAnimation("/Npc10.l330");
                this.npcs[27].setActionCount((byte) 1);
                this.npcs[27].setKind((byte) 27);
                this.npcs[27].setSpriteId((byte) 27);
                this.npcs[27].setSpeed(2);
                this.npcs[27].setMirrored(true);
                sprites[27] = new Sprite("/Npc10.g330", "/Npc10.png");
                break;
            case 28:
                this.npcs[28].loadAnimation("/Npc11.l330");
                this.npcs[28].setActionCount((byte) 1);
                this.npcs[28].setKind((byte) 28);
                this.npcs[28].setSpriteId((byte) 28);
                this.npcs[28].setSpeed(2);
                this.npcs[28].setMirrored(true);
                sprites[28] = new Sprite("/Npc11.g330", "/Npc11.png");
                break;
            case 29:
                this.npcs[29].loadAnimation("/Npc12.l330");
                this.npcs[29].setActionCount((byte) 1);
                this.npcs[29].setKind((byte) 29);
                this.npcs[29].setSpriteId((byte) 29);
                this.npcs[29].setSpeed(2);
                this.npcs[29].setMirrored(true);
                sprites[29] = new Sprite("/Npc12.g330", "/Npc12.png");
                break;
            case 30:
                this.npcs[30].loadAnimation("/Npc13.l330");
                this.npcs[30].setActionCount((byte) 1);
                this.npcs[30].setKind((byte) 30);
                this.npcs[30].setSpriteId((byte) 30);
                this.npcs[30].setSpeed(2);
                this.npcs[30].setMirrored(true);
                sprites[30] = new Sprite("/Npc13.g330", "/Npc13.png");
                break;
            case 31:
                this.npcs[31].loadAnimation("/Npc14.l330");
                this.npcs[31].setActionCount((byte) 1);
                this.npcs[31].setKind((byte) 31);
                this.npcs[31].setSpriteId((byte) 31);
                this.npcs[31].setSpeed(2);
                this.npcs[31].setMirrored(true);
                sprites[31] = new Sprite("/Npc14.g330", "/Npc14.png");
                break;
            case 32:
                this.npcs[32].loadAnimation("/Npc15.l330");
                this.npcs[32].setActionCount((byte) 1);
                this.npcs[32].setKind((byte) 32);
                this.npcs[32].setSpriteId((byte) 32);
                this.npcs[32].setSpeed(2);
                this.npcs[32].setMirrored(true);
                sprites[32] = new Sprite("/Npc15.g330", "/Npc15.png");
                break;

            case 35:
                this.npcs[35].loadAnimation("/Boss0.l330");
                this.npcs[35].setActionCount((byte) 1);
                this.npcs[35].setKind((byte) 35);
                this.npcs[35].setSpriteId((byte) 35);
                this.npcs[35].setSpeed(4);
                this.npcs[35].setMirrored(true);
                sprites[35] = new Sprite("/Boss0.g330", "/Boss0.png");
                break;
            default:
                break;
        }
        Log.debug("===Init GameSpriteNpcRes End!===");
    }

    /**
     * 初始化相机，用于视图位移
     */
    private void initCamera() {
        Log.debug("===Now Init Camera===");
        // The camera view starts at the origin and covers exactly one screen.
        this.camera = new Camera(0, 0, screenWidth, screenHeight);
        Log.debug("===Init Camera End!===");
    }

    private void releaseCamera() {
        if (this.camera != null) {
            this.camera = null;
        }
    }

    /**
     * 初始化战斗场景
     */
    private void initWorld(byte mapID) {
        Log.debug("===Now Init World===");
        if (this.scene == null) {
            this.scene = new BattleScene();
        }
        // The scene is created once and reused; each call re-points it at the current arrays. It
        // must therefore run after initSprites so that it sees the new arrays.
        this.scene.setMap(this.map);
        this.scene.setPlayer(unit);
        this.scene.setEnemies(this.enemies);
        this.scene.setMissiles(this.missile);
        this.scene.setBosses(this.bosses);
        this.scene.setNpcs(this.npcs0);
        this.scene.setMagics(this.magicInfo3);
        this.scene.setChangeEffects(this.changeEffect);
        this.scene.setEffects(this.effects);
        this.scene.setDrops(this.drops);
        this.scene.setExtraEffects(this.extraEffects);
        this.scene.setSprites(this.sprites);
        this.scene.setCamera(this.camera);
        // The counts are taken from the array lengths, so every array named here must be non-null
        // when this is called.
        this.scene.setCounts(this.map.mapId, this.enemies.length, this.bosses.length, this.npcs0.length, this.magicInfo3.length, this.missile.length, this.changeEffect.length, this.drops.length);

        Log.debug("===Init World End!===");
    }

    private void releaseWorld() {
        if (this.scene != null) {
            this.scene = null;
        }
    }

    /**
     * 每帧更新，按当前所处的界面状态分派
     */
    private void updateFrame() {
        // The counter advances every frame, whichever screen is active.
        this.animCounter++;
        // The screens are exclusive and checked in this order, so the first flag that is set
        // decides what updates this frame.
        if (this.isFight) //战斗进行时
        {
            switch (unit.getMode()) {
                case GAME_BATTLE:
                    updateGameLogic();
                    break;
                default:
                    break;
            }

            // When canMove is false, enemies and triggers pause, but towers, units, effects and
            // the scene still update.
            if (this.canMove) {
                updateEnemies();
                updateTriggers();
            }

            updateTowerShots();
            updateUnits();
            updateEffects();
            updateScene();
        } else if (this.inUnitPage) {
            updateMenu();
        } else if (this.isTalking) {
            updateStoryScreen();
        } else if (this.inBagScreen) {
            updateCutscene();
        } else if (this.isTimePass) {
            updateIntro();
        } else if (this.checkItem) {
            updateStartup();
        } else if (this.showSkills) {
            updateSelectMenu();
        }
    }

    private void openMenu() {
        // The menu cursor is placed at the centre of the screen.
        this.cursor2.setPosition(screenWidth >> 1, screenHeight >> 1);
        this.cursor2.setAnimation(1);
        this.cursor2.setFrame(0);
        this.inUnitPage = true;
        // Clearing isFight is what makes updateFrame switch to the menu branch on the next frame.
        this.isFight = false;

        switch (unit.getMode()) {
            case GAME_BATTLE:
                this.mainCursor = 1;
                break;
            default:
                break;
        }

        this.unitPage = 0;
        this.itemPage = 0;
        this.itemCursor = 0;
    }

    private void resetMenuState() {
        this.skillPage = 0;
        // The skill cursor starts at x = 62 on the first page.
        this.skillCursorX = 62;
    }

    private void buildBag() {
        this.bagCursor = 0;
        this.bagPage = 1;
        this.bagScroll = 0;
        this.bagTab = 0;
        resetItemList();
        int idx = 0;
        // 只把类型为0的已有物品放进背包列表
        for (int i = 0; i < unit.getItemCount(); i++) {
            if ((unit.getItem(i).isValid()) && (unit.getItem(i).getType() == 0)) {
                // bagMax and lastItemIndex end up as the index of the last entry added, not as a
                // count. If nothing qualifies, they keep their earlier values.
                this.bagMax = idx;
                this.lastItemIndex = idx;

                // Each bag slot keeps i, the index into the unit's own item list, so a selection
                // can be traced back to the unit's item.
                this.bag.setItem(idx, i, unit.getItem(i).getType(), unit.getItem(i).getId(), unit.getItem(i).getCount(), unit.getItem(i).getPrice());
                idx++;
            }

        }

        // The info text shows equipment slot 0. When that slot is empty, all three message fields
        // are cleared.
        if (unit.getEquip(0).isValid()) {
            setItemInfo(unit.getEquip(0).getId(), unit.getEquip(0).getType(), unit.getEquip(0).getCount(), unit.getEquip(0).getPrice());
        } else {
            this.storyMsg0 = null;
            this.storyMsg1 = null;
            this.storyMsg2 = null;
        }

        // 每页4个物品，计算总页数
        if ((this.bagMax + 1) % 4 == 0)
            this.bagPageCount = (this.bagMax + 1) / 4;
        else {
            this.bagPageCount = (this.bagMax + 1) / 4 + 1;
        }

        System.out.println("thisBagMax:" + this.bagMax);

        // The bag cursor starts offset by (52, 14) from the screen origin.
        this.cursor3.setPosition(0 + originX + 54 - 2, 0 + originY + 16 - 2);
        this.cursor3.setAnimation(0);
    }

}
