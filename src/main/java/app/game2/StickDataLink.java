/*
 * Links a stick id to an exp value and two ordering numbers. Each object sorts by one of those
 * numbers, chosen by its own sortType.
 */
package app.game2;

public class StickDataLink implements Comparable<StickDataLink> {
    public int id;
    public int exp;
    public int showSeq;
    public int unlockSeq;
    private int sortType;

    public StickDataLink(int id, int showSeq, int unlockSeq, int exp, int sortType) {
        this.id = id;
        this.showSeq = showSeq;
        this.unlockSeq = unlockSeq;
        this.exp = exp;
        this.sortType = sortType;
    }

    /**
     * Leaves every field at zero, so a sortType of 0 makes this object compare by showSeq.
     */
    public StickDataLink() {
        this.id = 0;
    }

    @Override
    public int compareTo(StickDataLink other) {
        // Only this object's sortType picks the key; other.sortType is ignored. Comparing
        // unlockSeq 3 against 5 returns -1, so an ascending sort puts the lower sequence first.
        // Equal keys return 0.
        if (this.sortType == 0) {
            if (other.showSeq > this.showSeq) {
                return -1;
            }
            if (other.showSeq < this.showSeq) {
                return 1;
            }
        } else {
            if (other.unlockSeq > this.unlockSeq) {
                return -1;
            }
            if (other.unlockSeq < this.unlockSeq) {
                return 1;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        return "StickDataLink{id=" + this.id + ", exp=" + this.exp + ", showSeq=" + this.showSeq + ", unlockSeq=" + this.unlockSeq + ", sortType=" + this.sortType + '}';
    }
}
