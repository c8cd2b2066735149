package com.zenvivik.protocol.event.inputmethod;

import com.zenvivik.protocol.base.BaseEvent;

/**
 * Shows or hides the input method, with the input type and line count of the glasses' field.
 */
public class InputMethodEvent extends BaseEvent {

    private final boolean visible;
    private int inputType;
    private int lines;

    public InputMethodEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getInputType() {
        return inputType;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public int getLines() {
        return lines;
    }

    public void setLines(int lines) {
        this.lines = lines;
    }
}
