// Stand-in for the Google Mobile Ads SDK's internal ad loader base class, under the name the copied files use: only the members they call.
package ads;

public abstract class AdLoaderBase implements AdLoader {
}
