/*
 * Names seven framing outcomes as constants and holds no behaviour.
 */
package com.telnovo.partnersminiscreentester.models.f;

public enum FrameStatus {
    TOO_CLOSE,
    CORRECT_UP,
    CORRECT_DOWN,
    CORRECT_RIGHT,
    CORRECT_LEFT,
    IN_FRAME,
    NO_PHONE
}
