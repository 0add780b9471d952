package cz.pelraren.pexeso.core.utils.MobileWaiterUtils.Entity;

import com.google.gson.annotations.Expose;

/**
 * One message between the till and a mobile waiter (JSON, URL-encoded on the wire): its type (a
 * MessageType constant), the id of the waiter's device, the id of the till's queued message it
 * belongs to (so the waiter's answer can release it), the time it was made and its payload (JSON
 * text whose form depends on the type).
 */
public class GeneralEnvelope {

    @Expose
    private int type;
    @Expose
    private String deviceId;
    @Expose
    private int messageId;
    @Expose
    private long time;
    @Expose
    private String data;

    public GeneralEnvelope() {
    }

    public GeneralEnvelope(int type, String deviceId, String data) {
        this.type = type;
        this.deviceId = deviceId;
        this.data = data;
        this.time = System.currentTimeMillis();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
