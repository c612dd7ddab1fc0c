package unnamed;

import com.fenvinix.title.Phone;

/**
 * Test helper: the actor and monsters of a round, made from the game's own sprites once the
 * emulator is up. The actor stands at (57, 124) and is 120 wide and 60 high.
 */
final class Monsters {

    static BattleController player() {
        Phone.start();
        BattleController player = new BattleController(0, AnimSprite.loadSprite("100", "/newsprite/"));
        player.setActorPosition(57, 124);
        return player;
    }

    /** A type-0 monster (120 wide, 48 high, 10 hit points) at x 57 with its top at y. */
    static Stage monster(int direction, int y) {
        Stage stage = new Stage(0, direction, true, AnimSprite.loadSprite("262", "/newsprite/"),
                AnimSprite.loadSprite("100", "/newsprite/"), AnimSprite.loadSprite("101", "/newsprite/"),
                AnimSprite.loadSprite("264", "/newsprite/"));
        stage.setPosition(57, y);
        return stage;
    }
}
