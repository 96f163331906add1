/*
 * Runs the main menu and a browsable table of scoring hands on a Nokia full-screen canvas, then
 * hands control to the round screen. Key presses in keyPressed change shared static state (menu
 * stage, in-game and paused flags, cursor and page), and paint draws one of three views from that
 * state: the menu with an arrow, a two-column list of hands, or the tiles of one hand. Starting or
 * continuing a game fills the four seat scores from MenuCanvas.scores, which loadSave refreshes
 * from the "gameinfo" record store when continuing. showRoundScreen then creates or restarts the
 * MahjongCanvas and makes it current.
 */
package net.obranor.mj.game;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import net.obranor.mj.MJmidlet;

/**
 * Most state is static, so a second instance shares stage, scores, picked and the flags with the
 * first; only phase, previous, the cursor, mode and the record store handle are per instance.
 */
public class GameCanvas extends FullCanvas {
    /**
     * Holds the highlighted menu item from 0 to 4; UP and DOWN clamp it to that range only while
     * the menu is showing.
     */
    private static int stage = 0; //当前的游戏状态（menu界面）
    private int phase;
    /**
     * Computed on the first paint to centre a 110-pixel-wide area horizontally, with a fixed top
     * margin of 10.
     */
    private static int offsetX, offsetY; //起始坐标
    private static boolean needsInit;
    public static boolean active;
    /**
     * Six flags, one per candidate entry; the start action sets the first three to 1 and then
     * drops the array once they are collected.
     */
    private static byte[] picked = null;// 选择情况
    /**
     * Filled by the start action with the Integer positions of every flag set to 1 in picked, in
     * ascending order, so it holds 0, 1 and 2.
     */
    private static Vector selectedIndexes;
    private static MJmidlet midlet;
    private Displayable previous;
    /**
     * 记录分数的数组
     */
    public static int[] scores;
    int handIndex;
    public static int turn;
    public static int round;
    public static int index = 0;
    /**
     * True only when the start action was taken from stage 2.
     */
    public static boolean freePlay;

    /**
     * While false the menu is drawn; while true the hand table is drawn and the arrow keys move
     * the table cursor instead of the menu stage.
     */
    private static boolean inGame;//判断是否是正式开始游戏
    private static boolean paused;

    private RecordStore recordStore = null;


