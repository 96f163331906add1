/*
 * Runs one four-seat mahjong round on a full-screen Nokia canvas, plus the story and result
 * screens of a staged tournament around it. Seat 0 is played with the keypad and seats 1 to 3 by
 * HandAnalyzer. A 136-tile wall is shuffled and dealt, then paint() acts as the state machine:
 * each repaint advances play according to gameState, while keyPressed() moves cursors and switches
 * states. A background thread keeps repainting and waits on the canvas monitor while the player
 * chooses a discard. Most drawing goes to an off-screen image that is copied to the screen. Wins
 * are scored with FanCalculator, settled into GameCanvas.scores and saved to a record store.
 */
package net.obranor.mj.game;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import mahjong.FanCalculator;
import mahjong.HandAnalyzer;
import mahjong.IntStack;
import mahjong.MahjongHand;
import net.obranor.mj.MJmidlet;

/**
 * Extends FullCanvas for a screen without the system soft-key bar, so the left soft key reaches
 * keyPressed as key code -6. Implements Runnable for the repaint thread started by startThread.
 * Many fields are static, so seat, layout and claim state outlive one instance and carry into the
 * next canvas built for a new round.
 */
public class MahjongCanvas extends FullCanvas implements Runnable {
    /**
     * The thread running run(). It is dropped, together with running = false, when a round ends as
     * drawn or after a win is settled.
     */
    private Thread gameThread;
    /**
     * Loop condition of run(). It is set under the canvas lock in startThread before the thread
     * starts, so the first loop check sees true.
     */
    private boolean running;
    /**
     * True while the player must pick a tile. run() waits on the canvas monitor while it holds,
     * and key handling only moves the hand cursor when it is set. drawDiscard clears it and calls
     * notify to wake the thread.
     */
    private boolean awaitingInput;
    /**
     * Set by hideNotify and the pause key, cleared by showNotify and on resume. It is volatile so
     * that waitWhilePaused, spinning on the repaint thread, sees writes made on the UI thread.
     */
    public volatile boolean hidden = false;
    /**
     * Graphics of backImage. The table, hands, piles and melds are drawn here and persist between
     * frames. paint copies backImage to the screen and draws cursors and menus on top of the copy.
     */
    private Graphics backBuffer;
    private Image backImage;
    private int canvasWidth;
    private int canvasHeight;
    /**
     * Current step of the state machine in paint and keyPressed, compared against numeric
     * literals. For example, 3 draws for the next seat, 4 waits for the player's discard, 6 shows
     * the claim menu, 8 performs a discard and 10 plays the win animation. Values 60, 130, 180 and
     * 190 have no named constant: 60 resumes after pause, 130 settles scores, and 180 and 190 page
     * the discard piles.
     */
    private int gameState;
    /**
     * Names for gameState values; each equals the paint case that handles it, e.g.
     * STATE_CLAIM_MENU is 6 and STATE_DRAWN_GAME is 11.
     */
    private static final byte STATE_STORY = 13;
    private static final byte STATE_DEAL = 0;
    private static final byte STATE_PAUSE_MENU = 2;
    private static final byte STATE_NEXT_TURN = 3;
    private static final byte STATE_PLAYER_TURN = 4;
    private static final byte STATE_CHEAT = 12;
    private static final byte STATE_END = 20;
    private static final byte STATE_WIN_PROMPT = 22;
    private static final byte STATE_CLAIM_ACTION = 5;
    private static final byte STATE_CLAIM_MENU = 6;
    private static final byte STATE_SELECT_DISCARD = 7;
    private static final byte STATE_DISCARD = 8;
    private static final byte STATE_CHOW_SELECT = 9;
    private static final byte STATE_WIN_ANIM = 10;
    private static final byte STATE_WIN_BADGE = 14;
    private static final byte STATE_WIPE_TO_RESULT = 17;
    private static final byte STATE_WIPE_TO_DEAL = 15;
    private static final byte STATE_WIPE_TO_STORY = 16;
    private static final byte STATE_STAGE_RESULT = 18;
    private static final byte STATE_SCORE_BOARD = 120;
    private static final byte STATE_TOTALS = 90;
    private static final byte STATE_DRAWN_GAME = 11;
    // background is tiled with 24x24 images: bgCols columns, bgRows rows
    private final int bgRows = 10;
    /**
     * With 24-pixel images, 9 columns and 10 rows cover 216 by 240 pixels.
     */
    private final int bgCols = 9;
    /**
     * Shuffled wall of 136 tiles; normal draws take index 0, so the front of the wall is the next
     * tile.
     */
    private MahjongHand wallStack;
    /**
     * Seat 0, the player's hand, sorted after each change so the row reads in tile order.
     */
    private MahjongHand handStack;
    /**
     * Computer hands: rightHand is seat 1, topHand seat 2 and leftHand seat 3, the order nextSeat
     * visits them after seat 0.
     */
    private MahjongHand rightHand;
    private MahjongHand topHand;
    private MahjongHand leftHand;
    private HandAnalyzer ruleChecker;
    /**
     * Meld tiles shown for each seat, three tile codes per pung or chow, rebuilt by applyMeld from
     * the hand. The Kongs stacks hold one code per kong, each drawn as four tiles.
     */
    private IntStack playerMelds;
    private IntStack rightMelds;
    private IntStack topMelds;
    private IntStack leftMelds;
    private IntStack playerKongs;
    private IntStack rightKongs;
    private IntStack topKongs;
    private IntStack leftKongs;
    /**
     * Tile image sizes in pixels. The drawing code writes the same values as literals: player
     * tiles step 12 pixels across and are 18 high, top tiles step 10, side tiles step 11, and
     * discards and melds step 10.
     */
    private static final int TILE_W = 12;
    private static final int TILE_H = 18;
    private static final int TOP_TILE_W = 10;
    private static final int SIDE_TILE_W = 15;
    private static final int SIDE_BACK_W = 6;
    private static final int TOP_BACK_H = 16;
    private static final int SIDE_STEP = 11;
    private static final int MELD_TILE_W = 10;
    private static final int MARGIN = 8;
    private static final int ROW_OFFSET = 9;
    private static final int DISCARD_W = 12;
    private static final int DISCARD_SIDE_H = 10;
    private static final int DISCARD_SIDE_W = 15;
    private static final int DISCARD_TOP_W = 10;
    private static final int DRAW_MARK_W = 14;
    private static final int EDGE_H = 4;
    /**
     * Three seat labels, picked by numbers parsed from GameCanvas.getSelected(); an element must
     * parse to 0, 1 or 2 to index them.
     */
    private final String[] windNames = new String[]{"\u4e1c\u5bb6", "\u5317\u5bb6", "\u897f\u5bb6"};
    /**
     * Tiles that fit in one row of a hand: 7, 10 or 13, chosen by computeLayout from the canvas
     * width.
     */
    private static int tileWidthFactor;
    /**
     * When set, hands longer than tileWidthFactor wrap into a second overflow row and the cursor
     * may move into it. It is cleared whenever the player's hand fits in one row.
     */
    private boolean wideFlag;
    /**
     * Cheat uses left in the current stage. State 13 sets it from GameCanvas.turn, and each
     * completed GAME_C cycle takes one.
     */
    public static int drawRound;
    /**
     * handX and handY place the first row of the player's hand, overflowX and overflowY its second
     * row; the top, left and right fields do the same for the other seats.
     */
    private int handX;
    private int handY;
    private int overflowX;
    private int overflowY;
    private int topHandX;
    private int topHandY;
    private int topOverflowX;
    private int topOverflowY;
    private int leftHandX;
    private int leftHandY;
    private int leftOverflowX;
    private int leftOverflowY;
    private int rightHandX;
    private int rightHandY;
    private int rightOverflowX;
    private int rightOverflowY;
    /**
     * Right edge of the player's row, handX + tileWidthFactor * 12. Shorter hands are
     * right-aligned to it, and the freshly drawn tile is drawn 2 pixels past it.
     */
    public static int handEndX;
    /**
     * Next discard position for each pile. The player's pile grows rightward from x 50 and the top
     * pile leftward from x 110. The right pile grows upward from y 130 and the left pile downward
     * from y 80, 10 pixels a tile.
     */
    private static int playerDiscardX;
    /**
     * Running positions used while animateTake redraws an earlier page, so the discard positions
     * are left unchanged.
     */
    private static int playerScrollX;
    private static int rightDiscardX;
    private static int rightScrollY;
    private static int topDiscardX;
    private static int topScrollX;
    private static int leftDiscardX;
    private static int leftScrollY;
    private static int playerDiscardY;
    private static int rightDiscardY;
    private static int topDiscardY;
    private static int leftDiscardY;
    protected static int scrollX = 0;
    protected static int scrollY = 0;
    /**
     * Where drawDrawnTile shows the face-down marker of a drawn tile: turnX/turnY for seat 1,
     * statusX/statusY for seat 2 and markerX/markerY for seat 3.
     */
    private static int turnX;
    private static int turnY;
    private static int statusX;
    private static int statusY;
    private static int markerX;
    private static int markerY;
    /**
     * Meld row positions. The player's row starts 12 pixels right of handX and sits just above the
     * hand. Set once by layoutHand.
     */
    private static int playerMeldX;
    private static int playerMeldY;
    private static int topMeldX;
    private static int topMeldY;
    private static int leftMeldX;
    private static int sideMeldY;
    private static int rightMeldX;
    private static int rightMeldEndY;
    /**
     * Guards the one-time placement of the meld rows in layoutHand. Because it is static and never
     * set back to true, the first positions computed stay for later rounds and later canvases.
     */
    private static boolean layoutPending = true;
    /**
     * Page fields hold the discard row currently shown, and Rows fields the number of full
     * six-tile rows before the newest one. drawDiscardPile sets page = rows so the newest row is
     * on screen, and the UP and DOWN keys page between them.
     */
    private static int playerPage = 0;
    private static int topPage = 0;
    private static int rightPage = 0;
    private static int leftPage = 0;
    private static int topRows;
    private static int rightRows;
    private static int leftRows;
    public Image imageTop;
    public Image imageMid;
    public Image imageLogo;
    public Image imageUnused;
    public Image imageBg;
    /**
     * Dealer seat for this round. paint state 0 starts turnSeat one seat before it so the first
     * advanceTurn lands on the dealer. The FIRE key on the totals screen moves it on by one for
     * the next round.
     */
    private static int seat;
    /**
     * Seat whose turn is running, 0 to 3; -1 before the first deal.
     */
    private static int turnSeat = -1;
    /**
     * Seat to continue from when the player passes in the claim menu; 0 means the offer came
     * during the player's own draw.
     */
    private static int returnSeat = -1;
    /**
     * Seat that claimed a meld or won. applyMeld hands the turn to it, and the score board, win
     * badge and settlement read it.
     */
    private static int pendingTurn = -1;
    /**
     * What a claim resolved to: 1 win, 2 kong, 3 pung, 4 chow, -1 nothing. applyMeld acts on 2 to
     * 5, and drawSeatTiles shows one tile fewer for 3 and 4.
     */
    private int pendingAction = -1;
    /**
     * Which claim buttons to enable. Each check copies them into claimFlags: chow to slot 0, pung
     * 1, kong 2, win 3; slot 4, pass, is set by every check.
     */
    private static boolean canKong = false;
    private static boolean canPung = false;
    private static boolean canChow = false;
    private static boolean canWin = false;
    /**
     * Row chosen in the chow selection box: 0 to 1 for two options, 0 to 2 for three.
     */
    static int chowCursor = 0;
    private boolean menuRedraw;
    /**
     * Screen position of the selection frame. cursorStartX is the left end of the main row, and
     * cursorMinX and cursorEndX are the ends of the overflow row.
     */
    private static int cursorX;
    private static int cursorY;
    private static int cursorStartX;
    private static int cursorMinX;
    private static int cursorEndX;
    /**
     * True while the cursor is on the main row, false while it is on the overflow row.
     */
    protected static boolean handCursor = true;
    /**
     * Lets state 4 refresh the remaining-tile counter on the first frame of a wait; FIRE sets it
     * again.
     */
    private static boolean firstDraw = true;
    /**
     * Five claim slots, 1 where an option applies. LEFT and RIGHT in the claim menu skip slots
     * that are 0.
     */
    private static byte[] claimFlags;
    /**
     * Claim menu selection 0 to 4, matching claimFlags slots. It is reset to 4, pass, after every
     * choice, so pass is the default.
     */
    private static int menuIndex;
    /**
     * Chow choices from findChowCandidates, as triples of tile codes. countNonZero gives 3, 6 or 9
     * for one, two or three choices, which works because no tile code is 0.
     */
    private static int[] chowOptions;
    /**
     * Tiles the player can make a concealed kong with, from findKongTiles. Slot 0 is used, and
     * slots 0 to 2 are zeroed once taken.
     */
    private static int[] kongTiles;
    /**
     * Nine candidate draws cycled by the cheat animation. Slot 4 is searched for a tile that helps
     * a pung or chow, and slot 8 for one that completes a win.
     */
    private static int[] cheatTiles;
    /**
     * Story pages, one array per GameCanvas.index value from 0 to 11. State 13 shows two lines at
     * a time starting at storyLine.
     */
    String[][] storyLines = new String[][]{{"\u6b22\u8fce\u5404\u4f4d\u53c2\u52a0\u4e00\u5e74\u4e00\u5ea6\u7684\u4e2d",
            "\u56fd\u9f99\u8d85\u7ea7\u9ebb\u5c06\u6bd4\u8d5b\uff0c\u60f3\u4e00\u5c55",
            "\u9ebb\u5c06\u8eab\u624b\u5417\uff1f\u60f3\u6210\u4e3a\u81f3\u5c0a\u8d4c",
            "\u738b\u5417\uff1f\u5feb\u6765\u53c2\u52a0\u6bd4\u8d5b\u5427\u3002"},
            {"\u8fd9\u91cc\u662f\u7384\u6b66\u8d5b\u573a\uff0c\u53ea\u8981\u4f60\u4e0d",
            "\u662f\u6700\u5dee\u7684\u54ea\u4e2a\uff0c\u4fbf\u53ef\u4ee5\u664b\u7ea7",
            "\u5230\u4e0b\u4e00\u8f6e\u6bd4\u8d5b\u3002"},
            {"\u606d\u559c\u4f60\u83b7\u5f97\u6b64\u573a\u6bd4\u8d5b\u7684\u80dc\u5229",
            "\uff0c\u767d\u864e\u4e4b\u95e8\u4e3a\u4f60\u6253\u5f00\u3002"},
            {"\u8fd9\u91cc\u662f\u767d\u864e\u8d5b\u573a\uff0c\u53ea\u6709\u524d\u4e24",
            "\u540d\u9009\u624b\u624d\u80fd\u664b\u7ea7\uff0c\u4e00\u5207\u5c31\u770b",
            "\u4f60\u7684\u8868\u6f14\u4e86\u3002"},
            {"\u606d\u559c\u4f60\u83b7\u5f97\u6b64\u573a\u6bd4\u8d5b\u7684\u80dc\u5229",
            "\uff0c\u6731\u96c0\u4e4b\u95e8\u4e3a\u4f60\u6253\u5f00\u3002"},
            {"\u8fd9\u91cc\u662f\u6731\u96c0\u8d5b\u573a\uff0c\u867d\u7136\u89c4\u5219",
            "\u548c\u767d\u864e\u4e00\u6837\uff0c\u4f46\u4f60\u8981\u65f6\u523b\u5c0f", "\u5fc3\u3002"},
            {"\u606d\u559c\u4f60\u83b7\u5f97\u6b64\u573a\u6bd4\u8d5b\u7684\u80dc\u5229",
            "\uff0c\u9752\u9f99\u4e4b\u95e8\u4e3a\u4f60\u6253\u5f00\u3002"},
            {"\u53ea\u6709\u771f\u6b63\u7684\u5f3a\u8005\u624d\u80fd\u664b\u7ea7\uff0c",
            "\u4e00\u5207\u770b\u4f60\u7684\u53d1\u6325\u4e86\u3002"},
            {"\u6700\u540e\u7684\u603b\u51a0\u519b\u4f1a\u662f\u8c01\u5462\uff0c\u5e0c",
            "\u671b\u4f60\u5728\u4e2d\u56fd\u9f99\u8d5b\u573a\u4f1a\u6709\u597d\u7684", "\u8868\u73b0\u3002"},
            {"\u8c01\u662f\u4eca\u665a\u7684\u9ebb\u5c06\u81f3\u5c0a\u5462\uff0c\u4e00",
            "\u5207\u5c3d\u5728\u7cbe\u5f69\u7684\u6bd4\u8d5b\u3002"},
            {"\u867d\u7136\u4f60\u4eba\u957f\u7684\u8c26\u865a\uff0c\u724c\u54c1\u53c8",
            "\u4e11\uff0c\u800c\u4e14\u8fd8\u51fa\u8001\u5343\uff0c\u4f46\u7adf\u7136",
            "\u5374\u8d62\u5f97\u4e86\u4e2d\u56fd\u9f99\u7684\u51a0\u519b\uff0c\u6ca1",
            "\u529e\u6cd5\u4e86\uff0c\u5956\u676f\u7ed9\u4f60\u3002"},
            {"\u724c\u54c1\u5982\u4eba\u54c1\uff0c\u5931\u8d25\u5f88\u6b63\u5e38\u7684",
            "\uff0c\u7ee7\u7eed\u52aa\u529b\u3002"}};
    /**
     * Speech texts drawn by drawPrompt. The idle wait in state 4 uses entries 6 and 7; the win
     * prompt uses 3 for a player win and 4 or 5 for a computer win.
     */
    String[] battleNames = new String[]{"\u6709\u6ca1\u6709\u641e\u9519\uff0c\u6bcf\u6b21\u90fd\u662f\u4f60\u81ea\u6478",
            "\u4eca\u5929\u624b\u6c14\u771f\u80cc",
            "\u4e0d\u6253\u4e86\u6253\u4e86\uff0c\u6bcf\u6b21\u90fd\u662f\u6211",
            "\u4eca\u5929\u624b\u6c14\u771f\u80cc",
            "\u8fd0\u6c14\u6765\u4e86\uff0c\u6321\u90fd\u6321\u4e0d\u4f4f\u3002",
            "\u771f\u4e0d\u597d\u610f\u601d\uff0c\u53c8\u80e1\u724c\u4e86\u3002",
            "\u4f60\u8fd8\u6253\u4e0d\u6253\u54df\uff0c\u7f57\u55e6\u7684\u5f88",
            "\u51fa\u724c\uff01\u51fa\u724c\uff01"};
    /**
     * Hand index of the tile under the cursor, -1 for none. When the cursor rests on the drawn
     * tile, it is set to the hand size taken before that tile was added.
     */
    private static int selectedIndex = -1;
    /**
     * Hand size before the draw. It restores selectedIndex when the cursor returns to the
     * drawn-tile slot.
     */
    private static int selectedCount = -1;
    private static int drawnTile = -1;
    /**
     * Tile a computer seat discards, chosen by chooseDiscard. It is also the tile the player
     * claims from the menu.
     */
    private static int discardTile = -1;
    /**
     * Tiles left in the wall: 84 after dealing 52 from 136. Each draw decrements it, and a draw
     * that brings it to 0 ends the round as drawn unless that tile wins or makes a kong.
     */
    private static int remainingTiles = 0;
    /**
     * cheatTile is the candidate shown by the cheat animation and the tile the next player draw
     * must take; cheatPrevTile holds the one shown on the previous frame. wallTile is scratch
     * space for the wall search.
     */
    int cheatTile;
    int cheatPrevTile;
    int wallTile;
    /**
     * Result of the last analyzeWin. A nonempty stack means a win and is handed to fillScores.
     */
    IntStack currentGroup;
    /**
     * The winning tile, drawn after the hand on the score board.
     */
    private static int lastDiscard;
    /**
     * Seat whose discard won the hand, or -1 for a self-drawn win. State 130 charges that seat
     * alone, or all three losers when it is -1.
     */
    private static int claimSeat;
    /**
     * Filled by FanCalculator.tileValues. Entry i goes with scoreNames entry i, and the last entry
     * is the value settlement multiplies by 100.
     */
    int[] scores;
    Vector scoreNames;
    Random random;
    /**
     * Index into battleNames for the next prompt.
     */
    int waitTarget;
    private RecordStore recordStore;
    private ChoiceGroup choiceGroup;
    /**
     * Tile shown at the left of the claim menu, -1 for none.
     */
    private static int highlight;
    /**
     * Discard piles, one per seat.
     */
    private MahjongHand playerPile;
    private MahjongHand rightPile;
    private MahjongHand topPile;
    private MahjongHand leftPile;
    private MJmidlet midlet;
    int bgRed;
    int bgGreen;
    int bgBlue;
    /**
     * Top of the side hands, used to erase their whole column before redrawing.
     */
    private static int sideHandTopY;
    /**
     * Seat whose discard is on the table; tryClaim offers that discard to the seats after it.
     */
    private static int savedTurn = -1;
    /**
     * True when the kong on offer adds a self-drawn tile; handleTurnAction then uses the drawn
     * tile rather than the discard.
     */
    private static boolean drawnKong = false;
    private static boolean kongDeclared = false;
    /**
     * Set when a concealed kong is offered after the drawn tile was already added, so passing does
     * not add that tile a second time.
     */
    private static boolean concealedKongPending = false;
    /**
     * Scroll step of a long fan list, 3 pixels a frame. After 64 frames, 192 pixels, the list
     * starts over.
     */
    int scoreFrame = 0;
    private static int playerRows;
    /**
     * Text shown in red on the totals screen when it is longer than three characters.
     */
    private String message = "";
    /**
     * State to return to from the pause menu; state 60 restores it.
     */
    private static int savedState = -1;
    /**
     * Pause menu choice: 0 resumes, 1 quits to the main menu.
     */
    private static int menuChoice = -1;
    private static boolean infoShown = false;
    private boolean redrawBackground = false;
    private Object lock = new Object();
    private boolean idle;
    private boolean suspended;
    /**
     * True while the cheat animation cycles candidates.
     */
    private boolean animating;
    /**
     * Frame counter. It counts up in state 4 toward the idle prompt and counts down in state 12
     * for the cheat animation.
     */
    private int waitFrames;
    private boolean finished;
    /**
     * Slot of cheatTiles shown now; it cycles 0 to 8 and back to 0.
     */
    private int animIndex;
    /**
     * Set when the cheat animation ends, so the next seat-0 draw takes cheatTile from the wall
     * instead of the front tile.
     */
    private boolean firstTurn;
    /**
     * Step of the eight-frame win animation in state 10.
     */
    private int winFrame = 0;
    /**
     * First story line on screen; DOWN adds one and FIRE resets it.
     */
    private int storyLine = 0;
    /**
     * Height of the closing black bars in the wipe transitions, growing 10 pixels per frame.
     */
    private int wipeOffset = 0;

