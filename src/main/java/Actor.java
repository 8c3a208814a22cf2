/*
 * Runs every in-game actor (characters, static objects and short-lived effects) as one class, and
 * the kind field (0, 1 or 2) selects which tables and branches apply. Static tables describe frame
 * boxes, animation steps, object records and effect sprites, and all instances share them. The
 * four load methods must fill these tables before spawn, readState or paint index them. tick
 * drives character AI or effect flight, advance applies queued damage, type chains and timers, and
 * paint draws the result shifted by GameScreen2's scroll offsets. Actors reach each other only
 * through the shared actorBuckets lists and GameScreen2's static state: player, endTimer, the HUD
 * dirty flags and addSprite for actors created mid-step.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Members used here without a definition in this class, such as randomInt, stateTicks, playTrack,
 * vibrate, getImage, saveData, screenWidth, bottomY and the image overload of drawFrame, come from
 * Game.
 */
public final class Actor extends Game {
    /**
     * Base ammo added per pickup, indexed by ammo type, which is also the weapon mode; hitBy
     * scales it by (2 + saveData[2]) / 2.
     */
    public static int[] rewardValues;
    /**
     * Damage per hit, indexed by weapon mode: findTarget adds pushValues[mode] to a struck
     * character, and markTargets assigns pushValues[1] to everything inside an explosion.
     */
    public static int[] pushValues;
    /**
     * Ticks a character must wait between attacks, indexed by weapon mode; think compares its
     * timer against this.
     */
    public static int[] delays;
    /**
     * Length of the attack ray per weapon mode; findTarget shortens it by 56/91 for up and down
     * shots.
     */
    public static int[] ranges;
    /**
     * Scales enemy attack delays, but the division by 100 happens first, so 100..199 keep the
     * delay, 200..299 double it and anything under 100 turns it into zero.
     */
    public static int speedPercent;
    /**
     * Sideways tolerance of the mode-1 ray in findTarget; other modes use 5.
     */
    private static int pushRadius;
    /**
     * Starting health per character type. It is also the scale for the stagger roll and the
     * half-health walk choice in think.
     */
    public static int[] maxHealth;
    /**
     * Object a character of the given type leaves when it dies, or -1 for none; onDeath indexes it
     * by typeId, so only types 0..6 are covered.
     */
    private static int[] spawnTypes;
    /**
     * Per character table: element 0 is the image id, then ten ints per box. Fields 1..4 go to
     * drawFrame, 3, 5 and 6 give width, height and depth, and 7..10 give the attack point's x
     * offset, extent, y offset and direction (negative for none). A box number at or above the box
     * count selects the mirrored copy of box number minus count.
     */
    public static int[][] frameBoxes;
    /**
     * Per character and frame row, a flat list of (box, dx, dy) triplets, one per sub-frame. Rows
     * come in fours by direction (row % 4: 0 left, 1 up, 2 right, 3 down), and a null row means
     * the character lacks that animation.
     */
    public static int[][][] frameMoves;
    /**
     * Eight ints per object type: image id, four drawFrame source values, with width in 3, height
     * in 5, depth in 6, and in 7 the type it turns into when broken (negative removes it).
     */
    public static int[][] objectInfo;
    /**
     * Five ints per effect id: image id, then the four values drawSprite hands to drawFrame; field
     * 3 also sets the explosion radius in animate.
     */
    public static int[][] effectInfo;
    /**
     * Shared actor lists, each ended by the first null. Buckets 3 and up are solid for collision
     * and targeting, bucket 1 holds items the player can collect, and buckets 4 and 5 are the
     * target pools for enemies and for the others.
     */
    public static Actor[][] actorBuckets;
    /**
     * Last key code pressed, read only by the player's think. Codes 55 and 57 are cleared once
     * used; the others stay until onKeyReleased, so holding a direction keeps walking.
     */
    public static int pendingKey;
    /**
     * When set, paint draws each actor's box outline in place of its sprite.
     */
    public static boolean debugView;

    /**
     * Left edge in level pixels.
     */
    public int posX;
    /**
     * Bottom edge in level pixels; moveTo treats posY - height + 1 as the top row, and depth
     * extends the drawn box above that.
     */
    public int posY;
    /**
     * Height above the ground: it lifts effect sprites in paint, and for type 6 it counts toward
     * the off-screen test in chooseMove.
     */
    public int elevation;
    public int width;
    public int height;
    public int depth;
    /**
     * Damage queued during a step. advance applies it to characters after the shield and discards
     * it for objects.
     */
    public int damage;
    /**
     * Damage of the last hit before the shield absorbed it; knockback moves min(lastDamage, 5)
     * pixels.
     */
    public int lastDamage;
    /**
     * Pending knockback direction (0 left, 1 up, 2 right, 3 down) or -1; think consumes it. For
     * objects it records the side a blast came from.
     */
    public int facing;
    /**
     * Alert flag set by markNearbyActors. It widens findNearestTarget's radius from 100 to 180 and
     * drops the 4x weighting there.
     */
    public boolean nearby;
    /**
     * Line colour used when paint draws a type-20 effect.
     */
    public int color;
    /**
     * For effects, passed in the anchor position of drawFrame through drawSprite.
     */
    public int frame;
    /**
     * For effects, passed as drawFrame's last argument; 1 selects the mirrored sprite for
     * rightward mode-2 shots.
     */
    private int flag;
    public int kind;
    /**
     * Row into frameBoxes and frameMoves. It equals typeId except for type 2, whose table is read
     * from saved state.
     */
    public int charIndex;
    public int typeId;
    public int frameIndex;
    private int subFrame;
    /**
     * Waypoints as x,y pairs for patrolling characters; for a mode-1 shell it holds the single
     * landing point.
     */
    private int[] path;
    /**
     * Countdown between waypoints; type 6 uses it for its sweep timing instead.
     */
    private int idleTimer;
    private int pathIndex;
    /**
     * Ammo per weapon mode, allocated by spawn for type 0; mode 2 never consumes it, and hitBy
     * skips refills while it is null.
     */
    public int[] counts;
    /**
     * Weapon mode 0..5 indexing delays, ranges, pushValues and the ammo counts.
     */
    public int mode;
    /**
     * Ticks since the last attack; think resets it to 0 on firing.
     */
    private int timer;
    /**
     * For objects, a countdown decremented by advance, so a broken object cannot break again until
     * it reaches 0.
     */
    public int health;
    public int shield;
    /**
     * For dropped objects, steps during which paint hides them and hitBy ignores them.
     */
    private int cooldown;
    public boolean removed;

    static {
        Actor.rewardValues = new int[] { 1, 2, 0, 15, 10, 5 };
        Actor.pushValues = new int[] { 1, 4, 1, 2, 3, 5 };
        Actor.delays = new int[] { 1, 7, 2, 2, 2, 3 };
        Actor.ranges = new int[] { 10, 60, 80, 150, 150, 150 };
        Actor.speedPercent = 100;
        Actor.pushRadius = 10;
        // Only types 0 and 1 leave object 26 behind; index 6 is the last entry, so onDeath cannot
        // take a typeId above 6.
        Actor.spawnTypes = new int[] { 26, 26, -1, -1, -1, -1, -1 };
        Actor.debugView = false;
    }

    /**
     * Turns this actor into a character of type obj drawn from table chr, standing in sub-frame 0
     * of row 0; frameMoves, frameBoxes and maxHealth must already be loaded.
     */
    public final void spawn(int x, int y, int obj, int chr) {
        this.removed = false;
        this.kind = 0;
        this.typeId = obj;
        this.posX = x;
        this.posY = y;
        this.charIndex = chr;
        this.frameIndex = 0;
        this.subFrame = 0;
        // A box id at or above the box count names the mirrored copy, so it is folded back before
        // its size fields are read.
        int chrId = Actor.frameMoves[chr][this.frameIndex][this.subFrame * 3];
        if (chrId >= Actor.frameBoxes[chr].length / 10) {
            chrId -= Actor.frameBoxes[chr].length / 10;
        }
        // Box fields 3, 5 and 6 hold width, height and depth; width and height are also the
        // source-rectangle size passed to drawFrame.
        this.width = Actor.frameBoxes[chr][3 + chrId * 10];
        this.height = Actor.frameBoxes[chr][5 + chrId * 10];
        this.depth = Actor.frameBoxes[chr][6 + chrId * 10];
        this.timer = 0;
        this.mode = 0;
        this.facing = -1;
        this.health = Actor.maxHealth[obj];
        // Type 0 is the player: default mode 2, zeroed ammo and a shield of 10.
        if (obj == 0) {
            this.mode = 2;
            this.counts = new int[6];
            for (int i = 0; i < this.counts.length; ++i) {
                this.counts[i] = 0;
            }
            this.shield = 10;
        }
        // Type 6 starts 36 above ground; readState sets the same value.
        if (obj == 6) {
            this.elevation = 36;
        }
        else {
            this.elevation = 0;
        }
        this.nearby = false;
    }

    /**
     * Turns this actor into object obj. advance also calls it to replace a broken object in place,
     * which resets cooldown and facing but leaves health alone.
     */
    public final void spawnObject(int x, int y, int obj) {
        this.removed = false;
        this.kind = 1;
        this.typeId = obj;
        this.posX = x;
        this.posY = y;
        this.width = Actor.objectInfo[obj][3];
        this.height = Actor.objectInfo[obj][5];
        this.depth = Actor.objectInfo[obj][6];
        this.cooldown = 0;
        this.facing = -1;
    }

