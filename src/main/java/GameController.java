/*
 * Runs the front-end scenes of a J2ME game, such as the splash fade, the sound choice, the title,
 * the main and pause menus and the scrolling text pages, chosen by GameScreen.nextScene. Entering
 * a scene goes through resetState, which zeroes the shared layout statics, fills in that scene's
 * values and then calls loadStateAssets to load its backdrop and sprites. Each draw method
 * advances the scene's sprites with GameScreen.tickCount and paints them. When screen.clockVisible
 * is set and a sprite sits in a chosen state with a timer above 1, the method sets the next scene,
 * calls resetState and clears clockVisible so the choice fires once. Most layout and scroll values
 * are public statics shared across scenes.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameController {

	/**
	 * Handle used by resetKeys and startTimedSound, where startTimedSound passes the sound id
	 * through onMoved(0, soundId).
	 */
	private Listener keyMapper;
	public CharFont fontTitle;
	public CharFont fontBody;
	public CharFont fontHint;
	public CharFont fontSmall;
	public WrappedText textRenderer;
	public StringTable stringTable;
	
	/**
	 * Static so it outlives resetState; set by the two choices in scene 11, and startTimedSound
	 * does nothing while it is false.
	 */
	public static boolean musicEnabled;
	/**
	 * Counts drawFadeTransition calls; at 45 it moves to scene 11 and goes back to 0.
	 */
	public static int fadeTimer = 0;
	/**
	 * Both frame values are zeroed by every resetState and then set per scene, or set by hand on
	 * the scene 9 exits that skip resetState.
	 */
	public static int spriteFrameBase = 0;
	public static int spriteFrameIndex = 0;
	/**
	 * String table index drawn by drawText in scenes 11, 14 and 16, at height textY.
	 */
	public static int textIndex = 0;
	/**
	 * Not in the zeroing list of resetState, so the 10 set for scene 2 stays through later scenes.
	 */
	public static int labelSpacing = 0;
	public static int textY = 0;
	public static int offsetK = 0;
	/**
	 * Passed as the x argument of drawScrollList, which uses it as the top y of the visible band,
	 * not as a horizontal position.
	 */
	public static int listX = 0;
	public static int offsetM = 0;
	public static int labelX = 0;
	public static int labelY = 0;
	public static int buttonY = 0;
	public static int buttonGap = 0;
	/**
	 * Wrap width and visible band height handed to drawScrollList in scenes 12, 13 and 15.
	 */
	public static int listLimit = 0;
	public static int listBottom = 0;
	public static int phase = 0;
	GameScreen screen;
	SpriteData spriteSheet;
	Sprite menuSprite;
	boolean menuReady;
	boolean loadingDone;
	Image backdrop;
	SpriteData buttonSheet;
	SpriteData hintSheet;
	Sprite buttonSprite;
	Sprite hintSprite;
	public Image splashLogo;
	public Image splashBackdrop;
	public Image splashBadge;
	public Image scrollArrow;
	public Image scrollHint;
	public Image arrowTop;
	public Image arrowBottom;
	/**
	 * Copied from GameScreen.saveExists in resetState for scene 10, and it picks button sequence 9
	 * or 10.
	 */
	boolean hasSave;
	public Image introImage;
	/**
	 * Return value of buttonSprite.update in scenes 12 to 15; while true, the list or text and the
	 * hint sprite are not drawn. Scenes 11 and 16 never assign it, so there it keeps its last
	 * value.
	 */
	boolean buttonPressed;
	public int frameCount;
	/**
	 * Once drawMenu sets it, it stays true until loadStateAssets runs for scene 8 again.
	 */
	boolean showLoading;
	public int alphaLevel = 225;
	public static int scrollContentHeight;
	public static int scrollStep = 0;
	/**
	 * drawScrollList sets scrollPosition to the band top plus 5 while this is 0. Scenes 9 and 10
	 * zero this value together with scrollPosition and scrollStep.
	 */
	public static int scrollOffsetMax;
	/**
	 * drawScrollList uses it as an absolute y, while drawScrollingLabel uses it as an offset of 0
	 * or below that grows more negative as the text scrolls down.
	 */
	public static int scrollPosition;
	public static int scrollTotal;
	public static int scrollVisible;
	public int scrollAmount = 0;
	/**
	 * Set back to -1 by resetKeys.
	 */
	public static int lastKey = -1;
	/**
	 * Wall-clock time of the last startTimedSound call made while music was enabled.
	 */
	public static long lastSoundTime = 0;
	/**
	 * Gives keyMapper nine entries, each bound by onBoundsChanged to a resource id with 1 or -1,
	 * then switches it on. Loads the four fonts, the string table and the fixed images, which
	 * clearAssets never drops.
	 */
	public GameController(GameScreen s) {
		screen = s;
		keyMapper = new KeyMapper(s, 9);
		keyMapper.onBoundsChanged(0, 4103, -1, 0);
		keyMapper.onBoundsChanged(1, 4096, 1, 0);
		keyMapper.onBoundsChanged(2, 4097, 1, 0);
		keyMapper.onBoundsChanged(3, 4100, 1, 0);
		keyMapper.onBoundsChanged(4, 4099, 1, 0);
		keyMapper.onBoundsChanged(5, 4104, -1, 0);
		keyMapper.onBoundsChanged(6, 4101, -1, 0);
		keyMapper.onBoundsChanged(7, 4098, 1, 0);
		keyMapper.onBoundsChanged(8, 4102, 1, 0);
		keyMapper.onToggled(true);
		fontTitle = CharFont
				.create(ResourceLoader.loadSprites(1027));
		fontBody = CharFont.create(ResourceLoader.loadSprites(1028));
		fontHint = CharFont.create(ResourceLoader.loadSprites(1026));
		fontSmall = CharFont
				.create(ResourceLoader.loadSprites(1025));
		textRenderer = new WrappedText(screen);
		stringTable = new StringTable(1044);
		splashLogo = ResourceLoader.getImage(1043);
		splashBackdrop = ResourceLoader.getImage(1034);
		splashBadge = ResourceLoader.getImage(1042);
		scrollArrow = ResourceLoader.getImage(1041);
		scrollHint = ResourceLoader.getImage(1036);
		arrowTop = ResourceLoader.getImage(1032);
		arrowBottom = ResourceLoader.getImage(1031);
	}

	/**
	 * clearAssets runs first, so a scene gets only what its case loads. Scenes with no case here,
	 * 2 to 7, are left with every asset field null. Scenes 11 and 16 load no buttonSprite.
	 */
	public void loadStateAssets() {
		clearAssets();
		switch (GameScreen.nextScene) {
		case 1:
			introImage = ResourceLoader.getImage(3087);
			hintSheet = ResourceLoader.getTable(8193);
			hintSheet.setPartSets(ResourceLoader.loadSprites(8195));
			hintSprite = new Sprite(hintSheet);
			hintSprite.setSequence(5);
			break;
		case 9:
			backdrop = ResourceLoader.getImage(8198);
			buttonSheet = ResourceLoader.getTable(8192);
			buttonSheet
					.setPartSets(ResourceLoader.loadSprites(8194));
			buttonSprite = new Sprite(buttonSheet);
			hintSheet = ResourceLoader.getTable(8193);
			hintSheet.setPartSets(ResourceLoader.loadSprites(8195));
			hintSprite = new Sprite(hintSheet);
			hintSprite.setSequence(7);
			buttonSprite.setSequence(16);
			break;
		case 10:
			backdrop = ResourceLoader.getImage(8198);
			buttonSheet = ResourceLoader.getTable(8192);
			buttonSheet
					.setPartSets(ResourceLoader.loadSprites(8194));
			buttonSprite = new Sprite(buttonSheet);
			// hasSave is copied from GameScreen.saveExists in resetState before this runs.
			if (hasSave)
				buttonSprite.setSequence(9);
			else
				buttonSprite.setSequence(10);
			hintSheet = ResourceLoader.getTable(8193);
			hintSheet.setPartSets(ResourceLoader.loadSprites(8195));
			hintSprite = new Sprite(hintSheet);
			hintSprite.setSequence(7);
			break;
		case 11:
		case 16:
			backdrop = ResourceLoader.getImage(8198);
			hintSheet = ResourceLoader.getTable(8193);
			hintSheet.setPartSets(ResourceLoader.loadSprites(8195));
			hintSprite = new Sprite(hintSheet);
			hintSprite.setSequence(4);
			break;
		case 12:
			backdrop = ResourceLoader.getImage(8198);
			buttonSheet = ResourceLoader.getTable(8192);
			buttonSheet
					.setPartSets(ResourceLoader.loadSprites(8194));
			buttonSprite = new Sprite(buttonSheet);
			hintSheet = ResourceLoader.getTable(8193);
			hintSheet.setPartSets(ResourceLoader.loadSprites(8195));
			hintSprite = new Sprite(hintSheet);
			hintSprite.setSequence(6);
			buttonSprite.setSequence(5);
			break;
		case 15:
		case 13:
			backdrop = ResourceLoader.getImage(8198);
			buttonSheet = ResourceLoader.getTable(8192);
			buttonSheet
					.setPartSets(ResourceLoader.loadSprites(8194));
			buttonSprite = new Sprite(buttonSheet);
			hintSheet = ResourceLoader.getTable(8193);
			hintSheet.setPartSets(ResourceLoader.loadSprites(8195));
			hintSprite = new Sprite(hintSheet);
			hintSprite.setSequence(6);
			buttonSprite.setSequence(7);
			break;
		case 14:
			backdrop = ResourceLoader.getImage(8198);
			buttonSheet = ResourceLoader.getTable(8192);
			buttonSheet
					.setPartSets(ResourceLoader.loadSprites(8194));
			buttonSprite = new Sprite(buttonSheet);
			hintSheet = ResourceLoader.getTable(8193);
			hintSheet.setPartSets(ResourceLoader.loadSprites(8195));
			hintSprite = new Sprite(hintSheet);
			hintSprite.setSequence(4);
			buttonSprite.setSequence(6);
			break;
		// Scene 8 only loads the menu sheet. Setting menuReady true and showLoading false starts
		// drawMenu's wait-box logic over again.
		case 8:
			showLoading = false;
			spriteSheet = ResourceLoader.getTable(2054);
			spriteSheet
					.setPartSets(ResourceLoader.loadSprites(2062));
			menuSprite = new Sprite(spriteSheet);
			menuSprite.setSequence(0);
			menuReady = true;
			break;
		}
	}

	public void clearAssets() {
		introImage = null;
		spriteSheet = null;
		menuSprite = null;
		backdrop = null;
		buttonSheet = null;
		buttonSprite = null;
		hintSheet = null;
		hintSprite = null;
	}

	/**
	 * buttonSprite is null after loadStateAssets for scene 8, because clearAssets runs and case 8
	 * does not load it, so the null check is needed. menuReady takes the value returned by
	 * menuSprite.update.
	 */
	public void updateMenu() {
		switch (GameScreen.nextScene) {
		case 8:
			if (buttonSprite != null)
				buttonSprite.update(GameScreen.tickCount);
			menuReady = menuSprite.update(GameScreen.tickCount);
		}
	}

	/**
	 * Layout statics are zeroed first, then set per scene, and loadStateAssets runs last because
	 * case 10 there reads hasSave set here. Scenes without a case, such as 3, 4, 5 and 8, keep
	 * only the zeroed values.
	 */
	public void resetState() {
		spriteFrameBase = 0;
		spriteFrameIndex = 0;
		textIndex = 0;
		textY = 0;
		offsetK = 0;
		listX = 0;
		offsetM = 0;
		labelX = 0;
		labelY = 0;
		buttonY = 0;
		buttonGap = 0;
		listLimit = 0;
		listBottom = 0;
		// Rewinds keyMapper and lastKey before scene 1 can start sound 0.
		resetKeys();
		switch (GameScreen.nextScene) {
		case 1:
			// This only takes effect when musicEnabled was just set true by the scene 11 choice.
			startTimedSound(0);
			spriteFrameBase = 7;
			spriteFrameIndex = 0;
			break;
		case 2:
			spriteFrameBase = 12;
			spriteFrameIndex = 0;
			frameCount = 1;
			labelSpacing = 10;
			textY = 50;
			listX = 240;
			listLimit = 600;
			listBottom = 115;
			break;
		case 6:
			spriteFrameBase = 8;
			spriteFrameIndex = 11;
			break;
		case 7:
			spriteFrameBase = 8;
			spriteFrameIndex = 11;
			break;
		case 9:
			spriteFrameBase = 4;
			spriteFrameIndex = 5;
			labelX = 26;
			labelY = 28;
			phase = 0;
			buttonY = 120;
			buttonGap = 35;
			scrollOffsetMax = 0;
			scrollPosition = 0;
			scrollStep = 0;
			break;
		case 10:
			GameScreen.instance.initExitCommand();
			spriteFrameBase = 4;
			spriteFrameIndex = 0;
			hasSave = GameScreen.saveExists;
			labelY = 23;
			phase = 0;
			buttonGap = 35;
			scrollOffsetMax = 0;
			scrollPosition = 0;
			scrollStep = 0;
			break;
		case 11:
			spriteFrameBase = 13;
			spriteFrameIndex = 14;
			textIndex = 0;
			textY = 150;
			break;
		case 12:
			spriteFrameBase = 0;
			spriteFrameIndex = 11;
			textIndex = 19;
			textY = 90;
			listX = 80;
			listLimit = 200;
			listBottom = 180;
			break;
		case 13:
			spriteFrameBase = 0;
			spriteFrameIndex = 11;
			textIndex = 21;
			textY = 90;
			listX = 100;
			listLimit = 200;
			listBottom = 180;
			break;
		case 14:
			spriteFrameBase = 13;
			spriteFrameIndex = 14;
			textIndex = 1;
			textY = 150;
			break;
		case 15:
			spriteFrameBase = 0;
			spriteFrameIndex = 11;
			textIndex = 22;
			textY = 50;
			listX = 50;
			listLimit = 200;
			listBottom = 150;
			break;
		case 16:
			spriteFrameBase = 13;
			spriteFrameIndex = 14;
			textIndex = 3;
			textY = 150;
			break;
		}
		loadStateAssets();
	}

	/**
	 * Clears the fixed 240 by 320 area to black, then draws the backdrop at its top-left corner,
	 * since anchor 20 is TOP|LEFT.
	 */
	public void drawBackground(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.drawImage(backdrop, 0, 0, 20);
	}

	/**
	 * Callers that also update hintSprite while clockVisible is set advance it twice on those
	 * frames.
	 */
	public void drawButtons(Graphics g) {
		hintSprite.update(GameScreen.tickCount);
		hintSprite.paint(g);
	}

	/**
	 * fadeTimer is checked after its increment, so the logo is drawn on 45 calls (timer 0 to 44).
	 * On the 45th call the timer reaches 45, the three splash images are released, scene 11 is
	 * entered and the timer goes back to 0.
	 */
	public void drawFadeTransition(Graphics g) {
		if (fadeTimer >= 0 && fadeTimer <= 45) {
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, 240, 320);
			g.drawImage(splashLogo, 120 - splashLogo.getWidth() / 20,
					160 - splashLogo.getHeight() / 2, 17);
		}
		fadeTimer++;
		if (fadeTimer >= 45) {
			splashBackdrop = null;
			splashBadge = null;
			splashLogo = null;
			GameScreen.nextScene = 11;
			resetState();
			fadeTimer = 0;
		}
	}

	/**
	 * Scene 1. The hint sprite in state 9 with a timer above 1 leads to scene 10.
	 */
	public void drawTitleScreen(Graphics g) {
		g.drawImage(introImage, 0, 0, 20);
		if (screen.clockVisible) {
			hintSprite.update(GameScreen.tickCount);
			hintSprite.paint(g);
			if (hintSprite.getState() == 9
					&& hintSprite.getTimer() > 1) {
				GameScreen.nextScene = 10;
				resetState();
				screen.clockVisible = false;
			}
		}
		drawButtons(g);
	}

	/**
	 * Handles scenes 11 to 16. If scene 11 moves to scene 1 through resetState, the switch below
	 * finds no case for 1, and drawButtons then paints the newly loaded scene 1 hint sprite.
	 */
	public void drawDialogStates(Graphics g) {
		drawBackground(g);
		if (GameScreen.nextScene == 11) {
			drawText(g, stringTable.getString(textIndex), 240, 120, textY, 17, 2);
			if (screen.clockVisible) {
				hintSprite.update(GameScreen.tickCount);
				hintSprite.paint(g);
				if (hintSprite.getState() == 2
						&& hintSprite.getTimer() > 1) {
					// State 2 turns music on and state 3 turns it off, before resetState so that
					// scene 1's startTimedSound sees the new value.
					musicEnabled = true;
					GameScreen.nextScene = 1;
					resetState();
					screen.clockVisible = false;
				} else if (hintSprite.getState() == 3
						&& hintSprite.getTimer() > 1) {
					musicEnabled = false;
					GameScreen.nextScene = 1;
					resetState();
					screen.clockVisible = false;
				}
			}
		}
		switch (GameScreen.nextScene) {
		case 12:
			buttonPressed = buttonSprite.update(GameScreen.tickCount);
			buttonSprite.paint(g);
			if (!buttonPressed)
				drawScrollList(g, 31, listX, listLimit, listBottom);
			if (screen.clockVisible) {
				if (hintSprite.getState() == 8
						&& hintSprite.getTimer() > 1) {
					GameScreen.nextScene = 10;
					resetState();
					screen.clockVisible = false;
				}
			}
			break;
		case 13:
			buttonPressed = buttonSprite.update(GameScreen.tickCount);
			buttonSprite.paint(g);
			if (!buttonPressed)
				drawScrollList(g, 32, listX, listLimit, listBottom);
			if (screen.clockVisible) {
				if (hintSprite.getState() == 8
						&& hintSprite.getTimer() > 1) {
					GameScreen.nextScene = 10;
					resetState();
					screen.clockVisible = false;
				}
			}
			break;
		case 14:
			buttonPressed = buttonSprite.update(GameScreen.tickCount);
			buttonSprite.paint(g);
			// The backdrop is repainted over the button sprite just drawn, and the text is drawn
			// on top.
			if (!buttonPressed) {
				drawBackground(g);
				drawText(g, stringTable.getString(textIndex), 240,
						120, textY, 17, 2);
			}
			if (screen.clockVisible) {
				hintSprite.update(GameScreen.tickCount);
				hintSprite.paint(g);
				if (hintSprite.getState() == 2
						&& hintSprite.getTimer() > 1) {
					// switchScene is used here instead of resetState, so the loaded sprites are
					// left alone.
					screen.switchScene(3);
					screen.clockVisible = false;
				} else if (hintSprite.getState() == 3
						&& hintSprite.getTimer() > 1) {
					GameScreen.nextScene = 10;
					resetState();
					screen.clockVisible = false;
				}
			}
			break;
		case 15:
			buttonPressed = buttonSprite.update(GameScreen.tickCount);
			buttonSprite.paint(g);
			if (!buttonPressed)
				drawScrollList(g, 33, listX, listLimit, listBottom);
			if (screen.clockVisible) {
				if (hintSprite.getState() == 8
						&& hintSprite.getTimer() > 1) {
					GameScreen.nextScene = 10;
					resetState();
					screen.clockVisible = false;
				}
			}
			break;
		case 16:
			drawBackground(g);
			drawText(g, stringTable.getString(textIndex), 240, 120, textY,
					17, 2);
			if (screen.clockVisible) {
				hintSprite.update(GameScreen.tickCount);
				hintSprite.paint(g);
				if (hintSprite.getState() == 2
						&& hintSprite.getTimer() > 1) {
					// State 2 clears the game data before returning to scene 10; state 3 goes back
					// to scene 9.
					screen.resetGameData();
					GameScreen.nextScene = 10;
					resetState();
					screen.clockVisible = false;
				} else if (hintSprite.getState() == 3
						&& hintSprite.getTimer() > 1) {
					GameScreen.nextScene = 9;
					resetState();
					screen.clockVisible = false;
				}
			}
			break;
		}
		if (!buttonPressed)
			drawButtons(g);
	}

	/**
	 * Scene 10 is the main menu (button state 3 starts a new game, state 8 continues) and scene 9
	 * is the pause menu.
	 */
	public void drawTransitionStates(Graphics g) {
		drawBackground(g);
		if (GameScreen.nextScene == 10) {
			hintSprite.update(GameScreen.tickCount);
			hintSprite.paint(g);
			buttonSprite.update(GameScreen.tickCount);
			buttonSprite.paint(g);
			if (screen.clockVisible) {
				if (buttonSprite.getState() == 3
						&& buttonSprite.getTimer() > 1) {
					// start a new game
					screen.dayNumber = 1;
					GameScreen.stage = 0;
					GameScreen.nextScene = 3;
					clearAssets();
					screen.resetGameData();
					screen.clearScene();
					screen.initGameState();
					screen.dayNumber = 1;
					// Written after initGameState so that init cannot overwrite these starting
					// stats.
					screen.savedStats[0] = 5;
					screen.savedStats[1] = 5;
					screen.savedStats[2] = 10;
					screen.savedStats[3] = 10;
					screen.savedStats[4] = 10;
					screen.clockVisible = false;
					screen.updateStep = 1;
					GameScreen.commandActive = true;
					GameScreen.messageOpen = false;
					screen.inventoryOpen = false;
				} else if (buttonSprite.getState() == 8
						&& buttonSprite.getTimer() > 1) {
					// continue from the saved state
					GameScreen.nextScene = 3;
					GameScreen.stage = 0;
					screen.clearScene();
					screen.resetGameData();
					screen.dayNumber = GameScreen.savedDay;
					screen.initGameState();
					// The loop runs over savedCounters.length, so both player arrays must be at
					// least that long; each value is copied into counters and countersCopy.
					for (int i = 0; i < screen.savedCounters.length; i++) {
						GameScreen.player.counters[i] = screen.savedCounters[i];
						GameScreen.player.countersCopy[i] = screen.savedCounters[i];
					}
					screen.datingScene.rohanAffection = screen.savedRohanAffection;
					screen.datingScene.rahulAffection = screen.savedRahulAffection;
					screen.datingScene.priyankaAffection = screen.savedPriyankaAffection;
					GameScreen.scrollLimit = GameScreen.savedScrollLimit;
					// Day-specific overrides applied after the saved affections are restored: day
					// 2 zeroes Rohan, day 3 zeroes Rahul and day 6 sets Priyanka to 20.
					if (screen.dayNumber == 2)
						screen.datingScene.rohanAffection = 0;
					else if (screen.dayNumber == 3)
						screen.datingScene.rahulAffection = 0;
					else if (screen.dayNumber == 6)
						screen.datingScene.priyankaAffection = 20;
					// Unlike the new-game path, this one does not call clearAssets or set
					// commandActive, messageOpen or inventoryOpen.
					screen.clockVisible = false;
					screen.updateStep = 1;
				}
			}
		} else if (GameScreen.nextScene == 9) {
			buttonSprite.update(GameScreen.tickCount);
			buttonSprite.paint(g);
			hintSprite.update(GameScreen.tickCount);
			hintSprite.paint(g);
			if (screen.clockVisible) {
				if (buttonSprite.getState() == 0
						&& buttonSprite.getTimer() > 1) {
					// These exits skip resetState. The frame statics are set by hand and the
					// loaded sprites stay in use. Here exitState is cleared on the 5 and 4 paths;
					// initGameState clears it for a new game.
					if (screen.exitState == 5) {
						GameScreen.nextScene = 5;
						spriteFrameBase = 0;
						spriteFrameIndex = 6;
						screen.exitState = 0;
						hintSprite.setSequence(11);
						startTimedSound(5);
					} else if (screen.exitState == 4) {
						GameScreen.nextScene = 4;
						spriteFrameBase = 0;
						spriteFrameIndex = 6;
						screen.exitState = 0;
						hintSprite.setSequence(11);
						startTimedSound(6);
					} else {
						GameScreen.nextScene = 3;
						spriteFrameBase = 0;
						spriteFrameIndex = 6;
						hintSprite.setSequence(11);
						// Only this path checks GameScreen.paused before starting sound 6.
						if (GameScreen.paused)
							startTimedSound(6);
					}
					screen.clockVisible = false;
				} else if (buttonSprite.getState() == 4
						&& buttonSprite.getTimer() > 1) {
					// Button state 4 opens the scene 16 confirmation.
					GameScreen.nextScene = 16;
					resetState();
					screen.clockVisible = false;
					GameScreen.logMessage(" here 11111");
				}
			}
		}
		drawButtons(g);
	}

	/**
	 * Scene 8. Frames 8 and the menu sprite are always drawn; frames 9 to 13 are drawn only while
	 * their flag is off, or for frame 9 while the day is not 6.
	 */
	public void drawMenu(Graphics g) {
		g.setColor(13882323);
		g.fillRect(0, 0, screen.getCanvasWidth(),
				screen.getCanvasHeight());
		g.setColor(0);
		spriteSheet.getFrame(8).paint(g);
		menuSprite.paint(g);
		if (!GameScreen.cutsceneActive)
			spriteSheet.getFrame(10).paint(g);
		if (!GameScreen.hardMode)
			spriteSheet.getFrame(13).paint(g);
		if (!GameScreen.endingActive)
			spriteSheet.getFrame(12).paint(g);
		if (!GameScreen.bonusActive)
			spriteSheet.getFrame(11).paint(g);
		if (screen.dayNumber != 6)
			spriteSheet.getFrame(9).paint(g);
		// The box is drawn both before and after the check, so it shows on the very frame
		// showLoading becomes true and on every frame after.
		if (showLoading) {
			g.setColor(0);
			g.fillRect(75, 300, 90, 20);
			drawText(g, "Please wait...", 240, 120, 305, 17, 0);
		}
		if (menuReady && loadingDone
				&& menuSprite.getState() != 9
				&& menuSprite.getState() != 8)
			showLoading = true;
		if (showLoading) {
			g.setColor(0);
			g.fillRect(75, 300, 90, 20);
			drawText(g, "Please wait...", 240, 120, 305, 17, 0);
		}
	}

	public void paintNothing(Graphics g) {
	}

	/**
	 * premultipliedAlpha picks the font: 0 title, 1 body ("TAP HERE" uses the hint font), 2 hint,
	 * 3 small. Any other value skips layout and paints whatever was laid out last.
	 */
	public void drawText(Graphics g, String str, int w, int x, int y,
			int align, int premultipliedAlpha) {
		switch (premultipliedAlpha) {
		case 0:
			textRenderer.layout(fontTitle, str, w);
			break;
		case 1:
			if (str.equals("TAP HERE")) {
				textRenderer.layout(fontHint, str, w);
				break;
			}
			textRenderer.layout(fontBody, str, w);
			break;
		case 2:
			textRenderer.layout(fontHint, str, w);
			break;
		case 3:
			textRenderer.layout(fontSmall, str, w);
			break;
		}
		// "TAP HERE" gets a black 64 by 14 box at x 88, starting 2 pixels above y.
		if (str.equals("TAP HERE")) {
			g.setColor(0);
			g.fillRect(88, y - 2, 64, 14);
		}
		// With align 17, x is the centre. For example, x 120 and a widest line of 100 paint from
		// 70.
		textRenderer.paint(g,
				align == 17 ? x - textRenderer.getMaxWidth() / 2 : x, y, align);
	}

	/**
	 * Lays out one message and centres it in the band when it is shorter, so a height of 100 with
	 * text of 60 gives an offset of 20. Drawing is clipped to the band, and the full-screen clip
	 * is restored afterwards.
	 */
	public void drawScrollingLabel(Graphics g, int messageId, CharFont font, int x, int y,
			int width, int height, int align) {
		textRenderer.layout(font, stringTable.getString(messageId), width);
		int offset = 0;
		if (textRenderer.getHeight() < height)
			offset = (height - textRenderer.getHeight()) / 2;
		g.setClip(0, y, 240, height);
		g.setColor(0, 0, 255);
		// 17 centres on x, 24 right-aligns the widest line to x, and any other value draws
		// top-left from x.
		switch (align) {
		case 17:
			textRenderer.paint(g, x - textRenderer.getMaxWidth() / 2, y
					+ scrollPosition + offset, 17);
			break;
		case 24:
			textRenderer.paint(g, x - textRenderer.getMaxWidth(), y
					+ scrollPosition + offset, 24);
			break;
		default:
			textRenderer.paint(g, x, y + scrollPosition + offset, 20);
			break;
		}
		g.setClip(0, 0, 240, 320);
		if (textRenderer.getHeight() + scrollPosition > height)
			g.drawImage(arrowBottom, 120, y + height + 3, 17);
		// The top arrow is placed using scrollArrow's height but draws arrowTop.
		if (scrollPosition < 0)
			g.drawImage(arrowTop, 120,
					y - 3 - scrollArrow.getHeight(), 17);
		// Down moves the text 3 pixels up while part of it is still below the band; up moves it
		// back until the offset returns to 0. Down is checked first.
		if (screen.isDownPressed()) {
			if (textRenderer.getHeight() + scrollPosition > height) {
				scrollPosition = scrollPosition - 3;
				return;
			}
		} else if (screen.isUpPressed()) {
			if (scrollPosition < 0) {
				scrollPosition = scrollPosition + 3;
				return;
			}
		}
	}

	/**
	 * x is the top y of the visible band. Clip height is height rounded down to whole lines, so
	 * 180 with 14-pixel lines gives 168.
	 */
	public void drawScrollList(Graphics g, int messageId, int x, int width, int height) {
		textRenderer.layout(fontHint, stringTable.getString(messageId), width);
		// At offset 0 the text starts 2 pixels below the band top, because of the +5 here and the
		// -3 when painting.
		if (scrollOffsetMax == 0)
			scrollPosition = x + 5;
		// clip height rounded down to whole lines
		int clipH = height
				/ textRenderer.getLineHeight()
				* textRenderer.getLineHeight();
		// Input is reset on every call, each frame the list is drawn.
		screen.resetInput();
		scrollAmount = height;
		// Uses scrollTotal and scrollVisible from the previous call, since they are recomputed
		// below. With 20 lines, 12 visible and scrollOffsetMax 4, the step is 4 * 180 / 8 = 90;
		// the guard skips the division when the difference is 0.
		if (scrollTotal - scrollVisible != 0)
			scrollStep = scrollOffsetMax * scrollAmount
					/ (scrollTotal - scrollVisible);
		g.setClip(0, x, 240, clipH);
		textRenderer.paint(g, 120 - textRenderer.getMaxWidth() / 2,
				scrollPosition - 3, 17);
		g.setClip(0, 0, 240, 320);
		scrollContentHeight = textRenderer.getLineHeight()
				* textRenderer.getLineCount();
		scrollTotal = textRenderer.getLineCount();
		scrollVisible = height / textRenderer.getLineHeight();
		// The hint shows while lines remain below the band and the arrow shows once the offset is
		// above 0. Scenes 12 and 13 place both images differently.
		if (scrollTotal > scrollVisible + scrollOffsetMax)
			if (GameScreen.nextScene != 12
					&& GameScreen.nextScene != 13)
				g.drawImage(scrollHint, 110, x + height + 20, 24);
			else
				g.drawImage(scrollHint, 120, x + height, 24);
		if (scrollOffsetMax > 0)
			if (GameScreen.nextScene != 12
					&& GameScreen.nextScene != 13)
				g.drawImage(scrollArrow, 130, x + height + 20, 24);
			else
				g.drawImage(scrollArrow, 120,
						x - 5 - scrollArrow.getHeight(), 24);
	}

	public void resetKeys() {
		keyMapper.onIndexChanged(0);
		lastKey = -1;
	}

	/**
	 * When music is off, nothing changes, including lastSoundTime.
	 */
	public void startTimedSound(int soundId) {
		if (musicEnabled) {
			resetKeys();
			keyMapper.onToggled(true);
			keyMapper.onMoved(0, soundId);
			lastSoundTime = System.currentTimeMillis();
		}
	}
}
