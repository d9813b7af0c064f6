// Stand-in for iwgang CountdownView (library, not served): only the members this project calls.
package cn.iwgang.countdownview;

/** Display settings for CountdownView.dynamicShow; only the values set on the builder apply. */
public class DynamicConfig {
    String suffixMillisecond;
    Integer suffixGravity;
    Boolean showDay;
    Boolean showHour;
    Boolean showMinute;
    Boolean showSecond;
    Boolean showMillisecond;

    public static class Builder {
        private final DynamicConfig mConfig = new DynamicConfig();

        public Builder setSuffixMillisecond(String suffix) {
            mConfig.suffixMillisecond = suffix;
            return this;
        }

        /** Where suffixes sit against the digits (top, centre, bottom); plain text has one line. */
        public Builder setSuffixGravity(int gravity) {
            mConfig.suffixGravity = gravity;
            return this;
        }

        public Builder setShowDay(boolean show) {
            mConfig.showDay = show;
            return this;
        }

        public Builder setShowHour(boolean show) {
            mConfig.showHour = show;
            return this;
        }

        public Builder setShowMinute(boolean show) {
            mConfig.showMinute = show;
            return this;
        }

        public Builder setShowSecond(boolean show) {
            mConfig.showSecond = show;
            return this;
        }

        public Builder setShowMillisecond(boolean show) {
            mConfig.showMillisecond = show;
            return this;
        }

        public DynamicConfig build() {
            return mConfig;
        }
    }
}
