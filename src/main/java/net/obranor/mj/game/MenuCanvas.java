/*
 * Runs the title menu of a mahjong game on a Nokia full-screen canvas and loads the public static
 * images once, cutting six tile sprite strips into 40 single-tile images each. Only one instance
 * is built, through getInstance, and its constructor does all the loading. paint draws one of
 * three screens chosen by screenState (3 main menu, 4 about, 5 help), and keyPressed moves
 * menuSelection, switches screens, turns help and about pages, or exits. Starting play prepares
 * the "gameinfo" record store, sets the first four scores to 10000 and makes a new GameCanvas
 * current.
 */
package net.obranor.mj.game;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import net.obranor.mj.MJmidlet;


/**
 * Full-screen canvas with a private constructor, so getInstance is the only way to obtain one, and
 * it keeps a single static instance.
 */
public class MenuCanvas extends FullCanvas {
    static DirectGraphics directGraphics = null;
    /**
     * Page number, counted from 1, of the help text shown once firstPage is false; paint reads
     * helpTexts[helpPage - 1], and soft-key paging wraps it from 5 back to 1.
     */
    private int helpPage;
    /**
     * Page number, counted from 1, of the about text shown once firstPage is false; paint reads
     * aboutTexts[aboutPage - 1], and paging wraps it from 3 back to 1.
     */
    private int aboutPage;
    /**
     * While true, help and about draw their first page whatever helpPage or aboutPage hold;
     * soft-key paging only advances a counter while this is true, and then clears it.
     */
    private boolean firstPage = true;
    private RecordStore recordStore = null;
    /**
     * Four help pages; paint draws exactly nine strings per page at 20-pixel steps from y 10, so
     * every row must keep nine entries, padded with " " where the text is shorter.
     */
    static String[][] helpTexts = {
            {
            "            == 游戏帮助 == ",
            "            --  游戏描述  -- ",
"      上海每年都要举办中国龙",
"麻将大赛，主角为了碰碰运气",
"，也参加了本次大赛，在比赛",
"中，主角会碰到各式各样的麻",
"将高手，通过娴熟的麻将技巧",
"最后登上中国龙麻将大师的宝",
"座。"
        },
        {
            "            == 游戏帮助 == ",
            "            --  游戏规则  -- ",
"     游戏按比赛顺序分为玄武",
"，白虎，朱雀，青龙四赛区，",
"玩家达到相应赛区的胜利条件",
"，游戏进入下一赛区，当玩家",
"获得青龙赛区的胜利或未达到",
"条件，游戏即结束。每场比赛", "为16局。"
        },
        {
            "            == 游戏帮助 == ",
            "            --  操作说明  -- ",
"       方向键上下左右和数字键",
"2，8，4，6移动选项；数字键",
"5 确定； 游戏中， 左键暂停，",
"右键调出系统菜单。", " ", " ", " "
        },
        {
            "            == 游戏帮助 == ",
            "            --  客服信息  -- ",
"      试玩试玩试玩试玩试玩",
"        试玩试玩试玩",
"      试玩试玩试玩试玩试玩",
"        试玩试玩试玩试玩"," "," "," "

        }
    };

    /**
     * Two about pages of seven strings each, matching the fixed loop of seven in paint.
     */
    static String[][] aboutTexts = {
            {
            "         == 关于 == ", " ",
                    "试玩试玩试玩试玩试玩", "试玩试玩试玩试玩试玩", " ",
                    "试玩试玩试玩试玩试玩", " 试玩试玩试玩试玩试玩"
        }, {
            "         == 关于 == ", " ",
                    "版权所有：", "示例游戏工作室", "www.studio.example", " "
                    , "游戏版本：V1.0"
        }

    };

