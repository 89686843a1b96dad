/*
 * Holds the mutable state of one pool game, reached through the static instance that
 * createInstance replaces with a fresh object. The static flags isDebug, openedFromClub, ready and
 * active belong to the class, so they outlive any single instance. Apart from initial values, the
 * class only keeps a tick clock in advanceTime, clears per-turn counters of the shared instance in
 * resetTurn, and caps speed and shot count at maxValue.
 */
package app.pool.view;

import com.garrevio.club.pool.component.PoolBall;
import com.garrevio.club.pool.component.PoolBlocker;
import com.garrevio.club.pool.component.PoolHole;

import aim.GameMidLayer;
import app.game2.BoardLayout;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.math.Vector2;
import actors.BallGhost;
import app.level.CueBallState;
import app.level.LevelTable;

import java.util.HashMap;
import java.util.Map;

public class GameState {
	/**
	 * Null until createInstance first runs; after that, every reader sees whichever object was
	 * created most recently.
	 */
	public static GameState instance;
	public static boolean isDebug;
	/**
	 * Static, so createInstance leaves isDebug and openedFromClub untouched.
	 */
	public static int openedFromClub;
	/**
	 * Set when loading may hand over to the next screen; app.game.LoadingScreen clears it and waits for it.
	 */
	public static boolean ready;
	/**
	 * The app-running flag; PoolGame clears it at start.
	 */
	public static boolean active;

	/**
	 * Assigning this field directly skips the maxValue cap that setShotCount applies.
	 */
	public int shotCount;
	public int ballCount;
	public boolean pocketIconArrived;
	public float elapsed;
	public float power;
	public boolean isBreaking;
	public int foulCount;
	public int maxPower;
	public boolean isMoving;
	public boolean isCalibrating;
	public boolean isAiming;
	public boolean isLocked;
	public boolean isTouching;
	/**
	 * Starts as null, as do reflectPoints, trajectoryPoints and ghostPoints, unlike the
	 * collections created with an initial value further down.
	 */
	public com.badlogic.gdx.utils.Array<Vector2> guidePath;
	public com.badlogic.gdx.utils.Array<Vector2> reflectPoints;
	public boolean isShowingGuide;
	public float aimAngle;
	public boolean isSwitching;
	public boolean isShooting;
	public int stepCount;
	public boolean isPocketed;
	public boolean isWinning;
	public boolean isPlaying;
	public boolean isOver;
	/**
	 * resetTurn does not clear comboCount, while it does zero maxCombo and foulCount.
	 */
	public int comboCount;
	public boolean isScoring;
	public boolean isReset;
	public boolean isStepping;
	public boolean isBlocked;
	public boolean isCollisionEnabled;
	public boolean isSpinning;
	public long startTime;
	/**
	 * Starts as null, like itemPosition and aimPoint, until another class assigns a vector.
	 */
	public Vector2 targetPoint;
	public Entity cueBall;
	public boolean isBonusBall;
	public com.badlogic.gdx.utils.Array<Entity> pocketedBalls = new com.badlogic.gdx.utils.Array<>();
	public boolean isMultiPocket;
	public boolean isFirstShot;
	public boolean isPaused;
	public Vector2 itemPosition;
	public int earnedStars;
	public Entity eightBall;
	public com.badlogic.gdx.utils.Array<Vector2> trajectoryPoints;
	public int maxCombo;
	public int angle;
	public Entity hitBall;
	public Entity selectedBall;
	public boolean isSpinUsed;
	public Entity firstHitBall;
	public int score;
	public int tableLength;
	public int turnCount;
	public boolean isExtraTurn;
	public int collisionCount;
	public Entity lastPocketedBall;
	public boolean isCollided;
	public Vector2 aimPoint;
	public int aimedBallNumber;
	public boolean cueBallPocketed;
	/**
	 * Assigning this field directly skips the maxValue cap that setCurrentSpeed applies.
	 */
	public int currentSpeed;
	public boolean isTimeUp;

