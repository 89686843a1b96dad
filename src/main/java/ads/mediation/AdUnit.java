/*
 * Describes one ad unit: its network, ID, name, blocked category keys, price bounds and slot
 * index, which the constructor sets to -1.
 */
package ads.mediation;

public class AdUnit {
    public AdNetwork network;
    public String unitId;
    public String name;
    public String[] blockedKeys;
    public float minPrice = 0f;
    public float maxPrice = 0f;


    public int slotIndex;

    public AdUnit(AdNetwork network, String unitId) {
        this.network = network;
        this.unitId = unitId;
        this.slotIndex = -1;
    }

    /**
     * Returns true for a null or empty category and false when blockedKeys is null or empty.
     * Otherwise it returns true only when some non-null key equals the category exactly.
     */
    public boolean accepts(String categoryID) {
        if (categoryID == null || categoryID.isEmpty()) return true;
        if (blockedKeys == null || blockedKeys.length == 0) return false;
        boolean isBlocked = false;
        for (String key : blockedKeys) {
            if (key != null && key.equals(categoryID)) {
                isBlocked = true;
                break;
            }
        }
        return isBlocked;
    }
}
