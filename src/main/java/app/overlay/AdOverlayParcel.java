/*
 * Carries an ad overlay's texts, intent, callback, click behaviour and extras across a Parcel in
 * the SafeParcelable format. The callback travels as an IBinder made by ObjectWrapper. The full
 * constructor unwraps that binder back into the listener field. The two shorter constructors fill
 * the rest with nulls, false and an empty Bundle.
 */
package app.overlay;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class AdOverlayParcel extends AbstractSafeParcelable {
   /**
    * Reading a parcel back is done by OverlayConfig.
    */
   public static final Parcelable.Creator<AdOverlayParcel> CREATOR = new OverlayConfig();
   public final String title;
   public final String subtitle;
   public final String imageUrl;
   public final String clickUrl;
   public final String buttonText;
   public final String packageName;
   public final String adId;
   public final Intent intent;
   public final OverlayCallback listener;
   public final boolean hideOnClick;
   public final Bundle extras;

   public AdOverlayParcel(
      Intent intent,
      OverlayCallback callback
   ) {
      // Only an intent and a callback: all texts are null, hideOnClick is false and extras is a
      // new empty Bundle.
      this(null, null, null, null, null, null, null, intent, ObjectWrapper.wrap(callback).asBinder(), false, new Bundle());
   }

   public final void writeToParcel(Parcel parcel, int flags) {
      // Each field is written under a fixed id from 2 to 12. The reader must use the same ids, so
      // changing one here breaks reading existing parcels.
      int start = SafeParcelWriter.beginObjectHeader(parcel);
      SafeParcelWriter.writeString(parcel, 2, this.title, false);
      SafeParcelWriter.writeString(parcel, 3, this.subtitle, false);
      SafeParcelWriter.writeString(parcel, 4, this.imageUrl, false);
      SafeParcelWriter.writeString(parcel, 5, this.clickUrl, false);
      SafeParcelWriter.writeString(parcel, 6, this.buttonText, false);
      SafeParcelWriter.writeString(parcel, 7, this.packageName, false);
      SafeParcelWriter.writeString(parcel, 8, this.adId, false);
      SafeParcelWriter.writeParcelable(parcel, 9, this.intent, flags, false);
      // The listener is wrapped again into a binder, because a parcel can carry a binder but not
      // the callback object itself.
      SafeParcelWriter.writeIBinder(parcel, 10, ObjectWrapper.wrap(this.listener).asBinder(), false);
      SafeParcelWriter.writeBoolean(parcel, 11, this.hideOnClick);
      SafeParcelWriter.writeBundle(parcel, 12, this.extras, false);
      SafeParcelWriter.finishObjectHeader(parcel, start);
   }

   public AdOverlayParcel(
      String title,
      String subtitle,
      String imageUrl,
      String clickUrl,
      String buttonText,
      String packageName,
      String adId,
      Intent intent,
      IBinder binder,
      boolean hideOnClick,
      Bundle extras
   ) {
      this.title = title;
      this.subtitle = subtitle;
      this.imageUrl = imageUrl;
      this.clickUrl = clickUrl;
      this.buttonText = buttonText;
      this.packageName = packageName;
      this.adId = adId;
      this.intent = intent;
      // Reverses the wrapping done by the other constructors or by writeToParcel. The binder is
      // turned back into an object wrapper, and the result is cast to OverlayCallback.
      this.listener = (OverlayCallback)ObjectWrapper.unwrap(IObjectWrapper.Stub.asInterface(binder));
      this.hideOnClick = hideOnClick;
      this.extras = extras;
   }

   public AdOverlayParcel(String title, String subtitle, String imageUrl, String clickUrl, String buttonText, String packageName, String adId, OverlayCallback callback) {
      // Text fields only: intent is null, hideOnClick is false and extras is a new empty Bundle.
      this(title, subtitle, imageUrl, clickUrl, buttonText, packageName, adId, null, ObjectWrapper.wrap(callback).asBinder(), false, new Bundle());
   }
}
