/*
 * Drives Spawner.updateItems against a player from the Monsters helper in three ways: spawning at
 * several combo counts, a monster hitting the player with and without the tutorial flag, and
 * scoring a beaten monster. JUnit 4 builds a new test instance for each test method, so every test
 * starts with a fresh spawner and player.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SpawnerTest {
    private final BattleController player = Monsters.player();
    private final Spawner spawner = new Spawner(57, 23);

    /** The highest monster type spawned over rounds of five, at the given combo count. */
    private int highestTypeAt(int combo) {
        // Runs 20 rounds and keeps the highest level seen, so one unusually high round is enough
        // to raise the result.
        int highest = 0;
        for (int round = 0; round < 20; round++) {
            spawner.reset();
            // The combo is set after the reset so that the eight updates below see this value.
            spawner.comboCount = combo;
            for (int i = 0; i < 8; i++)
                spawner.updateItems(0, player, false);
            // Eight updates leave exactly five items for any non-negative combo, and none when the
            // combo is negative.
            assertEquals(combo < 0 ? 0 : 5, spawner.items.size());
            highest = Math.max(highest, spawner.level);
        }
        return highest;
    }

    @Test
    public void comboBandsSetTheMonsterTypesAndFiveIsTheMost() {
        assertEquals(0, highestTypeAt(0));
        assertEquals(0, highestTypeAt(-1));
        // With a combo of 251, at least one of the 20 rounds must reach type 3 or higher.
        assertTrue(highestTypeAt(251) >= 3);
    }

    @Test
    public void aHitCostsTheGapClampedToTheLivesLeft() {
        Stage stage = Monsters.monster(Stage.LEFT, 100);
        stage.fireTimer = 100;
        spawner.items.addElement(stage);
        player.lives = 10;
        player.comboCount = 4;
        spawner.updateItems(1000, player, false);
        // Ten lives against the hit leave a damage of 10, the lives left, so lives end at exactly
        // 0 with state 15, and the combo of 4 is cleared.
        assertEquals(10, player.lastDamage);
        assertEquals(0, player.lives);
        assertEquals(0, player.comboCount);
        assertEquals(15, player.state);
        assertTrue(player.defeated);
        assertTrue(player.hurtRequested);
    }

    @Test
    public void theTutorialsFlagSparesTheLives() {
        Stage stage = Monsters.monster(Stage.LEFT, 100);
        stage.fireTimer = 100;
        spawner.items.addElement(stage);
        spawner.updateItems(1000, player, true);
        // With the tutorial flag set, the lives stay at 60 and the state becomes 10 instead of 15.
        assertEquals(60, player.lives);
        assertEquals(10, player.state);
    }

    @Test
    public void aBeatenMonsterScoresItsPowerOnceAndAddsToTheCombo() {
        Stage stage = Monsters.monster(Stage.LEFT, -100);
        stage.lifePoints = 0;
        spawner.items.addElement(stage);
        // Updates at most 1000 times until something is scored; the 100 further updates check that
        // the same monster does not score again.
        for (int i = 0; i < 1000 && spawner.totalValue == 0; i++)
            spawner.updateItems(1000, player, false);
        for (int i = 0; i < 100; i++)
            spawner.updateItems(1000, player, false);
        assertEquals(70, spawner.totalValue);
        assertEquals(1, spawner.comboCount);
    }
}
