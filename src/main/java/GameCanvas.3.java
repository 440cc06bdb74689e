import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

    private   static GameMIDlet   midlet;                  // 游戏入口

    private   static boolean      running     = true ;

    private   static boolean      active      = true ;

    private   static boolean      musicEnabled= true ;

    public    static int          screenWidth, screenHeight; // 屏幕宽高

    private   boolean            needsRedraw;

    private   int                cursorX;
    private   static int          pressedTime = 0;
    private   static int          serial = 0;

    private   int                currentAngle;
    private   byte               lastDirection;
    private   byte               currentDirection;
    private   byte               backupDifficulty;

    private   static byte         zoneCount;
    private   int                scrollSpeed;
    private   int                circleRadius;
    private   int                zoneX;

    // 菜单区域：左上坐标及宽高
    public    static int          originX, originY;
    /**
     * Set from frame 4 of the Menu sprite in initMenuSprites.
     */
    public    static int          panelWidth, panelHeight;

    private   byte               buttonHighlight;
    private   byte               buttonPhase;

    private   int                physicsA, physicsB, physicsC, physicsD;

    public    static int                animFrameIdx = 0;

    // 地图
    private   TileMap            level;

    // 主角精灵
    private   Player2             playerBase;
    public    static Player2             player;

    // 菜单精灵
    private   Cursor             cursor;
    private   Cursor             ui0Sprite;
    private   Cursor             ui1Sprite;

    // 图片管理
    private   Sprite[]            sprites;

    // 魔法
    private   Magic[]             layers;
    private   Magic[]             layersAlt;
    private   Magic[]             layersMid;
    private   Magic[]             effects3;

    // 效果
    private   Effect[]            effects;
    private   Effect[]               effectList;

    // 掉落道具
    private   Drop                cursorSprite;
    private   Drop[]              cursorSprites;

    // 界面图片
    private   static Image[]     images2;

    // 武器、防具、道具数据
    public    static Weapon[]    weapons;
    public    static Armor[]     armors;
    public    static Item[]      items;

    // 门
    private   Effect             doorTemplate;
    private   Effect[]           decorations;

    private int hudX;
    private int hudY;
    private int hudX2;
    private int hudY2;
    private static int boxWidth = 95,boxHeight = 40;

    private int bagPageCount;
    private int bagPage;

    private static int hudX2Unused = 143;
    private static int hudY2Unused = 21;

    private byte magicType;



    private void loadUiImages() {
        images2 = new Image[31];

        // One failed load skips every image after it. Slots not listed here stay null.
        try {
            images2[0]  = Image.createImage( "/ui0.png" );
            images2[1]  = Image.createImage( "/ui1.png" );
            // Reads player, so this must run after initActor. Only character 0 gets a head image;
            // for any other character slot 4 stays null.
            switch(player.getCharacterId()){
                case 0:images2[4] = Image.createImage( "/uiHead0.png" );break;//头像
                default:
                    break;
            }
            images2[7]  = Image.createImage( "/ui4.png" );
            images2[8]  = Image.createImage( "/ui5.png" );
            images2[9]  = Image.createImage( "/ui6.png" );
            images2[10] = Image.createImage( "/ui7.png" );
            images2[11] = Image.createImage( "/ui8.png" );
            images2[16] = Image.createImage( "/ui13.png" );
            images2[17] = Image.createImage( "/ui14.png" );
            images2[18] = Image.createImage( "/ui.png" );
            images2[20] = Image.createImage( "/ui17.png" );
            images2[25] = Image.createImage( "/ui21.png" );
        } catch ( IOException e ) { e.printStackTrace(); }
    }

    private void freeUiImages() {
        if ( images2 != null ) {
            for ( int i = 0; i < images2.length; i++ ) {
                if ( images2[i] != null ) images2[i] = null;
            }
            images2 = null;
        }
        // Runs even when images2 was already null.
        System.gc();
    }

    //初始化各种数据文件
    private void loadDataFiles() {
        // Weapons, armors and items go into static arrays shared by all instances, while magic
        // data goes into the instance array layers.
        loadWeapons( "/GeneralWeapon.dat" );
        loadArmors( "/item_HA.dat" );
        loadItems( "/item_H.dat" );
        loadMagics( "/Magic.dat" );
    }

    //初始化人物坐标，状态等基本数据
    private void initActor() {
        Log.println( "===Now Init Actor!===" );

        //创建角色单位
        if ( playerBase == null ) {
            playerBase = new Player2();
            playerBase.loadLayout( "/Actor.l330" );
        }

        // 角色图片
        sprites[0] = new Sprite( "/Actor.g330", "/Actor.png" );

        // Case 0 builds a fresh player from playerBase. Cases 30-110 only reset action 2 and move
        // the existing player, so a case 0 call must have run first. Any other value leaves player
        // untouched.
        switch ( animFrameIdx ) {
            case 0:
                // 创建玩家
                player = new Player2();
                player.copyFrom( playerBase );
                player.setTeam( (byte)0 );
                player.setLevel( 0 );
                player.setDirection( (byte)0 );
                player.setState( (byte)0 );
                player.setInvincible( false );
                player.setMoveSpeed( (byte)5 );
                player.setAction( (byte)2, 10 );
                player.setAlive( true );
                player.setPosition( 60, 160 );
                player.resetStats();
                player.resetAnimation();


                player.addItem( (byte)4, (short)90, 10, (short)0 );
                player.addItem( (byte)5, (short)93, 10, (short)0 );
                player.addItem( (byte)2, (short)24, 1, (short)0 );

                byte[] a = {2,5,11};
                byte[] b = {5,6,7};
                byte[] c = {8,9,10};
                byte[] d = {2,3,4};

                player.setActionFrames(a);
                // The last two directions share the same frame array d.
                player.setDirectionFrames(b,c,d,d);

                player.setSlot( (byte)0, -1, (byte)0, (short)0, 1, (short)0 );
                player.setSlot( (byte)1, -1, (byte)1, (short)12, 1, (short)0 );
                player.setSlot( (byte)2, -1, (byte)2, (short)0, 1, (short)0 );
                player.setSlot( (byte)3, -1, (byte)3, (short)26, 1, (short)0 );
                // Items 90 and 93 fall in the id ranges that loadItems gives categories 4 and 5,
                // the same numbers passed here.
                player.equip( (byte)4, (byte)4, (short)90 );
                player.equip( (byte)5, (byte)5, (short)93 );

                // Uses the image of action 2, so it must follow setAction for action 2.
                createHighlightImage( player.getAction( 2 ).getImageId() );
                break;

            case 30:
            case 50:
            case 70:
            case 90:
                player.setAction( (byte)2, 10 );
                player.setPosition( 60, 160 );
                createHighlightImage( player.getAction( 2 ).getImageId() );
                break;

            case 110:
                player.setAction( (byte)2, 10 );
                player.setPosition( 220, 310 );
                createHighlightImage( player.getAction( 2 ).getImageId() );
                break;
            default:
                break;
        }
        Log.println( "===Init Actor End!===" );
    }

    // 读取一般武器数据
    private void loadWeapons( String filename ) {
        Log.println( "Now Init GeneralWeaponData!" );
        try {
            // Resource paths start with "/", so they resolve from the root of the jar regardless
            // of which class is asked.
            InputStream        is  =  filename.getClass().getResourceAsStream( filename );
            DataInputStream dis =(DataInputStream) new DataInputStream( is );

            // On an IOException the array keeps length n, and the records from the failing one
            // onward stay null.
            int n =  dis .readInt();
            weapons = new Weapon[n];

            for( int i = 0; i < weapons.length; i++ ){
                weapons[ i ] = new Weapon();
                weapons[ i ].setId( dis.readShort() );
                weapons[ i ].setType( dis.readByte() );
                weapons[ i ].setName( dis.readUTF() );
                weapons[ i ].setDescription( dis.readUTF() );
                weapons[ i ].setPrice( dis.readShort() );
                weapons[ i ].setAttack( dis.readShort() );
                weapons[ i ].setDefense( dis.readShort() );
                weapons[ i ].setAccuracy( dis.readShort() );
                weapons[ i ].setEvasion( dis.readShort() );
                weapons[ i ].setCritical( dis.readShort() );
                // Every weapon gets category 2, whatever its type byte.
                weapons[ i ].setCategory( (byte)2 );
                weapons[ i ].setCount( (short)0 );
            }
            dis.close();

        } catch ( IOException e ) { e.printStackTrace(); }
        Log.println( "Init GeneralWeaponData End!" );
    }

    // 读取一般装备数据
    private void loadArmors( String filename ) {
        Log.println( "Now Init ArmorData!" );
        try {
            InputStream        is  =  filename.getClass().getResourceAsStream( filename );
            DataInputStream dis =(DataInputStream) new DataInputStream( is );

            int n =  dis .readInt();
            armors = new Armor[n];

            for( int i = 0; i < armors.length; i++ ){
                armors[ i ] = new Armor();
                armors[ i ].setId( dis.readShort() );
                armors[ i ].setName( dis.readUTF() );
                armors[ i ].setDescription( dis.readUTF() );
                armors[ i ].setKind( dis.readShort() );
                // This boolean is part of each armor record but is not kept.
                dis.readBoolean();
                armors[ i ].setDefense( dis.readShort() );
                armors[ i ].setMagicDefense( dis.readShort() );
                armors[ i ].setAccuracy( dis.readShort() );
                armors[ i ].setEvasion( dis.readShort() );
                armors[ i ].setPrice( dis.readShort() );
                // Kind 2 maps to category 3, not 2, because every weapon already takes category 2.
                // Kinds outside 0-2 leave the category unset here.
                switch(armors[i].getKind()){
                    case 0:armors[i].setCategory((byte)0);break;
                    case 1:armors[i].setCategory((byte)1);break;
                    case 2:armors[i].setCategory((byte)3);break;
                    default:
                        break;
                }
                armors[i].setCount( (short)0 );
            }
            dis.close();
        } catch ( IOException e ) { e.printStackTrace(); }
        Log.println( "Init ArmorData End!" );
    }

    // 读取魔法数据
    private void loadMagics( String filename ) {
        Log.println( "Now Init MagicData!" );
        try {
            InputStream        is  =  filename.getClass().getResourceAsStream( filename );
            DataInputStream dis =(DataInputStream) new DataInputStream( is );
            int n =  dis .readInt();
            layers = new Magic[n];

            // Every field is read in file order, including the shorts and booleans that are not
            // kept. Dropping any read shifts all later fields and every later record.
            for( int i = 0; i < layers.length; i++ ) {
                layers[ i ] = new Magic();
                layers[ i ].setId( dis.readShort() );
                layers[ i ].setName( dis.readUTF() );
                layers[ i ].setDescription( dis.readUTF() );
                layers[ i ].setCost( dis.readShort() );
                // Stored offsets are shifted before use. A stored X of 10 becomes 7, and a stored
                // Y of 163 becomes 3.
                layers[ i ].setOffsetX( (short)( dis.readShort() - 3 ) );
                layers[ i ].setOffsetY( (short)( dis.readShort() - 160 ) );
                dis.readShort();
                layers[ i ].setPower( dis.readShort() );
                layers[ i ].setRange( dis.readShort() );
                dis.readShort();
                dis.readShort();
                dis.readBoolean();
                dis.readBoolean();
            }
            // Hit frames and hit areas are not part of the file record and are set here by index.
            // Magic.dat must therefore hold at least six records.
            layers[0].setHitFrame( 15 );
            layers[0].setHitArea( (byte)3, (byte)4, (byte)2, (byte)2 );
            layers[1].setHitFrame( 0 );
            layers[1].setHitArea( (byte)0, (byte)0, (byte)0, (byte)0 );
            layers[2].setHitFrame( 0 );
            layers[2].setHitArea( (byte)0, (byte)0, (byte)0, (byte)0 );
            layers[3].setHitFrame( 13 );
            layers[3].setHitArea( (byte)3, (byte)4, (byte)2, (byte)2 );
            layers[4].setHitFrame( 0 );
            layers[4].setHitArea( (byte)0, (byte)0, (byte)0, (byte)0 );
            layers[5].setHitFrame( 4 );
            layers[5].setHitArea( (byte)2, (byte)2, (byte)2, (byte)2 );
            dis.close();
        } catch ( IOException e ) { e.printStackTrace(); }
        Log.println( "Init MagicData End!" );
    }

    // 读取道具数据
    private void loadItems( String filename ) {
        Log.println( "Now Init ItemData!" );
        try {
            InputStream        is  =  filename.getClass().getResourceAsStream( filename );
            DataInputStream dis =(DataInputStream) new DataInputStream( is );

            int n =  dis .readInt();
            items = new Item[n] ;

            Log.println("道具数量:" + items.length);

            for( int i = 0; i < items.length; i++ ){
                items[i] = new Item();

                items[i].setId( dis.readShort() );
                items[i].setName( dis.readUTF() );
                items[i].setDescription( dis.readUTF() );
                items[i].setPrice( dis.readShort() );
                items[i].setUsable( dis.readBoolean() );
                items[i].setIcon( dis.readShort() );
                items[i].setColor( dis.readShort() );
                items[i].setMaxStack( dis.readShort() );
                items[i].setHp( (int)dis.readShort() );
                items[i].setMp( (int)dis.readShort() );
                items[i].setAttack( (int)dis.readShort() );

                items[i].setDefense( (int)dis.readShort() );

                items[i].setSpeed( (int)dis.readShort() );
                items[i].setLuck( (int)dis.readShort() );
                items[i].setLevel( dis.readShort() );
                items[i].setDuration( dis.readShort() );
                items[i].setTarget( dis.readShort() );
                items[i].setEffectCount( dis.readShort() );
                // Each item record carries effectCount pairs of shorts, so records differ in
                // length. A count of zero reads no pairs.
                for( int m = 0; m < items[i].getEffectCount(); m++ ){
                    items[i].setEffect( m, 0, dis.readShort() );
                    items[i].setEffect( m, 1, dis.readShort() );
                }
                // Category follows kind. Kind 0 splits by id: 90-92 give 4, 93-95 give 5, and any
                // other id gives 6. Kind 1 gives 7 and kind 2 gives 8. Other kinds keep whatever
                // category a new Item starts with.
                switch(items[i].getKind()){
                    case 0:
                        if(items[i].getId() >=90 && items[i].getId() <=92){
                            items[i].setCategory( (byte)4 );
                        }else if(items[i].getId() >=93 && items[i].getId() <=95){
                            items[i].setCategory( (byte)5 );
                        }else{
                            items[i].setCategory( (byte)6 );
                        }
                        break;
                    case 1:
                        items[i].setCategory( (byte)7 );
                        break;
                    case 2:
                        items[i].setCategory( (byte)8 );
                        break;
                    default:
                        break;
                }
                items[i].setCount( (short)0 );
            }
            dis.close();
        } catch ( IOException e )     {  e.printStackTrace();}
        Log.println( "Init ItemData End!" );
    }

    // 初始化菜单界面
    private void initMenuSprites() {
        Log.println( "===Now Init GameSpriteMenu!===" );
        cursor = new Cursor();
        ui0Sprite = new Cursor();
        ui1Sprite = new Cursor();
        cursor.loadLayout("/Menu.l330");
        ui0Sprite.loadLayout("/ui_s0.l330");
        ui1Sprite.loadLayout("/ui_s1.l330");

        ui1Sprite.setAction( 0 );
        // screenWidth and screenHeight must be set first. On a 240x320 screen the cursor sits at
        // 120,160, and the panel below is measured from frame 4 drawn at that point.
        cursor.setPosition( screenWidth >> 1, screenHeight >> 1 );
        cursor.setAction(1);
        cursor.setFrame( 0 );

        sprites[50] = new Sprite( "/Menu.g330", "/Menu.png" );
        sprites[51] = new Sprite( "/ui_s0.g330", "/ui_s0.png" );
        sprites[52] = new Sprite( "/ui_s1.g330", "/ui_s1.png" );
        // 菜单区域取自Menu图片的第4帧
        originX  = sprites[50].getFrameLeft( 4, cursor.getX() );
        originY  = sprites[50].getFrameTop( 4, cursor.getY() );
        panelWidth  = sprites[50].getFrameWidth( 4, cursor.getX() );
        panelHeight = sprites[50].getFrameHeight( 4, cursor.getY() );

        Log.println( "===Init GameSpriteMenu End!===" );
    }
    // 释放菜单界面
    private void freeMenuSprites() {
        // The menu images in sprite slots 50-52 are cleared by freeSprites, not here.
        if ( cursor != null )         { cursor = null; }
        if ( ui0Sprite != null )     { ui0Sprite = null; }
        if ( ui1Sprite != null )     { ui1Sprite = null; }
    }

    // 初始化关卡魔法要素
    private void initMagicRes() {
        Log.println( "===Now Init GameSpriteMagicRes!===" );
        // The file is read again only when layers is null, for example after freeMagics. The
        // per-layer setup below is redone either way.
        if ( layers == null )        { loadMagics( "/Magic.dat" ); }

        // magicType is fixed at 0 just before the switch, so only case 0 runs.
        magicType  = 0;
        switch ( magicType ) {
            case 0:
                layers[0].loadLayout( "/AMagic0.l330" );
                layers[0].setIndex( (byte)0 );
                // Each layer i draws from sprite slot 36 + i.
                layers[0].setSpriteIndex( (byte)36 );
                layers[0].setState( (byte)0 );
                layers[0].setCooldown( 0 );
                sprites[36] = new Sprite( "/AMagic0.g330", "/AMagic0.png" );

                layers[1].loadLayout( "/AMagic1.l330" );
                layers[1].setIndex( (byte)1 );
                layers[1].setSpriteIndex( (byte)37 );
                layers[1].setState( (byte)0 );
                layers[1].setCooldown( 10 );
                sprites[37] = new Sprite( "/AMagic1.g330", "/AMagic1.png" );

                layers[2].loadLayout( "/AMagic2.l330" );
                layers[2].setIndex( (byte)2 );
                layers[2].setSpriteIndex( (byte)38 );
                layers[2].setState( (byte)0 );
                layers[2].setCooldown( 5 );
                sprites[38] = new Sprite( "/AMagic2.g330", "/AMagic2.png" );
                break;
            case 1:
                layers[3].loadLayout( "/AMagic3.l330" );
                layers[3].setIndex( (byte)3 );
                layers[3].setSpriteIndex( (byte)39 );
                layers[3].setState( (byte)0 );
                layers[3].setCooldown( 0 );
                sprites[39] = new Sprite( "/AMagic3.g330", "/AMagic3.png" );

                layers[4].loadLayout( "/AMagic2.l330" );
                layers[4].setIndex( (byte)4 );
                layers[4].setSpriteIndex( (byte)40 );
                layers[4].setState( (byte)0 );
                layers[4].setCooldown( 0 );
                // Slot 38 is filled only in case 0, so this copies whatever slot 38 holds when
                // case 1 runs. Both layers then draw from the same Sprite object. Layer 4 also
                // reuses the AMagic2 layout.
                sprites[40] = sprites[38];  // 与AMagic2共用图片

                layers[5].loadLayout( "/AMagic5.l330" );
                layers[5].setIndex( (byte)5 );
                layers[5].setSpriteIndex( (byte)41 );
                layers[5].setState( (byte)0 );
                layers[5].setCooldown( 0 );
                sprites[41] = new Sprite( "/AMagic5.g330", "/AMagic5.png" );
                break;
            default: break;
        }
        Log.println( "===Init GameSpriteMagicRes End!===" );
    }

    // 初始化魔法精灵
    private void initMagicSprites() {
        Log.println( "===Now Init GameSpriteMagic!===" );
        // A fixed pool of 40 magic slots, all starting inactive.
        layersAlt = new Magic[40];
        for ( int i = 0; i < layersAlt.length; i++ ) {
            layersAlt[i] = new Magic();
            layersAlt[i].setActive( false );
        }
        Log.println( "===Init GameSpriteMagic End!===" );
    }

    // 初始化效果要素
    private void initEffectRes() {
        Log.println( "===Now Init GameSpriteEffectRes!===" );

        // Ten slots, but only 6 and 8 are filled here; the other indices stay null.
        effects = new Effect[10];

        effects[6] = new Effect();
        effects[6].loadLayout( "/Effect6.l330" );
        effects[6].setType( (byte)0 );
        effects[6].setIndex( (byte)6 );
        effects[6].setSpriteIndex( (byte)44 );
        effects[6].setState( (byte)0 );
        effects[6].setFrame( 0 );
        sprites[44] = new Sprite( "/Effect6.g330", "/Effect6.png" );

        effects[8] = new Effect();
        effects[8].loadLayout( "/Effect8.l330" );
        effects[8].setType( (byte)1 );
        effects[8].setIndex( (byte)8 );
        effects[8].setSpriteIndex( (byte)45 );
        effects[8].setState( (byte)0 );
        effects[8].setFrame( 0 );
        sprites[45] = new Sprite( "/Effect8.g330", "/Effect8.png" );

        Log.println( "===Init GameSpriteEffectRes End!===" );
    }

    // 初始化掉落道具
    private void initItems() {
        cursorSprite = new Drop();
        cursorSprite.loadLayout( "/Items.l330" );
        cursorSprite.setItemId( (short)-1 );
        cursorSprite.setSpriteIndex( (byte)47 );
        cursorSprite.setState( (byte)0 );
        cursorSprite.setFrame( 0 );
        sprites[47] = new Sprite( "/Items.g330", "/Items.png" );
        // A fixed pool of 20 drop slots, all starting inactive. The template gets item id -1.
        cursorSprites = new Drop[20];
        for ( int i = 0; i < cursorSprites.length; i++ ) {
            cursorSprites[i] = new Drop();
            cursorSprites[i].setActive( false );
        }
    }

    // 初始化门
    private void initDoors() {
        doorTemplate = new Effect();
        doorTemplate.loadLayout( "/Door.l330" );
        doorTemplate.setSpriteIndex( (byte)48 );
        doorTemplate.setState( (byte)0 );
        doorTemplate.setFrame( 0 );
        sprites[48] = new Sprite( "/Door.g330", "/Door.png" );
        // level must be loaded before this. One decoration is made per door row.
        decorations = new Effect[level.doors.length];
        for ( int i = 0; i < level.doors.length; i++ ) {
            decorations[i] = new Effect();
            decorations[i].copyFrom( doorTemplate );
            // Column 1 picks the side in groups of four: 0-3 top edge, 4-7 right, 8-11 bottom,
            // 12-15 left. Columns 2-5 are x, y, width and height, and the door sits at that edge's
            // midpoint. Example: x 32, y 64, width 48, height 16 and code 5 give (80, 72). A code
            // outside 0-15 keeps the template position.
            if ( level.doors[i][1] >= 0 && level.doors[i][1] <= 3 ) {
                decorations[i].setPosition( level.doors[i][2] + ( level.doors[i][4] >> 1 ), level.doors[i][3], 0 );
                decorations[i].setDirection( 2 );
            } else if ( level.doors[i][1] >= 4 && level.doors[i][1] <= 7 ) {
                decorations[i].setPosition( level.doors[i][2] + level.doors[i][4], level.doors[i][3] + ( level.doors[i][5] >> 1 ), 0 );
                decorations[i].setDirection( 3 );
            } else if ( level.doors[i][1] >= 8 && level.doors[i][1] <= 11 ) {
                decorations[i].setPosition( level.doors[i][2] + ( level.doors[i][4] >> 1 ), level.doors[i][3] + level.doors[i][5], 0 );
                decorations[i].setDirection( 0 );
            } else if ( level.doors[i][1] >= 12 && level.doors[i][1] <= 15 ) {
                decorations[i].setPosition( level.doors[i][2], level.doors[i][3] + ( level.doors[i][5] >> 1 ), 0 );
                decorations[i].setDirection( 1 );
            }
        }
    }

    // 释放掉落道具
    private void freeItems() {
        if ( cursorSprite != null )     { cursorSprite = null; }
        if ( cursorSprites != null )     {
            for ( int i = 0; i < cursorSprites.length; i++ ) {
                cursorSprites[i] = null;
            }
            cursorSprites = null;
        }
    }

    // 初始化效果精灵
    private void initEffectSprites() {
        Log.println( "===Now Init GameSpriteEffectRes!===" );
        // A fixed pool of 40 effect slots, all starting inactive.
        effectList = new Effect[40];
        for ( int i = 0; i < effectList.length; i++ ) {
            effectList[i] = new Effect();
            effectList[i].setActive( false );
        }
        Log.println( "===Init GameSpriteEffectRes End!===" );
    }

    // 释放魔法要素
    private void freeMagics() {
        if ( layers != null ) {
            for ( int i = 0; i < layers.length; i++ ) { layers[i] = null; }
            layers = null;
        }
        if ( layersAlt != null ) {
            for ( int i = 0; i < layersAlt.length; i++ ) { layersAlt[i] = null; }
            layersAlt = null;
        }
        if ( layersMid != null ) {
            for ( int i = 0; i < layersMid.length; i++ ) { layersMid[i] = null; }
            layersMid = null;
        }
        if ( effects3 != null ) {
            for ( int i = 0; i < effects3.length; i++ ) { effects3[i] = null; }
            effects3 = null;
        }
    }

    // 释放效果要素
    private void freeEffects() {
        if ( effects != null ) {
            for ( int i = 0; i < effects.length; i++ ) { effects[i] = null; }
            effects = null;
        }
        if ( effectList != null ) {
            for ( int i = 0; i < effectList.length; i++ ) { effectList[i] = null; }
            effectList = null;
        }
    }

    // 初始化精灵要素
    private void initSpriteList() {
        Log.println( "===Now Init GameSpriteG!===" );
        // 54 slots. This file fills 0, 36-41, 44, 45, 47, 48 and 50-52.
        sprites = new Sprite[54];
        Log.println( "===Init GameSpriteG End!===" );
    }

    // 释放精灵要素（保留0号角色图片）
    private void freeSprites() {
        if ( sprites != null ) {
            // Starts at 1 so the actor sprite in slot 0 survives.
            for ( int i = 1; i < sprites.length; i++ ) {
                if ( sprites[i] != null ) { sprites[i] = null; }
            }
        }
    }
}
