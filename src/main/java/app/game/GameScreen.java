package app.game;

import com.siemens.mp.game.ExtendedImage;
import com.siemens.mp.game.GraphicObjectManager;
import com.siemens.mp.game.Melody;
import com.siemens.mp.game.Sprite;
import com.siemens.mp.game.TiledBackground;
import com.siemens.mp.game.Vibrator;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Implements Runnable so that run() can do the level load; tick() relies on the sprites and arrays
 * that run() creates, and paint() stays empty because tick() copies the back buffer to the screen
 * itself.
 */
class GameScreen extends Canvas implements Runnable {
	/**
	 * Receives pauseGame for key code -4, and stopTimer and gameOver once the results screen has
	 * finished.
	 */
	private ExitableScreen host;
    /**
     * Visible play area in pixels. VIEW_WIDTH also yields other constants: VIEW_WIDTH / 6 = 16 is
     * the lowest camera offset, VIEW_WIDTH / 12 = 8 is the tile width used in startLevel, and
     * VIEW_WIDTH / 3 = 32 is the screen x where the player stops and the map scrolls instead.
     */
    private static final int VIEW_WIDTH = 96;
    /**
     * Kind 3 enemies stop at VIEW_HEIGHT - enemyHeight, and a dying boss that sinks past this
     * value finishes the level.
     */
    private static final int VIEW_HEIGHT = 80;
    /**
     * The map is probed in 8-pixel columns (x >> 3), so this value is not the tile width; it sets
     * the jump height (32), the pan step (TILE_SIZE / 8 = 4), the jump speed thresholds (TILE_SIZE
     * / 2 = 16) and the 24-pixel number sprite.
     */
    private static final int TILE_SIZE = 32;
    /**
     * Screen-x window, measured from the view's left edge, in which enemies spawn and stay alive.
     * run() widens each side by enemyWidth, so a 16-pixel enemy turns it into -64..160 around the
     * 0..96 view.
     */
    private int spawnLeft = -48;
    /**
     * scanEnemies stops at the first record further right than this. An enemy that leaves the
     * window on either side is hidden and put back on its respawn delay.
     */
    private int spawnRight = 144;
    /**
     * Set when a second DOWN press while crouched starts lowering the camera. updateGame then adds
     * 4 to cameraY each update until it reaches 16, and releasing DOWN clears it.
     */
    private static boolean panActive = false;
    /**
     * Set by releasing DOWN and cleared by pressing DOWN to crouch, so a pan takes crouch,
     * release, then another press while cameraY is below 16.
     */
    private static boolean panArmed = false;
    /**
     * Camera offset recorded when a pan starts.
     */
    private static int panStartY = 0;
    /**
     * Passed to every LevelData.getInstance call. The field is static, so the value from the most
     * recently built screen applies to all instances.
     */
    private static boolean lowMemory;
    /**
     * Off-screen image that the object manager paints into each tick. Text is drawn on top of it
     * afterwards, and blitToScreen then copies the whole image to the display.
     */
    private ExtendedImage backBuffer = null;
    /**
     * Holds the draw list. Sprites are drawn only while they are added to it, which is why the
     * banner, number and boss sprites are added and deleted as they come and go.
     */
    private GraphicObjectManager objectManager;
    /**
     * Selects the LevelData instance, is passed to LevelData.getTimeBonus and is handed back to
     * midlet.resumeGame.
     */
    private int levelIndex;
    /**
     * Used only to call resumeGame once loading has finished.
     */
    private GameMIDlet midlet;
    /**
     * Counts tick() calls for this screen; it is passed to LevelData.getTimeBonus when the level
     * is complete.
     */
    private long elapsed = 0;
    /** enable vibrator  */
    private boolean vibrateOn;
    /** enable sound */
    private boolean soundOn;
    /**
     * Tile values, row by row, mapWidth bytes per row. They are read unsigned (0xff &) and
     * compared with solidLimit in the ground checks.
     */
    private byte[] mapData;
    /**
     * Enemy placements, OBJECT_RECORD_SIZE bytes each: bytes 0-1 spawn x (signed high byte,
     * unsigned low byte), 3 spawn y, 4-5 limit x, 7 limit y, 8 enemy type, 9 respawn delay, 10
     * repeat flag and 11 entry side.
     */
    private byte[] objectRecords;
    /**
     * Pickup placements, PICKUP_RECORD_SIZE bytes each: bytes 0-1 world x (signed high byte,
     * unsigned low byte), 2 y, 3 pickup type and 4 frame delay.
     */
    private byte[] pickupRecords;
    /**
     * Map width in 8-pixel tile columns, so mapWidth * 8 is the level width in pixels and mapWidth
     * * row is the index where a row starts in mapData.
     */
    private int mapWidth;
    private int mapHeight;
    /**
     * World x of the view's left edge. It changes only in updateGame's scroll step and in
     * respawnPlayer. Every object kept in screen x equals its world x minus this value.
     */
    private int cameraX;
    /**
     * Vertical map offset, kept between 0 (view at the top of the map) and VIEW_WIDTH / 6 = 16
     * (view at the bottom). An object is drawn at its map y minus cameraY.
     */
    private int cameraY = VIEW_WIDTH / 6;
    /**
     * Largest cameraX. When the camera rests exactly on it, the boss fight starts.
     */
    private int scrollLimit;
    /**
     * Byte offset of the first object record scanEnemies still needs to check. It only moves
     * forward until respawnPlayer sets it back to 0.
     */
    private int objectScanIndex;
    /**
     * Byte offset where scanPickups resumes. Records it has passed are never spawned again until
     * respawnPlayer resets it.
     */
    private int pickupScanIndex;
    /**
     * Map layer built from mapData. setPositionInMap(cameraX, cameraY) is called whenever either
     * camera value changes.
     */
    private TiledBackground background;
    /**
     * Stride of objectRecords. Scans step by it from 0, so saved offsets and enemyRecordIndex
     * values are multiples of 12.
     */
    private static final byte OBJECT_RECORD_SIZE = 12;
    /**
     * Stride of pickupRecords used by scanPickups.
     */
    private static final byte PICKUP_RECORD_SIZE = 5;
    private static final byte SHOT_FRAME_COUNT = 5;
    /**
     * Index in mapData where map rows 3, 6 and 9 start. These are the rows probed under the player
     * on the top, middle and bottom ledges; loadMapData fills the three offsets.
     */
    private int topRowOffset;
    private int midRowOffset;
    private int bottomRowOffset;
    /**
     * Start index of every map row, filled by loadMapData.
     */
    private int[] rowOffsets;
    /**
     * Created in loadSprites with a full-size collision box, which updatePlayerCollision replaces
     * with the box for the current state.
     */
    private Sprite player;
    /**
     * Three-slot enemy pool. Every per-slot enemy array below uses the same index and is sized 3
     * in loadSprites.
     */
    private Sprite[] enemies;
    /**
     * Three shot slots, which spawnShot walks through SHOT_LIMIT - 1.
     */
    private Sprite[] shots;
    /**
     * Four slots, which spawnExplosion walks through EXPLOSION_LIMIT - 1.
     */
    private Sprite[] explosions;
    /**
     * Index 0 is the boss image, struck by shots through bossShotBox. Index 1 is built from the
     * mask data alone, is shown during the hit flash and is tested against the player through
     * bossContactBox.
     */
    private Sprite[] bossSprites;
    /**
     * A single slot, so only one pickup is on screen at a time and scanPickups waits until it is
     * free.
     */
    private Sprite[] pickups;
    /**
     * 96 x 64 banner with three frames: 0 is shown with numberSprite after a life is lost, 1 when
     * the level is complete, and 2 when the last life is gone.
     */
    private Sprite frontSprite;
    /**
     * 24 x 24 digit sprite with four frames, set to lives - 1 after a loss. lives is capped at
     * maxLives (5) and has just been decremented, so the frame stays within 0..3.
     */
    private Sprite numberSprite;
    /**
     * Top of the banner. It starts at -80 above the view, slides to 0 in steps of 3, is held
     * there, then slides back up.
     */
    private int frontY;
    /**
     * Each flag mirrors one powerActive entry while its timer runs: doubleScore is index 0,
     * rapidFire 2, powerShot 3 and shielded 5. powerShot makes new shots deal 2 damage instead of
     * 1.
     */
    private static boolean powerShot = false;
    /**
     * While set, touching a non-static enemy kills it for points instead of killing the player.
     */
    private static boolean shielded = false;
    /**
     * Doubles, by a left shift, the enemy and pickup points added to killScore.
     */
    private static boolean doubleScore = false;
    /**
     * Set together with moveSpeed = 4; when the timer expires both are reset.
     */
    private static boolean rapidFire = false;
    private static final byte MAX_SHOTS = 5;
    // Blink
    private static byte blinkTimer = 0;
    /**
     * Type 1 pickups collected; multiplied by gemScore into gemBonus when the results are set up.
     */
    private static int gemCount;
    /**
     * Points per enemy type, added to killScore on a kill by a shot or by shield contact.
     */
    private static int[] enemyScores;
    // Text/Scores
    private static int bossBonusBase;
    /**
     * Points for collecting any pickup, added before its effect is applied.
     */
    private static int pickupScore;
    /**
     * Points per collected gem (type 1 pickup) on the results screen.
     */
    private static int gemScore;
    private static int bonusC;
    private static int bonusD;
    /**
     * Value currently shown on the results screen. It rises by 500 per tick and is clamped to the
     * target of the line being counted.
     */
    private static int textProgress;
    private static final byte TEXT_HOLD_FRAMES = 40;
    /**
     * Ticks left to hold a finished line before the next label is loaded.
     */
    private static byte textHoldTimer;
    /**
     * Index of the results line being counted. It goes from 0 to 6, and passing the last index (5)
     * ends the screen.
     */
    private static byte textIndex = 0;
    /**
     * Filled when the game finishes and read one entry at a time by tick().
     */
    private static int[] resultValues;
    /**
     * Label drawn in front of textProgress; tick() replaces it as each line starts.
     */
    private static String textLabel;
    /**
     * True from the moment the results are set up until textIndex passes the last line; the next
     * tick() then ends the game.
     */
    private boolean resultsRunning = false;
    /**
     * Set when a line finishes counting, so the next label is loaded once the hold has run out.
     */
    private boolean textPending = false;
    /**
     * Points from enemies and pickups this level, doubling included; the first results line.
     */
    private int killScore;
    /**
     * gemCount * gemScore, worked out when the results are set up.
     */
    private int gemBonus;
    /**
     * Set to bossBonusBase when the boss runs out of hit points, otherwise left at 0.
     */
    private int bossBonus;
    /**
     * timeBonus and countBonus are filled only when the level is complete; after a game over they
     * stay 0.
     */
    private int timeBonus;
    private int countBonus;
    /**
     * Score carried in through the constructor. It becomes the new total when the game finishes
     * and is passed to host.gameOver.
     */
    private int finalScore;
    /**
     * Upper limit on lives, enforced when an extra-life pickup is collected.
     */
    public static final int LIVES_START = 5;
    /**
     * Sound list built by LevelData.createMelodies and indexed by playSound.
     */
    Melody[] melodies;
    // Text Overlay
    private static boolean pickupTextVisible;
    /**
     * Ticks left to show pickupText; set to 10 when a pickup is collected.
     */
    private static int pickupTextTimer;
    /**
     * Message for the last collected pickup, drawn at (20, 20) while pickupTextVisible is set.
     */
    private static String pickupText = "";
    // Each power-up has a count-down timer in frames
    private static int[] powerTimers;
    // Each power-up can be on (true) or off (false)
    private static boolean[] powerActive;
    // Level resets
    private static byte[] checkpointXHi;
    /**
     * Together with checkpointXHi, each checkpoint x is (hi << 8) + (lo & 0xff), and
     * checkpointRows holds its y. respawnPlayer takes the last entry in array order whose x is not
     * past the player.
     */
    private static byte[] checkpointXLo;
    private static byte[] checkpointRows;
    /**
     * Respawn point last chosen. It starts as the level start from loadPlayerData and keeps its
     * value when no checkpoint lies at or before the player.
     */
    private static int checkpointX;
    private static int checkpointRow;

    // ── Front screen
    private static final int COUNTDOWN_FRAMES = 50;
    /**
     * Hold time of the banner at y 0, counted down from COUNTDOWN_FRAMES.
     */
    private static int frontTimer;
    /**
     * While true the player and enemy movement stop, and tick() does not start another banner.
     */
    private boolean frontAnimating = false;
    /**
     * 3 while the banner slides in and after it has been removed; 2 while it is held at 0 and then
     * slides out.
     */
    private static byte frontState;

    // ── Lives ────
    private static byte maxLives = LIVES_START;
    /**
     * Lives at the start of a level, set in run().
     */
    private static byte initialLives = 3;
    /**
     * Player image size and frame count from LevelData; the Sprite is built from them and
     * playerMaxX depends on the width.
     */
    private static byte playerWidth;
    private static byte playerHeight;
    private static byte playerFrames;

    /**
     * Kept between 0 and playerMaxX, and held at 32 while the map can still scroll.
     */
    private int playerX; // player drawn screen X position
    /**
     * Measured in map pixels: the sprite is drawn at playerY - cameraY, and the ledge windows
     * below compare this value directly.
     */
    private int playerY; // player drawn screen Y position

    /**
     * Starts at initialLives. It is decremented once per banner, the level-complete banner
     * included, and compared with 0 to choose between a respawn and the results.
     */
    private byte lives; // player lives

    /**
     * Index into playerAnims[playerState], reset whenever the state changes.
     */
    private byte animFrame; // current animation frame
    /**
     * Counts down 2, 1, 0, so the player frame advances every third update.
     */
    private byte animTimer; // frames until next anim step

    /**
     * Row of the per-state tables: 0/1 moving right/left, 2/3 standing facing right/left, 4/5
     * after DOWN, 6/9 jump start, 7/10 after the jump start and at the apex, 8/11 falling. In each
     * pair the right-facing state comes first.
     */
    private byte playerState; // current direction/state

    /**
     * Horizontal step per update; doubled to 4 while rapidFire runs.
     */
    private static final byte SPEED_DEFAULT = 2;

    /**
     * Frame numbers per state, stepped by the animation block in updateGame.
     */
    private static byte[][] playerAnims; // [state][frame] frame indices

    /**
     * Offset of a new shot from playerX/playerY, per state.
     */
    private static byte[] shotOffsetX;   // [state] pixels from left edge of player
    private static byte[] shotOffsetY;   // [state] Y offset from player top

    /**
     * Per-state collision box relative to the player sprite. updatePlayerCollision applies it, and
     * it also sets the ground probes and enemyYOffsets.
     */
    private static byte[] hitX;      // x offset from player draw X
    private static byte[] hitY;      // y offset from player draw Y
    private static byte[] hitWidth;  // collision width in pixels
    private static byte[] hitHeight; // collision height in pixels

    /**
     * Jump speed progression  index 0 = slowest
     *                         index 1 = fastest
     */
    private static final byte[] JUMP_SPEEDS_INIT = {2, 4};
    /**
     * Index into JUMP_SPEEDS_INIT. UP uses the last entry (4 pixels upward); a fall starts from
     * entry 0 (2 pixels downward).
     */
    private static int jumpSpeedIndex = 0;
    /**
     * Per-state x offsets of the two ground probes, a quarter of the hit box in from each side.
     * With hitX 4 and hitWidth 16 they are 8 and 16.
     */
    private int[] probeLeft = null;
    private int[] probeRight = null;
    /**
     * Per state, the y of the middle of the player's hit box below the sprite top, taking the box
     * as sitting at the bottom. Homing enemies and boss pattern 4 steer towards playerY plus this
     * value.
     */
    private int[] enemyYOffsets;
    /**
     * mapData indices probed under the player in the latest ground check.
     */
    int tileLeft = 0;
    int tileRight = 0;
    int unusedA = 0;
    int unusedB = 0;
    int unusedC = 0;
    /**
     * Set when any active power-up timer drops to 20 or below. The player then toggles visibility
     * every 5 updates until a timer reaches 0.
     */
    boolean blinking = false;
    /**
     * Tile values below this count as empty, so the player falls when both probes read such tiles.
     */
    private static int solidLimit;

