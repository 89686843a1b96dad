// Stand-in for the Google Mobile Ads SDK's internal background task base class, under the name the copied files use: only the members they call.
package admob.volley;

public abstract class B_2 {
    public abstract void a();
}
