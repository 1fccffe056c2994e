/*
 * Drives every scene from the shared nextScene value. Each pass, logic reads the latched keys for
 * the scene, and paint then draws that same scene; the world's hint ends its scene from inside
 * paint. The world loads its stage lazily through updateStep, turns tickCount into game minutes,
 * moves the player, starts interactions with actors and rolls over to a new day, which is saved.
 * After an activity or a minigame, tick and paintPanel show each changed player counter in turn,
 * with countersCopy as the displayed value. Most state is static and shared with GameController,
 * PlayerController and the minigame classes, and the save is one record-store record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The game's canvas: the scene dispatch and its keys, the world (scene 3) with its actors, clock,
 * days and dialog, the entries of the minigames, the result feedback they share, and the save.
 */
public class GameScreen extends BaseCanvas implements CommandListener
{
    /**
     * Set by this constructor; the superclass constructor sets BaseCanvas.instance to the same
     * object.
     */
    public static GameScreen instance;
    public static GameController controller;
    public static PlayerController player;
    /**
     * Milliseconds since the previous pass, written by BaseCanvas.run before each pass; it drives
     * the clock, the sprite updates and the bubble game.
     */
    public static int tickCount;
    /**
     * The number that both logic and paint switch on: 3 is the world, 4 and 5 the minigames, 8 the
     * map, 9 the PAUSE_MENU menu and 10 the MENU or NEW_MENU menu.
     */
    public static int nextScene;
    /**
     * Index into ACTORS and STAGE_COLOURS, set by openPlace for places 0 to 3.
     */
    public static int stage;
    /**
     * Game minutes, set to MORNING at the start of each day; each full second of unpaused world
     * play adds one minute.
     */
    public static long clockMinutes;
    public static int currentCommand;
    public static int commandMessage;
    public static int shownCounter;
    /**
     * Camera offset subtracted from actor positions in box and paintWorld; initScene resets it to
     * 0, and so does the end of a dating.
     */
    public static int offsetX;
    public static int offsetY;
    public static int targetX;
    public static int targetY;
    /**
     * playerX and frameCounter receive the player's posX and posY when the world is left for the
     * map or an interaction starts.
     */
    public static int playerX;
    public static int frameCounter;
    public static int rohanSweep;
    public static int rahulSweep;
    public static int priyankaSweep;
    /**
     * The step of the characters' sweeps, in pixels.
     */
    public static int sweepStep = 2;
    public static int rohanBottom;
    public static int priyankaBottom;
    public static int bonusTime;
    public static int scrollLimit;
    public static int savedDay;
    public static int savedScrollLimit;
    public static long highScores[][] = new long[6][2];
    public static boolean datingActive;
    /**
     * Set while the player runs an activity or the end-of-day state; it blocks walking and the
     * map, and tick shows feedback only while it is set.
     */
    public static boolean busy;
    public static boolean messageOpen;
    /**
     * In the world, hands each pass and each paint to the memory game instead of the world.
     */
    public static boolean paused;
    public static boolean commandActive;
    public static boolean cutsceneActive;
    public static boolean dialogOpen;
    public static boolean endingActive;
    public static boolean hardMode;
    public static boolean bonusActive;
    public static boolean bonusRecorded;
    public static boolean hurryBoost;
    public static boolean inDemo;
    public static boolean hasControl;
    public static boolean ready;
    public static boolean cancelRequested;
    /**
     * These three flags match actor types 2, 11 and 18; interact sets them together, and world
     * clears them when the dating ends.
     */
    public static boolean rohanDating;
    public static boolean rahulDating;
    public static boolean priyankaDating;
    /**
     * Set only by loadGame and resetGameData; it chooses between MENU and NEW_MENU.
     */
    public static boolean saveExists;
    public static Sprite bossAnim;

    public SpriteData hudSheet;
    public SpriteData actionButton7;
    public SpriteData actionButton8;
    public SpriteData actionButton9;
    public SpriteData atlas;
    public Sprite cursorSprite;
    public Sprite effectPanel;
    public Sprite hitSprite;
    public Sprite badgePanel;
    public Sprite footerPanel;
    public Sprite bottomSprite;
    public Sprite hudMenu;
    public Sprite heartAnim;
    public Sprite bubbleSprite;
    public DatingScene datingScene;
    /**
     * loadGame reads exactly five shorts into this array.
     */
    public short savedCounters[] = new short[5];
    public short savedRohanAffection;
    public short savedRahulAffection;
    public short savedPriyankaAffection;
    public int savedStats[] = new int[5];
    /**
     * newDay increments it, saveGame writes it, and tick applies the floor on counter 4 only from
     * day 3.
     */
    public int dayNumber;
    /**
     * The sprite action the player is set back to at each new day.
     */
    public int defaultAction = 7;
    public int exitState;
    public int hudOffsetY;
    public int lastAction;
    public int nextTimeA;
    /**
     * Height of the black bars at the top and bottom of the world. openPlace sets it to 160 and
     * each paint takes off 10, so the bars are gone after 16 paints.
     */
    public int barHeight;
    public int scrollY;
    /**
     * A value of 1 asks the next world pass to run initScene; paintWorld draws nothing while it is
     * 1.
     */
    public int updateStep;
    /**
     * While set, world returns at once. paintWorld plays the hint sprite and clears this flag when
     * animation 10 passes frame 1.
     */
    public boolean clockVisible;
    /**
     * The result of cursorSprite.update; tick shows feedback only while it is false.
     */
    public boolean fadeDone;
    /**
     * The last update results of hitSprite and badgePanel; tick examines a new counter only when
     * both are false.
     */
    public boolean hintShown;
    public boolean hintDone;
    public boolean fadingIn;
    public boolean flying;
    public boolean memoryGameWon;
    public boolean boosting;
    public boolean pauseRequested;
    public boolean crouching;
    public boolean resetRequested;
    public boolean hasBonusA;
    public boolean inventoryOpen;

