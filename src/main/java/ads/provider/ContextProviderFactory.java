/*
 * Each call to b() wraps the Context taken from the GS0 given to create() in a new
 * ContextProvider; the private constructor leaves create() as the only way in.
 */
package ads.provider;

import android.content.Context;

import com.google.android.gms.internal.ads.GS0;
import com.google.android.gms.internal.ads.oz;
import com.google.android.gms.internal.ads.wS0;

public final class ContextProviderFactory implements wS0 {
  private final GS0 provider;

  private ContextProviderFactory(GS0 provider) {
    this.provider = provider;
  }

  public static ContextProviderFactory create(GS0 provider) {
    return new ContextProviderFactory(provider);
  }

  @Override
  public final Object b() {
    // The cast requires the supplied GS0 to also be an oz, or it throws ClassCastException.
    Context context = ((oz) provider).a();
    return new ContextProvider(context);
  }
}
