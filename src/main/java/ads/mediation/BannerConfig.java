/*
 * Holds one banner slot's settings: network, ad unit, name, top or bottom placement, size, and
 * refresh interval in seconds. Only a positive interval starts a refresh timer.
 */
package ads.mediation;

public class BannerConfig {
    public AdNetwork network;
    public String unitId;
    public String name;
    public boolean topAligned;
    public BannerSize size;
    public int refreshSeconds = -1;

    public BannerConfig(AdNetwork network, String unitId, String name, boolean topAligned, BannerSize size, int refreshSeconds) {
        this.network = network;
        this.unitId = unitId;
        this.name = name;
        this.topAligned = topAligned;
        // A null size is replaced by a default BannerSize, which means mode 0, the standard
        // banner.
        this.size = (size != null) ? size : new BannerSize();
        this.refreshSeconds = refreshSeconds;
    }
}
