package stubserver;

import com.google.gson.JsonObject;

import java.util.Comparator;

/**
 * Knowledge articles (KnowledgeFragment): the list, newest first and paged, and each article's
 * page, which the app opens in its WebView.
 */
final class KnowledgeRoutes {

  private KnowledgeRoutes() {
  }

  static void register(StubServer server) {
    Store store = server.store;
    server.route("/pub/sylla/mzb/kownledge/list", call -> DocRoutes.page(call, store.table("knowledgearticles")
        .stream().sorted(Comparator.comparingLong((JsonObject a) -> a.get("ctime").getAsLong()).reversed())
        .map(a -> {
          JsonObject item = a.deepCopy();
          item.remove("content");
          item.addProperty("rurl", DocRoutes.PAGE_HOST + "/pub/sylla/mzb/kownledge/page?id=" + a.get("id").getAsLong());
          return item;
        })));
    server.open("/pub/sylla/mzb/kownledge/page", call -> {
      JsonObject article = Store.find(store, "knowledgearticles", "id", call.params.get("id"));
      if (article == null) {
        throw new StubServer.Failure(1, "文章不存在");
      }
      return DocRoutes.html(Store.str(article, "title"), Store.str(article, "content"));
    });
  }
}
