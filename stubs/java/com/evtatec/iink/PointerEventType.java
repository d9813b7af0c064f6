// Stand-in for the iink handwriting engine (vendor library, not served): only the members this project calls.
package com.evtatec.iink;

public enum PointerEventType {
    DOWN, MOVE, UP, CANCEL
}