    /**
     * Places effect eff at ground point (x, y), lifted by h. Effects have a zero-size box, so the
     * collision code sees nothing of them.
     */
    public final void spawnEffect(int x, int y, int h, int eff) {
        this.removed = false;
        this.kind = 2;
        this.typeId = eff;
        this.posX = x;
        this.posY = y;
        this.elevation = h;
        this.width = 0;
        this.height = 0;
        this.depth = 0;
        this.flag = 0;
        if (eff == 7 || eff == 8 || eff == 9 || (eff >= 12 && eff != 20)) {
            this.vibrate();
        }
        if (eff == 7 || eff == 12 || eff == 15) {
            this.stopMusic();
            this.playTrack(8);
        }
    }

    /**
     * Objects do nothing here and change only in advance.
     */
    public final void tick() {
        if (this.kind == 0) {
            this.think();
        }
        else if (this.kind == 2) {
            this.animate();
        }
    }

    /**
     * Runs once per step after tick. For effects it walks the multi-stage chains 12→13→100→14 and
     * 15→16→101→102→17, and 3→4. Ids 5..9 are kept (animate drives them), and any other id is
     * removed.
     */
    public final void advance() {
        if (this.kind == 2) {
            if (this.typeId == 12) {
                this.typeId = 13;
            }
            else if (this.typeId == 13) {
                this.typeId = 100;
            }
            else if (this.typeId == 100) {
                this.typeId = 14;
            }
            else if (this.typeId == 15) {
                this.typeId = 16;
            }
            else if (this.typeId == 16) {
                this.typeId = 101;
            }
            else if (this.typeId == 101) {
                this.typeId = 102;
            }
            else if (this.typeId == 102) {
                this.typeId = 17;
            }
            else if (this.typeId == 3) {
                this.typeId = 4;
            }
            else if (this.typeId < 5 || this.typeId > 9) {
                this.removed = true;
            }
            if (!this.removed) {
                // Each surviving stage vibrates again, so a chained effect shakes on every step it
                // lasts.
                if (this.typeId == 7 || this.typeId == 8 || this.typeId == 9 || (this.typeId >= 12 && this.typeId != 20)) {
                    this.vibrate();
                }
            }
        }
        else if (this.kind == 0) {
            // The shield absorbs damage first. For example, shield 10 and damage 4 leave shield 6
            // and no health loss. Damage 14 empties the shield and takes 4 health. Damage applies
            // only while the level end has not begun (endTimer < 0).
            if (this.damage > 0 && GameScreen2.endTimer < 0) {
                this.lastDamage = this.damage;
                if (this.shield > this.damage) {
                    this.shield -= this.damage;
                    this.damage = 0;
                    if (GameScreen2.player == this) {
                        GameScreen2.hudDirtyShield = true;
                    }
                }
                else {
                    this.damage -= this.shield;
                    if (GameScreen2.player == this && this.shield > 0) {
                        GameScreen2.hudDirtyShield = true;
                    }
                    this.shield = 0;
                }
                if (GameScreen2.player == this && this.damage > 0) {
                    GameScreen2.hudDirtyHealth = true;
                }
                // Health floors at 0, and think treats 0 as death on its next run.
                this.health = Math.max(this.health - this.damage, 0);
                this.damage = 0;
            }
        }
        else if (this.kind == 1) {
            // Objects count cooldown and health down once per step, which makes health a timer; a
            // broken object gets health 2.
            if (this.cooldown > 0) {
                --this.cooldown;
            }
            if (this.health > 0) {
                --this.health;
            }
            // Types 42..44 flicker at random, and 28/29 and 36/37 alternate every 4 stateTicks,
            // the same phase for every object.
            if (this.typeId >= 42 && this.typeId <= 44) {
                this.typeId = 42 + randomInt(3);
            }
            if (this.typeId == 28 || this.typeId == 29) {
                this.typeId = 28 + Math.abs(stateTicks / 4 % 2);
            }
            else if (this.typeId == 36 || this.typeId == 37) {
                this.typeId = 36 + Math.abs(stateTicks / 4 % 2);
            }
            else if (this.typeId == 62 || this.typeId == 61) {
                // A 61/62 object near the top (posY at most 40) shows 61 while the player's top
                // edge is within 30 px of its y, and 62 otherwise.
                if (this.posY <= 40) {
                    if (Math.abs(GameScreen2.player.posY - GameScreen2.player.height - this.posY) < 30) {
                        this.typeId = 61;
                    }
                    else {
                        this.typeId = 62;
                    }
                }
                else {
                    this.typeId = 62;
                }
            }
            else if (this.damage >= 4 && this.typeId != Actor.objectInfo[this.typeId][7] && this.health <= 0) {
                if (Actor.objectInfo[this.typeId][7] < 0) {
                    this.removed = true;
                }
                else {
                    int next = Actor.objectInfo[this.typeId][7];
                    // A type-48 result hit from the right side (facing 2) becomes 49 instead.
                    if (next == 48 && this.facing == 2) {
                        ++next;
                    }
                    this.spawnObject(this.posX, this.posY, next);
                    this.health = 2;
                    if (this.typeId < 29) {
                        this.removed = true;
                        final Actor fx = new Actor();
                        fx.spawnObject(this.posX, this.posY, this.typeId);
                        GameScreen2.addSprite(fx, 0);
                    }
                    else if (this.typeId == 48 && this.facing == 2) {
                        ++this.typeId;
                    }
                    this.facing = -1;
                }
            }
            // Queued damage on objects is dropped every step, whether or not it broke anything.
            this.damage = 0;
        }
    }

    public static final boolean isEnemy(final int type) {
        // Types 0 and 1 form one side and every other type the other.
        return type != 0 && type != 1;
    }

