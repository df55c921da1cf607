/*
 * Custom group-chat message for the io.rong.imlib library. It carries one of four card kinds:
 * material, simple question, notice or quiz. Each obtain overload fills only the fields its kind
 * uses and stores the kind's enum name in msgType. encode writes the non-null fields as UTF-8
 * JSON, and the byte[] constructor reads them back by the same key names, so the two must change
 * together. Parcel transport reuses those same JSON bytes.
 */
package com.talrorel.teacher.home.course.rongmessage;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

import io.rong.imlib.model.MessageContent;

/**
 * 班级群聊中的自定义消息（卡片）：资料、典型问题、公告、提问。
 * 消息体以 JSON 编码（encode），收到的字节由 CustomerMessage(byte[]) 解码。
 */
public class CustomerMessage extends MessageContent {

    /**
     * 卡片类型，msgType 存其名称
     */
    public enum MessageType {
        /**
         * Written with toString, which equals the constant's name for these enums, so a receiver
         * can map msgType back with MessageType.valueOf.
         */
        MATERIAL, SIMPLE, NOTICE, QUIZ
    }

    /**
     * 公告卡片的类型，与 MessageType 同名同义
     */
    public enum CustomerMessageType {
        /**
         * Has a single constant; the obtain overload that takes it converts it to MessageType by
         * name.
         */
        NOTICE
    }

    /**
     * 提问卡片的处理状态，status 存其名称
     */
    public enum MessageAction {
        /**
         * Its name is what goes into status for a quiz card.
         */
        RESOLVE
    }

    private String msgId;
    private String msgType;
    private String msgTitle;
    private String content;
    private String imageUrl;
    private String size;
    private String mimeType;
    private String status;
    private String time;
    private String committer;
    private String extra;

    /**
     * Private, so instances come only from the obtain overloads or from decoding bytes.
     */
    private CustomerMessage() {
    }

    /**
     * 典型问题
     */
    public static CustomerMessage obtain(String msgId, String msgTitle, String content, MessageType msgType, String imageUrl) {
        // Simple-question overload; it leaves size, mimeType, status, time, committer and extra
        // null, and encode then leaves those keys out.
        CustomerMessage message = new CustomerMessage();
        message.msgId = msgId;
        message.msgTitle = msgTitle;
        message.content = content;
        message.msgType = msgType.toString();
        message.imageUrl = imageUrl;
        return message;
    }

    /**
     * 资料：size 为字节数
     */
    public static CustomerMessage obtain(String msgId, MessageType msgType, String msgTitle, String size, String imageUrl, String mimeType) {
        // Material overload, told apart from the others by parameter order: type second, then
        // title, size, image and MIME type; content stays null.
        CustomerMessage message = new CustomerMessage();
        message.msgId = msgId;
        message.msgType = msgType.toString();
        message.msgTitle = msgTitle;
        message.size = size;
        message.imageUrl = imageUrl;
        message.mimeType = mimeType;
        return message;
    }

    /**
     * 提问：status 为 MessageAction 的名称
     */
    public static CustomerMessage obtain(String msgId, String msgTitle, MessageType msgType, String extra, String content, String imageUrl, String status) {
        // Quiz overload: extra comes before content, and time and committer stay null.
        CustomerMessage message = new CustomerMessage();
        message.msgId = msgId;
        message.msgTitle = msgTitle;
        message.msgType = msgType.toString();
        message.extra = extra;
        message.content = content;
        message.imageUrl = imageUrl;
        message.status = status;
        return message;
    }

    /**
     * 公告：time 为发布时间的毫秒数，committer 为发布人
     */
    public static CustomerMessage obtain(MessageType msgType, String msgId, String msgTitle, String content, String imageUrl, String time, String committer) {
        // Notice overload; it starts with the type, which separates it from the first overload's
        // leading String parameters.
        CustomerMessage message = new CustomerMessage();
        message.msgType = msgType.toString();
        message.msgId = msgId;
        message.msgTitle = msgTitle;
        message.content = content;
        message.imageUrl = imageUrl;
        message.time = time;
        message.committer = committer;
        return message;
    }

    public static CustomerMessage obtain(CustomerMessageType msgType, String msgId, String msgTitle, String content, String imageUrl, String time, String committer) {
        // Converts by name, so NOTICE becomes MessageType.NOTICE; a CustomerMessageType constant
        // without a same-named MessageType would make valueOf throw IllegalArgumentException.
        return obtain(MessageType.valueOf(msgType.name()), msgId, msgTitle, content, imageUrl, time, committer);
    }

    /**
     * 由收到的消息体解码；不是 JSON 时各项为 null
     */
    public CustomerMessage(byte[] data) {
        try {
            // If the text is not a JSON object, the constructor throws before any field is read,
            // the exception is printed, and every field stays null.
            JSONObject json = new JSONObject(new String(data, "UTF-8"));
            msgId = optString(json, "msgId");
            msgType = optString(json, "msgType");
            msgTitle = optString(json, "msgTitle");
            content = optString(json, "content");
            imageUrl = optString(json, "imageUrl");
            size = optString(json, "size");
            mimeType = optString(json, "mimeType");
            status = optString(json, "status");
            time = optString(json, "time");
            committer = optString(json, "committer");
            extra = optString(json, "extra");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private static String optString(JSONObject json, String key) {
        // A missing key and a JSON null both give Java null; any other value becomes a string, so
        // a number 12 comes back as "12".
        return json.isNull(key) ? null : json.optString(key);
    }

    /**
     * 消息体编码为 JSON，null 的项不写
     */
    public byte[] encode() {
        // putOpt skips null values, so fields that obtain left unset are absent from the JSON and
        // decode back to null.
        JSONObject json = new JSONObject();
        try {
            json.putOpt("msgId", msgId);
            json.putOpt("msgType", msgType);
            json.putOpt("msgTitle", msgTitle);
            json.putOpt("content", content);
            json.putOpt("imageUrl", imageUrl);
            json.putOpt("size", size);
            json.putOpt("mimeType", mimeType);
            json.putOpt("status", status);
            json.putOpt("time", time);
            json.putOpt("committer", committer);
            json.putOpt("extra", extra);
            // UTF-8 on both sides keeps non-ASCII titles and content intact between encode and the
            // byte[] constructor.
            return json.toString().getBytes("UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only after one of the exceptions above was caught.
        return null;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public String getContent() {
        return content;
    }

    public String getSize() {
        return size;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }

    public String getCommitter() {
        return committer;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel carries exactly the bytes from encode, and CREATOR decodes them with the
        // byte[] constructor, so parcel and network forms stay identical.
        dest.writeByteArray(encode());
    }

    public static final Parcelable.Creator<CustomerMessage> CREATOR = new Parcelable.Creator<CustomerMessage>() {
        @Override
        public CustomerMessage createFromParcel(Parcel source) {
            return new CustomerMessage(source.createByteArray());
        }

        @Override
        public CustomerMessage[] newArray(int size) {
            return new CustomerMessage[size];
        }
    };
}
