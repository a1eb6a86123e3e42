/*
 * Names the two VoIP call types. Each carries the integer that getValue returns: VOICE is 1 and
 * VIDEO is 2.
 */
package com.zenvidor.hongyan.android.function.voip;

public class VoipConstants {

    public enum ChatType {
        VOICE(1), VIDEO(2);

        private final int value;

        ChatType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