    /**
     * Runs one character step. It picks a wanted frame row from input, a stagger roll or AI, then
     * continues or switches the animation, applies knockback, moves through moveTo and, while
     * attacking, fires through findTarget. newFrame is -1 when nothing is requested, -2 when a
     * staggered enemy must hold its pose, otherwise a row index.
     */
    private final void think() {
        ++this.timer;
        int newFrame = -1;
        int direction = -1;
        // Group base of the current row: frameIndex 14 is group 12 facing right (14 % 4 = 2).
        int frame = this.frameIndex - this.frameIndex % 4;
        boolean goalSeeking = false;
        boolean fast = false;
        if (this == GameScreen2.player && GameScreen2.endTimer < 0) {
            // Direction keys map to 0 left, 1 up, 2 right, 3 down; other handled codes start
            // attacks, toggle row groups or cycle weapons.
            switch (Actor.pendingKey) {
                case 1: {
                    direction = 1;
                    break;
                }
                case 2: {
                    direction = 0;
                    break;
                }
                case 5: {
                    direction = 2;
                    break;
                }
                case 6: {
                    direction = 3;
                    break;
                }
                case 8: {
                    GameScreen2.actionMode = 0;
                    goalSeeking = true;
                    break;
                }
                // Key 51 fires the mode-1 weapon without selecting it, and only while its ammo is
                // above zero.
                case 51: {
                    if (this.counts[1] > 0) {
                        goalSeeking = true;
                        fast = true;
                        GameScreen2.actionMode = 0;
                        break;
                    }
                    break;
                }
                case 57: {
                    // Key 57 switches between row groups 0/8/12 and 24/28 through transition rows
                    // 16 and 20, keeping direction.
                    if (frame == 12 || frame == 0 || frame == 8) {
                        newFrame = 16 + this.frameIndex % 4;
                    }
                    else if (frame == 24 || frame == 28) {
                        newFrame = 20 + this.frameIndex % 4;
                    }
                    Actor.pendingKey = 0;
                    break;
                }
                case 55: {
                    // Cycles to the next mode with ammo, wrapping to 2. With counts {0,0,0,4,0,9},
                    // mode 3 goes to 5; the next press reaches 6, past the end, and lands on 2.
                    ++this.mode;
                    while (this.mode < this.counts.length && this.counts[this.mode] <= 0) {
                        ++this.mode;
                    }
                    if (this.mode >= this.counts.length) {
                        this.mode = 2;
                    }
                    Actor.pendingKey = 0;
                    GameScreen2.hudDirtyMode = true;
                    break;
                }
            }
        }
        else if (isEnemy(this.typeId) && randomInt(Actor.maxHealth[this.typeId]) >= this.health) {
            if (this.health > 0) {
                // -2 blocks both standing and new movement, so a staggered enemy follows only
                // knockback; type 6 still steers because its direction overrides it below.
                newFrame = -2;
                if (this.typeId == 6) {
                    final int[] move = this.chooseMove();
                    direction = move[0];
                    goalSeeking = (move[1] != 0);
                }
                // A stagger with no knockback pending shows effect 10 or 11, picked at random, at
                // the middle of the body.
                if (this.facing < 0) {
                    final Actor dodge = new Actor();
                    if (randomInt(2) == 1) {
                        dodge.spawnEffect(this.posX + this.width / 2, this.posY + 1, this.depth / 2 + this.height / 2, 10);
                    }
                    else {
                        dodge.spawnEffect(this.posX + this.width / 2, this.posY + 1, this.depth / 2 + this.height / 2, 11);
                    }
                    dodge.frame = 3;
                    GameScreen2.addSprite(dodge, 2);
                }
            }
        }
        else if (GameScreen2.endTimer < 0) {
            final int[] move = this.chooseMove();
            direction = move[0];
            goalSeeking = (move[1] != 0);
        }
        if (direction >= 0) {
            // Walking uses row group 8 at or below half health if the table has row 8, otherwise
            // group 0; from groups 24/28 it walks in group 24.
            if (frame == 12 || frame == 0 || frame == 8) {
                if (this.health <= Actor.maxHealth[this.typeId] / 2 && Actor.frameMoves[this.charIndex].length > 8 && Actor.frameMoves[this.charIndex][8] != null) {
                    newFrame = 8 + direction;
                }
                else {
                    newFrame = 0 + direction;
                }
            }
            else if (frame == 24 || frame == 28) {
                newFrame = 24 + direction;
            }
        }
        final int facingDir = this.frameIndex % 4;
        // Death always uses row 4 whatever the direction; the death effect is spawned only on the
        // first dying step, while frameIndex is not yet 4.
        if (this.health <= 0) {
            newFrame = 4;
            if (this.frameIndex != 4) {
                final Actor death = new Actor();
                if (this.typeId == 2) {
                    death.spawnEffect(this.posX + this.width / 2, this.posY, (this.depth + this.height) / 2, 15);
                }
                else {
                    death.spawnEffect(this.posX + this.width / 2, this.posY, (this.depth + this.height) / 2, 12);
                }
                death.frame = 3;
                GameScreen2.addSprite(death, 2);
            }
            // A table without a usable row 4 ends the character at once.
            if (4 >= Actor.frameMoves[this.charIndex].length || Actor.frameMoves[this.charIndex][4] == null || Actor.frameMoves[this.charIndex][4].length <= 0) {
                this.onDeath();
                return;
            }
        }
        // Rows 4, 16 and 20 play to the end. Group 12 keeps playing an attack under way when
        // nothing new is asked, but from sub-frame 3 on a held attack is not forced on, so the
        // restart below can begin.
        if (frame == 4 || frame == 20 || frame == 16 || (frame == 12 && newFrame < 0 && this.subFrame > 0 && (this.subFrame < 3 || !goalSeeking))) {
            newFrame = this.frameIndex;
        }
        // No request and no attack while walking means standing: row 12 with the same direction.
        if (newFrame == -1 && !goalSeeking && (frame == 0 || frame == 8)) {
            newFrame = 12 + facingDir;
        }
        // Only tables 0 and 1 restart the attack row here. Setting subFrame to 1 makes the step
        // below resume at sub-frame 2, while a fresh start from 0 goes to 1.
        if (newFrame == -1 && this.charIndex <= 1 && frame == 12 && goalSeeking) {
            int limit = Actor.delays[this.mode];
            if (this.typeId != 0) {
                // Integer division: speedPercent 100 keeps limit, 250 doubles it, and 50 makes it
                // 0 so the enemy may fire every step.
                limit *= Actor.speedPercent / 100;
            }
            if (this.timer < 0 || this.timer > limit) {
                newFrame = 12 + facingDir;
                if (this.subFrame != 0) {
                    this.subFrame = 1;
                }
            }
        }
        // Requests for rows this table lacks are dropped.
        if (newFrame >= Actor.frameMoves[this.charIndex].length) {
            newFrame = -1;
        }
        // At the last sub-frame, rows 12 and 20 return to standing in group 12, and row 16 lands
        // in group 24, both keeping direction.
        if (newFrame == this.frameIndex && this.subFrame == Actor.frameMoves[this.charIndex][this.frameIndex].length / 3 - 1) {
            if (frame == 20 || frame == 12) {
                newFrame = 12 + facingDir;
            }
            else if (frame == 16) {
                newFrame = 24 + facingDir;
            }
        }
        // Only types below 3 can be knocked back; the others drop any pending knockback.
        if (this.typeId >= 3) {
            this.facing = -1;
        }
        if (newFrame >= 0 || this.facing >= 0) {
            int tx = this.posX;
            int ty = this.posY;
            int tsub = 0;
            // Continuing a row adds the next triplet's dx and dy. Past the last triplet it wraps
            // to 0, and a finished death row ends in onDeath.
            if (newFrame == this.frameIndex) {
                tsub = this.subFrame + 1;
                if (tsub >= Actor.frameMoves[this.charIndex][this.frameIndex].length / 3) {
                    tsub = 0;
                    if (frame == 4) {
                        this.onDeath();
                        return;
                    }
                }
                tx += Actor.frameMoves[this.charIndex][this.frameIndex][tsub * 3 + 1];
                ty += Actor.frameMoves[this.charIndex][this.frameIndex][tsub * 3 + 2];
            }
            else if (newFrame >= 0) {
                tsub = 0;
                int csub = Actor.frameMoves[this.charIndex][this.frameIndex][this.subFrame * 3];
                if (csub >= Actor.frameBoxes[this.charIndex].length / 10) {
                    csub -= Actor.frameBoxes[this.charIndex].length / 10;
                }
                final int cw = Actor.frameBoxes[this.charIndex][3 + csub * 10];
                final int ch = Actor.frameBoxes[this.charIndex][5 + csub * 10];
                csub = Actor.frameMoves[this.charIndex][newFrame][0];
                if (csub >= Actor.frameBoxes[this.charIndex].length / 10) {
                    csub -= Actor.frameBoxes[this.charIndex].length / 10;
                }
                final int nw = Actor.frameBoxes[this.charIndex][3 + csub * 10];
                final int nh = Actor.frameBoxes[this.charIndex][5 + csub * 10];
                tx = this.posX + (cw - nw) / 2;
                ty = this.posY - (ch - nh) / 2;
            }
            else {
                // Knockback alone keeps the current frame and only shifts position.
                tsub = this.subFrame;
                newFrame = this.frameIndex;
            }
            if (this.facing >= 0) {
                // Knockback distance is the last damage taken, at most 5 px, pushed in the hit's
                // direction.
                final int range = Math.min(this.lastDamage, 5);
                switch (this.facing) {
                    case 0: {
                        tx -= range;
                        break;
                    }
                    case 1: {
                        ty -= range;
                        break;
                    }
                    case 2: {
                        tx += range;
                        break;
                    }
                    case 3: {
                        ty += range;
                        break;
                    }
                }
                this.facing = -1;
            }
            int num = Actor.frameMoves[this.charIndex][newFrame][tsub * 3];
            if (num >= Actor.frameBoxes[this.charIndex].length / 10) {
                num -= Actor.frameBoxes[this.charIndex].length / 10;
            }
            // The new frame is committed only if moveTo finds room for its box; moveTo itself
            // writes position, width and height.
            if (this.moveTo(tx, ty, Actor.frameBoxes[this.charIndex][3 + num * 10], Actor.frameBoxes[this.charIndex][5 + num * 10], false)) {
                this.frameIndex = newFrame;
                this.subFrame = tsub;
                this.depth = Actor.frameBoxes[this.charIndex][6 + num * 10];
                // Type 3 on non-flat levels leaves a pair of object-24 actors 14 px apart whenever
                // its x is a multiple of 3: at posX + 5 when facing left, posX + 37 otherwise,
                // rounded down to a multiple of 3.
                if (this.typeId == 3 && !GameScreen2.flatLevel && this.posX % 3 == 0) {
                    int x;
                    if (this.frameIndex % 4 == 0) {
                        x = this.posX + 3 + 3 - 1;
                    }
                    else {
                        x = this.posX + 37;
                    }
                    x -= x % 3;
                    final Actor trap = new Actor();
                    trap.spawnObject(x, this.posY, 24);
                    GameScreen2.addSprite(trap, 0);
                    final Actor trap2 = new Actor();
                    trap2.spawnObject(x, this.posY - 14, 24);
                    GameScreen2.addSprite(trap2, 0);
                }
            }
            else if (this.health <= 0) {
                this.frameIndex = newFrame;
                this.subFrame = tsub;
                this.posX = tx;
                this.posY = ty;
                this.width = Actor.frameBoxes[this.charIndex][3 + num * 10];
                this.height = Actor.frameBoxes[this.charIndex][5 + num * 10];
                this.depth = Actor.frameBoxes[this.charIndex][6 + num * 10];
            }
            else if (this.frameIndex == newFrame) {
                if (this.frameIndex - this.frameIndex % 4 == 20) {
                    this.frameIndex = 16 + this.frameIndex % 4;
                    this.subFrame = Actor.frameMoves[this.charIndex][this.frameIndex].length / 3 - this.subFrame - 1;
                }
                else if (this.frameIndex - this.frameIndex % 4 == 16) {
                    this.frameIndex = 20 + this.frameIndex % 4;
                    this.subFrame = Actor.frameMoves[this.charIndex][this.frameIndex].length / 3 - this.subFrame - 1;
                }
            }
        }
        // Attacks wait more than delays[mode] ticks since the last one, and only frames with an
        // attack point can fire.
        if (goalSeeking) {
            int attackWait = Actor.delays[this.mode];
            if (this.typeId != 0) {
                attackWait *= Actor.speedPercent / 100;
            }
            if (this.timer < 0 || this.timer > attackWait) {
                final int[] bounds = this.getBounds(this.frameIndex, this.subFrame);
                if (bounds != null) {
                    final int oldMode = this.mode;
                    // The player spends ammo of the active mode, or of mode 1 for key 51. An empty
                    // mode other than 2 aborts without resetting the timer, so the next step tries
                    // again.
                    if (this == GameScreen2.player) {
                        if (fast) {
                            this.mode = 1;
                        }
                        if (this.mode != 2 && this.counts[this.mode] == 0) {
                            this.mode = oldMode;
                            return;
                        }
                        --this.counts[this.mode];
                    }
                    if (this == GameScreen2.player) {
                        GameScreen2.hudDirtyMode = true;
                    }
                    this.timer = 0;
                    this.findTarget(bounds, false);
                    markNearbyActors(bounds[0], bounds[1]);
                    // Type 5 casts a second ray 26 px to the right of the first.
                    if (this.typeId == 5) {
                        bounds[0] += 26;
                        this.findTarget(bounds, false);
                    }
                    this.mode = oldMode;
                    // When the player's mode runs dry, it falls back to the highest of 5, 4 and 3
                    // with ammo, or else to 2; modes 0 and 1 are never picked here.
                    if (this == GameScreen2.player && this.mode != 2 && this.counts[this.mode] <= 0) {
                        this.mode = 5;
                        while (this.mode > 2 && this.counts[this.mode] <= 0) {
                            --this.mode;
                        }
                    }
                }
            }
        }
    }

