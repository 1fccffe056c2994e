/*
 * Models a level monster drawn either from a fixed Frame or from an animated Sprite, depending on
 * which constructor built it. paint subtracts the given offsets from the position and draws
 * nothing in state 4. update advances the Sprite and then runs a per-type state machine keyed on
 * phase. That machine reads the player's sprite sequence, position and state from GameScreen and
 * writes back scroll offsets, sweep counters and flags. Types 2, 11 and 18 patrol on shared
 * 90-count GameScreen counters, while most other types map phase to a sequence and drop phase back
 * to 0 unless the player is in a type-specific state.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Monster {
    /**
     * Drawn by paint whenever state is not 2, 3, 5 or 4.
     */
    Frame sprite;
    /**
     * Every constructor sets this to null.
     */
    Bounds hitArea;
    /**
     * World coordinates; update subtracts GameScreen.offsetX/offsetY from them before comparing
     * with the player's position.
     */
    short posX;
    short posY;
    /**
     * Selects the starting sequence in the animated constructor and the branch taken in update.
     */
    byte type;
    /**
     * 4 hides the monster and stops update for types 2, 11, 18, 35 and 36; 2, 3 and 5 make paint
     * use animation; 5 starts the death sequence for types 2 and 18.
     */
    byte state;
    byte variant;
    /**
     * Set only by the animated constructor; update always dereferences it, and paint does in
     * states 2, 3 and 5 and for the type 2 overlay.
     */
    Sprite animation;
    /**
     * Per-type mode; for types 2, 11 and 18, 0 faces the player, 1 sets a fixed sequence and pulls
     * the scroll offsets, 3 sweeps forward and 4 sweeps back.
     */
    byte phase;

    /**
     * Return value of animation.advance for the current tick; the death and random pause sequences
     * move on once it is false.
     */
    boolean collided;
    /**
     * Created only by the animated constructor; randomInt needs it.
     */
    Random random;

    /**
     * Static monster: no Sprite or Random is created, so update and states 2, 3 and 5 cannot be
     * used with it.
     */
    public Monster(byte type, Frame sprite, short posX, short posY, byte state, byte variant)
    {
        this.type = type;
        this.sprite = sprite;
        hitArea = null;
        this.posX = posX;
        this.posY = posY;
        this.state = state;
        this.variant = variant;
    }
    
    /**
     * Animated monster. Each type starts on its own sequence. Types 2, 11 and 18 also start in
     * phase 3 and zero the shared GameScreen counter their sweep runs on (rohanSweep, rahulSweep,
     * priyankaSweep). A second monster of the same type therefore restarts the first one's sweep.
     */
    public Monster(byte type, SpriteData spriteData, short posX, short posY, byte state)
    {
        this.type = type;
        this.hitArea = null;
        this.animation = new Sprite(spriteData);
        this.posX = posX;
        this.posY = posY;
        this.state = state;
        this.phase = 0;
        
        this.collided = false;
        this.random = new Random();

        switch (type) 
        {
            case 2:
                this.animation.setSequence(0);
                phase = 3;
                GameScreen.rohanSweep = 0;
                return;
            case 11:
                this.animation.setSequence(2);
                this.phase = 3;
                GameScreen.rahulSweep = 0;
                break;
            case 3:
                this.animation.setSequence(0);
                return;
            case 4:
                this.animation.setSequence(0);
                return;
            case 6:
                this.animation.setSequence(0);
                return;
            case 7:
                this.animation.setSequence(0);
                return;
            case 8:
                this.animation.setSequence(2);
                return;
            case 10:
                this.animation.setSequence(0);
                return;
            case 18:
                this.animation.setSequence(2);
                this.phase = 3;
                GameScreen.priyankaSweep = 0;
                return;
            case 35:
                this.animation.setSequence(0);
                return;
            case 36:
                this.animation.setSequence(2);
                return;
            default:
                break;
        }
    }

    /**
     * Frame-only monster; type, state and variant stay 0, so paint takes the Frame path.
     */
    public Monster(Frame sprite, short posX, short posY)
    {
        this.sprite = sprite;
        hitArea = null;
        this.posX = posX;
        this.posY = posY;
    }

    /**
     * i and j are subtracted from the world position, e.g. posX 300 with i 120 draws at x 180.
     */
    public void paint(Graphics g, int i, int j)
    {
        if (state == 4)
        {
            return;
        }
        if ((state == 2 || state == 5) || state == 3)
        {
            animation.draw(g, posX - i, posY - j, 0);
        } else
        {
            sprite.draw(g, posX - i, posY - j, 0);
        }
        // In the demo, before control or dating, type 2 gets an overlay centred on its first
        // frame's width and 15 pixels above its top.
        if (type == 2 && GameScreen.inDemo && (GameScreen.hasControl == false) && (GameScreen.datingActive == false))
        {
            GameScreen.bossAnim.draw(g, (posX + animation.getWidth(0) / 2) - i, (posY - j) - 15, 0);
        }
    }

    /**
     * Each tick advances the Sprite, records what advance returns in collided, then runs the
     * branch for this type.
     */
    public void update()
    {
        collided = animation.advance(GameScreen.tickCount);
        switch (type) 
        {
            case 2:
                if (state == 4)
                {
                    return;
                }
                // Death: the first tick switches to sequence 8 and returns; later ticks wait for
                // advance to return false, then set state 4 and GameScreen.ready, after which the
                // check above ends every update.
                if (state == 5)
                {
                    if (animation.getSequence() != 8)
                    {
                        animation.setSequence(8);
                        return;
                    }
                    if (!collided)
                    {
                        state = 4;
                        GameScreen.ready = true;
                    }
                    return;
                }
                if (phase == 0)
                {
                    // The player's position is compared with the monster's on-screen box (posX -
                    // offsetX, first frame's size). With the player's sequence 2, 3, 5 or 6: left
                    // of the box gives 6, right of it 7, above its bottom 5, otherwise 4. With 1,
                    // 4, 7 or 8 only the vertical test applies; any other sequence leaves the
                    // animation alone. Example: posX 400, offsetX 300 and player x 80 give 6.
                    if (GameScreen.player.sprite.getSequence() != 4 && GameScreen.player.sprite.getSequence() != 1 && GameScreen.player.sprite.getSequence() != 8 && GameScreen.player.sprite.getSequence() != 7)
                    {
                        if ((GameScreen.player.sprite.getSequence() == 2 || GameScreen.player.sprite.getSequence() == 3) || GameScreen.player.sprite.getSequence() == 5 || GameScreen.player.sprite.getSequence() == 6)
                        {
                            if (GameScreen.player.posX < (posX - GameScreen.offsetX))
                            {
                                if (animation.getSequence() != 6)
                                {
                                    animation.setSequence(6);
                                }
                            } else
                            if (GameScreen.player.posX > (posX + animation.getWidth(0)) - GameScreen.offsetX)
                            {
                                if (animation.getSequence() != 7)
                                {
                                    animation.setSequence(7);
                                }
                            } else
                            if (GameScreen.player.posY < (posY + animation.getHeight(0)) - GameScreen.offsetY)
                            {
                                if (animation.getSequence() != 5)
                                {
                                    animation.setSequence(5);
                                }
                            } else
                            if (animation.getSequence() != 4)
                            {
                                animation.setSequence(4);
                            }
                        }
                    } else
                    if (GameScreen.player.posY < (posY + animation.getHeight(0)) - GameScreen.offsetY)
                    {
                        if (animation.getSequence() != 5)
                        {
                            animation.setSequence(5);
                        }
                    } else
                    if (animation.getSequence() != 4)
                    {
                        animation.setSequence(4);
                    }
                } else
                if (animation.getSequence() != 3 && phase == 1)
                {
                    animation.setSequence(3);
                    GameScreen.offsetX = GameScreen.offsetX < posX - 100 ? posX - 100: GameScreen.offsetX;
                    GameScreen.offsetY = GameScreen.offsetY < posY - 120 ? posY - 120: GameScreen.offsetY;
                } else
                if (animation.getSequence() != 2 && animation.getSequence() != 1 && phase == 4)
                {
                    animation.setSequence(1);
                } else
                if (animation.getSequence() != 2 && animation.getSequence() != 0 && phase == 3)
                {
                    animation.setSequence(0);
                }
                // Move back and forth vertically, one step every third tick
                if (phase == 4 && !GameScreen.rohanDating)
                {
                    // rohanSweep runs between 0 and 90, and a move happens only on multiples of 3.
                    // Each leg is therefore 30 steps of GameScreen.sweepStep pixels (60 px when
                    // sweepStep is 2), and the two legs cancel out.
                    if (GameScreen.rohanSweep > 0)
                    {
                        if (GameScreen.rohanSweep % 3 == 0)
                        {
                            posY -= GameScreen.sweepStep;
                        }
                        GameScreen.rohanSweep--;
                    } else
                    {
                        // When the backward leg reaches 0 the phase becomes 3 and the block below
                        // runs in the same tick, so the forward leg starts at once.
                        phase = 3;
                    }
                }
                // Each tick has one chance in 101 of starting sequence 2, which halts the counter
                // and movement until advance returns false; then sequence 4 is set, and the check
                // above turns it into 0 on the next tick. At rohanSweep 90 the tick only switches
                // to phase 4, without moving.
                if (phase == 3 && !GameScreen.rohanDating)
                {
                    if (GameScreen.rohanSweep < 90)
                    {
                        if (!collided && animation.getSequence() == 2)
                        {
                            animation.setSequence(4);
                        } else
                        if (animation.getSequence() != 2)
                        {
                            if (randomInt(0, 100) == 10)
                            {
                                animation.setSequence(2);
                            }
                            if (GameScreen.rohanSweep % 3 == 0)
                            {
                                posY += GameScreen.sweepStep;
                            }
                            GameScreen.rohanSweep++;
                        }
                    } else
                    {
                        phase = 4;
                    }
                }
                // Sequence 3 lasts past this tick only while the player's state is 24; otherwise
                // it is replaced at once by 5 (player above the monster's bottom) or 4, and phase
                // 1 sets 3 again on the next tick.
                if (GameScreen.player.state == 24 || animation.getSequence() != 3)
                {
                    break;
                }
                if (GameScreen.player.posY < (posY + animation.getHeight(0)) - GameScreen.offsetY)
                {
                    animation.setSequence(5);
                    break;
                }
                animation.setSequence(4);
                break;
            case 11: 
                if (state == 4)
                {
                    return;
                }
                // Writes its bottom edge to GameScreen.rohanBottom on every tick in which it is
                // not hidden.
                GameScreen.rohanBottom = posY + animation.getHeight(0);
                if (phase == 0)
                {
                    // Faces the player horizontally while the player's sequence is 1 to 8: 4 when
                    // the player is left of the monster's left screen edge, otherwise 3.
                    if ((GameScreen.player.sprite.getSequence() == 2 
                            || GameScreen.player.sprite.getSequence() == 3 
                            || GameScreen.player.sprite.getSequence() == 5 
                            || GameScreen.player.sprite.getSequence() == 6 
                            || GameScreen.player.sprite.getSequence() == 4
                            || GameScreen.player.sprite.getSequence() == 1 
                            || GameScreen.player.sprite.getSequence() == 8 
                            || GameScreen.player.sprite.getSequence() == 7))
                    {
                        if (GameScreen.player.posX < posX - GameScreen.offsetX)
                        {
                            if (animation.getSequence() != 4)
                            {
                                animation.setSequence(4);
                            }
                        } else
                        if (animation.getSequence() != 3)
                        {
                            animation.setSequence(3);
                        }
                    }
                } else
                if (animation.getSequence() != 1 && phase == 1)
                {
                    GameScreen.offsetX = GameScreen.offsetX < posX - 100 ? posX - 100: GameScreen.offsetX;
                    GameScreen.offsetY = GameScreen.offsetY < posY - 120 ? posY - 120: GameScreen.offsetY;
                    animation.setSequence(1);
                } else
                if (animation.getSequence() != 5 && animation.getSequence() != 0 && phase == 4)
                {
                    animation.setSequence(0);
                } else
                if (animation.getSequence() != 5 && animation.getSequence() != 2 && phase == 3)
                {
                    animation.setSequence(2);
                }
                // Move back and forth horizontally, one step every third tick
                if (phase == 4 && !GameScreen.rahulDating)
                {
                    // Same 90-count sweep as type 2, but on posX with rahulSweep, and paused while
                    // GameScreen.rahulDating is set.
                    if (GameScreen.rahulSweep > 0)
                    {
                        if (GameScreen.rahulSweep % 3 == 0)
                        {
                            posX -= GameScreen.sweepStep;
                        }
                        GameScreen.rahulSweep--;
                    } else
                    {
                        phase = 3;
                    }
                }
                // Sequence 5 stops the count and movement until advance returns false, then
                // sequence 3 is set.
                if (phase == 3 && !GameScreen.rahulDating)
                {
                    if (GameScreen.rahulSweep < 90)
                    {
                        if (!collided && animation.getSequence() == 5)
                        {
                            animation.setSequence(3);
                        } else
                        if (animation.getSequence() != 5)
                        {
                            if (randomInt(0, 100) == 10)
                            {
                                animation.setSequence(5);
                            }
                            if (GameScreen.rahulSweep % 3 == 0)
                            {
                                posX += GameScreen.sweepStep;
                            }
                            GameScreen.rahulSweep++;
                        }
                    } else
                    {
                        phase = 4;
                    }
                }
                // Sequence 1 survives only while the player's state is 24; otherwise 4 when the
                // player is left of the monster's right screen edge, else 3. This test uses the
                // right edge, where phase 0 uses the left edge.
                if (GameScreen.player.state == 24 || animation.getSequence() != 1)
                {
                    break;
                }
                if (GameScreen.player.posX < (posX + animation.getWidth(0)) - GameScreen.offsetX)
                {
                    animation.setSequence(4);
                    break;
                }
                animation.setSequence(3);
                break;

            // Works like type 11, with these differences: it dies through sequence 6 and then sets
            // GameScreen.cancelRequested, writes its bottom edge to GameScreen.priyankaBottom, and
            // sweeps on priyankaSweep while GameScreen.priyankaDating is clear.
            case 18:
                if (state == 4)
                {
                    return;
                }
                if (state == 5)
                {
                    if (animation.getSequence() != 6)
                    {
                        animation.setSequence(6);
                        return;
                    }
                    if (!collided)
                    {
                        GameScreen.cancelRequested = true;
                        state = 4;
                    }
                    return;
                }
                // Written after the state checks, so a dying or hidden monster stops updating
                // priyankaBottom.
                GameScreen.priyankaBottom = posY + animation.getHeight(0);
                if (phase == 0)
                {
                    if (GameScreen.player.sprite.getSequence() == 2 
                        || GameScreen.player.sprite.getSequence() == 3 
                        || GameScreen.player.sprite.getSequence() == 5 
                        || GameScreen.player.sprite.getSequence() == 6 
                        || GameScreen.player.sprite.getSequence() == 4 
                        || GameScreen.player.sprite.getSequence() == 1 
                        || GameScreen.player.sprite.getSequence() == 8 
                        || GameScreen.player.sprite.getSequence() == 7)
                    {
                        if (GameScreen.player.posX < posX - GameScreen.offsetX)
                        {
                            if (animation.getSequence() != 4)
                            {
                                animation.setSequence(4);
                            }
                        } else
                        if (animation.getSequence() != 3)
                        {
                            animation.setSequence(3);
                        }
                    }
                } else
                if (animation.getSequence() != 1 && phase == 1)
                {
                    GameScreen.offsetX = GameScreen.offsetX < posX - 100 ? posX - 100: GameScreen.offsetX;
                    GameScreen.offsetY = GameScreen.offsetY < posY - 120 ? posY - 120: GameScreen.offsetY;
                    animation.setSequence(1);
                } else
                if (animation.getSequence() != 7 && animation.getSequence() != 0 && phase == 4)
                {
                    animation.setSequence(0);
                } else
                if (animation.getSequence() != 7 && animation.getSequence() != 2 && phase == 3)
                {
                    animation.setSequence(2);
                }
                if (phase == 4 && !GameScreen.priyankaDating)
                {
                    if (GameScreen.priyankaSweep > 0)
                    {
                        if (GameScreen.priyankaSweep % 3 == 0)
                        {
                            posX -= GameScreen.sweepStep;
                        }
                        GameScreen.priyankaSweep--;
                    } else
                    {
                        phase = 3;
                    }
                }
                // Sequence 7 is this type's random pause, handled like sequence 5 of type 11.
                if (phase == 3 && !GameScreen.priyankaDating)
                {
                    if (GameScreen.priyankaSweep < 90)
                    {
                        if (!collided && animation.getSequence() == 7)
                        {
                            animation.setSequence(3);
                        } else
                        if (animation.getSequence() != 7)
                        {
                            if (randomInt(0, 100) == 10)
                            {
                                animation.setSequence(7);
                            }
                            if (GameScreen.priyankaSweep % 3 == 0)
                            {
                                posX += GameScreen.sweepStep;
                            }
                            GameScreen.priyankaSweep++;
                        }
                    } else
                    {
                        phase = 4;
                    }
                }
                if (GameScreen.player.state == 24 || animation.getSequence() != 1)
                {
                    break;
                }
                if (GameScreen.player.posX < (posX + animation.getWidth(0)) - GameScreen.offsetX)
                {
                    animation.setSequence(4);
                    break;
                }
                animation.setSequence(3);
                break;
            case 8:
                // Phase 0 shows sequence 2 and phase 1 shows sequence 1.
                if (animation.getSequence() != 2 && phase == 0)
                {
                    animation.setSequence(2);
                } else
                if (animation.getSequence() != 1 && phase == 1)
                {
                    animation.setSequence(1);
                }
                // Phase survives only while the player's state is 22; otherwise it is reset to 0
                // at the end of every tick, so a phase 1 set between updates shows sequence 1 for
                // a single tick.
                if (GameScreen.player.state == 22)
                {
                    break;
                }
                phase = 0;
                return;
            case 10:
                // Three independent checks, so phase 2 is handled too; the player-state hold is 22
                // as for type 8.
                if (animation.getSequence() != 0 && phase == 0)
                {
                    animation.setSequence(0);
                }
                if (animation.getSequence() != 1 && phase == 1)
                {
                    animation.setSequence(1);
                }
                if (animation.getSequence() != 2 && phase == 2)
                {
                    animation.setSequence(2);
                }
                if (GameScreen.player.state == 22)
                {
                    break; 
                }
                phase = 0;
                return;
            case 35:
                if (state == 4)
                {
                    return;
                }
                // Phase 0 shows 0 and phase 1 shows 1, held while the player's state is 26.
                if (animation.getSequence() != 0 && phase == 0)
                {
                    animation.setSequence(0);
                } else
                if (animation.getSequence() != 1 && phase == 1)
                {
                    animation.setSequence(1);
                }
                if (GameScreen.player.state == 26)
                {
                    break;
                }
                phase = 0;
                return;
            case 36:
                if (state == 4)
                {
                    return;
                }
                // Like type 35 but with sequences 2 and 3.
                if (animation.getSequence() != 2 && phase == 0)
                {
                    animation.setSequence(2);
                } else
                if (animation.getSequence() != 3 && phase == 1)
                {
                    animation.setSequence(3);
                }
                if (GameScreen.player.state == 26)
                {
                    break;
                }
                phase = 0;
                return;
            case 4:
                // Phase 1 shows sequence 4; the phase is held only while the player's state is 21.
                if (animation.getSequence() != 0 && phase == 0)
                {
                    animation.setSequence(0);
                } else
                if (animation.getSequence() != 4 && phase == 1)
                {
                    animation.setSequence(4);
                }
                if (GameScreen.player.state == 21)
                {
                    break;
                }
                phase = 0;
                return;
            case 6:
                // Types 6 and 3 only restore sequence 0 in phase 0 and never reset phase here.
                if (animation.getSequence() != 0 && phase == 0)
                {
                    animation.setSequence(0);
                    return;
                }
                break;
            case 3:
                if (animation.getSequence() != 0 && phase == 0)
                {
                    animation.setSequence(0);
                    return;
                }
                break;
            case 7:
                // Phase 1 shows sequence 1, held while the player's state is 23.
                if (animation.getSequence() != 0 && phase == 0)
                {
                    animation.setSequence(0);
                } else
                if (animation.getSequence() != 1 && phase == 1)
                {
                    animation.setSequence(1);
                }
                if (GameScreen.player.state == 23)
                {
                    break;
                }
                phase = 0;
                return;
            // These types, and any type not listed, only advance their animation.
            case 5:
            case 9:
            default:
                return;
        }
    }

    // Random value between i and j, both inclusive
    public int randomInt(int i, int j)
    {
        // Math.abs folds the signed remainder into range: for randomInt(0, 100) the span is 101,
        // nextInt() % 101 lies in -100..100, and abs gives 0..100, so 10 comes up about once in
        // 101 calls.
        return Math.abs(random.nextInt() % (j + 1 - i)) + i;
    }
}
