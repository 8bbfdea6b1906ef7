package game11;

/**
 * The player's options: music and sound (record store "MAIN_SOUND", one byte each, music
 * first; the sound options screen writes it and load reads it back at the start), and the
 * auto HP/MP thresholds in percent with the order potions are tried in (0 weakest first).
 */
public final class Settings
{
    public static boolean musicOn = true;
    public static boolean soundOn = true;
    public static int hpThreshold = 30;
    public static int mpThreshold = 30;
    public static int potionOrder = 0;

    /**
     * Reads the music and sound toggles saved by the sound options; without a record both stay
     * on. Then the switches the settings menu saved: auto HP/MP, show extras and the touch type.
     */
    public static void load()
    {
        byte[] data = Rand.loadData("MAIN_SOUND");
        if(data != null && data.length >= 2)
        {
            musicOn = data[0] == 1;
            soundOn = data[1] == 1;
        }
        Player.autoHp = isOn("SUB_AUTOHP");
        Player.autoMp = isOn("SUB_AUTOMP");
        data = Rand.loadData("SUB_SHOWEXTRAS");
        if(data != null)
        {
            GameScreen.showExtras = data[0] == 1;
        }
        data = Rand.loadData("SUB_TYPETOUCH");
        if(data != null)
        {
            GameWorld.touchType = data[0];
        }
    }

    /** Whether the one-byte switch saved under name is on; without a record it is off. */
    private static boolean isOn(String name)
    {
        byte[] data = Rand.loadData(name);
        return data != null && data[0] == 1;
    }
}