    /**
     * Each row is a hand name, its fan value as text, and a '*'-separated list of tile codes that
     * index MenuCanvas.tileFrames; there are 36 rows, shown 18 per page as 9 rows by 2 columns.
     */
    private static String[][] handTable = new String[][]{{"十三幺", "88", "11*19*21*29*31*39*5*6*7*1*2*3*4*4*"},
            {"大四喜", "88", "1*1*1*2*2*2*3*3*3*4*4*4*24*24*"},
            {"大三元", "88", "11*12*13*5*5*5*6*6*6*7*7*7*35*35*"},
            {"九莲宝灯", "88", "11*11*11*12*13*14*15*16*17*18*19*19*19*"},
            {"连七对", "88", "31*31**32*32*33*33*34*34*35*35*36*36*37*37*"},
            {"绿一色", "88", "22*23*24*26*26*26*28*28*28*6*6*6*24*24*"},
            {"四杠", "88", "18*18*18*18*23*23*23*23*37*37*37*37*5*5*5*5*6*6*"},
            {"小四喜 ", "64", "22*23*24*1*1*1*2*2*2*3*3*3*4*4*"},
            {"小三元 ", "64", "11*12*13*25*25*25*5*5*5*7*7*7*6*6*"},
            {"清幺九", "64", "11*11*11*21*21*21*29*29*29*39*39*39*19*19*"},
            {"一色双龙会", "64", "21*22*23*21*22*23*24*25*26*27*28*29*25*25*"},
            {"字一色", "64", "1*1*1*2*2*2*5*5*5*6*6*6*4*4*"},
            {"四暗刻", "64", "19*19*19*21*21*21*27*27*27**3*3*3*35*35*"},
            {"一色四节高", "48", "23*23*23*24*24*24*25*25*25*26*26*26*35*35"},
            {"一色四同顺", "48", "23*24*25*23*24*25*23*24*25*23*24*25*35*35*"},
            {"一色四步高", "32", "21*22*23*23*24*25*25*26*27*27*28*29*32*32*"},
            {"混幺九", "32", "19*19*19*39*39*39*7*7*7*5*5*5*6*6*"},
            {"三杠", "32", "12*12*12*12*34*34*34*34*23*24*25*5*5*5*19*19*"},
            {"七对", "24", "12*12*13*13*34*34*39*39*5*5*6*6*7*7*"},
            {"七星不靠", "24", "13*16*19*31*34*37*25*1*2*3*4*5*6*7*"},
            {"全双刻 ", "24", "16*16*16*24*24*24*28*28*28*34*34*34*38*38*"},
            {"全大", "24", "19*19*19*37*38*39*27*28*29*28*28*39*39*"},
            {"全中", "24", "14*15*16*24*25*26*34*35*36*36*36*"},
            {"全小", "24", "11*11*11*13*13*13*21*21*21*22*22*22*33*33*"},
            {"一色三节高", "24", "15*15*15*16*16*16*17*17*17*37*38*39*21*21*"},
            {"一色三同顺 ", "24", "15*16*17*15*16*17*15*16*17*37*38*39*21*21*"},
            {"清一色", "24", "21*22*23*24*24*24*25*26*27*28*28*28*29*29*"},
            {"青龙", "16", "11*12*13*14*15*16*17*18*19*25*26*27*5*5*"},
            {"一色三步高", "16", "11*12*13*13*14*15*15*16*17*25*26*27*5*5*"},
            {"全带五", "16", "13*14*15*15*16*17*34*35*36*25*25*25*35*35*"},
            {"三色双龙会 ", "16", "11*12*13*17*18*19*31*32*33*37*38*39*25*25*"},
            {"三暗刻", "16", "13*13*13*17*18*19*31*31*31*5*5*5*25*25*"},
            {"三同刻", "16", "13*13*13*23*23*23*33*33*33*36*37*38*5*5*"},
            {"十三不靠 ", "12", "11*14*17*32*35*23*26*29*3*2*1*5*6*7*"},
            {"组合龙", "12", "11*14*17*32*35*38*23*26*29*25*26*27*6*6*"},
            {"大于五 ", "12", "17*18*19*36*36*36*39*39*39*26*27*28*29*29*"}};
    /**
     * 光标位置
     */
    private int cursorX = 0;
    /**
     * cursorX is a row of the whole table counted across both pages (0 to 8 on page 0, 9 to 17 on
     * page 1) and cursorY is the column, 0 or 1.
     */
    private int cursorY = 0;

    /**
     * 光标范围：0 或 1，切换时光标起点分别为 0 和 9
     */
    private int mode = 0;

    /**
     * Allocates the four seat scores and the six pick flags, requests a first-paint initialisation
     * and opens on menu item 0.
     */
    public GameCanvas(MJmidlet m, Displayable previous) {
        midlet = m;
        this.previous = previous;
        scores = new int[4];
        needsInit = true;
        picked = new byte[6];
        setState(0, 0);

    }

