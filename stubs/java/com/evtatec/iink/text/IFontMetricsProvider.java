// Stand-in for the iink handwriting engine (vendor library, not served): only the members this project calls.
package com.evtatec.iink.text;

/**
 * Font measuring for typeset text. This stand-in keeps ink as ink and never typesets text, so it
 * asks the provider nothing; Editor.setFontMetricsProvider only keeps it.
 */
public interface IFontMetricsProvider {
}
