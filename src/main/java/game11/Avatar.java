package game11;

import javax.microedition.lcdui.Graphics;

/**
 * A boat or mount: a character of its own (its id is its owner's) that carries its rider. It
 * follows the point it is placed at, bobs, throws up spray particles while moving and draws as
 * a hull in its style and colour, with the rider's layers above it.
 */
public class Avatar extends Fighter
{
    public int sideOffset = 24;
    public int bob;
    public int style;
    public int color = 0x8b5a2b;
    public int animRow;
    public int animStep;
    public short[] buffs;
    public short[] frames;
    public int emblem;
    public boolean complete;
    public ObjectList particles = new ObjectList();

    public Avatar(short id, int x, int y, int bob, byte facing)
    {
        this.charId = id;
        this.ownerId = id;
        this.visibleFlag = true;
        place(x, y, bob, facing);
    }

    /** Moves the boat under its rider at (x, y), raised by bob, facing that way. */
    public final void place(int x, int y, int bob, byte facing)
    {
        this.posX = x;
        this.posY = y;
        this.bob = bob;
        this.facing = facing;
    }

    public final void setVelocity(int vx, int vy)
    {
        this.velX = vx;
        this.velY = vy;
    }

    public final void setAppearance(int style, int color)
    {
        this.style = style;
        if(color != 0)
            this.color = color;
    }

    /** The outfit parts of the character it copies, and that character's type. */
    public final void setParts(short[] parts, byte type)
    {
        this.parts = parts;
        this.sideType = type;
    }

    public final void setAnimation(int row, int step)
    {
        animRow = row;
        animStep = step;
    }

    /** The boat's action: 0 sails, 1 and up play its action row. */
    public final void setAction(byte action)
    {
        animRow = action;
        animStep = 0;
    }

    public final void applyBuffs(short[] buffs, long time)
    {
        this.buffs = buffs;
        this.buffTime = time;
    }

    /** Reloads its look after its owner's outfit changed. */
    public final void refresh()
    {
        animStep = 0;
    }

    /** A little hop of the hull. */
    public final void bounce()
    {
        bob = 3;
    }

    /** A spray particle at the stern (kind -1, 0, 1 or 2: behind, under, beside, ahead). */
    public final void spawnParticle(int x, int y, int kind, byte facing, int lift)
    {
        Particle p = new Particle(x + (facing == 2 ? -sideOffset : sideOffset) * kind / 2, y + lift);
        p.vx = facing == 2 ? -1 : 1;
        p.vy = -1;
        p.lifetime = 8;
        particles.add(p);
    }

    public void update()
    {
        animStep++;
        if(bob > 0)
            bob--;
        for(int i = 0; i < particles.size(); i++)
        {
            Particle p = (Particle) particles.get(i);
            p.update();
            if(p.age >= p.lifetime)
            {
                particles.removeAt(i);
                i--;
            }
        }
    }

    public final void paintShadow(Graphics g)
    {
        g.setColor(0x204060);
        g.fillArc(posX - sideOffset, posY - 4, sideOffset * 2, 8, 0, 360);
    }

    public final void paintBody(Graphics g)
    {
        int y = posY - bob;
        g.setColor(color);
        g.fillRect(posX - sideOffset, y - 10, sideOffset * 2, 8);
        g.fillTriangle(posX + (facing == 2 ? -sideOffset : sideOffset), y - 10, posX + (facing == 2 ? -sideOffset - 8 : sideOffset + 8), y - 12,
                posX + (facing == 2 ? -sideOffset : sideOffset), y - 2);
    }

    /** Layer 0 the mast, 1 the sail, 2 the spray. */
    public final void paintLayer(Graphics g, int layer)
    {
        int y = posY - bob;
        if(layer == 0)
        {
            g.setColor(0x5a3a1a);
            g.fillRect(posX - 1, y - 40, 2, 30);
        } else if(layer == 1)
        {
            g.setColor(0xf0f0e0);
            g.fillTriangle(posX + 1, y - 40, posX + 1, y - 14, posX + (facing == 2 ? -16 : 16), y - 14);
        } else
        {
            g.setColor(0xffffff);
            for(int i = 0; i < particles.size(); i++)
            {
                Particle p = (Particle) particles.get(i);
                g.fillRect(p.x, p.y, 2, 2);
            }
        }
    }
}
