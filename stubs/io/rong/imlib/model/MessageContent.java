package io.rong.imlib.model;

import android.os.Parcelable;

/**
 * Stand-in for the RongCloud IM message content base class (not served by any registry): the body of a
 * message. It is Parcelable so the app can put it into an Intent; subclasses write their own fields.
 */
public abstract class MessageContent implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}
