/*
 * Holds the state of one particle: its own hidden copy of an AnimSprite, shown on frame 2, plus
 * public position, angle, radius and homing fields that other code reads and updates. The
 * initializer block sets the step defaults before the constructor body runs.
 */
package unnamed;

import java.util.Random;

public final class Particle {
    private Random rng;
    public int kind;
    public AnimSprite body;
    public int damage;
    public boolean visible;
    public boolean active;
    public int homingX;
    public int homingY;
    private float speed;
    public float phi;
    public float angleStep;
    public float radius;
    public float radiusStep;
    public float posX;
    public float posY;
    public float spiralX;
    public float spiralY;
    float homingSpeed;
    public int spawnIndex;
    public double farthest;
    public double midpoint;
    public double third;

    {
        this.rng = new Random();
        this.speed = 0.0f;
        this.phi = 1.0f;
        this.angleStep = 1.0f;
        this.radius = 1.0f;
        this.radiusStep = 1.0f;
    }

    /**
     * The int argument is not read.
     */
    public Particle(int n, AnimSprite body) {
        this.kind = 0;
        // Gives the particle its own AnimSprite built from the given one and hidden at first.
        this.body = new AnimSprite(body);
        this.body.visible = false;
        // Both random outcomes set homingSpeed to 20.
        switch (this.rng.nextInt(2)) {
            case 0: {
                this.homingSpeed = 20.0f;
                break;
            }
            case 1: {
                this.homingSpeed = 20.0f;
                break;
            }
        }
        this.body.frameIndex = 2;
    }
}
