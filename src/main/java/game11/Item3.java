package game11;

/**
 * One text row of a tab: a wrapped line of a message, the first row of an entry (lineCount,
 * lineType), or the time stamp row under it.
 */
public class Item3
{
    public String text;
    public byte lineType;
    public byte lineCount = 1;
    public short messageId = -1;
    public long stamp;
    // pixels this row takes when used as a tab header
    public int extent;

    public Item3(String text, byte lineType)
    {
        this.text = text;
        this.lineType = lineType;
        this.extent = Game.lineHeight;
    }

    /**
     * A stamp row shows its time as hh:mm.
     */
    public void refresh()
    {
        if(stamp != 0)
        {
            long minutes = (stamp + Game.timeOffset) / 60000L;
            int h = (int)(minutes / 60 % 24);
            int m = (int)(minutes % 60);
            text = (h < 10 ? "0" : "") + h + ":" + (m < 10 ? "0" : "") + m;
        }
    }
}
