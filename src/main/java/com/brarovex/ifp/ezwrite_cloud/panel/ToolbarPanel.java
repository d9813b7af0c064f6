/*
 * Contract each toolbar panel fills: binding views, closing, click handling and visibility.
 */
package com.brarovex.ifp.ezwrite_cloud.panel;

public abstract class ToolbarPanel {

	abstract protected void findView();

	abstract public void closePanel();

	abstract public void closeAll();

	abstract public void onClick();

	abstract public boolean isVisible();
}
