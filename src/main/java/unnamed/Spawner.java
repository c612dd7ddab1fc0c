/*
 * Spawns and steps a list of Stage objects that start above or below a fixed point and move
 * vertically, and applies their hits to a BattleController. Each of the three per-frame methods
 * first asks rollSpawnChance whether a spawn is due. Then spawnRandomLane or spawnItem picks a
 * type and a side, weighing the sides with dominantSide, and appends a new Stage to items. The
 * frame loop then knocks back hit stages, lets stages in contact fire at the controller, moves the
 * rest and runs each stage's update. The value that update returns drives a scoring sequence,
 * counted in the stage's bonus field, that adds to totalValue and comboCount and finally removes
 * the stage. In updateItems, comboCount chooses which spawn table is used, and reset clears that
 * progress.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import com.fenvinix.title.GameView;

public final class Spawner
{
    /**
     * Single source for spawn-table picks, spawn sides, the target roll and the scatter offsets of
     * scored stages.
     */
    private Random random;
    /**
     * Top line of the play area for removal checks. The bottom line is taken as edgeY + 273.
     */
    private int edgeY;
    /**
     * Spawn reference point. Side 0 stages are placed at startY - 100, side 1 stages at startY +
     * 273, both at x = startX.
     */
    private int startX;
    private int startY;
    /**
     * Result of the most recent rollSpawnChance call.
     */
    private boolean spawnReady;
    /**
     * Calls since the last spawn chance fired. rollSpawnChance compares it with its threshold.
     */
    private int spawnCounter;
    /**
     * Stages scored since reset. updateItems uses it to pick its spawn table, so higher counts add
     * higher types.
     */
    public int comboCount;
    /**
     * Running sum of the power of every stage that reached bonus 3.
     */
    public int totalValue;
    /**
     * Counts frames while recentlyScored is set. When it passes 10, the flag clears and the count
     * restarts at 0.
     */
    private int cooldown;
    /**
     * Set on each score and cleared by the cooldown. reset leaves it and cooldown as they are.
     */
    private boolean recentlyScored;
    /**
     * Highest stage type spawned since reset. spawnItem only raises it, and type 0 leaves it
     * unchanged.
     */
    public int level;
    /**
     * One template per stage type. The index equals the type passed to spawnItem.
     */
    private AnimSprite[] spriteTemplates;
    /**
     * Two shared sprites handed to every new Stage, together with bonusSprites[0].
     */
    private AnimSprite[] itemSprites;
    private AnimSprite[] bonusSprites;
    /**
     * Live Stage objects in spawn order. A spawn adds at most one per frame, and only while the
     * size is below the caller's cap of 5 or 2.
     */
    public Vector items;
    /**
     * Set by the first scoring stage that wins the target roll. Within this class only reset
     * clears it.
     */
    public boolean hasTarget;
    /**
     * Centre point of the stage that set hasTarget.
     */
    public int targetX;
    public int targetY;
    /**
     * Left x of that stage. pathEnd is a y beyond it in the stage's direction.
     */
    public int originX;
    public int pathEnd;
    
    public Spawner(
        final int x,
        final int y) {
        this.random = new Random();
        this.spriteTemplates = new AnimSprite[5];
        this.itemSprites = new AnimSprite[2];
        this.bonusSprites = new AnimSprite[1];
        // items must exist before reset() below, because reset empties it.
        this.items = new Vector();
        // Both branches assign the same value. Widths from 177 to 239 match neither branch, so
        // edgeY keeps its default of 0 there.
        if (GameView.screenWidth >= 240) {
            this.edgeY = GameView.offsetY;
        }
        else if (GameView.screenWidth <= 176) {
            this.edgeY = GameView.offsetY;
        }
        this.startX = x;
        this.startY = y;
        // reset sets the counters, level and target flag to their start values before the
        // templates load.
        this.reset();
        // The asset names are loaded in the order of their template index, not in numeric order.
        this.spriteTemplates[0] = AnimSprite.loadSprite("262", "/newsprite/");
        this.spriteTemplates[1] = AnimSprite.loadSprite("259", "/newsprite/");
        this.spriteTemplates[2] = AnimSprite.loadSprite("260", "/newsprite/");
        this.spriteTemplates[3] = AnimSprite.loadSprite("258", "/newsprite/");
        this.spriteTemplates[4] = AnimSprite.loadSprite("261", "/newsprite/");
        this.itemSprites[0] = AnimSprite.loadSprite("100", "/newsprite/");
        this.itemSprites[1] = AnimSprite.loadSprite("101", "/newsprite/");
        this.bonusSprites[0] = AnimSprite.loadSprite("264", "/newsprite/");
    }
    
    /**
     * Starts a fresh round. It zeroes score, combo, level, spawn counter and target, and drops
     * every stage, but keeps the spawn point, edgeY and templates.
     */
    public final void reset() {
        this.totalValue = 0;
        this.spawnReady = false;
        this.hasTarget = false;
        this.spawnCounter = 0;
        this.comboCount = 0;
        this.level = 0;
        this.items.removeAllElements();
    }
    
    /**
     * Adds one Stage of the given type at the spawn point for the given side and raises level to
     * that type. A type outside 0..4 or a side outside 0..1 adds nothing. For example, with startY
     * 50, side 0 lands at y -50 and side 1 at y 323.
     */
    private void spawnItem(
        final int type,
        final int side) {
        if (type == 0) {
            if (side == 0) {
                // The side value becomes Stage's second constructor argument. Every stage shares
                // the same item and bonus sprites.
                this.items.addElement(new Stage(0, 0, true, this.spriteTemplates[0], this.itemSprites[0], this.itemSprites[1], this.bonusSprites[0]));
                ((Stage) this.items.lastElement()).setPosition(this.startX, this.startY - 100);
            }
            else if (side == 1) {
                this.items.addElement(new Stage(0, 1, true, this.spriteTemplates[0], this.itemSprites[0], this.itemSprites[1], this.bonusSprites[0]));
                ((Stage) this.items.lastElement()).setPosition(this.startX, this.startY + 273);
            }
        }
        else if (type == 1) {
            if (this.level <= 0) {
                this.level = 1;
            }
            if (side == 0) {
                this.items.addElement(new Stage(1, 0, true, this.spriteTemplates[1], this.itemSprites[0], this.itemSprites[1], this.bonusSprites[0]));
                ((Stage) this.items.lastElement()).setPosition(this.startX, this.startY - 100);
            }
            else if (side == 1) {
                this.items.addElement(new Stage(1, 1, true, this.spriteTemplates[1], this.itemSprites[0], this.itemSprites[1], this.bonusSprites[0]));
                ((Stage) this.items.lastElement()).setPosition(this.startX, this.startY + 273);
            }
        }
        else if (type == 2) {
            if (this.level < 2) {
                this.level = 2;
            }
            if (side == 0) {
                this.items.addElement(new Stage(2, 0, true, this.spriteTemplates[2], this.itemSprites[0], this.itemSprites[1], this.bonusSprites[0]));
                ((Stage) this.items.lastElement()).setPosition(this.startX, this.startY - 100);
            }
            else if (side == 1) {
                this.items.addElement(new Stage(2, 1, true, this.spriteTemplates[2], this.itemSprites[0], this.itemSprites[1], this.bonusSprites[0]));
                ((Stage) this.items.lastElement()).setPosition(this.startX, this.startY + 273);
            }
        }
        else if (type == 3) {
            if (this.level < 3) {
                this.level = 3;
            }
            if (side == 0) {
                this.items.addElement(new Stage(3, 0, true, this.spriteTemplates[3], this.itemSprites[0], this.itemSprites[1], this.bonusSprites[0]));
                ((Stage) this.items.lastElement()).setPosition(this.startX, this.startY - 100);
            }
            else if (side == 1) {
                this.items.addElement(new Stage(3, 1, true, this.spriteTemplates[3], this.itemSprites[0], this.itemSprites[1], this.bonusSprites[0]));
                ((Stage) this.items.lastElement()).setPosition(this.startX, this.startY + 273);
            }
        }
        else if (type == 4) {
            if (this.level < 4) {
                this.level = 4;
            }
            if (side == 0) {
                this.items.addElement(new Stage(4, 0, true, this.spriteTemplates[4], this.itemSprites[0], this.itemSprites[1], this.bonusSprites[0]));
                ((Stage) this.items.lastElement()).setPosition(this.startX, this.startY - 100);
            }
            else if (side == 1) {
                this.items.addElement(new Stage(4, 1, true, this.spriteTemplates[4], this.itemSprites[0], this.itemSprites[1], this.bonusSprites[0]));
                ((Stage) this.items.lastElement()).setPosition(this.startX, this.startY + 273);
            }
        }
    }
    
    // Returns true once the counter has passed the given threshold, then restarts counting.
    private boolean rollSpawnChance(final int chance) {
        // Fires once every chance + 1 calls. With chance 20, calls 1 to 20 raise the counter from
        // 0 to 20 and return false, and call 21 returns true and restarts at 0. A chance of 0 or
        // less fires on every call.
        if (this.spawnCounter >= chance) {
            this.spawnReady = true;
            this.spawnCounter = 0;
        }
        else {
            this.spawnReady = false;
            ++this.spawnCounter;
        }
        return this.spawnReady;
    }
    
    // 1 when direction 0 outnumbers direction 1 by at least margin, 2 for the reverse, else 0.
    private int dominantSide(final int margin) {
        // n counts direction-1 stages and n2 counts direction-0 stages. For example, three
        // direction-0 stages against one direction-1 stage with margin 1 gives 3 - 1 = 2 >= 1, so
        // the result is 1. With a margin of 0 or less, a tie also returns 1.
        int n = 0;
        int n2 = 0;
        for (int i = 0; i < this.items.size(); ++i) {
            final Stage stage;
            if ((stage = (Stage) this.items.elementAt(i)).direction == 0) {
                ++n2;
            }
            else if (stage.direction == 1) {
                ++n;
            }
        }
        int n3 = 0;
        if (n2 - n >= margin) {
            n3 = 1;
        }
        else if (n - n2 >= margin) {
            n3 = 2;
        }
        return n3;
    }
    
    /**
     * n is the spawn threshold for rollSpawnChance. b set skips the lives deduction on a hit but
     * keeps the rest of the hit handling.
     */
    public final void updateItems(final int n, final BattleController battleController, final boolean b) {
        // Spawning needs both a due counter and fewer than 5 live stages. A due spawn at the cap
        // is lost, because the counter has already restarted.
        if (this.rollSpawnChance(n) && this.items.size() < 5) {
            // The comboCount band picks a ten-entry type table, so each entry is a 10% chance. For
            // example, comboCount 60 gives type 0 at 60%, type 1 at 30% and type 2 at 10%. The
            // second argument is the side-balance margin. A negative comboCount matches no band,
            // so no stage is added.
            if (this.comboCount >= 0 && this.comboCount <= 5) {
                this.spawnRandomLane(new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, 1);
            }
            else if (this.comboCount >= 6 && this.comboCount <= 15) {
                this.spawnRandomLane(new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, this.random.nextInt(3) + 1);
            }
            else if (this.comboCount >= 16 && this.comboCount <= 30) {
                this.spawnRandomLane(new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 1 }, this.random.nextInt(3) + 1);
            }
            else if (this.comboCount >= 31 && this.comboCount <= 50) {
                this.spawnRandomLane(new int[] { 0, 0, 0, 0, 0, 0, 0, 1, 1, 1 }, this.random.nextInt(3) + 1);
            }
            else if (this.comboCount >= 51 && this.comboCount <= 75) {
                this.spawnRandomLane(new int[] { 0, 0, 0, 0, 0, 0, 1, 1, 1, 2 }, this.random.nextInt(3) + 1);
            }
            else if (this.comboCount >= 76 && this.comboCount <= 100) {
                this.spawnRandomLane(new int[] { 0, 0, 0, 0, 0, 1, 1, 1, 2, 2 }, this.random.nextInt(3) + 1);
            }
            else if (this.comboCount >= 101 && this.comboCount <= 125) {
                this.spawnRandomLane(new int[] { 0, 0, 0, 0, 1, 1, 1, 2, 2, 3 }, this.random.nextInt(3) + 1);
            }
            else if (this.comboCount >= 126 && this.comboCount <= 175) {
                // This band draws its margin from 1..2. The other bands after the first draw from
                // 1..3.
                this.spawnRandomLane(new int[] { 0, 0, 0, 1, 1, 2, 2, 3, 3, 3 }, this.random.nextInt(2) + 1);
            }
            else if (this.comboCount >= 176 && this.comboCount <= 200) {
                this.spawnRandomLane(new int[] { 0, 0, 0, 1, 1, 2, 2, 3, 3, 4 }, this.random.nextInt(3) + 1);
            }
            else if (this.comboCount >= 201 && this.comboCount <= 250) {
                this.spawnRandomLane(new int[] { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4 }, this.random.nextInt(3) + 1);
            }
            else if (this.comboCount >= 251) {
                this.spawnRandomLane(new int[] { 0, 1, 1, 2, 2, 3, 3, 4, 4, 4 }, this.random.nextInt(3) + 1);
            }
        }
        // Each stage takes exactly one of three paths: no life left, knockback while hitPending,
        // or contact and movement. After that, its update result is always handled.
        for (int i = 0; i < this.items.size(); ++i) {
            final Stage stage;
            // A stage with no life points left drifts 2 px per frame. Its side is latched from
            // mode the first time and kept after that.
            if ((stage = (Stage) this.items.elementAt(i)).lifePoints <= 0) {
                if (stage.direction == 0) {
                    if (!stage.sideAssigned) {
                        stage.side = battleController.mode;
                        stage.sideAssigned = true;
                    }
                    // Modes 6 and 7 mark a stage with no life points, for direction 0 and 1
                    // respectively.
                    stage.setMode(6);
                    stage.translate(0, -2);
                }
                else if (stage.direction == 1) {
                    if (!stage.sideAssigned) {
                        stage.side = battleController.mode;
                        stage.sideAssigned = true;
                    }
                    stage.setMode(7);
                    stage.translate(0, 2);
                }
            }
            else if (stage.hitPending) {
                // Knockback zeroes the stage's fire timer, so contact after the push starts its
                // count from 0.
                stage.fireTimer = 0;
                if (stage.direction == 0) {
                    stage.setMode(2);
                    // Knockback per frame depends on the controller mode and the stage type. Types
                    // 3 and 4 move 40 and 60 px in modes 0 to 2, and other types move 5, 10 or 15
                    // px in modes 0, 1 or 2. Mode 3 moves no type.
                    if (battleController.mode == 0) {
                        if (stage.type == 3) {
                            stage.translate(0, -40);
                        }
                        else if (stage.type == 4) {
                            stage.translate(0, -60);
                        }
                        else {
                            stage.translate(0, -5);
                        }
                    }
                    else if (battleController.mode == 1) {
                        if (stage.type == 3) {
                            stage.translate(0, -40);
                        }
                        else if (stage.type == 4) {
                            stage.translate(0, -60);
                        }
                        else {
                            stage.translate(0, -10);
                        }
                    }
                    else if (battleController.mode == 2) {
                        if (stage.type == 3) {
                            stage.translate(0, -40);
                        }
                        else if (stage.type == 4) {
                            stage.translate(0, -60);
                        }
                        else {
                            stage.translate(0, -15);
                        }
                    }
                    else if (battleController.mode == 3) {
                        stage.translate(0, 0);
                    }
                }
                else if (stage.direction == 1) {
                    // Direction 1 uses the same distances as direction 0 but pushes toward larger
                    // y.
                    stage.setMode(3);
                    if (battleController.mode == 0) {
                        if (stage.type == 3) {
                            stage.translate(0, 40);
                        }
                        else if (stage.type == 4) {
                            stage.translate(0, 60);
                        }
                        else {
                            stage.translate(0, 5);
                        }
                    }
                    else if (battleController.mode == 1) {
                        if (stage.type == 3) {
                            stage.translate(0, 40);
                        }
                        else if (stage.type == 4) {
                            stage.translate(0, 60);
                        }
                        else {
                            stage.translate(0, 10);
                        }
                    }
                    else if (battleController.mode == 2) {
                        if (stage.type == 3) {
                            stage.translate(0, 40);
                        }
                        else if (stage.type == 4) {
                            stage.translate(0, 60);
                        }
                        else {
                            stage.translate(0, 15);
                        }
                    }
                    else if (battleController.mode == 3) {
                        stage.translate(0, 0);
                    }
                }
            }
            else {
                // A stage in contact stays in place. Only when advanceFireTimer reports a shot
                // does it hit the controller, and otherwise it shows a waiting mode.
                if (stage.checkCollision(stage.direction, battleController)) {
                    if (stage.advanceFireTimer()) {
                        if (stage.direction == 0) {
                            stage.setMode(4);
                            // A hit lands only while the controller is not enraged and still has
                            // lives.
                            if (!battleController.enraged && battleController.lives > 0) {
                                if (!b) {
                                    // Damage is attackDamage clamped to 0..lives, so lives never
                                    // go negative. For example, lives 20 and attackDamage 25 give
                                    // lastDamage 20 and lives 0.
                                    if ((battleController.lastDamage = stage.attackDamage) < 0) {
                                        battleController.lastDamage = 0;
                                    }
                                    if (battleController.lastDamage > battleController.lives) {
                                        battleController.lastDamage = battleController.lives;
                                    }
                                    battleController.lives -= battleController.lastDamage;
                                    if (battleController.lives < 0) {
                                        battleController.lives = 0;
                                    }
                                }
                                // hurtRequested is raised only while not defeated. A fatal hit
                                // sets defeated afterwards.
                                if (!battleController.defeated) {
                                    battleController.hurtRequested = true;
                                }
                                battleController.comboCount = 0;
                                // A survived hit from direction 0 gives state 10. A hit that
                                // brings lives to 0 gives state 15 and sets defeated.
                                if (battleController.lives > 0) {
                                    battleController.setState(10);
                                }
                                else if (battleController.lives <= 0) {
                                    battleController.setState(15);
                                    battleController.defeated = true;
                                }
                            }
                        }
                        else if (stage.direction == 1) {
                            // Same as direction 0 but with mode 5, and with states 11 for a
                            // survived hit and 14 for a fatal one.
                            stage.setMode(5);
                            if (!battleController.enraged && battleController.lives > 0) {
                                if (!b) {
                                    if ((battleController.lastDamage = stage.attackDamage) < 0) {
                                        battleController.lastDamage = 0;
                                    }
                                    if (battleController.lastDamage > battleController.lives) {
                                        battleController.lastDamage = battleController.lives;
                                    }
                                    battleController.lives -= battleController.lastDamage;
                                    if (battleController.lives < 0) {
                                        battleController.lives = 0;
                                    }
                                }
                                if (!battleController.defeated) {
                                    battleController.hurtRequested = true;
                                }
                                battleController.comboCount = 0;
                                if (battleController.lives > 0) {
                                    battleController.setState(11);
                                }
                                else if (battleController.lives <= 0) {
                                    battleController.setState(14);
                                    battleController.defeated = true;
                                }
                            }
                        }
                    }
                    else if (stage.direction == 0) {
                        // Between shots the stage shows mode 8 or 9, but mode 4 or 5 set by a
                        // completed shot is kept.
                        if (stage.mode != 4) {
                            stage.setMode(8);
                        }
                    }
                    else if (stage.direction == 1) {
                        if (stage.mode != 5) {
                            stage.setMode(9);
                        }
                    }
                }
                else if (stage.type != 2) {
                    if (stage.direction == 0) {
                        stage.setMode(0);
                        stage.translate(0, stage.speed);
                    }
                    else if (stage.direction == 1) {
                        stage.setMode(1);
                        stage.translate(0, -stage.speed);
                    }
                }
                else if (!stage.flashing) {
                    if (stage.direction == 0) {
                        stage.setMode(0);
                        stage.translate(0, stage.speed);
                    }
                    else if (stage.direction == 1) {
                        stage.setMode(1);
                        stage.translate(0, -stage.speed);
                    }
                }
                else if (stage.direction == 0) {
                    stage.setMode(0);
                    stage.translate(0, -stage.speed);
                }
                else if (stage.direction == 1) {
                    stage.setMode(1);
                    stage.translate(0, stage.speed);
                }
            }
            int n2;
            // update returns 6 or 7 during the scoring sequence, and bonus counts those frames. A
            // return of 2 or 3 ends hitPending. A return of 4 or 5 sets mode 8 or 9 and moves a
            // type-3 stage back by one 40 px step.
            if ((n2 = stage.update(battleController)) != 6 && n2 != 7) {
                // A return of 2 or 3 clears hitPending, so from the next frame the stage leaves
                // the knockback path and goes back to contact checks and movement.
                if (n2 == 2 || n2 == 3) {
                    stage.hitPending = false;
                    if (stage.direction == 0) {
                        stage.setMode(8);
                    }
                    else if (stage.direction == 1) {
                        stage.setMode(9);
                    }
                }
                else if (n2 == 4 || n2 == 5) {
                    if (stage.direction == 0) {
                        stage.setMode(8);
                        if (stage.type == 3) {
                            stage.translate(0, -40);
                        }
                    }
                    else if (stage.direction == 1) {
                        stage.setMode(9);
                        if (stage.type == 3) {
                            stage.translate(0, 40);
                        }
                    }
                }
            }
            else {
                // bonus counts the frames of the scoring sequence. The roll at 1 picks a target,
                // frame 3 scores, and removal is checked on later frames.
                ++stage.bonus;
                // The branch for bonus >= 3 below starts at bonus 4, because this branch takes 3.
                // Sides 0 and 1 are hidden at once, while sides 2 and 3 stay visible as they
                // scatter off.
                if (stage.bonus == 3) {
                    this.recentlyScored = true;
                    this.totalValue += stage.power;
                    ++this.comboCount;
                    if (stage.side == 0 || stage.side == 1) {
                        stage.setVisible(false);
                    }
                    else if (stage.side == 2 || stage.side == 3) {
                        stage.setVisible(true);
                    }
                }
                else if (stage.bonus == 0) {
                    if (stage.side == 0 || stage.side == 1) {
                        stage.setVisible(false);
                    }
                }
                else if (stage.bonus == 1) {
                    // The chance of recording a target depends on lives. Lives 20 gives 1 in 10
                    // and lives 40 gives 1 in 20. Lives 60 never records one, and any other value
                    // leaves nextInt at 0, so a target is always recorded.
                    int nextInt = 0;
                    if (battleController.lives == 20) {
                        nextInt = this.random.nextInt(10);
                    }
                    else if (battleController.lives == 40) {
                        nextInt = this.random.nextInt(20);
                    }
                    else if (battleController.lives == 60) {
                        nextInt = 1;
                    }
                    if (!this.hasTarget && nextInt == 0) {
                        this.hasTarget = true;
                        this.targetX = stage.getX() + stage.getWidth() / 2;
                        this.targetY = stage.getY() + stage.getHeight() / 2;
                        // For example, a stage at y 100 with height 30 gives pathEnd 85 for
                        // direction 0 and 130 for direction 1. The shift doubles the halved
                        // height, so an odd height of 31 adds 30.
                        if (stage.direction == 0) {
                            this.pathEnd = stage.getY() - stage.getHeight() / 2;
                            this.originX = stage.getX();
                        }
                        else if (stage.direction == 1) {
                            this.pathEnd = stage.getY() + (stage.getHeight() / 2 << 1);
                            this.originX = stage.getX();
                        }
                    }
                }
                else if (stage.bonus == 2) {
                    if (stage.side != 0 && stage.side == 1) {
                    }
                }
                else if (stage.bonus >= 3) {
                    // Remove the stage once its particles are all done and, for sides 2 and 3, it has left the screen.
                    Particle particle;
                    // The loop stops at the first particle that is still active or visible, so
                    // reaching the last index means every particle is done. A stage with no
                    // particles never passes this check.
                    for (int l = 0; l < stage.particles.size() && !(particle = (Particle) stage.particles.elementAt(l)).active && !particle.visible; ++l) {
                        if (!particle.active && !particle.visible && l == stage.particles.size() - 1) {
                            // Sides 0 and 1 are removed at once. Sides 2 and 3 wait until the
                            // stage is past edgeY (direction 0) or at edgeY + 273 (direction 1).
                            if (stage.side != 0 && stage.side != 1) {
                                if (stage.side == 2 || stage.side == 3) {
                                    if (stage.direction == 0) {
                                        if (stage.getY() + stage.getHeight() <= this.edgeY) {
                                            // i steps back, so the item that slides into slot i
                                            // is still handled this frame.
                                            this.items.removeElementAt(i--);
                                            System.gc();
                                        }
                                    }
                                    else if (stage.direction == 1 && stage.getY() >= this.edgeY + 273) {
                                        this.items.removeElementAt(i--);
                                        System.gc();
                                    }
                                }
                            }
                            else {
                                this.items.removeElementAt(i--);
                                System.gc();
                            }
                        }
                    }
                }
                // Sides 2 and 3 drift to the right each sequence frame, and vertically away in the
                // stage's own direction. Side 3 moves 20 to 39 px on each axis and side 2 moves 10
                // to 29 px.
                if (stage.side == 3) {
                    if (stage.direction == 0) {
                        stage.translate(this.random.nextInt(20) + 20, -(this.random.nextInt(20) + 20));
                    }
                    else if (stage.direction == 1) {
                        stage.translate(this.random.nextInt(20) + 20, this.random.nextInt(20) + 20);
                    }
                }
                else if (stage.side == 2) {
                    if (stage.direction == 0) {
                        stage.translate(this.random.nextInt(20) + 10, -(this.random.nextInt(20) + 10));
                    }
                    else if (stage.direction == 1) {
                        stage.translate(this.random.nextInt(20) + 10, this.random.nextInt(20) + 10);
                    }
                }
            }
        }
        // The cooldown only advances in frames where this method runs.
        if (this.recentlyScored) {
            ++this.cooldown;
            if (this.cooldown > 10) {
                this.recentlyScored = false;
                this.cooldown = 0;
            }
        }
    }
    
    /**
     * Reduced variant that spawns only type 0 stages, keeps at most two, and reads but never
     * changes the controller's lives. The n argument is not read, and the spawn gap is fixed at 21
     * frames.
     */
    public final void updateItemsSimple(final int n, final BattleController battleController, final boolean b) {
        // nextInt(1) is always 0, so every spawn here is type 0. Margin 1 forces the side whenever
        // the two directions differ in count.
        if (this.rollSpawnChance(20) && this.items.size() < 2 && this.comboCount >= 0) {
            // dominantSide may run up to three times, but items do not change between the calls,
            // so each call gives the same answer.
            if (this.dominantSide(1) == 0) {
                this.spawnItem(this.random.nextInt(1), this.random.nextInt(2));
            }
            else if (this.dominantSide(1) == 1) {
                this.spawnItem(this.random.nextInt(1), 1);
            }
            else if (this.dominantSide(1) == 2) {
                this.spawnItem(this.random.nextInt(1), 0);
            }
        }
        for (int i = 0; i < this.items.size(); ++i) {
            final Stage stage;
            if ((stage = (Stage) this.items.elementAt(i)).lifePoints <= 0) {
                if (stage.direction == 0) {
                    stage.setMode(6);
                    if (!stage.sideAssigned) {
                        stage.side = battleController.mode;
                        stage.sideAssigned = true;
                    }
                    stage.translate(0, -2);
                }
                else if (stage.direction == 1) {
                    stage.setMode(7);
                    if (!stage.sideAssigned) {
                        stage.side = battleController.mode;
                        stage.sideAssigned = true;
                    }
                    stage.translate(0, 2);
                }
            }
            else if (stage.hitPending) {
                // Knockback here ignores the type: 5, 10 or 15 px for modes 0 to 2 and none in
                // mode 3. The fire timer is not zeroed here.
                if (stage.direction == 0) {
                    stage.setMode(2);
                    if (battleController.mode == 0) {
                        stage.translate(0, -5);
                    }
                    else if (battleController.mode == 1) {
                        stage.translate(0, -10);
                    }
                    else if (battleController.mode == 2) {
                        stage.translate(0, -15);
                    }
                    else if (battleController.mode == 3) {
                        stage.translate(0, 0);
                    }
                }
                else if (stage.direction == 1) {
                    stage.setMode(3);
                    if (battleController.mode == 0) {
                        stage.translate(0, 5);
                    }
                    else if (battleController.mode == 1) {
                        stage.translate(0, 10);
                    }
                    else if (battleController.mode == 2) {
                        stage.translate(0, 15);
                    }
                    else if (battleController.mode == 3) {
                        stage.translate(0, 0);
                    }
                }
            }
            else {
                // A shot here raises hurtRequested and sets a state without touching lives or
                // defeated. Direction 0 gives state 10 or 14 and direction 1 gives 11 or 15,
                // decided by whether lives are above 0.
                if (stage.checkCollision(stage.direction, battleController)) {
                    if (stage.advanceFireTimer()) {
                        if (stage.direction == 0) {
                            stage.setMode(4);
                            if (!battleController.enraged) {
                                if (!battleController.defeated) {
                                    battleController.hurtRequested = true;
                                }
                                battleController.comboCount = 0;
                                if (battleController.lives > 0) {
                                    battleController.setState(10);
                                }
                                else if (battleController.lives <= 0) {
                                    battleController.setState(14);
                                }
                            }
                        }
                        else if (stage.direction == 1) {
                            stage.setMode(5);
                            if (!battleController.enraged) {
                                if (!battleController.defeated) {
                                    battleController.hurtRequested = true;
                                }
                                battleController.comboCount = 0;
                                if (battleController.lives > 0) {
                                    battleController.setState(11);
                                }
                                else if (battleController.lives <= 0) {
                                    battleController.setState(15);
                                }
                            }
                        }
                    }
                    else if (stage.direction == 0) {
                        stage.setMode(8);
                    }
                    else if (stage.direction == 1) {
                        stage.setMode(9);
                    }
                }
                else if (stage.direction == 0) {
                    stage.setMode(0);
                    stage.translate(0, stage.speed);
                }
                else if (stage.direction == 1) {
                    stage.setMode(1);
                    stage.translate(0, -stage.speed);
                }
            }
            int n2;
            // Only returns 2 and 3 are handled here. A return of 4 or 5 neither changes the mode
            // nor moves the stage.
            if ((n2 = stage.update(battleController)) != 6 && n2 != 7) {
                if (n2 == 2 || n2 == 3) {
                    stage.hitPending = false;
                    if (stage.direction == 0) {
                        stage.setMode(8);
                    }
                    else if (stage.direction == 1) {
                        stage.setMode(9);
                    }
                }
            }
            else {
                // The scoring sequence is longer here. Bonus 3 scores, 4 and 5 pass without
                // effect, and removal is checked from bonus 6.
                ++stage.bonus;
                if (stage.bonus == 3) {
                    this.recentlyScored = true;
                    this.totalValue += stage.power;
                    ++this.comboCount;
                    if (stage.side == 0 || stage.side == 1) {
                        stage.setVisible(false);
                    }
                    else if (stage.side == 2 || stage.side == 3) {
                        stage.setVisible(true);
                    }
                }
                else if (stage.bonus == 0) {
                    if (stage.side == 0 || stage.side == 1) {
                        stage.setVisible(false);
                    }
                }
                else if (stage.bonus >= 3 && stage.bonus <= 5) {
                    if (stage.side != 0 && stage.side == 1) {
                    }
                }
                else if (stage.bonus >= 6) {
                    // Remove the stage once its particles are all done and, for sides 2 and 3, it has left the screen.
                    Particle particle;
                    for (int l = 0; l < stage.particles.size() && !(particle = (Particle) stage.particles.elementAt(l)).active && !particle.visible; ++l) {
                        if (!particle.active && !particle.visible && l == stage.particles.size() - 1) {
                            if (stage.side != 0 && stage.side != 1) {
                                if (stage.side == 2 || stage.side == 3) {
                                    if (stage.direction == 0) {
                                        if (stage.getY() + stage.getHeight() <= this.edgeY) {
                                            this.items.removeElementAt(i--);
                                            System.gc();
                                        }
                                    }
                                    else if (stage.direction == 1 && stage.getY() >= this.edgeY + 273) {
                                        this.items.removeElementAt(i--);
                                        System.gc();
                                    }
                                }
                            }
                            else {
                                this.items.removeElementAt(i--);
                                System.gc();
                            }
                        }
                    }
                }
                // Fixed scatter per frame: side 3 moves 30 px on each axis and side 2 moves 20 px,
                // with the vertical move in the stage's direction.
                if (stage.side == 3) {
                    if (stage.direction == 0) {
                        stage.translate(30, -30);
                    }
                    else if (stage.direction == 1) {
                        stage.translate(30, 30);
                    }
                }
                else if (stage.side == 2) {
                    if (stage.direction == 0) {
                        stage.translate(20, -20);
                    }
                    else if (stage.direction == 1) {
                        stage.translate(20, 20);
                    }
                }
            }
        }
        if (this.recentlyScored) {
            ++this.cooldown;
            if (this.cooldown > 10) {
                this.recentlyScored = false;
                this.cooldown = 0;
            }
        }
    }
    
    /**
     * Spawns types drawn evenly from 0..n and moves stages straight, with no contact or scoring. n
     * must be at least 0, because n = -1 makes an empty table that nextInt(0) rejects, and lower
     * values fail to allocate. Types above 4 add nothing.
     */
    public final void moveItems(final int n, final BattleController battleController) {
        if (this.rollSpawnChance(20) && this.items.size() < 5) {
            // The table holds 0..n once each. For example, n = 2 gives {0, 1, 2}, each at one in
            // three.
            final int[] array = new int[n + 1];
            for (int i = 0; i < array.length; ++i) {
                array[i] = i;
            }
            this.spawnRandomLane(array, 1);
        }
        for (int j = 0; j < this.items.size(); ++j) {
            final Stage stage;
            // Stages here move straight with no collision or scoring. One is removed once it
            // leaves: direction 0 when its top reaches edgeY + 273, direction 1 when its bottom
            // reaches edgeY.
            if ((stage = (Stage) this.items.elementAt(j)).direction == 0) {
                stage.setMode(0);
                stage.translate(0, stage.speed);
                if (stage.getY() >= this.edgeY + 273) {
                    this.items.removeElementAt(j--);
                    System.gc();
                }
            }
            else if (stage.direction == 1) {
                stage.setMode(1);
                stage.translate(0, -stage.speed);
                if (stage.getY() + stage.getHeight() <= this.edgeY) {
                    this.items.removeElementAt(j--);
                    System.gc();
                }
            }
            // update runs even for a stage removed just above, and its return value is ignored
            // here.
            stage.update(battleController);
        }
    }
    
    /**
     * Picks a type evenly from the array's entries, so repeated entries weigh more. The side is
     * random when neither direction leads by n or more. Otherwise it is side 1 when direction 0
     * leads and side 0 when direction 1 leads.
     */
    private void spawnRandomLane(final int[] array, final int n) {
        final int dominantSide;
        if ((dominantSide = this.dominantSide(n)) == 0) {
            this.spawnItem(array[this.random.nextInt(array.length)], this.random.nextInt(2));
        }
        else if (dominantSide == 1) {
            this.spawnItem(array[this.random.nextInt(array.length)], 1);
        }
        else if (dominantSide == 2) {
            this.spawnItem(array[this.random.nextInt(array.length)], 0);
        }
    }
}
