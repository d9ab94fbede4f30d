package com.rennevan.visit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The texts a screen shows: every visible, non-empty TextView under a view, in layout order. */
public final class ShownTexts {

  private ShownTexts() {
  }

  public static List<String> of(View view) {
    List<String> texts = new ArrayList<>();
    collect(view, texts);
    return texts;
  }

  /** The texts of every row of a list, laid out or not (header and footer rows left out). */
  public static List<String> ofRows(ListView list) {
    List<String> texts = new ArrayList<>();
    for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
      collect(list.getAdapter().getView(i, null, list), texts);
    }
    return texts;
  }

  private static void collect(View view, List<String> texts) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      texts.add(((TextView) view).getText().toString());
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collect(((ViewGroup) view).getChildAt(i), texts);
      }
    }
  }
}