    /**
     * Sets the round up before starting the thread, because the thread's repaints drive paint,
     * which reads that state.
     */
    public MahjongCanvas(MJmidlet midlet, int seat) {
        initGame(midlet, seat);
        startThread();
    }

    /**
     * Set-up order matters. The canvas size feeds computeLayout, whose tileWidthFactor feeds
     * layoutHand, whose hand positions feed initLayout. The wall must exist before dealTiles takes
     * from it. Ends in state 16, a wipe into the story screen.
     */
    public void initGame(MJmidlet midlet, int newSeat) {
        this.midlet = midlet;
        seat = newSeat;
        ruleChecker = new HandAnalyzer();
        random = new Random();
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        computeLayout();
        // 13 is never below tileWidthFactor (13 at most), so this takes the full layout branch.
        layoutHand(13);
        initLayout();
        // The player's meld row starts one tile right of the hand's left edge.
        playerMeldX = handX + 12;
        backImage = Image.createImage(canvasWidth, canvasHeight);
        backBuffer = backImage.getGraphics();
        // 14 slots per hand: 13 dealt plus one drawn or claimed tile.
        handStack = new MahjongHand(14);
        rightHand = new MahjongHand(14);
        topHand = new MahjongHand(14);
        leftHand = new MahjongHand(14);
        playerMelds = new IntStack(20);
        // Up to three kongs per seat.
        playerKongs = new IntStack(3);
        rightMelds = new IntStack(20);
        rightKongs = new IntStack(3);
        topMelds = new IntStack(20);
        topKongs = new IntStack(3);
        leftMelds = new IntStack(20);
        leftKongs = new IntStack(3);
        scoreNames = new Vector();
        currentGroup = new IntStack(20);
        // Each pile allows 84 tiles, the whole wall left after the deal.
        playerPile = new MahjongHand(84);
        rightPile = new MahjongHand(84);
        topPile = new MahjongHand(84);
        leftPile = new MahjongHand(84);
        // Images come from MenuCanvas's static fields, which must be loaded before this canvas is
        // built.
        imageTop = MenuCanvas.tableBg1;
        imageBg = MenuCanvas.tableBg;
        imageMid = MenuCanvas.storyPicture;
        imageLogo = MenuCanvas.titleImage;
        // Colour of the story text panel; the story chain in keyPressed changes it as stages
        // advance.
        bgRed = 33;
        bgGreen = 198;
        bgBlue = 46;
        menuIndex = 4;
        lastDiscard = -1;
        claimSeat = -1;
        highlight = -1;
        playerRows = 0;
        menuRedraw = false;
        // One slot each for chow, pung, kong, win and pass.
        claimFlags = new byte[5];
        setupWall();
        dealTiles();
        gameState = 16;
    }

    /**
     * Reuses the existing containers, setting their limits back, instead of allocating new ones.
     * scoreNames is rebuilt because releaseResources sets it to null. The off-screen image from
     * initGame is kept. The rest follows initGame's order: layout, then wall, deal and state 16.
     */
    public void reset(int newSeat) {
        handStack.setMaxTiles(14);
        rightHand.setMaxTiles(14);
        topHand.setMaxTiles(14);
        leftHand.setMaxTiles(14);
        playerMelds.setCapacity(20);
        rightMelds.setCapacity(20);
        topMelds.setCapacity(20);
        leftMelds.setCapacity(20);
        playerKongs.setCapacity(3);
        rightKongs.setCapacity(3);
        topKongs.setCapacity(3);
        leftKongs.setCapacity(3);
        scoreNames = new Vector();
        currentGroup.setCapacity(20);
        playerPile.setMaxTiles(84);
        rightPile.setMaxTiles(84);
        topPile.setMaxTiles(84);
        leftPile.setMaxTiles(84);
        seat = newSeat;
        computeLayout();
        layoutHand(13);
        initLayout();
        playerMeldX = handX + 12;
        clearBytes(claimFlags);
        bgRed = 33;
        bgGreen = 198;
        bgBlue = 46;
        menuIndex = 4;
        lastDiscard = -1;
        claimSeat = -1;
        highlight = -1;
        playerRows = 0;
        menuRedraw = false;
        setupWall();
        dealTiles();
        gameState = 16;
    }

    /**
     * Paints the off-screen buffer white over the full canvas, widening its clip first so an
     * earlier clip does not limit the fill.
     */
    public void clearScreen(Graphics g) {
        backBuffer.setColor(16777215);
        backBuffer.setClip(0, 0, canvasWidth, canvasHeight);
        backBuffer.fillRect(0, 0, canvasWidth, canvasHeight);
    }

    /**
     * Fills and shuffles the wall, reusing the existing hand object when there is one.
     */
    private void setupWall() {
        if (wallStack == null) {
            wallStack = new MahjongHand(136);
        } else {
            wallStack.setMaxTiles(136);
        }
        // A seat outside 0 to 3 leaves the wall empty.
        if (seat >= 0 && !(seat > 3 | seat == -1)) {
            // four copies of each tile code, skipping multiples of ten, 8 and 9
            for (int i = 0; i < 4; i++) {
                for (int tile = 1; tile < 40; tile++) {
                    // Per copy this keeps 1 to 7 and 11 to 19, 21 to 29, 31 to 39: 7 + 27 = 34
                    // codes, and four copies give 136. No code is 0, which countNonZero relies on.
                    if (tile % 10 != 0 && tile != 8 && tile != 9) {
                        wallStack.addTile(tile);
                    }
                }
            }
            // Only a wall of exactly 136 is shuffled; any other count returns with the tiles in
            // build order.
            if (wallStack.size() != 136) {
                return;
            }
            wallStack.shuffle();
        }
    }

    /**
     * Turn order is 0, 1, 2, 3 and back to 0, so seat 3 hands the turn to the player.
     */
    private int nextSeat(int s) {
        return s == 3 ? 0 : s + 1;
    }

    /**
     * Draws a black box with a white border and one battleNames line near the centre. On a
     * 176-pixel canvas the box starts at x 28 and is 128 wide and 40 high.
     */
    private void drawPrompt(int index, int position, Graphics g) {
        g.setClip(canvasWidth / 2 - 60, canvasHeight / 2 - 10, 130, 80);
        g.setColor(0);
        g.fillRect(canvasWidth / 2 - 60, canvasHeight / 2 - 10, canvasWidth / 2 + 40, 40);
        g.setColor(16777215);
        g.drawRect(canvasWidth / 2 - 60, canvasHeight / 2 - 10, canvasWidth / 2 + 40, 40);
        g.drawString(battleNames[index], canvasWidth / 2 - 58, canvasHeight / 2, 20);
    }

    /**
     * Deals one tile at a time to each seat for 13 rounds, always from the wall's front, leaving
     * 136 - 52 = 84. Only the player's hand is sorted here; computer hands are sorted when they
     * next draw.
     */
    private void dealTiles() {
        for (int i = 0; i < 13; i++) {
            handStack.addTile(wallStack.removeAt(0));
            rightHand.addTile(wallStack.removeAt(0));
            topHand.addTile(wallStack.removeAt(0));
            leftHand.addTile(wallStack.removeAt(0));
        }
        remainingTiles = wallStack.size();
        handStack.sort();
    }

    /**
     * Uses the width less 19 pixels. Below 120 gives 7 tiles a row, 121 to 155 gives 10, and above
     * 156 gives 13 without wrapping. A value of exactly 120 or 156 matches no branch and keeps
     * earlier values. Example: 176 pixels gives 157, so 13.
     */
    public void computeLayout() {
        int width = canvasWidth - 19;
        if (width > 120 && width < 156) {
            tileWidthFactor = 10;
            wideFlag = true;
        } else if (width < 120) {
            tileWidthFactor = 7;
            wideFlag = true;
        } else if (width > 156) {
            wideFlag = false;
            tileWidthFactor = 13;
        }
    }

