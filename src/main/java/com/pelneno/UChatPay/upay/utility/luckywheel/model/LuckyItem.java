package com.pelneno.UChatPay.upay.utility.luckywheel.model;

/**
 * One segment of the LuckyWheelView; text is the label drawn in it.
 */
public class LuckyItem {
    private String text = "";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
