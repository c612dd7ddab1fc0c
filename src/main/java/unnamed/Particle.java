package unnamed;

import java.util.Random;

public final class Particle {
    private Random rng;
    public int kind;
    public Body body;
    public int lifetime;
    public boolean visible;
    public boolean active;
    public int phase;
    public int count;
    private float speed;
    public float scaleX;
    public float scaleY;
    public float scaleZ;
    public float weight;
    public float posX;
    public float posY;
    public float velX;
    public float velY;
    float depth;
    public int spawnIndex;
    public double startTime;
    public double endTime;
    public double elapsed;

    {
        this.rng = new Random();
        this.speed = 0.0f;
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.scaleZ = 1.0f;
        this.weight = 1.0f;
    }

    public Particle(int n, Body body) {
        this.kind = 0;
        // Gives the particle its own Body built from the given one and hidden at first.
        this.body = new Body(body);
        this.body.visible = false;
        switch (this.rng.nextInt(2)) {
            case 0: {
                this.depth = 20.0f;
                break;
            }
            case 1: {
                this.depth = 20.0f;
                break;
            }
        }
        // Starts the body at frame 2.
        this.body.frameIndex = 2;
    }
}
