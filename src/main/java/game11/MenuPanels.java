package game11;

/**
 * The pages the icon main menu (TeamMenu) opens, one per menu entry id; entries 0 and 3 have
 * two pages shown together in the tab dialog. Each page is titled with its entry's menu label.
 */
public final class MenuPanels
{
    public Tab entry0FirstTab;
    public Tab entry0SecondTab;
    public Tab entry2Panel;
    public Tab entry3FirstTab;
    public Tab entry3SecondTab;
    public Tab entry5Panel;
    public Tab partyPanel;
    public Tab entry7Panel;
    public Tab entry8Panel;
    public Tab entry9Panel;
    public Tab titlePanel;
    public Tab entry11Panel;
    public Tab entry12Panel;
    public Tab entry13Panel;

    public MenuPanels()
    {
        entry0FirstTab = page(0);
        entry0SecondTab = page(1);
        entry2Panel = page(2);
        entry3FirstTab = page(3);
        entry3SecondTab = page(4);
        entry5Panel = page(5);
        partyPanel = new ListTab(Strings.menuLabels[6], (byte)6);
        entry7Panel = new BagTab(Strings.menuLabels[7], (byte)7);
        entry8Panel = page(8);
        entry9Panel = page(9);
        titlePanel = page(10);
        entry11Panel = page(11);
        entry12Panel = page(12);
        entry13Panel = page(13);
    }

    private static Tab page(int id)
    {
        return new Tab(id < Strings.menuLabels.length ? Strings.menuLabels[id] : Strings.defaultLabel, (byte)id);
    }
}
