package game11;

/** One outfit part (head, body, legs, weapon …): the image pieces it is drawn from. */
public class CharPart
{
    public PartSlot[] pieces;

    public CharPart(PartSlot[] pieces)
    {
        this.pieces = pieces;
    }
}
