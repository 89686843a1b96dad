/*
 * Chooses a banner size: mode 0 to 3 selects the AdSize, and maxWidth caps mode 3's height.
 */
package ads.mediation;

public class BannerSize {


    public int mode = 0;
    public int maxWidth = 0;
    public BannerSize() { }
    public BannerSize(int mode) {
        this.mode = mode;
        this.maxWidth = 0;
    }
}