    /**
     * With count at least tileWidthFactor, it places every hand, marker and meld row. With fewer,
     * it only moves the player's row (turnSeat 0) so it stays right-aligned, or the left column
     * (turnSeat 3). Example at 176 by 208 with 13 a row: handX = 88 - 6*12 - 12 = 4 and topHandX =
     * 88 - 60 - 6 = 22.
     */
    private void layoutHand(int count) {
        if (count >= tileWidthFactor) {
            handX = canvasWidth / 2 - tileWidthFactor / 2 * 12 - 12;
            handY = canvasHeight - 18 - 0;
            topHandX = canvasWidth / 2 - tileWidthFactor / 2 * 10 - 6;
            topHandY = 26;
            leftHandX = 2;
            // Side columns step 11 pixels. At 208 high with 13 a row: 104 - 66 - 9 = 29.
            // tileWidthFactor / 2 divides first, so 13 counts as 6.
            leftHandY = rightHandY = canvasHeight / 2 - tileWidthFactor / 2 * 11 - 9;
            sideHandTopY = rightHandY;
            rightHandX = canvasWidth - 8 - 6 + 6;
            if (wideFlag) {
                // The overflow row is centred on the tiles beyond one row. For 14 tiles at 10 a
                // row, (14 - 10) / 2 = 2, so x = 88 - 24 = 64 on a 176-pixel canvas.
                overflowX = canvasWidth / 2 - (count - tileWidthFactor) / 2 * 12;
                overflowY = handY - 18;
                topOverflowX = canvasWidth / 2 - (count - tileWidthFactor) / 2 * 10;
                topOverflowY = topHandY + 16;
                leftOverflowX = leftHandX + 6;
                leftOverflowY = rightOverflowY = canvasHeight / 2 - (count - tileWidthFactor) / 2 * 11;
                rightOverflowX = rightHandX - 6;
            }
            // handEndX is fixed here, and later calls with fewer tiles right-align the row to it:
            // 4 + 13 * 12 = 160 in the example above.
            handEndX = handX + tileWidthFactor * 12;
            // Drawn-tile markers sit beside each computer hand: seat 1 above the right column,
            // seat 2 left of the top row, seat 3 below the left column.
            turnX = canvasWidth - 3 - 14;
            turnY = rightHandY - 2 - 10;
            statusX = topHandX - 2 - 10;
            statusY = 3;
            markerX = 3;
            markerY = leftHandY + 11 * tileWidthFactor + 2;
            // Meld rows are placed only on the first call; see layoutPending.
            if (layoutPending) {
                playerMeldY = handY - 15 - 1;
                topMeldX = topHandX + tileWidthFactor * 10 - 10;
                topMeldY = topHandY + 6 + 6 + 3;
                rightMeldX = rightHandX - 12 - 4;
                rightMeldEndY = rightHandY + tileWidthFactor * 11;
                leftMeldX = leftHandX + 6 + 2;
                sideMeldY = leftHandY + 20 - 4;
                layoutPending = false;
            }
        } else if (count < tileWidthFactor) {
            switch (turnSeat) {
                case 0:
                    // A short seat-0 row is right-aligned to handEndX. A seat-3 column is moved so
                    // it still ends at the centre plus half a full column.
                    handX = handEndX - count * 12;
                    break;
                case 3:
                    leftHandY = canvasHeight / 2 + tileWidthFactor / 2 * 11 - count * 11;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Redraws the whole table into the back buffer, then copies it to the given graphics. Callers
     * set a clip first, so this erases a rectangle back to the table: only the clipped area
     * changes, and the clip is not reset afterwards.
     */
    private void drawTable(Graphics g) {
        backBuffer.setColor(16777215);
        backBuffer.fillRect(0, 0, canvasWidth, canvasHeight);
        for (int i = 0; i < bgCols; i++) {
            for (int j = 0; j < bgRows; j++) {
                backBuffer.translate(24 * i, 24 * j);
                backBuffer.drawImage(imageBg, 0, 0, Graphics.TOP | Graphics.LEFT);
                backBuffer.translate(-24 * i, -24 * j);
            }
        }
        backBuffer.drawImage(imageTop, canvasWidth / 2 - imageTop.getWidth() / 2,
                canvasHeight / 2 - imageTop.getHeight() / 2, 20);
        drawTopBar(backBuffer);
        DirectGraphics dg = DirectUtils.getDirectGraphics(backBuffer);
        backBuffer.drawImage(MenuCanvas.bannerImage, 0, 22, Graphics.TOP | Graphics.LEFT);
        // The banner is drawn twice, plain at x 0 and mirrored at x 88, forming one band across
        // 176 pixels.
        dg.drawImage(MenuCanvas.bannerImage, 88, 22, 0, DirectGraphics.FLIP_HORIZONTAL);
        g.drawImage(backImage, 0, 0, 20);
    }

    /**
     * Sets the starting points of the four discard piles. It reads handY, rightHandX, topHandY and
     * leftHandX, so layoutHand must run first.
     */
    protected void initLayout() {
        playerDiscardX = 50;
        playerDiscardY = handY - 35;
        rightDiscardX = rightHandX - 28 - 6;
        rightDiscardY = 130;
        topDiscardX = 110;
        topDiscardY = topHandY + 25 + 8;
        leftDiscardX = leftHandX + 26;
        leftDiscardY = 80;
    }

    /**
     * Closes black bars from the top and bottom, 10 pixels a frame, then enters state 0 to deal.
     * At 208 pixels high this takes 21 frames, until the offset reaches 210.
     */
    public void drawWipeDown(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, canvasWidth, wipeOffset);
        g.fillRect(0, canvasHeight - wipeOffset, canvasWidth, canvasHeight / 2);
        wipeOffset += 10;
        if (wipeOffset > canvasHeight) {
            gameState = 0;
            wipeOffset = 0;
        }
    }

    /**
     * The same wipe, but it clears the back buffer to white first and opens the story screen,
     * state 13.
     */
    public void drawWipeUp(Graphics g) {
        clearScreen(g);
        g.setColor(0);
        g.setClip(0, 0, canvasWidth, canvasHeight);
        g.fillRect(0, 0, canvasWidth, wipeOffset);
        g.fillRect(0, canvasHeight - wipeOffset, canvasWidth, canvasHeight / 2);
        wipeOffset += 10;
        if (wipeOffset > canvasHeight) {
            gameState = 13;
            wipeOffset = 0;
        }
    }

    /**
     * The same wipe, ending on the stage result screen, state 18.
     */
    public void drawRightWipe(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, canvasWidth, wipeOffset);
        g.fillRect(0, canvasHeight - wipeOffset, canvasWidth, canvasHeight / 2);
        wipeOffset += 10;
        if (wipeOffset > canvasHeight) {
            gameState = 18;
            wipeOffset = 0;
        }
    }

    /**
     * First picture of a round: the round number (shown as round + 1, unless in free play), the
     * player's money, one row of face-down tiles per opponent and the player's first
     * tileWidthFactor tiles. The 13 dealt tiles cover that many.
     */
    protected void drawHud(Graphics g) {
        backBuffer.setColor(16777215);
        if (!GameCanvas.freePlay) {
            backBuffer.drawString("\u5c40\u6570" + (GameCanvas.round + 1), 70, 6, 20);
        }
        backBuffer.drawString("\u91d1\u94b1" + GameCanvas.scores[0], 110, 6, 20);
        for (int i = 0; i < tileWidthFactor; i++) {
            backBuffer.drawImage(MenuCanvas.sdImage1, topHandX + i * 10, topHandY, 20);
            backBuffer.drawImage(MenuCanvas.sdImage2, leftHandX, leftHandY + i * 11, 20);
            backBuffer.drawImage(MenuCanvas.sdImage3, rightHandX, rightHandY + i * 11, 20);
            repaint();
        }
        for (int i = 0; i < tileWidthFactor; i++) {
            backBuffer.drawImage(MenuCanvas.tileFrames[handStack.getTile(i)], handX + i * 12, handY, 20);
        }
    }

    /**
     * Draws the dealer's image from discardTiles at the centre (seat 0 uses entry 2, seat 1 entry
     * 1, seat 2 entry 3, seat 3 entry 4), then shows the back buffer.
     */
    protected void drawTurnIndicator(Graphics g) {
        backBuffer.setColor(16777215);
        switch (seat) {
            case 0:
                backBuffer.drawImage(MenuCanvas.discardTiles[2], canvasWidth / 2, canvasHeight / 2, 20);
                break;
            case 1:
                backBuffer.drawImage(MenuCanvas.discardTiles[1], canvasWidth / 2, canvasHeight / 2, 20);
                break;
            case 2:
                backBuffer.drawImage(MenuCanvas.discardTiles[3], canvasWidth / 2, canvasHeight / 2, 20);
                break;
            case 3:
                backBuffer.drawImage(MenuCanvas.discardTiles[4], canvasWidth / 2, canvasHeight / 2, 20);
                break;
            default:
                break;
        }
        g.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Moves the turn to the next seat and draws a tile for it. For the player it checks, in order,
     * a self-drawn win, an added kong, an empty wall and a concealed kong, showing the claim menu
     * for the first that applies, else it waits in state 4. A computer seat wins, kongs, ends the
     * round, or draws, sorts and picks its discard at once, leaving the discard itself to state 8.
     */
    protected void advanceTurn(Graphics g) {
        turnSeat = nextSeat(turnSeat);
        System.out.println("turnnaum is " + turnSeat);
        // savedTurn names the seat whose discard the claim checks will see.
        savedTurn = turnSeat;
        g.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        switch (turnSeat) {
            case 0:
                {
                    if (firstTurn) {
                        // take the tile picked by the cheat animation out of the wall
                        drawnTile = cheatTile;
                        firstTurn = false;
                        // The wall is rotated one tile at a time until cheatTile comes up, and
                        // that tile is kept out. remainingTiles is left unchanged because the
                        // cheat first put one hand tile into the wall, so the wall ends at its
                        // earlier size.
                        for (int i = 0; i < wallStack.size(); i++) {
                            wallTile = wallStack.removeAt(0);
                            if (cheatTile == wallTile) {
                                break;
                            }
                            wallStack.addTile(wallTile);
                        }
                    } else {
                        drawnTile = wallStack.removeAt(0);
                        remainingTiles--;
                    }
                    // Self-draw check: the fourth argument is true here, while checkWin's discard
                    // checks pass false.
                    currentGroup = HandAnalyzer.analyzeWin(handStack, drawnTile, false, true, false, 1, 1);
                    // A self-drawn win offers only win and pass. returnSeat 0 makes pass resume
                    // the player's turn with the drawn tile.
                    if (currentGroup.size() > 0) {
                        fillScores(currentGroup);
                        canWin = false;
                        canChow = false;
                        canPung = false;
                        canKong = false;
                        returnSeat = 0;
                        lastDiscard = drawnTile;
                        highlight = drawnTile;
                        canWin = true;
                        clearBytes(claimFlags);
                        if (canChow) {
                            claimFlags[0] = 1;
                        }
                        if (canPung) {
                            claimFlags[1] = 1;
                        }
                        if (canKong) {
                            claimFlags[2] = 1;
                        }
                        if (canWin) {
                            claimFlags[3] = 1;
                        }
                        claimFlags[4] = 1;
                        menuIndex = 4;
                        gameState = 6;
                        repaint();
                        return;
                    }
                    // Once melds are laid, a drawn tile that canGang accepts (true marks a drawn
                    // tile) is offered as a kong. drawnKong tells handleTurnAction to use
                    // drawnTile.
                    if (playerMelds != null && playerMelds.size() > 0) {
                        if (HandAnalyzer.canGang(handStack, drawnTile, true)) {
                            canWin = false;
                            canChow = false;
                            canPung = false;
                            canKong = false;
                            highlight = drawnTile;
                            returnSeat = 0;
                            kongDeclared = true;
                            canKong = true;
                            clearBytes(claimFlags);
                            if (canChow) {
                                claimFlags[0] = 1;
                            }
                            if (canPung) {
                                claimFlags[1] = 1;
                            }
                            if (canKong) {
                                claimFlags[2] = 1;
                            }
                            if (canWin) {
                                claimFlags[3] = 1;
                            }
                            claimFlags[4] = 1;
                            menuIndex = 4;
                            drawnKong = true;
                            gameState = 6;
                            repaint();
                            return;
                        }
                    }
                    // Checked after the draw: once the last tile is taken without a win or kong,
                    // the round ends drawn and nobody discards.
                    if (remainingTiles == 0) {
                        gameState = 11;
                        repaint();
                        return;
                    }
                    // The cursor starts on the drawn tile, 2 pixels right of the row's end.
                    cursorX = handEndX + 2;
                    cursorY = handY;
                    int count = handStack.size();
                    // Right-aligns a short row; for example, 10 tiles end at handEndX and start
                    // 120 pixels before it.
                    if (count < tileWidthFactor) {
                        handX = handEndX - count * 12;
                    }
                    // A hand longer than one row lets the cursor range over the overflow row,
                    // whose last slot is at overflowX + (count - tileWidthFactor - 1) * 12.
                    if (count > tileWidthFactor) {
                        cursorStartX = handX;
                        cursorMinX = overflowX;
                        cursorEndX = overflowX + (count - tileWidthFactor - 1) * 12;
                        selectedIndex = count;
                    } else if (count <= tileWidthFactor) {
                        wideFlag = false;
                        cursorStartX = handX;
                        selectedIndex = count;
                    }
                    selectedCount = count;
                    // The drawn tile joins the hand unsorted, after the cursor values were taken
                    // from the old size.
                    handStack.addTile(drawnTile);
                    // The drawn tile is already in the hand here, so a concealed kong found now
                    // may include it. concealedKongPending then stops a pass from adding it again.
                    int[] kongs = HandAnalyzer.findKongTiles(handStack);
                    if (kongTiles != null) {
                        kongTiles = null;
                    }
                    if (kongs != null && countNonZero(kongs) > 0) {
                        kongDeclared = true;
                        concealedKongPending = true;
                        canWin = false;
                        canChow = false;
                        canPung = false;
                        canKong = false;
                        kongTiles = kongs;
                        highlight = kongTiles[0];
                        returnSeat = 0;
                        canKong = true;
                        clearBytes(claimFlags);
                        if (canChow) {
                            claimFlags[0] = 1;
                        }
                        if (canPung) {
                            claimFlags[1] = 1;
                        }
                        if (canKong) {
                            claimFlags[2] = 1;
                        }
                        if (canWin) {
                            claimFlags[3] = 1;
                        }
                        claimFlags[4] = 1;
                        menuIndex = 4;
                        gameState = 6;
                        repaint();
                        return;
                    }
                    // No offer: show the drawn tile and wait for the player in state 4. run()
                    // waits until drawDiscard notifies it.
                    drawDrawnTile(g, 0);
                    gameState = 4;
                    waitFrames = 0;
                    // nextInt() % 2 is -1, 0 or 1; abs gives 0 or 1, so the idle prompt uses
                    // battleNames entry 6 or 7.
                    waitTarget = Math.abs(random.nextInt() % 2) + 6;
                    awaitingInput = true;
                    repaint();
                    break;
                }
            case 1:
                {
                    drawnTile = wallStack.removeAt(0);
                    remainingTiles--;
                    // A computer self-draw win. claimSeat -1 marks it self-drawn, so all three
                    // others pay in state 130.
                    currentGroup = HandAnalyzer.analyzeWin(rightHand, drawnTile, false, true, false, 1, 1);
                    if (currentGroup.size() > 0) {
                        fillScores(currentGroup);
                        pendingTurn = 1;
                        lastDiscard = drawnTile;
                        claimSeat = -1;
                        gameState = 10;
                        repaint();
                        serviceRepaints();
                        break;
                    }
                    // A computer kong with the drawn tile. The hand makes the kong, and applyMeld
                    // steps the turn back one seat so state 3 gives the same seat its replacement
                    // draw.
                    if (HandAnalyzer.canGang(rightHand, drawnTile, true)) {
                        pendingAction = 2;
                        pendingTurn = 1;
                        kongDeclared = true;
                        rightHand.exposedKong(drawnTile, true);
                        applyMeld(backBuffer, pendingAction);
                        return;
                    }
                    if (remainingTiles == 0) {
                        gameState = 11;
                        repaint();
                        return;
                    }
                    rightHand.addTile(drawnTile);
                    rightHand.sort();
                    drawDrawnTile(g, 1);
                    // The computer discards straight away; state 8 then shows the tile and offers
                    // it to the others.
                    discardTile = rightHand.removeAt(HandAnalyzer.chooseDiscard(rightHand));
                    gameState = 8;
                    repaint();
                    break;
                }
            case 2:
                {
                    drawnTile = wallStack.removeAt(0);
                    remainingTiles--;
                    // Seat 2 follows seat 1's order: win, kong, empty wall, then draw and discard.
                    currentGroup = HandAnalyzer.analyzeWin(topHand, drawnTile, false, true, false, 1, 1);
                    if (currentGroup.size() > 0) {
                        fillScores(currentGroup);
                        gameState = 10;
                        lastDiscard = drawnTile;
                        claimSeat = -1;
                        pendingTurn = 2;
                        repaint();
                        serviceRepaints();
                        break;
                    }
                    if (HandAnalyzer.canGang(topHand, drawnTile, true)) {
                        pendingAction = 2;
                        pendingTurn = 2;
                        kongDeclared = true;
                        topHand.exposedKong(drawnTile, true);
                        applyMeld(backBuffer, pendingAction);
                        return;
                    }
                    if (remainingTiles == 0) {
                        gameState = 11;
                        repaint();
                        return;
                    }
                    topHand.addTile(drawnTile);
                    topHand.sort();
                    drawDrawnTile(g, 2);
                    discardTile = topHand.removeAt(HandAnalyzer.chooseDiscard(topHand));
                    gameState = 8;
                    repaint();
                    break;
                }
            case 3:
                {
                    drawnTile = wallStack.removeAt(0);
                    remainingTiles--;
                    // Seat 3 likewise; its discard is the only one the player may chow.
                    currentGroup = HandAnalyzer.analyzeWin(leftHand, drawnTile, false, true, false, 1, 1);
                    if (currentGroup.size() > 0) {
                        fillScores(currentGroup);
                        gameState = 10;
                        lastDiscard = drawnTile;
                        claimSeat = -1;
                        pendingTurn = 3;
                        repaint();
                        serviceRepaints();
                        break;
                    }
                    if (HandAnalyzer.canGang(leftHand, drawnTile, true)) {
                        pendingAction = 2;
                        pendingTurn = 3;
                        kongDeclared = true;
                        leftHand.exposedKong(drawnTile, true);
                        applyMeld(backBuffer, pendingAction);
                        return;
                    }
                    if (remainingTiles == 0) {
                        gameState = 11;
                        repaint();
                        return;
                    }
                    leftHand.addTile(drawnTile);
                    leftHand.sort();
                    drawDrawnTile(g, 3);
                    discardTile = leftHand.removeAt(HandAnalyzer.chooseDiscard(leftHand));
                    gameState = 8;
                    repaint();
                    break;
                }
            default:
                break;
        }
    }

    /**
     * After a pung or chow, the claiming seat discards without drawing. The player gets the
     * discard cursor on the last tile of the row (state 7); a computer picks its tile and goes to
     * state 8.
     */
    private void notifyTurnDone() {
        switch (turnSeat) {
            case 0:
                {
                    cursorX = handEndX - 12;
                    cursorY = handY;
                    int count = handStack.size();
                    if (count < tileWidthFactor) {
                        handX = handEndX - count * 12;
                    }
                    if (count > tileWidthFactor) {
                        cursorStartX = handX;
                        cursorMinX = overflowX;
                        // State 7 has no drawn-tile slot, so the overflow row reaches count -
                        // tileWidthFactor slots and the index starts on the last tile.
                        cursorEndX = overflowX + (count - tileWidthFactor) * 12;
                        selectedIndex = count - 1;
                    } else if (count <= tileWidthFactor) {
                        wideFlag = false;
                        cursorStartX = handX;
                        selectedIndex = count - 1;
                    }
                    // notify needs the monitor held. It wakes run() from wait so the thread
                    // repaints with the new state.
                    synchronized (this) {
                        handCursor = true;
                        gameState = 7;
                        awaitingInput = true;
                        notify();
                    }
                    System.out.println("ssssssssssssssssssssssssssssssssssssss   0");
                    break;
                }
            case 1:
                discardTile = rightHand.removeAt(HandAnalyzer.chooseDiscard(rightHand));
                System.out.println("ssssssssssssssssssssssssssssssssssssss   1");
                savedTurn = turnSeat;
                gameState = 8;
                repaint();
                break;
            case 2:
                discardTile = topHand.removeAt(HandAnalyzer.chooseDiscard(topHand));
                System.out.println("ssssssssssssssssssssssssssssssssssssss  2");
                savedTurn = turnSeat;
                gameState = 8;
                repaint();
                break;
            case 3:
                discardTile = leftHand.removeAt(HandAnalyzer.chooseDiscard(leftHand));
                System.out.println("ssssssssssssssssssssssssssssssssssssss   3");
                savedTurn = turnSeat;
                gameState = 8;
                repaint();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the back buffer and a double-line frame around the tile under the cursor; used in
     * state 7.
     */
    private void drawSelector(Graphics g) {
        g.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setClip(cursorX, cursorY, 13, 18);
        g.setColor(16404227);
        g.drawRect(cursorX, cursorY, 12, 17);
        g.drawRect(cursorX + 1, cursorY, 10, 17);
    }

    /**
     * State 4 frame: the back buffer, the drawn tile beside the row, and the cursor frame.
     */
    protected void drawPlayerTurn(Graphics g) {
        g.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        drawDrawnTile(g, 0);
        g.setClip(cursorX, cursorY, 14, 18);
        g.setColor(16404227);
        g.drawRect(cursorX, cursorY, 12, 17);
        g.drawRect(cursorX + 1, cursorY, 10, 17);
    }

    /**
     * Performs a discard. With a selected tile and input pending, it is the player's: the tile
     * leaves the hand, the row and melds are redrawn, the thread is woken and the tile is offered
     * to the others. Otherwise the computer's discardTile is shown, left in view for 800 ms and
     * offered from savedTurn. If nobody claims it, state 3 starts the next seat's draw.
     */
    protected void drawDiscard(Graphics g) {
        if (selectedIndex != -1 && awaitingInput) {
            int tile = handStack.getTile(selectedIndex);
            System.out.println(" wanja  dropcardno -- sel_index   " + selectedIndex);
            System.out.println("check  wanja  dropcardno =  " + tile);
            drawDiscardPile(backBuffer, tile);
            handStack.removeAt(selectedIndex);
            handStack.sort();
            int count = handStack.size();
            // Clears the meld band above and the hand row, then redraws each tile right-aligned.
            // Slot i of count sits at handEndX - (count - i) * 12.
            backBuffer.setClip(playerMeldX, handY - 18, 96, 19);
            drawTable(backBuffer);
            backBuffer.setClip(handX, handY, tileWidthFactor * 12, 19);
            drawTable(backBuffer);
            for (int i = 0; i < count; i++) {
                backBuffer.setClip(handEndX - (count - i) * 12, handY, 12, 18);
                backBuffer.fillRect(handEndX - (count - i) * 12, handY, 12, 18);
                backBuffer.drawImage(MenuCanvas.tileFrames[handStack.getTile(i)], handEndX - (count - i) * 12, handY, 20);
            }
            if (playerMelds != null && playerMelds.size() > 0) {
                backBuffer.setClip(playerMeldX, playerMeldY, playerMelds.size() * 10, 17);
                drawTable(backBuffer);
                for (int i = 0; i < playerMelds.size(); i++) {
                    backBuffer.drawImage(MenuCanvas.selectedTiles[playerMelds.get(i)], playerMeldX + i * 10, playerMeldY, 20);
                }
            }
            // Each kong lays three flat tiles 10 pixels apart after the melds and a fourth 2
            // pixels higher over the middle one. With 3 meld tiles, the first kong sits at +30,
            // +40 and +50, and the raised one at +41.
            if (playerKongs != null && playerKongs.size() > 0) {
                int meldCount = playerMelds.size();
                backBuffer.setClip(playerMeldX + meldCount * 10, playerMeldY, playerKongs.size() * 3 * 10, 17);
                drawTable(backBuffer);
                for (int i = 0; i < playerKongs.size(); i++) {
                    backBuffer.drawImage(MenuCanvas.selectedTiles[playerKongs.get(i)],
                            playerMeldX + meldCount * 10 + i * 3 * 10, playerMeldY, 20);
                    backBuffer.drawImage(MenuCanvas.selectedTiles[playerKongs.get(i)],
                            playerMeldX + (meldCount + 1) * 10 + i * 3 * 10, playerMeldY, 20);
                    backBuffer.drawImage(MenuCanvas.selectedTiles[playerKongs.get(i)],
                            playerMeldX + (meldCount + 2) * 10 + i * 3 * 10, playerMeldY, 20);
                    backBuffer.drawImage(MenuCanvas.selectedTiles[playerKongs.get(i)],
                            playerMeldX + (meldCount + 1) * 10 + 1 + i * 3 * 10, playerMeldY - 2, 20);
                }
            }
            // Clearing awaitingInput before notify lets run() leave its wait and keep repainting
            // while the claims play out.
            synchronized (this) {
                awaitingInput = false;
                notify();
            }
            // A claim returns early without setting state 3, because tryClaim or applyMeld has
            // already set the next state.
            if (tryClaim(0, tile)) {
                System.out.println("flag " + pendingAction);
                applyMeld(backBuffer, pendingAction);
                return;
            }
        } else {
            drawDiscardPile(backBuffer, discardTile);
            // pause runs on the paint path, so the screen holds for 800 ms with the discard
            // visible.
            pause(800L);
            System.out.println("saveturnnum    " + savedTurn);
            if (tryClaim(savedTurn, discardTile)) {
                applyMeld(backBuffer, pendingAction);
                return;
            }
            switch (turnSeat) {
                case 1:
                    backBuffer.setClip(rightHandX, rightHandY - 10 - 2, 15, 10);
                    break;
                case 2:
                    backBuffer.setClip(topHandX - 12 - 2, topHandY, 12, 18);
                    break;
                case 3:
                    backBuffer.setClip(leftHandX, leftHandY + tileWidthFactor * 10 + 2, 15, 10);
                    break;
                default:
                    break;
            }
        }
        g.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        gameState = 3;
    }

    /**
     * Claim menu: buttons 24 pixels apart with an arrow over slot menuIndex. On a 176-pixel canvas
     * the arrow x is 88 + 88 - 24 * (5 - menuIndex) - 12, which is 140 for pass and 44 for chow.
     */
    private void drawClaimMenu(Graphics g) {
        g.setClip(canvasWidth / 2 - 77, canvasHeight - 51, 154, 38);
        drawTable(g);
        g.drawImage(MenuCanvas.actionButtons, canvasWidth / 2 - 77, canvasHeight - 31 - 20, 20);
        g.drawImage(MenuCanvas.arrowImage, canvasWidth / 2 + 88 - 24 * (5 - menuIndex) - 12, canvasHeight - 49, 20);
        if (highlight != -1) {
            g.drawImage(MenuCanvas.selectedTiles[highlight], canvasWidth / 2 - 54 - 12, canvasHeight - 39 - 5, 20);
        }
    }

    /**
     * Chow selection box. Two options draw two rows 18 pixels apart; three options draw three rows
     * at offsets 1, 19 and 37. A frame marks row chowCursor. Any other count draws nothing.
     */
    private void drawMeldBox(Graphics g) {
        g.setClip(canvasWidth / 2 - 19, canvasHeight / 2 - 27, 38, 55);
        drawTable(g);
        if (countNonZero(chowOptions) == 6) {
            g.drawImage(MenuCanvas.tileFrames[chowOptions[0]], canvasWidth / 2 - 18, canvasHeight / 2 - 27 + 9, 20);
            g.drawImage(MenuCanvas.tileFrames[chowOptions[1]], canvasWidth / 2 - 18 + 12, canvasHeight / 2 - 27 + 9, 20);
            g.drawImage(MenuCanvas.tileFrames[chowOptions[2]], canvasWidth / 2 - 18 + 24, canvasHeight / 2 - 27 + 9, 20);
            g.drawImage(MenuCanvas.tileFrames[chowOptions[3]], canvasWidth / 2 - 18, canvasHeight / 2, 20);
            g.drawImage(MenuCanvas.tileFrames[chowOptions[4]], canvasWidth / 2 - 18 + 12, canvasHeight / 2, 20);
            g.drawImage(MenuCanvas.tileFrames[chowOptions[5]], canvasWidth / 2 - 18 + 24, canvasHeight / 2, 20);
            g.setColor(16134416);
            g.drawRect(canvasWidth / 2 - 19, canvasHeight / 2 - 27 + 8 + chowCursor * 18, 36, 18);
        } else if (countNonZero(chowOptions) == 9) {
            g.drawImage(MenuCanvas.tileFrames[chowOptions[0]], canvasWidth / 2 - 18, canvasHeight / 2 - 27 + 1, 20);
            g.drawImage(MenuCanvas.tileFrames[chowOptions[1]], canvasWidth / 2 - 18 + 12, canvasHeight / 2 - 27 + 1, 20);
            g.drawImage(MenuCanvas.tileFrames[chowOptions[2]], canvasWidth / 2 - 18 + 24, canvasHeight / 2 - 27 + 1, 20);
            g.drawImage(MenuCanvas.tileFrames[chowOptions[3]], canvasWidth / 2 - 18, canvasHeight / 2 - 27 + 19, 20);
            g.drawImage(MenuCanvas.tileFrames[chowOptions[4]], canvasWidth / 2 - 18 + 12, canvasHeight / 2 - 27 + 19, 20);
            g.drawImage(MenuCanvas.tileFrames[chowOptions[5]], canvasWidth / 2 - 18 + 24, canvasHeight / 2 - 27 + 19, 20);
            g.drawImage(MenuCanvas.tileFrames[chowOptions[6]], canvasWidth / 2 - 18, canvasHeight / 2 - 27 + 37, 20);
            g.drawImage(MenuCanvas.tileFrames[chowOptions[7]], canvasWidth / 2 - 18 + 12, canvasHeight / 2 - 27 + 37, 20);
            g.drawImage(MenuCanvas.tileFrames[chowOptions[8]], canvasWidth / 2 - 18 + 24, canvasHeight / 2 - 27 + 37, 20);
            g.setColor(16134416);
            g.drawRect(canvasWidth / 2 - 19, canvasHeight / 2 - 27 + 1 + chowCursor * 17, 36, 18);
        }
    }

    /**
     * Records a claimed meld. For actions 2 to 5 it rebuilds the claiming seat's meld lists from
     * its hand and redraws them. Then a kong steps the turn back for a replacement draw, and a
     * pung or chow goes to notifyTurnDone for the discard. turnSeat becomes the claimer first, so
     * play continues from that seat.
     */
    private void applyMeld(Graphics g, int action) {
        turnSeat = pendingTurn;
        IntStack kongStack = null;
        IntStack pongStack = null;
        IntStack sequenceStack = null;
        if (action == 2 || action == 3 || action == 4 || action == 5) {
            switch (pendingTurn) {
                case 0:
                    if (playerMelds != null) {
                        playerMelds.clear();
                    }
                    if (playerKongs != null) {
                        playerKongs.clear();
                    }
                    // Kongs keep one code each. Pungs are stored as three copies, and chows as
                    // code, code + 1 and code + 2, so a chow entry holds the lowest tile of its
                    // run.
                    kongStack = handStack.getKongs();
                    for (int i = 0; i < kongStack.size(); i++) {
                        playerKongs.push(kongStack.get(i));
                    }
                    pongStack = handStack.getPongs();
                    for (int i = 0; i < pongStack.size(); i++) {
                        playerMelds.push(pongStack.get(i));
                        playerMelds.push(pongStack.get(i));
                        playerMelds.push(pongStack.get(i));
                    }
                    sequenceStack = handStack.getChows();
                    for (int i = 0; i < sequenceStack.size(); i++) {
                        playerMelds.push(sequenceStack.get(i));
                        playerMelds.push(sequenceStack.get(i) + 1);
                        playerMelds.push(sequenceStack.get(i) + 2);
                    }
                    drawGroupRow(backBuffer, 0, playerMelds, playerKongs);
                    break;
                case 1:
                    if (rightMelds != null) {
                        rightMelds.clear();
                    }
                    if (rightKongs != null) {
                        rightKongs.clear();
                    }
                    kongStack = rightHand.getKongs();
                    for (int i = 0; i < kongStack.size(); i++) {
                        rightKongs.push(kongStack.get(i));
                    }
                    pongStack = rightHand.getPongs();
                    for (int i = 0; i < pongStack.size(); i++) {
                        rightMelds.push(pongStack.get(i));
                        rightMelds.push(pongStack.get(i));
                        rightMelds.push(pongStack.get(i));
                    }
                    sequenceStack = rightHand.getChows();
                    for (int i = 0; i < sequenceStack.size(); i++) {
                        rightMelds.push(sequenceStack.get(i));
                        rightMelds.push(sequenceStack.get(i) + 1);
                        rightMelds.push(sequenceStack.get(i) + 2);
                    }
                    drawGroupRow(backBuffer, 1, rightMelds, rightKongs);
                    break;
                case 2:
                    if (topMelds != null) {
                        topMelds.clear();
                    }
                    if (topKongs != null) {
                        topKongs.clear();
                    }
                    kongStack = topHand.getKongs();
                    for (int i = 0; i < kongStack.size(); i++) {
                        topKongs.push(kongStack.get(i));
                    }
                    pongStack = topHand.getPongs();
                    for (int i = 0; i < pongStack.size(); i++) {
                        topMelds.push(pongStack.get(i));
                        topMelds.push(pongStack.get(i));
                        topMelds.push(pongStack.get(i));
                    }
                    sequenceStack = topHand.getChows();
                    for (int i = 0; i < sequenceStack.size(); i++) {
                        topMelds.push(sequenceStack.get(i));
                        topMelds.push(sequenceStack.get(i) + 1);
                        topMelds.push(sequenceStack.get(i) + 2);
                    }
                    drawGroupRow(backBuffer, 2, topMelds, topKongs);
                    break;
                case 3:
                    if (leftMelds != null) {
                        leftMelds.clear();
                    }
                    if (leftKongs != null) {
                        leftKongs.clear();
                    }
                    kongStack = leftHand.getKongs();
                    for (int i = 0; i < kongStack.size(); i++) {
                        leftKongs.push(kongStack.get(i));
                    }
                    pongStack = leftHand.getPongs();
                    for (int i = 0; i < pongStack.size(); i++) {
                        leftMelds.push(pongStack.get(i));
                        leftMelds.push(pongStack.get(i));
                        leftMelds.push(pongStack.get(i));
                    }
                    sequenceStack = leftHand.getChows();
                    for (int i = 0; i < sequenceStack.size(); i++) {
                        leftMelds.push(sequenceStack.get(i));
                        leftMelds.push(sequenceStack.get(i) + 1);
                        leftMelds.push(sequenceStack.get(i) + 2);
                    }
                    drawGroupRow(backBuffer, 3, leftMelds, leftKongs);
                    break;
                default:
                    break;
            }
            // The stacks returned by the hand are cleared once they have been copied.
            if (kongStack != null) {
                kongStack.clear();
            }
            if (pongStack != null) {
                pongStack.clear();
            }
            if (sequenceStack != null) {
                sequenceStack.clear();
            }
            switch (action) {
                case 2:
                    if (kongDeclared) {
                        kongDeclared = false;
                    }
                    // a kong draws again, so step back one seat before the next turn
                    turnSeat = turnSeat > 0 ? turnSeat - 1 : 3;
                    // Example: when seat 2 kongs, turnSeat becomes 1, and advanceTurn's nextSeat
                    // brings the draw back to 2; seat 0 goes to 3 and back to 0.
                    gameState = 3;
                    repaint();
                    break;
                case 3:
                    // A pung or chow leaves the seat one tile over, so it discards without
                    // drawing.
                    notifyTurnDone();
                    repaint();
                    break;
                case 4:
                    notifyTurnDone();
                    System.out.println("sssssssssssss   final ");
                    repaint();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Applies the claim menu choice in state 5. A chow with one option is made at once, and with
     * two or three it goes to the selection box. Pung and kong change the hand and go through
     * applyMeld. Win starts the animation, and pass resumes play. Each claiming path sets
     * pendingTurn to 0 so applyMeld acts for the player.
     */
    private void handleTurnAction(Graphics g) {
        g.drawImage(backImage, 0, 0, 20);
        if (menuIndex == 0) {
            pendingTurn = 0;
            pendingAction = 4;
            // The selection handler copies the chosen triple to slots 0 to 2 and zeroes slots
            // after them. The count then falls below six, and this branch forms the chow.
            if (countNonZero(chowOptions) != 6 && countNonZero(chowOptions) != 9) {
                handStack.addTile(discardTile);
                handStack.chow(chowOptions[0], chowOptions[1], chowOptions[2]);
                applyMeld(backBuffer, pendingAction);
            } else {
                chowCursor = 0;
                gameState = 9;
                repaint();
            }
        } else if (menuIndex == 1) {
            pendingTurn = 0;
            pendingAction = 3;
            handStack.pong(discardTile);
            applyMeld(backBuffer, pendingAction);
        } else if (menuIndex == 2) {
            pendingTurn = 0;
            pendingAction = 2;
            // Kong source in priority order: a concealed kong in hand, then an added kong with the
            // drawn tile, else the discard.
            if (kongTiles != null && countNonZero(kongTiles) > 0) {
                // Slots 0 to 2 are zeroed so the same kong is not offered again.
                handStack.concealedKong(kongTiles[0]);
                kongTiles[0] = 0;
                kongTiles[1] = 0;
                kongTiles[2] = 0;
                concealedKongPending = false;
            } else if (drawnKong) {
                handStack.exposedKong(drawnTile, drawnKong);
                drawnKong = false;
            } else {
                handStack.exposedKong(discardTile, drawnKong);
            }
            applyMeld(backBuffer, pendingAction);
        } else if (menuIndex == 3) {
            pendingTurn = 0;
            // For a self-draw, lastDiscard already equals drawnTile; otherwise the winning tile is
            // the discard.
            if (lastDiscard != drawnTile) {
                lastDiscard = discardTile;
            }
            gameState = 10;
            menuIndex = 4;
            repaint();
        } else if (menuIndex == 4) {
            claimSeat = -1;
            System.out.println("returnum is " + returnSeat);
            kongDeclared = true;
            if (kongDeclared) {
                kongDeclared = false;
            }
            // Passing on another seat's discard makes turnSeat that seat, so state 3 draws for the
            // seat after it.
            if (returnSeat != 0) {
                System.out.println("should here....");
                turnSeat = returnSeat;
                gameState = 3;
            } else if (returnSeat == 0) {
                System.out.println("...........aaaaaaaaaa");
                cursorX = handEndX + 2;
                cursorY = handY;
                int count = handStack.size();
                if (count < tileWidthFactor) {
                    handX = handEndX - count * 12;
                }
                if (count > tileWidthFactor) {
                    cursorStartX = handX;
                    cursorMinX = overflowX;
                    cursorEndX = overflowX + (count - tileWidthFactor - 1) * 12;
                    selectedIndex = count;
                } else if (count <= tileWidthFactor) {
                    wideFlag = false;
                    cursorStartX = handX;
                    selectedIndex = count;
                }
                selectedCount = count;
                if (!concealedKongPending) {
                    handStack.addTile(drawnTile);
                } else if (concealedKongPending) {
                    concealedKongPending = false;
                }
                waitFrames = 0;
                gameState = 4;
                waitTarget = Math.abs(random.nextInt() % 2) + 6;
                awaitingInput = true;
            }
        }
        // Pass becomes the default slot again for the next menu.
        menuIndex = 4;
    }

    /**
     * Pause menu: erases its box back to the table, then draws the menu image and a rotated arrow
     * beside choice menuChoice, the choices 19 pixels apart.
     */
    private void drawOverlay(Graphics g, int x, int y) {
        g.setColor(16777215);
        g.setClip(canvasWidth / 2 - 35 + 5, canvasHeight / 2 - 26 + 1, 51, 43);
        drawTable(g);
        g.drawImage(MenuCanvas.pauseImage, canvasWidth / 2 - 35 + 7, canvasHeight / 2 - 26 + 1, 20);
        DirectUtils.getDirectGraphics(g).drawImage(MenuCanvas.arrowImage, canvasWidth / 2 - 29,
                canvasHeight / 2 - 21 + menuChoice * 19, 0, DirectGraphics.ROTATE_90);
    }

    /**
     * Fills the pause box area with the current colour, then shows the back buffer, which holds
     * the table without the menu.
     */
    private void clearCenter(Graphics g) {
        g.setClip(canvasWidth / 2 - 35, canvasHeight / 2 - 38, 69, 79);
        g.fillRect(canvasWidth / 2 - 35, canvasHeight / 2 - 38, 69, 79);
        g.drawImage(backImage, 0, 0, 20);
    }

    /**
     * Background of the score board: the tiled pattern, a 120-pixel square frame with four
     * mirrored corners, edge lines, two banners and the top bar.
     */
    public void drawBackgroundTiles(Graphics g) {
        for (int i = 0; i < bgCols; i++) {
            for (int j = 0; j < bgRows; j++) {
                g.translate(24 * i, 24 * j);
                g.drawImage(MenuCanvas.tableBg2, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.translate(-24 * i, -24 * j);
            }
        }
        g.setColor(144, 45, 127);
        g.fillRect(getWidth() / 2 - 60, 73, 120, 120);
        g.drawImage(MenuCanvas.frameCorner, getWidth() / 2 - 60, 73, 0);
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        dg.drawImage(MenuCanvas.frameCorner, getWidth() / 2 + 37, 73, 0, DirectGraphics.FLIP_HORIZONTAL);
        dg.drawImage(MenuCanvas.frameCorner, getWidth() / 2 - 60, 163, 0, DirectGraphics.FLIP_VERTICAL);
        dg.drawImage(MenuCanvas.frameCorner, getWidth() / 2 + 37, 163, 0, DirectGraphics.ROTATE_180);
        g.drawImage(MenuCanvas.bannerImage, 0, 23, Graphics.TOP | Graphics.LEFT);
        dg.drawImage(MenuCanvas.bannerImage, 88, 23, 0, DirectGraphics.FLIP_HORIZONTAL);
        g.drawImage(MenuCanvas.bannerImage, 0, 65, Graphics.TOP | Graphics.LEFT);
        dg.drawImage(MenuCanvas.bannerImage, 88, 65, 0, DirectGraphics.FLIP_HORIZONTAL);
        for (int i = 0; i < 19; i++) {
            g.drawImage(MenuCanvas.lineImage1, getWidth() / 2 - 37 + i * 4, 74, Graphics.TOP | Graphics.LEFT);
            g.drawImage(MenuCanvas.lineImage1, getWidth() / 2 - 37 + i * 4, 191, Graphics.TOP | Graphics.LEFT);
        }
        for (int i = 0; i < 12; i++) {
            g.drawImage(MenuCanvas.lineImage2, getWidth() / 2 - 60 + 1, 103 + i * 5, Graphics.TOP | Graphics.LEFT);
            g.drawImage(MenuCanvas.lineImage2, getWidth() / 2 + 59 - 3, 103 + i * 5, Graphics.TOP | Graphics.LEFT);
        }
        drawTopBar(g);
    }

    /**
     * Shows the winning hand and its fans. Up to five fan names are listed; more than five scroll
     * upward 3 pixels a frame inside the frame. Below that it draws the winner's melds, kongs as
     * four tiles each, the concealed hand, and the winning tile 3 pixels to the right of the hand.
     */
    private void drawScoreBoard(Graphics g) {
        drawBackgroundTiles(g);
        g.setClip(0, 0, canvasWidth, canvasHeight);
        g.setColor(16777215);
        g.setFont(Font.getFont(0, 1, 8));
        int x = 45;
        int y = 85;
        // With no names, only the hand part below is drawn.
        if (scoreNames != null && scoreNames.size() > 0 && scoreNames.size() <= 5) {
            for (int i = 0; i < scoreNames.size(); i++) {
                g.drawString(scoreNames.elementAt(i).toString() + ":" + scores[i], x, y, 20);
                x += 45;
                // 45 + 45 = 90 already reaches 79, so each entry ends its line: entries stack 15
                // pixels apart at x 45.
                if (x >= 79) {
                    y += 15;
                    x = 45;
                }
            }
            g.setColor(13957850);
            g.setClip(0, 0, canvasWidth, canvasHeight);
            g.setColor(16777215);
            g.setFont(Font.getFont(0, 1, 8));
            // The total line moves further down for an odd number of entries.
            if (scoreNames.size() % 2 == 0) {
                g.drawString("\u603b\u756a\u6570: " + scores[scores.length - 1], 48, y + 8, 20);
            } else {
                g.drawString("\u603b\u756a\u6570: " + scores[scores.length - 1], 48, y + 20, 20);
            }
        } else if (scoreNames.size() > 5) {
            int listX = 45;
            int listY = 160;
            // At frame 10, for example, the first entry sits at 160 - 30 = 130.
            if (scoreFrame < 64) {
                g.setClip(getWidth() / 2 - 60, 73, 120, 120);
                drawBackgroundTiles(g);
                g.setColor(16777215);
                g.setFont(Font.getFont(0, 1, 8));
                for (int i = 0; i < scoreNames.size(); i++) {
                    g.drawString(scoreNames.elementAt(i).toString() + ":" + scores[i], listX,
                            listY + i * 15 - scoreFrame * 3, 20);
                    g.drawString("\u603b\u756a\u6570:" + scores[scores.length - 1], 40,
                            listY + 120 - scoreFrame * 3, 20);
                }
                scoreFrame++;
            } else if (scoreFrame >= 64) {
                scoreFrame = 0;
            }
        }
        g.setClip(0, 0, canvasWidth, canvasHeight);
        int windIndex = 0;
        int handCount = 0;
        int meldCount = 0;
        int kongCount = 0;
        switch (pendingTurn) {
            case 0:
                windIndex = 0;
                if (playerMelds != null) {
                    meldCount = playerMelds.size();
                }
                if (playerKongs != null) {
                    kongCount = playerKongs.size();
                }
                if (handStack != null) {
                    handCount = handStack.size();
                }
                if (playerMelds != null && meldCount > 0) {
                    for (int j = 0; j < meldCount; j++) {
                        g.drawImage(MenuCanvas.discardTiles[playerMelds.get(j)], 12 * j + 15, 28, 20);
                    }
                }
                if (playerKongs != null && kongCount > 0) {
                    // Kongs follow the meld tiles as four 12-pixel tiles each; the first kong
                    // starts meldCount * 12 after the row start at x 15.
                    int offset = meldCount * 12;
                    for (int j = 0; j < kongCount; j++) {
                        for (int k = 0; k < 4; k++) {
                            g.drawImage(MenuCanvas.discardTiles[playerKongs.get(j)], offset + j * 4 * 12 + 12 * k + 15, 28, 20);
                        }
                    }
                }
                for (int j = 0; j < handCount; j++) {
                    g.drawImage(MenuCanvas.tileFrames[handStack.getTile(j)], 12 * j + 15, 45, 20);
                }
                g.drawImage(MenuCanvas.tileFrames[lastDiscard], handCount * 12 + 3 + 15, 45, 20);
                break;
            case 1:
                // Seat labels come from GameCanvas.getSelected() element 3 - seat: element 2 for
                // seat 1, 1 for seat 2 and 0 for seat 3.
                windIndex = Integer.parseInt(GameCanvas.getSelected().elementAt(2).toString());
                if (rightMelds != null) {
                    meldCount = rightMelds.size();
                }
                if (rightKongs != null) {
                    kongCount = rightKongs.size();
                }
                if (rightHand != null) {
                    handCount = rightHand.size();
                }
                if (rightMelds != null && meldCount > 0) {
                    for (int j = 0; j < meldCount; j++) {
                        g.drawImage(MenuCanvas.discardTiles[rightMelds.get(j)], 12 * j + 15, 28, 20);
                    }
                }
                if (rightKongs != null && kongCount > 0) {
                    int offset = meldCount * 12;
                    for (int j = 0; j < kongCount; j++) {
                        for (int k = 0; k < 4; k++) {
                            g.drawImage(MenuCanvas.discardTiles[rightKongs.get(j)], offset + j * 4 * 12 + 12 * k + 15, 28, 20);
                        }
                    }
                }
                for (int j = 0; j < handCount; j++) {
                    g.drawImage(MenuCanvas.tileFrames[rightHand.getTile(j)], 12 * j + 15, 45, 20);
                }
                g.drawImage(MenuCanvas.tileFrames[lastDiscard], handCount * 12 + 3 + 15, 45, 20);
                break;
            case 2:
                if (topMelds != null) {
                    meldCount = topMelds.size();
                }
                if (topKongs != null) {
                    kongCount = topKongs.size();
                }
                if (topHand != null) {
                    handCount = topHand.size();
                }
                windIndex = Integer.parseInt(GameCanvas.getSelected().elementAt(1).toString());
                if (topMelds != null && meldCount > 0) {
                    for (int j = 0; j < meldCount; j++) {
                        g.drawImage(MenuCanvas.discardTiles[topMelds.get(j)], 12 * j + 15, 28, 20);
                    }
                }
                if (topKongs != null && kongCount > 0) {
                    int offset = meldCount * 12;
                    for (int j = 0; j < kongCount; j++) {
                        for (int k = 0; k < 4; k++) {
                            g.drawImage(MenuCanvas.discardTiles[topKongs.get(j)], offset + j * 4 * 12 + 12 * k + 15, 28, 20);
                        }
                    }
                }
                for (int j = 0; j < handCount; j++) {
                    g.drawImage(MenuCanvas.tileFrames[topHand.getTile(j)], 12 * j + 15, 45, 20);
                }
                g.drawImage(MenuCanvas.tileFrames[lastDiscard], handCount * 12 + 3 + 15, 45, 20);
                break;
            case 3:
                if (leftMelds != null) {
                    meldCount = leftMelds.size();
                }
                if (leftKongs != null) {
                    kongCount = leftKongs.size();
                }
                if (leftHand != null) {
                    handCount = leftHand.size();
                }
                windIndex = Integer.parseInt(GameCanvas.getSelected().elementAt(0).toString());
                if (leftMelds != null && meldCount > 0) {
                    for (int j = 0; j < meldCount; j++) {
                        g.drawImage(MenuCanvas.discardTiles[leftMelds.get(j)], 12 * j + 15, 28, 20);
                    }
                }
                if (leftKongs != null && kongCount > 0) {
                    int offset = meldCount * 12;
                    for (int j = 0; j < kongCount; j++) {
                        for (int k = 0; k < 4; k++) {
                            g.drawImage(MenuCanvas.discardTiles[leftKongs.get(j)], offset + j * 4 * 12 + 12 * k + 15, 28, 20);
                        }
                    }
                }
                for (int j = 0; j < handCount; j++) {
                    g.drawImage(MenuCanvas.tileFrames[leftHand.getTile(j)], 12 * j + 15, 45, 20);
                }
                g.drawImage(MenuCanvas.tileFrames[lastDiscard], handCount * 12 + 3 + 15, 45, 20);
                break;
            default:
                break;
        }
        g.setColor(16777215);
        Font font = Font.getFont(0, 1, 8);
        g.setFont(font);
        // The width of a fixed string sets the right edge the winner label is anchored to.
        int labelWidth = font.stringWidth("\u6709\u591a\u957f\u554a\u70b9\u70ae ");
        if (pendingTurn != 0) {
            g.drawString(windNames[windIndex] + " \u80e1", labelWidth + 20, 6, Graphics.TOP | Graphics.RIGHT);
        } else {
            g.drawString("\u73a9\u5bb6 \u80e1", labelWidth + 20, 6, Graphics.TOP | Graphics.RIGHT);
        }
        // The discarder is named through element 3 - claimSeat, the same mapping as the winner;
        // claimSeat -1, a self-draw, names nobody.
        if (claimSeat != -1 && claimSeat != 0) {
            g.drawString(windNames[Integer.parseInt(GameCanvas.getSelected().elementAt(3 - claimSeat).toString())]
                    + "\u70b9\u70ae", 5, 6, 20);
        } else if (claimSeat == 0) {
            g.drawString("\u73a9\u5bb6\u70b9\u70ae", 5, 6, 20);
        }
        // Centred on x 88, the middle of a 176-pixel screen.
        g.drawString("\u6309\u201c5\u201d\u952e\u7ee7\u7eed\u2026\u2026",
                88 - Font.getDefaultFont()
                .substringWidth("\u6309\u201c5\u201d\u952e\u7ee7\u7eed\u2026\u2026", 0,
                "\u6309\u201c5\u201d\u952e\u7ee7\u7eed\u2026\u2026".length()) / 2, getHeight() - 13, 0);
    }

    /**
     * Offers the discarded tile to the other seats: win, then kong, pung and chow.
     */
    private boolean tryClaim(int fromSeat, int tile) {
        highlight = tile;
        pendingAction = -1;
        checkWin(fromSeat, tile);
        // Each check either shows the player's claim menu (gameState 6) or records a computer
        // claim in pendingAction after changing that hand. Example: seat 1 discards a tile the
        // player can pung; checkWin and checkKong find nothing, checkPung sets state 6, and this
        // returns true.
        if (gameState == 6) {
            return true;
        }
        // A computer win on a discard: the discarder is recorded in claimSeat to pay, and state 10
        // plays the animation.
        if (pendingAction == 1) {
            claimSeat = fromSeat;
            gameState = 10;
            return true;
        }
        checkKong(fromSeat, tile);
        if (gameState == 6) {
            return true;
        }
        if (pendingAction == 2) {
            return true;
        }
        checkPung(fromSeat, tile);
        if (gameState == 6) {
            return true;
        }
        if (pendingAction == 3) {
            return true;
        }
        checkChow(fromSeat, tile);
        if (gameState == 6) {
            return true;
        }
        if (pendingAction == 4) {
            return true;
        }
        // false tells drawDiscard to end the discard with state 3.
        return false;
    }

    /**
     * Looks for a winner among the three seats after the discarder. The loop checks nextSeat(s)
     * until it would reach fromSeat again; for fromSeat 1 it checks 2, 3, then 0. A player win
     * stops the walk with the claim menu. A computer win sets pendingAction 1, and if several can
     * win, the last one checked stays in pendingTurn.
     */
    private void checkWin(int fromSeat, int tile) {
        pendingAction = -1;
        int startSeat = fromSeat;
        for (int s = fromSeat; startSeat != nextSeat(s); s = nextSeat(s)) {
            switch (nextSeat(s)) {
                case 0:
                    {
                        canWin = false;
                        canChow = false;
                        canPung = false;
                        canKong = false;
                        currentGroup = HandAnalyzer.analyzeWin(handStack, tile, false, false, false, 1, 1);
                        if (currentGroup.size() > 0) {
                            fillScores(currentGroup);
                            returnSeat = startSeat;
                            claimSeat = fromSeat;
                            canWin = true;
                            // The menu also offers the kong and pung this discard allows, and a
                            // chow only when the discarder is seat 3, the seat before the player.
                            if (HandAnalyzer.canGang(handStack, tile, false)) {
                                canKong = true;
                                drawnKong = false;
                            }
                            if (HandAnalyzer.canPeng(handStack, tile)) {
                                canPung = true;
                            }
                            if (fromSeat == 3) {
                                if (chowOptions != null) {
                                    chowOptions = null;
                                }
                                int[] options = HandAnalyzer.findChowCandidates(handStack, tile);
                                if (options != null && countNonZero(options) > 0) {
                                    chowOptions = options;
                                    canChow = true;
                                }
                            }
                            clearBytes(claimFlags);
                            if (canChow) {
                                claimFlags[0] = 1;
                            }
                            if (canPung) {
                                claimFlags[1] = 1;
                            }
                            if (canKong) {
                                claimFlags[2] = 1;
                            }
                            if (canWin) {
                                claimFlags[3] = 1;
                            }
                            claimFlags[4] = 1;
                            gameState = 6;
                            repaint();
                            return;
                        }
                        break;
                    }
                case 1:
                    // A computer win does not stop the walk; a later winning seat replaces
                    // pendingTurn and the fans in scores.
                    currentGroup = HandAnalyzer.analyzeWin(rightHand, tile, false, false, false, 1, 1);
                    if (currentGroup.size() > 0) {
                        fillScores(currentGroup);
                        pendingAction = 1;
                        pendingTurn = 1;
                        lastDiscard = tile;
                    }
                    break;
                case 2:
                    currentGroup = HandAnalyzer.analyzeWin(topHand, tile, false, false, false, 1, 1);
                    if (currentGroup.size() > 0) {
                        fillScores(currentGroup);
                        pendingAction = 1;
                        pendingTurn = 2;
                        lastDiscard = tile;
                    }
                    break;
                case 3:
                    currentGroup = HandAnalyzer.analyzeWin(leftHand, tile, false, false, false, 1, 1);
                    if (currentGroup.size() > 0) {
                        fillScores(currentGroup);
                        pendingTurn = 3;
                        pendingAction = 1;
                        lastDiscard = tile;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Offers a kong of the discard to the three later seats, and a computer that can makes it at
     * once. Only three other copies exist besides the discard, so at most one seat can hold the
     * three needed.
     */
    private void checkKong(int fromSeat, int tile) {
        pendingAction = -1;
        pendingTurn = -1;
        int startSeat = fromSeat;
        for (int s = fromSeat; startSeat != nextSeat(s); s = nextSeat(s)) {
            switch (nextSeat(s)) {
                case 0:
                    {
                        canWin = false;
                        canChow = false;
                        canPung = false;
                        canKong = false;
                        if (HandAnalyzer.canGang(handStack, tile, false)) {
                            returnSeat = startSeat;
                            canKong = true;
                            drawnKong = false;
                            if (HandAnalyzer.canPeng(handStack, tile)) {
                                canPung = true;
                            }
                            if (fromSeat == 3) {
                                if (chowOptions != null) {
                                    chowOptions = null;
                                }
                                int[] options = HandAnalyzer.findChowCandidates(handStack, tile);
                                if (options != null && countNonZero(options) > 0) {
                                    chowOptions = options;
                                    canChow = true;
                                }
                            }
                            clearBytes(claimFlags);
                            if (canChow) {
                                claimFlags[0] = 1;
                            }
                            if (canPung) {
                                claimFlags[1] = 1;
                            }
                            if (canKong) {
                                claimFlags[2] = 1;
                            }
                            if (canWin) {
                                claimFlags[3] = 1;
                            }
                            claimFlags[4] = 1;
                            gameState = 6;
                            repaint();
                            return;
                        }
                        break;
                    }
                case 1:
                    // canGang with false checks a discard. The computer makes the kong here, and
                    // tryClaim's applyMeld then records it.
                    if (HandAnalyzer.canGang(rightHand, tile, false)) {
                        pendingAction = 2;
                        pendingTurn = 1;
                        rightHand.exposedKong(tile, false);
                    }
                    break;
                case 2:
                    if (HandAnalyzer.canGang(topHand, tile, false)) {
                        pendingAction = 2;
                        pendingTurn = 2;
                        topHand.exposedKong(tile, false);
                    }
                    break;
                case 3:
                    if (HandAnalyzer.canGang(leftHand, tile, false)) {
                        pendingAction = 2;
                        pendingTurn = 3;
                        leftHand.exposedKong(tile, false);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The same walk for a pung. Two matching tiles are needed and only three other copies exist,
     * so at most one seat qualifies.
     */
    private void checkPung(int fromSeat, int tile) {
        pendingAction = -1;
        pendingTurn = -1;
        int startSeat = fromSeat;
        for (int s = fromSeat; startSeat != nextSeat(s); s = nextSeat(s)) {
            switch (nextSeat(s)) {
                case 0:
                    {
                        canWin = false;
                        canChow = false;
                        canPung = false;
                        canKong = false;
                        if (HandAnalyzer.canPeng(handStack, tile)) {
                            returnSeat = startSeat;
                            canPung = true;
                            if (fromSeat == 3) {
                                if (chowOptions != null) {
                                    chowOptions = null;
                                }
                                int[] options = HandAnalyzer.findChowCandidates(handStack, tile);
                                if (options != null && countNonZero(options) > 0) {
                                    chowOptions = options;
                                    canChow = true;
                                }
                            }
                            clearBytes(claimFlags);
                            if (canChow) {
                                claimFlags[0] = 1;
                            }
                            if (canPung) {
                                claimFlags[1] = 1;
                            }
                            if (canKong) {
                                claimFlags[2] = 1;
                            }
                            if (canWin) {
                                claimFlags[3] = 1;
                            }
                            claimFlags[4] = 1;
                            gameState = 6;
                            repaint();
                            return;
                        }
                        break;
                    }
                case 1:
                    // The computer pungs at once; applyMeld then has it discard through
                    // notifyTurnDone.
                    if (HandAnalyzer.canPeng(rightHand, tile)) {
                        pendingAction = 3;
                        pendingTurn = 1;
                        rightHand.pong(tile);
                    }
                    break;
                case 2:
                    if (HandAnalyzer.canPeng(topHand, tile)) {
                        pendingAction = 3;
                        pendingTurn = 2;
                        topHand.pong(tile);
                    }
                    break;
                case 3:
                    if (HandAnalyzer.canPeng(leftHand, tile)) {
                        pendingAction = 3;
                        pendingTurn = 3;
                        leftHand.pong(tile);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only the seat right after the discarder may chow. The player gets the menu, with returnSeat
     * 3 because a player chow follows seat 3. A computer takes its first option, adding the tile
     * before chow forms the run.
     */
    private void checkChow(int fromSeat, int tile) {
        int next = nextSeat(fromSeat);
        pendingTurn = -1;
        if (chowOptions != null) {
            chowOptions = null;
        }
        switch (next) {
            case 0:
                {
                    canWin = false;
                    canChow = false;
                    canPung = false;
                    canKong = false;
                    if (chowOptions != null) {
                        chowOptions = null;
                    }
                    int[] options = HandAnalyzer.findChowCandidates(handStack, tile);
                    if (options != null && countNonZero(options) > 0) {
                        returnSeat = 3;
                        chowOptions = options;
                        canChow = true;
                        clearBytes(claimFlags);
                        if (canChow) {
                            claimFlags[0] = 1;
                        }
                        if (canPung) {
                            claimFlags[1] = 1;
                        }
                        if (canKong) {
                            claimFlags[2] = 1;
                        }
                        if (canWin) {
                            claimFlags[3] = 1;
                        }
                        claimFlags[4] = 1;
                        menuIndex = 4;
                        gameState = 6;
                        repaint();
                        return;
                    }
                    break;
                }
            case 1:
                {
                    int[] options = HandAnalyzer.findChowCandidates(rightHand, tile);
                    if (options != null && countNonZero(options) > 0) {
                        chowOptions = options;
                        pendingAction = 4;
                        pendingTurn = 1;
                        rightHand.addTile(tile);
                        rightHand.chow(chowOptions[0], chowOptions[1], chowOptions[2]);
                    }
                    break;
                }
            case 2:
                {
                    int[] options = HandAnalyzer.findChowCandidates(topHand, tile);
                    if (options != null && countNonZero(options) > 0) {
                        chowOptions = options;
                        pendingAction = 4;
                        pendingTurn = 2;
                        topHand.addTile(tile);
                        topHand.chow(chowOptions[0], chowOptions[1], chowOptions[2]);
                    }
                    break;
                }
            case 3:
                {
                    int[] options = HandAnalyzer.findChowCandidates(leftHand, tile);
                    if (options != null && countNonZero(options) > 0) {
                        chowOptions = options;
                        pendingAction = 4;
                        pendingTurn = 3;
                        leftHand.addTile(tile);
                        leftHand.chow(chowOptions[0], chowOptions[1], chowOptions[2]);
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Zeroes every claim slot before the current options are set.
     */
    private void clearBytes(byte[] flags) {
        for (int i = 0; i < flags.length; i++) {
            flags[i] = 0;
        }
    }

    /**
     * Adds the tile to turnSeat's pile and draws it at that pile's next position. A tile that
     * opens a new six-tile row (pile size 1, 7, 13, ...) resets the position and erases the old
     * row, and Rows becomes size / 6: 7 tiles give 1, 13 give 2.
     */
    private void drawDiscardPile(Graphics g, int tile) {
        System.out.println("turnnum     " + turnSeat);
        System.out.println("index    " + tile);
        if (turnSeat == 0) {
            playerPile.addTile(tile);
        } else if (turnSeat == 1) {
            rightPile.addTile(tile);
        } else if (turnSeat == 2) {
            topPile.addTile(tile);
        } else if (turnSeat == 3) {
            leftPile.addTile(tile);
        }
        // Erases two small areas near the bottom corners, at x 2 and x 168.
        g.setClip(2, 172, 6, 11);
        drawTable(g);
        g.setClip(168, 172, 6, 11);
        drawTable(g);
        // each pile shows six tiles per row; a new row clears the previous one
        if (turnSeat == 0) {
            // Player pile: x resets to 50 and steps 10, so six tiles fill x 50 to 100 inside the
            // 72-pixel row.
            if (playerPile.size() % 6 == 1) {
                playerDiscardX = 50;
                g.setClip(playerDiscardX, playerDiscardY, 72, 18);
                drawTable(g);
                playerRows = playerPile.size() / 6;
            }
            if (playerPile.size() / 7 == 0) {
                g.setClip(playerDiscardX, playerDiscardY, 72, 18);
            }
            playerPage = playerRows;
            g.setClip(playerDiscardX, playerDiscardY, 12, 18);
            g.drawImage(MenuCanvas.discardTiles[tile], playerDiscardX, playerDiscardY, Graphics.TOP | Graphics.LEFT);
            playerDiscardX += 10;
        } else if (turnSeat == 1) {
            // The right pile grows upward from y 130 in 15-by-10 slots, redrawing the edge piece
            // at y 140 under the column.
            if (rightPile.size() % 6 == 1) {
                rightDiscardY = 130;
                g.setClip(rightDiscardX, 80, 15, 64);
                drawTable(g);
                rightRows = rightPile.size() / 6;
            } else if (rightPile.size() / 7 == 0) {
                g.setClip(rightDiscardX, rightDiscardY, 15, 10);
            }
            rightPage = rightRows;
            g.setClip(rightDiscardX, rightDiscardY, 15, 10);
            g.drawImage(MenuCanvas.rightTiles[tile], rightDiscardX, rightDiscardY, Graphics.TOP | Graphics.LEFT);
            g.setClip(rightDiscardX, 140, 15, 4);
            g.drawImage(MenuCanvas.sidePanel2, rightDiscardX, 140, 20);
            rightDiscardY -= 10;
        } else if (turnSeat == 2) {
            // The top pile grows leftward from x 110, with its row erased from x 50.
            if (topPile.size() % 6 == 1) {
                topDiscardX = 110;
                g.setClip(50, topDiscardY, 66, 17);
                drawTable(g);
                topRows = topPile.size() / 6;
            } else if (topPile.size() / 7 == 0) {
                g.setClip(topDiscardX, topDiscardY, 11, 17);
            }
            topPage = topRows;
            g.setClip(topDiscardX, topDiscardY, 11, 17);
            g.drawImage(MenuCanvas.faceDownTiles[tile], topDiscardX, topDiscardY, Graphics.TOP | Graphics.LEFT);
            topDiscardX -= 10;
        } else if (turnSeat == 3) {
            // The left pile grows downward from y 80, each tile with an edge piece 10 pixels below
            // it.
            if (leftPile.size() % 6 == 1) {
                leftDiscardY = 80;
                g.setClip(leftDiscardX, leftDiscardY, 15, 64);
                drawTable(g);
                leftRows = leftPile.size() / 6;
            } else if (leftPile.size() / 7 == 0) {
                g.setClip(leftDiscardX, leftDiscardY, 15, 14);
            }
            leftPage = leftRows;
            g.setClip(leftDiscardX, leftDiscardY, 15, 14);
            g.drawImage(MenuCanvas.leftTiles[tile], leftDiscardX, leftDiscardY, 20);
            g.drawImage(MenuCanvas.sidePanel1, leftDiscardX, leftDiscardY + 10, 20);
            leftDiscardY += 10;
        }
    }

    private void animateRemove(Graphics g, int tile) {
        int lastSeat = savedTurn;
        if (lastSeat == 3) {
            leftPile.removeAt(leftPile.size() - 1);
            leftDiscardY = leftDiscardY - 10 + 4;
            g.setClip(leftDiscardX, leftDiscardY, 15, 12);
            drawTable(g);
            if (leftDiscardY != 80) {
                g.drawImage(MenuCanvas.sidePanel1, leftDiscardX, leftDiscardY, 20);
            }
            if (leftPile.size() % 7 == 0 && leftRows > 0) {
                leftRows--;
                leftPage = leftRows;
            }
        } else if (lastSeat == 0) {
            playerPile.removeAt(playerPile.size() - 1);
            playerDiscardX = playerDiscardX - 12 + 2;
            g.setClip(playerDiscardX, playerDiscardY, 14, 18);
            drawTable(g);
            if (playerPile.size() % 7 == 0 && playerRows > 0) {
                playerRows--;
                playerPage = playerRows;
            }
        } else if (lastSeat == 1) {
            rightPile.removeAt(rightPile.size() - 1);
            rightDiscardY = rightDiscardY - 10 + 4;
            g.setClip(rightDiscardX, rightDiscardY, 15, 10);
            drawTable(g);
            if (rightDiscardY != 80) {
                g.drawImage(MenuCanvas.sidePanel2, rightDiscardX, rightDiscardY, 20);
            }
            if (rightPile.size() % 7 == 0 && rightRows > 0) {
                rightRows--;
                rightPage = rightRows;
            }
        } else if (lastSeat == 2) {
            topPile.removeAt(topPile.size() - 1);
            topDiscardX = topDiscardX - 12 + 2;
            g.setClip(topDiscardX, topDiscardY, 14, 18);
            drawTable(g);
            if (topPile.size() % 7 == 0 && topRows > 0) {
                topRows--;
                topPage = topRows;
            }
        }
        pause(300L);
    }

    /**
     * Pages each pile forward one row when an older row is showing (DOWN key, state 190). On
     * reaching the newest page, only its partial row is drawn: with 15 tiles, 2 rows and page 1,
     * DOWN makes page 2 and draws tiles 12 to 14. Ends in state 4.
     */
    private void animateAdd(Graphics g) {
        if (playerPage < playerRows) {
            playerPage++;
            playerDiscardX = 50;
            if (playerPage == playerRows) {
                g.setClip(playerDiscardX, playerDiscardY, 72, 18);
                drawTable(g);
                for (int i = 0; i < playerPile.size() - 6 * playerRows; i++) {
                    g.drawImage(MenuCanvas.discardTiles[playerPile.getTile(i + playerPage * 6)], playerDiscardX,
                            playerDiscardY, Graphics.TOP | Graphics.LEFT);
                    playerDiscardX += 10;
                }
            } else {
                for (int i = 0; i < 6; i++) {
                    g.setClip(playerDiscardX, playerDiscardY, 12, 18);
                    g.drawImage(MenuCanvas.discardTiles[playerPile.getTile(i + playerPage * 6)], playerDiscardX,
                            playerDiscardY, Graphics.TOP | Graphics.LEFT);
                    playerDiscardX += 10;
                }
            }
        }
        // Top pile paging matches the player's but steps leftward from x 110.
        if (topPage < topRows) {
            topPage++;
            topDiscardX = 110;
            if (topPage == topRows) {
                g.setClip(topDiscardX - 60, topDiscardY, 72, 18);
                drawTable(g);
                repaint();
                for (int i = 0; i < topPile.size() - 6 * topRows; i++) {
                    g.drawImage(MenuCanvas.faceDownTiles[topPile.getTile(i + topPage * 6)], topDiscardX, topDiscardY,
                            Graphics.TOP | Graphics.LEFT);
                    topDiscardX -= 10;
                }
            } else {
                for (int i = 0; i < 6; i++) {
                    g.setClip(topDiscardX, topDiscardY, 12, 18);
                    g.drawImage(MenuCanvas.faceDownTiles[topPile.getTile(i + topPage * 6)], topDiscardX, topDiscardY,
                            Graphics.TOP | Graphics.LEFT);
                    topDiscardX -= 10;
                }
            }
        }
        // Right pile pages redraw upward from y 130; the column area is erased before the tiles.
        if (rightPage < rightRows) {
            rightPage++;
            rightDiscardY = 130;
            g.setClip(rightDiscardX, rightDiscardY, 15, 64);
            drawTable(g);
            if (rightPage == rightRows) {
                for (int i = 0; i < rightPile.size() - 6 * rightRows; i++) {
                    g.drawImage(MenuCanvas.rightTiles[rightPile.getTile(i + rightPage * 6)], rightDiscardX,
                            rightDiscardY, Graphics.TOP | Graphics.LEFT);
                    rightDiscardY -= 10;
                }
            } else {
                for (int i = 0; i < 6; i++) {
                    g.setClip(rightDiscardX, rightDiscardY, 15, 10);
                    g.drawImage(MenuCanvas.rightTiles[rightPile.getTile(i + rightPage * 6)], rightDiscardX,
                            rightDiscardY, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(MenuCanvas.sidePanel2, rightDiscardX, 140, 20);
                    rightDiscardY -= 10;
                }
            }
        }
        // Left pile pages redraw downward from y 80.
        if (leftPage < leftRows) {
            leftPage++;
            leftDiscardY = 80;
            if (leftPage == leftRows) {
                g.setClip(leftDiscardX, leftDiscardY, 15, 64);
                drawTable(g);
                repaint();
                for (int i = 0; i < leftPile.size() - 6 * leftRows; i++) {
                    g.drawImage(MenuCanvas.leftTiles[leftPile.getTile(i + leftPage * 6)], leftDiscardX,
                            leftDiscardY, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(MenuCanvas.sidePanel1, leftDiscardX, leftDiscardY + 10, 20);
                    leftDiscardY += 10;
                }
            } else {
                for (int i = 0; i < 6; i++) {
                    g.setClip(leftDiscardX, leftDiscardY, 10, 94);
                    drawTable(g);
                    g.drawImage(MenuCanvas.leftTiles[leftPile.getTile(i + leftPage * 6)], leftDiscardX,
                            leftDiscardY, Graphics.TOP | Graphics.LEFT);
                    leftDiscardY += 10;
                }
            }
        }
        waitFrames = 0;
        gameState = 4;
        waitTarget = Math.abs(random.nextInt() % 2) + 6;
    }

    /**
     * Pages each pile back one row (UP key, state 180) when it holds at least 4 tiles and is not
     * on the first page. It draws that row's six tiles using the scroll positions, so the discard
     * positions are left unchanged. Ends in state 4.
     */
    private void animateTake(Graphics g) {
        if (playerPile.size() / 4 != 0 && playerPage > 0) {
            playerPage--;
            playerScrollX = 50;
            g.setClip(playerScrollX, playerDiscardY, 72, 18);
            drawTable(g);
            for (int i = 0; i < 6; i++) {
                g.setClip(playerScrollX, playerDiscardY, 12, 18);
                g.drawImage(MenuCanvas.discardTiles[playerPile.getTile(i + playerPage * 6)], playerScrollX,
                        playerDiscardY, Graphics.TOP | Graphics.LEFT);
                playerScrollX += 12;
            }
        }
        if (topPile.size() / 4 != 0 && topPage > 0) {
            topPage--;
            topScrollX = 110;
            g.setClip(topScrollX - 60, topDiscardY, 72, 18);
            drawTable(g);
            for (int i = 0; i < 6; i++) {
                g.setClip(topScrollX, topDiscardY, 12, 18);
                g.drawImage(MenuCanvas.faceDownTiles[topPile.getTile(i + topPage * 6)], topScrollX, topDiscardY,
                        Graphics.TOP | Graphics.LEFT);
                topScrollX -= 12;
            }
        }
        if (rightPile.size() / 4 != 0 && rightPage > 0) {
            rightPage--;
            rightScrollY = 130;
            g.setClip(rightDiscardX, 80, 15, 64);
            drawTable(g);
            for (int i = 0; i < 6; i++) {
                g.setClip(rightDiscardX, rightScrollY, 15, 14);
                g.drawImage(MenuCanvas.rightTiles[rightPile.getTile(i + rightPage * 6)], rightDiscardX,
                        rightScrollY, Graphics.TOP | Graphics.LEFT);
                g.drawImage(MenuCanvas.sidePanel2, rightDiscardX, 140, Graphics.TOP | Graphics.LEFT);
                rightScrollY -= 10;
            }
        }
        if (leftPile.size() / 4 != 0 && leftPage > 0) {
            leftPage--;
            leftScrollY = 80;
            g.setClip(leftDiscardX, leftScrollY, 15, 64);
            drawTable(g);
            for (int i = 0; i < 6; i++) {
                g.setClip(leftDiscardX, leftScrollY, 15, 14);
                g.drawImage(MenuCanvas.leftTiles[leftPile.getTile(i + leftPage * 6)], leftDiscardX, leftScrollY,
                        Graphics.TOP | Graphics.LEFT);
                g.drawImage(MenuCanvas.sidePanel1, leftDiscardX, leftScrollY + 10, Graphics.TOP | Graphics.LEFT);
                leftScrollY += 10;
            }
        }
        waitFrames = 0;
        gameState = 4;
        waitTarget = Math.abs(random.nextInt() % 2) + 6;
    }

    /**
     * Shows the drawn tile: face up beside the player's row, or as a small face-down marker beside
     * a computer seat. The area is filled white first.
     */
    private void drawDrawnTile(Graphics g, int drawSeat) {
        g.setColor(16777215);
        switch (drawSeat) {
            case 0:
                g.setClip(handEndX + 2, handY, 12, 18);
                g.fillRect(handEndX + 2, handY, 12, 18);
                g.drawImage(MenuCanvas.tileFrames[drawnTile], handEndX + 2, handY, 20);
                break;
            case 1:
                g.setClip(turnX, turnY, 14, 10);
                g.fillRect(turnX, turnY, 14, 10);
                g.drawImage(MenuCanvas.sddImage, turnX, turnY, 20);
                break;
            case 2:
                g.setClip(statusX + 6, statusY + 20, 10, 14);
                g.fillRect(statusX + 6, statusY + 20, 10, 14);
                g.drawImage(MenuCanvas.ttdImage, statusX + 6, statusY + 20, 20);
                break;
            case 3:
                g.setClip(markerX, markerY, 14, 10);
                g.fillRect(markerX, markerY, 14, 10);
                g.drawImage(MenuCanvas.sddImage, markerX, markerY, 20);
                break;
            default:
                break;
        }
    }

    /**
     * Redraws a seat's hand and its meld row. Player melds run left to right, 10 pixels apart,
     * above the hand; side seats stack them 10 pixels apart and close the column with an edge
     * image; the top seat starts at x 30. Kongs follow the melds as three tiles with a fourth over
     * the middle. Nothing is drawn when both lists are empty.
     */
    private void drawGroupRow(Graphics g, int rowSeat, IntStack melds, IntStack kongs) {
        int kongCount = 0;
        if (melds != null && melds.size() > 0 || kongs != null && kongs.size() > 0) {
            int meldCount = melds.size();
            if (kongs != null && kongs.size() > 0) {
                kongCount = kongs.size();
            }
            switch (rowSeat) {
                case 0:
                    drawSeatTiles(0, g);
                    if (meldCount > 0) {
                        g.setClip(playerMeldX, playerMeldY, meldCount * 10, 17);
                        g.fillRect(playerMeldX, playerMeldY, meldCount * 10, 17);
                        for (int j = 0; j < meldCount; j++) {
                            g.drawImage(MenuCanvas.selectedTiles[melds.get(j)], playerMeldX + j * 10, playerMeldY, 20);
                        }
                    }
                    if (kongCount > 0) {
                        g.setClip(playerMeldX + meldCount * 10, playerMeldY, kongCount * 3 * 10, 17);
                        g.fillRect(playerMeldX + meldCount * 10, playerMeldY, kongCount * 3 * 10, 17);
                        for (int j = 0; j < kongCount; j++) {
                            g.drawImage(MenuCanvas.selectedTiles[playerKongs.get(j)],
                                    playerMeldX + meldCount * 10 + j * 3 * 10, playerMeldY, 20);
                            g.drawImage(MenuCanvas.selectedTiles[playerKongs.get(j)],
                                    playerMeldX + (meldCount + 1) * 10 + j * 3 * 10, playerMeldY, 20);
                            g.drawImage(MenuCanvas.selectedTiles[playerKongs.get(j)],
                                    playerMeldX + (meldCount + 2) * 10 + j * 3 * 10, playerMeldY, 20);
                            g.setClip(playerMeldX + (meldCount + 1) * 10 + 1 + j * 3 * 10, playerMeldY - 2, 10, 17);
                            g.fillRect(playerMeldX + (meldCount + 1) * 10 + 1 + j * 3 * 10, playerMeldY - 2, 10, 17);
                            g.drawImage(MenuCanvas.selectedTiles[playerKongs.get(j)],
                                    playerMeldX + (meldCount + 1) * 10 + 1 + j * 3 * 10, playerMeldY - 2, 20);
                            g.setClip(playerMeldX + meldCount * 10, playerMeldY, kongCount * 3 * 10, 17);
                        }
                    }
                    break;
                case 1:
                    drawSeatTiles(1, g);
                    if (meldCount > 0) {
                        g.setColor(16777215);
                        g.setClip(rightMeldX, sideMeldY, 15, (meldCount - 1) * 10 + 10);
                        g.fillRect(rightMeldX, sideMeldY, 15, (meldCount - 1) * 10 + 10);
                        for (int j = 0; j < meldCount; j++) {
                            g.drawImage(MenuCanvas.rightTiles[melds.get(j)], rightMeldX, sideMeldY + j * 10, 20);
                        }
                    }
                    if (kongCount > 0) {
                        g.setClip(rightMeldX, sideMeldY + meldCount * 10, 15, kongCount * 3 * 10 + 4);
                        g.fillRect(rightMeldX, sideMeldY + meldCount * 10, 15, kongCount * 3 * 10 + 4);
                        for (int j = 0; j < kongCount; j++) {
                            g.drawImage(MenuCanvas.rightTiles[rightKongs.get(j)], rightMeldX,
                                    sideMeldY + meldCount * 10 + j * 3 * 10, 20);
                            g.drawImage(MenuCanvas.rightTiles[rightKongs.get(j)], rightMeldX,
                                    sideMeldY + (meldCount + 1) * 10 + j * 3 * 10, 20);
                            g.drawImage(MenuCanvas.rightTiles[rightKongs.get(j)], rightMeldX,
                                    sideMeldY + (meldCount + 2) * 10 + j * 3 * 10, 20);
                            g.drawImage(MenuCanvas.rightTiles[rightKongs.get(j)], rightMeldX,
                                    sideMeldY + (meldCount + 1) * 10 - 3 + j * 3 * 10, 20);
                            g.drawImage(MenuCanvas.sidePanel2, rightMeldX,
                                    sideMeldY + (meldCount + 1) * 10 - 3 + 10 + j * 3 * 10, 20);
                        }
                    }
                    // An edge piece closes the column below the last meld or kong.
                    g.setClip(rightMeldX, sideMeldY + meldCount * 10 + kongCount * 3 * 10, 15, 4);
                    g.drawImage(MenuCanvas.sidePanel2, rightMeldX, sideMeldY + meldCount * 10 + kongCount * 3 * 10, 20);
                    break;
                case 2:
                    {
                        drawSeatTiles(2, g);
                        int rowX = 30;
                        if (meldCount > 0) {
                            g.setColor(16777215);
                            g.setClip(rowX, topMeldY, 10 * meldCount + 1, 17);
                            g.fillRect(rowX, topMeldY, 10 * meldCount + 1, 17);
                            // Top melds are drawn from the last to the first, each at x 30 + index
                            // * 10.
                            for (int j = 1; j < meldCount + 1; j++) {
                                g.drawImage(MenuCanvas.faceDownTiles[melds.get(meldCount - j)], rowX + (meldCount - j) * 10,
                                        topMeldY, 20);
                            }
                        }
                        if (kongCount > 0) {
                            g.setClip(rowX + kongCount * 3 * 10, topMeldY, kongCount * 3 * 10, 17);
                            g.fillRect(rowX + kongCount * 3 * 10, topMeldY, kongCount * 3 * 10, 17);
                            for (int j = 0; j < topKongs.size(); j++) {
                                g.drawImage(MenuCanvas.faceDownTiles[topKongs.get(j)], rowX + kongCount * 3 * 10 + j * 3 * 10,
                                        topMeldY, 20);
                                g.drawImage(MenuCanvas.faceDownTiles[topKongs.get(j)],
                                        rowX + kongCount * 3 * 10 + 10 + j * 3 * 10, topMeldY, 20);
                                g.drawImage(MenuCanvas.faceDownTiles[topKongs.get(j)],
                                        rowX + kongCount * 3 * 10 + 20 + j * 3 * 10, topMeldY, 20);
                                g.drawImage(MenuCanvas.faceDownTiles[topKongs.get(j)],
                                        rowX + kongCount * 3 * 10 + 10 + j * 3 * 10, topMeldY - 2, 20);
                            }
                        }
                        break;
                    }
                case 3:
                    drawSeatTiles(3, g);
                    if (meldCount > 0) {
                        g.setColor(16777215);
                        g.setClip(leftMeldX, sideMeldY, 15, (meldCount - 1) * 10 + 10);
                        g.fillRect(leftMeldX, sideMeldY, 15, (meldCount - 1) * 10 + 10);
                        for (int j = 0; j < meldCount; j++) {
                            g.drawImage(MenuCanvas.leftTiles[melds.get(j)], leftMeldX, sideMeldY + j * 10, 20);
                        }
                    }
                    if (kongCount > 0) {
                        g.setClip(leftMeldX, sideMeldY + meldCount * 10, 15, kongCount * 3 * 10 + 4);
                        g.fillRect(leftMeldX, sideMeldY + meldCount * 10, 15, kongCount * 3 * 10 + 4);
                        for (int j = 0; j < kongCount; j++) {
                            g.drawImage(MenuCanvas.leftTiles[leftKongs.get(j)], leftMeldX,
                                    sideMeldY + meldCount * 10 + j * 3 * 10, 20);
                            g.drawImage(MenuCanvas.leftTiles[leftKongs.get(j)], leftMeldX,
                                    sideMeldY + (meldCount + 1) * 10 + j * 3 * 10, 20);
                            g.drawImage(MenuCanvas.leftTiles[leftKongs.get(j)], leftMeldX,
                                    sideMeldY + (meldCount + 2) * 10 + j * 3 * 10, 20);
                            g.drawImage(MenuCanvas.leftTiles[leftKongs.get(j)], leftMeldX,
                                    sideMeldY + (meldCount + 1) * 10 - 3 + j * 3 * 10, 20);
                            g.drawImage(MenuCanvas.sidePanel1, leftMeldX,
                                    sideMeldY + (meldCount + 1) * 10 - 3 + 10 + j * 3 * 10, 20);
                        }
                    }
                    g.setClip(leftMeldX, sideMeldY + meldCount * 10 + kongCount * 3 * 10, 15, 4);
                    g.drawImage(MenuCanvas.sidePanel1, leftMeldX, sideMeldY + meldCount * 10 + kongCount * 3 * 10, 20);
                    break;
                default:
                    break;
            }
            return;
        }
    }

    /**
     * Redraws one seat's concealed hand, face up for the player and face down for the others. A
     * hand that fits one row is centred or right-aligned; a longer one fills the main row and puts
     * the rest in the overflow row. Computer seats show one tile fewer after a pung or chow claim.
     */
    private void drawSeatTiles(int handSeat, Graphics g) {
        switch (handSeat) {
            case 0:
                {
                    int count = handStack.size();
                    int twoRows = count <= tileWidthFactor ? 0 : 1;
                    // A 48-pixel strip from handX is erased before the row is redrawn at its new
                    // left edge.
                    g.setClip(handX, handY, 48, 19);
                    drawTable(g);
                    g.setClip(0, 0, canvasWidth, canvasHeight);
                    handStack.sort();
                    if (twoRows == 0) {
                        handX = handEndX - count * 12;
                        for (int i = 0; i < count; i++) {
                            g.drawImage(MenuCanvas.tileFrames[handStack.getTile(i)], handX + i * 12, handY, 20);
                        }
                        break;
                    }
                    // The main row holds the last tileWidthFactor tiles and the overflow row the
                    // first count - tileWidthFactor. With 14 tiles at 10 a row, tiles 4 to 13 go
                    // on the main row and 0 to 3 above it.
                    for (int i = 0; i < tileWidthFactor; i++) {
                        g.drawImage(MenuCanvas.tileFrames[handStack.getTile(i + (count - tileWidthFactor))],
                                handX + i * 12, handY, 20);
                    }
                    overflowX = canvasWidth / 2 - (count - tileWidthFactor) / 2 * 12;
                    for (int i = 0; i < count - tileWidthFactor; i++) {
                        g.drawImage(MenuCanvas.tileFrames[handStack.getTile(i)], overflowX + i * 12, overflowY, 20);
                    }
                    break;
                }
            case 1:
                {
                    int count = rightHand.size();
                    if (pendingAction == 3 || pendingAction == 4) {
                        count--;
                    }
                    int twoRows = count <= tileWidthFactor ? 0 : 1;
                    // The whole column, tileWidthFactor * 11 pixels from sideHandTopY, is erased
                    // first, since a shorter hand is re-centred.
                    g.setClip(rightHandX - 12 - 1, sideHandTopY, 19, tileWidthFactor * 11);
                    drawTable(g);
                    if (twoRows == 0) {
                        // Centred on the canvas middle: 10 tiles at 208 pixels high start at 104 -
                        // 55 = 49.
                        rightHandY = canvasHeight / 2 - count * 11 / 2;
                        for (int i = 0; i < count; i++) {
                            g.drawImage(MenuCanvas.sdImage3, rightHandX, rightHandY + i * 11, 20);
                            repaint();
                        }
                        break;
                    }
                    for (int i = 0; i < tileWidthFactor; i++) {
                        g.drawImage(MenuCanvas.sdImage3, rightHandX, rightHandY + i * 11, 20);
                        repaint();
                    }
                    rightOverflowY = canvasHeight / 2 - (count - tileWidthFactor) / 2 * 11;
                    for (int i = 0; i < count - tileWidthFactor; i++) {
                        g.drawImage(MenuCanvas.sdImage3, rightOverflowX, rightOverflowY + i * 11, 20);
                        repaint();
                    }
                    break;
                }
            case 2:
                {
                    int count = topHand.size();
                    if (pendingAction == 3 || pendingAction == 4) {
                        count--;
                    }
                    int twoRows = count <= tileWidthFactor ? 0 : 1;
                    g.setClip(canvasWidth / 2 - tileWidthFactor / 2 * 10 - 6, topHandY, tileWidthFactor * 10, 16 + 1);
                    drawTable(g);
                    g.setClip(topOverflowX, topOverflowY, 40, 7);
                    drawTable(g);
                    g.setClip(canvasWidth / 2 - tileWidthFactor / 2 * 10, topHandY, tileWidthFactor * 10, 17);
                    if (twoRows == 0) {
                        // Centred: 10 tiles on a 176-pixel canvas start at 88 - 50 = 38.
                        topHandX = canvasWidth / 2 - count / 2 * 10;
                        for (int i = 0; i < count; i++) {
                            g.drawImage(MenuCanvas.sdImage1, topHandX + i * 10, topHandY, 20);
                        }
                        break;
                    }
                    for (int i = 0; i < tileWidthFactor; i++) {
                        g.drawImage(MenuCanvas.sdImage1, topHandX + i * 10, topHandY, 20);
                    }
                    topOverflowX = canvasWidth / 2 - (count - tileWidthFactor) / 2 * 10;
                    for (int i = 0; i < count - tileWidthFactor; i++) {
                        g.drawImage(MenuCanvas.sdImage1, topOverflowX + i * 10, topOverflowY, 20);
                    }
                    break;
                }
            case 3:
                {
                    int count = leftHand.size();
                    if (pendingAction == 3 || pendingAction == 4) {
                        count--;
                    }
                    int twoRows = count <= tileWidthFactor ? 0 : 1;
                    g.setClip(leftHandX, sideHandTopY, 19, tileWidthFactor * 11);
                    drawTable(g);
                    if (twoRows == 0) {
                        leftHandY = canvasHeight / 2 - count / 2 * 11;
                        for (int i = 0; i < count; i++) {
                            g.drawImage(MenuCanvas.sdImage2, leftHandX, leftHandY + i * 11, 20);
                            repaint();
                        }
                        break;
                    }
                    for (int i = 0; i < tileWidthFactor; i++) {
                        // Each left-column slot is erased in the back buffer before its tile is
                        // drawn.
                        backBuffer.setClip(leftHandX, leftHandY + i * 11, 6, 22);
                        drawTable(backBuffer);
                        g.drawImage(MenuCanvas.sdImage2, leftHandX, leftHandY + i * 11, 20);
                        repaint();
                    }
                    leftOverflowY = canvasHeight / 2 - (count - tileWidthFactor) / 2 * 11;
                    for (int i = 0; i < count - tileWidthFactor; i++) {
                        g.drawImage(MenuCanvas.sdImage2, leftOverflowX, leftOverflowY + i * 11, 20);
                        repaint();
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Sleeps on the calling thread, the paint path in this class, and ignores interruption.
     */
    private void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Counts nonzero entries; null or empty gives 0. Because no tile code is 0, this counts the
     * tiles in a zero-padded option array.
     */
    private int countNonZero(int[] tiles) {
        int count = 0;
        if (tiles != null && tiles.length > 0) {
            for (int i = 0; i < tiles.length; i++) {
                if (tiles[i] != 0) {
                    count++;
                }
            }
            return count;
        }
        return count;
    }

    /**
     * A fixed 176-by-22 bar: six ornaments 28 pixels apart along the top and bottom, and an end
     * cap mirrored at x 168.
     */
    private void drawTopBar(Graphics g) {
        g.setColor(173, 1, 88);
        g.fillRect(0, 0, 176, 22);
        for (int i = 0; i < 6; i++) {
            g.drawImage(MenuCanvas.barOrnament, 9 + i * 28, 2, 0);
            g.drawImage(MenuCanvas.barOrnament, 9 + i * 28, 19, 0);
        }
        g.drawImage(MenuCanvas.barEnd, 0, 1, 0);
        DirectUtils.getDirectGraphics(g).drawImage(MenuCanvas.barEnd, 168, 1, 0, DirectGraphics.FLIP_HORIZONTAL);
    }

    /**
     * Shows the current back buffer, then writes the wall count into the back buffer's top-left
     * corner, so the new number appears on the next copy to the screen.
     */
    private void drawRemaining(Graphics g) {
        g.drawImage(backImage, 0, 0, 20);
        backBuffer.setClip(0, 1, 63, 16);
        drawTopBar(backBuffer);
        backBuffer.setColor(16777215);
        backBuffer.setFont(Font.getFont(0, 0, 8));
        backBuffer.drawString("\u5269\u4f59\u724c:", 8, 6, 20);
        backBuffer.drawString(String.valueOf(remainingTiles), 48, 6, 20);
    }

    /**
     * Fills scores and scoreNames from the winning fans in the same order, clearing old names
     * first.
     */
    private void fillScores(IntStack fans) {
        scores = FanCalculator.tileValues(fans);
        if (scoreNames != null) {
            scoreNames.removeAllElements();
        }
        for (int i = 0; i < fans.size(); i++) {
            scoreNames.addElement(FanCalculator.fanName(fans.get(i)));
        }
    }

    /**
     * Win badge: a centre image inside four corner pieces mirrored 27 pixels across and 45 down.
     */
    public void drawWinBadge(Graphics g, int x, int y) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        g.drawImage(MenuCanvas.huImage, x + 4, y + 11, 0);
        g.drawImage(MenuCanvas.winBadgeCorner, x, y, 0);
        dg.drawImage(MenuCanvas.winBadgeCorner, x + 27, y, 0, DirectGraphics.FLIP_HORIZONTAL);
        dg.drawImage(MenuCanvas.winBadgeCorner, x, y + 45, 0, DirectGraphics.FLIP_VERTICAL);
        dg.drawImage(MenuCanvas.winBadgeCorner, x + 27, y + 45, 0, DirectGraphics.ROTATE_180);
    }

    /**
     * Drives the game: the case for gameState draws the frame and often advances play, so the
     * state it sets takes effect on the next repaint. The sleeps in these cases hold the screen
     * for their length.
     */
    public void paint(Graphics g) {
        switch (gameState) {
            case 0:
                drawTable(g);
                drawHud(g);
                drawTurnIndicator(g);
                // Starts one seat before the dealer: dealer 0 gives 3, and advanceTurn's nextSeat
                // lands on 0 first.
                turnSeat = seat != 0 ? seat - 1 : 3;
                gameState = 3;
                break;
            case 2:
                drawOverlay(g, canvasWidth / 2 - 35, canvasHeight / 2 - 23);
                break;
            case 3:
                drawRemaining(g);
                advanceTurn(g);
                break;
            case 4:
                // firstDraw limits the counter refresh to the first frame of the wait.
                if (firstDraw && awaitingInput) {
                    drawRemaining(g);
                    firstDraw = false;
                }
                drawPlayerTurn(g);
                // after a long idle time an opponent urges the player
                if (waitFrames > 4000) {
                    drawPrompt(waitTarget, 2, g);
                    waitFrames++;
                    // The prompt stays from frame 4000 to 4500; then the count restarts and entry
                    // 6 or 7 is picked for the next prompt.
                    if (waitFrames > 4500) {
                        waitFrames = 0;
                        waitTarget = Math.abs(random.nextInt() % 2) + 6;
                    }
                } else {
                    waitFrames++;
                }
                // Repaints every frame so the idle counter keeps running during the wait.
                repaint();
                break;
            case 5:
                handleTurnAction(g);
                break;
            case 6:
                if (menuRedraw || redrawBackground) {
                    redrawBackground = false;
                    g.drawImage(backImage, 0, 0, 20);
                }
                drawClaimMenu(g);
                break;
            case 7:
                drawSelector(g);
                break;
            case 8:
                // Exceptions from the discard are printed, and the frame still ends with the turn
                // indicator.
                try {
                    drawDiscard(g);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("exception happend drawdownzone 0" + e);
                }
                drawTurnIndicator(g);
                break;
            case 9:
                if (redrawBackground) {
                    redrawBackground = false;
                    g.drawImage(backImage, 0, 0, 20);
                }
                drawMeldBox(g);
                break;
            case 10:
                drawRemaining(g);
                // Eight frames 150 ms apart: flash, white, flash, white, flash, then two further
                // images. The last frame enters state 14, the badge.
                switch (winFrame) {
                    case 0:
                        g.drawImage(MenuCanvas.winFlash, 76, 0, 20);
                        winFrame++;
                        try {
                            Thread.sleep(150L);
                        } catch (InterruptedException e) {
                        }
                        drawTable(g);
                        break;
                    case 1:
                        g.setColor(255, 255, 255);
                        g.fillRect(0, 0, canvasWidth, canvasHeight);
                        winFrame++;
                        try {
                            Thread.sleep(150L);
                        } catch (InterruptedException e) {
                        }
                        break;
                    case 2:
                        drawTable(g);
                        g.drawImage(MenuCanvas.winFlash, 76, 0, 20);
                        winFrame++;
                        try {
                            Thread.sleep(150L);
                        } catch (InterruptedException e) {
                        }
                        break;
                    case 3:
                        drawTable(g);
                        g.setColor(255, 255, 255);
                        g.fillRect(0, 0, canvasWidth, canvasHeight);
                        winFrame++;
                        try {
                            Thread.sleep(150L);
                        } catch (InterruptedException e) {
                        }
                        break;
                    case 4:
                        drawTable(g);
                        g.drawImage(MenuCanvas.winFlash, 76, 0, 20);
                        winFrame++;
                        try {
                            Thread.sleep(150L);
                        } catch (InterruptedException e) {
                        }
                        break;
                    case 5:
                        drawTable(g);
                        g.drawImage(MenuCanvas.winSlide, 76, 0, 20);
                        winFrame++;
                        try {
                            Thread.sleep(150L);
                        } catch (InterruptedException e) {
                        }
                        break;
                    case 6:
                        drawTable(g);
                        g.drawImage(MenuCanvas.winFinal, 76, 0, 20);
                        winFrame++;
                        try {
                            Thread.sleep(150L);
                        } catch (InterruptedException e) {
                        }
                        break;
                    case 7:
                        try {
                            Thread.sleep(150L);
                        } catch (InterruptedException e) {
                        }
                        drawTable(g);
                        System.out.println("GO WIN\uff01\uff01\uff01");
                        gameState = 14;
                        winFrame = 0;
                        break;
                    default:
                        break;
                }
                repaint();
                break;
            case 11:
                {
                    // A drawn round stops the thread loop. Where index is 2, 4, 6, 8 or 10 and
                    // turn is index / 2 - 1, it goes back one story step: index 2 with turn 0
                    // becomes 1. FIRE then shows the totals.
                    hidden = false;
                    canChow = false;
                    canWin = false;
                    canKong = false;
                    canPung = false;
                    running = false;
                    gameThread = null;
                    System.gc();
                    if (GameCanvas.index == 2 && GameCanvas.turn == 0) {
                        GameCanvas.index = 1;
                    }
                    if (GameCanvas.index == 4 && GameCanvas.turn == 1) {
                        GameCanvas.index = 3;
                    }
                    if (GameCanvas.index == 6 && GameCanvas.turn == 2) {
                        GameCanvas.index = 5;
                    }
                    if (GameCanvas.index == 8 && GameCanvas.turn == 3) {
                        GameCanvas.index = 7;
                    }
                    if (GameCanvas.index == 10 && GameCanvas.turn == 4) {
                        GameCanvas.index = 9;
                    }
                    try {
                        Thread.sleep(1200L);
                    } catch (Exception e) {
                    }
                    for (int i = 0; i < bgCols; i++) {
                        for (int j = 0; j < bgRows; j++) {
                            g.translate(24 * i, 24 * j);
                            g.drawImage(MenuCanvas.tableBg2, 0, 0, Graphics.TOP | Graphics.LEFT);
                            g.translate(-24 * i, -24 * j);
                        }
                    }
                    g.setColor(16777215);
                    g.setFont(Font.getFont(0, 1, 16));
                    g.drawString("\u6d41\u5c40", getWidth() / 2 - 15, getHeight() / 2 - 10, 0);
                    g.setFont(Font.getDefaultFont());
                    g.drawString("\u6309\u201c5\u201d\u952e\u7ee7\u7eed\u2026\u2026", 53, getHeight() - 15, 0);
                    break;
                }
            case 12:
                g.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                drawDrawnTile(g, 0);
                // The cheat ends when a second GAME_C press clears animating or the countdown from
                // 20 falls below zero, about two seconds at 100 ms a frame. The hand row is then
                // redrawn, and turnSeat 3 makes the next advanceTurn a player draw that takes
                // cheatTile through firstTurn; cheatTile becomes the tile shown one step earlier.
                if (!animating || waitFrames < 0) {
                    if (animating) {
                        animating = false;
                    }
                    handStack.sort();
                    turnSeat = 3;
                    int count = handStack.size();
                    backBuffer.setClip(playerMeldX, handY - 18, 96, 19);
                    drawTable(backBuffer);
                    backBuffer.setClip(handX, handY, tileWidthFactor * 12, 19);
                    drawTable(backBuffer);
                    for (int i = 0; i < count; i++) {
                        backBuffer.setClip(handEndX - (count - i) * 12, handY, 12, 18);
                        backBuffer.fillRect(handEndX - (count - i) * 12, handY, 12, 18);
                        backBuffer.drawImage(MenuCanvas.tileFrames[handStack.getTile(i)], handEndX - (count - i) * 12,
                                handY, 20);
                    }
                    firstTurn = true;
                    cheatTile = cheatPrevTile;
                    gameState = 3;
                } else {
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                    }
                    waitFrames--;
                    g.setClip(80, 100, 90, 110);
                    g.setFont(Font.getFont(0, 0, 8));
                    g.setColor(16777215);
                    g.drawString(String.valueOf(waitFrames), 80, 140, 20);
                    // Each frame steps to the next candidate, wrapping after slot 8; cheatPrevTile
                    // keeps the one the player just saw.
                    cheatPrevTile = cheatTiles[animIndex];
                    if (animIndex < 8) {
                        animIndex++;
                    } else {
                        animIndex = 0;
                    }
                    cheatTile = cheatTiles[animIndex];
                }
                g.setClip(cursorX, cursorY, 12, 18);
                g.drawImage(MenuCanvas.discardTiles[cheatTile], cursorX, cursorY, Graphics.TOP | Graphics.LEFT);
                repaint();
                break;
            case 13:
                {
                    // Cheat uses per stage: 3 for turns 0 and 1, 2 for turns 2 and 3, and 1 for
                    // turn 4.
                    if (GameCanvas.turn == 0 || GameCanvas.turn == 1) {
                        drawRound = 3;
                    }
                    if (GameCanvas.turn == 2 || GameCanvas.turn == 3) {
                        drawRound = 2;
                    }
                    if (GameCanvas.turn == 4) {
                        drawRound = 1;
                    }
                    // Outside a stage's first round, or in free play, the story is skipped and a
                    // wipe leads straight to the deal. Index 11 shows its story in any round.
                    if (GameCanvas.round != 0 && GameCanvas.index != 11 || GameCanvas.freePlay) {
                        drawWipeDown(g);
                        break;
                    }
                    g.setColor(9879289);
                    g.fillRect(0, 0, canvasWidth + 1, canvasHeight);
                    g.setColor(0);
                    for (int i = 0; i < bgCols; i++) {
                        for (int j = 0; j < bgRows; j++) {
                            backBuffer.translate(24 * i, 24 * j);
                            backBuffer.drawImage(imageBg, 0, 0, Graphics.TOP | Graphics.LEFT);
                            backBuffer.translate(-24 * i, -24 * j);
                        }
                    }
                    g.drawImage(backImage, 0, 0, 20);
                    g.setColor(0, 0, 0);
                    g.fillRect(12, 21, 141, 99);
                    g.setColor(0, 145, 37);
                    g.fillRect(8, 17, 142, 100);
                    g.drawImage(imageMid, 13, 22, 0);
                    DirectGraphics dg = DirectUtils.getDirectGraphics(g);
                    dg.drawImage(imageMid, 79, 22, 0, DirectGraphics.FLIP_HORIZONTAL);
                    g.drawImage(imageLogo, 107, 72, 0);
                    g.setColor(bgRed, bgGreen, bgBlue);
                    g.fillRect(0, canvasHeight / 2 + 50 - 4, 176, 60);
                    g.drawImage(MenuCanvas.frameCorner, 0, canvasHeight / 2 + 50 - 4, 0);
                    dg.drawImage(MenuCanvas.frameCorner, 153, canvasHeight / 2 + 50 - 4, 0, DirectGraphics.FLIP_HORIZONTAL);
                    dg.drawImage(MenuCanvas.frameCorner, 0, canvasHeight / 2 + 80 - 6, 0, DirectGraphics.FLIP_VERTICAL);
                    dg.drawImage(MenuCanvas.frameCorner, 153, canvasHeight / 2 + 80 - 6, 0, DirectGraphics.ROTATE_180);
                    for (int i = 0; i < 13; i++) {
                        g.drawImage(MenuCanvas.storyBorder, 23 + i * 10, canvasHeight / 2 + 50 - 3,
                                Graphics.TOP | Graphics.LEFT);
                        dg.drawImage(MenuCanvas.storyBorder, 23 + i * 10, canvasHeight / 2 + 104 - 4, 0,
                                DirectGraphics.FLIP_VERTICAL);
                    }
                    // two story lines are shown per page
                    int line = storyLine;
                    int row = 0;
                    // Stops at the end of the array. The arrow appears beside any line but the
                    // last, showing that more text follows.
                    while (line < storyLine + 2) {
                        if (line >= storyLines[GameCanvas.index].length) {
                            line--;
                            break;
                        }
                        if (line != storyLines[GameCanvas.index].length - 1) {
                            g.drawImage(MenuCanvas.arrowImage, canvasWidth / 2 + 55, canvasHeight / 2 + 96 - 7, 0);
                        }
                        g.setColor(0);
                        g.setFont(Font.getDefaultFont());
                        g.drawString(storyLines[GameCanvas.index][line], canvasWidth / 2 - 70,
                                canvasHeight / 2 + 62 + row * 18 - 4, 20);
                        line++;
                        row++;
                    }
                    break;
                }
            case 14:
                drawRemaining(g);
                // The badge sits beside the winner's seat: bottom for the player, right for seat
                // 1, top for seat 2, left for seat 3.
                switch (pendingTurn) {
                    case 0:
                        g.setClip(canvasWidth / 2 - 27, canvasHeight - 56, 55, 56);
                        drawWinBadge(g, canvasWidth / 2 - 27, canvasHeight - 56);
                        break;
                    case 1:
                        g.setClip(canvasWidth - 55, canvasHeight / 2 - 28, 55, 56);
                        drawWinBadge(g, canvasWidth - 55, canvasHeight / 2 - 28);
                        break;
                    case 2:
                        g.setClip(canvasWidth / 2 - 27, 8, 55, 56);
                        drawWinBadge(g, canvasWidth / 2 - 27, 8);
                        break;
                    case 3:
                        g.setClip(8, canvasHeight / 2 - 28, 55, 56);
                        drawWinBadge(g, 8, canvasHeight / 2 - 28);
                        break;
                    default:
                        break;
                }
                repaint();
                break;
            case 15:
                drawWipeDown(g);
                break;
            case 16:
                drawWipeUp(g);
                break;
            case 17:
                drawRightWipe(g);
                break;
            case 18:
                {
                    for (int i = 0; i < bgCols; i++) {
                        for (int j = 0; j < bgRows; j++) {
                            backBuffer.translate(24 * i, 24 * j);
                            backBuffer.drawImage(imageBg, 0, 0, Graphics.TOP | Graphics.LEFT);
                            backBuffer.translate(-24 * i, -24 * j);
                        }
                    }
                    g.drawImage(backImage, 0, 0, 20);
                    g.drawImage(imageLogo, 37, 10, 20);
                    // Draws the stage-passed picture when index and turn show the stage just won
                    // (index 2 with turn 1, 4 with 2, and so on); index 10 with turn 5 draws the
                    // champion screen.
                    if (GameCanvas.index == 2 && GameCanvas.turn == 1 || GameCanvas.index == 4 && GameCanvas.turn == 2
                            || GameCanvas.index == 6 && GameCanvas.turn == 3
                            || GameCanvas.index == 8 && GameCanvas.turn == 4) {
                        g.drawImage(MenuCanvas.promotedImage, 41, 92, 0);
                        g.drawImage(MenuCanvas.promotedText, 65, 144, 0);
                    }
                    if (GameCanvas.index == 10 && GameCanvas.turn == 5) {
                        for (int i = 0; i < 15; i++) {
                            for (int j = 0; j < 16; j++) {
                                g.translate(13 * i, 14 * j);
                                g.drawImage(MenuCanvas.championTile, 0, 0, Graphics.TOP | Graphics.LEFT);
                                g.translate(-13 * i, -14 * j);
                            }
                        }
                        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
                        g.drawImage(MenuCanvas.championCorner, 0, 0, 20);
                        dg.drawImage(MenuCanvas.championCorner, 133, 0, 0, DirectGraphics.FLIP_HORIZONTAL);
                        for (int i = 0; i < 4; i++) {
                            g.drawImage(MenuCanvas.championOrnament, 42 + i * 23, 0, 20);
                        }
                        g.setColor(255, 177, 11);
                        g.setFont(Font.getFont(0, 1, 0));
                        g.drawString("\u201c\u4e2d\u56fd\u9f99\u201d\u9ebb\u5c06\u5927\u8d5b\u7b2c\u4e00\u540d", 18, 8, 20);
                        g.drawImage(MenuCanvas.titleImage, 68, 82, 20);
                        g.drawImage(MenuCanvas.trophyFrameCorner, 23, 120, 20);
                        dg.drawImage(MenuCanvas.trophyFrameCorner, 145, 120, 0, DirectGraphics.FLIP_HORIZONTAL);
                        dg.drawImage(MenuCanvas.trophyFrameCorner, 23, 158, 0, DirectGraphics.FLIP_VERTICAL);
                        dg.drawImage(MenuCanvas.trophyFrameCorner, 145, 158, 0, DirectGraphics.ROTATE_180);
                        g.drawImage(MenuCanvas.trophy, 49, 133, 20);
                        for (int i = 0; i < 2; i++) {
                            g.drawImage(MenuCanvas.trophyFrameEdge, 49 + i * 48, 124, 20);
                            dg.drawImage(MenuCanvas.trophyFrameEdge, 49 + i * 48, 183, 0, DirectGraphics.FLIP_VERTICAL);
                        }
                    }
                    break;
                }
            case 22:
                // A computer winner's prompt is entry 4 or 5, and the player's is entry 3; the
                // prompt shows for one second before the score board.
                waitTarget = Math.abs(random.nextInt() % 2) + 4;
                pause(1000L);
                switch (pendingTurn) {
                    case 0:
                        drawPrompt(3, 3, g);
                        break;
                    case 1:
                        drawPrompt(waitTarget, 5, g);
                        break;
                    case 2:
                        drawPrompt(waitTarget, 4, g);
                        break;
                    case 3:
                        drawPrompt(waitTarget, 4, g);
                        break;
                    default:
                        break;
                }
                gameState = 120;
                repaint();
                break;
            // Back from pause: restores the saved state and lets the thread run.
            case 60:
                clearCenter(g);
                gameState = savedState;
                hidden = false;
                break;
            case 90:
                drawResults(g);
                if (message != null && message.length() > 3) {
                    g.setColor(16711680);
                    g.drawString(message, 10, 10, 20);
                }
                break;
            case 120:
                System.out.println(".....only once");
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                }
                drawScoreBoard(g);
                break;
            case 130:
                hidden = false;
                canChow = false;
                canWin = false;
                canKong = false;
                canPung = false;
                running = false;
                gameThread = null;
                System.gc();
                // a self-drawn win is paid by all three others, a claimed win by the discarder
                if (claimSeat == -1) {
                    // With a total of 8, a self-drawn win gives the winner 2400 and takes 800 from
                    // each other seat, while a claimed win moves 800 from the discarder to the
                    // winner. Both leave the sum of the scores unchanged.
                    GameCanvas.scores[pendingTurn] += 3 * scores[scores.length - 1] * 100;
                    for (int i = 0; i < 4; i++) {
                        if (i != pendingTurn) {
                            GameCanvas.scores[i] -= scores[scores.length - 1] * 100;
                        }
                    }
                } else if (claimSeat != -1) {
                    GameCanvas.scores[pendingTurn] += scores[scores.length - 1] * 100;
                    GameCanvas.scores[claimSeat] -= scores[scores.length - 1] * 100;
                }
                // After four rounds a stage ends. At turn 0 the player fails only if strictly
                // lowest; at turn 1 the player passes when at or above two of the three others;
                // turns 2 to 4 need strictly the highest score. Failing sets index 11, and passing
                // starts the next stage at round 0, so only one of these ifs applies.
                GameCanvas.round++;
                if (GameCanvas.round >= 4 && GameCanvas.turn == 0) {
                    if (GameCanvas.scores[0] < GameCanvas.scores[1] && GameCanvas.scores[0] < GameCanvas.scores[2]
                            && GameCanvas.scores[0] < GameCanvas.scores[3]) {
                        GameCanvas.index = 11;
                    } else {
                        GameCanvas.round = 0;
                        GameCanvas.turn++;
                    }
                }
                if (GameCanvas.round >= 4 && GameCanvas.turn == 1) {
                    if (GameCanvas.scores[0] >= GameCanvas.scores[1] && GameCanvas.scores[0] >= GameCanvas.scores[2]
                            || GameCanvas.scores[0] >= GameCanvas.scores[1] && GameCanvas.scores[0] >= GameCanvas.scores[3]
                            || GameCanvas.scores[0] >= GameCanvas.scores[2] && GameCanvas.scores[0] >= GameCanvas.scores[3]) {
                        GameCanvas.round = 0;
                        GameCanvas.turn++;
                    } else {
                        GameCanvas.index = 11;
                    }
                }
                if (GameCanvas.round >= 4 && GameCanvas.turn == 2) {
                    if (GameCanvas.scores[0] > GameCanvas.scores[1] && GameCanvas.scores[0] > GameCanvas.scores[2]
                            && GameCanvas.scores[0] > GameCanvas.scores[3]) {
                        GameCanvas.round = 0;
                        GameCanvas.turn++;
                    } else {
                        GameCanvas.index = 11;
                    }
                }
                if (GameCanvas.round >= 4 && GameCanvas.turn == 3) {
                    if (GameCanvas.scores[0] > GameCanvas.scores[1] && GameCanvas.scores[0] > GameCanvas.scores[2]
                            && GameCanvas.scores[0] > GameCanvas.scores[3]) {
                        GameCanvas.round = 0;
                        GameCanvas.turn++;
                    } else {
                        GameCanvas.index = 11;
                    }
                }
                if (GameCanvas.round >= 4 && GameCanvas.turn == 4) {
                    if (GameCanvas.scores[0] > GameCanvas.scores[1] && GameCanvas.scores[0] > GameCanvas.scores[2]
                            && GameCanvas.scores[0] > GameCanvas.scores[3]) {
                        GameCanvas.round = 0;
                        GameCanvas.turn++;
                    } else {
                        GameCanvas.index = 11;
                    }
                }
                gameState = 90;
                break;
            case 180:
                animateTake(g);
                break;
            case 190:
                animateAdd(g);
                break;
            default:
                break;
        }
    }

    /**
     * Totals screen: the four GameCanvas.scores in a framed box, with seats 1 to 3 labelled
     * through element 3 - seat.
     */
    private void drawResults(Graphics g) {
        System.gc();
        Thread.yield();
        for (int i = 0; i < bgCols; i++) {
            for (int j = 0; j < bgRows; j++) {
                g.translate(24 * i, 24 * j);
                g.drawImage(MenuCanvas.tableBg2, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.translate(-24 * i, -24 * j);
            }
        }
        g.setColor(144, 45, 127);
        g.setClip(getWidth() / 2 - 60, getHeight() / 2 - 65, 120, 120);
        g.fillRect(getWidth() / 2 - 60, getHeight() / 2 - 65, 120, 120);
        g.drawImage(MenuCanvas.frameCorner, getWidth() / 2 - 60, getHeight() / 2 - 65, 0);
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        dg.drawImage(MenuCanvas.frameCorner, getWidth() / 2 + 37, getHeight() / 2 - 65, 0, DirectGraphics.FLIP_HORIZONTAL);
        dg.drawImage(MenuCanvas.frameCorner, getWidth() / 2 - 60, getHeight() / 2 + 25, 0, DirectGraphics.FLIP_VERTICAL);
        dg.drawImage(MenuCanvas.frameCorner, getWidth() / 2 + 37, getHeight() / 2 + 25, 0, DirectGraphics.ROTATE_180);
        for (int i = 0; i < 19; i++) {
            g.drawImage(MenuCanvas.lineImage1, getWidth() / 2 - 37 + i * 4, getHeight() / 2 - 64,
                    Graphics.TOP | Graphics.LEFT);
            g.drawImage(MenuCanvas.lineImage1, getWidth() / 2 - 37 + i * 4, getHeight() / 2 + 53,
                    Graphics.TOP | Graphics.LEFT);
        }
        for (int i = 0; i < 12; i++) {
            g.drawImage(MenuCanvas.lineImage2, getWidth() / 2 - 60 + 1, getHeight() / 2 - 35 + i * 5,
                    Graphics.TOP | Graphics.LEFT);
            g.drawImage(MenuCanvas.lineImage2, getWidth() / 2 + 60 - 4, getHeight() / 2 - 35 + i * 5,
                    Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, canvasWidth, canvasHeight);
        int x = canvasWidth / 2 - 45;
        int y = canvasHeight / 2 - 50;
        g.setColor(16316650);
        g.setFont(Font.getFont(64, 1, 16));
        g.drawString("\u73a9\u5bb6: " + GameCanvas.scores[0] + " \u5206", x, y, 20);
        g.drawString(windNames[Integer.parseInt(GameCanvas.getSelected().elementAt(2).toString())] + ": "
                + GameCanvas.scores[1] + " \u5206", x, y + 20, 20);
        g.drawString(windNames[Integer.parseInt(GameCanvas.getSelected().elementAt(1).toString())] + ": "
                + GameCanvas.scores[2] + " \u5206", x, y + 40, 20);
        g.drawString(windNames[Integer.parseInt(GameCanvas.getSelected().elementAt(0).toString())] + ": "
                + GameCanvas.scores[3] + " \u5206", x, y + 60, 20);
        g.setFont(Font.getDefaultFont());
        g.drawString("\u6309\u201c5\u201d\u952e\u7ee7\u7eed\u2026\u2026",
                88 - Font.getDefaultFont()
                .substringWidth("\u6309\u201c5\u201d\u952e\u7ee7\u7eed\u2026\u2026", 0,
                "\u6309\u201c5\u201d\u952e\u7ee7\u7eed\u2026\u2026".length()) / 2, getHeight() - 15, 0);
    }

    /**
     * Spins until showNotify or a resume clears hidden; volatile makes that write visible here.
     */
    private void waitWhilePaused() {
        while (hidden) {
        }
    }

    /**
     * Empties the round's containers and drops scores, scoreNames and the option arrays. With
     * releaseShared it also asks GameCanvas to release memory. reset recreates scoreNames, and
     * fillScores assigns new scores.
     */
    private void releaseResources(boolean releaseShared) {
        if (releaseShared) {
            GameCanvas.releaseMemory();
        }
        if (playerMelds != null) {
            playerMelds.clear();
        }
        if (rightMelds != null) {
            rightMelds.clear();
        }
        if (topMelds != null) {
            topMelds.clear();
        }
        if (leftMelds != null) {
            leftMelds.clear();
        }
        if (playerKongs != null) {
            playerKongs.clear();
        }
        if (rightKongs != null) {
            rightKongs.clear();
        }
        if (topKongs != null) {
            topKongs.clear();
        }
        if (leftKongs != null) {
            leftKongs.clear();
        }
        if (currentGroup != null) {
            currentGroup.clear();
        }
        if (scoreNames != null) {
            for (int i = 0; i < scoreNames.size(); i++) {
                scoreNames.setElementAt(null, i);
            }
            scoreNames = null;
        }
        if (playerPile != null) {
            playerPile.reset();
        }
        if (rightPile != null) {
            rightPile.reset();
        }
        if (topPile != null) {
            topPile.reset();
        }
        if (leftPile != null) {
            leftPile.reset();
        }
        if (scores != null) {
            for (int i = 0; i < scores.length; i++) {
                scores[i] = 0;
            }
            scores = null;
        }
        if (chowOptions != null) {
            chowOptions = null;
        }
        if (kongTiles != null) {
            kongTiles = null;
        }
        if (wallStack != null) {
            wallStack.reset();
        }
        if (handStack != null) {
            handStack.reset();
        }
        if (rightHand != null) {
            rightHand.reset();
        }
        if (topHand != null) {
            topHand.reset();
        }
        if (leftHand != null) {
            leftHand.reset();
        }
        System.gc();
        Thread.yield();
    }

    /**
     * Synchronized on the canvas, the same monitor as run()'s wait and the notify calls, so key
     * changes do not interleave with those sections.
     */
    protected synchronized void keyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
            case UP:
                // UP during the discard wait or in state 7 pages the discard piles back (state
                // 180). In the chow box and the pause menu it moves the selection with
                // wrap-around.
                if (awaitingInput && gameState != 7 && gameState != 12 && gameState != 9 && gameState != 2 || gameState == 7) {
                    gameState = 180;
                    repaint();
                    break;
                }
                if (gameState == 9) {
                    chowCursor--;
                    if (countNonZero(chowOptions) == 6) {
                        if (chowCursor == -1) {
                            chowCursor = 1;
                        }
                    } else if (countNonZero(chowOptions) == 9 && chowCursor == -1) {
                        chowCursor = 2;
                    }
                    repaint();
                    break;
                }
                if (gameState == 2) {
                    menuChoice--;
                    if (menuChoice == -1) {
                        menuChoice = 1;
                    }
                    repaint();
                }
                break;
            case LEFT:
                // LEFT during the state 4 wait moves the cursor across the main row, the overflow
                // row and the drawn-tile slot, wrapping at the ends.
                if (awaitingInput && gameState != 6 && gameState != 12 && gameState != 7) {
                    if (handCursor) {
                        if (cursorX > cursorStartX) {
                            // From the drawn-tile slot the step is 15 pixels onto the last row
                            // tile. Both index branches give the last hand tile, since the hand
                            // then holds selectedCount + 1 tiles.
                            if (cursorX >= handEndX + 2) {
                                cursorX -= 15;
                                if (selectedCount >= 10) {
                                    selectedIndex = handStack.size() - 1 - 1;
                                }
                                if (selectedCount < 10) {
                                    selectedIndex = selectedCount - 1;
                                }
                            } else {
                                cursorX -= 12;
                                selectedIndex--;
                            }
                        } else if (cursorX < cursorStartX + 2 && wideFlag) {
                            handCursor = false;
                            cursorX = cursorEndX;
                            cursorY = overflowY;
                            selectedIndex = handStack.size() - tileWidthFactor - 2;
                        } else if (cursorX < cursorStartX + 2 && !wideFlag) {
                            cursorX = handEndX + 2;
                            selectedIndex = selectedCount;
                        }
                    } else if (!handCursor) {
                        if (cursorX > cursorMinX) {
                            cursorX -= 12;
                            selectedIndex--;
                        } else if (cursorX == cursorMinX && wideFlag) {
                            handCursor = true;
                            cursorX = handEndX + 2;
                            cursorY = handY;
                            selectedIndex = selectedCount;
                        }
                    }
                    repaint();
                    break;
                }
                // State 7 has no drawn-tile slot, so wrapping lands on the last row tile at
                // handEndX - 12.
                if (gameState == 7) {
                    if (handCursor) {
                        if (cursorX > cursorStartX) {
                            cursorX -= 12;
                            selectedIndex--;
                        } else if (cursorX < cursorStartX + 2 && wideFlag) {
                            handCursor = false;
                            selectedIndex = 0;
                            cursorX = cursorMinX;
                            cursorY = overflowY;
                        } else if (cursorX < cursorStartX + 2 && !wideFlag) {
                            cursorX = handEndX - 12;
                            selectedIndex = handStack.size() - 1;
                        }
                    } else if (!handCursor && wideFlag) {
                        if (cursorX > cursorMinX) {
                            cursorX -= 12;
                            selectedIndex--;
                        } else if (cursorX < cursorMinX + 2) {
                            handCursor = true;
                            cursorX = handEndX - 12;
                            cursorY = handY;
                            selectedIndex = handStack.size() - 1;
                        }
                    }
                    repaint();
                    break;
                }
                if (gameState == 6) {
                    // move to the previous available claim option, wrapping around
                    if (menuIndex >= 0) {
                        // Example with chow and pass enabled: from 4 the loop passes 3, 2 and 1
                        // and stops at 0; LEFT again reaches -1 and wraps to 4.
                        while (menuIndex-- > -1) {
                            if (menuIndex == -1) {
                                menuIndex = 4;
                                break;
                            }
                            if (claimFlags[menuIndex] == 1 && claimFlags[menuIndex] == 1) {
                                break;
                            }
                        }
                    }
                    repaint();
                    break;
                }
                break;
            case RIGHT:
                // RIGHT mirrors LEFT: from the last row tile it moves to the drawn-tile slot, and
                // past that it wraps to the overflow row's first slot or the row's start.
                if (awaitingInput && gameState != 12 && gameState != 6 && gameState != 7) {
                    if (handCursor) {
                        if (cursorX < handEndX) {
                            if (cursorX >= handEndX - 12 - 1) {
                                cursorX = handEndX + 2;
                                selectedIndex = selectedCount;
                            } else {
                                cursorX += 12;
                                selectedIndex++;
                            }
                        } else if (cursorX > handEndX + 1 && wideFlag) {
                            handCursor = false;
                            cursorX = cursorMinX;
                            cursorY = overflowY;
                            selectedIndex = 0;
                        } else if (cursorX > handEndX + 1 && !wideFlag) {
                            cursorX = cursorStartX;
                            selectedIndex = 0;
                        }
                    } else if (!handCursor) {
                        if (cursorX < cursorEndX) {
                            cursorX += 12;
                            selectedIndex++;
                        } else if (cursorX > cursorEndX - 12 - 2 && wideFlag) {
                            handCursor = true;
                            cursorX = cursorStartX;
                            cursorY = handY;
                            selectedIndex = handStack.size() - tileWidthFactor - 1;
                        }
                    }
                    repaint();
                    break;
                }
                // In state 7, from the last row tile it wraps into the overflow row or back to the
                // row's start.
                if (gameState == 7) {
                    if (handCursor) {
                        if (cursorX < handEndX - 12 - 1) {
                            cursorX += 12;
                            selectedIndex++;
                        } else if (cursorX > handEndX - 12 - 1 && wideFlag) {
                            handCursor = false;
                            selectedIndex = 0;
                            cursorX = cursorEndX - 12;
                            cursorY = overflowY;
                        } else if (cursorX > handEndX - 12 - 1 && !wideFlag) {
                            selectedIndex = 0;
                            cursorX = cursorStartX;
                        }
                    } else if (!handCursor && wideFlag) {
                        if (cursorX < cursorEndX - 12 - 1) {
                            cursorX += 12;
                            selectedIndex++;
                        } else if (cursorX > cursorEndX - 12 - 1) {
                            handCursor = true;
                            cursorX = cursorStartX;
                            cursorY = handY;
                            selectedIndex = handStack.size() - tileWidthFactor;
                        }
                    }
                    repaint();
                    break;
                }
                if (gameState == 6) {
                    // move to the next available claim option, wrapping around
                    if (menuIndex <= 4) {
                        // Example from 4: 5 wraps to -1, the next increment tests 0, and with chow
                        // enabled the loop stops there.
                        while (menuIndex++ < 5) {
                            if (menuIndex == 5) {
                                menuIndex = -1;
                                continue;
                            }
                            if (claimFlags[menuIndex] == 1 && claimFlags[menuIndex] == 1) {
                                break;
                            }
                        }
                    }
                    repaint();
                    break;
                }
                break;
            case DOWN:
                // DOWN in the story moves one line, so the next page overlaps the last one by a
                // line.
                if (gameState == 13 && storyLine < storyLines[GameCanvas.index].length - 1) {
                    storyLine++;
                }
                // During the discard wait or in state 7 it pages the piles forward (state 190).
                if (awaitingInput && gameState != 12 && gameState != 7 && gameState != 9 && gameState != 2 || gameState == 7) {
                    if (awaitingInput && gameState != 7 && gameState != 9 && gameState != 2 || gameState == 7) {
                        gameState = 190;
                        repaint();
                        break;
                    }
                    return;
                }
                if (gameState == 9) {
                    chowCursor++;
                    if (countNonZero(chowOptions) == 6) {
                        if (chowCursor == 2) {
                            chowCursor = 0;
                        }
                    } else if (countNonZero(chowOptions) == 9 && chowCursor == 3) {
                        chowCursor = 0;
                    }
                    repaint();
                    break;
                }
                if (gameState == 2) {
                    menuChoice++;
                    if (menuChoice == 2) {
                        menuChoice = 0;
                    }
                    repaint();
                }
                break;
            case FIRE:
                // On the totals screen, unless index is 11 (the value a failed stage sets),
                // progress is saved to the gameinfo record store. Record 2 gets the player's
                // score, records 3 to 5 each opponent's label & score at label number + 3, and
                // records 6, 7 and 8 get round, turn and index. The next round then opens with the
                // dealer moved one seat.
                if (gameState == 90) {
                    if (GameCanvas.index != 11) {
                        recordStore = null;
                        try {
                            recordStore = RecordStore.openRecordStore("gameinfo", true);
                        } catch (RecordStoreException e) {
                        }
                        // When a stage was just passed, every seat starts the next one at 10000.
                        if (GameCanvas.index == 2 && GameCanvas.turn == 1 || GameCanvas.index == 4 && GameCanvas.turn == 2
                                || GameCanvas.index == 6 && GameCanvas.turn == 3
                                || GameCanvas.index == 8 && GameCanvas.turn == 4) {
                            GameCanvas.scores[0] = 10000;
                            GameCanvas.scores[1] = 10000;
                            GameCanvas.scores[2] = 10000;
                            GameCanvas.scores[3] = 10000;
                        }
                        // RecordStoreHelper writes each value as a string into the record number
                        // given.
                        RecordStoreHelper.saveString(recordStore, String.valueOf(GameCanvas.scores[0]).trim(), 2);
                        System.out.println(" save words 0 " + String.valueOf(GameCanvas.scores[0]).trim() + "  2");
                        int wind = Integer.parseInt(GameCanvas.getSelected().elementAt(2).toString());
                        System.out.println("a 2=      " + wind);
                        RecordStoreHelper.saveString(recordStore,
                                windNames[wind] + "&" + String.valueOf(GameCanvas.scores[1]).trim(), wind + 3);
                        System.out.println(" save words 1 " + String.valueOf(GameCanvas.scores[1]).trim() + "  a 2+3" + wind);
                        int wind1 = Integer.parseInt(GameCanvas.getSelected().elementAt(1).toString());
                        System.out.println("a 1=      " + wind1);
                        RecordStoreHelper.saveString(recordStore,
                                windNames[wind1] + "&" + String.valueOf(GameCanvas.scores[2]).trim(), wind1 + 3);
                        System.out.println(" save words 2 " + String.valueOf(GameCanvas.scores[2]).trim() + "  a 1+3" + wind1);
                        int wind2 = Integer.parseInt(GameCanvas.getSelected().elementAt(0).toString());
                        System.out.println("a 0=      " + wind2);
                        RecordStoreHelper.saveString(recordStore,
                                windNames[wind2] + "&" + String.valueOf(GameCanvas.scores[3]).trim(), wind2 + 3);
                        System.out.println(" save words 3 " + String.valueOf(GameCanvas.scores[3]).trim() + "  a 0+3" + wind2);
                        RecordStoreHelper.saveString(recordStore, String.valueOf(GameCanvas.round), 6);
                        RecordStoreHelper.saveString(recordStore, String.valueOf(GameCanvas.turn), 7);
                        RecordStoreHelper.saveString(recordStore, String.valueOf(GameCanvas.index), 8);
                        try {
                            RecordStoreHelper.closeStore(recordStore);
                        } catch (RecordStoreNotOpenException e) {
                        } catch (RecordStoreException e) {
                        }
                        recordStore = null;
                        System.gc();
                        Thread.yield();
                    }
                    // The containers are emptied here; reset refills them for the next round.
                    lock = null;
                    releaseResources(false);
                    // The dealer moves on every round, whoever won.
                    seat = nextSeat(seat);
                    int nextDealer = seat;
                    GameCanvas.releaseMemory();
                    System.gc();
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                    }
                    GameCanvas.showRoundScreen(nextDealer);
                    repaint();
                }
                // FIRE leaves the drawn-game screen for the totals, and the score board for
                // settlement.
                if (gameState == 11) {
                    gameState = 90;
                    repaint();
                }
                if (gameState == 120) {
                    gameState = 130;
                    repaint();
                }
                // Story chain. At index 0 the next story opens. An odd index (a stage's opening
                // story) advances and wipes to the deal. An even index whose turn shows the stage
                // won wipes to the result screen, where FIRE advances the index and opens the next
                // story in a new panel colour. The champion result and the losing story, index 11,
                // return to the main menu.
                storyLine = 0;
                if (gameState == 13 && GameCanvas.index == 0) {
                    GameCanvas.index++;
                    bgRed = 136;
                    bgGreen = 179;
                    bgBlue = 17;
                    gameState = 16;
                } else if (gameState == 13 && GameCanvas.index == 1 && GameCanvas.turn == 0) {
                    GameCanvas.index++;
                    gameState = 15;
                } else if (gameState == 13 && GameCanvas.index == 2 && GameCanvas.turn == 1) {
                    imageBg = MenuCanvas.tableBg;
                    gameState = 17;
                } else if (gameState == 18 && GameCanvas.index == 2 && GameCanvas.turn == 1) {
                    GameCanvas.index++;
                    bgRed = 49;
                    bgGreen = 165;
                    bgBlue = 181;
                    gameState = 16;
                } else if (gameState == 13 && GameCanvas.index == 3) {
                    GameCanvas.index++;
                    gameState = 15;
                } else if (gameState == 13 && GameCanvas.index == 4 && GameCanvas.turn == 2) {
                    gameState = 17;
                } else if (gameState == 18 && GameCanvas.index == 4 && GameCanvas.turn == 2) {
                    GameCanvas.index++;
                    bgRed = 165;
                    bgGreen = 24;
                    bgBlue = 140;
                    gameState = 16;
                } else if (gameState == 13 && GameCanvas.index == 5) {
                    GameCanvas.index++;
                    gameState = 15;
                } else if (gameState == 13 && GameCanvas.index == 6 && GameCanvas.turn == 3) {
                    gameState = 17;
                } else if (gameState == 18 && GameCanvas.index == 6 && GameCanvas.turn == 3) {
                    GameCanvas.index++;
                    bgRed = 232;
                    bgGreen = 0;
                    bgBlue = 104;
                    gameState = 16;
                } else if (gameState == 13 && GameCanvas.index == 7) {
                    GameCanvas.index++;
                    gameState = 15;
                } else if (gameState == 13 && GameCanvas.index == 8 && GameCanvas.turn == 4) {
                    gameState = 17;
                } else if (gameState == 18 && GameCanvas.index == 8 && GameCanvas.turn == 4) {
                    GameCanvas.index++;
                    gameState = 16;
                } else if (gameState == 13 && GameCanvas.index == 9) {
                    GameCanvas.index++;
                    gameState = 15;
                } else if (gameState == 13 && GameCanvas.index == 10 && GameCanvas.turn == 5) {
                    gameState = 17;
                } else if (gameState == 18 && GameCanvas.index == 10 && GameCanvas.turn == 5) {
                    // Champion screen done: progress is reset and the main menu shown.
                    imageTop = null;
                    imageMid = null;
                    imageLogo = null;
                    imageBg = null;
                    midlet.gameCanvas = null;
                    GameCanvas.turn = 0;
                    GameCanvas.round = 0;
                    GameCanvas.index = 0;
                    releaseResources(true);
                    System.gc();
                    Thread.yield();
                    midlet.display.setCurrent(MenuCanvas.getInstance(midlet));
                } else if (gameState == 13 && GameCanvas.index == 11) {
                    imageTop = null;
                    imageMid = null;
                    imageLogo = null;
                    imageBg = null;
                    midlet.gameCanvas = null;
                    GameCanvas.turn = 0;
                    GameCanvas.round = 0;
                    GameCanvas.index = 0;
                    releaseResources(true);
                    System.gc();
                    Thread.yield();
                    midlet.display.setCurrent(MenuCanvas.getInstance(midlet));
                }
                firstDraw = true;
                // FIRE during the discard wait throws the tile under the cursor; handCursor is
                // reset for the next turn.
                if (awaitingInput && gameState != 6 && gameState != 12 && gameState != 7 && gameState != 2) {
                    if (selectedIndex != -1) {
                        handCursor = true;
                        gameState = 8;
                        repaint();
                    }
                    break;
                }
                // In the claim menu FIRE applies the selection through state 5.
                if (gameState == 6) {
                    gameState = 5;
                    repaint();
                    break;
                }
                if (gameState == 7) {
                    if (selectedIndex != -1) {
                        handCursor = true;
                        gameState = 8;
                        repaint();
                    }
                    break;
                }
                if (gameState == 9) {
                    // keep the chosen chow in the first three slots
                    switch (chowCursor) {
                        case 0:
                            for (int i = 3; i < 8; i++) {
                                chowOptions[i] = 0;
                            }
                            break;
                        case 1:
                            chowOptions[0] = chowOptions[3];
                            chowOptions[1] = chowOptions[4];
                            chowOptions[2] = chowOptions[5];
                            for (int i = 3; i < 8; i++) {
                                chowOptions[i] = 0;
                            }
                            break;
                        case 2:
                            chowOptions[0] = chowOptions[6];
                            chowOptions[1] = chowOptions[7];
                            chowOptions[2] = chowOptions[8];
                            for (int i = 3; i < 8; i++) {
                                chowOptions[i] = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    // menuIndex 0 sends state 5 down the chow path, which now finds fewer than six
                    // entries and forms the chosen run.
                    menuIndex = 0;
                    gameState = 5;
                    repaint();
                    break;
                }
                // Pause menu: resume through state 60, or quit by resetting progress and showing
                // the main menu.
                if (gameState == 2) {
                    if (menuChoice == 0) {
                        gameState = 60;
                        repaint();
                        break;
                    }
                    if (menuChoice == 1) {
                        if (midlet.gameCanvas != null) {
                            midlet.gameCanvas = null;
                        }
                        System.gc();
                        GameCanvas.turn = 0;
                        GameCanvas.round = 0;
                        GameCanvas.index = 0;
                        GameCanvas.freePlay = false;
                        releaseResources(true);
                        System.gc();
                        Thread.yield();
                        midlet.display.setCurrent(MenuCanvas.getInstance(midlet));
                    }
                    break;
                }
                // FIRE on the win badge moves to the prompt, which then leads to the score board.
                if (gameState == 14) {
                    gameState = 22;
                }
                break;
            case GAME_C:
                // cheat: return the selected tile to the wall and cycle through candidate draws
                if (drawRound > 0 && (gameState == STATE_PLAYER_TURN || animating)) {
                    // First press: the tile under the cursor goes back into the wall, and nine
                    // candidates are read by moving tiles from the wall's front to its back, so
                    // the wall keeps its size. Slot 4 searches for a tile that gives a pung or
                    // chow, and slot 8 for one that wins; if none fits, the slot keeps the last
                    // tile moved. A second press stops the animation and uses up one drawRound.
                    if (!animating) {
                        animating = true;
                        waitFrames = 20;
                        // Needs a selected tile; the state 4 wait sets selectedIndex before this
                        // key is accepted.
                        wallStack.addTile(handStack.getTile(selectedIndex));
                        handStack.removeAt(selectedIndex);
                        cheatTiles = new int[9];
                        for (int i = 0; i < cheatTiles.length; i++) {
                            if (i == 4) {
                                for (int j = 0; j < wallStack.size(); j++) {
                                    cheatTiles[i] = wallStack.removeAt(0);
                                    wallStack.addTile(cheatTiles[i]);
                                    if (HandAnalyzer.canPeng(handStack, cheatTiles[i])) {
                                        break;
                                    }
                                    if (HandAnalyzer.findChowCandidates(handStack, cheatTiles[i]) != null) {
                                        if (countNonZero(HandAnalyzer.findChowCandidates(handStack, cheatTiles[i])) > 0) {
                                            break;
                                        }
                                    }
                                    cheatTiles[i] = wallStack.removeAt(wallStack.size() - 2);
                                    wallStack.addTile(cheatTiles[i]);
                                }
                            }
                            if (i == 8) {
                                for (int j = 0; j < wallStack.size(); j++) {
                                    cheatTiles[i] = wallStack.removeAt(0);
                                    wallStack.addTile(cheatTiles[i]);
                                    if (HandAnalyzer.analyzeWin(handStack, cheatTiles[i], false, false, false, 1, 1).size() > 0) {
                                        break;
                                    }
                                }
                            } else if (i != 4) {
                                cheatTiles[i] = wallStack.removeAt(0);
                                wallStack.addTile(cheatTiles[i]);
                            }
                        }
                        animIndex = 0;
                    } else if (animating) {
                        animating = false;
                        waitFrames = 0;
                        drawRound--;
                    }
                    gameState = 12;
                    repaint();
                }
                break;
            default:
                break;
        }
        // -6 is FullCanvas.KEY_SOFTKEY1, the left soft key. In play it opens the pause menu,
        // remembering the state, and outside an input wait it also sets hidden so the thread stops
        // repainting until resume. In the pause menu it resumes or quits like FIRE.
        if (keyCode == -6) {
            if (gameState != 2 && gameState != 20 && gameState != 13 && gameState != 18 && gameState != 120
                    && gameState != 11 && gameState != 90) {
                if (!awaitingInput) {
                    hidden = true;
                }
                if (gameState != -1) {
                    savedState = gameState;
                }
                menuChoice = 0;
                gameState = 2;
                repaint();
            } else if (gameState == 14) {
                gameState = 22;
            } else if (gameState == 2) {
                if (menuChoice == 0) {
                    gameState = 60;
                    repaint();
                } else if (menuChoice == 1) {
                    if (midlet.gameCanvas != null) {
                        midlet.gameCanvas = null;
                    }
                    System.gc();
                    GameCanvas.turn = 0;
                    GameCanvas.round = 0;
                    GameCanvas.index = 0;
                    GameCanvas.freePlay = false;
                    releaseResources(true);
                    System.gc();
                    Thread.yield();
                    midlet.display.setCurrent(MenuCanvas.getInstance(midlet));
                }
            }
            // The soft key walks the same story chain as FIRE; here the step from index 2 to 3
            // also restores the story picture.
            storyLine = 0;
            if (gameState == 13 && GameCanvas.index == 0) {
                GameCanvas.index++;
                bgRed = 136;
                bgGreen = 179;
                bgBlue = 17;
                gameState = 16;
            } else if (gameState == 13 && GameCanvas.index == 1 && GameCanvas.turn == 0) {
                GameCanvas.index++;
                gameState = 15;
            } else if (gameState == 13 && GameCanvas.index == 2 && GameCanvas.turn == 1) {
                imageBg = MenuCanvas.tableBg;
                gameState = 17;
            } else if (gameState == 18 && GameCanvas.index == 2 && GameCanvas.turn == 1) {
                GameCanvas.index++;
                imageMid = MenuCanvas.storyPicture;
                bgRed = 49;
                bgGreen = 165;
                bgBlue = 181;
                gameState = 16;
            } else if (gameState == 13 && GameCanvas.index == 3) {
                GameCanvas.index++;
                gameState = 15;
            } else if (gameState == 13 && GameCanvas.index == 4 && GameCanvas.turn == 2) {
                gameState = 17;
            } else if (gameState == 18 && GameCanvas.index == 4 && GameCanvas.turn == 2) {
                GameCanvas.index++;
                bgRed = 165;
                bgGreen = 24;
                bgBlue = 140;
                gameState = 16;
            } else if (gameState == 13 && GameCanvas.index == 5) {
                GameCanvas.index++;
                gameState = 15;
            } else if (gameState == 13 && GameCanvas.index == 6 && GameCanvas.turn == 3) {
                gameState = 17;
            } else if (gameState == 18 && GameCanvas.index == 6 && GameCanvas.turn == 3) {
                GameCanvas.index++;
                bgRed = 232;
                bgGreen = 0;
                bgBlue = 104;
                gameState = 16;
            } else if (gameState == 13 && GameCanvas.index == 7) {
                GameCanvas.index++;
                gameState = 15;
            } else if (gameState == 13 && GameCanvas.index == 8 && GameCanvas.turn == 4) {
                gameState = 17;
            } else if (gameState == 18 && GameCanvas.index == 8 && GameCanvas.turn == 4) {
                GameCanvas.index++;
                gameState = 16;
            } else if (gameState == 13 && GameCanvas.index == 9) {
                GameCanvas.index++;
                gameState = 15;
            } else if (gameState == 13 && GameCanvas.index == 10 && GameCanvas.turn == 5) {
                gameState = 17;
            } else if (gameState == 18 && GameCanvas.index == 10 && GameCanvas.turn == 5) {
                imageTop = null;
                imageMid = null;
                imageLogo = null;
                imageBg = null;
                midlet.gameCanvas = null;
                GameCanvas.turn = 0;
                GameCanvas.round = 0;
                GameCanvas.index = 0;
                releaseResources(true);
                System.gc();
                Thread.yield();
                midlet.display.setCurrent(MenuCanvas.getInstance(midlet));
            } else if (gameState == 13 && GameCanvas.index == 11) {
                imageTop = null;
                imageMid = null;
                imageLogo = null;
                imageBg = null;
                midlet.gameCanvas = null;
                GameCanvas.turn = 0;
                GameCanvas.round = 0;
                GameCanvas.index = 0;
                releaseResources(true);
                System.gc();
                Thread.yield();
                midlet.display.setCurrent(MenuCanvas.getInstance(midlet));
            }
        }
    }

    /**
     * Called by the platform when the canvas leaves the screen; the thread spins in
     * waitWhilePaused until showNotify.
     */
    public void hideNotify() {
        hidden = true;
    }

    public void showNotify() {
        hidden = false;
    }

    /**
     * Repaints continuously, which runs paint and so the game. While awaitingInput holds, it
     * repaints once and waits on the canvas monitor until drawDiscard or notifyTurnDone notifies;
     * state 4's own repaint calls keep frames coming meanwhile.
     */
    public void run() {
        while (running) {
            waitWhilePaused();
            synchronized (this) {
                if (awaitingInput) {
                    try {
                        repaint();
                        wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            repaint();
        }
    }

    /**
     * running is set before the thread starts so run() does not exit on its first check.
     */
    public void startThread() {
        synchronized (this) {
            running = true;
        }
        gameThread = new Thread(this);
        gameThread.start();
    }
}
