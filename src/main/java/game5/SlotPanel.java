/*
 * Renders a grid of item slots described by a table of rows. setTable sizes the panel, builds the
 * buttons and resets state. applyItems fills per-slot counts from an item list and decides whether
 * every slot is satisfied. draw and update then show either the collecting view or the completed
 * view with sparkle effects. setTable must run before draw or applyItems, because slotTable and
 * slotCounts are created there. The two command buttons send the panel's type byte with 0 or 1 to
 * ClientState2, and the close command closes the window.
 */
package game5;

/**
 * 老虎机面板
 */
public final class SlotPanel extends ItemWindow {
    // 槽位数据 [物品模板ID, 动画组数, 图像偏移X, 图像偏移Y, 锚点, 需要数量, 计数文字偏移X, 计数文字偏移Y]
    private short[][] slotTable;
    // 各槽位的实际材料数量
    private byte[] slotCounts;
    // 面板类型，随按钮命令发送
    private byte slotIndex = 0;
    // 命令0按钮
    private Button leftButton;
    // 命令1按钮
    private Button rightButton;
    // 是否全部凑齐
    private boolean complete = false;
    // 相关特效列表
    private ObjectList effects = new ObjectList();

    static {
        Static.regClass(59);
        cinitclone();
    }

    public static void cinitclone() {
    }

    /**
     * 构造函数
     */
    public SlotPanel() {
    }

    /**
     * 设置槽位数据
     */
    public final void setTable(short[][] table) {
        width = 220;
        height = 200;
        x = Display.centerX - width / 2;
        y = Display.centerY - height / 2;
        // Counts, effects and the completed flag are reset here, so a panel can take a new table.
        slotTable = table;
        buttons.removeAllElements();
        slotCounts = new byte[slotTable.length];
        leftButton = new Button(Strings.slotLeft, 0, this);
        rightButton = new Button(Strings.slotRight, 1, this);
        closeButton = new Button(Strings.close, -1, this);
        if (Game.touchMode) {
            closeButton.setup(x + width - 13, y + 11, Messages.closeIcon, "");
            buttons.addElement(closeButton);
            if (rightButton != null) {
                // In touch mode, rightButton goes to the left soft-key position and becomes
                // touchLeftButton, and leftButton goes to the right. Key mode keeps leftButton as
                // the left soft key.
                rightButton.setup(Game.softKeyMargin - 3, (Display.height - Button.height / 2) + 2,
                        null, rightButton.label);
                buttons.addElement(rightButton);
            }
            if (leftButton != null) {
                leftButton.setup(Display.width - Game.softKeyMargin + 3, (Display.height - Button.height / 2) + 2,
                        null, leftButton.label);
                buttons.addElement(leftButton);
            }
            touchCloseButton = closeButton;
            touchLeftButton = rightButton;
            touchRightButton = leftButton;
        } else {
            leftSoftKey = leftButton;
            rightSoftKey = rightButton;
            closeSoftKey = closeButton;
        }
        effects.removeAllElements();
        complete = false;
    }

    /**
     * 构造函数
     */
    public SlotPanel(byte type) {
        // Only the type is stored here; setTable must still be called before the panel is drawn.
        slotIndex = type;
    }

    /**
     * 按钮事件响应
     */
    public final void onCommand(int cmdId, int userData) {
        switch (cmdId) {
            case 0:
                // slotIndex stays 0 when the no-argument constructor was used.
                ClientState2.getInstance().sendSlotCommand(slotIndex, (byte) 0);
                break;
            case 1:
                ClientState2.getInstance().sendSlotCommand(slotIndex, (byte) 1);
                break;
            case -1:
                Game.closeWindow();
                break;
        }
    }

