package com.dorleto.views;

import android.text.style.ClickableSpan;

/**
 * A link inside a text; the subclass says what a tap on it opens.
 */
public abstract class LinkSpan extends ClickableSpan {
}
