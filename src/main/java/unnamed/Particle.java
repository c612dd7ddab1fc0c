package unnamed;

import java.util.Random;

public final class Particle {
    private Random rng;
    public int kind;
    public AnimSprite body;
    public int lifetime;
    public boolean visible;
    public boolean active;
    public int phase;
    public int count;
    private float speed;
    public float phi;
    public float scaleY;
    public float depth1;
    public float weight;
    public float posX;
    public float posY;
    public float velX;
    public float velY;
    float depth;
    public int spawnIndex;
    public double buffer;
    public double midpoint;
    public double quartile;

    {
        this.rng = new Random();
        this.speed = 0.0f;
        this.phi = 1.0f;
        this.scaleY = 1.0f;
        this.depth1 = 1.0f;
        this.weight = 1.0f;
    }

    public Particle(int n, AnimSprite body) {
        this.kind = 0;
        // Gives the particle its own AnimSprite built from the given one and hidden at first.
        this.body = new AnimSprite(body);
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
