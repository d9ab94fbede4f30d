/*
 * Checks that YfDetailActivity turns one prescription item into a column of texts: a title first,
 * then a label and value pair for each filled field. In the full example, the empty chpkexia adds
 * nothing. With only chffm set, the title and the 方名 pair both show that name.
 */
package com.rennevan.visit.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.YfItemListResponseBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YfDetailActivityTest {

  private static List<String> shown(String item) {
    // Wraps the item in a response envelope so Gson parses it as YfItemListResponseBean, as a
    // server reply would be parsed.
    YfItemListResponseBean list = new Gson().fromJson("{\"status\":0,\"data\":[" + item + "]}",
        YfItemListResponseBean.class);
    YfDetailActivity activity = Robolectric.buildActivity(YfDetailActivity.class,
        new Intent().putExtra("yfdetail", list.data.get(0))).setup().get();
    ViewGroup content = (ViewGroup) activity.findViewById(R.id.layout_content);
    List<String> texts = new ArrayList<String>();
    for (int i = 0; i < content.getChildCount(); i++) {
      // Only TextView children are collected, in layout order.
      if (content.getChildAt(i) instanceof TextView) {
        texts.add(((TextView) content.getChildAt(i)).getText().toString());
      }
    }
    return texts;
  }

  @Test
  public void showsTheChosenPrescriptionsFilledFields() {
    assertEquals(Arrays.asList("川芎茶调散治头风", "方名", "川芎茶调散", "名医", "王医生", "主诉", "头痛三年",
        "中医诊断", "头风", "方剂组成", "川芎 荆芥 白芷"),
        shown("{\"chid\":7,\"chtitle\":\"川芎茶调散治头风\",\"chffm\":\"川芎茶调散\",\"finame\":\"王医生\","
            + "\"chpzhusu\":\"头痛三年\",\"chpkexia\":\"\",\"chfzyzd\":\"头风\",\"chffjzc\":\"川芎 荆芥 白芷\"}"));
    assertEquals(Arrays.asList("天麻钩藤饮", "方名", "天麻钩藤饮"), shown("{\"chffm\":\"天麻钩藤饮\"}"));
  }
}