    // Returns {x, y, height, direction} of the attack point of the given frame, or null if the frame has none.
    private final int[] getBounds(final int frame, final int subFrame) {
        int flipped = 0;
        int object = Actor.frameMoves[this.charIndex][frame][subFrame * 3];
        int tx;
        int tw;
        int push;
        // A mirrored box measures the x offset from the right edge and swaps directions 0 and 2:
        // posX 100, width 20 and offset 4 give 115 instead of 104.
        if (object >= Actor.frameBoxes[this.charIndex].length / 10) {
            object -= Actor.frameBoxes[this.charIndex].length / 10;
            tx = this.posX + (this.width - 1) - Actor.frameBoxes[this.charIndex][7 + object * 10];
            push = Actor.frameBoxes[this.charIndex][10 + object * 10];
            if (push == 0) {
                push = 2;
            }
            else if (push == 2) {
                push = 0;
            }
        }
        else {
            tx = this.posX + Actor.frameBoxes[this.charIndex][7 + object * 10];
            push = Actor.frameBoxes[this.charIndex][10 + object * 10];
        }
        tw = Actor.frameBoxes[this.charIndex][8 + object * 10];
        final int ty = this.posY - Actor.frameBoxes[this.charIndex][9 + object * 10];
        final int[] bounds = { tx, ty, tw, push };
        // A negative direction field marks a frame without an attack point.
        if (push >= 0) {
            return bounds;
        }
        return null;
    }

    /**
     * Ends a character when its death row finishes, or at once if it has none. It leaves its
     * spawnTypes object, and non-players drop a pickup, update stats and score; the player's death
     * starts the end timer. Type 3 and 6 deaths also signal the music, and type 6 ends the level
     * with bonusPending set.
     */
    private final void onDeath() {
        if (Actor.spawnTypes[this.typeId] >= 0) {
            this.removed = true;
            final Actor item = new Actor();
            item.spawnObject(this.posX, this.posY, Actor.spawnTypes[this.typeId]);
            // The left-behind object is centred on the body's box.
            item.posX += (this.width - item.width) / 2;
            item.posY -= (this.height - item.height) / 2;
            GameScreen2.addSprite(item, 0);
        }
        if (this != GameScreen2.player) {
            this.removed = true;
            final Actor fx = new Actor();
            int fxType = -1;
            // The drop depends on mode: mode 1 gives object 31, and modes 3..5 give 32..34 while
            // the player holds fewer than 20 of that ammo (or in missions, mode 0). In the arcade, pickups
            // are chosen by what the player needs.
            if (this.mode == 1) {
                fxType = 30 + this.mode;
            }
            else if (this.mode >= 3 && (GameScreen2.player.counts[this.mode] < 20 || GameScreen2.mode == 0)) {
                // Modes 3, 4 and 5 drop objects 32, 33 and 34, which hitBy turns back into ammo
                // for the same mode, just as 31 refills mode 1.
                fxType = 30 + this.mode - 3 + 2;
            }
            else if (GameScreen2.mode == 1) {
                // Arcade fallback: a player at full shield and health gets object 37 for score;
                // otherwise object 29 refills the shield when it is not above health, and object
                // 30 restores health.
                if (isEnemy(this.typeId) && GameScreen2.player.shield == 10 && GameScreen2.player.health == Actor.maxHealth[GameScreen2.player.typeId]) {
                    fxType = 37;
                }
                else if (GameScreen2.player.shield <= GameScreen2.player.health) {
                    fxType = 29;
                }
                else {
                    fxType = 30;
                }
            }
            // Types 5 and 6 never drop. One advance call sets the pickup's current animation
            // phase, and cooldown 7 then hides it from paint and hitBy for seven steps.
            if (fxType >= 0 && this.typeId != 6 && this.typeId != 5) {
                fx.spawnObject(this.posX, this.posY, fxType);
                fx.advance();
                fx.posX += (this.width - fx.width) / 2;
                fx.posY -= (this.height - fx.height) / 2;
                fx.cooldown = 7;
                GameScreen2.addSprite(fx, 1);
            }
            // Types with a positive score count as kills and add score times difficulty; the
            // others decrement their stats entry instead.
            if (GameScreen2.scoreValues[this.typeId] > 0) {
                ++GameScreen2.stats[this.typeId];
                GameScreen2.addScore(GameScreen2.scoreValues[this.typeId] * GameScreen2.difficulty);
            }
            else {
                --GameScreen2.stats[this.typeId];
            }
        }
        else if (GameScreen2.endTimer < 0) {
            GameScreen2.endTimer = 0;
        }
        if (this.typeId == 3) {
            this.stopMusicOnEvent(4);
        }
        if (this.typeId == 6) {
            this.stopMusicOnEvent(7);
            GameScreen2.endTimer = 0;
            GameScreen2.bonusPending = true;
        }
    }