	/**
	 * final fixes only the reference; the Vector2's coordinates can still be changed by any holder.
	 */
	public final Vector2 xAxis = new Vector2(1.0f, 0.0f);
	public final Vector2 initialDirection = new Vector2(1.0f, 0.0f);
	public Vector2 tappedBallPosition = new Vector2();
	public Vector2 tempVector = new Vector2();
	public int shotIndex = 0;
	public boolean isAimLocked = false;
	public float spinAmount = 0.0F;
	public boolean isSpinSet = false;
	public Vector2 cuePosition = new Vector2();
	public Vector2 cueTarget = new Vector2();
	public Vector2 contactPoint = new Vector2();
	public Vector2 reflectDirection = new Vector2();
	/**
	 * Starts at IDLE, and nothing in this class changes it.
	 */
	public Phase phase = Phase.IDLE;
	public Entity blockingBall = null;
	public PoolBlocker selectedBlocker = null;
	public PoolHole selectedHole = null;
	public boolean isHitBlocker = false;
	public boolean isHitBall = false;
	public Vector2 ghostBallPosition = new Vector2();
	public com.badlogic.gdx.utils.Array<Entity> candidateBalls = new com.badlogic.gdx.utils.Array<>();
	public com.badlogic.gdx.utils.Array<Entity> pottedThisShot = new com.badlogic.gdx.utils.Array<>();
	public com.badlogic.gdx.utils.Array<Entity> ballsToRemove = new com.badlogic.gdx.utils.Array<>();
	public com.badlogic.gdx.utils.Array<Vector2> dropPoints = new com.badlogic.gdx.utils.Array<>();
	/**
	 * Each BlockerAngle works out its cosine once, when it is built, so an entry here reflects the
	 * blocker coordinates at the moment it was created.
	 */
	public Map<Integer, BlockerAngle> pairsById = new HashMap<>();
	public Map<PoolHole, Vector2> holeTargets = new HashMap<>();
	public Map<PoolHole, Integer> holeIndices = new HashMap<>();
	public Map<PoolBall, PoolBall> ballPairs = new HashMap<>();
	public com.badlogic.gdx.utils.Array<PoolBlocker> blockers = new com.badlogic.gdx.utils.Array<>();
	public Map<PoolBall, com.badlogic.gdx.utils.Array<PoolBlocker>> ballBlockers = new HashMap<>();
	public boolean isRespotting = false;
	public int bounceCount = 0;
	public boolean isDirty = false;
	public boolean isEnabled = true;
	public int replayIndex = 0;
	public Entity aimedHole = null;
	public int sideCount = 0;
	public Map<PoolHole, Float> holeDistances = new HashMap<>();
	public Map<PoolHole, Vector2> holeCenters = new HashMap<>();
	public boolean isGameStarted = false;
	public int rackSize = 0;
	public boolean isRackReady = false;
	public boolean scoreWinPending = false;
	public boolean isVibrating = false;
	public int playerCount = 0;
	public boolean isRotating = false;
	public boolean isAllowed = true;
	public boolean isTrial = false;
	public boolean isRecorded = false;
	public Vector2 lastPosition = new Vector2();
	public com.badlogic.gdx.utils.Array<Vector2> recordedPositions = new com.badlogic.gdx.utils.Array<>();
	/**
	 * Upper bound for setCurrentSpeed and setShotCount: with 9999, setShotCount(12000) stores 9999
	 * while 500 stays 500.
	 */
	public int maxValue = 9999;
	/**
	 * Grows only through advanceTime; being an int, it wraps to a negative value once the sum
	 * passes Integer.MAX_VALUE.
	 */
	public int totalTicks = 0;
	public float baseTime = 0.0F;
	/**
	 * Not a per-frame delta: advanceTime sets it to totalTicks minus baseTime, so 120 ticks
	 * against a baseTime of 100 give 20.
	 */
	public float deltaTime = 0.0F;
	public int levelIndex = 305;
	public int spinLevel = 0;
	public int speedScale = 1;
	public boolean isSlowMotion = false;
	public boolean isCameraFollow = false;
	public boolean cueBallMoveRequested = false;
	public boolean isPractice = false;
	public Vector2 cueBallPlacement = new Vector2();
	public LevelTable shotMode = LevelTable.DEFAULT;
	public Vector2 cueBallStart = new Vector2(300.0F, 300.0F);
	public com.badlogic.gdx.utils.Array<CueBallState> shots = new com.badlogic.gdx.utils.Array<>();
	public GameMidLayer midLayer = new GameMidLayer();
	public com.badlogic.gdx.utils.Array<Entity> sinkingBalls = new com.badlogic.gdx.utils.Array<>();
	public com.badlogic.gdx.utils.Array<Entity> hitBalls = new com.badlogic.gdx.utils.Array<>();
	public int frameCount = 0;
	public int roundCount = 0;
	public BoardLayout boardLayout = new BoardLayout("0");
	public int activeIndex = -1;
	public boolean isSoundEnabled = true;
	public boolean isDraggingCueBall = false;
	public boolean isLeftHanded = false;
	public boolean isNetworkGame = false;
	public boolean sparkBurstPending = false;
	public Vector2 spinOffset = new Vector2();
	public boolean isSpinChanged = false;
	public boolean isVisible = true;
	public boolean isAutoPlay = false;
	public boolean isFirstHit = false;
	public int railHits = 0;
	public boolean isFoulCommitted = false;
	/**
	 * resetTurn leaves bestScore, gameScore, totalScore, bonusScore and streak alone, so these
	 * carry over from turn to turn.
	 */
	public int bestScore = 0;
	public int gameScore = 0;
	/**
	 * resetTurn clears turnPocketedNumbers but not this list, so entries added here persist across
	 * turns.
	 */
	public com.badlogic.gdx.utils.Array<Integer> pocketedNumbers = new com.badlogic.gdx.utils.Array<>();
	public com.badlogic.gdx.utils.Array<Integer> turnPocketedNumbers = new com.badlogic.gdx.utils.Array<>();
	public int totalScore = 0;
	public int bonusScore = 0;
	public int streak = 0;
	/**
	 * Zeroed by resetTurn along with turnBonus and turnPenalty.
	 */
	public int turnScore = 0;
	public int turnBonus = 0;
	public com.badlogic.gdx.utils.Array<Vector2> pathPoints = new com.badlogic.gdx.utils.Array<>();
	/**
	 * ArrayMap keeps its entries in insertion order and finds keys by a linear scan.
	 */
	public com.badlogic.gdx.utils.ArrayMap<Entity, BallGhost> collisionMap = new com.badlogic.gdx.utils.ArrayMap<>();
	public com.badlogic.gdx.utils.Array<BallGhost> collisions = new com.badlogic.gdx.utils.Array<>();
	public CueBallState currentShot = null;
	public com.badlogic.gdx.utils.Array<BallGhost> pendingCollisions = new com.badlogic.gdx.utils.Array<>();
	public boolean isReplaying = false;
	public boolean isTutorialEnabled = true;
	public boolean isHintShown = false;
	public boolean isSelecting = false;
	public Mode mode = Mode.GENERAL;
	public boolean isInputEnabled = true;
	public boolean isRetry = false;
	public int turnPenalty = 0;
	/**
	 * Fields the game screens, panels and the physics read and write under these names.
	 */
	public Entity targetBall;
	public Entity aimItem;
	public Vector2 normal = new Vector2();
	public Vector2 reflection = new Vector2();
	public Vector2 offset = new Vector2();
	public Vector2 impulse = new Vector2();
	public Vector2 sparkOrigin = new Vector2();
	public com.badlogic.gdx.utils.Array<Vector2> trailPoints = new com.badlogic.gdx.utils.Array<>();
	public com.badlogic.gdx.utils.Array<Vector2> ghostPoints;
	public com.badlogic.gdx.utils.Array<Integer> scoreHistory = new com.badlogic.gdx.utils.Array<>();
	public com.badlogic.gdx.utils.Array<Integer> scoreBuffer = new com.badlogic.gdx.utils.Array<>();
	public boolean isAutoAim;
	public boolean aimHitsBlocker;
	public boolean isPocketing;
	public boolean isTimerRunning;
	public boolean wasHit;
	public boolean isSpeedUp;
	public boolean isRestarting;
	public boolean isAnimating;
	public boolean isSimulating;
	public boolean isPlacing;
	public boolean isLoaded;
	public boolean isFinished;
	public boolean isSafe;
	public boolean isExiting;
	public boolean isHole;
	public boolean introPending;
	public boolean needsRefresh;
	public boolean isRewarded;
	public boolean selectHitWinPending;
	public boolean isUnusedFlagTwo;
	/**
	 * Nothing clears it: the block check of the select-hit aim guide runs while it is set.
	 */
	public boolean blockCheckEnabled = true;
	public int ballsRemaining;
	public int lives;
	public int frameCounter;
	public int scoreMultiplier;
	public int retryCount;
	public int failCount;
	public int turnIndex;
	public int reviveCount;
	public int gameOverCount;
	public int frameNumber;
	public int roundNumber;
	public int lastFrame;
	public int multiPocketCount;
	public int bonusPoints;