    /**
     * Game actions are handled first, then the raw key codes 51 and 49 (the number keys 3 and 1)
     * and -6, the value of FullCanvas.KEY_SOFTKEY1, which repeats the FIRE menu action.
     */
    public void keyPressed(int key) {

        int keyState = getGameAction(key);
        System.gc();
        switch (keyState) {
            case Canvas.UP:
                // Each of the checks below is independent: on the menu only the stage moves, in
                // the list only the cursor moves, and neither moves while a hand is open.
                if (stage > 0 && !inGame && !paused) {
                    stage--;
                }
                if (cursorX > 0 && inGame && !paused && mode == 0) {
                    cursorX--;

                }
                if (cursorX > 9 && inGame && !paused && mode == 1) {
                    cursorX--;

                }
                repaint();
                break;
            case Canvas.LEFT:

                if (cursorY > 0 && inGame && !paused) {
                    cursorY--;
                }

                repaint();
                break;
            case Canvas.RIGHT:

                if (cursorY < 1 && inGame && !paused) {
                    cursorY++;
                }

                repaint();
                break;
            case Canvas.FIRE:
                // Opening a hand happens from the list, where stage stays at 3, so the stage-3
                // branch below also runs and only sets inGame again.
                if (inGame && !paused) {
                    paused = true;
                    repaint();
                }
                if (stage == 0 || stage == 1 || stage == 2) {
                    for (int i = 0; i < 3; i++) {
                        picked[i] = 1;
                    }
                    selectedIndexes = new Vector(5);
                    int c = 0;
                    for (int i = 0; i < picked.length; i++) {
                        if (picked[i] == 1) {
                            selectedIndexes.addElement(new Integer(i));
                            c++;
                        }
                    }
                    if (c == 3) {

                        picked = null;
                        System.gc();
                        Thread.yield();
                        if (stage == 1)
                            loadSave();
                        // A seat score is filled only when all four are still zero. With selected
                        // indexes 0, 1, 2, seat 1 gets MenuCanvas.scores[2], seat 2 gets [1], seat
                        // 3 gets [0] and seat 0 gets the player's score in [3].
                        if (scores[0] == 0 && scores[1] == 0 && scores[2] == 0 && scores[3] == 0) {
                            scores[0] = MenuCanvas.scores[3];
                            scores[1] = MenuCanvas.scores[Integer.parseInt(getSelected().elementAt(2).toString())];
                            scores[2] = MenuCanvas.scores[Integer.parseInt(getSelected().elementAt(1).toString())];
                            scores[3] = MenuCanvas.scores[Integer.parseInt(getSelected().elementAt(0).toString())];
                            turn = 0;
                            round = 0;
                            index = 0;
                        }
                        // Continuing overrides the round, turn and index with the saved values
                        // loaded into MenuCanvas.scores[4] to [6]; a new game keeps the zeros set
                        // above.
                        if (stage == 1) {
                            round = MenuCanvas.scores[4];
                            turn = MenuCanvas.scores[5];
                            index = MenuCanvas.scores[6];
                        }
                        freePlay = stage == 2;
                        showRoundScreen(0);
                    }
                } else if (stage == 3) {
                    inGame = true;
                    repaint();
                } else if (stage == 4) {
                    Thread.yield();
                    midlet.display.setCurrent(MenuCanvas.getInstance(midlet));
                }


                break;
            case Canvas.DOWN:

                if (stage < 4 && !inGame && !paused) {
                    ++stage;
                }
                // Row limits per page: page 0 stops at 8; page 1 increments while cursorX is at
                // most 16, so it stops at 17, the last row of the 36-entry table.
                if (cursorX < 8 && inGame && !paused && mode == 0) {
                    cursorX++;

                }
                if (cursorX <= 16 && inGame && !paused && mode == 1) {
                    cursorX++;
                }
                repaint();
                break;
        }
        // Key 3 steps back one level: from an open hand to the list, or from the list to the menu.
        if (key == 51) {
            if (paused) {
                paused = false;
                repaint();
            } else if (inGame) {
                inGame = false;
                repaint();
            }
        }

        // Key 1 flips between the two pages and puts the cursor on the first row of the new page,
        // 0 or 9; the column is kept.
        if (key == 49 && inGame && !paused) {
            if (mode == 0) {
                mode = 1;
                cursorX = 9;
            } else {
                mode = 0;
                cursorX = 0;
            }
            repaint();
        }
        if (key == -6) {
            if (stage == 0 || stage == 1 || stage == 2) {
                for (int i = 0; i < 3; i++) {
                    picked[i] = 1;
                }
                selectedIndexes = new Vector(5);
                int c = 0;
                for (int i = 0; i < picked.length; i++) {
                    if (picked[i] == 1) {
                        selectedIndexes.addElement(new Integer(i));
                        c++;
                    }
                }
                if (c == 3) {

                    picked = null;
                    System.gc();
                    Thread.yield();
                    if (stage == 1)
                        loadSave();
                    if (scores[0] == 0 && scores[1] == 0 && scores[2] == 0 && scores[3] == 0) {
                        scores[0] = MenuCanvas.scores[3];
                        scores[1] = MenuCanvas.scores[Integer.parseInt(getSelected().elementAt(2).toString())];
                        scores[2] = MenuCanvas.scores[Integer.parseInt(getSelected().elementAt(1).toString())];
                        scores[3] = MenuCanvas.scores[Integer.parseInt(getSelected().elementAt(0).toString())];
                        turn = 0;
                        round = 0;
                        index = 0;
                    }
                    if (stage == 1) {
                        round = MenuCanvas.scores[4];
                        turn = MenuCanvas.scores[5];
                        index = MenuCanvas.scores[6];
                    }
                    freePlay = stage == 2;
                    showRoundScreen(0);
                }


            } else if (stage == 3) {
                inGame = true;
                repaint();
            } else if (stage == 4) {
                Thread.yield();
                midlet.display.setCurrent(MenuCanvas.getInstance(midlet));
            }
        }
    }

