/*
 * Runs a tap-timing minigame. start() loads the sprites and sets the counters, then each tick
 * update(i) advances the animations, handleTouch() turns key presses into hits or misses, and
 * paint(g) draws the scene. A press counts as a hit only while the bubble's frame index is between
 * minAim and maxAim. Three strikes or 20 hits end the round: player counters are adjusted, black
 * bars close in, and paint sets finished, which tells the next update() to call reset() and switch
 * the canvas scene. reset() nulls every sprite, so start() must run again before the other methods
 * are used.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class BubbleGame 
{

	GameScreen canvas;
	
	SpriteData bubbleSheet;
	Sprite[] bubbles;
	Sprite cursor;
	
	int[] bubbleX;
	int[] bubbleY;
	byte minAim;
	byte maxAim;
	short hits;
	short misses; 
	short halfWidth;
	byte hitsPerLevel;
	Random random;
	byte strikes;
	byte streak;
	byte current;
	byte maxBubbles;
	
	SpriteData characterSheet;
	Sprite character;
	Sprite companion;
	
	SpriteData titleSheet;
	Sprite titleSprite;
	int titleFrame;	
	
	int characterX;	
	int characterY;
	int fixedHeight;
	int baseY;
	
	int offsetX = 0;
	int offsetY = 0;

	public SpriteData backgroundSheet;	
	public Sprite[] backgrounds;
	
	public int barHeight = 0;	
	public boolean gameOver = false;
	public boolean finished;

	boolean finishing;
	boolean touched;
	boolean onTitle;	
	boolean pressed;

	public BubbleGame(GameScreen canvas)
	{
		this.canvas = canvas;
	}
	
	public void start()
	{
		minAim = 7;
		maxAim = 9;
		hits = 0;
		misses = 0;
		streak = 0;
		current = 0;
		maxBubbles = 1;
		hitsPerLevel = 10;
		// With maxBubbles set to 1, the level-up test in handleTouch (current < maxBubbles - 1) is
		// never true, so current stays 0 and only bubble 0 is ever used.
		bubbleX = new int[maxBubbles];
		bubbleY = new int[maxBubbles];

		strikes = 0;
		finished = false;
		gameOver = false;
		barHeight = 0;
		
		random = new Random();
		
				
		// The shared HUD sprites on the canvas are built only when missing. reset() nulls them, so
		// the next start() rebuilds them. The hint sprite for pause is built each time.
		canvas.loadHud();
		
			bubbleSheet = ResourceLoader.getTable(6145);
			bubbleSheet.setPartSets(ResourceLoader.loadSprites(6149));
		
			bubbles = new Sprite[maxBubbles];
		
			for(int i = 0; i < bubbles.length; ++i)
			{
				bubbles[i] = new Sprite();
				bubbles[i] = new Sprite(bubbleSheet);
			}		
			bubbles[0].setAnimation(0);
			bubbleX[0] = 80;
			bubbleY[0] = 160;
		
			cursor = new Sprite(bubbleSheet);
			cursor.setAnimation(3);
			
			// halfWidth comes from the first bubble frame and sets the margins that spawnBubble
			// keeps from the screen edges.
			halfWidth = (short) (bubbleSheet.getFrame(0).getWidth(0) / 2);
			
	
			characterSheet = ResourceLoader.getTable(6146);
			characterSheet.setPartSets(ResourceLoader.loadSprites(6150));
		
			/** title screen */
			titleSheet = ResourceLoader.getTable(2053);
			titleSheet.setPartSets(ResourceLoader.loadSprites(2061));				
			titleSprite = new Sprite(titleSheet);
		
			companion = new Sprite(characterSheet);
			companion.setAnimation(37);
		
			character = new Sprite(characterSheet);
			character.setAnimation(0);	
		
			characterX = 120;		
			characterY = 160;
		
			fixedHeight = 300;
		
			baseY = characterY;
		
			backgroundSheet = ResourceLoader.getTable(6144);
			backgroundSheet.setPartSets(ResourceLoader.loadSprites(6148));
		
			backgrounds = new Sprite[1];
			for(int i = 0; i <= 0; ++i)
			{
				backgrounds[i] = new Sprite(backgroundSheet);
				backgrounds[i].setAnimation(0);
			}		

			onTitle = true;
			titleFrame = 116;
			titleSprite.setAnimation(7);
		
			canvas.controller.spriteFrameBase = 0;
			canvas.controller.spriteFrameIndex = 6;
		
		
	}
	
	/**
	 * Clears counters and drops sprite references, including the canvas HUD fields. The maxBubbles
	 * of 3 set here does not carry over, because start() sets it back to 1.
	 */
	public void reset()
	{
		minAim = 7;
		maxAim = 9;
		hits = 0;
		misses = 0;
		streak = 0;
		current = 0;
		maxBubbles = 3;
		hitsPerLevel = 10;
		strikes = 0;
		
		bubbleSheet = null;
		for(int i = 0; i < bubbles.length; ++i)
			bubbles[i] = null;
		
		cursor = null;
		bubbleX = null;
		bubbleY = null;
		
		characterSheet = null;
		character = null;
		companion = null;
		
		characterX = 0;
		characterY = 0;
		backgroundSheet = null;
	
		backgrounds = null;
		
		fixedHeight = 0;
		baseY = 0;
			
		canvas.hudSheet = null;
		canvas.cursorSprite = null;
		canvas.effectPanel = null;
		canvas.hitSprite = null;
		canvas.badgePanel = null;
		

		titleSheet = null;
		titleSprite = null;
		
		
	}
	


	
	/**
	 * The boolean returned by each sprite's update(i) is treated as "animation still running";
	 * false means the animation has ended.
	 */
	public void update(int i)
	{
	  if(onTitle)
	  {
	    pressed = false;
	    if(titleSprite.update(i))
	    {
	      pressed = true;
	    }
	  }
	  else
	  {
	    touched = false;
	    // The same bound (fewer than 3 strikes and fewer than 20 hits) decides "still playing" in
	    // handleTouch and paint.
	    if(strikes < 3 && hits < 20)
	    {
	      boolean[] bubbleHit = new boolean[maxBubbles];
	      for(int j = 0; j < current + 1; j++)
	      {
	        bubbleHit[j] = bubbles[j].update(i);
	        // When bubble 0's animation ends, a new bubble is spawned. If it ran out without being
	        // pressed, it is still on animation 0, so spawnBubble counts a miss and a strike.
	        if(!bubbleHit[0])
	        {
	          spawnBubble(0);
	          streak = 0;
	        }
	        else 
	        {
	
	          if(!bubbleHit[j])
	          {
	            // k is the previous bubble, wrapping to the last active one for bubble 0. A bubble
	            // respawns only after k is past frame 4, or on a non-zero animation.
	            int k = j != 0 ? j - 1 : current;
	            if(bubbles[k].getAnimation() == 0 && bubbles[k].getFrameIndex() > 4 && bubbleHit[k] || bubbles[k].getAnimation() != 0 && bubbleHit[k] || current == 0)
	              spawnBubble(j);
	          }
	        }
	      }
	      
	      boolean characterAnimating = character.update(i);
	      cursor.update(i);

	      // Cursor animations 4 to 7 show 0 to 3 strikes. The checks avoid restarting an animation
	      // that is already set.
	      if(strikes == 0)
	        cursor.setAnimation(4);
	      else if(strikes == 1 && cursor.getAnimation() != 5)
	        cursor.setAnimation(5);
	      else if(strikes == 2 && cursor.getAnimation() != 6)
	        cursor.setAnimation(6);
	      else if(strikes == 3 && cursor.getAnimation() != 7)
	        cursor.setAnimation(7);

	      // After one of animations 4–11 ends, the character returns to a random animation from 0
	      // to 2. After any other, it picks from 0 to 10.
	      if(!characterAnimating)
	      {
	        switch(character.getAnimation())
	        {
	        case 4:
	        case 5:
	        case 6:
	        case 7:
	        case 8:
	        case 9:
	        case 10:
	        case 11:
	          character.setAnimation(random.nextInt(3));
	          break;

	        default:
	          character.setAnimation(random.nextInt(11));
	          break;
	        }
	      }
	      // The last frame offsets are kept so the end-of-round branch can place the character
	      // from them.
	      offsetX = character.getCurrentFrame().offsetX;
	      offsetY = character.getCurrentFrame().offsetY;
	      for(int l = 0; l < backgrounds.length; l++)
	        backgrounds[l].update(i);
	    }
	    else
	    {
	      // Example: offsetY 5 and height 40 give characterY = 160 + 5 + 40 = 205.
	      characterY = 160 + offsetY + character.getHeight(0);
	      characterX = 120 + offsetX + character.getWidth(0) / 2;
	      cursor.update(i);
	      if(strikes == 3 && cursor.getAnimation() != 7)
	        cursor.setAnimation(7);
	      // finished is set by paint once the bars meet. A win moves to scene 3 with a cutscene;
	      // three strikes move to scene 8.
	      if(finished)
	      {
	        if(hits >= 20)
	        {
	          reset();
	          canvas.nextScene = 3;
	          canvas.stage = 0;
	          canvas.cutsceneActive = true;
	          
	          canvas.clearScene();
	          canvas.initScene();
	          
	          GameScreen.cutsceneActive = true;
	          canvas.reset();
	        }
	        else
	          if(strikes >= 3)
	          {
	            GameScreen.controller.resetKeys();
	            reset();
	            canvas.nextScene = 8;
	            GameScreen.controller.resetState();
	          }
	      }
	      else
	      {
	        touched = companion.update(i);
	        if(hits >= 20)
	        {
	          if(companion.getAnimation() != 36)
	            companion.setAnimation(36);
	        }
	        else
	          if(strikes >= 3 && companion.getAnimation() != 37)
	            companion.setAnimation(37);
	        touched = companion.update(i);
	        // finishing guards this block, so the rewards are applied once per round after the
	        // companion animation ends. counters[0] always drops by 5; a win adds 5 and 10 and
	        // raises scrollLimit, and a loss subtracts 2 and 5. The clock always advances by 240
	        // minutes.
	        if(!touched && !finishing && !gameOver)
	        {
	          GameScreen.player.state = 28;
	          finishing = true;
	          GameScreen.player.counters[0] -= 5;
	          
	          if(hits >= 20)
	          {
	            GameScreen.player.counters[2] += 5;
	            GameScreen.player.counters[3] += 10;
	            canvas.scrollLimit += 250;
	          }
	          else
	          {
	            GameScreen.player.counters[2] -= 2;
	            GameScreen.player.counters[3] -= 5;
	          }
	          canvas.clockMinutes += 240L;
	          // shownCounter is the index of the counter whose change is being shown,
	          // from 0 to 4.
	          GameScreen.shownCounter = 0;
	          canvas.cursorSprite.setAnimation(29);
	          GameScreen.busy = true;
	        }
	        if(finishing)
	        {
	          canvas.tick();
	          // gameOver is set only after the player state returns to 0 and no hint is pending.
	          // That starts the closing bars in paint.
	          if(GameScreen.player.state == 0 && !canvas.hintShown && !canvas.hintDone)
	          {
	            finishing = false;
	            gameOver = true;
	          }
	        }
	      }
	    }
	  }
	}
	
	
	
	public void handleTouch()
	{		
		// Frame indices are read before any branch. Bubble 1 is read only when current says it is
		// active, and stays 0 otherwise.
		int frame0 = bubbles[0].getFrameIndex();
		int frame1 = 0;
		if(current > 0)
			frame1 = bubbles[1].getFrameIndex();
		
		if(onTitle)
		{
			// Either key leaves the title; play starts on the next update.
			if(canvas.isFivePressed() || canvas.isFirePressed())
			{				
				onTitle = false;
				canvas.reset();
			}
			
		}
		else if(strikes < 3 && hits < 20)
		{
			if(canvas.isRightSoftPressed())
			{
				// paint plays hint animation 10 and leaves to scene 9 once that animation passes
				// frame 1.
				canvas.pauseRequested = true;
				if(GameScreen.controller.hintSprite.getAnimation() != 10)
					GameScreen.controller.hintSprite.setAnimation(10);
					
			}
			else if(canvas.isFivePressed() && frame0 <= maxAim && bubbles[0].getAnimation() == 0)
			{
				if(frame0 >= minAim && frame0 <= maxAim)
				{
					hits++;
									
					strikes = 0;
					bubbles[0].setAnimation(2);				
					
					// Every hitsPerLevel hits a second bubble would be added, and the next level
					// needs 20 hits.
					if(hits % hitsPerLevel == 0 && current < maxBubbles - 1)
					{
						current++;
						hitsPerLevel = 20;
						bubbles[current].setAnimation(3);
					}
				}			
				else
				{
					misses++;	
					strikes++;
					bubbles[0].setAnimation(1);
				}
	
				canvas.reset();
			}
			
			else if (current > 0 && canvas.isRightPressed() && frame1 <= maxAim && bubbles[1].getAnimation() == 0)
			{
				if(frame1  >= minAim && frame1  <= maxAim)
				{
					hits++;
									
					strikes = 0;
					bubbles[1].setAnimation(2);									
				}			
				else
				{
					misses++;	
					strikes++;
					bubbles[1].setAnimation(1);
				}
				canvas.reset();
			}
		}
	}
	


	public void spawnBubble(int i)
	{
		int tempX = 0;
		int tempY = 0;
		
		canvas.logMessage("CANVAS_HEIGHT_CONSTANT: " + 320 + " CANVAS_WIDTH_CONSTANT: " + 240 + " CANVAS_WIDTH_CENTER: " + 240 / 2);
		
		// Example with halfWidth 10: X falls in 20..220 and Y in 200..300, inside the bottom 140
		// pixels of the 320-pixel screen.
		tempX = randomInRange(2 * halfWidth, 240 - 2 * halfWidth);
		tempY = randomInRange(2 * halfWidth + 320 - 140, 320 - 2 * halfWidth);

			// A bubble replaced while still on animation 0 was never pressed, so replacing it
			// costs a miss and a strike.
			if(bubbles[i].getAnimation() == 0)
			{
				misses++;
				strikes++;
			}

			bubbles[i].setAnimation(0);
			bubbleX[i] = tempX;
			bubbleY[i] = tempY;
			canvas.logMessage("bubbleX: " + bubbleX[i] + " bubbleY: " + bubbleY[i]);
	}

	public int randomInRange(int low, int high)
	{		
		// The result is inclusive at both ends. Example: low 20 and high 220 give a remainder of
		// magnitude up to 200; after abs and +20 the result is 20..220.
		return Math.abs(random.nextInt() % (high + 1 - low)) + low;
	}
	
	public void paint(Graphics g)
	{
		g.setColor(0x000000);
		g.fillRect(0, 0, 240, 320);
		
		backgroundSheet.paintFrame(g, 0, 240 / 2, 0, 0);
		
		for(int i = 0; i < backgrounds.length; ++i)
			backgrounds[i].draw(g, 240 / 2, 0, 0);
		
		if(character != null)
			character.draw(g, characterX, characterY, 0);
		
		cursor.draw(g, 0, 0, 0);
		
		if(strikes < 3 && hits < 20)
		{
			// Only bubbles 0 to current are drawn. Their positions come from bubbleX and bubbleY,
			// which spawnBubble fills.
			for(int i = 0; i < current + 1; ++i)
				bubbles[i].draw(g, bubbleX[i], bubbleY[i], 0);
		}
		else
		{					
			g.setColor(0xFF0000);
					
			// paint also changes state here: it sets the character's losing animation (32) or
			// winning animation (38).
			if(strikes >= 3)
				character.setAnimation(32);
			else if(hits >= 20)
				character.setAnimation(38);
			
			companion.draw(g, 240 / 2, 320 / 2, 0);
			
			cursor.draw(g, 0, 0, 0);
			
			/** bars closing in from top and bottom */
			if (gameOver)
			{
				
				// The bars grow 10 pixels per paint, so they meet at the centre after 16 calls.
				if (barHeight < 160)
					barHeight += 10;

				g.setColor(0x000000);
				g.fillRect(0,0, 240, barHeight);
				g.fillRect(0, 320 - barHeight, 240, barHeight);
					
				// At 160 both edges are equal, so the grey lines are still drawn on the frame
				// where the bars meet.
				if (barHeight <= 320-barHeight)
				{
					g.setColor(128, 128, 128);
					BaseCanvas.drawLine(g, 0, barHeight, 240, barHeight);
					BaseCanvas.drawLine(g, 0, 320-barHeight, 240, 320-barHeight);
				}
				
				if (barHeight >= 160)
					finished = true;
			}
		}
		
		if(finishing)
		{
			// The panel is anchored to the character's position plus the current frame's y offset.
			canvas.paintPanel(g, characterX, characterY + character.getCurrentFrame().getY(0));
			}
		
		if(onTitle)
		{
			titleSprite.draw(g, 240 / 2, 0, 0);
			// The scrolling label and the prompt appear only once the title animation reaches its
			// last frame.
			if(titleSprite.getFrameIndex() == titleSprite.getFrameCount() - 1)
			{
				GameScreen.controller.drawScrollingLabel(g, titleFrame, GameScreen.controller.fontTitle, 240 / 2 + titleSheet.getFrame(12).getX(0) + titleSheet.getFrame(12).getWidth(0) / 2,  10 + titleSheet.getFrame(12).getY(0), 3 * titleSheet.getFrame(12).getWidth(0) / 4,3 *  titleSheet.getFrame(12).getHeight(0) / 4, 17);
				GameScreen.controller.drawText(g, "TAP HERE", 100, 240 / 2, 320 - 20, 17, 1);
			}
		}	
		if(canvas.pauseRequested)
		{
			GameScreen.controller.hintSprite.update(canvas.tickCount);
			GameScreen.controller.hintSprite.paint(g);
			
			// Frame index above 1 of hint animation 10 ends the pause request and switches to
			// scene 9 with exit state 4.
			if(GameScreen.controller.hintSprite.getAnimation() == 10 && GameScreen.controller.hintSprite.getFrameIndex() > 1)
			{
				canvas.exitState = 4;
				canvas.nextScene = 9;
				GameScreen.controller.resetState();
				canvas.reset();				
				canvas.pauseRequested = false;
			}		
		}
	}
	
	
}