    private int startMode = 2;
    private int pageCounter = 0;
    /**
     * Static, so the reference given to the constructor stays available for switching the display
     * and exiting.
     */
    private static MJmidlet midlet;
    private StringBuffer buffer;
    /**
     * These images are public and static, filled by the first construction; any that fail to load
     * stay null.
     */
    public static Image bgImage;
    public static Image[] tileFrames;
    public static Image[] leftTiles;
    public static Image[] rightTiles;
    public static Image[] faceDownTiles;
    public static Image[] discardTiles;
    public static Image[] buttonFrames;
    public static Image[] selectedTiles;
    public static Image bgHighlight1;
    public static Image bgHighlight2;
    public static Image background;
    public static Image backButton1;
    public static Image backButton2;
    public static Image sidePanel1;
    public static Image sidePanel2;
    public static Image actionButtons;
    public static Image pauseImage;
    public static Image huImage;
    public static Image passImage;
    public static Image[] smallTiles;
    public static Image mainBackground;
    public static Image tableBg1;
    public static Image longBackground;
    public static Image arrowImage;
    public static Image menuBg;
    public static Image selectionHighlight;
    public static Image menuItem0;
    public static Image menuItem1;
    public static Image menuItem2;
    public static Image messageBackground;
    public static Image gangImage1;
    public static Image gangImage2;
    public static Image gangImage3;
    public static Image hfImage1;
    public static Image hfImage2;
    public static Image flowImage;
    public static Image tableBg2;
    public static Image tileBackground;
    public static Image messageNext;
    public static Image sdImage1;
    public static Image sdImage2;
    public static Image sdImage3;
    public static Image ttdImage;
    public static Image sddImage;
    public static Image titleImage;
    public static Image lineImage1;
    public static Image lineImage2;
    public static Image bannerImage;
    public static Image tableBg;
    public static Image storyPicture;
    public static Image frameCorner;
    public static Image barEnd;
    public static Image barOrnament;
    public static Image winBadgeCorner;
    public static Image winFlash;
    public static Image winSlide;
    public static Image winFinal;
    public static Image storyBorder;
    public static Image promotedImage;
    public static Image promotedText;
    public static Image championCorner;
    public static Image championOrnament;
    public static Image championTile;
    public static Image trophy;
    public static Image trophyFrameCorner;
    public static Image trophyFrameEdge;
    /**
     * Guards the image loading so it runs at most once per class load; it is cleared even if
     * loading stopped partway.
     */
    private static boolean firstLoad = true;
    private static MenuCanvas instance;
    /**
     * Seven score slots made by the constructor; starting a game only sets slots 0 to 3.
     */
    public static int[] scores;
    public static final String playerName = "玩家";
    private ChoiceGroup choiceGroup;
    private int focusedItem;
    /**
     * Highlighted main menu item, 0 to 3, wrapping at both ends: 0 starts a game, 1 opens help, 2
     * opens about, 3 exits.
     */
    private int menuSelection = 0;
    /**
     * Screen drawn by paint: 3 main menu, 4 about, 5 help; any other value draws nothing.
     */
    private int screenState = 3;
    /**
     * A new scores array is made on every construction, while images load only when firstLoad is
     * still set.
     */
    private MenuCanvas(MJmidlet midlet) {
        MenuCanvas.midlet = midlet;
        scores = new int[7];
        if (firstLoad) {
            background = loadImage("/bg.png");
            bgHighlight1 = loadImage("/bgh1.png");
            bgHighlight2 = loadImage("/bgh2.png");
            backButton1 = loadImage("/back1.png");
            backButton2 = loadImage("/back2.png");
            // Only the six arrays sized 40 are filled below; each gets one image per tile frame.
            tileFrames = new Image[40];
            discardTiles = new Image[40];
            leftTiles = new Image[40];
            rightTiles = new Image[40];
            faceDownTiles = new Image[40];
            smallTiles = new Image[4];
            selectedTiles = new Image[40];
            buttonFrames = new Image[6];
            Image tileSprite = null;
            // If any load or cut throws, the rest of this block is skipped without notice and
            // images not yet set stay null.
            try {
                Image mahjongTiles = loadImage("/newcards.png");
                Image leftSideTiles = loadImage("/rnewcards1.png");
                Image rightSideTiles = loadImage("/lnewcards1.png");
                Image backTiles = loadImage("/fnewcards1.png");
                Image selectedTileSprite = loadImage("/zd1.png");
                Image discardTileSprites = loadImage("/dnewcards.png");
                mainBackground = loadImage("/mainbg.png");
                longBackground = loadImage("/bg_long.png");
                menuBg = loadImage("/mu.png");
                selectionHighlight = loadImage("/lm.png");
                actionButtons = loadImage("/cpghnew.png");
                pauseImage = loadImage("/pause.png");
                tableBg2 = loadImage("/bg2.png");
                sddImage = loadImage("/sdd.png");
                ttdImage = loadImage("/ttd.png");
                gangImage1 = loadImage("/gx1.png");
                gangImage2 = loadImage("/gx2.png");
                gangImage3 = loadImage("/gx3.png");
                hfImage1 = loadImage("/hf1.png");
                hfImage2 = loadImage("/hf2.png");
                flowImage = loadImage("/flow.png");
                huImage = loadImage("/hule.png");
                passImage = loadImage("/hupa.png");
                arrowImage = loadImage("/left_right.png");
                tableBg1 = loadImage("/bg_1.png");
                tableBg = loadImage("/bg1.png");
                tileBackground = loadImage("/bg3.png");
                menuItem0 = loadImage("/mm00.png");
                menuItem1 = loadImage("/mm01.png");
                menuItem2 = loadImage("/mm02.png");
                bannerImage = loadImage("/bbb.png");
                titleImage = loadImage("/ttt.png");
                lineImage1 = loadImage("/line_01.png");
                lineImage2 = loadImage("/line_02.png");
                sidePanel1 = loadImage("/side1.png");
                sidePanel2 = loadImage("/side2.png");
                messageBackground = loadImage("/msgbg2.png");
                messageNext = loadImage("/msgnext.png");
                sdImage1 = loadImage("/sd1.png");
                sdImage2 = loadImage("/sd2.png");
                sdImage3 = loadImage("/sd3.png");
                storyPicture = loadImage("/story.png");
                frameCorner = loadImage("/frame.png");
                barEnd = loadImage("/barend.png");
                barOrnament = loadImage("/bar.png");
                winBadgeCorner = loadImage("/badge.png");
                winFlash = loadImage("/win1.png");
                winSlide = loadImage("/win2.png");
                winFinal = loadImage("/win3.png");
                storyBorder = loadImage("/border.png");
                promotedImage = loadImage("/promo1.png");
                promotedText = loadImage("/promo2.png");
                championCorner = loadImage("/champ1.png");
                championOrnament = loadImage("/champ2.png");
                championTile = loadImage("/champ3.png");
                trophy = loadImage("/cup.png");
                trophyFrameCorner = loadImage("/cup1.png");
                trophyFrameEdge = loadImage("/cup2.png");

                // Cut each sprite strip into 40 single tile images
                for (int i = 0; i < 40; i++) {
                    // Frame i is a 12x18 image with the strip drawn shifted left by 12*i, so only
                    // strip columns 12*i to 12*i+11 land inside it; for i = 3 that is columns 36
                    // to 47.
                    tileFrames[i] = Image.createImage(12, 18);
                    tileFrames[i].getGraphics().drawImage(mahjongTiles, -12 * i, 0,
                                                          Graphics.LEFT |
                                                          Graphics.TOP);
                }
                // Dropping the local reference lets the whole strip be collected once its frames
                // are cut.
                mahjongTiles = null;

                for (int i = 0; i < 40; i++) {
                    // Same horizontal cut as above, with 11x17 frames taken every 11 pixels.
                    discardTiles[i] = Image.createImage(11, 17);
                    discardTiles[i].getGraphics().drawImage(discardTileSprites,
                            -11 * i, 0,
                            Graphics.LEFT | Graphics.TOP);
                }
                discardTileSprites = null;

                // This strip is vertical: each 15x10 frame takes rows 10*i to 10*i+9, and
                // rightTiles is filled from the image loaded from /rnewcards1.png.
                for (int i = 0; i < 40; i++) {
                    rightTiles[i] = Image.createImage(15, 10);
                    rightTiles[i].getGraphics().drawImage(leftSideTiles, 0,
                            -10 * i,
                            Graphics.LEFT | Graphics.TOP);
                }
                leftSideTiles = null;

                for (int i = 0; i < 40; i++) {
                    // leftTiles is cut the same vertical way from the image loaded from
                    // /lnewcards1.png.
                    leftTiles[i] = Image.createImage(15, 10);
                    leftTiles[i].getGraphics().drawImage(rightSideTiles, 0,
                            -10 * i,
                            Graphics.LEFT | Graphics.TOP);
                }
                rightSideTiles = null;

                for (int i = 0; i < 40; i++) {
                    // Face-down frames are 11x17, taken every 11 pixels across the strip.
                    faceDownTiles[i] = Image.createImage(11, 17);
                    faceDownTiles[i].getGraphics().drawImage(backTiles,
                            -11 * i, 0, Graphics.LEFT | Graphics.TOP);
                }
                backTiles = null;

                for (int i = 0; i < 40; i++) {
                    // Selected-tile frames use the same 11x17 horizontal cut.
                    selectedTiles[i] = Image.createImage(11, 17);
                    selectedTiles[i].getGraphics().drawImage(selectedTileSprite,
                            -11 * i, 0, Graphics.LEFT | Graphics.TOP);
                }
                selectedTileSprite = null;

                backTiles = null;
                // Requests collection and pauses briefly after the strips are released, before the
                // method continues.
                System.gc();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e1) {}
            } catch (Exception e1) {}
            firstLoad = false;
            System.gc();
            Thread.yield();
        }
        System.gc();
        Thread.yield();
    }

    /**
     * Builds the canvas on the first call only; later calls ignore their argument and return the
     * same instance.
     */
    public static MenuCanvas getInstance(MJmidlet midlet) {
        if (instance == null) {
            instance = new MenuCanvas(midlet);
        }
        return instance;
    }

    /**
     * Tiles tileBackground over the canvas with one more column than fits across and two more rows
     * than fit down, so partial tiles at the right and bottom are covered; a 176x208 canvas with a
     * 16x16 tile gives 12 columns by 15 rows. Draws nothing if the image is null.
     */
    public void drawBackground(Graphics g) {
        if (tileBackground != null) {
            int tileWidth = tileBackground.getWidth();
            int tileHeight = tileBackground.getHeight();
            int count0 = getHeight() / tileHeight + 2;
            int count1 = getWidth() / tileWidth + 1;
            for (int i = 0; i < count1; i++) {
                for (int j = 0; j < count0; j++) {
                    // Translating and then translating back leaves the Graphics origin as the
                    // caller had it after each tile.
                    g.translate(tileWidth * i, tileHeight * j);
                    g.drawImage(tileBackground, 0, 0,
                                Graphics.LEFT | Graphics.TOP);
                    g.translate( -tileWidth * i, -tileHeight * j);
                }
            }
        }
    }

    /**
     * Draws the screen chosen by screenState and always ends by requesting another repaint, so the
     * canvas keeps redrawing while it is shown.
     */
    public void paint(Graphics g) {
        switch (screenState) {
                case 3: {
                    // The red fill covers whatever the background images do not reach.
                    g.setColor(223, 0, 38);
                    g.setClip(0, 0, getWidth(), getHeight());
                    g.fillRect(0, 0, getWidth(), getHeight());
                    // Anchor 0 is treated as top-left, the same placement the DirectGraphics
                    // copies below use.
                    g.drawImage(mainBackground, 0, 0, 0);
                    DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);

                    // The background quarter is mirrored into the other three quarters
                    directGraphics.drawImage(mainBackground,
                                             getWidth() / 2, 0,
                                             0,
                                             DirectGraphics.FLIP_HORIZONTAL);

                    directGraphics.drawImage(mainBackground,
                                             0, getHeight() / 2,
                                             0,
                                             DirectGraphics.FLIP_VERTICAL);

                    directGraphics.drawImage(mainBackground,
                                             getWidth() / 2, getHeight() / 2,
                                             0,
                                             DirectGraphics.ROTATE_180);

                    // Drawn after the four background copies so it sits on top of them.
                    g.drawImage(longBackground, 6, 0,
                                Graphics.TOP | Graphics.LEFT);

                    g.setFont(Font.getDefaultFont());
                    g.setColor(0xffffff);
                    // Version text centred 21 pixels in from the right edge and 13 above the
                    // bottom.
                    g.drawString("Demo 1.0", getWidth() - 21, getHeight() - 13,
                                 Graphics.HCENTER | Graphics.TOP);

                    // The arrow at 41 pixels right of centre and its 180-degree copy at 59 pixels
                    // left of centre frame the highlighted item band.
                    g.drawImage(arrowImage, getWidth() / 2 + 41,
                                getHeight() - 42 + 2,
                                0);

                    directGraphics.drawImage(arrowImage,
                                             getWidth() / 2 - 55 - 4,
                                             getHeight() - 42 + 2,
                                             0,
                                             DirectGraphics.ROTATE_180);

                    // The clip stays on the 140x23 band starting 42 pixels above the bottom;
                    // lifting the highlight image by 23 pixels per item shows a different 23-pixel
                    // slice of it there. For menuSelection 2 the image top is at height - 88, so
                    // its rows 46 to 68 are visible.
                    switch (menuSelection) {
                        case 0: {
                            g.setClip(getWidth() / 2 - 70, getHeight() - 42,
                                      140, 23);
                            g.drawImage(selectionHighlight, getWidth() / 2,
                                        getHeight() - 42,
                                        Graphics.TOP | Graphics.HCENTER);
                            break;
                        }
                        case 1: {
                            g.setClip(getWidth() / 2 - 70, getHeight() - 42,
                                      140, 23);
                            g.drawImage(selectionHighlight, getWidth() / 2,
                                        getHeight() - 42 - 23,
                                        Graphics.TOP | Graphics.HCENTER);
                            break;
                        }
                        case 2: {
                            g.setClip(getWidth() / 2 - 70, getHeight() - 42,
                                      140, 23);
                            g.drawImage(selectionHighlight, getWidth() / 2,
                                        getHeight() - 42 - 46,
                                        Graphics.TOP | Graphics.HCENTER);
                            break;
                        }
                        case 3: {
                            g.setClip(getWidth() / 2 - 70, getHeight() - 42,
                                      140, 23);
                            g.drawImage(selectionHighlight, getWidth() / 2,
                                        getHeight() - 42 - 69,
                                        Graphics.TOP | Graphics.HCENTER);
                            break;
                        }
                    }

                    break;
                }
                // About screen: page one while firstPage holds, otherwise page aboutPage, drawn at
                // x 20 instead of 10.
                case 4: {
                    drawBackground(g);
                    g.setColor(0xffffff);
                    if (firstPage) {
                        g.drawString("1/2", getWidth() / 2,
                                     getHeight() - 15,
                                     Graphics.HCENTER | Graphics.TOP);
                        for (int i = 0; i < 7; i++) {
                            g.drawString(aboutTexts[0][i], 10, 10 + i * 20,
                                         Graphics.TOP | Graphics.LEFT);
                        }
                    } else {
                        // The label shows aboutPage itself while the array index is aboutPage - 1,
                        // so a label of 2/2 draws aboutTexts[1].
                        g.drawString(aboutPage + "/2", getWidth() / 2,
                                     getHeight() - 15,
                                     Graphics.HCENTER | Graphics.TOP);
                        for (int i = 0; i < 7; i++) {
                            g.drawString(aboutTexts[aboutPage - 1][i], 20,
                                         10 + i * 20,
                                         Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    g.drawString("翻页", 20, getHeight() - 15,
                                 Graphics.HCENTER | Graphics.TOP);
                    g.drawString("返回", getWidth() - 20, getHeight() - 15,
                                 Graphics.HCENTER | Graphics.TOP);
                    repaint();
                    break;
                }
                // Help screen, laid out like about but with nine lines per page and a page count
                // of four.
                case 5: {
                    drawBackground(g);
                    g.setColor(0xffffff);
                    if (firstPage) {
                        g.drawString("1/4", getWidth() / 2,
                                     getHeight() - 15,
                                     Graphics.HCENTER | Graphics.TOP);
                        for (int i = 0; i < 9; i++) {
                            g.drawString(helpTexts[0][i], 10, 10 + i * 20,
                                         Graphics.TOP | Graphics.LEFT);
                        }
                    } else {
                        // A label of 3/4 draws helpTexts[2], since the index is helpPage - 1.
                        g.drawString(helpPage + "/4", getWidth() / 2,
                                     getHeight() - 15,
                                     Graphics.HCENTER | Graphics.TOP);
                        for (int i = 0; i < 9; i++) {
                            g.drawString(helpTexts[helpPage - 1][i], 10,
                                         10 + i * 20,
                                         Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    g.drawString("翻页", 20, getHeight() - 15,
                                 Graphics.HCENTER | Graphics.TOP);
                    g.drawString("返回", getWidth() - 20, getHeight() - 15,
                                 Graphics.HCENTER | Graphics.TOP);
                    repaint();
                    break;
                }
            }
            repaint();
    }

    /**
     * Handles the game action in the switch first, then the raw codes -6 and -7; both stages run
     * for the same key, so the soft-key checks see any screen change the switch made.
     */
    public void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        System.gc();
        switch (action) {
            // keys without a game action leave the help and about pages
            case 0: {
                if (screenState == 4 || screenState == 5) {
                    screenState = 3;
                    repaint();
                }
                break;
            }
            // Left and right only act on the main menu and wrap through the four items, so left
            // from 0 gives 3 and right from 3 gives 0.
            case LEFT: {
                if (screenState == 3) {
                    if (menuSelection > 0)
                        menuSelection--;
                    else
                        menuSelection = 3;
                    repaint();
                }
                break;
            }
            case RIGHT: {
                if (screenState == 3) {
                    if (menuSelection < 3)
                        menuSelection++;
                    else
                        menuSelection = 0;
                    repaint();
                }
                break;
            }
            // Fire only acts on the main menu.
            case FIRE: {
                if (screenState == 3) {
                    if (menuSelection == 0) {
                        try {
                            // Opening without create fails when the store does not exist yet; only
                            // then is it created and given default records, so an existing store
                            // keeps its contents.
                            recordStore = RecordStore.openRecordStore(
                                    "gameinfo", false);
                        } catch (Exception exception) {
                            try {
                                recordStore = RecordStore.openRecordStore(
                                        "gameinfo", true);
                            } catch (RecordStoreException ex) {
                            }
                            // Seven default strings are passed with indices 1 to 7: a player
                            // label, 10000, three label&10000 entries and two zeros.
                            RecordStoreHelper.saveString(recordStore, "玩家", 1);
                            RecordStoreHelper.saveString(recordStore, "10000", 2);
                            RecordStoreHelper.saveString(recordStore,
                                    "东家&10000", 3);
                            RecordStoreHelper.saveString(recordStore,
                                    "北家&10000", 4);
                            RecordStoreHelper.saveString(recordStore,
                                    "西家&10000", 5);
                            RecordStoreHelper.saveString(recordStore, "0", 6);
                            RecordStoreHelper.saveString(recordStore, "0", 7);
                        }
                        // The store is closed and the field cleared whether it was opened or just
                        // created; if neither open succeeded the field is null here and closing is
                        // skipped.
                        if (recordStore != null) {
                            try {
                                RecordStoreHelper.closeStore(recordStore);
                            } catch (Exception exception1) {
                            }
                            recordStore = null;
                        }
                        // Only the first four scores are set, each to 10000.
                        for (int i = 0; i < 4; i++)
                            if (scores[i] != 10000)
                                scores[i] = 10000;
                        // The new GameCanvas receives this same singleton through getInstance.
                        GameCanvas gameCanvas = new GameCanvas(midlet,
                                getInstance(midlet));
                        midlet.display.setCurrent(gameCanvas);
                    }
                    // Runs for every menu item, even after a game start, so help and about entered
                    // with fire count pages from 1.
                    helpPage = 1;
                    aboutPage = 1;
                    switch (menuSelection) {
                        case 1: {
                            screenState = 5;
                            firstPage = true;
                            repaint();
                            break;
                        }
                        case 2: {
                            screenState = 4;
                            firstPage = true;
                            repaint();
                            break;
                        }
                        case 3: {
                            midlet.exitGame();
                            break;
                        }
                    }
                }
                break;
            }
        }
        // -6 is FullCanvas.KEY_SOFTKEY1, the left soft key; on the main menu it repeats the fire
        // actions, and on help or about it turns the page.
        if (keyCode == -6)
        {
            if (screenState == 3) {
                if (menuSelection == 0) {
                    // Cleared first so that a failed open and create leave it null and the close
                    // below is skipped.
                    recordStore = null;
                    try {
                        recordStore = RecordStore.openRecordStore("gameinfo",
                                false);
                    } catch (Exception exception) {
                        try {
                            recordStore = RecordStore.openRecordStore("gameinfo",
                                    true);
                        } catch (RecordStoreException ex) {
                        }
                        // Same defaults as the fire path plus an eighth string, "0", with index 8.
                        RecordStoreHelper.saveString(recordStore, "玩家", 1);
                        RecordStoreHelper.saveString(recordStore, "10000", 2);
                        RecordStoreHelper.saveString(recordStore, "东家&10000", 3);
                        RecordStoreHelper.saveString(recordStore, "北家&10000", 4);
                        RecordStoreHelper.saveString(recordStore, "西家&10000", 5);
                        RecordStoreHelper.saveString(recordStore, "0", 6);
                        RecordStoreHelper.saveString(recordStore, "0", 7);
                        RecordStoreHelper.saveString(recordStore, "0", 8);
                    }
                    if (recordStore != null) {
                        try {
                            RecordStoreHelper.closeStore(recordStore);
                        } catch (Exception exception1) {
                        }
                        recordStore = null;
                    }
                    for (int i = 0; i < 4; i++)
                        if (scores[i] != 10000)
                            scores[i] = 10000;
                    GameCanvas gameCanvas = new GameCanvas(midlet,
                            getInstance(midlet));
                    midlet.display.setCurrent(gameCanvas);

                }
                // Entering help or about here sets screenState and firstPage before the paging
                // check below, so the same key press also turns the page; with helpPage at 1, help
                // opens showing 2/4 and helpTexts[1].
                if (menuSelection == 1) {
                    screenState = 5;
                    firstPage = true;
                    repaint();
                }
                if (menuSelection == 2) {
                    screenState = 4;
                    firstPage = true;
                    repaint();
                }
                if (menuSelection == 3) {
                    midlet.exitGame();
                }
            }
            // Paging runs only while firstPage is true and then clears it; helpPage wraps from 5
            // to 1 and aboutPage from 3 to 1, so from helpPage 4 the next turn shows page 1.
            if (firstPage) {
                if (screenState == 5) {
                    System.out.println("help key");
                    helpPage++;
                    firstPage = false;
                    if (helpPage == 5) {
                        helpPage = 1;
                    }
                    repaint();
                }
                if (screenState == 4) {
                    System.out.println("aboat key");
                    aboutPage++;
                    firstPage = false;
                    if (aboutPage == 3) {
                        aboutPage = 1;
                    }
                    repaint();
                }
            }
        }
        // -7 is FullCanvas.KEY_SOFTKEY2, the right soft key; on help or about it resets firstPage
        // so page one shows next time, and it makes this canvas current without changing
        // screenState itself.
        if ( keyCode == -7)
        {
            if ((screenState == 4 || screenState == 5)) {
                firstPage = true;
                midlet.display.setCurrent(this);
            }
        }
    }

    /**
     * Returns null instead of throwing when the resource cannot be read, so a missing file leaves
     * its image field null.
     */
    private Image loadImage(String imageFile) {
        Image newImage = null;
        try {
            newImage = Image.createImage(imageFile);
        } catch (IOException e) {}
        return newImage;
    }

}
