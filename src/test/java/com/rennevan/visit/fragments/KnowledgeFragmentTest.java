/*
 * Checks the knowledge tab: a signed-in patient sees three articles, newest first, and opening one
 * starts WebViewActivity with a url whose served page holds that article.
 */
package com.rennevan.visit.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.lannevo.tt.R;
import com.rennevan.visit.Screens;
import com.rennevan.visit.StandInServer;
import com.rennevan.visit.ui.VisitMainActivity;
import com.rennevan.visit.ui.WebViewActivity;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeFragmentTest {

  @ClassRule
  public static final TestRule SERVER = StandInServer.around();

  @Test
  public void patientReadsTheNewestArticleFirstAndOpensItsPage() throws Exception {
    VisitMainActivity main = Screens.signIn("13800000001", "pat123456");
    KnowledgeFragment knowledge = Screens.tab(main, R.id.radio_knowledge, KnowledgeFragment.class);
    ListView articles = Screens.list(knowledge.getView().findViewById(R.id.doctor_pull_listview));
    // Articles load asynchronously; the order below is checked only after all three rows exist.
    StandInServer.waitUntil(() -> Screens.column(articles, R.id.tv_title).size() == 3);

    assertEquals(Arrays.asList("失眠的饮食调养", "秋季润肺小方", "头痛的中医调理"),
        Screens.column(articles, R.id.tv_title));
    // Row 1's author column.
    assertEquals("王医生", Screens.column(articles, R.id.tv_name).get(1));
    // Row 2 is the oldest of the three, the one whose heading is checked in the fetched page.
    Screens.click(articles, 2);
    Intent page = shadowOf(main).getNextStartedActivity();
    assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
    // The page is fetched straight from the url extra over HTTP and decoded as UTF-8, so the check
    // covers the content the server serves.
    String html = new String(new URL(page.getStringExtra("url")).openStream().readAllBytes(),
        StandardCharsets.UTF_8);
    assertTrue(html, html.contains("<h1>头痛的中医调理</h1>") && html.contains("宜疏风散邪"));
  }
}
