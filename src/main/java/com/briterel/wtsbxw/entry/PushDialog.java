/*
 * Carries a push message (ids, title, content, trace info, a single-push marker and a delay) and
 * moves it three ways: through a Parcel, out as a JSON string via toJson, and back in via
 * toPushDialog. The CREATOR and writeToParcel share one field order, and delayed is the only
 * numeric field.
 */
package com.briterel.wtsbxw.entry;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public class PushDialog implements Parcelable {
    /**
     * createFromParcel and newArray forward to the helper methods below, which build the object
     * field by field through the no-argument constructor.
     */
    public static final Parcelable.Creator<PushDialog> CREATOR = new Parcelable.Creator<PushDialog>() {
        @Override
        public PushDialog createFromParcel(Parcel source) {
            return parseParcel(source);
        }

        @Override
        public PushDialog[] newArray(int size) {
            return createArray(size);
        }


        public PushDialog parseParcel(Parcel source) {
            PushDialog pushDialog = new PushDialog();
            // Read order must match writeToParcel exactly: the six strings in declaration order,
            // then delayed as a long.
            pushDialog.messageId = source.readString();
            pushDialog.appId = source.readString();
            pushDialog.title = source.readString();
            pushDialog.content = source.readString();
            pushDialog.traceInfo = source.readString();
            pushDialog.single_push = source.readString();
            pushDialog.delayed = source.readLong();
            return pushDialog;
        }

        public PushDialog[] createArray(int size) {
            return new PushDialog[size];
        }
    };
    public String messageId;
    public String appId;
    public String title;
    public String content;
    public String traceInfo;
    public String single_push;
    /**
     * -1 until set; parseParcel always overwrites it with the parceled long.
     */
    public long delayed = -1;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageId);
        dest.writeString(appId);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(traceInfo);
        dest.writeString(single_push);
        dest.writeLong(delayed);
    }

    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Android's JSONObject.put removes the key when the value is null, so null string
            // fields are left out of the output rather than written as null.
            jsonObject.put("messageId", messageId);
            jsonObject.put("appId", appId);
            jsonObject.put("title", title);
            jsonObject.put("content", content);
            jsonObject.put("traceInfo", traceInfo);
            jsonObject.put("single_push", single_push);
            jsonObject.put("delayed", delayed);
        } catch (Exception ignored) {
        }
        // Returned even if a put threw, so the string then holds only the fields set before the
        // failure.
        return jsonObject.toString();
    }

    /**
     * Returns null instead of throwing when the parse call fails, so callers must check the
     * result.
     */
    public static PushDialog toPushDialog(String json) {
        try {
            return JsonUtils.getInstance().fromJson(json, PushDialog.class);
        } catch (Exception ignored) {
            return null;
        }

    }
}