    /**
     * Kind passed to spawnShot; respawnPlayer sets it to 0.
     */
    private byte shotType;

    private static final byte IDLE_FRAME = 0;

    /**
     * The three ledge windows of playerY. A player who is not rising is tested against the map row
     * below the window and snapped to its MIN on solid ground. Each window spans 9 values, more
     * than the fastest fall of 6 per update, so a fall always has at least one update inside each
     * window it crosses.
     */
    private static final byte BOTTOM_ROW_MIN = 48;
    private static final byte BOTTOM_ROW_MAX = 56;

    private static final byte MID_ROW_MIN = 24;
    private static final byte MID_ROW_MAX = 32;

    private static final byte TOP_ROW_MIN = 0;
    private static final byte TOP_ROW_MAX = 8;

    /**
     * Current horizontal speed, copied into moveX by LEFT and RIGHT.
     */
    private static byte moveSpeed = SPEED_DEFAULT;
    /**
     * 1 for right and -1 for left. It picks the mirrored state in each pair and the sign of the
     * shot speed.
     */
    private byte facing;
    /**
     * Forces one animation step on the next update even when the player is not moving, so a new
     * standing or crouching state shows its first frame.
     */
    private boolean animReset;
    /**
     * Right limit of playerX; with a 16-pixel player it is 80.
     */
    private static int playerMaxX;
    /**
     * True while the player hangs at the top of a jump; it keeps updateGame's vertical block
     * running although moveY is 0.
     */
    private boolean recoiling = false;
    /**
     * playerY when the current rise or fall began; jumpStartY - playerY is the height that sets
     * the jump speeds.
     */
    private int jumpStartY;
    /**
     * Length of the hang at the apex: recoilTimer counts from 1 at the apex up to 4, and the fall
     * starts on the update after that.
     */
    private byte recoilLimit = 4;
    private byte recoilTimer = 0;
    // Level pad
    private static final int LEVEL_PAD = 32;

    // Enemy arrays
    private static byte enemyWidth;
    /**
     * Enemy image size shared by every type. The sprites are built with it, the spawn window is
     * widened by the width, and kind 3 movement stops at VIEW_HEIGHT - enemyHeight.
     */
    private static byte enemyHeight;
    private static byte enemyFrames;
    /**
     * Collision rectangle {x, y, width, height} per enemy type, set on the slot sprite by
     * spawnEnemy.
     */
    private static byte[][] enemyBoxes;
    /**
     * Frame numbers as [type][row][step]; the row is chosen by the direction of movement.
     */
    private static byte[][][] enemyFrameTable;
    /**
     * Updates between animation and movement steps, per type.
     */
    private static byte[] enemyDelays;
    private static boolean[] enemyFlags;
    /**
     * Pixels moved per movement step, per type; kind 8 flips the sign of its slot copy.
     */
    private static byte[] enemyMoveSteps;
    /**
     * Types that shots pass through.
     */
    private static boolean[] enemyNoHit;
    /**
     * Hit points per type, restored every time an enemy appears.
     */
    private static byte[] enemyHits;
    /**
     * Movement pattern 0 to 8 per type, handled in spawnEnemy and updateGame.
     */
    private static byte[] enemyKinds;
    private static boolean[] enemyExtraFlags;
    private static byte[] levelExtraBytes;
    /**
     * Vertical half range per type for kind 8 swinging.
     */
    private static byte[] enemySwing;
    /**
     * Per type, the y of the middle of the collision box below the sprite top, computed in run().
     */
    private static byte[] enemyCenterY;
    /**
     * 1 marks types that appear only inside the view, blink on and off with the period given by
     * the record's respawn byte, are removed once pushed past the left edge, and are not killed by
     * shield contact.
     */
    private static byte[] enemyStatic;

    private static final byte SHOT_POWER_DEFAULT = 3;

    /**
     * Countdown to the next animation and movement step, per slot.
     */
    private byte[] enemyAnimTimer;
    /**
     * Slot position: x is relative to the view's left edge, y is in map pixels and is drawn minus
     * cameraY.
     */
    private int[] enemyScreenX;
    private int[] enemyScreenY;
    private byte[] enemyFrameIndex;
    private byte[] enemyAnimRow;
    private byte[] enemyType;
    private byte[] enemyHp;
    private boolean[] enemyActive;
    private static final byte ENEMY_NONE = 0;
    /**
     * Record byte 9: the first delay for non-static enemies, the wait after a repeat kill or after
     * leaving the window, and the blink period for static ones.
     */
    private byte[] enemyRespawn;
    /**
     * Slot phase: a positive value counts down to appearing, 0 places the enemy at its spawn
     * point, a negative value means live and open to shots. Static types keep counting the
     * negative value up to toggle visibility.
     */
    private byte[] enemyCooldown;
    private byte[] enemyStep;
    /**
     * Spawn point from the record. Kinds 5 and 6 patrol between it and enemyLimitX or enemyLimitY.
     */
    private int[] enemyWorldX;
    private int[] enemyWorldY;
    private int[] enemyLimitX;
    private int[] enemyLimitY;
    /**
     * Record byte 10. When 0, a killed enemy frees its slot; otherwise it waits enemyRespawn
     * updates and reappears at its spawn point.
     */
    private byte[] enemyRepeat;
    /**
     * Record offset that filled each slot, so scanEnemies does not spawn the same record twice.
     */
    private int[] enemyRecordIndex;
    /**
     * For kinds 5 and 6, the side the patrol starts from: 3 when the spawn point is right of the
     * limit, 1 when it is above it.
     */
    private byte[] enemyTurnMode;
    /**
     * Kind 8 turning points: spawn y plus and minus enemySwing, stored as bytes. Spawn y 40 with
     * swing 8 gives 48 and 32.
     */
    private byte[] enemySwingHigh;
    private byte[] enemySwingLow;
    private static int enemyCullRight;
    private static final int SPRITE_LIMIT = 128;
    private static final byte SHOT_LIMIT = 4;
    // Boss mechanics
    private static byte bossFlash = 0;
    // Constant Boss values
    private static int bossWidth;
    /**
     * Boss frame size. bossWidth also spaces the death explosions, and bossHeight sets where the
     * upward exit is measured from.
     */
    private static int bossHeight;
    private static byte bossFrames;
    /**
     * Hit points restored by startBossFight.
     */
    private static byte bossMaxHp;
    private static final int SPARE_M = 3;
    /**
     * Boss position shared by both boss sprites: x relative to the view, y in map pixels.
     */
    private int bossX;
    private int bossY;
    /**
     * Reduced by shotPower on each hit; at 0 or below the death sequence starts.
     */
    private byte bossHp;
    /**
     * Used in place of an enemy centre offset when pattern 4 steers towards the player; a height
     * of 48 gives 24.
     */
    private byte bossHalfHeight;
    /**
     * Position in bossPatternSeq, wrapping to 0 after the last entry.
     */
    private byte bossPatternIndex;
    /**
     * Updates left in the current pattern; at 0 updateGame loads the next entry of bossPatternSeq.
     */
    private int bossPauseTimer;
    /**
     * Movement pattern 0 to 8, with the same meanings as the enemy kinds. Pattern 7 is also the
     * stop state after patterns 0 to 3 reach their bound.
     */
    private int bossPattern;
    /**
     * Row of bossFrameTable used for both boss sprites.
     */
    private byte bossRow;
    private byte bossFrame;
    /**
     * Counts down from bossStepDelay. The boss moves and animates only when it reaches 0, which is
     * one step per bossStepDelay + 1 updates.
     */
    private byte bossTimer;
    /**
     * Updates between boss movement and animation steps.
     */
    private static byte bossStepDelay;
    private static byte[][] bossFrameTable;
    /**
     * Pattern list. bossPatternTimes and bossPatternSpeeds run parallel to it and are read by the
     * same index.
     */
    private static byte[] bossPatternSeq;
    private static int[] bossPatternTimes;
    private static int[] bossPatternSpeeds;
    /**
     * True from startBossFight until the boss runs out of hit points; shots test the boss only
     * while it is set.
     */
    private boolean bossActive;
    private byte bossSpeed;
    private int bossStartX;
    private int bossStartY;
    /**
     * Movement bounds in world x and map y. The x bounds are turned into screen x by subtracting
     * cameraX wherever they are compared.
     */
    private static int bossMinX;
    private static int bossMaxX;
    private static int bossMinY;
    private static int bossMaxY;
    private static final byte ENEMY_HITS_UNUSED = 0;
    private byte[] bossContactBox;
    private byte[] bossShotBox;
    private byte bossTurnMode;
    /**
     * Set by a shot hit and cleared when the flash swap ends.
     */
    private boolean bossFlashing;
    /**
     * Set once when the boss runs out of hit points. It keeps the boss block and the death
     * sequence running and prevents a second startBossFight.
     */
    private static boolean bossDead;
    /**
     * True for the first update of the death sequence, which picks the exit direction.
     */
    private static boolean bossDeathPending = false;
    /**
     * Edge position at the last death explosion; a new explosion follows each further 16 pixels of
     * travel.
     */
    private static int bossLastY;
    /**
     * Counts explosions in the death sequence; its parity alternates their x position.
     */
    private byte bossBurst;
    private static int bossShotX;
    private static int bossDeathY;
    private static final byte SPARE_N = 3;
    private static final byte SPARE_O = 16;
    private static final byte SPARE_P = 8;
    private static final byte SPARE_Q = 1;
    private static final byte SPARE_R = 4;
    /**
     * Shot positions: x relative to the view, y in map pixels.
     */
    private int[] shotX;
    private int[] shotY;
    /**
     * Index into the shot's row of shotFrameTable.
     */
    private byte[] shotFrame;
    private byte[] shotTimer;
    /**
     * Damage dealt by the shot: 2 with powerShot, otherwise 1.
     */
    private byte[] shotPower;
    private byte shotDir = 0; // dir used for shot animation group index 0=right 1=left
    private static final byte SPARE_S = 2;
    /**
     * Shot frame per direction, row 0 right and row 1 left, each with one step; shotKind is added
     * to it, so frames 0 to 3 cover both directions with kind 0 or 1.
     */
    private static final byte[][] shotFrameTable = {{0}, {2}};
    private byte[] shotKind;
    /**
     * 3 * facing at firing, so the sign gives the direction.
     */
    private byte[] shotSpeed;
    private boolean[] shotActive;
    /**
     * Updates between shots while fire is held: spawnShot sets fireDelay to 10, and the update
     * that counts it down to 0 fires again.
     */
    private static final byte FIRE_DELAY = 10;
    // frames until the next shot may be fired
    private byte fireDelay;
    private static final byte SOUND_HIT = 3;
    private static final byte SOUND_KILL = 4;
    private static final byte SPARE_D = 32;
    private static final byte SPARE_E = 32;
    /**
     * spawnExplosion checks slots below EXPLOSION_LIMIT - 1 = 4, matching the four explosion
     * sprites.
     */
    private static final byte EXPLOSION_LIMIT = 5;
    private static final byte SPARE_G = 1;
    private int[] explX;
    private int[] explY;
    private byte[] explFrame;
    private byte[] explTimer;
    private static final byte SPARE_H = 5;
    /**
     * Frame sequence of one explosion kind; kind k uses frames 5k to 5k + 4.
     */
    private static final byte[] explosionFrames = {0, 1, 2, 3, 4};
    private byte[] explKind;
    private boolean[] explActive;
    // Pickup arrays
    private static byte[][] pickupBoxes;
    /**
     * Pickup frame numbers as [type][step].
     */
    private static byte[][] pickupAnim;
    // Each power-up duration value from the package
    private static int[] powerDurations;
    private static final byte SPARE_I = 1;
    private static byte pickupWidth;
    private static byte pickupHeight;
    private static byte pickupFrames;
    /**
     * pickupX is relative to the view and scrolls with scrollStep; pickupY is in map pixels.
     */
    private int[] pickupX;
    private int[] pickupY;
    private byte[] pickupBaseType;
    private byte[] pickupFrame;
    private byte[] pickupAnimTimer;
    /**
     * Counts down from the record's delay byte between animation frames.
     */
    private byte[] pickupCooldown;
    private byte[] pickupType;
    private boolean[] pickupActive;
    /**
     * Per-update displacement set by the key handlers. moveY is negative while rising, positive
     * while falling and 0 on the ground or at the apex.
     */
    private byte moveX = 0;
    private byte moveY = 0;
    /**
     * Set by FIRE and cleared by releasing any key.
     */
    private boolean fireHeld = false;
    /**
     * Set when the banner reaches y 0 with no lives left or the level complete. It stops
     * updateGame entirely and switches tick() to the results screen.
     */
    private boolean gameFinished = false;
    /**
     * Set by a fall below the bottom ledge or by enemy or boss contact; respawnPlayer clears it.
     */
    private boolean playerDead = false;
    /**
     * Set when the dying boss has left the view.
     */
    private boolean levelComplete = false;
    /**
     * Set to 100 when a banner starts and counted down each tick while the level is complete.
     */
    private int endTimer;
    private static final byte SPARE_J = 0;
    private static final byte SPARE_K = 0;
    private static final byte SPARE_L = 0;

    public GameScreen() {
    }

    /**
     * Stores the settings and shared drawing objects and creates the LevelData instance for the
     * level; the loading itself happens in run().
     */
    public GameScreen(int levelIndex, boolean vibrateOn, boolean soundOn, int finalScore, ExitableScreen host, GraphicObjectManager objectManager, ExtendedImage backBuffer, GameMIDlet midlet, boolean lowMemory) {
        // Assigned before the try so it holds even if a later step throws.
        GameScreen.lowMemory = lowMemory;
        try {
            System.gc();
            this.midlet = midlet;
            this.finalScore = finalScore;
            this.vibrateOn = vibrateOn;
            this.soundOn = soundOn;
            this.host = host;
            this.objectManager = objectManager;
            this.backBuffer = backBuffer;
            System.gc();

            this.levelIndex = levelIndex;
            // The returned instance is not kept; every loader fetches it again through
            // getInstance.
            LevelData.getInstance(this.levelIndex, lowMemory);
            System.gc();
        } catch (Exception exception) {
        }

    }

    // ─── Level loading ────────────────────────────────────────────
    public void run() {
        // Player settings come first because the enemy offsets computed just below need hitHeight
        // and playerHeight.
        loadPlayerData();
        System.gc();
        enemyYOffsets = new int[hitHeight.length];
        for (int index = 0; index < enemyYOffsets.length; index++) {
            // With playerHeight 32 and a state hit height of 20, the offset is 10 + 12 = 22 pixels
            // below the player top.
            enemyYOffsets[index] = hitHeight[index] / 2 + (playerHeight - hitHeight[index]);
        }
        System.gc();
        // The three config loads must run before loadSprites, whose Sprite constructors take the
        // sizes and frame counts these loads store.
        loadEnemyConfig();
        System.gc();
        loadPickupConfig();
        System.gc();
        loadBossConfig();
        // A 16-pixel player can stand at screen x 0 to 80.
        playerMaxX = VIEW_WIDTH - playerWidth;
        enemyCullRight = -enemyWidth;
        // Widening by enemyWidth gives a whole enemy room outside either edge; a 16-pixel enemy
        // makes the window -64..160.
        spawnLeft -= enemyWidth;
        spawnRight += enemyWidth;
        // Box height 16 in a 24-pixel enemy gives 24 - 16 + 8 = 16.
        enemyCenterY = new byte[enemyBoxes.length];
        for (int index = 0; index < enemyBoxes.length; index++) {
            enemyCenterY[index] = (byte) (enemyHeight - enemyBoxes[index][3] + enemyBoxes[index][3] / 2);
        }
        System.gc();
        // Also loads the tile map and object records, since loadSprites calls loadMapData first.
        loadSprites();
        System.gc();
        lives = initialLives;
        LevelData.releaseAll();
        // startLevel ends in respawnPlayer, which places the camera and runs the first object
        // scans.
        startLevel();
        // Reports the level and the carried score to the MIDlet once everything is built.
        midlet.resumeGame(levelIndex, finalScore);
    }