    /**
     * Prints the label stored in record 1 next to the player's score, then the east, north and
     * west seats, then the saved round and circle counts.
     */
    private void logScores(String si, int[] scores) {
        System.out.println("载入分值");
        System.out.println(si + ":" + scores[3] + "分" + "\n");
        System.out.println("东家:" + scores[0] + "分" + "\n");
        System.out.println("北家:" + scores[1] + "分" + "\n");
        System.out.println("西家:" + scores[2] + "分" + "\n");
        System.out.println("轮数:" + MenuCanvas.scores[4]);//轮数
        System.out.println("圈数:" + MenuCanvas.scores[5]);//圈数
    }

    /**
     * 读取存档：记录2为玩家分值，3-5为各家"风位&分值"，6-8为局数、圈数和剧情
     */
    private void loadSave() {
        try {
            recordStore = RecordStore.openRecordStore("gameinfo", false);
            // Reads records 2 to 8, stopping early once the next record ID is reached so a shorter
            // store loads only the records it has. Record 2 goes to MenuCanvas.scores[3], records
            // 3 to 5 go to [0] to [2], and records 6 to 8 go to [4] to [6].
            for (int i = 2; i <= 8 && i < recordStore.getNextRecordID(); i++) {
                String record = RecordStoreHelper.readString(recordStore, i);
                // The value is the text after the first '&'. With no '&', indexOf gives -1, so the
                // whole record is parsed; a non-numeric value throws and ends the load with the
                // earlier entries already written.
                int value = Integer.parseInt(record.substring(record.indexOf('&') + 1));
                if (i == 2) {
                    MenuCanvas.scores[3] = value;
                } else if (i < 6) {
                    MenuCanvas.scores[i - 3] = value;
                } else {
                    MenuCanvas.scores[i - 2] = value;
                }
            }
            logScores(RecordStoreHelper.readString(recordStore, 1), MenuCanvas.scores);
            RecordStoreHelper.closeStore(recordStore);
        } catch (Exception e) {
            System.out.println(e);
            try {
                recordStore.closeRecordStore();
            } catch (Exception ex) {
            }
        }
        recordStore = null;
    }