    /**
     * The next free key bit after TAP_RIGHT (8192). The Exit command is latched like a key, so
     * logic sees it in the next pass.
     */
    static final int EXIT_COMMAND = 16384;
    static final int MORNING = 480;
    static final String STORE = "save";
    /**
     * Menu items: below 10 a button sequence that drawTransitionStates waits for, else a scene.
     */
    static final int MENU[] = {3, 8, 12, 13, 15, 14};
    /**
     * MENU without item 8, used while no save exists.
     */
    static final int NEW_MENU[] = {3, 12, 13, 15, 14};
    /**
     * Both items are below 10, so either one only plays a button sequence.
     */
    static final int PAUSE_MENU[] = {0, 4};
    /**
     * The actors of each stage: type, x, y.
     */
    static final int ACTORS[][] = {
        {3, 40, 100, 4, 200, 100, 6, 40, 200, 7, 200, 200, 8, 120, 100, 10, 40, 300, 35, 120, 300, 36, 200, 300},
        {11, 30, 160},
        {2, 40, 60, 18, 120, 240},
        {2, 40, 60, 11, 30, 160, 18, 120, 240}};
    /**
     * The background fill of each stage, indexed by stage.
     */
    static final int STAGE_COLOURS[] = {0x806040, 0x408040, 0x406080, 0x604080};
    /**
     * Types 2, 11 and 18 each use their own sheet, and every other type uses OBJECT_SHEET.
     */
    static final int OBJECT_SHEET = 5122, ROHAN_SHEET = 5124, RAHUL_SHEET = 5126, PRIYANKA_SHEET = 5128;
    /**
     * DATING_SHEET is the first of three sheets spaced by 2, one for each character.
     */
    static final int ATLAS_SHEET = 5120, ALT_SHEET = 5130, DATING_SHEET = 5132;
    static final int SOFT_KEY_SHEET = 8199;

    BubbleGame bubbleGame = new BubbleGame(this);
    MinigameView minigameView = new MinigameView(this);
    MemoryGame memoryGame;
    /**
     * Empty until initScene, so the world's actor loops do nothing before a stage loads.
     */
    Monster actors[] = new Monster[0];
    Monster datingActor;
    Command exitCommand;
    Painter backdrop = new ColorRectPainter();
    SpriteData softKeys = loadSheet(SOFT_KEY_SHEET);
    /**
     * The milliseconds not yet turned into clock minutes; world leaves it below 1000.
     */
    int clockMillis;

    /**
     * Field initializers such as BubbleGame, MinigameView and the soft-key sheet run before this
     * body, so they run before GameScreen.instance is set here.
     */
    public GameScreen()
    {
        instance = this;
        setFullScreenMode(true);
        controller = new GameController(this);
        loadGame();
    }

    public static void logMessage(String message)
    {
        System.out.println(message);
    }

    /**
     * Each of these key tests reads keys, the bits latched for the current pass, so one press is
     * seen in one pass only.
     */
    public boolean isUpPressed()
    {
        return isKey(KEY_UP);
    }

    public boolean isDownPressed()
    {
        return isKey(KEY_DOWN);
    }

    public boolean isLeftPressed()
    {
        return isKey(KEY_LEFT);
    }

    public boolean isRightPressed()
    {
        return isKey(KEY_RIGHT);
    }

    /**
     * True for the 5 key or for any tap, because isKey accepts any of the bits.
     */
    public boolean isFivePressed()
    {
        return isKey(KEY_FIVE | TAP);
    }

    public boolean isFirePressed()
    {
        return isKey(KEY_FIRE);
    }

    public boolean isOnePressed()
    {
        return isKey(KEY_ONE);
    }

    public boolean isTwoPressed()
    {
        return isKey(KEY_TWO);
    }

    public boolean isThreePressed()
    {
        return isKey(KEY_THREE);
    }

    public boolean isLeftTapped()
    {
        return isKey(TAP_LEFT);
    }

    public boolean isRightTapped()
    {
        return isKey(TAP_RIGHT);
    }

    public boolean isRightSoftPressed()
    {
        return isKey(KEY_SOFT_RIGHT);
    }

    public void initExitCommand()
    {
        // The command is added only once; logic removes it whenever the scene is not 10.
        if(exitCommand == null)
        {
            exitCommand = new Command("Exit", Command.EXIT, 1);
            addCommand(exitCommand);
            setCommandListener(this);
        }
    }

    /**
     * Synchronized with the key handlers, because the loop thread moves pendingKeys into keys
     * inside pass.
     */
    public synchronized void commandAction(Command command, Displayable displayable)
    {
        pendingKeys |= EXIT_COMMAND;
    }

