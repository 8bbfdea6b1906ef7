package game11;

/** An entry of an item list the server sends (code name, role, status, flags, kind, VIP level). */
public class ItemDef {
    public String codeName;
    public int flagValue;
    public short itemKind;
    public String roleName;
    public byte state;
    public int statusId;
    public byte vipLevel;

    public ItemDef(String codeName, String roleName, int statusId, int flagValue, short itemKind, byte vipLevel) {
        this.codeName = codeName;
        this.roleName = roleName;
        this.statusId = statusId;
        this.flagValue = flagValue;
        this.itemKind = itemKind;
        this.vipLevel = vipLevel;
    }

}
