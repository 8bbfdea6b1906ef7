package game11;

/**
 * The guild log tab: the lines the guild message (type 20) fills, with a time stamp row under
 * each entry.
 */
public class PageTab extends Tab
{
    public PageTab(String title, byte type)
    {
        super(title, type);
    }
}