    /**
     * The keys of the scenes that GameController draws, and each pass of the others.
     */
    public void logic()
    {
        // Leaving scene 10 drops the Exit command, and a later initExitCommand can add it again.
        if(nextScene != 10 && exitCommand != null)
        {
            removeCommand(exitCommand);
            exitCommand = null;
        }
        switch(nextScene)
        {
        case 1:
            if(isKey(KEY_SOFT_LEFT))
                choose(9);
            break;
        case 11:
        case 14:
        case 16:
            if(isKey(KEY_SOFT_LEFT))
                choose(2);
            else if(isKey(KEY_SOFT_RIGHT))
                choose(3);
            break;
        case 12:
        case 13:
        case 15:
            // Down moves the list by one line only while lines remain below the visible ones, and
            // up stops at 0. For example, 12 lines with 8 visible allow offsets 0 to 4.
            if(isDownPressed() && GameController.scrollTotal > GameController.scrollVisible + GameController.scrollOffsetMax)
                GameController.scrollOffsetMax++;
            else if(isUpPressed() && GameController.scrollOffsetMax > 0)
                GameController.scrollOffsetMax--;
            // Each offset line shifts the list up by one line height from listX + 5. For example,
            // offset 2 with 12-pixel lines gives listX - 19.
            GameController.scrollPosition = GameController.listX + 5 - GameController.scrollOffsetMax * controller.textRenderer.getLineHeight();
            if(isKey(KEY_SOFT_RIGHT))
                choose(8);
            break;
        case 9:
            menu(PAUSE_MENU);
            break;
        case 10:
            // The Exit command on the main menu moves to scene 14 rather than stopping the loop.
            if(isKey(EXIT_COMMAND))
            {
                nextScene = 14;
                controller.resetState();
            }
            else
                menu(saveExists ? MENU : NEW_MENU);
            break;
        case 8:
            map();
            break;
        case 3:
            world();
            break;
        case 4:
            // Touch input is handled before the update, so a tap acts in the same pass.
            bubbleGame.handleTouch();
            bubbleGame.update(tickCount);
            break;
        case 5:
            // The right soft key plays hint 10, and the minigame keeps updating during the hint.
            if(isRightSoftPressed())
                choose(10);
            minigameView.update();
            break;
        }
    }

    /**
     * Plays a hint sequence; the scene takes the choice once it has played.
     */
    void choose(int hint)
    {
        controller.hintSprite.setSequence(hint);
        clockVisible = true;
    }

    void menu(int items[])
    {
        // phase is the selected index and wraps both ways. For example, with 6 items, up from 0
        // gives (0 + 5) % 6 = 5.
        if(isUpPressed())
            GameController.phase = (GameController.phase + items.length - 1) % items.length;
        else if(isDownPressed())
            GameController.phase = (GameController.phase + 1) % items.length;
        else if(isFirePressed() || isKey(KEY_SOFT_LEFT))
        {
            int item = items[GameController.phase];
            if(item < 10)
            {
                controller.buttonSprite.setSequence(item);
                clockVisible = true;
            }
            else
            {
                // Entering a scene resets the controller's state for it.
                nextScene = item;
                controller.resetState();
            }
        }
    }

    /**
     * Scene 8: menuSprite's sequence is the place, 0 to 6.
     */
    void map()
    {
        controller.updateMenu();
        Sprite place = controller.menuSprite;
        // Once showLoading is set, the chosen place opens and the keys of this pass are ignored.
        if(controller.showLoading)
            openPlace(place.getSequence());
        else if(isFirePressed())
        {
            // FIRE keeps the current place and only sets loadingDone; the place opens in a later
            // pass, when controller.showLoading is set.
            place.setSequence(place.getSequence());
            controller.loadingDone = true;
        }
        else if(isUpPressed() || isLeftPressed())
            place.setSequence((place.getSequence() + 6) % 7);
        else if(isDownPressed() || isRightPressed())
            place.setSequence((place.getSequence() + 1) % 7);
    }

    /**
     * Places 0 to 3 are the world's stages, 4 BubbleGame, 5 MinigameView and 6 the memory game,
     * which runs paused in the world.
     */
    void openPlace(int place)
    {
        controller.loadingDone = false;
        barHeight = 160;
        // Places 0 to 3 and 6 all enter scene 3; place 6 differs by running the memory game
        // paused.
        nextScene = place == 4 ? 4 : place == 5 ? 5 : 3;
        controller.resetState();
        if(place == 4)
            bubbleGame.start();
        else if(place == 5)
        {
            loadHud();
            minigameView.init();
        }
        else if(place == 6)
        {
            loadHud();
            memoryGame = new MemoryGame(this);
            // paused is set only after memoryGame exists, which world and paintWorld rely on.
            paused = true;
        }
        else
        {
            stage = place;
            // initScene is not called here; updateStep 1 makes the next world pass load the stage.
            clearScene();
            updateStep = 1;
        }
    }

    /**
     * The HUD sprites and the hint sprite for pause, shared by the world and the minigames.
     */
    public void loadHud()
    {
        GameScreen canvas = this;
        // The HUD sprites are made only while hudSheet is null, so they persist across calls.
        if(canvas.hudSheet == null)
        {
            canvas.logMessage("nulllllllllllllllllllllll");
            
            canvas.hudSheet = ResourceLoader.getTable(2048);
            canvas.hudSheet.setPartSets(ResourceLoader.loadSprites(2055));

            if(canvas.cursorSprite == null)
            {
                canvas.cursorSprite = new Sprite(canvas.hudSheet);
                canvas.cursorSprite.setAnimation(9);
            }
                
            if(canvas.effectPanel == null)
            {
                canvas.effectPanel = new Sprite(canvas.hudSheet);
                canvas.effectPanel.setAnimation(37);
            }
            
            if(canvas.hitSprite == null)
            {
                canvas.hitSprite = new Sprite(canvas.hudSheet);
                canvas.hitSprite.setAnimation(37);
            }
            
            if(canvas.badgePanel == null)
            {
                canvas.badgePanel = new Sprite(canvas.hudSheet);
                canvas.badgePanel.setAnimation(37);
            }
        }
        // The hint sheet and hint sprite are rebuilt on every call, which starts the hint sprite
        // afresh.
        canvas.controller.hintSheet = ResourceLoader.getTable(8193);
        canvas.controller.hintSheet.setPartSets(ResourceLoader.loadSprites(8195));
        canvas.controller.hintSprite = new Sprite(canvas.controller.hintSheet);
        canvas.controller.hintSprite.setAnimation(11);
    }

