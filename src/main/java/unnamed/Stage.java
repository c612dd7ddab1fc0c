/*
 * Models one guardian enemy in a battle. configure sets its stats by type and builds its
 * animation, two pooled damage numbers of each kind and two particles. update runs once per tick
 * with the BattleController: it tracks the vertical gap to the actor, may start a short flash,
 * launches a pooled number when hitPending is set (plus a particle for close hits), moves
 * spiralling and homing particles, and restarts finished sequences. It returns the mode whose
 * sequence just finished, or 100. paintEnemies sets the particle body offsets that the next
 * update's homing reads, so painting must run between updates.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Stage
{

	/**
	 * Shared source for starting speeds, the flash chance, spawn offsets and each particle's
	 * spiral kind.
	 */
	private Random random = new Random();
	/**
	 * Read only by the shootLas and stopLas cases: 0 or 1 picks sequences 7 and 6, 2 or 3 picks 5
	 * and 4, and any other value leaves the sequence unchanged.
	 */
	public int side; 
	public boolean sideAssigned;
	public int type;
	public int lifePoints;
	public int attackDamage;
	public int difficulty;
	/**
	 * Counts up toward fireInterval in advanceFireTimer; configure starts it near the end so the
	 * first shot comes early.
	 */
	public int fireTimer;
	/**
	 * Fixed per type in configure, except for type 4, where update resets it each tick from
	 * lifePoints.
	 */
	private int fireInterval;
	public int speed;
	public int power;
	/**
	 * Result of the latest checkCollision call.
	 */
	private boolean hit;
	private AnimSprite guardianSprite; 
	public int distance;
	public int bonus;
	/**
	 * Holds one of the mode constants below; setMode changes the animation only when this value
	 * changes.
	 */
	public int mode;
	
	/**
	 * LEFT or RIGHT; picks the sign convention update uses to measure the gap to the actor.
	 */
	public int direction;
	
	/**
	 * Copied into the damage number or particle launched for the pending hit.
	 */
	public int lastDamage;
	
	/**
	 * Consumed by the next update, which launches at most one number and then clears this flag.
	 */
	public boolean hitPending;
	
	/**
	 * When set, the pending hit uses the close-hit number pool and may also spawn a particle.
	 */
	public boolean closeHit;
	
	/**
	 * Vertical gap between guardian and actor, recomputed by every update.
	 */
	private int offset;
	
	/**
	 * [0] is the largest offset seen, [1] about two thirds of it and [2] a third; an offset of 90
	 * gives 90, 60 and 30.
	 */
	private int[] positions = new int[3];
	
	/**
	 * Raised at random while the actor is close, and cleared by update after a few ticks.
	 */
	public boolean flashing;
	
	private int flashTimer;
	
	private Vector hitNumbers = new Vector();
	
	private Vector closeHitNumbers = new Vector();
	
	public Vector particles = new Vector();
	
	/**
	 * Stores type and direction, then configures with sprite creation. A direction other than LEFT
	 * or RIGHT leaves mode at 0 and sets no sequence.
	 */
	public Stage(int type, int direction, boolean rand, AnimSprite guard, AnimSprite bullet, AnimSprite missile, AnimSprite enemy)
	{
		this.type = type;
		this.direction = direction;
		
		
		configure(type, direction, true, guard, bullet, missile, enemy);
		
		

	}
	
	/**
	 * With generateSprite false, only the stats are reset and the existing sprite and pools are
	 * kept. Starting speeds are 6 to 8 for type 0, 15 to 19 for type 1, 5 to 7 for type 2, 5 to 6
	 * for type 3 and 3 for type 4.
	 */
	private void configure(int type, int sequence, boolean generateSprite, AnimSprite guardianLayout, AnimSprite bulletLayout, AnimSprite missileLayout, AnimSprite enemyLayout)
	{
		// type must be 0 to 4. Otherwise guardianSprite is never created and setSequence below
		// throws. Each type keeps two of each damage number and two particles, so at most two of
		// each are in flight.
		if(type == 0)
		{
			if(generateSprite)
			{
				
				this.guardianSprite = new AnimSprite(guardianLayout);
				
				for(int a=0; a<2; a++)
				{
					ScoreView b = new ScoreView(0,bulletLayout);
					this.hitNumbers.addElement(b);
					
					ScoreView m = new ScoreView(1,missileLayout);
					this.closeHitNumbers.addElement(m);
					
					Particle e = new Particle(0,enemyLayout);
					this.particles.addElement(e);
				}
			}
			this.lifePoints = 10; 
			this.attackDamage = 20;
			this.difficulty = 0;
			this.fireInterval = 40;
			// Type 0 starts at 35 of 40, so advanceFireTimer first returns true on its sixth call.
			this.fireTimer = this.fireInterval-5;
			this.speed = random.nextInt(3) + 6;
			this.power = 70;
		}
		else if(type == 1)
		{
			if(generateSprite)
			{
				
				this.guardianSprite = new AnimSprite(guardianLayout);
				
				for(int a=0; a<2; a++)
				{
					ScoreView b = new ScoreView(0,bulletLayout);
					this.hitNumbers.addElement(b);
					
					ScoreView m = new ScoreView(1,missileLayout);
					this.closeHitNumbers.addElement(m);
					
					Particle e = new Particle(0,enemyLayout);
					this.particles.addElement(e);
				}
			}
			this.lifePoints = 10; 
			this.attackDamage = 20;
			this.difficulty = 1;
			this.fireInterval = 50;
			this.fireTimer = this.fireInterval-5;
			this.speed = random.nextInt(5) + 15;
			this.power = 95;
		}
		else if(type == 2)
		{
			if(generateSprite)
			{
				
				this.guardianSprite = new AnimSprite(guardianLayout);
				
				for(int a=0; a<2; a++)
				{
					ScoreView b = new ScoreView(0,bulletLayout);
					this.hitNumbers.addElement(b);
					
					ScoreView m = new ScoreView(1,missileLayout);
					this.closeHitNumbers.addElement(m);
					
					Particle e = new Particle(0,enemyLayout);
					this.particles.addElement(e);
				}
			}
			this.lifePoints = 10; 
			this.attackDamage = 20;
			this.difficulty = 2;
			this.fireInterval = 60;
			// Types 2 and 3 start halfway, at 30 of 60, so their first shot waits 31 calls.
			this.fireTimer = this.fireInterval/2;
			this.speed = random.nextInt(3) + 5;
			this.power = 123;
		}
		else if(type == 3)
		{
			if(generateSprite)
			{
				
				this.guardianSprite = new AnimSprite(guardianLayout);
				
				for(int a=0; a<2; a++)
				{
					ScoreView b = new ScoreView(0,bulletLayout);
					this.hitNumbers.addElement(b);
					
					ScoreView m = new ScoreView(1,missileLayout);
					this.closeHitNumbers.addElement(m);
					
					Particle e = new Particle(0,enemyLayout);
					this.particles.addElement(e);
				}
			}
			this.random.nextInt(2);
			this.lifePoints = 20; 
			this.attackDamage = 20;
			this.difficulty = 2;
			this.fireInterval = 60;
			this.fireTimer = this.fireInterval/2;
			this.speed = random.nextInt(2) + 5;
			this.power = 150;
		}
		else if(type == 4)
		{
			if(generateSprite)
			{
				
				this.guardianSprite = new AnimSprite(guardianLayout);
				
				for(int a=0; a<2; a++)
				{
					ScoreView b = new ScoreView(0,bulletLayout);
					this.hitNumbers.addElement(b);
					
					ScoreView m = new ScoreView(1,missileLayout);
					this.closeHitNumbers.addElement(m);
					
					Particle e = new Particle(0,enemyLayout);
					this.particles.addElement(e);
				}
			}
			this.lifePoints = 30; 
			this.attackDamage =20;
			this.difficulty = 2;
			this.fireInterval = 60;
			this.fireTimer = this.fireInterval-10;
			this.speed = 3;
			this.power = 195;
		}
		
		// The direction fixes the starting mode: LEFT plays sequence 1 and RIGHT plays sequence 0.
		if(sequence == LEFT)
		{
			this.mode = Stage.slideLeftEasy;
			this.guardianSprite.setSequence(0x1);
		}
		else if(sequence == RIGHT)
		{
			this.mode = Stage.slideRightEasy;
			this.guardianSprite.setSequence(0x0);
		}
		
	}
	
	/**
	 * The early equality check keeps repeated calls from restarting the running sequence. Mode
	 * numbers are not sequence numbers; slideRightHard (3), for example, plays sequence 4. An
	 * unmatched value is still stored as the mode.
	 */
	public final void setMode(int m)
	{
		if(m != this.mode)
		{
			this.mode = m;
			switch(this.mode)
			{
			case Stage.slideLeftEasy :
				
				this.guardianSprite.setSequence(0x1);
			break;
			case Stage.slideRightEasy :
				
				this.guardianSprite.setSequence(0x0);
			break;
			case Stage.slideRightHard:
				
				this.guardianSprite.setSequence(0x4);
			break;
			case Stage.slideRightMed:
				
				this.guardianSprite.setSequence(0x5);
			break;
			case Stage.slideLeftHard:
				
				this.guardianSprite.setSequence(0x2);
			break;
			case Stage.slideLeftMed:
				
				this.guardianSprite.setSequence(0x3);
			break;
			case Stage.shootLas:
				if(this.side == 0 || this.side == 1)
				{
					this.guardianSprite.setSequence(0x7);
				}
				else if(this.side == 2 || this.side == 3)
				{
					this.guardianSprite.setSequence(0x5);
				}
			break;
			case Stage.stopLas:
				if(this.side == 0 || this.side == 1)
				{
					this.guardianSprite.setSequence(0x6);
				}
				else if(this.side == 2 || this.side == 3)
				{
					this.guardianSprite.setSequence(0x4);
				}
			break;
			case Stage.slideLeftEnraged:
				this.guardianSprite.setSequence(0x1);
				break;
				
			case Stage.slideRightEnraged:
				this.guardianSprite.setSequence(0x0);
				break;
			
			}
			
		
		}
	}
	
	/**
	 * A type 4 guardian whose sequence finishes returns before advanceTime, so its sprite does not
	 * advance on that tick.
	 */
	public final int update(BattleController b)
	{
	
		// The thresholds are refreshed from the previous tick's offset, before this tick's value
		// is computed, so they lag by one update.
		if(this.offset > this.positions[0])
		{
			this.positions[0] = this.offset;
			this.positions[1] = this.offset - this.offset/3;
			this.positions[2] = this.offset/3;
		}
		if(this.direction == RIGHT)
		{
				// For RIGHT the gap is guardian Y minus actor Y minus guardian height; for LEFT it
				// is actor Y minus guardian height minus guardian Y.
				this.offset = (this.guardianSprite.offsetY - b.getActorY())-this.guardianSprite.getHeight();
		}
		else if(this.direction == LEFT)
		{
				this.offset = (b.getActorY())-this.guardianSprite.getHeight() - this.guardianSprite.offsetY;
		}
		// The thresholds never go negative and keep [2] ≤ [1] ≤ [0], so this test amounts to
		// offset < positions[2]. With a maximum of 90, an offset of 29 qualifies and 30 does not.
		// A qualifying tick then has a one in ten chance of starting a flash.
		if(!(this.offset >= this.positions[1] && this.offset <= this.positions[0]) && !(this.offset >= this.positions[2] && this.offset <= this.positions[1]) && this.offset <= this.positions[2])
		{
			
			int a = this.random.nextInt(10);
			if(a == 0 && !this.flashing)
			{
				this.flashing = true;
			}
			
		}
		
		// Counting starts on the update that raised the flag, so flashing stays true after four
		// updates and clears on the fifth.
		if(this.flashing)
		{
			this.flashTimer++;
			if(this.flashTimer >= 5)
			{
				this.flashTimer = 0;
				this.flashing = false;
			}
		}
		
		if(this.hitPending)
		{
			if(this.closeHit)
			{
				// Only the first idle number is launched. If both are running, the hit shows no
				// number, yet hitPending is still cleared.
				for(int a=0; a<this.closeHitNumbers.size(); a++)
				{
					ScoreView m = (ScoreView)this.closeHitNumbers.elementAt(a);
					if(!m.running)
					{
						m.running = true;
						m.score = this.lastDamage;
						m.sprite.setSequence(0);
						m.sprite.frameIndex = 0;
						m.sprite.visible = true;
						// The number appears 0 to 29 units right of the guardian's left edge,
						// centred on its vertical middle.
						m.x = this.guardianSprite.offsetX + this.random.nextInt(30);
						m.y = this.guardianSprite.offsetY+(this.guardianSprite.getHeight()/2) - m.sprite.getHeight()/2;
						break;
					}
				}
				// No particle spawns while the controller is enraged or while both particles are
				// busy.
				if(!b.enraged)
				{
					for(int a=0; a<this.particles.size(); a++)
					{
						Particle p = (Particle)this.particles.elementAt(a);
						if(!p.visible && !p.active)
						{
							p.visible = true;
							// Spiral kind 0 or 1, which sets how far the spiral grows before
							// homing starts.
							p.spawnIndex = this.random.nextInt(2);
							p.damage = this.lastDamage;
							// A reused particle starts its spiral and its distance memory afresh.
							p.phi = 1.0f;
							p.radius = 1.0f;
							p.farthest = 0;
							p.body.visible = true;
							// Spawn point 0 to 59 units right of the guardian's left edge; the
							// spiral centres on it and homing starts from it.
							p.homingX = this.guardianSprite.offsetX + this.random.nextInt(60);
							p.homingY = this.guardianSprite.offsetY+(this.guardianSprite.getHeight()/2) - p.body.getHeight()/2;
							p.posX = p.homingX;
							p.posY = p.homingY;
							p.body.setOffset(p.homingX, p.homingY);
							break;
						}
					}
				}
			}
			else
			{
			
				for(int a=0; a<this.hitNumbers.size(); a++)
				{
					ScoreView bul = (ScoreView)this.hitNumbers.elementAt(a);
					if(!bul.running)
					{
						bul.running = true;
						bul.score = this.lastDamage;
						bul.sprite.setSequence(0);
						bul.sprite.frameIndex = 0;
						bul.sprite.visible = true;
						bul.x = this.guardianSprite.offsetX + this.random.nextInt(30);
						bul.y = this.guardianSprite.offsetY+(this.guardianSprite.getHeight()/2) - bul.sprite.getHeight()/2;
						break;
					}
				}
			}
			this.hitPending = false;
		}
		// Every number is updated each tick, running or not; launching only flips running and
		// resets the sprite.
		for(int a=0; a<this.hitNumbers.size(); a++)
		{
			ScoreView bul = (ScoreView)this.hitNumbers.elementAt(a);
			bul.update();
		}
		for(int a=0; a<this.closeHitNumbers.size(); a++)
		{
			ScoreView m = (ScoreView)this.closeHitNumbers.elementAt(a);
			m.update();
		}
		for(int a=0; a<this.particles.size(); a++)
		{
			Particle e = (Particle)this.particles.elementAt(a);
			if(e.visible)
			{
				// Angle and radius both grow every update, so the particle traces an outward
				// spiral around posX/posY.
				e.phi += e.angleStep;
				e.radius += e.radiusStep;
				if(e.spawnIndex == 0)
				{
					e.spiralX = e.posX+(e.radius)*((float)Math.cos(e.phi));
					e.spiralY = e.posY+(e.radius)*((float)Math.sin(e.phi));
					
					// The spiral radius grows by radiusStep each update. Kind 0 stops at radius 10,
					// kind 1 at 8, and then the particle switches to homing.
					if(e.radius >= 10)
					{
						e.visible = false;
						e.active = true;
					}
				}
				else if(e.spawnIndex == 1)
				{
					e.spiralX = e.posX+(e.radius)*((float)Math.cos(e.phi));
					e.spiralY = e.posY+(e.radius)*((float)Math.sin(e.phi));
					
					if(e.radius >= 8)
					{
						e.visible = false;
						e.active = true;
					}
				}
			}
			else if(e.active )
			{
				// active particles home in on the fixed point (-10, -10)
				double dist = Math.sqrt((-10-e.body.offsetX)*(-10-e.body.offsetX)+(-10-e.body.offsetY)*(-10-e.body.offsetY));
				// farthest keeps the largest distance seen. Frame 0 shows between a third and a half
				// of it, frame 1 beyond the half, and within the last third the frame is left as
				// it was.
				if(dist > e.farthest)
				{
					e.farthest = dist;
					e.midpoint = e.farthest/2;
					e.third = e.farthest/3;
				}
				if(dist > e.third && dist < e.midpoint)
				{
					e.body.frameIndex = 0;
				}
				else if(dist > e.midpoint)
				{
					e.body.frameIndex = 1;
				}
				
				if(dist != 0)
				{
					// The step is the unit vector toward (-10, -10) scaled by homingSpeed. From
					// body offset (50, 70), dx is -60, dy is -80 and dist is 100, giving
					// homingSpeed times -0.6 and -0.8.
					float force = e.homingSpeed;
					// dist is measured from body.offsetX/offsetY, which only paintEnemies sets
					// from homingX/homingY, so steering uses the position as of the last paint and
					// homingX/homingY run one step ahead of it.
					float nx = (float)(-10-e.body.offsetX)/(float)dist*force;
					float ny = (float)(-10-e.body.offsetY)/(float)dist*force;
					
					e.homingX += nx;
					e.homingY += ny;
					// Within 20 units of (-10, -10), or exactly on it, the particle is retired and
					// the controller is asked for the anger burst.
					if(dist < 20)
					{
						e.active = false;
						e.body.visible = false;
						b.angerRequested = true;
					}
				}
				else
				{
					e.active = false;
					e.body.visible = false;
					b.angerRequested = true;
				}
			}
			
		}
		
		// once the current sequence reaches its last frame, restart it and report the finished mode
		if( this.mode == Stage.slideLeftEasy)
		{
			// The last frame index is taken as frameData.length/4 - 1, so 24 entries give index 5.
			if(this.guardianSprite.frameIndex == this.guardianSprite.frameData.length/4-1)
			{
				this.guardianSprite.setSequence(0x1);
				return Stage.slideLeftEasy;
			}
		}
		else if( this.mode == Stage.slideRightEasy)
		{
			if(this.guardianSprite.frameIndex ==  this.guardianSprite.frameData.length/4-1)
			{
				this.guardianSprite.setSequence(0x0);
				return Stage.slideRightEasy;
			}
		}
		else if( this.mode == Stage.slideRightHard)
		{
			if(this.guardianSprite.frameIndex ==  this.guardianSprite.frameData.length/4-1)
			{
				this.guardianSprite.setSequence(0x4);
				return Stage.slideRightHard;
			}
		}
		else if( this.mode == Stage.slideRightMed)
		{
			if(this.guardianSprite.frameIndex ==  this.guardianSprite.frameData.length/4-1)
			{
				this.guardianSprite.setSequence(0x5);
				return Stage.slideRightMed;
			}
		}
		else if( this.mode == Stage.slideLeftHard)
		{
			if(this.guardianSprite.frameIndex ==  this.guardianSprite.frameData.length/4-1)
			{
				this.guardianSprite.setSequence(0x2);
				return Stage.slideLeftHard;
			}
		}
		else if( this.mode == Stage.slideLeftMed)
		{
			if(this.guardianSprite.frameIndex ==  this.guardianSprite.frameData.length/4-1)
			{
				this.guardianSprite.setSequence(0x3);
				return Stage.slideLeftMed;
			}
		}
		else if( this.mode == Stage.shootLas)
		{
			if(this.guardianSprite.frameIndex == this.guardianSprite.frameData.length/4-1)
			{
				if(this.side == 0 || this.side == 1)
				{
					this.guardianSprite.setSequence(0x7);
				}
				else if(this.side == 2 || this.side == 3)
				{
					this.guardianSprite.setSequence(0x5);
				}
				return Stage.shootLas;
			}
		}
		else if( this.mode == Stage.stopLas)
		{
			if(this.guardianSprite.frameIndex == this.guardianSprite.frameData.length/4-1)
			{
				if(this.side == 0 || this.side == 1)
				{
					this.guardianSprite.setSequence(0x6);
				}
				else if(this.side == 2 || this.side == 3)
				{
					this.guardianSprite.setSequence(0x4);
				}
				return Stage.stopLas;
			}
		}
		
		// This chain is separate from the one above; since each mode has a distinct value, at most
		// one branch can match.
		if( this.mode == Stage.slideLeftEnraged)
		{
			if(this.guardianSprite.frameIndex ==  this.guardianSprite.frameData.length/4-1)
			{
				this.guardianSprite.setSequence(0x1);
				return Stage.slideLeftEnraged;
			}
		}
		else if( this.mode == Stage.slideRightEnraged)
		{
			if(this.guardianSprite.frameIndex ==  this.guardianSprite.frameData.length/4-1)
			{
				this.guardianSprite.setSequence(0x0);
				return Stage.slideRightEnraged;
			}
		}
		
		
		if(this.type == 4)
		{
			// For type 4, fewer life points run the animation faster and fire more often. Up to 10
			// advances eight frame durations per update (duration 50 gives 400), 11 to 20 advances
			// four, and 21 to 30 advances one. Life points above 30 match no branch, so the sprite
			// does not advance.
			if(this.lifePoints <= 10)
			{
				this.guardianSprite.advanceTime(this.guardianSprite.getFrame().duration<<3);
				
				this.speed = 12;
				this.fireInterval = 30;
			}
			else if(this.lifePoints >= 11 && this.lifePoints <= 20)
			{
				this.guardianSprite.advanceTime(this.guardianSprite.getFrame().duration<<2);
				
				this.speed = 9;
				this.fireInterval = 40;
			}
			else if(this.lifePoints >= 21 && this.lifePoints <= 30)
			{
				this.guardianSprite.advanceTime(this.guardianSprite.getFrame().duration);
				
				this.speed = 6;
				this.fireInterval = 50;
			}
		}
		else
		{
			// Types other than 4 advance by exactly one frame duration per update.
			this.guardianSprite.advanceTime(this.guardianSprite.getFrame().duration);
		}
		// 100 matches no mode constant, so callers can tell that no sequence finished this tick.
		return 100;

	}

	/**
	 * The side argument is independent of the side field. The result is also kept in hit.
	 */
	public final boolean checkCollision(int side, BattleController b)
	{
		this.hit = false;
		if(side == 0)
		{
			// Side 0 tests the guardian from offsetY over its height minus a third. Side 1 starts a
			// third lower and keeps the full height, so with height 30 the spans are 20 and 30. Any
			// other side never hits.
			if(overlaps(this.guardianSprite.offsetX, this.guardianSprite.offsetY,this.guardianSprite.getWidth(), (this.guardianSprite.getHeight()-this.guardianSprite.getHeight()/3), b.getActorX(),b.getActorY(),b.getActorWidth(),b.getActorHeight()))
			{
			
				this.hit = true;
			}
		}
		else if(side == 1)
		{
			if(overlaps(this.guardianSprite.offsetX, this.guardianSprite.offsetY+this.guardianSprite.getHeight()/3,this.guardianSprite.getWidth(), (this.guardianSprite.getHeight()), b.getActorX(),b.getActorY(),b.getActorWidth(),b.getActorHeight()))
			{
			
				this.hit = true;
			}
		}
		
		return this.hit;
	}
	
	/**
	 * Returns true once every fireInterval + 1 calls and restarts the count from 0. Because the
	 * comparison is a plain less-than, a timer already above the interval fires on the next call.
	 */
	public final boolean advanceFireTimer()
	{
		boolean shoot;
		if(this.fireTimer < this.fireInterval)
		{
			
			++this.fireTimer;
			shoot = false;
		}
		else
		{
			this.fireTimer = 0;
			shoot = true;
		}
		return shoot;
	}
	
	/**
	 * overlaps adds its third argument to x and its fourth to y, so callers pass width then height
	 * despite the parameter names. Edges are inclusive: a box at x 0 with width 10 touches one at
	 * x 10 and counts as overlapping.
	 */
	private static boolean overlaps(int x1, int y1, int h1, int w1, int x2, int y2, int h2, int w2)
	{
		if(x1 + h1 >= x2 && y1 + w1 >=y2 && x2 + h2 >= x1 && y2 +w2 >= y1)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Moves only the guardian. Numbers and particles are placed relative to it when launched, so
	 * they do not move with it afterwards.
	 */
	public final void setPosition(int newX, int newY)
	{
		this.guardianSprite.setOffset(newX, newY);
	}
	
	/**
	 * Shifts the guardian by changing its offset fields directly rather than calling setOffset.
	 */
	public final void translate(int dx, int dy)
	{
		this.guardianSprite.offsetX += dx;
		this.guardianSprite.offsetY += dy;
	}
	
	public final void paint(Graphics g)
	{
		// The guardian is drawn first, so the damage numbers appear on top of it.
		this.guardianSprite.draw(g);
		
		for(int a=0; a<this.closeHitNumbers.size(); a++)
		{

				ScoreView m = (ScoreView)this.closeHitNumbers.elementAt(a);
				m.render(g);
		}
		for(int a=0; a<this.hitNumbers.size(); a++)
		{
			ScoreView bul = (ScoreView)this.hitNumbers.elementAt(a);
			bul.render(g);
		}
	}
	
	/**
	 * Draws the particles separately from paint, so a caller can layer them independently of the
	 * guardian.
	 */
	public final void paintEnemies(Graphics g)
	{
		for(int a=0; a<this.particles.size(); a++)
		{
			Particle p = (Particle)this.particles.elementAt(a);
			
			// Splits damage into five decimal digits, highest first; 1234 gives 0, 1, 2, 3, 4.
			// Damage of 100000 or more makes the first entry exceed 9.
			int[] digits = new int[5];
			digits[0] = p.damage/10000;
			digits[1] = (p.damage%10000)/1000;
			digits[2] = ((p.damage%10000)%1000)/100;
			digits[3] = (((p.damage%10000)%1000)%100)/10;
			digits[4] = (((p.damage%10000)%1000)%100)%10;
			// Homing particles are placed by their kind field, not by spawnIndex. Writing
			// homingX/homingY into the body here is what update's next distance check reads.
			if(p.active)
			{
				if(p.kind == 0)
				{
					p.body.setOffset(p.homingX, p.homingY);
					p.body.draw(g);
				
					
				}
				else if(p.kind == 1)
				{
					p.body.setOffset(p.homingX, p.homingY);
					p.body.draw(g);
				}
			
			}
			else if(p.visible)
			{
				// Spiral coordinates are truncated to whole units when drawn.
				p.body.setOffset((int)p.spiralX, (int)p.spiralY);
				p.body.draw(g);
			}
		}
	}
	
	/**
	 * These getters report the guardian sprite's position and size, the same box checkCollision
	 * uses.
	 */
	public final int getX()
	{
		return this.guardianSprite.offsetX;
	}
	
	public final int getY()
	{
		return this.guardianSprite.offsetY;
	}
	
	public final int getWidth()
	{
		return this.guardianSprite.getWidth();
	}
	
	public final int getHeight()
	{
		return this.guardianSprite.getHeight();
	}
	
	public final void setVisible(boolean vis)
	{
		this.guardianSprite.visible = vis;
	}
	
	/**
	 * Mode values 0 to 9, shared by setMode and the values update returns.
	 */
	public static final int slideLeftEasy = 0;
	
	public static final int slideRightEasy = 1;
	
	public static final int slideRightHard = 3;
	
	public static final int slideRightMed = 2;
	
	public static final int slideLeftHard = 5;
	
	public static final int slideLeftMed = 4;

	public static final int shootLas = 6;
	
	public static final int stopLas = 7;
	
	public static final int slideLeftEnraged = 8;
	
	public static final int slideRightEnraged = 9;
	
	/**
	 * Direction values, read in configure and update.
	 */
	public static final int LEFT = 0;
	
	public static final int RIGHT = 1;
	
}