    // ── Respawn
    public void respawnPlayer() {
        // Checkpoints are compared in world x, so the camera offset is added to the player's
        // screen x.
        int playerWorldX = playerX + cameraX;
        // Walks from the last checkpoint backwards and takes the first whose x is not past the
        // player. With checkpoints at 0, 400 and 800 and the player at world x 650 it picks 400.
        // If none qualifies, the previous checkpointX and checkpointRow stay.
        for (int checkpointIndex = checkpointXHi.length - 1;
                        checkpointIndex >= 0;
                        checkpointIndex--) {
            // The high byte keeps its sign and the low byte is masked: hi 1 and lo -56 (200
            // unsigned) give 256 + 200 = 456.
            if ((checkpointXHi[checkpointIndex] << 8) +
                    (0xff & checkpointXLo[checkpointIndex]) <= playerWorldX) {
                checkpointX = (checkpointXHi[checkpointIndex] << 8) +
                                (0xff & checkpointXLo[checkpointIndex]);
                checkpointRow = checkpointRows[checkpointIndex];
                break;
            }
        }
        // The camera jumps straight to the checkpoint. playerX gets the same value, and
        // updateGame's clamp pulls it into 0..playerMaxX the next time the player block runs.
        cameraX = checkpointX;
        cameraY = VIEW_WIDTH / 6;
        playerX = checkpointX;
        playerY = checkpointRow;
        // Scanning restarts from the first record; scanEnemies passes everything behind spawnLeft
        // on the way.
        objectScanIndex = 0;
        pickupScanIndex = 0;
        player.setVisible(true);
        moveX = 0;
        moveY = 0;
        fireHeld = false;
        // Power-up effects end here by clearing the flags and powerActive; their timers keep
        // whatever values they had.
        moveSpeed = SPEED_DEFAULT;
        shotType = 0;
        animFrame = 0;
        animTimer = 0;
        // The player restarts standing and facing right (state 2).
        facing = 1;
        playerState = 2;
        player.setFrame(playerAnims[playerState][animFrame]);
        bossActive = false;
        gameFinished = false;
        playerDead = false;
        levelComplete = false;
        shielded = false;
        blinking = false;
        panActive = false;
        panArmed = false;
        doubleScore = false;
        rapidFire = false;
        powerShot = false;
        // reset power-ups
        for (int powerIndex = 0; powerIndex < powerActive.length; powerIndex++) {
            powerActive[powerIndex] = false;
        }
        // reset enemies
        int activeIndex = 0;
        // The counts 3, 3, 4 and 1 in these loops match the pool sizes built in loadSprites.
        while (activeIndex < 3) {
            enemies[activeIndex].setVisible(false);
            enemyActive[activeIndex] = false;
            activeIndex++;
        }
        // reset shots
        activeIndex = 0;
        while (activeIndex < 3) {
            shots[activeIndex].setVisible(false);
            shotActive[activeIndex] = false;
            activeIndex++;
        }
        // reset explosions
        activeIndex = 0;
        while (activeIndex < 4) {
            explosions[activeIndex].setVisible(false);
            explActive[activeIndex] = false;
            activeIndex++;
        }
        // reset pickups
        activeIndex = 0;
        while (activeIndex < 1) {
            pickups[activeIndex].setVisible(false);
            pickupActive[activeIndex] = false;
            activeIndex++;
        }
        // Clear enemyScreenX/enemyScreenY
        activeIndex = 0;
        while (activeIndex < 3) {
            enemyScreenX[activeIndex] = 0;
            enemyScreenY[activeIndex] = 0;
            activeIndex++;
        }
        // The scans run after the pools are cleared so the freed slots can be refilled around the
        // new camera position.
        scanEnemies();
        scanPickups();
        bossDead = false;
        bossFlashing = false;
        // Both boss sprites leave the draw list; startBossFight adds them back when the camera
        // reaches scrollLimit again.
        bossSprites[1].setVisible(false);
        bossSprites[0].setVisible(false);
        objectManager.deleteObject(bossSprites[1]);
        objectManager.deleteObject(bossSprites[0]);
        // Background and player are placed only after the camera values above are final.
        background.setPositionInMap(cameraX, cameraY);
        player.setPosition(playerX, playerY - cameraY);
        player.setVisible(true);
    }

    /**
     * Works out per-level values and prepares the back buffer, then respawns the player. On a
     * fresh screen cameraX and playerX are 0, so the checkpoint search uses world x 0.
     */
    public void startLevel() {
        // How far the background tile map scrolls before it stops:
        // the total width of the tile map minus the visible screen width.
        scrollLimit = mapWidth * (VIEW_WIDTH / 12) - VIEW_WIDTH;
        // Probe offsets are derived once per level from the per-state hit boxes.
        probeLeft = new int[hitX.length];
        probeRight = new int[hitX.length];
        for (int index = 0; index < probeLeft.length; index++) {
            probeLeft[index] = hitX[index] + hitWidth[index] / 4;
            probeRight[index] = hitX[index] + (hitWidth[index] - hitWidth[index] / 4);
        }
        // Clears the back buffer and sets black for the pickup text drawn in tick(); the results
        // screen later switches to white.
        backBuffer.clear((byte) 0);
        backBuffer.getImage().getGraphics().setColor(0, 0, 0);
        // Gem/treasure collected count for this level
        gemCount = 0;
        // The garbage collection after respawnPlayer follows the allocation-heavy load steps.
        respawnPlayer();
        System.gc();
    }

    /**
     * The key handlers only change movement, facing and state fields; updateGame applies them on
     * the next update.
     */
    protected void keyPressed(int keyCode) {
        // Key code -4 goes to the host's pause before any game action mapping.
        if (keyCode == -4) {
            host.pauseGame();
            return;
        }

        // Maps the device key to a game action so the switch handles UP, DOWN, LEFT, RIGHT and
        // FIRE.
        int action = getGameAction(keyCode);

        switch (action) {
        case Canvas.UP:

            // UP acts only on the ground (moveY 0): from a crouch it stands up, otherwise it
            // starts a jump.
            if (moveY == 0) {
                animFrame = 0;
                animTimer = 0;
                animReset = true;

                if (playerState != 4 && playerState != 5) {
                    // The jump height is measured from here.
                    jumpStartY = playerY;

                    if (facing == 1) {
                        playerState = 6;
                        updatePlayerCollision();
                    } else {
                        playerState = 9;
                        updatePlayerCollision();
                    }

                    // The jump starts with the fastest entry, 4 pixels upward per update.
                    jumpSpeedIndex = JUMP_SPEEDS_INIT.length - 1;
                    moveY += -JUMP_SPEEDS_INIT[jumpSpeedIndex];

                } else {
                    if (facing == 1) {
                        playerState = 2;
                        updatePlayerCollision();
                    } else {
                        playerState = 3;
                        updatePlayerCollision();
                    }
                }
            }

            break;

        case Canvas.LEFT:

            // On the ground LEFT turns and walks. In the air it only restores movement when
            // already facing left, so a jump cannot change direction.
            if (moveY == 0) {
                moveX = (byte) -moveSpeed;
                facing = -1;
                shotDir = 1;
                animFrame = 0;
                playerState = 1;
                updatePlayerCollision();
                animTimer = 0;
            } else if (facing == -1) {
                moveX = (byte) -moveSpeed;
            }

            break;

        case Canvas.RIGHT:

            // Mirror of LEFT for the right-facing states.
            if (moveY == 0) {
                moveX = moveSpeed;
                facing = 1;
                shotDir = 0;
                animFrame = 0;
                playerState = 0;
                updatePlayerCollision();
                animTimer = 0;
            } else if (facing == 1) {
                moveX = moveSpeed;
            }

            break;

        case Canvas.DOWN:

            // A crouch is entered only from the ground and clears panArmed, so the pan below needs
            // DOWN released and pressed again.
            if (moveY == 0 && playerState != 5 && playerState != 4) {
                if (facing == 1) {
                    playerState = 4;
                    updatePlayerCollision();
                } else {
                    playerState = 5;
                    updatePlayerCollision();
                }

                animFrame = 0;
                animTimer = 0;
                animReset = true;
                panArmed = false;
            }

            // ─── Pan
            if ((playerState == 5 || playerState == 4) && panArmed && !panActive &&
                cameraY < VIEW_WIDTH / 6) {
                // updateGame lowers the view from here by 4 per update until cameraY is 16. The
                // lower view lasts while DOWN is held; releasing it lets the camera return to 0
                // when the player is on the top ledge.
                panActive = true;
                panStartY = cameraY;
            }

            break;

        case Canvas.FIRE:
            // While this stays set, updateGame fires again each time fireDelay reaches 0.
            fireHeld = true;
            break;
        }
    }

    /**
     * Releases set the standing states and arm the pan; whatever key was released, walking and
     * firing stop.
     */
    protected void keyReleased(int keyCode) {
        int action = getGameAction(keyCode);

        switch (action) {
        case Canvas.LEFT:
            moveX = 0;

            // Releasing LEFT on the ground switches to standing facing left.
            if (moveY == 0) {
                facing = -1;
                animFrame = 0;
                animReset = true;
                playerState = 3;
                updatePlayerCollision();
                animTimer = 0;
            }

            break;

        case Canvas.RIGHT:
            moveX = 0;

            // Releasing RIGHT on the ground switches to standing facing right.
            if (moveY == 0) {
                facing = 1;
                animFrame = 0;
                animReset = true;
                playerState = 2;
                updatePlayerCollision();
                animTimer = 0;
            }

            break;

        case Canvas.DOWN:
            // Releasing DOWN leaves the crouch state as it is but arms the next DOWN press to pan.
            panArmed = true;
            panActive = false;
            break;
        }

        // These run for every released key, so letting go of any key stops horizontal movement and
        // firing.
        moveX = 0;
        fireHeld = false;
    }

    /**
     * Repeats are ignored; held keys act through the fields set on press.
     */
    protected void keyRepeated(int keyCode) {
    }

    /**
     * Sound indices used in this class: 0 pickup, 1 power-up running out, 2 shot, 3 hit, 4 kill, 5
     * landing, 6 life lost, 7 last life lost, 8 level complete, 9 and 10 results counting.
     */
    private final void playSound(byte index) {
        if (soundOn) {
            // Stops the current melody first, so a new sound replaces it.
            Melody.stop();
            melodies[index].play();
        }
    }

    /**
     * Called on a player death and on the boss's defeat, and only acts when vibration is enabled.
     */
    private final void vibrate() {
        if (vibrateOn) {
            Vibrator.triggerVibrator(1000);
        }
    }

    /**
     * Fires from the first free slot of three. If all shots are in flight nothing happens and
     * fireDelay stays 0, so a held fire key tries again on the next update.
     */
    private final void spawnShot(byte effectKind) {
        for (int slot = 0; slot < SHOT_LIMIT - 1; slot++) {
            if (!shotActive[slot]) {
                shotActive[slot] = true;
                // The start point depends on the state, so different states can fire from
                // different heights.
                shotX[slot] = playerX + shotOffsetX[playerState];
                shotY[slot] = playerY + shotOffsetY[playerState];
                shotKind[slot] = effectKind;
                shotFrame[slot] = 0;
                shotTimer[slot] = 2;
                shots[slot].setVisible(true);

                playSound((byte) 2);

                // Initial frame from the facing direction and the shot kind
                shots[slot].setFrame(shotFrameTable[shotDir][shotFrame[slot]] + shotKind[slot] * 1);
                shots[slot].setPosition(shotX[slot], shotY[slot] - cameraY);
                // 3 pixels per update in the facing direction, before the scroll step is
                // subtracted.
                shotSpeed[slot] = (byte) (3 * facing);

                // The damage is fixed at firing time, so a shot keeps its power even if the
                // power-up ends in flight.
                if (powerShot) {
                    shotPower[slot] = 2;
                } else {
                    shotPower[slot] = 1;
                }

                // The delay is set only when a shot actually fires.
                fireDelay = FIRE_DELAY;
                
                break;
            }
        }
    }

    private final void spawnExplosion(int x, int y, byte type) {
        // Uses the first free of 4 slots (EXPLOSION_LIMIT - 1). If all are busy the explosion is
        // skipped.
        for (int slot = 0; slot < EXPLOSION_LIMIT - 1; slot++) {
            if (!explActive[slot]) {
                explActive[slot] = true;
                explX[slot] = x;
                explY[slot] = y;
                explKind[slot] = type;
                explFrame[slot] = 0;
                // SPARE_H (5) updates pass before the first frame step; each later step also waits
                // SPARE_H + 1 = 6 updates.
                explTimer[slot] = SPARE_H;
                explosions[slot].setVisible(true);
                // Kind k picks frames 5k to 5k + 4 of the explosion image.
                explosions[slot].setFrame(explosionFrames[explFrame[slot]] + explKind[slot] * SPARE_H);
                explosions[slot].setPosition(explX[slot], explY[slot] - cameraY);
                break;
            }
        }
    }

    /**
     * scanEnemies() looks through the object records in the level and decides which enemies should be spawned for
     * the current camera position.
     */
    private final void scanEnemies() {
        // Scans forward from objectScanIndex; continueScan decides whether the saved index may
        // move to where the loop stopped.
        int scanStart = objectScanIndex;
        boolean continueScan = true;
        boolean alreadyActive = false;
        int recordIdx;

        // Records must be in ascending x order, since the loop breaks at the first one beyond
        // spawnRight.
        for (recordIdx = scanStart; recordIdx < objectRecords.length; recordIdx += OBJECT_RECORD_SIZE) {
            // fromLeft is 1 when byte 11 is 0. Such enemies spawn from the left part of the
            // window, the others from the right part.
            int fromLeft = objectRecords[recordIdx + 11] == 0 ? 1 : 0;

            // A record already filling a slot is skipped so it is not spawned twice.
            for (int activeCheckIdx = 0; activeCheckIdx < 3; activeCheckIdx++) {
                if (enemyActive[activeCheckIdx] && recordIdx == enemyRecordIndex[activeCheckIdx]) {
                    alreadyActive = true;
                }
            }

            if (alreadyActive) {
                alreadyActive = false;
            } else {
                // Record x turned into screen x.
                int recordX = ((objectRecords[recordIdx + 0] << 8) + (0xff & objectRecords[recordIdx + 1])) - cameraX;

                // Non-static types spawn only while their point is inside the window but off
                // screen.
                if (enemyStatic[objectRecords[recordIdx + 8]] == 0) {
                    // Records behind spawnLeft are passed for good by moving the saved index past
                    // them.
                    if (recordX < spawnLeft) {
                        objectScanIndex = recordIdx + OBJECT_RECORD_SIZE;
                    } else if (recordX < VIEW_WIDTH && recordX > 0 - enemyWidth) {
                        if (fromLeft != 0) {
                            continueScan = false;
                        }
                    } else {
                        // The first record beyond spawnRight ends the scan.
                        if (recordX > spawnRight) {
                            continueScan = false;
                            break;
                        }

                        // In the right part of the window (96..spawnRight) right-entry records
                        // spawn and left-entry ones hold the index. A failed spawn (all slots
                        // busy) breaks the loop; unless an earlier record cleared continueScan,
                        // objectScanIndex then stops at this record so it is tried again.
                        if (recordX >= VIEW_WIDTH && recordX <= spawnRight) {
                            if (objectRecords[recordIdx + 11] == 0) {
                                continueScan = false;
                            } else if (!spawnEnemy(recordIdx)) {
                                break;
                            }
                        } else if (recordX >= spawnLeft && recordX <= 0 - enemyWidth && fromLeft != 0
                                && !spawnEnemy(recordIdx)) {
                            break;
                        }
                    }
                } else if (recordX > 0 && recordX < VIEW_WIDTH) {
                    // Static types spawn only while their point is inside the view, e.g. at screen
                    // x 10 but not at 100.
                    boolean spawned = spawnEnemy(recordIdx);

                    if (!spawned) {
                        break;
                    }
                } else if (recordX > VIEW_WIDTH) {
                    continueScan = false;
                }
            }
        }

        // If the loop ran out of records, the saved index moves to the end of the array.
        if (continueScan) {
            objectScanIndex = recordIdx;
        }
    }