    static SpriteData loadSheet(int id)
    {
        SpriteData sheet = ResourceLoader.getTable(id);
        // A sheet's parts are read from the resource one id after its table.
        sheet.setPartSets(ResourceLoader.loadSprites(id + 1));
        return sheet;
    }

    /**
     * Releases the world's stage, so that initScene loads it again.
     */
    public void clearScene()
    {
        // An empty actors array keeps the world's loops idle, and a null datingActor skips the
        // dating cleanup.
        actors = new Monster[0];
        datingActor = null;
        atlas = null;
        footerPanel = null;
        bossAnim = null;
        bottomSprite = null;
        hudMenu = null;
        heartAnim = null;
        bubbleSprite = null;
    }

    /**
     * Loads the world's stage: the HUD, the world sprites and the stage's actors.
     */
    public void initScene()
    {
        // The camera goes back to the origin for the new stage.
        offsetX = 0;
        offsetY = 0;
        loadHud();
        atlas = loadSheet(ATLAS_SHEET);
        footerPanel = new Sprite(atlas);
        bossAnim = new Sprite(atlas);
        bottomSprite = new Sprite(atlas);
        hudMenu = new Sprite(atlas);
        heartAnim = new Sprite(atlas);
        bubbleSprite = new Sprite(atlas);
        // Only stage 1 gives the player the alternate sprite, so player must already exist when
        // the stage loads.
        if(stage == 1)
            player.altSprite = new Sprite(loadSheet(ALT_SHEET));
        int table[] = ACTORS[stage];
        // Each actor uses three ints, so the 24 values of stage 0 give 8 actors.
        actors = new Monster[table.length / 3];
        for(int i = 0; i < actors.length; i++)
        {
            int type = table[3 * i];
            int sheet = type == 2 ? ROHAN_SHEET : type == 11 ? RAHUL_SHEET : type == 18 ? PRIYANKA_SHEET : OBJECT_SHEET;
            // loadSheet runs once per actor, and every table value fits the byte and short casts.
            actors[i] = new Monster((byte)type, loadSheet(sheet), (short)table[3 * i + 1], (short)table[3 * i + 2], (byte)2);
        }
    }

    /**
     * The day's fresh state, with the hint sprite for pause; dayNumber stays as the caller set it.
     */
    public void initGameState()
    {
        // loadHud runs first, so tick and paintPanel find their HUD sprites.
        loadHud();
        // A new PlayerController and a new DatingScene replace the previous ones.
        player = new PlayerController(this);
        datingScene = new DatingScene(this);
        clockMinutes = MORNING;
        clockMillis = 0;
        scrollLimit = 0;
        exitState = 0;
        // The memory game is reset if one was ever made, not dropped.
        if(memoryGame != null)
            memoryGame.reset();
        busy = false;
        messageOpen = false;
        datingActive = false;
        rohanDating = false;
        rahulDating = false;
        priyankaDating = false;
        paused = false;
        inDemo = true;
        endingActive = false;
        cutsceneActive = false;
    }

    /**
     * Scene 3, each pass.
     */
    void world()
    {
        // The stage loads here rather than in openPlace, and paintWorld waits for it.
        if(updateStep == 1)
        {
            initScene();
            updateStep = 0;
        }
        // While a hint plays, the world freezes: no clock, no input and no actor updates.
        if(clockVisible)
            return;
        // The whole pass goes to the memory game, and the clock does not run.
        if(paused)
        {
            memoryGame.update();
            memoryGame.advanceState();
            return;
        }
        // The clock advances by whole seconds of play and carries the rest. For example, 1500 ms
        // adds one minute and leaves 500.
        clockMillis += tickCount;
        clockMinutes += clockMillis / 1000;
        clockMillis %= 1000;
        if(isRightSoftPressed())
        {
            choose(10);
            return;
        }
        // The map and walking need no activity, dialog or dating in progress.
        boolean free = !busy && !messageOpen && !datingActive;
        if(free && isKey(KEY_SOFT_LEFT))
        {
            // The player's position is copied out before the map scene takes over.
            playerX = player.posX;
            frameCounter = player.posY;
            nextScene = 8;
            controller.resetState();
            return;
        }
        // At most one of these runs in each pass, in this priority: dialog, dating, end of day,
        // starting the night, walking.
        if(messageOpen)
            handleInput();
        else if(datingActive)
        {
            datingScene.handleInput();
            datingScene.updateFromTimer();
        }
        else if(player.state == 5 && !busy)
            newDay();
        else if(free && clockMinutes > 1430L)
        {
            player.state = 5;
            busy = true;
        }
        else if(free)
            walk();
        // When a dating has ended, its actor goes to phase 3, and the camera and dating flags are
        // reset.
        if(datingActor != null && !datingActive)
        {
            datingActor.phase = 3;
            datingActor = null;
            offsetX = 0;
            offsetY = 0;
            rohanDating = false;
            rahulDating = false;
            priyankaDating = false;
        }
        Bounds me = playerBox();
        // Character actors other than the dated one go to phase 0 while they touch the player and
        // to phase 3 once the player leaves; other phases are kept.
        for(int i = 0; i < actors.length; i++)
        {
            Monster actor = actors[i];
            if(actor != datingActor && (actor.type == 2 || actor.type == 11 || actor.type == 18))
            {
                if(box(actor).collidesWith(me))
                    actor.phase = 0;
                else if(actor.phase == 0)
                    actor.phase = 3;
            }
            // Every actor updates each pass, whether it is touched or not.
            actor.update();
        }
        // tick also advances the player and the feedback sprites, so it runs in every unfrozen,
        // unpaused pass.
        tick();
    }

