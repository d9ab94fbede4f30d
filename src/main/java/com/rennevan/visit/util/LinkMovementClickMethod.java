package com.rennevan.visit.util;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * Opens a link only on a short tap on it; touches off the links and long presses are left to the
 * view (so the chat bubble keeps its own click and long-click handling).
 */
public class LinkMovementClickMethod extends LinkMovementMethod {

	private static LinkMovementClickMethod sInstance;
	private long mDownTime;

	public static LinkMovementClickMethod getInstance_2() {
		if (sInstance == null) {
			sInstance = new LinkMovementClickMethod();
		}
		return sInstance;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();
		if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP) {
			return false;
		}
		int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
		int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
		Layout layout = widget.getLayout();
		if (layout == null) {
			return false;
		}
		int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
		ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
		if (links.length == 0) {
			return false;
		}
		if (action == MotionEvent.ACTION_DOWN) {
			mDownTime = event.getEventTime();
		} else if (event.getEventTime() - mDownTime < ViewConfiguration.getLongPressTimeout()) {
			links[0].onClick(widget);
		}
		return true;
	}
}
