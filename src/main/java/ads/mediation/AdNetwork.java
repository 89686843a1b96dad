/*
 * Lists the ad networks a banner config or unit can name; Admob is the only one.
 */
package ads.mediation;

public enum AdNetwork {
    Admob,
}