    /**
     * A held arrow moves the player and sets states 1 to 4; FIRE on an actor starts the dating or
     * the object's activity.
     */
    void walk()
    {
        // Held keys and this pass's presses both count, so a press that is released before the
        // pass still moves one step.
        int held = heldKeys | keys;
        // One direction wins, in the order left, right, up, down. For example, left and up held
        // together give state 1.
        int state = (held & KEY_LEFT) != 0 ? 1 : (held & KEY_RIGHT) != 0 ? 2 : (held & KEY_UP) != 0 ? 3 : (held & KEY_DOWN) != 0 ? 4 : 0;
        player.state = (byte)state;
        // The player moves 2 px per pass, clamped to x 8 to 232 and y 40 to 300. For example, x
        // 231 moving right stops at 232.
        player.posX = Math.max(8, Math.min(232, player.posX + (state == 1 ? -2 : state == 2 ? 2 : 0)));
        player.posY = Math.max(40, Math.min(300, player.posY + (state == 3 ? -2 : state == 4 ? 2 : 0)));
        if(!isFirePressed())
            return;
        Bounds me = playerBox();
        // FIRE acts on the first actor, in ACTORS order, whose box touches the player's box.
        for(int i = 0; i < actors.length; i++)
        {
            if(box(actors[i]).collidesWith(me))
            {
                interact(actors[i]);
                return;
            }
        }
    }

    void interact(Monster actor)
    {
        int type = actor.type;
        // Types map to activity states 21, 22, 23 or 26, or to characters 1 to 3; any other type,
        // such as 3 or 6, does nothing.
        int activity = type == 4 ? 21 : type == 8 || type == 10 ? 22 : type == 7 ? 23 : type == 35 || type == 36 ? 26 : 0;
        int character = type == 2 ? 1 : type == 11 ? 2 : type == 18 ? 3 : 0;
        if(activity == 0 && character == 0)
            return;
        // The position and sprite action are stored before the player's state changes.
        playerX = player.posX;
        frameCounter = player.posY;
        lastAction = player.sprite.getAction();
        actor.phase = 1;
        if(character == 0)
        {
            // The activity becomes the player's state, and busy lets tick show its results.
            player.state = (byte)activity;
            busy = true;
            return;
        }
        datingScene.characterId = (byte)character;
        // Character 1 loads DATING_SHEET, 2 loads DATING_SHEET + 2, and 3 loads DATING_SHEET + 4.
        datingScene.sprites = loadSheet(DATING_SHEET + 2 * (character - 1));
        datingScene.mainSprite = new Sprite(datingScene.sprites);
        datingScene.actionSprite = new Sprite(datingScene.sprites);
        datingScene.setupCharacter();
        datingActive = true;
        player.state = 24;
        datingActor = actor;
        rohanDating = type == 2;
        rahulDating = type == 11;
        priyankaDating = type == 18;
    }

    Bounds playerBox()
    {
        // Uses posX and posY directly as the corner, with no camera offset, unlike box.
        Bounds box = new Bounds();
        box.x = player.posX;
        box.y = player.posY;
        box.width = player.hitWidth;
        box.height = player.hitHeight;
        return box;
    }

    /**
     * An actor's box on the screen: its current frame at its place less the camera offset.
     */
    static Bounds box(Monster actor)
    {
        Frame frame = actor.animation.getCurrentFrame();
        Bounds box = new Bounds();
        // The frame offset for flags 0 is added, so an offset of -8 shifts the box 8 px left.
        box.x = actor.posX - offsetX + frame.getOffsetX(0);
        box.y = actor.posY - offsetY + frame.getOffsetY(0);
        box.width = frame.getWidth(0);
        box.height = frame.getHeight(0);
        return box;
    }

    /**
     * The player slept past 1430: the next day starts in the morning, and is saved.
     */
    void newDay()
    {
        // The day advances before saveGame, so the stored day is the new one.
        dayNumber++;
        clockMinutes = MORNING;
        player.state = 0;
        player.sprite.setAction(defaultAction);
        saveGame();
        logMessage("day " + dayNumber);
    }

    /**
     * Shows message currentCommand in the dialog, or commandMessage while commandActive.
     */
    public void sendCurrentCommand()
    {
        // While commandActive is set, commandMessage overwrites currentCommand.
        if(commandActive)
            currentCommand = commandMessage;
        GameController.scrollPosition = 0;
        logMessage("message " + currentCommand);
    }

    /**
     * The dialog closes on FIRE or a tap.
     */
    public void handleInput()
    {
        if(isFirePressed() || isFivePressed())
        {
            messageOpen = false;
            // reset clears this pass's keys, so no later check in the pass sees the same press.
            reset();
        }
    }

