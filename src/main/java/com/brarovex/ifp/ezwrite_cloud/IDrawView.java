/*
 * Contract for a view that can be redrawn and given a StateHolder.
 */
package com.brarovex.ifp.ezwrite_cloud;

public interface IDrawView {
    void invalidate();
    void setStateHolder(StateHolder stateHolder);
}