    /**
     * spawnEnemy(int) places an object into the enemy sprite pool using the selected-level object record.
     */
    private final boolean spawnEnemy(int startIdx) {
        int idx = 0;

        // Takes the first inactive slot and returns false when all three are busy.
        for (idx = 0; idx < 3; idx++) {
            if (!enemyActive[idx]) {
                enemyActive[idx] = true;
                // Byte 8 is the type, which indexes every per-type table used below.
                enemyType[idx] = objectRecords[startIdx + 8];
                byte val = enemyType[idx];
                enemyAnimTimer[idx] = enemyDelays[val];
                enemies[idx].setCollisionRectangle(enemyBoxes[val][0], enemyBoxes[val][1], enemyBoxes[val][2],
                        enemyBoxes[val][3]);
                enemyRespawn[idx] = objectRecords[startIdx + 9];

                // Static types appear at once (cooldown 0); the others first wait their respawn
                // byte.
                if (enemyStatic[val] == 1) {
                    enemyCooldown[idx] = 0;
                } else {
                    enemyCooldown[idx] = enemyRespawn[idx];
                }

                enemyStep[idx] = enemyMoveSteps[val];

                // Uses the same signed-high, unsigned-low x encoding as the checkpoints.
                enemyWorldX[idx] = (objectRecords[startIdx + 0] << 8) + (0xff & objectRecords[startIdx + 1]);
                enemyWorldY[idx] = objectRecords[startIdx + 3];
                enemyLimitX[idx] = (objectRecords[startIdx + 4] << 8) + (0xff & objectRecords[startIdx + 5]);
                enemyLimitY[idx] = objectRecords[startIdx + 7];
                enemyRepeat[idx] = objectRecords[startIdx + 10];
                enemyRecordIndex[idx] = startIdx;
                enemyHp[idx] = enemyHits[val];

                // The first frame row follows the movement kind: rows 3 and 2 for leftward and
                // rightward motion, 0 and 1 for upward and downward, 4 for kind 7.
                switch (enemyKinds[val]) {
                case 0:
                    enemyAnimRow[idx] = 3;
                    enemyFrameIndex[idx] = 0;
                    enemies[idx].setFrame(enemyFrameTable[val][enemyAnimRow[idx]][0]);
                    break;

                case 1:
                    enemyAnimRow[idx] = 2;
                    enemyFrameIndex[idx] = 0;
                    enemies[idx].setFrame(enemyFrameTable[val][enemyAnimRow[idx]][0]);
                    break;

                case 2:
                    enemyAnimRow[idx] = 0;
                    enemyFrameIndex[idx] = 0;
                    enemies[idx].setFrame(enemyFrameTable[val][enemyAnimRow[idx]][0]);
                    break;

                case 3:
                    enemyAnimRow[idx] = 1;
                    enemyFrameIndex[idx] = 0;
                    enemies[idx].setFrame(enemyFrameTable[val][enemyAnimRow[idx]][0]);
                    break;

                // Kind 4 faces the player: row 3 when it starts to the player's right.
                case 4:
                    if (enemyWorldX[idx] - cameraX > playerX) {
                        enemyAnimRow[idx] = 3;
                    } else {
                        enemyAnimRow[idx] = 2;
                    }

                    enemyFrameIndex[idx] = 0;
                    enemies[idx].setFrame(enemyFrameTable[val][enemyAnimRow[idx]][0]);
                    break;

                // Kind 5 patrols between spawn and limit x, and the turn mode records the side it
                // starts on: spawn 300 and limit 200 give mode 3 and a leftward start.
                case 5:
                    if (enemyWorldX[idx] > enemyLimitX[idx]) {
                        enemyAnimRow[idx] = 3;
                        enemyTurnMode[idx] = 3;
                        enemies[idx].setFrame(enemyFrameTable[val][3][0]);
                    } else {
                        enemyAnimRow[idx] = 2;
                        enemyTurnMode[idx] = 2;
                        enemies[idx].setFrame(enemyFrameTable[val][2][0]);
                    }

                    enemyFrameIndex[idx] = 0;
                    break;

                // Kind 6 is the vertical version: a spawn point above the limit gives mode 1 and a
                // downward start.
                case 6:
                    if (enemyWorldY[idx] < enemyLimitY[idx]) {
                        enemyAnimRow[idx] = 1;
                        enemyTurnMode[idx] = 1;
                        enemies[idx].setFrame(enemyFrameTable[val][1][0]);
                    } else {
                        enemyAnimRow[idx] = 0;
                        enemyTurnMode[idx] = 0;
                        enemies[idx].setFrame(enemyFrameTable[val][0][0]);
                    }

                    enemyFrameIndex[idx] = 0;
                    break;

                case 7:
                    enemyAnimRow[idx] = 4;
                    enemyFrameIndex[idx] = 0;
                    enemies[idx].setFrame(enemyFrameTable[val][enemyAnimRow[idx]][0]);
                    break;

                case 8:
                    enemyAnimRow[idx] = 3;
                    enemyFrameIndex[idx] = 0;
                    enemies[idx].setFrame(enemyFrameTable[val][enemyAnimRow[idx]][0]);
                    // Spawn y 40 with swing 8 gives turning points 48 and 32.
                    enemySwingHigh[idx] = (byte) (enemyWorldY[idx] + enemySwing[val]);
                    enemySwingLow[idx] = (byte) (enemyWorldY[idx] - enemySwing[val]);
                    break;
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Must be called after playerState changes for the collision box to follow the new state.
     */
    private final void updatePlayerCollision() {
        player.setCollisionRectangle(hitX[playerState], hitY[playerState], hitWidth[playerState],
                hitHeight[playerState]);
    }

    /**
     * Spawns pickups whose x lies in (cameraX, cameraX + 96]. With cameraX 100, a record at 150
     * spawns, one at 100 is passed for good, and one at 197 ends the scan.
     */
    private final void scanPickups() {
        int scanStart = pickupScanIndex;
        int idx = scanStart;

        while (idx < pickupRecords.length) {
            int recordX = (pickupRecords[idx + 0] << 8) + (0xff & pickupRecords[idx + 1]);
            boolean continueScan = true;

            if (recordX > cameraX && recordX <= cameraX + VIEW_WIDTH) {
                continueScan = spawnPickup(idx);
            } else if (recordX >= cameraX + VIEW_WIDTH) {
                break;
            }

            // A busy slot stops the scan without moving past the record, so it is tried again on a
            // later scroll.
            if (!continueScan) {
                break;
            }

            idx += PICKUP_RECORD_SIZE;
        }

        // Saves where the next scan starts.
        pickupScanIndex = idx;
    }

    /**
     * Fills the only slot if it is free, storing x relative to the view and y in map pixels.
     */
    private final boolean spawnPickup(int startIdx) {
        int slotIdx = 0;

        for (slotIdx = 0; slotIdx < 1; slotIdx++) {
            if (!pickupActive[slotIdx]) {
                pickupActive[slotIdx] = true;
                byte type = pickupRecords[startIdx + 3];
                pickupType[slotIdx] = type;
                pickupAnimTimer[slotIdx] = pickupRecords[startIdx + 4];
                // Byte 4 sets both the frame delay and its first countdown.
                pickupCooldown[slotIdx] = pickupRecords[startIdx + 4];
                pickupFrame[slotIdx] = 0;
                pickupBaseType[slotIdx] = type;
                pickupX[slotIdx] = (pickupRecords[startIdx + 0] << 8) + (0xff & pickupRecords[startIdx + 1]);
                pickupX[slotIdx] = pickupX[slotIdx] - cameraX;
                pickupY[slotIdx] = pickupRecords[startIdx + 2];
                pickups[slotIdx].setCollisionRectangle(pickupBoxes[type][0], pickupBoxes[type][1], pickupBoxes[type][2],
                        pickupBoxes[type][3]);
                pickups[slotIdx].setVisible(true);
                pickups[slotIdx].setPosition(pickupX[slotIdx], pickupY[slotIdx] - cameraY);
                return true;
            }
        }

        return false;
    }

    /**
     * Called from updateGame when the camera first rests at scrollLimit. It places both boss
     * sprites at the start point, adds them to the draw list and loads the first pattern.
     */
    private final void startBossFight() {
        // The start x is in world pixels, so it is turned into screen x as for enemies.
        bossX = bossStartX - cameraX;
        bossY = bossStartY;
        bossFrame = 0;
        bossTimer = bossStepDelay;
        bossBurst = 0;

        // Sprite 0 gets the shot box and is shown; sprite 1 gets the contact box and stays hidden
        // until a hit flash.
        for (int idx = 0; idx < 2; idx++) {
            if (idx == 0) {
                bossSprites[idx].setCollisionRectangle(bossShotBox[0], bossShotBox[1], bossShotBox[2], bossShotBox[3]);
                bossSprites[idx].setVisible(true);
            }

            if (idx == 1) {
                bossSprites[idx].setCollisionRectangle(bossContactBox[0], bossContactBox[1], bossContactBox[2], bossContactBox[3]);
            }

            bossDead = false;
            bossFlash = 4;
            bossFlashing = false;
            bossHp = bossMaxHp;
            bossSprites[idx].setPosition(bossX, bossY - cameraY);
            bossSprites[idx].setFrame(bossFrame);
            // Both sprites go back into the draw list, which respawnPlayer emptied of them.
            objectManager.addObject(bossSprites[idx]);
        }

        // The first pattern runs for bossPatternTimes[0] updates before the sequence moves on.
        bossActive = true;
        bossPatternIndex = 0;
        bossPattern = bossPatternSeq[0];
        bossSpeed = (byte) bossPatternSpeeds[bossPatternIndex];
        bossPauseTimer = bossPatternTimes[0];

        // Same row choice as spawnEnemy for each kind; pattern 8 has no case here and keeps
        // whatever row was last set.
        switch (bossPattern) {
        case 0:
            bossRow = 3;
            bossSprites[0].setFrame(bossFrameTable[3][0]);
            break;

        case 1:
            bossRow = 2;
            bossSprites[0].setFrame(bossFrameTable[2][0]);
            break;

        case 2:
            bossRow = 0;
            bossSprites[0].setFrame(bossFrameTable[0][0]);
            break;

        case 3:
            bossRow = 1;
            bossSprites[0].setFrame(bossFrameTable[1][0]);
            break;

        case 4:
            // Pattern 4 starts facing the player.
            if (bossX > playerX) {
                bossRow = 3;
            } else {
                bossRow = 2;
            }

            bossSprites[0].setFrame(bossFrameTable[bossRow][0]);
            break;

        case 5:
            // Pattern 5 starts towards bossMinX when the boss starts right of it.
            if (bossStartX > bossMinX) {
                bossRow = 3;
                bossTurnMode = 3;
                bossSprites[0].setFrame(bossFrameTable[3][0]);
            } else {
                bossRow = 2;
                bossTurnMode = 2;
                bossSprites[0].setFrame(bossFrameTable[2][0]);
            }

            break;

        case 6:
            // Pattern 6 starts downward when the boss starts above bossMinY.
            if (bossStartY < bossMinY) {
                bossRow = 1;
                bossTurnMode = 1;
                bossSprites[0].setFrame(bossFrameTable[1][0]);
            } else {
                bossRow = 0;
                bossTurnMode = 0;
                bossSprites[0].setFrame(bossFrameTable[0][0]);
            }

            break;

        case 7:
            bossRow = 4;
            bossSprites[0].setFrame(bossFrameTable[4][0]);
            break;
        }
    }

    /**
     * One frame of game logic in a fixed order: player movement and camera, banner, shots, shot
     * hits, explosions, power-up timers, pickups, enemies, boss, boss death, hit flash and firing.
     * Nothing runs once gameFinished is set.
     */
    private void updateGame() {
        // Pixels the camera moved this update; every object kept in screen x subtracts it.
        byte scrollStep = 0;

        if (!gameFinished) {
            // The player and camera stay frozen while the banner is on screen or the player is
            // dead.
            if (!playerDead && !frontAnimating) {
                playerX += moveX;
                playerY += moveY;

                if (playerX < 0) {
                    playerX = 0;
                }

                if (playerX > playerMaxX) {
                    playerX = playerMaxX;
                }

                // Past screen x 32 the player is held at 32 and the map scrolls instead, until
                // cameraX reaches scrollLimit. Moving 4 with 2 pixels of map left scrolls only 2.
                if (playerX > VIEW_WIDTH / 3 && cameraX < scrollLimit) {
                    playerX = VIEW_WIDTH / 3;

                    // scrollStep is later subtracted from shots, explosions, pickups and enemies.
                    // These are kept in screen coordinates, so the subtraction keeps them fixed in
                    // the world while the view scrolls. The view stops exactly at scrollLimit.
                    scrollStep = (byte) Math.min(moveX, scrollLimit - cameraX);
                    cameraX += scrollStep;
                    background.setPositionInMap(cameraX, cameraY);
                    // New camera position, so newly uncovered records may spawn.
                    scanEnemies();
                    scanPickups();
                } else if (cameraX == scrollLimit && !bossActive && !levelComplete && !bossDead) {
                    // Reached only on an update without scrolling: once the camera rests at
                    // scrollLimit the fight starts, and bossActive, bossDead and levelComplete
                    // keep it from restarting.
                    startBossFight();
                }

                // Near the top ledge the view shows the top of the map (cameraY 0) unless a pan is
                // running; at y 24 or more it shows the bottom (16).
                if (playerY < 8 && !panActive) {
                    cameraY = 0;
                    background.setPositionInMap(cameraX, cameraY);
                } else if (playerY >= 24) {
                    cameraY = VIEW_WIDTH / 6;
                    background.setPositionInMap(cameraX, cameraY);
                }

                // Pan step of 4 per update until the bottom view is reached.
                if (panActive && cameraY < VIEW_WIDTH / 6) {
                    cameraY += TILE_SIZE / 8;
                    background.setPositionInMap(cameraX, cameraY);
                }

                // Runs while airborne or hanging at the apex.
                if (moveY != 0 || recoiling) {
                    // Between y 8 and 24 the camera follows the vertical motion, clamped to 0..16.
                    if (playerY >= 8 && playerY <= 24 && !recoiling) {
                        cameraY += moveY;

                        if (cameraY < 0) {
                            cameraY = 0;
                        } else if (cameraY > VIEW_WIDTH / 6) {
                            cameraY = VIEW_WIDTH / 6;
                        }

                        background.setPositionInMap(cameraX, cameraY);
                    }

                    // Positive while above the start of the rise, negative once below the start of
                    // a fall.
                    int airborneHeight = jumpStartY - playerY;

                    // A rise of 32 pixels or more ends the ascent: the first such update enters
                    // the hang, the next three raise recoilTimer to 4, and the one after starts
                    // the fall at 2 pixels per update from the current height.
                    if (TILE_SIZE <= airborneHeight || recoiling) {
                        if (moveY < 0) {
                            if (facing == 1) {
                                playerState = 7;
                                updatePlayerCollision();
                            } else {
                                playerState = 10;
                                updatePlayerCollision();
                            }

                            recoiling = true;
                            animFrame = 0;
                            animTimer = 0;
                            animReset = true;
                            moveY = 0;
                            recoilTimer++;
                        } else if (recoilTimer < recoilLimit) {
                            recoilTimer++;
                        } else {
                            jumpStartY = playerY;
                            airborneHeight = 0;
                            jumpSpeedIndex = 0;
                            moveY += JUMP_SPEEDS_INIT[jumpSpeedIndex];
                            recoiling = false;
                            recoilTimer = 0;

                            if (facing == 1) {
                                playerState = 8;
                                updatePlayerCollision();
                            } else {
                                playerState = 11;
                                updatePlayerCollision();
                            }

                            animFrame = 0;
                            animTimer = 0;
                        }
                    }

                    // Rising speed: 4 for the first 16 pixels, then 2. A jump climbs to 4, 8, 12,
                    // 16, 20, then 22 and on in steps of 2 up to 32.
                    if (moveY < 0) {
                        if (airborneHeight <= TILE_SIZE / 2) {
                            moveY = -4;
                        }

                        if (airborneHeight > TILE_SIZE / 2) {
                            moveY = -2;
                        }
                    }

                    // Falling speed by distance fallen since the fall began: 2 below 16 pixels, 4
                    // from 16 to 32, 6 beyond 32.
                    if (moveY > 0) {
                        if (airborneHeight < -TILE_SIZE) {
                            moveY = 6;
                        } else if (airborneHeight <= -(TILE_SIZE / 2)) {
                            moveY = 4;
                        }

                        if (airborneHeight > -(TILE_SIZE / 2)) {
                            moveY = 2;
                        }
                    }
                }

                // The ground check runs only when not rising, so a rising player passes up through
                // ledges.
                if (moveY > -1 && playerY >= BOTTOM_ROW_MIN && playerY <= BOTTOM_ROW_MAX) {
                    // Map index of the tile under each probe: the row offset plus world pixel x
                    // divided by 8. + binds tighter than >>, so the whole sum is shifted; cameraX
                    // 100, probe 8 and playerX 32 give column 17.
                    tileLeft = bottomRowOffset + (cameraX + probeLeft[playerState] + playerX >> 3);
                    tileRight = bottomRowOffset + (cameraX + probeRight[playerState] + playerX >> 3);

                    // Both probes on empty tiles: a standing player starts to fall, and a falling
                    // one keeps falling.
                    if ((0xff & mapData[tileLeft]) < solidLimit && (0xff & mapData[tileRight]) < solidLimit) {
                        if (moveY == 0) {
                            if (facing == -1) {
                                playerState = 11;
                            } else {
                                playerState = 8;
                            }

                            animFrame = 0;
                            jumpStartY = playerY;
                            jumpSpeedIndex = 0;
                            moveY = JUMP_SPEEDS_INIT[jumpSpeedIndex];
                        }
                    } else {
                        // Landing: the state changes and the landing sound plays only when the
                        // player was moving vertically.
                        if (moveY != 0) {
                            animTimer = 0;
                            animFrame = 0;
                            animReset = true;

                            if (facing == 1) {
                                if (moveX == 0) {
                                    playerState = 2;
                                } else {
                                    playerState = 0;
                                }
                            }

                            if (facing == -1) {
                                if (moveX == 0) {
                                    playerState = 3;
                                } else {
                                    playerState = 1;
                                }
                            }

                            updatePlayerCollision();
                            playSound((byte) 5);
                        }

                        // The player is snapped to the top of the window and stops.
                        playerY = BOTTOM_ROW_MIN;
                        moveY = 0;
                    }
                } else if (moveY > -1 && playerY >= MID_ROW_MIN && playerY <= MID_ROW_MAX) {
                    // Same check against the middle ledge row.
                    tileLeft = midRowOffset + (cameraX + probeLeft[playerState] + playerX >> 3);
                    tileRight = midRowOffset + (cameraX + probeRight[playerState] + playerX >> 3);

                    if ((0xff & mapData[tileLeft]) < solidLimit && (0xff & mapData[tileRight]) < solidLimit) {
                        if (moveY == 0) {
                            if (facing == -1) {
                                playerState = 11;
                            } else {
                                playerState = 8;
                            }

                            animFrame = 0;
                            jumpStartY = playerY;
                            jumpSpeedIndex = 0;
                            moveY = JUMP_SPEEDS_INIT[jumpSpeedIndex];
                        }
                    } else {
                        if (moveY != 0) {
                            animTimer = 0;
                            animFrame = 0;
                            animReset = true;

                            if (facing == 1) {
                                if (moveX == 0) {
                                    playerState = 2;
                                } else {
                                    playerState = 0;
                                }
                            }

                            if (facing == -1) {
                                if (moveX == 0) {
                                    playerState = 3;
                                } else {
                                    playerState = 1;
                                }
                            }

                            updatePlayerCollision();
                            playSound((byte) 5);
                        }

                        playerY = MID_ROW_MIN;
                        moveY = 0;
                    }
                } else if (moveY > -1 && playerY >= TOP_ROW_MIN && playerY <= TOP_ROW_MAX) {
                    // Same check against the top ledge row.
                    tileLeft = topRowOffset + (cameraX + probeLeft[playerState] + playerX >> 3);
                    tileRight = topRowOffset + (cameraX + probeRight[playerState] + playerX >> 3);

                    if ((0xff & mapData[tileLeft]) < solidLimit && (0xff & mapData[tileRight]) < solidLimit) {
                        if (moveY == 0) {
                            if (facing == -1) {
                                playerState = 11;
                            } else {
                                playerState = 8;
                            }

                            animFrame = 0;
                            jumpStartY = playerY;
                            jumpSpeedIndex = 0;
                            moveY = JUMP_SPEEDS_INIT[jumpSpeedIndex];
                        }
                    } else {
                        if (moveY != 0) {
                            animTimer = 0;
                            animFrame = 0;
                            animReset = true;

                            if (facing == 1) {
                                if (moveX == 0) {
                                    playerState = 2;
                                } else {
                                    playerState = 0;
                                }
                            }

                            if (facing == -1) {
                                if (moveX == 0) {
                                    playerState = 3;
                                } else {
                                    playerState = 1;
                                }
                            }

                            updatePlayerCollision();
                            playSound((byte) 5);
                        }

                        playerY = TOP_ROW_MIN;
                        moveY = 0;
                    }
                } else if (playerY > BOTTOM_ROW_MAX) {
                    // Falling below the bottom window kills the player.
                    player.setVisible(false);
                    spawnExplosion(playerX, playerY, (byte) 0);
                    playerDead = true;
                    vibrate();
                }

                // playerY is map y, so the camera offset is removed for drawing.
                player.setPosition(playerX, playerY - cameraY);

                // Toggles visibility every 5 updates while a power-up is about to run out.
                if (blinking) {
                    blinkTimer--;

                    if (blinkTimer == 0) {
                        if (player.getVisible()) {
                            player.setVisible(false);
                        } else {
                            player.setVisible(true);
                        }

                        blinkTimer = 5;
                    }
                }

                // The animation steps only while moving or after a state change.
                if (animReset || moveX != 0 || moveY != 0) {
                    animReset = false;

                    if (animTimer > 0) {
                        animTimer--;
                    } else {
                        animTimer = 2;
                        player.setFrame(playerAnims[playerState][animFrame]);
                        animFrame++;

                        // At the end of a sequence the jump-start states 6/9 pass to 7/10, the
                        // fall states 8/11 keep repeating their last frame, and every other state
                        // loops.
                        if (animFrame >= playerAnims[playerState].length) {
                            animFrame = 0;

                            if (playerState != 6 && playerState != 9) {
                                if (playerState == 8 || playerState == 11) {
                                    animFrame = (byte) (playerAnims[playerState].length - 1);
                                }
                            } else if (facing == 1) {
                                playerState = 7;
                            } else {
                                playerState = 10;
                            }
                        }
                    }
                }
            }

            // Banner sequence: it slides down from -80 by 3 per update (state 3), is held at 0 for
            // COUNTDOWN_FRAMES updates, then slides up by 3 (state 2) and is removed once at or
            // above -80.
            if (frontAnimating) {
                // The hold counts frontTimer from 50 down to 0; moving to -3 starts the exit.
                if (frontY == 0) {
                    frontTimer--;

                    if (frontTimer == 0) {
                        frontY -= 3;
                        frontSprite.setPosition(0, frontY);

                        if (numberSprite.getVisible()) {
                            numberSprite.setPosition(40, frontY + 32);
                        }
                    }
                } else if (frontState == 2 && frontY <= -80) {
                    // The banner and number leave the draw list until the next death or
                    // completion.
                    objectManager.deleteObject(frontSprite);

                    if (numberSprite.getVisible()) {
                        objectManager.deleteObject(numberSprite);
                    }

                    frontState = 3;
                    frontAnimating = false;
                } else if (frontY < 0) {
                    // From -80 in steps of 3 the banner reaches 1 on the 27th step; the branch
                    // below snaps it to 0.
                    if (frontState == 3) {
                        frontY += 3;
                    } else {
                        frontY -= 3;
                    }

                    frontSprite.setPosition(0, frontY);

                    if (numberSprite.getVisible()) {
                        numberSprite.setPosition(40, frontY + 32);
                    }
                } else if (frontY >= 0) {
                    // Arrival at 0 switches the banner into its hold and exit phase.
                    frontY = 0;
                    frontState = 2;
                    frontSprite.setPosition(0, 0);

                    if (numberSprite.getVisible()) {
                        numberSprite.setPosition(40, 32);
                    }

                    // While lives remain and the level is not complete, the player respawns the
                    // moment the banner covers the view; otherwise the results are set up.
                    if (lives != 0 && !levelComplete) {
                        respawnPlayer();
                    } else {
                        if (levelComplete) {
                            // These bonuses see lives after the decrement done when the banner
                            // started.
                            timeBonus = LevelData.getTimeBonus(levelIndex, elapsed);
                            countBonus = LevelData.getCountBonus(lives);
                        }

                        // From here updateGame does nothing, and tick() runs the results count.
                        gameFinished = true;
                        resultsRunning = true;
                        textHoldTimer = 0;
                        gemBonus = gemCount * gemScore;

                        // The running total gains the five lines above it. resultValues holds the
                        // six lines counted up on the results screen, the last being the new
                        // total.
                        finalScore = finalScore + killScore + gemBonus + bossBonus + timeBonus + countBonus;
                        resultValues = new int[] {
                                killScore,
                                gemBonus,
                                bossBonus,
                                timeBonus,
                                countBonus,
                                finalScore
                            };

                        textIndex = 0;
                        // Label for the first results line; tick() loads the others as each line
                        // finishes.
                        textLabel = LevelData.getText((byte) 31, null);
                        // White text for the results drawn over the banner.
                        backBuffer.getImage().getGraphics().setColor(255, 255, 255);
                    }
                }
            }

            // Shots move by their speed minus the scroll step and are freed once outside 0..95.
            for (int idx = 0; idx < 3; idx++) {
                if (shotActive[idx]) {
                    
                    shotX[idx] += shotSpeed[idx] - scrollStep;
                    
                    if (shotX[idx] >= VIEW_WIDTH || shotX[idx] < 0) {
                        shotActive[idx] = false;
                        shots[idx].setVisible(false);
                    }

                    if (shotTimer[idx] > 0) {
                        shotTimer[idx]--;
                    } else {
                        // Frame row from the current direction plus the kind offset; each row
                        // holds one step, so the frame index wraps to 0 at once.
                        shots[idx].setFrame(shotFrameTable[shotSpeed[idx] > 0 ? 0 : 1][shotFrame[idx]] +
                                shotKind[idx] * 1);
                        shotTimer[idx] = 2;
                        shotFrame[idx]++;

                        if (shotFrame[idx] >= shotFrameTable[shotDir].length) {
                            shotFrame[idx] = 0;
                        }
                    }

                    shots[idx].setPosition(shotX[idx], shotY[idx] - cameraY);
                }
            }

            // Each shot is tested against every enemy slot; the shotActive test stops a freed shot
            // from hitting a second enemy.
            for (int idx = 0; idx < 3; idx++) {
                if (shotActive[idx]) {
                    for (int enemyIndex = 0; enemyIndex < 3; enemyIndex++) {
                        // Only live enemies (negative cooldown) of types not marked no-hit can be
                        // struck.
                        if (shotActive[idx] &&
                                enemyActive[enemyIndex] &&
                                enemyCooldown[enemyIndex] < 0 &&
                                shots[idx].isCollidingWith(enemies[enemyIndex]) &&
                                !enemyNoHit[enemyType[enemyIndex]]) {
                            // With 3 hit points an enemy takes three normal shots or two power
                            // shots.
                            enemyHp[enemyIndex] = (byte) (enemyHp[enemyIndex] - shotPower[idx]);

                            if (enemyHp[enemyIndex] <= 0) {
                                // Kill points are doubled by a left shift while doubleScore runs.
                                if (doubleScore) {
                                    killScore += enemyScores[enemyType[enemyIndex]] << 1;
                                } else {
                                    killScore += enemyScores[enemyType[enemyIndex]];
                                }

                                enemies[enemyIndex].setVisible(false);

                                // A repeating enemy keeps its slot and waits its respawn delay
                                // before reappearing.
                                if (enemyRepeat[enemyIndex] == 0) {
                                    enemyActive[enemyIndex] = false;
                                } else {
                                    enemyCooldown[enemyIndex] = enemyRespawn[enemyIndex];
                                }

                                playSound(SOUND_KILL);
                                // The explosion uses the enemy's screen x and map y at the moment
                                // of the kill.
                                spawnExplosion(enemyScreenX[enemyIndex], enemyScreenY[enemyIndex], (byte) 0);
                            }
                            // Normal enemy hit
                            else {
                                playSound(SOUND_HIT);
                            }

                            // A shot is used up by any hit, fatal or not.
                            shots[idx].setVisible(false);
                            shotActive[idx] = false;
                        }
                    }

                    // Shots also strike the boss through sprite 0, and each hit starts the flash.
                    if (bossActive) {
                        if (shotActive[idx] && shots[idx].isCollidingWith(bossSprites[0])) {
                            bossHp -= shotPower[idx];
                            shots[idx].setVisible(false);
                            shotActive[idx] = false;
                            bossFlashing = true;
                        }

                        // Defeat: award the bonus, end the fight and start the death sequence at
                        // speed 3; bossDead keeps this from running again.
                        if (bossHp <= 0 && !bossDead) {
                            bossBonus = bossBonusBase;
                            bossDeathPending = true;
                            bossDeathY = bossY;
                            bossSpeed = 3;
                            bossDead = true;
                            vibrate();
                            bossActive = false;
                            bossShotX = 0;
                            bossDeathY = 0;
                        }
                    }
                }
            }

            // Explosions scroll with the map and step through their five frames, then free their
            // slot.
            for (int idx = 0; idx < 4; idx++) {
                if (explActive[idx]) {
                    explX[idx] -= scrollStep;

                    if (explTimer[idx] > 0) {
                        explTimer[idx]--;
                    } else if (explFrame[idx] < explosionFrames.length) {
                        explosions[idx].setFrame(explosionFrames[explFrame[idx]] + explKind[idx] * SPARE_H);
                        explTimer[idx] = SPARE_H;
                        explFrame[idx]++;
                    } else {
                        explosions[idx].setVisible(false);
                        explActive[idx] = false;
                    }

                    explosions[idx].setPosition(explX[idx], explY[idx] - cameraY);
                }
            }

            // Each active power-up timer counts down one per update.
            for (int idx = 0; idx < powerActive.length; idx++) {
                if (powerActive[idx]) {
                    powerTimers[idx]--;

                    // The first timer to drop to 20 or below starts the blinking and the warning
                    // sound; any timer reaching 0 ends the blinking and makes the player visible.
                    if (!blinking && powerTimers[idx] <= 20) {
                        blinking = true;
                        playSound((byte) 1);
                        blinkTimer = 5;
                    }

                    if (powerTimers[idx] == 0) {
                        blinking = false;
                        player.setVisible(true);

                        // Only types 0, 2, 3 and 5 run timers; the gem and life pickups act at
                        // once.
                        switch (idx) {
                        case 0:
                            doubleScore = false;
                            powerActive[0] = false;
                            break;

                        case 2:
                            rapidFire = false;
                            moveSpeed = SPEED_DEFAULT;
                            powerActive[2] = false;
                            break;

                        case 3:
                            powerShot = false;
                            powerActive[3] = false;
                            break;

                        case 5:
                            shielded = false;
                            powerActive[5] = false;
                            break;
                        }
                    }
                }
            }

            for (int idx = 0; idx < 1; idx++) {
                if (pickupActive[idx]) {
                    // Pickups scroll with the map like the other screen-x objects.
                    pickupX[idx] -= scrollStep;

                    // A pickup fully past the left edge is dropped; with width 16 that is once x
                    // is below -16.
                    if (pickupX[idx] + pickupWidth < 0) {
                        pickupActive[idx] = false;
                        pickups[idx].setVisible(false);
                    } else if (pickups[idx].isCollidingWith(player)) {
                        pickupActive[idx] = false;
                        pickups[idx].setVisible(false);

                        // Pickup points are doubled by a left shift while doubleScore runs.
                        if (doubleScore) {
                            killScore += pickupScore << 1;
                        } else {
                            killScore += pickupScore;
                        }

                        // The message stays up for 10 ticks while play continues.
                        pickupTextVisible = true;
                        pickupTextTimer = 10;

                        // Effect by pickup type; the message texts 25 to 30 come from LevelData.
                        switch (pickupType[idx]) {
                        case 0:
                            pickupText = LevelData.getText((byte) 25, null);
                            powerActive[0] = true;
                            powerTimers[0] = powerDurations[0];
                            break;

                        case 1:
                            pickupText = LevelData.getText((byte) 26, null);
                            gemCount++;
                            break;

                        case 2:
                            pickupText = LevelData.getText((byte) 27, null);
                            rapidFire = true;
                            // rapidFire doubles walking speed to 4; the expiry case restores 2.
                            moveSpeed = SPEED_DEFAULT << 1;
                            powerActive[2] = true;
                            powerTimers[2] = powerDurations[2];
                            break;

                        case 3:
                            pickupText = LevelData.getText((byte) 28, null);
                            powerActive[3] = true;
                            powerTimers[3] = powerDurations[3];
                            powerShot = true;
                            break;

                        case 4:
                            pickupText = LevelData.getText((byte) 29, null);
                            // An extra life is taken back if it would exceed maxLives.
                            lives = (byte) (lives + 1);

                            if (lives > maxLives) {
                                lives = (byte) (lives - 1);
                            }

                            break;

                        case 5:
                            shielded = true;
                            powerActive[5] = true;
                            powerTimers[5] = powerDurations[5];
                            pickupText = LevelData.getText((byte) 30, null);
                            break;
                        }

                        playSound((byte) 0);
                    } else if (pickupCooldown[idx] > 0) {
                        pickupCooldown[idx]--;
                    } else {
                        // Not collected: the animation advances every pickupAnimTimer + 1 updates
                        // and wraps at the row length.
                        pickups[idx].setFrame(pickupAnim[pickupType[idx]][pickupFrame[idx]]);
                        pickupCooldown[idx] = pickupAnimTimer[idx];
                        pickupFrame[idx]++;

                        if (pickupFrame[idx] >= pickupAnim[pickupType[idx]].length) {
                            pickupFrame[idx] = 0;
                        }
                    }

                    pickups[idx].setPosition(pickupX[idx], pickupY[idx] - cameraY);
                }
            }

            for (int idx = 0; idx < 3; idx++) {
                if (enemyActive[idx]) {
                    // Scrolling first keeps each slot fixed in the world while it waits or moves.
                    enemyScreenX[idx] -= scrollStep;
                    
                    // 1 for types marked static, which follow the blinking and removal rules.
                    int staticAlive = enemyStatic[enemyType[idx]] == 1 ? 1 : 0;
                    
                    // A waiting slot counts down to its appearance.
                    if (enemyCooldown[idx] > 0) {
                        enemyCooldown[idx]--;
                    } else if (enemyCooldown[idx] == 0) {
                        
                        // Appearance is decided from the spawn point, not from where the enemy
                        // last was.
                        enemyScreenX[idx] = enemyWorldX[idx] - cameraX;
                        enemyScreenY[idx] = enemyWorldY[idx];
                        
                        // A non-static enemy whose spawn point is on screen or behind spawnLeft
                        // cannot appear, so the slot is freed and the records scanned again. It
                        // appears only from off screen, e.g. at screen x 120.
                        if ((enemyScreenX[idx] < VIEW_WIDTH && enemyScreenX[idx] > 0 - enemyWidth ||
                                enemyScreenX[idx] < spawnLeft) && staticAlive == 0) {
                            
                            enemyActive[idx] = false;
                            scanEnemies();
                        
                            } else {
                            
                            // Appearing: full hit points, visible, first frame.
                            enemyHp[idx] = enemyHits[enemyType[idx]];
                            enemies[idx].setVisible(true);
                            enemyFrameIndex[idx] = 0;
                            enemies[idx].setPosition(enemyScreenX[idx], enemyScreenY[idx] - cameraY);
                            
                            if (staticAlive != 0) {
                                // Static types start a visibility countdown at -(respawn) - 1.
                                // With respawn 10 that is -11, which counts up to 0 and toggles,
                                // then restarts at -10 each time.
                                enemyCooldown[idx] = (byte) (-1 * enemyRespawn[idx] - 1);
                            } else {
                                enemyCooldown[idx] = -1;
                            }
                        }
                    } else if (staticAlive != 0 && enemyScreenX[idx] < 0) {
                        
                        // A static enemy is removed once its x drops below 0.
                        enemyActive[idx] = false;
                        enemies[idx].setVisible(false);
                        scanEnemies();
                    } else if (enemyScreenX[idx] >= spawnLeft && enemyScreenX[idx] <= spawnRight || staticAlive != 0) {
                        
                        // Static types toggle visibility each time the count climbs to 0, so they
                        // blink with period respawn.
                        if (staticAlive != 0) {
                            enemyCooldown[idx]++;
                            
                            if (enemyCooldown[idx] == 0) {
                                
                                if (enemies[idx].getVisible()) {
                                    enemies[idx].setVisible(false);
                                } else {
                                    enemies[idx].setVisible(true);
                                }
                                
                                enemyCooldown[idx] = (byte) (-1 * enemyRespawn[idx]);
                                
                            }
                        }

                        // Movement and frame steps happen together every enemyDelays + 1 updates.
                        if (enemyAnimTimer[idx] > 0) {
                            enemyAnimTimer[idx]--;
                        } else {
                            
                            // Movement pauses while the banner is on screen, but frames still
                            // advance.
                            if (!frontAnimating) {
                                // Kinds: 0 moves left, 1 right, 2 up, 3 down, 4 chases the player,
                                // 5 and 6 patrol between spawn and limit, 7 stays put, 8 drifts
                                // left while swinging up and down.
                                switch (enemyKinds[enemyType[idx]]) {
                                case 0:
                                    enemyScreenX[idx] -= enemyStep[idx];
                                    break;
                                case 1:
                                    enemyScreenX[idx] += enemyStep[idx];
                                    break;
                                case 2:
                                    // Kind 2 stops at the top of the map, or leaves there if
                                    // static.
                                    enemyScreenY[idx] = enemyScreenY[idx] - enemyStep[idx];
                                    
                                    if (enemyScreenY[idx] <= 0) {
                                        if (staticAlive == 0) {
                                            enemyScreenY[idx] = 0;
                                        } else {
                                            enemyActive[idx] = false;
                                            enemies[idx].setVisible(false);
                                            scanEnemies();
                                        }
                                    }
                                    
                                break;
                                case 3:
                                    // Kind 3 stops at the bottom of the view, or leaves past it if
                                    // static.
                                    enemyScreenY[idx] = enemyScreenY[idx] + enemyStep[idx];
                                    
                                    if (enemyScreenY[idx] >= VIEW_HEIGHT - enemyHeight && staticAlive == 0) {
                                        enemyScreenY[idx] = VIEW_HEIGHT - enemyHeight;
                                    }
                                    
                                    if (staticAlive != 0 && enemyScreenY[idx] > VIEW_HEIGHT) {
                                        enemyActive[idx] = false;
                                        enemies[idx].setVisible(false);
                                        scanEnemies();
                                    }
                                    
                                break;
                                case 4:
                                    // Kind 4 steers the middle of its box towards the middle of
                                    // the player's box and faces the way it moves across.
                                    if (enemyScreenY[idx] + enemyCenterY[enemyType[idx]] > playerY + enemyYOffsets[playerState]) {
                                        enemyScreenY[idx] = enemyScreenY[idx] - enemyStep[idx];
                                    } else if (enemyScreenY[idx] + enemyCenterY[enemyType[idx]] < playerY + enemyYOffsets[playerState]) {
                                        enemyScreenY[idx] = enemyScreenY[idx] + enemyStep[idx];
                                    }
                                    
                                    if (enemyScreenX[idx] > playerX) {
                                        enemyScreenX[idx] = enemyScreenX[idx] - enemyStep[idx];
                                        if (enemyAnimRow[idx] != 3) {
                                            enemyAnimRow[idx] = 3;
                                            enemyFrameIndex[idx] = 0;
                                            enemyAnimTimer[idx] = 0;
                                        }
                                    } else if (enemyScreenX[idx] < playerX) {
                                        enemyScreenX[idx] = enemyScreenX[idx] + enemyStep[idx];
                                        
                                        if (enemyAnimRow[idx] != 2) {
                                            enemyAnimRow[idx] = 2;
                                            enemyFrameIndex[idx] = 0;
                                            enemyAnimTimer[idx] = 0;
                                            
                                        }
                                    }
                                    
                                break;
                                case 5:
                                    // Patrol ends in screen x: worldLeft is the spawn point and
                                    // worldRight the limit, whichever side each lies on.
                                    int worldLeft = enemyWorldX[idx] - cameraX;
                                    int worldRight = enemyLimitX[idx] - cameraX;
                                    
                                    // Mode 3 (spawn right of the limit) turns right at the limit
                                    // and left at the spawn point; the other mode does the
                                    // reverse. Row 3 moves left, row 2 right.
                                    if (enemyTurnMode[idx] == 3) {
                                        if (enemyScreenX[idx] <= worldRight) {
                                            enemyAnimRow[idx] = 2;
                                            enemyFrameIndex[idx] = 0;
                                        } else if (enemyScreenX[idx] >= worldLeft) {
                                            enemyAnimRow[idx] = 3;
                                            enemyFrameIndex[idx] = 0;
                                        }
                                    } else if (enemyScreenX[idx] >= worldRight) {
                                        enemyAnimRow[idx] = 3;
                                        enemyFrameIndex[idx] = 0;
                                    } else if (enemyScreenX[idx] <= worldLeft) {
                                        enemyAnimRow[idx] = 2;
                                        enemyFrameIndex[idx] = 0;
                                    }
                                    
                                    if (enemyAnimRow[idx] == 3) {
                                        enemyScreenX[idx] -= enemyStep[idx];
                                    } else {
                                        enemyScreenX[idx] += enemyStep[idx];
                                    }
                                    
                                break;
                                case 6:
                                    // Vertical patrol: mode 1 (spawn above the limit) turns up at
                                    // the limit and down at the spawn point; row 1 moves down, row
                                    // 0 up.
                                    if (enemyTurnMode[idx] == 1) {
                                        if (enemyScreenY[idx] >= enemyLimitY[idx]) {
                                            enemyAnimRow[idx] = 0;
                                            enemyFrameIndex[idx] = 0;
                                        } else if (enemyScreenY[idx] <= enemyWorldY[idx]) {
                                            enemyAnimRow[idx] = 1;
                                            enemyFrameIndex[idx] = 0;
                                        }
                                    } else if (enemyScreenY[idx] <= enemyLimitY[idx]) {
                                        enemyAnimRow[idx] = 1;
                                        enemyFrameIndex[idx] = 0;
                                    } else if (enemyScreenY[idx] >= enemyWorldY[idx]) {
                                        enemyAnimRow[idx] = 0;
                                        enemyFrameIndex[idx] = 0;
                                    }
                                    
                                    if (enemyAnimRow[idx] == 1) {
                                        enemyScreenY[idx] += enemyStep[idx];
                                    } else {
                                        enemyScreenY[idx] -= enemyStep[idx];
                                    }
                                    
                                break;
                                case 8:
                                    // Kind 8: y moves by the signed step, x drifts left by its
                                    // size in both phases, and the step flips at the swing limits.
                                    // Spawn y 40, swing 8 and step 2 bob between 32 and 48.
                                    enemyScreenY[idx] = enemyScreenY[idx] + enemyStep[idx];
                                    
                                    if (enemyStep[idx] > 0) {
                                        enemyScreenX[idx] -= enemyStep[idx];
                                        if (enemyScreenY[idx] >= enemySwingHigh[idx]) {
                                            enemyStep[idx] = (byte) (-1 * enemyStep[idx]);
                                        }
                                    } else {
                                        enemyScreenX[idx] += enemyStep[idx];
                                        if (enemyScreenY[idx] <= enemySwingLow[idx]) {
                                            enemyStep[idx] = (byte) (-1 * enemyStep[idx]);
                                        }
                                    }
                                    
                                break;
                                }
                            
                            }

                            // The frame comes from the row chosen above, then the step index wraps
                            // at the row length.
                            enemies[idx].setFrame(
                                enemyFrameTable[enemyType[idx]][enemyAnimRow[idx]][enemyFrameIndex[idx]]
                            );
                            
                            enemyAnimTimer[idx] = enemyDelays[enemyType[idx]];
                            enemyFrameIndex[idx]++;
                            
                            if (enemyFrameIndex[idx] >= enemyFrameTable[enemyType[idx]][enemyAnimRow[idx]].length) {
                                enemyFrameIndex[idx] = 0;
                            }
                            
                        }

                        // Drawn every update, whether or not a step happened.
                        enemies[idx].setPosition(enemyScreenX[idx], enemyScreenY[idx] - cameraY);
                        
                        // Contact with a visible enemy: without a shield the player dies and the
                        // enemy slot is freed; with a shield, non-static enemies are killed for
                        // points as if shot, and static ones are left alone.
                        if (player.isCollidingWith(enemies[idx]) && enemies[idx].getVisible()) {
                            
                            if (!shielded) {
                                enemies[idx].setVisible(false);
                                enemyActive[idx] = false;
                                player.setVisible(false);
                                spawnExplosion(playerX, playerY, (byte) 0);
                                moveX = 0;
                                moveY = 0;
                                playerDead = true;
                                vibrate();
                            
                            } else if (enemyStatic[enemyType[idx]] != 1) {
                                
                                if (doubleScore) {
                                    killScore += enemyScores[enemyType[idx]] << 1;
                                } else {
                                    killScore += enemyScores[enemyType[idx]];
                                }
                                
                                enemies[idx].setVisible(false);
                                
                                if (enemyRepeat[idx] == 0) {
                                    enemyActive[idx] = false;
                                } else {
                                    enemyCooldown[idx] = enemyRespawn[idx];
                                }
                                
                                playSound(SOUND_KILL);
                                spawnExplosion(enemyScreenX[idx], enemyScreenY[idx], (byte) 0);
                            }
                            
                        }
                    } else {
                        
                        // Outside the window the enemy is hidden and put back on its respawn
                        // delay, after which the spawn-point test decides again.
                        enemies[idx].setVisible(false);
                        enemyCooldown[idx] = enemyRespawn[idx];
                    }
                }
            }

            // Boss logic runs during the fight and throughout the death sequence.
            if (bossActive || bossDead) {
                // Pattern timing freezes once the boss is dead.
                if (bossPauseTimer > 0 && !bossDead) {
                    bossPauseTimer--;
                } else if (!bossDead) {
                    // A three-entry sequence runs 0, 1, 2, 0 and so on.
                    bossPatternIndex++;

                    if (bossPatternIndex >= bossPatternSeq.length) {
                        bossPatternIndex = 0;
                    }

                    bossPattern = bossPatternSeq[bossPatternIndex];
                    bossSpeed = (byte) bossPatternSpeeds[bossPatternIndex];
                    bossPauseTimer = bossPatternTimes[bossPatternIndex];
                    bossTimer = 0;
                    bossFrame = 0;

                    if (!bossDead) {
                        switch (bossPattern) {
                        case 0:
                            bossRow = 3;
                            
                            break;
                        case 1:
                            bossRow = 2;
                            
                            break;
                        case 2:
                            bossRow = 0;
                            
                            break;
                        case 3:
                            bossRow = 1;
                            
                            break;
                        case 4:
                            if (bossX > playerX) {
                                bossRow = 3;
                            } else {
                                bossRow = 2;
                            }
                            
                            break;
                        case 5:
                            // bossMinX is world x, so it is compared in screen terms.
                            if (bossX > bossMinX - cameraX) {
                                bossRow = 3;
                                bossTurnMode = 3;
                            } else {
                                bossRow = 2;
                                bossTurnMode = 2;
                            }
                            
                            break;
                        case 6:
                            if (bossY < bossMinY) {
                                bossRow = 1;
                                bossTurnMode = 1;
                            } else {
                                bossRow = 0;
                                bossTurnMode = 0;
                            }
                            
                            break;
                        case 7:
                            bossRow = 4;
                            break;
                        }
                    }
                }

                // bossTimer gates the movement step, so the boss moves every bossStepDelay + 1
                // updates.
                if (bossTimer > 0) {
                    bossTimer--;
                } else {
                    // The straight patterns stop at their bound and switch to pattern 7 (row 4,
                    // speed 0) until the pause runs out.
                    switch (bossPattern) {
                    case 0:
                        bossX -= bossSpeed;

                        if (bossX < bossMinX - cameraX) {
                            bossX = bossMinX - cameraX;
                            bossPattern = 7;
                            bossFrame = 0;
                            bossRow = 4;
                            bossTimer = 0;
                            bossSpeed = 0;
                        }

                        break;
                    case 1:
                        bossX += bossSpeed;

                        if (bossX > bossMaxX - cameraX) {
                            bossX = bossMaxX - cameraX;
                            bossPattern = 7;
                            bossFrame = 0;
                            bossRow = 4;
                            bossTimer = 0;
                            bossSpeed = 0;
                        }

                        break;
                    case 2:
                        bossY -= bossSpeed;

                        // While dying, patterns 2 and 3 carry the boss out of the view, after
                        // which both sprites are hidden and removed from the draw list.
                        if (bossDead) {
                            if (bossY <= 0 - bossHeight) {
                                bossSprites[1].setVisible(false);
                                bossSprites[0].setVisible(false);
                                objectManager.deleteObject(bossSprites[1]);
                                objectManager.deleteObject(bossSprites[0]);
                            }
                        } else if (bossY < bossMinY) {
                            bossY = bossMinY;
                            bossPattern = 7;
                            bossFrame = 0;
                            bossRow = 4;
                            bossTimer = 0;
                            bossSpeed = 0;
                        }

                        break;
                    case 3:
                        bossY += bossSpeed;

                        if (bossDead) {
                            if (bossY >= VIEW_HEIGHT) {
                                bossSprites[1].setVisible(false);
                                bossSprites[0].setVisible(false);
                                objectManager.deleteObject(bossSprites[1]);
                                objectManager.deleteObject(bossSprites[0]);
                            }
                        } else if (bossY > bossMaxY) {
                            bossY = bossMaxY;
                            bossPattern = 7;
                            bossFrame = 0;
                            bossRow = 4;
                            bossTimer = 0;
                            bossSpeed = 0;
                        }

                        break;
                    case 4:
                        // Pattern 4 chases like enemy kind 4, with bossHalfHeight as the centre
                        // offset.
                        if (bossY + bossHalfHeight > playerY + enemyYOffsets[playerState]) {
                            bossY -= bossSpeed;
                        } else if (bossY + bossHalfHeight < playerY + enemyYOffsets[playerState]) {
                            bossY += bossSpeed;
                        }

                        if (bossX > playerX) {
                            bossX -= bossSpeed;

                            if (bossRow != 3) {
                                bossRow = 3;
                                bossFrame = 0;
                                bossTimer = 0;
                            }
                        } else if (bossX < playerX) {
                            bossX += bossSpeed;

                            if (bossRow != 2) {
                                bossRow = 2;
                                bossFrame = 0;
                                bossTimer = 0;
                            }
                        }

                        break;
                    case 5:
                        // Patrol bounds turned into screen x for this step.
                        int bossMinLocal = bossMinX - cameraX;
                        int bossMaxLocal = bossMaxX - cameraX;

                        if (bossTurnMode == 3) {
                            if (bossX <= bossMinLocal) {
                                bossRow = 2;
                                bossFrame = 0;
                                bossTimer = 0;
                            } else if (bossX >= bossMaxLocal) {
                                bossRow = 3;
                                bossFrame = 0;
                                bossTimer = 0;
                            }
                        } else if (bossX >= bossMaxLocal) {
                            bossRow = 3;
                            bossFrame = 0;
                            bossTimer = 0;
                        } else if (bossX <= bossMinLocal) {
                            bossRow = 2;
                            bossFrame = 0;
                            bossTimer = 0;
                        }

                        if (bossRow == 3) {
                            bossX -= bossSpeed;
                        } else {
                            bossX += bossSpeed;
                        }

                        break;
                    case 6:
                        if (bossTurnMode == 1) {
                            if (bossY >= bossMaxY) {
                                bossRow = 0;
                                bossFrame = 0;
                                bossTimer = 0;
                            } else if (bossY <= bossMinY) {
                                bossRow = 1;
                                bossFrame = 0;
                                bossTimer = 0;
                            }
                        } else if (bossY <= bossMinY) {
                            bossRow = 1;
                            bossFrame = 0;
                            bossTimer = 0;
                        } else if (bossY >= bossMaxY) {
                            bossRow = 0;
                            bossFrame = 0;
                            bossTimer = 0;
                        }

                        if (bossRow == 1) {
                            bossY += bossSpeed;
                        } else {
                            bossY -= bossSpeed;
                        }

                        break;
                    case 8:
                        // Pattern 8 drifts left while the signed speed flips at bossMinY going
                        // down and at bossMaxY going up.
                        bossY += bossSpeed;

                        if (bossSpeed > 0) {
                            bossX -= bossSpeed;

                            if (bossY >= bossMinY) {
                                bossSpeed = (byte) (-1 * bossSpeed);
                            }
                        } else {
                            bossX += bossSpeed;

                            if (bossY <= bossMaxY) {
                                bossSpeed = (byte) (-1 * bossSpeed);
                            }
                        }

                        break;
                    }

                    // Both sprites share the frame so the flash image lines up with the normal
                    // one.
                    bossSprites[0].setFrame(bossFrameTable[bossRow][bossFrame]);
                    bossSprites[1].setFrame(bossFrameTable[bossRow][bossFrame]);
                    bossTimer = bossStepDelay;
                    bossFrame++;

                    if (bossFrame >= bossFrameTable[bossRow].length) {
                        bossFrame = 0;
                    }

                    // Player contact is tested against sprite 1 through the contact box, only on
                    // movement steps and never after the defeat.
                    if (player.isCollidingWith(bossSprites[1]) && !bossDead) {
                        player.setVisible(false);
                        spawnExplosion(playerX, playerY, (byte) 0);
                        playerDead = true;
                        vibrate();
                    }
                }

                // Both sprites follow the boss position every update.
                for (int idx = 0; idx < 2; idx++) {
                    bossSprites[idx].setPosition(bossX, bossY - cameraY);
                }
            }

            // Death sequence: a boss that started above the view exits upward and the others sink.
            // Explosions trail the moving edge every 16 pixels, and leaving the view completes the
            // level.
            if (bossDead) {
                if (bossDeathPending) {
                    bossLastY = bossY;

                    if (bossStartY < 0) {
                        bossBurst = (byte) (enemyHeight / 32);
                        bossPattern = 2;
                        bossRow = 0;
                        bossDeathY = bossY + bossHeight - 32;
                        bossLastY = bossDeathY;
                    } else {
                        bossBurst = 0;
                        bossPattern = 3;
                        bossRow = 1;
                        bossDeathY = bossY;
                        bossLastY = bossDeathY;
                    }

                    bossFrame = 0;
                    bossTimer = 0;
                    bossDeathPending = false;
                } else if (bossTimer == 0) {
                    // Sinking: each 16 pixels past the last explosion row spawns two explosions
                    // bossWidth - 32 apart, shifted by a quarter width on odd counts. Width 64 at
                    // x 10 gives 26 and 58 on odd counts and 10 and 42 on even ones.
                    if (bossRow == 1 && bossY - bossLastY >= 16) {
                        bossBurst++;
                        bossDeathY = bossLastY + 16;

                        if (bossBurst % 2 == 0) {
                            bossShotX = bossX;
                        } else {
                            bossShotX = bossX + bossWidth / 4;
                        }

                        for (int idx = 0; idx < 2; idx++) {
                            bossShotX += idx * (bossWidth - 32);
                            spawnExplosion(bossShotX, bossDeathY, (byte) 0);
                        }

                        bossLastY += 16;

                        // Once the boss top passes VIEW_HEIGHT the level is complete.
                        if (bossY > VIEW_HEIGHT) {
                            levelComplete = true;
                        }
                    }

                    // Rising: one explosion near the boss's bottom edge each time the bottom has
                    // risen another 16 pixels. Width 64 at x 10 puts it at 26 on even counts and
                    // 42 on odd ones.
                    if (bossRow == 0 && bossY + bossHeight - bossLastY <= 16) {
                        bossBurst--;
                        bossDeathY = bossY + bossHeight - 32;

                        // Java's % keeps the sign of the left operand, so % -2 gives 0 for even
                        // counts just as % 2 does.
                        if (bossBurst % -2 == 0) {
                            bossShotX = bossX - bossWidth / 4;
                        } else {
                            bossShotX = bossX;
                        }

                        bossShotX += bossWidth - 32;
                        spawnExplosion(bossShotX, bossDeathY, (byte) 0);
                        bossLastY = bossY + bossHeight;

                        // An upward exit completes the level once the boss top is above the view.
                        if (bossY < 0) {
                            levelComplete = true;
                        }
                    }
                }
            }

            // Hit flash: the image is swapped for sprite 1 until bossFlash has counted down from 4
            // to 0, then restored and reset to 4.
            if (bossFlashing) {
                bossFlash--;

                if (bossSprites[0].getVisible()) {
                    bossSprites[0].setVisible(false);
                    bossSprites[1].setVisible(true);
                } else if (bossFlash == 0) {
                    bossSprites[0].setVisible(true);
                    bossSprites[1].setVisible(false);
                    bossFlash = 4;
                    bossFlashing = false;
                }
            }

            // fireDelay counts down every update, and a held fire key fires when it reaches 0.
            if (fireDelay != 0) {
                fireDelay--;
            }

            if (fireDelay == 0 && fireHeld && !playerDead) {
                spawnShot(shotType);
            }
        }
    }

    /**
     * Empty: tick() updates the screen through backBuffer.blitToScreen.
     */
    public void paint(Graphics gc) {
    }

    /**
     * Frame entry point: advance the game, paint the sprites into the back buffer, draw text over
     * them, then copy the buffer to the screen. Any exception ends the frame without further
     * handling.
     */
    public void tick() {
        try {
            // Counted even during the banner and the results.
            elapsed++;
            updateGame();
            objectManager.paint(backBuffer, 0, 0);
       
            if (gameFinished) {
                // After the results finish: stop the timer, release everything and report the
                // outcome, returning before any further drawing.
                if (!resultsRunning) {
                                host.stopTimer();

                                releaseResources();
                                // Level complete
                                host.gameOver(levelComplete, finalScore);
                                return;
      
                } else {
                    // Between lines the hold counts down; when it ends, the next label is loaded
                    // and its counter starts from 0.
                    if (textHoldTimer == 0) {
                        if (textPending) {
                            if (textIndex < resultValues.length || textIndex == resultValues.length - 1) {
                                switch (textIndex) {
                                case 1:
                                    textLabel = LevelData.getText((byte) 32, null);
                                    textProgress = 0;
                                    break;
                                case 2:
                                    textLabel = LevelData.getText((byte) 33, null);
                                    textProgress = 0;
                                    break;
                                case 3:
                                    textLabel = LevelData.getText((byte) 34, null);
                                    textProgress = 0;
                                    break;
                                case 4:
                                    textLabel = LevelData.getText((byte) 35, null);

                                    textProgress = 0;
                                    break;
                                case 5:
                                    textLabel = LevelData.getText((byte) 36, null);

                                    textProgress = 0;
                                    break;
                                }
                            }

                            textPending = false;

                            // Past the last line the results end; the next tick releases and
                            // reports.
                            if (textIndex == resultValues.length) {
                                resultsRunning = false;
                            }
                        }

                        // Results count up 500 per tick while a line is left. Example: 2300 takes
                        // 5 ticks, then holds for 40.
                        if (resultsRunning) {
                            // Lines count up by 500 per tick; a target of 0 is reached on the
                            // first tick.
                            textProgress += 500;

                            // A finished line is clamped to its exact value and held for
                            // TEXT_HOLD_FRAMES ticks.
                            if (textProgress >= resultValues[textIndex]) {
                                textProgress = resultValues[textIndex];
                                textHoldTimer = TEXT_HOLD_FRAMES;
                                textIndex++;
                                textPending = true;
                            } else if (textIndex == resultValues.length - 1) {
                                playSound((byte) 10);
                            } else {
                                playSound((byte) 9);
                            }
                        }
                    } else {
                        textHoldTimer--;
                    }

                    // Text goes near the top on the level-complete banner (frame 1) and lower down
                    // on the other frames.
                    if (frontSprite.getFrame() == 1) {
                        backBuffer.getImage()
                        .getGraphics().drawString(new StringBuffer()
                        .append(textLabel).append(textProgress).toString(), 20, 20, 20);
                    } else {
                        backBuffer.getImage().getGraphics().drawString(new StringBuffer().append(textLabel).append(textProgress).toString(), 15, 50, 20);
                    }
                }
            }

            // During play the pickup message stays up for its 10 ticks.
            if (!playerDead && !levelComplete) {
                if (pickupTextVisible) {
                    pickupTextTimer--;

                    if (pickupTextTimer == 0) {
                        pickupTextVisible = false;
                    }

                    backBuffer.getImage().getGraphics().drawString(pickupText, 20, 20, 20);
                }
            } else {
                // The first tick after a death or completion starts the banner once: a life is
                // spent, the banner frame and sound are chosen, and after a loss the number shows
                // the lives left.
                if (!frontAnimating) {
                    // This also runs on completion, and the results' countBonus sees the lower
                    // count.
                    lives--;
                    pickupTextVisible = false;
                    frontState = 3;
                    frontY = -80;
                    objectManager.addObject(frontSprite);
                    frontSprite.setPosition(0, frontY);
                    frontSprite.setVisible(true);
                    frontTimer = COUNTDOWN_FRAMES;
                    frontAnimating = true;

                    if (playerDead) {
                        if (lives == 0) {
                            playSound((byte) 7);
                            frontSprite.setFrame(2);
                        } else {
                            playSound((byte) 6);
                            frontSprite.setFrame(0);
                            objectManager.addObject(numberSprite);
                            // Digit frames 0 to 3 stand for 1 to 4 remaining lives.
                            numberSprite.setFrame(lives - 1);
                            numberSprite.setPosition(40, frontY + 32);
                            numberSprite.setVisible(true);
                        }
                    }

                    // Completion plays its own sound and uses banner frame 1, even if playerDead
                    // chose another above.
                    if (levelComplete) {
                        playSound((byte) 8);
                        frontSprite.setFrame(1);
                    }
                }

                if (endTimer == 0) {
                    endTimer = 100;
                }
            }

            // Text drawn above lands on the buffer after the sprites, so it shows on top.
            backBuffer.blitToScreen(0, 0);

            // Respawns a dead player when no banner is running.
            if (playerDead && !frontAnimating) {
                respawnPlayer();
            }

            if (levelComplete) {
                endTimer--;
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Builds the map layer and every sprite pool and registers them with the object manager. Raw
     * blocks are read in stream order (tiles, enemy image and mask, boss image and mask) before
     * the named resources. A missing image makes the result false, and any exception is printed
     * and also gives false; run() does not check the result.
     */
    private boolean loadSprites() {
        boolean allLoaded = true;

        try {
            // The map comes first because the background is built from mapData and its size.
            loadMapData();
            System.gc();

            LevelData data = LevelData.getInstance(levelIndex, lowMemory);

            // Raw blocks come back in a fixed order, so these reads must stay in sequence.
            byte[] backTiles = data.readRawBlock();
            // Tile mask the same length as the tile data, with every byte -1 (all bits set).
            byte[] backMask = new byte[backTiles.length];

            for (int index = 0; index < backTiles.length; index++) {
                backMask[index] = (byte) -1;
            }

            background = new TiledBackground(backTiles, backMask, mapData, mapWidth, mapHeight);
            objectManager.addObject(background);

            byte[] enemyImage = data.readRawBlock();
            byte[] enemyMask = data.readRawBlock();

            // The enemy pool and its per-slot arrays exist only when the enemy image was found.
            if (enemyImage != null) {
                enemies = new Sprite[3];
                enemyScreenX = new int[3];
                enemyScreenY = new int[3];
                enemyFrameIndex = new byte[3];
                enemyAnimRow = new byte[3];
                enemyAnimTimer = new byte[3];
                enemyType = new byte[3];
                enemyActive = new boolean[3];
                enemyRespawn = new byte[3];
                enemyCooldown = new byte[3];
                enemyStep = new byte[3];
                enemyWorldX = new int[3];
                enemyWorldY = new int[3];
                enemyLimitX = new int[3];
                enemyLimitY = new int[3];
                enemyRepeat = new byte[3];
                enemyRecordIndex = new int[3];
                enemyTurnMode = new byte[3];
                enemyHp = new byte[3];
                enemySwingHigh = new byte[3];
                enemySwingLow = new byte[3];

                for (int idx = 0; idx < 3; idx++) {
                    enemies[idx] = new Sprite(enemyImage, 0, enemyWidth, enemyHeight, enemyMask, 0, enemyFrames);

                    enemies[idx].setVisible(false);
                    enemyActive[idx] = false;

                    objectManager.addObject(enemies[idx]);
                }
            } else {
                allLoaded = false;
            }

            byte[] bossImageA = data.readRawBlock();
            byte[] bossMaskA = data.readRawBlock();

            if (bossImageA != null) {
                bossSprites = new Sprite[2];
                // Sprite 1 takes the mask data as both image and mask, and is drawn in place of
                // sprite 0 during the hit flash.
                bossSprites[1] = new Sprite(bossMaskA, 0, bossWidth, bossHeight, bossMaskA, 0, bossFrames);
                bossSprites[0] = new Sprite(bossImageA, 0, bossWidth, bossHeight, bossMaskA, 0, bossFrames);
                bossSprites[1].setVisible(false);
                bossSprites[0].setVisible(false);
                objectManager.addObject(bossSprites[1]);
                objectManager.addObject(bossSprites[0]);
            } else {
                allLoaded = false;
            }

            // Raw block reading ends here; the rest comes from named resource files.
            data.closeStreams();
            System.gc();

            byte[] explosionImage = data.readResource("explo.dat");
            byte[] explosionMask = data.readResource("explomask.dat");

            if (explosionImage != null) {
                explosions = new Sprite[4];
                explX = new int[4];
                explY = new int[4];
                explFrame = new byte[4];
                explTimer = new byte[4];
                explKind = new byte[4];
                explActive = new boolean[4];

                for (int idx = 0; idx < 4; idx++) {
                    // 32 x 32 frames, five per explosion kind.
                    explosions[idx] = new Sprite(explosionImage, 0, 32, 32, explosionMask, 0, 5);

                    explosions[idx].setVisible(false);
                    explActive[idx] = false;

                    objectManager.addObject(explosions[idx]);
                }
            } else {
                allLoaded = false;
            }

            byte[] shotImage = data.readResource("shot.dat");
            byte[] shotMask = data.readResource("shotmask.dat");

            if (shotImage != null) {
                shots = new Sprite[3];
                shotX = new int[3];
                shotY = new int[3];
                shotFrame = new byte[3];
                shotTimer = new byte[3];
                shotKind = new byte[3];
                shotActive = new boolean[3];
                shotSpeed = new byte[3];
                shotPower = new byte[3];

                for (int idx = 0; idx < 3; idx++) {
                    // 16 x 8 frames, four in all.
                    shots[idx] = new Sprite(shotImage, 0, 16, 8, shotMask, 0, 4);

                    shots[idx].setVisible(false);
                    shotActive[idx] = false;

                    objectManager.addObject(shots[idx]);
                }
            } else {
                allLoaded = false;
            }

            byte[] pickupImage = data.readResource("pickup.dat");
            byte[] pickupMask = data.readResource("pickupmask.dat");

            if (pickupImage != null) {
                pickups = new Sprite[1];
                pickupX = new int[1];
                pickupY = new int[1];
                pickupBaseType = new byte[1];
                pickupFrame = new byte[1];
                pickupAnimTimer = new byte[1];
                pickupCooldown = new byte[1];
                pickupType = new byte[1];
                pickupActive = new boolean[1];

                for (int idx = 0; idx < 1; idx++) {
                    // Frame size and count come from loadPickupConfig.
                    pickups[idx] = new Sprite(pickupImage, 0, pickupWidth, pickupHeight, pickupMask, 0, pickupFrames);
                    pickups[idx].setVisible(false);
                    pickupActive[idx] = false;
                    objectManager.addObject(pickups[idx]);
                }
            } else {
                allLoaded = false;
            }

            byte[] playerImage = data.readResource("player.dat");
            byte[] playerMask = data.readResource("playermask.dat");

            if (playerImage != null) {
                // The full-sprite box is replaced per state by updatePlayerCollision.
                player = new Sprite(playerImage, 0, playerWidth, playerHeight, playerMask, 0, playerFrames);
                this.player.setCollisionRectangle(0, 0, playerWidth, playerHeight);
                objectManager.addObject(this.player);
            } else {
                allLoaded = false;
            }

            byte[] frontImage = null;
            byte[] frontMask = null;
            frontImage = data.readResource("frontend.dat");
            System.gc();

            frontMask = new byte[frontImage.length];

            for (int idx = 0; idx < frontImage.length; idx++) {
                frontMask[idx] = (byte) -1;
            }

            if (frontImage != null) {
                // 96 x 64 banner with three frames.
                frontSprite = new Sprite(frontImage, 0, VIEW_WIDTH, VIEW_WIDTH / 6 * 4, frontMask, 0, 3);
            }

            byte[] numberImage = null;
            byte[] numberMask = null;
            numberImage = data.readResource("numbers.dat");
            numberMask = new byte[numberImage.length];

            for (int index = 0; index < numberImage.length; index++) {
                numberMask[index] = (byte) -1;
            }

            if (numberImage != null) {
                // 24 x 24 digits with four frames.
                numberSprite = new Sprite(numberImage, 0, TILE_SIZE * 3 / 4, TILE_SIZE * 3 / 4, numberMask, 0, 4);
            }

            numberImage = null;
            numberMask = null;
            System.gc();
        } catch (Exception thrown) {
            System.out.println("Exception thrown while loading graphics");
            System.out.println(thrown);
            allLoaded = false;
        }

        // False if any image was missing or loading threw.
        return allLoaded;
    }

    /**
     * Copies the player layout, the per-state tables and the level start from LevelData, creates
     * the melodies, then releases LevelData's header.
     */
    private void loadPlayerData() {
        LevelData data = LevelData.getInstance(levelIndex, lowMemory);
        // The level start is the fallback respawn point until a checkpoint qualifies.
        checkpointX = data.getStartX();
        checkpointRow = data.getStartY();
        playerWidth = data.getPlayerWidth();
        playerHeight = data.getPlayerHeight();
        playerFrames = data.getPlayerFrames();
        playerAnims = data.getPlayerAnims();
        shotOffsetX = data.getShotOffsetX();
        shotOffsetY = data.getShotOffsetY();
        hitX = data.getHitX();
        hitY = data.getHitY();
        hitWidth = data.getHitWidth();
        hitHeight = data.getHitHeight();
        melodies = LevelData.createMelodies();
        data.releaseHeader();
        System.gc();
    }

    /**
     * Copies the boss size, hit points, timing, bounds, start point, pattern tables and collision
     * boxes, then releases the object block.
     */
    private void loadBossConfig() {
        LevelData data = LevelData.getInstance(levelIndex, lowMemory);
        bossHeight = data.getBossHeight();
        // A height of 48 gives a half height of 24.
        bossHalfHeight = (byte) (bossHeight / 2);
        bossWidth = data.getBossWidth();
        bossMaxHp = data.getBossHitPoints();
        bossFrames = data.getBossFrames();
        bossStepDelay = data.getBossStepDelay();
        bossFrameTable = data.getBossFrameTable();
        int[] bossMin = data.getBossMin();
        bossMinX = bossMin[0];
        bossMinY = bossMin[1];
        int[] bossMax = data.getBossMax();
        bossMaxX = bossMax[0];
        bossMaxY = bossMax[1];
        int[] bossStart = data.getBossStart();
        bossStartX = bossStart[0];
        bossStartY = bossStart[1];
        bossPatternSeq = data.getBossPatterns();
        bossPatternTimes = data.getBossPatternTimes();
        bossPatternSpeeds = data.getBossPatternSpeeds();
        bossContactBox = data.getBossContactBox();
        bossShotBox = data.getBossShotBox();
        data.releaseObjectBlock();
        System.gc();
    }

    /**
     * Copies pickup boxes, frames and power durations and decodes the pickup records. The timers
     * and flags are sized to the duration table, so types 0, 2, 3 and 5 need entries there.
     */
    private void loadPickupConfig() {
        LevelData data = LevelData.getInstance(levelIndex, lowMemory);
        pickupBoxes = data.getPickupBoxes();
        pickupAnim = data.getPickupAnims();
        pickupWidth = data.getPickupWidth();
        pickupHeight = data.getPickupHeight();
        pickupFrames = data.getPickupFrames();
        powerDurations = data.getPowerDurations();
        pickupRecords = data.decodePickupRecords();
        powerTimers = new int[powerDurations.length];
        powerActive = new boolean[powerDurations.length];

        for (int idx = 0; idx < powerActive.length; idx++) {
            powerActive[idx] = false;
        }

        data.releaseSpriteData();
        data.releasePickupRecords();
        data.releasePickupRecordBlock();
        System.gc();
    }

    /**
     * Copies every per-type enemy table and the score values, then releases LevelData's enemy data
     * and stats.
     */
    private void loadEnemyConfig() {
        LevelData data = LevelData.getInstance(levelIndex, lowMemory);
        enemyWidth = data.getEnemyWidth();
        enemyHeight = data.getEnemyHeight();
        enemyDelays = data.getEnemyDelays();
        enemyFrames = data.getEnemyFrames();
        enemyBoxes = data.getEnemyBoxes();
        enemyFrameTable = data.getEnemyFrameTable();
        enemyFlags = data.getFlags5();
        enemyMoveSteps = data.getEnemyMoveSteps();
        enemyNoHit = data.getEnemyNoHit();
        enemyHits = data.getEnemyHits();
        enemyKinds = data.getEnemyKinds();
        enemyExtraFlags = data.getFlags10();
        levelExtraBytes = data.getColumn11();
        enemySwing = data.getEnemySwing();
        enemyStatic = data.getEnemyStatic();
        enemyScores = data.getEnemyScores();
        // Five values in fixed order: boss bonus, pickup points, gem points, then the two kept in
        // bonusC and bonusD.
        int[] stats = data.getBonusScores();
        bossBonusBase = stats[0];
        pickupScore = stats[1];
        gemScore = stats[2];
        bonusC = stats[3];
        bonusD = stats[4];
        data.releaseEnemyData();
        data.releaseStats();
        System.gc();
    }

    /**
     * Reads the tile map, its size, the solid limit, the enemy records and the checkpoints, and
     * works out the ledge row offsets.
     */
    private void loadMapData() {
        LevelData data = LevelData.getInstance(levelIndex, lowMemory);
        mapData = data.getTileMap();
        mapHeight = LevelData.getMapHeight();
        mapWidth = LevelData.getMapWidth();
        solidLimit = LevelData.getSolidLimit();
        // Rows 3, 6 and 9 lie under the top, middle and bottom ledges.
        topRowOffset = mapWidth * 3;
        midRowOffset = mapWidth * 6;
        bottomRowOffset = mapWidth * 9;
        // One start index per map row, mapWidth apart.
        rowOffsets = new int[mapHeight];

        for (int idx = 0; idx < mapHeight; idx++) {
            rowOffsets[idx] = mapWidth * idx;
        }

        objectRecords = LevelData.decodeEnemyRecords();
        checkpointXHi = data.getCheckpointXHigh();
        checkpointXLo = data.getCheckpointXLow();
        checkpointRows = data.getCheckpointRows();
        // The tile map and records are kept in this class's fields, so LevelData's copies can be
        // released afterwards.
        data.releaseTileMap();
        data.releaseAuxBlock();
        data.releaseConfig();
        data.releaseCheckpoints();
        System.gc();
    }

    /**
     * Removes the long-lived sprites from the draw list and drops every level array, static ones
     * included, so the next level reloads them; tick() calls it right before gameOver.
     */
    public void releaseResources() {
        objectManager.deleteObject(this.player);
        objectManager.deleteObject(frontSprite);
        objectManager.deleteObject(numberSprite);
        objectManager.deleteObject(background);

        // The remaining pools are emptied through deleteSprites, which also nulls each slot.
        player = null;
        deleteSprites(enemies);
        deleteSprites(shots);
        deleteSprites(explosions);
        deleteSprites(bossSprites);
        deleteSprites(pickups);
        frontSprite = null;
        numberSprite = null;

        mapData = null;
        objectRecords = null;
        pickupRecords = null;
        background = null;
        rowOffsets = null;
        enemyScores = null;
        resultValues = null;
        melodies = null;
        pickupText = null;
        powerTimers = null;
        powerActive = null;
        checkpointXHi = null;
        checkpointXLo = null;
        checkpointRows = null;
        playerAnims = null;
        shotOffsetX = null;
        shotOffsetY = null;
        hitX = null;
        hitY = null;
        hitWidth = null;
        hitHeight = null;
        probeLeft = null;
        probeRight = null;
        enemyYOffsets = null;

        enemyBoxes = null;
        enemyFrameTable = null;
        enemyDelays = null;
        enemyFlags = null;
        enemyMoveSteps = null;
        enemyNoHit = null;
        enemyHits = null;
        enemyKinds = null;
        enemyExtraFlags = null;
        levelExtraBytes = null;
        enemySwing = null;
        enemyCenterY = null;
        enemyStatic = null;

        enemyAnimTimer = null;
        enemyScreenX = null;
        enemyScreenY = null;
        enemyFrameIndex = null;
        enemyAnimRow = null;
        enemyType = null;
        enemyHp = null;
        enemyActive = null;
        enemyRespawn = null;
        enemyCooldown = null;
        enemyStep = null;
        enemyWorldX = null;
        enemyWorldY = null;
        enemyLimitX = null;
        enemyLimitY = null;
        enemyRepeat = null;
        enemyRecordIndex = null;
        enemyTurnMode = null;
        enemySwingHigh = null;
        enemySwingLow = null;

        bossFrameTable = null;
        bossPatternSeq = null;
        bossPatternTimes = null;
        bossPatternSpeeds = null;
        bossContactBox = null;
        bossShotBox = null;
        pickupBoxes = null;
        pickupAnim = null;
        powerDurations = null;

        pickupX = null;
        pickupY = null;
        pickupBaseType = null;
        pickupFrame = null;
        pickupAnimTimer = null;
        pickupCooldown = null;
        pickupType = null;
        pickupActive = null;

        System.gc();
    }

    /**
     * Removes each sprite from the draw list and clears its slot; the array itself must not be
     * null.
     */
    private void deleteSprites(Sprite[] spriteArray) {
        for (int idx = 0; idx < spriteArray.length; idx++) {
            objectManager.deleteObject(spriteArray[idx]);
            spriteArray[idx] = null;
        }
    }

}