    /**
     * The result feedback after a minigame or an activity: the player's update, then each changed
     * counter shown in turn with its badge, until countersCopy has caught up.
     */
    public void tick()
    {
        GameScreen canvas = this;
        int i = tickCount;
	          // cursorSprite is updated every call, and its result gates all the feedback below.
	          canvas.fadeDone = canvas.cursorSprite.update(i);
	          GameScreen.player.update(i);
	          // Feedback needs busy and skips player states 13 and 14.
	          if(GameScreen.busy && !canvas.fadeDone && GameScreen.player.state != 14 && GameScreen.player.state != 13)
	          {
	            // A new counter is examined only after both the hit and badge animations have
	            // finished.
	            if(!canvas.hintShown && !canvas.hintDone)
	            {
	              int amount = 0;
	              if(GameScreen.player.counters[GameScreen.shownCounter] != GameScreen.player.countersCopy[GameScreen.shownCounter])
	              {
	                // delta is the live counter minus its displayed copy. Its sign picks the loss
	                // or gain animations, and its size picks a badge: only 1 to 6, 8, 10 and 20
	                // have one, and any other size leaves the previous badge. For example, the -5
	                // applied to counter 0 gives badge 24.
	                int delta = GameScreen.player.counters[GameScreen.shownCounter] - GameScreen.player.countersCopy[GameScreen.shownCounter];
	                if(delta < 0)
	                {
	                  // The counter index picks the hit animation and the effect panel. A loss
	                  // uses 15, 11, 19, 17 or 13, and a gain uses one less; the effect panels 31
	                  // to 35 are the same either way.
	                  switch(GameScreen.shownCounter)
	                  {
	                  case 0:
	                    canvas.hitSprite.setAnimation(15);
	                    canvas.effectPanel.setAnimation(31);
	                    break;

	                  case 1:
	                    canvas.hitSprite.setAnimation(11);
	                    canvas.effectPanel.setAnimation(32);
	                    break;

	                  case 2:
	                    canvas.hitSprite.setAnimation(19);
	                    canvas.effectPanel.setAnimation(33);
	                    break;

	                  case 3:
	                    canvas.hitSprite.setAnimation(17);
	                    canvas.effectPanel.setAnimation(34);
	                    break;

	                  case 4:
	                    canvas.hitSprite.setAnimation(13);
	                    canvas.effectPanel.setAnimation(35);
	                    break;
	                  }
	                  // Loss badges are the gain badges plus 20.
	                  switch(delta * -1)
	                  {
	                  case 1:
	                    canvas.badgePanel.setAnimation(20);
	                    break;

	                  case 2:
	                    canvas.badgePanel.setAnimation(21);
	                    break;

	                  case 3:
	                    canvas.badgePanel.setAnimation(22);
	                    break;

	                  case 4:
	                    canvas.badgePanel.setAnimation(23);
	                    break;

	                  case 5:
	                    canvas.badgePanel.setAnimation(24);
	                    break;

	                  case 6:
	                    canvas.badgePanel.setAnimation(25);
	                    break;

	                  case 8:
	                    canvas.badgePanel.setAnimation(26);
	                    break;

	                  case 10:
	                    canvas.badgePanel.setAnimation(27);
	                    break;

	                  case 20:
	                    canvas.badgePanel.setAnimation(28);
	                    break;
	                  }
	                  // Sound 2 plays for a loss and sound 1 for a gain, once per counter shown.
	                  GameScreen.controller.startTimedSound(2);
	                }
	                else
	                {
	                  switch(GameScreen.shownCounter)
	                  {
	                  case 0:
	                    canvas.hitSprite.setAnimation(14);
	                    canvas.effectPanel.setAnimation(31);
	                    break;

	                  case 1:
	                    canvas.hitSprite.setAnimation(10);
	                    canvas.effectPanel.setAnimation(32);
	                    break;

	                  case 2:
	                    canvas.hitSprite.setAnimation(18);
	                    canvas.effectPanel.setAnimation(33);
	                    break;

	                  case 3:
	                    canvas.hitSprite.setAnimation(16);
	                    canvas.effectPanel.setAnimation(34);
	                    break;

	                  case 4:
	                    canvas.hitSprite.setAnimation(12);
	                    canvas.effectPanel.setAnimation(35);
	                    break;
	                  }
	                  switch(delta)
	                  {
	                  case 1:
	                    canvas.badgePanel.setAnimation(0);
	                    break;

	                  case 2:
	                    canvas.badgePanel.setAnimation(1);
	                    break;

	                  case 3:
	                    canvas.badgePanel.setAnimation(2);
	                    break;

	                  case 4:
	                    canvas.badgePanel.setAnimation(3);
	                    break;

	                  case 5:
	                    canvas.badgePanel.setAnimation(4);
	                    break;

	                  case 6:
	                    canvas.badgePanel.setAnimation(5);
	                    break;

	                  case 8:
	                    canvas.badgePanel.setAnimation(6);
	                    break;

	                  case 10:
	                    canvas.badgePanel.setAnimation(7);
	                    break;

	                  case 20:
	                    canvas.badgePanel.setAnimation(8);
	                    break;
	                  }
	                  GameScreen.controller.startTimedSound(1);
	                }
	                // The copy is synced so the same change is not shown twice.
	                GameScreen.player.countersCopy[GameScreen.shownCounter] = GameScreen.player.counters[GameScreen.shownCounter];
	                // Floor clamp on both the copy and the live value. Counters 0 and 1 are raised
	                // to at least 5, counters 2 and 3 to at least 10, and counter 4 to at least 10
	                // only from dayNumber 3. For example, a counter at 3 becomes 5.
	                switch(GameScreen.shownCounter)
	                {
	                case 0:
	                  GameScreen.player.countersCopy[GameScreen.shownCounter] = GameScreen.player.countersCopy[GameScreen.shownCounter] <= 5 ? (short) 5 : GameScreen.player.countersCopy[GameScreen.shownCounter];
	                  GameScreen.player.counters[GameScreen.shownCounter] = GameScreen.player.counters[GameScreen.shownCounter] <= 5 ? (short) 5 : GameScreen.player.counters[GameScreen.shownCounter];
	                  break;

	                case 1:
	                  GameScreen.player.countersCopy[GameScreen.shownCounter] = GameScreen.player.countersCopy[GameScreen.shownCounter] <= 5 ? (short) 5 : GameScreen.player.countersCopy[GameScreen.shownCounter];
	                  GameScreen.player.counters[GameScreen.shownCounter] = GameScreen.player.counters[GameScreen.shownCounter] <= 5 ? (short) 5 : GameScreen.player.counters[GameScreen.shownCounter];
	                  break;

	                case 2:
	                  GameScreen.player.countersCopy[GameScreen.shownCounter] = GameScreen.player.countersCopy[GameScreen.shownCounter] <= 10 ? (short) 10 : GameScreen.player.countersCopy[GameScreen.shownCounter];
	                  GameScreen.player.counters[GameScreen.shownCounter] = GameScreen.player.counters[GameScreen.shownCounter] <= 10 ? (short) 10 : GameScreen.player.counters[GameScreen.shownCounter];
	                  break;

	                case 3:
	                  GameScreen.player.countersCopy[GameScreen.shownCounter] = GameScreen.player.countersCopy[GameScreen.shownCounter] <= 10 ? (short) 10 : GameScreen.player.countersCopy[GameScreen.shownCounter];
	                  GameScreen.player.counters[GameScreen.shownCounter] = GameScreen.player.countersCopy[GameScreen.shownCounter] <= 10 ? (short) 10 : GameScreen.player.counters[GameScreen.shownCounter];
	                  break;

	                case 4:
	                  if(canvas.dayNumber >= 3)
	                  {
	                    GameScreen.player.countersCopy[GameScreen.shownCounter] = GameScreen.player.countersCopy[GameScreen.shownCounter] <= 10 ? (short) 10 : GameScreen.player.countersCopy[GameScreen.shownCounter];
	                    GameScreen.player.counters[GameScreen.shownCounter] = GameScreen.player.counters[GameScreen.shownCounter] <= 10 ? (short) 10 : GameScreen.player.counters[GameScreen.shownCounter];
	                  }
	                  break;
	                }
	              }
	              // shownCounter stops at 4. Later passes re-read counter 4, whose delta is then 0, so
	              // nothing new is shown.
	              if(GameScreen.shownCounter < 4)
	                GameScreen.shownCounter++;
	            }
	            // These updates run in every feedback pass, and their results gate the next
	            // counter.
	            canvas.hintShown = canvas.hitSprite.update(i);
	            canvas.hintDone = canvas.badgePanel.update(i);
	            canvas.effectPanel.update(i);
	          }
    }