    /**
     * 绘制面板
     */
    public final void draw(Graphics g) {
        Game.resetClip(g);
        int imgY = y + height / 2;
        int imgX = x + width / 2;
        PacketHandlerBase.drawPanelFrame(g, x, y, width, height);

        // 绘制特效(在物品之下)
        if (complete) {
            for (int i = 0; i < effects.size(); i++) {
                ActorState effect = (ActorState) effects.elementAt(i);
                effect.draw(g);
            }
        }

        // 绘制物品
        for (int i = slotTable.length - 1; i >= 0; i--) {
            Icon image = ImageCache.get(slotTable[i][0], ImageCache.itemGroup, (short) 9000); // 加载物品图标
            if (image == null || image.image == null) {
                // 图像加载未完成
            } else if (complete && slotTable[i][5] < 0) {
                // 全部凑齐后只绘制需要数量为负的物品
                int splitWidth = image.height / slotTable[i][1];
                g.drawRegion(image.image, 0,
                        (Game.animFrame % slotTable[i][1]) * splitWidth, image.width, splitWidth,
                        0, imgX + slotTable[i][2], imgY + slotTable[i][3], slotTable[i][4]);
            } else if (!complete && slotTable[i][5] >= 0) {
                // 未凑齐时绘制需要数量非负的物品，超过2组时循环播放动画
                if (slotTable[i][1] > 2) {
                    int splitWidth = image.height / slotTable[i][1];
                    g.drawRegion(image.image, 0,
                            (Game.animFrame % slotTable[i][1]) * splitWidth, image.width, splitWidth,
                            0, imgX + slotTable[i][2], imgY + slotTable[i][3], slotTable[i][4]);
                } else {
                    int splitWidth = image.height / slotTable[i][1];
                    int frameIndex = 0;
                    // 2个分组，第二组图像在没收集到所需数量之前无法显示
                    if (slotTable[i][1] == 2 && slotCounts[i] == slotTable[i][5]) {
                        frameIndex++;
                    }
                    g.drawRegion(image.image, 0,
                            frameIndex * splitWidth, image.width, splitWidth,
                            0, imgX + slotTable[i][2], imgY + slotTable[i][3], slotTable[i][4]);
                    // 物品数量不足时要显示数量
                    if (slotTable[i][5] > 1 && slotCounts[i] < slotTable[i][5]) {
                        Fonts.normal.drawString(g, (new StringBuffer()).append(slotCounts[i]).append("/").append(slotTable[i][5]).toString(),
                                imgX + slotTable[i][2] + slotTable[i][6], imgY + slotTable[i][3] + slotTable[i][7],
                                2);
                    }
                }
            }
        }

        // 绘制状态图标
        Icon image;
        // Once complete, the two-frame status icon flips every 2 animation frames and is drawn on
        // both sides above the centre.
        if (complete && (image = ImageCache.get((short) 192, ImageCache.effectGroup, (short) 24000)) != null && image.image != null) {
            int splitWidth = image.height / 2;
            g.drawRegion(image.image, 0,
                    (Game.animFrame / 2) % 2 * splitWidth, image.width, splitWidth,
                    0, imgX - 71, imgY - 58, 3);
            g.drawRegion(image.image, 0,
                    (Game.animFrame / 2) % 2 * splitWidth, image.width, splitWidth,
                    0, imgX + 70, imgY - 58, 3);
        }

        // 恢复绘图剪裁区
        Game.resetClip(g);
        if (buttons != null) {
            for (int i = 0; i < buttons.size(); i++) {
                Button button = (Button) buttons.elementAt(i);
                button.draw(g, button.posX, button.posY);
            }
        }
        super.drawExtras(g);
    }

    /**
     * 更新面板
     */
    public final void update() {
        super.update();
        // On every sixth tick while complete, MathUtil.random(5) sparkles are added at random
        // points inset 50 pixels from the panel's edges. The list keeps updating after completion
        // ends but is drawn only while complete.
        if (complete && Game.tickCount % 6 == 0) {
            int rnd = MathUtil.random(5);
            for (int i = 0; i < rnd; i++) {
                int sx = MathUtil.randomBetween(x + 50, x + width - 50);
                int sy = MathUtil.randomBetween(y + 50, y + width - 50);
                effects.addElement(new ActorState((short) 169, (byte) 0, sx, sy, (byte) 0));
            }
        }
        for (int i = 0; i < effects.size(); i++) {
            ActorState effect = (ActorState) effects.elementAt(i);
            effect.update();
            if (effect.finished) {
                effects.removeElement(effect);
                i--;
            }
        }
    }

    /**
     * 应用物品数量列表
     */
    public final void applyItems(short[] itemIDs, byte[] itemCounts) {
        // Every call starts from empty slots, so an item no longer listed leaves its slot at 0.
        for (int s = 0; s < slotCounts.length; s++) {
            slotCounts[s] = 0;
        }
        // An empty list clears the completed flag.
        if (itemIDs.length == 0) {
            complete = false;
            return;
        }
        // itemCounts must be at least as long as itemIDs and is decremented in place, so
        // afterwards it holds what no slot took. Example: given 4 of a template, a slot needing 3
        // and a later slot needing 2 get 3 and 1.
        for (int i = 0; i < itemIDs.length; i++) {
            for (int s = 0; s < slotTable.length; s++) {
                if (slotTable[s][0] == itemIDs[i]) {
                    // 槽位数量不超过需要数量
                    if (itemCounts[i] > slotTable[s][5]) {
                        slotCounts[s] = (byte) slotTable[s][5];
                    } else {
                        slotCounts[s] = itemCounts[i];
                    }
                    // 扣除已分配的数量，剩余的分配给后面的同类槽位
                    itemCounts[i] -= slotCounts[s];
                    if (itemCounts[i] == 0) {
                        break;
                    }
                }
            }
        }
        // 更新最终状态
        boolean c = true;
        // A slot blocks completion only when its count is below its need. Slots with a negative
        // need never block, because their count cannot fall below it.
        for (int i = 0; i < slotTable.length; i++) {
            if (slotCounts[i] < slotTable[i][5]) {
                c = false;
                break;
            }
        }
        complete = c;
    }

    public static void clears() {
    }
}
