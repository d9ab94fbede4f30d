package stubserver;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Prescription recognition (SfLoadingActivity uploads a photo to SF_URL). Reading the herbs of a
 * handwritten prescription is an outside service that can't be had here; this stand-in reads the
 * words from the photo itself: a QR code on the photographed prescription carries its text, and
 * each word of that text (split at spaces, commas and 、) is answered. A photo without such a code
 * gets no words, which the app treats as not recognised.
 */
final class SfRoutes {

  private SfRoutes() {
  }

  static void register(StubServer server) {
    Store store = server.store;
    server.route("/pub/sylla/mfm/pyp/sf", call -> {
      if (call.files.isEmpty()) {
        throw new StubServer.Failure(1, "请上传药方照片");
      }
      List<JsonObject> words = new ArrayList<>();
      for (String word : text(store.files.get(call.files.get(0)).bytes).split("[\\s,，、]+")) {
        if (!word.isEmpty()) {
          JsonObject item = new JsonObject();
          item.addProperty("word", word);
          words.add(item);
        }
      }
      return words;
    });
  }

  /** The text of the QR code in an image, or "" when the file is no image or shows none. */
  private static String text(byte[] bytes) {
    try {
      BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
      if (image == null) {
        return "";
      }
      int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
      Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
      hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
      hints.put(DecodeHintType.CHARACTER_SET, StandardCharsets.UTF_8.name());
      return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
          new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels))), hints).getText();
    } catch (Exception noCode) {
      return "";
    }
  }
}