    /**
     * The result panel: the hit and badge at the given place, the HUD bar and the counters as
     * countersCopy shows them.
     */
    public void paintPanel(Graphics g, int characterX, int characterY)
    {
        GameScreen canvas = this;
			// The hit and the badge are drawn at the given point, the HUD bar and its effect at
			// the bottom centre, 120 by 320.
			canvas.hitSprite.draw(g, characterX, characterY, 0);			
			canvas.badgePanel.draw(g, characterX, characterY, 0);
			canvas.cursorSprite.draw(g, 240 / 2, 320, 0);
			canvas.effectPanel.draw(g, 240 / 2, 320, 0);
			// The displayed numbers come from countersCopy, so each one changes only when its
			// feedback pass syncs it.
			GameScreen.controller.drawText(g, GameScreen.player.countersCopy[0] + "", 240, 120 + canvas.hudSheet.getFrame(8).getX(0) + canvas.hudSheet.getFrame(8).getWidth(0) / 2, 320 + canvas.cursorSprite.getCurrentFrame().getY(0) + canvas.hudOffsetY, 17, 3);
			// Each number is centred over its HUD frame: frames 8, 10, 12, 14 and 16 serve
			// counters 0 to 4, and x is 120 plus the frame's x plus half its width.
			GameScreen.controller.drawText(g, GameScreen.player.countersCopy[1] + "", 240, 120 + canvas.hudSheet.getFrame(10).getX(0) + canvas.hudSheet.getFrame(10).getWidth(0) / 2, 320 + canvas.cursorSprite.getCurrentFrame().getY(0) + canvas.hudOffsetY, 17, 3);
			GameScreen.controller.drawText(g, GameScreen.player.countersCopy[2] + "", 240, 120 + canvas.hudSheet.getFrame(12).getX(0) + canvas.hudSheet.getFrame(12).getWidth(0) / 2, 320 + canvas.cursorSprite.getCurrentFrame().getY(0) + canvas.hudOffsetY, 17, 3);
			GameScreen.controller.drawText(g, GameScreen.player.countersCopy[3] + "", 240, 120 + canvas.hudSheet.getFrame(14).getX(0) + canvas.hudSheet.getFrame(14).getWidth(0) / 2, 320 + canvas.cursorSprite.getCurrentFrame().getY(0) + canvas.hudOffsetY, 17, 3);
			GameScreen.controller.drawText(g, GameScreen.player.countersCopy[4] + "", 240, 120 + canvas.hudSheet.getFrame(16).getX(0) + canvas.hudSheet.getFrame(16).getWidth(0) / 2, 320 + canvas.cursorSprite.getCurrentFrame().getY(0) + canvas.hudOffsetY, 17, 3);
    }

