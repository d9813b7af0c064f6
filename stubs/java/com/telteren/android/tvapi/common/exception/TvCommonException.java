// Stand-in for the TV middleware's TvCommonException (vendor library, not served): only the members this project calls.
package com.telteren.android.tvapi.common.exception;

public class TvCommonException extends Exception {
    public TvCommonException(String message) {
        super(message);
    }
}
