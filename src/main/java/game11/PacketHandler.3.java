package game11;

public final class PacketHandler extends Assets {

    /**
     * Fills or refreshes the local player from the server's character-info packet. Any parse error
     * is printed and the rest of the packet is dropped, so fields read before the error keep their
     * new values.
     */
    public void handleLocalCharInfo(Packet2 packet) {
        try {
            // First info packet for this session: create the local player and clear all
            // per-account state left from any earlier login. Later packets skip this block and
            // only refresh the stats below.
            if (GameScreen.localPlayer == null) {
                GameScreen.localPlayer = new Player();
                // Credentials are stored only once the server has answered with character data.
                LoginStore.saveAccount(Game.sessionInfo.user.text(), Game.sessionInfo.password.text());
                GameScreen.scenes.add(GameScreen.localPlayer);
                Game.chatState.lines.clear();
                Player.spellList.clear();
                Player.questIds = new short[0];
                Game.mapState.taskIndex = 0;
                Game.mapState.resetState();
                Game.mapState.panel.reset();
                GameWorld.messages.clear();
                GameWorld.notices.clear();
                GameWorld.selectedMessage = null;
                GameWorld.selectedNotice = null;
                GameWorld.replyTarget = null;
                GameWorld.activeConversation = null;
                ChatPanel.instance = null;
                Flags2.animator.reset();
                Flags2.stepCount = 0;
                Player.blacklist.clear();
                Player.applicants.clear();
                Player.inventory.clear();
                Player.friendList.clear();
                Player.pendingTrade = null;
                Player.targetState = 0;
                Player.isAutoWalking = false;
                Player.lastActionTime = 0L;
                Effect.listScroll.setPosition(0);
                Effect.tabScroll.setPosition(0);
                Effect.pageScroll.setPosition(0);
                Effect.menuScroll.setPosition(0);
                Flags2.phase = 0;
                GameScreen.stageIndex = -1;
                GameScreen.focusTarget = null;
                Game.chatState.openChannel(Messages.channelTitle, "", Messages.channelHint, (byte) 1, false);
                Game.chatState.selectChannel(0);
                Game.chatState.refresh();
                GameScreen.scrollOffset = 0;
                Dialog.isExpanded = false;
                Player.showNames = true;
                Player.showHealthBars = true;
                Player.zoomLevel = 1;
                Player.cycle = 0;
                Player.selectedIndex = -1;
                for (int slot = 0; slot < Player.skills.length; slot++) {
                    Player.skills[slot] = null;
                }
                GameScreen.localPlayer.appearance = null;
                Game.questScreen = null;
                NoticeBoard.active = null;
                Banner.active = null;
                Player.setCombatMode(false);
                // Each send pairs group 0 with a subtype. Their order here is the order the
                // requests leave the client.
                ClientState.get().send((byte) 0, (byte) 1, null);
                ClientState.get().send((byte) 0, (byte) 8, null);
                ClientState.get().send((byte) 0, (byte) 2, null);
                ClientState.get().send((byte) 0, (byte) 3, null);
                ClientState.get().send((byte) 0, (byte) 4, null);
                ClientState.get().send((byte) 0, (byte) 5, null);
                ClientState.get().send((byte) 0, (byte) 6, null);
                ClientState.get().send((byte) 0, (byte) 7, null);
                if (Player.travelStartX == 1) {
                    GameWorld.showNotice(Messages.travelNotice, Fonts.standard);
                }
            }
            // The field order from here on is the wire layout and must match the sender exactly;
            // one added, dropped or resized read shifts every later field.
            GameScreen.localPlayer.serverId = packet.input().readShort();
            GameScreen.localPlayer.displayName = packet.input().readUTF();
            LoginStore.saveName(GameScreen.localPlayer.displayName);
            GameScreen.localPlayer.hp = packet.input().readInt();
            GameScreen.localPlayer.mp = packet.input().readInt();
            GameScreen.localPlayer.exp = packet.input().readInt();
            GameScreen.localPlayer.level = packet.input().readInt();
            GameScreen.localPlayer.str = packet.input().readShort();
            GameScreen.localPlayer.agi = packet.input().readShort();
            GameScreen.localPlayer.vit = packet.input().readShort();
            GameScreen.localPlayer.luk = packet.input().readShort();
            GameScreen.localPlayer.gold = packet.input().readInt();
            GameScreen.localPlayer.cls = packet.input().readByte();
            GameScreen.localPlayer.loaded = true;
            GameScreen.localPlayer.maxExp = packet.input().readInt();
            Player.maxSlots = packet.input().readShort();
            GameScreen.localPlayer.rank = packet.input().readByte();
            // This byte is read and thrown away only to keep the stream aligned with the next
            // field.
            packet.input().readByte();
            Player.vipFlag = packet.input().readByte();
            GameScreen.localPlayer.gender = packet.input().readByte();
            // Reset before the bay loop so a packet without bay 25 leaves no bonus from an earlier
            // packet.
            Player.baseBonus = 0;
            // Slot groups sit in the middle of this packet, so they must be parsed here, between
            // gender and bonusRange. A failure inside is swallowed there, which leaves the stream
            // at an unknown position for the reads that follow.
            readSlotGroups(packet);
            Player.bonusRange = packet.input().readShort();
            byte count = packet.input().readByte();
            // Both arrays use the same count. The server sends all levels first and then all
            // flags, not interleaved pairs, and a negative count throws and ends the handler.
            Player.skillLevels = new byte[count];
            Player.skillFlags = new byte[count];
            for (int i = 0; i < Player.skillLevels.length; i++) {
                Player.skillLevels[i] = packet.input().readByte();
            }
            for (int i = 0; i < Player.skillFlags.length; i++) {
                Player.skillFlags[i] = packet.input().readByte();
            }
            // Equipment is rebuilt from scratch on every info packet, so items the server no
            // longer lists disappear.
            GameScreen.localPlayer.equipped.clear();
            byte bayCount = packet.input().readByte();
            for (int i = 0; i < bayCount; i++) {
                ActorSlot bay;
                // Only bays with id up to 4 or from 10 up go into the equipped list; ids 5 to 9
                // are still matched against the skill table and bay 25 below, but are never shown
                // as equipped.
                if ((bay = new ActorSlot(packet.input().readByte(), packet.input().readInt())).id <= 4 || bay.id >= 10) {
                    GameScreen.localPlayer.equipped.add(bay);
                }
                for (int idx = 0; idx < Player.skillTable[0].length; idx++) {
                    if (bay.id == Player.skillTable[0][idx]) {
                        Player.skillTable[1][idx] = bay.amount;
                    }
                }
                if (bay.id == 25) {
                    Player.baseBonus = (short) bay.amount;
                }
            }
            // Runs after the bay loop because bay 25 sets baseBonus inside it.
            Player.updateBonus();
            Player.slotNames[0] = Actor.createLabel(Player.skillTable[1][0], (byte) 0);
            Player.slotNames[1] = Actor.createLabel(Player.skillTable[1][1], (byte) 1);
            // This label is the raw value plus a per-mille bonus from the next column, e.g. 200
            // with 150 gives 200 + 200*150/1000 = 230. The division truncates toward zero.
            Player.slotNames[2] = new StringBuffer().append(Player.skillTable[1][2] + Player.skillTable[1][2] * Player.skillTable[1][3] / 1000).toString();
            Player.slotNames[3] = Actor.createLabel(Player.skillTable[1][4], (byte) 1);
            Player.slotNames[4] = Actor.createLabel(Player.skillTable[1][5], (byte) 1);
            Player.slotNames[5] = Actor.createLabel(Player.skillTable[1][6], (byte) 1);
            short bayFirst = -1;
            // The three trailing shorts may be absent from the packet. A failed read leaves the
            // value at -1, and each is read on its own so a short packet still sets the earlier
            // ones.
            try {
                bayFirst = packet.input().readShort();
            }
            catch (Exception ex) {
            }
            GameScreen.localPlayer.setBayFirst(bayFirst);
            short baySecond = -1;
            try {
                baySecond = packet.input().readShort();
            }
            catch (Exception ex) {
            }
            GameScreen.localPlayer.setBaySecond(baySecond);
            short bayThird = -1;
            try {
                bayThird = packet.input().readShort();
            }
            catch (Exception ex) {
            }
            GameScreen.localPlayer.setBayThird(bayThird);
            (new StringBuffer("Main_char_Info name = ")).append(GameScreen.localPlayer.displayName).append(" bay : ").append(bayFirst).append(" ").append(baySecond).append(" ").append(bayThird).toString();
        }
        catch (Exception ex) {
            Exception e = ex;
            ex.printStackTrace();
        }
    }

