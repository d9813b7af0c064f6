/*
 * Maps the integer write-acceleration type codes 0, 1 and 2 to enum constants and back.
 */
package com.brarovex.ifp.ezwrite_cloud.data;

public class WriterAcceleratorBean implements Cloneable {

    public static final int TYPE_NOT_SPEED = 0;
    public static final int TYPE_CVTE_SPEED = 1;
    public static final int TYPE_LANGO_SPEED = 2;

    public enum WriteTypeValue {

        NOT_SPEED(TYPE_NOT_SPEED),
        CVTE_SPEED(TYPE_CVTE_SPEED),
        LANGO_SPEED(TYPE_LANGO_SPEED);

        private final int mValue;

        WriteTypeValue(int aValue) {
            mValue = aValue;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Unknown codes fall back to NOT_SPEED, so getEnum(5) returns NOT_SPEED.
         */
        public static WriteTypeValue getEnum(int aNumber) {
            for (WriteTypeValue e : values()) {
                if (aNumber == e.getValue()) {
                    return e;
                }
            }
            return NOT_SPEED;
        }

        /**
         * Codes are unique, so this returns the code of aType itself, or TYPE_NOT_SPEED when aType
         * is null.
         */
        public static int getIndexEnum(WriteTypeValue aType) {
            for (WriteTypeValue e : values()) {
                if (getEnum(e.getValue()).equals(aType)) {
                    return e.getValue();
                }
            }
            return TYPE_NOT_SPEED;
        }
    }
}
