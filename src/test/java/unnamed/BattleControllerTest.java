/*
 * Tests BattleController.applyHits against type-0 monsters placed under the actor. The cases are:
 * which side and gap are in range, which target is struck first, how damage and charge grow with
 * closeness, and what enraged and weapon 5 change.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleControllerTest {
    /**
     * Being instance fields, these are made new for each test, so every test starts with zero
     * charge and an empty spawner.
     */
    private final BattleController player = Monsters.player();
    private final Spawner spawner = new Spawner(57, 23);

    /** A monster coming up from below, its top gap pixels under the actor's bottom (184). */
    private Stage below(int gap) {
        Stage stage = Monsters.monster(Stage.RIGHT, 184 + gap);
        spawner.items.addElement(stage);
        return stage;
    }

    @Test
    public void onlyAGapUnderTenOnTheStruckSideIsInRange() {
        Stage far = below(10);
        // A true result means a monster was struck. A gap of 10 is out of range on both sides, so
        // neither call hits.
        assertFalse(player.applyHits(0, spawner));
        assertFalse(player.applyHits(1, spawner));
        assertEquals(10, far.lifePoints);
        Stage near = below(9);
        assertFalse(player.applyHits(1, spawner));
        // With the gap at 9, only side 0 reaches a monster made with Stage.RIGHT.
        assertTrue(player.applyHits(0, spawner));
        assertTrue(near.lifePoints < 10);
        assertEquals(10, far.lifePoints);
    }

    @Test
    public void nearestTargetFirstWithCloseHitsDealingAndChargingMore() {
        Stage close = below(5);
        Stage overlapping = below(-20);
        // The overlapping monster is nearer, so it is struck first and the close one is left
        // untouched.
        assertTrue(player.applyHits(0, spawner));
        assertEquals(10, close.lifePoints);
        // A gap under 3: 10 attack plus a roll of 0..5, and one point of charge.
        assertTrue(overlapping.lastDamage >= 10 && overlapping.lastDamage <= 15);
        assertEquals(10 - overlapping.lastDamage, overlapping.lifePoints);
        assertEquals(1, player.charge);
        assertTrue(player.applyHits(0, spawner));
        // A gap of 3 to 9 adds 5 damage and 5 charge.
        assertTrue(close.lastDamage >= 15 && close.lastDamage <= 20);
        assertEquals(6, player.charge);
        // While enraged, hits still deal damage but add no charge, so it stays at 6.
        player.enraged = true;
        Stage next = below(5);
        assertTrue(player.applyHits(0, spawner));
        assertTrue(next.lifePoints < 10);
        assertEquals(6, player.charge);
    }

    @Test
    public void weaponFiveDealsCloseDamageOnlyWithAttackTypeFive() {
        Stage overlapping = below(-20);
        player.weaponType = 5;
        assertTrue(player.applyHits(0, spawner));
        // With weapon 5 and the default attack type, the hit reports true but deals no damage.
        assertEquals(10, overlapping.lifePoints);
        player.attackType = 5;
        assertTrue(player.applyHits(0, spawner));
        assertTrue(overlapping.lastDamage >= 15 && overlapping.lastDamage <= 20);
        // With attack type 5 the overlapping monster takes 15 to 20 damage, as at a gap of 3 to 9,
        // yet no charge is gained.
        assertEquals(0, player.charge);
    }
}
