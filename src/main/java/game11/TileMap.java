package game11;

import javax.microedition.lcdui.Graphics;

/**
 * The walk grid of the current map, built from the map bytes of the map message:
 * [columns][rows][flags][one byte per tile, row by row]. Flags bit 0 marks a peaceful map.
 * Tiles 0 and 2 are free ground; any other value blocks. Coordinates given in pixels are
 * divided by GameData.tileSize.
 */
public class TileMap
{
    public int mapId;
    public int previousMapId;
    public int columns;
    public int rows;
    public int width;
    public int height;
    public byte state;
    public byte prevState;
    public boolean peaceful;
    public byte[] tiles;
    public int cueX = -1;
    public int cueY = -1;

    public final void load(byte[] data)
    {
        if(data == null || data.length < 3)
        {
            columns = 0;
            rows = 0;
            tiles = null;
        } else
        {
            columns = data[0] & 0xff;
            rows = data[1] & 0xff;
            peaceful = (data[2] & 1) != 0;
            tiles = new byte[columns * rows];
            System.arraycopy(data, 3, tiles, 0, Math.min(tiles.length, data.length - 3));
        }
        width = columns * GameData.tileSize;
        height = rows * GameData.tileSize;
        state = 0;
        BaseScreen.camera.setBounds(width, height);
    }

    public final boolean isLoaded()
    {
        return tiles != null;
    }

    public final void reload()
    {
        width = columns * GameData.tileSize;
        height = rows * GameData.tileSize;
    }

    public final boolean isPeaceful()
    {
        return peaceful;
    }

    public final boolean isActive()
    {
        return tiles != null && state == 0;
    }

    public final boolean isBusy()
    {
        return state != 0;
    }

    /** Index of the tile under a pixel point, row * columns + column; -1 outside the map. */
    public final int tileIndexAt(int x, int y)
    {
        if(tiles == null || x < 0 || y < 0)
            return -1;
        int col = x / GameData.tileSize;
        int row = y / GameData.tileSize;
        if(col >= columns || row >= rows)
            return -1;
        return row * columns + col;
    }

    /** Tile value under a pixel point; outside the map counts as blocked (1), no grid as free. */
    public final int tileAt(int x, int y)
    {
        if(tiles == null)
            return 0;
        int i = tileIndexAt(x, y);
        if(i < 0)
            return 1;
        return tiles[i];
    }

    private boolean isFree(int col, int row)
    {
        if(col < 0 || row < 0 || col >= columns || row >= rows)
            return false;
        int t = tiles[row * columns + col];
        return t == 0 || t == 2;
    }

    /**
     * Breadth-first search on the tile grid from (fromX, fromY) to (toX, toY), in tiles. Returns
     * the tiles to walk after the start, each packed as (tileX << 8) | tileY; null when the start
     * is the goal, no path is found or it would be longer than maxSteps.
     */
    public final short[] findPath(int toX, int toY, int fromX, int fromY, int maxSteps, Fighter walker)
    {
        if(tiles == null || (toX == fromX && toY == fromY) || !isFree(toX, toY))
            return null;
        int[] prev = new int[columns * rows];
        for(int i = 0; i < prev.length; i++)
            prev[i] = -1;
        int[] queue = new int[columns * rows];
        int head = 0;
        int tail = 0;
        int start = fromY * columns + fromX;
        if(fromX < 0 || fromY < 0 || fromX >= columns || fromY >= rows)
            return null;
        int goal = toY * columns + toX;
        prev[start] = start;
        queue[tail++] = start;
        int[] dx = { 1, -1, 0, 0 };
        int[] dy = { 0, 0, 1, -1 };
        while(head < tail && prev[goal] == -1)
        {
            int cur = queue[head++];
            int cx = cur % columns;
            int cy = cur / columns;
            for(int d = 0; d < 4; d++)
            {
                int nx = cx + dx[d];
                int ny = cy + dy[d];
                if(isFree(nx, ny) && prev[ny * columns + nx] == -1)
                {
                    prev[ny * columns + nx] = cur;
                    queue[tail++] = ny * columns + nx;
                }
            }
        }
        if(prev[goal] == -1)
            return null;
        int length = 0;
        for(int i = goal; i != start; i = prev[i])
            length++;
        if(length > maxSteps)
            return null;
        short[] path = new short[length];
        for(int i = goal; i != start; i = prev[i])
            path[--length] = (short)((i % columns) << 8 | (i / columns));
        return path;
    }

    /** Draws the blocked tiles in the camera's view (the caller has translated to the world). */
    public final void paint(Graphics g)
    {
        if(tiles == null)
            return;
        int size = GameData.tileSize;
        g.setColor(0x405030);
        for(int row = 0; row < rows; row++)
        {
            for(int col = 0; col < columns; col++)
            {
                int t = tiles[row * columns + col];
                if(t != 0 && t != 2)
                    g.fillRect(col * size, row * size, size, size);
            }
        }
        if(cueX >= 0)
        {
            g.setColor(0xffff00);
            g.fillTriangle(cueX, cueY - 6, cueX - 4, cueY - 12, cueX + 4, cueY - 12);
        }
    }

    /** Marks the spot (dx, dy) away from (x, y), in pixels, where a character points to. */
    public final void playCue(int x, int y, int dx, int dy)
    {
        cueX = x + dx;
        cueY = y + dy;
    }

    /** True for a tile value that blocks movement (anything but 0 and 2, as isFree reads them). */
    public static boolean isBlocked(int tile)
    {
        return tile != 0 && tile != 2;
    }
}