    public void paint(Graphics g)
    {
        // Paint runs within the loop's pass, after logic, and switches on the same nextScene.
        switch(nextScene)
        {
        case 0:
            controller.drawFadeTransition(g);
            break;
        case 1:
            controller.drawTitleScreen(g);
            break;
        case 9:
        case 10:
            controller.drawTransitionStates(g);
            // the marker of the selected item
            g.setColor(0xffffff);
            g.fillRect(GameController.labelX, GameController.buttonY + GameController.labelY + GameController.phase * GameController.buttonGap, 8, 8);
            break;
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
            controller.drawDialogStates(g);
            break;
        case 8:
            controller.drawMenu(g);
            break;
        case 3:
            paintWorld(g);
            break;
        case 4:
            bubbleGame.paint(g);
            break;
        case 5:
            minigameView.render(g);
            // Over scene 5, the result panel is shown at the screen centre only once the minigame
            // has finished.
            if(minigameView.finished)
                paintPanel(g, 120, 160);
            break;
        }
        // the soft-key labels, frame 0 for none
        if(GameController.spriteFrameBase != 0)
            softKeys.paintFrame(g, GameController.spriteFrameBase, 0, 320, 0);
        // The right label is aligned to the right edge by its frame width, so a 40 px frame starts
        // at x 200.
        if(GameController.spriteFrameIndex != 0)
            softKeys.paintFrame(g, GameController.spriteFrameIndex, 240 - softKeys.getFrame(GameController.spriteFrameIndex).getWidth(0), 320, 0);
    }

    void paintWorld(Graphics g)
    {
        if(updateStep == 1)
            return;
        if(paused)
        {
            memoryGame.paint(g);
            // The memory game replaces the world, and the panel appears once its state reaches 4.
            if(MemoryGame.state >= 4)
                paintPanel(g, 120, 160);
            return;
        }
        // The stage colour is drawn first, then the actors in ACTORS order, the player, the dating
        // and the panel on top.
        g.setColor(STAGE_COLOURS[stage]);
        g.fillRect(0, 0, 240, 320);
        for(int i = 0; i < actors.length; i++)
            actors[i].paint(g, offsetX, offsetY);
        player.paint(g);
        if(datingActive)
            datingScene.paint(g, datingActor.posX - offsetX, datingActor.posY - offsetY);
        paintPanel(g, player.posX, player.posY);
        if(messageOpen)
        {
            // The dialog: the footer panel and the message over a dimmed world.
            g.setColor(0);
            backdrop.fillRect(g, 0, 0, 240, 320, controller.alphaLevel);
            footerPanel.draw(g, 240 / 2, 0, 0);
            Frame label = atlas.getFrame(12);
            // The message is centred on atlas frame 12 and fitted to three quarters of its size;
            // for example, an 80 by 40 frame gives a 60 by 30 area.
            controller.drawScrollingLabel(g, currentCommand, controller.fontTitle, 240 / 2 + label.getOffsetX(0) + label.getWidth(0) / 2, 10 + label.getOffsetY(0), 3 * label.getWidth(0) / 4, 3 * label.getHeight(0) / 4, 17);
            controller.drawText(g, "TAP HERE", 100, 120, 300, 17, 1);
        }
        if(barHeight > 0)
        {
            // the curtain opens 10 px a pass
            g.setColor(0);
            g.fillRect(0, 0, 240, barHeight);
            g.fillRect(0, 320 - barHeight, 240, barHeight);
            barHeight -= 10;
        }
        if(clockVisible)
        {
            controller.hintSprite.update(tickCount);
            controller.hintSprite.paint(g);
            // The world's scene ends here, in paint: animation 10 past frame 1 opens scene 9 and
            // clears the keys and clockVisible.
            if(controller.hintSprite.getAnimation() == 10 && controller.hintSprite.getFrame() > 1)
            {
                nextScene = 9;
                controller.resetState();
                reset();
                clockVisible = false;
            }
        }
    }

    /**
     * Reads the save into savedDay, savedCounters, the three saved affections and savedScrollLimit;
     * saveExists says whether there is one.
     */
    void loadGame()
    {
        try
        {
            // With false, a missing store throws, and the catch turns that into saveExists false;
            // only record 1 is used.
            RecordStore store = RecordStore.openRecordStore(STORE, false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            // getRecord returns the bytes as an array, so the store can close before they are
            // parsed.
            store.closeRecordStore();
            // The field order must match saveGame: the day as an int, five shorts, three affection
            // shorts, then an int.
            savedDay = in.readInt();
            for(int i = 0; i < savedCounters.length; i++)
                savedCounters[i] = in.readShort();
            savedRohanAffection = in.readShort();
            savedRahulAffection = in.readShort();
            savedPriyankaAffection = in.readShort();
            savedScrollLimit = in.readInt();
            saveExists = true;
        }
        catch(Exception e)
        {
            // On any failure, including a short record, fields read before the failure keep their
            // new values.
            saveExists = false;
        }
    }

    /**
     * Writes the day, the counters, the three affections and scrollLimit.
     */
    void saveGame()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(dayNumber);
            for(int i = 0; i < player.counters.length; i++)
                out.writeShort(player.counters[i]);
            out.writeShort(datingScene.rohanAffection);
            out.writeShort(datingScene.rahulAffection);
            out.writeShort(datingScene.priyankaAffection);
            out.writeInt(scrollLimit);
            byte data[] = bytes.toByteArray();
            // true creates the store if it is missing; the first save adds record 1, and later
            // saves overwrite it.
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if(store.getNumRecords() == 0)
                store.addRecord(data, 0, data.length);
            else
                store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        }
        catch(Exception e)
        {
            // A failed write is only logged, and the fields loaded before stay as they were.
            logMessage(e.toString());
        }
        // Reading back refreshes the saved fields and saveExists from what was stored.
        loadGame();
    }

    /**
     * Deletes the save.
     */
    public void resetGameData()
    {
        try
        {
            // A missing store throws and is ignored, and saveExists ends up false either way.
            RecordStore.deleteRecordStore(STORE);
        }
        catch(Exception e)
        {
        }
        saveExists = false;
    }
}
