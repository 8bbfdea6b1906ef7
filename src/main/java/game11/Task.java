package game11;

import javax.microedition.lcdui.Graphics;

/**
 * A timed world task (a boss to beat in a zone of the map): kind, the zone from start to end,
 * the boss's value of max and the time remaining once it is active. The world screen lists it
 * at the right with two bars (value, time).
 */
public class Task
{
    public byte kind;
    public byte state;
    public String name;
    public int start;
    public int end;
    public int value;
    public int max;
    public int remaining;
    public int hp;
    public int maxHp;
    public int mp;
    public int maxMp;
    public int width = 80;
    public int top;

    public Task(byte kind)
    {
        this.kind = kind;
        this.name = Strings.bossLabel;
        this.top = 40 + kind * 32;
    }

    /** 1 starts the count-down, 3 ends the task. */
    public final void activate(byte state)
    {
        this.state = state;
    }

    public final void update()
    {
        if(state == 1 && remaining > 0)
            remaining--;
        hp = value;
        maxHp = max;
        mp = remaining;
        maxMp = Math.max(1, end - start);
    }

    /** The zone's two edges in the world (the graphics are moved by the camera, camX). */
    public final void paint(Graphics g, int camX)
    {
        if(state == 3)
            return;
        g.setColor(0xc04040);
        g.fillRect(start, 0, 2, Layout.screenHeight * 4);
        g.fillRect(end, 0, 2, Layout.screenHeight * 4);
    }
}