    /**
     * Applies an explosion at this actor's position. It alerts nearby characters, then gives
     * pushValues[1] damage to every solid actor whose box lies within range. The gap runs from the
     * point to the nearest box edge, is zero inside the box, and its vertical part is scaled up by
     * grow.
     */
    private final void markTargets(final int range) {
        final int range2 = range * range;
        markNearbyActors(this.posX, this.posY);
        for (int i = Actor.actorBuckets.length - 1; i >= 3; --i) {
            if (Actor.actorBuckets[i] != null) {
                for (int k = 0; k < Actor.actorBuckets[i].length && Actor.actorBuckets[i][k] != null; ++k) {
                    final Actor target = Actor.actorBuckets[i][k];
                    // For a target at posX 50 with width 20 (centre 60) and a point at 75, the
                    // horizontal gap is 15 - 10 = 5.
                    final int tx = Math.max(0, Math.abs(target.posX + target.width / 2 - this.posX) - target.width / 2);
                    final int ty = grow(Math.max(0, Math.abs(target.posY - target.height / 2 - this.posY) - target.height / 2));
                    if (tx * tx + ty * ty < range2) {
                        // Damage is assigned rather than added, so overlapping blasts in one step
                        // hit a target once. Objects record the blast's side for the 48/49 break
                        // choice.
                        target.damage = Actor.pushValues[1];
                        if (target.kind == 1) {
                            if (target.posX + target.width / 2 > this.posX) {
                                target.facing = 2;
                            }
                            else {
                                target.facing = 0;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Casts the attack ray from bounds in direction bounds[3] and returns the nearest actor hit,
     * or null; with testOnly it returns before any effect. Otherwise it damages and knocks back a
     * struck character (not in mode 1, whose shell damages on landing), spawns the hit and shot
     * effects, alerts nearby actors and plays the weapon sound.
     */
    private final Actor findTarget(final int[] bounds, final boolean testOnly) {
        int dir = Actor.ranges[this.mode];
        Actor target = null;
        int tx = bounds[0];
        int ty = bounds[1];
        int tw = bounds[2];
        int push;
        // Up and down rays (odd directions) are shortened for the foreshortened vertical scale:
        // range 150 becomes 92.
        if ((push = bounds[3]) % 2 == 1) {
            dir = shrink(dir);
        }
        int wide = 5;
        if (this.mode == 1) {
            wide = Actor.pushRadius;
        }
        int depthTolerance = shrink(wide);
        // Buckets are scanned from the highest down. Each hit shrinks dir to the gap to that
        // actor, so later candidates must be closer, and the one left is the nearest along the
        // ray.
        for (int i = Actor.actorBuckets.length - 1; i >= 3; --i) {
            if (Actor.actorBuckets[i] != null) {
                // Actors in bucket 3 must be hit with no sideways tolerance, except by mode 1;
                // because the scan runs downward, the zeroed tolerances affect only bucket 3.
                if (i == 3 && this.mode != 1) {
                    wide = 0;
                    depthTolerance = 0;
                }
                for (int k = 0; k < Actor.actorBuckets[i].length && Actor.actorBuckets[i][k] != null; ++k) {
                    final Actor other = Actor.actorBuckets[i][k];
                    if (other != this) {
                        // Mode 1 prefers characters: once a character is the target, objects are
                        // skipped.
                        if (this.mode != 1 || other.kind != 1 || target == null || target.kind == 1) {
                            // Each case checks that the actor lies across the ray within the
                            // remaining length and sideways tolerance, then sets dir to the gap
                            // from the point to its near edge.
                            switch (push) {
                                case 0: {
                                    if (ty > other.posY - other.height - depthTolerance && ty <= other.posY + depthTolerance && tx - dir < other.posX + other.width && tx >= other.posX) {
                                        dir = tx - (other.posX + other.width);
                                        target = other;
                                        break;
                                    }
                                    break;
                                }
                                case 1: {
                                    if (ty >= other.posY - other.height && ty - dir < other.posY && tx >= other.posX - wide && tx < other.posX + other.width + wide) {
                                        dir = ty - other.posY;
                                        target = other;
                                        break;
                                    }
                                    break;
                                }
                                case 2: {
                                    if (ty > other.posY - other.height - depthTolerance && ty <= other.posY + depthTolerance && tx + dir > other.posX && tx <= other.posX + other.width) {
                                        dir = other.posX - tx;
                                        target = other;
                                        break;
                                    }
                                    break;
                                }
                                case 3: {
                                    if (ty <= other.posY && ty + dir > other.posY - other.height && tx >= other.posX - wide && tx < other.posX + other.width + wide) {
                                        dir = other.posY - other.height - ty;
                                        target = other;
                                        break;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (testOnly) {
            return target;
        }
        // A point already inside the target gives a negative gap, clamped to 0; the player's
        // mode-1 shot always travels at least 20.
        if (dir < 0) {
            dir = 0;
        }
        if (this.typeId == 0 && this.mode == 1 && dir < 20) {
            dir = 20;
        }
        int ex = tx;
        int ey = ty;
        int ew = tw;
        switch (push) {
            case 0: {
                ex -= dir;
                break;
            }
            case 1: {
                ey -= dir;
                break;
            }
            case 2: {
                ex += dir;
                break;
            }
            case 3: {
                ey += dir;
                break;
            }
        }
        // The hit effect (3) appears at the ray's end, with its height capped at the target's
        // depth. Only characters take damage here; objects break only through explosions.
        if (target != null && this.mode != 1) {
            if (ew > target.depth) {
                ew = target.depth;
            }
            if (target.kind == 0) {
                target.damage += Actor.pushValues[this.mode];
                target.facing = push;
            }
            final Actor fx = new Actor();
            fx.spawnEffect(ex, ey, ew, 3);
            fx.frame = 3;
            GameScreen2.addSprite(fx, 2);
        }
        final Actor attack = new Actor();
        // Mode 2 shows a directional sprite: effect 0 for left and right shots, mirrored through
        // flag 1 for rightward ones, 1 for up and 2 for down.
        if (this.mode == 2) {
            int frame = 0;
            int flag = 0;
            int kind = 0;
            switch (push) {
                case 0: {
                    kind = 0;
                    frame = 10;
                    break;
                }
                case 1: {
                    kind = 1;
                    frame = 33;
                    break;
                }
                case 2: {
                    kind = 0;
                    frame = 6;
                    flag = 1;
                    break;
                }
                case 3: {
                    kind = 2;
                    frame = 17;
                    break;
                }
            }
            attack.spawnEffect(tx, ty, tw, kind);
            attack.frame = frame;
            attack.flag = flag;
        }
        else if (this.mode == 1) {
            attack.spawnEffect(tx, ty, tw, 5);
            attack.frame = 33;
            attack.path = new int[] { ex, ey };
        }
        else {
            // Other modes draw a line (effect 20) whose colour depends on the mode.
            int color = 16711935;
            if (this.mode == 3) {
                color = 43775;
            }
            else if (this.mode == 4) {
                color = 16711680;
            }
            // The endpoints are swapped so the line starts at the lower point, then width and
            // depth hold the screen offset to the far end. A flat shot from (10, 50, height 8) to
            // (90, 50, height 8) gives width 80 and depth 0.
            if (ty < ey) {
                int swappedY = ey;
                ey = ty;
                ty = swappedY;
                int swappedW = ew;
                ew = tw;
                tw = swappedW;
                int swappedX = ex;
                ex = tx;
                tx = swappedX;
            }
            attack.spawnEffect(tx, ty, tw, 20);
            attack.color = color;
            attack.width = ex - tx;
            attack.depth = ew - ey - (tw - ty);
        }
        GameScreen2.addSprite(attack, 2);
        // Actors near the ray's end are alerted, then the mode's sound plays; mode 0 has none.
        markNearbyActors(ex, ey);
        int trackNumber = -1;
        switch (this.mode) {
            case 2: {
                trackNumber = 1;
                break;
            }
            case 3: {
                trackNumber = 2;
                break;
            }
            case 4:
            case 5: {
                trackNumber = 3;
                break;
            }
            case 1: {
                trackNumber = 6;
                break;
            }
        }
        if (trackNumber >= 0) {
            this.playTrack(trackNumber);
        }
        return target;
    }

    public final boolean moveTo(final int x, final int y, final int nw, final int nh, final boolean testOnly) {
        // Type 6 characters ignore bounds and collisions, and other actors ignore them too.
        if (this.typeId == 6 && this.kind == 0) {
            this.posX = x;
            this.posY = y;
            this.width = nw;
            this.height = nh;
            return true;
        }
        // Up to 19 actors within 15 px (a doubled gap under 30) are kept for the final check; the
        // last slot stays null.
        final Actor[] collisions = new Actor[20];
        int numCollisions = 0;
        int newX = x;
        int newY = y;
        // Collision uses doubled coordinates: x2 and y2 are twice the box centre, so the doubled
        // gap to another box is exact for odd sizes and negative on overlap.
        int x2 = newX * 2 + nw;
        int y2 = newY * 2 - nh;
        int clamps = 0;
        // Leaving the level clamps the box back inside, or fails in testOnly mode; the top may not
        // rise above y 15, and the player may not pass the bottom of the visible view.
        if (newX < 0) {
            if (testOnly) {
                return false;
            }
            ++clamps;
            newX = 0;
        }
        if (newX + nw > GameScreen2.levelWidth) {
            if (testOnly) {
                return false;
            }
            ++clamps;
            newX = GameScreen2.levelWidth - nw;
        }
        if (newY - nh + 1 < 15) {
            if (testOnly) {
                return false;
            }
            ++clamps;
            newY = 15 + nh - 1;
        }
        int maxY = GameScreen2.levelHeight;
        if (this == GameScreen2.player) {
            maxY = GameScreen2.scrollY + Actor.bottomY;
        }
        if (newY >= maxY) {
            if (testOnly) {
                return false;
            }
            ++clamps;
            newY = maxY - 1;
        }
        for (int i = Actor.actorBuckets.length - 1; i >= 3; --i) {
            if (Actor.actorBuckets[i] != null) {
                for (int k = 0; k < Actor.actorBuckets[i].length && Actor.actorBuckets[i][k] != null; ++k) {
                    final Actor other = Actor.actorBuckets[i][k];
                    if (other != this && (other.typeId != 6 || other.kind != 0)) {
                        // When planning (testOnly), type 3 ignores characters of types 0 and 1, so
                        // it does not route around them; on a real move it overlaps them and adds
                        // 5 damage.
                        if (!testOnly || this.kind != 0 || this.typeId != 3 || other.kind != 0 || other.typeId >= 2) {
                            final int distX = Math.abs(x2 - other.posX * 2 - other.width) - nw - other.width;
                            final int distY = Math.abs(y2 - other.posY * 2 + other.height) - nh - other.height;
                            int dist = Math.max(distX, distY);
                            if (dist < 30) {
                                // The collision list keeps one slot empty so the null terminator
                                // check after the scan always stops.
                                if (numCollisions < collisions.length - 1) {
                                    collisions[numCollisions] = Actor.actorBuckets[i][k];
                                    ++numCollisions;
                                    if (dist < 0) {
                                        if (testOnly) {
                                            return false;
                                        }
                                        if (this.kind == 0 && this.typeId == 3 && other.kind == 0 && other.typeId < 2) {
                                            other.damage += 5;
                                        }
                                        // A box already clamped on two sides has nowhere to be
                                        // pushed, so the move fails.
                                        if (clamps > 1) {
                                            return false;
                                        }
                                        // Overlap is resolved by pushing this box out along the
                                        // axis of smaller penetration. newX 40 and width 10
                                        // against posX 45 and width 10 give x2 90, a gap of |90 -
                                        // 100| - 20 = -10, and newX 35, flush to the left.
                                        dist = x2 - other.posX * 2 - other.width;
                                        final int dist2 = y2 - other.posY * 2 + other.height;
                                        if (Math.abs(dist) - nw - other.width >= Math.abs(dist2) - nh - other.height) {
                                            if (dist <= 0) {
                                                newX = other.posX - nw;
                                            }
                                            else {
                                                newX = other.posX + other.width;
                                            }
                                            x2 = newX * 2 + nw;
                                        }
                                        else {
                                            if (dist2 <= 0) {
                                                newY = other.posY - other.height;
                                            }
                                            else {
                                                newY = other.posY + nh;
                                            }
                                            y2 = newY * 2 - nh;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if (testOnly) {
            return true;
        }
        // After clamping, the final box must be inside the level (the top may now reach 0) and
        // clear of every remembered neighbour, or the move fails and nothing changes.
        if (clamps > 0) {
            if (newX < 0 || newX + nw > GameScreen2.levelWidth || newY - nh + 1 < 0 || newY >= maxY) {
                return false;
            }
            for (int k2 = 0; k2 < collisions.length && collisions[k2] != null; ++k2) {
                final Actor hit = collisions[k2];
                final int distX2 = Math.abs(x2 - hit.posX * 2 - hit.width) - nw - hit.width;
                final int distY2 = Math.abs(y2 - hit.posY * 2 + hit.height) - nh - hit.height;
                final int dist3 = Math.max(distX2, distY2);
                if (dist3 < 0) {
                    return false;
                }
            }
        }
        this.posX = newX;
        this.posY = newY;
        this.width = nw;
        this.height = nh;
        // Only the player collects: each bucket-1 item overlapping the new box goes to hitBy.
        if (Actor.actorBuckets[1] != null) {
            for (int k3 = 0; k3 < Actor.actorBuckets[1].length && Actor.actorBuckets[1][k3] != null; ++k3) {
                final Actor item = Actor.actorBuckets[1][k3];
                if (item != this) {
                    final int distX3 = Math.abs(x2 - item.posX * 2 - item.width) - nw - item.width;
                    final int distY3 = Math.abs(y2 - item.posY * 2 + item.height) - nh - item.height;
                    final int dist4 = Math.max(distX3, distY3);
                    if (dist4 < 0 && this == GameScreen2.player) {
                        item.hitBy(this);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Applies a pickup touched by hitter, ignored while the hitter is dead or the item is still
     * cooling down. The item is removed unless it was a shield or health refill the hitter did not
     * need; types outside the listed cases are removed with no effect.
     */
    private final void hitBy(final Actor hitter) {
        if (hitter.health <= 0 || this.cooldown > 0) {
            return;
        }
        this.removed = true;
        int coinType = -1;
        switch (this.typeId) {
            case 28:
            case 29: {
                if (hitter.shield < 10) {
                    hitter.shield = 10;
                    GameScreen2.hudDirtyShield = true;
                    break;
                }
                this.removed = false;
                break;
            }
            case 30: {
                if (hitter.health < Actor.maxHealth[hitter.typeId]) {
                    hitter.health = Actor.maxHealth[hitter.typeId];
                    GameScreen2.hudDirtyHealth = true;
                    break;
                }
                this.removed = false;
                break;
            }
            case 34: {
                coinType = 5;
                break;
            }
            case 33: {
                coinType = 4;
                break;
            }
            case 32: {
                coinType = 3;
                break;
            }
            case 31: {
                coinType = 1;
                break;
            }
            case 36:
            case 37: {
                GameScreen2.rewardTotal += 100 * GameScreen2.difficulty;
                GameScreen2.addScore(100 * GameScreen2.difficulty);
                this.removed = true;
                break;
            }
        }
        if (this.removed) {
            this.playTrack(5);
        }
        if (coinType >= 0) {
            GameScreen2.hudDirtyMode = true;
            // The player switches to a better weapon only if it was empty before. Amounts scale by
            // (2+profile)/2. For example, profile 2 and coin 3 give +30, capped at 50.
            if (coinType > hitter.mode && (hitter != GameScreen2.player || hitter.counts[coinType] == 0)) {
                hitter.mode = coinType;
            }
            if (hitter.counts != null) {
                hitter.counts[coinType] = Math.min(hitter.counts[coinType] + Actor.rewardValues[coinType] * (2 + saveData[2]) / 2, 25 * (2 + saveData[2]) / 2);
            }
        }
    }

    /**
     * Returns {direction or -1, 1 to attack}. Type 5 stands still and times its attacks, type 6
     * follows a fixed sweep, and the others head for the nearest target or their next waypoint,
     * probing candidate directions with moveTo in test mode.
     */
    private final int[] chooseMove() {
        int resultDirection = -1;
        int goalX = -100;
        int goalY = 0;
        boolean readyToAttack = false;
        if (this.typeId == 5) {
            // Type 5 attacks during one of every three 25-tick windows: stateTicks 30 gives 1
            // (attack), 60 gives 2 (wait).
            int rotation = stateTicks / 25 % 3;
            if (rotation != 1) {
                rotation = 0;
            }
            return new int[] { -1, rotation };
        }
        if (this.typeId == 6) {
            int targetX = 0;
            int targetY = 0;
            // Type 6 turns toward the player only at the start of a sweep (idleTimer 8); once the
            // countdown reaches 0 it heads down (3).
            if (this.frameIndex % 4 == 0 && GameScreen2.player.posX + GameScreen2.player.width / 2 < this.posX + this.width / 2 + 1 && this.idleTimer == 8) {
                resultDirection = 0;
            }
            else if (this.frameIndex % 4 == 2 && GameScreen2.player.posX + GameScreen2.player.width / 2 > this.posX + this.width / 2 - 1 && this.idleTimer == 8) {
                resultDirection = 2;
            }
            else if (this.idleTimer <= 0) {
                resultDirection = 3;
            }
            else {
                --this.idleTimer;
            }
            // Once its top, depth and elevation included, passes the bottom of the view, it
            // re-enters near the top from off-screen. It comes from the left when the player's
            // centre is left of screenWidth / 2, from the right otherwise, walks inward and
            // restarts the sweep at idleTimer 8.
            if (this.posY - this.height - this.depth - this.elevation > GameScreen2.scrollY + Actor.bottomY) {
                this.posY = GameScreen2.scrollY + 10;
                if (GameScreen2.player.posX + GameScreen2.player.width / 2 < Actor.screenWidth / 2) {
                    this.posX = -40 - this.width;
                    resultDirection = 2;
                    this.idleTimer = 8;
                }
                else {
                    this.posX = Actor.screenWidth + 40;
                    resultDirection = 0;
                    this.idleTimer = 8;
                }
            }
            this.playTrackUnlessSilent(7);
            return new int[] { resultDirection, 1 };
        }
        // goalX -100 means no goal; a waypoint supplies one, and a nearby target replaces it.
        if (this.path != null) {
            goalX = this.path[this.pathIndex * 2];
            goalY = this.path[this.pathIndex * 2 + 1];
        }
        final Actor nearest = this.findNearestTarget();
        if (nearest != null) {
            final int[] bounds = this.getBounds(this.frameIndex, this.subFrame);
            Actor attackTarget = null;
            if (bounds != null) {
                attackTarget = this.findTarget(bounds, true);
            }
            // It attacks only when its ray reaches a living character on the other side, judged by
            // isEnemy of that character's charIndex, and then it stops walking.
            if (bounds != null) {
                if (attackTarget != null && attackTarget.kind == 0) {
                    if (isEnemy(this.typeId) != isEnemy(attackTarget.charIndex) && attackTarget.health > 0) {
                        readyToAttack = true;
                    }
                }
            }
            goalX = nearest.posX + nearest.width / 2;
            goalY = nearest.posY - nearest.height / 2;
        }
        if (goalX >= 0 && !readyToAttack) {
            int dx = goalX - this.posX - this.width / 2;
            int dy = goalY - this.posY + this.height / 2;
            // Offsets under 3 px count as reached, so a goal that close stops movement on that
            // axis.
            if (Math.abs(dx) < 3) {
                dx = 0;
            }
            if (Math.abs(dy) < 3) {
                dy = 0;
            }
            final int[][] dir = { { -1, 0 }, { 0, -1 }, { 1, 0 }, { 0, 1 } };
            final int frameDirection = this.frameIndex % 4;
            final int[] orderedDirs = new int[4];
            int choices = 0;
            // Candidate order: the current facing if it gains on the goal, then perpendicular
            // turns that gain; for types 3 and up any gaining direction qualifies.
            if (0 + frameDirection < Actor.frameMoves[this.charIndex].length && dx * dir[frameDirection][0] + dy * dir[frameDirection][1] > 0 && Actor.frameMoves[this.charIndex][0 + frameDirection] != null) {
                orderedDirs[0] = frameDirection;
                ++choices;
            }
            for (int i = 0; i < 4; ++i) {
                if (0 + i < Actor.frameMoves[this.charIndex].length) {
                    if ((i != frameDirection && i % 2 != frameDirection % 2) || this.typeId >= 3) {
                        if (dx * dir[i][0] + dy * dir[i][1] > 0) {
                            if (Actor.frameMoves[this.charIndex][0 + i] != null) {
                                orderedDirs[choices] = i;
                                ++choices;
                            }
                        }
                    }
                }
            }
            // Types below 3 never reverse directly. They add facing and perpendicular moves that
            // keep the distance, make sure the current facing is listed, and finally add
            // perpendicular moves away from the goal as detours.
            if (this.typeId < 3) {
                for (int i = 0; i < 4; ++i) {
                    if (0 + i < Actor.frameMoves[this.charIndex].length) {
                        if (i == frameDirection || i % 2 != frameDirection % 2) {
                            if (dx * dir[i][0] + dy * dir[i][1] == 0) {
                                if (Actor.frameMoves[this.charIndex][0 + i] != null) {
                                    orderedDirs[choices] = i;
                                    ++choices;
                                }
                            }
                        }
                    }
                }
                int i = 0;
                while (i < choices) {
                    if (orderedDirs[i] == frameDirection) {
                        break;
                    }
                    ++i;
                }
                if (i >= choices) {
                    orderedDirs[choices] = frameDirection;
                    ++choices;
                }
                for (int k = 0; k < 4; ++k) {
                    if (0 + k < Actor.frameMoves[this.charIndex].length) {
                        if (k % 2 != frameDirection % 2) {
                            if (dx * dir[k][0] + dy * dir[k][1] < 0) {
                                if (Actor.frameMoves[this.charIndex][0 + k] != null) {
                                    orderedDirs[choices] = k;
                                    ++choices;
                                }
                            }
                        }
                    }
                }
            }
            int i;
            // The current facing is probed with a 1 px step and turns with 5 px, so a turn needs
            // some room; the first candidate that fits wins.
            for (i = 0; i < choices; ++i) {
                if (orderedDirs[i] == frameDirection) {
                    if (this.moveTo(this.posX + dir[orderedDirs[i]][0], this.posY + dir[orderedDirs[i]][1], this.width, this.height, true)) {
                        break;
                    }
                }
                else if (this.moveTo(this.posX + dir[orderedDirs[i]][0] * 5, this.posY + dir[orderedDirs[i]][1] * 5, this.width, this.height, true)) {
                    break;
                }
            }
            if (i < choices) {
                if (dx != 0 || dy != 0) {
                    resultDirection = orderedDirs[i];
                }
                else {
                    resultDirection = -1;
                }
            }
            else {
                resultDirection = -1;
            }
            // At a waypoint with no target, the actor waits 50 steps, then moves to the next pair:
            // a path of 6 values holds 3 waypoints, so index 2 wraps to 0.
            if (dx == 0 && dy == 0 && nearest == null) {
                if (this.path != null) {
                    if (this.idleTimer <= 0) {
                        resultDirection = -1;
                        this.idleTimer = 50;
                    }
                    else {
                        --this.idleTimer;
                        if (this.idleTimer <= 0) {
                            this.pathIndex = (this.pathIndex + 1) % (this.path.length / 2);
                        }
                    }
                }
            }
        }
        // Type 3 makes its sound only while heading left or right.
        if (this.typeId == 3 && (resultDirection == 0 || resultDirection == 2)) {
            this.playTrackUnlessSilent(4);
        }
        return new int[] { resultDirection, readyToAttack ? 1 : 0 };
    }

    private final Actor findNearestTarget() {
        // In the arcade (mode 1), the only target is the living player.
        if (GameScreen2.mode == 1) {
            if (GameScreen2.player.health > 0) {
                return GameScreen2.player;
            }
            return null;
        }
        else {
            // In missions, enemies search bucket 4 and the others bucket 5, within 100 px or 180
            // when alerted, by squared distance with the vertical part scaled by grow.
            Actor[] list;
            if (isEnemy(this.typeId)) {
                list = Actor.actorBuckets[4];
            }
            else {
                list = Actor.actorBuckets[5];
            }
            int goalDistance = 100;
            if (this.nearby) {
                goalDistance = 180;
            }
            goalDistance *= goalDistance;
            final int startX = this.posX + this.width / 2;
            final int startY = this.posY - this.height / 2;
            Actor goalTarget = null;
            for (int i = 0; i < list.length && list[i] != null; ++i) {
                final Actor candidate = list[i];
                if (candidate.health > 0) {
                    final int distX = candidate.posX + candidate.width / 2 - startX;
                    final int distY = grow(candidate.posY - candidate.height / 2 - startY);
                    int weight = 1;
                    // Unalerted searchers weigh candidates in rows 24..31 by 4, which halves the
                    // radius for them: at 100, only those within 50 qualify.
                    if ((candidate.frameIndex / 4 == 6 || candidate.frameIndex / 4 == 7) && !this.nearby) {
                        weight = 4;
                    }
                    if ((distX * distX + distY * distY) * weight < goalDistance) {
                        goalTarget = candidate;
                        // The stored best is unweighted, so a weighted later candidate must beat
                        // it by its weight.
                        goalDistance = distX * distX + distY * distY;
                    }
                }
            }
            return goalTarget;
        }
    }

    /**
     * Alerts characters in buckets 4 and 5 whose Manhattan distance from the point, vertical part
     * grown, is under 100; it does nothing in the arcade. Here only spawn and readState clear the
     * flag again.
     */
    private static final void markNearbyActors(final int startX, final int startY) {
        int marked = 0;
        if (GameScreen2.mode == 1) {
            return;
        }
        for (int bucket = 5; bucket >= 4; --bucket) {
            if (Actor.actorBuckets[bucket] != null) {
                for (int i = 0; i < Actor.actorBuckets[bucket].length && Actor.actorBuckets[bucket][i] != null; ++i) {
                    final Actor actor = Actor.actorBuckets[bucket][i];
                    final int score = Math.abs(actor.posX + actor.width / 2 - startX) + grow(Math.abs(actor.posY - actor.height / 2 - startY));
                    if (score < 100) {
                        actor.nearby = true;
                    }
                }
            }
        }
    }

    /**
     * Steps effect flights and explosions. A type-5 shell climbs 15 per step until past bottomY,
     * jumps to its path point as type 6 and falls 15 per step. On landing it becomes explosion 7
     * and leaves object 12 beneath it, and 7, 8, 9 then end in removal. Stages 7 and 8 damage
     * through markTargets, with half of effectInfo[type][3] as radius, so a blast hits on two
     * steps.
     */
    private final void animate() {
        if (this.typeId == 5 || this.typeId == 6) {
            // Types 5 and 6 rely on path, which findTarget sets for mode-1 shots.
            final int x = this.path[this.pathIndex * 2];
            final int y = this.path[this.pathIndex * 2 + 1];
            if (this.typeId == 5) {
                if (this.elevation > Actor.bottomY) {
                    this.posX = x;
                    this.posY = y;
                    this.typeId = 6;
                }
                else {
                    this.elevation += 15;
                }
            }
            else {
                if (this.elevation <= 0) {
                    this.typeId = 7;
                    this.frame = 3;
                    this.elevation = 10;
                    final Actor fx = new Actor();
                    fx.spawnObject(this.posX, this.posY, 12);
                    fx.posX -= fx.width / 2;
                    fx.posY += fx.height / 2;
                    GameScreen2.addSprite(fx, 0);
                }
                this.elevation = Math.max(0, this.elevation - 15);
            }
        }
        else if (this.typeId == 7) {
            this.typeId = 8;
        }
        else if (this.typeId == 8) {
            this.typeId = 9;
        }
        else if (this.typeId == 9) {
            this.removed = true;
        }
        if (this.typeId >= 7 && this.typeId <= 8) {
            markTargets(Actor.effectInfo[this.typeId][3] / 2);
        }
    }

    public final void onKeyPressed(final int key) {
        Actor.pendingKey = key;
    }

    /**
     * Any release clears the pending key, even while another key is still held.
     */
    public final void onKeyReleased() {
        Actor.pendingKey = 0;
    }

    /**
     * Draws effect row id: its image and four source values go to the image overload of drawFrame,
     * with frame in the anchor position and flag as the last argument.
     */
    public static final void drawSprite(final Graphics g, final int id, final int x, final int y, final int frame, final int flag) {
        drawFrame(g, getImage(Actor.effectInfo[id][0]), x, y, frame, Actor.effectInfo[id][1], Actor.effectInfo[id][2], Actor.effectInfo[id][3], Actor.effectInfo[id][4], flag);
    }

    /**
     * Draws in screen space by subtracting the scroll offsets. Characters draw the box of their
     * current triplet anchored bottom-left, objects stay hidden during cooldown, effect 20 is a
     * line, and chain ids 100, 101 and 102 reuse the sprites of 12, 16 and 15.
     */
    public final void paint(final Graphics g) {
        if (Actor.debugView) {
            // The outline shows the bottom, the top of the body and the top of the depth band,
            // joined by the two side lines.
            g.setColor(0);
            g.drawLine(this.posX - GameScreen2.scrollX, this.posY - GameScreen2.scrollY, this.posX + this.width - 1 - GameScreen2.scrollX, this.posY - GameScreen2.scrollY);
            g.drawLine(this.posX - GameScreen2.scrollX, this.posY - this.height - GameScreen2.scrollY, this.posX + this.width - 1 - GameScreen2.scrollX, this.posY - this.height - GameScreen2.scrollY);
            g.drawLine(this.posX - GameScreen2.scrollX, this.posY - this.height - this.depth - GameScreen2.scrollY, this.posX + this.width - 1 - GameScreen2.scrollX, this.posY - this.height - this.depth - GameScreen2.scrollY);
            g.drawLine(this.posX - GameScreen2.scrollX, this.posY - GameScreen2.scrollY, this.posX - GameScreen2.scrollX, this.posY - this.height - this.depth - GameScreen2.scrollY);
            g.drawLine(this.posX + this.width - 1 - GameScreen2.scrollX, this.posY - GameScreen2.scrollY, this.posX + this.width - 1 - GameScreen2.scrollX, this.posY - this.height - this.depth - GameScreen2.scrollY);
        }
        else if (this.kind == 0) {
            drawFrame(g, this.charIndex, Actor.frameMoves[this.charIndex][this.frameIndex][this.subFrame * 3], this.posX - GameScreen2.scrollX, this.posY - GameScreen2.scrollY, Graphics.BOTTOM | Graphics.LEFT);
        }
        else if (this.kind == 1) {
            if (this.cooldown > 0) {
                return;
            }
            drawFrame(g, getImage(Actor.objectInfo[this.typeId][0]), this.posX - GameScreen2.scrollX, this.posY - GameScreen2.scrollY, Graphics.BOTTOM | Graphics.LEFT, Actor.objectInfo[this.typeId][1], Actor.objectInfo[this.typeId][2], Actor.objectInfo[this.typeId][3], Actor.objectInfo[this.typeId][4], 0);
        }
        else if (this.kind == 2) {
            if (this.typeId == 20) {
                g.setColor(this.color);
                g.drawLine(this.posX - GameScreen2.scrollX, this.posY - this.elevation - GameScreen2.scrollY, this.posX - GameScreen2.scrollX + this.width, this.posY - this.elevation - GameScreen2.scrollY - this.depth);
            }
            else {
                int id = this.typeId;
                if (id == 101) {
                    id = 16;
                }
                else if (id == 102) {
                    id = 15;
                }
                else if (id == 100) {
                    id = 12;
                }
                drawSprite(g, id, this.posX - GameScreen2.scrollX, this.posY - this.elevation - GameScreen2.scrollY, this.frame, this.flag);
            }
        }
    }

    /**
     * Loads frameBoxes once. Slot 1 is never read from the file and always shares table 0; a count
     * of 1 is raised to 2 so that slot exists. Each table is a box-count byte followed by one
     * image byte and ten bytes per box. A read error is caught silently and leaves whatever was
     * filled so far.
     */
    public static final void loadFrames() {
        if (Actor.frameBoxes != null) {
            return;
        }
        try {
            final DataInputStream in = new DataInputStream(new ByteArrayInputStream(Application.loadResource("char_frames.bin")));
            int frameChars;
            if ((frameChars = in.readByte()) == 1) {
                ++frameChars;
            }
            Actor.frameBoxes = new int[frameChars][];
            for (int i = 0; i < Actor.frameBoxes.length; ++i) {
                if (i != 1) {
                    Actor.frameBoxes[i] = new int[1 + in.readByte() * 10];
                    for (int k = 0; k < Actor.frameBoxes[i].length; ++k) {
                        // Index k holds field ((k - 1) % 10) + 1 of box (k - 1) / 10; fields 1 and
                        // 2 get 127 added, so they can exceed a signed byte.
                        if ((k - 1) % 10 == 0 || (k - 1) % 10 == 1) {
                            Actor.frameBoxes[i][k] = 127 + in.readByte();
                        }
                        else {
                            Actor.frameBoxes[i][k] = in.readByte();
                        }
                    }
                }
                else {
                    Actor.frameBoxes[1] = Actor.frameBoxes[0];
                }
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Builds effectInfo from 4-byte records, one per effect id, read as unsigned bytes into fields
     * 1..4, with field 0 fixed at image 10. A 30-byte resource gives 7 rows and leaves the last 2
     * bytes unread.
     */
    public static final void loadEffects() {
        if (Actor.effectInfo != null) {
            return;
        }
        try {
            final byte[] data = Application.loadResource("effects_info.bin");
            final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            Actor.effectInfo = new int[data.length / 4][];
            for (int i = 0; i < Actor.effectInfo.length; ++i) {
                Actor.effectInfo[i] = new int[5];
                Actor.effectInfo[i][0] = 10;
                for (int k = 1; k < Actor.effectInfo[i].length; ++k) {
                    int val = in.readByte();
                    if (val < 0) {
                        val += 256;
                    }
                    Actor.effectInfo[i][k] = val;
                }
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Reads a count byte, then 8 signed bytes per object; fields 1 and 2 get 127 added as in
     * frameBoxes, and the image id in field 0 is offset by 11.
     */
    public static final void loadObjects() {
        if (Actor.objectInfo != null) {
            return;
        }
        try {
            final DataInputStream in = new DataInputStream(new ByteArrayInputStream(Application.loadResource("objects_info.bin")));
            Actor.objectInfo = new int[in.readByte()][];
            for (int i = 0; i < Actor.objectInfo.length; ++i) {
                Actor.objectInfo[i] = new int[8];
                for (int k = 0; k < Actor.objectInfo[i].length; ++k) {
                    if (k == 1 || k == 2) {
                        Actor.objectInfo[i][k] = 127 + in.readByte();
                    }
                    else {
                        Actor.objectInfo[i][k] = in.readByte();
                    }
                }
                Actor.objectInfo[i][0] += 11;
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Uses the same count and shared-slot rule as loadFrames. Each table has a row-count byte,
     * then per row a length byte and that many signed values forming triplets; a row whose length
     * is not positive stays null, which think and chooseMove check before use.
     */
    public static final void loadMoves() {
        if (Actor.frameMoves != null) {
            return;
        }
        try {
            final DataInputStream in = new DataInputStream(new ByteArrayInputStream(Application.loadResource("char_moves.bin")));
            int frameChars;
            if ((frameChars = in.readByte()) == 1) {
                ++frameChars;
            }
            Actor.frameMoves = new int[frameChars][][];
            for (int i = 0; i < Actor.frameMoves.length; ++i) {
                if (i != 1) {
                    Actor.frameMoves[i] = new int[in.readByte()][];
                    for (int k = 0; k < Actor.frameMoves[i].length; ++k) {
                        byte frameLength;
                        if ((frameLength = in.readByte()) > 0) {
                            Actor.frameMoves[i][k] = new int[frameLength];
                            for (int m = 0; m < Actor.frameMoves[i][k].length; ++m) {
                                Actor.frameMoves[i][k][m] = in.readByte();
                            }
                        }
                    }
                }
                else {
                    Actor.frameMoves[1] = Actor.frameMoves[0];
                }
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Restores an actor from saved level data: kind, type, x as one signed byte and y as a short.
     * Characters then read their table (type 2 only), starting row, mode and a delta-encoded path;
     * type 0 is read as type 1. Non-enemy characters are counted in stats as they load.
     */
    public final void readState(final DataInputStream in) throws Exception {
        this.kind = in.readByte();
        this.typeId = in.readByte();
        this.posX = in.readByte();
        this.posY = in.readShort();
        if (this.kind == 0) {
            if (this.typeId == 0) {
                this.typeId = 1;
            }
            if (this.typeId == 2) {
                this.charIndex = in.readByte();
            }
            else {
                this.charIndex = this.typeId;
            }
            this.frameIndex = in.readByte();
            this.mode = in.readByte();
            final byte pathLength = in.readByte();
            if (!isEnemy(this.typeId)) {
                ++GameScreen2.stats[this.typeId];
            }
            if (pathLength > 0) {
                this.path = new int[pathLength];
                // Each value is an offset from the previous x or y: from (20, 100), bytes 10, -5,
                // 3, 0 give waypoints (30, 95) and (33, 95).
                int[] prev = { this.posX, this.posY };
                for (int i = 0; i < this.path.length; ++i) {
                    this.path[i] = prev[i % 2] + in.readByte();
                    prev[i % 2] = this.path[i];
                }
            }
            if (this.typeId == 6) {
                this.elevation = 36;
            }
            this.nearby = false;
            this.facing = -1;
            // A type-3 character on a non-flat level lays a row of object-24 pairs every 3 px from
            // posX + 5, rounded down, to below posX + 37: posX 10 gives x 15, 18 … 45, eleven
            // pairs.
            if (this.typeId == 3 && !GameScreen2.flatLevel) {
                int x = this.posX + 3 + 3 - 1;
                for (x -= x % 3; x < this.posX + 37; x += 3) {
                    final Actor t = new Actor();
                    t.spawnObject(x, this.posY, 24);
                    GameScreen2.addSprite(t, 0);
                    final Actor t2 = new Actor();
                    t2.spawnObject(x, this.posY - 14, 24);
                    GameScreen2.addSprite(t2, 0);
                }
            }
        }
        this.removed = false;
        if (this.kind == 1) {
            this.width = Actor.objectInfo[this.typeId][3];
            this.height = Actor.objectInfo[this.typeId][5];
            this.depth = Actor.objectInfo[this.typeId][6];
            this.facing = -1;
        }
        else {
            this.subFrame = 0;
            int num = Actor.frameMoves[this.charIndex][this.frameIndex][this.subFrame * 3];
            if (num >= Actor.frameBoxes[this.charIndex].length / 10) {
                num -= Actor.frameBoxes[this.charIndex].length / 10;
            }
            this.width = Actor.frameBoxes[this.charIndex][3 + num * 10];
            this.height = Actor.frameBoxes[this.charIndex][5 + num * 10];
            this.depth = Actor.frameBoxes[this.charIndex][6 + num * 10];
            this.timer = 0;
            this.damage = 0;
            this.facing = -1;
            if (this.typeId == 0) {
                this.mode = 2;
                this.counts = new int[6];
                this.shield = 10;
            }
            this.health = Actor.maxHealth[this.typeId];
            // Starting in rows 8..11 halves health, in line with think's choice of group 8 at half
            // health.
            if (this.frameIndex / 4 == 2) {
                this.health /= 2;
            }
        }
    }

    // Converts a horizontal distance into the foreshortened vertical scale.
    private static final int shrink(final int distance) {
        // For example a tolerance of 10 becomes 6.
        return distance * 56 / 91;
    }

    // Converts a vertical distance back into the horizontal scale.
    private static final int grow(final int distance) {
        // Truncation makes the round trip lossy: grow(shrink(10)) is grow(6), which is 9.
        return 91 * distance / 56;
    }

    /**
     * Draws box frame of table charIndex. Frames from the box count up to twice it draw the
     * mirrored box (side 1), and an index past that or an unloaded table draws nothing.
     */
    public static final void drawFrame(final Graphics g, final int charIndex, int frame, final int x, final int y, int anchor) {
        if (Actor.frameBoxes != null && charIndex < Actor.frameBoxes.length && frame < Actor.frameBoxes[charIndex].length / 10 * 2) {
            int side = 0;
            if (frame >= Actor.frameBoxes[charIndex].length / 10) {
                side = 1;
                frame -= Actor.frameBoxes[charIndex].length / 10;
            }
            drawFrame(g, getImage(Actor.frameBoxes[charIndex][0]), x, y, anchor, Actor.frameBoxes[charIndex][10 * frame + 1], Actor.frameBoxes[charIndex][10 * frame + 2], Actor.frameBoxes[charIndex][10 * frame + 3], Actor.frameBoxes[charIndex][10 * frame + 4], side);
        }
    }
}
