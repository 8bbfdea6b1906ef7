package game11;

/** A piece of an outfit part: its image id and where it sits against the part's anchor. */
public class PartSlot
{
    public short imageId;
    public int offsetX;
    public int offsetY;

    public PartSlot(short imageId, int offsetX, int offsetY)
    {
        this.imageId = imageId;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