    /**
     * Reads the labelled slot groups and hands them to SlotManager. Each group's index in the
     * packet becomes its id. Any read error drops every group silently and leaves SlotManager
     * unchanged.
     */
    public static void readSlotGroups(Packet2 packet) {
        try {
            byte groupCount = packet.input().readByte();
            Slot[] groups = new Slot[groupCount];
            for (int i = 0; i < groupCount; i++) {
                String label = packet.input().readUTF();
                short startSlot = packet.input().readShort();
                short endSlot = packet.input().readShort();
                byte slotCount = packet.input().readByte();
                // A negative slotCount throws, which aborts the whole group list.
                ActorSlot[] slots = new ActorSlot[slotCount];
                for (int j = 0; j < slots.length; j++) {
                    slots[j] = new ActorSlot(packet.input().readByte(), packet.input().readInt());
                }
                groups[i] = new Slot((byte) i, startSlot, endSlot, label, slots);
            }
            SlotManager.setSlots(groups);
        }
        catch (Exception ex) {
        }
    }

    /**
     * Builds a server-driven dialog. While the login screen is active, any open dialog is cleared
     * and the packet is left unread.
     */
    public void handleDialogOpen(Packet2 packet) {
        if (Game.gameState == Game.loginState) {
            Game.dialogOptions = null;
            Game.dialogWindow = null;
            return;
        }
        try {
            pendingId = packet.input().readShort();
            byte dlgType = packet.input().readByte();
            String dlgTitle = packet.input().readUTF();
            String dlgBody = packet.input().readUTF();
            ObjectList dlgButtons = new ObjectList();
            byte numButtons = packet.input().readByte();
            for (int bi = 0; bi < numButtons; bi++) {
                String btnText = packet.input().readUTF();
                byte btnStage = packet.input().readByte();
                Button btn = new Button(btnText, 0, btnStage, this);
                byte iconFrame = packet.input().readByte();
                // A negative frame means the button has no icon.
                if (iconFrame >= 0) {
                    Button iconBtn = btn;
                    iconBtn.setItem(new Actor((byte) 100, iconFrame, (short) 0));
                    btn = iconBtn;
                }
                dlgButtons.add(btn);
            }
            // Type 1 uses only the title and body; its buttons are parsed but not used. Type 3 has
            // an extra int after the buttons, so that read must stay inside this branch.
            if (dlgType == 0) {
                Game.openMenu(dlgBody, dlgButtons, true);
            }
            else if (dlgType == 1) {
                ItemWindow iw = new ItemWindow();
                iw.setContent(dlgBody, dlgTitle);
                Game.openItemWindow(iw);
            }
            else if (dlgType == 2) {
                Game.openMenu(dlgBody, dlgButtons, false);
            }
            else if (dlgType == 3) {
                Game.openPrompt(dlgBody, false, packet.input().readInt(), dlgButtons);
            }
        }
        catch (Exception ex) {
            Exception e = ex;
            ex.printStackTrace();
        }
    }

