/*
 * Shows a small dialog with two check boxes and a confirm button, driven by keys or touch. The
 * boxes flip Settings.musicOn and Settings.effectsOn directly, so a change takes effect at once.
 * Only the confirm command writes both flags to the MAIN_SOUND record and closes the top window.
 * update sends keys to handleInput only in key mode, but runs touch handling on every update
 * unless the window is closing.
 */
package game5;

/**
 * 音乐与音效设置面板
 */
public final class SettingsPanel extends ItemWindow {
    /**
     * 打开面板时的音乐设置
     */
    private boolean musicOn;

    /**
     * 面板初始化
     */
    public final void initPanel() {
        // 默认为小号字体
        font = Fonts.small;
        // 初始化窗口数据
        initWindow();
        // 为按钮分配内存
        buttons = new ObjectList();
        // 定义窗口“确定”按钮
        Button confirmBtn = new Button(Strings.confirm, 12, this);
        buttons.addElement(confirmBtn);
        // 有且仅有一个按钮的情况
        touchLeftButton = confirmBtn;
        // 窗口属性
        width = 100;
        baseWidth = width;
        dividerWidth = 5;
        rowHeight = 28;
        height = 130;
        // 设置窗口区域
        x = Display.centerX - width / 2;
        y = Display.centerY - height / 2 - 5;
        // 音乐开关
        musicOn = Settings.musicOn;
        // 设置当前选项索引
        setSelection(-2, false);
    }

    /**
     * 按钮事件响应
     */
    public final void onCommand(int cmdId, int userData) {
        switch (cmdId) {
            default:
                break;
            case 12:
                // The record holds two bytes, music first and effects second, each 1 for on and 0
                // for off.
                byte[] vec = new byte[2];
                vec[0] = (byte) (Settings.musicOn ? 1 : 0);
                vec[1] = (byte) (Settings.effectsOn ? 1 : 0);
                // 保存声音设置
                MathUtil.saveRecord("MAIN_SOUND", vec);
                ItemWindow.closeTop();
                break;
        }
    }

    /**
     * 绘制窗口
     */
    public final void draw(Graphics g) {
        // 恢复裁剪区
        Game.resetClip(g);
        int tmpY = y;
        int itemX = x + 20;
        // 线条
        drawDivider(g, Display.centerX - dividerWidth / 2, tmpY, dividerWidth, height, 0);
        g.drawRect(Display.centerX - dividerWidth / 2, tmpY, dividerWidth, height);
        tmpY += 12;
        // 标题背景
        g.setColor(0xfff3b74e);
        g.fillRoundRect(x + 10, tmpY, width - 20, 16, 4, 4);
        tmpY += 3;
        // 标题
        PacketHandlerBase.drawTitle(g, Strings.settingsTitle, x + width / 2, tmpY, 2, 6, 5);
        // 第1个属性
        tmpY += rowHeight;
        if (Game.isKeyMode()) {
            // 选中行高亮
            g.setColor(0xfffff666);
            // The highlight follows selectedRow. With rowHeight 28 it starts at tmpY - 8 for the
            // music row and 28 pixels lower for the effects row.
            g.fillRect(itemX - rowHeight / 2 + highlightMargin / 2, tmpY - rowHeight / 4 - 1 + selectedRow * rowHeight,
                    58 + rowHeight - highlightMargin / 2, rowHeight);
        }
        // 背景
        g.drawImage(PacketHandlerBase.checkBoxImage, itemX, tmpY + 5, 3);
        Fonts.normal.drawString(g, Strings.musicLabel, itemX + 12, tmpY, 0);
        if (Settings.musicOn) {
            PacketHandlerBase.checkMark.drawFrame(2, itemX, tmpY + 5, 0, 3, g);
        }
        // 第2个属性
        tmpY += rowHeight;
        // 背景
        g.drawImage(PacketHandlerBase.checkBoxImage, itemX, tmpY + 5, 3);
        if (Settings.effectsOn) {
            PacketHandlerBase.checkMark.drawFrame(2, itemX, tmpY + 5, 0, 3, g);
        }
        Fonts.normal.drawString(g, Strings.effectsLabel, itemX + 12, tmpY, 0);
        // 绘制剩余按钮
        if (buttons != null) {
            for (int i = 0; i < buttons.size(); i++) {
                Button button = (Button) buttons.elementAt(i);
                button.draw(g, button.posX, button.posY);
            }
        }
    }

    /**
     * 更新窗口
     */
    public final void update() {
        tick();
        // While closing, input is ignored and only the closing step runs.
        if (closing) {
            updateClosing();
        } else {
            updateWindow();
            if (Game.isKeyMode()) {
                handleInput();
            }
            handleTouch();
        }
    }

    /**
     * 输入处理
     */
    public final void handleInput() {
        // 导航
        if (Game.isKeyDown(1)) {
            // Rows are limited to 0 (music) and 1 (effects). Each key is released after use, so
            // holding it moves only one row.
            if (selectedRow > 0) {
                selectedRow--;
            }
            Game.releaseKey(1);
        } else if (Game.isKeyDown(3)) {
            if (selectedRow < 1) {
                selectedRow++;
            }
            Game.releaseKey(3);
        }
        // 确定
        else if (Game.isKeyDown(0) || Game.isKeyDown(2)) {
            // Keys 0 and 2 flip the flag for the current row. The else-if chain allows only one
            // action per call.
            if (selectedRow == 0) {
                // 音乐
                Settings.musicOn = !Settings.musicOn;
            } else if (selectedRow == 1) {
                // 音效
                Settings.effectsOn = !Settings.effectsOn;
            }
            Game.releaseKey(0);
            Game.releaseKey(2);
        }
        // 按钮确定
        else if (Game.keyFlags[5]) {
            Game.clearKeyFlag(5);
            if (buttons != null) {
                // Key flag 5 presses the button at buttonIndex only when that index lies inside
                // the list.
                if (buttonIndex < buttons.size()) {
                    // 窗口上的按钮
                    Button button = (Button) buttons.elementAt(buttonIndex);
                    button.press();
                }
            }
        }
        // 选项变化
        onSelectionChanged();
    }

    /**
     * 触点处理
     */
    public final void handleTouch() {
        // Touch rows follow the drawn layout. The music row starts at y + 15 + 21 = y + 36 and the
        // effects row one rowHeight (28) lower, each 80 wide from x + 10.
        int y = super.y;
        int panelX = super.x;
        y += 15; // 标题
        y += rowHeight - rowHeight / 4; // 第1个选项所在行
        // 选项点击检测
        if (Game.isTouched(panelX + 10, y, 80, rowHeight)) {
            Settings.musicOn = !Settings.musicOn;
        } else if (Game.isTouched(panelX + 10, y + rowHeight, 80, rowHeight)) {
            Settings.effectsOn = !Settings.effectsOn;
        }
        super.handleTouch();
    }
}
