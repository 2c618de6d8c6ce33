/*
 * Holds one message with its name, content, start and end time strings, font size and colour, a
 * showTime value and a success string; toString lists all eight fields through their getters.
 * Nothing here parses or checks the time strings, and fontSize and showTime stay 0 until set.
 */
package com.data;

public class MessageCls {
    private String endTime;
    private String fontColor;
    private int fontSize;
    private String messContent;
    private String messName;
    private long showTime;
    private String startTime;
    private String success;

    @Override
    public String toString() {
        // Each append writes the previous label's value and then the next label, so labels and
        // getters must stay in this paired order when a field is added.
        StringBuilder builder = new StringBuilder("[success=");
        builder.append(getSuccess()).append(", messName=");
        builder.append(getMessName()).append(", messContent=");
        builder.append(getMessContent()).append(", startTime=");
        builder.append(getStartTime()).append(", endTime=");
        builder.append(getEndTime()).append(", fontSize=");
        builder.append(getFontSize()).append(", fontColor=");
        builder.append(getFontColor()).append(", showTime=");
        builder.append(getShowTime()).append("]");
        return builder.toString();
    }

    public MessageCls() {
    }

    public String getEndTime() {
        return this.endTime;
    }

    public String getFontColor() {
        return this.fontColor;
    }

    public int getFontSize() {
        return this.fontSize;
    }

    public String getMessContent() {
        return this.messContent;
    }

    public String getMessName() {
        return this.messName;
    }

    public long getShowTime() {
        return this.showTime;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public String getSuccess() {
        return this.success;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    /**
     * Any int is accepted, including 0 and negatives.
     */
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setMessContent(String messContent) {
        this.messContent = messContent;
    }

    public void setMessName(String messName) {
        this.messName = messName;
    }

    /**
     * The value is stored as given with no range check, so negative values pass through.
     */
    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setSuccess(String success) {
        this.success = success;
    }
}
