/*
 * Tests Stage: the firing rhythm of a monster's timer, the vertical bands in which checkCollision
 * meets the player, and an enemy particle that is retired and then spawned again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StageTest {
    private final BattleController player = Monsters.player();

    @Test
    public void aTypeZeroMonsterFiresOnTheSixthCallThenEveryFortyFirst() {
        Stage stage = Monsters.monster(Stage.LEFT, 0);
        for (int i = 0; i < 5; i++)
            assertFalse(stage.advanceFireTimer());
        assertTrue(stage.advanceFireTimer());
        for (int i = 0; i < 40; i++)
            assertFalse(stage.advanceFireTimer());
        assertTrue(stage.advanceFireTimer());
    }

    @Test
    public void fromAboveTwoThirdsOfTheMonsterMeetTheActorFromBelowAllButTheTopThird() {
        // The actor spans y 124 to 184; the monster is 48 high.
        assertTrue(Monsters.monster(Stage.LEFT, 92).checkCollision(0, player));
        // From above, a monster at y 92 puts its two-thirds mark at 92 + 32 = 124, the actor's
        // top. At y 91 the mark is 123, so the monster does not meet the actor.
        assertFalse(Monsters.monster(Stage.LEFT, 91).checkCollision(0, player));
        assertTrue(Monsters.monster(Stage.RIGHT, 168).checkCollision(1, player));
        // From below, a monster at y 168 ends its top third at 168 + 16 = 184, the actor's bottom.
        // At y 169 it reaches 185 and misses.
        assertFalse(Monsters.monster(Stage.RIGHT, 169).checkCollision(1, player));
        // Direction code 2 reports no collision at y 150, even though that is well inside the
        // actor's span.
        assertFalse(Monsters.monster(Stage.RIGHT, 150).checkCollision(2, player));
        Stage beside = Monsters.monster(Stage.LEFT, 92);
        // Only x changes here, so the false result shows that the horizontal position also decides
        // a hit.
        beside.setPosition(178, 92);
        assertFalse(beside.checkCollision(0, player));
    }

    @Test
    public void anEnemySpawnedAgainSpiralsAfreshBeforeItHomes() {
        Stage stage = Monsters.monster(Stage.LEFT, 100);
        Particle enemy = (Particle) stage.particles.elementAt(0);
        stage.closeHit = true;
        stage.hitPending = true;
        stage.update(player);
        // Spiralling, then homing in on (-10, -10) as painted, until it is retired.
        for (int i = 0; i < 200 && (enemy.visible || enemy.active); i++) {
            stage.update(player);
            stage.paintEnemies(Image.createImage(240, 320).getGraphics());
        }
        // The enemy must end both hidden and inactive within 200 steps.
        assertFalse(enemy.visible || enemy.active);
        stage.hitPending = true;
        stage.update(player);
        assertTrue(enemy.visible);
        // A farthest value of 0 shows the new spawn starts its spiral from the beginning and does
        // not continue the one it left.
        assertEquals(0, enemy.farthest, 0);
    }
}