    /**
     * Spawns dropped items at the position of the entity that dropped them. The first lookup uses
     * the given type, and the second falls back to srcId2 as type 0. If neither is found, or the
     * entity stands at 0,0, nothing spawns.
     */
    public static void handleDropSpawn(Packet2 packet) {
        try {
            ObjectList drops = new ObjectList();
            byte dropCount = packet.input().readByte();
            for (int i = 0; i < dropCount; i++) {
                short itemId = packet.input().readShort();
                byte itemType = packet.input().readByte();
                short itemAmount = packet.input().readShort();
                byte itemQuality = packet.input().readByte();
                String itemName = packet.input().readUTF();
                Actor drop = new Actor(itemType, itemId, itemAmount, itemName, (byte) 0);
                drop.slot = itemQuality;
                drops.add(drop);
            }
            short srcId = packet.input().readShort();
            byte srcType = packet.input().readByte();
            short srcId2 = packet.input().readShort();
            int dropX = 0;
            int dropY = 0;
            Fighter srcEntity = Fighter.findByServerId(srcId, srcType);
            if (srcEntity != null) {
                dropX = srcEntity.posX;
                dropY = srcEntity.posY;
            }
            else {
                Fighter srcEntity2 = Fighter.findByServerId(srcId2, (byte) 0);
                if (srcEntity2 != null) {
                    dropX = srcEntity2.posX;
                    dropY = srcEntity2.posY;
                }
            }
            if (dropX == 0 && dropY == 0) {
                return;
            }
            // Up to three drops all land on the source point with no scatter target.
            if (drops.size() <= 3) {
                for (int i = 0; i < drops.size(); i++) {
                    Actor justDrop = (Actor)drops.get(i);
                    GameScreen.addDialogOption(new DialogOption(justDrop.id, justDrop.amount, justDrop.tier, dropX, dropY, justDrop.level, justDrop.slot));
                }
                return;
            }
            // Larger drops are spread on rings around the source, each ring wider and denser
            int ringRadius = 40;
            int ringAngle = 45;
            int ringAngleIdx = Rand.randomAngle(45);
            for (int i = 0; i < drops.size(); i++) {
                if (i == 8) {
                    ringRadius = 60;
                    ringAngle = 30;
                    ringAngleIdx = Rand.randomAngle(30);
                }
                else if (i == 20) {
                    ringRadius = 80;
                    ringAngle = 22;
                    ringAngleIdx = Rand.randomAngle(22);
                }
                else if (i == 36) {
                    ringRadius = 100;
                    ringAngle = 15;
                    ringAngleIdx = Rand.randomAngle(15);
                }
                int targetX = dropX + Rand.cosOf(Rand.toIndex(ringAngleIdx)) * ringRadius / 1000;
                int targetY = dropY + Rand.sinOf(Rand.toIndex(ringAngleIdx)) * ringRadius / 1000;
                Actor ringDrop = (Actor)drops.get(i);
                GameScreen.addDialogOption(new DialogOption(ringDrop.id, ringDrop.amount, ringDrop.tier, dropX, dropY, ringDrop.level, ringDrop.slot, targetX, targetY));
                // Advances by the current ring's step; the start angle is random per ring so drops
                // from different kills do not line up.
                ringAngleIdx += ringAngle;
            }
        }
        catch (Exception ex) {
            Exception e = ex;
            ex.printStackTrace();
        }
    }