	public enum Mode
	{
		GENERAL, SCORE, SELECTHIT
	}	    
	
    public enum Phase
    {
    	IDLE,      
    	PREWIN,              
    	DEAD,     
    	DIE,  
    	WIN,    
    	PAUSE,      
    	SHOOTING
    }

	/**
	 * Any code still holding the previous instance keeps reading and writing that old object, not
	 * the new one.
	 */
	public static GameState createInstance() {
		instance = new GameState();
		return instance;
	} 

	/**
	 * baseTime is not changed here, so deltaTime keeps measuring from the same mark until another
	 * class moves baseTime.
	 */
	public void advanceTime(int delta) {
		totalTicks += delta;
		deltaTime = totalTicks - baseTime;
	}

	// clears the per-turn state of the shared instance
	public void resetTurn() {
		// Reads the static instance rather than this, so calling resetTurn on any other GameState
		// still clears the shared one, and it throws NullPointerException before createInstance
		// has run.
		GameState state = GameState.instance;
		state.isFirstHit = false;
		state.railHits = 0;
		state.isFoulCommitted = false;
		state.turnPocketedNumbers.clear();
		state.maxCombo = 0;
		state.foulCount = 0;
		state.turnScore = 0;
		state.turnBonus = 0;
		// Wall-clock milliseconds, so the turn start is stamped at the moment of the reset.
		state.startTime = System.currentTimeMillis();
		state.turnPenalty = 0;
	}

	/**
	 * Clamps only from above: with maxValue 9999, 10000 becomes 9999, while -5 is stored
	 * unchanged.
	 */
	public void setCurrentSpeed(int value) {
		currentSpeed = value;
		if (currentSpeed >= maxValue) {
			currentSpeed = maxValue;
		}
	}
	/**
	 * Same one-sided clamp as setCurrentSpeed, applied to shotCount.
	 */
	public void setShotCount(int shotCount) {
		this.shotCount = shotCount;
		if (this.shotCount >= maxValue) {
			this.shotCount = maxValue;
		}
	}
	
}
