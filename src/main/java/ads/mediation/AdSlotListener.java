package ads.mediation;

/**
 * Told by a slot that it changed, with the slot's adIndex. VideoAdmobSingle reports after its ad
 * closed, when the ad was used up and a new load is on its way.
 */
public interface AdSlotListener {

    void onSlotChanged(int slotIndex);
}