    /**
     * Shows a hit from a sender entity on a target. A missing target marks the sender detached.
     * Hits on the local player from type 5 also advance the matching quest condition.
     */
    public static void handleHitResult(Packet2 packet) {
        try {
            short senderId = packet.input().readShort();
            byte senderType = packet.input().readByte();
            short targetId = packet.input().readShort();
            Fighter sender = (DialogOption) Fighter.findByServerId(senderId, senderType);
            if (sender == null || sender.isGone()) {
                return;
            }
            Fighter target = Fighter.findByServerId(targetId, (byte) 0);
            if (target == null || target.isGone()) {
                sender.detached = true;
                return;
            }
            if (target == GameScreen.localPlayer) {
                if (GameScreen.stageIndex == 9) {
                    Sound.enable(false);
                }
                Sound.play(8);
            }
            // While frozen, only hits on the local player draw their text.
            if (!Game.frozen || target == GameScreen.localPlayer) {
                if (sender.type == 4 && sender.value == 5) {
                    GameScreen.addTextLineFx(sender.displayName, target.posX, target.posY - target.height / 2, (byte) 10, Assets.fontHandle, 0);
                }
                else if ((sender.type == 3 || sender.type == 4) && sender.value > 0) {
                    GameScreen.addTextLine(sender.displayName, target.posX, target.posY - target.height / 2, (byte) (-sender.value));
                }
                else {
                    GameScreen.addTextLine(sender.displayName, target.posX, target.posY - target.height / 2, (byte) 5);
                }
            }
            sender.target = target;
            if (target == GameScreen.localPlayer && senderType == 5) {
                short effectId = sender.skillId;
                PotionQuestData bestQuest = null;
                boolean topLocked = false;
                // Picks the quest whose condition still needs this effect, preferring lower or
                // equal priority values, with later equal ones winning. Priority 1 ends the search
                // at once. Only one condition of one quest gains a single point per hit.
                for (int qi = 0; qi < Player.questList.size() && !topLocked; qi++) {
                    PotionQuestData quest = (PotionQuestData)Player.questList.get(qi);
                    if (quest.type == 1 && (bestQuest == null || bestQuest.priority >= quest.priority)) {
                        for (int ci = 0; ci < quest.conditions.size(); ci++) {
                            QuestCondition cond = (QuestCondition)quest.conditions.get(ci);
                            if (cond.kind == 2 && cond.target == effectId && cond.progress < cond.required) {
                                bestQuest = quest;
                                if (quest.priority == 1) {
                                    topLocked = true;
                                }
                                break;
                            }
                        }
                    }
                }
                if (bestQuest != null) {
                    for (int ci = 0; ci < bestQuest.conditions.size(); ci++) {
                        QuestCondition cond = (QuestCondition)bestQuest.conditions.get(ci);
                        if (cond.kind == 2 && cond.target == effectId && cond.progress < cond.required) {
                            cond.progress++;
                            return;
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * Accepted only in phase 7. The target byte picks a boss garden by its kind, and a sender with
     * no matching garden is detached.
     */
    public static void handleTargetUpdate(Packet2 packet) {
        try {
            if (Flags2.phase != 7) {
                return;
            }
            short senderId = packet.input().readShort();
            byte senderType = packet.input().readByte();
            byte targetId = packet.input().readByte();
            Fighter sender = (DialogOption) Fighter.findByServerId(senderId, senderType);
            if (sender == null || sender.isGone()) {
                return;
            }
            Task bossTarget = null;
            for (int i = 0; i < GameScreen.bigBossGardens.size(); i++) {
                Task target = (Task) GameScreen.bigBossGardens.get(i);
                if (target.kind == targetId) {
                    bossTarget = target;
                    break;
                }
            }
            if (bossTarget != null) {
                sender.mountTarget = bossTarget;
            }
            else {
                sender.detached = true;
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * The local player is never removed by this packet, and an entity already detached is not
     * reset to death mode 2 a second time.
     */
    public static void handleEntityGone(Packet2 packet) {
        try {
            short targetId = packet.input().readShort();
            byte targetType = packet.input().readByte();
            Fighter entity = Fighter.findByServerId(targetId, targetType);
            if (entity == GameScreen.localPlayer) {
                return;
            }
            if (entity == null || entity.detached) {
                return;
            }
            entity.detached = true;
            entity.deathMode = 2;
        }
        catch (Exception ex) {
            Exception e = ex;
            ex.printStackTrace();
        }
    }

    /**
     * Applies one list update. Opcode 0 replaces every entry of this kind, 1 adds or replaces one
     * entry, 2 marks one as fresh, 3 updates the currency counters, and 6 updates a range. Type
     * 100 marks the player's own list, which alone clears matching shortcuts and reads the extra
     * stat fields.
     */
    private void handleItemBatch(Packet2 packet, ObjectList list, byte type) {
        try {
            byte opcode = packet.input().readByte();
            byte itemKind = packet.input().readByte();
            if (opcode == 0) {
                Actor.filterByKind(itemKind, list);
                byte count = packet.input().readByte();
                if (itemKind == 4 || itemKind == 8) {
                    for (int j = 0; j < count; j++) {
                        PotionData item;
                        if ((item = readItem(packet, false, itemKind)) != null) {
                            list.add(item);
                        }
                    }
                }
                else if (itemKind == 3) {
                    for (int j = 0; j < count; j++) {
                        NpcDef item2;
                        if ((item2 = readNpc(packet)) != null) {
                            list.add(item2);
                        }
                    }
                }
                else if (itemKind == 5) {
                    for (int j = 0; j < count; j++) {
                        ShopItemSlot item3;
                        if ((item3 = readStatus(packet)) != null) {
                            list.add(item3);
                        }
                    }
                }
                else if (itemKind == 7) {
                    for (int j = 0; j < count; j++) {
                        ItemInfo item4;
                        if ((item4 = readSpell(packet, false)) != null) {
                            list.add(item4);
                        }
                    }
                }
            }
            else if (opcode == 1) {
                if (itemKind != 4 && itemKind != 8) {
                    if (itemKind == 3) {
                        Actor item6;
                        if ((item6 = readNpc(packet)) == null) {
                            return;
                        }
                        Actor existing;
                        if ((existing = Actor.findMatch(itemKind, item6.id, list)) == null) {
                            list.add(item6);
                        }
                        else {
                            // The entry goes in at the old entry's index, so the list keeps its
                            // order. The old entry is not removed here.
                            list.insertAt(item6, list.indexOf(existing));
                        }
                    }
                    else if (itemKind == 5) {
                        Actor item7;
                        if ((item7 = readStatus(packet)) == null) {
                            return;
                        }
                        Actor existing;
                        if ((existing = Actor.findMatch(itemKind, item7.id, list)) == null) {
                            list.add(item7);
                        }
                        else {
                            list.insertAt(item7, list.indexOf(existing));
                        }
                    }
                    else if (itemKind == 7) {
                        Actor item8;
                        if ((item8 = readSpell(packet, false)) == null) {
                            return;
                        }
                        Actor existing;
                        if ((existing = Actor.findMatch(itemKind, item8.id, list)) == null) {
                            list.add(item8);
                        }
                        else {
                            list.insertAt(item8, list.indexOf(existing));
                        }
                    }
                }
                else {
                    Actor item5;
                    if ((item5 = readItem(packet, false, itemKind)) == null) {
                        return;
                    }
                    Actor existing;
                    if ((existing = Actor.findMatch(itemKind, item5.id, list)) == null) {
                        list.add(item5);
                    }
                    else {
                        list.insertAt(item5, list.indexOf(existing));
                    }
                }
                Dialog3.pendingRedraw = true;
            }
            else if (opcode == 2) {
                short itemId = packet.input().readShort();
                Actor removed;
                if ((removed = Actor.findMatch(itemKind, itemId, list)) != null) {
                    removed.age = 0;
                    removed.fresh = true;
                    list.update(removed);
                }
                if (type == 100 && itemKind == 4) {
                    for (int j = 0; j < Player.shortcuts.length; j++) {
                        for (int k = 0; k < Player.shortcuts[j].length; k++) {
                            Shortcut skillSlot;
                            // A removed inventory item must not stay bound to a shortcut.
                            if ((skillSlot = Player.shortcuts[j][k]).item != null && skillSlot.item.id == itemId) {
                                skillSlot.item = null;
                            }
                        }
                    }
                }
                if (Game.gameState == Game.mapState) {
                    Game.hud.update();
                }
            }
            else if (opcode == 3) {
                long newGold = packet.input().readLong();
                int newExp = packet.input().readInt();
                if (type == 100) {
                    boolean isNewGold = false;
                    // Only in type 100 do these stat shorts and bytes sit between exp and the cash
                    // int. Other types go straight to the cash int, so the layout differs by type.
                    short newCash = packet.input().readShort();
                    short oldCash = newCash;
                    int finalExp = newExp;
                    long finalGold = newGold;
                    if (GameScreen.localPlayer.goldValue != finalGold) {
                        String delta;
                        if (GameScreen.localPlayer.goldValue > finalGold) {
                            delta = (new StringBuffer("-")).append(GameScreen.localPlayer.goldValue - finalGold).toString();
                        }
                        else {
                            delta = (new StringBuffer("+")).append(finalGold - GameScreen.localPlayer.goldValue).toString();
                        }
                        if (Game.gameState == Game.mapState || Game.gameState == Game.menuState) {
                            Flags.addFloatText(delta, Effect.originX - 20, Effect.originY + 10, (byte) 10, Assets.fontHandle, 0);
                        }
                        else if (Game.gameState == Game.battleState) {
                            GameScreen.addTextLineFx(delta, GameScreen.localPlayer.posX, GameScreen.localPlayer.posY - GameScreen.localPlayer.height, (byte) 10, Assets.fontHandle, 0);
                        }
                    }
                    if (GameScreen.localPlayer.xpValue != finalExp) {
                        String delta2;
                        if (GameScreen.localPlayer.xpValue > finalExp) {
                            delta2 = (new StringBuffer("-")).append(GameScreen.localPlayer.xpValue - finalExp).toString();
                        }
                        else {
                            delta2 = (new StringBuffer("+")).append(finalExp - GameScreen.localPlayer.xpValue).toString();
                        }
                        if (Game.gameState == Game.mapState || Game.gameState == Game.menuState) {
                            Flags.addFloatText(delta2, Effect.originX - 20, Effect.originY + 23, (byte) 10, Assets.fontHandle, 1);
                        }
                        else if (Game.gameState == Game.battleState) {
                            GameScreen.addTextLineFx(delta2, GameScreen.localPlayer.posX, GameScreen.localPlayer.posY - GameScreen.localPlayer.height, (byte) 10, Assets.fontHandle, 1);
                            GameWorld.bubbleTicks = 40;
                            GameWorld.bubbleSide = 0;
                        }
                        else if (Game.gameState == WheelPanel.instance7) {
                            WheelPanel.instance7.showPopup(delta2, Effect.originX - 10, Effect.originY + 36, (byte) 10, Assets.fontHandle, 1);
                        }
                    }
                    // Read before bonusAtk is overwritten below, so the drop shows as a negative
                    // delta.
                    if (Player.bonusAtk > oldCash && Game.gameState == Game.battleState) {
                        GameScreen.addTextLineFx((new StringBuffer("-")).append(Player.bonusAtk - oldCash).toString(), GameScreen.localPlayer.posX, GameScreen.localPlayer.posY - GameScreen.localPlayer.height, (byte) 10, Assets.fontHandle, 2);
                        GameWorld.bubbleTicks = 40;
                        GameWorld.bubbleSide = 1;
                    }
                    GameScreen.localPlayer.goldValue = finalGold;
                    GameScreen.localPlayer.xpValue = finalExp;
                    Player.bonusAtk = newCash;
                    Player.bonusDodge = packet.input().readShort();
                    byte newHit = packet.input().readByte();
                    // A change to hit or def raises the bubble even when gold and exp are
                    // unchanged.
                    if (newHit != Player.bonusHit) {
                        isNewGold = true;
                    }
                    Player.bonusSpeed = packet.input().readByte();
                    Player.bonusHit = newHit;
                    byte newSpeed = packet.input().readByte();
                    if (newSpeed != Player.bonusDef) {
                        isNewGold = true;
                    }
                    Player.bonusDef = newSpeed;
                    Player.bonusCrit = packet.input().readByte();
                    if (isNewGold) {
                        GameWorld.bubbleTicks = 40;
                        GameWorld.bubbleSide = 1;
                    }
                }
                int newAuthPoints;
                // Float text shows only on the shop screen, but the stored value is always
                // updated.
                if ((newAuthPoints = packet.input().readInt()) != GameScreen.localPlayer.cashValue && Game.shopState != null && Game.gameState == Game.shopState) {
                    String delta3;
                    if (GameScreen.localPlayer.cashValue > newAuthPoints) {
                        delta3 = (new StringBuffer("-")).append(GameScreen.localPlayer.cashValue - newAuthPoints).toString();
                    }
                    else {
                        delta3 = (new StringBuffer("+")).append(newAuthPoints - GameScreen.localPlayer.cashValue).toString();
                    }
                    Flags.addFloatText(delta3, Effect.originX - 20, Effect.originY + 36, (byte) 10, Assets.fontHandle, 7);
                }
                GameScreen.localPlayer.cashValue = newAuthPoints;
                int newTradePoints;
                if ((newTradePoints = packet.input().readInt()) != GameScreen.localPlayer.honorValue && Game.gameState == SceneManager.roomScene) {
                    String delta4;
                    if (GameScreen.localPlayer.honorValue > newTradePoints) {
                        delta4 = (new StringBuffer("-")).append(GameScreen.localPlayer.honorValue - newTradePoints).toString();
                    }
                    else {
                        delta4 = (new StringBuffer("+")).append(newTradePoints - GameScreen.localPlayer.honorValue).toString();
                    }
                    SceneManager.addFloatText(delta4, Effect.originX - 10, Effect.originY + 36, (byte) 10, Assets.fontHandle, 8);
                }
                GameScreen.localPlayer.honorValue = newTradePoints;
            }
            else if (opcode == 6) {
                if (type == 100) {
                    Player.visibleRange = packet.input().readShort();
                    Game.mapState.panel.setRange(Player.visibleRange);
                }
                else if (type == 99) {
                    Player.pickRange = packet.input().readShort();
                    if (Game.gameState == Game.menuState) {
                        for (int f = 0; f < Game.menuState.entries.size(); f++) {
                            Effect e;
                            if ((e = (Effect)Game.menuState.entries.get(f)).kind == 7) {
                                e.range = Player.pickRange;
                            }
                        }
                    }
                }
            }
            Flags.needsRedraw = true;
            // Leaves the waiting state once the inventory is below the visible range again.
            if (type == 100 && Player.hasWaited) {
                int freeSlots = Player.inventory.size();
                if (freeSlots < Player.visibleRange) {
                    Player.hasWaited = false;
                }
            }
            // A redraw set by opcode 1 waits until the map or menu screen is showing.
            if (Dialog3.pendingRedraw && (Game.gameState == Game.mapState || Game.gameState == Game.menuState)) {
                Actor.refreshList(list);
                Dialog3.pendingRedraw = false;
            }
        }
        catch (Exception ex) {
            Exception e2 = ex;
            ex.printStackTrace();
        }
    }

    public short requestId = 0;
    private static short pendingId;
    public static int connectTime;
    private static byte[] buffer;
    public static int lastIndex;
}