    public void paint(Graphics g) {
        // Runs once per needsInit request, painting a pale background and fixing the offsets
        // before any view is drawn.
        if (needsInit) {

            g.setColor(0x00FFF5B3);
            g.fillRect(0, 0, getWidth(), getHeight());
            offsetX = (getWidth() - 110) / 2;
            offsetY = 10;
            needsInit = false;
        }
        if (!inGame) {
            g.setColor(0xDF0026);
            g.setClip(0, 0, getWidth(), getHeight());
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setClip(0, 0, getWidth(), getHeight());
            // One background image is drawn into the four quadrants, plain, mirrored left-right,
            // mirrored top-bottom and rotated 180 degrees, which gives a symmetric full-screen
            // backdrop.
            g.drawImage(MenuCanvas.mainBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            dg.drawImage(MenuCanvas.mainBackground, getWidth() / 2, 0, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
            dg.drawImage(MenuCanvas.mainBackground, 0, getHeight() / 2, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_VERTICAL);
            dg.drawImage(MenuCanvas.mainBackground, getWidth() / 2, getHeight() / 2, Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_180);

            g.drawImage(MenuCanvas.menuBg, getWidth() / 2 - 35, getHeight() / 2 - 75, Graphics.TOP | Graphics.LEFT);
            int length = picked.length;
            // The arrow sits 32 pixels lower per menu item: y is height/2 - 72 + 32 * stage, so
            // stage 3 gives height/2 + 24.
            if (stage == 0) {
                g.drawImage(MenuCanvas.arrowImage, getWidth() / 2 - 59, getHeight() / 2 - 72, Graphics.TOP | Graphics.LEFT);

            }
            if (stage == 1) {
                g.drawImage(MenuCanvas.arrowImage, getWidth() / 2 - 59, getHeight() / 2 - 40, Graphics.TOP | Graphics.LEFT);

            }
            if (stage == 2) {
                g.drawImage(MenuCanvas.arrowImage, getWidth() / 2 - 59, getHeight() / 2 - 8, Graphics.TOP | Graphics.LEFT);
            }
            if (stage == 3) {
                g.drawImage(MenuCanvas.arrowImage, getWidth() / 2 - 59, getHeight() / 2 + 24, Graphics.TOP | Graphics.LEFT);
            }
            if (stage == 4) {
                g.drawImage(MenuCanvas.arrowImage, getWidth() / 2 - 59, getHeight() / 2 + 56, Graphics.TOP | Graphics.LEFT);
            }
        } else if (inGame && !paused) {
            g.setColor(0xDF0026);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xFFFFFF);
            for (int row = 0; row < 9; row++) {
                for (int col = 0; col < 2; col++) {
                    // Row r and column c of page m show entry (m * 9 + r) * 2 + c. For example,
                    // page 1, row 0, column 1 shows entry 19.
                    String[] hand = handTable[(mode * 9 + row) * 2 + col];
                    g.drawString(hand[0] + " " + hand[1] + "番", 4 + col * 88, 10 + row * 22, Graphics.TOP | Graphics.LEFT);
                }
            }
            // The highlight uses the row within the current page (cursorX - mode * 9) and the
            // column cursorY, on the same 88-by-22 grid as the text.
            g.drawRect(2 + cursorY * 88, 8 + (cursorX - mode * 9) * 22, 86, 20);
        } else if (inGame) {
            g.setColor(0xDF0026);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xFFFFFF);
            // cursorX already counts rows across both pages, so cursorX * 2 + cursorY is the same
            // entry the list highlighted; for example, cursorX 10 and cursorY 1 give entry 21.
            String[] hand = handTable[cursorX * 2 + cursorY];
            g.drawString(hand[0], 10, 10, Graphics.TOP | Graphics.LEFT);
            g.drawString(hand[1] + "番", 10, 30, Graphics.TOP | Graphics.LEFT);
            int n = 0;
            // Splits the tile list on '*' without allocating an array. Empty pieces from "**" or a
            // trailing '*' are skipped, and a last piece without a '*' runs to the end of the
            // string.
            for (int start = 0, end; start < hand[2].length(); start = end + 1) {
                end = hand[2].indexOf('*', start);
                if (end < 0) {
                    end = hand[2].length();
                }
                if (end > start) {
                    // Tiles are laid out 14 per row, 12 pixels apart, with rows 20 pixels apart;
                    // the 16th tile (n = 15) lands at x 16, y 80.
                    g.drawImage(MenuCanvas.tileFrames[Integer.parseInt(hand[2].substring(start, end))], 4 + n % 14 * 12, 60 + n / 14 * 20, Graphics.TOP | Graphics.LEFT);
                    n++;
                }
            }
        }
    }

    /**
     * Writes the static stage through this instance, so every instance sees the new menu item.
     */
    private void setState(int phase, int state) {
        this.phase = phase;
        this.stage = state;
        repaint();
    }

    public static Vector getSelected() {
        return selectedIndexes;
    }

    public static void releaseMemory() {
        System.gc();
        Thread.yield();
    }

    /**
     * The round parameter shadows the static field of the same name; an existing canvas is reset
     * to it and its thread restarted, and the display is switched only if that canvas is not
     * already current.
     */
    public static void showRoundScreen(int round) {
        if (midlet.gameCanvas == null) {
            midlet.gameCanvas = new MahjongCanvas(midlet, round);
        } else {
            midlet.gameCanvas.reset(round);
            midlet.gameCanvas.startThread();
        }
        if (midlet.display.getCurrent() != midlet.gameCanvas)
            midlet.display.setCurrent(midlet.gameCanvas);
    }


    /**
     * Zeroes the four entries before dropping the field, so any other holder of the same array
     * also sees zeros; the next GameCanvas constructor allocates a fresh array.
     */
    public static void clearScores() {
        if (scores != null && scores.length > 0) {
            for (int i = 0; i < 4; i++) {
                scores[i] = 0;
            }
        }
        scores = null;
    }

}
