/*
 * Process-wide holder that is created once in a static field. Its constructor builds one each of
 * cj, dj, ij and Si. The static getters return those same four objects on every call.
 */
package ads;

import com.google.android.gms.internal.ads.Si;
import com.google.android.gms.internal.ads.cj;
import com.google.android.gms.internal.ads.dj;
import com.google.android.gms.internal.ads.ij;

/**
 * 内部保护缓存实例
 */
public final class SharedInstances {
    /**
     * Built during class initialisation, so all four objects exist before any getter can return.
     */
    private static final SharedInstances INSTANCE = new SharedInstances();
    private final cj firstHolder;
    private final dj secondHolder;
    private final ij thirdHolder;
    private final Si fourthHolder;

    protected SharedInstances() {
        cj firstHolderN = new cj();
        dj secondHolderN = new dj();
        ij thirdHolderN = new ij();
        Si fourthHolderN = new Si();

        firstHolder = firstHolderN;
        secondHolder = secondHolderN;
        thirdHolder = thirdHolderN;
        fourthHolder = fourthHolderN;
    }

    public static dj getSecondHolder() {
        return INSTANCE.secondHolder;
    }

    public static cj getFirstHolder() {
        return INSTANCE.firstHolder;
    }

    public static ij getThirdHolder() {
        return INSTANCE.thirdHolder;
    }

    public static Si getFourthHolder() {
        return INSTANCE.fourthHolder;
    }
}
